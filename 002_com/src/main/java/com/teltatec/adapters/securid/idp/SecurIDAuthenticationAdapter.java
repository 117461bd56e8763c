/*
 * Implements an identity-provider authentication adapter that runs a multi-step SecurID login
 * through a REST client. getAdapterDescriptor declares the admin settings and their validators,
 * configure reads those settings and builds the RsaAuthnClient, and lookupAuthN runs once for each
 * browser request of a login. Each lookupAuthN call works out the request type from the form
 * parameters present, checks and renews a CSRF token, and then starts an attempt, verifies a
 * passcode, next tokencode or PIN against the stored attempt context, or cancels it. Between
 * requests the latest AuthNResponse is kept as JSON in the adapter session together with the
 * username and CSRF token. Failed passcode steps are counted per remote address and username in an
 * AccountLockingService, which challengeUser checks before it shows the passcode form again.
 * configure must run before lookupAuthN, because the client, retry limit and locking service are
 * only set there.
 */
package com.teltatec.adapters.securid.idp;

import com.teltatec.adapter.support.LogoutHandler;
import com.teltatec.adapters.securid.action.TestRsaConnectionAction;
import com.teltatec.adapters.securid.client.AuthnManagerAuthnMethod;
import com.teltatec.adapters.securid.client.AuthnManagerMethodAttribute;
import com.teltatec.adapters.securid.client.AuthnManagerPinRequirement;
import com.teltatec.adapters.securid.client.FailoverServer;
import com.teltatec.adapters.securid.client.RestApiRsaAuthnClient;
import com.teltatec.adapters.securid.client.RsaAuthnClient;
import com.teltatec.adapters.securid.client.SecurityKeyType;
import com.teltatec.adapters.securid.config.ConfigurationField;
import com.teltatec.adapters.securid.config.ProxySettings;
import com.teltatec.adapters.securid.exception.AccountLockedException;
import com.teltatec.adapters.securid.exception.ApiKeyException;
import com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.securid.template.FormTemplate;
import com.teltatec.adapters.securid.template.NextTokenTemplate;
import com.teltatec.adapters.securid.template.PfVelocityParameter;
import com.teltatec.adapters.securid.template.ReauthenticationTemplate;
import com.teltatec.adapters.securid.template.SecurIdTemplateParameterObject;
import com.teltatec.adapters.securid.template.SystemPinResetTemplate;
import com.teltatec.adapters.securid.template.UserPinResetTemplate;
import com.teltatec.adapters.securid.util.AccountLockingService;
import com.teltatec.adapters.securid.util.AuthNResponseUtil;
import com.teltatec.adapters.securid.util.CsrfUtil;
import com.teltatec.adapters.securid.validator.ProxySettingsValidator;
import com.teltatec.adapters.securid.validator.SubPathValidator;
import com.teltatec.common.util.HTMLEncoder;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.rsa.securid.authentication.ApiException;
import com.rsa.securid.authentication.openapi.AuthNResponse;
import com.rsa.securid.authentication.openapi.AuthNResponseCredentialValidationResults;
import com.rsa.securid.authentication.openapi.AuthenticationMethod;
import com.rsa.securid.authentication.openapi.AuthenticationMethodVersion;
import com.rsa.securid.authentication.openapi.ChallengeMethodSet;
import com.rsa.securid.authentication.openapi.Credential;
import com.rsa.securid.authentication.openapi.MessageContext;
import com.rsa.securid.authentication.openapi.NameValuePair;
import com.rsa.securid.authentication.openapi.ResponseCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.sourceid.common.ResponseTemplateRenderer;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.EnhancedRowValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.gui.validation.impl.HttpURLValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.URLValidator;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;
import org.sourceid.saml20.adapter.state.SessionStateSupport;

/**
 * SecurID IDP Authentication Adapter
 * <p>
 * This class is the SecurID IdP Authentication Adapter implementation.
 * It is used by the PingFederate server to display the SecurID Authentication Form with OpenAPI calls.
 */
public class SecurIDAuthenticationAdapter implements IdpAuthenticationAdapterV2 {

    /**
     * The logger.
     */
    private static final Logger log = Logger.getLogger(SecurIDAuthenticationAdapter.class);

    /**
     * Holds values across the separate HTTP requests of one login, keyed by the session key
     * strings declared below. It is created once in the constructor and shared by every request
     * this adapter instance serves, so each value must be keyed per user session rather than kept
     * in a field.
     */
    private SessionStateSupport adapterSession; //Used to maintain state between templates.

    /**
     * Adapter version
     */
    private static final String ADAPTER_VERSION = "3.0";

    /**
     * Adapter name
     */
    private static final String ADAPTER_NAME = "RSA SecurID IdP Adapter " + ADAPTER_VERSION;

    /**
     * Adapter description
     */
    private static final String ADAPTER_INTRO_DESC = "The RSA SecurID IdP Adapter works with the RSA "
            + "Authentication Manager to authenticate users with SecurID passcode, soft token, or hard token for MFA "
            + "configurations.";

    /**
     * Max challenges.
     */
    private int maxChallenges;

    /**
     * Authentication context URI from the advanced settings. When it is empty, lookupAuthN picks a
     * SAML 2.0 password class instead, depending on whether the request is secure.
     */
    private String uiAuthnContext;

    /**
     * Subject identifier
     */
    private static final String ATTR_NAME_USERID = "subject";

    /**
     * Key values used to retrieve the adapter session attributes.
     */
    private final String SECURID_AUTHN_RESPONSE = this.getClass().getSimpleName() + ":SECURID_AUTHN_RESPONSE";

    /**
     * Session key for the username entered in the first form. getUsername saves it there, so later
     * posts that leave out the username field still resolve to the same user.
     */
    private final String SECURID_USER_NAME = this.getClass().getSimpleName() + ":SECURID_USER_NAME";

    /**
     * Serves as the session key for the CSRF token and is also passed to the template as the field
     * key. lookupAuthN reads the posted token back with req.getParameter under this same name, so
     * the template field and the session entry must keep matching.
     */
    private final String SECURID_CSRF_TOKEN = this.getClass().getSimpleName() + ":SECURID_CSRF_TOKEN";

    /**
     * Returned by validateForError when username override is on but the policy supplied no chained
     * attribute map at all.
     */
    private final String NO_CHAINED_ATTRS_POLICY_ERROR = "The userid override works only when chained attributes are "
            + "present with valid value for attribute mapped for usage as internal userid. Check authentication policies"
            + " configuration.";

    /**
     * Returned by validateForError when the chained map exists but lacks the configured attribute,
     * or when that attribute's value is empty.
     */
    private final String MISSING_ATTR_IN_CHAINED_ATTRS_ERROR = "The mapped userid attribute is not found inside "
            + "chained attributes. Check adapter and authentication policies configuration.";

    /**
     * RsaAuthnClient interface used to interact with the RSA Authentication Manager.
     */
    private RsaAuthnClient rsaAuthnClient;

    /**
     * When true, each call that opens an attempt with the service uses the value of the chained
     * attribute named by overrideUsernameAttribute. The lockout key and the returned subject
     * attribute still use the entered username.
     */
    private boolean overrideUsername = false;
    private String overrideUsernameAttribute;

    /**
     * Request kinds chosen by getRequestType from which form parameters are present.
     * START_AUTHENTICATION is the fallback when none of the recognised parameters was posted.
     */
    private enum RequestType {
        START_AUTHENTICATION, AUTHENTICATION_FORM_POSTED, USER_PIN_RESET_FORM_POSTED,
        NEXT_TOKENCODE_FORM_POSTED, SYS_PIN_RESET_FORM_POSTED, CANCEL
    }

    /**
     * Counts failed passcode steps under a key made of the remote address followed by the
     * HTML-encoded username. configure looks it up by a name built from the class name and the
     * configuration id, so adapter configurations with different ids use different names.
     */
    private AccountLockingService accountLockingService;

    /**
     * Only the session helper is created here. The client, the retry limit and the locking service
     * stay unset until configure runs.
     */
    public SecurIDAuthenticationAdapter() {
        adapterSession = new SessionStateSupport();
    }

