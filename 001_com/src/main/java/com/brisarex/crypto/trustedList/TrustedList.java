/*
 * Wraps one ETSI trust status list, deserialized from XML when constructed, and answers questions
 * about it. Scheme-information getters feed canBeUsedForVerify, which needs an appropriate status
 * determination approach, an issue time not in the future and a next update not yet passed.
 * findCertificateStatus and findTrustServiceProvider walk the providers through
 * TrustedServiceIndexCache, keyed by scheme territory, and take the first provider that matches.
 * Which service statuses count as trusted depends on whether the queried time is before
 * cutoffDate.
 */
package com.brisarex.crypto.trustedList;

import com.brisarex.dortara.xml.serialization.XmlDeserializer;
import com.google.common.collect.ImmutableSet;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.etsi.uri._02231.v2_.TSPType;
import org.etsi.uri._02231.v2_.TrustServiceProviderListType;
import org.etsi.uri._02231.v2_.TrustStatusListType;
import org.xml.sax.SAXException;

import com.brisarex.dortara.x509.CertificateHolder;

public class TrustedList {

	private static final Logger logger = LogManager.getLogger(TrustedList.class);
	/**
	 * Calendar months are zero-based, so month index 5 is the sixth month; the instant is local
	 * midnight in the JVM's default time zone.
	 */
	private static final Date cutoffDate = new GregorianCalendar(2016, 5, 30).getTime();
	/**
	 * Service types searched for the service that issued a certificate; the time-stamping type is
	 * included alongside the CA types.
	 */
	private static final Set<String> CA_SERVICE_TYPES = ImmutableSet.of("http://uri.etsi.org/TrstSvc/Svctype/NationalRootCA-QC",
			"http://uri.etsi.org/TrstSvc/Svctype/RootCA-QC", "http://uri.etsi.org/TrstSvc/Svctype/CA/QC",
			"http://uri.etsi.org/TrstSvc/Svctype/TSA/QTST");
	/**
	 * Statuses accepted for query times on or after cutoffDate.
	 */
	private static final Set<String> GRANTED_STATUSES = ImmutableSet.of(
			"http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted",
			"http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel");

	/**
	 * Statuses accepted for query times before cutoffDate.
	 */
	private static final Set<String> SUPERVISED_STATUSES = ImmutableSet.of(
			"http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/undersupervision",
			"http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionincessation",
			"http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accredited",
			"http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/setbynationallaw");

	public final String ACCREDITED_STATUS = "http://uri.etsi.org/TrstSvc/eSigDir-1999-93-EC-TrustedList/Svcstatus/accredited";

	@Deprecated
	public final String LEGACY_APPROPRIATE_DETERMINATION = "http://uri.etsi.org/TrstSvc/eSigDir-1999-93-EC-TrustedList/StatusDetn/appropriate";
	public final String EU_APPROPRIATE_DETERMINATION = "http://uri.etsi.org/TrstSvc/TrustedList/StatusDetn/EUappropriate";

	private final String fallbackTerritory = "sk";
	private final String fallbackLanguage = "en";

	private final TrustStatusListType trustStatusList;
	private final byte[] rawXml;

	public TrustedList(byte[] rawXml) throws IOException, SAXException, ClassNotFoundException, JAXBException {
		// Unmarshalling happens here, so malformed XML fails the constructor rather than a later
		// getter.
		this.trustStatusList = (TrustStatusListType) XmlDeserializer.unmarshalXml(TrustStatusListType.class, rawXml);
		this.rawXml = rawXml;
	}

	public int getVersionIdentifier() {
		return this.trustStatusList.getSchemeInformation().getTSLVersionIdentifier().intValue();
	}

	public String getStatusDeterminationApproach2() {
		return this.trustStatusList.getSchemeInformation().getStatusDeterminationApproach();
	}

	public Date getIssueDate() {
		return this.trustStatusList.getSchemeInformation().getListIssueDateTime().toGregorianCalendar().getTime();
	}

	public Date getNextUpdateDate() {
		return this.trustStatusList.getSchemeInformation().getNextUpdate().getDateTime().toGregorianCalendar().getTime();
	}

	/**
	 * The comparison is strict, so a list whose next update equals the current instant is not yet
	 * expired.
	 */
	public boolean isExpired() {
		return new Date().after(this.getNextUpdateDate());
	}

	public String getSchemeTerritory2() {
		return trustStatusList.getSchemeInformation().getSchemeTerritory();
	}

	public String getDistributionUrl() {
		// Fixed distribution addresses for these territories
		if ("HR".equalsIgnoreCase(this.getSchemeTerritory2())) {
			return "https://www.mingo.hr/TLS/TSL-HR.xml";
		}
		if (
				"IE".equalsIgnoreCase(this.getSchemeTerritory2())) {
			return "http://files.dcenr.gov.ie/rh/Irelandtslsigned.xml";
		}
		// Every other territory uses the first listed distribution point; an empty list throws.
		return trustStatusList.getSchemeInformation().getDistributionPoints().getURI().get(0);
	}

