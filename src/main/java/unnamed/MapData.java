/*
 * Reads one map record from a ResourceTextReader in a fixed field order into public fields. These
 * are six arrays with one entry per car, four tire values, three damage values, three ints and a
 * text token.
 */
package unnamed;

public final class MapData
{
    public MapData()
    {
        super();
    }

    /**
     * Reads the fields in a fixed order; carCount is the entry count for all six per-car arrays. A
     * negative carCount throws NegativeArraySizeException. Always returns true.
     */
    public final boolean load(final ResourceTextReader reader)
    {
        // A negative count makes the array allocations below throw NegativeArraySizeException.
        this.carCount = reader.readInt();
        this.carPositions = new int[this.carCount];
        this.carLanes = new int[this.carCount];
        this.sparkTimers = new int[this.carCount];
        this.carStates = new int[this.carCount];
        this.arrowTypes = new int[this.carCount];
        this.powerModes = new int[this.carCount];
        for (int i = 0; i < this.carCount; i++) {
            // The fixed value is divided by 10 with integer truncation; for example 257 becomes
            // 25.
            this.carPositions[i] = reader.readFixed() / 10;
            this.carLanes[i] = reader.readInt();
            this.sparkTimers[i] = reader.readFixed();
            this.carStates[i] = reader.readInt();
            this.arrowTypes[i] = reader.readInt();
            this.powerModes[i] = reader.readInt();
        }
        this.tireLife = new int[4];
        for (int i = 0; i < 4; i++) {
            this.tireLife[i] = reader.readFixed();
        }
        this.damage = new int[3];
        for (int i = 0; i < 3; i++) {
            this.damage[i] = reader.readFixed();
        }
        this.startMode = reader.readInt();
        this.pointerPosition = reader.readInt();
        this.boxPosition = reader.readInt();
        // The builder holds one byte more than the 256 that the token read is limited to.
        final ByteBuilder sb = new ByteBuilder(257);
        reader.readToken(sb, 256);
        this.text = sb.toString();
        return true;
    }
    
    public int carCount = 0;
    public int[] carPositions = null;
    public int[] carLanes = null;
    public int[] sparkTimers;
    public int[] carStates = null;
    public int[] arrowTypes;
    public int[] powerModes;
    public int[] tireLife;
    public int[] damage;
    public int startMode;
    public int pointerPosition;
    public int boxPosition;
    public String text = null;
}