    /**
     * Builds the admin form: a table of failover servers, the agent, base URL, access ID and
     * access key fields, and advanced settings for retries, key type, logout, authentication
     * context, timeouts, proxy, HTTPS hostname checks and username override, plus a connection
     * test action. The cross-field validators attached here reject a failover hostname that equals
     * the primary URL or another row, a blank access ID under HMAC, and a blank override attribute
     * when override is checked.
     */
    @Override
    public IdpAuthnAdapterDescriptor getAdapterDescriptor() {

        AdapterConfigurationGuiDescriptor guiDescriptor = new
                AdapterConfigurationGuiDescriptor(ADAPTER_INTRO_DESC);

        // RSA Failover servers
        TextFieldDescriptor failoverServerHostname = new TextFieldDescriptor(
                ConfigurationField.FAILOVER_SERVER_HOSTNAME.getLabel(),
                ConfigurationField.FAILOVER_SERVER_HOSTNAME.getDescription());
        // Each failover hostname must be a URL and cannot be left empty within its row.
        failoverServerHostname.addValidator(new URLValidator());
        failoverServerHostname.addValidator(new RequiredFieldValidator());

        CheckBoxFieldDescriptor verifyFailoverServerHostname = new CheckBoxFieldDescriptor(
                ConfigurationField.VERIFY_FAILOVER_SERVER_HOSTNAME.getLabel(),
                ConfigurationField.VERIFY_FAILOVER_SERVER_HOSTNAME.getDescription());
        // Hostname verification for a failover server defaults to checked, and the same value is
        // given as the default for legacy configurations.
        verifyFailoverServerHostname.setDefaultValue(true);
        verifyFailoverServerHostname.setDefaultForLegacyConfig(Boolean.TRUE.toString());

        List<FieldDescriptor> failoverTableRow = Arrays.asList(failoverServerHostname, verifyFailoverServerHostname);
        TableDescriptor failoverTableDescriptor = new TableDescriptor(ConfigurationField.FAILOVER_SERVERS.getLabel(),
                ConfigurationField.FAILOVER_SERVERS.getDescription(), failoverTableRow);

        // Validate that the failover server addresses are distinct.
        failoverTableDescriptor.addValidator(new EnhancedRowValidator() {
            // The row-only overload does nothing, because the uniqueness checks need the whole
            // table and the primary URL, and only the two-argument overload below receives those.
            @Override
            public void validate(FieldList fieldsInRow) throws ValidationException {
                // Do nothing
            }

            // Compares the edited row's trimmed hostname with every row of the stored table. The
            // first row that matches is taken to be the edited row itself and is left out, and any
            // later match is a duplicate. Example: rows a, b, a with the edited value a leave b
            // and the second a in the list, so the loop below throws the uniqueness error.
            @Override
            public void validate(FieldList fieldsInRow, Configuration configuration) throws ValidationException {

                String primaryRsaBaseApiUrl = configuration.getFieldValue(ConfigurationField.RSA_BASE_API_URL.getLabel());
                String hostname = fieldsInRow.getFieldValue(ConfigurationField.FAILOVER_SERVER_HOSTNAME.getLabel()).trim();

                // Keep track of rows that are not the highlighted row. We do need to check the highlighted row, but
                // there is a chance that we've already encountered a duplicate. If so, the highlighted row should count
                // as the "valid server", and the other ones should be considered the invalid servers.
                List<Row> rows = new ArrayList<>();
                // Set at the first match, so that exactly one matching row is dropped from the
                // comparison list and any further copies stay in it.
                boolean foundDuplicate = false;

                for (Row row : configuration.getTable(ConfigurationField.FAILOVER_SERVERS.getLabel()).getRows()) {
                    String rowHostname = row.getFieldValue(ConfigurationField.FAILOVER_SERVER_HOSTNAME.getLabel()).trim();
                    if (!foundDuplicate) { // a server can be valid only if we haven't found a duplicate yet
                        if (hostname.equals(rowHostname)) {
                            foundDuplicate = true;
                            // Skipping the add keeps the edited row from being compared with
                            // itself.
                            continue;
                        }
                    }
                    rows.add(row);
                }

                // The primary-URL check sits inside this loop, so it runs only when at least one
                // other row remains. A table holding a single row equal to the primary URL is
                // caught instead by the form-level validator added further down.
                for (Row row : rows) {
                    // A server cannot appear in the list if:
                    // 1. The hostname is the same as the primary RSA server.
                    // 2. The hostname is the same as another failover server.
                    String rowHostname = row.getFieldValue(ConfigurationField.FAILOVER_SERVER_HOSTNAME.getLabel()).trim();
                    if (hostname.equals(rowHostname)) {
                        throw new ValidationException("Failover server hostnames must be unique.");
                    } else if (hostname.equals(primaryRsaBaseApiUrl)) {
                        throw new ValidationException("Failover server hostnames cannot be the same as the primary RSA Authentication Manager.");
                    }
                }
            }
        });

        guiDescriptor.addTable(failoverTableDescriptor);

        TextFieldDescriptor authenticationAgentField = new TextFieldDescriptor(
                ConfigurationField.AUTHENTICATION_AGENT.getLabel(),
                ConfigurationField.AUTHENTICATION_AGENT.getDescription());
        authenticationAgentField.addValidator(new RequiredFieldValidator());
        // The agent name is required and goes to the REST client builder in configure.
        guiDescriptor.addField(authenticationAgentField);

        TextFieldDescriptor rsaBaseApiUrlField = new TextFieldDescriptor(
                ConfigurationField.RSA_BASE_API_URL.getLabel(),
                ConfigurationField.RSA_BASE_API_URL.getDescription());
        rsaBaseApiUrlField.addValidator(new RequiredFieldValidator());
        // The base URL must be filled in and must pass HttpURLValidator. configure passes it to
        // the client as the primary server, and the failover validators compare hostnames against
        // it.
        rsaBaseApiUrlField.addValidator(new HttpURLValidator());
        guiDescriptor.addField(rsaBaseApiUrlField);

        // Form-level check that sees the whole configuration. Any failover row whose trimmed
        // hostname equals the primary base URL is rejected. This also covers a table of one row,
        // which the row validator has no other row to compare against.
        guiDescriptor.addValidator(configuration -> {

            String primaryRsaBaseApiUrl = configuration.getFieldValue(ConfigurationField.RSA_BASE_API_URL.getLabel());
            for (Row row : configuration.getTable(ConfigurationField.FAILOVER_SERVERS.getLabel()).getRows()) {
                String rowHostname = row.getFieldValue(ConfigurationField.FAILOVER_SERVER_HOSTNAME.getLabel()).trim();
                if (primaryRsaBaseApiUrl.equals(rowHostname)) {
                    throw new ValidationException("The primary RSA Authentication Manager cannot be the same as a " +
                            "failover server.");
                }
            }
        });

        // The access ID has no validator of its own. It becomes required only under the HMAC key
        // type, which the form validator added below enforces.
        TextFieldDescriptor accessIdField = new TextFieldDescriptor(ConfigurationField.RSA_API_ACCESS_ID.getLabel(),
                ConfigurationField.RSA_API_ACCESS_ID.getDescription());
        guiDescriptor.addField(accessIdField);

        // Unlike the access ID, the access key is required whichever key type is chosen.
        TextFieldDescriptor accessKeyField = new TextFieldDescriptor(ConfigurationField.RSA_API_ACCESS_KEY.getLabel(),
                ConfigurationField.RSA_API_ACCESS_KEY.getDescription(), true);
        accessKeyField.addValidator(new RequiredFieldValidator());
        guiDescriptor.addField(accessKeyField);

        TextFieldDescriptor retriesField = new TextFieldDescriptor(
                ConfigurationField.CHALLENGE_RETRIES.getLabel(),
                ConfigurationField.CHALLENGE_RETRIES.getDescription());
        retriesField.setDefaultValue(ConfigurationField.CHALLENGE_RETRIES.getDefaultValue());
        retriesField.addValidator(new RequiredFieldValidator());
        // Retries must be an integer from 1 to 100. configure stores the value as maxChallenges,
        // which is the limit passed to the lockout check and the number from which the remaining
        // tries shown on the form are computed.
        retriesField.addValidator(new IntegerValidator(1, 100));
        guiDescriptor.addAdvancedField(retriesField);

        // Only two key types are offered. configure reduces the choice to the boolean useHmac, so
        // any value other than the HMAC one behaves as the access-key type.
        String[] securityKeyTypeOptionValues = {SecurityKeyType.ACCESS_KEY.getValue(),
                SecurityKeyType.HMAC.getValue()};
        RadioGroupFieldDescriptor securityKeyTypeField = new RadioGroupFieldDescriptor(
                ConfigurationField.SECURITY_KEY_TYPE.getLabel(),
                ConfigurationField.SECURITY_KEY_TYPE.getDescription(),
                securityKeyTypeOptionValues);
        securityKeyTypeField.setDefaultValue(SecurityKeyType.ACCESS_KEY.getValue());
        securityKeyTypeField.setDefaultForLegacyConfig(SecurityKeyType.ACCESS_KEY.getValue());
        guiDescriptor.addAdvancedField(securityKeyTypeField);

        // Two independent cross-field rules. An HMAC key type needs a non-blank access ID, and a
        // checked username override needs a non-blank attribute name. The first rule that fails
        // throws, so the admin sees one message at a time.
        guiDescriptor.addValidator(configuration -> {

            String securityKeyType = configuration.getFieldValue(ConfigurationField.SECURITY_KEY_TYPE.getLabel());
            boolean useHmac = securityKeyType.equals(SecurityKeyType.HMAC.getValue());
            if (useHmac) {
                String accessId = configuration.getFieldValue(ConfigurationField.RSA_API_ACCESS_ID.getLabel());
                if (StringUtils.isBlank(accessId)) {
                    throw new ValidationException(ConfigurationField.RSA_API_ACCESS_ID.getLabel()
                            + " is required when the " + ConfigurationField.SECURITY_KEY_TYPE.getLabel() 
                            + " is " + SecurityKeyType.HMAC.getValue() + ".");
                }
            }

            boolean isOverrideUsernameChecked = configuration.getBooleanFieldValue(ConfigurationField.OVERRIDE_USERNAME.getLabel());
            if (isOverrideUsernameChecked) {
                String backendUsernameAttr = configuration.getFieldValue(ConfigurationField.OVERRIDE_USERNAME_ATTRIBUTE.getLabel());
                if (StringUtils.isBlank(backendUsernameAttr)) {
                    throw new ValidationException(ConfigurationField.OVERRIDE_USERNAME_ATTRIBUTE.getLabel() + " is required when " + ConfigurationField.OVERRIDE_USERNAME.getLabel()+ " is checked.");
                }
            }
        });

        TextFieldDescriptor logoutPathField = new TextFieldDescriptor(ConfigurationField.LOGOUT_PATH.getLabel(),
                ConfigurationField.LOGOUT_PATH.getDescription());
        // SubPathValidator checks the logout path. configure hands the path to the LogoutHandler.
        logoutPathField.addValidator(new SubPathValidator());
        guiDescriptor.addAdvancedField(logoutPathField);

        TextFieldDescriptor logoutRedirectField = new TextFieldDescriptor(ConfigurationField.LOGOUT_REDIRECT.getLabel(),
                ConfigurationField.LOGOUT_REDIRECT.getDescription());
        logoutRedirectField.addValidator(new HttpURLValidator(), true);
        guiDescriptor.addAdvancedField(logoutRedirectField);

        TextFieldDescriptor logoutTemplateField = new TextFieldDescriptor(ConfigurationField.LOGOUT_TEMPLATE.getLabel(),
                ConfigurationField.LOGOUT_TEMPLATE.getDescription());
        logoutTemplateField.setDefaultValue(ConfigurationField.LOGOUT_TEMPLATE.getDefaultValue());
        guiDescriptor.addAdvancedField(logoutTemplateField);

        TextFieldDescriptor authnContextField = new TextFieldDescriptor(ConfigurationField.AUTHN_CONTEXT.getLabel(),
                ConfigurationField.AUTHN_CONTEXT.getDescription());
        // When left blank, lookupAuthN picks a password-class context according to whether the
        // request arrived over a secure channel.
        guiDescriptor.addAdvancedField(authnContextField);

        TextFieldDescriptor apiRequestTimeoutField = new TextFieldDescriptor(
                ConfigurationField.API_REQUEST_TIMEOUT.getLabel(),
                ConfigurationField.API_REQUEST_TIMEOUT.getDescription());
        apiRequestTimeoutField.addValidator(new RequiredFieldValidator());
        // Zero is accepted here. configure passes the value as the client read timeout and falls
        // back on the default only when the stored value is blank.
        apiRequestTimeoutField.addValidator(new IntegerValidator(0, Integer.MAX_VALUE));
        apiRequestTimeoutField.setDefaultValue(ConfigurationField.API_REQUEST_TIMEOUT.getDefaultValue());
        apiRequestTimeoutField.setDefaultForLegacyConfig(ConfigurationField.API_REQUEST_TIMEOUT.getDefaultValue());
        guiDescriptor.addAdvancedField(apiRequestTimeoutField);

        TextFieldDescriptor connectionTimeoutField = new TextFieldDescriptor(
                ConfigurationField.CONNECTION_TIMEOUT.getLabel(),
                ConfigurationField.CONNECTION_TIMEOUT.getDescription());
        connectionTimeoutField.addValidator(new RequiredFieldValidator());
        // Same range and defaults as the request timeout. configure passes this value as the
        // client connection timeout.
        connectionTimeoutField.addValidator(new IntegerValidator(0, Integer.MAX_VALUE));
        connectionTimeoutField.setDefaultValue(ConfigurationField.CONNECTION_TIMEOUT.getDefaultValue());
        connectionTimeoutField.setDefaultForLegacyConfig(ConfigurationField.CONNECTION_TIMEOUT.getDefaultValue());
        guiDescriptor.addAdvancedField(connectionTimeoutField);

        String[] proxySettingsOptionValues = { ProxySettings.NO_PROXY.getValue(),
                ProxySettings.SYSTEM_DEFAULTS.getValue(), ProxySettings.CUSTOM.getValue() };
        RadioGroupFieldDescriptor proxySettingsField = new RadioGroupFieldDescriptor(
                ConfigurationField.PROXY_SETTINGS.getLabel(),
                ConfigurationField.PROXY_SETTINGS.getDescription(),
                proxySettingsOptionValues);
        // System defaults is preselected. configure reads the custom host and port only when
        // CUSTOM is chosen, and otherwise leaves them as null and 0.
        proxySettingsField.setDefaultValue(ProxySettings.SYSTEM_DEFAULTS.getValue());
        proxySettingsField.setDefaultForLegacyConfig(ProxySettings.SYSTEM_DEFAULTS.getValue());
        guiDescriptor.addAdvancedField(proxySettingsField);

        TextFieldDescriptor customProxyHostField = new TextFieldDescriptor(
                ConfigurationField.CUSTOM_PROXY_HOST.getLabel(),
                ConfigurationField.CUSTOM_PROXY_HOST.getDescription());
        guiDescriptor.addAdvancedField(customProxyHostField);

        TextFieldDescriptor customProxyPortField = new TextFieldDescriptor(
                ConfigurationField.CUSTOM_PROXY_PORT.getLabel(),
                ConfigurationField.CUSTOM_PROXY_PORT.getDescription());
        // When the port is given, it must be between 1 and 65535. The checks that combine the
        // proxy choice with the host and port are left to ProxySettingsValidator, added below.
        customProxyPortField.addValidator(new IntegerValidator(1, 65535), true);
        guiDescriptor.addAdvancedField(customProxyPortField);

        guiDescriptor.addValidator(new ProxySettingsValidator());

        CheckBoxFieldDescriptor verifyHttpsHostnameField = new CheckBoxFieldDescriptor(
                ConfigurationField.VERIFY_HTTPS_HOSTNAME.getLabel(),
                ConfigurationField.VERIFY_HTTPS_HOSTNAME.getDescription());
        // HTTPS hostname verification defaults to on. configure also treats a blank stored value
        // as on.
        verifyHttpsHostnameField.setDefaultValue(true);
        verifyHttpsHostnameField.setDefaultForLegacyConfig(Boolean.TRUE.toString());
        guiDescriptor.addAdvancedField(verifyHttpsHostnameField);

        CheckBoxFieldDescriptor overrideDefaultUsernameField = new CheckBoxFieldDescriptor(
                ConfigurationField.OVERRIDE_USERNAME.getLabel(),
                ConfigurationField.OVERRIDE_USERNAME.getDescription());
        // Username override starts off, so by default the entered username is sent to the service.
        overrideDefaultUsernameField.setDefaultValue(false);
        guiDescriptor.addAdvancedField(overrideDefaultUsernameField);

        TextFieldDescriptor backendUsernameAttributeField = new TextFieldDescriptor(
                ConfigurationField.OVERRIDE_USERNAME_ATTRIBUTE.getLabel(),
                ConfigurationField.OVERRIDE_USERNAME_ATTRIBUTE.getDescription());
        backendUsernameAttributeField.setDefaultValue(ConfigurationField.OVERRIDE_USERNAME_ATTRIBUTE.getDefaultValue());
        guiDescriptor.addAdvancedField(backendUsernameAttributeField);

        // Registers TestRsaConnectionAction as an admin action under the test-connection label and
        // description.
        ActionDescriptor testRsaConnectionActionDescriptor = new ActionDescriptor(
                ConfigurationField.TEST_RSA_CONNECTION.getLabel(),
                ConfigurationField.TEST_RSA_CONNECTION.getDescription(), new TestRsaConnectionAction());
        guiDescriptor.addAction(testRsaConnectionActionDescriptor);

        Set<String> attributeContract = createAttributeContract();

        // Registers this instance under the adapter name, with the one-attribute contract from
        // createAttributeContract and the form built above.
        return new IdpAuthnAdapterDescriptor(this, ADAPTER_NAME, attributeContract, false, guiDescriptor,
                false);
    }

