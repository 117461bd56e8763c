package com.teltatec.coreblox.shade.common.adptlogger;

public class LoggerConfiguration {

    private static LoggerConfiguration INSTANCE;

    private String productCode;
    private String obfuscatorSalt;

    private LoggerConfiguration() {

    }


    public static LoggerConfiguration getInstance() {
        if (INSTANCE == null) {
            synchronized (LoggerConfiguration.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoggerConfiguration();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Reports true only after a build has supplied a non-null product code.
     */
    public Boolean isInitialized() {
        return this.productCode != null;
    }

    public String getProductCode() {
        return this.productCode;
    }

    public String getObfuscatorSalt() {
        return obfuscatorSalt;
    }

    public void setObfuscatorSalt(String obfuscatorSalt) {
        this.obfuscatorSalt = obfuscatorSalt;
    }

    /**
     * The product code is always overwritten, even with null, but a null salt leaves any earlier
     * salt in place. For example, building with salt "s" and then building without a salt keeps
     * "s".
     */
    private void build(LoggerConfigurationBuilder builder) {
        this.productCode = builder.productCode;
        if (builder.obfuscatorSalt != null) {
            this.obfuscatorSalt = builder.obfuscatorSalt;
        }
    }

    public static class LoggerConfigurationBuilder {

        private final String productCode;
        private String obfuscatorSalt = null;

        public LoggerConfigurationBuilder(String productCode) {
            this.productCode = productCode;
        }

        public LoggerConfigurationBuilder(String productCode, String obfuscatorSalt) {
            this.productCode = productCode;
            this.obfuscatorSalt = obfuscatorSalt;
        }

        /**
         * Every builder mutates the one shared instance, so a later build changes what all holders
         * of getInstance see.
         */
        public LoggerConfiguration build() {
            LoggerConfiguration.getInstance().build(this);
            return LoggerConfiguration.getInstance();
        }

    }
}
