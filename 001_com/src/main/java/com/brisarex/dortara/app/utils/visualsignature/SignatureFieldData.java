/*
 * Pairs a label string with a list of signature fields, keeping the given list reference itself
 * rather than a copy.
 */
package com.brisarex.dortara.app.utils.visualsignature;

import java.util.List;

public class SignatureFieldData {
    private final String label;
    private final List<SignatureField> fields;

    public SignatureFieldData(String label, List<SignatureField> fields) {
        this.label = label;
        this.fields = fields;
    }

    public String getLabel() {
        return label;
    }

    public List<SignatureField> getFields() {
        return fields;
    }
}
