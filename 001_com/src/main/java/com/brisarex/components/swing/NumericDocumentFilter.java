/*
 * Rejects any edit to a Swing document whose resulting text would not parse as an int or would
 * fall outside optional inclusive bounds. Each of insertString, replace and remove builds the
 * whole text as it would look after the edit and tests it with isValidNumber. Only a passing edit
 * is handed to the bypass; a failing one is dropped silently. Bounds start absent, and setBounds
 * affects only later edits.
 */
package com.brisarex.components.swing;

import com.google.common.base.Optional;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

class NumericDocumentFilter extends DocumentFilter
{
    /**
     * Absent means any text that parses as an int is accepted.
     */
    private Optional<NumericTextField.NumericBounds> bounds = Optional.absent();

    public void setBounds(NumericTextField.NumericBounds newBounds)
    {
        // Replaces any earlier bounds without rechecking the current text; Guava's Optional.of
        // throws on null.
        this.bounds = Optional.of(newBounds);
    }

    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {

        Document doc = fb.getDocument();
        StringBuilder sb = new StringBuilder();
        sb.append(doc.getText(0, doc.getLength()));
        // Candidate text after the insert, e.g. inserting "5" at offset 1 of "12" gives "152".
        sb.insert(offset, string);

        if (isValidNumber(sb.toString()))
        {
            super.insertString(fb, offset, string, attr);
        }
    }

    private boolean isValidNumber(String text)
    {
        try
        {
            // Empty text is rejected, so the last digit cannot be deleted: removing "7" from "7"
            // gives "" and the remove is dropped.
            if ("".equals(text))
            {
                return false;
            }
            // parseInt accepts a leading sign, so "-5" passes but "-" alone fails; values beyond
            // int range throw and are rejected.
            Integer value = Integer.parseInt(text);
            if (!bounds.isPresent())
            {
                return true;
            }
            // Inclusive at both ends: with bounds 1..10, "10" passes and "11" does not.
            return value >= bounds.get().getMin() && value <= bounds.get().getMax();
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
    }

    @Override
    public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {

        Document doc = fb.getDocument();

        StringBuilder sb = new StringBuilder();

        sb.append(doc.getText(0, doc.getLength()));

        // Candidate text after the replace, e.g. replacing 2 characters at offset 0 of "123" with
        // "9" gives "93".
        sb.replace(offset, offset + length, text);

        if (isValidNumber(sb.toString()))
        {
            super.replace(fb, offset, length, text, attrs);
        }
    }

    @Override
    public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {

        Document doc = fb.getDocument();

        StringBuilder sb = new StringBuilder();

        sb.append(doc.getText(0, doc.getLength()));

        // Candidate text after the delete, checked like the others, so a removal that leaves a
        // non-number is refused.
        sb.delete(offset, offset + length);

        if (isValidNumber(sb.toString()))
        {
            super.remove(fb, offset, length);
        }
    }

}
