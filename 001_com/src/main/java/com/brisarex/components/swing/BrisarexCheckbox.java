package com.brisarex.components.swing;

import app.ui.Services;

import javax.swing.Action;
import javax.swing.JCheckBox;

/**
 * Checkbox component with custom icons.
 */
public class BrisarexCheckbox extends JCheckBox
{
    /**
     * Creates a checkbox with custom icons.
     */
    public BrisarexCheckbox()
    {
        super();
        // The icons are set after super() because the JCheckBox constructors give no way to pass
        // custom icons.
        initIcons();
    }

    /**
     * Creates a checkbox with custom icons.
     * 
     * @param text
     *            of the checkbox
     */
    public BrisarexCheckbox(String text)
    {
        super(text);
        initIcons();
    }

    /**
     * Creates a checkbox with custom icons.
     * 
     * @param action
     *            action of the checkbox
     */
    public BrisarexCheckbox(Action action)
    {
        super(action);
        initIcons();
    }

    /**
     * Creates a checkbox with custom icons.
     * 
     * @param text
     *            of the checkbox
     * @param selected
     *            indicates whether the checkbox is selected
     */
    public BrisarexCheckbox(String text, boolean selected)
    {
        super(text, selected);
        initIcons();
    }

    /**
     * Initializes icons of the checkbox button.
     */
    private void initIcons()
    {
        // Called after the super constructor in every constructor, so all four ways of building
        // the checkbox end up with the same unselected and selected icons from the shared icon
        // service.
        setIcon(Services.icons.checkboxUncheckedIcon());
        setSelectedIcon(Services.icons.checkboxCheckedIcon());
    }
}
