/*
 * Builds the PingFederate admin-console descriptor for a risk-evaluation adapter, and reads the
 * saved settings back through static getters. Each nested field class pairs a LABEL constant with
 * a getter that reads the Configuration by that same label. The label is therefore both the GUI
 * key and the storage key, and renaming it changes where saved values are found.
 * makeAdapterConfigurationGuiDescriptor assembles the two tables, the basic and advanced fields,
 * two whole-configuration validators and two actions. All of these come from static singletons
 * created once, when the class loads. The table classes turn saved rows into maps for the runtime
 * side.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import com.teltatec.adapters.pingoneriskmanagement.api.model.Result;
import com.teltatec.adapters.iddataweb.validator.JsonPointerValidator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.EnhancedRowValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

public class PingOneRiskManagementAdapterConfiguration {

    /**
     * Every descriptor instance is static and shared, so each call to
     * makeAdapterConfigurationGuiDescriptor registers the very same objects rather than fresh
     * copies.
     */
    private static final OptionalUserAttributesTable OPTIONAL_USER_ATTRIBUTES_TABLE = new OptionalUserAttributesTable();
    private static final ApiResponseMappingsTable API_RESPONSE_MAPPINGS_TABLE = new ApiResponseMappingsTable();

    private static final EnvIdField ENV_ID_FIELD = new EnvIdField();
    private static final RegionField REGION_FIELD = new RegionField();
    private static final ClientIdField CLIENT_ID_FIELD = new ClientIdField();
    private static final ClientSecretField CLIENT_SECRET_FIELD = new ClientSecretField();
    private static final RiskPolicySetIdField RISK_POLICY_SET_ID_FIELD = new RiskPolicySetIdField();
    private static final IncludeDeviceProfileField INCLUDE_DEVICE_PROFILE_FIELD = new IncludeDeviceProfileField();
    private static final DeviceProfilingMethodField DEVICE_PROFILING_METHOD_FIELD = new DeviceProfilingMethodField();
    private static final DeviceProfilingTimeoutField DEVICE_PROFILING_TIMEOUT_FIELD = new DeviceProfilingTimeoutField();
    private static final CookieNamePrefixField COOKIE_NAME_PREFIX_FIELD = new CookieNamePrefixField();
    private static final FailureModeField FAILURE_MODE_FIELD = new FailureModeField();
    private static final FallbackValueField FALLBACK_VALUE_FIELD = new FallbackValueField();
    private static final RequestTimeoutField REQUEST_TIMEOUT_FIELD = new RequestTimeoutField();

    private static final ProxySettingsField PROXY_SETTINGS_RADIO_GROUP_FIELD = new ProxySettingsField();
    private static final ProxyHostField PROXY_HOST_FIELD = new ProxyHostField();
    private static final ProxyPortField PROXY_PORT_FIELD = new ProxyPortField();

    private static final TestConnectionActionDescriptor TEST_CONNECTION_ACTION_DESCRIPTOR = new TestConnectionActionDescriptor();
    private static final GetRiskPolicySetsActionDescriptor GET_RISK_POLICY_SETS_ACTION_DESCRIPTOR = new GetRiskPolicySetsActionDescriptor();

    /**
     * Fields are registered in the order of these calls, and only the first five go through
     * addField; the rest are added with addAdvancedField.
     */
    public static AdapterConfigurationGuiDescriptor makeAdapterConfigurationGuiDescriptor() {
        AdapterConfigurationGuiDescriptor adapterConfigurationGuiDescriptor = new AdapterConfigurationGuiDescriptor();
        adapterConfigurationGuiDescriptor.setDescription("The PingOne Risk Management Adapter sends device profile and transaction information to PingOne Risk Management. PingOne Risk Management evaluates the security risk and returns a risk level for the transaction. This allows PingFederate to make intelligent policy decisions based on risk level.");

        // Tables
        adapterConfigurationGuiDescriptor.addTable(OPTIONAL_USER_ATTRIBUTES_TABLE);
        adapterConfigurationGuiDescriptor.addTable(API_RESPONSE_MAPPINGS_TABLE);

        // Fields
        adapterConfigurationGuiDescriptor.addField(ENV_ID_FIELD);
        adapterConfigurationGuiDescriptor.addField(REGION_FIELD);
        adapterConfigurationGuiDescriptor.addField(CLIENT_ID_FIELD);
        adapterConfigurationGuiDescriptor.addField(CLIENT_SECRET_FIELD);
        adapterConfigurationGuiDescriptor.addField(RISK_POLICY_SET_ID_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(INCLUDE_DEVICE_PROFILE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(DEVICE_PROFILING_METHOD_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(DEVICE_PROFILING_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(COOKIE_NAME_PREFIX_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(FAILURE_MODE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(FALLBACK_VALUE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(REQUEST_TIMEOUT_FIELD);

        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_SETTINGS_RADIO_GROUP_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_HOST_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_PORT_FIELD);

        // Validators
        adapterConfigurationGuiDescriptor.addValidator(new ProxyConfigurationValidator());
        adapterConfigurationGuiDescriptor.addValidator(new FallbackConfigurationValidator());

        // Actions
        adapterConfigurationGuiDescriptor.addAction(TEST_CONNECTION_ACTION_DESCRIPTOR);
        adapterConfigurationGuiDescriptor.addAction(GET_RISK_POLICY_SETS_ACTION_DESCRIPTOR);

        return adapterConfigurationGuiDescriptor;
    }

    /**
     * Its label must stay identical to
     * OptionalUserAttributesTable.INCOMING_USER_ATTRIBUTE_COLUMN_HEADER, because
     * getOptionalUserAttributesMapping reads row values by that header string.
     */
    public static class IncomingAttributeNameField extends TextFieldDescriptor {

        private IncomingAttributeNameField() {
            super("Incoming Attribute Name", null);
            addValidator(new RequiredFieldValidator());
        }
    }

    /**
     * Its label must stay identical to PINGONE_USER_ATTRIBUTE_COLUMN_HEADER, which
     * getOptionalUserAttributesMapping uses to read the chosen value from each row.
     */
    public static class UserAttributeField extends SelectFieldDescriptor {

        /**
         * The SELECT_ONE entry is listed first, followed by USER_GROUPS, the only attribute a row
         * can map to; each option stores the constant's getValue() string.
         */
        private static final List<AbstractSelectionFieldDescriptor.OptionValue> OPTION_VALUES = Arrays.asList(
                new AbstractSelectionFieldDescriptor.OptionValue(SELECT_ONE.getName(), SELECT_ONE.getValue()),
                new AbstractSelectionFieldDescriptor.OptionValue(OptionalUserAttribute.USER_GROUPS.getName(), OptionalUserAttribute.USER_GROUPS.getValue()));

        private UserAttributeField() {
            super("PingOne Risk Management Attribute", null, OPTION_VALUES);
        }
    }

    public static class OptionalUserAttributesTable extends TableDescriptor {

        public static final String ID = "Additional User Attributes (optional)";
        public static final String INCOMING_USER_ATTRIBUTE_COLUMN_HEADER = "Incoming Attribute Name";
        public static final String PINGONE_USER_ATTRIBUTE_COLUMN_HEADER = "PingOne Risk Management Attribute";

        /**
         * Column order is the incoming attribute name, then the target attribute chosen from the
         * select list.
         */
        private static final List<FieldDescriptor> ROW = Arrays.asList(
                new IncomingAttributeNameField(),
                new UserAttributeField());

        private OptionalUserAttributesTable() {
            super(ID,
                    "Optionally, you can send additional attributes to PingOne Risk Management for verification. To populate these parameters, map them to attributes that are passed to this adapter instance from any source that appears earlier in your PingFederate authentication policy.",
                    ROW);
            addValidator(new OptionalUserAttributesValidator());
        }

        /**
         * Each saved row becomes one map entry, keyed by its incoming attribute name, with the
         * value that OptionalUserAttribute.fromValue returns for the stored selection.
         * Collectors.toMap throws IllegalStateException when two rows share a key, and
         * NullPointerException when a value is null. Keys must therefore be unique and every
         * selection must resolve; for example, one row "memberOf" with the USER_GROUPS value
         * yields a single entry keyed "memberOf".
         */
        public static Map<String, OptionalUserAttribute> getOptionalUserAttributesMapping(Configuration configuration) {
            return configuration.getTable(ID).getRows().stream()
                    .collect(Collectors.toMap(row -> row.getFieldValue(INCOMING_USER_ATTRIBUTE_COLUMN_HEADER),
                            row -> OptionalUserAttribute.fromValue(row.getFieldValue(PINGONE_USER_ATTRIBUTE_COLUMN_HEADER))));
        }
    }

    public static class LocalAttributeField extends TextFieldDescriptor {

        private LocalAttributeField() {
            super("Local Attribute", null);
            addValidator(new RequiredFieldValidator());
        }
    }

    /**
     * Its label must match PINGONE_RISK_API_ATTRIBUTE_MAPPING_COLUMN_HEADER, the header that
     * getApiResponseMappings reads each row by.
     */
    public static class ApiAttributeMappingField extends TextFieldDescriptor {

        private ApiAttributeMappingField() {
            super("PingOne Risk API Attribute Mapping", null);
            // The mapping text is checked by JsonPointerValidator, which fits the table's
            // instruction that the value be a JSON Pointer into the response payload.
            addValidator(new JsonPointerValidator());
        }
    }

    public static class ApiResponseMappingsTable extends TableDescriptor {

        public static final String ID = "PingOne Risk API Response Mappings (optional)";
        public static final String LOCAL_ATTRIBUTE_COLUMN_HEADER = "Local Attribute";
        public static final String PINGONE_RISK_API_ATTRIBUTE_MAPPING_COLUMN_HEADER = "PingOne Risk API Attribute Mapping";

        private static final List<FieldDescriptor> ROW = Arrays.asList(
                new LocalAttributeField(),
                new ApiAttributeMappingField());

        /**
         * Unlike OptionalUserAttributesTable, this constructor is public.
         */
        public ApiResponseMappingsTable() {
            super(ID,
                    "Define local attributes to include in the attribute contract, and map them to a value from the PingOne Risk Management response payload using JSON Pointer (RFC 6901) syntax. Click 'Add a new row ...' to add multiple entries.",
                    ROW);

            // The row validator is handed both the row being edited and the full configuration, so
            // it can compare the row against the table's saved rows.
            addValidator(new EnhancedRowValidator() {

                @Override
                public void validate(FieldList fieldsInRow, Configuration configuration) throws ValidationException {
                    // ID here is this table's own ID, so the check runs against the saved
                    // response-mapping rows, not the user attributes table.
                    Table apiResponseMappingsTable = configuration.getTable(ID);
                    String localAttribute = fieldsInRow.getFieldValue(LOCAL_ATTRIBUTE_COLUMN_HEADER);
                    // The comparison is an exact, case-sensitive equals, so "riskLevel" and
                    // "RiskLevel" are not treated as duplicates.
                    Predicate<Row> isDuplicate = row -> localAttribute.equals(row.getFieldValue(LOCAL_ATTRIBUTE_COLUMN_HEADER));
                    // Rejecting duplicates here matters because getApiResponseMappings collects
                    // with toMap, which throws IllegalStateException on a repeated key.
                    if (ValidatorUtil.duplicates(apiResponseMappingsTable, isDuplicate)) {
                        throw new ValidationException("Local attributes must be unique.");
                    }
                }

                // The table-level overload does nothing; all checking happens in the row overload
                // above.
                @Override
                public void validate(FieldList fieldList) throws ValidationException {
                    // Not implemented since we use row validation
                }
            });
        }

        /**
         * Maps each local attribute name to its JSON Pointer string; for example, a row
         * "riskLevel" with "/result/level" gives the entry riskLevel → "/result/level". Duplicate
         * local names make toMap throw IllegalStateException, which the row validator above guards
         * against.
         */
        public static Map<String, String> getApiResponseMappings(Configuration configuration) {
            return configuration.getTable(ID).getRows().stream()
                    .collect(Collectors.toMap(row -> row.getFieldValue(LOCAL_ATTRIBUTE_COLUMN_HEADER),
                            row -> row.getFieldValue(PINGONE_RISK_API_ATTRIBUTE_MAPPING_COLUMN_HEADER)));
        }
    }

    public static class EnvIdField extends TextFieldDescriptor {

        public static final String LABEL = "Environment ID";

        public EnvIdField() {
            super(LABEL, "Your PingOne environment ID.");
            addValidator(new RequiredFieldValidator());
        }

        /**
         * Returns the stored text exactly as saved, with no trimming, unlike getRiskPolicySetId.
         */
        public static String getEnvId(Configuration configuration) {
            return configuration.getFieldValue(LABEL);
        }
    }

    public static class ClientIdField extends TextFieldDescriptor {

        public static final String LABEL = "PingFederate Connection Client ID";

        public ClientIdField() {
            super(LABEL, "The client ID for your PingFederate connection in PingOne.");
            addValidator(new RequiredFieldValidator());
        }

        public static String getClientId(Configuration configuration) {
            return configuration.getFieldValue(LABEL);
        }
    }

    public static class ClientSecretField extends TextFieldDescriptor {

        public static final String LABEL = "PingFederate Connection Client Secret";

        public ClientSecretField() {
            super(LABEL, "The client secret for your PingFederate connection in PingOne.", true);
            addValidator(new RequiredFieldValidator());
        }

        public static String getClientSecret(Configuration configuration) {
            return configuration.getFieldValue(LABEL);
        }
    }

    public static class RegionField extends SelectFieldDescriptor {

        public static final String LABEL = "Region";

        /**
         * One option per Region constant, in declaration order. Each option shows the region's
         * display name but stores its short value, such as "na", "eu" or "asia".
         */
        private static final List<AbstractSelectionFieldDescriptor.OptionValue> OPTION_VALUES = Arrays.stream(Region.values())
                .map(region -> new AbstractSelectionFieldDescriptor.OptionValue(region.getName(), region.getValue()))
                .collect(Collectors.toList());

        public RegionField() {
            super(LABEL, "The region shown in your environment properties on the PingOne console. This determines which PingOne API service endpoints are used.", OPTION_VALUES);
            // The stored default is "na", the value of NORTH_AMERICA, not its display name.
            setDefaultValue(Region.NORTH_AMERICA.getValue());
        }

        /**
         * Region.fromValue returns null when the stored value matches no constant, so callers
         * receive null rather than an exception; for example, "eu" yields EUROPEAN_UNION.
         */
        public static Region getRegion(Configuration configuration) {
            String value = configuration.getFieldValue(LABEL);
            return Region.fromValue(value);
        }
    }

    public static class RiskPolicySetIdField extends TextFieldDescriptor {

        public static final String LABEL = "Risk Policy ID";

        /**
         * This is the only connection text field here without RequiredFieldValidator, so it may be
         * left blank.
         */
        public RiskPolicySetIdField() {
            super(LABEL, "The risk policy used by PingOne for the risk evaluation on transactions. Overrides the environment and global default policy selections.");
        }

        /**
         * Leading and trailing spaces are trimmed off the ID, unlike the other text getters in
         * this class, so "  abc " is returned as "abc".
         */
        public static String getRiskPolicySetId(Configuration configuration) {
            return configuration.getFieldValue(LABEL).trim();
        }
    }

    public static class IncludeDeviceProfileField extends CheckBoxFieldDescriptor {

        public static final String LABEL = "Include Device Profile";

        public IncludeDeviceProfileField() {
            super(LABEL,
                    "When enabled, PingFederate will include a device profile in the risk evaluation.");
            // Defaults to checked, so a new adapter instance includes a device profile unless this
            // is turned off.
            setDefaultValue(true);
            addValidator(new RequiredFieldValidator());
        }

        public static boolean isIncludeDeviceProfile(Configuration configuration) {
            return configuration.getBooleanFieldValue(LABEL);
        }
    }

    public static class DeviceProfilingMethodField extends RadioGroupFieldDescriptor {

        public static final String LABEL = "Device Profiling Method";

        /**
         * These display strings are also the stored values, so getDeviceProfilingMethod returns
         * one of them verbatim, and callers must compare against these exact texts.
         */
        private static final String[] OPTION_VALUES = new String[]{"Captured by this adapter", "Captured by a previous adapter"};

        private DeviceProfilingMethodField() {
            super(LABEL,
                    "When 'Include Device Profile' is enabled, this setting determines whether the adapter will collect the device profile itself, or look for a device profile provided by another adapter that appears earlier in the authentication flow.\n" +
                            "If you manually added the device profiling script to an authentication page, select 'Captured by a previous adapter'.\n" +
                            "Otherwise, select 'Captured by this adapter'.",
                    OPTION_VALUES);
            // The default must equal one of OPTION_VALUES character for character, or no radio
            // button starts out selected.
            setDefaultValue("Captured by this adapter");
        }

        public static String getDeviceProfilingMethod(Configuration configuration) {
            return configuration.getFieldValue(LABEL);
        }
    }

    public static class DeviceProfilingTimeoutField extends TextFieldDescriptor {

        public static final String LABEL = "Device Profiling Timeout";

        private DeviceProfilingTimeoutField() {
            super(LABEL,
                    "The amount of time in milliseconds that PingFederate waits for the device profiling script to collect device details. Applies only if '" + DeviceProfilingMethodField.LABEL + "' is 'Captured by this adapter'.");
            addValidator(new RequiredFieldValidator());
            addValidator(new IntegerValidator());
            // The default comes from Constants and must be text that IntegerValidator accepts,
            // because getDeviceProfilingTimeout later reads it with getIntFieldValue.
            setDefaultValue(Constants.DEFAULT_DEVICE_PROFILING_TIMEOUT);
        }

        /**
         * The stored text is read as an int. Required and integer validators are attached.
         */
        public static int getDeviceProfilingTimeout(Configuration configuration) {
            return configuration.getIntFieldValue(LABEL);
        }
    }

    public static class CookieNamePrefixField extends TextFieldDescriptor {

        public static final String LABEL = "Cookie Name Prefix";

        private CookieNamePrefixField() {
            super(LABEL,
                    "The name prefix of the cookie(s) that contains the device profile captured by a previous adapter. Applies only if '" + DeviceProfilingMethodField.LABEL + "' is 'Captured by a previous adapter'. The default value is pingone.risk.device.profile.");
            addValidator(new RequiredFieldValidator());
            // This default prefix is the same string that
            // PingOneRiskManagementAdapterTemplateSupport uses as its device-profile request
            // parameter name.
            setDefaultValue("pingone.risk.device.profile");
        }

        public static String getCookieNamePrefix(Configuration configuration) {
            return configuration.getFieldValue(LABEL);
        }
    }

    public static class FailureModeField extends RadioGroupFieldDescriptor {

        public static final String LABEL = "Failure Mode";

        /**
         * Only the first option makes FallbackValueField matter; choosing "Fail" leaves the
         * fallback value unused. Callers compare against these exact strings.
         */
        private static final String[] OPTION_VALUES = new String[]{"Continue with fallback policy decision", "Fail"};

        private FailureModeField() {
            super(LABEL,
                    "When PingOne Risk Management is unavailable or an error occurs, this setting determines whether the user's sign-on attempt should fail or continue with a pre-determined policy decision.",
                    OPTION_VALUES);
            setDefaultValue("Continue with fallback policy decision");
        }

        public static String getFailureMode(Configuration configuration) {
            return configuration.getFieldValue(LABEL);
        }
    }

    public static class FallbackValueField extends TextFieldDescriptor {

        public static final String LABEL = "Fallback Policy Decision Value";

        private FallbackValueField() {
            super(LABEL,
                    "The risk result (for example, \"MEDIUM\", \"HIGH\", or \"unknown\") to use in the authentication policy when the PingOne Risk Management service is unavailable or an error occurs, and '" + FailureModeField.LABEL + "' is set to 'Continue with fallback policy decision'.");
            // The default is the text form of Result.Level.MEDIUM. The field itself has no
            // validator, so any free text can be saved as the fallback result.
            setDefaultValue(Result.Level.MEDIUM.toString());
        }

        public static String getFallbackValue(Configuration configuration) {
            return configuration.getFieldValue(LABEL);
        }
    }

    public static class RequestTimeoutField extends TextFieldDescriptor {

        public static final String LABEL = "API Request Timeout";

        private RequestTimeoutField() {
            super(LABEL,
                    "The amount of time in milliseconds that PingFederate allows when establishing a connection with PingOne or waiting for a response to a request. A value of 0 disables the timeout. A negative value uses the PingFederate system defaults.");
            addValidator(new RequiredFieldValidator());
            addValidator(new IntegerValidator());
            setDefaultValue(Constants.DEFAULT_REQUEST_TIMEOUT_IN_MILLIS);
        }

        /**
         * Reads the stored text as an int. IntegerValidator ensures this succeeds for saved
         * configurations, and 0 and negative values pass through unchanged.
         */
        public static int getRequestTimeout(Configuration configuration) {
            return configuration.getIntFieldValue(LABEL);
        }
    }

    public static class ProxySettingsField extends RadioGroupFieldDescriptor {

        public static final String LABEL = "Proxy Settings";

        /**
         * "Custom" is the exact string that ProxyConfigurationValidator compares against before it
         * requires a host and port.
         */
        private static final String[] OPTION_VALUES = new String[]{"No Proxy", "System Defaults", "Custom"};

        private ProxySettingsField() {
            super(LABEL, "Defines proxy settings for outbound HTTP requests.", OPTION_VALUES);
            setDefaultValue("System Defaults");
        }

        public static String getProxySettings(Configuration configuration) {
            return configuration.getFieldValue(LABEL);
        }
    }

    public static class ProxyHostField extends TextFieldDescriptor {

        public static final String LABEL = "Custom Proxy Host";


        private ProxyHostField() {
            // No field-level validator is attached. Presence is enforced only by
            // ProxyConfigurationValidator, and only when the proxy mode is Custom.
            super(LABEL, "The proxy server hostname to use when '" + ProxySettingsField.LABEL + "' is set to 'Custom'.");
        }

        public static String getProxyHost(Configuration configuration) {
            return configuration.getFieldValue(LABEL);
        }
    }

    public static class ProxyPortField extends TextFieldDescriptor {

        public static final String LABEL = "Custom Proxy Port";

        private ProxyPortField() {
            super(LABEL, "The proxy server port to use when '" + ProxySettingsField.LABEL + "' is set to 'Custom'.");
            // Limits the port to 1–65535 inclusive. ProxyConfigurationValidator treats a port read
            // as 0 as missing when the mode is Custom.
            addValidator(new IntegerValidator(1, 65535), true);
        }

        /**
         * ProxyConfigurationValidator relies on this getter, treating a returned 0 as "no port
         * configured".
         */
        public static int getProxyPort(Configuration configuration) {
            return configuration.getIntFieldValue(LABEL);
        }
    }

    public static class TestConnectionActionDescriptor extends ActionDescriptor {

        /**
         * Binds the button label and help text to a single TestConnectionAction instance, created
         * once along with this static descriptor.
         */
        private TestConnectionActionDescriptor() {
            super("Test PingOne Risk Management connection",
                    "Perform a test connection to PingOne Risk Management to validate your configuration.",
                    new TestConnectionAction());
        }
    }

    public static class GetRiskPolicySetsActionDescriptor extends ActionDescriptor {

        /**
         * Binds the "Get risk policies" button to a single GetRiskPolicySetsAction instance,
         * shared through the static descriptor.
         */
        private GetRiskPolicySetsActionDescriptor() {
            super("Get risk policies", "Get available risk policies from PingOne Risk Management.", new GetRiskPolicySetsAction());
        }
    }
}
