/*
 * Shows a certificate file table in a modal window, using the document panel and a certificate
 * file controller, and only one such window is registered at a time. The public constructor builds
 * and reloads a CertificateTableModel, while the protected one takes any certificate list and
 * leaves loading to the caller. Opening registers the component with the shared instance manager
 * until its window closes, and a call while one is registered just makes that window visible.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.WindowDialogs;
import com.brisarex.components.actionspanel.SubpanelComponentAdapter;
import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.UiUtils;
import app.controllers.CertificateFileTableController;
import app.ui.Services;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.app.implementations.models.CertificateTableModel;
import tables.CertificateList;

import java.awt.Component;
import java.awt.Window;

public class ListWindowComponent extends TableComponent<
        CertificateList<CertificateModel>,
        TablePanel<CertificateFileTableController>,
        CertificateFileTableController> {

    /**
     * Does not load the given model, unlike the public constructor.
     */
    protected ListWindowComponent(CertificateList<CertificateModel> model) {
        super(model, new DocumentTablePanel(), new CertificateFileTableController());
    }

    public ListWindowComponent() {
        // The model is then reloaded through a cast back to CertificateTableModel, because
        // getModel() is typed as the general certificate list.
        super(new CertificateTableModel(), new DocumentTablePanel(), new CertificateFileTableController());
        ((CertificateTableModel) getModel()).reload();
    }

    // Opens a single window instance; if one is already open it is brought back to view
    @Override
    public ListWindowComponent openWindow(Window parent) {
        if (!AppContext.instancesManager.getFirstObject(ListWindowComponent.class).isPresent()) {
            // Registration comes first, so the onClose handler removes exactly this instance and
            // later calls see the window as open.
            AppContext.instancesManager.addObject(this);
            WindowDialogs.Builder adapter = new SubpanelComponentAdapter(getView()).toWindowAdapter()
                    .parent(parent)
                    .position(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT)
                    .size(UiUtils.GoldenRatio.goldenSizeDefault(800));
            adapter.title(app.bundles.StringBundles.windowsTitlesBundle.windowTitle())
                    .modal()
                    .onClose(e -> AppContext.instancesManager.removeObject(this))
                    .show();
        } else {
            // This instance is neither shown nor registered here; the registered one's view is
            // followed up to its window instead.
            Window window = UiUtils.getParentWindow((Component) AppContext.instancesManager.getFirstObject(ListWindowComponent.class).get().getView());
            window.setVisible(true);
        }

        return this;
    }

}
