/*
 * Stores XML schemas keyed by URI, together with digests of their canonical form. saveXsd inserts
 * a schema when the URI is unknown; otherwise it updates state, description and content in place,
 * and only a content change builds a fresh HashValues group through hashCanonicalForm. That method
 * canonicalizes the bytes and stores a digest under each of four configured algorithm OIDs. The
 * raw bytes are stored unchanged, and only the digests use the canonical form; deleteById commits
 * through the inherited transaction.
 */
package app.persistence;

import com.brisarex.dortara.database.entity.HashValues;
import com.brisarex.dortara.database.entity.Xsd;
import com.brisarex.dortara.database.enums.FormStatusEnum;
import com.brisarex.dortara.database.exceptions.InsertDatabaseException;
import com.google.common.base.Strings;

import com.brisarex.dortara.crypto.Canonicalizer;
import settings.AlgorithmLookup;
import settings.CertificateSettings;

import jakarta.persistence.EntityManager;
import jakarta.persistence.LockTimeoutException;
import jakarta.persistence.PersistenceException;
import jakarta.persistence.Query;
import jakarta.persistence.QueryTimeoutException;
import jakarta.persistence.TransactionRequiredException;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public class XsdDao extends BaseRepository {
	
	private final AlgorithmLookup hashAlgorithms;
	
	public XsdDao(EntityManager entityManager, CertificateSettings certificateSettings, AlgorithmLookup algorithmLookup) {
            super(entityManager,certificateSettings,algorithmLookup);
            this.hashAlgorithms = algorithmLookup;
	}
	
	public List<Xsd> findAll() {
		return entityManager.createNamedQuery("Xsd.findAll").getResultList();
	}

	/**
	 * Deletes through the transaction's entity manager and commits at once, so the removal is
	 * committed by this call.
	 */
	public void deleteById(Integer id) {
		Query query = transaction.getEntityManager().createNamedQuery("Xsd.deleteById");
		query.setParameter("id", id);
		query.executeUpdate();
		transaction.commit();
	}
	
	/**
	 * Returns the first schema with this URI, or null; any further rows with the same URI are
	 * ignored.
	 */
	public Xsd findByUri(String uri) throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException {
		Query query = entityManager.createNamedQuery("Xsd.findByUri");
		query.setParameter("uri", uri);
		@SuppressWarnings("unchecked")
		List<Xsd> result = query.getResultList();
		if (result.isEmpty()) {
			return null;
		} else {
			return result.get(0);
		}
	}
	
	
	/**
	 * Only returns the canonical form of the content; hashing happens in storeHashed.
	 */
	private byte[] canonicalize(byte[] content) throws Exception {
		return Canonicalizer.canonicalize(content);
	}
	
	/**
	 * Each call adds one digest of the canonical bytes to the shared group, tagged with the
	 * algorithm found or created for the OID.
	 */
	private void storeHashed(byte[] canonicalForm, String oid, HashValues hashValues) throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException, InsertDatabaseException {
        byte[] hv = hashCalculator.calculateHashValue(oid, canonicalForm);
        HashValueRepository.createHashValue(entityManager, AlgorithmRepository.findOrCreate(entityManager, oid), hv, hashValues);
	}
	
	private HashValues hashCanonicalForm(byte[] content) throws Exception {
		// One group collects all four digests, and the caller attaches it to the entity.
		final HashValues hashValues = HashValuesRepository.createHashValues(entityManager);
		byte[] canonicalForm = canonicalize(content);
		//Store the hash values for the canonical form of the schema content
		storeHashed(canonicalForm, hashAlgorithms.getFirst(), hashValues);
		storeHashed(canonicalForm, hashAlgorithms.getSecond(), hashValues);
		storeHashed(canonicalForm, hashAlgorithms.getThird(), hashValues);
		storeHashed(canonicalForm, hashAlgorithms.getFourth(), hashValues);
		return hashValues;
	}
	
	private Xsd createXsd(byte[] content, String uri, String description, FormStatusEnum fse) throws Exception {
		final HashValues hashValues = hashCanonicalForm(content);
		
		// The id comes from nextId, and the original, non-canonical bytes are what get stored as
		// schema content.
		Xsd xsd = new Xsd(nextId());
		xsd.setUri(uri);
		xsd.setSchemaContent(content);
		xsd.setDescription(description);
		xsd.setState(fse.getValue());
		
		xsd.setHashValues(hashValues);
		
		return persistEntity(xsd);
	}
	
	public Xsd saveXsd(String uri, byte[] content, String description, FormStatusEnum fse) throws Exception {
		Xsd existing = findByUri(uri);
		if (existing == null) {
			return createXsd(content, uri, description, fse);
		} else {
			//Check if any of the values have changed, if so persist changes
			boolean requirePersist = false;
			// Each changed field is copied onto the loaded entity and flags a persist; an
			// unchanged entity is returned without persisting.
			if (!(existing.getState() == fse.getValue())) {
				existing.setState(fse.getValue());
				requirePersist = true;
			}
			// A null stored description compares as empty, but a null incoming description equals
			// nothing, so passing null always counts as a change.
			if (!Strings.nullToEmpty(existing.getDescription()).equals(description)) {
				existing.setDescription(description);
				requirePersist = true;
			}
			// Bouncy Castle's areEqual compares contents byte by byte and treats two nulls as
			// equal, so a new array holding the same bytes triggers no rehash.
			if (!org.bouncycastle.util.Arrays.areEqual(content, existing.getSchemaContent())) {
				// The stored hash values are recomputed over the canonical form of the new content.
				existing.setHashValues(hashCanonicalForm(content));
				existing.setSchemaContent(content);
				requirePersist = true;
			}
			if (requirePersist) {
				persistEntity(existing);
			}
			return existing;
		}
		
	}
	

}
