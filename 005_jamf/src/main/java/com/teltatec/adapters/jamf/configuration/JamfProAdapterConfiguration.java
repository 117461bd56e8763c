/*
 * Describes the Jamf adapter's settings form for PingFederate and reads the saved values back out
 * of a Configuration. Each nested class is one field, table or action descriptor. Its constructor
 * sets the name, help text, label, validators and default, and its static getter reads the
 * Configuration by that same name string. Several getters fall back to a default when the value is
 * blank or unknown. One instance of each is created as a static constant at the end of the class,
 * and makeAdapterConfigurationGuiDescription registers them; code such as TestConnectionAction
 * reads settings through the static getters.
 */
package com.teltatec.adapters.jamf.configuration;

import com.teltatec.adapters.jamf.Constants;
import com.teltatec.adapters.jamf.shade.com.teltatec.integrations.logger.IntegrationsLogger;
import com.teltatec.adapters.iddataweb.validator.JsonPointerValidator;
import com.teltatec.adapters.jamf.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.adapters.jamf.util.LoggerMessage;
import com.teltatec.adapters.jamf.validator.ApiResponseMappingValidator;
import com.teltatec.adapters.jamf.validator.RequiredFieldLabelValidator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.IntegerValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

/**
 * Has the code that describes each of the adapter's configuration parameters.
 */
public class JamfProAdapterConfiguration {

    /**
     * The constructor throws so the class cannot be instantiated, even reflectively; every member
     * is static.
     */
    private JamfProAdapterConfiguration() {
        throw new IllegalStateException("Utility class");
    }
    /**
     * Declared above the descriptor constants, so static initialization sets it first;
     * SearchByField.getFieldValue uses it to report an unrecognised stored value.
     */
    public static final IntegrationsLogger logger = new IntegrationsLogger(JamfProAdapterConfiguration.class);

    /**
     * Builds a new descriptor on each call but reuses the shared static instances, which class
     * initialization has already built before this static method can run. Main fields, advanced
     * fields and the test action are registered as separate groups, each in the order written
     * here.
     */
    static public AdapterConfigurationGuiDescriptor makeAdapterConfigurationGuiDescription() {

        AdapterConfigurationGuiDescriptor adapterConf = new AdapterConfigurationGuiDescriptor();

        adapterConf.setDescription("The Jamf IdP Adapter works with Jamf Pro to get the security posture of an "
                + "employee's device. This allows PingFederate to make intelligent policy decisions.");

        adapterConf.addTable(API_RESPONSE_MAPPINGS_TABLE);
        adapterConf.addField(API_ID_FIELD);
        adapterConf.addField(API_SECRET_FIELD);
        adapterConf.addField(HOSTNAME_FIELD);
        adapterConf.addField(SEARCH_BY_FIELD);
        adapterConf.addField(DEVICE_TYPE_FIELD);
        adapterConf.addField(MANAGED_DEVICE_FIELD);
        adapterConf.addField(FAILURE_MODE_FIELD);

        adapterConf.addAdvancedField(REQUEST_TIMEOUT_FIELD);
        adapterConf.addAdvancedField(PROXY_SETTINGS_RADIO_GROUP_FIELD);
        adapterConf.addAdvancedField(PROXY_HOST_FIELD);
        adapterConf.addAdvancedField(PROXY_PORT_FIELD);

        adapterConf.addAction(TEST_CONNECTION_ACTION_DESCRIPTOR);

        return adapterConf;
    }

    /**
     * Two-column table in which each row pairs a local attribute name with a JSON Pointer into the
     * Jamf response; the table-level validator checks the rows together.
     */
    static public class ApiResponseMappingsTable extends TableDescriptor {
        /**
         * The nested field classes have private constructors, which code inside the enclosing
         * class may still call.
         */
        private static final List<FieldDescriptor> ROW = Arrays.asList(new LocalAttributeField(), new ApiAttributeMappingField());

