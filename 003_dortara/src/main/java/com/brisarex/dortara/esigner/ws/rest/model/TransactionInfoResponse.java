/*
 * Holds the transaction info response: a nullable batch flag and a nested certificate filter
 * object, written under batch_sign and signing_certificate_filter by the Jackson annotations on
 * the accessors. Objects are made with the no-argument constructor followed by setters or chained
 * fluent methods, or through builder(). The builder's final implementation class passes itself to
 * the protected constructor, which copies both fields. equals, hashCode and toString all cover the
 * same two fields, and toString uses the nested filter's own toString.
 */
package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@JsonTypeName("transaction-info-response")
public class TransactionInfoResponse   {
  /**
   * A Boolean rather than a boolean, so null, true and false are three distinct states, and equals
   * treats null as different from false.
   */
  private Boolean batchSign;

  private TransactionInfoResponseSigningCertificateFilter signingCertificateFilter;

  /**
   * Copies both fields from the builder; the filter object is stored by reference, so the builder
   * and the response share it.
   */
  protected TransactionInfoResponse(TransactionInfoResponseBuilder<?, ?> b) {
      this.batchSign = b.batchSign;
      this.signingCertificateFilter = b.signingCertificateFilter;
  }
/**
 * Leaves both fields null; Jackson can create the object this way and then fill it through the
 * annotated setters.
 */
public TransactionInfoResponse() {
}

  public TransactionInfoResponse batchSign(Boolean batchSign) {
    this.batchSign = batchSign;
    return this;
  }

  /**
   * Specifies if there is more than one signature operation in the signature transaction.
   * @return batchSign
   */
  @ApiModelProperty(value = "Specifies if there is more than one signature operation in the signature transaction.")
  @JsonProperty("batch_sign")
  public Boolean getBatchSign() {
    return batchSign;
  }

  @JsonProperty("batch_sign")
  public void setBatchSign(Boolean batchSign) {
    this.batchSign = batchSign;
  }

  public TransactionInfoResponse signingCertificateFilter(TransactionInfoResponseSigningCertificateFilter signingCertificateFilter) {
    this.signingCertificateFilter = signingCertificateFilter;
    return this;
  }

  /**
   * Get signingCertificateFilter
   * @return signingCertificateFilter
   */
  @ApiModelProperty(value = "")
  @JsonProperty("signing_certificate_filter")
  public TransactionInfoResponseSigningCertificateFilter getSigningCertificateFilter() {
    return signingCertificateFilter;
  }

  @JsonProperty("signing_certificate_filter")
  public void setSigningCertificateFilter(TransactionInfoResponseSigningCertificateFilter signingCertificateFilter) {
    this.signingCertificateFilter = signingCertificateFilter;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TransactionInfoResponse transactionInfoResponse = (TransactionInfoResponse) o;
    return Objects.equals(this.batchSign, transactionInfoResponse.batchSign) &&
        Objects.equals(this.signingCertificateFilter, transactionInfoResponse.signingCertificateFilter);
  }

  @Override
  public int hashCode() {
    return Objects.hash(batchSign, signingCertificateFilter);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TransactionInfoResponse {\n");
    
    sb.append("    batchSign: ").append(toIndentedString(batchSign)).append("\n");
    // toIndentedString shifts every line after the first of the filter's text right by four
    // spaces, so a filter printing "class F {\n    flagQc: true\n}" shows its inner line at eight
    // spaces and its closing brace at four.
    sb.append("    signingCertificateFilter: ").append(toIndentedString(signingCertificateFilter)).append("\n");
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
   * @return a TransactionInfoResponseBuilder
   */
  public static TransactionInfoResponseBuilder<?, ?> builder() {
      return new TransactionInfoResponseBuilderImpl();
  }

  /**
   * Builder class for TransactionInfoResponse.
   *
   */
  public abstract static class TransactionInfoResponseBuilder<C extends TransactionInfoResponse, B extends TransactionInfoResponseBuilder<C, B>> {
      private Boolean batchSign;
      private TransactionInfoResponseSigningCertificateFilter signingCertificateFilter;

      protected abstract B self();

      public abstract C build();

      /**
       * OPTIONAL - batchSign.
       *
       * @param batchSign Specifies if there is more than one signature operation in the signature transaction.
       * @return the current TransactionInfoResponseBuilder instance, for chaining
       */
      public B batchSign(Boolean batchSign) {
          this.batchSign = batchSign;
          return self();
      }

      /**
       * OPTIONAL - signingCertificateFilter.
       *
       * @param signingCertificateFilter
       * @return the current TransactionInfoResponseBuilder instance, for chaining
       */
      public B signingCertificateFilter(TransactionInfoResponseSigningCertificateFilter signingCertificateFilter) {
          this.signingCertificateFilter = signingCertificateFilter;
          return self();
      }
  }

  /**
   * The only concrete builder shown; builder() returns it, and its self() returns this, so chained
   * calls all act on the same instance.
   */
  private static final class TransactionInfoResponseBuilderImpl extends TransactionInfoResponseBuilder<TransactionInfoResponse, TransactionInfoResponseBuilderImpl> {

      @Override
      protected TransactionInfoResponseBuilderImpl self() {
          return this;
      }

      @Override
      public TransactionInfoResponse build() {
          return new TransactionInfoResponse(this);
      }
  }
}
