/*
 * Converts the trust data of a DSS TrustedListsCertificateSource into a
 * PersistedStateModel.StateSnapshot, and rebuilds that data from a snapshot. toCacheModel flattens
 * the object graph: each distinct TLInfo, trust service provider and service history is stored
 * once in a list and referenced by its position. Identity maps assign those positions in order of
 * first appearance. fromCacheModel works in a fixed order: it creates every trusted list, links
 * LOTLs to their pivots and lists, then rebuilds providers, service histories, the summary and the
 * per-certificate trust data into a TrustedListsState, whose applyTo installs it on a source.
 * During a restore, a thread-local map lets each Base64-encoded certificate be decoded once and
 * shared.
 */
package com.brisarex.dortara.dss.validation.requirements.tslstate;

import eu.europa.esig.dss.enumerations.Indication;
import eu.europa.esig.dss.enumerations.KeyUsageBit;
import eu.europa.esig.dss.enumerations.SubIndication;
import eu.europa.esig.dss.model.timedependent.TimeDependentValues;
import eu.europa.esig.dss.model.tsl.CertificatePivotStatus;
import eu.europa.esig.dss.model.tsl.CertificateTrustTime;
import eu.europa.esig.dss.model.tsl.Condition;
import eu.europa.esig.dss.model.tsl.ConditionForQualifiers;
import eu.europa.esig.dss.model.tsl.LOTLInfo;
import eu.europa.esig.dss.model.tsl.OtherTSLPointer;
import eu.europa.esig.dss.model.tsl.ParsingInfoRecord;
import eu.europa.esig.dss.model.tsl.PivotInfo;
import eu.europa.esig.dss.model.tsl.TLInfo;
import eu.europa.esig.dss.model.tsl.TLValidationJobSummary;
import eu.europa.esig.dss.model.tsl.TrustProperties;
import eu.europa.esig.dss.model.tsl.TrustService;
import eu.europa.esig.dss.model.tsl.TrustServiceProvider;
import eu.europa.esig.dss.model.tsl.TrustServiceStatusAndInformationExtensions;
import eu.europa.esig.dss.model.tsl.ValidationInfoRecord;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.tsl.TrustedListsCertificateSource;
import eu.europa.esig.dss.tsl.cache.state.CacheStateEnum;
import eu.europa.esig.dss.tsl.dto.AbstractCacheDTO;
import eu.europa.esig.dss.tsl.dto.DownloadCacheDTO;
import eu.europa.esig.dss.tsl.dto.ParsingCacheDTO;
import eu.europa.esig.dss.tsl.dto.ValidationCacheDTO;
import eu.europa.esig.dss.tsl.dto.condition.CertSubjectDNAttributeCondition;
import eu.europa.esig.dss.tsl.dto.condition.CompositeCondition;
import eu.europa.esig.dss.tsl.dto.condition.ExtendedKeyUsageCondition;
import eu.europa.esig.dss.tsl.dto.condition.KeyUsageCondition;
import eu.europa.esig.dss.tsl.dto.condition.PolicyIdCondition;
import eu.europa.esig.dss.tsl.dto.condition.QCStatementCondition;
import eu.europa.esig.trustedlist.enums.Assert;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds only static methods and nested types; the snapshot format version written here, 1, is the
 * only one fromCacheModel accepts.
 */
final class TslCacheConverter {

	/**
	 * Raised when a state holds values outside of the supported subset or
	 * cannot be restored.
	 */
	static final class TslCacheException extends RuntimeException {
		/**
		 * Unchecked, so callers of toCacheModel and fromCacheModel are not forced to catch it; it
		 * carries only a message.
		 */
		TslCacheException(String message) {
			super(message);
		}
	}

	/**
	 * Holder for the pieces that are used to fill in a
	 * {@link TrustedListsCertificateSource} instance.
	 */
	static final class TrustedListsState {

		/**
		 * Trust properties per restored certificate, in snapshot order; a certificate whose entity
		 * key had already been seen during capture maps to an empty list.
		 */
		final Map<CertificateToken, List<TrustProperties>> trustPropertiesByCertificate = new LinkedHashMap<>();

		/**
		 * Trust times per certificate; for a snapshot written by toCacheModel each list holds at
		 * most one entry, and it is empty for certificates that had no trust time.
		 */
		final Map<CertificateToken, List<CertificateTrustTime>> trustTimesByCertificate = new LinkedHashMap<>();

		/**
		 * Set by fromCacheModel from the stored LOTL order and other-list order; null until then.
		 */
		TLValidationJobSummary summary;

		/**
		 * Installs the captured trust data onto the source.
		 */
		void applyTo(TrustedListsCertificateSource certificateSource) {
			// Sets trust properties, then trust times, then the summary, passing this holder's own
			// maps and summary object.
			certificateSource.setTrustPropertiesByCertificates(trustPropertiesByCertificate);
			certificateSource.setTrustTimeByCertificates(trustTimesByCertificate);
			certificateSource.setSummary(summary);
		}

	}

