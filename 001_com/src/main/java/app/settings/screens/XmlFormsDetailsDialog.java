/*
 * Shows the XML forms list as one frame at a time. show registers this binding in
 * AppContext.instancesManager before building the window and removes it when the window closes. A
 * later call while one is registered only makes the existing window visible again. The window is
 * sized by a golden-ratio helper and centred on the parent, and the split-pane divider is set from
 * the panel's preferred height.
 */
package app.settings.screens;

import app.bundles.StringBundles;
import app.settings.controllers.XmlFormsDetailsController;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.builder.PanelWindowBuilder;
import com.brisarex.components.mvcpattern.MvcBinder;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.dortara.app.settings.models.SelectedItemModel;
import com.brisarex.dortara.app.settings.views.XmlFormsDetailsListPanel;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Window;

@SuppressWarnings("serial")
public class XmlFormsDetailsDialog
        extends MvcBinding<SelectedItemModel, XmlFormsDetailsListPanel, XmlFormsDetailsController> {

    public XmlFormsDetailsDialog() {
        super(new SelectedItemModel(), new XmlFormsDetailsListPanel(), new XmlFormsDetailsController());
    }

    public XmlFormsDetailsDialog show(Window parent) {
        // Registering before the window is built means the close listener added below always has
        // this instance to remove.
        if (AppContext.instancesManager.getFirstObject(XmlFormsDetailsDialog.class).isPresent() == false) {
            AppContext.instancesManager.addObject(this);
            PanelWindowBuilder builder = PanelToWindowAdapter.defaults().withComponent(this.getView3())
                    .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.FRAME)
                    .setDefaultCloseOperation2(UiUtils.GoldenRatio.goldenSizeCompact(732))
                    .centerOnScreen(parent)
                    .withPosition(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT)
                    .createWindow(true);

            PanelToWindowAdapter adapter = builder.withTitle(app.bundles.StringBundles.windowsTitlesBundle.xmlFormsListWindowTitle()).build()
                    .addCloseListener(e -> AppContext.instancesManager.removeObject(this));
            // The divider goes at the preferred height divided by 1.618, rounded: a height of 500
            // pixels gives 309.
            getView3().getSplitPane().setDividerLocation(
                    (int) Math.round(getView3().getSplitPane().getPreferredSize().height / 1.618));

            adapter.show();
        } else {
            // Reuses the registered dialog's window. show still returns this new instance, which
            // never gets a window of its own.
            Window dialog = UiUtils.getParentWindow(
                    AppContext.instancesManager.getFirstObject(XmlFormsDetailsDialog.class).get().getView3());
            dialog.setVisible(true);
        }
        return this;
    }

    @Override
    public MvcBinder showInWindow(Window parent) {
        return show(parent);
    }

}
