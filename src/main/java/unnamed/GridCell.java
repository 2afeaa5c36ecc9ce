package unnamed;

/**
 * Plain data: a screen point and a 16-bit heading.
 */
public final class GridCell {
    public int x;
    public int y;
    public short heading;
}
