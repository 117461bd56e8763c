/*
 * Defines the PingOne Risk adapter's PingFederate admin screen and reads saved values back out of
 * a Configuration. Each nested descriptor class defines one field, table or action, and many carry
 * a static getter that looks the value up by the same display name passed to super, so the two
 * strings must stay identical. At class load, reflection records whether the running platform
 * offers the PingOne Environment field descriptor and a setDefaultForLegacyConfig method.
 * makeAdapterConfigurationGuiDescriptor combines the first flag with the configuration being
 * edited to show either the environment-based connection with a risk policy picker or the
 * deprecated environment ID, region, client and policy fields. It then adds the advanced fields,
 * tables, cross-field validators and action buttons.
 */
package com.teltatec.adapters.pingone.risk;

import com.teltatec.adapters.pingone.risk.api.model.Result;
import com.teltatec.adapters.pingone.risk.configuration.GetRiskPredictorsAction;
import com.teltatec.adapters.pingone.risk.shade.com.teltatec.util.JsonPointerValidator;
import com.teltatec.adapters.pingone.risk.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.pingone.risk.validator.PredictorAttributeMappingValidator;
import com.teltatec.adapters.pingone.risk.validator.TableUniqueKeyValidator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Field;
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

/**
 * The configuration for this adapter.
 */
public class PingOneRiskManagementAdapterConfiguration {

    /**
     * Set once in the static block below and read by makeAdapterConfigurationGuiDescriptor to
     * choose between the environment-based fields and the deprecated connection fields.
     */
    private static boolean supportsPingOneEnvironmentFieldDescriptor = false;

    static {
        try {
            // Only the class's presence matters here; the instance itself is built later,
            // reflectively, in PingOneEnvironmentField.newPingOneEnvironmentField.
            Class.forName("org.sourceid.saml20.adapter.gui.PingOneEnvironmentFieldDescriptor");
            supportsPingOneEnvironmentFieldDescriptor = true;
        } catch (ClassNotFoundException ignored) {
            supportsPingOneEnvironmentFieldDescriptor = false;
        }
    }

    /**
     * Guards the calls to setDefaultForLegacyConfig in RegionField and DeviceProfilingScriptField.
     */
    private static boolean isSetDefaultForLegacyConfigPresent = false;
    static {
        // getMethods returns public methods, inherited ones included, and only the method name is
        // compared; parameter types are not checked.
        Method[] methods = FieldDescriptor.class.getMethods();
        if (Arrays.stream(methods).anyMatch(method -> "setDefaultForLegacyConfig".equals(method.getName())))
            isSetDefaultForLegacyConfigPresent = true;
    }

    /**
     * These descriptors are built once at class load and the same instances go into every
     * descriptor this class returns; RegionField and PingOneRiskPolicyField are instead created
     * per call because their defaults depend on the configuration being edited.
     */
    private static final OptionalUserAttributesTable OPTIONAL_USER_ATTRIBUTES_TABLE = new OptionalUserAttributesTable();
    private static final OptionalPredictorsTable OPTIONAL_PREDICTORS_TABLE = new OptionalPredictorsTable();
    private static final ApiResponseMappingsTable API_RESPONSE_MAPPINGS_TABLE = new ApiResponseMappingsTable();

    /**
     * Public so other code can refer to the connection field instances directly.
     */
    public static final EnvIdField ENV_ID_FIELD = new EnvIdField();
    public static final ClientIdField CLIENT_ID_FIELD = new ClientIdField();
    public static final ClientSecretField CLIENT_SECRET_FIELD = new ClientSecretField();
    private static final RiskPolicySetIdField RISK_POLICY_SET_ID_FIELD = new RiskPolicySetIdField();

    private static final IncludeDeviceProfileField INCLUDE_DEVICE_PROFILE_FIELD = new IncludeDeviceProfileField();
    private static final DeviceProfilingMethodField DEVICE_PROFILING_METHOD_FIELD = new DeviceProfilingMethodField();
    private static final DeviceProfilingTimeoutField DEVICE_PROFILING_TIMEOUT_FIELD = new DeviceProfilingTimeoutField();
    private static final CookieNamePrefixField COOKIE_NAME_PREFIX_FIELD = new CookieNamePrefixField();
    private static final FailureModeField FAILURE_MODE_FIELD = new FailureModeField();
    private static final FallbackValueField FALLBACK_VALUE_FIELD = new FallbackValueField();

    private static final RiskPolicyOverrideField RISK_POLICY_OVERRIDE_FIELD = new RiskPolicyOverrideField();

    private static final DeviceProfilingScriptField DEVICE_PROFILING_SCRIPT_FIELD = new DeviceProfilingScriptField();
    private static final RequestTimeoutField REQUEST_TIMEOUT_FIELD = new RequestTimeoutField();
    private static final ProxySettingsField PROXY_SETTINGS_RADIO_GROUP_FIELD = new ProxySettingsField();
    private static final ProxyHostField PROXY_HOST_FIELD = new ProxyHostField();
    private static final ProxyPortField PROXY_PORT_FIELD = new ProxyPortField();

