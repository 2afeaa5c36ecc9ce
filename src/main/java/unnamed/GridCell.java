package unnamed;

/**
 * Plain data: a row, a column and 16 bits of flags.
 */
public final class GridCell {
    public int x;
    public int y;
    public short heading;
}