	/**
	 * Captures all trust knowledge that the source holds: its summary (all
	 * distinct trusted lists, in summary order), its trust properties and trust
	 * times (both per certificate).
	 *
	 * @throws TslCacheException
	 *             on values outside of the local subset
	 */
	static PersistedStateModel.StateSnapshot toCacheModel(TrustedListsCertificateSource source) {
		// Fails with TslCacheException when no validation job summary has been set, before
		// anything is written.
		TLValidationJobSummary summary = source.getSummary();
		if (summary == null) {
			throw new TslCacheException("no summary on source");
		}

		PersistedStateModel.StateSnapshot snapshot = new PersistedStateModel.StateSnapshot();
		// Must stay equal to the version that fromCacheModel checks, or snapshots written here are
		// rejected on restore.
		snapshot.formatVersion = 1;

		// These are identity maps, so one object reached by several paths gets one index, while
		// two equal but distinct objects get separate entries. Each maps an object to its position
		// in the matching snapshot list.
		IdentityHashMap<TLInfo, Integer> tlInfos = new IdentityHashMap<>();
		IdentityHashMap<TrustServiceProvider, Integer> providers = new IdentityHashMap<>();
		IdentityHashMap<TimeDependentValues<TrustServiceStatusAndInformationExtensions>, Integer> extensions = new IdentityHashMap<>();

		// LOTLs in summary order, with their pivots and trusted lists by index
		for (LOTLInfo lotlInfo : requireNonNullList(summary.getLOTLInfos(), "LOTLInfos")) {
			// Example: one LOTL with two pivots and three lists, then one other list, yields
			// trustedLists [LOTL 0, pivots 1 and 2, lists 3 to 5, other 6]. It also yields
			// sequenceNumbers [0], the LOTL's indexes [1, 2], its flags [3, 4, 5] and
			// sequenceFlags [6]. An object already seen keeps its first index.
			int index = addTlInfo(snapshot, lotlInfo, tlInfos);
			snapshot.sequenceNumbers.add(index);
			// The entry is fetched by index after addTlInfo returns, so this works whether the
			// LOTL was new or already registered. Pivot positions go into indexes and list
			// positions into flags.
			PersistedStateModel.TrustedList target = snapshot.trustedLists.get(index);
			target.indexes = new ArrayList<>();
			for (PivotInfo pivot : requireNonNullList(lotlInfo.getPivotInfos(), "PivotInfos")) {
				target.indexes.add(addTlInfo(snapshot, pivot, tlInfos));
			}
			target.flags = new ArrayList<>();
			for (TLInfo tlInfo : requireNonNullList(lotlInfo.getTLInfos(), "TLInfos")) {
				target.flags.add(addTlInfo(snapshot, tlInfo, tlInfos));
			}
		}
		// Trusted lists that are not reached through a LOTL
		for (TLInfo tlInfo : requireNonNullList(summary.getOtherTLInfos(), "OtherTLInfos")) {
			// Positions of the lists outside any LOTL go into sequenceFlags, in summary order.
			snapshot.sequenceFlags.add(addTlInfo(snapshot, tlInfo, tlInfos));
		}

		// Trust data per certificate; providers and service histories are shared by index
		Set<Object> processedKeys = new HashSet<>();
		// Only the first certificate with a given entity key carries trust services and trust
		// time; later ones are stored with empty positions and statuses lists.
		for (CertificateToken certificateToken : source.getCertificates()) {
			PersistedStateModel.CertificateInfo target = new PersistedStateModel.CertificateInfo();
			// digest holds the Base64 of the full encoded certificate, which fromCacheModel
			// decodes back into a token.
			target.digest = Base64.getEncoder().encodeToString(certificateToken.getEncoded());
			target.positions = new ArrayList<>();

			// True only the first time this entity key is seen.
			boolean first = processedKeys.add(certificateToken.getEntityKey());
			List<TrustProperties> trustServices = first
					? requireNonNullList(source.getTrustServices(certificateToken), "TrustProperties")
					: Collections.emptyList();
			for (TrustProperties trustProperties : trustServices) {
				// Each range holds four indexes: index is the LOTL position, or null for a list
				// outside any LOTL; start is the TL position; end is the provider position; length
				// is the service-history position. For example, a service from list 3 under LOTL
				// 0, with the first provider and first history seen, gives {0, 3, 0, 0}.
				PersistedStateModel.PositionRange range = new PersistedStateModel.PositionRange();
				range.index = trustProperties.getLOTLInfo() == null ? null
						: addTlInfo(snapshot, trustProperties.getLOTLInfo(), tlInfos);
				range.start = addTlInfo(snapshot, trustProperties.getTLInfo(), tlInfos);

				TrustServiceProvider tsp = trustProperties.getTrustServiceProvider();
				// A provider object shared by several trust properties is serialised once and
				// referenced by the same end index.
				Integer providerIndex = providers.get(tsp);
				if (providerIndex == null) {
					providerIndex = snapshot.serviceProviders.size();
					providers.put(tsp, providerIndex);
					snapshot.serviceProviders.add(toProviderModel(tsp));
				}
				range.end = providerIndex;

				TimeDependentValues<TrustServiceStatusAndInformationExtensions> trustService = trustProperties.getTrustService();
				// The whole time-ordered service history is stored as one group and reused by
				// reference when the same object appears again.
				Integer serviceIndex = extensions.get(trustService);
				if (serviceIndex == null) {
					serviceIndex = snapshot.serviceDetailGroups.size();
					extensions.put(trustService, serviceIndex);
					List<PersistedStateModel.ServiceDetails> ranges = new ArrayList<>();
					// Entries are written in the iteration order of TimeDependentValues, and
					// fromCacheModel rebuilds them in that order.
					for (TrustServiceStatusAndInformationExtensions extension : trustService) {
						ranges.add(toExtensionsModel(extension));
					}
					snapshot.serviceDetailGroups.add(ranges);
				}
				range.length = serviceIndex;

				target.positions.add(range);
			}

			target.statuses = new ArrayList<>();
			// At most one status is written, and only for the first certificate with its entity
			// key; a null trust time leaves statuses empty.
			CertificateTrustTime trustTime = first ? source.getTrustTime(certificateToken) : null;
			if (trustTime != null) {
				PersistedStateModel.CertificateStatus status = new PersistedStateModel.CertificateStatus();
				// Dates are kept as epoch milliseconds, with null staying null; fromCacheModel
				// reads the dates only when active is true.
				status.active = trustTime.isTrusted();
				status.fromMillis = dateToMillis(trustTime.getStartDate());
				status.toMillis = dateToMillis(trustTime.getEndDate());
				target.statuses.add(status);
			}

			snapshot.certificates.add(target);
		}

		return snapshot;
	}

