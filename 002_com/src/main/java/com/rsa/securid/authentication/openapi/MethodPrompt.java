package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "Authentication method prompt information.")
public class MethodPrompt {
    @SerializedName("promptResourceId")
    private String promptResourceId = null;

    @SerializedName("defaultText")
    private String defaultText = null;

    @SerializedName("formatRegex")
    private String formatRegex = null;

    @SerializedName("defaultValue")
    private String defaultValue = null;

    /**
     * Boxed Boolean with a field initializer. When Gson builds the object through the implicit
     * no-arg constructor, a body without this key keeps false.
     */
    @SerializedName("valueBeingDefined")
    private Boolean valueBeingDefined = false;

    /**
     * Defaults to true, so a prompt built or read without a "sensitive" key is treated as masked.
     * Only an explicit false turns masking off.
     */
    @SerializedName("sensitive")
    private Boolean sensitive = true;

    /**
     * Null means no bound was given. BigDecimal keeps its scale, so 8 and 8.0 are different values
     * to equals().
     */
    @SerializedName("minLength")
    private BigDecimal minLength = null;

    @SerializedName("maxLength")
    private BigDecimal maxLength = null;

    /**
     * Stays null until a list is assigned or an item is added. Callers must handle null as well as
     * an empty list.
     */
    @SerializedName("promptArgs")
    private List<String> promptArgs = null;

    public MethodPrompt promptResourceId(String promptResourceId) {
        this.promptResourceId = promptResourceId;
        return this;
    }

    /**
     * A resource ID of the prompt text. This is an immutable identified that can be used  to lookup prompt text for this prompt. For example, this may be \"PROMPT.LDAP.PASSWORD\",  or \"PROMPT.SID.NEXT_TOKENCODE\". Values that cannot be resolved locally by a client can be retrieved  from the server by performing a GET on the \"/authn/resources\" for the required language.  Once resolved, the \"promptArgs\" must be formatted into the prompt text place holders ({0}, {1}, etc.)
     *
     * @return promptResourceId
     **/
    @ApiModelProperty(required = true, value = "A resource ID of the prompt text. This is an immutable identified that can be used to lookup prompt text for this prompt. For example, this may be \"PROMPT.LDAP.PASSWORD\", or \"PROMPT.SID.NEXT_TOKENCODE\". Values that cannot be resolved locally by a client can be retrieved from the server by performing a GET on the \"/authn/resources\" for the required language. Once resolved, the \"promptArgs\" must be formatted into the prompt text place holders ({0}, {1}, etc.)")
    public String getPromptResourceId() {
        return promptResourceId;
    }

    public void setPromptResourceId(String promptResourceId) {
        this.promptResourceId = promptResourceId;
    }

    public MethodPrompt defaultText(String defaultText) {
        this.defaultText = defaultText;
        return this;
    }

    /**
     * Default text for the prompt. This would be in the language requested in the \"initialize\" call with the \"promptArgs\" values already formatted.
     *
     * @return defaultText
     **/
    @ApiModelProperty(required = true, value = "Default text for the prompt. This would be in the language requested in the \"initialize\" call with the \"promptArgs\" values already formatted.")
    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public MethodPrompt formatRegex(String formatRegex) {
        this.formatRegex = formatRegex;
        return this;
    }

    /**
     * Format descriptor regular expression for the user's entry.
     *
     * @return formatRegex
     **/
    @ApiModelProperty(value = "Format descriptor regular expression for the user's entry.")
    public String getFormatRegex() {
        return formatRegex;
    }

    public void setFormatRegex(String formatRegex) {
        this.formatRegex = formatRegex;
    }

    public MethodPrompt defaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Predefined response default value.  If no value is provided for this prompt, this is the value the server will use.
     *
     * @return defaultValue
     **/
    @ApiModelProperty(value = "Predefined response default value. If no value is provided for this prompt, this is the value the server will use.")
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public MethodPrompt valueBeingDefined(Boolean valueBeingDefined) {
        this.valueBeingDefined = valueBeingDefined;
        return this;
    }

    /**
     * This is true if the value is being defined by the user's entry. Typically true for prompts of values like new passwords or new PINs. It is expected the client will provide some mechanism for the end-user to verify their knowledge of the value entered before returning same to the server. For example, the client may request the value twice and validate that both values match.
     *
     * @return valueBeingDefined
     **/
    @ApiModelProperty(value = "This is true if the value is being defined by the user's entry. Typically true for prompts of values like new passwords or new PINs. It is expected the client will provide some mechanism for the end-user to verify their knowledge of the value entered before returning same to the server. For example, the client may request the value twice and validate that both values match.")
    public Boolean isValueBeingDefined() {
        // May return null if null was stored through the builder or setter. Unboxing that into a
        // boolean throws NullPointerException; the same holds for isSensitive.
        return valueBeingDefined;
    }

