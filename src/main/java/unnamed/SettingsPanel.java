/*
 * A three-entry settings row whose names are string resources 14 to 16. It opens on the entry
 * stored as option 1, which ButtonMenuScreen writes back from this row's value on confirm.
 */
package unnamed;

public final class SettingsPanel extends ListMenu
{
	public final boolean onSelect(final int x, final int y, final MenuImage background, final MenuImage selectedBackground, final BitmapFont textFont, final BitmapFont selectedTextFont, final MenuImage leftArrow, final MenuImage selectedLeftArrow, final MenuImage rightArrow, final MenuImage selectedRightArrow) {
		this.size = 3;
		// Returns false without initialising if storage or the string resources are not ready, and
		// the caller then treats the whole screen load as failed.
		if (!this.allocate(true, false, false, false, true)) {
			return false;
		}
		if (!ResourceIndex.isLoaded()) {
			return false;
		}
		for (int i = 0; i < 3; ++i) {
			this.names[i] = ResourceIndex.getString(14 + i);
		}
		this.init(x, y, background, selectedBackground, textFont, selectedTextFont, leftArrow, selectedLeftArrow, rightArrow, selectedRightArrow, null, 1);
		// The stored option is used directly as the index into the three names, so it must be 0 to
		// 2.
		this.index = GameOptions.getInstance().getValue(1) - 0;
		this.setItem(0, 0, this.names[this.index]);
		this.setAlignment(18);
		return true;
	}
}