	/**
	 * PivotInfo is tested before LOTLInfo so pivots, which are LOTLInfo subtypes in DSS, get the
	 * PIVOT tag; anything else is TL. These tags drive the switch in fromCacheModel.
	 */
	private static String getTlKind(TLInfo tlInfo) {
		if (tlInfo instanceof PivotInfo) {
			return "PIVOT";
		} else if (tlInfo instanceof LOTLInfo) {
			return "LOTL";
		} else {
			return "TL";
		}
	}

	/**
	 * Returns the snapshot position of tlInfo, registering it on first sight. The entry is
	 * appended and mapped before its fields are filled, so its index is the list size at that
	 * moment. Only the list's own data is copied here; toCacheModel fills in the LOTL links.
	 */
	private static int addTlInfo(PersistedStateModel.StateSnapshot snapshot, TLInfo tlInfo, IdentityHashMap<TLInfo, Integer> tlInfos) {
		Integer existing = tlInfos.get(tlInfo);
		// The same object reached again, for example a list under a LOTL that also appears in a
		// trust property, returns its first index, so nothing is duplicated.
		if (existing != null) {
			return existing;
		}

		PersistedStateModel.TrustedList target = new PersistedStateModel.TrustedList();
		int index = snapshot.trustedLists.size();
		snapshot.trustedLists.add(target);
		tlInfos.put(tlInfo, index);

		target.name = getTlKind(tlInfo);
		target.url = tlInfo.getUrl();

		if (tlInfo instanceof PivotInfo) {
			PivotInfo pivotInfo = (PivotInfo) tlInfo;
			// For pivots, territory keeps the LOTL location and attributes maps each Base64
			// certificate to its pivot status name; a null status map is rejected with
			// TslCacheException.
			target.territory = pivotInfo.getLOTLLocation();
			target.attributes = new LinkedHashMap<>();
			for (Map.Entry<CertificateToken, CertificatePivotStatus> entry : requireNonNullMap(pivotInfo.getCertificateStatusMap(), "pivot status map").entrySet()) {
				target.attributes.put(Base64.getEncoder().encodeToString(entry.getKey().getEncoded()), entry.getValue().name());
			}
		}

		if (tlInfo.getDownloadCacheInfo() != null) {
			// validity keeps only the last success synchronisation time, in notBeforeMillis, and
			// the last state transition time, in notAfterMillis. The cache state itself is not
			// saved, because fromCacheModel marks every restored cache synchronised.
			target.validity = new PersistedStateModel.ValidityPeriod();
			target.validity.notBeforeMillis = dateToMillis(tlInfo.getDownloadCacheInfo().getLastSuccessSynchronizationTime());
			target.validity.notAfterMillis = dateToMillis(tlInfo.getDownloadCacheInfo().getLastStateTransitionTime());
		}

		if (tlInfo.getParsingCacheInfo() != null) {
			ParsingInfoRecord parsingInfo = tlInfo.getParsingCacheInfo();
			// Field mapping, reversed by toParsingCacheDto: sequenceNumber holds the last success
			// sync time, majorVersion the sequence number, minorVersion the version and schemeType
			// the territory. pointers holds the distribution points, countries the pivot URLs,
			// territory the signing certificate announcement URL and serviceTypes the structure
			// validation messages.
			PersistedStateModel.TrustedListInfo infoTarget = new PersistedStateModel.TrustedListInfo();
			target.info = infoTarget;
			infoTarget.sequenceNumber = dateToMillis(parsingInfo.getLastSuccessSynchronizationTime());
			infoTarget.majorVersion = parsingInfo.getSequenceNumber();
			infoTarget.minorVersion = parsingInfo.getVersion();
			infoTarget.schemeType = parsingInfo.getTerritory();
			infoTarget.issueDateMillis = dateToMillis(parsingInfo.getIssueDate());
			infoTarget.nextUpdateMillis = dateToMillis(parsingInfo.getNextUpdateDate());
			infoTarget.pointers = copyStrings(parsingInfo.getDistributionPoints());
			infoTarget.countries = copyStrings(parsingInfo.getPivotUrls());
			infoTarget.territory = parsingInfo.getSigningCertificateAnnouncementUrl();
			infoTarget.serviceTypes = copyStrings(parsingInfo.getStructureValidationMessages());
			// archivedServices takes the LOTL other pointers and services takes the TL other
			// pointers; an MRA pointer in either aborts the capture.
			infoTarget.archivedServices = toOtherPointerModels(parsingInfo.getLotlOtherPointers());
			infoTarget.services = toOtherPointerModels(parsingInfo.getTlOtherPointers());
			if (parsingInfo.getTrustServiceProviders() != null) {
				// These providers are stored inline with the list, apart from the shared
				// snapshot.serviceProviders list that trust properties reference.
				infoTarget.serviceProviders = new ArrayList<>();
				for (TrustServiceProvider tsp : parsingInfo.getTrustServiceProviders()) {
					infoTarget.serviceProviders.add(toProviderModel(tsp));
				}
			}
		}

		if (tlInfo.getValidationCacheInfo() != null) {
			ValidationInfoRecord validationInfo = tlInfo.getValidationCacheInfo();
			PersistedStateModel.SignatureInfo signatureInfo = new PersistedStateModel.SignatureInfo();
			target.signature = signatureInfo;
			// Mapping, reversed by toValidationCacheDto: signedAtMillis is the last success sync,
			// signatureAlgorithm the indication name, signerName the sub-indication name and
			// validUntilMillis the signing time. issuer is the signing certificate and chain the
			// potential signers, both in Base64.
			signatureInfo.signedAtMillis = dateToMillis(validationInfo.getLastSuccessSynchronizationTime());
			signatureInfo.signatureAlgorithm = validationInfo.getIndication() == null ? null : validationInfo.getIndication().name();
			signatureInfo.signerName = validationInfo.getSubIndication() == null ? null : validationInfo.getSubIndication().name();
			signatureInfo.validUntilMillis = dateToMillis(validationInfo.getSigningTime());
			signatureInfo.issuer = validationInfo.getSigningCertificate() == null ? null
					: Base64.getEncoder().encodeToString(validationInfo.getSigningCertificate().getEncoded());
			if (validationInfo.getPotentialSigners() != null) {
				signatureInfo.chain = new ArrayList<>();
				for (CertificateToken signer : validationInfo.getPotentialSigners()) {
					signatureInfo.chain.add(Base64.getEncoder().encodeToString(signer.getEncoded()));
				}
			}
		}

		return index;
	}