    private static final TestConnectionActionDescriptor TEST_CONNECTION_ACTION_DESCRIPTOR = new TestConnectionActionDescriptor();

    private static final GetRiskPolicySetsActionDescriptor GET_RISK_POLICY_SETS_ACTION_DESCRIPTOR = new GetRiskPolicySetsActionDescriptor();

    private static final GetRiskPredictorsActionDescriptor GET_RISK_PREDICTORS_ACTION_DESCRIPTOR = new GetRiskPredictorsActionDescriptor();

    public static class IncomingAttributeNameField extends TextFieldDescriptor {
        private IncomingAttributeNameField() {
            super("Incoming Attribute Name", null);
            addValidator(new RequiredFieldValidator());
        }
    }

    public static class UserAttributeField extends SelectFieldDescriptor {
        /**
         * The list holds only the SELECT_ONE placeholder and USER_GROUPS, so USER_GROUPS is the
         * only real attribute a row can map to.
         */
        private static final List<AbstractSelectionFieldDescriptor.OptionValue> OPTION_VALUES = Arrays.asList(
            new AbstractSelectionFieldDescriptor.OptionValue(SelectFieldDescriptor.SELECT_ONE.getName(), SelectFieldDescriptor.SELECT_ONE.getValue()),
            new AbstractSelectionFieldDescriptor.OptionValue(OptionalUserAttribute.USER_GROUPS.getName(), OptionalUserAttribute.USER_GROUPS.getValue())
        );

        private UserAttributeField() {
            super("PingOne Risk Management Attribute", null, OPTION_VALUES);
            setLabel("PingOne Risk Attribute");
        }
    }

    /**
     * Each row pairs an incoming attribute name with a PingOne Risk user attribute; the whole
     * table is checked by OptionalUserAttributesValidator.
     */
    public static class OptionalUserAttributesTable extends TableDescriptor {
        private static final List<FieldDescriptor> ROW = Arrays.asList(new FieldDescriptor[] {
            new IncomingAttributeNameField(),
            new UserAttributeField()
        });

        private OptionalUserAttributesTable() {
            super("Additional User Attributes (optional)", "Optionally, you can send additional attributes to PingOne Risk for verification. To populate these parameters, map them to attributes that are passed to this adapter instance from any source that appears earlier in your PingFederate authentication policy.", ROW);
            addValidator(new OptionalUserAttributesValidator());
        }

        /**
         * Builds incoming name to attribute, for example a row ("memberOf", the USER_GROUPS value)
         * yields memberOf -> USER_GROUPS. The table must exist in the configuration.
         * Collectors.toMap throws IllegalStateException on a repeated incoming name and
         * NullPointerException if fromValue returns null.
         */
        public static Map<String, OptionalUserAttribute> getOptionalUserAttributesMapping(Configuration configuration) {
            return configuration.getTable("Additional User Attributes (optional)").getRows().stream()
                .collect(Collectors.toMap(
                        row -> row.getFieldValue("Incoming Attribute Name"),
                        row -> OptionalUserAttribute.fromValue(row.getFieldValue("PingOne Risk Management Attribute"))
                ));
        }
    }

    public static class LocalPredictorAttributeField extends TextFieldDescriptor {
        private LocalPredictorAttributeField() {
            super("Incoming Attribute Name", "The PingFederate authentication policy attribute used to populate the PingOne Risk attribute.");
            addValidator(new RequiredFieldValidator());
        }
    }

    public static class RiskPredictorNameField extends TextFieldDescriptor {
        private RiskPredictorNameField() {
            super("PingOne Risk Attribute", "The PingOne Risk attribute that will be assessed in the risk policy, such as ${event.isManaged}. ");
            addValidator(new RequiredFieldValidator());
        }
    }

    public static class OptionalPredictorsTable extends TableDescriptor {
        private static final List<FieldDescriptor> ROW = Arrays.asList(new FieldDescriptor[] {
            new LocalPredictorAttributeField(),
            new RiskPredictorNameField()
        });

        private OptionalPredictorsTable() {
            super("Additional Risk Predictors (optional)", "Optionally, you can send risk predictors to PingOne Risk for evaluation. To populate these PingOne Risk Predictors, map them to attributes that are passed to this adapter instance from any source that appears earlier in your PingFederate authentication policy. ", ROW);
            // The table name passed to each validator must match this table's own name so that it
            // inspects these rows; uniqueness is checked separately for each column.
            addValidator(new TableUniqueKeyValidator("Additional Risk Predictors (optional)", "Incoming Attribute Name"));
            addValidator(new TableUniqueKeyValidator("Additional Risk Predictors (optional)", "PingOne Risk Attribute"));
            addValidator(new PredictorAttributeMappingValidator("Additional Risk Predictors (optional)", "PingOne Risk Attribute"));
        }

