package pades;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A signed PDF document (PAdES) opened for verification or for adding a document time-stamp.
 */
public class AsicSContainer {
    private final PdfReader reader;
    private List<PdfSignatureInfo> signatures = Collections.emptyList();

    /**
     * Fails with IOException when the bytes are not a readable PDF.
     */
    public AsicSContainer(byte[] data) throws IOException {
        // The whole PDF is kept in memory by the reader.
        this.reader = new PdfReader(data);
    }

    /**
     * Reads the signature fields of the document; getSignatures is empty until this runs.
     */
    public void load() {
        // Each call builds a new list, so lists returned earlier are not updated.
        AcroFields fields = reader.getAcroFields();
        List<PdfSignatureInfo> result = new ArrayList<>();
        for (String name : fields.getSignatureNames()) {
            // One entry per signature field, in the order AcroFields returns the names.
            result.add(new PdfSignatureInfo(name, fields.getRevision(name), fields.signatureCoversWholeDocument(name)));
        }
        signatures = result;
    }

    public List<PdfSignatureInfo> getSignatures() {
        return signatures;
    }

    public PdfReader getReader() {
        return reader;
    }

    /**
     * The parsed PDF, from which the signature validators read the signatures.
     */
    public PdfReader getSignatureData() {
        // The same reader as getReader, so changes made through one are seen through the other.
        return reader;
    }
}
