/*
 * Attempts to read raw bytes as one signature-container format per method (PAdES, XAdES, ZEP,
 * ASiC-S, ASiC-E) and returns the parsed object or null. Each method catches every Throwable, logs
 * it as a warning and returns null, so callers can probe formats one after another and treat null
 * as not this format. The XAdES and ASiC-E methods chain two parsers and return the first that
 * succeeds.
 */
package app.container;

import com.brisarex.crypto.signcontainers.xades.validator.XadesEtsiValidator;
import com.brisarex.crypto.signcontainers.xades.validator.XadesSkValidator;
import com.brisarex.crypto.signcontainers.xades.validator.XadesValidationResult;
import pades.AsicSContainer;
import pdfa.PdfaValidator;
import zep.CmsContainer;
import app.asic.AsicArchive;
import asice.CmsSignatureContainer;
import asice.SignatureContainer;
import asice.XadesSignatureContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ContainerParser {

	private static final Logger logger = LogManager.getLogger(ContainerParser.class);

	public static AsicSContainer parsePades(byte[] bytes) {
		try {

			// Bytes without a PDF header return null without building a container or writing a log
			// entry.
			if (!PdfaValidator.hasPdfHeader(bytes)) {
				return null;
			}

			return new AsicSContainer(bytes);
		} catch (Throwable ex) {
			logger.warn("Signature is not PAdES.", ex);
			return null;
		}
	}

	public static XadesSkValidator parseXadesSk(byte[] data) {
		try {
			return new XadesSkValidator(data);
		} catch (Throwable ex) {
			logger.warn("Signature is not XAdES_SK.", ex);
			return null;
		}
	}

	public static XadesEtsiValidator parseXadesEtsi(byte[] data) {
		try {
			return new XadesEtsiValidator(data);
		} catch (Throwable ex) {
			logger.warn("Signature is not XAdES_ETSI.", ex);
			return null;
		}
	}

	// Tries XAdES_SK first, then XAdES_ETSI
	public static XadesValidationResult parseXades(byte[] data) {
		try {
			return new XadesSkValidator(data);
		} catch (Throwable ex) {
			logger.warn("Signature is not XAdES_SK.", ex);
			try {
				return new XadesEtsiValidator(data);
			} catch (Throwable ex2) {
				logger.warn("Signature is not XAdES_ETSI.", ex2);
				return null;
			}
		}
	}

	public static CmsContainer parseZep(byte[] bytes) {
		try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes)) {
			// Entry names are decoded with CP1250 instead of the UTF-8 default of ZipInputStream.
			try (ZipInputStream zipIn = new ZipInputStream(byteArrayInputStream, Charset.forName("CP1250"))) {
				ZipEntry entry;
				CmsContainer cmsContainer = null;
				while ((entry = zipIn.getNextEntry()) != null) {
					String fileName = entry.getName();

					final int BUFFER = 2048;
					int count;
					byte[] data = new byte[BUFFER];
					try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
						// Copies the current entry in chunks of up to 2048 bytes until read
						// returns -1 at the entry's end; a 5000-byte entry takes reads of 2048,
						// 2048 and 904.
						while ((count = zipIn.read(data, 0, BUFFER)) != -1) {
							bos.write(data, 0, count);
						}
						// The container is created lazily on the first entry, so an archive with
						// no entries returns null rather than an empty container.
						if (cmsContainer == null) {
							cmsContainer = new CmsContainer();
						}

						cmsContainer.addEntry(fileName, bos.toByteArray());
					} catch (Throwable throwable) {
						logger.warn(throwable.getMessage(), throwable);
						return null;
					}
					zipIn.closeEntry();
				}

				// An invalid container throws here; the outer catch turns that into a logged
				// warning and a null result.
				if (cmsContainer != null && !cmsContainer.isValid()) {
					throw new RuntimeException("ZEPf has not valid format");
				}

				return cmsContainer;
			}
		} catch (Throwable ex) {
			logger.warn("Signature is not ZEP structure.", ex);
			return null;
		}
	}

	public static AsicArchive parseAsics(String fileName, byte[] bytes) {
		try {
			AsicArchive asicArchive = AsicArchive.parseContainer(fileName, bytes);
			// validate runs before returning, so a structure that parses but fails validation also
			// yields null.
			asicArchive.validate();
			return asicArchive;
		} catch (Throwable ex) {
			logger.warn("Signature is not ASiCs structure.", ex);
			return null;
		}
	}

	// Tries ASiC-E with XAdES first, then with CAdES
	public static SignatureContainer parseAsice(String fileName, byte[] bytes) {
		try {
			SignatureContainer signatureContainer = XadesSignatureContainer.parseContainer(fileName, bytes);
			signatureContainer.validate();
			return signatureContainer;
		} catch (Throwable ex) {
			logger.warn("Signature is not ASiCe with XAdES structure.", ex);
			try {
				SignatureContainer signatureContainer = CmsSignatureContainer.parseContainer(fileName, bytes);
				signatureContainer.validate();
				return signatureContainer;
			} catch (Throwable ex2) {
				logger.warn("Signature is not ASiCe with CAdES structure.", ex2);
				return null;
			}
		}
	}
}