	/**
	 * Copies a provider with its services. Each service becomes a group whose serviceTypes holds
	 * its certificates in Base64 and whose details hold its status history, so histories reached
	 * here are stored apart from snapshot.serviceDetailGroups. A null services list or a null
	 * service certificate list throws TslCacheException.
	 */
	private static PersistedStateModel.ServiceProvider toProviderModel(TrustServiceProvider source) {
		PersistedStateModel.ServiceProvider target = new PersistedStateModel.ServiceProvider();
		target.names = PersistedStateModel.copyStrings(source.getNames());
		target.tradeNames = PersistedStateModel.copyStrings(source.getTradeNames());
		target.urls = copyStrings(source.getRegistrationIdentifiers());
		target.addresses = PersistedStateModel.copyStrings(source.getPostalAddresses());
		target.informationUris = PersistedStateModel.copyStrings(source.getElectronicAddresses());
		target.attributes = PersistedStateModel.copyStrings(source.getInformation());
		target.countryCode = source.getTerritory();
		target.groups = new ArrayList<>();
		for (TrustService service : requireNonNullList(source.getServices(), "TSP services")) {
			PersistedStateModel.ServiceGroup group = new PersistedStateModel.ServiceGroup();
			group.serviceTypes = new ArrayList<>();
			for (CertificateToken serviceToken : requireNonNullList(service.getCertificates(), "service certificates")) {
				group.serviceTypes.add(Base64.getEncoder().encodeToString(serviceToken.getEncoded()));
			}
			group.details = new ArrayList<>();
			for (TrustServiceStatusAndInformationExtensions extensions : service.getStatusAndInformationExtensions()) {
				group.details.add(toExtensionsModel(extensions));
			}
			target.groups.add(group);
		}
		return target;
	}

	/**
	 * Copies one status-history entry, turning dates into epoch millis. certificateDigests holds
	 * the additional service info URIs and history the service supply points. Each condition for
	 * qualifiers becomes an entry with its qualifiers, critical flag and condition tree; a null
	 * conditions list leaves extensions null.
	 */
	private static PersistedStateModel.ServiceDetails toExtensionsModel(TrustServiceStatusAndInformationExtensions source) {
		PersistedStateModel.ServiceDetails target = new PersistedStateModel.ServiceDetails();
		target.names = PersistedStateModel.copyStrings(source.getNames());
		target.type = source.getType();
		target.status = source.getStatus();
		target.statusStartMillis = dateToMillis(source.getStartDate());
		target.statusEndMillis = dateToMillis(source.getEndDate());
		target.expiryMillis = dateToMillis(source.getExpiredCertsRevocationInfo());
		target.certificateDigests = copyStrings(source.getAdditionalServiceInfoUris());
		target.history = copyStrings(source.getServiceSupplyPoints());
		if (source.getConditionsForQualifiers() != null) {
			target.extensions = new ArrayList<>();
			for (ConditionForQualifiers qualifiers : source.getConditionsForQualifiers()) {
				PersistedStateModel.ExtensionEntry entry = new PersistedStateModel.ExtensionEntry();
				entry.values = copyStrings(qualifiers.getQualifiers());
				entry.critical = qualifiers.isCritical();
				entry.content = toConditionModel(qualifiers.getCondition());
				target.extensions.add(entry);
			}
		}
		return target;
	}

	/**
	 * Serialises a condition tree recursively, tagging each node's oid with a kind that
	 * fromConditionModel switches on. Composites keep their matching criteria indicator name in
	 * name and their children in order. Any other type, or a null condition, throws
	 * TslCacheException, so a tree with an unsupported leaf cannot be captured.
	 */
	private static PersistedStateModel.ExtensionNode toConditionModel(Condition condition) {
		PersistedStateModel.ExtensionNode node = new PersistedStateModel.ExtensionNode();
		if (condition instanceof CompositeCondition) {
			CompositeCondition composite = (CompositeCondition) condition;
			node.oid = "composite";
			node.name = composite.getMatchingCriteriaIndicator() == null ? null : composite.getMatchingCriteriaIndicator().name();
			node.children = new ArrayList<>();
			for (Condition child : composite.getChildren()) {
				node.children.add(toConditionModel(child));
			}
		} else if (condition instanceof KeyUsageCondition) {
			node.oid = "keyUsage";
			// The bit is stored by enum name and restored with KeyUsageBit.valueOf; qualified
			// keeps the expected value of the bit.
			node.value = ((KeyUsageCondition) condition).getBit().name();
			node.qualified = ((KeyUsageCondition) condition).getValue();
		} else if (condition instanceof PolicyIdCondition) {
			node.oid = "policyId";
			node.qualifier = ((PolicyIdCondition) condition).getPolicyOid();
		} else if (condition instanceof QCStatementCondition) {
			node.oid = "qcStatement";
			// uri, category and roles keep the statement OID, its type and its legislation.
			node.uri = ((QCStatementCondition) condition).getOid();
			node.category = ((QCStatementCondition) condition).getType();
			node.roles = ((QCStatementCondition) condition).getLegislation();
		} else if (condition instanceof CertSubjectDNAttributeCondition) {
			node.oid = "certSubjectDn";
			node.subjectAttributes = copyStrings(((CertSubjectDNAttributeCondition) condition).getAttributeOids());
		} else if (condition instanceof ExtendedKeyUsageCondition) {
			node.oid = "extendedKeyUsage";
			node.purposes = copyStrings(((ExtendedKeyUsageCondition) condition).getKeyPurposeIds());
		} else {
			throw new TslCacheException("unknown condition type: " + (condition == null ? "null" : condition.getClass().getName()));
		}
		return node;
	}

