/*
 * Opens the XML forms import panel in a new frame, titled from the window titles bundle and
 * centred on the parent. Unlike the details dialog, nothing keeps track of open instances, so each
 * call to show opens another window.
 */
package app.settings.screens;

import app.bundles.StringBundles;
import app.settings.controllers.XmlFormsImportController;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.builder.PanelWindowBuilder;
import com.brisarex.components.mvcpattern.MvcBinder;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.dortara.app.settings.interfaces.SettingsListInterface;
import com.brisarex.dortara.app.settings.models.FormDataModel;
import com.brisarex.dortara.app.settings.views.XmlFormsImportSettingsPanel;

import java.awt.Window;

@SuppressWarnings("serial")
public class XmlFormsImportDialog
        extends MvcBinding<SettingsListInterface, XmlFormsImportSettingsPanel, XmlFormsImportController> {

    public XmlFormsImportDialog() {
        super(new FormDataModel(), new XmlFormsImportSettingsPanel(), new XmlFormsImportController());
    }

    public XmlFormsImportDialog show(Window parent) {
        PanelWindowBuilder builder = PanelToWindowAdapter.defaults().withComponent(getView3())
                .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.FRAME)
                .centerOnScreen(parent).withPosition(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT);

        PanelToWindowAdapter adapter = builder.withTitle(app.bundles.StringBundles.windowsTitlesBundle.xmlFormsImportWindowTitle()).build();
        adapter.show();
        return this;
    }

    @Override
    public MvcBinder showInWindow(Window parent) {
        // Delegates to show and returns this binding.
        return show(parent);
    }
}
