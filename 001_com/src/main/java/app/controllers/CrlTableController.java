package app.controllers;

import com.brisarex.components.table.TableMvcController;
import com.brisarex.dortara.app.interfaces.models.CrlDetails;

/**
 * Table controller of the CRL list.
 */
public class CrlTableController extends TableMvcController<CrlDetails> {
}
