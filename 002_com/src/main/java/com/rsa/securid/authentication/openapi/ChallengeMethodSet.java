/*
 * Models one set of challenge methods from the server, read from and written to JSON by Gson
 * through the keys in the @SerializedName annotations. The set carries an optional ID and a list
 * of AuthenticationMethod entries. Unlike the null-initialised lists in AuthNStatusResponse,
 * requiredMethods starts as an empty ArrayList, so items can be appended at once. equals, hashCode
 * and toString all cover both fields.
 */
package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One set of challenge methods, all of which must be completed by the user.
 */
@ApiModel(description = "An array of challenge methods all of which must be completed. There may be only one item in the \"requiredMethods\". The client must complete at least one of the requiredMethods before calling \"verify\".")

public class ChallengeMethodSet {
    @SerializedName("methodSetId")
    private String methodSetId = null;

    /**
     * Starts non-null so addRequiredMethodsItem needs no null check; requiredMethods or
     * setRequiredMethods replace it with the caller's list itself, not a copy.
     */
    @SerializedName("requiredMethods")
    private List<AuthenticationMethod> requiredMethods = new ArrayList<AuthenticationMethod>();

    public ChallengeMethodSet methodSetId(String methodSetId) {
        this.methodSetId = methodSetId;
        return this;
    }

    /**
     * Unique ID of the Authentication method set provided by the server for convenience. It allows the client to differentiate each set of the required challenge methods during an authentication attempt.
     * @return methodSetId
     **/
    @ApiModelProperty(value = "Unique ID of the Authentication method set provided by the server for convenience. It allows the client to differentiate each set of the required challenge methods during an authentication attempt.")
    public String getMethodSetId() {
        return methodSetId;
    }

    public void setMethodSetId(String methodSetId) {
        this.methodSetId = methodSetId;
    }

    public ChallengeMethodSet requiredMethods(List<AuthenticationMethod> requiredMethods) {
        this.requiredMethods = requiredMethods;
        return this;
    }

    /**
     * Appends to whatever list is held now; after requiredMethods(null) or
     * setRequiredMethods(null) this throws NullPointerException, since there is no lazy creation
     * here.
     */
    public ChallengeMethodSet addRequiredMethodsItem(AuthenticationMethod requiredMethodsItem) {
        this.requiredMethods.add(requiredMethodsItem);
        return this;
    }

    /**
     * Get requiredMethods
     * @return requiredMethods
     **/
    @ApiModelProperty(required = true, value = "")
    public List<AuthenticationMethod> getRequiredMethods() {
        return requiredMethods;
    }

    public void setRequiredMethods(List<AuthenticationMethod> requiredMethods) {
        this.requiredMethods = requiredMethods;
    }


    /**
     * Equal only for the exact same class with a matching methodSetId and a requiredMethods list
     * that is equal element by element, so the same methods in another order are unequal.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChallengeMethodSet challengeMethodSet = (ChallengeMethodSet) o;
        return Objects.equals(this.methodSetId, challengeMethodSet.methodSetId) &&
                Objects.equals(this.requiredMethods, challengeMethodSet.requiredMethods);
    }

    /**
     * Hashes the same two fields that equals compares, so equal sets give equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(methodSetId, requiredMethods);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ChallengeMethodSet {\n");

        sb.append("    methodSetId: ").append(toIndentedString(methodSetId)).append("\n");
        sb.append("    requiredMethods: ").append(toIndentedString(requiredMethods)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // Null prints as null; otherwise each line break gains four spaces, so every
        // AuthenticationMethod's multi-line text nests under requiredMethods.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
