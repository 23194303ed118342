package com.brisarex.components.swing.buttons;

import app.ui.Services;

/**
 * Defines CloseButton button.
 */
public class CloseButton extends CustomButton {

	/**
	 * Defines CloseButton button.
	 */
	public CloseButton() {
		super(Services.commonStrings.buttons.close());
	}

	/**
	 * Overrides setText method so the button always shows the close caption regardless of the given text.
	 * 
	 * @param text
	 *            title of the button.
	 */
	@Override
	public void setText(String text) {
		// Ignores the argument so callers, for example an Action, cannot change the caption.
		super.setText(Services.commonStrings.buttons.close());
	}

}
