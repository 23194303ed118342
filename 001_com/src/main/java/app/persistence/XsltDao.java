/*
 * Stores XSLT transforms keyed by the pair of URI and transform type, with digests of their
 * canonical form. saveXslt inserts a transform when no row matches that pair; otherwise it updates
 * state, description and content on the loaded entity and persists only if something changed.
 * hashCanonicalForm canonicalizes the content, creates one HashValues group and stores a digest
 * under each of four configured algorithm OIDs, both on creation and whenever the content bytes
 * differ. deleteById commits through the inherited transaction.
 */
package app.persistence;

import com.brisarex.dortara.database.entity.HashValues;
import com.brisarex.dortara.database.entity.Xslt;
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

public class XsltDao extends BaseRepository {

	private final AlgorithmLookup hashAlgorithms;

	public XsltDao(EntityManager entityManager, CertificateSettings certificateSettings, AlgorithmLookup algorithmLookup) {
            super(entityManager,certificateSettings,algorithmLookup);
            this.hashAlgorithms = algorithmLookup;
	}
	
	public List<Xslt> findAll() {
		return entityManager.createNamedQuery("Xslt.findAll").getResultList();
	}
	
	/**
	 * Lists every transform with this URI, across all transform types.
	 */
	public List<Xslt> findAllByUri(String uri) {
		Query query = entityManager.createNamedQuery("Xslt.findAllByUri");
		query.setParameter("uri", uri);
		
		@SuppressWarnings("unchecked")
		List<Xslt> result = query.getResultList();
		return result;
	}
	
	/**
	 * Deletes through the transaction's entity manager and commits at once, so the removal is
	 * committed by this call.
	 */
	public void deleteById(Integer id) {
		Query query = transaction.getEntityManager().createNamedQuery("Xslt.deleteById");
		query.setParameter("id", id);
		query.executeUpdate();
		transaction.commit();
	}
	
	/**
	 * One URI may hold transforms of several types, and the pair selects among them; if several
	 * rows match, only the first is returned, and null when none match.
	 */
	public Xslt findByUriAndType(String uri, String transformType) throws IllegalStateException, TransactionRequiredException, QueryTimeoutException, PersistenceException, LockTimeoutException, NoSuchAlgorithmException {
		Query query = entityManager.createNamedQuery("Xslt.findByUriAndType");
		query.setParameter("uri", uri);
		query.setParameter("transformType", transformType);
		@SuppressWarnings("unchecked")
		List<Xslt> result = query.getResultList();
		if (result.size() > 0) {
			Xslt xslt = result.get(0);
			return xslt;				
		}
		return null;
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
		// compute the canonical form of the content
		byte[] canonicalForm = canonicalize(content);
		// Canonicalizing first means a canonicalizer exception is thrown before createHashValues
		// is called.
		final HashValues hashValues = HashValuesRepository.createHashValues(entityManager);
		//Store the hash values for the canonical form of the content
		storeHashed(canonicalForm, hashAlgorithms.getFirst(), hashValues);
		storeHashed(canonicalForm, hashAlgorithms.getSecond(), hashValues);
		storeHashed(canonicalForm, hashAlgorithms.getThird(), hashValues);
		storeHashed(canonicalForm, hashAlgorithms.getFourth(), hashValues);
		return hashValues;
	}
	
	private Xslt createXslt(byte[] content, String uri, String description, FormStatusEnum fse, String transformType) throws Exception {
		final HashValues hashValues = hashCanonicalForm(content);
		
		// The id comes from nextId; URI and transform type are both set, matching the pair
		// findByUriAndType uses, so a later saveXslt with the same pair finds this row.
		Xslt xslt = new Xslt(nextId());
		xslt.setUri(uri);
		xslt.setXsltContent(content);
		xslt.setDescription(description);
		xslt.setState(fse.getValue());
		
		xslt.setHashValues(hashValues);
		xslt.setTransformType(transformType);

		return persistEntity(xslt);
	}
		
	public Xslt saveXslt(String uri, byte[] content, String description, FormStatusEnum fse, String transformType) throws Exception {
		// The lookup uses URI and type together, so saving a known URI with a new type creates a
		// separate row instead of updating one.
		Xslt existing = findByUriAndType(uri, transformType);
		if (existing == null) {
			return createXslt(content, uri, description, fse, transformType);
		} else {
			//Check if any of the values have changed, if so persist changes
			boolean requirePersist = false;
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
			// areEqual compares contents byte by byte and treats two nulls as equal; for example,
			// a fresh array holding the same bytes is equal and causes no rehash.
			if (!org.bouncycastle.util.Arrays.areEqual(content, existing.getXsltContent())) {
				// Hash values are rebuilt for the canonical form of the new content.
				final HashValues hashValues = hashCanonicalForm(content);
				existing.setXsltContent(content);
				existing.setHashValues(hashValues);
				requirePersist = true;
			}
			// Unchanged entities skip the persist; in either case the loaded entity is returned,
			// not the result of persistEntity.
			if (requirePersist) {
				persistEntity(existing);
			}
			return existing;
		}
		
	}

}
