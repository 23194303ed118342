/*
 * Extends DocumentInfo with the metadata of one signed document: the signature id, the URI the
 * signature uses for it, a DocumentOptions result, and two ReferenceContent records that
 * ValidationReport later checks as schema and timestamp data. It can also parse its own content as
 * an IsvsXmlContainer lazily, once per instance, and cache the outcome.
 */
package com.brisarex.model.document;

import com.brisarex.document.DocumentOptions;
import com.brisarex.model.verify.ReferenceContent;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import com.brisarex.dortara.xdc.IsvsXmlContainer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignedDocument extends DocumentInfo {
	
	private final Logger logger = LogManager.getLogger(SignedDocument.class);
	
	private String signatureId;
	private String uri;
	private DocumentOptions signatureResult;
	private ReferenceContent validationData;
	private ReferenceContent timestampData;
	
	public SignedDocument(byte[] content) {
		super(content);
	}
	
	public SignedDocument(String name, byte[] content) {
		super(name, content);
	}
	
	public SignedDocument(String name, byte[] content, String mimeType) {
		super(name, content, mimeType);
	}

	public String getSignatureId() {
		return signatureId;
	}

	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}

	/**
	 * The URI by which the signature references this document.
	 */
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public DocumentOptions getSignatureResult() {
		return signatureResult;
	}

	public void setSignatureResult(DocumentOptions signatureResult) {
		this.signatureResult = signatureResult;
	}

	public ReferenceContent getValidationData() {
		return validationData;
	}

	public void setValidationData(ReferenceContent validationData) {
		this.validationData = validationData;
	}

	public ReferenceContent getTimestampData() {
		return timestampData;
	}

	public void setTimestampData(ReferenceContent timestampData) {
		this.timestampData = timestampData;
	}
	
	/**
	 * Suppliers.memoize runs the parse at most once, on the first get(), and caches the result,
	 * including the null returned when parsing throws, so a failed parse is never retried. Later
	 * calls return null without parsing again.
	 */
	private Supplier<IsvsXmlContainer> isvsContainer = Suppliers.memoize(
			() -> {
					try {
						return IsvsXmlContainer.parse(getContent());
					} catch (Exception e) {
						// Failure is logged only at trace level, because content that is not a
						// container is an expected case here.
						logger.trace("Could not load IsvsXmlContainer. Probably document is not IsvsXmlContainer.", e);
						return null;
					}
				}
			);
	
	/**
	 * The parsed container, or null when the document is not one.
	 */
	public IsvsXmlContainer getIsvsContainer() {
		return isvsContainer.get();
	}

	/**
	 * Checks the raw content on every call through IsvsXmlContainer.isContainer; it neither uses
	 * nor fills the memoized parse.
	 */
	public boolean isIsvsContainer() {
		return IsvsXmlContainer.isContainer(getContent());
	}
	
		
}
