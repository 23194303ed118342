/*
 * Downloads the SK P7M trusted list, checks its signature against the signature-policy-authority
 * services of an already parsed trusted list, and imports the signature policies it names.
 * downloadSkTrustedList builds an ordered URL list, validates the fetched P7M, parses its signed
 * content through SkTrustedListResult and publishes the outcome in a volatile field.
 * beginDownload, endDownload and awaitDownload share a lock, a pending counter and a finished
 * flag, so callers can block until the result arrives or a deadline passes. importPolicies needs a
 * published VALID result before it does anything.
 */
package com.brisarex.crypto.trustedList;

import eu.europa.esig.dss.enumerations.Indication;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.tsl.TLInfo;
import eu.europa.esig.dss.model.tsl.TrustService;
import eu.europa.esig.dss.service.http.commons.CommonsDataLoader;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.client.http.DataLoader;
import eu.europa.esig.dss.spi.signature.AdvancedSignature;
import eu.europa.esig.dss.validation.process.qualification.trust.ServiceTypeIdentifier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.util.Arrays;

import app.forms.FormInserter;
import app.validation.SignatureValidator;
import app.validation.ValidationReports;
import com.brisarex.model.document.SignedDocument;
import dortara.dss.support.DataLoaders;

public class SkTrustedListLoader {

	private static final Logger LOG = LogManager.getLogger(SkTrustedListLoader.class);

	/**
	 * Assigned only after download, validation and parsing finish, so a non-null value seen by
	 * another thread is complete.
	 */
	private volatile SkTrustedListResult result;
	private final Object lock = new Object();
	private int pendingDownloads = 0;
	private boolean finished = false;

	/**
	 * Absolute time in milliseconds set by the first beginDownload; zero means no download has
	 * begun.
	 */
	private long deadline = 0L;
	private boolean timeoutWarned = false;

	private static SkTrustedListLoader instance = null;

	private DataLoader dataLoader;

	private final List<String> blacklistedPolicyUrls = new ArrayList<String>();

	/**
	 * Creates one shared loader lazily on the first call and returns that same object afterwards.
	 */
	public static SkTrustedListLoader getInstance() {
		if (instance == null) {
			instance = new SkTrustedListLoader();
		}
		return instance;
	}

	public SkTrustedListLoader() {
		CommonsDataLoader cdl = DataLoaders.createDataLoader();
		cdl.setTimeoutConnection(5000);
		cdl.setTimeoutResponse(30000);
		cdl.setTimeoutSocket(30000);
		this.dataLoader = cdl;

		// signature policies skipped by importPolicies
		blacklistedPolicyUrls.add("http://tl.nbu.gov.sk/trusted_data/20050814010100zsignaturepolicy.der");
		blacklistedPolicyUrls.add("http://tl.nbu.gov.sk/trusted_data/20050814010100zsignaturepolicy1.der");
		blacklistedPolicyUrls.add("http://tl.nbu.gov.sk/trusted_data/20050814010100zsignaturepolicy2.der");
		blacklistedPolicyUrls.add("http://tl.nbu.gov.sk/trusted_data/20050814010100zsignaturepolicy3.der");
		blacklistedPolicyUrls.add("http://tl.nbu.gov.sk/trusted_data/20050814010100zsignaturepolicy4.der");
		blacklistedPolicyUrls.add("http://tl.nbu.gov.sk/trusted_data/20060320010100zsignaturepolicy.der");
		blacklistedPolicyUrls.add("http://tl.nbu.gov.sk/trusted_data/20071201010100zsignaturepolicy.der");
		blacklistedPolicyUrls.add("http://tl.nbu.gov.sk/trusted_data/20081231230000zsignaturepolicy.der");
		blacklistedPolicyUrls.add("http://tl.nbu.gov.sk/trusted_data/20091210000000zsignaturepolicy.der");
	}

	public SkTrustedListResult getResult() {
		return result;
	}

