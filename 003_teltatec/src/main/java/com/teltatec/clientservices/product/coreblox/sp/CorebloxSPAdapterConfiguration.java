/*
 * Defines the admin-console configuration of the CoreBlox SP adapter and holds its saved values.
 * getAdapterConfigurationGuiDescriptor extends the base descriptor with a required account-link
 * URL, advanced fields for sending extended attributes and OpenToken settings, a protected
 * resource mapping table, two checkboxes, and a Download action that renders an OpenToken agent
 * configuration from the current field values. configure copies a saved Configuration into the
 * public fields, which the getters then expose; until it runs they stay null or false. The NAME
 * constants serve both as GUI labels and as lookup keys in configure and the action, so changing
 * one changes both.
 */
package com.teltatec.clientservices.product.coreblox.sp;

import com.teltatec.clientservices.product.coreblox.base.AttributeFilterValidator;
import com.teltatec.clientservices.product.coreblox.base.CorebloxAdapterConfiguration;
import com.teltatec.coreblox.shade.org.apache.commons.lang3.StringUtils;
import com.teltatec.opentoken.Agent;
import com.teltatec.opentoken.AgentConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.CheckBoxFieldDescriptor;
import org.sourceid.saml20.adapter.gui.RadioGroupFieldDescriptor;
import org.sourceid.saml20.adapter.gui.SelectFieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.impl.HttpURLValidator;
import org.sourceid.saml20.adapter.gui.validation.impl.RequiredFieldValidator;

/**
 * CoreBlox SP Adapter Connection configuration wrapper class.
 *
 */
public class CorebloxSPAdapterConfiguration extends CorebloxAdapterConfiguration {

    /**
     * Each NAME/DESC pair labels and describes one GUI field; the NAME string is also the key used
     * to read the field back in configure and in the Download action.
     */
    public static final String COREBLOX_ACCOUNT_LINK_URL_NAME = "Account Link URL";
    public static final String COREBLOX_ACCOUNT_LINK_URL_DESC = "The url to  which to redirect the user for Account Linking.";

    public static final String EXTENDED_ATTRIBUTE_TRANSFER_METHOD_NAME = "Send extended attributes";
    public static final String EXTENDED_ATTRIBUTE_TRANSFER_METHOD_DESC = "The method of sending extended attributes.  These attributes can be sent along with the request through browser cookies, query parameters, or as an encrypted token.";
    public static final String OPENTOKEN_HOLDER_NAME = "OpenToken Name";
    public static final String OPENTOKEN_HOLDER_DESC = "The name of the cookie or request attribute that contains the OpenToken.  This name should be unique for each adapter instance.";
    public static final String OPENTOKEN_PASSWORD_NAME = "OpenToken Password";
    public static final String OPENTOKEN_PASSWORD_DESC = "The password used for encrypting extended attributes.";
    public static final String OPENTOKEN_TRANSFER_METHOD_NAME = "OpenToken Transfer Method";
    public static final String OPENTOKEN_TRANSFER_METHOD_DESC = "How the OpenToken is transferred, either via a cookie, as a query parameter or through a form POST.";
    public static final String SEND_SESSION_ATTRIBUTES_NAME = "Send Session Attributes";
    public static final String SEND_SESSION_ATTRIBUTES_DESC =
            "Includes the attribute contract as session attributes in the CoreBlox Token Service call.";
    public static final String IGNORE_SESSION_COOKIE_NAME = "Ignore Session Cookie";
    public static final String IGNORE_SESSION_COOKIE_DESC =
            "Ignores any existing session cookie on the request and creates a new one.";

    /**
     * Options of the extended attribute select field; each is used as both label and value, so the
     * stored value equals one of these strings, with SEND_NONE as the default.
     */
    public static final String SEND_NONE = "None";
    public static final String SEND_QUERY = "Query Parameter";
    public static final String SEND_COOKIE = "Cookie";
    public static final String SEND_OPENTOKEN = "OpenToken";

    /**
     * Choices of the OpenToken transfer radio group, a separate field from the select above even
     * though two strings match; the Download action tests the stored value against "Cookie", the
     * same text as OTK_COOKIE.
     */
    public static final String OTK_QUERY = "Query Parameter";
    public static final String OTK_COOKIE = "Cookie";
    public static final String OTK_POST = "POST";

    /**
     * Filled only by configure (directly or through the setters); before that the strings and
     * table are null and the flags false.
     */
    public String accountLinkURL = null;
    public String extendedAttributeTransferMethod = null;
    public String otkHolder = null;
    public String otkPassword = null;
    public String otkTransferMethod = null;
    public Table protectedResourceTable = null;
    public boolean isSendSessionAttributesEnabled = false;
    public boolean isIgnoreSessionEnabled = false;

