package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This object contains the results from validating the credentials provided to the server for the set including any data that is to be included with a success or that explains the reason for the failure.
 */
public class AuthNResponseCredentialValidationResults {
    @SerializedName("methodId")
    private String methodId = null;

    @SerializedName("methodResponseCode")
    private ResponseCode methodResponseCode = null;

    @SerializedName("methodReasonCode")
    private String methodReasonCode = null;

    /**
     * This starts as null, so a response without this key gives null rather than an empty list.
     * Callers must check for null before iterating.
     */
    @SerializedName("authnAttributes")
    private List<NameValuePair> authnAttributes = null;

    public AuthNResponseCredentialValidationResults methodId(String methodId) {
        this.methodId = methodId;
        return this;
    }

    /**
     * This is the method ID of the AuthenticationMethod associated with this result.
     * @return methodId
     **/
    @ApiModelProperty(value = "This is the method ID of the AuthenticationMethod associated with this result.")
    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public AuthNResponseCredentialValidationResults methodResponseCode(ResponseCode methodResponseCode) {
        this.methodResponseCode = methodResponseCode;
        return this;
    }

    /**
     * Get methodResponseCode
     * @return methodResponseCode
     **/
    @ApiModelProperty(value = "")
    public ResponseCode getMethodResponseCode() {
        return methodResponseCode;
    }

    public void setMethodResponseCode(ResponseCode methodResponseCode) {
        this.methodResponseCode = methodResponseCode;
    }

    public AuthNResponseCredentialValidationResults methodReasonCode(String methodReasonCode) {
        this.methodReasonCode = methodReasonCode;
        return this;
    }

    /**
     * Specific details about the circumstances of result of the action requested.
     * @return methodReasonCode
     **/
    @ApiModelProperty(value = "Specific details about the circumstances of result of the action requested.")
    public String getMethodReasonCode() {
        return methodReasonCode;
    }

    public void setMethodReasonCode(String methodReasonCode) {
        this.methodReasonCode = methodReasonCode;
    }

    /**
     * The caller's list is stored as given, not copied, so later addAuthnAttributesItem calls also
     * change the caller's list.
     */
    public AuthNResponseCredentialValidationResults authnAttributes(List<NameValuePair> authnAttributes) {
        this.authnAttributes = authnAttributes;
        return this;
    }

    /**
     * The list is created on first use, so adding works whether the field is still null or was
     * set. A fixed-size list, such as one from Arrays.asList, makes add throw
     * UnsupportedOperationException.
     */
    public AuthNResponseCredentialValidationResults addAuthnAttributesItem(NameValuePair authnAttributesItem) {
        if (this.authnAttributes == null) {
            this.authnAttributes = new ArrayList<NameValuePair>();
        }
        this.authnAttributes.add(authnAttributesItem);
        return this;
    }

    /**
     * This is an array of attributes resulting from a successful authentication. This contains information specific to the authentication type and request. For example, this may contain RADIUS attributes or data to permit additional exchanges such as an off-line data download ticket. This will only be optionally provided if the \"methodResponseCode\" is \"SUCCESS\".
     * @return authnAttributes
     **/
    @ApiModelProperty(value = "This is an array of attributes resulting from a successful authentication. This contains information specific to the authentication type and request. For example, this may contain RADIUS attributes or data to permit additional exchanges such as an off-line data download ticket. This will only be optionally provided if the \"methodResponseCode\" is \"SUCCESS\".")
    public List<NameValuePair> getAuthnAttributes() {
        return authnAttributes;
    }

    public void setAuthnAttributes(List<NameValuePair> authnAttributes) {
        this.authnAttributes = authnAttributes;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass() instead of instanceof means an instance never equals a subclass
        // instance, which keeps equals symmetric. A null list and an empty list compare unequal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AuthNResponseCredentialValidationResults authNResponseCredentialValidationResults = (AuthNResponseCredentialValidationResults) o;
        return Objects.equals(this.methodId, authNResponseCredentialValidationResults.methodId) &&
                Objects.equals(this.methodResponseCode, authNResponseCredentialValidationResults.methodResponseCode) &&
                Objects.equals(this.methodReasonCode, authNResponseCredentialValidationResults.methodReasonCode) &&
                Objects.equals(this.authnAttributes, authNResponseCredentialValidationResults.authnAttributes);
    }

    @Override
    public int hashCode() {
        // This hashes the same four fields that equals compares. The fields are mutable, so
        // changing one while the object is a hash key strands the entry.
        return Objects.hash(methodId, methodResponseCode, methodReasonCode, authnAttributes);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AuthNResponseCredentialValidationResults {\n");

        sb.append("    methodId: ").append(toIndentedString(methodId)).append("\n");
        sb.append("    methodResponseCode: ").append(toIndentedString(methodResponseCode)).append("\n");
        sb.append("    methodReasonCode: ").append(toIndentedString(methodReasonCode)).append("\n");
        sb.append("    authnAttributes: ").append(toIndentedString(authnAttributes)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // For example, "a\nb" becomes "a\n    b", so nested lines stay under their field label.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
