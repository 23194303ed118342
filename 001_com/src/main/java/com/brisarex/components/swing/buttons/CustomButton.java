package com.brisarex.components.swing.buttons;

import com.brisarex.dortara.app.utils.UiUtils;

import javax.swing.JButton;

/**
 * Base of the application's standard buttons: a button with the default font and the given
 * caption.
 */
public class CustomButton extends JButton {

  public CustomButton() {
    setFont(UiUtils.defaultFont.get());
  }

  public CustomButton(String text) {
    // The no-argument constructor runs first, so the default font is set before the caption.
    this();
    setText(text);
  }
}
