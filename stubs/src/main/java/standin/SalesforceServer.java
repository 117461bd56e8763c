// Stand-in for the Salesforce.com partner SOAP API that the Salesforce.com adapter (009) calls at its apiendpoint
// URL (https://<name>.salesforce.com:PORT/services/Soap/u/20.0/<org id>; stubs/conf/hosts maps the name to
// 127.0.0.1): getUserInfo for the user of the SessionHeader's session id, retrieve of records' fields (Profile and
// UserRole names), and an INVALID_SESSION_ID fault for an unknown session. HTTPS with stubs/conf/standin.p12.
// Sessions, users and records come from a properties file (UTF-8), see stubs/conf/salesforce-org.properties.
//
//   java -cp "$(cat kits/target/classpath.txt)" standin.SalesforceServer stubs/conf/salesforce-org.properties [PORT]
package standin;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

public class SalesforceServer {

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String PARTNER = "urn:partner.soap.sforce.com";
    /** The getUserInfo result fields, in the order of the WSDL. */
    private static final String[] USER_INFO = {"currencySymbol", "organizationId", "organizationName", "profileId",
        "roleId", "userEmail", "userFullName", "userId", "userLanguage", "userLocale", "userName", "userTimeZone",
        "userType", "userUiSkin"};

    private final HttpsServer server;
    private final Properties data;

    private SalesforceServer(Properties data, int port) throws Exception {
        this.data = data;
        this.server = Servers.https(new InetSocketAddress("127.0.0.1", port));
        server.createContext("/services/Soap/u/", this::handle);
        server.start();
    }

    /** Serves the data file's org on 127.0.0.1 (port 0 = a free port). */
    public static SalesforceServer start(String dataFile, int port) throws Exception {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return new SalesforceServer(data, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: standin.SalesforceServer DATA.properties [PORT]");
            System.exit(2);
        }
        SalesforceServer salesforce = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 9643);
        System.out.println("partner API on https://na1.salesforce.com:" + salesforce.getPort() + "/services/Soap/u/20.0/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Element operation;
            String sessionId;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
                operation = firstChild((Element) request.getElementsByTagNameNS(SOAP, "Body").item(0));
                sessionId = text(request.getDocumentElement(), "sessionId");
            } catch (Exception e) {
                send(exchange, 500, fault("soapenv:Client", "Request is not a SOAP message: " + e.getMessage()));
                return;
            }
            // Sessions are fixed entries of the data file and never expire here, unlike Salesforce
            // sessions, which time out after a period without use.
            String user = sessionId == null ? null : data.getProperty("session." + sessionId);
            if (user == null) {
                send(exchange, 500, fault("sf:INVALID_SESSION_ID",
                        "INVALID_SESSION_ID: Invalid Session ID found in SessionHeader: Illegal Session"));
            } else if (operation != null && operation.getLocalName().equals("getUserInfo")) {
                StringBuilder result = new StringBuilder("<getUserInfoResponse><result>");
                // Only the fields listed in USER_INFO are sent. The partner API's getUserInfo
                // result also carries others, such as sessionSecondsValid and accessibilityMode,
                // and a client reading those gets nothing from this server.
                for (String field : USER_INFO) {
                    result.append(element(field, data.getProperty("user." + user + "." + field)));
                }
                send(exchange, 200, result.append("</result></getUserInfoResponse>").toString());
            } else if (operation != null && operation.getLocalName().equals("retrieve")) {
                send(exchange, 200, retrieve(text(operation, "fieldList"), text(operation, "sObjectType"),
                        operation.getElementsByTagNameNS(PARTNER, "ids")));
            } else {
                send(exchange, 500, fault("sf:INVALID_OPERATION", "INVALID_OPERATION: unknown operation"));
            }
        } finally {
            exchange.close();
        }
    }

    /** One result per id: the record's type, Id and the requested fields, or nil for an unknown record. */
    private String retrieve(String fieldList, String type, NodeList ids) {
        StringBuilder response = new StringBuilder("<retrieveResponse>");
        for (int i = 0; i < ids.getLength(); i++) {
            String id = ids.item(i).getTextContent().trim();
            String prefix = type + "." + id + ".";
            if (data.stringPropertyNames().stream().noneMatch(key -> key.startsWith(prefix))) {
                response.append("<result xsi:nil=\"true\"/>");
                continue;
            }
            response.append("<result><sf:type>").append(escape(type)).append("</sf:type><sf:Id>").append(escape(id))
                    .append("</sf:Id>");
            for (String field : fieldList.split(",")) {
                response.append(element("sf:" + field.trim(), data.getProperty(prefix + field.trim())));
            }
            response.append("</result>");
        }
        return response.append("</retrieveResponse>").toString();
    }

    private static Element firstChild(Element parent) {
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS(PARTNER, localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static String element(String name, String value) {
        return value == null ? "<" + name + " xsi:nil=\"true\"/>" : "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String fault(String code, String message) {
        return "<soapenv:Fault xmlns=\"\"><faultcode xmlns:sf=\"urn:fault.partner.soap.sforce.com\">" + code + "</faultcode><faultstring>"
                + escape(message) + "</faultstring></soapenv:Fault>";
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP
                + "\" xmlns=\"" + PARTNER + "\" xmlns:sf=\"urn:sobject.partner.soap.sforce.com\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>";
        Servers.send(exchange, status, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }
}
