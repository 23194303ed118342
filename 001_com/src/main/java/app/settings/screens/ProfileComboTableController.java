/*
 * Offers every commitment type in a one-column combo that shows each type's title. Callers read
 * the chosen type or set it by id. The list model reads and writes the selection through the combo
 * panel, so the constructor hands the panel to the model before either selection method can be
 * used.
 */
package app.settings.screens;

import app.enums.CommitmentType2;
import app.settings.controllers.ItemTableController;
import com.brisarex.components.table.TableComponent;
import com.brisarex.components.table.columns.TypedColumn;
import com.brisarex.components.table.models.ListTableModel;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.ComboPanel;

/**
 * Combo of the signature reasons (commitment types) offered when signing.
 */
public class ProfileComboTableController extends TableComponent<ProfileComboTableController.ReasonListModel, AbstractPanel, ItemTableController> {

  public static class ReasonColumn extends TypedColumn<CommitmentType2, String> {
    public ReasonColumn() {
      super(app.bundles.StringBundles.commonStrings.getNameColumnTitle(), 100);
    }

    @Override
    public String getValue(CommitmentType2 reason) {
      return reason.getTitle();
    }
  }

  /**
   * All commitment types; the selection is the one of the combo.
   */
  public static class ReasonListModel extends ListTableModel<CommitmentType2> {
    private AbstractPanel view;

    public ReasonListModel() {
      setItems(CommitmentType2.ALL_TYPES);
    }

    public CommitmentType2 getSelectedReason() {
      // The row is checked against the list size, so no selection (-1) or a row past the end gives
      // null.
      int row = view.getSelectedRow();
      return row >= 0 && row < getItems().size() ? getItem(row) : null;
    }

    /**
     * Selects the first reason with the given id; an unknown id clears the selection.
     */
    public void selectById(String id) {
      // Starts at -1, so an id that matches no type, or a null id, clears the selection.
      int row = -1;
      for (int i = 0; i < getItems().size(); i++) {
        // The first match wins: with ids "a", "b" and "b", selectById("b") selects row 1.
        if (getItem(i).getIdAsString().equals(id)) {
          row = i;
          break;
        }
      }
      view.setSelectedRow(row);
    }
  }

  public ProfileComboTableController() {
    super(new ReasonListModel(), new ComboPanel(new ReasonColumn()), new ItemTableController());
    // Must come before any call to getSelectedReason or selectById, since both use the view.
    getModel().view = getView();
    getModel().refresh();
  }

  public AbstractPanel getTable() {
    return getView();
  }
}
