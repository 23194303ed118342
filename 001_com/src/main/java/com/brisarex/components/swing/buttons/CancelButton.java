package com.brisarex.components.swing.buttons;

import app.ui.Services;

/**
 * Defines CancelButton button.
 */
public class CancelButton extends CustomButton {

	/**
	 * Defines CancelButton button.
	 */
	public CancelButton() {
		// The caption comes from the localized button strings.
		super(Services.commonStrings.buttons.cancel());
	}

}