        public ApiResponseMappingsTable() {
            super(
                    "Jamf API Response Mappings (optional)",
                    "Define local attributes to include in the attribute contract, and map them to a value"
                            + " from the Jamf response payload using JSON Pointer (RFC 6901) syntax."
                            + " Click 'Add a new row ...' to add multiple entries.",
                    ROW
            );

            addValidator(new ApiResponseMappingValidator());
        }

        /**
         * Turns the rows into a map from local attribute to pointer; for example, rows (osName,
         * /a/b) and (model, /c) give two entries, and no rows give an empty map. The table name
         * here must match the constructor's name exactly, or getTable cannot find the table.
         * Collectors.toMap throws IllegalStateException if two rows share a local attribute, and
         * NullPointerException if a row's mapping value is null.
         */
        public static Map<String, String> getApiResponseMappings(Configuration configuration) {
            return configuration.getTable("Jamf API Response Mappings (optional)").getRows().stream()
                    .collect(Collectors.toMap(
                            row -> row.getFieldValue("Local Attribute"),
                            row -> row.getFieldValue("Jamf API Response Mapping")
                    ));
        }
    }

    /**
     * Required, so each row has a key for the map built by getApiResponseMappings.
     */
    static public class LocalAttributeField extends TextFieldDescriptor {
        private LocalAttributeField() {
            super("Local Attribute", null);
            addValidator(new RequiredFieldValidator());
        }
    }

    static public class ApiAttributeMappingField extends TextFieldDescriptor {
        private ApiAttributeMappingField() {
            super("Jamf API Response Mapping", null);
            addValidator(new JsonPointerValidator());
        }
    }

    /**
     * "API ID" is the name that getFieldValue looks up, while setLabel only changes the text
     * shown. Changing the name string in one place but not the other breaks the lookup.
     */
    static public class ApiIdField extends TextFieldDescriptor {
        private ApiIdField() {
            super("API ID", "The username used to access the Jamf Pro API.");
            addValidator(new RequiredFieldLabelValidator("API Username"));
            setLabel("API Username");
        }

       public static String getFieldValue(Configuration configuration) {
            return configuration.getFieldValue("API ID");
        }
    }


    static public class ApiSecretField extends TextFieldDescriptor {
        private ApiSecretField() {
            // The true third argument makes this an encrypted text field in the SDK; lookup is by
            // the name "API Secret", not by the label set below.
            super("API Secret", "The password used to access the Jamf Pro API.", true);
            addValidator(new RequiredFieldLabelValidator("API Password"));
            setLabel("API Password");
        }

        public static String getFieldValue(Configuration configuration) {
            return configuration.getFieldValue("API Secret");
        }
    }

    static public class HostnameField extends TextFieldDescriptor {
        private HostnameField() {
            super("Jamf Pro Host", "The API hostname for the Jamf Pro server " +
                    "(e.g. company-name.jamfcloud.com or jamf-pro.companyname.com:8443)");
            addValidator(new RequiredFieldLabelValidator("API Hostname"));
            setLabel("API Hostname");
        }

        public static String getFieldValue(Configuration configuration) {
            return configuration.getFieldValue("Jamf Pro Host");
        }
    }

    /**
     * The option texts come from SearchByFieldOptions.getNames, so they match the descriptions
     * that findByDescription compares against. Adding an enum constant adds an option.
     */
    public static class SearchByField extends RadioGroupFieldDescriptor {
        private SearchByField() {
            super(
                    "Search by",
                    "Select one of 'Device ID', ' MAC Address', 'Serial Number', 'UDID'."
                    + " This field is used to search the Jamf Pro API."
                    + " The default selection is 'Serial Number'.",
                    SearchByFieldOptions.getNames()
            );
            setLabel("Device Identifier");
            setDefaultValue(SearchByFieldOptions.SERIAL_NUMBER.getDescription());
        }

