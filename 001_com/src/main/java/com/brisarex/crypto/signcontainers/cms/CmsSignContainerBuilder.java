/*
 * Builds a detached CMS signature in steps. Create the builder, supply the signer certificate, the
 * digest and the optional date, commitment, location, path or key entry, then call calculateDigest
 * or sign. Both call generate, which signs with the provider and a DigestKey or ExecutorKey and
 * stores the result in signedData. getSignerInfo, getEnvelope and addTimeStamp read or replace
 * that stored result, so one of the two must run first. The signature algorithm follows the key
 * type of the signer certificate.
 */
package com.brisarex.crypto.signcontainers.cms;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.security.provider.BrisarexProvider;

import eu.europa.esig.dss.enumerations.CommitmentTypeEnum;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.esf.CommitmentTypeIndication;
import org.bouncycastle.asn1.esf.SignerLocation;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.DirectoryString;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;

import digest.DigestInfo2;
import signing2.DigestCallback;
import signing2.SignatureExecutor;

/**
 * Builds a detached CMS (CAdES-BES) signature over a document digest computed beforehand. The
 * signed attributes are content type, message digest, signing time, signing-certificate-v2 and,
 * when given, commitment type and signer location. The signature value itself comes from a
 * SignatureExecutor (token) or, for the digest step, goes to a DigestCallback, both through the
 * BrisarexProvider's signature engines; a signature timestamp can be added afterwards.
 */
public class CmsSignContainerBuilder {

  private final CmsSignParams params;
  /**
   * generate reads this certificate directly, so it must be set before calculateDigest or sign.
   */
  private X509Certificate signerCertificate;
  private CertificateHolder signer;
  private DSSPrivateKeyEntry signerDetails;
  private CertificatePath certificatePath;
  /**
   * The document digest, placed as-is into the messageDigest attribute; nothing here checks it
   * against any content.
   */
  private byte[] digest;
  /**
   * When null, each generate stamps the current time, so calculateDigest and a later sign give the
   * same signed attributes only when a date is set.
   */
  private Date date;
  private SignerDetailsResult validationParams;
  private CommitmentEnum commitment;
  /**
   * Null until generate runs, then replaced by each generate and by addTimeStamp.
   */
  private CMSSignedData signedData;

  private CmsSignContainerBuilder(CmsSignParams params) {
    this.params = params;
  }

  public static CmsSignContainerBuilder create(CmsSignParams params) {
    return new CmsSignContainerBuilder(params);
  }

  public CmsSignContainerBuilder withSignerCertificate(X509Certificate signerCertificate) {
    this.signerCertificate = signerCertificate;
    return this;
  }

  /**
   * The certificate whose key checks the signature value returned by the token.
   */
  public CmsSignContainerBuilder withSigner(CertificateHolder signer) {
    this.signer = signer;
    return this;
  }

  /**
   * The token key entry; its certificate chain goes into the envelope when no path is set.
   */
  public CmsSignContainerBuilder withSignerDetails(DSSPrivateKeyEntry signerDetails) {
    this.signerDetails = signerDetails;
    return this;
  }

  public CmsSignContainerBuilder withDigest(byte[] digest) {
    this.digest = digest;
    return this;
  }

  public CmsSignContainerBuilder withDate(Date date) {
    this.date = date;
    return this;
  }

  public CmsSignContainerBuilder withValidationParams(SignerDetailsResult validationParams) {
    this.validationParams = validationParams;
    return this;
  }

  public CmsSignContainerBuilder withCommitment(CommitmentEnum commitment) {
    this.commitment = commitment;
    return this;
  }

  public void setCertificatePath(CertificatePath certificatePath) {
    this.certificatePath = certificatePath;
  }

  public CmsSignParams getParams() {
    return params;
  }

  /**
   * The signer certificate as given by withSigner, else the one given by withSignerCertificate.
   */
  public CertificateHolder getSigner() throws CertificateEncodingException {
    // Converted once and kept; after that a later withSignerCertificate does not change what this
    // returns.
    if (signer == null && signerCertificate != null) {
      signer = new CertificateHolder(signerCertificate.getEncoded());
    }
    return signer;
  }

