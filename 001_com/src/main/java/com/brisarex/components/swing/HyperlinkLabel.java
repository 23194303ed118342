package com.brisarex.components.swing;

import com.brisarex.common.QConstants;

import org.jdesktop.swingx.JXHyperlink;

/**
 * Components that act as hyperlinks.
 */
public class HyperlinkLabel extends JXHyperlink
{
    /**
     * Components that act as hyperlinks.
     */
    public HyperlinkLabel()
    {
        super();
        // The same colour is used for foreground, unclicked and clicked, so the link never changes
        // colour after it has been visited.
        setForeground(QConstants.PRIMARY_RED);
        setUnclickedColor(QConstants.PRIMARY_RED);
        setClickedColor(QConstants.PRIMARY_RED);
    }

    /**
     * Components that act as hyperlinks.
     * 
     * @param text
     *            set as title and initial title
     */
    public HyperlinkLabel(String text)
    {
        // Chains to the no-argument constructor so the colours are set before the text.
        this();
        setText(text);
    }
}
