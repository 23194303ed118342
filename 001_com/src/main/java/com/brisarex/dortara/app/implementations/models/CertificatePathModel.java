/*
 * Ordered list of the certificates in a trust path, each with an optional CRL, an optional OCSP
 * response and a status. createPath asks CertificatePathFinder to build a path for one certificate
 * as of the current time. fromPathInfo rebuilds a path from a verification result, parsing each
 * element's certificate, CRL and OCSP bytes. findStatus then reads a certificate's status back
 * from the built list.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.CrlHolder;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.crypto.certificatePath.CertificateAndRevInfo;
import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.msgfw.qsignentity.DortaraInterface.CreateCertificatePathServiceResult;
import com.brisarex.dortara.web.common.CertificateStatusEnum;
import com.brisarex.dortara.web.verify.verifyV5.CertificateInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.CertificatePathInfoV5;
import com.google.common.collect.ImmutableList;
import app.forms.CertificatePathFinder;
import ocsp.OcspResponse;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificatePathModel extends BaseObservableModel {

	private static final Logger logger = LogManager.getLogger(CertificatePathModel.class);

	private final List<CertificatePathEntry> entries;

	/**
	 * One element of the path. The four-argument constructor leaves info null, as for paths from
	 * createPath. crl and ocsp are wrapped so that missing revocation data reads as an empty
	 * Optional rather than null, while status may still be null.
	 */
	public static class CertificatePathEntry {
		public final CertificateInfoV5 info;
		public final CertificateHolder certificate;
		public final Optional<CrlHolder> crl;
		public final Optional<OcspResponse> ocsp;
		public final CertificateStatusEnum status;

		public CertificatePathEntry(CertificateInfoV5 info, CertificateHolder certificate, CrlHolder crl, OcspResponse ocsp, CertificateStatusEnum status) {
			this.info = info;
			this.certificate = certificate;
			this.crl = Optional.ofNullable(crl);
			this.ocsp = Optional.ofNullable(ocsp);
			this.status = status;
		}

		public CertificatePathEntry(CertificateHolder certificate, CrlHolder crl, OcspResponse ocsp, CertificateStatusEnum status) {
			this.info = null;
			this.certificate = certificate;
			this.crl = Optional.ofNullable(crl);
			this.ocsp = Optional.ofNullable(ocsp);
			this.status = status;
		}

	}

	public CertificatePathModel(List<CertificatePathEntry> entries) {
		this.entries = entries;
	}

	public List<CertificatePathEntry> getEntries() {
		return entries;
	}

	public CertificateStatusEnum findStatus(CertificateHolder certificate) {
		// Matches by reference, not by equals, so the argument must be the very holder stored in
		// an entry; when nothing matches, get throws NoSuchElementException.
		return entries.stream().filter(pe -> pe.certificate == certificate).findAny().get().status;
	}

	public static CertificatePathModel createPath(CertificateHolder certificate) {
		final Date atSpecifiedDate = Calendar.getInstance().getTime();
		final CertificatePathFinder certificatePathFinder = CertificatePathFinder.getInstance();
		final CreateCertificatePathServiceResult service = certificatePathFinder.requestCertificatePath(certificate, atSpecifiedDate);

		// Any result other than OK falls through to the single-entry model below.
		if (service.getResult() == CreateCertificatePathServiceResult.Result.OK) {
			final List<CertificatePathValidation> paths = service.getPaths();

			// Only the first path returned is used; an empty list throws
			// IndexOutOfBoundsException.
			final CertificatePathValidation validation = paths.get(0);

			Collection<CertificateAndRevInfo> revInfos = validation.getRevInfos();

			// Entries keep the order in which getRevInfos yields them.
			return new CertificatePathModel(revInfos.stream().map(info -> {
				return new CertificatePathEntry(info.getCertificateHolder(), info.getCrlHolder(), info.getOcspResponse(), info.getCertificateStatus());
			}).collect(Collectors.toList()));
		} else {
			// Without a built path, the model holds only the certificate itself
			return new CertificatePathModel(ImmutableList.of(new CertificatePathEntry(certificate, null, null, null)));
		}
	}

	public static CertificatePathModel fromPathInfo(CertificatePathInfoV5 pathInfo) {

		List<CertificateInfoV5> certificatePath = pathInfo.getCertificatePath();
		return new CertificatePathModel(certificatePath.stream().map(info -> {
			CertificateHolder certificate = CertificateHolder.parse(info.getCertificateValue());
			// CRL and OCSP bytes are parsed only when present; missing data becomes an empty
			// Optional in the entry.
			return new CertificatePathEntry(info, certificate, info.getCrl() != null ? CrlHolder.parse(info.getCrl()) : null,
					info.getOcsp() != null ? OcspResponse.parse(info.getOcsp()) : null, info.getCertificateStatus());
		}).collect(Collectors.toList()));
	}

}
