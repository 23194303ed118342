/*
 * Lists the signing profiles in a one-column table with toolbar and move controls, and loads the
 * list from the profile model when built.
 */
package app.settings.screens;

import app.settings.controllers.PresetTableController;
import com.brisarex.components.table.AbstractTableController;
import com.brisarex.components.table.columns.TypedColumn;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.settings.models.SignProfileListModel;

import java.util.Arrays;

/**
 * Table of the signing profiles; adding and editing go through the profile editor.
 */
public class ProfileTableController extends AbstractTableController<SignProfileListModel, TablePanel, PresetTableController> {

  public static class ProfileNameColumn extends TypedColumn<SignatureSettingsInterface, String> {
    public ProfileNameColumn() {
      super(app.bundles.StringBundles.commonStrings.getNameColumnTitle(), 100);
    }

    @Override
    public String getValue(SignatureSettingsInterface profile) {
      // The name column shows each profile's policy name.
      return profile.getPolicyName();
    }
  }

  public ProfileTableController() {
    super(new SignProfileListModel(), new TablePanel(Arrays.asList(new ProfileNameColumn())), new PresetTableController());
    // Paging controls are hidden. The toolbar sits top-left, with details and remove, then a
    // separator, then add. The move controls sit on the right.
    getView().paging.hide();
    getView().toolbar.showAt(AbstractPanel.POSITION.TOP_LEFT).addDetailsButton().addRemoveButton().addSeparator().addAddButton();
    getView().moving.showAt(AbstractPanel.POSITION.RIGHT);
    // The profiles are loaded only after the view has been set up.
    getModel().refresh();
  }
}
