/*
 * Parses a XAdES-signed XML document, unmarshals its one ds:Signature with the Java XML signature
 * API, and exposes the result through the XadesValidationResult getters. validateSignature runs
 * first, as the subclass constructor does it. It fills the shared state: the validation context,
 * the signature, the canonical signature values, manifests, qualifying properties and key info.
 * bindDocuments then points detached references at supplied content. verify checks the signature
 * value and each reference, and registers referenced content as SignedDocuments through the
 * subclass's readReferenceContent. Failed checks leave messages in errors before verify throws,
 * and the signing certificate is read only during verify.
 */
package com.brisarex.crypto.signcontainers.xades.validator;

import properties.DataObjectProperties;
import properties.KeyInfoHolder;
import properties.PanelModel;
import properties.PolicyEntry;
import properties.QualifyingPropertiesHolder;
import properties.SignerRole;

import com.brisarex.dortara.crypto.Canonicalizer;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.CrlHolder;

import com.brisarex.crypto.signcontainers.xades.XadesBuilderLogger;

import app.ui.Services;

import com.brisarex.dortara.xdc.IsvsXmlContainer;

import com.brisarex.crypto.signcontainers.xades.XadesKeySelector;
import com.brisarex.crypto.signcontainers.xades.exceptions.InvalidXadesFormat;
import com.brisarex.crypto.signcontainers.xades.exceptions.XadesInvalidSignatureHashException;
import com.brisarex.model.document.SignedDocument;
import com.brisarex.model.verify.SignatureAttachment;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.dortara.qsigncommons.Mimetypes;
import com.brisarex.dortara.xml.XmlSignature;
import com.brisarex.dortara.xml.XmlToSchemaValidator;
import com.brisarex.dortara.xml.XmlUtil;
import com.brisarex.dortara.xml.serialization.JAXBContextCache;
import com.google.common.io.ByteStreams;

import jakarta.xml.bind.JAXBElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.etsi.uri._01903.v1_3.CommitmentTypeIndicationType;
import org.etsi.uri._01903.v1_3.DataObjectFormatType;
import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.etsi.uri._01903.v1_3.ObjectFactory;
import org.etsi.uri._01903.v1_3.QualifyingPropertiesType;
import org.sourceforge.migbase64.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ocsp.OcspResponse;

public abstract class AbstractXadesValidator implements XadesValidationResult {

	private static final Logger	            log					                                      = LogManager.getLogger(AbstractXadesValidator.class);

	/**
	 * Raw input kept as given; getDocumentBytes returns it unchanged.
	 */
	protected final byte[]	                        documentBytes;

	/**
	 * Parsed once in the constructor and then changed in place by appendIdSuffixToVerificationData
	 * before the signature is unmarshalled.
	 */
	protected Document	                            document				                                  = null;

	/**
	 * Created in validateSignature and later given a custom URI dereferencer by bindDocuments.
	 * verify uses it for the signature value and every reference, so bindDocuments must run before
	 * verify for detached content to resolve.
	 */
	protected DOMValidateContext	            validateContext;

	protected XMLSignature	                     xmlSignature;

	/**
	 * Stays null until verify calls extractSigningCertificate.
	 */
	protected X509Certificate	                 signingCertificate			                              = null;
	/**
	 * Starts empty. extractSignedProperties replaces it, like the three lists below, with whatever
	 * the unsigned signature properties hold, so it may become null.
	 */
	protected List<byte[]>	             certificateValues					                              = new LinkedList<>();

	/**
	 * Three byte forms of the SignatureValue element, filled by extractSignatureValues: this one
	 * uses the SignedInfo's canonicalization algorithm, the next two use exclusive and inclusive
	 * canonicalization.
	 */
	protected byte[]	                     canonicalSignatureValue			                          = null;

	protected byte[]	                     exclusiveC14nSignatureValue			                      = null;

	protected byte[]	                     c14nSignatureValue			                              = null;

