/*
 * Verify is a request body that Gson serializes, pairing a list of collected Credential objects
 * with a MessageContext. Callers build it fluently, where each named method sets a field and
 * returns this so calls can chain, or through plain setters. The credential list starts empty and
 * can be filled one item at a time. equals, hashCode and toString all cover both fields, so two
 * requests holding equal credentials and context count as equal and print the same way.
 */
package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "This contains an array of credentials to be verified and an authentication context. The context was returned by either the initialize call or a previous verify call. The context must be updated from the previous server response to contain a new, random \"messageId\". The \"messageId\" returned from the previous server response must be copied to the \"inResponseTo\" field in the context at each call.")
public class Verify {
    @SerializedName("subjectCredentials")
    private List<Credential> subjectCredentials = new ArrayList<Credential>();

    @SerializedName("context")
    private MessageContext context = null;

    public Verify subjectCredentials(List<Credential> subjectCredentials) {
        // Keeps a reference to the caller's list rather than a copy, so later add calls change
        // that same list.
        this.subjectCredentials = subjectCredentials;
        return this;
    }

    public Verify addSubjectCredentialsItem(Credential subjectCredentialsItem) {
        // Appends to the list currently held, with no null check. The list must therefore be
        // non-null and modifiable, which holds for the initial ArrayList.
        this.subjectCredentials.add(subjectCredentialsItem);
        return this;
    }

    /**
     * This provides an array of collected credentials. Required.
     *
     * @return subjectCredentials
     **/
    @ApiModelProperty(required = true, value = "This provides an array of collected credentials. Required.")
    public List<Credential> getSubjectCredentials() {
        return subjectCredentials;
    }

    public void setSubjectCredentials(List<Credential> subjectCredentials) {
        this.subjectCredentials = subjectCredentials;
    }

    public Verify context(MessageContext context) {
        this.context = context;
        return this;
    }

    /**
     * Get context
     *
     * @return context
     **/
    @ApiModelProperty(required = true, value = "")
    public MessageContext getContext() {
        return context;
    }

    public void setContext(MessageContext context) {
        this.context = context;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Verify verify = (Verify) o;
        // Uses List equality, so credential order matters: [a, b] and [b, a] are not equal.
        return Objects.equals(this.subjectCredentials, verify.subjectCredentials) &&
                Objects.equals(this.context, verify.context);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subjectCredentials, context);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Verify {\n");

        sb.append("    subjectCredentials: ").append(toIndentedString(subjectCredentials)).append("\n");
        sb.append("    context: ").append(toIndentedString(context)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // Turns each line break into a line break plus four spaces, so a multi-line nested value's
        // later lines sit under its field label.
        return o.toString().replace("\n", "\n    ");
    }

}
