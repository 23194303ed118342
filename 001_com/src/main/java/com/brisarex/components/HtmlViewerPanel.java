/*
 * Renders a fixed HTML string in a read-only editor pane and opens activated links in the system
 * browser. showInDialog wraps such a panel as the detail part of a MessageBoxPanel with an empty
 * message, which makes that dialog drop its message label and show only the HTML.
 */
package com.brisarex.components;

import com.brisarex.components.actionspanel.ActionsPanel;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlViewerPanel extends JPanel {
	private final String htmlPage;

	public HtmlViewerPanel(String htmlPage) {
		this.htmlPage = htmlPage;

		HTMLEditorKit htmlKit = new HTMLEditorKit();
		JEditorPane editorPane = new JEditorPane();
		editorPane.setEditable(false);
		editorPane.setEditorKit(htmlKit);
		editorPane.setDocument(htmlKit.createDefaultDocument());
		editorPane.setText(this.htmlPage);

		editorPane.addHyperlinkListener(e -> {
			try {
				// Only clicks are acted on; hover enter and exit events are ignored. Any exception
				// while opening the link is rethrown unchecked on the event thread.
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
					Desktop.getDesktop().browse(e.getURL().toURI());
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		// The pane takes the panel's background so the HTML blends in with the surrounding dialog.
		editorPane.setBackground(getBackground());

		this.setLayout(new BorderLayout());
		this.add(editorPane, BorderLayout.CENTER);
	}

	public static void showInDialog(String title, ImageIcon icon, HtmlViewerPanel htmlPanel, Dimension dialogSize) {
		MessageBoxPanel panel = new MessageBoxPanel(new ActionsPanel(true), title, "", htmlPanel, icon) {
			// Overrides the base class's null size so the dialog opens at the size the caller
			// gives.
			@Override
			public Dimension getWindowSize() {
				return dialogSize;
			}
		};

		panel.showWindow(true, null);
	}
}