        /**
         * Unlike the other two mapping readers, this one checks for a missing table and then
         * returns an empty, immutable map. Example: rows (isManaged, ${event.isManaged}) and (ip,
         * ${event.ip}) give a two-entry map keyed by the incoming attribute name.
         */
        public static Map<String, String> getOptionalPredictorsMapping(Configuration configuration) {
            if (null != configuration.getTable("Additional Risk Predictors (optional)")) {
                return configuration.getTable("Additional Risk Predictors (optional)").getRows().stream()
                    .collect(Collectors.toMap(
                        row -> row.getFieldValue("Incoming Attribute Name"),
                        row -> row.getFieldValue("PingOne Risk Attribute")
                    ));
            } else {
                return Collections.emptyMap();
            }
        }
    }

    public static class LocalAttributeField extends TextFieldDescriptor {
        private LocalAttributeField() {
            super("Local Attribute", null);
            addValidator(new RequiredFieldValidator());
        }
    }

    public static class ApiAttributeMappingField extends TextFieldDescriptor {
        private ApiAttributeMappingField() {
            super("PingOne Risk API Attribute Mapping", null);
            // The mapping column has no RequiredFieldValidator; it is checked only against JSON
            // Pointer syntax.
            addValidator(new JsonPointerValidator());
        }
    }

    public static class ApiResponseMappingsTable extends TableDescriptor {
        private static final List<FieldDescriptor> ROW = Arrays.asList(new FieldDescriptor[] {
            new LocalAttributeField(),
            new ApiAttributeMappingField()
        });

        public ApiResponseMappingsTable() {
            super(
                    "PingOne Risk API Response Mappings (optional)",
                    "Define local attributes to include in the attribute contract, and map them to a value from the PingOne Risk response payload using JSON Pointer (RFC 6901) syntax. Click 'Add a new row ...' to add multiple entries.",
                    ROW
            );
            // A row validator cannot see the other rows on its own, so the configuration-aware
            // overload fetches the whole table from the configuration and compares this row's
            // Local Attribute with every row.
            addValidator(new EnhancedRowValidator() {
                @Override
                public void validate(FieldList fieldsInRow, Configuration configuration) throws ValidationException {
                    Table apiResponseMappingsTable = configuration.getTable("PingOne Risk API Response Mappings (optional)");
                    String localAttribute = fieldsInRow.getFieldValue("Local Attribute");
                    // The predicate also matches the row being validated, so
                    // ValidatorUtil.duplicates receives the full table and decides how many
                    // matches count as a repeat.
                    Predicate<Row> isDuplicate = row -> localAttribute.equals(row.getFieldValue("Local Attribute"));
                    if (ValidatorUtil.duplicates(apiResponseMappingsTable, isDuplicate))
                        throw new ValidationException("Local attributes must be unique.");
                }

                // Left empty because uniqueness needs the full table, which only the overload
                // above receives.
                @Override
                public void validate(FieldList fieldList) throws ValidationException {

                }
            });
        }

        /**
         * Returns local attribute to JSON Pointer, for example "riskLevel" -> "/result/level". The
         * table must be present. A repeated Local Attribute would make toMap throw
         * IllegalStateException; the row validator above rejects such tables when they are saved.
         */
        public static Map<String, String> getApiResponseMappings(Configuration configuration) {
            return configuration.getTable("PingOne Risk API Response Mappings (optional)").getRows().stream()
                .collect(Collectors.toMap(
                        row -> row.getFieldValue("Local Attribute"),
                        row -> row.getFieldValue("PingOne Risk API Attribute Mapping")
                ));
        }

    }

    /**
     * Not itself a descriptor: the real field class is looked up by name because it may be absent
     * on the running platform.
     */
    public static class PingOneEnvironmentField {
        /**
         * Call only when supportsPingOneEnvironmentFieldDescriptor is true. The constructor is
         * found by its (String, String) signature and given the field name and help text, and any
         * reflection failure surfaces as IllegalStateException.
         */
        public static FieldDescriptor newPingOneEnvironmentField() {
            try {
                Class<?> pingOneEnvironmentFieldClass = Class.forName("org.sourceid.saml20.adapter.gui.PingOneEnvironmentFieldDescriptor");
                Constructor<?> pingOneEnvironmentFieldConstructor = pingOneEnvironmentFieldClass.getConstructor(String.class, String.class);
                return (FieldDescriptor) pingOneEnvironmentFieldConstructor.newInstance("PingOne Environment","Your PingOne environment. Create connections in System > External Systems > PingOne Connections.");
            }
            catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                // Only called after the descriptor class was found
                throw new IllegalStateException(e);
            }
        }

        public static String getPingOneEnvironment(Configuration configuration) {
            return configuration.getFieldValue("PingOne Environment");
        }

