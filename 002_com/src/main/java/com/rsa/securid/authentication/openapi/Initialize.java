package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.com.google.gson.TypeAdapter;
import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.JsonAdapter;
import com.teltatec.adapters.securid.shaded.com.google.gson.annotations.SerializedName;
import com.teltatec.adapters.securid.shaded.com.google.gson.stream.JsonReader;
import com.teltatec.adapters.securid.shaded.com.google.gson.stream.JsonWriter;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;
import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Authentication request initialization parameters. This contains information to start an authentication attempt. This may contain credentials and information about the assurance requirements (methods) being satisfied.
 */
@ApiModel(description = "Authentication request initialization parameters. This contains information to start an authentication attempt. This may contain credentials and information about the assurance requirements (methods) being satisfied.")
public class Initialize {
  /**
   * The value is in seconds, and null leaves the server's default lifetime. For example, new
   * BigDecimal("300") keeps the attempt ID usable for five minutes after each call.
   */
  @SerializedName("authnAttemptTimeout")
  private BigDecimal authnAttemptTimeout = null;

  @SerializedName("tenantId")
  private String tenantId = null;

  @SerializedName("clientId")
  private String clientId = null;

  @SerializedName("subjectName")
  private String subjectName = null;

  @SerializedName("display")
  private String display = null;

  /**
   * Defaults to "us_EN" rather than null, so requests carry a language unless the caller replaces
   * it.
   */
  @SerializedName("lang")
  private String lang = "us_EN";

  /**
   * The API description makes this exclusive with assuranceLevel. This class accepts both being
   * set, so the caller must clear one.
   */
  @SerializedName("assurancePolicyId")
  private String assurancePolicyId = null;

  /**
   * This may contain the required assurance level for authentication. Mutually exclusive with \&quot;assurancePolicyId\&quot;. Optional.
   */
  @JsonAdapter(AssuranceLevelEnum.Adapter.class)
  public enum AssuranceLevelEnum {
    LOW("LOW"),
    
    MEDIUM("MEDIUM"),
    
    HIGH("HIGH");

    private String value;

    AssuranceLevelEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Returns the same text as the JSON value, which is what toIndentedString prints for
      // assuranceLevel.
      return String.valueOf(value);
    }

    /**
     * Matching is exact and case-sensitive against the wire value. "HIGH" gives HIGH, but "high"
     * or an unknown level gives null instead of throwing.
     */
    public static AssuranceLevelEnum fromValue(String text) {
      for (AssuranceLevelEnum b : AssuranceLevelEnum.values()) {
        if (String.valueOf(b.value).equals(text)) {
          return b;
        }
      }
      return null;
    }

    public static class Adapter extends TypeAdapter<AssuranceLevelEnum> {
      @Override
      public void write(final JsonWriter jsonWriter, final AssuranceLevelEnum enumeration) throws IOException {
        // Writes getValue(), not name(). Both are identical for the three constants, so renaming a
        // constant must keep its value string.
        jsonWriter.value(enumeration.getValue());
      }

