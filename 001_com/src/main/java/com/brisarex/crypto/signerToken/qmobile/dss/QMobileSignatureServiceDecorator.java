/*
 * Adapts an ordinary DSS signature service to a zip-based remote signing exchange. getDataToSign
 * asks the inner service for each document's data to sign. It hashes that data with the wrapped
 * parameters' digest algorithm and packs the Base64 digests into task_input_data.json, keyed by
 * list index. signDocument and signDocumentsBatch read output_data.json from the returned zip,
 * decode the matching signature and hand it with the unwrapped parameters to the inner service.
 * Every other operation throws UnsupportedOperationException.
 */
package com.brisarex.crypto.signerToken.qmobile.dss;

import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.zip.ZipUtils;
import com.brisarex.dortara.server.rest.ss.TaskInputDataEntry;
import com.brisarex.dortara.server.rest.ss.TaskInputDataJson;
import com.brisarex.dortara.server.rest.ss.TaskOutputDataEntry;
import com.brisarex.dortara.server.rest.ss.TaskOutputDataJson;
import com.brisarex.dortara.web.sign.SignResult;
import com.brisarex.dortara.web.sign.SignResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.Digest;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.SerializableSignatureParameters;
import eu.europa.esig.dss.model.SerializableTimestampParameters;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.signature.DocumentSignatureService;
import eu.europa.esig.dss.signature.MultipleDocumentsSignatureService;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;
import eu.europa.esig.dss.spi.x509.tsp.TimestampToken;

import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * SP is the inner service's parameter type. QP wraps an SP, which every call unwraps before
 * delegating.
 */
