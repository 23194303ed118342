package com.brisarex.components.swing.buttons;

import app.ui.Services;

/**
 * Definition of OK button.
 */
public class OkButton extends CustomButton {

	/**
	 * Definition of OK button.
	 */
	public OkButton() {
		// The caption comes from the localized button strings.
		super(Services.commonStrings.buttons.ok());
	}

}