	/**
	 * Copies other-pointer entries; a null list stays null, and any pointer with an MRA aborts
	 * with TslCacheException. name keeps the TSL location, type the scheme territory, status the
	 * TSL type and statusDate the MIME type.
	 */
	private static List<PersistedStateModel.OtherPointer> toOtherPointerModels(List<OtherTSLPointer> pointers) {
		if (pointers == null) {
			return null;
		}
		List<PersistedStateModel.OtherPointer> target = new ArrayList<>();
		for (OtherTSLPointer pointer : pointers) {
			if (pointer.getMra() != null) {
				throw new TslCacheException("MRA pointers are out of the supported subset");
			}
			PersistedStateModel.OtherPointer service = new PersistedStateModel.OtherPointer();
			service.name = pointer.getTSLLocation();
			service.type = pointer.getSchemeTerritory();
			service.status = pointer.getTslType();
			service.statusDate = pointer.getMimeType();
			service.additionalInfo = PersistedStateModel.copyStrings(pointer.getSchemeOperatorNames());
			service.history = PersistedStateModel.copyStrings(pointer.getSchemeTypeCommunityRules());
			// A null SDI certificate list stays null here, but fromOtherPointerModels brings it
			// back as an empty list.
			if (pointer.getSdiCertificates() != null) {
				service.certificates = new ArrayList<>();
				for (CertificateToken certificate : pointer.getSdiCertificates()) {
					service.certificates.add(Base64.getEncoder().encodeToString(certificate.getEncoded()));
				}
			}
			target.add(service);
		}
		return target;
	}

	/**
	 * Rebuilds the trusted lists state from a snapshot taken by
	 * {@link #toCacheModel(TrustedListsCertificateSource)}.
	 */
	static TrustedListsState fromCacheModel(PersistedStateModel.StateSnapshot snapshot) {
		// Only version 1, the one toCacheModel writes, is accepted.
		if (snapshot.formatVersion != 1) {
			throw new TslCacheException("format version mismatch: " + snapshot.formatVersion);
		}

		// Decodes every certificate in the snapshot once and publishes the map to
		// certificateFromBase64 on this thread. The finally block removes it, so it does not
		// outlive this call on a pooled thread.
		tokenLookup.set(collectCertificateLookup(snapshot));
		try {
			int tlCount = snapshot.trustedLists.size();
			// The first pass creates every TLInfo in snapshot order before any linking. A LOTL is
			// stored before its pivots and lists, so it points to higher indexes, and those
			// entries must already exist.
			TLInfo[] tlInfos = new TLInfo[tlCount];
			for (int i = 0; i < tlCount; i++) {
				PersistedStateModel.TrustedList source = snapshot.trustedLists.get(i);
				DownloadCacheDTO downloadCache = toDownloadCacheDto(source.validity);
				// Passing null means the provider histories built inside the parsing DTO are not
				// collected anywhere.
				ParsingCacheDTO parsingCache = toParsingCacheDto(source.info, null);
				ValidationCacheDTO validationCache = toValidationCacheDto(source.signature);
				// The tag comes from getTlKind; an unknown tag throws TslCacheException and a null
				// one throws NullPointerException from the string switch.
				switch (source.name) {
					case "LOTL":
						tlInfos[i] = new LOTLInfo(downloadCache, parsingCache, validationCache, source.url);
						break;
					case "PIVOT":
						Map<CertificateToken, CertificatePivotStatus> pivotStatusMap = new LinkedHashMap<>();
						if (source.attributes != null) {
							for (Map.Entry<String, String> entry : source.attributes.entrySet()) {
								// Each key is decoded back into a certificate; valueOf throws
								// IllegalArgumentException on an unknown status name.
								pivotStatusMap.put(certificateFromBase64(entry.getKey()), CertificatePivotStatus.valueOf(entry.getValue()));
							}
						}
						tlInfos[i] = new PivotInfo(downloadCache, parsingCache, validationCache, source.url, pivotStatusMap, source.territory);
						break;
					case "TL":
						tlInfos[i] = new TLInfo(downloadCache, parsingCache, validationCache, source.url);
						break;
					default:
						throw new TslCacheException("unknown TL kind: " + source.name);
				}
			}
			// Connect each LOTL to its pivots and trusted lists
			for (int i = 0; i < tlCount; i++) {
				PersistedStateModel.TrustedList source = snapshot.trustedLists.get(i);
				// Skips entries that are not LOTLs, and LOTLs with neither list set; when only one
				// of the two lists is null, it is linked as empty. Positions in indexes must name
				// PIVOT entries, or the cast fails.
				if (!"LOTL".equals(source.name) || source.indexes == null && source.flags == null) {
					continue;
				}
				LOTLInfo lotlInfo = (LOTLInfo) tlInfos[i];
				List<PivotInfo> pivots = new ArrayList<>();
				for (Integer index : orEmptyIntegers(source.indexes)) {
					pivots.add((PivotInfo) tlInfos[index]);
				}
				lotlInfo.setPivotInfos(pivots);
				List<TLInfo> nativeTls = new ArrayList<>();
				for (Integer index : orEmptyIntegers(source.flags)) {
					nativeTls.add(tlInfos[index]);
				}
				lotlInfo.setTlInfos(nativeTls);
			}

			// Providers are shared between the services of the certificates
			List<TrustServiceProvider> providers = new ArrayList<>();
			// Kept in snapshot order so that range.end positions resolve to the right provider;
			// null is passed because provider histories are not shared with trust properties.
			for (PersistedStateModel.ServiceProvider source : snapshot.serviceProviders) {
				providers.add(toTrustServiceProvider(source, null));
			}

			// Shared service histories, referenced by index
			List<TimeDependentValues<TrustServiceStatusAndInformationExtensions>> trustServices = new ArrayList<>();
			// Each group becomes one TimeDependentValues, so a history shared by several trust
			// properties at capture is again one object shared by them.
			for (List<PersistedStateModel.ServiceDetails> source : snapshot.serviceDetailGroups) {
				List<TrustServiceStatusAndInformationExtensions> extensions = new ArrayList<>();
				for (PersistedStateModel.ServiceDetails detail : source) {
					extensions.add(fromExtensionsModel(detail));
				}
				trustServices.add(new TimeDependentValues<>(extensions));
			}

			TrustedListsState target = new TrustedListsState();

			// The trusted lists, in summary order
			List<LOTLInfo> sequenceNumber = new ArrayList<>();
			// sequenceNumbers must point at LOTL entries, or the cast throws ClassCastException.
			for (Integer index : snapshot.sequenceNumbers) {
				sequenceNumber.add((LOTLInfo) tlInfos[index]);
			}
			List<TLInfo> sequenceNumber2 = new ArrayList<>();
			for (Integer index : snapshot.sequenceFlags) {
				sequenceNumber2.add(tlInfos[index]);
			}
			target.summary = new TLValidationJobSummary(sequenceNumber, sequenceNumber2);

			// The trust data, per certificate
			for (PersistedStateModel.CertificateInfo source : snapshot.certificates) {
				CertificateToken certificateToken = certificateFromBase64(source.digest);
				List<TrustProperties> trustProperties = new ArrayList<>();
				for (PersistedStateModel.PositionRange range : orEmptyTrustProperties(source.positions)) {
					TLInfo tlInfo = tlInfos[range.start];
					TrustServiceProvider provider = providers.get(range.end);
					TimeDependentValues<TrustServiceStatusAndInformationExtensions> trustService = trustServices.get(range.length);
					// A null range.index means the list was not reached through a LOTL, which
					// selects the three-argument TrustProperties constructor.
					trustProperties.add(range.index == null ? new TrustProperties(tlInfo, provider, trustService)
							: new TrustProperties((LOTLInfo) tlInfos[range.index], tlInfo, provider, trustService));
				}
				target.trustPropertiesByCertificate.put(certificateToken, trustProperties);

				List<CertificateTrustTime> trustTimes = new ArrayList<>();
				if (source.statuses != null) {
					for (PersistedStateModel.CertificateStatus status : source.statuses) {
						// An inactive status is restored as untrusted and its stored dates are
						// dropped; an active one rebuilds the trusted period from fromMillis to
						// toMillis.
						trustTimes.add(status.active
								? new CertificateTrustTime(millisToDate(status.fromMillis), millisToDate(status.toMillis))
								: new CertificateTrustTime(false));
					}
				}
				target.trustTimesByCertificate.put(certificateToken, trustTimes);
			}
			return target;
		} finally {
			tokenLookup.remove();
		}
	}

