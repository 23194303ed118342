/*
 * Gives the application one object for storing and looking up certificates, CRLs, signature
 * policies, XML schemas and transformations. Each public method builds a fresh repository or DAO
 * over this instance's entity manager, hash calculator and algorithm lookup, then delegates to it.
 * All operations of one instance therefore share a persistence context and the transaction scope
 * opened in the constructor. The factory is created lazily under a lock, and close calls rollback
 * on the scope before closing the manager.
 */
package ixnelor;

import com.brisarex.dortara.database.exceptions.DatabaseNotInitException;
import app.persistence.CertificateRepository;
import app.persistence.CrlRepository;
import app.persistence.SignaturePolicyDao;
import app.persistence.WebCrlUpdateDao;
import app.persistence.XsdDao;
import app.persistence.XsltDao;

import com.brisarex.dortara.crypto.DigestUtil;
import com.brisarex.dortara.database.entity.Certificate;
import com.brisarex.dortara.database.entity.Crl;
import com.brisarex.dortara.database.entity.SignaturePolicy;
import com.brisarex.dortara.database.entity.WebCrlUpdate;
import com.brisarex.dortara.database.entity.Xsd;
import com.brisarex.dortara.database.entity.Xslt;
import com.brisarex.dortara.database.enums.FormStatusEnum;
import com.brisarex.dortara.database.exceptions.InitDatabaseException;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.CrlHolder;
import com.google.common.base.Optional;

import crypto.SignaturePolicyProvider2;

import dbsettings.DbSettings;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Persistence;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import pki.CertificateData;
import pki.CrlData;

import settings.AlgorithmLookup;
import settings.CertificateSettings;
import settings.SignaturePolicyProvider;

import transaction.Transactions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The local certificate database (H2 through JPA/EclipseLink, persistence unit "dortara"). The
 * connection comes from DbSettings; a database in the legacy H2 format is migrated first
 * (LegacyH2Migration). All instances share one entity manager factory; each instance has its own entity
 * manager.
 */
public class CertificateDatabase implements AutoCloseable {
  private static final Logger log = LogManager.getLogger(CertificateDatabase.class);
  public static final String PERSISTENCE_UNIT = "dortara";

  /**
   * Static and guarded by the lock of getFactory; a closed factory is replaced on the next
   * construction.
   */
  private static EntityManagerFactory factory;

  private final EntityManager entityManager;
  /**
   * Both digest methods of this calculator go to DigestUtil.digest with the same arguments, so
   * hash and calculateHashValue give the same bytes for the same input.
   */
  private final CertificateSettings hashCalculator;
  private final AlgorithmLookup algorithms;
  public final Transactions.TransactionScope transaction;
  public final Transactions.TransactionScope transactions;

  public CertificateDatabase(DigestUtil digestUtil, SignaturePolicyProvider2 algorithms) {
    this.hashCalculator = new CertificateSettings() {
      @Override
      public byte[] hash(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return DigestUtil.digest(algorithm, data);
      }

      @Override
      public byte[] calculateHashValue(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return DigestUtil.digest(algorithm, data);
      }
    };
    // This lookup is handed to every repository and DAO that this instance creates.
    this.algorithms = algorithms;
    // Getting the factory here means the first construction in the process runs the migration,
    // schema creation and function alias before any query.
    this.entityManager = getFactory().createEntityManager();
    this.transaction = Transactions.open(entityManager);
    // Both fields refer to the one scope opened over this manager, so callers may use either.
    this.transactions = transaction;
  }

  /**
   * The caller owns the returned database and should close it, for example in try-with-resources.
   */
  public static CertificateDatabase open() {
    return new CertificateDatabase(new DigestUtil(), new SignaturePolicyProvider2());
  }

  /**
   * True once the database of this process was migrated from the legacy H2 format; the
   * application is then to be restarted.
   */
  public static boolean requiresRestart() {
    return LegacyH2Migration.isMigrated();
  }

