/*
 * Renders each list entry, which must be a SignatureVerificationModel, as the default list label
 * plus an icon that UiUtils.statusIcon picks from its signature status.
 */
package com.brisarex.dortara.app.implementations.views;

import com.brisarex.dortara.app.implementations.models.SignatureVerificationModel;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class SignatureStatusCellRenderer extends DefaultListCellRenderer {

	public SignatureStatusCellRenderer() {}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		JLabel renderComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
				cellHasFocus);
		// Any other value type makes this cast throw a ClassCastException, and a null entry fails
		// at getSignatureStatus.
		SignatureVerificationModel svm = (SignatureVerificationModel) value;
		renderComponent.setIcon(UiUtils.statusIcon(svm.getSignatureStatus().getSignatureStatus(), false));
		return renderComponent;
	}
}