	// Certificates decoded once per restore, keyed by their Base64 encoding
	private static final ThreadLocal<Map<String, CertificateToken>> tokenLookup = new ThreadLocal<>();

	/**
	 * Gathers every Base64 certificate string the snapshot holds: in certificate entries,
	 * top-level and parsing providers, pivot maps, other pointers and signature data. The set
	 * removes repeats, so each encoding is decoded once into a single shared token. This also
	 * keeps toConcurrentMap free of the duplicate keys it would reject.
	 */
	private static Map<String, CertificateToken> collectCertificateLookup(PersistedStateModel.StateSnapshot snapshot) {
		Set<String> digests = new LinkedHashSet<>();
		for (PersistedStateModel.CertificateInfo certificate : snapshot.certificates) {
			digests.add(certificate.digest);
		}
		for (PersistedStateModel.ServiceProvider provider : snapshot.serviceProviders) {
			collectProviderCertificates(provider, digests);
		}
		for (PersistedStateModel.TrustedList trustedList : snapshot.trustedLists) {
			if (trustedList.attributes != null) {
				digests.addAll(trustedList.attributes.keySet());
			}
			if (trustedList.info != null && trustedList.info.serviceProviders != null) {
				for (PersistedStateModel.ServiceProvider provider : trustedList.info.serviceProviders) {
					collectProviderCertificates(provider, digests);
				}
			}
			if (trustedList.info != null) {
				collectPointerCertificates(trustedList.info.archivedServices, digests);
				collectPointerCertificates(trustedList.info.services, digests);
			}
			if (trustedList.signature != null) {
				if (trustedList.signature.issuer != null) {
					digests.add(trustedList.signature.issuer);
				}
				if (trustedList.signature.chain != null) {
					digests.addAll(trustedList.signature.chain);
				}
			}
		}
		// Decoding runs on a parallel stream; the resulting map is only read afterwards.
		return digests.parallelStream()
				.collect(Collectors.toConcurrentMap(digest -> digest, digest -> DSSUtils.loadCertificate(Base64.getDecoder().decode(digest))));
	}

	/**
	 * Adds the certificates of each service group; a null group list or a null certificate list
	 * adds nothing.
	 */
	private static void collectProviderCertificates(PersistedStateModel.ServiceProvider provider, Set<String> digests) {
		if (provider.groups == null) {
			return;
		}
		for (PersistedStateModel.ServiceGroup group : provider.groups) {
			if (group.serviceTypes != null) {
				digests.addAll(group.serviceTypes);
			}
		}
	}

	/**
	 * Adds the SDI certificates of each pointer; a null list at either level adds nothing.
	 */
	private static void collectPointerCertificates(List<PersistedStateModel.OtherPointer> pointers, Set<String> digests) {
		if (pointers == null) {
			return;
		}
		for (PersistedStateModel.OtherPointer pointer : pointers) {
			if (pointer.certificates != null) {
				digests.addAll(pointer.certificates);
			}
		}
	}

