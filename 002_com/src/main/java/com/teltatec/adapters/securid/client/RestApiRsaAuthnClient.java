package com.teltatec.adapters.securid.client;

import com.teltatec.adapters.securid.config.ProxySettings;
import com.teltatec.adapters.securid.exception.ApiKeyException;
import com.teltatec.adapters.securid.shaded.com.squareup.okhttp.OkHttpClient;
import com.teltatec.adapters.securid.shaded.com.squareup.okhttp.internal.tls.OkHostnameVerifier;
import com.teltatec.adapters.securid.shaded.io.swagger.client.api.UserApi;
import com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.StringUtils;
import com.rsa.authmgr.mfarest.SecurityUtils;
import com.rsa.securid.authentication.ApiClient;
import com.rsa.securid.authentication.ApiException;
import com.rsa.securid.authentication.openapi.AuthNResponse;
import com.rsa.securid.authentication.openapi.Cancel;
import com.rsa.securid.authentication.openapi.Credential;
import com.rsa.securid.authentication.openapi.Initialize;
import com.rsa.securid.authentication.openapi.MessageContext;
import com.rsa.securid.authentication.openapi.Verify;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.log4j.Logger;
import org.sourceid.saml20.domain.mgmt.impl.ServerX509TrustManager;

/**
 * This class implements the {@link RsaAuthnClient} interface. The heartbeat mechanism and failover hosts functionality
 * are built in to this client.
 */
public class RestApiRsaAuthnClient implements RsaAuthnClient {

    private static final Logger log = Logger.getLogger(RestApiRsaAuthnClient.class);

    private static final int CHECK_ON_PRIMARY_INTERVAL = 60;
    private static final int CHECK_ON_PRIMARY_MAX_TRIES = 60;
    private static final int CHECK_ON_PRIMARY_MAX_DURATION = 1; // 1 hour
    
    private String authenticationAgent;
    private String baseApiUrl;
    private String accessKey;
    private String accessId;
    private boolean useHmac;
    private int readTimeout;
    private int connectionTimeout;
    private ProxySettings proxySettings;
    private String proxyHost;
    private int proxyPort;
    private boolean verifyHttpsHostname;
    private List<FailoverServer> failoverServers;

    private ReentrantReadWriteLock failoverLock;
    private boolean inFailover;
    private int currentFailoverServerIndex;
    private ReentrantReadWriteLock apiLock;
    private ApiClient apiClient;
    private UserApi userApi;

    /**
     * The {@link RestApiRsaAuthnClient.Builder} class is used to create a
     * properly configured instance of the {@link RestApiRsaAuthnClient}
     */
    public static class Builder {

        private String authenticationAgent;
        private String baseApiUrl;
        private String accessKey;
        private String accessId;
        private boolean useHmac;
        private int readTimeout;
        private int connectionTimeout;
        private ProxySettings proxySettings;
        private String proxyHost;
        private int proxyPort;
        private boolean verifyHttpsHostname;
        private List<FailoverServer> failoverServers;

        /**
         * @param authenticationAgent the clientId value
         * @return the builder
         */
        public Builder setAuthenticationAgent(String authenticationAgent) {
            this.authenticationAgent = authenticationAgent;

            return this;
        }

        /**
         * @param baseApiUrl the server URL, i.e. http://hostname
         * @return the builder
         */
        public Builder setBaseApiUrl(String baseApiUrl) {
            this.baseApiUrl = baseApiUrl;

            return this;
        }

        /**
         * @param accessKey the access key value
         * @return the builder
         */
        public Builder setAccessKey(String accessKey) {
            this.accessKey = accessKey;

            return this;
        }

        /**
         * @param accessId access ID
         * @return the builder
         */
        public Builder setAccessId(String accessId) {
            this.accessId = accessId;

            return this;
        }

        /**
         * @param useHmac true if an hmac should be calculated
         * @return the builder
         */
        public Builder setUseHmac(boolean useHmac) {
            this.useHmac = useHmac;
            
            return this;
        }

