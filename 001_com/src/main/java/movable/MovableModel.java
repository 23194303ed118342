package movable;

/**
 * List model whose items can be moved one position up or down.
 */
public interface MovableModel<T> {

  /**
   * ListTableModel ignores a move past either end, and a move of an item not in the list.
   */
  void moveItemUp(T item);

  void moveItemDown(T item);
}
