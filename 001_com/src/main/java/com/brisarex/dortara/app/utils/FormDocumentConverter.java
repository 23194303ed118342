/*
 * Converts documents to PDF for display and finds the XSLT stylesheet that renders a form
 * document. convertToPdf picks a converter from an extension taken from the mimetype, the file
 * name, or the leading bytes, in that order, and falls back to plain-text conversion when no XSLT
 * is found. getStylesheet takes the embedded XSLT or a transformation URI from an XML data
 * container, or a visual transform URI from a XAdES document. It looks up matching XSLT records in
 * the session database, and on a miss it downloads the form once through FormDataModel and queries
 * again.
 */
package com.brisarex.dortara.app.utils;

import com.brisarex.crypto.signcontainers.xades.xades_sk.XadesSkDocument;
import com.brisarex.documentconversion.ConverterFactory;
import com.brisarex.documentconversion.TextConverter;
import com.brisarex.documentconversion.UnsupportedPdfConversionException;
import com.brisarex.documentconversion.XsltNotFoundException;
import com.brisarex.dortara.app.settings.models.FormDataModel;
import com.brisarex.dortara.database.entity.Xslt;
import com.brisarex.dortara.qsigncommons.Mimetypes;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.xml.XmlUtil;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;

import com.brisarex.dortara.xdc.IsvsXmlContainer;
import app.conversion.ByteArrayDocument;
import app.conversion.UrlDocument;
import app.documents.Document2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXParseException;

public class FormDocumentConverter {

    private static final Logger logger = LogManager.getLogger(FormDocumentConverter.class);

    /**
     * A resolved mimetype other than application/unknown is mapped to an extension with its dots
     * removed. Otherwise the name's own extension is used, and if that is still empty the leading
     * bytes decide. Example: a name with no extension and no mimetype, with data starting 25 50 44
     * 46, gives "pdf".
     */
    public static Document2 convertToPdf(Document2 inputDocument, Optional<byte[]> presentationSchemaContainer) throws IOException, TransformerConfigurationException, TransformerException, Exception {

        // emptyToNull turns an empty mimetype into absent, which sends it to the file-name branch.
        final Optional<String> mimeType = Optional.fromNullable(Strings.emptyToNull(Mimetypes.resolveMimetype(inputDocument.getName())));

        String extension;
        if (mimeType.isPresent() && !"application/unknown".equals(mimeType.get())) {
            extension = Mimetypes.mimetypeToExt(mimeType.get()).replace(".", "");
        } else {
            extension = QFileNames.getExtension(inputDocument.getName());
        }

        if (extension.isEmpty()) {
            extension = detectExtension(inputDocument.getData());
        }

        try {
            ConverterFactory converterFactory = new ConverterFactory();

            // The presentation container is handed to the factory, as null when absent, before a
            // converter is created for the extension.
            return new ByteArrayDocument(
                    inputDocument.getName(),
                    converterFactory.setData(presentationSchemaContainer.orNull()).createConverter(extension)
                            .convert(inputDocument.getData()),
                    "application/pdf");
        } catch (XsltNotFoundException e) {
            // A missing stylesheet is not shown to the user as an error. The raw data is rendered
            // as a text PDF instead, still labelled application/pdf.
            logger.error(e.getMessage(), e);

            return new ByteArrayDocument(
                    inputDocument.getName(),
                    new TextConverter().convert(inputDocument.getData()),
                    "application/pdf");
        } catch (UnsupportedPdfConversionException e) {
            // An unsupported format is reported as a user-facing exception with a fixed message,
            // without logging.
            throw new DortaRaUserException("Formát dokumentu nie je podporovaný pre zobrazenie.");
        }
    }

    /**
     * Hex digits are upper case, two per byte, to match the upper-case keys. Keys of two or three
     * bytes match by prefix, and no key is a prefix of another, so at most one entry matches and
     * HashMap iteration order does not change the result. The map is rebuilt on each call.
     */
    private static String detectExtension(final byte[] docData) {
        // nacitaj si prvych 4 bytov - konwertuj do hexast. kodovania
        // porovnaj hexa retazce z mapy ak sa nejaky zhoduje, vrat priradenu singatru/priponu
        // ak ziaden nie tak vrat pripone prazdny retazec

        Map<String, String> signature = new HashMap<>();
        signature.put("25504446", "pdf");
        signature.put("89504E47", "png");
        signature.put("FFD8FFE0", "jpg");
        signature.put("FFD8FFE1", "jpg");
        signature.put("FFD8FFE8", "jpg");
        signature.put("49492A00", "tif");
        signature.put("4D4D002A", "tif");
        signature.put("47494638", "gif");
        signature.put("424D", "bmp");
        // XML
        signature.put("3C3F786D", "xml");
        signature.put("3C666F3A", "fo");
        signature.put("3C3F584D", "zfo");
        signature.put("7B5C7274", "rtf");

        signature.put("504B0304", "odt");
        // UTF-8 BOM
        signature.put("EFBBBF", "txt");
        // UTF-16 little-endian
        signature.put("FFFE", "txt");
        // UTF-16 big-endian
        signature.put("FEFF", "txt");

        StringBuilder sb = new StringBuilder();

        // Data shorter than four bytes yields a shorter hex string. For example, the two bytes 42
        // 4D give "424D", which still matches bmp; empty data gives "" and no match.
        for (int i = 0; i < Math.min(docData.length, 4); i++) {
            sb.append(String.format("%02X", docData[i]));
        }

        for (Map.Entry<String, String> iterator : signature.entrySet()) {

            if (sb.toString().startsWith(iterator.getKey())) {
                return iterator.getValue();
            }
        }
        return "";
    }