        /**
         * @param readTimeout the read timeout value in milliseconds
         * @return the builder
         */
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;

            return this;
        }

        /**
         * @param connectionTimeout the connection timeout value in milliseconds
         * @return the builder
         */
        public Builder setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;

            return this;
        }

        /**
         * @param proxySettings the proxy settings enum value
         * @return the builder
         */
        public Builder setProxySettings(ProxySettings proxySettings) {
            this.proxySettings = proxySettings;

            return this;
        }

        /**
         * @param proxyHost the host value for the proxy server
         * @return the builder
         */
        public Builder setProxyHost(String proxyHost) {
            this.proxyHost = proxyHost;

            return this;
        }

        /**
         * @param proxyPort the port value for the proxy server
         * @return the builder
         */
        public Builder setProxyPort(int proxyPort) {
            this.proxyPort = proxyPort;

            return this;
        }

        /**
         * @param verifyHttpsHostname true if hostname verification should be performed
         * @return the builder
         */
        public Builder setVerifyHttpsHostname(boolean verifyHttpsHostname) {
            this.verifyHttpsHostname = verifyHttpsHostname;

            return this;
        }

        /**
         * @param failoverServers the list of FailoverServer instances
         * @return the builder
         */
        public Builder setFailoverServers(List<FailoverServer> failoverServers) {
            this.failoverServers = failoverServers;

            return this;
        }

        /**
         * @return the new RsaAuthnClient
         * @throws IllegalArgumentException if authenticationAgent, baseApiUrl, or accessKey is missing,
         *                                  or failoverServers list is null
         */
        public RestApiRsaAuthnClient build() {
            // Argument validation
            if (StringUtils.isBlank(authenticationAgent)
                    || StringUtils.isBlank(baseApiUrl)
                    || StringUtils.isBlank(accessKey)
                    || failoverServers == null) {
                throw new IllegalArgumentException();
            }

            return new RestApiRsaAuthnClient(this);
        }

    }

    private RestApiRsaAuthnClient(Builder builder) {
        this.authenticationAgent = builder.authenticationAgent;
        this.baseApiUrl = trimTrailingSlash(builder.baseApiUrl);
        this.accessKey = builder.accessKey;
        this.accessId = builder.accessId;
        this.useHmac = builder.useHmac;
        this.readTimeout = builder.readTimeout;
        this.connectionTimeout = builder.connectionTimeout;
        this.proxySettings = builder.proxySettings;
        this.proxyHost = builder.proxyHost;
        this.proxyPort = builder.proxyPort;
        this.verifyHttpsHostname = builder.verifyHttpsHostname;
        this.failoverServers = builder.failoverServers;

        failoverLock = new ReentrantReadWriteLock();
        apiLock = new ReentrantReadWriteLock();
        inFailover = false;
        currentFailoverServerIndex = 0;

        apiClient = new ApiClient();
        apiClient.setBasePath(baseApiUrl);
        apiClient.setReadTimeout(readTimeout);
        apiClient.setConnectTimeout(connectionTimeout);
        //Configure the trust store used by this session for HTTPS connections
        configureSslSocketFactory(apiClient);

        if (proxySettings.equals(ProxySettings.CUSTOM)) {
            OkHttpClient client = apiClient.getHttpClient();
            client.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        }

        if (!verifyHttpsHostname) {
            OkHttpClient client = apiClient.getHttpClient();
            client.setHostnameVerifier((hostname, session) -> true);
        }

        userApi = new UserApi(apiClient);
    }

    /**
     * In keeping with the Ping Federate API, the TLS session configuration is managed globally using the
     * ServerX509TrustManager class.
     *
     * @throws RuntimeException if the SSL Socket Factory cannot be configured correctly
     */
    private static void configureSslSocketFactory(ApiClient apiClient) {
        try {
            OkHttpClient client = apiClient.getHttpClient();
            TrustManager[] trustMgrArray = { ServerX509TrustManager.getX509TrustManager() };
            
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustMgrArray, SecureRandom.getInstance("SHA1PRNG"));
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            client.setSslSocketFactory(socketFactory);
        }
        catch(NoSuchAlgorithmException | KeyManagementException e) {
            throw new RuntimeException( "Unexpected error creating HTTP client", e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public AuthNResponse initializeAuth(String subjectName) throws ApiException, ApiKeyException {
        AuthNResponse authNResponse;

        if (!failoverServers.isEmpty()) {
            authNResponse = initializeWithFailover(subjectName, failoverServers.size());
        } else {
            authNResponse = initialize(subjectName);
        }

        return authNResponse;
    }

    private AuthNResponse initialize(String subjectName) throws ApiException, ApiKeyException {
        MessageContext newContext = createContext();
        Initialize initializeRequest = new Initialize()
                .context(newContext)
                .subjectName(subjectName)
                .clientId(authenticationAgent);
        initializeRequest.setAssuranceLevel(Initialize.AssuranceLevelEnum.HIGH);
        setApiKey(initializeRequest, "POST");

        return userApi.initialize(initializeRequest);
    }

    private AuthNResponse initializeWithFailover(String subjectName, int remainingFailoverTries) throws ApiException, ApiKeyException {
        AuthNResponse authNResponse;

        // Set read lock so that the failover method cannot change the client until this 
        // method's usage of the userApi object is complete.
        apiLock.readLock().lock();

        try {
            authNResponse = initialize(subjectName);
        } catch (ApiException apiException) {
            if (remainingFailoverTries > 0 && apiException.getCause() instanceof SocketTimeoutException) {
                // Release read lock so that this thread can acquire the write lock in the failover method (in 
                // order to failover to the next server, if necessary).
                apiLock.readLock().unlock();
                boolean didFailover = failover();
                if (didFailover) {
                    remainingFailoverTries--;
                    authNResponse = initializeWithFailover(subjectName, remainingFailoverTries);
                } else {
                    // Try again right away in the current thread, since another thread acquired the write lock
                    // and is handling the failover.
                    remainingFailoverTries--;
                    authNResponse = initializeWithFailover(subjectName, remainingFailoverTries);
                }
            } else {
                throw apiException;
            }
        } finally {
            // Release the read lock if this thread still holds it.
            if (apiLock.getReadHoldCount() >= 1) {
                apiLock.readLock().unlock();
            }
        }

        return authNResponse;
    }

    /** {@inheritDoc} */
    @Override
    public AuthNResponse cancelAuth(MessageContext previousContext) throws ApiException, ApiKeyException {
        AuthNResponse authNResponse;

        if (!failoverServers.isEmpty()) {
            authNResponse = cancelWithFailover(previousContext, failoverServers.size());
        } else {
            authNResponse = cancel(previousContext);
        }

        return authNResponse;
    }

    private AuthNResponse cancel(MessageContext previousContext) throws ApiKeyException, ApiException {
        Cancel cancelRequest = new Cancel()
                .authnAttemptId(previousContext.getAuthnAttemptId())
                .reason(Cancel.ReasonEnum.USER_ACTION);
        setApiKey(cancelRequest, "POST");

        return userApi.cancel(cancelRequest);
    }

    private AuthNResponse cancelWithFailover(MessageContext previousContext, int remainingFailoverTries) throws ApiException, ApiKeyException {
        AuthNResponse authNResponse;

        apiLock.readLock().lock();

        try {
            authNResponse = cancel(previousContext);
        } catch (ApiException apiException) {
            if (remainingFailoverTries > 0 && apiException.getCause() instanceof SocketTimeoutException) {
                apiLock.readLock().unlock();
                boolean didFailover = failover();
                if (didFailover) {
                    remainingFailoverTries--;
                    authNResponse = cancelWithFailover(previousContext, remainingFailoverTries);
                } else {
                    remainingFailoverTries--;
                    authNResponse = cancelWithFailover(previousContext, remainingFailoverTries);
                }
            } else {
                throw apiException;
            }
        } finally {
            if (apiLock.getReadHoldCount() >= 1) {
                apiLock.readLock().unlock();
            }
        }

        return authNResponse;
    }

    /** {@inheritDoc} */
    @Override
    public AuthNResponse verifyAuth(MessageContext previousContext, Credential credential) throws ApiException, ApiKeyException {
        AuthNResponse authNResponse;

        if (!failoverServers.isEmpty()) {
            authNResponse = verifyWithFailover(previousContext, credential, failoverServers.size());
        } else {
            authNResponse = verify(previousContext, credential);
        }

        return authNResponse;
    }

    private AuthNResponse verify(MessageContext previousContext, Credential credential) throws ApiException, ApiKeyException {
        Verify verifyRequest = new Verify();
        verifyRequest.setContext(createContext(previousContext));
        verifyRequest.addSubjectCredentialsItem(credential);
        setApiKey(verifyRequest, "POST");

        return userApi.verify(verifyRequest);
    }

    private AuthNResponse verifyWithFailover(MessageContext previousContext, Credential credential,  int remainingFailoverTries) throws ApiException, ApiKeyException {
        AuthNResponse authNResponse;

        apiLock.readLock().lock();

        try {
            authNResponse = verify(previousContext, credential);
        } catch (ApiException apiException) {
            if (remainingFailoverTries > 0 && apiException.getCause() instanceof SocketTimeoutException) {
                apiLock.readLock().unlock();
                boolean didFailover = failover();
                if (didFailover) {
                    remainingFailoverTries--;
                    authNResponse = verifyWithFailover(previousContext, credential, remainingFailoverTries);
                } else {
                    remainingFailoverTries--;
                    authNResponse = verifyWithFailover(previousContext, credential, remainingFailoverTries);
                }
            } else {
                throw apiException;
            }
        } finally {
            if (apiLock.getReadHoldCount() >= 1) {
                apiLock.readLock().unlock();
            }
        }

        return authNResponse;
    }

    /**
     * Creates a new MessageContext object constructed using a previous MessageContext object.
     *
     * @param previousContext the previously used MessageContext object
     * @return the new MessageContext object
     */
    private MessageContext createContext(MessageContext previousContext) {
        MessageContext resultContext = new MessageContext();

        if (previousContext != null) {
            if (previousContext.getMessageId() != null) {
                resultContext.setInResponseTo(previousContext.getMessageId());
            }
            resultContext.setAuthnAttemptId(previousContext.getAuthnAttemptId());
        }
        resultContext.setMessageId(UUID.randomUUID().toString()); //Every new MessageContext gets a new Id

        return resultContext;
    }

    /**
     * Creates a new MessageContext object.
     *
     * @return the MessageContext object
     */
    private MessageContext createContext() {

        return createContext(null);
    }

    private void setApiKey(Object serverRequest, String requestType) throws ApiKeyException {
        setApiKey(apiClient, serverRequest, requestType);
    }

    /** 
     * Calculate and add the HMAC or access key to the HTTP request header.
     * 
     * @param apiClient the ApiClient object used for API calls
     * @param serverRequest the entity body of the request
     * @param requestType the request type, e.g. GET or POST
     * @throws ApiKeyException
     */
    private void setApiKey(ApiClient apiClient, Object serverRequest, String requestType) throws ApiKeyException {
        try {
            SecurityUtils.KeyType securityKeyType = useHmac ? SecurityUtils.KeyType.HMAC : SecurityUtils.KeyType.KEY;
            String baseApiPath = getBaseApiPath();

            SecurityUtils.setApiKey(apiClient,
                    securityKeyType,
                    serverRequest,
                    baseApiPath,
                    requestType,
                    accessId,
                    accessKey.getBytes());
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException exception) {
            log.error("An error occurred while calculating the HMAC from the API Key.");
            throw new ApiKeyException(exception);
        }
    }

    private String getBaseApiPath() throws MalformedURLException {

        return new URL(baseApiUrl).getPath();
    }

    private static String trimTrailingSlash(String url) {
        String trimmedUrl = url;

        if (url.endsWith("/")) {
            trimmedUrl = url.substring(0, url.length() - 1);
        }

        return trimmedUrl;
    }

    /**
     * Multiple threads which fail in rapid succession will perform the failover only once and use the same
     * failover RSA Authentication Manager. This is coordinated with write locks on failoverLock and apiLock.
     *
     * @return true if failover was successful
     *         false if method has reason to believe failover is in progress in another thread
     */
    private boolean failover() {

        // Try to acquire write locks for both objects
        if (apiLock.writeLock().tryLock() && failoverLock.writeLock().tryLock()) {
            try {
                // If not in failover status, set status as in failover and kick off heartbeat routine.
                if (!inFailover) {
                    log.debug("Primary RSA Authentication Manager (" + baseApiUrl + ") cannot be reached.");
                    inFailover = true;
                    // Kick off heartbeat routine against the primary RSA Authentication Manager. Set it to a 
                    // single thread since it is designed to die after success or failure.
                    ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                    Runnable checkOnPrimary = new CheckOnPrimaryRunnable(scheduledExecutorService);
                    scheduledExecutorService.scheduleWithFixedDelay(
                            checkOnPrimary,
                            CHECK_ON_PRIMARY_INTERVAL,
                            CHECK_ON_PRIMARY_INTERVAL,
                            TimeUnit.SECONDS);
                } else {
                    log.debug("Failover RSA Authentication Manager ("
                            + failoverServers.get(currentFailoverServerIndex).getHostname()
                            + ") cannot be reached.");
                    // Iterate over failover RSA Authentication Managers from first to last and then back to first,
                    // then repeat
                    if (currentFailoverServerIndex < failoverServers.size() - 1) {
                        currentFailoverServerIndex++;
                    } else {
                        currentFailoverServerIndex = 0;
                    }
                }

                FailoverServer failoverServer = failoverServers.get(currentFailoverServerIndex);
                // Set base URL of client to failover host
                apiClient.setBasePath(failoverServer.getHostname());
                // Configure hostname verification per-failover server
                if (failoverServer.isVerifyHttpsHostname()) {
                    OkHttpClient client = apiClient.getHttpClient();
                    client.setHostnameVerifier(OkHostnameVerifier.INSTANCE);
                } else {
                    OkHttpClient client = apiClient.getHttpClient();
                    client.setHostnameVerifier((hostname, session) -> true);
                }

                log.debug("Using failover RSA Authentication Manager ("
                        + failoverServers.get(currentFailoverServerIndex).getHostname()
                        + ").");
            } finally {
                // Release write lock
                apiLock.writeLock().unlock();
                failoverLock.writeLock().unlock();
            }
        } else {
            // Lock could not be acquired because another thread is acting on the lock. Release the api write
            // lock if only that one was acquired.
            if (apiLock.writeLock().isHeldByCurrentThread()) {
                apiLock.writeLock().unlock();
            }
            return false;
        }

        return true;
    }

    private class CheckOnPrimaryRunnable implements Runnable {
        private final ScheduledExecutorService scheduledExecutorService;
        private ApiClient testApiClient;
        private UserApi testUserApi;
        private int tries;

        private CheckOnPrimaryRunnable(ScheduledExecutorService scheduledExecutorService) {
            this.scheduledExecutorService = scheduledExecutorService;
            this.testApiClient = new ApiClient();
            testApiClient.setBasePath(baseApiUrl);
            testApiClient.setReadTimeout(readTimeout);
            testApiClient.setConnectTimeout(connectionTimeout);
            //Configure the trust store used by this session for HTTPS connections
            configureSslSocketFactory(testApiClient);

            if (proxySettings.equals(ProxySettings.CUSTOM)) {
                OkHttpClient client = testApiClient.getHttpClient();
                client.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
            }

            if (!verifyHttpsHostname) {
                OkHttpClient client = testApiClient.getHttpClient();
                client.setHostnameVerifier((hostname, session) -> true);
            }

            this.testUserApi = new UserApi(testApiClient);
            this.tries = 0;
        }

        @Override
        public void run() {

            if (tries < CHECK_ON_PRIMARY_MAX_TRIES) {
                log.debug("Checking for connectivity to primary RSA Authentication Manager ("
                        + baseApiUrl
                        + ").");

                try {
                    // Create an initialize request but do not check response
                    String testUsername = "testUsername";
                    MessageContext newContext = createContext();
                    Initialize initializeRequest = new Initialize()
                            .context(newContext)
                            .subjectName(testUsername)
                            .clientId(authenticationAgent);
                    initializeRequest.setAssuranceLevel(Initialize.AssuranceLevelEnum.HIGH);

                    setApiKey(testApiClient, initializeRequest, "POST");

                    testUserApi.initialize(initializeRequest);

                    // If connectivity is established, then switch out of failover mode to primary RSA Authentication
                    // Manager and shutdown schedule timer
                    switchToPrimaryAndShutdown(true);
                } catch (Exception e) {
                    // At this point, read lock must be acquired to prevent another failover from being
                    // processed while the current failover server is logged.
                    failoverLock.readLock().lock();
                    try {
                        log.debug("Connectivity check to primary RSA Authentication Manager ("
                                + baseApiUrl
                                + ") failed. Requests will continue to be routed to a failover server ("
                                + failoverServers.get(currentFailoverServerIndex).getHostname()
                                + ").");
                    } finally {
                        // Immediately release lock again since it is only used here for the log statements above
                        failoverLock.readLock().unlock();
                    }
                }

                tries++;
            } else {

                switchToPrimaryAndShutdown(false);
            }
        }

        // This method should be run within the scope of a failover check loop
        private void switchToPrimaryAndShutdown(boolean wasSuccessful) {
            // At this point, write lock must be acquired to prevent failover from or use of the failover
            // during status checks.
            apiLock.writeLock().lock();
            failoverLock.writeLock().lock();
            try {
                if (wasSuccessful) {
                    log.debug("Connectivity check to primary RSA Authentication Manager ("
                            + baseApiUrl
                            + ") succeeded. Switching from failover server ("
                            + failoverServers.get(currentFailoverServerIndex).getHostname()
                            + " to primary server ("
                            + baseApiUrl
                            + ").");
                } else {
                    log.debug("Primary RSA Authentication Manager ("
                            + baseApiUrl
                            + ") has been unreachable for "
                            + CHECK_ON_PRIMARY_MAX_DURATION
                            + " hour. Shutting down status check routine and switching from failover server ("
                            + failoverServers.get(currentFailoverServerIndex).getHostname()
                            + " to primary server ("
                            + baseApiUrl
                            + ").");
                }

                inFailover = false;
                currentFailoverServerIndex = 0;
                // Switch back to primary
                apiClient.setBasePath(baseApiUrl);
                if (verifyHttpsHostname) { // Configure hostname verification for primary server
                    OkHttpClient client = apiClient.getHttpClient();
                    client.setHostnameVerifier(OkHostnameVerifier.INSTANCE);
                } else {
                    OkHttpClient client = apiClient.getHttpClient();
                    client.setHostnameVerifier((hostname, session) -> true);
                }

                scheduledExecutorService.shutdown();
            } finally {
                // Release write lock
                apiLock.writeLock().unlock();
                failoverLock.writeLock().unlock();
            }
        }

    }

}
