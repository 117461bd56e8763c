package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This contains an array of credential input values to be verified. The \&quot;name\&quot; field of the \&quot;collectedInputs\&quot; name-value pair is expected to be a \&quot;methodId\&quot; value from the \&quot;AuthenticationMethod\&quot; returned by the server.
 */
@ApiModel(description = "This contains an array of credential input values to be verified. The \"name\" field of the \"collectedInputs\" name-value pair is expected to be a \"methodId\" value from the \"AuthenticationMethod\" returned by the server.")
public class Credential {
  @SerializedName("methodId")
  private String methodId = null;

  @SerializedName("referenceId")
  private String referenceId = null;

  @SerializedName("versionId")
  private String versionId = null;

  /**
   * Starts as an empty list so addCollectedInputsItem works on a new instance. After
   * collectedInputs(null) or setCollectedInputs(null), that method throws NullPointerException.
   */
  @SerializedName("collectedInputs")
  private List<NameValuePair> collectedInputs = new ArrayList<>();

  public Credential methodId(String methodId) {
    this.methodId = methodId;
    return this;
  }

   /**
   * This is the method for which the input was collected.
   * @return methodId
  **/
  @ApiModelProperty(required = true, value = "This is the method for which the input was collected.")
  public String getMethodId() {
    return methodId;
  }

  public void setMethodId(String methodId) {
    this.methodId = methodId;
  }

  public Credential referenceId(String referenceId) {
    this.referenceId = referenceId;
    return this;
  }

   /**
   * This is the identifier that the server returns in the previous response, in reference to the current verification state of the method. See referenceId in AuthenticationMethodVersion.
   * @return referenceId
  **/
  @ApiModelProperty("This is the identifier that the server returns in the previous response, in reference to the current verification state of the method. See referenceId in AuthenticationMethodVersion.")
  public String getReferenceId() {
    return referenceId;
  }

  public void setReferenceId(String referenceId) {
    this.referenceId = referenceId;
  }

  public Credential versionId(String versionId) {
    this.versionId = versionId;
    return this;
  }

   /**
   * This is the version of method implementation supported and collected by a client.
   * @return versionId
  **/
  @ApiModelProperty("This is the version of method implementation supported and collected by a client.")
  public String getVersionId() {
    return versionId;
  }

  public void setVersionId(String versionId) {
    this.versionId = versionId;
  }

  public Credential collectedInputs(List<NameValuePair> collectedInputs) {
    // Keeps the caller's list itself rather than a copy, so later changes on either side show up
    // in the other. If an unmodifiable list is passed here, addCollectedInputsItem throws
    // UnsupportedOperationException.
    this.collectedInputs = collectedInputs;
    return this;
  }

  public Credential addCollectedInputsItem(NameValuePair collectedInputsItem) {
    // Appends without checking for duplicates or null items.
    this.collectedInputs.add(collectedInputsItem);
    return this;
  }

   /**
   * This provides an array of one or more collected credential input values.  Required.
   * @return collectedInputs
  **/
  @ApiModelProperty(required = true, value = "This provides an array of one or more collected credential input values.  Required.")
  public List<NameValuePair> getCollectedInputs() {
    // Returns the live list, so changes made through it alter this credential.
    return collectedInputs;
  }

  public void setCollectedInputs(List<NameValuePair> collectedInputs) {
    this.collectedInputs = collectedInputs;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Credential credential = (Credential) o;
    // Lists compare element by element in order, so the same inputs in a different order make two
    // credentials unequal.
    return Objects.equals(this.methodId, credential.methodId) &&
        Objects.equals(this.referenceId, credential.referenceId) &&
        Objects.equals(this.versionId, credential.versionId) &&
        Objects.equals(this.collectedInputs, credential.collectedInputs);
  }

  @Override
  public int hashCode() {
    // The hash depends on the mutable list. Changing the inputs after storing the credential in a
    // HashSet or as a HashMap key makes it unfindable there.
    return Objects.hash(methodId, referenceId, versionId, collectedInputs);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Credential {\n");
    
    sb.append("    methodId: ").append(toIndentedString(methodId)).append("\n");
    sb.append("    referenceId: ").append(toIndentedString(referenceId)).append("\n");
    sb.append("    versionId: ").append(toIndentedString(versionId)).append("\n");
    // A multi-line list rendering is indented so it stays under the collectedInputs heading.
    sb.append("    collectedInputs: ").append(toIndentedString(collectedInputs)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
