/*
 * Frame clock: advance turns absolute times into a step clamped to [minStep, maxStep], adds it to
 * totalTime and exposes it as delta. While paused, delta is 0 and totalTime holds. The last
 * instance constructed is the one getCurrent returns.
 */
package unnamed;

public final class ScrollTracker {
	private int lastTime;
	public int totalTime;
	public int delta;
	private int minStep;
	private int maxStep;

	private int historyIndex;
	private int[] history;
	private boolean paused;
	private static ScrollTracker current = null;

	public static ScrollTracker getCurrent() {
		return current;
	}

	public ScrollTracker(int time, int max, int min) {
		lastTime = time;
		totalTime= 0;
		delta = 0;
		paused = false;
		maxStep = max;
		minStep = min;
		historyIndex = 0;
		history = new int[16];
		for (int i=0; i<16; i++) {
			history[i]=0;	
		}
		current = this;
	}

	public final void pause() {
		paused=true;
	}

	public final void resume() {
		paused=false;
	}

	/**
	 * totalTime and delta use the step clamped to [minStep, maxStep], while history keeps the
	 * raw step in a 16-entry ring.
	 */
	public final void advance(int time) {
		// For example, with min 10 and max 100, lastTime 1000 and time 1250 give a raw step of
		// 250, which is clamped to 100.
		int step = time-lastTime;
		int rawStep =step;

		if (step<minStep) {
			step=minStep;
		}
		if (step>maxStep) {
			step=maxStep;
		}
		// lastTime moves even while paused, so after resume the first step counts only from the
		// last paused call.
		lastTime= time;
		if (paused) {
			delta = 0;
			return;
		}
		totalTime+=step;
		delta= step;
		history[historyIndex]=rawStep;
		historyIndex+=1;
		if (historyIndex==16) {
			historyIndex=0;
		}
	}
}