    /**
     * Reads the saved settings into fields and builds the REST client. Blank timeout, proxy, key
     * type and hostname-check values fall back to defaults, so configurations that lack these
     * fields still load. This must run before lookupAuthN, which depends on maxChallenges,
     * accountLockingService, the override settings and rsaAuthnClient set here.
     */
    @Override
    public void configure(Configuration configuration) {

        String logoutSubPath = configuration.getAdvancedFields()
                .getFieldValue(ConfigurationField.LOGOUT_PATH.getLabel());
        String redirectLocation = configuration.getAdvancedFields()
                .getFieldValue(ConfigurationField.LOGOUT_REDIRECT.getLabel());
        String templateName = configuration.getAdvancedFields()
                .getFieldValue(ConfigurationField.LOGOUT_TEMPLATE.getLabel());

        uiAuthnContext = configuration.getAdvancedFields()
                .getFieldValue(ConfigurationField.AUTHN_CONTEXT.getLabel());

        // Retrieve values from the configuration and store them in our fields.
        maxChallenges = configuration.getAdvancedFields()
                .getIntFieldValue(ConfigurationField.CHALLENGE_RETRIES.getLabel());
        // Named from the class name plus the configuration id, so two adapter configurations with
        // different ids look up services under different names.
        accountLockingService = AccountLockingService
                .forName(this.getClass().getSimpleName() + configuration.getId());

        // overrideUsername security policy attributes
        overrideUsername = configuration.getAdvancedFields()
                .getBooleanFieldValue(ConfigurationField.OVERRIDE_USERNAME.getLabel());
        overrideUsernameAttribute = configuration.getAdvancedFields()
                .getFieldValue(ConfigurationField.OVERRIDE_USERNAME_ATTRIBUTE.getLabel());

        // Built from the logout sub-path, redirect and template read above, with fixed HTML passed
        // as the default content.
        LogoutHandler logoutHandler = new LogoutHandler(this, logoutSubPath);
        logoutHandler.setRedirectDestination(redirectLocation);
        logoutHandler.setTemplateName(templateName);
        logoutHandler.setDefaultContent("<HTML>You've been logged out of the system.</HTML>");

        // RSA client connection properties
        String authenticationAgent = configuration.getFieldValue(ConfigurationField.AUTHENTICATION_AGENT.getLabel());
        String baseApiUrl = configuration.getFieldValue(ConfigurationField.RSA_BASE_API_URL.getLabel());
        String accessKey = configuration.getFieldValue(ConfigurationField.RSA_API_ACCESS_KEY.getLabel());
        String accessId = configuration.getFieldValue(ConfigurationField.RSA_API_ACCESS_ID.getLabel());

        // Starts from the access-key type and takes the stored value only when it is non-blank,
        // then reduces it to useHmac. For example, a blank stored value gives useHmac false, and
        // so does any value other than the HMAC option.
        String securityKeyType = SecurityKeyType.ACCESS_KEY.getValue();
        String configSecurityKeyType = configuration.getFieldValue(ConfigurationField.SECURITY_KEY_TYPE.getLabel());
        if (StringUtils.isNotBlank(configSecurityKeyType)) {
            securityKeyType = configSecurityKeyType;
        }
        boolean useHmac = securityKeyType.equals(SecurityKeyType.HMAC.getValue());

        // Defaults to ConfigurationField.API_REQUEST_TIMEOUT.getDefaultValue() when the value is not set in the
        // configuration.
        int apiRequestTimeout = Integer.parseInt(ConfigurationField.API_REQUEST_TIMEOUT.getDefaultValue());
        String configApiRequestTimeout = configuration
                .getFieldValue(ConfigurationField.API_REQUEST_TIMEOUT.getLabel());
        // The raw string is checked before getIntFieldValue is called, so a blank stored timeout
        // keeps the parsed default instead of being read as a number.
        if (StringUtils.isNotBlank(configApiRequestTimeout)) {
            apiRequestTimeout = configuration
                    .getIntFieldValue(ConfigurationField.API_REQUEST_TIMEOUT.getLabel());
        }

        // Defaults to ConfigurationField.CONNECTION_TIMEOUT.getDefaultValue() when the value is not set in the
        // configuration.
        int connectionTimeout = Integer.parseInt(ConfigurationField.CONNECTION_TIMEOUT.getDefaultValue());
        String configConnectionTimeout = configuration
                .getFieldValue(ConfigurationField.CONNECTION_TIMEOUT.getLabel());
        if (StringUtils.isNotBlank(configConnectionTimeout)) {
            connectionTimeout = configuration
                    .getIntFieldValue(ConfigurationField.CONNECTION_TIMEOUT.getLabel());
        }

        // Defaults to ConfigurationField.PROXY_SETTINGS.getDefaultValue() when the value is not set in the
        // configuration.
        ProxySettings proxySettings = ProxySettings.lookup(ConfigurationField.PROXY_SETTINGS.getDefaultValue());
        String configProxySettings = configuration.getFieldValue(ConfigurationField.PROXY_SETTINGS.getLabel());
        if (StringUtils.isNotBlank(configProxySettings)) {
            // Replaces the default only when a non-blank proxy choice is stored.
            proxySettings = ProxySettings.lookup(configuration.getFieldValue(ConfigurationField.PROXY_SETTINGS.getLabel()));
        }

        // The host stays null and the port 0 unless CUSTOM is selected, so custom values left over
        // in the form are ignored under the other proxy choices.
        String customProxyHost = null;
        int customProxyPort = 0;
        if (proxySettings != null && proxySettings.equals(ProxySettings.CUSTOM)) {
            customProxyHost = configuration.getFieldValue(ConfigurationField.CUSTOM_PROXY_HOST.getLabel());
            customProxyPort = configuration.getIntFieldValue(ConfigurationField.CUSTOM_PROXY_PORT.getLabel());
        }

        // Defaults to true when the value is not set in the configuration.
        boolean verifyHttpsHostname = true;
        String configVerifyHttpsHostname = configuration
                .getFieldValue(ConfigurationField.VERIFY_HTTPS_HOSTNAME.getLabel());
        // A blank stored value keeps HTTPS hostname verification on, matching the form default.
        if (StringUtils.isNotBlank(configVerifyHttpsHostname)) {
            verifyHttpsHostname = configuration
                    .getBooleanFieldValue(ConfigurationField.VERIFY_HTTPS_HOSTNAME.getLabel());
        }

        // One FailoverServer per table row, in table order, with the hostname as stored and that
        // row's verify flag. Unlike the validators, this does not trim the hostname.
        List<FailoverServer> failoverServers = configuration.getTable(ConfigurationField.FAILOVER_SERVERS.getLabel())
                .getRows()
                .stream()
                .map(row -> new FailoverServer(
                        row.getFieldValue(ConfigurationField.FAILOVER_SERVER_HOSTNAME.getLabel()),
                        row.getBooleanFieldValue(ConfigurationField.VERIFY_FAILOVER_SERVER_HOSTNAME.getLabel())))
                .collect(Collectors.toList());

        // All connection settings go into a single client that is built here and replaced each
        // time configure runs. lookupAuthN reaches it only through tryInitializeAuth,
        // tryVerifyPasscode and tryCancelAuth.
        this.rsaAuthnClient = new RestApiRsaAuthnClient.Builder()
                .setAuthenticationAgent(authenticationAgent)
                .setBaseApiUrl(baseApiUrl)
                .setAccessKey(accessKey)
                .setAccessId(accessId)
                .setUseHmac(useHmac)
                .setReadTimeout(apiRequestTimeout)
                .setConnectionTimeout(connectionTimeout)
                .setProxySettings(proxySettings)
                .setProxyHost(customProxyHost)
                .setProxyPort(customProxyPort)
                .setVerifyHttpsHostname(verifyHttpsHostname)
                .setFailoverServers(failoverServers)
                .build();
    }

