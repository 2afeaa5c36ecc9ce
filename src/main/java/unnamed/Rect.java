package unnamed;

/**
 * Plain mutable holder; nothing keeps left <= right or top <= bottom.
 */
public final class Rect
{
    public int startDistance;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int endDistance;
}
