/*
 * Handles the request that arrives back from Facebook after a login attempt and answers it with a
 * redirect or an error status. If Facebook reports an error, a message is built and the user is
 * sent to an adapter URL that carries it. If it returns a code together with state, the user is
 * sent to an adapter URL that carries the code. Any other request gets a 400. In every case, Util
 * turns the state parameter into query parameters for the adapter URL.
 */
package com.teltatec.webapp.facebook.handler;

import com.teltatec.adapters.idp.facebook.util.Util;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.sourceid.websso.servlet.adapter.Handler;

public class FacebookAuthenticationHandler implements
        Handler {

	private static final Logger log = Logger.getLogger(FacebookAuthenticationHandler.class);
			
	public void handle(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
		log.debug("+++ Starting Handler in Facebook Adapter 1.3 +++");
		String errorReason = req.getParameter("error_reason");
		String error = req.getParameter("error");
		String stateValue = req.getParameter("state");
		
		// Either error parameter alone selects this branch. The branch always sends a response and
		// returns before "code" is read.
		if (errorReason != null || error != null){
			String url = null;
			String errorMsg = null;
			String queryParams = Util.convertStateParamToQueryParams(stateValue);
			// "user_denied" is checked first, so it wins even when "error" is also set. Only this
			// case builds the unauthorized-message URL; the other two cases use the error-message
			// URL.
			if ("user_denied".equals(errorReason)){
				errorMsg = "User refused to authorize access to Facebook account: " + errorReason;
				log.error(errorMsg);
				url = Util.generateAdapterUrlWithUnauthMsg(errorMsg, queryParams);
			} else if ("invalid_scope".equals(error)) {
				errorMsg = "One or more of the scope permissions specified in the adapter is invalid: " + error;
				log.error(errorMsg);
				String errorDesc = req.getParameter("error_description");
				if (!StringUtils.isEmpty(errorDesc)) {
					log.error(errorDesc);	
				}
				
				// The optional error_description is only logged; it is not added to the message
				// sent on in the URL.
				url = Util.generateAdapterUrlWithErrorMsg(errorMsg, queryParams);
				
			} else {
				errorMsg = "There was a problem logging into Facebook";
				if (!StringUtils.isEmpty(errorReason)) {
					log.error(errorReason);
				}
				if (!StringUtils.isEmpty(error)) {
					log.error(error);
				}
				url = Util.generateAdapterUrlWithErrorMsg(errorMsg, queryParams);
			}
			log.debug("+++ Leaving Handler in Facebook Adapter 1.3 +++");
			// Only follow relative paths on this server; without a state the message stays on this path
			if (stateValue == null || (!url.startsWith("//") && url.startsWith("/"))) {
				resp.sendRedirect(url);
			} else {
				log.error("Adapter redirect path is not a relative path and may point to untrusted server!  Parameter 'state' may have been altered on route.");
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Redirect path is not a relative path and may point to an untrusted server!");
			}
			return;
		}
		String code = req.getParameter("code");

		// Both code and state are required; a code without state falls through to the 400 branch
		// below.
		if (code != null && stateValue != null) {
			String url = Util.convertStateParamToQueryParams(stateValue);
			url = Util.generateAdapterUrl(code, url);
			// Only follow relative paths on this server
			if (!url.startsWith("//") && url.startsWith("/")) {				
				log.debug("+++ Leaving Handler in Facebook Adapter 1.3 +++");
				resp.sendRedirect(url);
			}
			else
			{
				log.error("Adapter redirect path is not a relative path and may point to untrusted server!  Parameter 'state' may have been altered on route.");
				log.debug("+++ Leaving Handler in Facebook Adapter 1.3 +++");
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Redirect path is not a relative path and may point to an untrusted server!");
			}
		} else {
			// loggedout=true, in any letter case, only lowers the log level. The response is still
			// a bare 400.
			if (req.getParameter("loggedout") != null && req.getParameter("loggedout").equalsIgnoreCase("true")) {
				log.debug("The request did not have a code from Facebook due to logout.  Return a 400.");
			} else {
				log.error("The request did not have a code from Facebook.  Return a 400.");
			}
			log.debug("+++ Leaving Handler in Facebook Adapter 1.3 +++");
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}

	}

}