    /**
     * @return the extended attribute transfer method
     */
    public String getExtendedAttributeTransferMethod() {
        return extendedAttributeTransferMethod;
    }

    /**
     * @param extendedAttributeTransferMethod
     *            the extended attribute transfer method
     */
    public void setExtendedAttributeTransferMethod(String extendedAttributeTransferMethod) {
        this.extendedAttributeTransferMethod = extendedAttributeTransferMethod;
    }

    /**
     * @return the opentoken cookie name
     */
    public String getOtkHolder() {
        return otkHolder;
    }

    /**
     * @param otkHolder
     *            the opentoken cookie name
     */
    public void setOtkHolder(String otkHolder) {
        this.otkHolder = otkHolder;
    }

    /**
     * @return the otkPassword
     */
    public String getOtkPassword() {
        return otkPassword;
    }

    /**
     * @param otkPassword
     *            the otkPassword to set
     */
    public void setOtkPassword(String otkPassword) {
        this.otkPassword = otkPassword;
    }

    /**
     * @return the otkTransferMethod
     */
    public String getOtkTransferMethod() {
        return otkTransferMethod;
    }

    /**
     * @param otkTransferMethod
     *            the otkTransferMethod to set
     */
    public void setOtkTransferMethod(String otkTransferMethod) {
        this.otkTransferMethod = otkTransferMethod;
    }

