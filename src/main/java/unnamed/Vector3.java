/*
 * Integer 3-component vector changed in place. `setScaled` multiplies each component of the source
 * by a fixed-point factor using `TrigTable.mulFix`.
 */
package unnamed;

public final class Vector3 {

    public int x;
    public int y;
    public int z;

    public final void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void add(Vector3 other) {
        x = x + other.x;
        y = y + other.y;
        z = z + other.z;
    }

    public final void setScaled(Vector3 source, int factor) {
        x = TrigTable.mulFix(source.x, factor);
        y = TrigTable.mulFix(source.y, factor);
        z = TrigTable.mulFix(source.z, factor);
    }
}
