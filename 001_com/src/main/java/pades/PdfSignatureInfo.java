package pades;

/**
 * One signature field of a PDF: its name and the document revision it signs.
 */
public class PdfSignatureInfo {
    private final String name;
    private final int revision;
    /**
     * False when the document has later revisions than the one this signature signs, such as a
     * later signature.
     */
    private final boolean coversWholeDocument;

    public PdfSignatureInfo(String name, int revision, boolean coversWholeDocument) {
        this.name = name;
        this.revision = revision;
        this.coversWholeDocument = coversWholeDocument;
    }

    public String getName() {
        return name;
    }

    public int getRevision() {
        return revision;
    }

    public boolean isCoversWholeDocument() {
        return coversWholeDocument;
    }
}
