/*
 * Lets a table of signature presets be edited and extended through a ProfileEditorController
 * dialog. showDetails opens the dialog on the selected row and, when the dialog returns a result,
 * writes it back into that same row of the model, which it casts to CertificateList. loadItems
 * opens the same dialog on a fresh SignProfileModel and hands back zero or one item.
 */
package app.settings.controllers;

import com.brisarex.components.table.TableMvcController;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.settings.models.SignProfileModel;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;

import java.awt.Component;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import tables.CertificateList;

public class PresetTableController extends TableMvcController<SignatureSettingsInterface> {

    @Override
    public void showDetails() {
        // With no row selected the call does nothing.
        if (getSelectedItem() != null) {
            SignatureSettingsInterface selectedItem = getSelectedItem();
            SignModeDialogController editor = (SignModeDialogController) new ProfileEditorController(selectedItem, this, false)
                    .setParent(UiUtils.getParentWindow((Component) getView())).run();
            Optional<SignatureSettingsInterface> result = editor.getResult();
            if (result.isPresent()) {
                ((CertificateList) getModel()).setItemAt(getView().getSelectedRow(), result.get());
            }
        }
    }

    @Override
    protected List<SignatureSettingsInterface> loadItems() throws Exception {
        // Unlike showDetails, this calls prepare() before run() and sets no parent window for the
        // dialog.
        SignModeDialogController editor = (SignModeDialogController) new ProfileEditorController(new SignProfileModel(), this, true).prepare().run();
        Optional<SignatureSettingsInterface> result = editor.getResult();
        if (result.isPresent()) {
            return Arrays.asList(result.get());
        } else {
            // With no result an empty list is returned rather than null.
            return new LinkedList<>();
        }
    }

}
