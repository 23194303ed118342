/*
 * Shows a CRL table in a modal window, and only one such window is registered at a time. The
 * component registers itself with the shared instance manager before showing and removes itself
 * when the window closes. A later call made while one is registered only makes that window visible
 * again.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.WindowDialogs;
import com.brisarex.components.actionspanel.SubpanelComponentAdapter;
import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.UiUtils;
import app.controllers.CrlTableController;
import app.ui.Services;
import com.brisarex.dortara.app.implementations.models.CrlTableModel;

import java.awt.Component;
import java.awt.Window;

public class DetailWindowComponent extends TableComponent<
        CrlTableModel,
        TablePanel,
        CrlTableController> {

    public DetailWindowComponent() {
        super(new CrlTableModel(), new ItemTablePanel(), new CrlTableController());
        // Loads the rows at construction, before any window is shown.
        getModel().reload();
    }

    // Opens a single window instance; if one is already open it is brought back to view
    @Override
    public DetailWindowComponent openWindow(Window parent) {

        if (!AppContext.instancesManager.getFirstObject(DetailWindowComponent.class).isPresent()) {
            // Registering before show() means that, while this window is open, further calls find
            // this instance and take the else branch.
            AppContext.instancesManager.addObject(this);
            WindowDialogs.Builder adapter = new SubpanelComponentAdapter(getView()).toWindowAdapter()
                    .size(UiUtils.GoldenRatio.goldenSizeDefault(800))
                    .parent(parent)
                    .position(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT);
            adapter.title(app.bundles.StringBundles.windowsTitlesBundle.detailTitle())
                    .modal()
                    .onClose(e -> AppContext.instancesManager.removeObject(this))
                    .show();
        } else {
            // Follows the registered component's view up to its enclosing window. The instance
            // this call was made on is neither shown nor registered.
            Window window = UiUtils.getParentWindow((Component) AppContext.instancesManager.getFirstObject(DetailWindowComponent.class).get().getView());
            window.setVisible(true);
        }

        return this;
    }

}
