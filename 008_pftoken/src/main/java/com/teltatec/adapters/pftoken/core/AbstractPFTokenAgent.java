package com.teltatec.adapters.pftoken.core;

import com.teltatec.adapters.pftoken.util.PFTokenConstants;
import com.teltatec.adapters.pftoken.util.PFTokenUtil;
import com.teltatec.adapters.pftoken.util.PropertiesHelper;
import com.teltatec.adapters.pftoken.util.crypto.CryptoUtil;
import com.teltatec.adapters.pftoken.util.crypto.Obfuscator;
import com.teltatec.adapters.pftoken.util.logging.Log;
import com.teltatec.adapters.pftoken.util.logging.LogFactory;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds cookie and query-parameter settings and one PFToken that is reused by every call, so
 * attributes, session ID and logout flag left by one parse or construct stay in place for the
 * next. Encryption settings are read lazily on the first construct or parse.
 */
abstract public class AbstractPFTokenAgent {

    private String cookieDomain, cookiePath, cookieName, parameterName;
    private int cookieAge;
    private PFToken pftoken;
    private Properties properties;
    private boolean inited;

    /**
     * Default constructor
     */
    protected AbstractPFTokenAgent() {
        // Defaults: cookie path "/", cookie age 600 and parameter "PFTOKEN". init() replaces path
        // and age only when cookie.path or cookie.maxage are set.
        setPFToken(new PFToken());
        setCookiePath("/");
        setCookieAge(PFTokenConstants.COOKIE_AGE);
        setParameterName("PFTOKEN");
    }

    /**
     * Constructor that takes Properties object
     * @param props Properties object
     */
    protected AbstractPFTokenAgent(Properties props) {
        // Chains to the default constructor first, so the defaults exist before the given
        // properties are stored.
        this();
        setProperties(props);
    }

    /**
     * Reads every setting from the properties. If none were given, the PropertiesHelper singleton
     * is used. The cookie name is always "PFTOKEN_" followed by cookie.name.
     */
    protected void init() throws IOException, PFTokenException {
        if (getProperties() == null) {
            // using singleton by default
            setProperties(PropertiesHelper.getInstance());
        }

        //setting cookie name
        setCookieName("PFTOKEN_" + getProperties().getProperty("cookie.name"));
        setCookieDomain(getProperties().getProperty("domain"));

        //setting PFToken encryption properties
        initPFToken();

        // Set only after initPFToken returns. A missing required property throws first and leaves
        // the agent uninitialised, so the next call runs init again.
        setInited(true);

        String cookiePath = getProperties().getProperty("cookie.path");
        if (cookiePath != null) {
            setCookiePath(cookiePath);
        }
        // The same cookie.maxage value is also the token's accepted age set in initPFToken. For
        // example, cookie.maxage=120 gives a 120 s cookie and a token max age of 120. With no
        // value, the cookie age is 600 and the token age is 300.
        String cookieAge = getProperties().getProperty("cookie.maxage");
        if (cookieAge != null) {
            setCookieAge(Integer.parseInt(cookieAge));
        }
    }

    /**
     * encryption.algorithm is not checked for null; mode, padding, password, iteration, keysize
     * and salt are required. A non-numeric iteration or keysize throws NumberFormatException
     * rather than PFTokenException.
     */
    private void initPFToken() throws PFTokenException {
        String cookieAge = getProperties().getProperty("cookie.maxage");
        if (cookieAge != null) {
            getPFToken().setMaxAge(Integer.parseInt(cookieAge));
        }

        String encryptAlgorithm = getProperties().getProperty("encryption.algorithm");
        String encryptMode = getProperties().getProperty("encryption.mode");
        testProperty(encryptMode, "encryption.mode");
        String encryptPadding = getProperties().getProperty("encryption.padding");
        testProperty(encryptPadding, "encryption.padding");
        String encryptPassword = getProperties().getProperty("encryption.password");
        testProperty(encryptPassword, "encryption.password");
        // extracting iteration count parameter
        String encryptIteration = getProperties().getProperty("encryption.iteration");
        testProperty(encryptIteration, "encryption.iteration");
        int countIteration = Integer.parseInt(encryptIteration);
        // extracting key size parameter
        String encryptKeySize = getProperties().getProperty("encryption.keysize");
        testProperty(encryptKeySize, "encryption.keysize");
        int encryptKeySizeInt = Integer.parseInt(encryptKeySize);
        // extracting salt parameter
        String encryptSALT = getProperties().getProperty("encryption.salt");
        testProperty(encryptSALT, "encryption.salt");
        byte[] salt = CryptoUtil.decodeBase64(encryptSALT);

        //setting encryption parameters
        PFToken pfToken = getPFToken();
        pfToken.setAlgorithm(encryptAlgorithm);
        pfToken.setMode(encryptMode);
        pfToken.setPadding(encryptPadding);
        pfToken.setClientIterationCount(countIteration);
        pfToken.setKeySize(encryptKeySizeInt);
        pfToken.setClientSalt(salt);
        // deobfuscating password
        Obfuscator obfuscator = new Obfuscator(encryptAlgorithm, encryptKeySizeInt);
        byte[] password = obfuscator.deobfuscate(encryptPassword);
        pfToken.setPassword(password);
    }

