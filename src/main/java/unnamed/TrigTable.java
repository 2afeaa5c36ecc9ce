/*
 * Fixed-point math in 16.16 format, where 65536 stands for 1, with table-driven sine and square
 * root that interpolate linearly, a rational arctangent, and conversions between angle and time
 * units. loadTables fills the static tables from four binary resources. It must run before sinFix,
 * cosFix or sqrtFix, because the tables are only allocated there. Angles for sinFix are shorts,
 * with 16384 as HALF_PI and 32768 as PI.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TrigTable
{
    private TrigTable()
    {
    }

    /**
     * Each table gets 65 ints. A missing resource leaves its table all zero and still returns
     * true; only a read error returns false.
     */
    public static boolean loadTables(ResourceTextReader reader)
    {
        sinTable = new int[SIN_COS_TABLE_SIZE];
        asinTable = new int[SIN_COS_TABLE_SIZE];
        tanTable = new int[SIN_COS_TABLE_SIZE];
        sqrtTable = new int[SIN_COS_TABLE_SIZE];
        try
        {
            DataInputStream dataStream;

            dataStream = reader.openInput("sintab", "bin");
            if (dataStream != null)
            {
                for (int i = 0; i < SIN_COS_TABLE_SIZE; i++)
                    sinTable[i] = dataStream.readInt();
                reader.close();
            }

            dataStream = reader.openInput("asintab", "bin");
            if (dataStream != null)
            {
                for (int i = 0; i < SIN_COS_TABLE_SIZE; i++)
                    asinTable[i] = dataStream.readInt();
                reader.close();
            }

            dataStream = reader.openInput("tantab", "bin");
            if (dataStream != null)
            {
                for (int i = 0; i < SIN_COS_TABLE_SIZE; i++)
                    tanTable[i] = dataStream.readInt();
                reader.close();
            }

            dataStream = reader.openInput("sqrttab", "bin");
            if (dataStream != null)
            {
                for (int i = 0; i < SIN_COS_TABLE_SIZE; i++)
                    sqrtTable[i] = dataStream.readInt();
                reader.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The product is formed in a long so the 32-bit operands cannot overflow before the shift. For
     * example, 2.0 times 1.5 is (131072 * 98304) >> 16 = 196608, which is 3.0.
     */
    public static final int mulFix(int a, int b)
    {
        return (int) (((long) a * b) >> 16);
    }

    /**
     * A zero divisor throws ArithmeticException.
     */
    public static final int divFix(int a, int b)
    {
        return (int) (((long) a << 16) / b);
    }

    /**
     * Branch-free: y is 0 for non-negative x and -1 otherwise, so -5 becomes 4 - (-1) = 5.
     * Integer.MIN_VALUE comes back unchanged.
     */
    public static final int abs(int x)
    {
        int y = x >> 31;
        return (x ^ y) - y;
    }

    public static final int remainder(int x, int y)
    {
        return x % y;
    }

    /**
     * Finds the bit length n of i by a halving search, rounds it up to an even p, and shifts i so
     * it falls in 0x4000..0xFFFF. The top six bits of that value index sqrtTable, the low ten bits
     * interpolate toward the next entry, and the result is shifted back by p / 2. For i = 65536, n
     * is 17 and p is 18. The normalised value is exactly 0x4000, so the special case returns 4 <<
     * 14 = 65536.
     */
    public static final int sqrtFix(int i)
    {
        int r, n;
        n = 0;
        r = i;
        if ((r & 0xffff0000) != 0)
        {
            n += 16;
            r >>= 16;
        }
        if ((r & 0xffffff00) != 0)
        {
            n += 8;
            r >>= 8;
        }
        if ((r & 0xfffffff0) != 0)
        {
            n += 4;
            r >>= 4;
        }
        if ((r & 0xfffffffc) != 0)
        {
            n += 2;
            r >>= 2;
        }
        if ((r & 0xfffffffe) != 0)
        {
            n++;
            r >>= 1;
        }
        if (r != 0)
            n++;
        int p = (n + 1) & 0xFFFE;
        int l = i;
        if (p > 16)
            l >>= (p - 16);
        else
            l <<= (16 - p);
        if (l == 0x4000)
        {
            int q = 1 << ((p >> 1) - 7);
            return q << 14;
        }
        int m = l >> 10;
        int x = sqrtTable[m++];
        int y = ((sqrtTable[m] - x) * (l & 1023)) >> 10;
        int b = x + y;
        if (p > 16)
            b <<= ((p >> 1) - 8);
        else
            b >>= (8 - (p >> 1));
        return b;
    }

    /**
     * Computes i(4i² + K) / (9i² + K), with K = 983040, using the 16.16 helpers.
     */
    private static int atanFix(int i)
    {
        int x, y;
        x = mulFix(i, i);
        y = (x << 2) + 983040;
        y = mulFix(i, y);
        x = x + 983040 + (x << 3);
        return divFix(y, x);
    }

    /**
     * When either magnitude reaches the top byte, both are shifted right by 8, keeping y << 8
     * within int. The smaller-over-larger ratio feeds atanFix. The result is mirrored from 0x3243f
     * for negative x and negated for negative y. If the larger magnitude is below 256, a constant
     * replaces the ratio.
     */
    public static final int atan2Fix(int rawY, int x)
    {
        boolean sy = rawY < 0;
        boolean sx = x < 0;
        int y = abs(rawY);
        x = abs(x);
        if ((x & 0xff000000) != 0)
        {
            y >>= 8;
            x >>= 8;
        }
        if ((y & 0xff000000) != 0)
        {
            y >>= 8;
            x >>= 8;
        }
        int i, b;
        if (y <= x)
        {
            i = x >> 8;
            // (y << 8) / (x >> 8) is y / x in 16.16, at most 65536 on this branch.
            b = (i == 0) ? 0 : atanFix((y << 8) / i);
        }
        else
        {
            i = y >> 8;
            b = (i == 0) ? 0x1921f : (0x1921f - atanFix((x << 8) / i));
        }
        if (sx)
            b = 0x3243f - b;
        if (sy)
            b = -b;
        return b;
    }

    /**
     * Folds the angle into 0..16384 plus a quadrant, interpolates between two of the 65 sinTable
     * entries using the low 8 bits, and negates for negative angles. For example, 8320 gives index
     * 32 and offset 128, halfway between sinTable[32] and sinTable[33]. At exactly 16384 or -16384
     * the index is 64, and the result is 65536 or -65536 without reading the table.
     */
    public static final int sinFix(short angle)
    {
        int quadrant;
        int relativeAngle;
        if (angle >= 0)
        {
            if (angle > HALF_PI)
            {
                quadrant = 2;
                relativeAngle = PI - angle;
            }
            else
            {
                quadrant = 1;
                relativeAngle = angle;
            }
        }
        else
        {
            if (angle < -HALF_PI)
            {
                quadrant = 3;
                relativeAngle = PI + angle;
            }
            else
            {
                quadrant = 4;
                relativeAngle = -angle;
            }
        }
        int p, q;
        int offset;
        int kSinBase = 65536;
        offset = relativeAngle & CONS_MASK;
        p = relativeAngle >> CONS_SHIFT;
        if (p != CONS_SIZE)
        {
            q = sinTable[p++];
            kSinBase = q + (((sinTable[p] - q) * offset) >> CONS_SHIFT);
        }
        switch (quadrant)
        {
            case 2:
                return kSinBase;
            case 1:
                return kSinBase;
            default:
            case 3:
                return -kSinBase;
            case 4:
                return -kSinBase;
        }
    }

    public static final int cosFix(short angle)
    {
        // The sum wraps in the short cast; for example, 20000 becomes -29152, which sinFix then
        // folds like any negative angle.
        return sinFix((short) (angle + HALF_PI));
    }

    public static final int toFixed(int x)
    {
        return x << 16;
    }

    public static final int toInt(int x)
    {
        return x >> 16;
    }

    /**
     * Pairs with fixedToMillis, which divides by the same 66; 10 gives 660, and 660 gives back 10.
     */
    public static final int millisToFixed(int millis)
    {
        return millis * FIXED_PER_MILLI;
    }

    public static final short degreesToShortAngle(int degrees)
    {
        // Integer division, so any value from -359 to 359 gives 0.
        return (short) (degrees / 360);
    }

    public static final short shortAngleToUnits(int angle)
    {
        return (short)((angle * 652) >> 12);
    }

    public static final int shortToUnits(short angle)
    {
        return (angle * 402) >> 6;
    }

    /**
     * Same computation as mulFix.
     */
    public static final int mulShift(int a, int b)
    {
        return (int) (((long) a * b) >> 16);
    }

    public static final int sign(int x)
    {
        if (x > 0)
            return 1;
        if (x < 0)
            return -1;

        return 0;
    }

    /**
     * Integer part from linear plus the fraction angular / maxAngular; 3, 1 and 4 give 196608 +
     * 16384 = 212992, which is 3.25.
     */
    public static final int ratioFix(int linear, int angular, int maxAngular)
    {
        int t;
        t = linear << 16;
        t += (angular << 16) / maxAngular;
        return t;
    }

    public static final int fixedToMillis(int fixed)
    {
        return fixed / FIXED_PER_MILLI;
    }

    public static final short unitsToShortAngle(int a)
    {
        return (short)((a * 46603) >> 8);
    }

    private static int sinTable[];
    private static int asinTable[];
    private static int tanTable[];
    private static int sqrtTable[];
    private static final int CONS_SHIFT = 8;
    private static final int CONS_SIZE = 64;
    /**
     * Evaluates to 0xFF, the low 8 bits that sinFix uses as its interpolation weight.
     */
    private static final int CONS_MASK = 0xFFFF >> (16 - CONS_SHIFT);
    private static final int HALF_PI = 16384;
    private static final int PI = 32768;
    /**
     * One more entry than CONS_SIZE, so interpolation from index 63 can read index 64.
     */
    private static final int SIN_COS_TABLE_SIZE = CONS_SIZE + 1;
    private static final int FIXED_PER_MILLI = 66;
}
