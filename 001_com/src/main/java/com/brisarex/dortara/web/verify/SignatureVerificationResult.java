/*
 * Collects the outcome of checking one signature through setters alone: validation status,
 * signature type, raw bytes, signing date, expiry, attributes, policies, attached and timestamp
 * objects, place, commitments, images and warnings. Most setters store the given value as is,
 * while setThumbnail, setPreviewImage and setLocation build a wrapper object from loose arguments.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;

import signature.attribute.OidAttribute;

import java.util.Date;
import java.util.List;

public class SignatureVerificationResult {
	private SignatureType signatureType;

	private SignatureValidationStatus status;
	/**
	 * setRawData stores the caller's array itself, not a copy, so later writes to that array show
	 * through here.
	 */
	private byte[] rawData;
	private Date signingDate;
	/**
	 * Plain boolean, so it reads false until setExpired is called; the same holds for complete.
	 */
	private boolean expired;
	private List<OidAttribute> details;
	private String reason;
	
	private boolean complete;
	
	private PolicyInfo signerPolicy;
	private PolicyInfo verifierPolicy;
	private BasicInfo basicInfo;
	private ObjectInfo[] attachments;
	private ObjectInfo[] timestamps;
	
	private SignaturePlaceInfo location;
	private String identifier;
	private List<CommitmentEnum> commitments;
	private ImageInfo previewImage;
	private ImageInfo thumbnail;
	/**
	 * Stays null until setWarnings is called, and then holds the caller's list by reference.
	 */
	private List<String> warnings;
	
	public void setWarnings(List<String> warnings) {
		this.warnings = warnings;
	}
	
	/**
	 * Each call builds a new ImageInfo and replaces any earlier thumbnail; the boxed Boolean lets
	 * a null attached flag reach ImageInfo unchanged.
	 */
	public void setThumbnail(Boolean attached, byte[] data, String type) {
		this.thumbnail = new ImageInfo(attached, data, type);
	}
	
	public void setPreviewImage(Boolean attached, byte[] data, String type) {
		this.previewImage = new ImageInfo(attached, data, type);
	}
	
	public void setBasicInfo(BasicInfo basicInfo) {
		this.basicInfo = basicInfo;
	}
	public void setCommitments(List<CommitmentEnum> list) {
		this.commitments = list;
	}
	
	public void setIdentifier(String signatureIdentifier) {
		this.identifier = signatureIdentifier;
	}
	
	/**
	 * The four strings go to SignaturePlaceInfo in this fixed order, and since all share one type,
	 * swapped arguments still compile.
	 */
	public void setLocation(String address, String city, String state, String country) {
		location = new SignaturePlaceInfo(address, city, state, country);
	}
	
	public void setTimestamps(ObjectInfo[] timestamps) {
		this.timestamps = timestamps;
	}
	public void setAttachments(ObjectInfo[] attachments) {
		this.attachments = attachments;
	}
	public void setVerifierPolicy(PolicyInfo verifierPolicy) {
		this.verifierPolicy = verifierPolicy;
	}
	public void setSignerPolicy(PolicyInfo signerPolicy) {
		this.signerPolicy = signerPolicy;
	}
	
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}

	public void setStatus(SignatureValidationStatus status) {
		this.status = status;
	}

	public void setDetails(List<OidAttribute> details) {
		this.details = details;
	}

	public void setRawData(byte[] data) {
		this.rawData = data;
	}

	public void setSigningDate(Date signingTime) {
		this.signingDate = signingTime;
	}

	public void setExpired(boolean b) {
		this.expired = b;
	}
}