    /**
     * HTTP SP Adapter configuration setup
     */
    @Override
    protected AdapterConfigurationGuiDescriptor getAdapterConfigurationGuiDescriptor(String description) {
        // The base descriptor supplies the shared fields; everything below adds the SP-specific
        // ones to it.
        AdapterConfigurationGuiDescriptor adapterConfGuiDesc =
                super.getAdapterConfigurationGuiDescriptor(description);

        // Added to the whole descriptor rather than to one field, so it can check the
        // configuration as a whole.
        adapterConfGuiDesc.addValidator(new CoreBloxSpAdapterConfigurationValidator());

        TextFieldDescriptor textfield;
        // The account link URL is mandatory and must pass HttpURLValidator; the text box is 80
        // characters wide.
        textfield = new TextFieldDescriptor(COREBLOX_ACCOUNT_LINK_URL_NAME, COREBLOX_ACCOUNT_LINK_URL_DESC, false);
        textfield.addValidator(new RequiredFieldValidator());
        textfield.addValidator(new HttpURLValidator());
        textfield.setSize(80);
        adapterConfGuiDesc.addField(textfield);

        // One instance is attached to all four OpenToken-related fields because it keeps state:
        // validating the select field stores the chosen method, which validation of the radio
        // group, name and password fields then depends on.
        OpenTokenValidator otkValidator = new OpenTokenValidator();

        List<AbstractSelectionFieldDescriptor.OptionValue> selectOptions =
                new ArrayList<AbstractSelectionFieldDescriptor.OptionValue>();
        selectOptions.add(new AbstractSelectionFieldDescriptor.OptionValue(SEND_NONE, SEND_NONE));
        selectOptions.add(new AbstractSelectionFieldDescriptor.OptionValue(SEND_QUERY, SEND_QUERY));
        selectOptions.add(new AbstractSelectionFieldDescriptor.OptionValue(SEND_COOKIE, SEND_COOKIE));
        selectOptions.add(new AbstractSelectionFieldDescriptor.OptionValue(SEND_OPENTOKEN, SEND_OPENTOKEN));
        // The shared validator is added before RequiredFieldValidator on this field, and the
        // default is None, so no extended attributes are sent unless chosen.
        SelectFieldDescriptor selectField = new SelectFieldDescriptor(EXTENDED_ATTRIBUTE_TRANSFER_METHOD_NAME, EXTENDED_ATTRIBUTE_TRANSFER_METHOD_DESC, selectOptions);
        selectField.addValidator(otkValidator);
        selectField.setDefaultValue(SEND_NONE);
        selectField.addValidator(new RequiredFieldValidator());
        adapterConfGuiDesc.addAdvancedField(selectField);

        // Query Parameter is the default transfer, so the cookie mode in the Download action is
        // used only when Cookie is picked explicitly.
        String[] otkTransferValues = { OTK_COOKIE, OTK_QUERY, OTK_POST };
        RadioGroupFieldDescriptor otkTransferMethodField = new RadioGroupFieldDescriptor(OPENTOKEN_TRANSFER_METHOD_NAME, OPENTOKEN_TRANSFER_METHOD_DESC, otkTransferValues);
        otkTransferMethodField.setDefaultValue(OTK_QUERY);
        otkTransferMethodField.addValidator(otkValidator);
        adapterConfGuiDesc.addAdvancedField(otkTransferMethodField);

        TextFieldDescriptor otkHolderField = new TextFieldDescriptor(OPENTOKEN_HOLDER_NAME, OPENTOKEN_HOLDER_DESC);
        otkHolderField.addValidator(otkValidator);
        adapterConfGuiDesc.addAdvancedField(otkHolderField);

        TextFieldDescriptor otkPasswordField = new TextFieldDescriptor(OPENTOKEN_PASSWORD_NAME, OPENTOKEN_PASSWORD_DESC, true);
        otkPasswordField.addValidator(otkValidator);
        adapterConfGuiDesc.addAdvancedField(otkPasswordField);

        // The table title doubles as the key that configure passes to getTable, so both strings
        // must stay identical.
        TableDescriptor authContextTable = new TableDescriptor("Protected Resource Mapping Table",
                "Add one or more mappings for Protected Resource.");

        // Auth Context, Resource, Instance and Action are required in every row; Attribute Filter
        // may be left empty but is otherwise checked by AttributeFilterValidator, for example
        // ${attribute1}='value1' AND ${attribute2}='value2'.
        TextFieldDescriptor authContextField = new TextFieldDescriptor("Auth Context", "Authentication Context.");
        authContextField.addValidator(REQUIRED_VALIDATOR);
        authContextTable.addRowField(authContextField);

        TextFieldDescriptor attributesFilterField =
                new TextFieldDescriptor("Attribute Filter",
                        "Additional Attribute(s) Filter, more than one can be specified using 'AND' and 'OR' operators. "
                                + "For e.g. ${attribute1}='value1' AND ${attribute2}='value2'");
        attributesFilterField.addValidator(new AttributeFilterValidator());
        authContextTable.addRowField(attributesFilterField);

        TextFieldDescriptor resourceField =  new TextFieldDescriptor("Resource", "Resource.");
        resourceField.addValidator(REQUIRED_VALIDATOR);
        authContextTable.addRowField( resourceField);

        TextFieldDescriptor instanceField = new TextFieldDescriptor("Instance", "Instance.");
        instanceField.addValidator(REQUIRED_VALIDATOR);
        authContextTable.addRowField(instanceField);

        TextFieldDescriptor actionField = new TextFieldDescriptor("Action", "Action.");
        actionField.addValidator(REQUIRED_VALIDATOR);
        authContextTable.addRowField(actionField);

        adapterConfGuiDesc.addTable(authContextTable);

        // This checkbox gets no explicit default, unlike the ignore-session checkbox below, which
        // is set to false.
        CheckBoxFieldDescriptor sendSessionAttributesField = 
                new CheckBoxFieldDescriptor(SEND_SESSION_ATTRIBUTES_NAME, SEND_SESSION_ATTRIBUTES_DESC);
        adapterConfGuiDesc.addAdvancedField(sendSessionAttributesField);

        CheckBoxFieldDescriptor ignoreSessionCookieField = 
                new CheckBoxFieldDescriptor(IGNORE_SESSION_COOKIE_NAME, IGNORE_SESSION_COOKIE_DESC);
        ignoreSessionCookieField.setDefaultValue(false);
        adapterConfGuiDesc.addAdvancedField(ignoreSessionCookieField);

        // The action is always offered, but the text it returns only matters when extended
        // attributes are sent as an OpenToken.
        String actionDesc = "Download the configuration file for the opentoken agent. This option only applies if extended attributes are being sent through an opentoken.";

        // Invoking the action returns text that is offered as a download named agent-config.txt.
        adapterConfGuiDesc.addAction(new ActionDescriptor("Download", actionDesc, "text", "agent-config.txt",
                new ActionDescriptor.Action() {

                    // Works from the Configuration passed in, not from this instance's fields, so
                    // it reflects the values at invocation time even if configure has not run.
                    public String actionInvoked(Configuration configuration) {
                        FieldList advFieldList = configuration.getAdvancedFields();
                        String openTokenTransferMethod = advFieldList.getFieldValue(OPENTOKEN_TRANSFER_METHOD_NAME);
                        String openTokenName = advFieldList.getFieldValue(OPENTOKEN_HOLDER_NAME);
                        String openTokenPassword = advFieldList.getFieldValue(OPENTOKEN_PASSWORD_NAME);

                        // Cookie domain, path and secure flag are read by literal name from the
                        // top-level fields, while the OpenToken values come from the advanced
                        // field list.
                        String openTokenCookieDomain = configuration.getFieldValue("Cookie Domain");
                        String openTokenCookiePath = configuration.getFieldValue("Cookie Path");

                        // The generated agent is always set to use a persistent rather than
                        // session cookie; the cipher suite is likewise fixed for every download.
                        boolean openTokenSessionCookie = false;
                        boolean openTokenSecureCookie = configuration.getBooleanFieldValue("Cookie Secure Flag");

                        int openTokenCipherSuite = 2;

                        // StringUtils.isEmpty is true for both null and "", so a missing name or
                        // password aborts the download with a RuntimeException instead of
                        // producing an incomplete file.
                        if (StringUtils.isEmpty(openTokenName) || StringUtils.isEmpty(openTokenPassword)) {
                            throw new RuntimeException("One or more of OpenToken properties are not "
                                    + "configured for this adapter instance.");
                        }

                        AgentConfiguration agentConfiguration = new AgentConfiguration(false);
                        agentConfiguration.setObfuscatePassword(true);
                        agentConfiguration.setTokenName(openTokenName);
                        agentConfiguration.setPassword(openTokenPassword);
                        agentConfiguration.setCipherSuite(openTokenCipherSuite);
                        agentConfiguration.setUseVerboseErrorMessages(false);
                        // Error messages stay terse and trailing backslashes are removed, whatever
                        // the adapter settings are.
                        agentConfiguration.setRemoveTrailingBackslash(true);
                        agentConfiguration.setCookieDomain(openTokenCookieDomain);
                        agentConfiguration.setCookiePath(openTokenCookiePath);
                        agentConfiguration.setSessionCookie(openTokenSessionCookie);
                        agentConfiguration.setSecureCookie(openTokenSecureCookie);

                        // Only "Cookie" (in any letter case) turns on cookie mode; Query Parameter
                        // and POST both produce setUseCookie(false).
                        if (openTokenTransferMethod.equalsIgnoreCase("Cookie")) {
                            agentConfiguration.setUseCookie(true);
                        } else {
                            agentConfiguration.setUseCookie(false);
                        }

                        // The agent is built from the configuration and its own configuration is
                        // then serialized, so the file holds exactly what the agent accepted.
                        Agent agent = new Agent(agentConfiguration);

                        try {
                            // Written to memory rather than disk; new String(byte[]) decodes the
                            // bytes with the platform default charset.
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();

                            agent.getAgentConfiguration().storeConfiguration(bos);

                            return new String(bos.toByteArray());
                        } catch (IOException e) {
                            // IOException is checked, but actionInvoked declares none, so it is
                            // wrapped in a RuntimeException with the cause kept.
                            throw new RuntimeException("Error occurred while generating agent configuration.", e);
                        }
                    }
                }));
        return adapterConfGuiDesc;
    }