        /**
         * Uses isNotEmpty, so a whitespace-only value counts as configured, while the legacy
         * isConfigured checks use isNotBlank. A null configuration gives false, which the save
         * validator relies on for new instances.
         */
        public static boolean isConfigured(Configuration configuration) {
            return configuration != null && StringUtils.isNotEmpty(getPingOneEnvironment(configuration));
        }
    }

    /**
     * Constructed with no option list here; its default is the currently effective policy ID, so
     * an instance that only has the deprecated Risk Policy ID preselects that value.
     */
    public static class PingOneRiskPolicyField extends SelectFieldDescriptor {
        public PingOneRiskPolicyField(Configuration configuration) {
            super("PingOne Risk Policy",
                    "The risk policy used by PingOne for the risk evaluation. Overrides the environment and global default policy selections. This list is populated when you select a PingOne Environment.");
            String defaultValue = getRiskPolicyId(configuration);
            setDefaultValue(defaultValue);
            setDefaultForLegacyConfig(defaultValue);
        }

        /**
         * Returns null for a null configuration. Otherwise the new field's value wins; only when
         * it is null is the deprecated Risk Policy ID read, trimmed. Example: no "PingOne Risk
         * Policy" value and a Risk Policy ID of " abc " gives "abc". An empty string, not being
         * null, is returned as is.
         */
        public static String getRiskPolicyId(Configuration configuration) {
            String value;
            if (configuration == null) {
                value = null;
            } else {
                value = configuration.getFieldValue("PingOne Risk Policy");
                if (value == null) {
                    value = RiskPolicySetIdField.getRiskPolicySetId(configuration);
                }
            }
            return value;
        }
    }



    /**
     * The private constructor sets only the description; the public one adds
     * RequiredFieldValidator, and hiddenInstance uses the private one so a blank hidden copy does
     * not fail the required check.
     */
    public static class EnvIdField extends TextFieldDescriptor {
        private EnvIdField(String description) {
            super("Environment ID", description);
        }
        public EnvIdField() {
            this("Your PingOne environment ID.");
            addValidator(new RequiredFieldValidator());
        }
        /**
         * Hidden copies are added when the environment field is in use, so values saved under the
         * deprecated name still appear in the submitted configuration.
         */
        public static EnvIdField hiddenInstance() {
            EnvIdField envIdField = new EnvIdField("Your PingOne environment ID. Deprecated. Replaced by 'PingOne Environment'.");
            envIdField.setHidden(true);
            return envIdField;
        }

        /**
         * Trims surrounding whitespace and passes null through; a null configuration throws, so
         * callers that may hold one use isConfigured instead.
         */
        public static String getEnvId(Configuration configuration) {
            String value = configuration.getFieldValue("Environment ID");
            return value != null ? value.trim() : null;
        }

        /**
         * True only for a non-null configuration whose trimmed value has at least one character.
         */
        public static boolean isConfigured(Configuration configuration) {
            return configuration != null && StringUtils.isNotBlank(getEnvId(configuration));
        }
    }
    public static class ClientIdField extends TextFieldDescriptor {
        private ClientIdField(String description) {
            super("PingFederate Connection Client ID", description);
        }
        public ClientIdField() {
            this("The client ID for your PingFederate connection in PingOne.");
            addValidator(new RequiredFieldValidator());
        }

        public static ClientIdField hiddenInstance() {
            ClientIdField clientIdField = new ClientIdField("The client ID for your PingFederate connection in PingOne. Deprecated. Replaced by 'PingOne Environment'.");
            clientIdField.setHidden(true);
            return clientIdField;
        }

        public static String getClientId(Configuration configuration) {
            String value = configuration.getFieldValue("PingFederate Connection Client ID");
            return value != null ? value.trim() : null;
        }

        public static boolean isConfigured(Configuration configuration) {
            return configuration != null && StringUtils.isNotBlank(getClientId(configuration));
        }
    }
    public static class ClientSecretField extends TextFieldDescriptor {
        private ClientSecretField(String description) {
            // The third argument marks the field as encrypted, so the admin UI masks the secret.
            super("PingFederate Connection Client Secret", description, true);
        }
        public ClientSecretField() {
            this("The client secret for your PingFederate connection in PingOne.");
            addValidator(new RequiredFieldValidator());
        }

        public static ClientSecretField hiddenInstance() {
            ClientSecretField clientSecretField = new ClientSecretField("The client secret for your PingFederate connection in PingOne. Deprecated. Replaced by 'PingOne Environment'.");
            clientSecretField.setHidden(true);
            return clientSecretField;
        }

        public static String getClientSecret(Configuration configuration) {
            String value = configuration.getFieldValue("PingFederate Connection Client Secret");
            return value != null ? value.trim() : null;
        }

        public static boolean isConfigured(Configuration configuration) {
            return configuration != null && StringUtils.isNotBlank(getClientSecret(configuration));
        }
    }

    public static class RegionField extends SelectFieldDescriptor {
        /**
         * One option per Region constant, in declaration order, using each region's name as label
         * and value as stored value.
         */
        private static final List<AbstractSelectionFieldDescriptor.OptionValue> OPTION_VALUES = Arrays.stream(Region.values())
            .map(region -> new AbstractSelectionFieldDescriptor.OptionValue(region.getName(), region.getValue()))
            .collect(Collectors.toList());

        private RegionField(String description) {
            super("Region", description, OPTION_VALUES);
        }
        /**
         * The default is the region already stored in the configuration, or Region.getDefault()
         * when the configuration is null. RequiredFieldValidator is added only here, not to the
         * hidden copy.
         */
        public RegionField(Configuration configuration) {
            this("The region shown in your environment properties on the PingOne console. This determines which PingOne API service endpoints are used.");
            Region region = getRegion(configuration);
            setDefaultValue(region.getValue());
            // Skipped when the platform lacks the method, since FieldDescriptor would not have it
            // to call.
            if (isSetDefaultForLegacyConfigPresent) {
                setDefaultForLegacyConfig(region.getValue());
            }
            addValidator(new RequiredFieldValidator());
        }

        public static RegionField hiddenInstance() {
            RegionField regionField = new RegionField("The region shown in your environment properties on the PingOne console. This determines which PingOne API service endpoints are used. Deprecated. Replaced by 'PingOne Environment'.");
            regionField.setHidden(true);
            return regionField;
        }

        /**
         * A null configuration gives the default region; otherwise the stored string, possibly
         * null, is handed to Region.fromValue to resolve.
         */
        public static Region getRegion(Configuration configuration) {
            Region region;
            if (configuration == null) {
                region = Region.getDefault();
            } else {
                String value = configuration.getFieldValue("Region");
                region = Region.fromValue(value);
            }
            return region;
        }

        /**
         * Checks the raw stored string rather than getRegion, since getRegion always yields some
         * region.
         */
        public static boolean isConfigured(Configuration configuration) {
            return configuration != null && StringUtils.isNotBlank(configuration.getFieldValue("Region"));
        }
    }

    /**
     * True only when all four connection settings are non-blank; the deprecated Risk Policy ID is
     * not required. The save validator in makeAdapterConfigurationGuiDescriptor uses this to
     * decide whether a configuration without a PingOne Environment can still be saved.
     */
    public static boolean legacyPingOneFieldsAreConfigured(Configuration configuration) {
        return
                EnvIdField.isConfigured(configuration) &&
                RegionField.isConfigured(configuration) &&
                ClientIdField.isConfigured(configuration) &&
                ClientSecretField.isConfigured(configuration);
    }

    /**
     * Has no RequiredFieldValidator, so the policy ID may be left empty in either the visible or
     * the hidden form.
     */
    public static class RiskPolicySetIdField extends TextFieldDescriptor {
        private RiskPolicySetIdField(String description) {
            super("Risk Policy ID", description);
        }
        public RiskPolicySetIdField() {
            this("The risk policy used by PingOne for the risk evaluation. Overrides the environment and global default policy selections.");
        }

        public static RiskPolicySetIdField hiddenInstance() {
            RiskPolicySetIdField riskPolicySetIdField = new RiskPolicySetIdField("The risk policy used by PingOne for the risk evaluation. Overrides the environment and global default policy selections. Deprecated. Replaced by 'PingOne Risk Policy'.");
            riskPolicySetIdField.setHidden(true);
            return riskPolicySetIdField;
        }

        public static String getRiskPolicySetId(Configuration configuration) {
            String value = configuration.getFieldValue("Risk Policy ID");
            return value != null ? value.trim() : null;
        }
    }

    public static class IncludeDeviceProfileField extends CheckBoxFieldDescriptor {
        public IncludeDeviceProfileField() {
            super("Include Device Profile", "When enabled, PingFederate will include a device profile in the risk evaluation.");
            // New instances include a device profile unless the box is cleared;
            // getBooleanFieldValue reads the stored state back.
            setDefaultValue(true);
            addValidator(new RequiredFieldValidator());
        }

        public static boolean isIncludeDeviceProfile(Configuration configuration) {
            return configuration.getBooleanFieldValue("Include Device Profile");
        }
    }

    public static class DeviceProfilingMethodField extends RadioGroupFieldDescriptor {
        /**
         * Callers of getDeviceProfilingMethod receive these exact strings, so changing them
         * changes what stored configurations hold and what code comparing against them sees.
         */
        private static final String[] OPTION_VALUES = { "Captured by this adapter", "Captured by a previous adapter" };

        private DeviceProfilingMethodField() {
            super("Device Profiling Method", "When 'Include Device Profile' is enabled, this setting determines whether the adapter will collect the device profile itself, or look for a device profile provided by another adapter that appears earlier in the authentication flow.\nIf you manually added the device profiling script to an authentication page, select 'Captured by a previous adapter'.\nOtherwise, select 'Captured by this adapter'.", OPTION_VALUES);
            setDefaultValue("Captured by this adapter");
        }

        public static String getDeviceProfilingMethod(Configuration configuration) {
            return configuration.getFieldValue("Device Profiling Method");
        }
    }

    public static class DeviceProfilingTimeoutField extends TextFieldDescriptor {
        private DeviceProfilingTimeoutField() {
            super("Device Profiling Timeout", "The amount of time in milliseconds that PingFederate waits for the device profiling script to collect device details. Applies only if 'Device Profiling Method' is 'Captured by this adapter'.");
            addValidator(new RequiredFieldValidator());
            // The default of 5000 ms is 5 seconds. The value must be a non-negative integer.
            addValidator(new IntegerValidator(0, Integer.MAX_VALUE));
            // The default comes from Constants; the value is read back as an int by
            // getIntFieldValue.
            setDefaultValue(Constants.DEFAULT_DEVICE_PROFILING_TIMEOUT);
        }

        public static int getDeviceProfilingTimeout(Configuration configuration) {
            return configuration.getIntFieldValue("Device Profiling Timeout");
        }
    }

    public static class CookieNamePrefixField extends TextFieldDescriptor {
        private CookieNamePrefixField() {
            super("Cookie Name Prefix", "The name prefix of the cookie(s) that contains the device profile captured by a previous adapter. Applies only if 'Device Profiling Method' is 'Captured by a previous adapter'. The default value is pingone.risk.device.profile.");
            addValidator(new RequiredFieldValidator());
            // The same prefix is the default shown to the user, as stated in the field's help
            // text.
            setDefaultValue("pingone.risk.device.profile");
        }

        public static String getCookieNamePrefix(Configuration configuration) {
            return configuration.getFieldValue("Cookie Name Prefix");
        }
    }

    public static class FailureModeField extends RadioGroupFieldDescriptor {
        /**
         * The first option is the default; FallbackConfigurationValidator, added to the descriptor
         * below, validates the settings together.
         */
        private static final String[] OPTION_VALUES = { "Continue with fallback policy decision", "Fail" };

        private FailureModeField() {
            super("Failure Mode", "When PingOne Risk is unavailable or an error occurs, this setting determines whether the user's sign-on attempt should fail or continue with a pre-determined policy decision.", OPTION_VALUES);
            setDefaultValue("Continue with fallback policy decision");
        }

        public static String getFailureMode(Configuration configuration) {
            return configuration.getFieldValue("Failure Mode");
        }
    }

    public static class FallbackValueField extends TextFieldDescriptor {
        private FallbackValueField() {
            super("Fallback Policy Decision Value", "The risk result (for example, \"MEDIUM\", \"HIGH\", or \"unknown\") to use in the authentication policy when the PingOne Risk service is unavailable or an error occurs, and 'Failure Mode' is set to 'Continue with fallback policy decision'.");
            // The default is the text form of Result.Level.MEDIUM. The field itself has no
            // validator.
            setDefaultValue(Result.Level.MEDIUM.toString());
        }

        public static String getFallbackValue(Configuration configuration) {
            return configuration.getFieldValue("Fallback Policy Decision Value");
        }
    }

    /**
     * Optional and unvalidated; the value is the name of an attribute holding a policy ID, not the
     * ID itself.
     */
    public static class RiskPolicyOverrideField extends TextFieldDescriptor {
        private RiskPolicyOverrideField() {
            super("Risk Policy Override", "The attribute that contains the Risk policy ID to use when doing evaluations.");
        }

        public static String getFieldValue(Configuration configuration) {
            return configuration.getFieldValue("Risk Policy Override");
        }
    }

    public static class DeviceProfilingScriptField extends RadioGroupFieldDescriptor {
        private static final String[] OPTION_VALUES = { "Fingerprint JS", "Signals SDK" };

        private DeviceProfilingScriptField() {
            super("Device Profiling Script", "The script used to gather the client device profile.", OPTION_VALUES);
            // New instances default to Signals SDK, while Fingerprint JS is passed to
            // setDefaultForLegacyConfig when the platform offers it, so the two kinds of instance
            // start from different scripts.
            setDefaultValue("Signals SDK");
            if (isSetDefaultForLegacyConfigPresent) {
                setDefaultForLegacyConfig("Fingerprint JS");
            }
        }

        public static String getDeviceProfilingScript(Configuration configuration) {
            return configuration.getFieldValue("Device Profiling Script");
        }
    }

    public static class RequestTimeoutField extends TextFieldDescriptor {
        private RequestTimeoutField() {
            super("API Request Timeout", "The amount of time in milliseconds that PingFederate allows when establishing a connection with PingOne or waiting for a response to a request. The default value is '2000'. A value of 0 disables the timeout.");
            addValidator(new RequiredFieldValidator());
            // Zero is allowed and, per the help text, disables the timeout; negative or
            // non-integer input is rejected.
            addValidator(new IntegerValidator(0, Integer.MAX_VALUE));
            setDefaultValue(Constants.DEFAULT_REQUEST_TIMEOUT_IN_MILLIS);
        }

        public static int getRequestTimeout(Configuration configuration) {
            return configuration.getIntFieldValue("API Request Timeout");
        }
    }

    public static class ProxySettingsField extends RadioGroupFieldDescriptor {
        private static final String[] OPTION_VALUES = { "No Proxy", "System Defaults", "Custom" };

        private ProxySettingsField() {
            super("Proxy Settings", "Defines proxy settings for outbound HTTP requests.", OPTION_VALUES);
            // Host and port are separate fields; the rules tying them to the Custom choice are
            // checked by ProxyConfigurationValidator on the whole descriptor.
            setDefaultValue("System Defaults");
        }

        public static String getProxySettings(Configuration configuration) {
            return configuration.getFieldValue("Proxy Settings");
        }
    }

    public static class ProxyHostField extends TextFieldDescriptor {
        private ProxyHostField() {
            super("Custom Proxy Host", "The proxy server hostname to use when 'Proxy Settings' is set to 'Custom'.");
        }

        public static String getProxyHost(Configuration configuration) {
            return configuration.getFieldValue("Custom Proxy Host");
        }
    }

    public static class ProxyPortField extends TextFieldDescriptor {
        private ProxyPortField() {
            super("Custom Proxy Port", "The proxy server port to use when 'Proxy Settings' is set to 'Custom'.");
            // The true argument skips this check when the value is empty, so a blank port is
            // accepted by this field, while any value given must be an integer from 1 to 65535.
            addValidator(new IntegerValidator(1, 65535), true);
        }

        public static int getProxyPort(Configuration configuration) {
            return configuration.getIntFieldValue("Custom Proxy Port");
        }
    }

    /**
     * Each action descriptor binds one admin button to the action object that runs when it is
     * clicked.
     */
    public static class TestConnectionActionDescriptor extends ActionDescriptor {
        private TestConnectionActionDescriptor() {
            super("Test PingOne Risk connection", "Perform a test connection to PingOne Risk to validate your configuration.", new TestConnectionAction());
        }
    }

    public static class GetRiskPolicySetsActionDescriptor extends ActionDescriptor {
        private GetRiskPolicySetsActionDescriptor() {
            super("Get risk policies", "Get available risk policies from PingOne Risk.", new GetRiskPolicySetsAction());
        }
    }

    public static class GetRiskPredictorsActionDescriptor extends ActionDescriptor {
        private GetRiskPredictorsActionDescriptor() {
            super("Get risk predictors", "Get available risk predictor attributes from PingOne Risk.", new GetRiskPredictorsAction());
        }
    }

    /**
     * Builds the descriptor for a new adapter instance; a null configuration selects the
     * environment-based layout when the platform supports it.
     */
    public static AdapterConfigurationGuiDescriptor makeAdapterConfigurationGuiDescriptor() {
        return makeAdapterConfigurationGuiDescriptor(null);
    }

  /**
   * The configuration is the instance being edited, or null for a new one. It decides which
   * connection fields appear and is captured by the save validator below, which compares it with
   * the configuration being saved.
   */
  public static AdapterConfigurationGuiDescriptor makeAdapterConfigurationGuiDescriptor(Configuration configuration) {
    AdapterConfigurationGuiDescriptor adapterConfigurationGuiDescriptor = new AdapterConfigurationGuiDescriptor();

    adapterConfigurationGuiDescriptor.setDescription("The PingOne Risk Adapter sends device profile and transaction information to PingOne Risk. PingOne Risk evaluates the security risk and returns a risk level for the transaction. This allows PingFederate to make intelligent policy decisions based on risk level.");

        adapterConfigurationGuiDescriptor.addTable(OPTIONAL_USER_ATTRIBUTES_TABLE);
        adapterConfigurationGuiDescriptor.addTable(OPTIONAL_PREDICTORS_TABLE);
        adapterConfigurationGuiDescriptor.addTable(API_RESPONSE_MAPPINGS_TABLE);

  // When supported, the environment field is always added, even for a legacy instance that shows
  // the old fields below.
  if (supportsPingOneEnvironmentFieldDescriptor) {
            adapterConfigurationGuiDescriptor.addField(PingOneEnvironmentField.newPingOneEnvironmentField());

            // Show the risk policy selection for a new adapter instance, or when an
            // environment has been chosen with the PingOne Environment field.
            if (configuration == null || PingOneEnvironmentField.isConfigured(configuration)) {
                // Created per call because its default is read from this configuration; the
                // pre-render callback is added only together with this field.
                adapterConfigurationGuiDescriptor.addField(new PingOneRiskPolicyField(configuration));
                adapterConfigurationGuiDescriptor.addPreRenderCallback(new RiskPolicyPreRenderCallback());

                // Add hidden instances of all deprecated fields so that their values are preserved.
                adapterConfigurationGuiDescriptor.addField(EnvIdField.hiddenInstance());
                adapterConfigurationGuiDescriptor.addField(RegionField.hiddenInstance());
                adapterConfigurationGuiDescriptor.addField(ClientIdField.hiddenInstance());
                adapterConfigurationGuiDescriptor.addField(ClientSecretField.hiddenInstance());
                adapterConfigurationGuiDescriptor.addField(RiskPolicySetIdField.hiddenInstance());
            }
        }

        // Fall back to legacy fields only if there were no Environment details available,
        // i.e. we don't know which PingOne environment to generate a risk policy list for.
        if (!supportsPingOneEnvironmentFieldDescriptor || (configuration != null && !PingOneEnvironmentField.isConfigured(configuration))) {
            adapterConfigurationGuiDescriptor.addField(ENV_ID_FIELD);
            // A fresh RegionField defaults to the stored region; the other legacy fields reuse the
            // shared instances.
            adapterConfigurationGuiDescriptor.addField(new RegionField(configuration));
            adapterConfigurationGuiDescriptor.addField(CLIENT_ID_FIELD);
            adapterConfigurationGuiDescriptor.addField(CLIENT_SECRET_FIELD);
            adapterConfigurationGuiDescriptor.addField(RISK_POLICY_SET_ID_FIELD);
        }

        // Advanced fields are added in the order they appear on the advanced settings section.
        adapterConfigurationGuiDescriptor.addAdvancedField(INCLUDE_DEVICE_PROFILE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(DEVICE_PROFILING_METHOD_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(DEVICE_PROFILING_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(COOKIE_NAME_PREFIX_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(FAILURE_MODE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(FALLBACK_VALUE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(RISK_POLICY_OVERRIDE_FIELD);

        adapterConfigurationGuiDescriptor.addAdvancedField(DEVICE_PROFILING_SCRIPT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(REQUEST_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_SETTINGS_RADIO_GROUP_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_HOST_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_PORT_FIELD);

        // Descriptor-level validators see the whole configuration at save time, which lets them
        // check fields against each other.
        adapterConfigurationGuiDescriptor.addValidator(new ProxyConfigurationValidator());

        adapterConfigurationGuiDescriptor.addValidator(new FallbackConfigurationValidator());

        adapterConfigurationGuiDescriptor.addValidator(conf -> {
            // conf is the configuration being saved; configuration is the one captured when this
            // descriptor was built. Example: an instance that had an environment has it cleared,
            // so the else branch sees the captured configuration still configured and rejects the
            // save even if all legacy fields are filled.
            if (PingOneEnvironmentField.isConfigured(conf)) {
                try {
                    // The platform's own environment validator is looked up by name and given the
                    // stored PingOne Environment field. If it cannot be found or instantiated, the
                    // value is accepted without this check.
                    Class<?> pingOneEnvironmentValidatorClass = Class.forName("org.sourceid.saml20.adapter.gui.validation.impl.PingOneEnvironmentValidator");
                    Constructor<?> pingOneEnvironmentValidatorConstructor = pingOneEnvironmentValidatorClass.getConstructor();
                    Object pingOneEnvironmentValidator = pingOneEnvironmentValidatorConstructor.newInstance();
                    Method validateMethod = pingOneEnvironmentValidatorClass.getMethod("validate", Field.class);
                    validateMethod.invoke(pingOneEnvironmentValidator, conf.getField("PingOne Environment") );
                } catch (InvocationTargetException e) {
                    // Reflection wraps the validator's exception, so a ValidationException is
                    // unwrapped and rethrown to reach the admin; any other wrapped exception is
                    // dropped.
                    Throwable targetException = e.getTargetException();
                    if (targetException instanceof ValidationException) {
                        throw (ValidationException) e.getTargetException();
                    }
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException e) {
                    // ignore
                }
            } else if (PingOneEnvironmentField.isConfigured(configuration) || !legacyPingOneFieldsAreConfigured(conf)) {
                // The deprecated fields are only accepted when the instance being edited had no
                // 'PingOne Environment' configured and all legacy connection fields are set.
                throw new ValidationException("'PingOne Environment' is required.");
            }
        });

        // The three actions are added to every descriptor, whichever connection fields are shown.
        adapterConfigurationGuiDescriptor.addAction(TEST_CONNECTION_ACTION_DESCRIPTOR);

        adapterConfigurationGuiDescriptor.addAction(GET_RISK_POLICY_SETS_ACTION_DESCRIPTOR);

        adapterConfigurationGuiDescriptor.addAction(GET_RISK_PREDICTORS_ACTION_DESCRIPTOR);

        return adapterConfigurationGuiDescriptor;
    }

    /**
     * Matches by exact field name over getFields, returning false when no field has that name.
     */
    public static boolean containsField(AdapterConfigurationGuiDescriptor adapterConfigurationGuiDescriptor, String fieldName) {
        return adapterConfigurationGuiDescriptor.getFields().stream().anyMatch(it -> fieldName.equals(it.getName()));
    }

    /**
     * Returns the first field whose name matches, or null when none does.
     */
    public static FieldDescriptor getField(AdapterConfigurationGuiDescriptor adapterConfigurationGuiDescriptor, String name) {
        return adapterConfigurationGuiDescriptor.getFields().stream().filter(it -> name.equals(it.getName())).findFirst().orElse(null);
    }

    /**
     * Exposes the flag computed once at class load, so it reflects the platform classes present
     * when this class was first initialized.
     */
    public static boolean supportsPingOneEnvironmentFieldDescriptor() {
        return supportsPingOneEnvironmentFieldDescriptor;
    }
}
