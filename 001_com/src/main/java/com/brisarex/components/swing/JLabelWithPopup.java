package com.brisarex.components.swing;

import app.ui.Services;

import com.brisarex.dortara.app.utils.SwingEventHandlers;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Extension of simple label with a popup menu that allows copying the label's text to the system clipboard.
 */
public class JLabelWithPopup extends JLabel
{

	private JPopupMenu popupMenu;

	/**
	 * @see javax.swing.JLabel#JLabel(String, Icon, int)
	 */
	public JLabelWithPopup(String text, Icon icon, int horizontalAlignment)
	{
		super(text, icon, horizontalAlignment);
		customInitComponents();
	}

	/**
	 * @see javax.swing.JLabel#JLabel(String, int)
	 */
	public JLabelWithPopup(String text, int horizontalAlignment)
	{
		super(text, horizontalAlignment);
		customInitComponents();
	}

	/**
	 * @see javax.swing.JLabel#JLabel(String)
	 */
	public JLabelWithPopup(String text)
	{
		super(text);
		customInitComponents();
	}

	/**
	 * @see javax.swing.JLabel#JLabel(Icon, int)
	 */
	public JLabelWithPopup(Icon image, int horizontalAlignment)
	{
		super(image, horizontalAlignment);
		customInitComponents();
	}

	/**
	 * @see javax.swing.JLabel#JLabel(Icon)
	 */
	public JLabelWithPopup(Icon image)
	{
		super(image);
		customInitComponents();
	}

	/**
	 * @see javax.swing.JLabel#JLabel()
	 */
	public JLabelWithPopup()
	{
		super();
		customInitComponents();
	}

	/**
	 * Programmatic components initialization for custom coded part of this panel.
	 */
	private void customInitComponents()
	{
		// Every constructor calls this method, so each label gets its own popup menu with a single
		// copy item.
		popupMenu = new JPopupMenu();
		JMenuItem copyItem = new JMenuItem(Services.commonStrings.actions.copy());

		SwingEventHandlers.addButtonActionListener(copyItem, actionEvent -> {
			// The text is read when the item is chosen, not when the menu is built, so the copied
			// value follows later setText calls.
			String path = JLabelWithPopup.this.getText();
			// Passing null as the clipboard owner means no notification arrives when another
			// program replaces the contents.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(path), null);
		});

		popupMenu.add(copyItem);

		setComponentPopupMenu(popupMenu);
	}
}