	protected List<byte[]>	             signatureTimeStamps				                              = new LinkedList<>();
	protected List<byte[]>	             revocationLists					                              = new LinkedList<>();
	protected List<byte[]>	             ocspResponses						                              = new LinkedList<>();
	protected IsvsXmlContainer	         caCertificateInfo			                                      = null;

	/**
	 * Filled by registerDocument while verify validates references; getDocuments hands out this
	 * live list.
	 */
	private final List<SignedDocument>	         documents						                          = new LinkedList<>();
	/**
	 * Replaced wholesale by bindDocuments. The dereferencer looks references up here by their
	 * URL-decoded URI.
	 */
	private Map<String, SignedDocument>	         documentsByUri					                          = new HashMap<>();
	/**
	 * Live list; the subclass appends to it through getAttachments.
	 */
	private final List<SignatureAttachment>	     attachments			                                      = new LinkedList<>();
	/**
	 * Keyed by manifest Id, so two manifests with the same Id leave only the last one found.
	 */
	private final Map<String, Manifest>	         manifests						                              = new HashMap<>();

	protected List<XadesValidationResult>	     counterSignatures				                          = null;

	protected boolean	valid								                                              = false;

	/**
	 * Set by extractKeyInfo and extractSignedProperties during validateSignature.
	 */
	protected KeyInfoHolder	                      keyInfo							                              = null;
	protected QualifyingPropertiesHolder          qualifyingProperties;

	// from SignedSignatureProperties
	private Date	                                          signingTime				                        = null;
	/**
	 * Signer data copied from SignedSignatureProperties; they stay null when that element is
	 * absent.
	 */
	private SignerDetailsResult	                          signaturePolicy			                        = null;
	private SignerRole	                          signerRole			                        = null;
	/**
	 * Certificate digest that validateSignature hands to the key selector.
	 */
	private DigestAlgAndValueType	                          digestAlgAndValue		                  = null;
	private List<CommitmentTypeIndicationType>	              commitmentTypeIndications;

	// from SignedDataObjectProperties
	private List<DataObjectFormatType>	dataObjectFormats		                              = null;

	/**
	 * Messages from failed signature value and reference checks, in the order the checks ran.
	 */
	private final List<String>	         errors									                  = new LinkedList<>();

	/**
	 * Only parses the bytes; parse errors from XmlUtil.loadDocument propagate, and the signature
	 * is not examined here.
	 */
	protected AbstractXadesValidator(final byte[] documentBytes)
			throws javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException, Exception,
			InvalidXadesFormat
	{
		this.documentBytes = documentBytes;
		this.document = XmlUtil.loadDocument(documentBytes);
	}

	/**
	 * Steps run in a fixed order: locate the single Signature, adjust the verification-data Id,
	 * unmarshal, then extract values, manifests, properties and key info. Only after that does the
	 * key selector learn the expected certificate digest.
	 */
	final void validateSignature() throws Exception
	{
		// find Signature element
		final NodeList signatureElements = document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		// getElementsByTagNameNS searches the whole tree, so any second ds:Signature anywhere in
		// the document, nested or not, is rejected.
		if (signatureElements.getLength() == 0)
			throw new Exception("Cannot find Signature element");
		if (signatureElements.getLength() > 1)
			throw new Exception("Multisign is not supported");
		final Element signatureElement = (Element) signatureElements.item(0);

		// Done before unmarshalling, so the unmarshalled signature and later dereferencing see the
		// renamed Id.
		appendIdSuffixToVerificationData();

		final XadesKeySelector keySelector = new XadesKeySelector();
		validateContext = new DOMValidateContext(keySelector, signatureElement);
		// Standard property that makes each Reference keep its dereferenced data and digest input
		// after validation. validateReference, readReferenceContent and the subclass's
		// getDereferencedData calls rely on it.
		validateContext.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
		XadesBuilderLogger.prepareContext(validateContext, document.getDocumentElement());
		xmlSignature = XmlSignature.getXmlSignatureFactory().unmarshalXMLSignature(validateContext);

		// Needs the unmarshalled signature for its canonicalization method.
		// extractSignedProperties throws InvalidXadesFormat when no QualifyingProperties element
		// exists, which aborts the whole setup.
		extractSignatureValues(signatureElement, xmlSignature);

		// vytiahnem manifesty (pokial v podpise nejake su)
		collectManifests(xmlSignature);

		extractSignedProperties(xmlSignature);

		extractKeyInfo(xmlSignature);

		// The selector is consulted only when verify validates the signature value, so setting the
		// digest after unmarshalling is early enough. It may be null when
		// SignedSignatureProperties is missing.
		keySelector.setExpectedDigest(digestAlgAndValue);
	}