    /**
     * Returns the URL to which the user is redirected for account linking.
     * 
     * @return the accountLinkUrl to be used for bridging
     */
    public String getAccountLinkURL() {
        return accountLinkURL;
    }

    public void setAccountLinkURL(String urlString) {
        accountLinkURL = urlString;
    }

    /**
     * Gets the protected resource mapping table.
     *
     * @return the resource table
     */
    public Table getProtectedResourceTable() {
        return protectedResourceTable;
    }

    /**
     * Sets protected resource table.
     *
     * @param protectedResourceTable
     *            the protectedResourceTable table.
     */
    public void setProtectedResourceTable(Table protectedResourceTable) {
        this.protectedResourceTable = protectedResourceTable;
    }

    /**
     * returns true if the Send Session Attributes option is enabled.
     *
     * @return boolean flag
     */
    public boolean isSendSessionAttributesEnabled() {
        return isSendSessionAttributesEnabled;
    }

    /**
     * Initializes this instance with the given configuration.
     */
    @Override
    public void configure(Configuration config) {
        // The base configuration is applied first, so base fields are set before the SP-specific
        // values are read.
        super.configure(config);
        setAccountLinkURL(config.getFieldValue(COREBLOX_ACCOUNT_LINK_URL_NAME));
        // Transfer method, OpenToken name, transfer and password are advanced fields, so they are
        // read from the advanced list; the URL, table and checkboxes are read from config itself.
        FieldList advFieldList = config.getAdvancedFields();
        setExtendedAttributeTransferMethod(advFieldList.getFieldValue(EXTENDED_ATTRIBUTE_TRANSFER_METHOD_NAME));
        setOtkTransferMethod(advFieldList.getFieldValue(OPENTOKEN_TRANSFER_METHOD_NAME));
        setOtkHolder(advFieldList.getFieldValue(OPENTOKEN_HOLDER_NAME));
        setOtkPassword(advFieldList.getFieldValue(OPENTOKEN_PASSWORD_NAME));
        setProtectedResourceTable(config.getTable("Protected Resource Mapping Table"));
        // Stored as plain booleans: a checked box yields true, anything else false.
        isSendSessionAttributesEnabled = config.getBooleanFieldValue(SEND_SESSION_ATTRIBUTES_NAME);
        isIgnoreSessionEnabled = config.getBooleanFieldValue(IGNORE_SESSION_COOKIE_NAME);
    }
}
