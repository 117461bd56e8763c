// Stand-in for the host's Kerberos helper (the code only declares a field of this type).
package com.teltatec.common.util;

public class KerberosUtil {
}
