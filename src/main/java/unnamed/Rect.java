package unnamed;

/**
 * One leg of a track's path: between startDistance and endDistance the point moves from
 * (startX, startY) to (endX, endY). Plain mutable holder; nothing keeps the values ordered.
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
