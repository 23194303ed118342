/*
 * Signs a batch of documents in two steps with a remote signer. getDataToSign builds a zip holding
 * task_input_data.json, with one entry per document keyed by its list position. Each entry carries
 * either the whole document or the SHA-256 digest of that document's per-format data to sign.
 * processSignatureValues reads output_data.json from the returned zip and matches entries by the
 * same position. It builds each signed document and passes one result per document to the
 * consumer. Both calls must get the same list in the same order, because an identifier is only a
 * list index.
 */
package com.brisarex.crypto.signerToken.qmobile.dss;

import com.brisarex.SignatureTypeDetector;
import com.brisarex.crypto.exceptions.CannotFindTokenException;
import com.brisarex.crypto.exceptions.InvalidPinException;
import com.brisarex.crypto.exceptions.PinLockedException;
import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.dortara.dss.signing.AsicCadesSigner;
import com.brisarex.dortara.dss.signing.AsicXadesSigner;
import com.brisarex.dortara.dss.signing.DssSignerProxy;
import com.brisarex.dortara.dss.signing.PadesSigningService;
import com.brisarex.dortara.dss.signing.SigningOptions;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.zip.ZipUtils;
import com.brisarex.dortara.server.rest.ss.TaskInputDataEntry;
import com.brisarex.dortara.server.rest.ss.TaskInputDataJson;
import com.brisarex.dortara.server.rest.ss.TaskOutputDataEntry;
import com.brisarex.dortara.server.rest.ss.TaskOutputDataJson;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.sign.SignResult;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResponseBuilder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.MimeType;
import eu.europa.esig.dss.enumerations.MimeTypeEnum;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.Digest;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.spi.DSSUtils;