  /**
   * Opens the factory on first use: connection properties from DbSettings, legacy migration, then
   * the tables (created when missing) and the SQL function dortara.equalsLob used by the lookup
   * queries.
   */
  private static synchronized EntityManagerFactory getFactory() {
    // A null or closed factory is rebuilt; because the method is synchronized, two threads opening
    // their first instance at once create only one factory.
    if (factory == null || !factory.isOpen()) {
      Properties properties;
      try {
        // The settings are cast to Properties and may be rewritten by the legacy migration; a
        // failed migration surfaces from the constructor as IllegalStateException.
        properties = LegacyH2Migration.migrateProperties((Properties) DbSettings.getInstance().getSettings());
      } catch (InitDatabaseException e) {
        throw new IllegalStateException(e.getMessage(), e);
      }
      log.info("Opening database {}", properties.getProperty("jakarta.persistence.jdbc.url"));
      factory = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT, properties);
      EntityManager em = factory.createEntityManager();
      try {
        em.getTransaction().begin();
        // Schema and alias creation run in their own short-lived manager and transaction, and IF
        // NOT EXISTS makes them harmless to repeat when the factory is rebuilt.
        em.createNativeQuery("CREATE SCHEMA IF NOT EXISTS dortara").executeUpdate();
        // The alias refers to the static method below by its full class path, so renaming the
        // class or method breaks the SQL function; DETERMINISTIC lets H2 treat equal arguments as
        // giving equal results.
        em.createNativeQuery("CREATE ALIAS IF NOT EXISTS dortara.equalsLob DETERMINISTIC FOR 'ixnelor.CertificateDatabase.equalsLob'")
            .executeUpdate();
        em.getTransaction().commit();
      } finally {
        em.close();
      }
    }
    return factory;
  }

  /**
   * Body of the SQL function dortara.equalsLob(a, b).
   */
  public static boolean equalsLob(byte[] a, byte[] b) {
    // A null on either side compares false, so two null values never match here, unlike
    // Arrays.equals(null, null), which is true.
    return a != null && b != null && Arrays.equals(a, b);
  }

  public boolean isOpen() {
    return entityManager.isOpen();
  }

  @Override
  public void close() {
    if (entityManager.isOpen()) {
      // A second call to close does nothing, because the manager is already closed by then.
      transaction.rollback();
      entityManager.close();
    }
  }

  /**
   * Each call builds a new repository over the same manager, calculator and algorithms, so all
   * repositories of one instance see the same persistence context.
   */
  private CertificateRepository certificates() {
    return new CertificateRepository(entityManager, hashCalculator, algorithms);
  }

  private CrlRepository crls() {
    return new CrlRepository(entityManager, hashCalculator, algorithms);
  }

  private SignaturePolicyDao policies() {
    return new SignaturePolicyDao(entityManager, hashCalculator, algorithms);
  }

  private XsdDao schemas() {
    return new XsdDao(entityManager, hashCalculator, algorithms);
  }

  private XsltDao transformations() {
    return new XsltDao(entityManager, hashCalculator, algorithms);
  }

  public boolean containsCertificate(CertificateHolder certificate) throws Exception {
    return certificates().isStored(new CertificateData(certificate));
  }

  /**
   * Stores the certificate (and its CRL distribution point) unless it is stored already; returns
   * the stored row either way.
   */
  public Certificate insertCertificate(CertificateHolder certificate, boolean overwrite) throws Exception {
    // Always asks findOrCreate to retrieve the CRL as well; store lets the caller decide.
    return certificates().findOrCreate(new CertificateData(certificate), true);
  }

  /**
   * Same as insertCertificate: stores the certificate unless it is stored already.
   */
  public Certificate addCertificate(CertificateHolder certificate, boolean overwrite) throws Exception {
    return insertCertificate(certificate, overwrite);
  }

  public Certificate store(CertificateHolder certificate, boolean retrieveCrl) throws Exception {
    return certificates().findOrCreate(new CertificateData(certificate), retrieveCrl);
  }

  public Certificate getCertificate(Integer id) throws DatabaseNotInitException, InitDatabaseException {
    return certificates().findById(id);
  }

  public List<Certificate> getCertificates() {
    return certificates().findAll();
  }

  public void deleteCertificate(Integer id) {
    certificates().deleteById(id);
  }

  public List<Certificate> selectCertificatesByIssuer(CertificateHolder certificate, Date validAt) throws Exception {
    return certificates().findCaCertificates(new CertificateData(certificate), validAt);
  }

  public Certificate selectCertificateByHash(String algorithm, byte[] hash) throws Exception {
    return certificates().findByHash(algorithm, hash);
  }

  public Crl insertCrl(CrlHolder crl) throws Exception {
    return crls().findOrCreate(new CrlData(crl));
  }

  public Crl getCrl(Integer id) {
    return crls().findById(id);
  }

  public List<Integer> getCrlIds() {
    return crls().findAllIds();
  }

  public void deleteCrl(Integer id) {
    crls().deleteById(id);
  }

  /**
   * The stored row of this CRL, or null.
   */
  public Crl findCrl(CrlHolder crl) throws Exception {
    return crls().findByData(new CrlData(crl));
  }

  /**
   * The newest CRL of the certificate's issuer issued between from and to, or null.
   */
  public Crl selectCrl(CertificateHolder certificate, Date from, Date to) throws Exception {
    return crls().findLatest(new CertificateData(certificate), from, to);
  }

  public List<WebCrlUpdate> selectAllWebCrlUpdates() {
    // Web CRL update rows go through a static DAO, passing the manager directly instead of
    // building a repository.
    return WebCrlUpdateDao.findAll(entityManager);
  }

  public void updateWebCrlNextUpdate(String webCrl, Date nextUpdate) {
    // This DAO receives the whole database rather than only its entity manager.
    WebCrlUpdateDao.updateNextUpdate(this, webCrl, nextUpdate);
  }

  /**
   * Stores the policy document unless it is stored already; returns the stored row either way.
   */
  public SignaturePolicy insertPolicy(SignaturePolicyProvider policy) throws Exception {
    return policies().findOrCreate(policy);
  }

  public List<SignaturePolicy> selectSignaturePolicies(String oid) {
    return policies().findAllByOid(oid);
  }

  public List<SignaturePolicy> getSignaturePolicies() {
    return policies().findAll();
  }

  public Optional<SignaturePolicy> findSignaturePolicy(String oid) {
    return policies().findByOid(oid);
  }

  /**
   * The stored policy with this OID, or null.
   */
  public SignaturePolicy findPolicy(String oid) {
    // Turns the Guava Optional from findByOid into null when absent, whereas findSignaturePolicy
    // returns the Optional itself.
    return policies().findByOid(oid).orNull();
  }

  public void removeSignaturePolicy(String oid) {
    policies().deleteByOid(oid);
  }

  public Xsd insertXmlSchema(String uri, byte[] content, String fileName, FormStatusEnum status) throws Exception {
    return schemas().saveXsd(uri, content, fileName, status);
  }

  public Xsd selectXmlSchema(String uri) throws Exception {
    return schemas().findByUri(uri);
  }

  public Xsd findXsd(String uri) throws Exception {
    return selectXmlSchema(uri);
  }

  public Xslt insertXmlTransformation(String uri, byte[] content, String fileName, FormStatusEnum status, String transformType)
      throws Exception {
    return transformations().saveXslt(uri, content, fileName, status, transformType);
  }

  public List<Xslt> selectXmlTransformations(String uri) {
    return transformations().findAllByUri(uri);
  }

  public List<Xslt> findXslts(String uri) {
    return selectXmlTransformations(uri);
  }
}
