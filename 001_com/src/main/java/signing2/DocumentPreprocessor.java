/*
 * Static helpers that prepare documents before signing. A non-ZIP document first gets a custom
 * conversion, and then an eform XML conversion if its MIME type calls for one. A ZIP archive is
 * unpacked, each entry is processed recursively with a MIME type inferred from its name and
 * content, and the results are repacked under the archive's original name. The
 * fileValidationErrorStart argument decides error handling. When it is non-null, a failure is
 * recorded in the document's name and the document is returned. When it is null, a failure becomes
 * a user or runtime exception.
 */
package signing2;

import com.brisarex.ConversionResult;
import com.brisarex.CustomMimeType;
import com.brisarex.ValidationUtils;
import com.brisarex.crypto.dss.DssTypeConverter;
import com.brisarex.document.DocumentFormatException;
import com.brisarex.document.DocumentValidationException;
import com.brisarex.dortara.qsigncommons.Mimetypes;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.zip.ZipUtils;
import com.brisarex.dortara.web.SignatureService;
import com.brisarex.dortara.web.common.ValidationChecks;
import com.brisarex.dortara.web.convert.ConvertXmlToXDCServiceResult;
import convert.DocumentConverter;
import com.brisarex.dortara.xdc.IsvsXmlContainer;
import app.ui.Services;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.spi.DSSUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentPreprocessor
{
    private static final Logger LOGGER = LogManager.getLogger(DocumentPreprocessor.class);

    public static DSSDocument convertCustom(DSSDocument document)
    {
        ConversionResult result;

        try
        {
            // Any failure of the conversion, including one while reading the bytes, is rethrown
            // wrapped in DortaRaRuntimeException.
            result = ValidationUtils.convert(DSSUtils.toByteArray(document), document.getName());
        }
        catch (Exception e)
        {
            throw new DortaRaRuntimeException(e);
        }

        // Only the content is replaced; the name and MIME type stay those of the input.
        return new InMemoryDocument(result.data, document.getName(), document.getMimeType());
    }

    public static DSSDocument convertEformXml(DSSDocument document)
    {
        // Only this MIME type, compared case-insensitively, is converted; every other document is
        // returned untouched. The document must have a MIME type, or getMimeTypeString is called
        // on null.
        if ("application/x-eform-xml".equalsIgnoreCase(document.getMimeType().getMimeTypeString()))
        {
            ConvertXmlToXDCServiceResult convertXmlToXDCServiceResult = SignatureService.getInstance()
                    .convertXmlToXdc(new ValidationChecks(true, true), DocumentConverter.toAttachment(DssTypeConverter.toModelDocument(document)));
            // Any result other than PROCESS_OK becomes an exception whose message includes the
            // document name, the result type and the service's description.
            if (convertXmlToXDCServiceResult.getResultType() != ConvertXmlToXDCServiceResult.ResultType.PROCESS_OK)
            {
                throw new DortaRaRuntimeException(
                        String.format("Could not convert document. Document name: %s. Result: %s. Description: %s. ", document.getName(),
                                      convertXmlToXDCServiceResult.getResultType(), convertXmlToXDCServiceResult.getMessage()));
            }

            // Name and MIME type come from the converted attachment, so the returned document may
            // carry a different name than the input.
            return new InMemoryDocument(convertXmlToXDCServiceResult.getAttachment().getData(),
                                        convertXmlToXDCServiceResult.getAttachment().getName(),
                                        CustomMimeType.fromMimeTypeString(convertXmlToXDCServiceResult.getAttachment().getMimeType()));
        }
        return document;
    }

    public static List<DSSDocument> convertAll(List<DSSDocument> documents, String fileValidationErrorStart)
    {
        // Each document is processed independently. With a non-null prefix, one failing document
        // does not stop the rest of the list.
        return documents.stream().map(d -> processDocument(d, fileValidationErrorStart)).collect(Collectors.toList());
    }

    public static DSSDocument convertDocument(DSSDocument document)
    {
        // A null prefix selects the throwing error path in processDocument.
        return processDocument(document, null);
    }

    public static DSSDocument processDocument(DSSDocument document, String fileValidationErrorStart)
    {
        try
        {
            // ZIPs are recognised only by a case-insensitive .zip suffix on the name, not by
            // content. A nested entry named .zip is therefore unpacked in turn by the recursion.
            if (document.getName().toLowerCase().endsWith(".zip"))
            {
                Map<String, byte[]> zipEntries = ZipUtils.getZipEntries(DSSUtils.toByteArray(document));
                Map<String, byte[]> result = new HashMap<>();
                // Each entry is wrapped with a MIME type from resolveMimeType and processed with
                // the same prefix. For example, an entry form.xml that is not a data container
                // gets the eform type and so is converted by convertEformXml.
                zipEntries.keySet().forEach(entryName ->
                                   {
                                       byte[] entryValue = zipEntries.get(entryName);
                                       DSSDocument preprocessedEntry = processDocument(
                                               new InMemoryDocument(entryValue, entryName, CustomMimeType.fromMimeTypeString(
                                                       resolveMimeType(entryName, entryValue))), fileValidationErrorStart);
                                       // Stored under the original entry name, so a name change
                                       // made by conversion does not rename the entry inside the
                                       // archive.
                                       result.put(entryName, DSSUtils.toByteArray(Objects.requireNonNull(preprocessedEntry)));
                                   });

                // The entries come from a HashMap, which has no defined order, so the new
                // archive's entry order may differ from the original.
                byte[] zipData = ZipUtils.createZip(result);
                document = new InMemoryDocument(zipData, document.getName(), document.getMimeType());
            }
            else
            {
                // The custom conversion runs first and keeps the MIME type, and the eform check
                // then relies on that same MIME type.
                document = convertEformXml(convertCustom(document));
            }
            return document;
        }
        catch (Exception e)
        {
            // With a prefix, the name becomes prefix + name + ";" + exception text. For example,
            // prefix "E:" and a.pdf give "E:a.pdf;" followed by the exception's toString. The
            // document is returned instead of thrown, and it is the original if the failure came
            // before reassignment.
            if (fileValidationErrorStart != null)
            {
                document.setName(fileValidationErrorStart + document.getName() + ";" + e);
                LOGGER.error("Error while preprocessing document: {}. Error: {}", document.getName(), e.getMessage(), e);
                return document;
            }

            // Only the direct cause is examined, so a format or validation exception produces the
            // user-facing error only when it is wrapped exactly once. Anything else falls to the
            // runtime branch.
            if (e.getCause() instanceof DocumentFormatException || e.getCause() instanceof DocumentValidationException)
            {
                LOGGER.error("Error while preprocessing document: {}. Error: {}", document.getName(), e.getMessage(), e.getCause());
                // User-facing error with a localised title and a message naming the document that
                // could not be processed.
                throw new DortaRaUserException(app.bundles.StringBundles.commonStrings.signErrorTitle(),
                                             MessageFormat.format(app.security.strings.SecurityStringBundles.documentProcessing.cannotSignFile(),
                                                                  document.getName()), e.getCause());
            }
            else
            {
                LOGGER.error("Error while preprocessing document: {}. Error: {}", document.getName(), e.getMessage(), e);
                throw new DortaRaRuntimeException(e);
            }
        }
    }

    private static String resolveMimeType(String fileName, byte[] data)
    {
        // The MIME type is guessed from the file name first. Only an exact application/xml result
        // is refined by looking at the content, into either the data-container type or the eform
        // type.
        String mimeType = Mimetypes.resolveMimetype(fileName);
        if ("application/xml".equals(mimeType))
            if (IsvsXmlContainer.isXmlDataContainer(data))
                mimeType = "application/vnd.gov.sk.xmldatacontainer+xml; charset=utf-8";
            else
                mimeType = "application/x-eform-xml";

        return mimeType;
    }
}
