/*
 * Integer rectangle given by its left, top, width and height. The right and bottom edges are
 * inclusive, and overlap and containment tests are built on them.
 */
package unnamed;

public final class Rect2 {

  public int left = 0;
  public int top = 0;
  public int width = 0;
  public int height = 0;

  public final int getRight() {
    // Inclusive edge: left 10 with width 5 gives 14. A zero width gives left minus 1.
    return this.left + this.width - 1;
  }

  public final int getBottom() {
    return this.top + this.height - 1;
  }

  public final boolean overlaps(Rect2 rect) {
    // Rectangles that share only an edge pixel count as overlapping, because the comparisons use
    // <= and >=.
    return rect.left <= getRight() && rect.top <= getBottom()
        && rect.getRight() >= this.left
        && rect.getBottom() >= this.top;
  }

  public final boolean contains(Rect2 rect) {
    return rect.left >= this.left && rect.top >= this.top
        && rect.getRight() <= getRight()
        && rect.getBottom() <= getBottom();
  }

  /**
   * Populate the provided {@link Bounds} with this rectangle's coordinates.
   */
  public final void copyTo(Bounds bounds) {
    bounds.left = this.left;
    bounds.top = this.top;
    bounds.right = getRight();
    bounds.bottom = getBottom();
  }
}
