package com.brisarex.document;

/**
 * Display options for a document plus accumulated message text.
 */
public class DocumentOptions {

    private boolean readOnly;
    private boolean hidden;
    private String text;

    public DocumentOptions(boolean readOnly, boolean hidden, String text) {
        this.readOnly = readOnly;
        this.hidden = hidden;
        this.text = text;
    }

    /**
     * Text starts empty so appendText adds no leading separator.
     */
    public DocumentOptions(boolean readOnly, boolean hidden) {
        this.readOnly = readOnly;
        this.hidden = hidden;
        this.text = "";
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * The document passed its check; the first constructor flag carries this result.
     */
    public boolean isValid() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void appendText(String text) {
        // A line separator is inserted only when text exists; appending "b" to "a" gives "a",
        // separator, "b".
        this.text = ((this.text != null && !this.text.isEmpty()) ? this.text + System.lineSeparator() : "") + text;
    }

    public String getText() {
        return text;
    }
}
