// Stand-in for the host's per-class tunable settings: a value comes from the system property
// "<class simple name>.<key>", else the caller's default.
package org.sourceid.config;

public final class ConfigStoreFarm {

    private ConfigStoreFarm() {
    }

    public static ConfigStore getConfig(Class<?> owner) {
        return new ConfigStore(owner.getSimpleName());
    }

    public static class ConfigStore {

        private final String prefix;

        ConfigStore(String prefix) {
            this.prefix = prefix;
        }

        public int getIntValue(String key, int defaultValue) {
            String value = System.getProperty(prefix + "." + key);
            return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
        }
    }
}