        /**
         * Maps the stored option text back to the enum. A null or unrecognised value, for example
         * "IMEI", makes findByDescription return null. That case is logged and replaced with
         * SERIAL_NUMBER, so this getter never returns null.
         */
        public static SearchByFieldOptions getFieldValue(Configuration configuration) {
            String searchByDescription = configuration.getFieldValue("Search by");
            SearchByFieldOptions searchBy = SearchByFieldOptions.findByDescription(searchByDescription);
            if (null == searchBy) {
                logger.log(LoggerMessage.UNKNOWN_SEARCH_BY_FIELD_VALUE);
                searchBy = SearchByFieldOptions.SERIAL_NUMBER;
            }
            return searchBy;
        }
    }

    /**
     * A free text field: it holds the name of the attribute that carries the device type, not the
     * type itself.
     */
    public static class DeviceTypeField extends TextFieldDescriptor {
        private DeviceTypeField() {
            super(
                    "Device Type Attribute",
                    "The attribute that contains the type of device, either 'computers' or 'mobiledevices'."
                            + " The default value is 'deviceType'."
            );
            setDefaultValue("deviceType");
        }

        /**
         * A blank value such as "" or "   " falls back to "deviceType", the same value the
         * constructor sets as the default.
         */
        public static String getFieldValue(Configuration configuration) {
            String deviceType = configuration.getFieldValue("Device Type Attribute");
            return StringUtils.isBlank(deviceType) ? "deviceType" : deviceType;
        }
    }


    /**
     * The options come from Constants.MANAGED_DEVICES. The default "Computers" equals
     * DeviceType.COMPUTERS' description, which TestConnectionAction compares against.
     */
    public static class ManagedDeviceField extends RadioGroupFieldDescriptor {
        private ManagedDeviceField() {
            super("Managed Device", "Determines which Jamf APIs the adapter checks for the device."
                    + " If the device type is provided in the 'Device Type Attribute',"
                    + " the adapter checks the appropriate API regardless of this setting.", Constants.MANAGED_DEVICES);
            setLabel("Possible Device Types");
            setDefaultValue("Computers");
        }

        /**
         * Returns the stored text with no fallback. TestConnectionAction treats any value matching
         * neither device type description as a request to check both types.
         */
        public static String getFieldValue(Configuration configuration) {
            return configuration.getFieldValue("Managed Device");
        }
    }

    static public class FailureModeField extends RadioGroupFieldDescriptor {
        private static final String[] OPTION_VALUES = {"Block user", "Bypass authentication"};

        private FailureModeField() {
            super("Failure Mode", "Determines whether the adapter blocks the user’s" +
                    " sign-on attempt when it cannot find the device or there are connection failures to Jamf Pro.", OPTION_VALUES);
            setDefaultValue("Bypass authentication");
        }

        /**
         * Returns the stored option text as it is; unlike the timeout and proxy getters, no
         * blank-value default is substituted.
         */
        public static String getFailureMode(Configuration configuration) {
            return configuration.getFieldValue("Failure Mode");
        }
    }

    static public class RequestTimeoutField extends TextFieldDescriptor {
        private static final String DEFAULT_VALUE = "5000";

        private RequestTimeoutField() {
            super("API Request Timeout", "The amount of time in milliseconds that PingFederate waits for Jamf Pro"
                    + " to respond to requests and connection establishment. The default value is '5000'."
                    + " A value of 0 disables the timeout."
            );
            addValidator(new RequiredFieldValidator());
            // Validation limits the value to 0 through Integer.MAX_VALUE, so a saved value is
            // never negative and always fits in an int.
            addValidator(new IntegerValidator(0, Integer.MAX_VALUE));
            setDefaultValue(DEFAULT_VALUE);
        }

        /**
         * A blank value is caught before getIntFieldValue is called and becomes the default, so ""
         * gives 5000. Otherwise the stored number is parsed, so "12000" gives 12000.
         */
        public static int getFieldValue(Configuration configuration) {
            String requestTimeout = configuration.getFieldValue("API Request Timeout");
            if (StringUtils.isBlank(requestTimeout)) {
                return Integer.parseInt(DEFAULT_VALUE);
            }
            return configuration.getIntFieldValue("API Request Timeout");
        }
    }

