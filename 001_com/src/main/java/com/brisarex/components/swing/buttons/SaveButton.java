package com.brisarex.components.swing.buttons;

import app.ui.Services;

/**
 * Defines SaveButton button.
 */
public class SaveButton extends CustomButton {

	/**
	 * Defines SaveButton button.
	 */
	public SaveButton() {
		// The caption comes from the localized action strings.
		super(Services.commonStrings.actions.save());
	}

}
