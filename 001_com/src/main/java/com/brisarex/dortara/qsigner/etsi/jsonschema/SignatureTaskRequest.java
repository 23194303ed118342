package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Request that names a prepared signature task by taskID instead of carrying documents. Null
 * fields are left out of the JSON.
 */
@ApiModel(description = "Profile for signature task request")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SignatureTaskRequest {
	/**
	 * All three fields are marked required only in the API documentation; nothing in this class
	 * checks them.
	 */
	private String taskID;
	private String requestID;
	private String SAD;

	/**
	 * The identifier of signature task, which contains information about what will be signed.
	 *
	 * @return taskID
	 */
	@ApiModelProperty(required = true, value = "The identifier of signature task, which contains information about what will be signed.")
	@JsonProperty("taskID")
	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public SignatureTaskRequest taskID(String taskID) {
		this.taskID = taskID;
		return this;
	}

	/**
	 * Data from the client application generally used to handle a signature transaction identifier.
	 *
	 * @return requestID
	 */
	@ApiModelProperty(required = true, value = "Data from the client application generally used to handle a signature transaction identifier.")
	@JsonProperty("requestID")
	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public SignatureTaskRequest requestID(String requestID) {
		this.requestID = requestID;
		return this;
	}

	/**
	 * Authentication data used to authorize the use of the signing key.
	 *
	 * @return SAD
	 */
	@ApiModelProperty(required = true, value = "Authentication data used to authorize the use of the signing key.")
	@JsonProperty("SAD")
	public String getSAD() {
		return SAD;
	}

	public void setSAD(String SAD) {
		this.SAD = SAD;
	}

	public SignatureTaskRequest SAD(String SAD) {
		this.SAD = SAD;
		return this;
	}


	/**
	 * Compares all three fields. A subclass instance never equals a plain SignatureTaskRequest
	 * because of the getClass test.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SignatureTaskRequest signatureTaskRequest = (SignatureTaskRequest) o;
		return Objects.equals(this.taskID, signatureTaskRequest.taskID) &&
				Objects.equals(this.requestID, signatureTaskRequest.requestID) &&
				Objects.equals(this.SAD, signatureTaskRequest.SAD);
	}

	/**
	 * Hashes the same three fields equals compares.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(taskID, requestID, SAD);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class SignatureTaskRequest {\n");

		sb.append("    taskID: ").append(toIndentedString(taskID)).append("\n");
		sb.append("    requestID: ").append(toIndentedString(requestID)).append("\n");
		sb.append("    SAD: ").append(toIndentedString(SAD)).append("\n");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Convert the given object to string with each line indented by 4 spaces
	 * (except the first line).
	 */
	private String toIndentedString(Object o) {
		// A null field prints as "null"; other values get four extra spaces after each newline.
		if (o == null) {
			return "null";
		}
		return o.toString().replace("\n", "\n    ");
	}
}
