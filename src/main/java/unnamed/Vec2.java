/*
 * Integer 2D vector with in-place and static arithmetic. Add, subtract and negate are plain
 * integer math, while scaling, dot and length go through TrigTable's fixed-point multiply and
 * square root.
 */
package unnamed;

public final class Vec2 {

  public int x;
  public int y;

  public final void set(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public final void copyFrom(Vec2 vector) {
    this.x = vector.x;
    this.y = vector.y;
  }

  public final void negate() {
    x = -x;
    y = -y;
  }

  /**
   * out may be a or b, since each component is read before it is written.
   */
  public final static void sum(Vec2 out,
                               Vec2 a, Vec2 b) {
    out.x = a.x + b.x;
    out.y = a.y + b.y;
  }

  public final void add(Vec2 vector) {
    x += vector.x;
    y += vector.y;
  }

  /**
   * out may alias a or b, as in sum.
   */
  public final static void difference(Vec2 out,
                                      Vec2 a, Vec2 b) {
    out.x = a.x - b.x;
    out.y = a.y - b.y;
  }

  public final void subtract(Vec2 vector) {
    x -= vector.x;
    y -= vector.y;
  }

  public final void scaledFrom(Vec2 vector,
                             int scale) {
    // Each component reads from vector before writing that component, so vector may be this
    // object.
    x = TrigTable.mulFix(vector.x, scale);
    y = TrigTable.mulFix(vector.y, scale);
  }

  public final void scale(int scale) {
    x = TrigTable.mulFix(x, scale);
    y = TrigTable.mulFix(y, scale);
  }

  public final int dot(Vec2 v) {
    return (TrigTable.mulFix(x, v.x) +
            TrigTable.mulFix(y, v.y));
  }

  public final int length() {
    // Squares each component with the fixed-point multiply, then takes the fixed-point square
    // root.
    int sqLen = (TrigTable.mulFix(x, x) +
                 TrigTable.mulFix(y, y));
    return TrigTable.sqrtFix(sqLen);
  }

  /**
   * Larger magnitude plus half the smaller minus an eighth of it: for (3, 4), longest is 3 and
   * shortest is 4, so it returns 4 + 1 - 0 = 5.
   */
  public final int approxLength() {
    int longest = TrigTable.abs(x);
    int shortest = TrigTable.abs(y);
    if (longest > shortest) {
      return (longest + (shortest >> 1) -
                       (shortest >> 3));
    } else {
      return (shortest + (longest >> 1) -
                       (longest >> 3));
    }
  }
}