import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QMobileSignatureService
{
	/**
	 * The asice and asics variants of one signature family map to the same signer in
	 * getProxyForFormat. Only the signer's own options decide the container.
	 */
	public enum SignFormat
	{
		asice_cades,
		asice_xades,
		asics_cades,
		asics_xades,
		pades
	}

	private static final Logger logger = LogManager.getLogger(QMobileSignatureService.class);

	private final DssSignerProxy cadesSigner;

	private final DssSignerProxy xadesSigner;

	private final DssSignerProxy padesSigner;

	/**
	 * Called once per document by processSignatureValues, in list order. It can stop the batch by
	 * throwing.
	 */
	private final Consumer<DocumentSignResult> resultConsumer;

	/**
	 * Used only for PDF input. It may be any format, including pades. defaultFormat covers
	 * documents that are neither PDF nor ASiC-E, and it is rejected as pades only when such a
	 * document is met, not here.
	 */
	private final QMobileSignatureService.SignFormat pdfFormat;

	private final QMobileSignatureService.SignFormat defaultFormat;

	/**
	 * When true, no signer is consulted: the whole document goes out, and the returned value is
	 * taken as the signed document.
	 */
	private final boolean rawData;

	public QMobileSignatureService(SigningOptions cadesOptions, SigningOptions xadesOptions, SigningOptions padesOptions,
		QMobileSignatureService.SignFormat defaultFormat, QMobileSignatureService.SignFormat pdfFormat, Consumer<DocumentSignResult> resultConsumer, boolean rawData)
	{
		cadesSigner = new AsicCadesSigner(cadesOptions);
		xadesSigner = new AsicXadesSigner(xadesOptions);
		padesSigner = new PadesSigningService(padesOptions);
		this.pdfFormat = pdfFormat;
		this.defaultFormat = defaultFormat;
		this.resultConsumer = resultConsumer;
		// Each signer is initialized once here. prepareParameters is then called again on every
		// format lookup.
		cadesSigner.initialize();
		xadesSigner.initialize();
		padesSigner.initialize();
		this.rawData = rawData;
	}

	/**
	 * Runs prepareParameters on the chosen signer every time it is asked for one.
	 */
	private DssSignerProxy getProxyForFormat(QMobileSignatureService.SignFormat format)
	{
		switch (format)
		{
		case asice_cades:
		case asics_cades:
			cadesSigner.prepareParameters();
			return cadesSigner;
		case asice_xades:
		case asics_xades:
			xadesSigner.prepareParameters();
			return xadesSigner;
		case pades:
			padesSigner.prepareParameters();
			return padesSigner;
		default:
			throw new IllegalStateException("Neplatný formát podpisovania pre pdf dokumenty: " + format);
		}
	}

	private DssSignerProxy getProxyForDocument(DSSDocument document)
	{
		MimeType mimeType = document.getMimeType();
		DssSignerProxy signer;
		if (MimeTypeEnum.PDF.equals(mimeType))
		{
			signer = getProxyForFormat(pdfFormat);
		}
		else if (MimeTypeEnum.ASICE.equals(mimeType))
		{
			// An existing ASiC-E container is read in full so that the added signature uses the
			// same family as the one already present.
			SignatureType signatureType = SignatureTypeDetector.detect(DSSUtils.toByteArray(document));
			if (SignatureType.XADES_ETSI.equals(signatureType))
			{
				signer = xadesSigner;
			}
			else
			{
				// Any detected type other than XAdES or CMS multi fails the document rather than
				// falling back to defaultFormat.
				if (!SignatureType.CMS_MULTI_ZEP.equals(signatureType))
				{
					throw new IllegalStateException("Neplatný výsledok pre signatureType: " + signatureType);
				}
				signer = cadesSigner;
			}
		}
		else
		{
			if (QMobileSignatureService.SignFormat.pades.equals(defaultFormat))
			{
				throw new IllegalStateException("Všeobecný formát podpisovania nemôže byť pades. Môže byť asice cades, asice xades a podobne.");
			}

			signer = getProxyForFormat(defaultFormat);
		}

		if (signer == null)
		{
			throw new IllegalStateException(String.format("Nenašiel sa podpisovač pre dokument %s, mimetype %s.", document.getName(), document.getMimeType()));
		}
		return signer;
	}

	/**
	 * The result is not a digest but a zip that becomes the payload to sign. Any document that
	 * fails aborts the whole batch.
	 */
	public ToBeSigned getDataToSign(List<DSSDocument> documents)
	{
		try
		{
			TaskInputDataJson taskInputDataJson = new TaskInputDataJson();
			List<TaskInputDataEntry> taskInputDataJsonEntries = new LinkedList<>();
			for (int i = 0; i < documents.size(); i++)
			{
				DSSDocument document = documents.get(i);
				try
				{
					TaskInputDataEntry entry = new TaskInputDataEntry();
					// Identifiers are "0", "1" and so on, in list order. processSignatureValues
					// looks results up by the same string.
					entry.setIdentifier(String.valueOf(i));
					entry.setFileName(document.getName());
					// Computing the SHA-1 digest for this debug line reads the document even in
					// raw mode.
					logger.info("qmdebug --- QMobileSignatureService.getDataToSign: {} {}", document.getName(), document.getDigest(DigestAlgorithm.SHA1));
					// raw mode sends the whole document, otherwise the SHA-256 digest of the data to sign
					String hashVal;
					if (rawData)
					{
						hashVal = Base64.getEncoder().encodeToString(DSSUtils.toByteArray(document));
					}
					else
					{
						DssSignerProxy signer = getProxyForDocument(document);
						ToBeSigned toBeSigned = signer.getDataToSign2(document);
						// The signer's to-be-signed bytes are hashed with SHA-256 whatever digest
						// the signer is configured for. The 32-byte digest Base64-encodes to 44
						// characters.
						Digest digest = new InMemoryDocument(toBeSigned.getBytes(), document.getName()).getDigest(DigestAlgorithm.SHA256);
						hashVal = Base64.getEncoder().encodeToString(digest.getValue());
					}
					entry.setHashValue(hashVal);
					taskInputDataJsonEntries.add(entry);
				}
				catch (Exception e)
				{
					// The wrap adds the document name. The RuntimeException branch below logs it
					// and rethrows it unchanged.
					throw new DortaRaRuntimeException(String.format("Chyba pri lokálnom spracovávaní dokumentu %s.", document.getName()), e);
				}
			}
			taskInputDataJson.setEntries(taskInputDataJsonEntries);
			byte[] toSign = ZipUtils.createZip(ImmutableMap.of("task_input_data.json", new ObjectMapper().writeValueAsBytes(taskInputDataJson)));
			return new ToBeSigned(toSign);
		}
		catch (RuntimeException e)
		{
			logger.error("Chyba pri pripravovaní toBeSigned dát pre qmobile.", e);
			throw e;
		}
		catch (Exception e)
		{
			// Checked failures, such as the JSON serialization, are logged and wrapped in an
			// unchecked RuntimeException.
			logger.error("Chyba pri pripravovaní toBeSigned dát pre qmobile.", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs an input document with its response, so the consumer can tell which document an OK or
	 * ERROR belongs to.
	 */
	public static class DocumentSignResult
	{
		public final DSSDocument document;

		public final SignResponse signResult;

		public DocumentSignResult(DSSDocument document, SignResponse signResult)
		{
			this.document = document;
			this.signResult = signResult;
		}
	}

	/**
	 * signatureValues holds the zip returned by the remote signer, not a raw signature. A failure
	 * for one document becomes an ERROR response, and the loop goes on.
	 */
	public void processSignatureValues(List<DSSDocument> documents, SignatureValue signatureValues)
	{
		SignatureValue signatureValue;
		TaskOutputDataJson tojd;

		try
		{
			// A missing or unreadable output_data.json aborts before any consumer call, so no
			// document gets a result.
			Map<String, byte[]> result = ZipUtils.getZipEntries(signatureValues.getValue());
			tojd = new ObjectMapper().readValue(result.get("output_data.json"), TaskOutputDataJson.class);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Chyba pri parsovaní output_data.json.", e);
		}

		for (int i = 0; i < documents.size(); i++)
		{
			DSSDocument document = documents.get(i);
			final int finalI = i;
			SignResponse signResult;

			try
			{
				// Matching is by string identifier. If two entries share an id, findAny may pick
				// either. If none matches, only this document gets an ERROR response.
				Optional<TaskOutputDataEntry> entry = tojd.getEntries().stream().filter(item -> String.valueOf(finalI).equals(item.getIdentifier())).findAny();
				if (!entry.isPresent())
				{
					throw new DortaRaRuntimeException("Nenašiel sa dokument s požadovaným ID.");
				}
				// The algorithm is fixed to RSA_SHA256, independent of the signer's configured
				// digest.
				signatureValue = new SignatureValue(SignatureAlgorithm.RSA_SHA256, Base64.getDecoder().decode(entry.get().getSignatureValue()));

				DSSDocument signedDocument;

				if (rawData)
				{
					// In raw mode the decoded value is stored under the original document name.
					signedDocument = new InMemoryDocument(signatureValue.getValue(), document.getName());
				}
				else
				{
					DssSignerProxy signer = getProxyForDocument(document);
					signedDocument = signer.signDocument2(document, signatureValue);
				}

				// The request id is the original name with the signed document's extension, passed
				// through normalizeExtension.
				signResult = SignResponseBuilder.create().withRequestId(normalizeExtension(QFileNames.changeExtension(document.getName(), QFileNames.getExtension(signedDocument.getName())))).withResult(SignResult.OK).withSignedDocument(DSSUtils.toByteArray(signedDocument)).build();
			}
			catch (Exception e)
			{
				logger.error("Chyba pri získavní sigantureValue z qmobile podpisu. ");
				// The request id here is the unchanged original name, and the message is the
				// exception's message.
				signResult = SignResponseBuilder.create().withRequestId(document.getName()).withResult(SignResult.ERROR).withMessage(e.getMessage()).build();
			}

			try
			{
				// The four PIN, token and cancel exceptions reach the caller unchanged. Any other
				// Throwable is wrapped. Either way the loop stops, and later documents get no
				// result.
				resultConsumer.accept(new QMobileSignatureService.DocumentSignResult(document, signResult));
			}
			catch (InvalidPinException | PinLockedException | CannotFindTokenException | ProcessCanceledException ex)
			{
				throw ex;
			}
			catch (Throwable e)
			{
				throw new DortaRaRuntimeException(e);
			}
		}
	}

	/**
	 * Compares the extension case-insensitively with "sce" and swaps it for "asice". Every other
	 * name is returned as given.
	 */
	private static String normalizeExtension(final String originalFileName)
	{
		String ext = QFileNames.getExtension(originalFileName);
		if (ext.toLowerCase().equals("sce"))
		{
			return QFileNames.changeExtension(originalFileName, "asice");
		}
		else
		{
			return originalFileName;
		}
	}
}
