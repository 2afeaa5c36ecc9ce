/*
 * Abstract event whose integer type field handlers switch on before reading it.
 */
package unnamed;

public abstract class InputEvent
{
    public int type;
    
    public abstract void dispatch(final EventData data);
}