	protected void extractSignatureValues(final Element signatureElement, final XMLSignature xmlSignature) throws Exception
	{
		// Searches descendants, so the first SignatureValue in document order is used.
		final NodeList signatureValueElements = signatureElement.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue");
		if (0 == signatureValueElements.getLength())
			throw new Exception("Cannot find Signature Value element");

		final CanonicalizationMethod cm = xmlSignature.getSignedInfo().getCanonicalizationMethod();

		final Node signatureValueElem = signatureValueElements.item(0);

		// All three canonical forms are computed from the same node, so callers can pick the form
		// that matches how a countersignature or timestamp was produced.
		canonicalSignatureValue = Canonicalizer.canonicalize(signatureValueElem, cm.getAlgorithm());
		exclusiveC14nSignatureValue = Canonicalizer.canonicalize(signatureValueElem, CanonicalizationMethod.EXCLUSIVE);
		c14nSignatureValue = Canonicalizer.canonicalize(signatureValueElem, CanonicalizationMethod.INCLUSIVE);
	}

	private void collectManifests(final XMLSignature xmlSignature) throws Exception
	{
		// Only direct content of each ds:Object is inspected; a Manifest nested deeper is not
		// collected.
		for (final Object xmlo : xmlSignature.getObjects())
			for (final Object xmloc : ((XMLObject) xmlo).getContent())
				if (xmloc instanceof Manifest) {
					final Manifest manifest = (Manifest) xmloc;
					this.manifests.put(manifest.getId(), manifest);
				}
	}

	// http://uri.etsi.org/01903/v1.3.2#
	private QualifyingPropertiesHolder extractQualifyingProperties(final XMLSignature xmlSignature)
			throws Exception
	{
		// find XAdES element
		for (final Object xmlo : xmlSignature.getObjects())
			for (final Object xmloc : ((XMLObject) xmlo).getContent())
				if (xmloc instanceof DOMStructure) {
					final Node node = ((DOMStructure) xmloc).getNode();

					// The namespace is compared ignoring case and the local name exactly. Nodes
					// without a namespace are skipped before the comparison, to avoid calling a
					// method on null.
					if (node.getNamespaceURI() == null
							|| !node.getNamespaceURI().equalsIgnoreCase("http://uri.etsi.org/01903/v1.3.2#")
							|| !node.getLocalName().equals("QualifyingProperties"))
						continue;

					// Unmarshals through the cached JAXB context of the ETSI v1.3 binding; the
					// first matching node wins and the search stops.
					@SuppressWarnings("unchecked")
					final JAXBElement<QualifyingPropertiesType> result =
							(JAXBElement<QualifyingPropertiesType>) JAXBContextCache
									.createUnmarshaller("org.etsi.uri._01903.v1_3", ObjectFactory.class).unmarshal(node);
					return new QualifyingPropertiesHolder(result.getValue());
				}

		// Reached only when no ds:Object carries a QualifyingProperties element.
		throw new InvalidXadesFormat("Could not find element QualifyingProperties");
	}

