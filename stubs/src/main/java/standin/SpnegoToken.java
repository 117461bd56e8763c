// Stand-in for the browser's side of Kerberos (SPNEGO): logs a user in at the KDC with the JDK's JAAS Kerberos module
// and prints the base64 SPNEGO token for a service principal, as a browser sends it in "Authorization: Negotiate".
//
//   java -cp "$(cat kits/target/classpath.txt)" standin.SpnegoToken USER PASSWORD SERVICE REALM KDC_HOST:PORT
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

public class SpnegoToken {

    /** The SPNEGO token of user for the service principal (name without realm, e.g. HTTP/localhost). */
    public static byte[] token(String user, String password, String service, String realm, String kdc) throws Exception {
        // Unlike a browser, which uses Kerberos tickets the operating system already holds, this
        // logs in with a password through its own temporary krb5.conf that names only the given
        // realm and KDC; its udp_preference_limit of 1 makes the JDK reach that KDC over TCP, and
        // the JVM-wide system property set next affects every later Kerberos call in this process.
        Path conf = Files.createTempFile("krb5", ".conf");
        conf.toFile().deleteOnExit();
        Files.write(conf, ("[libdefaults]\n default_realm = " + realm + "\n udp_preference_limit = 1\n"
                + "[realms]\n " + realm + " = {\n  kdc = " + kdc + "\n }\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("java.security.krb5.conf", conf.toString());
        Map<String, String> options = new HashMap<>();
        options.put("refreshKrb5Config", "true");
        Configuration jaas = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
            }
        };
        Subject subject = new Subject();
        LoginContext login = new LoginContext("client", subject, callbacks -> {
            for (javax.security.auth.callback.Callback callback : callbacks) {
                if (callback instanceof NameCallback) {
                    ((NameCallback) callback).setName(user + "@" + realm);
                } else if (callback instanceof PasswordCallback) {
                    ((PasswordCallback) callback).setPassword(password.toCharArray());
                }
            }
        }, jaas);
        login.login();
        return Subject.doAs(subject, (PrivilegedExceptionAction<byte[]>) () -> {
            GSSManager manager = GSSManager.getInstance();
            GSSContext context = manager.createContext(
                    manager.createName(service + "@" + realm, new Oid("1.2.840.113554.1.2.2.1")),
                    new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
            context.requestMutualAuth(false);
            return context.initSecContext(new byte[0], 0, 0);
        });
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: standin.SpnegoToken USER PASSWORD SERVICE REALM KDC_HOST:PORT");
            System.exit(2);
        }
        System.out.println(Base64.getEncoder().encodeToString(token(args[0], args[1], args[2], args[3], args[4])));
    }
}
