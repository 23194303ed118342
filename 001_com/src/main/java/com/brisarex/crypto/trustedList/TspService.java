/*
 * Wraps one service entry of a trust status list and answers three questions: what its status was
 * at a given time, whether its type is allowed, and which X.509 digital identity it carries.
 * getStatusAt reads the current status or, failing that, the dated service history, and
 * isGrantedAt builds on it.
 */
package com.brisarex.crypto.trustedList;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.etsi.uri._02231.v2_.DigitalIdentityType;
import org.etsi.uri._02231.v2_.ServiceHistoryInstanceType;
import org.etsi.uri._02231.v2_.TSPServiceType;

public class TspService {
	private TSPServiceType tspService;

	public TspService(TSPServiceType tspServiceType){
		// Rejecting null here lets the other methods use the wrapped entry without checking it.
		if (tspServiceType == null){
			throw new IllegalArgumentException("tspServiceType could not be null");
		}
		this.tspService = tspServiceType;
	}

	public boolean isServiceTypeIn(Collection<String> allowedTypes){
		if (this.tspService.getServiceInformation() == null)
		{
			return false;
		}
		String serviceTypeIdentifier = this.tspService.getServiceInformation().getServiceTypeIdentifier();
		return allowedTypes.contains(serviceTypeIdentifier);
	}

	public boolean isGrantedAt(Date timeUtc) {
		String statusLastStatusBeforeTimeUtc = getStatusAt(timeUtc);
		return ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted".equalsIgnoreCase(statusLastStatusBeforeTimeUtc));
	}

	/**
	 * A status applies only if it started strictly before timeUtc. Example: the current status
	 * starts at T3 and history entries at T1 and T2, with T1 < T2 < T3. A time between T2 and T3
	 * returns T2's status, and a time before T1 returns null.
	 */
	public String getStatusAt(Date timeUtc) {
		// Status zo servicu, ak sa nezmenil po danom case:
		if(this.tspService.getServiceInformation().getStatusStartingTime().toGregorianCalendar().getTime().before(timeUtc)) {
			return this.tspService.getServiceInformation().getServiceStatus();
		}

		// Ak je status novsi, hladaj v historii, vrat prvy zaznam pred danym casom:
		if(this.tspService.getServiceHistory() == null
				|| this.tspService.getServiceHistory().getServiceHistoryInstance() == null
				|| this.tspService.getServiceHistory().getServiceHistoryInstance().isEmpty())
			return null; // No history
		// History entries are filtered to those starting before timeUtc and sorted newest first,
		// so the first one left is the status in force at that time.
		List<ServiceHistoryInstanceType> instances = this.tspService.getServiceHistory().getServiceHistoryInstance().stream()
				.filter(shi -> shi != null)
				.filter(shi -> shi.getStatusStartingTime().toGregorianCalendar().getTime().before(timeUtc))
				.sorted((shi1,  shi2) -> {
					Date d1 = shi1.getStatusStartingTime().toGregorianCalendar().getTime();
					Date d2 = shi2.getStatusStartingTime().toGregorianCalendar().getTime();
					return d2.compareTo(d1);
				})
				.collect(Collectors.toList());
		if(instances.isEmpty()) {
			return null;
		}
		for(ServiceHistoryInstanceType instance: instances) {
			if(instance.getStatusStartingTime().toGregorianCalendar().getTime().before(timeUtc)){
				return instance.getServiceStatus();
			}
		}
		return null;
	}

	public Optional<DigitalIdentityType> findX509Identity() {
		if(this.tspService == null
				|| this.tspService.getServiceInformation() == null
				|| this.tspService.getServiceInformation().getServiceDigitalIdentity() == null
				|| this.tspService.getServiceInformation().getServiceDigitalIdentity().getDigitalId() == null) {
			return Optional.empty();
		}

	    // Returns the first digital identity that holds an X.509 certificate, skipping identities
	    // of other kinds.
	    return this.tspService.getServiceInformation().getServiceDigitalIdentity().getDigitalId().stream()
				.filter(di -> di.getX509Certificate() != null)
				.findFirst();
	}
}
