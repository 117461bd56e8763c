// Stand-in for the host's string utilities.
package org.sourceid.common;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class Util {

    private Util() {
    }

    public static String urlEncodeUTF8(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
