/*
 * Tracks a position within a counted range. Updating the count pulls the current index back inside
 * the new range.
 */
package com.brisarex.dortara.app.implementations.models;

public class IndexCursor {
  private int index;
  private int start;
  private int limit;
  private int count;

  public IndexCursor(int limit, int index) {
    this.index = index;
    this.start = limit;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public int getStart() {
    return start;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public int getCount() {
    return count;
  }

  /**
   * The index is clamped to count minus one, but only downward. Example: index 7 with count 5
   * becomes 4; count 0 gives -1; index 2 with count 10 stays 2.
   */
  public void setCount(int count) {
    this.count = count;
    this.index = Math.min(this.index, count - 1);
  }
}
