/*
 * Implements an IdP authentication adapter that takes a user id passed in by earlier
 * authentication steps and obtains a device blackbox, either from a form it renders itself or from
 * prefixed cookies. It then asks a remote transaction-risk API for a verdict and returns that
 * verdict as attributes. configureInternalState copies settings into instance fields, and
 * configure then builds the HTTP and API clients from those fields, so configure (or the
 * two-argument constructor) must run before lookupAuthN. In form mode, lookupAuthN runs twice per
 * login: first it renders the form and returns IN_PROGRESS, then the resumed request carries the
 * blackbox parameter. The configured failure mode decides whether an API failure fails the login
 * or succeeds with a fallback result.
 */
package com.teltatec.adapters.iovation;

import static com.teltatec.adapters.iovation.api.Error.COULD_NOT_DO_TRANSACTION_RISK_CHECK;
import static com.teltatec.adapters.iovation.api.Error.COULD_NOT_RETRIEVE_TRANSACTION_DETAILS;
import static com.teltatec.adapters.iovation.api.Error.MISSING_CHAINED_ATTRIBUTE;
import static com.teltatec.adapters.iovation.api.Error.NO_BLACKBOX;
import static com.teltatec.adapters.iovation.api.Error.NO_CHAINED_ATTRIBUTES;
import static com.teltatec.adapters.iovation.api.Error.NO_USER_ID;
import static com.teltatec.adapters.iovation.configuration.Result.ALLOW;
import static com.teltatec.adapters.iovation.configuration.Result.DENY;
import static com.teltatec.adapters.iovation.configuration.Result.REVIEW;

import com.teltatec.adapters.iovation.api.CheckTransactionRiskResponse;
import com.teltatec.adapters.iovation.api.DefaultIovationApiClient;
import com.teltatec.adapters.iovation.api.IovationApiClient;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.BlackboxCookieNamePrefixField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.ConnectionTimeoutField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.CustomTransactionRiskResultValueField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.DeviceDetailsCollectionMethodRadioGroupField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.DeviceDetailsCollectionTimeoutField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.FailureModeField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.FraudCheckApiEndpointField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.IovationApiBaseUrlField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.IovationIntegrationPointField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.IovationSubscriberAccountField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.IovationSubscriberIdField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.IovationSubscriberPasscodeField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.OptionalIovationAttributesTable;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.ProxyHostField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.ProxyPortField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.ProxySettingsRadioGroupField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.ReadTimeoutField;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.TransactionInsightParametersTable;
import com.teltatec.adapters.iovation.configuration.IovationAdapterConfiguration.VerifyHttpsHostnameField;
import com.teltatec.adapters.iovation.configuration.IovationAttribute;
import com.teltatec.adapters.iovation.exception.ApiException;
import com.teltatec.adapters.iovation.exception.CheckTxnRiskRequestException;
import com.teltatec.adapters.iovation.exception.MissingJsonPropertyException;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.Event;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.adapters.iovation.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iovation.shade.org.apache.http.impl.client.CloseableHttpClient;
import com.teltatec.adapters.iovation.util.BlackboxUtil;
import com.teltatec.adapters.iovation.util.HttpClientBuilder;
import com.teltatec.adapters.iovation.util.ObjectMapperUtil;
import com.teltatec.adapters.iovation.util.OptionalAttributesUtil;
import com.teltatec.adapters.iovation.util.UrlUtil;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.locale.LanguagePackMessages;
import com.teltatec.sdk.template.TemplateRendererUtil;
import com.teltatec.sdk.template.TemplateRendererUtilException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.attribute.AttrValueSupport;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

/**
 * Settings live in mutable instance fields that each configure call overwrites and each
 * lookupAuthN call reads, so the instance always works from the most recently loaded
 * configuration.
 */
public class IovationIdpAdapter implements IdpAuthenticationAdapterV2 {
    /**
     * Passed to the logger configuration builder in the static block before the class logger is
     * created.
     */
    private static final String PRODUCT_CODE = "IOVN";
    private static final AdptLogger LOG;
    private static final String ADAPTER_VERSION = "1.0.1";
    private static final String ADAPTER_NAME = "iovation IdP Adapter " + ADAPTER_VERSION;

    /**
     * Maps each raw result string returned by the API to the attribute value handed downstream; a
     * result outside the three registered keys looks up as null.
     */
    private static final Map<String, String> RESULT_TO_ATTRIBUTE_MAP;

