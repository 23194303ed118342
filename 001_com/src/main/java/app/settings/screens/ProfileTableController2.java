/*
 * Builds a table of entries backed by a FormListModel. Three columns show each entry's
 * description, name and transformation type, and a SchemaFileTableController handles the table's
 * actions. The constructor turns off sorting, hides paging and puts a top-left toolbar with
 * details, remove, a separator and add. getPanel and getSchemaTableController hand the view and
 * controller to callers.
 */
package app.settings.screens;

import app.bundles.StringBundles;
import app.settings.controllers.SchemaFileTableController;
import com.brisarex.components.table.AbstractTableController;
import com.brisarex.components.table.columns.TypedColumn;
import com.brisarex.components.table.views.AbstractPanel;
import com.brisarex.components.table.views.TablePanel;
import com.brisarex.dortara.app.settings.interfaces.EntitySettingsInterface;
import com.brisarex.dortara.app.settings.models.FormListModel;

import java.util.Arrays;

@SuppressWarnings("serial")
public class ProfileTableController2
        extends AbstractTableController<FormListModel, TablePanel, SchemaFileTableController> {

    /**
     * Shows getDescription under the path column title, with width 60.
     */
    public static class ProfileNameColumn extends TypedColumn<EntitySettingsInterface, String> {

        public ProfileNameColumn() {
            super(app.bundles.StringBundles.commonStrings.getPathColumnTitle(), 60);
        }

        @Override
        public String getValue(EntitySettingsInterface schemaFile) {
            return schemaFile.getDescription();
        }
    }

    /**
     * Shows getName under the file name column title, with width 100.
     */
    public static class ProfileValueColumn extends TypedColumn<EntitySettingsInterface, String> {

        public ProfileValueColumn() {

            super(app.bundles.StringBundles.commonStrings.getFileNameColumnTitle(), 100);
        }

        @Override
        public String getValue(EntitySettingsInterface schemaFile) {
            return schemaFile.getName();
        }

    }

    public static class TransformationTypeColumn extends TypedColumn<EntitySettingsInterface, String> {

        public TransformationTypeColumn() {

            // The title is a fixed literal, not a bundle lookup like the other columns, so it does
            // not change with the bundle's language.
            super("Typ transformácie", 50);
        }

        @Override
        public String getValue(EntitySettingsInterface schemaFile) {
            return schemaFile.getTransformType();
        }

    }

    public ProfileTableController2() {
        super(new FormListModel(),
                new TablePanel(Arrays.asList(new ProfileNameColumn(), new ProfileValueColumn(), new TransformationTypeColumn())),
                new SchemaFileTableController());
        // With sorting off, rows appear in the model's own order.
        getView().table.setSortable(false);
        getView().paging.hide();
        getView().toolbar.showAt(AbstractPanel.POSITION.TOP_LEFT).addDetailsButton().addRemoveButton().addSeparator().addAddButton();

    }

    public TablePanel getPanel() {
        return getView();
    }

    public SchemaFileTableController getSchemaTableController() {
        return getController();
    }

}
