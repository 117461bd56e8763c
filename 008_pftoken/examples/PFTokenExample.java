import com.teltatec.adapters.pftoken.core.PFTokenException;
import com.teltatec.adapters.pftoken.idp.PFTokenIdpAgent;
import com.teltatec.adapters.pftoken.sp.PFTokenSpAgent;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Example use of the PFToken agents (not part of the product).
 * <pre>
 *   idp    FILE [name=value ...]  the IdP agent builds a token and prints the query URL
 *   logout FILE true|false        the IdP agent builds a logout token and prints the query URL
 *   sp     FILE URL               the SP agent reads the URL's PFTOKEN and prints what it carries
 * </pre>
 * Add [-Dname=value] before the source file to override a property of FILE.
 */
public class PFTokenExample {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: idp FILE [name=value ...] | logout FILE true|false | sp FILE URL");
            System.exit(2);
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(args[1])) {
            props.load(in);
        }
        for (String name : props.stringPropertyNames()) {
            props.setProperty(name, System.getProperty(name, props.getProperty(name)));
        }
        String url = "https://app.example.com/sso";
        if (args[0].equals("idp")) {
            PFTokenIdpAgent idp = new PFTokenIdpAgent(props);
            for (int i = 2; i < args.length; i++) {
                int eq = args[i].indexOf('=');
                idp.addAttribute(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
            System.out.println(idp.constructQuery(url));
        } else if (args[0].equals("logout")) {
            PFTokenIdpAgent idp = new PFTokenIdpAgent(props);
            System.out.println(idp.constructLogoutQuery(url, Boolean.parseBoolean(args[2])));
        } else {
            SpAgent sp = new SpAgent(props);
            String query = args[2].substring(args[2].indexOf('?') + 1);
            String opaque = null;
            for (String pair : query.split("&")) {
                if (pair.startsWith(sp.getParameterName() + "=")) {
                    opaque = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
                }
            }
            try {
                sp.parsePFToken(opaque);
            } catch (PFTokenException e) {
                System.out.println("refused: " + e.getMessage());
                System.exit(1);
            }
            for (Object e : new TreeMap(sp.getAttributes()).entrySet()) {
                System.out.println(((Map.Entry) e).getKey() + "=" + ((Map.Entry) e).getValue());
            }
            if (sp.getLogoutResult() != null) {
                System.out.println("logoutresult=" + sp.getLogoutResult());
            }
        }
    }

    /** Reaches the token's logout result, which the agents keep on their PFToken. */
    static class SpAgent extends PFTokenSpAgent {
        SpAgent(Properties props) {
            super(props);
        }

        Boolean getLogoutResult() {
            return getPFToken().getLogoutSuccess();
        }
    }
}