    static {
        // The builder runs before the logger on the next line reads
        // LoggerConfiguration.getInstance(); the object returned by build() is not kept.
        new LoggerConfiguration.LoggerConfigurationBuilder(PRODUCT_CODE).build();
        LOG = new AdptLogger(IovationIdpAdapter.class.getName(), LoggerConfiguration.getInstance());
        // Each entry pairs a Result constant's getValue() with its getAttribute(), for example
        // ALLOW.getValue() mapping to ALLOW.getAttribute().
        RESULT_TO_ATTRIBUTE_MAP = new HashMap<>();
        RESULT_TO_ATTRIBUTE_MAP.put(ALLOW.getValue(), ALLOW.getAttribute());
        RESULT_TO_ATTRIBUTE_MAP.put(DENY.getValue(), DENY.getAttribute());
        RESULT_TO_ATTRIBUTE_MAP.put(REVIEW.getValue(), REVIEW.getAttribute());
    }

    /**
     * Keys are chained-attribute names from earlier authentication steps, and values are the API
     * parameter names they are sent under (see retrieveTransactionInsightParameters).
     */
    private Map<String, String> transactionInsightParameterMapping;
    /**
     * Passed together with the response JSON to OptionalAttributesUtil.retrieve; when empty, that
     * lookup is skipped entirely.
     */
    private Map<String, String> optionalIovationAttributesMapping;

    private String iovationSubscriberId;
    private String iovationSubscriberAccount;
    private String iovationSubscriberPasscode;

    private String iovationIntegrationPoint;
    private String iovationApiBaseUrl;
    /**
     * lookupAuthN compares this with "Captured by this adapter"; any other value, including null,
     * selects the cookie path.
     */
    private String deviceDetailsCollectionMethod;
    /**
     * Cookies whose names start with this prefix are combined into the blackbox and later expired
     * by eraseBlackboxCookies.
     */
    private String blackboxCookieNamePrefix;
    /**
     * Handed to the collection form template as its "timeout" parameter.
     */
    private int deviceDetailsCollectionTimeout;

    /**
     * When blank, configure substitutes a default path that still contains the ${subscriberId}
     * placeholder.
     */
    private String fraudCheckApiEndpoint;

    /**
     * Only the exact text "Continue with fallback risk result" enables the fallback; any other
     * value makes a failed API call fail the login.
     */
    private String failureMode;
    /**
     * Written as the transaction risk result attribute when an API call fails in fallback mode.
     */
    private String customFailureRiskScoreValue;

    // HTTP related
    private int readTimeout;
    private int connectionTimeout;

    private String proxySettings;
    private String proxyHost;
    private int proxyPort;

    private boolean verifyHttpsHostname;

    /**
     * Either built in configure or supplied through the two-argument constructor; lookupAuthN
     * calls it directly, so one of the two must run first.
     */
    private IovationApiClient iovationApiClient;

    /**
     * Default empty constructor.
     */
    public IovationIdpAdapter() {
        // no-op
    }

    /**
     * Sets the configuration as well as the API client.
     *
     * @param configuration The configuration of the pf.adapter.
     * @param iovationApiClient The client used for iovation-related API calls.
     */
    public IovationIdpAdapter(Configuration configuration, IovationApiClient iovationApiClient) {
        // Loads the settings but builds no HTTP client; the supplied client is used as is, so any
        // IovationApiClient implementation can stand in for the default one.
        configureInternalState(configuration);
        this.iovationApiClient = iovationApiClient;
    }

    @Override
    public IdpAuthnAdapterDescriptor getAdapterDescriptor() {
        // The contract passed here holds only the two core attribute keys, so optional attributes
        // added in lookupAuthN are not advertised in it.
        return new IdpAuthnAdapterDescriptor(
                this,
                ADAPTER_NAME,
                getContract(),
                true,
                IovationAdapterConfiguration.makeAdapterConfigurationGuiDescription(),
                false);
    }