	/**
	 * Marks the download cache synchronised with the stored sync time, then replaces the
	 * transition time with notAfterMillis when that is present. A null validity still yields a
	 * synchronised DTO with null times.
	 */
	private static DownloadCacheDTO toDownloadCacheDto(PersistedStateModel.ValidityPeriod status) {
		DownloadCacheDTO dto = new DownloadCacheDTO();
		applyCacheState(dto, status == null ? null : status.notBeforeMillis);
		if (status != null && status.notAfterMillis != null) {
			dto.setLastStateTransitionTime(millisToDate(status.notAfterMillis));
		}
		return dto;
	}

	/**
	 * Unlike the download cache, a missing info gives a DTO with no cache state set. When
	 * trustServices is non-null, every service history built for the providers is appended to it,
	 * in provider and service order.
	 */
	private static ParsingCacheDTO toParsingCacheDto(PersistedStateModel.TrustedListInfo info,
			List<TimeDependentValues<TrustServiceStatusAndInformationExtensions>> trustServices) {
		ParsingCacheDTO dto = new ParsingCacheDTO();
		if (info == null) {
			return dto;
		}
		applyCacheState(dto, info.sequenceNumber);
		dto.setSequenceNumber(info.majorVersion);
		dto.setVersion(info.minorVersion);
		dto.setTerritory(info.schemeType);
		dto.setIssueDate(millisToDate(info.issueDateMillis));
		dto.setNextUpdateDate(millisToDate(info.nextUpdateMillis));
		dto.setDistributionPoints(info.pointers);
		dto.setPivotUrls(info.countries);
		dto.setSigningCertificateAnnouncementUrl(info.territory);
		dto.setStructureValidationMessages(info.serviceTypes);
		dto.setLotlOtherPointers(fromOtherPointerModels(info.archivedServices));
		dto.setTlOtherPointers(fromOtherPointerModels(info.services));
		if (info.serviceProviders != null) {
			List<TrustServiceProvider> providers = new ArrayList<>();
			for (PersistedStateModel.ServiceProvider source : info.serviceProviders) {
				providers.add(toTrustServiceProvider(source, trustServices));
			}
			dto.setTrustServiceProviders(providers);
		}
		return dto;
	}

	/**
	 * Rebuilds a provider; each group becomes a TrustService whose certificates are decoded and
	 * whose history is built fresh from details. Null groups, certificate lists or details give
	 * empty lists.
	 */
	private static TrustServiceProvider toTrustServiceProvider(PersistedStateModel.ServiceProvider source,
			List<TimeDependentValues<TrustServiceStatusAndInformationExtensions>> trustServices) {
		TrustServiceProvider target = new TrustServiceProvider();
		target.setNames(source.names);
		target.setTradeNames(source.tradeNames);
		target.setRegistrationIdentifiers(source.urls);
		target.setPostalAddresses(source.addresses);
		target.setElectronicAddresses(source.informationUris);
		target.setInformation(source.attributes);
		target.setTerritory(source.countryCode);
		List<TrustService> services = new ArrayList<>();
		for (PersistedStateModel.ServiceGroup group : orEmptyServices(source.groups)) {
			List<CertificateToken> serviceToken = new ArrayList<>();
			for (String digest : orEmptyStrings(group.serviceTypes)) {
				serviceToken.add(certificateFromBase64(digest));
			}
			List<TrustServiceStatusAndInformationExtensions> extensions = new ArrayList<>();
			for (PersistedStateModel.ServiceDetails model : orEmptyExtensions(group.details)) {
				extensions.add(fromExtensionsModel(model));
			}
			TimeDependentValues<TrustServiceStatusAndInformationExtensions> trustService = new TimeDependentValues<>(extensions);
			if (trustServices != null) {
				// Hand the created service history back to the caller when a list is given
				trustServices.add(trustService);
			}
			services.add(new TrustService.TrustServiceBuilder().setCertificates(serviceToken).setStatusAndInformationExtensions(trustService).build());
		}
		target.setServices(services);
		return target;
	}

	/**
	 * Rebuilds one status-history entry with the builder, reversing toExtensionsModel. A null
	 * extensions list becomes an empty conditions list, so a null list and an empty list come back
	 * the same.
	 */
	private static TrustServiceStatusAndInformationExtensions fromExtensionsModel(PersistedStateModel.ServiceDetails source) {
		List<ConditionForQualifiers> conditions = new ArrayList<>();
		if (source.extensions != null) {
			for (PersistedStateModel.ExtensionEntry entry : source.extensions) {
				conditions.add(new ConditionForQualifiers(fromConditionModel(entry.content), entry.values, entry.critical));
			}
		}
		return new TrustServiceStatusAndInformationExtensions.TrustServiceStatusAndInformationExtensionsBuilder()
				.setNames(source.names)
				.setType(source.type)
				.setStatus(source.status)
				.setStartDate(millisToDate(source.statusStartMillis))
				.setEndDate(millisToDate(source.statusEndMillis))
				.setExpiredCertsRevocationInfo(millisToDate(source.expiryMillis))
				.setAdditionalServiceInfoUris(source.certificateDigests)
				.setServiceSupplyPoints(source.history)
				.setConditionsForQualifiers(conditions)
				.build();
	}

	/**
	 * Rebuilds a condition tree from the oid tags written by toConditionModel, recursing into
	 * composite children in order. A null oid throws NullPointerException from the switch, and an
	 * unknown one throws TslCacheException.
	 */
	private static Condition fromConditionModel(PersistedStateModel.ExtensionNode node) {
		switch (node.oid) {
			case "composite":
				// A missing matching criteria name uses the no-argument constructor; otherwise
				// Assert.valueOf must recognise the name.
				CompositeCondition composite = node.name == null ? new CompositeCondition() : new CompositeCondition(Assert.valueOf(node.name));
				for (PersistedStateModel.ExtensionNode child : orEmptyConditions(node.children)) {
					composite.addChild(fromConditionModel(child));
				}
				return composite;
			case "keyUsage":
				// A null qualified value is read as false.
				return new KeyUsageCondition(KeyUsageBit.valueOf(node.value), Boolean.TRUE.equals(node.qualified));
			case "policyId":
				return new PolicyIdCondition(node.qualifier);
			case "qcStatement":
				return new QCStatementCondition(node.uri, node.category, node.roles);
			case "certSubjectDn":
				return new CertSubjectDNAttributeCondition(node.subjectAttributes);
			case "extendedKeyUsage":
				return new ExtendedKeyUsageCondition(node.purposes);
		}
		throw new TslCacheException("unknown condition kind: " + node.oid);
	}

