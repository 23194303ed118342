/*
 * Wraps a single authority key identifier string in a JSON object under the key
 * authority_key_identifier. The value is stored and returned exactly as given; nothing in this
 * class parses it or checks that it is hex. It can be filled through the no-argument constructor
 * and setter, the fluent method, or builder(), whose implementation class passes itself to the
 * protected constructor. equals, hashCode and toString all depend only on this one field.
 */
package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@JsonTypeName("transaction_info_response_signing_certificate_filter_issuer")
public class TransactionInfoResponseSigningCertificateFilterIssuer   {
  /**
   * Null until set; equals treats two instances whose identifiers are both null as equal.
   */
  private String authorityKeyIdentifier;

  protected TransactionInfoResponseSigningCertificateFilterIssuer(TransactionInfoResponseSigningCertificateFilterIssuerBuilder<?, ?> b) {
      this.authorityKeyIdentifier = b.authorityKeyIdentifier;
  }
public TransactionInfoResponseSigningCertificateFilterIssuer() {
}

  /**
   * Fluent form of the setter; it returns this so calls can chain after the no-argument
   * constructor.
   */
  public TransactionInfoResponseSigningCertificateFilterIssuer authorityKeyIdentifier(String authorityKeyIdentifier) {
    this.authorityKeyIdentifier = authorityKeyIdentifier;
    return this;
  }

  /**
   * Specify the authority key identifier as hex string. Only certificates with the issuing authority will be enabled.
   * @return authorityKeyIdentifier
   */
  @ApiModelProperty(value = "Specify the authority key identifier as hex string. Only certificates with the issuing authority will be enabled.")
  @JsonProperty("authority_key_identifier")
  public String getAuthorityKeyIdentifier() {
    return authorityKeyIdentifier;
  }

  @JsonProperty("authority_key_identifier")
  public void setAuthorityKeyIdentifier(String authorityKeyIdentifier) {
    this.authorityKeyIdentifier = authorityKeyIdentifier;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TransactionInfoResponseSigningCertificateFilterIssuer transactionInfoResponseSigningCertificateFilterIssuer = (TransactionInfoResponseSigningCertificateFilterIssuer) o;
    return Objects.equals(this.authorityKeyIdentifier, transactionInfoResponseSigningCertificateFilterIssuer.authorityKeyIdentifier);
  }

  @Override
  public int hashCode() {
    // With one argument, Objects.hash returns 31 plus the string's hash code, or 31 when the
    // identifier is null, so every instance without an identifier hashes to 31.
    return Objects.hash(authorityKeyIdentifier);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TransactionInfoResponseSigningCertificateFilterIssuer {\n");
    
    // A null identifier prints as the text null, so this line then reads "authorityKeyIdentifier:
    // null".
    sb.append("    authorityKeyIdentifier: ").append(toIndentedString(authorityKeyIdentifier)).append("\n");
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
    // Only line breaks change; a single-line value such as an identifier string comes back
    // unchanged.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Create a builder with no initialized field (except for default field values).
   *
   * @return a TransactionInfoResponseSigningCertificateFilterIssuerBuilder
   */
  public static TransactionInfoResponseSigningCertificateFilterIssuerBuilder<?, ?> builder() {
      return new TransactionInfoResponseSigningCertificateFilterIssuerBuilderImpl();
  }

  /**
   * Builder class for TransactionInfoResponseSigningCertificateFilterIssuer.
   *
   */
  public abstract static class TransactionInfoResponseSigningCertificateFilterIssuerBuilder<C extends TransactionInfoResponseSigningCertificateFilterIssuer, B extends TransactionInfoResponseSigningCertificateFilterIssuerBuilder<C, B>> {
      private String authorityKeyIdentifier;

      protected abstract B self();

      public abstract C build();

      /**
       * OPTIONAL - authorityKeyIdentifier.
       *
       * @param authorityKeyIdentifier Specify the authority key identifier as hex string. Only certificates with the issuing authority will be enabled.
       * @return the current TransactionInfoResponseSigningCertificateFilterIssuerBuilder instance, for chaining
       */
      public B authorityKeyIdentifier(String authorityKeyIdentifier) {
          this.authorityKeyIdentifier = authorityKeyIdentifier;
          return self();
      }
  }

  /**
   * Private and final, so builder() is the only way to get this builder; each build() call creates
   * a new object from the builder's current field value.
   */
  private static final class TransactionInfoResponseSigningCertificateFilterIssuerBuilderImpl extends TransactionInfoResponseSigningCertificateFilterIssuerBuilder<TransactionInfoResponseSigningCertificateFilterIssuer, TransactionInfoResponseSigningCertificateFilterIssuerBuilderImpl> {

      @Override
      protected TransactionInfoResponseSigningCertificateFilterIssuerBuilderImpl self() {
          return this;
      }

      @Override
      public TransactionInfoResponseSigningCertificateFilterIssuer build() {
          return new TransactionInfoResponseSigningCertificateFilterIssuer(this);
      }
  }
}
