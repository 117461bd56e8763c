/*
 * Deprecated contract that returns a java.text.Format from two strings and a Locale.
 */
package com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.text;

import java.text.Format;
import java.util.Locale;

@Deprecated
public interface FormatFactory {
    Format getFormat(String str, String str2, Locale locale);
}
