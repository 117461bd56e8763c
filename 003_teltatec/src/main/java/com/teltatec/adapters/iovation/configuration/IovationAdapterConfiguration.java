/*
 * Describes the adapter's admin settings and reads them back.
 * makeAdapterConfigurationGuiDescription builds one descriptor from the static field, table and
 * action instances below, adds two whole-configuration validators, and returns it to the SDK. Each
 * nested descriptor class keeps its label in a private constant and offers a static getter that
 * passes that same constant to Configuration, so the label is also the lookup key for the saved
 * value. The descriptor instances are created once when the class loads and are shared by every
 * descriptor the factory builds. The getters hold no state and can be called in any order once a
 * Configuration exists.
 */
package com.teltatec.adapters.iovation.configuration;

import com.teltatec.adapters.iovation.action.TestIovationApiConnectionAction;
import com.teltatec.adapters.iovation.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iddataweb.validator.JsonPointerValidator;
import com.teltatec.adapters.iovation.validator.OptionalIovationAttributesValidator;
import com.teltatec.adapters.iddataweb.validator.ProxyConfigurationValidator;
import com.teltatec.adapters.iddataweb.validator.TemplatedFieldValidator;
import com.teltatec.adapters.iovation.validator.TransactionInsightParametersValidator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.URLValidator;

public class IovationAdapterConfiguration {

    /**
     * Shared singletons: every call to the factory method adds these same objects to a fresh
     * AdapterConfigurationGuiDescriptor, so none of them should hold per-request state.
     */
    private static final TransactionInsightParametersTable TRANSACTION_INSIGHT_PARAMETERS_TABLE =
            new TransactionInsightParametersTable();

    private static final OptionalIovationAttributesTable OPTIONAL_IOVATION_ATTRIBUTES_TABLE =
            new OptionalIovationAttributesTable();

    private static final IovationSubscriberIdField IOVATION_SUBSCRIBER_ID_FIELD =
            new IovationSubscriberIdField();

    private static final IovationSubscriberAccountField IOVATION_SUBSCRIBER_ACCOUNT_FIELD =
            new IovationSubscriberAccountField();

    private static final IovationSubscriberPasscodeField IOVATION_SUBSCRIBER_PASSCODE_FIELD =
            new IovationSubscriberPasscodeField();

    private static final IovationIntegrationPointField IOVATION_INTEGRATION_POINT_FIELD =
            new IovationIntegrationPointField();

    private static final IovationApiBaseUrlField IOVATION_API_BASE_URL_FIELD =
            new IovationApiBaseUrlField();

    private static final DeviceDetailsCollectionMethodRadioGroupField
            DEVICE_DETAILS_COLLECTION_METHOD_RADIO_GROUP_FIELD =
            new DeviceDetailsCollectionMethodRadioGroupField();

    private static final DeviceDetailsCollectionTimeoutField DEVICE_DETAILS_COLLECTION_TIMEOUT_FIELD =
            new DeviceDetailsCollectionTimeoutField();

    private static final BlackboxCookieNamePrefixField BLACKBOX_COOKIE_NAME_PREFIX_FIELD =
            new BlackboxCookieNamePrefixField();

    private static final FraudCheckApiEndpointField FRAUD_CHECK_API_ENDPOINT_FIELD =
            new FraudCheckApiEndpointField();

    /**
     * Its selected value drives the fallback check registered in the factory method, and that
     * check compares against this field's first option text literally.
     */
    private static final FailureModeField FAILURE_MODE_FIELD =
            new FailureModeField();

    private static final CustomTransactionRiskResultValueField CUSTOM_TRANSACTION_RISK_RESULT_VALUE_FIELD =
            new CustomTransactionRiskResultValueField();

    private static final ReadTimeoutField READ_TIMEOUT_FIELD =
            new ReadTimeoutField();

    private static final ConnectionTimeoutField CONNECTION_TIMEOUT_FIELD =
            new ConnectionTimeoutField();

    private static final ProxySettingsRadioGroupField PROXY_SETTINGS_RADIO_GROUP_FIELD =
            new ProxySettingsRadioGroupField();

    private static final ProxyHostField PROXY_HOST_FIELD =
            new ProxyHostField();

    private static final ProxyPortField PROXY_PORT_FIELD =
            new ProxyPortField();

    private static final VerifyHttpsHostnameField VERIFY_HTTPS_HOSTNAME_FIELD =
            new VerifyHttpsHostnameField();

    /**
     * Creating this descriptor also builds the one TestIovationApiConnectionAction it wraps, once,
     * when the class loads.
     */
    private static final TestIovationApiConnectionActionDescriptor TEST_IOVATION_API_CONNECTION_ACTION_DESCRIPTOR =
            new TestIovationApiConnectionActionDescriptor();

