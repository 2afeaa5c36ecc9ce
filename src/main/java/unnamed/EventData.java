/*
 * Event record that carries type, an object array and an int array, with slots sized at
 * construction; dispatch does nothing.
 */
package unnamed;

public final class EventData extends InputEvent {
    public Object[] values;
    public int[] ints;

    public EventData(int length) {
        values = new Object[length];
        ints = new int[length];
    }

    public final void dispatch(EventData data) {
        
        
    }
}
