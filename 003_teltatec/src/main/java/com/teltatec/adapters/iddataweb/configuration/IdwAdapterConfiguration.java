/*
 * Builds the adapter's admin-screen descriptor and provides static readers for the saved settings.
 * When the class loads, its static fields create one instance of every field, table and action
 * descriptor. makeAdapterConfigurationGuiDescription registers those instances as basic fields,
 * advanced fields and two tables, adds cross-field validators and the connection-test action, and
 * returns the descriptor. Each nested descriptor passes a label to its super constructor and has a
 * static getter that reads a Configuration by that same label string, so the label is also the
 * lookup key. Several descriptors build their help text from another descriptor's label or option
 * array, which fixes the order in which the static fields must be initialised.
 */
package com.teltatec.adapters.iddataweb.configuration;

import com.teltatec.adapters.iddataweb.action.TestIdwConnectionAction;
import com.teltatec.adapters.iddataweb.api.model.AxnAttribute;
import com.teltatec.adapters.iddataweb.api.model.AxnAttributeType;
import com.teltatec.adapters.iddataweb.api.model.AxnSubComponent;
import com.teltatec.adapters.iddataweb.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.iddataweb.validator.ApiEndpointValidator;
import com.teltatec.adapters.iddataweb.validator.IdwAttributeFieldsValidator;
import com.teltatec.adapters.iddataweb.validator.JsonPointerValidator;
import com.teltatec.adapters.iddataweb.validator.OptionalAxnAttributesValidator;
import com.teltatec.adapters.iddataweb.validator.OptionalIdwAttributesValidator;
import com.teltatec.adapters.iddataweb.validator.ProxyConfigurationValidator;
import com.teltatec.adapters.iddataweb.validator.TemplatedFieldValidator;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.gui.validation.impl.HttpsURLValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

public class IdwAdapterConfiguration {

    /**
     * Static fields are initialised top to bottom, and some constructors read an earlier field's
     * label. UpdateDeviceTrustPerUserField reads UPDATE_DEVICE_TRUST_FIELD, and the script URL,
     * profiling timeout and cookie fields read DEVICE_PROFILING_METHOD_FIELD. FallbackValueField
     * reads FAILURE_MODE_FIELD, and the proxy host and port fields read
     * PROXY_SETTINGS_RADIO_GROUP_FIELD. If a field moves above the one it reads, that reference is
     * still null during construction, and the resulting NullPointerException makes class
     * initialisation fail.
     */
    private static final OptionalAxnAttributesTable OPTIONAL_AXN_ATTRIBUTES_TABLE = new OptionalAxnAttributesTable();
    private static final OptionalIdwAttributesTable OPTIONAL_IDW_ATTRIBUTES_TABLE = new OptionalIdwAttributesTable();
    private static final ClientIDField CLIENT_ID_FIELD = new ClientIDField();
    private static final ClientSecretField CLIENT_SECRET_FIELD = new ClientSecretField();
    private static final IdwBaseUrlField IDW_BASE_URL_FIELD = new IdwBaseUrlField();
    private static final UpdateDeviceTrustField UPDATE_DEVICE_TRUST_FIELD = new UpdateDeviceTrustField();
    private static final UpdateDeviceTrustPerUserField UPDATE_DEVICE_TRUST_PER_USER_FIELD = new UpdateDeviceTrustPerUserField();
    private static final ApiKeyField API_KEY_FIELD = new ApiKeyField();
    private static final DeviceProfilingMethodField DEVICE_PROFILING_METHOD_FIELD = new DeviceProfilingMethodField();
    private static final DeviceProfilingScriptUrlField DEVICE_PROFILING_SCRIPT_URL_FIELD = new DeviceProfilingScriptUrlField();
    private static final DeviceProfilingTimeoutField DEVICE_PROFILING_TIMEOUT_FIELD = new DeviceProfilingTimeoutField();
    private static final CookieNameField COOKIE_NAME_FIELD = new CookieNameField();
    private static final FailureModeField FAILURE_MODE_FIELD = new FailureModeField();
    private static final FallbackValueField FALLBACK_VALUE_FIELD = new FallbackValueField();
    private static final TokenEndpointField TOKEN_ENDPOINT_FIELD = new TokenEndpointField();
    private static final VerifyEndpointField VERIFY_ENDPOINT_FIELD = new VerifyEndpointField();
    private static final TrustDeviceEndpointField TRUST_DEVICE_ENDPOINT_FIELD = new TrustDeviceEndpointField();
    private static final ReadTimeoutField READ_TIMEOUT_FIELD = new ReadTimeoutField();
    private static final ConnectionTimeoutField CONNECTION_TIMEOUT_FIELD = new ConnectionTimeoutField();
    private static final ProxySettingsRadioGroupField PROXY_SETTINGS_RADIO_GROUP_FIELD = new ProxySettingsRadioGroupField();
    private static final ProxyHostField PROXY_HOST_FIELD = new ProxyHostField();
    private static final ProxyPortField PROXY_PORT_FIELD = new ProxyPortField();
    private static final VerifyHttpsHostnameField VERIFY_HTTPS_HOSTNAME_FIELD = new VerifyHttpsHostnameField();
    private static final TestIdwConnectionActionDescriptor TEST_IDW_CONNECTION_ACTION_DESCRIPTOR = new TestIdwConnectionActionDescriptor();


