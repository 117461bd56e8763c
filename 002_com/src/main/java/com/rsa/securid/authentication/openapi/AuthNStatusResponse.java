/*
 * Holds the server's answer to an authentication status query as a plain data object that Gson
 * fills from JSON, using the key named in each @SerializedName annotation. Every field starts as
 * null, so a key missing from the response leaves its getter returning null. The two list fields
 * are filled either by handing a whole list to a builder or setter, or item by item through the
 * add methods, which create the list on first use. equals, hashCode and toString all cover the
 * same seven fields.
 */
package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This is returned by the server as a result of calling the /authn/status interface. This returns the information from the server
 */
@ApiModel(description = "This is returned by the server as a result of calling the /authn/status interface. This returns the information from the server")

public class AuthNStatusResponse {
    @SerializedName("attemptResponseCode")
    private ResponseCode attemptResponseCode = null;

    @SerializedName("attemptReasonCode")
    private String attemptReasonCode = null;

    @SerializedName("subjectName")
    private String subjectName = null;

    @SerializedName("authnPolicyId")
    private String authnPolicyId = null;

    @SerializedName("sessionAttributes")
    private List<NameValuePair> sessionAttributes = null;

    @SerializedName("successfulMethods")
    private List<String> successfulMethods = null;

    /**
     * Expiry time kept as the raw string from the JSON with no parsing or format check, so callers
     * that compare it with a clock must parse it themselves.
     */
    @SerializedName("attemptExpires")
    private String attemptExpires = null;

    /**
     * Builder-style setter that stores the value and returns this, so fields can be set in one
     * chained expression such as new
     * AuthNStatusResponse().subjectName("user1").authnPolicyId("p1").
     */
    public AuthNStatusResponse attemptResponseCode(ResponseCode attemptResponseCode) {
        this.attemptResponseCode = attemptResponseCode;
        return this;
    }

    /**
     * Get attemptResponseCode
     * @return attemptResponseCode
     **/
    @ApiModelProperty(value = "")
    public ResponseCode getAttemptResponseCode() {
        return attemptResponseCode;
    }

    /**
     * JavaBean-style setter with no return value; it makes the same assignment as the builder
     * method above.
     */
    public void setAttemptResponseCode(ResponseCode attemptResponseCode) {
        this.attemptResponseCode = attemptResponseCode;
    }

    public AuthNStatusResponse attemptReasonCode(String attemptReasonCode) {
        this.attemptReasonCode = attemptReasonCode;
        return this;
    }

    /**
     * Specific details about the circumstances of result of the action requested.
     * @return attemptReasonCode
     **/
    @ApiModelProperty(value = "Specific details about the circumstances of result of the action requested.")
    public String getAttemptReasonCode() {
        return attemptReasonCode;
    }

    public void setAttemptReasonCode(String attemptReasonCode) {
        this.attemptReasonCode = attemptReasonCode;
    }

    public AuthNStatusResponse subjectName(String subjectName) {
        this.subjectName = subjectName;
        return this;
    }

    /**
     * The name of the subject that completed the authentication.
     * @return subjectName
     **/
    @ApiModelProperty(value = "The name of the subject that completed the authentication.")
    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public AuthNStatusResponse authnPolicyId(String authnPolicyId) {
        this.authnPolicyId = authnPolicyId;
        return this;
    }

    /**
     * The name of the policy ID provided with the initialize call.
     * @return authnPolicyId
     **/
    @ApiModelProperty(value = "The name of the policy ID provided with the initialize call.")
    public String getAuthnPolicyId() {
        return authnPolicyId;
    }