    /**
     * Returns a new descriptor on each call but fills it with the shared static instances. The
     * tables go in first, then the basic fields, the advanced fields, the test action and the two
     * descriptor-level validators.
     */
    public static AdapterConfigurationGuiDescriptor makeAdapterConfigurationGuiDescription() {
        AdapterConfigurationGuiDescriptor adapterConfigurationGuiDescriptor =
                new AdapterConfigurationGuiDescriptor();

        adapterConfigurationGuiDescriptor.setDescription(
                "The iovation Adapter works with iovation FraudForce to provide a risk " +
                        "assessment to allow PingFederate to make intelligent policy decisions. Based on " +
                        "this risk assessment, iovation returns a recommendation to allow, review, or " +
                        "deny the transaction."
        );

        // The row values these tables collect are read back through the tables' own static
        // getters, not through single-field lookups on Configuration.
        adapterConfigurationGuiDescriptor.addTable(TRANSACTION_INSIGHT_PARAMETERS_TABLE);
        adapterConfigurationGuiDescriptor.addTable(OPTIONAL_IOVATION_ATTRIBUTES_TABLE);
        // Credentials, integration point, base URL and profiling method are registered with
        // addField, so they form the basic settings set.
        adapterConfigurationGuiDescriptor.addField(IOVATION_SUBSCRIBER_ID_FIELD);
        adapterConfigurationGuiDescriptor.addField(IOVATION_SUBSCRIBER_ACCOUNT_FIELD);
        adapterConfigurationGuiDescriptor.addField(IOVATION_SUBSCRIBER_PASSCODE_FIELD);
        adapterConfigurationGuiDescriptor.addField(IOVATION_INTEGRATION_POINT_FIELD);
        adapterConfigurationGuiDescriptor.addField(IOVATION_API_BASE_URL_FIELD);
        adapterConfigurationGuiDescriptor.addField(DEVICE_DETAILS_COLLECTION_METHOD_RADIO_GROUP_FIELD);
        // Everything from here down is registered with addAdvancedField, so the timeouts, endpoint
        // template, failure handling, proxy and hostname-verification options go to the advanced
        // section.
        adapterConfigurationGuiDescriptor.addAdvancedField(DEVICE_DETAILS_COLLECTION_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(BLACKBOX_COOKIE_NAME_PREFIX_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(FRAUD_CHECK_API_ENDPOINT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(FAILURE_MODE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(CUSTOM_TRANSACTION_RISK_RESULT_VALUE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(READ_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(CONNECTION_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_SETTINGS_RADIO_GROUP_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_HOST_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_PORT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(VERIFY_HTTPS_HOSTNAME_FIELD);

        // Registers the connectivity-test action alongside the fields, so it is part of the same
        // descriptor as the values it works with.
        adapterConfigurationGuiDescriptor.addAction(TEST_IOVATION_API_CONNECTION_ACTION_DESCRIPTOR);
        // Descriptor-level validators receive the whole Configuration rather than one field value,
        // and that is what lets them enforce rules that span several fields.
        adapterConfigurationGuiDescriptor.addValidator(new ProxyConfigurationValidator());
        // Cross-field rule: the fallback risk value may be blank unless the failure mode asks to
        // continue with a fallback.
        adapterConfigurationGuiDescriptor.addValidator(configuration -> {
            String failureMode = FailureModeField.getFailureMode(configuration);
            String customFailureRiskScoreValue =
                    CustomTransactionRiskResultValueField.getCustomTransactionRiskAssessmentValue(
                            configuration
                    );

            // The literal must match FailureModeField's first option exactly, and calling equals
            // on the literal also keeps a null mode from throwing. Example: the mode "Continue
            // with fallback risk result" with the value "  " counts as blank and fails validation.
            // The mode "Fail" with the same value passes.
            if ("Continue with fallback risk result".equals(failureMode) &&
                    StringUtils.isBlank(customFailureRiskScoreValue)) {
                // The message names both settings by their display labels, so it has to follow any
                // relabelling of either field.
                throw new ValidationException(
                        "'Fallback Risk Result Value' is required if the failure mode is " +
                                "'Continue with fallback risk result'."
                );
            }
        });

        return adapterConfigurationGuiDescriptor;
    }

    /**
     * First cell of a transaction-insight row; getName of this instance becomes the key that
     * getTransactionInsightParameters reads from each row.
     */
    public static class AttributeNameField extends TextFieldDescriptor {
        AttributeNameField() {
            super("Incoming Attribute Name", null);

            addValidator(new RequiredFieldValidator());
        }
    }

    /**
     * Second cell of the same row; its getName supplies the key for the API parameter name in each
     * row.
     */
    public static class IovationApiAttributeNameField extends TextFieldDescriptor {
        IovationApiAttributeNameField() {
            super("iovation API Attribute Parameter", null);

            addValidator(new RequiredFieldValidator());
        }
    }

    /**
     * Table of attribute-name to API-parameter-name pairs. Each cell is required, and
     * TransactionInsightParametersValidator is attached to the table as a whole.
     */
    public static class TransactionInsightParametersTable extends TableDescriptor {
        private static final String TRANSACTION_INSIGHT_PARAMETERS_TABLE_NAME =
                "Optional Transaction Insight Parameters";

        private static final String TRANSACTION_INSIGHT_PARAMETERS_TABLE_DESCRIPTION =
                "Optionally, you can send additional transaction attributes to iovation along " +
                        "with the device attributes to use when you create business rules in iovation. " +
                        "For a complete list of attributes that you can populate, see the \"attribute\" " +
                        "column of \"Transaction Insight Parameters\" in the iovation FraudForce " +
                        "documentation. To populate these iovation parameters, map them to attributes " +
                        "that are passed to this adapter instance from earlier in the PingFederate " +
                        "authentication policy path.";

        /**
         * Column order matters: the getter reads index 0 as the incoming attribute name and index
         * 1 as the API parameter, so reordering this list would swap keys and values in the
         * returned map.
         */
        private static final List<FieldDescriptor> TRANSACTION_INSIGHT_PARAMETERS_ROW = Arrays.asList(
                new AttributeNameField(),
                new IovationApiAttributeNameField()
        );

        TransactionInsightParametersTable() {
            super(
                    TRANSACTION_INSIGHT_PARAMETERS_TABLE_NAME,
                    TRANSACTION_INSIGHT_PARAMETERS_TABLE_DESCRIPTION,
                    TRANSACTION_INSIGHT_PARAMETERS_ROW
            );

            addValidator(new TransactionInsightParametersValidator());
        }

        /**
         * Builds a map from incoming attribute name to API parameter name by walking the saved
         * rows; an empty table yields an empty map.
         */
        public static Map<String, String> getTransactionInsightParameters(Configuration configuration) {
            Map<String, String> transactionInsightParameters = new HashMap<>();

            Table transactionInsightParametersTable =
                    configuration.getTable(TRANSACTION_INSIGHT_PARAMETERS_TABLE_NAME);

            for (Row row : transactionInsightParametersTable.getRows()) {
                String attributeName = row.getFieldValue(
                        TransactionInsightParametersTable.TRANSACTION_INSIGHT_PARAMETERS_ROW.get(0).getName()
                );

                String iovationApiAttributeName = row.getFieldValue(
                        TransactionInsightParametersTable.TRANSACTION_INSIGHT_PARAMETERS_ROW.get(1).getName()
                );

                // HashMap keeps no row order, and when two rows share an incoming attribute name,
                // the row read last overwrites the earlier one. Example: the rows (email, Email)
                // and (email, EmailAddress) leave email mapped to EmailAddress.
                transactionInsightParameters.put(attributeName, iovationApiAttributeName);
            }

            return transactionInsightParameters;
        }
    }

    /**
     * First column of the optional-attributes table: the local attribute name that becomes the map
     * key.
     */
    public static class LocalAttributeField extends TextFieldDescriptor {
        LocalAttributeField() {
            super("Local Attribute", null);

            addValidator(new RequiredFieldValidator());
        }
    }

    /**
     * Second column: a JSON Pointer locating the remote attribute. It must be present and must
     * also pass JsonPointerValidator.
     */
    public static class IovationAttributeField extends TextFieldDescriptor {
        IovationAttributeField() {
            super("iovation API Attribute Mapping", null);

            addValidator(new RequiredFieldValidator());
            addValidator(new JsonPointerValidator());
        }
    }

    /**
     * Table of local-attribute to JSON Pointer pairs. OptionalIovationAttributesValidator runs
     * over the whole table in addition to the per-cell validators.
     */
    public static class OptionalIovationAttributesTable extends TableDescriptor {
        private static final String OPTIONAL_IOVATION_ATTRIBUTES_TABLE_NAME =
                "Optional iovation Attributes";

        private static final String OPTIONAL_IOVATION_ATTRIBUTES_TABLE_DESCRIPTION =
                "Define local attributes, and map them to a remote attribute using JSON" +
                        " Pointer (RFC 6901) syntax. Click 'Add a new row ...' to add multiple entries. ";

        /**
         * As with the insight table, the getter depends on this order: index 0 is the local
         * attribute and index 1 is the pointer.
         */
        private static final List<FieldDescriptor> OPTIONAL_IOVATION_ATTRIBUTES_ROW = Arrays.asList(
                new LocalAttributeField(),
                new IovationAttributeField()
        );

        OptionalIovationAttributesTable() {
            super(
                    OPTIONAL_IOVATION_ATTRIBUTES_TABLE_NAME,
                    OPTIONAL_IOVATION_ATTRIBUTES_TABLE_DESCRIPTION,
                    OPTIONAL_IOVATION_ATTRIBUTES_ROW
            );

            addValidator(new OptionalIovationAttributesValidator());
        }

        /**
         * Returns each local attribute name mapped to its JSON Pointer string exactly as entered.
         * The pointers are not parsed here, and an empty table gives an empty map.
         */
        public static Map<String, String> getOptionalIovationAttributes(Configuration configuration) {
            Map<String, String> optionalIovationAttributes = new HashMap<>();

            Table optionalIovationAttributesTable =
                    configuration.getTable(OPTIONAL_IOVATION_ATTRIBUTES_TABLE_NAME);

            for (Row row : optionalIovationAttributesTable.getRows()) {
                String localAttribute = row.getFieldValue(
                        OptionalIovationAttributesTable.OPTIONAL_IOVATION_ATTRIBUTES_ROW.get(0).getName()
                );

                String iovationAttribute = row.getFieldValue(
                        OptionalIovationAttributesTable.OPTIONAL_IOVATION_ATTRIBUTES_ROW.get(1).getName()
                );

                // Duplicate local attribute names collapse to one entry, which keeps the pointer
                // from the row read last.
                optionalIovationAttributes.put(localAttribute, iovationAttribute);
            }

            return optionalIovationAttributes;
        }
    }

    /**
     * Required text field. Like the other single-value fields below, its label constant is both
     * the displayed name and the key its getter passes to Configuration.
     */
    public static class IovationSubscriberIdField extends TextFieldDescriptor {
        private static final String IOVATION_SUBSCRIBER_ID_FIELD_NAME = "Subscriber ID";

        private static final String IOVATION_SUBSCRIBER_ID_FIELD_DESCRIPTION =
                "The Subscriber ID number assigned to your organization by iovation.";

        IovationSubscriberIdField() {
            super(IOVATION_SUBSCRIBER_ID_FIELD_NAME, IOVATION_SUBSCRIBER_ID_FIELD_DESCRIPTION);

            addValidator(new RequiredFieldValidator());
        }

        /**
         * Returns the stored string as is, with no trimming or parsing.
         */
        public static String getIovationSubscriberId(Configuration configuration) {
            return configuration.getFieldValue(IOVATION_SUBSCRIBER_ID_FIELD_NAME);
        }
    }

    public static class IovationSubscriberAccountField extends TextFieldDescriptor {
        private static final String IOVATION_SUBSCRIBER_ACCOUNT_FIELD_NAME = "Subscriber Account";

        private static final String IOVATION_SUBSCRIBER_ACCOUNT_FIELD_DESCRIPTION =
                "The Subscriber Account provided by iovation.";

        IovationSubscriberAccountField() {
            super(IOVATION_SUBSCRIBER_ACCOUNT_FIELD_NAME, IOVATION_SUBSCRIBER_ACCOUNT_FIELD_DESCRIPTION);

            addValidator(new RequiredFieldValidator());
        }

        public static String getIovationSubscriberAccount(Configuration configuration) {
            return configuration.getFieldValue(IOVATION_SUBSCRIBER_ACCOUNT_FIELD_NAME);
        }
    }

    /**
     * Holds the subscriber secret. Unlike the other text fields, it is built with the
     * three-argument constructor.
     */
    public static class IovationSubscriberPasscodeField extends TextFieldDescriptor {
        private static final String IOVATION_SUBSCRIBER_PASSCODE_FIELD_NAME = "Subscriber Passcode";

        private static final String IOVATION_SUBSCRIBER_PASSCODE_FIELD_DESCRIPTION =
                "The Subscriber Passcode assigned to your organization by iovation.";

        IovationSubscriberPasscodeField() {
            // The third argument, true, is the SDK's encrypted flag, so this value is handled as
            // an encrypted field rather than plain text.
            super(
                    IOVATION_SUBSCRIBER_PASSCODE_FIELD_NAME,
                    IOVATION_SUBSCRIBER_PASSCODE_FIELD_DESCRIPTION,
                    true
            );

            addValidator(new RequiredFieldValidator());
        }

        public static String getIovationSubscriberPasscode(Configuration configuration) {
            return configuration.getFieldValue(IOVATION_SUBSCRIBER_PASSCODE_FIELD_NAME);
        }
    }

    /**
     * Required free text, with no format check beyond presence.
     */
    public static class IovationIntegrationPointField extends TextFieldDescriptor {
        private static final String IOVATION_INTEGRATION_POINT_FIELD_NAME = "iovation Integration Point";

        private static final String IOVATION_INTEGRATION_POINT_FIELD_DESCRIPTION =
                "The iovation integration point associated with the rule set that you want to use.";

        IovationIntegrationPointField() {
            super(IOVATION_INTEGRATION_POINT_FIELD_NAME, IOVATION_INTEGRATION_POINT_FIELD_DESCRIPTION);

            addValidator(new RequiredFieldValidator());
        }

        public static String getIovationIntegrationPoint(Configuration configuration) {
            return configuration.getFieldValue(IOVATION_INTEGRATION_POINT_FIELD_NAME);
        }
    }

    /**
     * Must be present and must pass URLValidator; the getter returns the string exactly as stored.
     */
    public static class IovationApiBaseUrlField extends TextFieldDescriptor {
        private static final String IOVATION_API_BASE_URL_FIELD_NAME = "iovation API Base URL";

        private static final String IOVATION_API_BASE_URL_FIELD_DESCRIPTION =
                "The fully-qualified hostname of the iovation API.";

        IovationApiBaseUrlField() {
            super(IOVATION_API_BASE_URL_FIELD_NAME, IOVATION_API_BASE_URL_FIELD_DESCRIPTION);

            addValidator(new RequiredFieldValidator());
            addValidator(new URLValidator());
        }

        public static String getIovationApiBaseUrl(Configuration configuration) {
            return configuration.getFieldValue(IOVATION_API_BASE_URL_FIELD_NAME);
        }
    }

    /**
     * Radio group whose stored value is one of the option strings, not an index, so callers must
     * compare against these exact texts.
     */
    public static class DeviceDetailsCollectionMethodRadioGroupField extends RadioGroupFieldDescriptor {
        private static final String DEVICE_DETAILS_COLLECTION_METHOD_RADIO_GROUP_FIELD_NAME =
                "Device Profiling Method";

        private static final String DEVICE_DETAILS_COLLECTION_METHOD_RADIO_GROUP_FIELD_DESCRIPTION =
                "The stage of authentication during which device details are collected. If you " +
                        "added device profiling to an authentication page that appears earlier in your " +
                        "sign-on flow than this iovation IdP Adapter, select \"Captured by a previous " +
                        "adapter\". Otherwise, select \"Captured by this adapter\" to have this " +
                        "iovation IdP Adapter instance collect the device details.";

        private static final String[] OPTION_VALUES = {"Captured by this adapter", "Captured by a previous adapter"};

        private DeviceDetailsCollectionMethodRadioGroupField() {
            super(
                    DEVICE_DETAILS_COLLECTION_METHOD_RADIO_GROUP_FIELD_NAME,
                    DEVICE_DETAILS_COLLECTION_METHOD_RADIO_GROUP_FIELD_DESCRIPTION,
                    OPTION_VALUES
            );

            // The default is the first option; it has to be one of OPTION_VALUES to be selectable.
            setDefaultValue("Captured by this adapter");
        }

        /**
         * Returns the chosen option text; it is not mapped to a constant or enum here.
         */
        public static String getDeviceDetailsCollectionMethod(Configuration configuration) {
            return configuration.getFieldValue(DEVICE_DETAILS_COLLECTION_METHOD_RADIO_GROUP_FIELD_NAME);
        }
    }

    /**
     * Required even when the profiling method does not use it. The default value keeps that
     * requirement met without any user input.
     */
    public static class BlackboxCookieNamePrefixField extends TextFieldDescriptor {
        private static final String BLACKBOX_COOKIE_NAME_PREFIX_FIELD_NAME = "Blackbox Cookie Name Prefix";

        private static final String BLACKBOX_COOKIE_NAME_PREFIX_FIELD_DESCRIPTION =
                "The prefix of the cookie(s) that contains the iovation blackbox captured by a " +
                        "previous adapter. Applies only if Device Profiling Method is \"Captured by a " +
                        "previous adapter\". This field overrides the default value of iovation_bb.";

        BlackboxCookieNamePrefixField() {
            super(
                    BLACKBOX_COOKIE_NAME_PREFIX_FIELD_NAME,
                    BLACKBOX_COOKIE_NAME_PREFIX_FIELD_DESCRIPTION
            );

            setDefaultValue("iovation_bb");

            addValidator(new RequiredFieldValidator());
        }

        /**
         * Returns the prefix as stored; no cookie lookup happens here.
         */
        public static String getBlackboxCookieNamePrefix(Configuration configuration) {
            return configuration.getFieldValue(BLACKBOX_COOKIE_NAME_PREFIX_FIELD_NAME);
        }
    }

    /**
     * A numeric setting that is kept as text in the form and parsed when read.
     */
    public static class DeviceDetailsCollectionTimeoutField extends TextFieldDescriptor {
        private static final String DEVICE_DETAILS_COLLECTION_TIMEOUT_FIELD_NAME =
                "Device Profiling Timeout";

        private static final String DEVICE_DETAILS_COLLECTION_TIMEOUT_FIELD_DESCRIPTION =
                "The amount of time in milliseconds that PingFederate waits for the iovation " +
                        "scripts to collect device details. Applies only if Device Profiling Method is " +
                        "\"Captured by this adapter\".";

        /**
         * The default is a string because text fields hold string values; the integer validator
         * checks that it parses.
         */
        private static final String DEFAULT_DEVICE_DETAILS_COLLECTION_TIMEOUT_IN_MILLIS = "2000";

        DeviceDetailsCollectionTimeoutField() {
            super(
                    DEVICE_DETAILS_COLLECTION_TIMEOUT_FIELD_NAME,
                    DEVICE_DETAILS_COLLECTION_TIMEOUT_FIELD_DESCRIPTION
            );

            setDefaultValue(DEFAULT_DEVICE_DETAILS_COLLECTION_TIMEOUT_IN_MILLIS);

            addValidator(new RequiredFieldValidator());
            // The lower bound of 1 rejects 0 and negative values, unlike the two API timeout
            // fields, so a zero profiling wait cannot be saved.
            addValidator(new IntegerValidator(1, Integer.MAX_VALUE));
        }

        /**
         * getIntFieldValue parses the stored text, which validation has already confined to 1
         * through Integer.MAX_VALUE. For example, the default "2000" reads back as 2000.
         */
        public static int getDeviceDetailsCollectionTimeout(Configuration configuration) {
            return configuration.getIntFieldValue(DEVICE_DETAILS_COLLECTION_TIMEOUT_FIELD_NAME);
        }
    }

    /**
     * Path template with a placeholder; the getter returns it with the placeholder still
     * unresolved.
     */
    public static class FraudCheckApiEndpointField extends TextFieldDescriptor {
        private static final String FRAUD_CHECK_API_ENDPOINT_FIELD_NAME = "Fraud Check API Endpoint";

        /**
         * The ${subscriberId} placeholder stays in the text, because this class does no
         * substitution.
         */
        private static final String DEFAULT_FRAUD_CHECK_API_ENDPOINT_TEMPLATE_STRING =
                "/fraud/v1/subs/${subscriberId}/checks";

        /**
         * TemplatedFieldValidator is given this one-entry list of placeholder names; adding
         * entries changes what that validator is asked to check.
         */
        private static final List<String> REQUIRED_TEMPLATED_PARAMETERS = Collections.singletonList("subscriberId");

        /**
         * Built from the default constant, so the help text always quotes the current default
         * path.
         */
        private static final String FRAUD_CHECK_API_ENDPOINT_FIELD_DESCRIPTION =
                "The iovation REST Fraud Check API endpoint that assesses risk for transactions " +
                        "based on the device and transaction details. This field overrides the default " +
                        "value of " + DEFAULT_FRAUD_CHECK_API_ENDPOINT_TEMPLATE_STRING + ".";

        FraudCheckApiEndpointField() {
            super(
                    FRAUD_CHECK_API_ENDPOINT_FIELD_NAME,
                    FRAUD_CHECK_API_ENDPOINT_FIELD_DESCRIPTION
            );

            addValidator(new RequiredFieldValidator());
            addValidator(new TemplatedFieldValidator(REQUIRED_TEMPLATED_PARAMETERS));
            setDefaultValue(DEFAULT_FRAUD_CHECK_API_ENDPOINT_TEMPLATE_STRING);
        }

        public static String getFraudCheckApiEndpoint(Configuration configuration) {
            return configuration.getFieldValue(FRAUD_CHECK_API_ENDPOINT_FIELD_NAME);
        }
    }

    /**
     * Its option strings are compared literally by the fallback validator in the factory method,
     * so renaming an option must be mirrored there.
     */
    public static class FailureModeField extends RadioGroupFieldDescriptor {
        private static final String FAILURE_MODE_FIELD_NAME = "Failure Mode";

        private static final String FAILURE_MODE_FIELD_DESCRIPTION =
                "When iovation is unavailable or an error occurs, this setting determines whether " +
                        "the user\u2019s sign-on attempt should fail or continue with a pre-determined risk result.";

        private static final String[] OPTION_VALUES = {"Continue with fallback risk result", "Fail"};

        private FailureModeField() {
            super(
                    FAILURE_MODE_FIELD_NAME,
                    FAILURE_MODE_FIELD_DESCRIPTION,
                    OPTION_VALUES
            );

            // Defaulting to the fallback mode means the cross-field fallback check applies to a
            // new instance from the start.
            setDefaultValue("Continue with fallback risk result");
        }

        /**
         * Returns the selected option text; only the exact fallback text makes a fallback value
         * mandatory.
         */
        public static String getFailureMode(Configuration configuration) {
            return configuration.getFieldValue(FAILURE_MODE_FIELD_NAME);
        }
    }

    /**
     * Free text with no validators of its own. Whether it is required is decided only by the
     * descriptor-level check tied to Failure Mode.
     */
    public static class CustomTransactionRiskResultValueField extends TextFieldDescriptor {
        private static final String CUSTOM_TRANSACTION_RISK_RESULT_VALUE_FIELD_NAME =
                "Fallback Risk Result Value";

        private static final String CUSTOM_TRANSACTION_RISK_RESULT_VALUE_FIELD_DESCRIPTION =
                "The risk result (for example, \"review\", \"deny\", or \"unknown\") to use in " +
                        "the authentication policy when iovation is unavailable or an error occurs, " +
                        "and Failure Mode is set to \"Continue with fallback risk result\".";

        private CustomTransactionRiskResultValueField() {
            super(
                    CUSTOM_TRANSACTION_RISK_RESULT_VALUE_FIELD_NAME,
                    CUSTOM_TRANSACTION_RISK_RESULT_VALUE_FIELD_DESCRIPTION
            );

            // The default comes from Result.REVIEW rather than a literal, so it follows whatever
            // attribute string that constant defines.
            setDefaultValue(Result.REVIEW.getAttribute());
        }

        /**
         * Returns the stored string, which may be blank when the failure mode is "Fail", because
         * nothing requires a value in that case.
         */
        public static String getCustomTransactionRiskAssessmentValue(Configuration configuration) {
            return configuration.getFieldValue(CUSTOM_TRANSACTION_RISK_RESULT_VALUE_FIELD_NAME);
        }
    }

    /**
     * The class and getter speak of a read timeout while the label reads API Request Timeout; both
     * refer to this one key.
     */
    public static class ReadTimeoutField extends TextFieldDescriptor {
        private static final String READ_TIMEOUT_FIELD_NAME = "API Request Timeout";

        private static final String READ_TIMEOUT_FIELD_DESCRIPTION =
                "The amount of time in milliseconds that PingFederate waits for the iovation " +
                        "APIs to respond to requests. A value of 0 disables the timeout. A negative " +
                        "value uses the PingFederate system defaults.";

        private static final String DEFAULT_READ_TIMEOUT_IN_MILLIS = "2000";

        private ReadTimeoutField() {
            super(
                    READ_TIMEOUT_FIELD_NAME,
                    READ_TIMEOUT_FIELD_DESCRIPTION
            );

            addValidator(new RequiredFieldValidator());
            // An IntegerValidator with no bounds accepts 0 and negative values, which the
            // description gives special meanings; the getter hands them back unchanged for the
            // caller to interpret.
            addValidator(new IntegerValidator());

            setDefaultValue(DEFAULT_READ_TIMEOUT_IN_MILLIS);
        }

        /**
         * Example: a saved "-1" comes back as -1 and a saved "0" as 0; no default is substituted
         * here.
         */
        public static int getReadTimeout(Configuration configuration) {
            return configuration.getIntFieldValue(READ_TIMEOUT_FIELD_NAME);
        }
    }

    /**
     * Same shape as ReadTimeoutField but for establishing the connection, with the same "2000"
     * default and the same unbounded integer check.
     */
    public static class ConnectionTimeoutField extends TextFieldDescriptor {
        private static final String CONNECTION_TIMEOUT_FIELD_NAME = "Connection Timeout";

        private static final String CONNECTION_TIMEOUT_FIELD_DESCRIPTION =
                "The amount of time in milliseconds that PingFederate allows to establish a " +
                        "connection with the iovation APIs. A value of 0 disables the timeout. A " +
                        "negative value uses the PingFederate system defaults.";

        private static final String DEFAULT_CONNECTION_TIMEOUT_IN_MILLIS = "2000";

        private ConnectionTimeoutField() {
            super(
                    CONNECTION_TIMEOUT_FIELD_NAME,
                    CONNECTION_TIMEOUT_FIELD_DESCRIPTION
            );

            addValidator(new RequiredFieldValidator());
            addValidator(new IntegerValidator());

            setDefaultValue(DEFAULT_CONNECTION_TIMEOUT_IN_MILLIS);
        }

        public static int getConnectionTimeout(Configuration configuration) {
            return configuration.getIntFieldValue(CONNECTION_TIMEOUT_FIELD_NAME);
        }
    }

    /**
     * Three-way switch stored as the option text; the host and port fields are described as
     * applying only when Custom is chosen.
     */
    public static class ProxySettingsRadioGroupField extends RadioGroupFieldDescriptor {
        private static final String PROXY_SETTINGS_RADIO_GROUP_NAME = "Proxy Settings";

        private static final String PROXY_SETTINGS_RADIO_GROUP_DESCRIPTION =
                "Defines proxy settings for outbound HTTP requests.";

        /**
         * ProxyConfigurationValidator, registered on the whole descriptor, receives this value
         * together with the host and port in the same Configuration.
         */
        private static final String[] OPTION_VALUES = {"No Proxy", "System Defaults", "Custom"};

        private ProxySettingsRadioGroupField() {
            super(
                    PROXY_SETTINGS_RADIO_GROUP_NAME,
                    PROXY_SETTINGS_RADIO_GROUP_DESCRIPTION,
                    OPTION_VALUES
            );

            setDefaultValue("System Defaults");
        }

        public static String getProxySettings(Configuration configuration) {
            return configuration.getFieldValue(PROXY_SETTINGS_RADIO_GROUP_NAME);
        }
    }

    /**
     * Has no field-level validators, so a blank host passes at the field level.
     */
    public static class ProxyHostField extends TextFieldDescriptor {
        private static final String PROXY_HOST_FIELD_NAME = "Custom Proxy Host";

        private static final String PROXY_HOST_FIELD_DESCRIPTION =
                "The proxy server hostname to use when Proxy Settings is set to Custom.";

        private ProxyHostField() {
            super(
                    PROXY_HOST_FIELD_NAME,
                    PROXY_HOST_FIELD_DESCRIPTION
            );
        }

        public static String getProxyHost(Configuration configuration) {
            return configuration.getFieldValue(PROXY_HOST_FIELD_NAME);
        }
    }

    public static class ProxyPortField extends TextFieldDescriptor {
        private static final String PROXY_PORT_FIELD_NAME = "Custom Proxy Port";

        private static final String PROXY_PORT_FIELD_DESCRIPTION =
                "The proxy server port to use when Proxy Settings is set to Custom.";

        private ProxyPortField() {
            super(
                    PROXY_PORT_FIELD_NAME,
                    PROXY_PORT_FIELD_DESCRIPTION
            );

            // The second argument, true, skips this range check when the field is empty. A blank
            // port is therefore accepted, while any value that is entered must lie between 1 and
            // 65535.
            addValidator(new IntegerValidator(1, 65535), true);
        }

        /**
         * getIntFieldValue parses the stored text; a port saved as "8080" returns 8080.
         */
        public static int getProxyPort(Configuration configuration) {
            return configuration.getIntFieldValue(PROXY_PORT_FIELD_NAME);
        }
    }

    /**
     * A checkbox stored as a boolean. Because the default is true, hostname checking stays on
     * unless an administrator clears it.
     */
    public static class VerifyHttpsHostnameField extends CheckBoxFieldDescriptor {
        private static final String VERIFY_HTTPS_HOSTNAME_FIELD_NAME = "Verify HTTPS Hostname";

        private static final String VERIFY_HTTPS_HOSTNAME_FIELD_DESCRIPTION =
                "When a connection is established with iovation, PingFederate matches the " +
                        "target hostname against the names stored inside the server's X.509 certificate. " +
                        "This security measure ensures that PingFederate is connecting to the correct server.";

        private VerifyHttpsHostnameField() {
            super(VERIFY_HTTPS_HOSTNAME_FIELD_NAME, VERIFY_HTTPS_HOSTNAME_FIELD_DESCRIPTION);

            setDefaultValue(true);
        }

        /**
         * Despite the Field suffix in its name, this returns the checkbox state itself.
         */
        public static boolean isVerifyHttpsHostnameField(Configuration configuration) {
            return configuration.getBooleanFieldValue(VERIFY_HTTPS_HOSTNAME_FIELD_NAME);
        }
    }

    /**
     * Exposes the connectivity test as an action in the configuration screen, using the label and
     * description below.
     */
    public static class TestIovationApiConnectionActionDescriptor extends ActionDescriptor {
        private static final String TEST_IOVATION_API_CONNECTION_ACTION_DESCRIPTOR_NAME =
                "Test iovation connection";

        private static final String TEST_IOVATION_API_CONNECTION_ACTION_DESCRIPTOR_DESCRIPTION =
                "Perform a test connection to iovation to validate your configuration.";

        /**
         * The action instance is created here, once, because the descriptor is itself a static
         * singleton of the outer class.
         */
        private TestIovationApiConnectionActionDescriptor() {
            super(
                    TEST_IOVATION_API_CONNECTION_ACTION_DESCRIPTOR_NAME,
                    TEST_IOVATION_API_CONNECTION_ACTION_DESCRIPTOR_DESCRIPTION,
                    new TestIovationApiConnectionAction()
            );
        }
    }

}
