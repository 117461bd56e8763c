// Stand-in for the host's OpenToken agent library (com.teltatec.opentoken): the agent settings,
// written as a properties file (agent-config.txt) by storeConfiguration.
package com.teltatec.opentoken;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

public class AgentConfiguration {

    static final String OBFUSCATION_MASK = "OpenToken";

    private String tokenName = "opentoken";
    private String password;
    private int cipherSuite = 2;
    private boolean useVerboseErrorMessages;
    private boolean removeTrailingBackslash;
    private boolean obfuscatePassword;
    private boolean useCookie;
    private String cookieDomain;
    private String cookiePath = "/";
    private boolean sessionCookie;
    private boolean secureCookie;
    private int tokenLifetime = 300;
    private int renewUntilLifetime = 43200;
    private int notBeforeTolerance = 0;

    /**
     * @param loadedFromFile the callers always pass false (settings given by setters); nothing else depends on it
     */
    public AgentConfiguration(boolean loadedFromFile) {
    }

    public void setTokenName(String tokenName) { this.tokenName = tokenName; }
    public void setPassword(String password) { this.password = password; }
    public void setCipherSuite(int cipherSuite) { this.cipherSuite = cipherSuite; }
    public void setUseVerboseErrorMessages(boolean useVerboseErrorMessages) { this.useVerboseErrorMessages = useVerboseErrorMessages; }
    public void setRemoveTrailingBackslash(boolean removeTrailingBackslash) { this.removeTrailingBackslash = removeTrailingBackslash; }
    public void setObfuscatePassword(boolean obfuscatePassword) { this.obfuscatePassword = obfuscatePassword; }
    public void setUseCookie(boolean useCookie) { this.useCookie = useCookie; }
    public void setCookieDomain(String cookieDomain) { this.cookieDomain = cookieDomain; }
    public void setCookiePath(String cookiePath) { this.cookiePath = cookiePath; }
    public void setSessionCookie(boolean sessionCookie) { this.sessionCookie = sessionCookie; }
    public void setSecureCookie(boolean secureCookie) { this.secureCookie = secureCookie; }

    String getPassword() { return password; }
    int getCipherSuite() { return cipherSuite; }
    boolean isUseVerboseErrorMessages() { return useVerboseErrorMessages; }
    boolean isRemoveTrailingBackslash() { return removeTrailingBackslash; }
    int getTokenLifetime() { return tokenLifetime; }
    int getRenewUntilLifetime() { return renewUntilLifetime; }
    int getNotBeforeTolerance() { return notBeforeTolerance; }

    /**
     * Writes the settings as properties. With obfuscate-password the password is stored XOR-masked
     * and Base64-encoded instead of in clear text.
     */
    public void storeConfiguration(OutputStream out) throws IOException {
        Properties p = new Properties();
        p.setProperty("token-name", tokenName);
        p.setProperty("password", obfuscatePassword ? obfuscate(password) : password);
        p.setProperty("obfuscate-password", String.valueOf(obfuscatePassword));
        p.setProperty("cipher-suite", String.valueOf(cipherSuite));
        p.setProperty("use-verbose-error-messages", String.valueOf(useVerboseErrorMessages));
        p.setProperty("remove-trailing-backslash", String.valueOf(removeTrailingBackslash));
        p.setProperty("token-lifetime", String.valueOf(tokenLifetime));
        p.setProperty("renew-until-lifetime", String.valueOf(renewUntilLifetime));
        p.setProperty("not-before-tolerance", String.valueOf(notBeforeTolerance));
        p.setProperty("use-cookie", String.valueOf(useCookie));
        p.setProperty("cookie-domain", cookieDomain == null ? "" : cookieDomain);
        p.setProperty("cookie-path", cookiePath == null ? "" : cookiePath);
        p.setProperty("session-cookie", String.valueOf(sessionCookie));
        p.setProperty("secure-cookie", String.valueOf(secureCookie));
        p.store(out, "OpenToken agent configuration");
    }

    static String obfuscate(String value) {
        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        byte[] mask = OBFUSCATION_MASK.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < b.length; i++) {
            b[i] ^= mask[i % mask.length];
        }
        return Base64.getEncoder().encodeToString(b);
    }
}
