/*
 * Defines two tree columns for a SignatureAttributeModel tree. One shows each row's SignatureEntry
 * with an icon taken from its validation status. The other shows the model's payload text with an
 * icon chosen by attribute type. Both renderers pass a string rather than the node object to
 * DefaultTreeCellRenderer and then replace the icon that the superclass picked.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableColumns.TreeColumn;
import com.brisarex.dortara.app.implementations.models.SignatureAttributeModel;
import com.brisarex.dortara.app.implementations.models.SignatureAttributeModel.SignatureEntry;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import app.ui.Services;

class SignatureAttributeColumns {

	/**
	 * Column whose value is the row's SignatureEntry; its renderer shows that entry's text.
	 */
	public static class AttributeGroupColumn extends TreeColumn<SignatureAttributeModel, SignatureEntry> {

		public AttributeGroupColumn() {
			super("", 100);
			// Field initializers run before the constructor body, so treeRenderer already exists
			// here even though it is declared below.
			treeRenderer.setOpenIcon(Services.icons.bubleIcon16());
			treeRenderer.setClosedIcon(Services.icons.bubleIcon16());
			treeRenderer.setLeafIcon(Services.icons.bubleIcon16());
		}

		@Override
		public SignatureEntry getValue(SignatureAttributeModel data) {
			return data.getEntry();
		}

		@Override
		public TreeCellRenderer getTreeRenderer() {
			return treeRenderer;
		}

		private final DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				// Entries get the icon from UiUtils.statusIcon for their validationStatus,
				// replacing the bubble icon that the superclass set for the node's open, closed or
				// leaf state.
				if (value instanceof SignatureEntry) {
					Icon icon = UiUtils.statusIcon(((SignatureEntry) value).validationStatus, false);
					// The cast holds because DefaultTreeCellRenderer is a JLabel and returns
					// itself as the component.
					JLabel component = (JLabel) super.getTreeCellRendererComponent(tree, value.toString(), sel, expanded, leaf, row, hasFocus);
					component.setIcon(icon);
					return component;
				} else {
					// Nodes that are not entries keep the bubble icon configured in the
					// constructor.
					return super.getTreeCellRendererComponent(tree, value.toString(), sel, expanded, leaf, row, hasFocus);
				}
			}
		};

	}

	/**
	 * Column whose value is the model itself, so the renderer can read both its type and its
	 * payload.
	 */
	public static class AttributeColumn extends TreeColumn<SignatureAttributeModel, SignatureAttributeModel> {

		public AttributeColumn() {
			super("", 100);
		}

		@Override
		public SignatureAttributeModel getValue(SignatureAttributeModel data) {
			return data;
		}

		@Override
		public TreeCellRenderer getTreeRenderer() {
			return treeRenderer;
		}

		private final TreeCellRenderer treeRenderer = new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				if (value instanceof SignatureAttributeModel) {
					SignatureAttributeModel model = (SignatureAttributeModel) value;
					ImageIcon icon = null;
					// Each known attribute type maps to one 16-pixel icon; for any other type icon
					// stays null, and setIcon(null) clears the icon the superclass had set.
					switch (model.getType()) {
					case VALIDITY:
						icon = Services.icons.tickIcon16();
						break;
					case CREDIBILITY:
						icon = Services.icons.shieldIcon16();
						break;
					case DATE:
						icon = Services.icons.clockIcon16();
						break;
					case COMMITMENT:
						icon = Services.icons.penIcon16();
						break;
					case PLACE:
						icon = Services.icons.homeIcon16();
						break;
					case CRL:
						icon = Services.icons.crlIcon16();
						break;
					case POLICY:
						icon = Services.icons.policyIcon16();
						break;
					default:
						break;
					}
					// The payload text is trimmed, so surrounding whitespace in the payload does
					// not appear in the tree.
					JLabel component = (JLabel) super.getTreeCellRendererComponent(tree, model.getPayload().toString().trim(), sel, expanded, leaf, row, hasFocus);
					component.setIcon(icon);
					return component;
				} else {
					// Other node values are shown by their toString with the default tree icons,
					// since no icons were configured for this renderer.
					return super.getTreeCellRendererComponent(tree, value.toString(), sel, expanded, leaf, row, hasFocus);
				}
			}
		};

	}
}
