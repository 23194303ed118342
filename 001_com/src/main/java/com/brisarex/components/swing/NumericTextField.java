/*
 * Single-line text field whose document accepts only edits that leave a parseable int, optionally
 * bounded, by installing one NumericDocumentFilter. setNumberBounds passes inclusive limits to
 * that filter.
 */
package com.brisarex.components.swing;

import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

public class NumericTextField extends JTextField
{

    private final NumericDocumentFilter valueFilter = new NumericDocumentFilter();

    public NumericTextField()
    {
        super();
        // The cast relies on the field's default document being a PlainDocument.
        PlainDocument doc = (PlainDocument) this.getDocument();
        doc.setDocumentFilter(valueFilter);
    }

    /**
     * min <= max is not checked; the limits apply only to later edits.
     */
    public void setNumberBounds(int min, int max)
    {
        valueFilter.setBounds(new NumericBounds(min, max));
    }

    public static class NumericBounds
    {
        private final int min;
        private final int max;

        public NumericBounds(int valueMin, int valueMax)
        {
            this.min = valueMin;
            this.max = valueMax;
        }

        public int getMin()
        {
            return min;
        }

        public int getMax()
        {
            return max;
        }
    }

}
