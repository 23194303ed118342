package com.brisarex.components.swing;

import com.brisarex.dortara.app.utils.ErrorReporter;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Components that act as hyperlinks. Designed for opening a URL actions.
 */

public class HyperlinkUrlLabel extends HyperlinkLabel {

	/**
	 * Components that act as hyperlinks. Designed for opening a URL actions.
	 */
	public HyperlinkUrlLabel() {
		this("");
	}

	/**
	 * Components that act as hyperlinks. Designed for opening a URL actions.
	 * 
	 * @param text
	 *            of the label and target URL at the same time
	 */
	public HyperlinkUrlLabel(String text) {
		super(text);
		addActionListener((java.awt.event.ActionEvent e) -> {
			// On platforms without Desktop support the click does nothing and no error is shown.
			if (Desktop.isDesktopSupported()) {
				try {
					// The URL is read from the label text at click time, so a later setText also
					// changes the link target. Text that is not a valid URI, such as the empty
					// default, goes to the error dialog.
					URI uri = new URI(((HyperlinkUrlLabel) e.getSource()).getText());
					Desktop.getDesktop().browse(uri);
				} catch (URISyntaxException | IOException ex) {
					ErrorReporter.showError(this, ex);
				}
			}
		});
	}

}
