package unnamed;

/**
 * An obstacle read from a resource text reader: its sprite name and the points it is drawn at
 */
public final class ScoreData
{
    public String spriteName;
    public int count;
    public int[] pointX;
    public int[] pointY;


    /**
     * Reads a token of at most 8 characters, a count, then count x/y pairs. Each value is
     * divided by 10 with integer division, so 259 becomes 25. Always returns true.
     */
    public final boolean read( ResourceTextReader reader )
    {
        ByteBuilder b = new ByteBuilder(9);
        reader.readToken( b, 8 );
        spriteName = b.toString();
        count = reader.readInt();
        pointX = new int[count];
        pointY = new int[count];
        for (int t = 0; t < count; t++)
        {
            pointX[t] = reader.readFixed() / 10;
            pointY[t] = reader.readFixed() / 10;
        }
        return true;
    }
}
