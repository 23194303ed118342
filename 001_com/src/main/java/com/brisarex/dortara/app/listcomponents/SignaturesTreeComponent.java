/*
 * Shows signature attributes as a tree, with each signature as a node directly under the root and
 * attribute groups and attributes as its columns. The panel reports selection changes to a
 * listener that can be set at any time. It remembers the identifier of the last signature
 * reported, so moving within the same signature sends nothing.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableColumns;
import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.views.TreePanel;
import com.brisarex.dortara.app.implementations.models.SignatureAttributeModel;
import com.brisarex.dortara.app.implementations.models.SignatureAttributeTableModel;
import app.documents.Document2;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.function.Consumer;

public class SignaturesTreeComponent extends TableComponent<SignatureAttributeTableModel, SignaturesTreeComponent.SignaturesTreePanel, EmptyTableColumns> {

    public SignaturesTreeComponent() {
        super(new SignatureAttributeTableModel(), new SignaturesTreePanel(), new EmptyTableColumns());
    }

    public static class SignaturesTreePanel extends TreePanel<EmptyTableColumns> {
        /**
         * Null until set; selection events are ignored while it is null.
         */
        private Consumer<Document2> documentListener;
        /**
         * Identifier of the last signature reported; it starts as null, so the first selected
         * signature is always reported once a listener is set.
         */
        private String prevSelectedSignatureId = null;

        public void setSignatureSelectionListener(Consumer<Document2> listener) {
            this.documentListener = listener;
        }

        public SignatureAttributeModel.SignatureEntry getSelectedSignature() {
            try {
                // Element 1 of the selection path is the node directly under the root, so
                // selecting a node deeper inside a signature still yields that signature. With no
                // selection, the NullPointerException is caught and null is returned.
                return (SignatureAttributeModel.SignatureEntry) getMainTree().getSelectionPath().getPath()[1];
            } catch (NullPointerException e) {
                return null;
            }
        }

        public SignatureAttributeModel.SignatureEntry getFirstSignature() {
            try {
                // Row 1 is the first row after the root row; when no path exists for it, the
                // NullPointerException is caught and null is returned.
                return (SignatureAttributeModel.SignatureEntry) getMainTree().getPathForRow(1).getPath()[1];
            } catch (NullPointerException e) {
                return null;
            }
        }

        @Override
        public void setController(EmptyTableColumns controller) {
            super.setController(controller);
            // Registered on the controller each time one is set, and it reads the tree's current
            // selection when the event arrives.
            controller.addSelectionListener(e -> {
                SignatureAttributeModel.SignatureEntry signature = getSelectedSignature();
                // Fires only when a listener is set, a signature is selected and that signature
                // differs from the last one reported; moving between attributes of one signature
                // sends nothing.
                if (documentListener != null && signature != null && !signature.identifier.equals(prevSelectedSignatureId)) {
                    try {
                        // The listener is given null rather than a document, so it learns only
                        // that the selected signature changed.
                        documentListener.accept(null);
                    } finally {
                        // finally records the identifier even if the listener throws, so the same
                        // signature does not trigger it again.
                        prevSelectedSignatureId = signature.identifier;
                    }
                }
            });
        }

        private final static List<TableColumns.TableColumn> COLUMNS = ImmutableList.of(new SignatureAttributeColumns.AttributeGroupColumn(), new SignatureAttributeColumns.AttributeColumn());

        public SignaturesTreePanel() {
            // Both column arguments come from the shared COLUMNS list, and paging and toolbar are
            // hidden so the panel shows only the tree.
            super(COLUMNS, COLUMNS.get(0), COLUMNS.get(1));
            paging.hide();
            toolbar.hide();
        }
    }

}