    @Override
    public void configure(Configuration configuration) {
        // Must come first, because the builders below read the fields this call fills in.
        configureInternalState(configuration);

        CloseableHttpClient closeableHttpClient = new HttpClientBuilder()
                .setReadTimeout(readTimeout)
                .setConnectionTimeout(connectionTimeout)
                .setProxySettings(proxySettings)
                .setProxyHost(proxyHost)
                .setProxyPort(proxyPort)
                .setVerifyHttpsHostname(verifyHttpsHostname)
                .build();

        // The local variable shadows the field, so the field keeps its configured value while the
        // client receives the trimmed one.
        String iovationApiBaseUrl = UrlUtil.trimTrailingSlash(this.iovationApiBaseUrl);
        String fraudCheckApiEndpoint;
        // The placeholder in the default path is left unresolved here and is handed to the client
        // builder verbatim.
        if(StringUtils.isNotBlank(this.fraudCheckApiEndpoint)) {
            fraudCheckApiEndpoint = this.fraudCheckApiEndpoint;
        } else {
            fraudCheckApiEndpoint = "/fraud/v1/subs/${subscriberId}/checks";
        }

        // Replaces any client built by an earlier configure call, so reconfiguring takes effect on
        // the next lookupAuthN.
        iovationApiClient = new DefaultIovationApiClient.Builder()
                .setCloseableHttpClient(closeableHttpClient)
                .setObjectMapper(ObjectMapperUtil.getObjectMapper())
                .setIovationSubscriberId(iovationSubscriberId)
                .setIovationSubscriberAccount(iovationSubscriberAccount)
                .setIovationSubscriberPasscode(iovationSubscriberPasscode)
                .setIovationIntegrationPoint(iovationIntegrationPoint)
                .setIovationApiBaseUrl(iovationApiBaseUrl)
                .setFraudCheckApiEndpoint(fraudCheckApiEndpoint)
                .build();
    }