    static public class ProxySettingsRadioGroupField extends RadioGroupFieldDescriptor {
        private static final String[] OPTION_VALUES = { "No Proxy", "System Defaults", "Custom" };

        private ProxySettingsRadioGroupField() {
            super("Proxy Settings", "Defines proxy settings for outbound HTTP requests.", OPTION_VALUES);
            setDefaultValue("System Defaults");
            // Supplies "System Defaults" for configurations saved without this field.
            setDefaultForLegacyConfig("System Defaults");
        }

        /**
         * An empty stored value gives "System Defaults", matching both defaults set in the
         * constructor.
         */
        public static String getFieldValue(Configuration configuration) {
            String proxySettings = configuration.getFieldValue("Proxy Settings");
            if (StringUtils.isBlank(proxySettings)) {
                proxySettings = "System Defaults";
            }
            return proxySettings;
        }
    }

    static public class ProxyHostField extends TextFieldDescriptor {
        private ProxyHostField() {
            super("Custom Proxy Host", "The proxy server hostname to use when Proxy Settings is set to Custom.");
        }

        public static String getFieldValue(Configuration configuration) {
            return configuration.getFieldValue("Custom Proxy Host");
        }
    }

    static public class ProxyPortField extends TextFieldDescriptor {
        private ProxyPortField() {
            super("Custom Proxy Port", "The proxy server port to use when Proxy Settings is set to Custom.");
            // The true argument skips the 1–65535 range check while the field is empty, so a port
            // is checked only once one is entered.
            addValidator(new IntegerValidator(1, 65535), true);
        }

        /**
         * Calls getIntFieldValue directly, without the blank check that
         * RequestTimeoutField.getFieldValue applies.
         */
        public static int getFieldValue(Configuration configuration) {
            return configuration.getIntFieldValue("Custom Proxy Port");
        }
    }

    static public class TestConnectionActionDescriptor extends ActionDescriptor {
        private TestConnectionActionDescriptor() {
            super(
                "Test Jamf Pro connection",
                "Perform a test connection to Jamf Pro to validate your configuration."
                , new TestConnectionAction()
            );
        }
    }

    /**
     * Shared single instances, built during class initialization in the order written and
     * registered by makeAdapterConfigurationGuiDescription.
     */
    public static final ApiResponseMappingsTable API_RESPONSE_MAPPINGS_TABLE = new ApiResponseMappingsTable();

    public static final ApiIdField API_ID_FIELD = new ApiIdField();

    public static final ApiSecretField API_SECRET_FIELD = new ApiSecretField();

    public static final HostnameField HOSTNAME_FIELD = new HostnameField();

    public static final SearchByField SEARCH_BY_FIELD = new SearchByField();

    public static final DeviceTypeField DEVICE_TYPE_FIELD = new DeviceTypeField();

    public static final ManagedDeviceField MANAGED_DEVICE_FIELD = new ManagedDeviceField();

    public static final FailureModeField FAILURE_MODE_FIELD = new FailureModeField();

    /**
     * Only makeAdapterConfigurationGuiDescription uses these instances; their values are read
     * through the nested classes' public static getters.
     */
    private static final RequestTimeoutField REQUEST_TIMEOUT_FIELD = new RequestTimeoutField();

    private static final ProxySettingsRadioGroupField PROXY_SETTINGS_RADIO_GROUP_FIELD = new ProxySettingsRadioGroupField();

    private static final ProxyHostField PROXY_HOST_FIELD = new ProxyHostField();

    private static final ProxyPortField PROXY_PORT_FIELD = new ProxyPortField();

    private static final TestConnectionActionDescriptor TEST_CONNECTION_ACTION_DESCRIPTOR = new TestConnectionActionDescriptor();
}
