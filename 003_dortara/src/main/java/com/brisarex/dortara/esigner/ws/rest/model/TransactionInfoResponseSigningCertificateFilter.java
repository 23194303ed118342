package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Allows to filter signing certificate
 */
@ApiModel(description = "Allows to filter signing certificate")

@JsonTypeName("transaction_info_response_signing_certificate_filter")
public class TransactionInfoResponseSigningCertificateFilter   {
  /**
   * Defaults to true, not null, so a filter made without a value asks for the QC flag.
   */
  private Boolean flagQc = true;

  /**
   * Defaults to true, like flagQc; the builder uses the same default, so both ways of constructing
   * agree.
   */
  private Boolean flagQscd = true;

  private TransactionInfoResponseSigningCertificateFilterIssuer issuer;

  protected TransactionInfoResponseSigningCertificateFilter(TransactionInfoResponseSigningCertificateFilterBuilder<?, ?> b) {
      // Copies the builder's values, which are true unless changed, so build() alone gives both
      // flags true.
      this.flagQc = b.flagQc;
      this.flagQscd = b.flagQscd;
      this.issuer = b.issuer;
  }
/**
 * On deserialization the field initializers apply first, so a flag missing from the JSON stays
 * true, while an explicit JSON null sets it to null.
 */
public TransactionInfoResponseSigningCertificateFilter() {
}

  /**
   * Null is accepted here and overrides the true default.
   */
  public TransactionInfoResponseSigningCertificateFilter flagQc(Boolean flagQc) {
    this.flagQc = flagQc;
    return this;
  }

  /**
   * If `true` signing certificate may have `QC` flag specified. If `false` no filtering will take place.
   * @return flagQc
   */
  @ApiModelProperty(value = "If `true` signing certificate may have `QC` flag specified. If `false` no filtering will take place.")
  @JsonProperty("flag_qc")
  public Boolean getFlagQc() {
    return flagQc;
  }

  @JsonProperty("flag_qc")
  public void setFlagQc(Boolean flagQc) {
    this.flagQc = flagQc;
  }

  public TransactionInfoResponseSigningCertificateFilter flagQscd(Boolean flagQscd) {
    this.flagQscd = flagQscd;
    return this;
  }

  /**
   * If `true` signing certificate may have `QSCD` flag specified. If `false` no filtering will take place.
   * @return flagQscd
   */
  @ApiModelProperty(value = "If `true` signing certificate may have `QSCD` flag specified. If `false` no filtering will take place.")
  @JsonProperty("flag_qscd")
  public Boolean getFlagQscd() {
    return flagQscd;
  }

  @JsonProperty("flag_qscd")
  public void setFlagQscd(Boolean flagQscd) {
    this.flagQscd = flagQscd;
  }

  public TransactionInfoResponseSigningCertificateFilter issuer(TransactionInfoResponseSigningCertificateFilterIssuer issuer) {
    this.issuer = issuer;
    return this;
  }

  /**
   * Get issuer
   * @return issuer
   */
  @ApiModelProperty(value = "")
  @JsonProperty("issuer")
  public TransactionInfoResponseSigningCertificateFilterIssuer getIssuer() {
    return issuer;
  }

  @JsonProperty("issuer")
  public void setIssuer(TransactionInfoResponseSigningCertificateFilterIssuer issuer) {
    this.issuer = issuer;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TransactionInfoResponseSigningCertificateFilter transactionInfoResponseSigningCertificateFilter = (TransactionInfoResponseSigningCertificateFilter) o;
    // Equality compares the Boolean values, so a null flag is never equal to true.
    return Objects.equals(this.flagQc, transactionInfoResponseSigningCertificateFilter.flagQc) &&
        Objects.equals(this.flagQscd, transactionInfoResponseSigningCertificateFilter.flagQscd) &&
        Objects.equals(this.issuer, transactionInfoResponseSigningCertificateFilter.issuer);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals.
    return Objects.hash(flagQc, flagQscd, issuer);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TransactionInfoResponseSigningCertificateFilter {\n");
    
    sb.append("    flagQc: ").append(toIndentedString(flagQc)).append("\n");
    sb.append("    flagQscd: ").append(toIndentedString(flagQscd)).append("\n");
    sb.append("    issuer: ").append(toIndentedString(issuer)).append("\n");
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
    // Indents the lines of the nested issuer under its label.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Create a builder with no initialized field (except for default field values).
   *
   * @return a TransactionInfoResponseSigningCertificateFilterBuilder
   */
  public static TransactionInfoResponseSigningCertificateFilterBuilder<?, ?> builder() {
      return new TransactionInfoResponseSigningCertificateFilterBuilderImpl();
  }

  /**
   * Builder class for TransactionInfoResponseSigningCertificateFilter.
   *
   */
  public abstract static class TransactionInfoResponseSigningCertificateFilterBuilder<C extends TransactionInfoResponseSigningCertificateFilter, B extends TransactionInfoResponseSigningCertificateFilterBuilder<C, B>> {
      /**
       * These builder defaults must stay the same as the field initializers, or the builder and
       * deserialization will produce different filters.
       */
      private Boolean flagQc = true;
      private Boolean flagQscd = true;
      private TransactionInfoResponseSigningCertificateFilterIssuer issuer;

      protected abstract B self();

      public abstract C build();

      /**
       * OPTIONAL - flagQc.
       *
       * @param flagQc If `true` signing certificate may have `QC` flag specified. If `false` no filtering will take place.
       * @return the current TransactionInfoResponseSigningCertificateFilterBuilder instance, for chaining
       */
      public B flagQc(Boolean flagQc) {
          this.flagQc = flagQc;
          return self();
      }

      /**
       * OPTIONAL - flagQscd.
       *
       * @param flagQscd If `true` signing certificate may have `QSCD` flag specified. If `false` no filtering will take place.
       * @return the current TransactionInfoResponseSigningCertificateFilterBuilder instance, for chaining
       */
      public B flagQscd(Boolean flagQscd) {
          this.flagQscd = flagQscd;
          return self();
      }

      /**
       * OPTIONAL - issuer.
       *
       * @param issuer
       * @return the current TransactionInfoResponseSigningCertificateFilterBuilder instance, for chaining
       */
      public B issuer(TransactionInfoResponseSigningCertificateFilterIssuer issuer) {
          // Optional; when it is not set the filter has no issuer and the output shows "issuer:
          // null".
          this.issuer = issuer;
          return self();
      }
  }

  private static final class TransactionInfoResponseSigningCertificateFilterBuilderImpl extends TransactionInfoResponseSigningCertificateFilterBuilder<TransactionInfoResponseSigningCertificateFilter, TransactionInfoResponseSigningCertificateFilterBuilderImpl> {

      @Override
      protected TransactionInfoResponseSigningCertificateFilterBuilderImpl self() {
          return this;
      }

      @Override
      public TransactionInfoResponseSigningCertificateFilter build() {
          // A new filter object on every call.
          return new TransactionInfoResponseSigningCertificateFilter(this);
      }
  }
}