    @Override
    public AuthnAdapterResponse lookupAuthN(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                                            Map<String, Object> inParameters) throws AuthnAdapterException, IOException {
        // Starts with no status; every return path below sets either FAILURE, IN_PROGRESS or
        // SUCCESS before returning.
        AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();
        // A missing or blank user id stops the flow at once with FAILURE and no attributes; the
        // API is never called.
        String userId = (String) inParameters.get("com.teltatec.adapter.input.parameter.userid");

        if (StringUtils.isBlank(userId)) {
            LOG.debug(NO_USER_ID.getLoggerMessage());

            Event noUserIdEvent = new Event();
            // The event joins the generic risk-check message and the no-user-id detail with a
            // single space.
            noUserIdEvent.setMessage(COULD_NOT_DO_TRANSACTION_RISK_CHECK.getLoggerMessage()
                    + " " + NO_USER_ID.getExceptionMessage());
            noUserIdEvent.setCode(NO_USER_ID.getLoggerCode());
            LOG.error(noUserIdEvent);

            authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
            return authnAdapterResponse;
        }

        // Stays empty when cookie mode finds no cookies at all, and the API is then called with
        // this empty value.
        String blackbox = StringUtils.EMPTY;

        // In form mode the first request has no pf.iovation.blackbox parameter, so the form is
        // rendered and IN_PROGRESS returned. The form posts back to the resume path, and the
        // second request then continues past this block.
        if ("Captured by this adapter".equals(deviceDetailsCollectionMethod)) {
            blackbox = httpServletRequest.getParameter("pf.iovation.blackbox");

            if (StringUtils.isBlank(blackbox)) {
                renderForm(httpServletRequest, httpServletResponse, inParameters);
                authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
                return authnAdapterResponse;
            }
        } else {
            // Cookie mode: the blackbox is expected to arrive already split across cookies set on
            // the client side.
            Cookie[] cookies = httpServletRequest.getCookies();

            // getCookies() returns null when the request has no cookies, so this check also guards
            // eraseBlackboxCookies.
            if (cookies != null && cookies.length > 0) {
                blackbox = BlackboxUtil.buildBlackbox(httpServletRequest.getCookies(), blackboxCookieNamePrefix);

                // A blank blackbox is only warned about; the login continues and the API still
                // receives the blank value.
                if (StringUtils.isBlank(blackbox)) {
                    LOG.debug(NO_BLACKBOX.getLoggerMessage());

                    Event noBlackboxEvent = new Event();
                    // The retrieval message is used as a format string filled with the user id,
                    // and the no-blackbox detail is appended after a space.
                    noBlackboxEvent.setMessage(String.format(COULD_NOT_RETRIEVE_TRANSACTION_DETAILS.getLoggerMessage(), userId)
                            + " " + NO_BLACKBOX.getExceptionMessage());
                    noBlackboxEvent.setCode(NO_BLACKBOX.getLoggerCode());
                    LOG.warn(noBlackboxEvent);
                }

                // Runs whenever any cookies were sent, even if no blackbox was built, so the
                // prefixed cookies are expired after every cookie-mode attempt.
                eraseBlackboxCookies(httpServletRequest, httpServletResponse);
            }
        }

        Event blackboxEvent = new Event();
        blackboxEvent.setMessage("The blackbox that was captured for user '" + userId + "' was " + blackbox + ".");
        LOG.trace(blackboxEvent);

        // May be absent; the null check below treats a missing map the same as an empty one.
        @SuppressWarnings("unchecked")
        Map<String, Object> chainedAttributes = (Map<String, Object>) inParameters.get("com.teltatec.adapter.input.parameter.chained.attributes");
        // The address sent to the API is the peer address of the servlet connection.
        String ipAddress = httpServletRequest.getRemoteAddr();
        Map<String, Object> transactionInsightParameters;
        // Three cases: with no mapping configured, no parameters are sent; with a mapping but no
        // chained attributes, a warning is logged and nothing is sent; otherwise mapped values are
        // sent.
        if (!transactionInsightParameterMapping.isEmpty()) {
            if (chainedAttributes != null && !chainedAttributes.isEmpty()) {
                transactionInsightParameters = retrieveTransactionInsightParameters(chainedAttributes);
            } else {
                Event noChainedAttributesEvent = new Event();
                noChainedAttributesEvent.setMessage(NO_CHAINED_ATTRIBUTES.getExceptionMessage());
                noChainedAttributesEvent.setCode(NO_CHAINED_ATTRIBUTES.getLoggerCode());
                LOG.warn(noChainedAttributesEvent);
                transactionInsightParameters = Collections.emptyMap();
            }
        } else {
            transactionInsightParameters = Collections.emptyMap();
        }

        // Filled on success and in fallback mode, but only attached to the response by the status
        // check after the try block.
        Map<String, Object> attributeMap = new HashMap<>();
        try {
            CheckTransactionRiskResponse checkTransactionRiskResponse = iovationApiClient.checkTransactionRisk(
                    userId, blackbox, ipAddress, transactionInsightParameters
            );
            String transactionDetailsResult = checkTransactionRiskResponse.getResult();
            String reason = checkTransactionRiskResponse.getReason();
            long trackingNumber = checkTransactionRiskResponse.getTrackingNumber();

            // A result string not in RESULT_TO_ATTRIBUTE_MAP yields null, which is both logged and
            // stored as the risk result attribute.
            String transactionRiskAssessment = RESULT_TO_ATTRIBUTE_MAP.get(transactionDetailsResult);
            logTransactionDetailsEvent(userId, transactionDetailsResult, transactionRiskAssessment, reason, trackingNumber);

            // The blackbox is returned alongside the verdict, so later steps see the exact value
            // that was assessed.
            attributeMap.put(IovationAttribute.BLACKBOX.getKey(), blackbox);
            attributeMap.put(IovationAttribute.TRANSACTION_RISK_RESULT.getKey(), transactionRiskAssessment);

            // Optional attributes go in after the core ones, so a mapped name equal to a core key
            // overwrites the core value through putAll.
            if (!optionalIovationAttributesMapping.isEmpty()) {
                Map<String, Object> optionalIovationAttributes = OptionalAttributesUtil.retrieve(
                        optionalIovationAttributesMapping, checkTransactionRiskResponse.getJson()
                );
                attributeMap.putAll(optionalIovationAttributes);
            }

            authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
        } catch (CheckTxnRiskRequestException | MissingJsonPropertyException | ApiException e) {
            Event noTransactionDetailsEvent = new Event();
            noTransactionDetailsEvent.setException(e);
            noTransactionDetailsEvent.setMessage(String.format(COULD_NOT_RETRIEVE_TRANSACTION_DETAILS.getLoggerMessage(), userId));
            // The logged code comes from the exception itself, so each failure kind keeps its own
            // code.
            noTransactionDetailsEvent.setCode(e.getErrorCode());
            LOG.error(noTransactionDetailsEvent);

            if(e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                // A status code and reason phrase mean the iovation API was reached and answered with a non-OK status.
                if(apiException.getStatusCode() != 0 && StringUtils.isNotBlank(apiException.getReasonPhrase())) {
                    Event badResponseEvent = new Event();
                    badResponseEvent.setMessage(e.getMessage());
                    badResponseEvent.setException(e);

                    // The body message from the API is written at debug level only when both a
                    // status code and a reason phrase are present.
                    String apiMessage = apiException.getApiMessage();
                    if(StringUtils.isNotBlank(apiMessage)) {
                        LOG.getLogger().debug("The message returned from the iovation API was: " + apiMessage);
                    }
                }
            }

            // Fallback mode reports SUCCESS with the configured value as the risk result, plus the
            // blackbox, which may be empty. Optional attributes are never added on this path.
            if (failureMode.equals("Continue with fallback risk result")) {
                attributeMap.put(IovationAttribute.TRANSACTION_RISK_RESULT.getKey(), customFailureRiskScoreValue);
                attributeMap.put(IovationAttribute.BLACKBOX.getKey(), blackbox);
                authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
            } else {
                authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
            }
        }

        // A FAILURE response therefore carries no attributes, even though the map may have been
        // partly filled before an exception.
        if (authnAdapterResponse.getAuthnStatus().equals(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS)) {
            authnAdapterResponse.setAttributeMap(attributeMap);
        }
        return authnAdapterResponse;
    }