	public void beginDownload() {
		synchronized (lock) {
			pendingDownloads++;
			// The 90 s deadline is fixed by the first download to start; later calls do not move
			// it.
			if (!finished && deadline == 0L) {
				deadline = System.currentTimeMillis() + 90_000L;
			}
		}
	}

	public void endDownload() {
		synchronized (lock) {
			pendingDownloads--;
			// finished is never cleared, so every later awaitDownload stops waiting whatever the
			// counter says.
			finished = true;
			lock.notifyAll();
		}
	}


	public void awaitDownloadDefault() {
		awaitDownload(90_000L);
	}

	/**
	 * Returns at once when a result exists; otherwise it waits until nothing is pending, a
	 * download has finished, a result appears, or a time limit passes.
	 */
	public void awaitDownload(long timeoutMillis) {
		if (result != null) {
			return;
		}

		synchronized (lock) {
			long absoluteDeadline = System.currentTimeMillis() + timeoutMillis;
			// The wait ends at the earlier of two times: the caller's timeout from now, or the
			// begin deadline. Example: timeoutMillis 10 000 with 60 s left to the deadline waits
			// at most 10 s.
			long waitUntil = Math.min(absoluteDeadline, deadline);
			while (pendingDownloads > 0 && !finished && result == null) {
				long remaining = waitUntil - System.currentTimeMillis();
				if (remaining <= 0L) {
					// The warning is logged once per loader, not once per timed-out call.
					if (!timeoutWarned) {
						timeoutWarned = true;
						LOG.warn("Timeout while waiting for SK P7M trusted list download");
					}
					return;
				}

				try {
					lock.wait(remaining);
				} catch (InterruptedException ie) {
					// Restores the interrupt flag so the caller can still see the interruption
					// after this early return.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public void downloadSkTrustedList(TLInfo tlInfo) throws Exception {
		// Keeps only services whose latest status has the signature-policy-authority type, newest
		// start date first; their supply points and certificates drive the download and the signer
		// check.
		List<? extends TrustService> services = tlInfo.getParsingCacheInfo().getTrustServiceProviders()
				.stream().flatMap(tsp -> tsp.getServices().stream())
				.filter(ts -> ts.getStatusAndInformationExtensions().getLatest().getType()
						.equals(ServiceTypeIdentifier.SIGNATUREPOLICYAUTHORITY.getUri()))
				.sorted((o1, o2) -> {
					return o2.getStatusAndInformationExtensions().getLatest().getStartDate()
							.compareTo(o1.getStatusAndInformationExtensions().getLatest().getStartDate());
				}).collect(Collectors.toList());
		// Without such a service there is neither a URL nor a certificate to check against, so the
		// download fails.
		if(services.isEmpty()) {
			LOG.warn("No service with type {} found.", ServiceTypeIdentifier.SIGNATUREPOLICYAUTHORITY.getUri());
			throw new RuntimeException("Could not obtain SK P7M trusted list");
		}

		// Each service contributes the supply points of its latest status entry.
		List<String> urls = collectSkUrls(services.stream()
				.map(r -> r.getStatusAndInformationExtensions().getLatest().getServiceSupplyPoints())
				.collect(Collectors.toList()));

		LOG.info("SK P7M trusted list URLs: {}", urls);

		byte[] dataP7m = dataLoader.get(urls).getData();

		SkTrustedListResult rs = new SkTrustedListResult(dataP7m);

		ValidationReports reports = SignatureValidator.getInstance().validate(new InMemoryDocument(rs.getRawBytes()), null);

		// Only the first signature in the P7M is examined.
		final AdvancedSignature advancedSignature = reports.getSignatures().get(0);
		Indication sigResult = reports.simpleReportSupplier.get().getIndication(advancedSignature.getId());

		// Any indication other than FAILED or TOTAL_FAILED, including INDETERMINATE, counts as not
		// invalid here.
		boolean signatureInvalid = sigResult == Indication.TOTAL_FAILED || sigResult == Indication.FAILED;
		// The signer's certificate must equal, byte for byte in encoded form, a certificate of one
		// of the selected services.
		boolean matchesSignatureCertificates = services.stream()
				.filter(ts -> ts.getCertificates() != null)
				.flatMap(ts -> ts.getCertificates().stream())
				.anyMatch(c -> Arrays.areEqual(c.getEncoded(), advancedSignature.getSigningCertificateToken().getEncoded()));

		if(!signatureInvalid && matchesSignatureCertificates) {
			LOG.debug("SK p7m trusted list is valid");
			// The first validated document is the signed content, which SkTrustedListResult parses
			// into policy entries.
			SignedDocument document = new SignedDocument(DSSUtils.toByteArray(reports.getDocuments().get(0)));
			rs.setStatusAndParse(SkTrustedListStatus.VALID, document);
		} else {
			LOG.error("Could not use p7m SK trusted list. Is signature valid: {}. Match certificate {}", !signatureInvalid, matchesSignatureCertificates);
			// An INVALID result is still published with no policy list, so waiters stop waiting
			// and importPolicies refuses to run.
			rs.setStatusAndParse(SkTrustedListStatus.INVALID, null);
		}

		// If an exception is thrown anywhere above, this line is never reached and the previous
		// result stays in place.
		result = rs;
	}

	/**
	 * Counts how many services list each .p7m URL, with duplicates inside one service counted
	 * once. URLs ending in "/trustedlist.p7m" are preferred when any exist, and the list is
	 * ordered by count, highest first. Example: [[a.p7m, b.p7m], [a.p7m], null] gives a=2 and b=1,
	 * so the list is [a.p7m, b.p7m].
	 */
	static List<String> collectSkUrls(List<List<String>> serviceSupplyPoints) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (List<String> urls : serviceSupplyPoints) {
			if (urls == null) {
				continue;
			}
			urls.stream()
					.filter(u -> u != null && u.toLowerCase().endsWith(".p7m"))
					.distinct()
					.forEach(u -> counts.merge(u, 1, Integer::sum));
		}

		List<String> urlsByFlag = counts.keySet().stream()
				.filter(u -> u.toLowerCase().endsWith("/trustedlist.p7m"))
				.collect(Collectors.toList());
		if (urlsByFlag.isEmpty()) {
			urlsByFlag = new ArrayList<>(counts.keySet());
		}

		// List.sort is stable, so URLs with equal counts keep the first-seen order of the
		// LinkedHashMap.
		urlsByFlag.sort(Comparator.comparing(counts::get).reversed());
		return urlsByFlag;
	}

	public void importPolicies() {
		if(result == null) {
			LOG.error("SK P7M trusted list is not initialized");
			return;
		}
		if(result.getStatus() != SkTrustedListStatus.VALID) {
			LOG.error("Could not import policies. SK P7M Trusted list is not valid. Status: {}", result.getStatus());
			return;
		}

		try {
			// Only entries keyed by OID are imported; plain file entries are not.
			for (PolicyEntry policyEntry : result.getPolicyList().getPoliciesByOid().values()) {
				try {
					// The match is exact and parsed URLs are lowercase, so blacklist entries must
					// be lowercase to match.
					if(blacklistedPolicyUrls.contains(policyEntry.getUrl())) {
						LOG.info("Skipping blacklisted signature policy {} url {}", policyEntry.getFileName(), policyEntry.getUrl());
						continue;
					}
					byte[] policyData = dataLoader.get(policyEntry.getUrl());
					Object importResult = FormInserter.getInstance().insertSignaturePolicy(policyData).getResult();
					LOG.info("Signature policy {} from url {} import result: {}",
							policyEntry.getFileName(), policyEntry.getUrl(), importResult);
				} catch (Exception ex) {
					// A failed download or insert is logged, and the loop moves on to the next
					// policy.
					LOG.catching(ex);
					LOG.error("Unable to import signature policy {} from url {}.",
							policyEntry.getFileName(), policyEntry.getUrl());
				}
			}
		} catch (Exception e) {
			// Catches failures in reading the policy list itself, such as a VALID status whose
			// parse threw and left no parser, so they are logged instead of thrown.
			LOG.catching(e);
		}
	}
}
