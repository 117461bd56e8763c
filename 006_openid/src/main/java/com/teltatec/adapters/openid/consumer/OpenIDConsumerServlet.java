/*
 * Runs the two browser legs of an OpenID sign-in with openid4java, sharing state with the adapter
 * only through AdapterSession attributes under Constants.SESSION_PREFIX. challenge reads the
 * identifier, base URL, realm and extension choices the adapter stored, then discovers and
 * associates. It saves the DiscoveryInformation and redirects to the provider. validate takes that
 * DiscoveryInformation back, verifies the provider's parameters against it, writes the verified
 * identifier and extension attributes, and redirects to the resume URL. One ConsumerManager, built
 * in init, serves every request and holds the association and nonce state.
 */
package com.teltatec.adapters.openid.consumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.openid4java.association.AssociationSessionType;
import org.openid4java.consumer.ConsumerManager;
import org.openid4java.consumer.VerificationResult;
import org.openid4java.discovery.DiscoveryInformation;
import org.openid4java.message.AuthRequest;
import org.openid4java.message.AuthSuccess;
import org.openid4java.message.Message;
import org.openid4java.message.ParameterList;
import org.openid4java.message.ax.AxMessage;
import org.openid4java.message.ax.FetchRequest;
import org.openid4java.message.ax.FetchResponse;
import org.openid4java.message.pape.PapeMessage;
import org.openid4java.message.pape.PapeRequest;
import org.openid4java.message.pape.PapeResponse;
import org.openid4java.message.sreg.SRegMessage;
import org.openid4java.message.sreg.SRegRequest;
import org.openid4java.message.sreg.SRegResponse;

import com.teltatec.adapters.openid.utils.AdapterSession;
import com.teltatec.adapters.openid.utils.AdapterSessionFactory;
import com.teltatec.adapters.openid.utils.Constants;
import com.teltatec.adapters.openid.utils.HttpHelper;

/**
 * The OpenID consumer application deployed at /pf-openid-idp-consumer-app beside the adapter: /challenge runs
 * discovery, association and the authentication request the adapter stored in the session; /validate checks the
 * provider's answer, stores the OpenID and its extended attributes for the adapter and returns to the resume URL.
 * The consumer settings openid.minAssocSessEnc … openid.preExpiryAssocLockInterval are read as system properties.
 */
