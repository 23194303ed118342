package com.brisarex.dortara.esigner.ws.rest.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Send selected certificate to sign to server response object
 */
@ApiModel(description = "Send selected certificate to sign to server response object")

@JsonTypeName("send-certificate-response")
public class SendCertificateResponse   {
  /**
   * Required by the API model, yet neither the constructors nor the builder check it, so it can
   * still be null when serialized.
   */
  private String operationResult;

  /**
   * Optional; stays null unless set through the builder, the fluent method or the setter.
   */
  private Dtbsr dtbsr;

  private String error;

  private String errorDescription;

  /**
   * Copies the builder's fields by reference, so a Dtbsr passed to the builder is shared with the
   * built response, not copied.
   */
  protected SendCertificateResponse(SendCertificateResponseBuilder<?, ?> b) {
      this.operationResult = b.operationResult;
      this.dtbsr = b.dtbsr;
      this.error = b.error;
      this.errorDescription = b.errorDescription;
  }
/**
 * Jackson needs the no-argument constructor to deserialize; every field starts as null.
 */
public SendCertificateResponse() {
}

  public SendCertificateResponse operationResult(String operationResult) {
    this.operationResult = operationResult;
    return this;
  }

  /**
   * An result of operation. Holds the one value from operation_result_codes enum
   * @return operationResult
   */
  @ApiModelProperty(required = true, value = "An result of operation. Holds the one value from operation_result_codes enum")
  @JsonProperty("operation_result")
  public String getOperationResult() {
    return operationResult;
  }

  /**
   * The annotation is repeated on the setter so that reading JSON maps "operation_result" here,
   * just as the getter maps it on writing.
   */
  @JsonProperty("operation_result")
  public void setOperationResult(String operationResult) {
    this.operationResult = operationResult;
  }

  public SendCertificateResponse dtbsr(Dtbsr dtbsr) {
    this.dtbsr = dtbsr;
    return this;
  }

  /**
   * Get dtbsr
   * @return dtbsr
   */
  @ApiModelProperty(value = "")
  @JsonProperty("dtbsr")
  public Dtbsr getDtbsr() {
    return dtbsr;
  }

  @JsonProperty("dtbsr")
  public void setDtbsr(Dtbsr dtbsr) {
    this.dtbsr = dtbsr;
  }

  /**
   * Fluent setters change this instance and return it, unlike the builder, which makes a new
   * object on each build.
   */
  public SendCertificateResponse error(String error) {
    this.error = error;
    return this;
  }

  /**
   * An error code string. Holds the one standard value from error_codes enum. Could possibly hold other value
   * @return error
   */
  @ApiModelProperty(value = "An error code string. Holds the one standard value from error_codes enum. Could possibly hold other value")
  @JsonProperty("error")
  public String getError() {
    return error;
  }

  @JsonProperty("error")
  public void setError(String error) {
    this.error = error;
  }

  public SendCertificateResponse errorDescription(String errorDescription) {
    this.errorDescription = errorDescription;
    return this;
  }

  /**
   * A human readable description
   * @return errorDescription
   */
  @ApiModelProperty(value = "A human readable description")
  @JsonProperty("error_description")
  public String getErrorDescription() {
    return errorDescription;
  }

  @JsonProperty("error_description")
  public void setErrorDescription(String errorDescription) {
    this.errorDescription = errorDescription;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() rather than using instanceof means a subclass is never equal to this
    // class, even when all fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SendCertificateResponse sendCertificateResponse = (SendCertificateResponse) o;
    return Objects.equals(this.operationResult, sendCertificateResponse.operationResult) &&
        Objects.equals(this.dtbsr, sendCertificateResponse.dtbsr) &&
        Objects.equals(this.error, sendCertificateResponse.error) &&
        Objects.equals(this.errorDescription, sendCertificateResponse.errorDescription);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, so equal responses always hash alike.
    return Objects.hash(operationResult, dtbsr, error, errorDescription);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SendCertificateResponse {\n");
    
    sb.append("    operationResult: ").append(toIndentedString(operationResult)).append("\n");
    sb.append("    dtbsr: ").append(toIndentedString(dtbsr)).append("\n");
    sb.append("    error: ").append(toIndentedString(error)).append("\n");
    sb.append("    errorDescription: ").append(toIndentedString(errorDescription)).append("\n");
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
    // Indents the nested lines of a multi-line value, such as the Dtbsr, so it lines up under its
    // field label.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * Create a builder with no initialized field (except for default field values).
   *
   * @return a SendCertificateResponseBuilder
   */
  public static SendCertificateResponseBuilder<?, ?> builder() {
      // Every call returns a fresh builder, so builders are never shared between responses.
      return new SendCertificateResponseBuilderImpl();
  }

  /**
   * Builder class for SendCertificateResponse.
   *
   */
  public abstract static class SendCertificateResponseBuilder<C extends SendCertificateResponse, B extends SendCertificateResponseBuilder<C, B>> {
      private String operationResult;
      private Dtbsr dtbsr;
      private String error;
      private String errorDescription;

      protected abstract B self();

      public abstract C build();

      /**
       * MANDATORY - operationResult.
       *
       * @param operationResult An result of operation. Holds the one value from operation_result_codes enum
       * @return the current SendCertificateResponseBuilder instance, for chaining
       */
      public B operationResult(String operationResult) {
          this.operationResult = operationResult;
          return self();
      }

      /**
       * OPTIONAL - dtbsr.
       *
       * @param dtbsr
       * @return the current SendCertificateResponseBuilder instance, for chaining
       */
      public B dtbsr(Dtbsr dtbsr) {
          this.dtbsr = dtbsr;
          return self();
      }

      /**
       * OPTIONAL - error.
       *
       * @param error An error code string. Holds the one standard value from error_codes enum. Could possibly hold other value
       * @return the current SendCertificateResponseBuilder instance, for chaining
       */
      public B error(String error) {
          this.error = error;
          return self();
      }

      /**
       * OPTIONAL - errorDescription.
       *
       * @param errorDescription A human readable description
       * @return the current SendCertificateResponseBuilder instance, for chaining
       */
      public B errorDescription(String errorDescription) {
          this.errorDescription = errorDescription;
          return self();
      }
  }

  /**
   * The only concrete builder; it is private, so callers reach it only through builder().
   */
  private static final class SendCertificateResponseBuilderImpl extends SendCertificateResponseBuilder<SendCertificateResponse, SendCertificateResponseBuilderImpl> {

      @Override
      protected SendCertificateResponseBuilderImpl self() {
          return this;
      }

      @Override
      public SendCertificateResponse build() {
          // A builder may build more than once, and each response copies whatever values the
          // builder holds at that moment.
          return new SendCertificateResponse(this);
      }
  }
}
