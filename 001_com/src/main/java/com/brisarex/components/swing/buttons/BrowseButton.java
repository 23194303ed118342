package com.brisarex.components.swing.buttons;

import app.ui.Services;

/**
 * Defines BrowseButton button. This button is used for opening file browser.
 */
public class BrowseButton extends CustomButton {

	/**
	 * Defines BrowseButton button. This button is used for opening file browser.
	 */
	public BrowseButton() {
		// The ellipsis marks that the button opens a further dialog.
		super(Services.commonStrings.actions.browse() + "...");
	}

}
