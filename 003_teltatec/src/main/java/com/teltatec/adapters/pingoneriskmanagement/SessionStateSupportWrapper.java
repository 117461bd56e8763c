/*
 * Delegates each session attribute call to the injected SessionStateSupport, passing the arguments
 * through unchanged and returning its results.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.state.SessionStateSupport;

/**
 * SessionStateSupportWrapper
 * <p>
 * This class is a wrapper around SessionStateSupport.
 */
public class SessionStateSupportWrapper {

  /**
   * The delegate that every method forwards to. It is set only by the constructor.
   */
  private SessionStateSupport sessionStateSupport;

  public SessionStateSupportWrapper(SessionStateSupport sessionStateSupport) {
    this.sessionStateSupport = sessionStateSupport;
  }

  /**
   * Forwards to the four-argument setAttribute of the delegate. The overload below also passes the
   * usedAsLoginContext flag through.
   */
  @Deprecated
  public void setAttribute(String key, Object obj, HttpServletRequest httpRequest,
      HttpServletResponse httpResponse) {
    sessionStateSupport.setAttribute(key, obj, httpRequest, httpResponse);
  }

  public void setAttribute(String key, Object obj, HttpServletRequest httpRequest,
      HttpServletResponse httpResponse, boolean usedAsLoginContext) {
    sessionStateSupport.setAttribute(key, obj, httpRequest, httpResponse, usedAsLoginContext);
  }

  public Object getAttribute(String key, HttpServletRequest httpRequest,
      HttpServletResponse httpResponse) {
    return sessionStateSupport.getAttribute(key, httpRequest, httpResponse);
  }

  /**
   * Returns the delegate's result as is.
   */
  public Object removeAttribute(String key, HttpServletRequest httpRequest,
      HttpServletResponse httpResponse) {
    return sessionStateSupport.removeAttribute(key, httpRequest, httpResponse);
  }
}
