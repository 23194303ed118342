package com.brisarex.components.swing.buttons;

import app.ui.Services;

/**
 * Defines ChangeButton button.
 */
public class ChangeButton extends CustomButton {

	/**
	 * Defines ChangeButton button.
	 */
	public ChangeButton() {
		// The caption comes from the localized action strings.
		super(Services.commonStrings.actions.change());
	}

}
