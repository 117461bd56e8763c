// Stand-in for the Windows domain's Kerberos KDC: Apache Kerby's KDC on 127.0.0.1 (TCP and UDP on one port) with the
// realm and principals of a small file (stubs/conf/kdc.properties): "realm = ...", "port = ...",
// "principal.<name> = <password>" (the service principal, e.g. HTTP/localhost, and the users).
//
//   java -cp "$(cat kits/target/classpath.txt)" standin.KerberosKdc stubs/conf/kdc.properties
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

public class KerberosKdc {

    private final SimpleKdcServer server;
    private final int port;

    private KerberosKdc(SimpleKdcServer server, int port) {
        this.server = server;
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** Starts the KDC for the realm, port and principals of the settings. */
    public static KerberosKdc start(Properties settings) throws Exception {
        int port = Integer.parseInt(settings.getProperty("port", "60088"));
        SimpleKdcServer server = new SimpleKdcServer();
        server.setWorkDir(Files.createTempDirectory("kdc").toFile());
        server.setKdcRealm(settings.getProperty("realm"));
        server.setKdcHost("127.0.0.1");
        server.setAllowTcp(true);
        server.setAllowUdp(true);
        server.setKdcTcpPort(port);
        server.setKdcUdpPort(port);
        server.init();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("principal.")) {
                server.createPrincipal(key.substring("principal.".length()), settings.getProperty(key));
            }
        }
        server.start();
        return new KerberosKdc(server, port);
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(args.length > 0 ? args[0] : "stubs/conf/kdc.properties"))) {
            settings.load(in);
        } catch (IOException e) {
            System.err.println("usage: standin.KerberosKdc [kdc.properties]: " + e.getMessage());
            System.exit(2);
        }
        KerberosKdc kdc = start(settings);
        System.out.println("KDC for " + settings.getProperty("realm") + " on 127.0.0.1:" + kdc.getPort());
        Thread.currentThread().join();
    }
}
