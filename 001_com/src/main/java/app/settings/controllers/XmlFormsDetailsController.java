/*
 * Drives the details panel for XML form entries. Selections from the schema file table arrive
 * through selectionChanged, are cast to EntitySettingsInterface and stored in the
 * SelectedItemModel, which then notifies its listeners. Both activate and deactivate only close
 * the window that contains the view.
 */
package app.settings.controllers;

import com.brisarex.components.mvcpattern.BasicMvcController;
import com.brisarex.dortara.app.settings.interfaces.EntitySettingsInterface;
import com.brisarex.dortara.app.settings.models.SelectedItemModel;
import com.brisarex.dortara.app.settings.views.XmlFormsDetailsListPanel;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Component;

import app.documents.ViewLifecycle;
import tables.SelectionChangeListener;

public class XmlFormsDetailsController	extends	BasicMvcController<SelectedItemModel, XmlFormsDetailsListPanel> implements
                                                                                                           ViewLifecycle, SelectionChangeListener {

    public void applySelection(EntitySettingsInterface selectedItem) {
        getModel().setSelected(selectedItem);
        // Listeners are notified after setSelected, so they see the new value.
        getModel().notifyListeners();
    }

    @Override
    public void activate() {
        UiUtils.closeContainingWindow((Component) getView());
    }

    @Override
    public void deactivate() {
        UiUtils.closeContainingWindow((Component) getView());
    }

    @Override
    public void selectionChanged(Object selected) {
        // Any selected object must be an EntitySettingsInterface or the cast throws
        // ClassCastException; null passes through as null.
        EntitySettingsInterface selectedItem = (EntitySettingsInterface)selected;
        applySelection(selectedItem);
    }
}
