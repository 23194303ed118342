/*
 * Display model for one certificate revocation list, exposing the issuer, the start date and the
 * data size both as CRL details and as a list item. fromHolder builds it from an already parsed
 * CRL and keeps that holder. fromEntity builds it from a database row without parsing the CRL
 * data, and getParsedCrl then parses on demand through a static cache keyed by database id.
 * createUnknown gives a placeholder that keeps only the id.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.dortara.x509.CrlHolder;
import com.brisarex.dortara.x509.Name;
import com.brisarex.common.CommonUtils;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.interfaces.models.CrlDetails;
import com.brisarex.dortara.app.interfaces.models.ListItemModel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.database.entity.Crl;
import com.google.common.base.MoreObjects;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.X500Name;

public class CrlModel extends BaseObservableModel implements CrlDetails, ListItemModel {

	private static final Logger logger = LogManager.getLogger(CrlModel.class);
	/**
	 * Shared by all instances and holds up to 32 parsed CRLs; a failing database read or parse
	 * surfaces from getUnchecked as an unchecked exception.
	 */
	private static final LoadingCache<Integer, CrlHolder> cache = CacheBuilder.newBuilder()
			.maximumSize(32)
			.build(new CacheLoader<Integer, CrlHolder>() {

				@Override
				public CrlHolder load(Integer crlId) {
					try {
						return CrlHolder.parse(AppContext.sessionHolder.getDatabase().getCrl(crlId).getData());
					} catch (Exception e) {
						throw Throwables.propagate(e);
					}
				}

			});

	/**
	 * Database id
	 */
	private Integer databaseId;
	private String issuer;
	private Date validFrom;
	/**
	 * Byte length of the encoded CRL; zero for placeholders from createUnknown.
	 */
	private Integer dataLength;
	private CrlHolder parsedCrl;

	@Override
	public String getIssuer() {
		return issuer;
	}

	@Override
	public Date getValidFrom() {
		return validFrom;
	}

	@Override
	public Integer getDataLength() {
		return dataLength;
	}

	/** In the CRL list window: the issuer, the date of issue and the size. */
	@Override
	public String getName() {
		return getIssuer();
	}

	@Override
	public Date getDate() {
		return getValidFrom();
	}

	@Override
	public Long getSize() {
		// Throws NullPointerException while dataLength is null, as after the no-argument
		// constructor until fromEntity sets it.
		return Long.valueOf(dataLength);
	}

	public Integer getDatabaseId() {
		return databaseId;
	}

	@Override
	public CrlHolder getParsedCrl() {
		// Models from fromHolder return their own holder; others load by databaseId through the
		// cache, so a model with neither fails here.
		return parsedCrl != null ? parsedCrl : cache.getUnchecked(databaseId);
	}

	public Integer getCrlId() {
		return getDatabaseId();
	}

	private CrlModel() {
	}

	private CrlModel(String issuer, Date validFrom, Date validTo, String serialNumber) {
		this.issuer = issuer;
		this.validFrom = validFrom;
		this.dataLength = 0;
	}

	public static CrlModel createUnknown(Integer databaseId) {
		// Keeps the database id so the placeholder can still be deleted, or its CRL loaded later
		// through getParsedCrl.
		CrlModel crlModel = new CrlModel("[NA]", null, null, "[NA]");
		crlModel.databaseId = databaseId;
		return crlModel;
	}

	public static CrlModel fromHolder(CrlHolder holder) {
		String issuer = new Name(holder.getIssuer()).getCommonName();
		if ((issuer == null) || issuer.isEmpty()) {
			issuer = new Name(holder.getIssuer()).getDistinguishedName();
		}
		Date thisUpdate = holder.getThisUpdate().getDate();
		Date nextUpdate = holder.getNextUpdate().getDate();
		// When a CRL number is present, it is converted to hex in the same way as a certificate
		// serial; otherwise the empty string is used.
		String crlNumber = holder.getCrlNumber() != null ? CommonUtils.toSpacedHex(new BigInteger(String.valueOf(holder.getCrlNumber().getCRLNumber()))
				.toString(16)) : "";
		CrlModel crlModel = new CrlModel(issuer, thisUpdate, nextUpdate, crlNumber);
		try {
			// Reading the encoded bytes may throw IOException, which is rethrown unchecked.
			crlModel.dataLength = holder.getCrlData().length;
		} catch (IOException e) {
			throw Throwables.propagate(e);
		}
		crlModel.parsedCrl = holder;
		return crlModel;
	}

	public static CrlModel fromEntity(Crl crl) {
		CrlModel crlModel = new CrlModel();
		crlModel.databaseId = crl.getId();
		crlModel.dataLength = crl.getData().length;
		crlModel.validFrom = crl.getValidFrom();
		try {
			// The issuer is stored as the encoded name; bad bytes give "[NA]" rather than failing
			// the row.
			X500Name instance = X500Name.getInstance(crl.getIssuer());
			// Shows only the common name, with no fallback to the distinguished name as fromHolder
			// has.
			crlModel.issuer = new Name(instance).getCommonName();
		} catch (IllegalArgumentException e) {
			crlModel.issuer = "[NA]";
			logger.warn(e.getMessage(), e);
		}
		return crlModel;
	}

	@Override
	public String toString() {
		// Every line reads the parsed CRL, so toString may reach the database through the cache;
		// it throws when the CRL has no CRL number.
		return MoreObjects.toStringHelper("CRL")
				.add("\ncrl number", getParsedCrl().getCrlNumber().getCRLNumber())
				.add("\nthis update", getParsedCrl().getThisUpdate())
				.add("\nnext update", getParsedCrl().getNextUpdate())
				.add("\nsignature algorithm", getParsedCrl().getSignatureAlgorithm().getAlgorithm().getId())
				.add("\nrevoked certificates count", getParsedCrl().getRevokedCertificates().size())
				.add("\nversion number", getParsedCrl().getVersionNumber())
				.toString();
	}

	@Override
	public Object getId3() {
		return getCrlId();
	}

}
