/*
 * Sets up a settings table over the signature policy order model with one name column, and uses
 * the file export controller for its actions. The constructor hides paging, adds details, remove,
 * export and add buttons at the top left and move controls at the right, then refreshes the model
 * so that stored policies appear at once.
 */
package app.settings.screens;

import app.settings.controllers.FileExportTableController;
import com.brisarex.components.table.AbstractTableController;
import com.brisarex.components.table.TableColumns;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.app.settings.models.SignPolicyOrderModel;

import java.util.Arrays;

/**
 * Table of the signature policies in their stored order: details, import from a DER file,
 * export and removal.
 */
public class CertificateTableController extends AbstractTableController<SignPolicyOrderModel, TablePanel, FileExportTableController> {

  /**
   * Column showing the policy name.
   */
  public static class CertificateNameColumn extends TableColumns.TableColumn<SignPolicy, String> {
    public CertificateNameColumn() {
      super(app.bundles.StringBundles.commonStrings.getNameColumnTitle(), 100);
    }

    @Override
    public String getValue(SignPolicy policy) {
      // Shows the name exactly as the policy returns it.
      return policy.getName();
    }
  }

  public CertificateTableController() {
    super(new SignPolicyOrderModel(), new TablePanel(Arrays.asList(new CertificateNameColumn())), new FileExportTableController());
    getView().paging.hide();
    getView().toolbar.showAt(AbstractPanel.POSITION.TOP_LEFT).addDetailsButton().addRemoveButton().addExportButton().addSeparator().addAddButton();
    getView().moving.showAt(AbstractPanel.POSITION.RIGHT);
    getModel().refresh();
  }
}
