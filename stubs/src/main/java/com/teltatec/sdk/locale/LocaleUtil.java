// Stand-in for the host SDK's choice of the user's locale (the browser's Accept-Language).
package com.teltatec.sdk.locale;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static Locale getUserLocale(HttpServletRequest req) {
        Locale locale = req.getLocale();
        return locale != null ? locale : Locale.getDefault();
    }
}
