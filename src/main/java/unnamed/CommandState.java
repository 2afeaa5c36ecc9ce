/*
 * A type-4 input event carrying one int, which dispatch writes to EventData ints[0] and loadFrom
 * reads back; getInstance lazily creates one shared object.
 */
package unnamed;

public final class CommandState extends InputEvent {
	public int value;
	public CommandState() {
		type = 4;
	}

	private static CommandState instance;

	public static CommandState getInstance() {
		if (instance==null) {
			instance = new CommandState();
		}
		return instance;
	}

	public final void dispatch(EventData data) {
		data.type=type;
		data.ints[0]=value;
	}

	public final void loadFrom(EventData data) {
		value=data.ints[0];
	}
}
