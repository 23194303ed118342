package com.brisarex.components.swing;

import app.ui.Services;

import javax.swing.Action;
import javax.swing.JRadioButton;

/**
 * JRadioButton extension definition.
 */
public class BrisarexRadioButton extends JRadioButton
{
    /**
     * Creates a radio button with custom icons.
     */
    public BrisarexRadioButton()
    {
        super();
        // The icons are set after super() because the JRadioButton constructors give no way to
        // pass custom icons.
        initIcons();
    }

    /**
     * JRadioButton extension definition.
     * 
     * @param text
     *            of the JRadioButton
     */
    public BrisarexRadioButton(String text)
    {
        super(text);
        initIcons();
    }

    /**
     * JRadioButton extension definition.
     * 
     * @param action
     *            of the JRadioButton
     */
    public BrisarexRadioButton(Action action)
    {
        super(action);
        initIcons();
    }

    /**
     * JRadioButton extension definition.
     * 
     * @param text
     *            of the JRadioButton
     * @param selected
     *            indicates whether the radiobutton is selected or not
     */
    public BrisarexRadioButton(String text, boolean selected)
    {
        super(text, selected);
        initIcons();
    }
    
    /**
     * Initializes icons of the radiobutton.
     */
    private void initIcons()
    {
        // Called after the super constructor in every constructor, so every radio button gets both
        // icons whatever constructor was used.
        setIcon(Services.icons.radioUnselectedIcon());
        setSelectedIcon(Services.icons.radioSelectedIcon());
    }
}