    /**
     * Creates a new AdapterConfigurationGuiDescriptor on every call but fills it with the same
     * shared static descriptor instances, so those instances must not hold per-call state. The
     * result carries two tables, the basic and advanced fields, four configuration-level
     * validators and one action.
     */
    public static AdapterConfigurationGuiDescriptor makeAdapterConfigurationGuiDescription() {
        AdapterConfigurationGuiDescriptor adapterConfigurationGuiDescriptor = new AdapterConfigurationGuiDescriptor();
        adapterConfigurationGuiDescriptor.setDescription("The ID DataWeb Adapter sends device profile and transaction information to ID DataWeb. " +
                "ID DataWeb evaluates the security risk and returns a recommendation to allow, step up, or deny the transaction. " +
                "This allows PingFederate to make intelligent policy decisions based on risk level.");

        adapterConfigurationGuiDescriptor.addTable(OPTIONAL_AXN_ATTRIBUTES_TABLE);
        adapterConfigurationGuiDescriptor.addTable(OPTIONAL_IDW_ATTRIBUTES_TABLE);
        adapterConfigurationGuiDescriptor.addField(CLIENT_ID_FIELD);
        adapterConfigurationGuiDescriptor.addField(CLIENT_SECRET_FIELD);
        adapterConfigurationGuiDescriptor.addField(IDW_BASE_URL_FIELD);
        adapterConfigurationGuiDescriptor.addField(UPDATE_DEVICE_TRUST_FIELD);
        adapterConfigurationGuiDescriptor.addField(UPDATE_DEVICE_TRUST_PER_USER_FIELD);
        adapterConfigurationGuiDescriptor.addField(API_KEY_FIELD);
        adapterConfigurationGuiDescriptor.addField(DEVICE_PROFILING_METHOD_FIELD);
        // From here on, fields are registered with addAdvancedField instead of addField, which
        // puts them in the descriptor's advanced group instead of the basic list.
        adapterConfigurationGuiDescriptor.addAdvancedField(DEVICE_PROFILING_SCRIPT_URL_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(DEVICE_PROFILING_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(COOKIE_NAME_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(FAILURE_MODE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(FALLBACK_VALUE_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(TOKEN_ENDPOINT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(VERIFY_ENDPOINT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(TRUST_DEVICE_ENDPOINT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(READ_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(CONNECTION_TIMEOUT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_SETTINGS_RADIO_GROUP_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_HOST_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(PROXY_PORT_FIELD);
        adapterConfigurationGuiDescriptor.addAdvancedField(VERIFY_HTTPS_HOSTNAME_FIELD);

        // Cross-field check on the whole Configuration. A checked Update Device Trust box with a
        // blank or whitespace-only API key fails, for example checked plus "  " throws. An
        // unchecked box with a blank key passes. The checkbox defaults to false, so a fresh
        // configuration passes this check without any key.
        adapterConfigurationGuiDescriptor.addValidator(
                configuration -> {
                    boolean isUpdateDeviceTrust = UpdateDeviceTrustField.isUpdateDeviceTrust(configuration);
                    String apiKey = ApiKeyField.getApiKey(configuration);

                    if (isUpdateDeviceTrust && StringUtils.isBlank(apiKey)) {
                        // The message is built from the live labels, so it stays correct if either
                        // label text changes.
                        throw new ValidationException("'" + API_KEY_FIELD.getLabel() + "' is required when '"
                                + UPDATE_DEVICE_TRUST_FIELD.getLabel() + "' is selected.");
                    }
                }
        );

        adapterConfigurationGuiDescriptor.addValidator(new ProxyConfigurationValidator());

        // Ties the fallback value to the first failure-mode option. When the mode is
        // OPTION_VALUES[0], "Continue with fallback policy decision", the fallback must be
        // non-blank. With "Fail" a blank fallback is accepted. Reordering
        // FailureModeField.OPTION_VALUES would move this requirement to the other option and would
        // also change that field's default.
        adapterConfigurationGuiDescriptor.addValidator(
                configuration -> {
                    String failureMode = FailureModeField.getFailureMode(configuration);
                    String fallbackValue = FallbackValueField.getFallbackValue(configuration);

                    if (FailureModeField.OPTION_VALUES[0].equals(failureMode) && StringUtils.isBlank(fallbackValue)) {
                        throw new ValidationException("Fallback Policy Decision Value is required if the Failure Mode is '"
                                + FailureModeField.OPTION_VALUES[0] + "'." );
                    }
                }
        );

        adapterConfigurationGuiDescriptor.addValidator(new IdwAttributeFieldsValidator());
        // The connection test is the only action registered on the descriptor.
        adapterConfigurationGuiDescriptor.addAction(TEST_IDW_CONNECTION_ACTION_DESCRIPTOR);

        return adapterConfigurationGuiDescriptor;
    }

    /**
     * Free-text column of the verification-attributes table that names an incoming attribute. The
     * required validator rejects a row that leaves it blank.
     */
    public static class IncomingAttributeNameField extends TextFieldDescriptor {
        private IncomingAttributeNameField() {
            super("Incoming Attribute Name", null);
            addValidator(new RequiredFieldValidator());
        }
    }

    /**
     * Drop-down column that lists each sub-component of each verification attribute as its own
     * option. The option value encodes both the type and the sub-component, so toAxnAttributeEntry
     * can recover the pair when the table is read back.
     */
    public static class AxnAttributeField extends SelectFieldDescriptor {

        /**
         * NAME_DELIMITER only joins display names and is never parsed back, unlike
         * VALUE_DELIMITER, which separates the two halves of a stored value.
         */
        private static final String NAME_DELIMITER = " -- ";
        private static final String VALUE_DELIMITER = ".";
        private static final String VALUE_DELIMITER_REGEX = "\\" + VALUE_DELIMITER; // "." is a regex meta character, so we must escape it
        /**
         * Filled once by the static block below and passed to the single descriptor instance. The
         * order of the adds is the order of the options in the drop-down.
         */
        private static final List<OptionValue> OPTION_VALUES = new ArrayList<>();

        static {
            // The SELECT_ONE entry inherited from SelectFieldDescriptor comes first, ahead of all
            // real attribute options.
            OPTION_VALUES.add(new OptionValue(SELECT_ONE.getName(), SELECT_ONE.getValue()));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.FULL_NAME));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.EMAIL));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.INTERNATIONAL_ADDRESS));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.INTERNATIONAL_TELEPHONE));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.DOB));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.SSN4));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.SSN9));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.CUSTOM_ATTRIBUTE_1));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.CUSTOM_ATTRIBUTE_2));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.CUSTOM_ATTRIBUTE_3));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.CUSTOM_ATTRIBUTE_4));
            OPTION_VALUES.addAll(asOptionValues(AxnAttribute.CUSTOM_ATTRIBUTE_5));
        }

        private AxnAttributeField() {
            super("ID DataWeb User Attribute", null, OPTION_VALUES);
        }

        /**
         * Maps each sub-component of one attribute to one option, in getSubComponents order; an
         * attribute with no sub-components adds nothing. Example: a type named "Name" with value
         * "n" and a sub-component "First" with value "f" gives display "Name -- First" and value
         * "n.f". A blank-named sub-component with value "d" gives display "Name" and value "n.d".
         */
        public static List<OptionValue> asOptionValues(AxnAttribute axnAttribute) {
            return axnAttribute.getSubComponents().stream()
                    .map((AxnSubComponent axnSubComponent) -> {
                        String name = axnAttribute.getAttributeType().getName();
                        // StringUtils.isNotBlank treats null, empty and whitespace-only names as
                        // blank, and those leave the bare type name as the display text.
                        if (StringUtils.isNotBlank(axnSubComponent.getName())) {
                            name = name + NAME_DELIMITER + axnSubComponent.getName();
                        }
                        // This value must survive the round trip through toAxnAttributeEntry. That
                        // only works if neither the type value nor the sub-component value
                        // contains a ".", because split would otherwise cut at the wrong point.
                        String value = axnAttribute.getAttributeType().getValue() + VALUE_DELIMITER + axnSubComponent.getValue();
                        return new OptionValue(name, value);
                    })
                    .collect(Collectors.toList());
        }

        /**
         * Reverses the value built in asOptionValues. It splits on the literal dot, resolves the
         * type from the first piece and the sub-component from the second through their static get
         * methods, and returns them as an immutable pair. For "n.f" the pieces are ["n", "f"];
         * anything after a second dot is ignored.
         */
        public static AbstractMap.SimpleImmutableEntry<AxnAttributeType, AxnSubComponent> toAxnAttributeEntry(String axnAttributeFieldValue) {
            // String.split drops trailing empty pieces. A value with no dot, or one ending in the
            // dot such as "n.", therefore gives a single piece, and strings[1] throws
            // ArrayIndexOutOfBoundsException. A null argument throws NullPointerException here.
            String[] strings = axnAttributeFieldValue.split(VALUE_DELIMITER_REGEX);

            AxnAttributeType attributeType = AxnAttributeType.get(strings[0]);
            AxnSubComponent subComponent = AxnSubComponent.get(strings[1]);

            return new AbstractMap.SimpleImmutableEntry<>(attributeType, subComponent);
        }
    }

    /**
     * Table of optional rows, each pairing an incoming attribute name with a verification
     * attribute option. The title passed to super is also the key getOptionalAxnAttributes uses to
     * find the table, so the two strings must stay identical.
     */
    public static class OptionalAxnAttributesTable extends TableDescriptor {
        /**
         * Column template for every row, created once when this class initialises. Its column
         * labels are also the keys used by getIncomingAttribute and getAxnAttributeEntry.
         */
        private static final List<FieldDescriptor> ROW = Arrays.asList(
                new IncomingAttributeNameField(),
                new AxnAttributeField());

        private OptionalAxnAttributesTable() {
            super("Additional Verification Attributes (optional)", "Optionally, you can send additional attributes to ID DataWeb for verification. " +
                    "To populate these ID DataWeb parameters, map them to attributes that are passed to this adapter instance " +
                    "from any source that appears earlier in your PingFederate authentication policy.", ROW);
            addValidator(new OptionalAxnAttributesValidator());
        }

        /**
         * Returns one entry per saved row, in row order. Each entry pairs the incoming attribute
         * name with the decoded (type, sub-component) pair, and a table with no rows gives an
         * empty list. Because the result is a list, two rows with the same incoming name are both
         * kept. Every row's drop-down value goes through toAxnAttributeEntry, so one row whose
         * value lacks the dot makes the whole call throw.
         */
        public static List<Map.Entry<String, Map.Entry<AxnAttributeType, AxnSubComponent>>> getOptionalAxnAttributes(Configuration configuration) {
            return configuration.getTable("Additional Verification Attributes (optional)").getRows().stream()
                    .map(row -> new AbstractMap.SimpleImmutableEntry<>(getIncomingAttribute(row), getAxnAttributeEntry(row)))
                    .collect(Collectors.toList());
        }

        /**
         * The label must match the one passed to IncomingAttributeNameField's constructor, or the
         * lookup misses the column.
         */
        private static String getIncomingAttribute(Row row) {
            return row.getFieldValue("Incoming Attribute Name");
        }

        /**
         * The label must match AxnAttributeField's constructor label; the stored string is decoded
         * by splitting it back into type and sub-component.
         */
        private static Map.Entry<AxnAttributeType, AxnSubComponent> getAxnAttributeEntry(Row row) {
            String axnAttributeFieldValue = row.getFieldValue("ID DataWeb User Attribute");
            return AxnAttributeField.toAxnAttributeEntry(axnAttributeFieldValue);
        }
    }

    /**
     * Required column naming the local attribute under which a response value is exposed.
     */
    public static class LocalAttributeField extends TextFieldDescriptor {
        private LocalAttributeField() {
            super("Local Attribute", null);
            addValidator(new RequiredFieldValidator());
        }
    }

    /**
     * Column holding a JSON Pointer into the response payload; for example "/a/b" selects member
     * "b" of member "a". Only JsonPointerValidator checks it, and no required validator is
     * attached.
     */
    public static class IdwAttributeField extends TextFieldDescriptor {
        private IdwAttributeField() {
            super("ID DataWeb API Attribute Mapping", null);
            addValidator(new JsonPointerValidator());
        }
    }

    /**
     * Table mapping local attribute names to JSON Pointer expressions. As with the other table,
     * the super title doubles as the lookup key in getOptionalIdwAttributes.
     */
    public static class OptionalIdwAttributesTable extends TableDescriptor {
        private static final List<FieldDescriptor> ROW = Arrays.asList(
                new LocalAttributeField(),
                new IdwAttributeField());

        private OptionalIdwAttributesTable() {
            super("ID DataWeb Response Mappings (optional)", "Define local attributes to include in the attribute contract, " +
                    "and map them to a value from the ID DataWeb response payload using JSON Pointer (RFC 6901) syntax. " +
                    "Click 'Add a new row ...' to add multiple entries.", ROW);
            // This validator runs on the whole table, in addition to the per-column validators in
            // ROW.
            addValidator(new OptionalIdwAttributesValidator());
        }

        /**
         * Builds a map from local attribute to pointer with Collectors.toMap. The result keeps no
         * row order, and an empty table gives an empty map. Two rows with the same local attribute
         * throw IllegalStateException, and a null pointer value throws NullPointerException,
         * because toMap rejects null values.
         */
        public static Map<String, String> getOptionalIdwAttributes(Configuration configuration) {
            return configuration.getTable("ID DataWeb Response Mappings (optional)").getRows().stream()
                    .collect(Collectors.toMap(row -> row.getFieldValue("Local Attribute"), row -> row.getFieldValue("ID DataWeb API Attribute Mapping")));
        }
    }

    /**
     * Required text field; getClientID reads it back by the identical label string.
     */
    public static class ClientIDField extends TextFieldDescriptor {
        private ClientIDField() {
            super("Client ID", "The client ID assigned to your organization by ID DataWeb.");
            addValidator(new RequiredFieldValidator());
        }

        public static String getClientID(Configuration configuration) {
            return configuration.getFieldValue("Client ID");
        }
    }

    /**
     * The third constructor argument, true, marks this text field as encrypted in the SDK, so its
     * value is handled as a secret. It is also required.
     */
    public static class ClientSecretField extends TextFieldDescriptor {
        private ClientSecretField() {
            super("Client Secret", "The client secret assigned to your organization by ID DataWeb.", true);
            addValidator(new RequiredFieldValidator());
        }

        public static String getClientSecret(Configuration configuration) {
            return configuration.getFieldValue("Client Secret");
        }
    }

    /**
     * Requires a value and checks it with the SDK's HttpsURLValidator, so only an https URL is
     * accepted.
     */
    public static class IdwBaseUrlField extends TextFieldDescriptor {
        private IdwBaseUrlField() {
            super("ID DataWeb Base URL", "The fully-qualified hostname of the ID DataWeb API.");
            addValidator(new RequiredFieldValidator());
            addValidator(new HttpsURLValidator());
        }

        public static String getIdwBaseUrl(Configuration configuration) {
            return configuration.getFieldValue("ID DataWeb Base URL");
        }
    }

    /**
     * Checkbox that defaults to false. Its value decides whether the first configuration validator
     * demands an API key.
     */
    public static class UpdateDeviceTrustField extends CheckBoxFieldDescriptor {
        private UpdateDeviceTrustField() {
            super("Update Device Trust", "When enabled, PingFederate contacts the ID DataWeb API after a user signs on to mark the device as 'trusted' for subsequent sign on attempts.");
            setDefaultValue(false);
        }

        public static boolean isUpdateDeviceTrust(Configuration configuration) {
            return configuration.getBooleanFieldValue("Update Device Trust");
        }
    }

    /**
     * Its help text quotes UPDATE_DEVICE_TRUST_FIELD's label, which is why that static field must
     * be declared and built before this one. It also defaults to false.
     */
    public static class UpdateDeviceTrustPerUserField extends CheckBoxFieldDescriptor {
        private UpdateDeviceTrustPerUserField() {
            super("Update Device Trust Using User Consent",
                    "When the user selects 'This is my device' in a previous adapter such as the HTML Form Adapter, " +
                            "PingFederate contacts the ID DataWeb API after the user signs on to mark the device as 'trusted' " +
                            "for subsequent sign on attempts. This works in conjunction with the '" +
                            UPDATE_DEVICE_TRUST_FIELD.getLabel() + "' setting.");
            setDefaultValue(false);
        }

        public static boolean isUpdateDevicePerUserTrust(Configuration configuration) {
            return configuration.getBooleanFieldValue("Update Device Trust Using User Consent");
        }
    }

    /**
     * Has no field validator of its own. It becomes required only through the cross-field check in
     * makeAdapterConfigurationGuiDescription, when Update Device Trust is checked.
     */
    public static class ApiKeyField extends TextFieldDescriptor {
        private ApiKeyField() {
            super("Update Device Trust API Key", "The API key assigned to your organization by ID DataWeb.");
        }

        public static String getApiKey(Configuration configuration) {
            return configuration.getFieldValue("Update Device Trust API Key");
        }
    }

    public static class DeviceProfilingMethodField extends RadioGroupFieldDescriptor {
        /**
         * The option order matters: index 0 is the default and is quoted by the script URL and
         * timeout help texts, while index 1 is quoted by the cookie name text. The getter returns
         * the chosen text itself, so callers compare against these exact strings.
         */
        private static final String[] OPTION_VALUES = {"Captured by this adapter", "Captured by a previous adapter"};

        private DeviceProfilingMethodField() {
            super("Device Profiling Method", "The stage of authentication during which device details are collected. " +
                    "If you added device profiling to an authentication page that appears earlier in your sign-on flow than " +
                    "this ID DataWeb IdP Adapter, select '" + OPTION_VALUES[1] + "'. Otherwise, select '" + OPTION_VALUES[0] +
                    "' to have this ID DataWeb IdP Adapter instance collect the device details.", OPTION_VALUES);
            setDefaultValue(OPTION_VALUES[0]);
        }

        public static String getDeviceProfilingMethod(Configuration configuration) {
            return configuration.getFieldValue("Device Profiling Method");
        }
    }

    public static class DeviceProfilingScriptUrlField extends TextFieldDescriptor {
        /**
         * Immutable one-element list handed to TemplatedFieldValidator, so the entered URL must
         * include the ${sessionId} template parameter.
         */
        private static final List<String> REQUIRED_TEMPLATED_PARAMETERS = Collections.singletonList("sessionId");

        private DeviceProfilingScriptUrlField() {
            super("Device Profiling Script URL", "The URL of the ID DataWeb script that performs device profiling. " +
                    "Applies only if '" + DEVICE_PROFILING_METHOD_FIELD.getLabel() + "' is '" +
                    DeviceProfilingMethodField.OPTION_VALUES[0] + "'. The default value is " +
                    "'https://content.maxconnector.com/fp/tags.js?org_id=ORG_ID_PLACEHOLDER&api_key=API_KEY_PLACEHOLDER" +
                    "&pageid=verify&session_id=${sessionId}'.");
            addValidator(new RequiredFieldValidator());
            addValidator(new TemplatedFieldValidator(REQUIRED_TEMPLATED_PARAMETERS));
            // The default value carries ${sessionId}, so it passes both the required and the
            // templated-parameter validators unchanged.
            setDefaultValue("https://content.maxconnector.com/fp/tags.js?org_id=ORG_ID_PLACEHOLDER&api_key=API_KEY_PLACEHOLDER" +
                    "&pageid=verify&session_id=${sessionId}");
        }

        public static String getDeviceProfilingScriptUrl(Configuration configuration) {
            return configuration.getFieldValue("Device Profiling Script URL");
        }
    }

    /**
     * Holds an integer number of milliseconds as text, checked by IntegerValidator and parsed by
     * getIntFieldValue in the getter. The default is "5000".
     */
    public static class DeviceProfilingTimeoutField extends TextFieldDescriptor {
        private DeviceProfilingTimeoutField() {
            super("Device Profiling Timeout", "The amount of time in milliseconds that PingFederate waits for the " +
                    "ID DataWeb scripts to collect device details. Applies only if '" +
                    DEVICE_PROFILING_METHOD_FIELD.getLabel() + "' is '" + DeviceProfilingMethodField.OPTION_VALUES[0] +
                    "'.");
            addValidator(new RequiredFieldValidator());
            addValidator(new IntegerValidator());
            setDefaultValue("5000");
        }

        public static int getDeviceProfilingTimeout(Configuration configuration) {
            return configuration.getIntFieldValue("Device Profiling Timeout");
        }
    }

    /**
     * Required with the default "idwUUID". The help text limits it to the previous-adapter
     * profiling option, but the required validator applies whichever method is selected.
     */
    public static class CookieNameField extends TextFieldDescriptor {
        private CookieNameField() {
            super("Cookie Name", "The name of the cookie that contains the device profile identifier used by a previous adapter. " +
                    "Applies only if '" + DEVICE_PROFILING_METHOD_FIELD.getLabel() + "' is '" +
                    DeviceProfilingMethodField.OPTION_VALUES[1] + "'. The default value is 'idwUUID'.");
            addValidator(new RequiredFieldValidator());
            setDefaultValue("idwUUID");
        }

        public static String getCookieName(Configuration configuration) {
            return configuration.getFieldValue("Cookie Name");
        }
    }

    public static class FailureModeField extends RadioGroupFieldDescriptor {
        /**
         * Index 0 is both the default and the option that makes the fallback value mandatory in
         * makeAdapterConfigurationGuiDescription; index 1 means fail.
         */
        private static final String[] OPTION_VALUES = {"Continue with fallback policy decision", "Fail"};

        private FailureModeField() {
            super("Failure Mode", "When ID DataWeb is unavailable or an error occurs, this setting determines whether " +
                    "the user’s sign-on attempt should fail or continue with a pre-determined policy decision.", OPTION_VALUES);
            setDefaultValue(OPTION_VALUES[0]);
        }

        public static String getFailureMode(Configuration configuration) {
            return configuration.getFieldValue("Failure Mode");
        }
    }

    /**
     * Has no field validator; being non-blank is enforced only by the cross-field check when the
     * failure mode is option 0. The default is PolicyDecision.OBLIGATION's value, so the default
     * configuration passes that check.
     */
    public static class FallbackValueField extends TextFieldDescriptor {
        private FallbackValueField() {
            super("Fallback Policy Decision Value", "The policy decision (for example, 'obligation', 'deny', or 'unknown') to use in the " +
                    "authentication policy when ID DataWeb is unavailable or an error occurs, and '" +
                    FAILURE_MODE_FIELD.getLabel() + "' is set to '" + FailureModeField.OPTION_VALUES[0] + "'.");
            setDefaultValue(PolicyDecision.OBLIGATION.getValue());
        }

        public static String getFallbackValue(Configuration configuration) {
            return configuration.getFieldValue("Fallback Policy Decision Value");
        }
    }

    /**
     * Required path checked by ApiEndpointValidator, with default "/v1/token"; the getter returns
     * the stored string as entered.
     */
    public static class TokenEndpointField extends TextFieldDescriptor {
        private TokenEndpointField() {
            super("Token API Endpoint", "The ID DataWeb API endpoint that issues access tokens. The default value is '/v1/token'.");
            addValidator(new RequiredFieldValidator());
            addValidator(new ApiEndpointValidator());
            setDefaultValue("/v1/token");
        }

        public static String getTokenEndpoint(Configuration configuration) {
            return configuration.getFieldValue("Token API Endpoint");
        }
    }

    /**
     * Same pattern as the token endpoint: required, checked by ApiEndpointValidator, default
     * "/v1/flat/slverify", returned as entered.
     */
    public static class VerifyEndpointField extends TextFieldDescriptor {
        private VerifyEndpointField() {
            super("Verify API Endpoint", "The ID DataWeb API endpoint that performs one time verification. " +
                    "The default value is '/v1/flat/slverify'.");
            addValidator(new RequiredFieldValidator());
            addValidator(new ApiEndpointValidator());
            setDefaultValue("/v1/flat/slverify");
        }

        public static String getVerifyEndpoint(Configuration configuration) {
            return configuration.getFieldValue("Verify API Endpoint");
        }
    }

    /**
     * Same pattern again, with default "/v1/trustdevice"; all three endpoint labels double as
     * getter keys.
     */
    public static class TrustDeviceEndpointField extends TextFieldDescriptor {
        private TrustDeviceEndpointField() {
            super("Trust Device API Endpoint", "The ID DataWeb API endpoint that updates a device to be trusted. " +
                    "The default value is '/v1/trustdevice'.");
            addValidator(new RequiredFieldValidator());
            addValidator(new ApiEndpointValidator());
            setDefaultValue("/v1/trustdevice");
        }

        public static String getTrustDeviceEndpoint(Configuration configuration) {
            return configuration.getFieldValue("Trust Device API Endpoint");
        }
    }

    public static class ReadTimeoutField extends TextFieldDescriptor {

        /**
         * Kept as a String because a text field's default is text; getReadTimeout parses the
         * stored value into an int.
         */
        private static final String DEFAULT_READ_TIMEOUT_IN_MILLIS = "2000";

        private ReadTimeoutField() {
            super("API Request Timeout", "The amount of time in milliseconds that PingFederate waits for the " +
                    "ID DataWeb APIs to respond to requests. A value of 0 disables the timeout. A negative value " +
                    "uses the PingFederate system defaults.");
            addValidator(new RequiredFieldValidator());
            addValidator(new IntegerValidator());
            setDefaultValue(DEFAULT_READ_TIMEOUT_IN_MILLIS);
        }

        /**
         * Returns the raw int, including 0 or a negative number, which the help text gives the
         * meanings "no timeout" and "system defaults".
         */
        public static int getReadTimeout(Configuration configuration) {
            return configuration.getIntFieldValue("API Request Timeout");
        }
    }

    public static class ConnectionTimeoutField extends TextFieldDescriptor {

        /**
         * Text default for the same reason as the read timeout; getConnectionTimeout parses it
         * into an int.
         */
        private static final String DEFAULT_CONNECTION_TIMEOUT_IN_MILLIS = "2000";

        private ConnectionTimeoutField() {
            super("Connection Timeout", "The amount of time in milliseconds that PingFederate allows to establish a " +
                    "connection with the ID DataWeb APIs. A value of 0 disables the timeout. A negative value uses the " +
                    "PingFederate system defaults.");
            addValidator(new RequiredFieldValidator());
            addValidator(new IntegerValidator());
            setDefaultValue(DEFAULT_CONNECTION_TIMEOUT_IN_MILLIS);
        }

        public static int getConnectionTimeout(Configuration configuration) {
            return configuration.getIntFieldValue("Connection Timeout");
        }
    }

    public static class ProxySettingsRadioGroupField extends RadioGroupFieldDescriptor {
        /**
         * Index 1, "System Defaults", is the default and is named in this field's own help text.
         * Index 2, "Custom", is named by the proxy host and port help texts, so reordering the
         * array changes all of them.
         */
        private static final String[] OPTION_VALUES = {"No Proxy", "System Defaults", "Custom"};

        private ProxySettingsRadioGroupField() {
            super("Proxy Settings", "Defines proxy settings for outbound HTTP requests. The default value is '" +
                    OPTION_VALUES[1] + "'.", OPTION_VALUES);
            setDefaultValue(OPTION_VALUES[1]);
        }

        public static String getProxySettings(Configuration configuration) {
            return configuration.getFieldValue("Proxy Settings");
        }
    }

    /**
     * Has no field validator. The proxy settings are checked together by
     * ProxyConfigurationValidator, which is registered on the descriptor.
     */
    public static class ProxyHostField extends TextFieldDescriptor {
        private ProxyHostField() {
            super("Custom Proxy Host", "The proxy server hostname to use when '" +
                    PROXY_SETTINGS_RADIO_GROUP_FIELD.getLabel() + "' is set to '" +
                    ProxySettingsRadioGroupField.OPTION_VALUES[2] + "'. This field is blank by default.");
        }

        public static String getProxyHost(Configuration configuration) {
            return configuration.getFieldValue("Custom Proxy Host");
        }
    }

    public static class ProxyPortField extends TextFieldDescriptor {
        private ProxyPortField() {
            super("Custom Proxy Port", "The proxy server port to use when '" +
                    PROXY_SETTINGS_RADIO_GROUP_FIELD.getLabel() + "' is set to '" +
                    ProxySettingsRadioGroupField.OPTION_VALUES[2] + "'. This field is blank by default.");
            // The range 1 to 65535 covers the valid TCP port numbers, so 0 and 65536 are both
            // rejected.
            addValidator(new IntegerValidator(1, 65535), true); // blank values allowed
        }

        public static int getProxyPort(Configuration configuration) {
            return configuration.getIntFieldValue("Custom Proxy Port");
        }
    }

    /**
     * Defaults to true, so hostname checking stays on unless an administrator clears the box.
     */
    public static class VerifyHttpsHostnameField extends CheckBoxFieldDescriptor {
        private VerifyHttpsHostnameField() {
            super("Verify HTTPS Hostname", "When a connection is established with ID DataWeb, PingFederate matches " +
                    "the target hostname against the names stored inside the server's X.509 certificate. This security " +
                    "measure ensures that PingFederate is connecting to the correct server.");
            setDefaultValue(true);
        }

        public static boolean isVerifyHttpsHostnameField(Configuration configuration) {
            return configuration.getBooleanFieldValue("Verify HTTPS Hostname");
        }
    }

    /**
     * A single TestIdwConnectionAction instance is created when the outer static field is built.
     * That same instance is shared by every descriptor returned from
     * makeAdapterConfigurationGuiDescription.
     */
    public static class TestIdwConnectionActionDescriptor extends ActionDescriptor {
        private TestIdwConnectionActionDescriptor() {
            super("Test ID DataWeb connection", "Perform a test connection to ID DataWeb to validate your configuration.", new TestIdwConnectionAction());
        }
    }
}