    public void setValueBeingDefined(Boolean valueBeingDefined) {
        this.valueBeingDefined = valueBeingDefined;
    }

    public MethodPrompt sensitive(Boolean sensitive) {
        this.sensitive = sensitive;
        return this;
    }

    /**
     * This is true if the value is considered sensitive and its entry should be masked by the client.
     *
     * @return sensitive
     **/
    @ApiModelProperty(value = "This is true if the value is considered sensitive and its entry should be masked by the client.")
    public Boolean isSensitive() {
        return sensitive;
    }

    public void setSensitive(Boolean sensitive) {
        this.sensitive = sensitive;
    }

    public MethodPrompt minLength(BigDecimal minLength) {
        this.minLength = minLength;
        return this;
    }

    /**
     * Minimum allowed length in characters.
     *
     * @return minLength
     **/
    @ApiModelProperty(value = "Minimum allowed length in characters.")
    public BigDecimal getMinLength() {
        return minLength;
    }

    public void setMinLength(BigDecimal minLength) {
        this.minLength = minLength;
    }

    public MethodPrompt maxLength(BigDecimal maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /**
     * Maximum allowed length in characters.
     *
     * @return maxLength
     **/
    @ApiModelProperty(value = "Maximum allowed length in characters.")
    public BigDecimal getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(BigDecimal maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Stores the caller's list itself, so later changes on either side are shared. A fixed-size
     * list, such as one from Arrays.asList, makes addPromptArgsItem throw
     * UnsupportedOperationException.
     */
    public MethodPrompt promptArgs(List<String> promptArgs) {
        this.promptArgs = promptArgs;
        return this;
    }

    public MethodPrompt addPromptArgsItem(String promptArgsItem) {
        // Lazy creation lets the first add work on a fresh instance. Items then append in call
        // order, and index 0 fills {0}.
        if (this.promptArgs == null) {
            this.promptArgs = new ArrayList<String>();
        }
        this.promptArgs.add(promptArgsItem);
        return this;
    }

    /**
     * Get promptArgs
     *
     * @return promptArgs
     **/
    @ApiModelProperty(value = "")
    public List<String> getPromptArgs() {
        // Returns the live list, or null, rather than a copy.
        return promptArgs;
    }

    public void setPromptArgs(List<String> promptArgs) {
        this.promptArgs = promptArgs;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass() rather than instanceof, so an instance of a subclass never equals a
        // MethodPrompt.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MethodPrompt methodPrompt = (MethodPrompt) o;
        // Every field takes part. A null promptArgs and an empty one compare unequal, as do
        // minLength 8 and 8.0.
        return Objects.equals(this.promptResourceId, methodPrompt.promptResourceId) &&
                Objects.equals(this.defaultText, methodPrompt.defaultText) &&
                Objects.equals(this.formatRegex, methodPrompt.formatRegex) &&
                Objects.equals(this.defaultValue, methodPrompt.defaultValue) &&
                Objects.equals(this.valueBeingDefined, methodPrompt.valueBeingDefined) &&
                Objects.equals(this.sensitive, methodPrompt.sensitive) &&
                Objects.equals(this.minLength, methodPrompt.minLength) &&
                Objects.equals(this.maxLength, methodPrompt.maxLength) &&
                Objects.equals(this.promptArgs, methodPrompt.promptArgs);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals. All fields are mutable, so changing one after the
        // object is put in a HashSet or used as a HashMap key leaves it unfindable.
        return Objects.hash(promptResourceId, defaultText, formatRegex, defaultValue, valueBeingDefined, sensitive, minLength, maxLength, promptArgs);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class MethodPrompt {\n");

        sb.append("    promptResourceId: ").append(toIndentedString(promptResourceId)).append("\n");
        sb.append("    defaultText: ").append(toIndentedString(defaultText)).append("\n");
        sb.append("    formatRegex: ").append(toIndentedString(formatRegex)).append("\n");
        sb.append("    defaultValue: ").append(toIndentedString(defaultValue)).append("\n");
        sb.append("    valueBeingDefined: ").append(toIndentedString(valueBeingDefined)).append("\n");
        sb.append("    sensitive: ").append(toIndentedString(sensitive)).append("\n");
        sb.append("    minLength: ").append(toIndentedString(minLength)).append("\n");
        sb.append("    maxLength: ").append(toIndentedString(maxLength)).append("\n");
        sb.append("    promptArgs: ").append(toIndentedString(promptArgs)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // Null fields print as the text "null" instead of throwing.
        if (o == null) {
            return "null";
        }
        // Indents continuation lines of nested output by four spaces, so nested model objects line
        // up under their field name. For example, "a\nb" becomes "a\n    b".
        return o.toString().replace("\n", "\n    ");
    }

}
