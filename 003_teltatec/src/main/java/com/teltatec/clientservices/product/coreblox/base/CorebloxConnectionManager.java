package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.Event;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.integrations.coreblox.http.HttpService4Factory;
import com.teltatec.integrations.coreblox.http.HttpServiceException;
import com.teltatec.integrations.coreblox.http.wrapper.HttpService;
import com.teltatec.integrations.coreblox.http.wrapper.HttpServiceFactory;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpRequest;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponse;

import java.net.URI;

/**
 * Generates Coreblox request model objects and encapsulates the configuration
 * for the HTTP connection to the Coreblox service.
 *
 */
public class CorebloxConnectionManager {

    private static final AdptLogger log = new AdptLogger(CorebloxConnectionManager.class.getName(), LoggerConfiguration.getInstance());

    private final URI serviceEndpoint;
    private final HttpService httpService;


    /**
     * Generates Coreblox request model objects and encapsulates the configuration
     * for the HTTP connection to the Coreblox service.
     *
     * @param baseUrl                    The base URL for Coreblox token requests.  This
     *                                   should be similar to <code>http://localhost:4080</code>, depending upon your environment.
     * @param clientCertAlias            The alias of the client PKI certificate.
     * @param enableHostnameValidation   If <code>true</code>, the hostname of the service
     *                                   is validated against its certificate.
     */
    public CorebloxConnectionManager(String baseUrl, String clientCertAlias, boolean enableHostnameValidation) {

        // URI.create throws IllegalArgumentException for a malformed base URL, so a bad value
        // fails here at construction rather than on the first request.
        this.serviceEndpoint = URI.create(baseUrl);

        HttpServiceFactory httpServiceFactory = new HttpService4Factory();
        // The base URL's scheme is passed to the factory, so one HTTP service is built per manager
        // and shared by every request it creates.
        this.httpService = httpServiceFactory.make(this.serviceEndpoint.getScheme(), clientCertAlias, false, enableHostnameValidation);

        log.debug("MultiThreadedHttpConnectionManager created");
        log.debug("* serviceEndpoint: " + this.serviceEndpoint.toString());
        log.debug("* enableHostnameValidation: " + enableHostnameValidation);
    }

    /**
     * Each factory method returns a new request bound to this manager, so all requests use its
     * endpoint and HTTP service.
     */
    public CreateTokenRequest createCreateTokenRequest() {
        return new CreateTokenRequest(this);
    }
    
    public ValidateTokenRequest createValidateTokenRequest() {
        return new ValidateTokenRequest(this);
    }
    
    public DeleteTokenRequest createDeleteTokenRequest() {
        return new DeleteTokenRequest(this);
    }
    
    public AuthorizeTokenRequest createAuthorizeTokenRequest() {
        return new AuthorizeTokenRequest(this);
    }

    /**
     * The response is returned whatever its status code, and the response classes decide success.
     * A connection failure is logged as event 016 and the same exception is rethrown, so callers
     * still see it.
     */
    public GenericHttpResponse execute(GenericHttpRequest httpRequest) throws HttpServiceException {

        GenericHttpResponse httpResponse = null;
        try {
            httpResponse = httpService.execute(httpRequest);
        }
        catch (HttpServiceException e) {
            Event error = new Event();
            error.setCode("016");
            error.setMessage("There was a problem connecting to the Coreblox Service.");
            error.setException(e);
            log.error(error);

            throw e;
        }
        return httpResponse;
    }

    public URI getServiceEndpoint() {
        return serviceEndpoint;
    }
}
