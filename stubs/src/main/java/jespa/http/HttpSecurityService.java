// Stand-in for the commercial NTLM library's (jespa) HTTP security service: runs the NTLM handshake of one browser
// (Type 1 -> 401 with a Type 2 challenge, Type 3 -> checked) with the jcifs NTLM messages and hashes, against the
// accounts of a small file that stands in for the domain controller: "account = password" lines, the service
// (computer) account as NAME$. The file is the system property jespa.domain.file, default
// stubs/conf/iwa-domain.properties. A verified user reaches the filter chain as getRemoteUser() = "user@BINDSTR".
package jespa.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.util.Base64;
import jcifs.util.HMACT64;
import jespa.security.SecurityProviderException;
import jespa.util.LogStream;

public class HttpSecurityService {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Properties accounts = new Properties();
    private String bindDomain;
    private byte[] challenge;

    public void init(String name, ServletContext context, Map props) throws SecurityProviderException {
        onPropertiesUpdate(props);
    }

    /** Reads the domain's accounts and logs the service account in; a refused service account fails. */
    protected void onPropertiesUpdate(Map props) throws SecurityProviderException {
        bindDomain = (String) props.get("jespa.bindstr");
        // The domain here is a local properties file whose passwords are read in plain text, and
        // the service account and each user's NTLM response are checked against them in this
        // process; the jespa service instead logs the computer account in to a domain controller
        // over NETLOGON and has the controller verify each response.
        String file = System.getProperty("jespa.domain.file", "stubs/conf/iwa-domain.properties");
        accounts.clear();
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            accounts.load(in);
        } catch (IOException e) {
            throw new SecurityProviderException("Cannot reach the domain controller (" + file + "): " + e.getMessage());
        }
        String serviceAccount = String.valueOf(props.get("jespa.service.acctname"));
        String account = serviceAccount.contains("@") ? serviceAccount.substring(0, serviceAccount.indexOf('@')) : serviceAccount;
        String password = password(account);
        if (password == null || !password.equals(props.get("jespa.service.password"))) {
            throw new SecurityProviderException("The domain controller refused the service account " + serviceAccount);
        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        String header = req.getHeader("Authorization");
        String scheme = header != null && header.startsWith("Negotiate ") ? "Negotiate" : "NTLM";
        byte[] token = header == null ? new byte[0] : Base64.decode(header.substring(scheme.length()).trim());
        if (token.length > 8 && token[8] == 1) {
            // a new handshake: the user that the filter chain recorded for an earlier one no longer holds
            HttpSession session = req.getSession(false);
            if (session != null) {
                session.removeAttribute("REMOTE_USER");
            }
            challenge = new byte[8];
            RANDOM.nextBytes(challenge);
            Type2Message type2 = new Type2Message(new Type1Message(token), challenge, bindDomain);
            LogStream.getInstance().println("NTLM Type 1 received, Type 2 sent");
            challenge(resp, scheme + " " + Base64.encode(type2.toByteArray()));
            return;
        }
        if (token.length > 8 && token[8] == 3 && challenge != null) {
            byte[] serverChallenge = challenge;
            challenge = null;
            Type3Message type3 = new Type3Message(token);
            if (verified(type3, serverChallenge)) {
                String remoteUser = type3.getUser() + "@" + bindDomain;
                LogStream.getInstance().println("NTLM Type 3 verified for " + remoteUser);
                chain.doFilter(new HttpServletRequestWrapper(req) {
                    @Override
                    public String getRemoteUser() {
                        return remoteUser;
                    }
                }, resp);
                return;
            }
            LogStream.getInstance().println("NTLM Type 3 refused for " + type3.getDomain() + "\\" + type3.getUser());
        }
        challenge(resp, scheme);
    }

    private static void challenge(HttpServletResponse resp, String header) throws IOException {
        resp.setHeader("WWW-Authenticate", header);
        resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        resp.flushBuffer();
    }

    /** Checks the NTLMv2, NTLM2 session, NTLMv1 or LMv2 response the way a domain controller does. */
    private boolean verified(Type3Message type3, byte[] serverChallenge) {
        String domain = type3.getDomain() == null ? "" : type3.getDomain();
        if (!domain.isEmpty() && !domain.equalsIgnoreCase(bindDomain)
                && !domain.equalsIgnoreCase(bindDomain.split("\\.")[0])) {
            return false;
        }
        String password = password(type3.getUser());
        if (password == null) {
            return false;
        }
        byte[] nt = type3.getNTResponse() == null ? new byte[0] : type3.getNTResponse();
        byte[] lm = type3.getLMResponse() == null ? new byte[0] : type3.getLMResponse();
        if (nt.length > 24) {
            HMACT64 hmac = new HMACT64(NtlmPasswordAuthentication.nTOWFv2(domain, type3.getUser(), password));
            hmac.update(serverChallenge);
            hmac.update(nt, 16, nt.length - 16);
            return Arrays.equals(hmac.digest(), Arrays.copyOf(nt, 16));
        }
        if (nt.length == 24) {
            if ((type3.getFlags() & NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2) != 0 && lm.length == 24) {
                return Arrays.equals(nt, NtlmPasswordAuthentication.getNTLM2Response(
                        NtlmPasswordAuthentication.nTOWFv1(password), serverChallenge, Arrays.copyOf(lm, 8)));
            }
            return Arrays.equals(nt, NtlmPasswordAuthentication.getNTLMResponse(password, serverChallenge));
        }
        return lm.length == 24 && Arrays.equals(lm, NtlmPasswordAuthentication.getLMv2Response(
                domain, type3.getUser(), password, serverChallenge, Arrays.copyOfRange(lm, 16, 24)));
    }

    /** The password of the account, account names compared without case. */
    private String password(String account) {
        for (String name : accounts.stringPropertyNames()) {
            if (name.equalsIgnoreCase(account)) {
                return accounts.getProperty(name);
            }
        }
        return null;
    }
}