    /**
     * This map-returning overload always throws UnsupportedOperationException. All the login logic
     * sits in the AuthnAdapterResponse overload below.
     */
    @Override
    public Map lookupAuthN(HttpServletRequest req, HttpServletResponse resp, String partnerSpEntityId,
                           AuthnPolicy authnPolicy, String resumePath) throws AuthnAdapterException, IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Called once for each request of a login. It reads the policy, resume path, partner id,
     * username and chained attributes from inputParameters, works out the request type, checks the
     * CSRF token on every request except a start, and issues a fresh token. The first switch calls
     * the service according to the request type. The second switch acts on the response code:
     * SUCCESS returns the subject attribute, FAIL opens a new attempt, CHALLENGE shows the next
     * form, and ERROR fails. IN_PROGRESS goes with a rendered page whose form action is resumeUrl.
     */
    @Override
    public AuthnAdapterResponse lookupAuthN(HttpServletRequest req, HttpServletResponse resp,
                                            Map<String, Object> inputParameters) throws AuthnAdapterException, IOException {

        log.debug("Start lookupAuthN");

        // state maintained and used between this class and the velocity template
        boolean isSecondFactor = true;
        // Set only when a user-chosen PIN passed the local checks but the service returned FAIL.
        // The FAIL branch then flags a PIN-reset failure on the template instead of a login
        // failure.
        boolean resetPinFailed = false;

        // Response object used by Ping framework after the adapter authenticates
        AuthnAdapterResponse authnAdapterResponse = new AuthnAdapterResponse();

        // The policy entry must be present, because it is dereferenced straight away without a
        // null check.
        AuthnPolicy authnPolicy = (AuthnPolicy) inputParameters
                .get("com.teltatec.adapter.input.parameter.authn.policy");
        // A forced re-authentication that forbids user interaction cannot be completed, since
        // every step needs a form. The adapter therefore fails at once instead of opening an
        // attempt with the service.
        if (authnPolicy.reauthenticate() && !authnPolicy.allowUserInteraction()) {
            String errorMessage = "Authentication Policy does not allow for user interaction.";
            log.error(errorMessage);

            authnAdapterResponse.setErrorMessage(errorMessage);
            authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
            return authnAdapterResponse;
        }

        String resumeUrl = (String) inputParameters.get("com.teltatec.adapter.input.parameter.resume.path");
        log.debug("resumePath = " + resumeUrl);

        String entityId = (String) inputParameters.get("com.teltatec.adapter.input.parameter.partner.entityid");
        log.debug("entityId = " + entityId);

        // A username supplied by an earlier adapter in the chain marks this as a second factor.
        // Otherwise the name comes from the posted field or the session, and isSecondFactor
        // becomes false, which lets START_AUTHENTICATION show the form before any call to the
        // service.
        String username = (String) inputParameters.get("com.teltatec.adapter.input.parameter.userid");
        if (StringUtils.isEmpty(username)) {
            isSecondFactor = false;
            username = getUsername(req, resp, adapterSession);
        }
        log.debug("userid = " + username);

        // The map may be null. validateForError reports that case whenever username override is
        // on.
        Map<String, Object> chainedAttributes = (Map<String, Object>) inputParameters
           .get("com.teltatec.adapter.input.parameter.chained.attributes");
        log.debug("chainedAttributes = " + chainedAttributes);

        // OAuth client ID and SP adapter ID are passed to the templates, if available
        String clientId = (String)inputParameters.get("com.teltatec.adapter.input.parameter.oauth.client.id");
        // A missing client id or SP adapter id is passed to the templates as an empty string
        // rather than null.
        clientId = clientId == null? "" : clientId;

        String spAdapterId = (String)inputParameters.get("com.teltatec.adapter.input.parameter.sp.adapter.id");
        spAdapterId = spAdapterId == null? "" : spAdapterId;


        // Stays null only when no case below sets it, for example when a locked user reaches the
        // first form. The null check after the switch turns that into FAILURE.
        AuthNResponse authNResponse = null;

        // Determine the type of request based on the presence of various request parameters
        RequestType requestType = getRequestType(req, resp, username);
        log.debug("requestType = " + requestType);

        // A fresh start drops any attempt, username and token left from an earlier login, so an
        // old attempt context is never continued.
        if (requestType == RequestType.START_AUTHENTICATION) {
            removeUserAttributesFromSession(req, resp);
        } else {
            // Verify the CSRF token posted with the form against the one stored in the session
            String requestCsrfToken = req.getParameter(SECURID_CSRF_TOKEN);
            // Every post after the first form must echo the token issued with the previous page. A
            // missing session token also fails the check, so a post that arrives after the session
            // entries were cleared raises AuthnAdapterException instead of continuing.
            String sessionCsrfToken = (String) adapterSession.getAttribute(SECURID_CSRF_TOKEN, req, resp);

            if (sessionCsrfToken == null || !sessionCsrfToken.equals(requestCsrfToken)) {
                throw new AuthnAdapterException("CSRF Token does not match.");
            }
            // The used token is removed so it cannot be accepted twice. A new one is issued just
            // below for the next page.
            adapterSession.removeAttribute(SECURID_CSRF_TOKEN, req, resp);
        }

        // A new token is made for every request, including a start, and stored before any page is
        // rendered, so the template and the session hold the same value.
        String csrfToken = CsrfUtil.getToken();
        adapterSession.setAttribute(SECURID_CSRF_TOKEN, csrfToken, req, resp, true);

        // Shared template values for any page rendered during this request. The username is
        // HTML-encoded before it reaches the template, and later branches set the login-failed and
        // PIN-reset-failed flags before build is called.
        SecurIdTemplateParameterObject.Builder securIdTemplateParameterObjectBuilder = new
                SecurIdTemplateParameterObject.Builder()
                .setUsername(HTMLEncoder.encode(username))
                .setActionUrl(resumeUrl)
                .setLoginFailed(false)
                .setEntityIdentifier(entityId)
                .setCsrfKey(SECURID_CSRF_TOKEN)
                .setCsrfToken(csrfToken)
                .setClientId(clientId)
                .setSpAdapterId(spAdapterId);

        // Handle the request according to its type.
        switch (requestType) {
            case START_AUTHENTICATION:

                // Only a first-factor login with no username yet shows the form without contacting
                // the service. challengeUser, given a null response, renders the form with the
                // full maxChallenges as the remaining tries and never throws on that path.
                if (StringUtils.isBlank(username) && !isSecondFactor) {
                    // No username yet: display the authentication form.
                    SecurIdTemplateParameterObject securIdTemplateParameterObject =
                            securIdTemplateParameterObjectBuilder.build();

                    try {
                        challengeUser(req, resp, authnPolicy, isSecondFactor, null, securIdTemplateParameterObject);
                        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
                        return authnAdapterResponse;
                    } catch (AccountLockedException e) {
                        break; // User is locked out -- fail the adapter.
                    }
                }

                // With override on, the attempt is opened for the chained attribute value, while
                // the lockout key and the subject attribute later still use the entered username.
                if (overrideUsername) {
                    // Retrieving username to initialize auth API call from chained attributes
                    String errorMessage = validateForError(chainedAttributes, overrideUsernameAttribute);

                    // A missing map or attribute fails the login without clearing the session
                    // entries. The message is only logged and is not set on the response.
                    if (!StringUtils.isEmpty(errorMessage)) {
                        log.error(errorMessage);

                        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
                        return authnAdapterResponse;
                    }
                    // validateForError has already confirmed that this entry exists and holds a
                    // non-empty value, so the cast and getValue reach a real string.
                    String overrideUsernameAttr =
                       ((AttributeValue)chainedAttributes.get(overrideUsernameAttribute)).getValue();
                    authNResponse = tryInitializeAuth(overrideUsernameAttr);
                } else {
                    authNResponse = tryInitializeAuth(username);
                }

                // If challenging the user, send the challenge response.
                if (authNResponse.getAttemptResponseCode() == ResponseCode.CHALLENGE) {
                    // The first page of the attempt is chosen by challengeUser from the first
                    // required method of the service's challenge.
                    SecurIdTemplateParameterObject securIdTemplateParameterObject
                            = securIdTemplateParameterObjectBuilder.build();

                    // AccountLockedException comes only from the SECURID method branch of
                    // challengeUser, when the lockout service reports this address and username as
                    // locked.
                    try {
                        challengeUser(req, resp, authnPolicy, isSecondFactor, authNResponse,
                                securIdTemplateParameterObject);
                    } catch (AccountLockedException e) {
                        // Account is locked. Do not allow further attempts.
                        log.debug("Maximum challenge retries reached -- account locked.");
                        removeUserAttributesFromSession(req, resp);
                        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
                        return authnAdapterResponse;
                    }
                }

                // Store the authentication response for future use.
                storeAuthNResponse(req, resp, authNResponse);

                // The response was stored just before this return, so the next post can resume
                // from its context through retrieveAuthNResponse.
                authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
                return authnAdapterResponse;

            // A passcode post first reloads the stored attempt. When none is saved, for example
            // after the first form, which is rendered without contacting the service, a new
            // attempt is opened for the same user before the passcode is checked.
            case AUTHENTICATION_FORM_POSTED:
                log.debug("Authentication form posted with passcode.");
                authNResponse = retrieveAuthNResponse(req, resp);
                if (authNResponse == null) {
                    if (overrideUsername) {
                        // Retrieving username to initialize auth API call from chained attributes

                        String errorMessage = validateForError(chainedAttributes, overrideUsernameAttribute);

                        if (!StringUtils.isEmpty(errorMessage)) {
                            log.error(errorMessage);

                            authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
                            return authnAdapterResponse;
                        }
                        String overrideUsernameAttr =
                                ((AttributeValue)chainedAttributes.get(overrideUsernameAttribute)).getValue();
                        authNResponse = tryInitializeAuth(overrideUsernameAttr);
                    } else {
                        authNResponse = tryInitializeAuth(username);
                    }
                }

                // The passcode goes to the service as a credential of the plain SECURID method,
                // against the context of the stored or newly opened attempt.
                String passcode = req.getParameter(PfVelocityParameter.PASS.getValue());
                authNResponse = tryVerifyPasscode(authNResponse.getContext(),
                        AuthnManagerAuthnMethod.SECURID.toString(), passcode);

                // When a failed attempt to authenticate is reported, log a failed login.
                if (authNResponse.getAttemptResponseCode() == ResponseCode.FAIL) {
                    String userKey = req.getRemoteAddr() + HTMLEncoder.encode(username);
                    accountLockingService.logFailedLogin(userKey);
                }

                // break leads to the shared response-code handling after the switch, where FAIL
                // opens a new attempt.
                break;

            case NEXT_TOKENCODE_FORM_POSTED:
                log.debug("Authentication form posted with next tokencode.");
                // The next-tokencode step uses the stored attempt's context directly, so this post
                // depends on a response saved by an earlier request.
                authNResponse = retrieveAuthNResponse(req, resp);
                String nextTokenCode = req.getParameter(PfVelocityParameter.NEXT.getValue());
                authNResponse = tryVerifyPasscode(authNResponse.getContext(),
                        AuthnManagerAuthnMethod.SECURID_NEXT_TOKENCODE.toString(), nextTokenCode);

                break;

            // The PIN rules come from the stored challenge. The first version of the first
            // required method of the first challenge carries the method attributes and the
            // prompt's length limits.
            case USER_PIN_RESET_FORM_POSTED:
                log.debug("Authentication form posted with user selected pin.");
                authNResponse = retrieveAuthNResponse(req, resp);

                List<NameValuePair> methodAttributes =
                        authNResponse.getChallengeMethods().getChallenges().get(0).getRequiredMethods().get(0)
                                .getVersions().get(0).getMethodAttributes();
                // Turns the attribute list into a name-to-value map. Collectors.toMap throws
                // IllegalStateException if an attribute name appears twice.
                Map<String, String> methodAttributesMap = methodAttributes.stream()
                        .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue));
                AuthnManagerPinRequirement pinRequirement = getPinRequirement(methodAttributesMap);
                int pinAlphabeticCharCount = getPinAlphabeticCharCount(methodAttributesMap);
                int pinNumericCharCount = getPinNumericCharCount(methodAttributesMap);
                int minLength = getMinPinlength(authNResponse);
                int maxLength = getMaxPinLength(authNResponse);

