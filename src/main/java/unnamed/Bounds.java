/*
 * A plain holder for four public int edges, with no behaviour.
 */
package unnamed;

public final class Bounds
{
    public int left;
    public int top;
    public int right;
    public int bottom;
}
