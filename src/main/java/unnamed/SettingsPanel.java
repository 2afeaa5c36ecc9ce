package unnamed;

public final class SettingsPanel extends ListMenu
{
	public final boolean onSelect(final int n, final int n2, final MenuImage menuImage, final MenuImage menuImage2, final BitmapFont bitmapFont, final BitmapFont bitmapFont2, final MenuImage menuImage3, final MenuImage menuImage4, final MenuImage menuImage5, final MenuImage menuImage6) {
		// Fails without filling names if allocation fails or resources are not loaded.
		this.size = 3;
		if (!this.allocate(true, false, false, false, true)) {
			return false;
		}
		if (!ResourceIndex.isLoaded()) {
			return false;
		}
		for (int i = 0; i < 3; ++i) {
			this.names[i] = ResourceIndex.getString(14 + i);
		}
		this.init(n, n2, menuImage, menuImage2, bitmapFont, bitmapFont2, menuImage3, menuImage4, menuImage5, menuImage6, null, 1);
		// Option 1 is used directly as the index, so it must be 0 to 2.
		this.index = GameOptions.getInstance().getValue(1) - 0;
		this.setItem(0, 0, this.names[this.index]);
		this.setAlignment(18);
		return true;
	}
}
