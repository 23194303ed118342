/*
 * Enumerates the message types of the messaging framework; the constants have no fields or
 * methods, so only their names and declaration positions tell them apart. eStop and the
 * _qseRequest constants come first, followed by _request and _response constants that are mostly
 * declared in pairs. Some requests have no response constant of their own, and
 * calculateDigest_response follows three digest requests. Declaration order fixes ordinal() and
 * compareTo, so inserting a constant anywhere but at the end shifts the ordinal of every constant
 * after it.
 */
package com.brisarex.msgfw.enums;

/**
 * Message types for communication.
 */
public enum MessageType {
	/**
	 * eStop is declared first and so has ordinal 0.
	 */
	eStop, insertCertificate_qseRequest, insertCrl_qseRequest, insertXsd_qseRequest, insertXslt_qseRequest, insertForm_qseRequest,
	getRelatedDocument_qseRequest, insertSignaturePolicy_qseRequest, createCertificatePath_qseRequest, 
	verifySignature_qseRequest, verifySignatureDSS_qseRequest, addCompleteInformation_qseRequest, signDocument_qseRequest, createContainer_qseRequest, 
	documentPreview_qseRequest, calculateDigest_qseRequest, signHash_qseRequest, addSignatureTS_qseRequest,
	addSignatureArchiveTS_qseRequest,

	
	/**
	 * From here most constants come in _request and _response pairs named after the same
	 * operation.
	 */
	createCertificatePath_request, createCertificatePath_response, createAndVerifyCertificatePath_request,
	createAndVerifyCertificatePath_response, insertXmlSchema_request, insertXmlSchema_response,
	selectXmlSchema_request, selectXmlSchema_response, insertXmlTransformation_request,
	insertXmlTransformation_response, selectXmlTransformation_request, selectXmlTransformation_response,
	insertPolicy_request, insertPolicy_response,
	insertCertificate_request, insertCertificate_response, insertCrl_request, insertCrl_response,
	getAllRalsaLia_request, getAllRalsaLia_response, updateWebCrlNextUpdate_request,
	updateWebCrlNextUpdate_response,
	selectCertificateIssuer_request, selectCertificateIssuer_response, selectCrl_request, selectCrl_response,
	selectCertificateHash_request, selectCertificateHash_response, selectSignaturePolicyId_request,
	selectSignaturePolicyId_response,
	downloadCommonData_request, downloadCommonData_response,
	obtainTs_request, obtainTs_response, obtainOcsp_request, obtainOcsp_response,
	checkCertificatePathTrust_request, checkCertificatePathTrust_response,
	verifyPolicyInTrustedList_request, verifyPolicyInTrustedList_response,
	verifyXsdXsltInTrustedList_request, verifyXsdXsltInTrustedList_response,
	/**
	 * These timeout messages are requests only; no _response constant is declared for any of them.
	 */
	timeoutExpired_request, setTimeOut_request, cancelTimeOut_request, checkTimeOut_request,
	/**
	 * CRL update messages are likewise requests without response constants.
	 */
	startUpdateCrl_request, finishUpdateCrl_request, updateNextCrl_request,
	startExtensibilityInput_request,
	verifySignature_request, verifySignature_response, verifySignatureDSS_request, verifySignatureDSS_response,
	addTS_request, addTS_response, addTSA_request, addTSA_response,
	verifySignaturePdf_request, verifySignaturePdf_response,
	addSignTSPdf_request, addSignTSPdf_response, addSignTSAPdf_request, addSignTSAPdf_response,
	verifySignatureCMS_request, verifySignatureCMS_response, 
	saveCertificateCMS_request, saveCertificateCMS_response,
	verifySignerInfoCMS_request, verifySignerInfoCMS_response, verifySignerInfoTS_request, verifySignerInfoTS_response,
	addSignatureTSCMS_request, addSignatureTSCMS_response, addSignatureTSACMS_request,
	addSignatureTSACMS_response,
	addSignatureTSZep_request, addSignatureTSZep_response,
	addSignatureTSASiCs_request, addSignatureTSASiCs_response, addSignatureTSASiCe_request,
	addSignatureTSASiCe_response,
	addSignatureTSAZep_request, addSignatureTSAZep_response,
	verifySignatureASiCs_request, verifySignatureASiCs_response, verifySignatureASiCe_request,
	verifySignatureASiCe_response,
	verifySignatureZep_request, verifySignatureZep_response,
	/**
	 * verifyRaw_request is declared without a matching response constant.
	 */
	verifyRaw_request, 
	/**
	 * verifySignatureXadesVerifyNext_request and afterSignXades_request have no response constants
	 * of their own, unlike verifySignatureXades_request.
	 */
	verifySignatureXades_request, verifySignatureXadesVerifyNext_request, verifySignatureXades_response, afterSignXades_request,
	addSignTSXades_request, addSignTSXades_response, 
	addNextTsMessage_request,
	/**
	 * Three format-specific digest requests sit beside the single calculateDigest_response
	 * declared after them.
	 */
	calculateDigestCms_request, calculateDigestPdf_request, calculateDigestAsice_request, calculateDigest_response,
	/**
	 * No constant named signDocumentXadesEtsi_response exists; the response declared beside this
	 * request is signDocumentXml_response.
	 */
	signDocumentXadesEtsi_request, signDocumentXml_response,
	signDocumentPdf_request, signDocumentPdf_response, 
	signDocumentCms_request, signDocumentCms_response, signDocumentCmsMime_request, signDocumentCmsMime_response,
	signDocumentAsics_request, signDocumentAsics_response,
	signDocumentAsice_request, signDocumentAsice_response,
	/**
	 * afterSignCms_request and signDocumentDss_response each stand alone, without a counterpart of
	 * the same name.
	 */
	afterSignCms_request, signDocumentDss_response,
	getSignerPathToken_request, getSignerPathToken_response, signDataToken_request, signDataToken_response,
	getTokenPrivateKey_request, getTokenPrivateKey_response,
	downloadTimeStamp_request, downloadTimeStamp_response, getNextDocument_request, 
	/**
	 * checkEuTrustedLists_request has no response constant, while importTSList has both a request
	 * and a response.
	 */
	getNextDocument_response, checkEuTrustedLists_request, importTSList_request, importTSList_response,
	verifyTrustedItem_request, verifyTrustedItem_response,
	/**
	 * signatureInfo_request is declared without a response constant.
	 */
	signatureInfo_request,
	/**
	 * A new constant added just before the closing semicolon keeps the ordinals of all existing
	 * constants unchanged.
	 */
	verifyXdc_request, verifyXdc_response, convertXmlToXmlDataContainer_request, convertXmlToXmlDataContainer_response
	;
}
