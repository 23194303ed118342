/*
 * Holds the request body with a signature transaction identifier and a list of signature value
 * strings. The Jackson annotations on the accessors map these to the JSON keys sign_id and
 * signature_values. Instances come either from the no-argument constructor plus setters or fluent
 * methods, or from builder(), whose implementation class hands its fields to the protected
 * constructor. The list is shared by reference at every step: the constructor, setter and fluent
 * setter store the caller's list, and the getter returns the stored one. So changes made through
 * any of these show up in the request.
 */
package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Send signed hash to complete the signature process request object
 */
@ApiModel(description = "Send signed hash to complete the signature process request object")

@JsonTypeName("send-signed-hash-request")
public class SendSignedHashRequest   {
  private String signId;

  /**
   * Starts as an empty list so addSignatureValuesItem can append without creating one, though
   * either setter can still replace it with null.
   */
  private List<String> signatureValues = new ArrayList<>();

  /**
   * Takes the builder's list reference itself, so later changes to a list passed to the builder
   * show up in the built request.
   */
  protected SendSignedHashRequest(SendSignedHashRequestBuilder<?, ?> b) {
      this.signId = b.signId;
      this.signatureValues = b.signatureValues;
  }
public SendSignedHashRequest() {
}

  public SendSignedHashRequest signId(String signId) {
    this.signId = signId;
    return this;
  }

  /**
   * Signature transaction identifier.
   * @return signId
   */
  @ApiModelProperty(required = true, value = "Signature transaction identifier.")
  @JsonProperty("sign_id")
  public String getSignId() {
    return signId;
  }

  @JsonProperty("sign_id")
  public void setSignId(String signId) {
    this.signId = signId;
  }

  public SendSignedHashRequest signatureValues(List<String> signatureValues) {
    this.signatureValues = signatureValues;
    return this;
  }

  /**
   * Recreates the list when a setter left it null; appending to a list supplied from outside needs
   * that list to be modifiable.
   */
  public SendSignedHashRequest addSignatureValuesItem(String signatureValuesItem) {
    if (this.signatureValues == null) {
      this.signatureValues = new ArrayList<>();
    }
    this.signatureValues.add(signatureValuesItem);
    return this;
  }

  public SendSignedHashRequest removeSignatureValuesItem(String signatureValuesItem) {
    // A null item or a null list leaves the request unchanged; otherwise List.remove drops only
    // the first matching entry, so removing "a" from [a, b, a] leaves [b, a].
    if (signatureValuesItem != null && this.signatureValues != null) {
      this.signatureValues.remove(signatureValuesItem);
    }

    return this;
  }

  /**
   * Get signatureValues
   * @return signatureValues
   */
  @ApiModelProperty(required = true, value = "")
  @JsonProperty("signature_values")
  public List<String> getSignatureValues() {
    return signatureValues;
  }

  @JsonProperty("signature_values")
  public void setSignatureValues(List<String> signatureValues) {
    this.signatureValues = signatureValues;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass never equals an instance
    // of this class, even with the same field values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SendSignedHashRequest sendSignedHashRequest = (SendSignedHashRequest) o;
    return Objects.equals(this.signId, sendSignedHashRequest.signId) &&
        Objects.equals(this.signatureValues, sendSignedHashRequest.signatureValues);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal requests always produce equal hash
    // codes.
    return Objects.hash(signId, signatureValues);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SendSignedHashRequest {\n");
    
    sb.append("    signId: ").append(toIndentedString(signId)).append("\n");
    sb.append("    signatureValues: ").append(toIndentedString(signatureValues)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Create a builder with no initialized field (except for default field values).
   *
   * @return a SendSignedHashRequestBuilder
   */
  public static SendSignedHashRequestBuilder<?, ?> builder() {
      return new SendSignedHashRequestBuilderImpl();
  }

  /**
   * Builder class for SendSignedHashRequest.
   *
   */
  public abstract static class SendSignedHashRequestBuilder<C extends SendSignedHashRequest, B extends SendSignedHashRequestBuilder<C, B>> {
      private String signId;
      /**
       * Defaults to an empty list, so a request built without calling signatureValues gets an
       * empty list, not null.
       */
      private List<String> signatureValues = new ArrayList<>();

      protected abstract B self();

      public abstract C build();

      /**
       * MANDATORY - signId.
       *
       * @param signId Signature transaction identifier.
       * @return the current SendSignedHashRequestBuilder instance, for chaining
       */
      public B signId(String signId) {
          this.signId = signId;
          return self();
      }

      /**
       * MANDATORY - signatureValues.
       *
       * @param signatureValues
       * @return the current SendSignedHashRequestBuilder instance, for chaining
       */
      public B signatureValues(List<String> signatureValues) {
          this.signatureValues = signatureValues;
          return self();
      }
  }

  private static final class SendSignedHashRequestBuilderImpl extends SendSignedHashRequestBuilder<SendSignedHashRequest, SendSignedHashRequestBuilderImpl> {

      @Override
      protected SendSignedHashRequestBuilderImpl self() {
          return this;
      }

      @Override
      public SendSignedHashRequest build() {
          // Passes this builder to the protected constructor; no field is checked here, so a
          // signId that was never set stays null in the result.
          return new SendSignedHashRequest(this);
      }
  }
}