  /**
   * Runs the signing with a key that only hands the digest of the signed attributes to the
   * callback; the envelope built this way carries no usable signature.
   */
  public void calculateDigest(DigestCallback callback) throws IOException, OperatorCreationException, CMSException, NoSuchAlgorithmException, CertificateEncodingException {
    generate(new DigestKey(callback));
  }

  /**
   * Signs the signed attributes through the executor and keeps the resulting envelope.
   */
  public void sign(SignatureExecutor executor) throws IOException, OperatorCreationException, CMSException, NoSuchAlgorithmException, CertificateEncodingException {
    // Replaces any envelope left by an earlier calculateDigest.
    generate(new ExecutorKey(executor));
  }

  public SignerInformation getSignerInfo() {
    // generate adds one signer info generator, so the first signer is the only one.
    return signedData.getSignerInfos().getSigners().iterator().next();
  }

  public Envelope getEnvelope() {
    return new Envelope(signedData);
  }

  /**
   * Adds the token as the signature-time-stamp unsigned attribute of the signer.
   */
  public Envelope addTimeStamp(TimeStampToken timeStampToken) throws IOException {
    SignerInformation signerInfo = getSignerInfo();
    AttributeTable unsigned = signerInfo.getUnsignedAttributes();
    // Existing unsigned attributes are kept; put replaces an earlier signature timestamp under the
    // same identifier, so only one token remains.
    Hashtable<ASN1ObjectIdentifier, Attribute> table = unsigned != null ? unsigned.toHashtable() : new Hashtable<>();
    table.put(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
        new DERSet(timeStampToken.toCMSSignedData().toASN1Structure())));
    // Returns a new signer info with the same signed attributes and signature value; only the
    // unsigned part changes.
    SignerInformation stamped = SignerInformation.replaceUnsignedAttributes(signerInfo, new AttributeTable(table));
    // Stored back, so later getEnvelope calls include the timestamp.
    signedData = CMSSignedData.replaceSigners(signedData, new SignerInformationStore(stamped));
    return getEnvelope();
  }

  private void generate(PrivateKey key) throws IOException, OperatorCreationException, CMSException, NoSuchAlgorithmException, CertificateEncodingException {
    X509CertificateHolder certificate = new X509CertificateHolder(signerCertificate.getEncoded());
    // Only an "EC" key gives ECDSA; any other key type, RSA or DSA for example, gives
    // SHA256withRSA.
    String algorithm = "EC".equals(signerCertificate.getPublicKey().getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
    // The provider is set explicitly because only its engines accept these keys, which have no key
    // material.
    ContentSigner contentSigner = new JcaContentSignerBuilder(algorithm).setProvider(BrisarexProvider.getInstance()).build(key);

    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
    // The table already holds content type, message digest and signing time, so the default
    // generator keeps these values instead of filling in its own.
    generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
        .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(signedAttributes(certificate))))
        .build(contentSigner, certificate));
    generator.addCertificates(new CollectionStore<>(chain(certificate)));
    // Absent content with encapsulation off gives a detached signature whose content binding is
    // only the supplied messageDigest.
    signedData = generator.generate(new CMSAbsentContent(), false);
  }

  /**
   * The message digest is set here from the given document digest, so the generator does not
   * compute it over the (absent) content.
   */
  private ASN1EncodableVector signedAttributes(X509CertificateHolder certificate) throws IOException, NoSuchAlgorithmException {
    ASN1EncodableVector attributes = new ASN1EncodableVector();
    attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
    attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest))));
    attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(date != null ? date : new Date()))));

    // SHA-256 over the DER certificate, matching the id_sha256 identifier in the ESSCertIDv2
    // below.
    byte[] certHash = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
    // Binds the hash to the issuer name and serial number of the same certificate.
    IssuerSerial issuerSerial = new IssuerSerial(new GeneralNames(new GeneralName(certificate.getIssuer())), certificate.getSerialNumber());
    ESSCertIDv2 certId = new ESSCertIDv2(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), certHash, issuerSerial);
    attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(certId))));

    CommitmentTypeEnum commitmentType = CommitmentEnum.toDssValue(commitment);
    // When the conversion gives null, no commitment attribute is added.
    if (commitmentType != null) {
      attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_ets_commitmentType,
          new DERSet(new CommitmentTypeIndication(new ASN1ObjectIdentifier(commitmentType.getOid())))));
    }
    // A signer location is added only when validation params are given.
    if (validationParams != null) {
      attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_ets_signerLocation, new DERSet(signerLocation(validationParams))));
    }
    return attributes;
  }

  private static SignerLocation signerLocation(SignerDetailsResult location) {
    List<DirectoryString> address = new ArrayList<>();
    // Street, then postal code, become the postal address lines; null or empty lines are skipped,
    // so a street alone gives one line.
    for (String line : new String[] { location.getStreetAddress(), location.getPostalCode() }) {
      if (line != null && !line.isEmpty()) {
        address.add(new DirectoryString(line));
      }
    }
    String country = location.getCountryName();
    String locality = location.getCity();
    // Missing country or city becomes null, and with no address lines the postal address is null
    // too.
    return new SignerLocation(country != null ? new DirectoryString(country) : null, locality != null ? new DirectoryString(locality) : null,
        address.isEmpty() ? null : address.toArray(new DirectoryString[0]));
  }

  /**
   * The certificates put into the envelope: the certificate path, else the token's chain, else
   * only the signer certificate.
   */
  private List<X509CertificateHolder> chain(X509CertificateHolder certificate) throws IOException {
    List<X509CertificateHolder> chain = new ArrayList<>();
    // The certificate path takes precedence, then the key entry's chain; a path or chain with no
    // certificates falls through to the signer alone.
    if (certificatePath != null) {
      for (CertificateHolder holder : certificatePath.getCertificates()) {
        chain.add(holder.toX509CertificateHolder());
      }
    } else if (signerDetails != null && signerDetails.getCertificateChain() != null) {
      for (CertificateToken token : signerDetails.getCertificateChain()) {
        chain.add(new X509CertificateHolder(token.getEncoded()));
      }
    }
    if (chain.isEmpty()) {
      return Collections.singletonList(certificate);
    }
    return chain;
  }

  /**
   * The finished envelope.
   */
  public static class Envelope {
    private final CMSSignedData signedData;

    /**
     * Private, so only the builder creates envelopes, always over its current signedData.
     */
    private Envelope(CMSSignedData signedData) {
      this.signedData = signedData;
    }

    public CMSSignedData build() {
      return signedData;
    }
  }

  /**
   * A key the BrisarexProvider's signature engines recognise: they hand the digest to it instead
   * of signing.
   */
  private static class DigestKey implements PrivateKey, DigestCallback {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so the callback is not part of the key's serialized form.
     */
    private final transient DigestCallback callback;

    DigestKey(DigestCallback callback) {
      this.callback = callback;
    }

    @Override
    public void setCalculatedDigest(byte[] digest) {
      callback.setCalculatedDigest(digest);
    }

    @Override
    public String getAlgorithm() {
      // No real algorithm, format or encoding exists for this key; it only carries the callback.
      return "NONE";
    }

    @Override
    public String getFormat() {
      return null;
    }

    @Override
    public byte[] getEncoded() {
      return null;
    }
  }

  /**
   * A key the BrisarexProvider's signature engines recognise: they leave the signing to the
   * executor and check its result against the executor's public key.
   */
  private static class ExecutorKey implements PrivateKey, SignatureExecutor {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so the executor is not part of the key's serialized form.
     */
    private final transient SignatureExecutor executor;

    ExecutorKey(SignatureExecutor executor) {
      this.executor = executor;
    }

    @Override
    public byte[] executeSign(DigestInfo2 digestInfo) throws Exception {
      // Delegates to the executor given to sign; this is where the token produces the signature
      // value.
      return executor.executeSign(digestInfo);
    }

    @Override
    public PublicKey getPublicKey() throws Exception {
      return executor.getPublicKey();
    }

    @Override
    public String getAlgorithm() {
      // No real algorithm, format or encoding exists for this key; it only carries the executor.
      return "NONE";
    }

    @Override
    public String getFormat() {
      return null;
    }

    @Override
    public byte[] getEncoded() {
      return null;
    }
  }
}