    /**
     * Test the property read from a file
     * @param property the property 
     * @param propName the name of the property
     * @throws PFTokenException in case <b>property</b> is null
     */
    private void testProperty(String property, String propName) throws PFTokenException {
        // Only null is rejected; an empty value passes this check.
        if (property == null) {
            String message = "Wrong configuration: " + propName + " property must be set";
            LogFactory.getLog(getClass()).error(message);
            throw new PFTokenException(message);
        }
    }

    /**
     * This method constructs PFToken with logout info and saves it into a cookie
     * @param request Servlet request object
     * @param response Servlet response object
     * @param logoutSuccess SLO success flag
     * @throws PFTokenException in case initialization of PFToken fails
     * @throws IOException in case initialization of a config file fails
     */
    public void constructLogoutCookie(HttpServletRequest request, HttpServletResponse response, boolean logoutSuccess)
            throws PFTokenException, IOException {
        // Sets the logout flag on the shared token, and that flag stays set for later construct()
        // calls on this agent.
        String opaque = constructLogout(logoutSuccess);
        PFTokenUtil.setCookie(request, response, getCookieName(), opaque, getCookieDomain(), getCookiePath(), getCookieAge());
        Log log = LogFactory.getLog(getClass());
        if (log.isDebugEnabled()) {
            log.debug("Cookie is set. Name = " + getCookieName());
        }
    }

    /**
     * This method constructs opaque data of PFToken with logout info
     * @param logoutSuccess SLO success flag
     * @return the opaque data
     * @throws IOException in case initialization of a config file fails
     * @throws PFTokenException in case initialization of PFToken fails
     */
    public String constructLogout(boolean logoutSuccess) throws IOException, PFTokenException {
        // initializing the agent if necessary
        if (!isInited()) {
            init();
        }

        // init() has already configured this token, so construct() encrypts with the current
        // properties.
        PFToken pftoken = getPFToken();
        // constructing Java class with PFToken attributes
        pftoken.setLogoutSuccess(new Boolean(logoutSuccess));
        // constructing opaque data
        pftoken.construct();
        String opaque = pftoken.getOpaqueData();
        return opaque;
    }

    /**
     * Constructs parameter for logout URL.
     * @param pfLogoutURL PingFederate logout URL
     * @param success SLO success flag
     * @return constructed URL query
     * @throws PFTokenException in case any of required parameters is null or it's value is not in the supported range
     * @throws IOException in case initialization of a config file fails
     * @see #constructLogout(boolean)
     */
    public String constructLogoutQuery(String pfLogoutURL, boolean success) throws PFTokenException, IOException {
        String opaque = constructLogout(success);
        // The parameter name defaults to "PFTOKEN" and can be changed with setParameterName.
        return PFTokenUtil.addParameter(pfLogoutURL, getParameterName(), opaque);
    }

    /**
     * Deletes PFToken cookie.
     * @param request Servlet request object
     * @param response Servlet response object
     */
    public void deletePFTokenCookie(HttpServletRequest request, HttpServletResponse response) {
        // deleting PFToken cookie
        PFTokenUtil.setCookie(request, response, getCookieName(), "", getCookieDomain(), getCookiePath(), 0);
    }

    public void setCookieDomain(String cookieDomain) {
        this.cookieDomain = cookieDomain;
    }

    public String getCookieDomain() {
        return cookieDomain;
    }

    public String getCookieName() {
        return cookieName;
    }

    public void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

    public String getCookiePath() {
        return cookiePath;
    }

    public void setCookiePath(String cookiePath) {
        this.cookiePath = cookiePath;
    }

    public int getCookieAge() {
        return cookieAge;
    }

