// Stand-in for the host SDK's language pack: the resource bundle language-packs/<bundle name>.properties
// (with the usual _<locale> variants) on the classpath. Templates call $languagePackMessages.getMessage("key").
package com.teltatec.sdk.locale;

import java.util.Locale;
import java.util.ResourceBundle;

public class LanguagePackMessages {

    private final ResourceBundle bundle;

    /** Throws MissingResourceException when the bundle does not exist. */
    public LanguagePackMessages(String bundleName, Locale locale) {
        this.bundle = ResourceBundle.getBundle("language-packs/" + bundleName, locale);
    }

    /** The message of that key; the key itself when the bundle has no such key. */
    public String getMessage(String key) {
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }
}