public class QMobileSignatureServiceDecorator<SP extends SerializableSignatureParameters, QP extends QMobileSignatureParameters<SP>, TP extends SerializableTimestampParameters>
		implements
			DocumentSignatureService<QP, TP>,
			MultipleDocumentsSignatureService<QP, TP>
{
	/**
	 * Receives only the unwrapped parameters, obtained from getDssSignatureParameters.
	 */
	private final DocumentSignatureService<SP, TP> signatureService;

	public QMobileSignatureServiceDecorator(DocumentSignatureService<SP, TP> signatureService)
	{
		this.signatureService = signatureService;
	}

	@Override
	public ToBeSigned getDataToSign(DSSDocument documentsToSign, QP parameters)
	{
		// A single document becomes a list of one, so its identifier is "0". signDocument expects
		// exactly that.
		return getDataToSign(ImmutableList.of(documentsToSign), parameters);
	}

	@Override
	public ToBeSigned getDataToSign(List<DSSDocument> documentsToSign, QP parameters)
	{
		try
		{
			TaskInputDataJson taskInputDataJson = new TaskInputDataJson();
			List<TaskInputDataEntry> taskInputDataJsonEntries = new LinkedList<>();
			for (int i = 0; i < documentsToSign.size(); i++)
			{
				DSSDocument document = documentsToSign.get(i);
				TaskInputDataEntry entry = new TaskInputDataEntry();
				entry.setIdentifier(String.valueOf(i));
				entry.setFileName(document.getName());
				ToBeSigned toBeSigned = signatureService.getDataToSign(document, parameters.getDssSignatureParameters());
				// The digest algorithm comes from the wrapped parameters. For example, with
				// SHA-512 each hash value is a 64-byte digest, which is 88 Base64 characters.
				Digest digest = new InMemoryDocument(toBeSigned.getBytes(), document.getName()).getDigest(parameters.getDssSignatureParameters().getDigestAlgorithm());
				entry.setHashValue(Base64.getEncoder().encodeToString(digest.getValue()));
				taskInputDataJsonEntries.add(entry);
			}
			taskInputDataJson.setEntries(taskInputDataJsonEntries);
			byte[] toSign = ZipUtils.createZip(ImmutableMap.of("task_input_data.json", new ObjectMapper().writeValueAsBytes(taskInputDataJson)));
			return new ToBeSigned(toSign);
		}
		catch (Exception e)
		{
			// A failure on any document aborts the whole call, wrapped in an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public DSSDocument signDocument(DSSDocument document, QP parameters, SignatureValue signatureValue)
	{
		SignatureValue singleSignatureValue;
		try
		{
			Map<String, byte[]> result = ZipUtils.getZipEntries(signatureValue.getValue());
			TaskOutputDataJson tojd = new ObjectMapper().readValue(result.get("output_data.json"), TaskOutputDataJson.class);
			// a single document is sent with identifier "0" by getDataToSign
			Optional<TaskOutputDataEntry> entry = tojd.getEntries().stream().filter(item -> "0".equals(item.getIdentifier())).findAny();
			if (!entry.isPresent())
			{
				throw new RuntimeException("Nenašiel sa dokument s požadovaným ID.");
			}
			// The algorithm is fixed to RSA_SHA256, whatever the wrapped parameters specify.
			singleSignatureValue = new SignatureValue(SignatureAlgorithm.RSA_SHA256, Base64.getDecoder().decode(entry.get().getSignatureValue()));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		// Failures from the inner service here reach the caller unwrapped.
		return signatureService.signDocument(document, parameters.getDssSignatureParameters(), singleSignatureValue);
	}

	/**
	 * Returns one OK response per document, in input order. A missing entry, bad Base64 or inner
	 * signing failure for any document throws at once, and responses already built are discarded.
	 */
	public List<SignResponse> signDocumentsBatch(List<DSSDocument> documentsToSign, QP parameters, SignatureValue signatureValue)
	{
		List<SignResponse> signResponses = new LinkedList<>();
		SignatureValue singleSignatureValue;
		TaskOutputDataJson tojd;

		try
		{
			Map<String, byte[]> result = ZipUtils.getZipEntries(signatureValue.getValue());
			tojd = new ObjectMapper().readValue(result.get("output_data.json"), TaskOutputDataJson.class);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Chyba pri parsovaní output_data.json.", e);
		}

		for (int i = 0; i < documentsToSign.size(); i++)
		{
			DSSDocument document = documentsToSign.get(i);
			final int finalI = i;

			try
			{
				// The identifier is the list index as a string, the same as getDataToSign
				// assigned. If ids are duplicated, findAny may pick any matching entry.
				Optional<TaskOutputDataEntry> entry = tojd.getEntries().stream().filter(item -> String.valueOf(finalI).equals(item.getIdentifier())).findAny();
				if (!entry.isPresent())
				{
					throw new RuntimeException("Nenašiel sa dokument s požadovaným ID.");
				}
				singleSignatureValue = new SignatureValue(SignatureAlgorithm.RSA_SHA256, Base64.getDecoder().decode(entry.get().getSignatureValue()));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}

			SignResponse signResult = new SignResponse();
			DSSDocument signedDocument = signatureService.signDocument(document, parameters.getDssSignatureParameters(), singleSignatureValue);
			signResult.setResult(SignResult.OK);
			signResult.setSignedDocument(DSSUtils.toByteArray(signedDocument));
			// The request id is the original name with the extension of the document the inner
			// service produced. Unlike the batch service, no sce normalization is applied.
			signResult.setRequestId(QFileNames.changeExtension(document.getName(), QFileNames.getExtension(signedDocument.getName())));
			signResult.setMessage("");
			signResponses.add(signResult);
		}

		return signResponses;
	}

	@Override
	public DSSDocument signDocument(List<DSSDocument> documents, QP qSignatureParameters, SignatureValue signatureValue)
	{
		// Signing several documents into one result is not offered. signDocumentsBatch returns one
		// response per document instead.
		throw new UnsupportedOperationException();
	}

	public boolean isValidSignatureValue(ToBeSigned toBeSigned, SignatureValue signatureValue, CertificateToken signingCertificate)
	{
		// Validation, extension and timestamping are all unsupported and throw
		// UnsupportedOperationException. Only data-to-sign and signing work.
		throw new UnsupportedOperationException();
	}

	@Override
	public DSSDocument extendDocument(DSSDocument toExtendDocument, QP parameters)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setTspSource(TSPSource tspSource)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public TimestampToken getContentTimestamp(DSSDocument document, QP parameters)
	{
		throw new UnsupportedOperationException();
	}

	public DSSDocument timestamp(DSSDocument document, TP parameters)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public TimestampToken getContentTimestamp(List<DSSDocument> documents, QP parameters)
	{
		throw new UnsupportedOperationException();
	}

	public DSSDocument timestamp(List<DSSDocument> documents, TP parameters)
	{
		throw new UnsupportedOperationException();
	}
}