	/**
	 * Reverses toOtherPointerModels; a null list stays null, while a null certificate list becomes
	 * an empty SDI list.
	 */
	private static List<OtherTSLPointer> fromOtherPointerModels(List<PersistedStateModel.OtherPointer> pointers) {
		if (pointers == null) {
			return null;
		}
		List<OtherTSLPointer> target = new ArrayList<>();
		for (PersistedStateModel.OtherPointer source : pointers) {
			List<CertificateToken> sdiCerts = new ArrayList<>();
			for (String digest : orEmptyStrings(source.certificates)) {
				sdiCerts.add(certificateFromBase64(digest));
			}
			target.add(new OtherTSLPointer.OtherTSLPointerBuilder()
					.setTslLocation(source.name)
					.setSchemeTerritory(source.type)
					.setTslType(source.status)
					.setMimeType(source.statusDate)
					.setSchemeOperatorNames(source.additionalInfo)
					.setSchemeTypeCommunityRules(source.history)
					.setSdiCertificates(sdiCerts)
					.build());
		}
		return target;
	}

	/**
	 * A missing signature section yields an empty DTO with no cache state. Otherwise the stored
	 * names are turned back into Indication and SubIndication with valueOf, which throws
	 * IllegalArgumentException on an unknown name.
	 */
	private static ValidationCacheDTO toValidationCacheDto(PersistedStateModel.SignatureInfo source) {
		ValidationCacheDTO dto = new ValidationCacheDTO();
		if (source == null) {
			return dto;
		}
		applyCacheState(dto, source.signedAtMillis);
		if (source.signatureAlgorithm != null) {
			dto.setIndication(Indication.valueOf(source.signatureAlgorithm));
		}
		if (source.signerName != null) {
			dto.setSubIndication(SubIndication.valueOf(source.signerName));
		}
		dto.setSigningTime(millisToDate(source.validUntilMillis));
		if (source.issuer != null) {
			dto.setSigningCertificate(certificateFromBase64(source.issuer));
		}
		if (source.chain != null) {
			List<CertificateToken> signers = new ArrayList<>();
			for (String digest : source.chain) {
				signers.add(certificateFromBase64(digest));
			}
			dto.setPotentialSigners(signers);
		}
		return dto;
	}

	private static void applyCacheState(AbstractCacheDTO dto, Long lastSuccessSync) {
		// A restored cache is marked SYNCHRONIZED
		dto.setCacheState(CacheStateEnum.SYNCHRONIZED);
		dto.setResultExist(true);
		Date date = lastSuccessSync == null ? null : new Date(lastSuccessSync);
		dto.setLastSuccessSynchronizationTime(date);
		dto.setLastStateTransitionTime(date);
	}

	/**
	 * Returns the token decoded at the start of fromCacheModel when the lookup exists and holds
	 * this string, so repeated encodings share one instance; otherwise it decodes a fresh token.
	 */
	private static CertificateToken certificateFromBase64(String base64) {
		Map<String, CertificateToken> lookup = tokenLookup.get();
		if (lookup != null) {
			CertificateToken token = lookup.get(base64);
			if (token != null) {
				return token;
			}
		}
		return DSSUtils.loadCertificate(Base64.getDecoder().decode(base64));
	}

	/**
	 * Null-preserving conversion to epoch milliseconds; millisToDate reverses it.
	 */
	private static Long dateToMillis(Date date) {
		return date == null ? null : date.getTime();
	}

	private static Date millisToDate(Long millis) {
		return millis == null ? null : new Date(millis);
	}

	/**
	 * Returns the list unchanged, or throws TslCacheException naming it when it is null, so
	 * capture stops rather than skipping the data.
	 */
	private static <T> List<T> requireNonNullList(List<T> list, String name) {
		if (list == null) {
			throw new TslCacheException(name + " is null");
		}
		return list;
	}

	private static Map<CertificateToken, CertificatePivotStatus> requireNonNullMap(Map<CertificateToken, CertificatePivotStatus> map, String name) {
		if (map == null) {
			throw new TslCacheException(name + " is null");
		}
		return map;
	}

	/**
	 * Shallow copy, so the snapshot does not hold the source's own list; null stays null.
	 */
	private static List<String> copyStrings(List<String> source) {
		return source == null ? null : new ArrayList<>(source);
	}

	/**
	 * Returns the list itself when non-null, else a new empty list; the other orEmpty helpers
	 * below do the same for their element types.
	 */
	private static List<Integer> orEmptyIntegers(List<Integer> data) {
		return data == null ? new ArrayList<>() : data;
	}

	private static List<String> orEmptyStrings(List<String> data) {
		return data == null ? new ArrayList<>() : data;
	}

	private static List<PersistedStateModel.PositionRange> orEmptyTrustProperties(List<PersistedStateModel.PositionRange> data) {
		return data == null ? new ArrayList<>() : data;
	}
	
	private static List<PersistedStateModel.ServiceGroup> orEmptyServices(List<PersistedStateModel.ServiceGroup> data) {
		return data == null ? new ArrayList<>() : data;
	}
	
	private static List<PersistedStateModel.ServiceDetails> orEmptyExtensions(List<PersistedStateModel.ServiceDetails> data) {
		return data == null ? new ArrayList<>() : data;
	}

	private static List<PersistedStateModel.ExtensionNode> orEmptyConditions(List<PersistedStateModel.ExtensionNode> data) {
		return data == null ? new ArrayList<>() : data;
	}

}