    @Override
    public Map lookupAuthN(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                           String partnerSpEntityId, AuthnPolicy authnPolicy, String resumePath)
            throws AuthnAdapterException, IOException {
        return null; // this adapter does not identify users through this method
    }

    @Override
    public boolean logoutAuthN(Map authnIdentifiers, HttpServletRequest httpServletRequest,
                               HttpServletResponse httpServletResponse, String resumePath)
            throws AuthnAdapterException, IOException {
        // Logout performs no work here and returns true.
        return true;
    }

    @Override
    public Map<String, Object> getAdapterInfo() {
        return null;
    }

    /**
     * Lists only the two core attribute keys, which match what both the success path and the
     * fallback path always put in the map.
     */
    private Set<String> getContract() {
        Set<String> contract = new HashSet<>();
        contract.add(IovationAttribute.TRANSACTION_RISK_RESULT.getKey());
        contract.add(IovationAttribute.BLACKBOX.getKey());
        return contract;
    }

    /**
     * Reads every setting into fields without building any HTTP objects, which lets the
     * two-argument constructor reuse it with an injected client.
     */
    private void configureInternalState(Configuration configuration) {
        transactionInsightParameterMapping = TransactionInsightParametersTable.getTransactionInsightParameters(configuration);
        optionalIovationAttributesMapping = OptionalIovationAttributesTable.getOptionalIovationAttributes(configuration);

        iovationSubscriberId = IovationSubscriberIdField.getIovationSubscriberId(configuration);
        iovationSubscriberAccount = IovationSubscriberAccountField.getIovationSubscriberAccount(configuration);
        iovationSubscriberPasscode = IovationSubscriberPasscodeField.getIovationSubscriberPasscode(configuration);

        iovationIntegrationPoint = IovationIntegrationPointField.getIovationIntegrationPoint(configuration);
        iovationApiBaseUrl = IovationApiBaseUrlField.getIovationApiBaseUrl(configuration);
        deviceDetailsCollectionMethod = DeviceDetailsCollectionMethodRadioGroupField.getDeviceDetailsCollectionMethod(configuration);
        blackboxCookieNamePrefix = BlackboxCookieNamePrefixField.getBlackboxCookieNamePrefix(configuration);
        deviceDetailsCollectionTimeout = DeviceDetailsCollectionTimeoutField.getDeviceDetailsCollectionTimeout(configuration);

        fraudCheckApiEndpoint = FraudCheckApiEndpointField.getFraudCheckApiEndpoint(configuration);

        failureMode = FailureModeField.getFailureMode(configuration);
        customFailureRiskScoreValue = CustomTransactionRiskResultValueField.getCustomTransactionRiskAssessmentValue(configuration);

        readTimeout = ReadTimeoutField.getReadTimeout(configuration);
        connectionTimeout = ConnectionTimeoutField.getConnectionTimeout(configuration);

        proxySettings = ProxySettingsRadioGroupField.getProxySettings(configuration);
        proxyHost = ProxyHostField.getProxyHost(configuration);
        proxyPort = ProxyPortField.getProxyPort(configuration);

        verifyHttpsHostname = VerifyHttpsHostnameField.isVerifyHttpsHostnameField(configuration);
    }

