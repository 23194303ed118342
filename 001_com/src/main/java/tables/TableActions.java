package tables;

/**
 * Actions a table panel's toolbar and paging controls trigger on its controller.
 */
public interface TableActions {

  void load();

  void removeSelected();

  void clear2();

  void showDetails();

  void moveUp();

  void moveDown();

  void exportSelected();

  void nextPage();

  void previousPage();

  void firstPage();

  void lastPage();

  void setRowsPerPage();

  void setPageNumber();

  /**
   * Aliases: add and refresh both run load, so overriding load changes both.
   */
  default void add() {
    load();
  }

  default void remove() {
    removeSelected();
  }

  default void export() {
    exportSelected();
  }

  default void refresh() {
    load();
  }

  default void goToPage() {
    setPageNumber();
  }

  default void changePageSize() {
    setRowsPerPage();
  }
}