      @Override
      public AssuranceLevelEnum read(final JsonReader jsonReader) throws IOException {
        String value = jsonReader.nextString();
        // An unrecognized assuranceLevel in received JSON therefore reads as null rather than
        // failing the whole parse.
        return AssuranceLevelEnum.fromValue(String.valueOf(value));
      }
    }
  }

  /**
   * As with assurancePolicyId, setting both fields is not rejected here.
   */
  @SerializedName("assuranceLevel")
  private AssuranceLevelEnum assuranceLevel = null;

  /**
   * Null by default, unlike Credential.collectedInputs. getSessionAttributes returns null until an
   * item is added or a list is set.
   */
  @SerializedName("sessionAttributes")
  private List<NameValuePair> sessionAttributes = null;

  /**
   * Has the same null default as sessionAttributes, so getSubjectCredentials returns null until
   * something is added or set.
   */
  @SerializedName("subjectCredentials")
  private List<Credential> subjectCredentials = null;

  @SerializedName("clientDetails")
  private ClientDetails clientDetails = null;

  /**
   * Required by the model but null by default. Nothing here rejects sending a request without it.
   */
  @SerializedName("context")
  private MessageContext context = null;

  /**
   * Defaults to false, so a completed attempt is removed and a later CheckStatus on its ID has
   * nothing to find. Set it to true when such a check will follow.
   */
  @SerializedName("keepAttempt")
  private Boolean keepAttempt = false;

  public Initialize authnAttemptTimeout(BigDecimal authnAttemptTimeout) {
    this.authnAttemptTimeout = authnAttemptTimeout;
    return this;
  }

   /**
   * A number in seconds representing how long the server will keep the authentication attempt ID available after each call. During this time is is possible to make other calls using the \&quot;authnAttemptId\&quot;. The server may reject initialization requests if the value provided is beyond the allowable maximum. Defaults to a server-defined session lifetime. Optional.
   * @return authnAttemptTimeout
  **/
  @ApiModelProperty("A number in seconds representing how long the server will keep the authentication attempt ID available after each call. During this time is is possible to make other calls using the \"authnAttemptId\". The server may reject initialization requests if the value provided is beyond the allowable maximum. Defaults to a server-defined session lifetime. Optional.")
  public BigDecimal getAuthnAttemptTimeout() {
    return authnAttemptTimeout;
  }

  public void setAuthnAttemptTimeout(BigDecimal authnAttemptTimeout) {
    this.authnAttemptTimeout = authnAttemptTimeout;
  }

  public Initialize tenantId(String tenantId) {
    this.tenantId = tenantId;
    return this;
  }

   /**
   * Tenant identifier valid at the IA Service. This is also provided in the request URL. If this is provided, it must match the tenant ID derived from the requst URL or the call may be rejected. Optional.
   * @return tenantId
  **/
  @ApiModelProperty("Tenant identifier valid at the IA Service. This is also provided in the request URL. If this is provided, it must match the tenant ID derived from the requst URL or the call may be rejected. Optional.")
  public String getTenantId() {
    return tenantId;
  }

  public void setTenantId(String tenantId) {
    this.tenantId = tenantId;
  }

  public Initialize clientId(String clientId) {
    this.clientId = clientId;
    return this;
  }

   /**
   * Client identifier valid at the IA Service. This may either be a logical client ID  such as \&quot;RADIUS\&quot;, \&quot;Chrome\&quot;, or may be a Fully Qualified Host Name (FQHN) of the client host. This may be used by the server to determine access control. If a clientId is not provided, a default value may be derived from the HTTP header information. Optional.
   * @return clientId
  **/
  @ApiModelProperty("Client identifier valid at the IA Service. This may either be a logical client ID  such as \"RADIUS\", \"Chrome\", or may be a Fully Qualified Host Name (FQHN) of the client host. This may be used by the server to determine access control. If a clientId is not provided, a default value may be derived from the HTTP header information. Optional.")
  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public Initialize subjectName(String subjectName) {
    this.subjectName = subjectName;
    return this;
  }

   /**
   * User/Account identifier. This shall contain the login ID of the principal requesting the authentication. The format depends on the context. This value may be a AD \&quot;samAccountName\&quot;, an email address. Required.
   * @return subjectName
  **/
  @ApiModelProperty(required = true, value = "User/Account identifier. This shall contain the login ID of the principal requesting the authentication. The format depends on the context. This value may be a AD \"samAccountName\", an email address. Required.")
  public String getSubjectName() {
    return subjectName;
  }

  public void setSubjectName(String subjectName) {
    this.subjectName = subjectName;
  }

  public Initialize display(String display) {
    this.display = display;
    return this;
  }

   /**
   * This is intended to provide a \&quot;hint\&quot; to the server as to the display characteristics or capabilities of the client. Possible values may indicate whether the client is rendering the interface in a web page, RADIUS client, Windows, etc. Used by the server to provide responses tailored for rendering on the client. Optional.
   * @return display
  **/
  @ApiModelProperty("This is intended to provide a \"hint\" to the server as to the display characteristics or capabilities of the client. Possible values may indicate whether the client is rendering the interface in a web page, RADIUS client, Windows, etc. Used by the server to provide responses tailored for rendering on the client. Optional.")
  public String getDisplay() {
    return display;
  }

  public void setDisplay(String display) {
    this.display = display;
  }

  public Initialize lang(String lang) {
    this.lang = lang;
    return this;
  }

   /**
   * This defines the language for prompt text provided by the interface in the \&quot;MethodPrompt\&quot; response. Optional.
   * @return lang
  **/
  @ApiModelProperty("This defines the language for prompt text provided by the interface in the \"MethodPrompt\" response. Optional.")
  public String getLang() {
    return lang;
  }

  public void setLang(String lang) {
    this.lang = lang;
  }

  public Initialize assurancePolicyId(String assurancePolicyId) {
    this.assurancePolicyId = assurancePolicyId;
    return this;
  }

   /**
   * This may contain the name of a policy which should be resolved in policy decision stage. For now, we assume this is a policy name. Mutually exclusive with \&quot;assuranceLevel\&quot;. Optional.
   * @return assurancePolicyId
  **/
  @ApiModelProperty("This may contain the name of a policy which should be resolved in policy decision stage. For now, we assume this is a policy name. Mutually exclusive with \"assuranceLevel\". Optional.")
  public String getAssurancePolicyId() {
    return assurancePolicyId;
  }

  public void setAssurancePolicyId(String assurancePolicyId) {
    this.assurancePolicyId = assurancePolicyId;
  }

  public Initialize assuranceLevel(AssuranceLevelEnum assuranceLevel) {
    this.assuranceLevel = assuranceLevel;
    return this;
  }

   /**
   * This may contain the required assurance level for authentication. Mutually exclusive with \&quot;assurancePolicyId\&quot;. Optional.
   * @return assuranceLevel
  **/
  @ApiModelProperty("This may contain the required assurance level for authentication. Mutually exclusive with \"assurancePolicyId\". Optional.")
  public AssuranceLevelEnum getAssuranceLevel() {
    return assuranceLevel;
  }

  public void setAssuranceLevel(AssuranceLevelEnum assuranceLevel) {
    this.assuranceLevel = assuranceLevel;
  }

  public Initialize sessionAttributes(List<NameValuePair> sessionAttributes) {
    // Stores the given list itself, not a copy.
    this.sessionAttributes = sessionAttributes;
    return this;
  }

  public Initialize addSessionAttributesItem(NameValuePair sessionAttributesItem) {
    // Creates the list lazily on the first add. If the caller supplied the list through
    // sessionAttributes or setSessionAttributes, items go into that same list, and an unmodifiable
    // one throws UnsupportedOperationException.
    if (this.sessionAttributes == null) {
      this.sessionAttributes = new ArrayList<>();
    }
    this.sessionAttributes.add(sessionAttributesItem);
    return this;
  }

   /**
   * This is a list of collected data related to the event. The session attribute values may be used in policy decision flow. Examples of possible values include local IP address, HTML5/GEO location, device fingerprint, accessed resource name (if possible), etc. These values are intended for use in RISK/TRUST evaluation engine. Possible keys will be provided in a session attribute dictionary. Optional.
   * @return sessionAttributes
  **/
  @ApiModelProperty("This is a list of collected data related to the event. The session attribute values may be used in policy decision flow. Examples of possible values include local IP address, HTML5/GEO location, device fingerprint, accessed resource name (if possible), etc. These values are intended for use in RISK/TRUST evaluation engine. Possible keys will be provided in a session attribute dictionary. Optional.")
  public List<NameValuePair> getSessionAttributes() {
    return sessionAttributes;
  }

  public void setSessionAttributes(List<NameValuePair> sessionAttributes) {
    this.sessionAttributes = sessionAttributes;
  }

  public Initialize subjectCredentials(List<Credential> subjectCredentials) {
    this.subjectCredentials = subjectCredentials;
    return this;
  }

  public Initialize addSubjectCredentialsItem(Credential subjectCredentialsItem) {
    // Follows the same lazy-creation and shared-list rules as addSessionAttributesItem.
    if (this.subjectCredentials == null) {
      this.subjectCredentials = new ArrayList<>();
    }
    this.subjectCredentials.add(subjectCredentialsItem);
    return this;
  }

   /**
   * This can be used to provide a list of previously collected credentials. For example, this can be used to provide a basic credential like a password to MFA interface with the initialize call (to facilitate a \&#39;single-step\&quot; authentication process). Optional.
   * @return subjectCredentials
  **/
  @ApiModelProperty("This can be used to provide a list of previously collected credentials. For example, this can be used to provide a basic credential like a password to MFA interface with the initialize call (to facilitate a 'single-step\" authentication process). Optional.")
  public List<Credential> getSubjectCredentials() {
    return subjectCredentials;
  }

  public void setSubjectCredentials(List<Credential> subjectCredentials) {
    this.subjectCredentials = subjectCredentials;
  }

  public Initialize clientDetails(ClientDetails clientDetails) {
    this.clientDetails = clientDetails;
    return this;
  }

   /**
   * Get clientDetails
   * @return clientDetails
  **/
  @ApiModelProperty("")
  public ClientDetails getClientDetails() {
    return clientDetails;
  }

  public void setClientDetails(ClientDetails clientDetails) {
    this.clientDetails = clientDetails;
  }

  public Initialize context(MessageContext context) {
    this.context = context;
    return this;
  }

   /**
   * Get context
   * @return context
  **/
  @ApiModelProperty(required = true, value = "")
  public MessageContext getContext() {
    return context;
  }

  public void setContext(MessageContext context) {
    this.context = context;
  }

  public Initialize keepAttempt(Boolean keepAttempt) {
    this.keepAttempt = keepAttempt;
    return this;
  }

   /**
   * By default, completed authentication attempts are removed from the server. A \&quot;true\&quot; value can be provided to have complete or cancelled authentication attempts retained until they are removed or expire. This value should be set to \&quot;true\&quot; if a subsequent CheckStatus call will be made. A &#39;complete&#39; authentication attempt is any attempt for which an Initialize or Verify call have returned a ResponseCode other than CHALLENGE or IN_PROCESS.
   * @return keepAttempt
  **/
  @ApiModelProperty("By default, completed authentication attempts are removed from the server. A \"true\" value can be provided to have complete or cancelled authentication attempts retained until they are removed or expire. This value should be set to \"true\" if a subsequent CheckStatus call will be made. A 'complete' authentication attempt is any attempt for which an Initialize or Verify call have returned a ResponseCode other than CHALLENGE or IN_PROCESS.")
  public Boolean isKeepAttempt() {
    // This returns a Boolean wrapper, which is null if null was set. Unboxing null throws
    // NullPointerException.
    return keepAttempt;
  }

  public void setKeepAttempt(Boolean keepAttempt) {
    this.keepAttempt = keepAttempt;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Initialize initialize = (Initialize) o;
    // BigDecimal.equals includes scale, so a timeout of 300 and one of 300.0 make otherwise
    // identical requests unequal.
    return Objects.equals(this.authnAttemptTimeout, initialize.authnAttemptTimeout) &&
        Objects.equals(this.tenantId, initialize.tenantId) &&
        Objects.equals(this.clientId, initialize.clientId) &&
        Objects.equals(this.subjectName, initialize.subjectName) &&
        Objects.equals(this.display, initialize.display) &&
        Objects.equals(this.lang, initialize.lang) &&
        Objects.equals(this.assurancePolicyId, initialize.assurancePolicyId) &&
        Objects.equals(this.assuranceLevel, initialize.assuranceLevel) &&
        Objects.equals(this.sessionAttributes, initialize.sessionAttributes) &&
        Objects.equals(this.subjectCredentials, initialize.subjectCredentials) &&
        Objects.equals(this.clientDetails, initialize.clientDetails) &&
        Objects.equals(this.context, initialize.context) &&
        Objects.equals(this.keepAttempt, initialize.keepAttempt);
  }

  @Override
  public int hashCode() {
    // The hash covers the mutable lists and the BigDecimal scale. Do not modify an instance while
    // it sits in a hashed collection.
    return Objects.hash(authnAttemptTimeout, tenantId, clientId, subjectName, display, lang, assurancePolicyId, assuranceLevel, sessionAttributes, subjectCredentials, clientDetails, context, keepAttempt);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Initialize {\n");
    
    sb.append("    authnAttemptTimeout: ").append(toIndentedString(authnAttemptTimeout)).append("\n");
    sb.append("    tenantId: ").append(toIndentedString(tenantId)).append("\n");
    sb.append("    clientId: ").append(toIndentedString(clientId)).append("\n");
    sb.append("    subjectName: ").append(toIndentedString(subjectName)).append("\n");
    sb.append("    display: ").append(toIndentedString(display)).append("\n");
    sb.append("    lang: ").append(toIndentedString(lang)).append("\n");
    sb.append("    assurancePolicyId: ").append(toIndentedString(assurancePolicyId)).append("\n");
    sb.append("    assuranceLevel: ").append(toIndentedString(assuranceLevel)).append("\n");
    sb.append("    sessionAttributes: ").append(toIndentedString(sessionAttributes)).append("\n");
    sb.append("    subjectCredentials: ").append(toIndentedString(subjectCredentials)).append("\n");
    sb.append("    clientDetails: ").append(toIndentedString(clientDetails)).append("\n");
    sb.append("    context: ").append(toIndentedString(context)).append("\n");
    sb.append("    keepAttempt: ").append(toIndentedString(keepAttempt)).append("\n");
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
    // Indents nested multi-line output, such as ClientDetails or list contents, by four spaces. A
    // null value prints as "null".
    return o.toString().replace("\n", "\n    ");
  }

}
