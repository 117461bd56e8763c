package com.teltatec.adapters.pftoken.core;

import com.teltatec.adapters.pftoken.util.DateUtil;
import com.teltatec.adapters.pftoken.util.PFTokenDeserializer;
import com.teltatec.adapters.pftoken.util.PFTokenSerializer;
import com.teltatec.adapters.pftoken.util.PFTokenValue;
import com.teltatec.adapters.pftoken.util.crypto.AbstractJCECryptor;
import com.teltatec.adapters.pftoken.util.crypto.JCEDecryptor;
import com.teltatec.adapters.pftoken.util.crypto.JCEEncryptor;
import com.teltatec.adapters.pftoken.util.crypto.KeyManager;
import com.teltatec.adapters.pftoken.util.logging.LogFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class encapsulates all functionality related to PFToken creation. The general work flow is the following:
 * <ul>
 *     <li>Constructor is called. It initializes class variables.</li>
 *     <li>{@link #addAttribute(String, String)} is called for each attribute.</li>
 *     <li>{@link #construct()} is called. It constructs opaque data and saves it to the object</li>
 *     <li>{@link #getOpaqueData()} is called. It returns PFToken structure</li>
 * </ul> 
 * 
 */
public class PFToken {

    /**
     * Used until the agent applies cookie.maxage; this is measured in seconds.
     */
    private final static int DEFAULT_MAX_AGE = 300; //Seconds        

    /**
     * Created lazily by getStorage(); it is null after clear().
     */
    private Map storage;
    private String opaqueData;
    private Date creationTimestamp;
    private int maxAge;

    private int clientIterationCount;
    private byte[] clientSalt;

    private String algorithm, mode, padding;
    private int keySize;
    private byte[] password;
    private String sessionID;
    private Boolean logoutSuccess;

    /**
     * This is a constructor that initializes maximum age of PFToken.
     */
    public PFToken() {
        super();
        setMaxAge(DEFAULT_MAX_AGE);
    }

    /**
     * This method constructs base64-encoded and encrypted opaque data and sets creation time which then will be used in {@link #getCreationTimestamp()} method.
     * @throws PFTokenException in case encoding or encryption fails
     */
    public void construct() throws PFTokenException {
        // One timestamp is written into the token and also stored, so getCreationTimestamp()
        // matches what the token carries.
        Date creationTimestamp = new Date();
        // encryptor
        JCEEncryptor encryptor = createEncryptor();
        // constructing opaque data
        PFTokenSerializer serializer = new PFTokenSerializer(encryptor);
        String opaque = serializer.writeAttributes(getStorage(), creationTimestamp, getSessionID(), getLogoutSuccess());
        // Both fields are set only after serialization succeeds, so a failed construct leaves the
        // earlier opaque data and timestamp unchanged.
        setOpaqueData(opaque);
        setCreationTimestamp(creationTimestamp);
    }

    /**
     * Decrypts and validates opaque data and replaces the current contents with it. Because
     * clear() runs first, a failure leaves no attributes behind.
     */
    public void extract(String opaque) throws PFTokenException {
        // clearing current attributes
        clear();
        // testing
        if (opaque == null || opaque.equals("")) {
            // Returns with no attributes. The session ID and logout flag keep their previous
            // values, because clear() does not reset them.
            return;
        }

        // decrypting
        JCEDecryptor decryptor = createDecryptor();
        PFTokenDeserializer deserializer = new PFTokenDeserializer(decryptor);
        PFTokenValue tokenValue = deserializer.readAttributes(opaque);

        // testing
        Date creationTimestamp = tokenValue.getTimestamp();
        // Checked before any field is set, so a stale token never exposes its attributes.
        if (!DateUtil.isTimestampValid(creationTimestamp, getMaxAge())) {
            String message = "Timestamp of PFToken isn't valid";
            LogFactory.getLog(getClass()).error(message);
            throw new InvalidTimestampException(message);
        }
        
        // setting parameters
        setStorage(tokenValue.getAttributes());
        setCreationTimestamp(tokenValue.getTimestamp());
        setOpaqueData(opaque);
        setSessionID(tokenValue.getSessionID());
        // The session ID and logout flag are overwritten only on a successful extract.
        setLogoutSuccess(tokenValue.getLogoutResult());
    }

    private JCEEncryptor createEncryptor() {
        JCEEncryptor encryptor = new JCEEncryptor(getAlgorithm());
        initCryptor(encryptor);
        return encryptor;
    }

    /**
     * The key is derived from the password, salt, iteration count and key size on every construct
     * and extract. Mode and padding must be set before init().
     */
    private void initCryptor(AbstractJCECryptor cryptor) {
        KeyManager km = KeyManager.getInstance();
        // getting key by password and salt
        byte[] key = km.getClientKey(getAlgorithm(),
                                     getKeySize(), getPassword(), getClientIterationCount(), getClientSalt());
        cryptor.setMode(getMode());
        cryptor.setPadding(getPadding());
        cryptor.setClientKey(key);
        cryptor.init();
    }

    private JCEDecryptor createDecryptor() {
        JCEDecryptor decryptor = new JCEDecryptor(getAlgorithm());
        initCryptor(decryptor);
        return decryptor;
    }

    /**
     * This method stores attribute in a local cache and resets previously constructed opaque data
     *
     * @param key attribute name
     * @param value attribute value
     */
    public void addAttribute(String key, String value) {
        // An existing key is overwritten.
        getStorage().put(key, value);
        // resetting opaque data
        resetOpaqueData();
    }

    /**
     * Any change to attributes invalidates the built token, so getOpaqueData() returns null until
     * construct() runs again.
     */
    private void resetOpaqueData() {
        setOpaqueData(null);
        setCreationTimestamp(null);
    }

    /**
     * This method adds attributes from Map object 
     *
     * @param attributes input attributes
     */
    public void addAttributes(Map attributes) {
        // The map is copied in, and later changes to the caller's map do not reach the token.
        getStorage().putAll(attributes);
        // resetting opaque data
        resetOpaqueData();
    }

    /**
     * This method clears internal storage of this PFToken object
     */
    public void clear() {
        setStorage(null);
        resetOpaqueData();
    }

    /**
     * This method returns attribute value by its name or null in case there is no value with this key.
     * @param key attribute name
     * @return attribute value
     */
    public String getAttribute(String key) {
        // Values added through addAttributes must be Strings, or this cast throws
        // ClassCastException.
        return (String) getStorage().get(key);
    }

    /**
     * This method returns <b>copy</b> of Map object with all attributes.
     * @return <b>copy</b> of Map object with all attributes
     */
    public Map getAttributes() {
        // A shallow copy: changes to the returned map do not affect the token, but the values are
        // shared.
        return new HashMap(getStorage());
    }

    /**
     * This method returns local cache of attributes where they are stored in Java format
     *
     * @return Map object with all attributes
     */
    protected Map getStorage() {
        // This keeps storage non-null for callers even after clear() or a setStorage(null).
        if (storage == null) {
            setStorage(new HashMap());
        }
        return storage;
    }

    protected void setStorage(Map storage) {
        this.storage = storage;
    }

    /**
     * This method saves opaque data as a local cache into opaqueData
     *
     * @param opaqueData base64-encoded data of PFToken
     */
    public void setOpaqueData(String opaqueData) {
        this.opaqueData = opaqueData;
    }

    /**
     * This method returns opaqueData as base64-encoded string
     *
     * @return data of PFToken
     */
    public String getOpaqueData() {
        return opaqueData;
    }

    /**
     * This method sets date object which is used as PFToken timestamp
     *
     * @param creationTimestamp timestamp which represents the day when PFToken has been created
     */
    protected void setCreationTimestamp(Date creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    /**
     * This method returns timestamp which represents the day and time when PFToken has been created
     *
     * @return timestamp which represents the day when PFToken has been created
     */
    public Date getCreationTimestamp() {
        return creationTimestamp;
    }

    /**
     * This method sets maximum age of PFToken that can be accepted by this agent in seconds. 
     * Agent won't accept PFToken which expired.
     *
     * @param maxAge maximum age of PFToken that can be accepted by this agent in seconds
     */
    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    /**
     * This method returns maximum age of PFToken that can be accepted by this agent in seconds
     *
     * @return maximum age of PFToken that can be accepted by this agent in seconds
     */
    public int getMaxAge() {
        return maxAge;
    }

    /**
     * Returns algorithm used for client-side encryption.
     * @return algorithm name
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Sets algorithm used for client-side encryption.
     * @param algorithm algorithm name
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Returns the count of iterations used to generate client-side key with specified password and salt.
     * @return the count of iterations
     */
    public int getClientIterationCount() {
        return clientIterationCount;
    }

    /**
     * Sets the count of iterations that is used to generate client-side key with specified password and salt.
     * @param clientIterationCount the count of iterations
     */
    public void setClientIterationCount(int clientIterationCount) {
        this.clientIterationCount = clientIterationCount;
    }

    /**
     * Returns salt used to generate client secret key
     * @return salt used to generate client secret key
     */
    public byte[] getClientSalt() {
        return clientSalt;
    }

    /**
     * Sets salt used to generate client secret key
     * @param clientSalt salt used to generate client secret key
     */
    public void setClientSalt(byte[] clientSalt) {
        this.clientSalt = clientSalt;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPadding() {
        return padding;
    }

    public void setPadding(String padding) {
        this.padding = padding;
    }

    public int getKeySize() {
        return keySize;
    }

    public void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    public byte[] getPassword() {
        return password;
    }

    public void setPassword(byte[] password) {
        this.password = password;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setLogoutSuccess(Boolean logoutSuccess) {
        this.logoutSuccess = logoutSuccess;
    }

    public Boolean getLogoutSuccess() {
        return logoutSuccess;
    }
}
