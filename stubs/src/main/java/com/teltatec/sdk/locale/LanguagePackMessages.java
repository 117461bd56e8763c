// Stand-in for the host SDK's language pack: the resource bundle language-packs/<bundle name>.properties
// (with the usual _<locale> variants) on the classpath. Templates call $languagePackMessages.getMessage("key").
package com.teltatec.sdk.locale;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class LanguagePackMessages {

    private final ResourceBundle bundle;
    private final Locale locale;

    /** Throws MissingResourceException when the bundle does not exist. */
    public LanguagePackMessages(String bundleName, Locale locale) {
        this.locale = locale;
        this.bundle = ResourceBundle.getBundle("language-packs/" + bundleName, locale);
    }

    /** The message of that key; the key itself when the bundle has no such key. */
    public String getMessage(String key) {
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }

    /** The message with {0}, {1}, ... replaced by args (java.text.MessageFormat). */
    public String getMessage(String key, Object... args) {
        return new MessageFormat(getMessage(key), locale).format(args);
    }
}
