/*
 * Splash screen whose first load call clears option 7, fails unless the string index is loaded,
 * and sets hint string 22; every step is then delegated to ButtonMenuScreen, and onConfirm does
 * nothing.
 */
package unnamed;

/**
 * Splash screen.
 */
public final class SplashScreen extends ButtonMenuScreen {

	public SplashScreen() {}

	public final int load(GameView view, int prevId, int arg, int progress) {
		if (progress==0) {
			GameOptions.getInstance().setValue(7, 0);

			boolean loaded = ResourceIndex.isLoaded();
			if (!loaded) {
				return -1;
			}
			hintText = ResourceIndex.getString(22);

			if (!loaded) {
				return -1;
			}

			return super.load(view, prevId, arg, progress);
		}

		return super.load(view, prevId, arg, progress);
	}

	public final void onConfirm() {}
}
