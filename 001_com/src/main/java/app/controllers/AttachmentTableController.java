package app.controllers;

import com.brisarex.components.table.TableMvcController;
import com.brisarex.dortara.app.interfaces.models.AttachmentModel;

/**
 * Table controller for attachment rows.
 */
public class AttachmentTableController extends TableMvcController<AttachmentModel> {
}