    /**
     * For a container, an embedded XSLT wins. Otherwise its transformation URI is looked up using
     * the container's inner XML data, and when it has neither, UnsupportedOperationException is
     * thrown. Any other document is parsed as XAdES to read its visual transform URI.
     */
    public static Optional<byte[]> getStylesheet(byte[] documentToSign) {
        if (IsvsXmlContainer.isXmlDataContainer(documentToSign)) {
            IsvsXmlContainer checker = IsvsXmlContainer.parse(documentToSign);

            if (checker.hasEmbeddedXslt()) {
                return Optional.fromNullable(checker.getEmbeddedXslt());
            } else if (checker.getTransformationUri() != null) {

                String referencedSchema = checker.getTransformationUri();

                return loadStylesheet(checker.getXmlData(), referencedSchema);
            }

            throw new UnsupportedOperationException("Schema should be embedded or referenced!");
        } else {
            String documentContent = extractDocumentContent(documentToSign);

            return loadStylesheet(documentToSign, documentContent);
        }
    }

    /**
     * The first database lookup's exceptions propagate. Only the download and the retry are
     * guarded, and a failure in either is logged as a warning and yields absent.
     */
    private static Optional<byte[]> loadStylesheet(byte[] documentToSign, String referencedSchema) {
        Optional<byte[]> xsltContent = loadXsltContent(referencedSchema);

        if (xsltContent.isPresent()) {
            return xsltContent;
        } else {
            try {
                downloadForm(documentToSign);

                return loadXsltContent(referencedSchema);
            } catch (Exception e) {
                logger.warn(e.getMessage(), e);

                return Optional.absent();
            }
        }
    }

    /**
     * Reads the form download URI from the document's XML and registers it as a UrlDocument on a
     * new FormDataModel before refresh. A malformed URI is logged and rethrown unchecked, which
     * loadStylesheet turns into absent.
     */
    public static void downloadForm(byte[] documentToSign) {
        try {
            String formDownloadURI = XmlUtil.getFormDownloadURI(documentToSign);
            UrlDocument urlDocument = new UrlDocument(new URL(formDownloadURI));

            FormDataModel form = new FormDataModel();
            form.addDocument(urlDocument);
            form.refresh();
        } catch (MalformedURLException e) {
            logger.catching(e);
            throw new RuntimeException(e);
        }
    }

    private static Optional<byte[]> loadXsltContent(String contentData) {
        try {
            // Checked exceptions from the database lookup are rethrown unchecked through
            // Throwables.propagate.
            Xslt xslt = selectXslt(AppContext.sessionHolder.getDatabase().findXslts(contentData));

            return xslt != null ? Optional.fromNullable(xslt.getXsltContent()) : Optional.<byte[]>absent();
        } catch (Exception ex) {
            throw Throwables.propagate(ex);
        }
    }

    /**
     * Returns the first record whose transform type is "HTML", otherwise the first record, and
     * null for a null or empty list. Example: for a record of another type followed by an HTML
     * record, the HTML one is returned.
     */
    private static Xslt selectXslt(List<Xslt> existingXsltItems) {
        if (existingXsltItems == null || existingXsltItems.isEmpty()) {
            return null;
        }
        for (Xslt xslt : existingXsltItems) {
            if ("HTML".equals(xslt.getTransformType())) {
                return xslt;
            }
        }
        return existingXsltItems.get(0);
    }

    public static String extractDocumentContent(byte[] data) {
        try {
            XadesSkDocument document = new XadesSkDocument(data);

            return document.getVisualTransformUri();
        } catch (SAXParseException e) {
            logger.error(e.getMessage(), e);

            throw new DortaRaUserException(app.bundles.StringBundles.signServiceResultBundle.errorInvalidDocumentFormat());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

            throw Throwables.propagate(e);
        }
    }
}