    public void setAuthnPolicyId(String authnPolicyId) {
        this.authnPolicyId = authnPolicyId;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes to it
     * show up here, and addSessionAttributesItem appends into that same list.
     */
    public AuthNStatusResponse sessionAttributes(List<NameValuePair> sessionAttributes) {
        this.sessionAttributes = sessionAttributes;
        return this;
    }

    /**
     * The field starts as null, so the first call creates an ArrayList and later calls append in
     * call order. If a list was passed in earlier, the item goes into that list, and a list that
     * does not support add throws here.
     */
    public AuthNStatusResponse addSessionAttributesItem(NameValuePair sessionAttributesItem) {
        if (this.sessionAttributes == null) {
            this.sessionAttributes = new ArrayList<NameValuePair>();
        }
        this.sessionAttributes.add(sessionAttributesItem);
        return this;
    }

    /**
     * This is an array of session attributes provided with the Initialize call.
     * @return sessionAttributes
     **/
    @ApiModelProperty(value = "This is an array of session attributes provided with the Initialize call.")
    public List<NameValuePair> getSessionAttributes() {
        return sessionAttributes;
    }

    public void setSessionAttributes(List<NameValuePair> sessionAttributes) {
        this.sessionAttributes = sessionAttributes;
    }

    public AuthNStatusResponse successfulMethods(List<String> successfulMethods) {
        this.successfulMethods = successfulMethods;
        return this;
    }

    /**
     * Same lazy creation as addSessionAttributesItem: the first call turns null into a one-element
     * list and a second call makes it two elements, keeping duplicates.
     */
    public AuthNStatusResponse addSuccessfulMethodsItem(String successfulMethodsItem) {
        if (this.successfulMethods == null) {
            this.successfulMethods = new ArrayList<String>();
        }
        this.successfulMethods.add(successfulMethodsItem);
        return this;
    }

    /**
     * This is an array of method ID strings of methods successfully completed in association with this authentication.
     * @return successfulMethods
     **/
    @ApiModelProperty(value = "This is an array of method ID strings of methods successfully completed in association with this authentication.")
    public List<String> getSuccessfulMethods() {
        return successfulMethods;
    }

    public void setSuccessfulMethods(List<String> successfulMethods) {
        this.successfulMethods = successfulMethods;
    }

    public AuthNStatusResponse attemptExpires(String attemptExpires) {
        this.attemptExpires = attemptExpires;
        return this;
    }

    /**
     * This is the date and time at which this authentication attempt expires. No further verify or status calls can be made after this time (or if the status check requests deletion of the attempt).
     * @return attemptExpires
     **/
    @ApiModelProperty(value = "This is the date and time at which this authentication attempt expires. No further verify or status calls can be made after this time (or if the status check requests deletion of the attempt).")
    public String getAttemptExpires() {
        return attemptExpires;
    }

    public void setAttemptExpires(String attemptExpires) {
        this.attemptExpires = attemptExpires;
    }


    /**
     * Equal only when the other object is exactly this class, so a subclass instance never
     * matches, and all seven fields match through Objects.equals, which treats two nulls as equal.
     * List fields compare element by element in order, so the same method IDs in another order
     * make two responses unequal.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AuthNStatusResponse authNStatusResponse = (AuthNStatusResponse) o;
        return Objects.equals(this.attemptResponseCode, authNStatusResponse.attemptResponseCode) &&
                Objects.equals(this.attemptReasonCode, authNStatusResponse.attemptReasonCode) &&
                Objects.equals(this.subjectName, authNStatusResponse.subjectName) &&
                Objects.equals(this.authnPolicyId, authNStatusResponse.authnPolicyId) &&
                Objects.equals(this.sessionAttributes, authNStatusResponse.sessionAttributes) &&
                Objects.equals(this.successfulMethods, authNStatusResponse.successfulMethods) &&
                Objects.equals(this.attemptExpires, authNStatusResponse.attemptExpires);
    }

    /**
     * Hashes the same seven fields that equals compares, so equal responses give equal hash codes;
     * changing a field after using the object as a HashMap key or HashSet element changes its
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(attemptResponseCode, attemptReasonCode, subjectName, authnPolicyId, sessionAttributes, successfulMethods, attemptExpires);
    }


    /**
     * Produces one field per line, each indented four spaces inside the class block, with nested
     * values passed through toIndentedString so their own line breaks stay aligned.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AuthNStatusResponse {\n");

        sb.append("    attemptResponseCode: ").append(toIndentedString(attemptResponseCode)).append("\n");
        sb.append("    attemptReasonCode: ").append(toIndentedString(attemptReasonCode)).append("\n");
        sb.append("    subjectName: ").append(toIndentedString(subjectName)).append("\n");
        sb.append("    authnPolicyId: ").append(toIndentedString(authnPolicyId)).append("\n");
        sb.append("    sessionAttributes: ").append(toIndentedString(sessionAttributes)).append("\n");
        sb.append("    successfulMethods: ").append(toIndentedString(successfulMethods)).append("\n");
        sb.append("    attemptExpires: ").append(toIndentedString(attemptExpires)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // A null field prints as the text null instead of failing on a toString call.
        if (o == null) {
            return "null";
        }
        // Adds four spaces after each line break: a value whose text is "a\nb" becomes "a\n    b",
        // so its inner lines sit under the field name.
        return o.toString().replace("\n", "\n    ");
    }

}
