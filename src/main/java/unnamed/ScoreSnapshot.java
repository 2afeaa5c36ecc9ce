/*
 * A shared event of type 3 that writes its index and racer into slot 0 of an EventData's int and
 * value arrays. restoreFrom reads them back from the same slots, so both methods must agree on
 * those slots.
 */
package unnamed;

/**
 * An input event carrying an index and an associated racer.
 */
public final class ScoreSnapshot extends InputEvent {

	public int index;

	public Racer selected;

	private static ScoreSnapshot instance;

	public static ScoreSnapshot getInstance() {
		if (instance == null) {
			instance = new ScoreSnapshot();
		}
		return instance;
	}

	public ScoreSnapshot() {
		this.type = 3;
	}

	public void dispatch(EventData target) {
		target.type = this.type;
		target.ints[0] = this.index;
		target.values[0] = this.selected;
	}

	public void restoreFrom(EventData source) {
		this.index = source.ints[0];
		this.selected = (Racer)(source.values[0]);
	}
}
