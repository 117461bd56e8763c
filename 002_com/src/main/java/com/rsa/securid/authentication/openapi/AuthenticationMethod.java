package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Authentication method. This will typically represent a prompt to which the user must respond.
 */
@ApiModel(description = "Authentication method. This will typically represent a prompt to which the user must respond.")

public class AuthenticationMethod {
    @SerializedName("methodId")
    private String methodId = null;

    /**
     * equals uses BigDecimal.equals, which also compares scale. So priority 1 and 1.0 make two
     * methods unequal, even though compareTo returns 0.
     */
    @SerializedName("priority")
    private BigDecimal priority = null;

    /**
     * This starts as an empty list rather than null, so a newly constructed object can take
     * addVersionsItem at once.
     */
    @SerializedName("versions")
    private List<AuthenticationMethodVersion> versions = new ArrayList<AuthenticationMethodVersion>();

    public AuthenticationMethod methodId(String methodId) {
        this.methodId = methodId;
        return this;
    }

    /**
     * Authentication method ID. This value should be provided back to the server in the CredentialValues name-value array in the response. The methodId will be the name and the value will be the value entered by the end-user or provided by the client (unless no value is required, see valueRequired).
     * @return methodId
     **/
    @ApiModelProperty(required = true, value = "Authentication method ID. This value should be provided back to the server in the CredentialValues name-value array in the response. The methodId will be the name and the value will be the value entered by the end-user or provided by the client (unless no value is required, see valueRequired).")
    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public AuthenticationMethod priority(BigDecimal priority) {
        this.priority = priority;
        return this;
    }

    /**
     * This provides information to the client to indicate the order or priority that should be used when processing methods. Values start at 1 with 1 being the highest priority and larger numbers indicating lower priorities. Generally used to indicate time-sensitive methods to which the user should respond first.
     * @return priority
     **/
    @ApiModelProperty(value = "This provides information to the client to indicate the order or priority that should be used when processing methods. Values start at 1 with 1 being the highest priority and larger numbers indicating lower priorities. Generally used to indicate time-sensitive methods to which the user should respond first.")
    public BigDecimal getPriority() {
        return priority;
    }

    public void setPriority(BigDecimal priority) {
        this.priority = priority;
    }

    /**
     * The list is stored as given, without a copy. Passing null here makes a later addVersionsItem
     * throw NullPointerException.
     */
    public AuthenticationMethod versions(List<AuthenticationMethodVersion> versions) {
        this.versions = versions;
        return this;
    }

    /**
     * There is no null check. This relies on versions still holding a modifiable list from the
     * initializer or a setter.
     */
    public AuthenticationMethod addVersionsItem(AuthenticationMethodVersion versionsItem) {
        this.versions.add(versionsItem);
        return this;
    }

    /**
     * Array of method-specific name/value pairs.
     * @return versions
     **/
    @ApiModelProperty(required = true, value = "Array of method-specific name/value pairs.")
    public List<AuthenticationMethodVersion> getVersions() {
        return versions;
    }

    public void setVersions(List<AuthenticationMethodVersion> versions) {
        this.versions = versions;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AuthenticationMethod authenticationMethod = (AuthenticationMethod) o;
        // versions compares in order via List.equals, so the same versions in a different sequence
        // make two methods unequal.
        return Objects.equals(this.methodId, authenticationMethod.methodId) &&
                Objects.equals(this.priority, authenticationMethod.priority) &&
                Objects.equals(this.versions, authenticationMethod.versions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(methodId, priority, versions);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AuthenticationMethod {\n");

        sb.append("    methodId: ").append(toIndentedString(methodId)).append("\n");
        sb.append("    priority: ").append(toIndentedString(priority)).append("\n");
        sb.append("    versions: ").append(toIndentedString(versions)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // A null field prints as the text "null", and other values get continuation lines indented
        // 4 spaces.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