    /**
     * Builds the template parameters from a copy of inParameters, adding localized messages, the
     * form action and the collection timeout. A rendering failure is rethrown as
     * AuthnAdapterException, so the login fails instead of returning IN_PROGRESS.
     */
    private void renderForm(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                            Map<String, Object> inParameters) throws AuthnAdapterException {
        // A copy, so the template-only entries added below never leak into the caller's map.
        Map<String, Object> params = new HashMap<>(inParameters);

        LanguagePackMessages languagePackMessages = new LanguagePackMessages("iovation-messages", httpServletRequest.getLocale());
        params.put("languagePackMessages", languagePackMessages);
        // Posting to the resume path is what brings the browser back into lookupAuthN with the
        // blackbox parameter.
        params.put("action", inParameters.get("com.teltatec.adapter.input.parameter.resume.path"));
        params.put("timeout", deviceDetailsCollectionTimeout);

        try {
            TemplateRendererUtil.render(httpServletRequest, httpServletResponse, "iovation.adapter.template.html", params);
        } catch (TemplateRendererUtilException e) {
            throw new AuthnAdapterException(e);
        }
    }

    /**
     * Walks the configured mapping rather than the chained attributes, so unmapped chained
     * attributes are ignored. Example: a mapping {email -> emailAddress} with chained {email: X}
     * yields {emailAddress: value of X}.
     */
    private Map<String, Object> retrieveTransactionInsightParameters(Map<String, Object> chainedAttributes) {
        Map<String, Object> transactionInsightParameters = new HashMap<>();

        for (Map.Entry<String, String> entry : transactionInsightParameterMapping.entrySet()) {
            String localAttribute = entry.getKey();
            String iovationApiAttributeName = entry.getValue();
            Object attribute = chainedAttributes.get(localAttribute);

            if (attribute != null) {
                // Wraps the raw chained value, whatever its type, so getValue() supplies the value
                // sent to the API.
                AttributeValue attributeValue = AttrValueSupport.make(attribute);
                transactionInsightParameters.put(iovationApiAttributeName, attributeValue.getValue());
            } else {
                // a configured attribute missing from the chained attributes is only logged, not treated as an error
                Event missingChainedAttributeEvent = new Event();
                missingChainedAttributeEvent.setMessage(String.format(MISSING_CHAINED_ATTRIBUTE.getExceptionMessage(), localAttribute));
                missingChainedAttributeEvent.setCode(MISSING_CHAINED_ATTRIBUTE.getLoggerCode());
                LOG.warn(missingChainedAttributeEvent);
            }
        }

        return transactionInsightParameters;
    }

    /**
     * Writes one debug line per API answer, for example "Result for user 'u1' was R and mapped to
     * value 'V'. Tracking number: '42'.", with a Reason segment inserted only when the reason is
     * not blank.
     */
    private void logTransactionDetailsEvent(String userId,
                                            String transactionDetailsResult,
                                            String transactionRiskAssessment,
                                            String reason,
                                            long trackingNumber) {
        Event transactionDetailsEvent = new Event();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Result for user '").append(userId)
                .append("' was ")
                .append(transactionDetailsResult)
                .append(" and mapped to value '").append(transactionRiskAssessment).append("'. ");
        if (StringUtils.isNotBlank(reason)) {
            stringBuilder.append("Reason: '").append(reason).append("'. ");
        }
        stringBuilder.append("Tracking number: '").append(trackingNumber).append("'.");
        String transactionDetailsEventMessage = stringBuilder.toString();

        transactionDetailsEvent.setMessage(transactionDetailsEventMessage);
        LOG.debug(transactionDetailsEvent);
    }

    /**
     * Overwrites each prefixed cookie with an empty value and a max age of 0 and adds it to the
     * response, which tells the browser to delete the matching cookie stored under path "/".
     */
    private void eraseBlackboxCookies(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) {
        Cookie[] cookies = httpServletRequest.getCookies();
        // Only reached after lookupAuthN has confirmed that getCookies() is non-null and
        // non-empty.
        Arrays.stream(cookies)
                .filter(cookie -> cookie.getName().startsWith(blackboxCookieNamePrefix))
                .forEach(cookie -> {
                    cookie.setValue(StringUtils.EMPTY);
                    cookie.setPath("/");
                    cookie.setMaxAge(0);
                    httpServletResponse.addCookie(cookie);
                });
    }
}