	public boolean canBeUsedForVerify() {
		// The approach is trimmed and compared case-insensitively with either the legacy or the EU
		// value.
		String determinationApproach = getStatusDeterminationApproach2().trim();
		if (!(determinationApproach.equalsIgnoreCase(LEGACY_APPROPRIATE_DETERMINATION)
				|| determinationApproach.equalsIgnoreCase(EU_APPROPRIATE_DETERMINATION))) {
			logger.warn("Trusted list is not EUappropriate. Territory: {}",
					getSchemeTerritory2());
			return false;
		}

		Date currentTime = new Date();
		if (this.getIssueDate().after(currentTime)) {
			logger.warn("Trusted list was issued after {}. Territory: {}",
					currentTime,
					getSchemeTerritory2());
			return false;
		}

		if (this.isExpired()) {
			logger.warn("Trusted list is out of date. Territory: {}",
					getSchemeTerritory2());
			return false;
		}


		return true;
	}

	public CertificateTslStatus findCertificateStatus(CertificateHolder certificate, Date timeUtc) {
		TrustServiceProviderListType providerList = trustStatusList.getTrustServiceProviderList();
		if(providerList == null) {
			return CertificateTslStatus.NOT_TRUSTED;
		}

		List<TSPType> trustServiceProviders = providerList.getTrustServiceProvider();

		// Providers are checked in list order, and the first whose indexed services hold a CA-type
		// service for the certificate decides the result; later providers are not consulted.
		Optional<TspService> tspServiceOpt = trustServiceProviders.stream()
				.map(tsp -> TrustedServiceIndexCache.getOrCreate(getSchemeTerritoryOrDefault(), tsp))
				.map(x -> x.findService(certificate, CA_SERVICE_TYPES))
				.filter(x -> x != null)
				.findFirst();

		if (tspServiceOpt.isPresent()) {
			TspService service = tspServiceOpt.get();
			String status = service.getStatusAt(timeUtc);
			if (status == null) {
				// A null status means that neither the current status nor any history entry
				// started before timeUtc.
				return CertificateTslStatus.CAN_NOT_FIND_HISTORY_RECORD;
			} else if (timeUtc.before(cutoffDate)) {
				// Before 30. 6. 2016 the supervision and accreditation statuses are accepted
				return CertificateTslStatus.valueOf(SUPERVISED_STATUSES.contains(status));
			} else {
				// From cutoffDate onward, with timeUtc equal to cutoffDate included, only
				// membership in GRANTED_STATUSES is passed to valueOf as true.
				return CertificateTslStatus.valueOf(GRANTED_STATUSES.contains(status));
			}
		} else {
			return CertificateTslStatus.NOT_TRUSTED;
		}
	}

	/**
	 * Tries providers in list order and returns the first certificate any provider's index finds
	 * for the certificate at timeUtc; absent when none match or there is no provider list.
	 */
	public com.google.common.base.Optional<CertificateHolder> findTrustServiceProvider(CertificateHolder certificate, Date timeUtc) {
		TrustServiceProviderListType providerList = trustStatusList.getTrustServiceProviderList();
		if(providerList == null) {
			return com.google.common.base.Optional.absent();
		}

		for (TSPType tsp : providerList.getTrustServiceProvider()) {
			com.google.common.base.Optional<CertificateHolder> cert =  TrustedServiceIndexCache.getOrCreate(getSchemeTerritoryOrDefault(), tsp)
					.findCertificate(certificate, timeUtc);
			if(cert.isPresent()) {
				return cert;
			}
		}

		return com.google.common.base.Optional.absent();
	}

	/**
	 * Falls back to "UNKNOWN" when any level of the territory path is null; this value keys
	 * TrustedServiceIndexCache, so lists without a territory share that key.
	 */
	public String getSchemeTerritoryOrDefault() {
		if(trustStatusList != null && trustStatusList.getSchemeInformation() != null
				&& trustStatusList.getSchemeInformation().getSchemeTerritory() != null) {
			return getSchemeTerritory2();
		} else {
			return "UNKNOWN";
		}
	}

	/**
	 * Because canBeUsedForVerify is called here, printing an unusable list also logs its warnings.
	 */
	@Override public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VersionIdentifier: ");
		builder.append(getVersionIdentifier());
		builder.append(" ");
		builder.append("SchemeTerritory: ");
		builder.append(getSchemeTerritory2());
		builder.append(" ");
		builder.append("Address: ");
		builder.append(getDistributionUrl());
		builder.append(" ");
		builder.append("IssuedOn: ");
		builder.append(getIssueDate());
		builder.append(" ");
		builder.append("NextUpdate: ");
		builder.append(getNextUpdateDate());
		builder.append(" ");
		builder.append("CanBeUsedForVerify: ");
		builder.append(canBeUsedForVerify());
		builder.append(" ");
		return builder.toString();
	}
}
