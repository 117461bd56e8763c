package com.teltatec.coreblox.shade.common.adptlogger;

import shaded.adptlogger.org.apache.commons.codec.digest.DigestUtils;

public class Obfuscator {

    /**
     * Salt - a sequence of secure data used as seed value in one-way functions
     */
    private String salt;

    /**
     * Defines salt
     * @param salt salt
     */
    public Obfuscator( String salt) {
        this.salt = salt;
    }

    /**
     * Apply salt and one-way function to sensitive values
     * @param value RAW sensitive value
     * @return obfuscated value encoded as hex string
     */
    public String obfuscate(String value) {
        // The result is deterministic: the same value and salt always give the same hash, so a
        // value can be matched across log lines. A null value is hashed as the text "null".
        String obfuscated = DigestUtils.sha256Hex(value + this.salt);
        return obfuscated;
    }

    public boolean checkValues(String rawValue, String obfuscatedValue) {
        return obfuscatedValue.equals(obfuscate(rawValue));
    }
}
