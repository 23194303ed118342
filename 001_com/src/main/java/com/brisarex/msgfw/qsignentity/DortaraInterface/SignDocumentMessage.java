/*
 * Carries the inputs of one signing request to SignDocumentProcess, which reads them through the
 * getters and turns them into a format-specific signing request. Most fields are final and fixed
 * at construction. Both public constructors stamp the type signDocument_qseRequest, the type under
 * which SignDocumentProcess registers handleSignDocument. The document array and the values given
 * to setSignatureData are filled in separately, and of the latter only the label has a getter.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.web.common.XadesSkConfig;
import com.brisarex.dortara.web.sign.SignatureContext;
import com.brisarex.dortara.app.utils.SigningProfileHolder;

import app.container.SigningContext;
import app.message.ProcessMessage;

import java.util.Date;
import java.util.List;

public class SignDocumentMessage extends ProcessMessage<SignDocumentProcess> {

	private final List<DocumentInfo> documents;
	private final byte[] data;
	private final SignatureType signatureType;
	private final boolean enabled;
	private final TokenTimeStampServerInfo options;
	/**
	 * Not final: only the constructor that takes a document array sets it, so a message made by
	 * the other public constructor returns null from getDocumentArray.
	 */
	private DocumentInfo[] documentArray;
	private final SignerDetailsResult validationData;
	private final CommitmentEnum commitment;
	private final ContainerType containerType;
	private final SigningProfileHolder context;
	private byte[] signatureBytes;
	private String signatureName;
	private byte[] signatureValue;
	private String signatureLabel;
	private XadesSkConfig signerInfo;
	/**
	 * Starts null and no method of this class assigns it, so getSignatureContext returns null; the
	 * PAdES path of SignDocumentProcess passes that value on as is.
	 */
	private SignatureContext signatureContext = null;
	private final SigningContext signingOptions;
	private String signatureTitle;
	private final Date signingTime;
	private final SignatureCreationSettings settings;

	/**
	 * Stores every argument by reference, so the list and byte arrays stay shared with the caller;
	 * nothing is checked for null here, and missing values only surface when SignDocumentProcess
	 * reads them.
	 */
	protected SignDocumentMessage(SignDocumentProcess owner, MessageType messageType, List<DocumentInfo> documents, byte[] data, SignatureType signatureType, ContainerType containerType, SigningProfileHolder context, boolean enabled, TokenTimeStampServerInfo options, SignerDetailsResult validationData, CommitmentEnum commitment, SigningContext sign, Date signingTime, SignatureCreationSettings settings) {
		super(messageType, owner);
		this.documents = documents;
		this.data = data;
		this.signatureType = signatureType;
		this.enabled = enabled;
		this.options = options;
		this.validationData = validationData;
		this.commitment = commitment;
		this.containerType = containerType;
		this.signingOptions = sign;
		this.signingTime = signingTime;
		this.settings = settings;
		this.context = context;
	}

	public SignDocumentMessage(SignDocumentProcess owner, List<DocumentInfo> documents, byte[] data, SignatureType signatureType, ContainerType containerType, SigningProfileHolder context, boolean enabled, TokenTimeStampServerInfo options, SignerDetailsResult validationData, CommitmentEnum commitment, SigningContext sign, Date signingTime, SignatureCreationSettings settings) {
		this(owner, MessageType.signDocument_qseRequest, documents, data, signatureType, containerType, context, enabled, options, validationData, commitment, sign, signingTime, settings);
	}

	public SignDocumentMessage(SignDocumentProcess owner, List<DocumentInfo> documents, byte[] data, SignatureType signatureType, ContainerType containerType, SigningProfileHolder context, boolean enabled, TokenTimeStampServerInfo options, SignerDetailsResult validationData, CommitmentEnum commitment, SigningContext sign, Date signingTime, SignatureCreationSettings settings, DocumentInfo[] documentArray) {
		this(owner, MessageType.signDocument_qseRequest, documents, data, signatureType, containerType, context, enabled, options, validationData, commitment, sign, signingTime, settings);
		this.documentArray = documentArray;
	}

	public SignerDetailsResult getValidationData() {
		return validationData;
	}

	public CommitmentEnum getCommitment() {
		return commitment;
	}

	public SignatureContext getSignatureContext() {
		return signatureContext;
	}

	/**
	 * Assigns by position rather than by parameter name: data goes to signatureValue, name to
	 * signatureLabel, manifest to signatureName and label to signatureTitle, the last being what
	 * getLabel returns. Until this is called getLabel yields null, and that null is what
	 * SignDocumentProcess passes on as request id or role.
	 */
	public void setSignatureData(byte[] data, String name, byte[] bytes, String manifest, XadesSkConfig provider, String label) {
		this.signerInfo = provider;
		signatureValue = data;
		signatureLabel = name;
		signatureBytes = bytes;
		signatureName = manifest;
		signatureTitle = label;
	}

	public DocumentInfo[] getDocumentArray() {
		return documentArray;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public List<DocumentInfo> getDocuments() {
		return documents;
	}

	public SignatureType getSignatureType() {
		return signatureType;
	}

	public byte[] getData() {
		return data;
	}

	public TokenTimeStampServerInfo getOptions() {
		return options;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public SigningProfileHolder getContext() {
		return context;
	}

	/**
	 * Returns the SigningContext given to the constructor as sign, not the XadesSkConfig stored by
	 * setSignatureData.
	 */
	public SigningContext getSignerInfo() {
		return signingOptions;
	}

	public String getLabel() {
		return signatureTitle;
	}

	public Date getSigningTime() {
		return signingTime;
	}

	public SignatureCreationSettings getSettings() {
		return settings;
	}
}
