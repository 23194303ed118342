/*
 * A TableController subclass that adds nothing; its constructor is empty.
 */
package com.brisarex.dortara.app.listcomponents;

import com.brisarex.components.table.TableController;

class EmptyTableColumns extends TableController {
    public EmptyTableColumns() {}
}