public class OpenIDConsumerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(OpenIDConsumerServlet.class);
	private static final String APP = "/pf-openid-idp-consumer-app";
	/**
	 * Requested whenever either SREG flag is set, each one as optional.
	 */
	private static final String[] SREG_ATTRIBUTES = {Constants.ATTR_NICKNAME, Constants.ATTR_EMAIL, Constants.ATTR_FULL_NAME,
			Constants.ATTR_DOB, Constants.ATTR_GENDER, Constants.ATTR_POSTCODE, Constants.ATTR_COUNTRY,
			Constants.ATTR_LANGUAGE, Constants.ATTR_TIMEZONE};

	/**
	 * transient keeps the manager out of the servlet's serialized form; init creates it.
	 */
	private transient ConsumerManager manager;

	@Override
	public void init() throws ServletException {
		manager = new ConsumerManager();
		try {
			// Each setting applies only when its system property is set; otherwise the manager's
			// own default is read back and kept.
			String value = System.getProperty(Constants.OPENID_SYSTEM_MIN_ASSOC_ENC);
			if (value != null) manager.setMinAssocSessEnc(AssociationSessionType.create(value));
			value = System.getProperty(Constants.OPENID_SYSTEM_PREF_ASSOC_ENC);
			if (value != null) manager.setPrefAssocSessEnc(AssociationSessionType.create(value));
		} catch (Exception e) {
			throw new ServletException("Invalid association session type", e);
		}
		manager.setFailedAssocExpire(Integer.getInteger(Constants.OPENID_SYSTEM_FAILED_ASSOC_EXPIRE, manager.getFailedAssocExpire()));
		// Immediate mode is on only when the property reads 'true', ignoring case; a missing or
		// any other value leaves it off.
		manager.setImmediateAuth(Boolean.parseBoolean(System.getProperty(Constants.OPENID_SYSTEM_IMMEDIATE_AUTH, "false")));
		manager.setMaxAssocAttempts(Integer.getInteger(Constants.OPENID_SYSTEM_MAX_ASSOC_ATTEMPTS, manager.getMaxAssocAttempts()));
		manager.setMaxNonceAge(Integer.getInteger(Constants.OPENID_SYSTEM_MAX_NONCE_AGE, manager.getMaxNonceAge()));
		manager.setPreExpiryAssocLockInterval(Integer.getInteger(Constants.OPENID_SYSTEM_ASSOC_LOCK_INTERVAL,
				manager.getPreExpiryAssocLockInterval()));
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// A request to the application root has no path info; it becomes empty and ends in a 404.
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		AdapterSession session = AdapterSessionFactory.getAdapterSession();
		String errorURL = (String) session.getAttribute(Constants.SESSION_PREFIX + Constants.OPENID_ERROR_URL, req, resp);
		// With neither an error URL nor a resume URL stored, DEFAULT_ERROR_URL is used; a blank
		// error URL alongside a resume URL is passed on unchanged.
		if (StringUtils.isBlank(errorURL) && session.getAttribute(Constants.SESSION_PREFIX + Constants.RESUME, req, resp) == null) {
			errorURL = Constants.DEFAULT_ERROR_URL;
		}
		try {
			if (path.equals("/challenge")) {
				challenge(req, resp, session);
			} else if (path.equals(Constants.RETURN_PATH)) {
				validate(req, resp, session, errorURL);
			} else if (path.equals("/error.html")) {
				resp.setContentType("text/html;charset=UTF-8");
				try (InputStream page = getClass().getClassLoader().getResourceAsStream("pf-openid-idp-consumer-app/error.html")) {
					page.transferTo(resp.getOutputStream());
				}
			} else {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		} catch (Exception e) {
			log.error("OpenID sign-in failed", e);
			HttpHelper.handleError(req, resp, errorURL, "OpenID sign-in failed: " + e.getMessage());
		}
	}

	private void challenge(HttpServletRequest req, HttpServletResponse resp, AdapterSession session) throws Exception {
		// OPENID_DOMAIN holds the text that discovery runs on; without it, no sign-in was prepared
		// in this session.
		String identifier = (String) attribute(session, Constants.OPENID_DOMAIN, req, resp);
		if (identifier == null) {
			throw new IllegalStateException("no OpenID sign-in was started");
		}
		// discover lists the provider endpoints; associate picks one of them, trying to set up a
		// shared association with it.
		DiscoveryInformation discovered = manager.associate(manager.discover(identifier));
		// With the OpenID-2-only flag set, a provider that lacks 2.0 is refused here, before any
		// redirect.
		if ("true".equals(attribute(session, Constants.OPENID_2_ONLY, req, resp)) && !discovered.isVersion2()) {
			throw new IllegalStateException("the provider of '" + identifier + "' does not support OpenID 2.0");
		}
		// Kept for validate, which verifies the answer against this same endpoint.
		session.setAttribute(Constants.SESSION_PREFIX + Constants.DISCOVERED, discovered, req, resp);
		String pfBaseURL = (String) attribute(session, Constants.OPENID_PF_BASE_URL, req, resp);
		String realm = (String) attribute(session, Constants.OPENID_REALM, req, resp);
		// return_to is the base URL, then the application path, then RETURN_PATH; for a base B
		// that is B + '/pf-openid-idp-consumer-app' + RETURN_PATH. A blank realm falls back to the
		// base URL.
		AuthRequest authRequest = manager.authenticate(discovered, pfBaseURL + APP + Constants.RETURN_PATH,
				StringUtils.isBlank(realm) ? pfBaseURL : realm);
		if ("true".equals(attribute(session, Constants.OPENID_PAPE_EXTENSION, req, resp))) {
			PapeRequest pape = PapeRequest.createPapeRequest();
			String maxAge = (String) attribute(session, Constants.OPENID_PAPE_MAX_AGE, req, resp);
			if (StringUtils.isNotBlank(maxAge)) {
				// Seconds. A non-numeric value throws NumberFormatException, which service reports
				// like any other failure.
				pape.setMaxAuthAge(Integer.parseInt(maxAge.trim()));
			}
			// Policies are sent as one space-separated string. The level map must be stored
			// whenever PAPE is on, since only its values are sent, in the map's iteration order.
			pape.setPreferredAuthPolicies(StringUtils.join((Collection<?>) attribute(session,
					Constants.OPENID_PAPE_AUTH_POLICY_LIST, req, resp), " "));
			for (Object level : ((Map<?, ?>) attribute(session, Constants.OPENID_PAPE_AUTH_LEVEL_LIST, req, resp)).values()) {
				pape.addPreferredCustomAuthLevel((String) level);
			}
			authRequest.addExtension(pape);
		}
		if ("true".equals(attribute(session, Constants.OPENID_SREG10_EXTENSION, req, resp))
				|| "true".equals(attribute(session, Constants.OPENID_SREG11_EXTENSION, req, resp))) {
			// Either SREG flag produces the same request, asking for every name in SREG_ATTRIBUTES
			// as not required.
			SRegRequest sreg = SRegRequest.createFetchRequest();
			for (String name : SREG_ATTRIBUTES) {
				sreg.addAttribute(name, false);
			}
			authRequest.addExtension(sreg);
		}
		if ("true".equals(attribute(session, Constants.OPENID_AX10_EXTENSION, req, resp))) {
			FetchRequest fetch = FetchRequest.createFetchRequest();
			// Each entry maps an alias to an attribute type URI and is added as not required.
			for (Map.Entry<?, ?> type : ((Map<?, ?>) attribute(session, Constants.OPENID_AX10_ATTR_LIST, req, resp)).entrySet()) {
				fetch.addAttribute((String) type.getKey(), (String) type.getValue(), false);
			}
			authRequest.addExtension(fetch);
		}
		// getDestinationUrl(true) encodes the whole request in the query string, so the browser is
		// sent on with a plain redirect.
		resp.sendRedirect(authRequest.getDestinationUrl(true));
	}

	private void validate(HttpServletRequest req, HttpServletResponse resp, AdapterSession session, String errorURL)
			throws Exception {
		// Removed, not just read, so a stored discovery serves only one answer.
		DiscoveryInformation discovered = (DiscoveryInformation) session.removeAttribute(
				Constants.SESSION_PREFIX + Constants.DISCOVERED, req, resp);
		String pfBaseURL = (String) attribute(session, Constants.OPENID_PF_BASE_URL, req, resp);
		// The message is built from every request parameter, whether it came in the query or a
		// POST body.
		ParameterList response = new ParameterList(req.getParameterMap());
		// The receiving URL must rebuild the return_to sent in challenge, plus the actual query,
		// for verify's return_to check to pass.
		String receivingURL = pfBaseURL + APP + Constants.RETURN_PATH
				+ (req.getQueryString() == null ? "" : "?" + req.getQueryString());
		VerificationResult verification = manager.verify(receivingURL, response, discovered);
		// A null verified ID covers both a failed check and a user cancel. openid.mode=cancel is
		// reported as 'cancelled', anything else with verify's status message.
		if (verification.getVerifiedId() == null) {
			String mode = response.getParameterValue("openid.mode");
			HttpHelper.handleError(req, resp, errorURL, "OpenID provider refused the sign-in ("
					+ ("cancel".equals(mode) ? "cancelled" : verification.getStatusMsg()) + ")");
			return;
		}
		// One map receives SREG first and then AX, so an AX alias equal to an SREG name overwrites
		// the SREG value.
		Map<String, Object> attributes = new HashMap<String, Object>();
		Message success = verification.getAuthResponse();
		if (success.hasExtension(SRegMessage.OPENID_NS_SREG)) {
			attributes.putAll(((SRegResponse) success.getExtension(SRegMessage.OPENID_NS_SREG)).getAttributes());
		}
		if (success.hasExtension(AxMessage.OPENID_NS_AX)) {
			FetchResponse fetch = (FetchResponse) success.getExtension(AxMessage.OPENID_NS_AX);
			for (Object alias : fetch.getAttributeAliases()) {
				List<?> values = fetch.getAttributeValues((String) alias);
				// One value is stored as itself, several as a list: an email alias with one value
				// gives a String, with two a two-element ArrayList.
				attributes.put((String) alias, values.size() == 1 ? values.get(0) : new ArrayList<Object>(values));
			}
		}
		if (success.hasExtension(PapeMessage.OPENID_NS_PAPE)) {
			attributes.put(Constants.ATTR_PAPE_RESPONSE,
					((PapeResponse) success.getExtension(PapeMessage.OPENID_NS_PAPE)).getAuthPolicies());
		}
		// Both are stored before the redirect so they are in the session when the browser reaches
		// the resume URL.
		session.setAttribute(Constants.SESSION_PREFIX + Constants.ATTR_OPENID, verification.getVerifiedId().getIdentifier(), req, resp);
		session.setAttribute(Constants.SESSION_PREFIX + Constants.EXTENDED_ATTRIBUTES, attributes, req, resp);
		resp.sendRedirect((String) attribute(session, Constants.RESUME, req, resp));
	}

	/**
	 * Adds SESSION_PREFIX, under which the adapter stores every shared value.
	 */
	private static Object attribute(AdapterSession session, String name, HttpServletRequest req, HttpServletResponse resp) {
		return session.getAttribute(Constants.SESSION_PREFIX + name, req, resp);
	}
}
