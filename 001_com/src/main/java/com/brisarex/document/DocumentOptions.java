package com.brisarex.document;

/**
 * Result of a document content check: whether it passed and whether its structure is valid, plus
 * accumulated message text.
 */
public class DocumentOptions {

    private boolean passed;
    private boolean structureValid;
    private String text;

    public DocumentOptions(boolean passed, boolean structureValid, String text) {
        this.passed = passed;
        this.structureValid = structureValid;
        this.text = text;
    }

    /**
     * Text starts empty so appendText adds no leading separator.
     */
    public DocumentOptions(boolean passed, boolean structureValid) {
        this.passed = passed;
        this.structureValid = structureValid;
        this.text = "";
    }

    public boolean isPassed() {
        return passed;
    }

    public boolean isStructureValid() {
        return structureValid;
    }

    /**
     * The document passed its check; the first constructor flag carries this result.
     */
    public boolean isValid() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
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