                String pin = req.getParameter(PfVelocityParameter.NEW_PIN.getValue());
                String confirmPin = req.getParameter(PfVelocityParameter.CONFIRM_NEW_PIN.getValue());
                // The PIN is checked locally first, so a PIN that breaks the stated rules never
                // reaches the service and never sets resetPinFailed.
                if (isPinValid(minLength, maxLength,
                        AuthnManagerPinRequirement.REQUIRE_ALPHANUM.equals(pinRequirement),
                        AuthnManagerPinRequirement.REQUIRE_ALPHABETIC_ONLY.equals(pinRequirement),
                        pinAlphabeticCharCount, pinNumericCharCount, pin, confirmPin)) {

                    // A PIN that passes the local checks is sent as the SECURID_NEWPIN credential.
                    authNResponse = tryVerifyPasscode(authNResponse.getContext(),
                            AuthnManagerAuthnMethod.SECURID_NEWPIN.toString(), pin);
                    // A FAIL here is remembered, so the later FAIL branch shows the PIN-reset
                    // failure flag instead of the login failure flag.
                    if (authNResponse.getAttemptResponseCode() != null &&
                            authNResponse.getAttemptResponseCode().equals(ResponseCode.FAIL)) {
                        resetPinFailed = true;
                    }

                } else {
                    // Invalid input renders the same PIN form again with the rule text and the
                    // login-failed flag. The unchanged response is stored, so the next post reads
                    // the same PIN rules.
                    String pinResetMessage = getPinResetMessage(pinRequirement,
                            pinAlphabeticCharCount, pinNumericCharCount, minLength, maxLength);

                    // Flag the failed attempt for the template.
                    securIdTemplateParameterObjectBuilder.setLoginFailed(true);
                    SecurIdTemplateParameterObject securIdTemplateParameterObject
                            = securIdTemplateParameterObjectBuilder.build();

                    challengeWithUserPinReset(req, resp, authnPolicy, securIdTemplateParameterObject, pinResetMessage);

                    // Store the authentication response for future use.
                    storeAuthNResponse(req, resp, authNResponse);

                    // Send response back
                    authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
                    return authnAdapterResponse;
                }
                break;

            case SYS_PIN_RESET_FORM_POSTED:
                log.debug("Authentication form posted with system generated pin.");
                authNResponse = retrieveAuthNResponse(req, resp);
                // The system-generated PIN is echoed back in the new-PIN field and sent as the
                // SECURID_SYSTEM_GENERATED_PIN credential without local checks.
                String sysPin = req.getParameter(PfVelocityParameter.NEW_PIN.getValue());

                authNResponse = tryVerifyPasscode(authNResponse.getContext(),
                        AuthnManagerAuthnMethod.SECURID_SYSTEM_GENERATED_PIN.toString(), sysPin);
                break;

            case CANCEL:
                log.debug("Authentication cancelled by user.");
                authNResponse = retrieveAuthNResponse(req, resp);
                // The result of the cancel call is not inspected; a user cancel always ends in
                // FAILURE. A cancel on the first form has no attempt to cancel yet.
                if (authNResponse != null) {
                    tryCancelAuth(authNResponse.getContext());
                }

                authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
                return authnAdapterResponse;
        }

        // Reached mainly when a locked user hits the first form in START_AUTHENTICATION. The
        // session entries are cleared before the adapter reports failure.
        if (authNResponse == null) {
            log.error("An error occurred during SecurID Authentication.");
            removeUserAttributesFromSession(req, resp);

            authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
            return authnAdapterResponse;
        }

        // Store the authentication response for future use.
        storeAuthNResponse(req, resp, authNResponse);

        // Log the details of the response.
        ResponseCode responseCode = authNResponse.getAttemptResponseCode();
        String attemptReasonCode = authNResponse.getAttemptReasonCode();
        // getContext is dereferenced here, so every response that reaches this point must carry a
        // context.
        String authnAttemptId = authNResponse.getContext().getAuthnAttemptId();
        log.debug("responseCode = " + responseCode);
        log.debug("attemptReasonCode = " + attemptReasonCode);
        log.debug("attemptId  = " + authnAttemptId);


        // Decides the outcome from the service's verdict on the step just posted.
        switch (responseCode) {
            case SUCCESS:
                log.debug("Passcode Accepted");

                // The subject attribute is the entered username, even when override sent a
                // different name to the service.
                Map<String, Object> userAttributes = getAuthenticationIdentifiers(username);

                // Use the authentication context from the configuration (or provide default)
                String authnCtx = uiAuthnContext;
                // For example, with no configured context, an HTTPS request gets
                // PasswordProtectedTransport and a plain HTTP request gets Password.
                if(StringUtils.isEmpty(authnCtx)) {
                    authnCtx = req.isSecure() ?
                            "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport" :
                            "urn:oasis:names:tc:SAML:2.0:ac:classes:Password";
                }
                // Put into the attribute map under the key the host reads the authentication
                // context from.
                userAttributes.put("org.sourceid.saml20.adapter.idp.authn.authnCtx", authnCtx);

                // Success resets the failure count for this address and user and clears the
                // adapter's session entries before returning.
                String userKey = req.getRemoteAddr() + HTMLEncoder.encode(username);
                accountLockingService.clearFailedLogins(userKey);
                removeUserAttributesFromSession(req, resp);
                authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.SUCCESS);
                authnAdapterResponse.setAttributeMap(userAttributes);
                // The reported username is the subject value from the map, that is, the entered
                // username.
                authnAdapterResponse.setUsername((String) userAttributes.get(ATTR_NAME_USERID));
                break;

            case FAIL:
                // A failed step opens a brand-new attempt with the service instead of retrying the
                // old context. The form for the new attempt's first challenge is then shown with
                // the matching failure flag.
                log.debug("Verify passcode failed with reason code: " + authNResponse.getAttemptReasonCode() + ".");

                // Start the authentication process over.
                if (overrideUsername) {
                    // Retrieving username to initialize auth API call from chained attributes

                    String errorMessage = validateForError(chainedAttributes, overrideUsernameAttribute);

                    if (!StringUtils.isEmpty(errorMessage)) {
                        log.error(errorMessage);

                        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
                        return authnAdapterResponse;
                    }
                    String overrideUsernameAttr =
                            ((AttributeValue)chainedAttributes.get(overrideUsernameAttribute)).getValue();
                    authNResponse = tryInitializeAuth(overrideUsernameAttr);
                } else {
                    authNResponse = tryInitializeAuth(username);
                }

                // The two flags exclude each other. A rejected new PIN shows the PIN-reset
                // failure, and any other failure shows the login failure.
                if (authNResponse.getAttemptResponseCode() == ResponseCode.CHALLENGE) {
                    if (resetPinFailed) {
                        securIdTemplateParameterObjectBuilder.setLoginFailed(false);
                        securIdTemplateParameterObjectBuilder.setPinResetFailed(true);
                    } else {
                        securIdTemplateParameterObjectBuilder.setLoginFailed(true);
                        securIdTemplateParameterObjectBuilder.setPinResetFailed(false);
                    }
                    SecurIdTemplateParameterObject securIdTemplateParameterObject =
                            securIdTemplateParameterObjectBuilder.build();

                    // The lockout check inside challengeUser runs against the failure just
                    // recorded in AUTHENTICATION_FORM_POSTED. Reaching the limit ends the login
                    // here with the session entries cleared.
                    try {
                        challengeUser(req, resp, authnPolicy, isSecondFactor, authNResponse,
                                securIdTemplateParameterObject);
                    } catch (AccountLockedException e) {
                        // Account is locked. Do not allow further attempts.
                        log.debug("Maximum challenge retries reached -- account locked.");
                        removeUserAttributesFromSession(req, resp);
                        authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
                        return authnAdapterResponse;
                    }
                }

                // Store the authentication response for future use.
                storeAuthNResponse(req, resp, authNResponse);

                // The new attempt replaces the old one in the session, so the next post is
                // verified against it.
                authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
                return authnAdapterResponse;

            // The service asks for another step, such as a next tokencode or a PIN change.
            // challengeUser renders the matching form with the template values built before the
            // first switch.
            case CHALLENGE:
                SecurIdTemplateParameterObject securIdTemplateParameterObject
                        = securIdTemplateParameterObjectBuilder.build();

                try {
                    challengeUser(req, resp, authnPolicy, isSecondFactor, authNResponse, securIdTemplateParameterObject);
                } catch (AccountLockedException e) {
                    // Account is locked. Do not allow further attempts.
                    log.debug("Maximum challenge retries reached.");
                    removeUserAttributesFromSession(req, resp);
                    authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
                    return authnAdapterResponse;
                }

                // Store the AuthNResponse for future use.
                storeAuthNResponse(req, resp, authNResponse);

                authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS);
                return authnAdapterResponse;

            // A service error clears the session entries and ends the login. No new attempt is
            // opened.
            case ERROR:
                log.error("An error occurred during SecurID Authentication.");
                removeUserAttributesFromSession(req, resp);
                authnAdapterResponse.setAuthnStatus(AuthnAdapterResponse.AUTHN_STATUS.FAILURE);
                return authnAdapterResponse;
        }

        // Reached after SUCCESS, and for any response code that has no case above.
        return authnAdapterResponse;
    }

    /**
     * Parameter attributeName holds the attribute name to look up. Returns null when its
     * value is usable, or one of the two error messages when the map is absent or the value is
     * missing or empty.
     */
    private String validateForError(Map<String, Object> chainedAttributes, String attributeName) {
        String errorMessage = null;

        // For example, with override on and no chained map, the result is the policy error; a map
        // without the attribute gives the missing-attribute error.
        if (chainedAttributes == null) {
            errorMessage = NO_CHAINED_ATTRS_POLICY_ERROR;
        } else {
            Object unameAttr = chainedAttributes.get(attributeName);

            // The entry is read once as Object for the null check and again cast to
            // AttributeValue. A non-null entry with an empty value also counts as missing.
            if (unameAttr != null) {
                String overrideUsernameAttr = ((AttributeValue)chainedAttributes.get(attributeName)).getValue();
                if (StringUtils.isEmpty(overrideUsernameAttr)) {
                    errorMessage = MISSING_ATTR_IN_CHAINED_ATTRS_ERROR;
                }
            } else {
                errorMessage = MISSING_ATTR_IN_CHAINED_ATTRS_ERROR;
            }
        }

        return errorMessage;
    }

    /**
     * Clears this adapter's session entries and always returns true. The identifiers and the
     * resume path are not used.
     */
    @Override
    public boolean logoutAuthN(Map authnIdentifiers, HttpServletRequest req, HttpServletResponse resp, String resumePath) {
        removeUserAttributesFromSession(req, resp);
        return true;
    }

    /**
     * Returns null, so no adapter info is provided.
     */
    @Override
    public Map<String, Object> getAdapterInfo() {
        // Not used at this point
        return null;
    }

    /**
     * Get a set of names specifying which attributes will be populated. This set must be available to PingFederate
     * regardless of if the adapter instance is configured yet.
     *
     * @return Set of attribute names
     */
    private Set<String> createAttributeContract() {
        Set<String> attrNames = new HashSet<>();
        // Holds only the subject name, matching the single key that getAuthenticationIdentifiers
        // fills.
        attrNames.add(ATTR_NAME_USERID);

        return attrNames;
    }

    /**
     * Retrieve the user data associated with the username.
     *
     * @param username username
     * @return Map
     */
    private Map<String, Object> getAuthenticationIdentifiers(String username) {

        // A new mutable map on each call, because lookupAuthN adds the authentication context to
        // it afterwards.
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put(ATTR_NAME_USERID, username);

        return returnMap;
    }

    /**
     * Challenge the user for authentication.
     *
     * @param req                               HttpServletRequest
     * @param resp                              HttpServletResponse
     * @param authnPolicy                       AuthnPolicy
     * @param isSecondFactor                    Second Factor Flag
     * @param authNResponse                     AuthNResponse
     * @param securIdTemplateParameterObject    SecurIdTemplateParameterObject
     * @throws IOException IOException
     */
    private void challengeUser(HttpServletRequest req, HttpServletResponse resp, AuthnPolicy authnPolicy,
                               boolean isSecondFactor, AuthNResponse authNResponse, SecurIdTemplateParameterObject
                                       securIdTemplateParameterObject) throws IOException, AccountLockedException {

        // The path with no response is taken only for the first form of a first-factor login. No
        // attempt exists yet and no failure count is read, so the form shows the full
        // maxChallenges as remaining tries.
        if (!isSecondFactor && authNResponse == null) {

            int remainingTries = maxChallenges;
            log.debug("Remaining tries: " + remainingTries);

            challengeWithForm(req, resp, authnPolicy, isSecondFactor, remainingTries,
                    securIdTemplateParameterObject);

        } else {
            // The response contained a challenge.
            String methodId = authNResponse.getChallengeMethods().getChallenges().get(0)
                    .getRequiredMethods().get(0).getMethodId();
            // The method id must match an AuthnManagerAuthnMethod constant name exactly, or
            // valueOf throws IllegalArgumentException.
            AuthnManagerAuthnMethod authnManagerAuthnMethod = AuthnManagerAuthnMethod.valueOf(methodId);

            log.debug("Challenging user with authentication method: " + authnManagerAuthnMethod);

            switch (authnManagerAuthnMethod) {
                case SECURID:
                    // Do not display the form if the maximum number of failed attempts has been reached.
                    String userKey = req.getRemoteAddr() + securIdTemplateParameterObject.getUsername();
                    // Lock check before rendering. When isLocked reports this key as locked for
                    // maxChallenges within the lockout period, no form is drawn, and
                    // AccountLockedException makes the caller fail the login.
                    if (!accountLockingService.isLocked(userKey, maxChallenges,
                            AccountLockingService.getLockoutPeriod())) {
                        // If re-authenticating, use the 'ReAuthentication' template.
                        if (isReAuthenticate(authNResponse)) {
                            challengeWithReAuthenticate(req, resp, authnPolicy, securIdTemplateParameterObject);

                            // If not re-authenticating, use the 'Authentication Form' template.
                        } else {
                            // For example, maxChallenges 3 with 1 recorded failure shows 2
                            // remaining tries.
                            int numberOfChallenges = accountLockingService.getFailureCount(userKey);
                            int remainingTries = maxChallenges - numberOfChallenges;
                            log.debug("Remaining tries: " + remainingTries);

                            challengeWithForm(req, resp, authnPolicy, isSecondFactor, remainingTries,
                                    securIdTemplateParameterObject);
                        }
                    } else {
                        throw new AccountLockedException();
                    }

                    break;
                case SECURID_NEXT_TOKENCODE:
                    // The next-tokencode page needs no data from the response beyond the shared
                    // template values.
                    challengeWithNextToken(req, resp, authnPolicy, securIdTemplateParameterObject);

                    break;
                case SECURID_NEWPIN:
                    // Uses the same rule extraction as the USER_PIN_RESET_FORM_POSTED branch, so
                    // the message shown with the first PIN form matches the one shown after a
                    // rejected entry.
                    List<NameValuePair> newPinMethodAttributes =
                            authNResponse.getChallengeMethods().getChallenges().get(0).getRequiredMethods().get(0)
                                    .getVersions().get(0).getMethodAttributes();
                    Map<String, String> newPinMethodAttributesMap = newPinMethodAttributes.stream()
                            .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue));
                    AuthnManagerPinRequirement pinRequirement = getPinRequirement(newPinMethodAttributesMap);
                    int pinAlphabeticCharCount = getPinAlphabeticCharCount(newPinMethodAttributesMap);
                    int pinNumericCharCount = getPinNumericCharCount(newPinMethodAttributesMap);
                    int minLength = getMinPinlength(authNResponse);
                    int maxLength = getMaxPinLength(authNResponse);

                    String pinResetMessage = getPinResetMessage(pinRequirement, pinAlphabeticCharCount,
                            pinNumericCharCount, minLength, maxLength);

                    challengeWithUserPinReset(req, resp, authnPolicy, securIdTemplateParameterObject, pinResetMessage);
                    break;
                case SECURID_SYSTEM_GENERATED_PIN:
                    List<NameValuePair> systemPinMethodAttributes =
                            authNResponse.getChallengeMethods().getChallenges().get(0).getRequiredMethods().get(0)
                                    .getVersions().get(0).getMethodAttributes();

                    Map<String, String> systemPinMethodAttributesMap = systemPinMethodAttributes.stream()
                            .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue));
                    // The method attributes are checked first for the generated PIN, before the
                    // prompt arguments.
                    String newPin = systemPinMethodAttributesMap.get(AuthnManagerMethodAttribute.SYSTEM_GENERATED_PIN
                            .toString());

                    // Retrieve the system generated pin from the prompt arguments instead.
                    if (StringUtils.isBlank(newPin)) {
                        newPin = authNResponse.getChallengeMethods().getChallenges().get(0).getRequiredMethods().get(0)
                                .getVersions().get(0).getPrompt().getPromptArgs().get(0);
                    }

                    challengeWithSystemPinReset(req, resp, authnPolicy, securIdTemplateParameterObject, newPin);
                    break;
                // Other method ids render nothing, and the caller still stores the response and
                // reports IN_PROGRESS.
                default:
                    break;
            }
        }
    }

    /**
     * Determine if the current authentication attempt is a regular login or re-authentication.
     *
     * @param authNResponse AuthNResponse
     * @return boolean
     */
    private boolean isReAuthenticate(AuthNResponse authNResponse) {
        // True when the first credential validation result was for a new or system-generated PIN.
        // Right after a PIN change, the SECURID challenge therefore uses the re-authentication
        // template. An empty result list counts as a normal login.
        return !authNResponse.getCredentialValidationResults().isEmpty() && (
                authNResponse.getCredentialValidationResults().get(0).getMethodId()
                .equals(AuthnManagerAuthnMethod.SECURID_NEWPIN.toString()) ||
                authNResponse.getCredentialValidationResults().get(0).getMethodId()
                        .equals(AuthnManagerAuthnMethod.SECURID_SYSTEM_GENERATED_PIN.toString()));
    }

    /**
     * Display the SecurID Authentication Form.
     *
     * @param req                 HttpServletRequest
     * @param resp                HttpServletResponse
     * @param remainingTries      Remaining tries
     * @throws IOException IOException
     */
    private void challengeWithForm(HttpServletRequest req, HttpServletResponse resp,
                                   AuthnPolicy authnPolicy, boolean isSecondFactor,
                                   int remainingTries,
                                   SecurIdTemplateParameterObject securIdTemplateParameterObject) throws IOException {

        // Nothing is rendered when the policy forbids interaction, yet the caller still returns
        // IN_PROGRESS. The other four render helpers follow the same pattern with their own
        // templates.
        if (authnPolicy.allowUserInteraction()) {
            // The remaining-tries count goes into the form template together with the
            // second-factor flag.
            FormTemplate formTemplate = new FormTemplate(securIdTemplateParameterObject, isSecondFactor,
                    remainingTries);

            // Use the Velocity Template Renderer to populate the HTML page
            ResponseTemplateRenderer respRenderer = ResponseTemplateRenderer.getInstance();

            // parameters: request, response, HTML template name, parameters and content-type (optional). The
            // parameters map cannot be null but can be empty.
            respRenderer.render(req, resp, formTemplate.getTemplateName(), formTemplate.getParams());
        }
    }

    /**
     * Display the user PIN reset form.
     *
     * @param req                 HttpServletRequest
     * @param resp                HttpServletResponse
     * @param newPinMsg           New PIN message
     * @throws IOException IOException
     */
    private void challengeWithUserPinReset(HttpServletRequest req, HttpServletResponse resp,
                                   AuthnPolicy authnPolicy,
                                   SecurIdTemplateParameterObject securIdTemplateParameterObject,
                                   String newPinMsg) throws IOException {

        if (authnPolicy.allowUserInteraction()) {
            // The rule text built by getPinResetMessage goes into the template unchanged.
            UserPinResetTemplate formTemplate = new UserPinResetTemplate(securIdTemplateParameterObject, newPinMsg);

            // Use the Velocity Template Renderer to populate the HTML page
            ResponseTemplateRenderer respRenderer = ResponseTemplateRenderer.getInstance();

            // parameters: request, response, HTML template name, parameters and content-type (optional). The
            // parameters map cannot be null but can be empty.
            respRenderer.render(req, resp, formTemplate.getTemplateName(), formTemplate.getParams());
        }
    }

    /**
     * Display the system generated PIN form.
     *
     * @param req                 HttpServletRequest
     * @param resp                HttpServletResponse
     * @param pin                 System generated PIN
     * @throws IOException IOException
     */
    private void challengeWithSystemPinReset(HttpServletRequest req, HttpServletResponse resp,
                                           AuthnPolicy authnPolicy,
                                           SecurIdTemplateParameterObject securIdTemplateParameterObject,
                                           String pin) throws IOException {

        if (authnPolicy.allowUserInteraction()) {
            // The PIN shown to the user comes from challengeUser's lookup in the method attributes
            // or the prompt arguments.
            SystemPinResetTemplate formTemplate = new SystemPinResetTemplate(securIdTemplateParameterObject, pin);

            // Use the Velocity Template Renderer to populate the HTML page
            ResponseTemplateRenderer respRenderer = ResponseTemplateRenderer.getInstance();

            // parameters: request, response, HTML template name, parameters and content-type (optional). The
            // parameters map cannot be null but can be empty.
            respRenderer.render(req, resp, formTemplate.getTemplateName(), formTemplate.getParams());
        }
    }

    /**
     * Display the RSA next tokencode form.
     *
     * @param req                 HttpServletRequest
     * @param resp                HttpServletResponse
     * @throws IOException IOException
     */
    private void challengeWithNextToken(HttpServletRequest req, HttpServletResponse resp,
                                             AuthnPolicy authnPolicy,
                                             SecurIdTemplateParameterObject securIdTemplateParameterObject)
            throws IOException {

        if (authnPolicy.allowUserInteraction()) {
            NextTokenTemplate formTemplate = new NextTokenTemplate(securIdTemplateParameterObject);

            // Use the Velocity Template Renderer to populate the HTML page
            ResponseTemplateRenderer respRenderer = ResponseTemplateRenderer.getInstance();

            // parameters: request, response, HTML template name, parameters and content-type (optional). The
            // parameters map cannot be null but can be empty.
            respRenderer.render(req, resp, formTemplate.getTemplateName(), formTemplate.getParams());
        }
    }

    /**
     * Display the re-authentication form.
     *
     * @param req                 HttpServletRequest
     * @param resp                HttpServletResponse
     * @throws IOException IOException
     */
    private void challengeWithReAuthenticate(HttpServletRequest req, HttpServletResponse resp,
                                             AuthnPolicy authnPolicy,
                                             SecurIdTemplateParameterObject securIdTemplateParameterObject)
            throws IOException {

        if (authnPolicy.allowUserInteraction()) {
            ReauthenticationTemplate formTemplate = new ReauthenticationTemplate(securIdTemplateParameterObject);

            // Use the Velocity Template Renderer to populate the HTML page
            ResponseTemplateRenderer respRenderer = ResponseTemplateRenderer.getInstance();

            // parameters: request, response, HTML template name, parameters and content-type (optional). The
            // parameters map cannot be null but can be empty.
            respRenderer.render(req, resp, formTemplate.getTemplateName(), formTemplate.getParams());
        }
    }

    /**
     * Initialize authentication with the RSA Authentication Manager.
     *
     * @param username username
     * @return AuthNResponse
     * @throws AuthnAdapterException Error communicating with the SecurID Authentication Agent
     */
    private AuthNResponse tryInitializeAuth(String username) throws AuthnAdapterException {
        // Service failures become AuthnAdapterException, which propagates out of lookupAuthN
        // instead of producing a FAILURE response, and leaves the session entries in place.
        try {
            AuthNResponse authNResponse = rsaAuthnClient.initializeAuth(username);

            return authNResponse;
        } catch (ApiKeyException e) {
            throw new AuthnAdapterException("An error occurred while initializing SecurID authentication", e);
        } catch (ApiException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("An error occurred while initializing SecurID authentication");

            // The status code is added only when it is non-zero. For example, code 401 gives "An
            // error occurred while initializing SecurID authentication: the service returned
            // 401.", while code 0 gives the base text followed by a period.
            if (e.getCode() != 0) {
                stringBuilder.append(": the service returned ");
                stringBuilder.append(e.getCode());
            }

            stringBuilder.append(".");

            throw new AuthnAdapterException(stringBuilder.toString(), e);
        }
    }

    /**
     * Verify a SecurID credential.
     *
     * @param previousContext   Previous MessageContext
     * @param methodId Method ID
     * @param passcode Passcode
     * @return AuthNResponse
     * @throws AuthnAdapterException Error communicating with the SecurID Authentication Agent
     */
    private AuthNResponse tryVerifyPasscode(MessageContext previousContext, String methodId,
                                            String passcode) throws AuthnAdapterException {
        try {
            // The credential carries one collected input whose name equals the method id. For
            // example, method SECURID_NEWPIN carries the new PIN as its value.
            Credential credential = new Credential().methodId(methodId).addCollectedInputsItem(
                    new NameValuePair().name(methodId).value(passcode));
            AuthNResponse verifyResponse = rsaAuthnClient.verifyAuth(previousContext, credential);

            return verifyResponse;
        } catch (ApiKeyException e) {
            throw new AuthnAdapterException("An error occurred while verifying SecurID credentials.", e);
        } catch (ApiException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("An error occurred while verifying SecurID credentials");

            // Builds the message the same way as tryInitializeAuth, adding the status code only
            // when it is non-zero.
            if (e.getCode() != 0) {
                stringBuilder.append(": the service returned ");
                stringBuilder.append(e.getCode());
            }

            stringBuilder.append(".");

            throw new AuthnAdapterException(stringBuilder.toString(), e);
        }
    }

    /**
     * Attempts to cancel the user's current authentication attempt.
     *
     * @param previousContext   Previous MessageContext
     * @return AuthNResponse
     * @throws AuthnAdapterException Error communicating with the SecurID Authentication Agent
     */
    private AuthNResponse tryCancelAuth(MessageContext previousContext) throws AuthnAdapterException {
        try {
            // lookupAuthN ignores the returned response, because a cancel always ends the login
            // with FAILURE.
            AuthNResponse authNResponse = rsaAuthnClient.cancelAuth(previousContext);

            return authNResponse;

        } catch (ApiKeyException e) {
            throw new AuthnAdapterException("An error occurred while canceling SecurID authentication.", e);
        } catch (ApiException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("An error occurred while cancelling SecurID credentials");

            if (e.getCode() != 0) {
                stringBuilder.append(": the service returned ");
                stringBuilder.append(e.getCode());
            }

            stringBuilder.append(".");

            throw new AuthnAdapterException(stringBuilder.toString(), e);
        }
    }

    /**
     * Retrieve the pin requirement from the specified method attributes.
     *
     * @param methodAttributesMap Method Attributes
     * @return AuthnManagerPinRequirement
     */
    private AuthnManagerPinRequirement getPinRequirement(Map<String,String> methodAttributesMap) {
        String pinRequirementKey = AuthnManagerMethodAttribute.PIN_REQUIREMENT.toString();
        AuthnManagerPinRequirement pinRequirement = null;
        // An absent requirement stays null. getPinResetMessage treats null as numbers only, and
        // isPinValid treats it as digits only.
        if (methodAttributesMap.get(pinRequirementKey) != null) {
            // valueOf needs the attribute value to match a constant name exactly.
            pinRequirement = AuthnManagerPinRequirement.valueOf(methodAttributesMap.get(pinRequirementKey));
        }

        return pinRequirement;
    }

    /**
     * Retrieve the PIN Alphabetic Character Count from the specified method attributes.
     *
     * @param methodAttributesMap Method Attributes
     * @return int PIN Alphabetic Character Count
     */
    private int getPinAlphabeticCharCount(Map<String,String> methodAttributesMap) {
        String pinAlphabeticCharCountKey = AuthnManagerMethodAttribute.PIN_ALPHABETIC_CHAR_COUNT.toString();
        int pinAlphabeticCharCount = 0;
        // A missing count means no minimum number of letters. A non-numeric value makes parseInt
        // throw NumberFormatException.
        if (methodAttributesMap.get(pinAlphabeticCharCountKey) != null) {
            pinAlphabeticCharCount = Integer.parseInt(methodAttributesMap.get(pinAlphabeticCharCountKey));
        }

        return pinAlphabeticCharCount;
    }

    /**
     * Retrieve the PIN Numeric Character Count from the specified method attributes.
     *
     * @param methodAttributesMap Method Attributes
     * @return int PIN Numeric Character Count
     */
    private int getPinNumericCharCount(Map<String,String> methodAttributesMap) {
        String pinNumericCharCountKey = AuthnManagerMethodAttribute.PIN_NUMERIC_CHAR_COUNT.toString();
        int pinNumericCharCount = 0;
        // A missing count means no minimum number of digits, so the composition check in
        // isPinValid passes on that side.
        if (methodAttributesMap.get(pinNumericCharCountKey) != null) {
            pinNumericCharCount = Integer.parseInt(methodAttributesMap.get(pinNumericCharCountKey));
        }

        return pinNumericCharCount;
    }

    /**
     * Retrieve the minimum PIN length from the specified authentication response.
     *
     * @param authNResponse Authentication response
     * @return int minimum PIN length
     */
    private int getMinPinlength(AuthNResponse authNResponse) {
        // Unlike the character counts, the length limits have no default, so the prompt must carry
        // a minimum length for intValue to succeed.
        return authNResponse.getChallengeMethods().getChallenges().get(0)
                .getRequiredMethods().get(0).getVersions().get(0).getPrompt().getMinLength().intValue();
    }

    /**
     * Retrieve the maximum PIN length from the specified authentication response.
     *
     * @param authNResponse Authentication response
     * @return int maximum PIN length
     */
    private int getMaxPinLength(AuthNResponse authNResponse) {
        // Reads the maximum from the same prompt. isPinValid treats both limits as inclusive.
        return authNResponse.getChallengeMethods().getChallenges().get(0)
                .getRequiredMethods().get(0).getVersions().get(0).getPrompt().getMaxLength().intValue();
    }

    /**
     * Determine if a specified PIN is valid based on the specified constraints.
     *
     * @param pinMinLength PIN minimum length
     * @param pinMaxLength PIN maximum length
     * @param isPinAlphaNumeric PIN is alpha numeric
     * @param isPinAlphabetic PIN is letters only
     * @param pinAlphabeticCharCount PIN Alphabetic Character Count
     * @param pinNumericCharCount PIN Numeric Character Count
     * @param newPin New PIN
     * @param confirmNewPin Password Confirmation
     * @return boolean
     */
    private boolean isPinValid(int pinMinLength, int pinMaxLength, boolean isPinAlphaNumeric, boolean isPinAlphabetic,
                               int pinAlphabeticCharCount,
                               int pinNumericCharCount, String newPin, String confirmNewPin) {

        // Both fields must be present, non-empty and exactly equal before any length or character
        // rule is checked.
        boolean isNewPinNullOrEmpty = newPin == null || newPin.isEmpty();
        boolean isConfirmNewPinNullOrEmpty = confirmNewPin == null || confirmNewPin.isEmpty();

        // Verify that the new PIN is not empty or null.
        if (isNewPinNullOrEmpty || isConfirmNewPinNullOrEmpty) {
            return false;
        }

        // Verify that the new PIN confirmation and new PIN match.
        if (!newPin.equals(confirmNewPin)) {
            return false;
        }

        // Verify that the new PIN meets the minimum and maximum PIN length requirements.
        int len = newPin.length();
        // The bounds are inclusive. With min 4 and max 8, lengths 4 through 8 pass.
        if (!(len >= pinMinLength && len <= pinMaxLength)) {
            return false;
        }

        // Verify that the new PIN meets the PIN requirement and composition.
        boolean isValid = true;
        int actualAlphabeticCharCount = 0;
        int actualNumericCharCount = 0;

        for (int i = 0; i < newPin.length(); i++) {
            // Alphanumeric mode accepts any Unicode letter or digit per Character.isLetterOrDigit.
            // Letters-only mode accepts letters only. Any other mode accepts digits only, and
            // Character.isDigit also accepts non-ASCII digits.
            if (isPinAlphaNumeric) {
                if (!Character.isLetterOrDigit(newPin.charAt(i))) {
                    isValid = false;
                    break;
                } else {
                    // In alphanumeric mode, letters and digits are also counted for the minimum
                    // composition check below. isAlphabetic is checked before isDigit, so each
                    // character is counted at most once.
                    if (Character.isAlphabetic(newPin.charAt(i))) {
                        actualAlphabeticCharCount++;
                    } else if (Character.isDigit(newPin.charAt(i))) {
                        actualNumericCharCount++;
                    }
                }
            } else if (isPinAlphabetic) {
                // Letters-only mode counts nothing, because the composition minimums apply only in
                // alphanumeric mode.
                if (!Character.isLetter(newPin.charAt(i))) {
                    isValid = false;
                    break;
                }
            } else {
                if (!Character.isDigit(newPin.charAt(i))) {
                    isValid = false;
                    break;
                }
            }
        }

        // When the new PIN is alpha numeric, verify that the new PIN contains the required amount of letters
        // and numbers.
        if (isValid && isPinAlphaNumeric &&
                (actualAlphabeticCharCount < pinAlphabeticCharCount ||
                        actualNumericCharCount < pinNumericCharCount)) {
            // For example, with a minimum of 1 letter and 1 number, "1234" passes the loop but
            // fails here with 0 letters, while "ab12" passes.
            isValid = false;
        }
        return isValid;
    }

    /**
     * Construct a PIN reset message based on the specified constraints.
     *
     * @param pinRequirement PIN requirement
     * @param pinAlphabeticCharCount PIN Alphabetic Character Count
     * @param pinNumericCharCount PIN Numeric Character Count
     * @param minLength PIN minimum length
     * @param maxLength PIN maximum length
     * @return PIN reset message
     */
    private String getPinResetMessage(AuthnManagerPinRequirement pinRequirement, int pinAlphabeticCharCount,
                                      int pinNumericCharCount, int minLength, int maxLength) {

        StringBuilder stringBuilder = new StringBuilder();
        // Builds the rule text shown with the PIN form. For example, min 4, max 8 and numeric give
        // "PIN should be between 4 and 8 numbers."; min 6, max 6, alphanumeric with 2 letters and
        // 2 numbers give "PIN should be 6 letters and numbers containing at least 2 letters and 2
        // numbers."
        if (minLength != maxLength) {
            stringBuilder.append("PIN should be between ").append(minLength).append(" and ")
                    .append(maxLength).append(" ");
        } else {
            stringBuilder.append("PIN should be ").append(minLength).append(" ");
        }

        // A null requirement shares the numbers-only wording, matching the digits-only check in
        // isPinValid.
        if (AuthnManagerPinRequirement.REQUIRE_ALPHABETIC_ONLY.equals(pinRequirement)) {
            stringBuilder.append("letters.");
        } else if (pinRequirement == null
                || pinRequirement.equals(AuthnManagerPinRequirement.REQUIRE_NUMERIC_ONLY)) {
            stringBuilder.append("numbers.");
        } else {
            // When the minimum and maximum PIN lengths are equal, we:
            // 1. Do not foresee a non-alphanumeric PIN configuration on the RSA server.
            // 2. Expect the required alphabetic character count to be amount of letters.
            // 3. Expect the required numeric character count to be amount of numbers.
            if (minLength == maxLength) {
                //noinspection Duplicates
                if (pinAlphabeticCharCount == minLength) {
                    // With a fixed length and an alphabetic count equal to it, for example 6 and
                    // 6, the text says letters and returns early without a composition clause.
                    stringBuilder.append("letters.");
                    return stringBuilder.toString();
                    //noinspection Duplicates
                } else if (pinNumericCharCount == minLength) {
                    stringBuilder.append("numbers.");
                    return stringBuilder.toString();
                } else {
                    stringBuilder.append("letters and numbers");
                }
            } else {
                stringBuilder.append("letters and numbers");
            }

            // The clause is added only when at least one count is positive. With both counts 0,
            // the alphanumeric text ends right after "letters and numbers".
            if (pinAlphabeticCharCount > 0 || pinNumericCharCount > 0) {
                stringBuilder.append(" containing at least ");
            }

            if (pinAlphabeticCharCount > 0) {
                stringBuilder.append(pinAlphabeticCharCount).append(" ").append("letters");
            }

            if (pinAlphabeticCharCount > 0 && pinNumericCharCount > 0) {
                stringBuilder.append(" and ");
            }

            if (pinNumericCharCount > 0) {
                stringBuilder.append(pinNumericCharCount).append(" ").append("numbers");
            }

            stringBuilder.append(".");
        }

        return stringBuilder.toString();
    }

    /**
     * Retrieve the username from a HttpServletRequest.
     *
     * @param req                 HttpServletRequest
     * @param resp                HttpServletResponse
     * @param adapterSession      Adapter Session Support
     * @return Username
     */
    private String getUsername(HttpServletRequest req, HttpServletResponse resp, SessionStateSupport adapterSession) {
        // A posted username takes precedence and is saved to the session. Otherwise the saved name
        // is used, and an empty string is returned when neither exists, so callers never receive
        // null.
        String username = req.getParameter(PfVelocityParameter.PF_USERNAME.getValue());
        if (username == null) {
            username = (String) adapterSession.getAttribute(SECURID_USER_NAME, req, resp);
        } else {
            adapterSession.setAttribute(SECURID_USER_NAME, username, req, resp, true);
        }

        if (username == null) {
            username = "";
        }

        return username;
    }

    /**
     * Determine the request type from the posted request parameters.
     *
     * @param req HttpServletRequest
     * @param resp HttpServletResponse
     * @param username HttpServletRequest Username
     * @return RequestType
     */
    private RequestType getRequestType(HttpServletRequest req, HttpServletResponse resp, String username) {
        // Checks in a fixed order: cancel, then a passcode, then a new PIN with its confirmation,
        // then a new PIN alone, then a next tokencode. The first match wins, so a post that
        // carries both cancel and a passcode counts as CANCEL.
        RequestType requestType = RequestType.START_AUTHENTICATION;

        if (req.getParameter(PfVelocityParameter.CANCEL.getValue()) != null) {
            requestType = RequestType.CANCEL;
        } else {
            String passcode = req.getParameter(PfVelocityParameter.PASS.getValue());

            if (StringUtils.isEmpty(username)) {
                // getUsername may store a posted username in the session as a side effect.
                username = getUsername(req, resp, adapterSession);
            }

            // Because getUsername never returns null, this comes down to whether a passcode
            // parameter was posted at all. An empty passcode still counts as posted.
            boolean formPosted = (username != null && passcode != null);
            // skip auth form if passcode/password has already been submitted via parameters.
            if (formPosted) {
                requestType = RequestType.AUTHENTICATION_FORM_POSTED;
            } else {
                String pin = req.getParameter(PfVelocityParameter.NEW_PIN.getValue());
                String confirmPin = req.getParameter(PfVelocityParameter.CONFIRM_NEW_PIN.getValue());

                // A PIN with its confirmation marks the user-chosen form, and a PIN alone marks
                // the system-generated form. The order of the checks below depends on this
                // difference.
                boolean userPinResetPosted = (pin != null && confirmPin != null);
                boolean systemPinResetPosted = (pin != null);

                if (userPinResetPosted) {
                    requestType = RequestType.USER_PIN_RESET_FORM_POSTED;
                } else if (systemPinResetPosted) {
                    requestType = RequestType.SYS_PIN_RESET_FORM_POSTED;
                } else {
                    String nextToken = req.getParameter(PfVelocityParameter.NEXT.getValue());
                    boolean nextTokenPosted = (nextToken != null);

                    if (nextTokenPosted) {
                        requestType = RequestType.NEXT_TOKENCODE_FORM_POSTED;
                    }
                }
            }
        }

        return requestType;
    }

    /**
     * Clears this adapter's three session entries. It is called at a fresh start, on the terminal
     * outcomes and on logout.
     */
    private void removeUserAttributesFromSession(HttpServletRequest req, HttpServletResponse resp) {
        adapterSession.removeAttribute(SECURID_CSRF_TOKEN, req, resp);
        adapterSession.removeAttribute(SECURID_AUTHN_RESPONSE, req, resp);
        adapterSession.removeAttribute(SECURID_USER_NAME, req, resp);
    }

    private void storeAuthNResponse(HttpServletRequest req, HttpServletResponse resp, AuthNResponse authNResponse) {
        // The response is kept as a JSON string through AuthNResponseUtil and replaces any earlier
        // stored response.
        String json = AuthNResponseUtil.serialize(authNResponse);
        adapterSession.setAttribute(SECURID_AUTHN_RESPONSE, json, req, resp, true);
    }

    private AuthNResponse retrieveAuthNResponse(HttpServletRequest req, HttpServletResponse resp) {
        String json = (String) adapterSession.getAttribute(SECURID_AUTHN_RESPONSE, req, resp);

        // lookupAuthN treats a null result as having no stored attempt in the passcode and cancel
        // branches.
        return AuthNResponseUtil.deserialize(json);
    }
}
