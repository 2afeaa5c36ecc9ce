/*
 * Carries one int flag as event type 1: dispatch writes the type and the flag into an EventData,
 * readFrom reads the flag back, and getInstance hands out one lazily created shared object.
 */
package unnamed;

public final class ModifierState
extends InputEvent {

  public int flag;

  public ModifierState() {
    this.type = 1;
  }

  public final static ModifierState getInstance() {
    if (instance == null) {
      instance = new ModifierState();
    }
    return instance;
  }

  public final void dispatch(EventData event) {
    event.type = this.type;
    event.ints[0] = flag;
  }

  public final void readFrom(EventData event) {
    this.flag = event.ints[0];
  }

  private static ModifierState instance;
}