    public void setCookieAge(int cookieAge) {
        this.cookieAge = cookieAge;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    protected void setPFToken(PFToken pftoken) {
        this.pftoken = pftoken;
    }

    protected PFToken getPFToken() {
        return pftoken;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Setting this to false makes the next construct or parse re-read the properties and rebuild
     * the token's crypto settings.
     */
    public void setInited(boolean initialized) {
        this.inited = initialized;
    }

    /**
     * This method returns attribute by its name
     * @param key attribute name
     * @return the attribute value or null in case there is no value with such key
     */
    public String getAttribute(String key) {
        return getPFToken().getAttribute(key);
    }

    /**
     * This method returns attributes as a Map object
     * @return a Map object with all attributes
     */
    @SuppressWarnings("rawtypes")
    public Map getAttributes() {
        return getPFToken().getAttributes();
    }

    /**
     * This method will parse PFToken and will add attributes to local cache
     * @param opaque base64-encoded PFToken
     * @throws PFTokenException in case the token cannot be decrypted or timestamp is not acceptable
     * @throws IOException in case initialization of a config file fails
     */
    public void parsePFToken(String opaque) throws IOException, PFTokenException {
        // initializing the agent if this wasn't done before
        if (!isInited()) {
            init();
        }
        // extracting attributes from the token
        PFToken token = getPFToken();
        // extract() clears the current attributes first. A null or empty opaque leaves the token
        // empty without an exception, and a failed decrypt or stale timestamp leaves it empty and
        // throws.
        token.extract(opaque);
    }

    /**
     * This method will extract PFToken attributes from the Cookie with name from getCookieName() method and store them into PFToken object
     * @param request Servlet request object
     * @param response Servlet response object
     * @throws PFTokenException in case the token cannot be decrypted or timestamp is not acceptable
     * @throws IOException in case initialization of a config file fails
     */
    public void extractFromCookie(HttpServletRequest request, HttpServletResponse response) throws PFTokenException, IOException {
        // initializing the agent if necessary
        if (!isInited()) {
        	// Lazy init, as in construct(), so a configuration error surfaces here as
        	// PFTokenException.
        	init();
        }
        // reading opaque data from the cookie
        String opaque = PFTokenUtil.getCookieValue(request, getCookieName());
        Log log = LogFactory.getLog(getClass());
        if (log.isDebugEnabled()) {
            log.debug("PFTOKEN cookie exists = " + (opaque != null));
        }
        // Parsing comes before deletion: if parsing throws, the cookie is not deleted. When no
        // cookie was sent, a deleting cookie is still written.
        parsePFToken(opaque);
        deletePFTokenCookie(request, response);
    }

    /**
     * This method will extract PFToken attributes from HTTP request query parameters and then store them into PFToken object
     * @param request Servlet request object
     * @throws PFTokenException in case the token cannot be decrypted or timestamp is not acceptable
     * @throws IOException in case initialization of a config file fails
     */
    public void extractFromQuery(HttpServletRequest request) throws PFTokenException, IOException {
        // getting query parameter
        String opaque = request.getParameter(getParameterName());
        Log log = LogFactory.getLog(getClass());
        if (log.isDebugEnabled()) {
            log.debug("PFTOKEN parameter exists = " + (opaque != null));
        }
        // A missing parameter gives an empty token, not an error. Unlike the cookie path, nothing
        // is removed afterwards.
        parsePFToken(opaque);
    }

    /**
     * Adds new attribute to a local cache of PFToken. In case PFToken was initialized from cookie or
     * query parameter, the attribute will be appended.
     *
     * @param key attribute name
     * @param value attribute value
     */
    public void addAttribute(String key, String value) {
        // This clears any previously built opaque data, so construct() must run again before the
        // token is sent.
        getPFToken().addAttribute(key, value);
    }

    /**
     * Adds new attributes to a local cache of PFToken. In case PFToken was initialized from cookie or
     * query parameter, the attributes will be appended.
     *
     * @param attributes the Map object with attributes
     */
    @SuppressWarnings("rawtypes")
    public void addAttributes(Map attributes) {
        getPFToken().addAttributes(attributes);
    }

    /**
     * This method removes all attributes from PFToken
     */
    public void clear() {
        // Only attributes and opaque data are cleared; the session ID and logout flag remain.
        getPFToken().clear();
    }

    /**
     * This method constructs opaque data of PFToken and saves it into a cookie
     * @param request Servlet request object
     * @param response Servlet response object
     * @throws PFTokenException in case construction of PFToken fails
     * @throws IOException in case initialization of a config file fails
     */
    public void constructCookie(HttpServletRequest request, HttpServletResponse response) throws PFTokenException, IOException {
        // constructing opaque data
        String opaque = construct();
        // setting cookie
        PFTokenUtil.setCookie(request, response, getCookieName(), opaque, getCookieDomain(), getCookiePath(), getCookieAge());
        // printing debug information
        Log log = LogFactory.getLog(getClass());
        if (log.isDebugEnabled()) {
            log.debug("Cookie is set. Name = " + getCookieName());
        }
    }

    /**
     * This method constructs opaque data of PFToken 
     * @return the opaque data
     * @throws PFTokenException in case construction of PFToken fails
     * @throws IOException in case initialization of a config file fails
     */
    public String construct() throws IOException, PFTokenException {
        // initializing the agent if necessary
        if (!isInited()) {
            // Every construct re-encrypts and stamps a new creation time, even if nothing changed.
            init();
        }

        PFToken pftoken = getPFToken();
        // constructing Java class with PFToken attributes
        pftoken.construct();
        // returning opaque data
        return pftoken.getOpaqueData();
    }

    /**
     * This method appends PFToken parameter to given URL
     * @param url URL to append query
     * @return the URL with PFToken parameter
     * @throws PFTokenException in case any of required parameters is null or it's value is not in the supported range
     * @throws IOException in case initialization of a config file fails
     */
    public String constructQuery(String url) throws PFTokenException, IOException {
        // The token is built fresh for each URL.
        String opaque = construct();
        return PFTokenUtil.addParameter(url, getParameterName(), opaque);
    }
}
