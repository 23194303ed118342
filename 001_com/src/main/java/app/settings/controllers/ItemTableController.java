/*
 * Table controller for CommitmentType2 rows that adds nothing to the inherited TableMvcController
 * behaviour.
 */
package app.settings.controllers;

import com.brisarex.components.table.TableMvcController;

import app.enums.CommitmentType2;

public class ItemTableController extends TableMvcController<CommitmentType2> {

}
