/*
 * Holds the request body for a signing call as a mutable bean that Jackson maps to and from JSON.
 * The JSON key for each field comes from the @JsonProperty on its getter. Each field can be set
 * two ways: the setX method, which follows bean naming, or the fluent method named after the
 * field, which returns this so calls can be chained. equals and hashCode compare all 21 fields.
 * toString prints them in declaration order through toIndentedString, so nested values stay
 * indented under their label.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * With NON_NULL, any field left null is omitted from serialized JSON. The two lists start empty
 * rather than null, so they are written as [] unless a caller sets them to null.
 */
@ApiModel(description = "Profile for signature request")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SignatureRequest {
	/**
	 * The fields from operationMode through hashAlgorithmOID keep their Java names as JSON keys,
	 * for example "SAD" and "requestID". The JSON key comes from the getter annotation, so
	 * renaming a field alone does not change the key.
	 */
	private String operationMode;
	private String requestID;
	private String SAD;
	private String credentialID;
	private String lang;
	/**
	 * BigDecimal lets JSON numbers such as 2 or 2.0 be read without overflow. Nothing in this
	 * class limits the value to a whole or positive number.
	 */
	private BigDecimal numSignatures;
	private String policy;
	private String signaturePolicyID;
	private String signAlgo;
	private String signAlgoParams;
	private String hashAlgorithmOID;
	private List<@Valid Attribute> signedProps = new ArrayList<>();
	private String profile;
	/**
	 * From signedProps on, most fields map to snake_case JSON keys (signed_props,
	 * signature_format, conformance_level, signed_envelope_property, response_uri,
	 * signature_visual_representation, timezone_id, include_timestamp). profile and documents keep
	 * their own names, so clients must use the mixed naming exactly.
	 */
	private String signatureFormat;
	private String conformanceLevel;
	private String signedEnvelopeProperty;
	private String responseUri;
	private List<@Valid DocumentInfo> documents = new ArrayList<>();
	private SignatureVisualRepresentation signatureVisualRepresentation;
	private String timezoneId;
	private Boolean includeTimestamp;

	/**
	 * The type of operation mode requested to the SCS.
	 *
	 * @return operationMode
	 */
	@ApiModelProperty(value = "The type of operation mode requested to the SCS.")
	@JsonProperty("operationMode")
	public String getOperationMode() {
		return operationMode;
	}

	/**
	 * Jackson deserialization assigns through this setX form, because the fluent method below does
	 * not follow bean setter naming.
	 */
	public void setOperationMode(String operationMode) {
		this.operationMode = operationMode;
	}

	/**
	 * This assigns the same field as the setter, then returns this so requests can be built in one
	 * expression, for example new SignatureRequest().SAD(s).credentialID(c).profile(p).
	 */
	public SignatureRequest operationMode(String operationMode) {
		this.operationMode = operationMode;
		return this;
	}

	/**
	 * Data from the client application generally used to handle a signature transaction identifier.
	 *
	 * @return requestID
	 */
	@ApiModelProperty(value = "Data from the client application generally used to handle a signature transaction identifier.")
	@JsonProperty("requestID")
	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public SignatureRequest requestID(String requestID) {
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

	/**
	 * The fluent method keeps the upper-case field name, so the chained call reads SAD(value), not
	 * sAD(value).
	 */
	public SignatureRequest SAD(String SAD) {
		this.SAD = SAD;
		return this;
	}

	/**
	 * The identifier associated to the private key and corresponding certificate.
	 *
	 * @return credentialID
	 */
	@ApiModelProperty(required = true, value="The identifier associated to the private key and corresponding certificate.")
	@JsonProperty("credentialID")
	public String getCredentialID() {
		return credentialID;
	}

	public void setCredentialID(String credentialID) {
		this.credentialID = credentialID;
	}

	public SignatureRequest credentialID(String credentialID) {
		this.credentialID = credentialID;
		return this;
	}

	/**
	 * The preferred language of the SCS responses, specified according to RFC5646.
	 *
	 * @return lang
	 */
	@ApiModelProperty(value = "The preferred language of the SCS responses, specified according to RFC5646.")
	@JsonProperty("lang")
	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public SignatureRequest lang(String lang) {
		this.lang = lang;
		return this;
	}

	/**
	 * The number of signatures to be performed in the context of the transaction.
	 *
	 * @return numSignatures
	 */
	@ApiModelProperty(value = "The number of signatures to be performed in the context of the transaction.")
	@JsonProperty("numSignatures")
	public BigDecimal getNumSignatures() {
		return numSignatures;
	}

	public void setNumSignatures(BigDecimal numSignatures) {
		this.numSignatures = numSignatures;
	}

	public SignatureRequest numSignatures(BigDecimal numSignatures) {
		this.numSignatures = numSignatures;
		return this;
	}

	/**
	 * String that identifies the protocol being used by the client to communicate to SCS.
	 *
	 * @return profile
	 */
	@ApiModelProperty(required = true, value = "String that identifies the protocol being used by the client to communicate to SCS.")
	@JsonProperty("profile")
	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public SignatureRequest profile(String profile) {
		this.profile = profile;
		return this;
	}

	/**
	 * The element that identifies a particular service policy associated with the SCS.
	 *
	 * @return policy
	 */
	@ApiModelProperty(value = "The element that identifies a particular service policy associated with the SCS. ")
	@JsonProperty("policy")
	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public SignatureRequest policy(String policy) {
		this.policy = policy;
		return this;
	}

	/**
	 * The element that identifies a particular signature creation policy associated with the SCS.
	 *
	 * @return signaturePolicyID
	 */
	@ApiModelProperty(value = "The element that identifies a particular signature creation policy associated with the SCS.")
	@JsonProperty("signaturePolicyID")
	public String getSignaturePolicyID() {
		return signaturePolicyID;
	}

	public void setSignaturePolicyID(String signaturePolicyID) {
		this.signaturePolicyID = signaturePolicyID;
	}

	public SignatureRequest signaturePolicyID(String signaturePolicyID) {
		this.signaturePolicyID = signaturePolicyID;
		return this;
	}

	/**
	 * The element specifies the algorithm OID used for signing.
	 *
	 * @return signAlgo
	 */
	@ApiModelProperty(value = "The element specifies the algorithm OID used for signing.")
	@JsonProperty("signAlgo")
	public String getSignAlgo() {
		return signAlgo;
	}

	public void setSignAlgo(String signAlgo) {
		this.signAlgo = signAlgo;
	}

	public SignatureRequest signAlgo(String signAlgo) {
		this.signAlgo = signAlgo;
		return this;
	}

	/**
	 * The element specifies the Base64-encoded of DER-encoded ASN.1 signature parameters.
	 *
	 * @return signAlgoParams
	 */
	@ApiModelProperty(value = "The element specifies the Base64-encoded of DER-encoded ASN.1 signature parameters.")
	@JsonProperty("signAlgoParams")
	public String getSignAlgoParams() {
		return signAlgoParams;
	}

	public void setSignAlgoParams(String signAlgoParams) {
		this.signAlgoParams = signAlgoParams;
	}

	public SignatureRequest signAlgoParams(String signAlgoParams) {
		this.signAlgoParams = signAlgoParams;
		return this;
	}

	/**
	 * Hashing algorithm OID used to calculate document hash(es)
	 *
	 * @return hashAlgorithmOID
	 */
	@ApiModelProperty(value = "Hashing algorithm OID used to calculate document hash(es)")
	@JsonProperty("hashAlgorithmOID")
	public String getHashAlgorithmOID() {
		return hashAlgorithmOID;
	}

	public void setHashAlgorithmOID(String hashAlgorithmOID) {
		this.hashAlgorithmOID = hashAlgorithmOID;
	}

	public SignatureRequest hashAlgorithmOID(String hashAlgorithmOID) {
		this.hashAlgorithmOID = hashAlgorithmOID;
		return this;
	}

	/**
	 * List of signed attributes.
	 *
	 * @return signedProps
	 */
	@ApiModelProperty(value = "List of signed attributes.")
	@JsonProperty("signed_props")
	public List<@Valid Attribute> getSignedProps() {
		// The field's own list is returned, so adding to or removing from the result changes this
		// request directly. That also changes its equals and hashCode results.
		return signedProps;
	}

	public void setSignedProps(List<@Valid Attribute> signedProps) {
		this.signedProps = signedProps;
	}

	/**
	 * The caller's list reference is stored as-is. Later changes the caller makes to that list
	 * show up in this request. Passing null makes the getter return null and drops signed_props
	 * from the JSON.
	 */
	public SignatureRequest signedProps(List<@Valid Attribute> signedProps) {
		this.signedProps = signedProps;
		return this;
	}

	/**
	 * The required signature format.
	 *
	 * @return signatureFormat
	 */
	@ApiModelProperty(value = "The required signature format.")
	@JsonProperty("signature_format")
	public String getSignatureFormat() {
		return signatureFormat;
	}

	public void setSignatureFormat(String signatureFormat) {
		this.signatureFormat = signatureFormat;
	}

	public SignatureRequest signatureFormat(String signatureFormat) {
		this.signatureFormat = signatureFormat;
		return this;
	}

	/**
	 * Baseline profiles conformarce level.
	 *
	 * @return conformanceLevel
	 */
	@ApiModelProperty(value = "Baseline profiles conformarce level.")
	@JsonProperty("conformance_level")
	public String getConformanceLevel() {
		return conformanceLevel;
	}

	public void setConformanceLevel(String conformanceLevel) {
		this.conformanceLevel = conformanceLevel;
	}

	public SignatureRequest conformanceLevel(String conformanceLevel) {
		this.conformanceLevel = conformanceLevel;
		return this;
	}

	/**
	 * Signature further property
	 *
	 * @return signedEnvelopeProperty
	 */
	@ApiModelProperty(value = "Signature further property")
	@JsonProperty("signed_envelope_property")
	public String getSignedEnvelopeProperty() {
		return signedEnvelopeProperty;
	}

	public void setSignedEnvelopeProperty(String signedEnvelopeProperty) {
		this.signedEnvelopeProperty = signedEnvelopeProperty;
	}

	public SignatureRequest signedEnvelopeProperty(String signedEnvelopeProperty) {
		this.signedEnvelopeProperty = signedEnvelopeProperty;
		return this;
	}

	/**
	 * The element shall have the value of one location where the SCS will notify the signature creation operation completion, as an URI value.
	 *
	 * @return responseUri
	 */
	@ApiModelProperty(value = "The element shall have the value of one location where the SCS will notify the signature creation operation completion, as an URI value.")
	@JsonProperty("response_uri")
	public String getResponseUri() {
		return responseUri;
	}

	public void setResponseUri(String responseUri) {
		this.responseUri = responseUri;
	}

	public SignatureRequest responseUri(String responseUri) {
		this.responseUri = responseUri;
		return this;
	}

	/**
	 * Base64-encoded document(s) content(s), to be signed.
	 *
	 * @return documents
	 */
	@ApiModelProperty(required = true, value = "Base64-encoded document(s) content(s), to be signed.")
	@JsonProperty("documents")
	public List<@Valid DocumentInfo> getDocuments() {
		return documents;
	}

	public void setDocuments(List<@Valid DocumentInfo> documents) {
		this.documents = documents;
	}

	public SignatureRequest documents(List<@Valid DocumentInfo> documents) {
		// As with signedProps, the given list is kept by reference rather than copied element by
		// element.
		this.documents = documents;
		return this;
	}

	/**
	 * Get signatureVisualRepresentation
	 *
	 * @return signatureVisualRepresentation
	 */
	@ApiModelProperty(value = "")
	@JsonProperty("signature_visual_representation")
	public SignatureVisualRepresentation getSignatureVisualRepresentation() {
		// The nested object is stored by reference. Its own equals and toString are used by the
		// methods at the end of this class.
		return signatureVisualRepresentation;
	}

	public void setSignatureVisualRepresentation(SignatureVisualRepresentation signatureVisualRepresentation) {
		this.signatureVisualRepresentation = signatureVisualRepresentation;
	}

	public SignatureRequest signatureVisualRepresentation(SignatureVisualRepresentation signatureVisualRepresentation) {
		this.signatureVisualRepresentation = signatureVisualRepresentation;
		return this;
	}

	/**
	 * Contains information about client time zone id. ie.: UTC, Europe/Bratislava
	 *
	 * @return timezoneId
	 */
	@ApiModelProperty(value = "Contains information about client time zone id. ie.: UTC, Europe/Bratislava")
	@JsonProperty("timezone_id")
	public String getTimezoneId() {
		// The value is kept as a plain string. Nothing in this class parses it or checks it as a
		// time zone id.
		return timezoneId;
	}

	public void setTimezoneId(String timezoneId) {
		this.timezoneId = timezoneId;
	}

	public SignatureRequest timezoneId(String timezoneId) {
		this.timezoneId = timezoneId;
		return this;
	}

	/**
	 * Instructs signature algorithm to include timestamp to signature
	 *
	 * @return includeTimestamp
	 */
	@ApiModelProperty(value = "Instructs signature algorithm to include timestamp to signature")
	@JsonProperty("include_timestamp")
	public Boolean getIncludeTimestamp() {
		// The boxed Boolean has three states: null leaves include_timestamp out of the JSON
		// entirely, which is different from sending false.
		return includeTimestamp;
	}

	public void setIncludeTimestamp(Boolean includeTimestamp) {
		this.includeTimestamp = includeTimestamp;
	}

	public SignatureRequest includeTimestamp(Boolean includeTimestamp) {
		this.includeTimestamp = includeTimestamp;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		// The identity check returns early. This skips the 21 field comparisons when an object is
		// compared with itself.
		if (this == o) {
			return true;
		}
		// getClass rather than instanceof means a subclass instance is never equal to a plain
		// SignatureRequest, even with identical fields. This keeps equals symmetric.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SignatureRequest signatureRequest = (SignatureRequest) o;
		// Objects.equals treats two nulls as equal, so two fresh instances compare equal. The
		// lists compare element by element in order. numSignatures uses BigDecimal.equals, which
		// is scale-sensitive: 1 and 1.0 are unequal.
		return Objects.equals(this.operationMode, signatureRequest.operationMode) &&
				Objects.equals(this.requestID, signatureRequest.requestID) &&
				Objects.equals(this.SAD, signatureRequest.SAD) &&
				Objects.equals(this.credentialID, signatureRequest.credentialID) &&
				Objects.equals(this.lang, signatureRequest.lang) &&
				Objects.equals(this.numSignatures, signatureRequest.numSignatures) &&
				Objects.equals(this.policy, signatureRequest.policy) &&
				Objects.equals(this.signaturePolicyID, signatureRequest.signaturePolicyID) &&
				Objects.equals(this.signAlgo, signatureRequest.signAlgo) &&
				Objects.equals(this.signAlgoParams, signatureRequest.signAlgoParams) &&
				Objects.equals(this.hashAlgorithmOID, signatureRequest.hashAlgorithmOID) &&
				Objects.equals(this.signedProps, signatureRequest.signedProps) &&
				Objects.equals(this.profile, signatureRequest.profile) &&
				Objects.equals(this.signatureFormat, signatureRequest.signatureFormat) &&
				Objects.equals(this.conformanceLevel, signatureRequest.conformanceLevel) &&
				Objects.equals(this.signedEnvelopeProperty, signatureRequest.signedEnvelopeProperty) &&
				Objects.equals(this.responseUri, signatureRequest.responseUri) &&
				Objects.equals(this.documents, signatureRequest.documents) &&
				Objects.equals(this.signatureVisualRepresentation, signatureRequest.signatureVisualRepresentation) &&
				Objects.equals(this.timezoneId, signatureRequest.timezoneId) &&
				Objects.equals(this.includeTimestamp, signatureRequest.includeTimestamp);
	}

	@Override
	public int hashCode() {
		// The same 21 fields feed Objects.hash as equals compares, so equal objects get equal
		// hashes. Because every field is mutable, calling a setter changes the hash. An instance
		// must not be modified while it is a key in a HashMap or an element of a HashSet.
		return Objects.hash(operationMode, requestID, SAD, credentialID, lang, numSignatures, policy, signaturePolicyID, signAlgo,
				signAlgoParams,
				hashAlgorithmOID, signedProps, profile, signatureFormat, conformanceLevel, signedEnvelopeProperty, responseUri,
				documents, signatureVisualRepresentation, timezoneId, includeTimestamp);
	}

	@Override
	public String toString() {
		// The text built here is for reading and logging only; it is not JSON and is not meant to
		// be parsed back.
		StringBuilder sb = new StringBuilder();
		sb.append("class SignatureRequest {\n");

		// Every field is printed, including null ones, which show as the word null. Values appear
		// as given, with no masking or truncation.
		sb.append("    operationMode: ").append(toIndentedString(operationMode)).append("\n");
		sb.append("    requestID: ").append(toIndentedString(requestID)).append("\n");
		sb.append("    SAD: ").append(toIndentedString(SAD)).append("\n");
		sb.append("    credentialID: ").append(toIndentedString(credentialID)).append("\n");
		sb.append("    lang: ").append(toIndentedString(lang)).append("\n");
		sb.append("    numSignatures: ").append(toIndentedString(numSignatures)).append("\n");
		sb.append("    policy: ").append(toIndentedString(policy)).append("\n");
		sb.append("    signaturePolicyID: ").append(toIndentedString(signaturePolicyID)).append("\n");
		sb.append("    signAlgo: ").append(toIndentedString(signAlgo)).append("\n");
		sb.append("    signAlgoParams: ").append(toIndentedString(signAlgoParams)).append("\n");
		sb.append("    hashAlgorithmOID: ").append(toIndentedString(hashAlgorithmOID)).append("\n");
		// The list's own toString produces the bracketed form, for example [a, b]. Any line breaks
		// inside the elements are indented by toIndentedString.
		sb.append("    signedProps: ").append(toIndentedString(signedProps)).append("\n");
		sb.append("    profile: ").append(toIndentedString(profile)).append("\n");
		sb.append("    signatureFormat: ").append(toIndentedString(signatureFormat)).append("\n");
		sb.append("    conformanceLevel: ").append(toIndentedString(conformanceLevel)).append("\n");
		sb.append("    signedEnvelopeProperty: ").append(toIndentedString(signedEnvelopeProperty)).append("\n");
		sb.append("    responseUri: ").append(toIndentedString(responseUri)).append("\n");
		sb.append("    documents: ").append(toIndentedString(documents)).append("\n");
		sb.append("    signatureVisualRepresentation: ").append(toIndentedString(signatureVisualRepresentation)).append("\n");
		sb.append("    timezoneId: ").append(toIndentedString(timezoneId)).append("\n");
		sb.append("    includeTimestamp: ").append(toIndentedString(includeTimestamp)).append("\n");
		// The closing brace has no trailing newline. An enclosing toIndentedString call therefore
		// adds indentation only before the lines inside it, not after the brace.
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Convert the given object to string with each line indented by 4 spaces
	 * (except the first line).
	 */
	private String toIndentedString(Object o) {
		// A null value becomes the literal text null rather than raising NullPointerException on
		// o.toString().
		if (o == null) {
			return "null";
		}
		// Each newline gets four extra spaces after it, so a nested block lines up under its
		// label. For example, "class X {\n    a: 1\n}" becomes "class X {\n        a: 1\n    }".
		// The first line is left as-is because it follows the label on the same line.
		return o.toString().replace("\n", "\n    ");
	}
}