	protected void extractSignedProperties(final XMLSignature xmlSignature) throws Exception
	{
		this.qualifyingProperties = extractQualifyingProperties(xmlSignature);
		// Each optional section is checked before it is read; fields for missing sections keep
		// their previous values.
		if (this.qualifyingProperties.hasSignedProperties()) {
			if (qualifyingProperties.getSignedProperties().hasSignedSignatureProperties()) {

				final PolicyEntry se = this.qualifyingProperties.getSignedProperties().getSignedSignatureProperties();

				signingTime = se.getSigningTime();
				signerRole = se.getPolicyRole();
				signaturePolicy = se.getPolicyDetails();
				digestAlgAndValue = se.getCertificateDigest();
			}
			if (qualifyingProperties.getSignedProperties().hasSignedDataObjectProperties()) {

				final DataObjectProperties se = this.qualifyingProperties.getSignedProperties().getSignedDataObjectProperties();

				if (se != null) {
					commitmentTypeIndications = se.getCommitmentTypes();
					dataObjectFormats = se.getFormats();
				}
			}
		}

		// Copies the raw unsigned material (certificates, timestamps, CRLs, OCSP) only when
		// unsigned signature properties exist and have content.
		if (this.qualifyingProperties.hasUnsignedProperties()
				&& qualifyingProperties.getUnsignedProperties().hasUnsignedSignatureProperties()) {
			if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().hasContent()) {

				final PanelModel su = this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getContent();
				certificateValues = su.getCertValues();
				signatureTimeStamps = su.getTimeStampValues();
				revocationLists = su.getCrlValues();
				ocspResponses = su.getOcspValues();
			}
		}
	}

	private void extractKeyInfo(final XMLSignature xmlSignature)
	{
		this.keyInfo = new KeyInfoHolder(xmlSignature.getKeyInfo());
	}

	/**
	 * The key selector result exists only after the signature value has been validated. verify
	 * therefore calls this after signatureValue.validate, and the cast assumes the
	 * XadesKeySelector set in validateSignature.
	 */
	private void extractSigningCertificate()
	{
		this.signingCertificate = ((XadesKeySelector.SelectedKey) xmlSignature.getKeySelectorResult()).getCertificate();
	}

	@Override
	public List<String> getErrors()
	{
		return errors;
	}

	@Override
	public final boolean isValid()
	{
		return valid;
	}

	public KeyInfoHolder getKeyInfo()
	{
		return keyInfo;
	}

	@Override
	public QualifyingPropertiesHolder getQualifyingProperties() {
		return qualifyingProperties;
	}

	@Override
	public List<XadesValidationResult> getCounterSignatures()
	{
		return counterSignatures;
	}

	@Override
	public byte[] getCanonicalSignatureValue()
	{
		return canonicalSignatureValue;
	}

	@Override
	public SignerRole getSignerRole()
	{
		return signerRole;
	}

	@Override
	public byte[] getExclusiveC14nSignatureValue()
	{
		return exclusiveC14nSignatureValue;
	}

	@Override
	public byte[] getC14nSignatureValue()
	{
		return c14nSignatureValue;
	}

	@Override
	public List<X509Certificate> getSigningCertificates()
	{
		// Certificates come from KeyInfo's X509Data; without them an empty list is returned rather
		// than null.
		if (keyInfo.hasX509Data() && keyInfo.getX509Data().hasCertificates())
			return keyInfo.getX509Data().getCertificates();
		return new LinkedList<>();
	}

	@Override
	public List<CrlHolder> getRevocationLists()
	{
		// Returns null when the stored list is null and an empty list when it has no entries.
		// Every call parses the bytes again, and the OCSP and timestamp getters below behave the
		// same way.
		if (revocationLists == null)
			return null;
		final List<CrlHolder> result = new LinkedList<>();
		for (final byte[] bytes : revocationLists)
			result.add(CrlHolder.parse(bytes));
		return result;
	}

	@Override
	public List<OcspResponse> getOcspResponses()
	{
		if (ocspResponses == null)
			return null;
		final List<OcspResponse> result = new LinkedList<>();
		for (final byte[] bytes : ocspResponses)
			result.add(new OcspResponse(bytes));
		return result;
	}

	@Override
	public List<byte[]> getTimestampTokens()
	{
		// A null list becomes a fresh empty list; otherwise the stored list itself is returned.
		return signatureTimeStamps == null ? new LinkedList<>() : signatureTimeStamps;
	}

	@Override
	public List<CertificateHolder> getSignatureTimeStamps()
	{
		if (signatureTimeStamps == null)
			return null;
		final List<CertificateHolder> result = new LinkedList<>();
		for (final byte[] bytes : signatureTimeStamps)
			result.add(new CertificateHolder(bytes));
		return result;
	}

	@Override
	public List<SignedDocument> getDocuments()
	{
		return documents;
	}

	/**
	 * Must follow validateSignature, since it reads xmlSignature and validateContext, and must
	 * precede verify. It assigns mime types: a document with URI "a.pdf", matched by a reference
	 * with Id "r1", gets the MimeType of the DataObjectFormat whose ObjectReference is "#r1", or
	 * null if there is none.
	 */
	public void bindDocuments(final Map<String, SignedDocument> documentsMap)
	{
		this.documentsByUri = documentsMap;

		final Map<String, String> urisToReferenceIds = new HashMap<>();
		// When several references share a URI, the last one's Id is kept.
		for (final Reference ref : xmlSignature.getSignedInfo().getReferences())
			urisToReferenceIds.put(ref.getURI(), ref.getId());

		final Map<String, String> referencesToMimetypes = new HashMap<>();
		if (dataObjectFormats != null)
			for (final DataObjectFormatType dataObjectFormat : dataObjectFormats)
				referencesToMimetypes.put(dataObjectFormat.getObjectReference(), dataObjectFormat.getMimeType());

		for (final SignedDocument document : documentsMap.values()) {
			final String id = urisToReferenceIds.get(document.getUri());
			if (id != null) {
				final String mimetype = referencesToMimetypes.get("#" + id);
				document.setMimeType(mimetype);
			}
		}

		// Detached references resolve to the supplied documents, and everything else falls through
		// to the factory's default dereferencer.
		validateContext.setURIDereferencer((reference, context) -> {

			String referenceUri = null;

			try {
				// "+" is escaped to "%2B" first so that URLDecoder keeps it as a literal plus
				// instead of turning it into a space: "a+b%20c.pdf" decodes to "a+b c.pdf".
				referenceUri = URLDecoder.decode(reference.getURI().replace("+", "%2B"), "UTF-8");
			} catch (final UnsupportedEncodingException e) {
				log.error(e.getMessage(), e);
				return null;
			}

			final SignedDocument doc = documentsByUri.getOrDefault(referenceUri, null);
			if (doc != null)
				try (ByteArrayInputStream is = new ByteArrayInputStream(doc.getContent())) {
					return new OctetStreamData(is, doc.getUri(), doc.getMimeType());
				} catch (final IOException e1) {
					log.error("Could not dereference data", e1);
					throw new URIReferenceException("Could not read reference to: " + reference.getURI());
				}

			return XmlSignature.getXmlSignatureFactory().getURIDereferencer().dereference(reference, context);
		});
	}

	@Override
	public List<SignatureAttachment> getAttachments()
	{
		return attachments;
	}

	@Override
	public SignedInfo getSignedInfo()
	{
		return this.xmlSignature.getSignedInfo();
	}

	@Override
	public List<byte[]> getCertificateValues()
	{
		return certificateValues;
	}

	@Override
	public X509Certificate getSigningCertificate()
	{
		return signingCertificate;
	}

	@Override
	public List<CommitmentTypeIndicationType> getCommitmentTypeIndications()
	{
		return commitmentTypeIndications;
	}

	@Override
	public SignerDetailsResult getSignaturePolicy()
	{
		return signaturePolicy;
	}

	@Override
	public String getSignatureId()
	{
		return xmlSignature.getId();
	}

	@Override
	public byte[] getDocumentBytes()
	{
		return documentBytes;
	}

	@Override
	public Document getDocument()
	{
		return document;
	}

	/**
	 * Archive timestamps are rejected before any cryptographic check. A bad signature value is
	 * only recorded at first, so every reference is still checked and its errors collected before
	 * the throws at the end.
	 */
	@Override
	public void verify() throws XadesInvalidSignatureHashException, Exception
	{
		final XMLSignature.SignatureValue signatureValue = xmlSignature.getSignatureValue();

		if (qualifyingProperties != null) {
			if (this.qualifyingProperties.hasUnsignedProperties()
					&& qualifyingProperties.getUnsignedProperties().hasUnsignedSignatureProperties()) {
				if (qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().hasContent()) {

					final PanelModel su = this.qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getContent();

					if (!su.getArchiveTimeStamps().isEmpty() ||
							!su.getOtherArchiveTimeStamps().isEmpty())
						throw new UnsupportedOperationException(
								"Document contains archive time stamp, which is not yet supported.");
				}
			}
		}

		log.trace("Verify start XAdES_SK");
		log.trace("AbstractXadesValidator {}: " + Base64.encodeToString(signatureValue.getValue(), false));

		boolean signatureValid = false;
		signatureValid = signatureValue.validate(validateContext);
		if (!signatureValid)
			errors.add(app.security.strings.SecurityStringBundles.warnings.signatureIntegrityIsTampered());

		final boolean referenceValid = validateReferences();

		// read the signing certificate chosen by the key selector
		extractSigningCertificate();

		if (!signatureValid)
			throw new XadesInvalidSignatureHashException("Core validation failed");
		if (!referenceValid)
			throw new XadesInvalidSignatureHashException("Reference validation failed");

	}

	private boolean validateReferences() throws IOException, InvalidXadesFormat, ParserConfigurationException,
			XMLSignatureException, TransformerException, SAXException
	{
		// &= does not short-circuit, so each reference is validated and registered even after an
		// earlier one failed.
		boolean isValid = true;

		final List<Reference> refs = new LinkedList<>();

		for (final Reference reference : xmlSignature.getSignedInfo().getReferences()) {
			refs.add(reference);

			isValid &= validateReference(reference);
			// The mime type comes from the DataObjectFormat pointing at this reference's Id.
			registerDocument(reference, getMimeType(reference.getId()));
		}

		// Manifests come out in HashMap order. Their references get no mime type of their own:
		// they reuse the one of the SignedInfo reference whose URI is "#" followed by the manifest
		// Id, compared ignoring case.
		for (final Manifest manifest : this.manifests.values())
			for (final Reference reference : manifest.getReferences()) {

				isValid &= validateReference(reference);

				// references to a manifest use its id with a "#" prefix
				final Optional<Reference> mref = refs.stream()
						.filter(x -> ("#" + manifest.getId()).equalsIgnoreCase(x.getURI()))
						.findFirst();

				// A manifest that no SignedInfo reference points to aborts validation with
				// InvalidXadesFormat.
				if (!mref.isPresent())
					throw new InvalidXadesFormat("Could not find reference to manifest. Manifest id: "
							+ manifest.getId());

				registerDocument(reference, getMimeType(mref.get().getId()));
			}

		return isValid;
	}

	private boolean validateReference(final Reference reference) throws XMLSignatureException
	{
		final boolean isValid = reference.validate(validateContext);
		if (!isValid) {

			try {
				// Reads the cached digest input through and logs, rather than throws, any read
				// error; the warning message below is then added to errors.
				ByteStreams.toByteArray(reference.getDigestInputStream());
				log.warn("Reference {} {} is not valid.", reference.getId(), reference.getURI());
			} catch (final Exception e) {
				log.error(e.getMessage(), e);
			}

			errors.add(String.format(app.security.strings.SecurityStringBundles.warnings.xadesInvalidReference(), reference.getId(), reference.getURI()));
		}

		return isValid;
	}

	protected static boolean validateAgainstSchema(final byte[] content, final byte[] schema)
			throws Exception
	{
		return XmlToSchemaValidator.validateXmlToSchema(content, com.google.common.base.Optional.of(schema), false, false);
	}

	/**
	 * Only references typed as ds:Object, or with no type, become documents, and empty or null
	 * content from readReferenceContent is skipped. For "#doc1" with "application/pdf", the URI
	 * becomes "doc1" and the name "doc1" plus the extension Mimetypes gives for that type. Other
	 * URIs keep the raw URI and get a URL-decoded name with "+" preserved.
	 */
	private void registerDocument(final Reference reference, final String mimetype)
			throws IOException, ParserConfigurationException, SAXException, TransformerException
	{
		// references without a type are treated as documents too
		if ("http://www.w3.org/2000/09/xmldsig#Object".equalsIgnoreCase(reference.getType())
				|| StringUtils.isEmpty(reference.getType())) {

			final byte[] content = readReferenceContent(reference);
			if (content == null || content.length == 0)
				return;

			String name = null;
			String uri = null;

			if (reference.getURI().startsWith("#")) {
				name = reference.getURI().substring(1) + Mimetypes.mimetypeToExt(mimetype);
				uri = reference.getURI().substring(1);
			} else {
				uri = reference.getURI();
				name = URLDecoder.decode(reference.getURI().replace("+", "%2B"), "UTF-8");
			}

			final SignedDocument signedDocument = new SignedDocument(name, content, mimetype);
			signedDocument.setUri(uri);
			this.documents.add(signedDocument);
		}
	}

	protected abstract byte[] readReferenceContent(Reference reference)
			throws IOException, ParserConfigurationException, SAXException, TransformerException;

	/**
	 * Returns the first registered document whose name matches ignoring case, or null. Documents
	 * are registered only during verify.
	 */
	protected SignedDocument findDocument(final String name)
	{
		for (final SignedDocument doc : this.documents)
			if (doc.getName().equalsIgnoreCase(name))
				return doc;
		return null;
	}

	/**
	 * Matches "#" plus the Id against each ObjectReference ignoring case; with no formats or no
	 * match the result is "application/unknown".
	 */
	protected String getMimeType(final String objectId)
	{
		if (this.dataObjectFormats == null || this.dataObjectFormats.isEmpty())
			return "application/unknown";

		for (final DataObjectFormatType format : dataObjectFormats)
			if (("#" + objectId).equalsIgnoreCase(format.getObjectReference()))
				return format.getMimeType();

		return "application/unknown";
	}

	// appends "_1" to the Id of the element holding XMLVerificationDataValues
	private void appendIdSuffixToVerificationData()
	{
		final ArrayList<String> namespaces = new ArrayList<>();
		namespaces.add("http://www.ditec.sk/ep/signature_formats/xades_zep_xml/v1.0");
		namespaces.add("http://www.ditec.sk/ep/signature_formats/xades_zep_xml/v1.1");
		namespaces.add("http://www.ditec.sk/ep/signature_formats/xades_zep_xml/v2.0");

		Element result = null;
		// Namespaces are tried in list order, and the first one with an XMLVerificationDataValues
		// element wins.
		for (final String namespace : namespaces) {
			result = XmlUtil.getFirtsElement(this.document, "XMLVerificationDataValues", namespace);
			if (result != null)
				break;
		}

		if (result != null) {
			// The Id of that element's parent gets "_1" appended, so "Sig1" becomes "Sig1_1".
			final Node xmlVerificationDateElem = result.getParentNode();

			if (xmlVerificationDateElem == null)
				return;

			final String idValue = XmlUtil.getAttributeValue(xmlVerificationDateElem, "Id");
			final String newIdValue = idValue + "_1";
			XmlUtil.setAttributeValue(xmlVerificationDateElem, "Id", newIdValue);
		}
	}

}
