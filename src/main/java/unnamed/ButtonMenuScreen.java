/*
 * A four-row menu screen: a car list, an entry list, a third list that selects the time limit and
 * a three-way settings panel. It is built over several load stages. Painting tiles gold bars below
 * the buttons and shows an icon with two or three text lines for the selected row. Confirming
 * writes every row's value into GameOptions and queues a screen swap. timeLimit, scoreText and
 * statusText are derived from rows 1 and 2, so updateTimeLimit has to run before updateLabels
 * whenever those rows change.
 */
package unnamed;

public class ButtonMenuScreen extends ItemMenu
{
	/**
	 * Scratch buffer that paint reuses when the car subtitle is too wide and has to be split
	 * across two lines.
	 */
	public ByteBuilder textBuffer;
	/**
	 * First y below the fourth button, which is one row step past it. paint uses it as the top of
	 * the info area.
	 */
	private int buttonsTop;
	/**
	 * 8, 16 or 32 for the fixed choices of row 2, or row 1's current value for choice 3. It is
	 * stored as option 4 on confirm.
	 */
	private int timeLimit;
	private int progress;
	private String playerName;
	private BitmapFont disabledFont;
	private MenuImage arrowLeftImage;
	private MenuImage arrowRightImage;
	private MenuImage goldBar;
	private ByteBuilder scoreText;
	private ByteBuilder statusText;
	public Bounds hitBounds;

	public ButtonMenuScreen() {
		super();
		this.textBuffer = new ByteBuilder(64);
	}

	/**
	 * Only slots 0 to 3 create a menu, and an empty slot returns false before any setup. Each menu
	 * gets the shared button images and fonts, has its arrows switched on and takes the dimmed
	 * font loaded in the last load stage.
	 */
	public final boolean createItem(final int slot, final int x, final int y) {
		switch (slot) {
			case 0: {
				this.items[slot] = new CarSelectMenu();
				break;
			}
			case 1: {
				this.items[slot] = new EntryListScreen();
				break;
			}
			case 2: {
				this.items[slot] = new StartScreen();
				break;
			}
			case 3: {
				this.items[slot] = new SettingsPanel();
				break;
			}
		}
		if (this.items[slot] == null) {
			return false;
		}
		final ListMenu listMenu = (ListMenu)this.items[slot];
		listMenu.onSelect(x, y, this.buttonImage, this.selectedButtonImage, this.itemFont, this.menuFont, this.leftArrowImage, this.selectedLeftArrowImage, this.rightArrowImage, this.selectedRightArrowImage);
		listMenu.disabledFont = this.disabledFont;
		listMenu.arrowsVisible = true;
		return true;
	}

	/**
	 * Returns a progress value from 0 to 100, or -1 on failure, and the caller passes it back as
	 * the next stage. Stages below 50 forward to the base loader with a separate 0 to 100 counter.
	 * Stages 50 to 74 read the player name, and later stages build the rows and labels.
	 */
	public int load(final GameView view, final int prevId, final int arg, final int stage) {
		final ResourceIndex strings = ResourceIndex.getInstance();
		final PitStopMessage loadingMessage = PitStopMessage.getInstance();
		if (stage == 0) {
			this.progress = 0;
		}
		int result;
		if (stage < 50) {
			this.progress = super.load(view, prevId, arg, this.progress);
			if (this.progress == -1) {
				return -1;
			}
			// Scales base progress into the 0 to 50 band in fixed point. For example, progress 40
			// gives 50 × 40 / 100 = 20.
			result = TrigTable.toInt(TrigTable.mulFix(TrigTable.toFixed(50), TrigTable.divFix(TrigTable.toFixed(this.progress), TrigTable.toFixed(100))));
			// Forces exactly 50 at completion so that fixed-point rounding cannot leave the next
			// call still inside the first band.
			if (this.progress == 100) {
				result = 50;
			}
		}
		else if (stage < 75) {
			if (!ResourceIndex.isLoaded()) {
				return -1;
			}
			if ((this.playerName = ResourceIndex.getString(17)) == null) {
				return -1;
			}
			this.setLabelIds(6, 4, strings);
			result = 75;
		}
		else {
			// view must be a GameScreen2.
			this.disabledFont = ((GameScreen2)view).smallWhiteFont;
			if (!this.createItems()) {
				return -1;
			}
			this.items[0].setActive(true);
			// This must run before updateLabels, because the status text reads timeLimit, scoreText
			// and statusText.
			this.updateTimeLimit();
			if ((this.scoreText = new ByteBuilder(32)) == null) {
				return -1;
			}
			if ((this.statusText = new ByteBuilder(64)) == null) {
				return -1;
			}
			if ((this.hitBounds = new Bounds()) == null) {
				return -1;
			}
			// Temporarily selecting 1 makes updateLabels fill both the status line in item 2 and
			// item 1's label.
			this.selectedIndex = 1;
			this.updateLabels();
			this.selectedIndex = 0;
			result = 100;
		}
		loadingMessage.advanceDots(result);
		loadingMessage.drawMessage();
		return result;
	}
	
	public final void suspend() {
	}
	
	public final void resume(final int poppedId, final int arg) {
	}

	@Override
	public final void update() {
		super.update();
	}

	@Override
	public final void paint(final GameView view) {
		final Renderer renderer = RenderContext.getCurrent();
		super.paint(view);
		String title = null;
		String detail = null;
		String note = null;
		int drawCar = 0;
		MenuImage menuImage;
		// Selections 0 and 3 use the car list's icon, and only selection 0 also places the car
		// next to it.
		if (this.selectedIndex != 1 && this.selectedIndex != 2) {
			menuImage = ((ListMenu)this.items[0]).currentIcon();
			drawCar = 1;
		}
		else {
			menuImage = ((ListMenu)this.items[1]).currentIcon();
		}
		final int iconStep = menuImage.getWidth() + 4;
		// Only whole bars are drawn, and the leftover height is split evenly above and below. For
		// example, an area of 100 with 30-pixel bars draws 3 bars starting 5 pixels below
		// buttonsTop.
		final int barCount = (this.contentHeight - this.buttonsTop) / this.goldBar.getHeight();
		final int barHeight = this.goldBar.getHeight();
		int barY = this.buttonsTop + ((this.contentHeight - this.buttonsTop) - barCount * barHeight >> 1);
		final int barX = this.contentX + (this.canvasWidth - this.goldBar.getWidth() >> 1);
		
		for (int i = 0; i < barCount; ++i) {
			renderer.drawImage(barX, barY, this.goldBar);
			barY += barHeight;
		}
		
		final int top = this.buttonsTop;
		final int areaHeight = this.contentHeight - top;
		switch (this.selectedIndex) {
			case 0: {
				title = ((CarSelectMenu)this.items[this.selectedIndex]).getDriverDescription();
				detail = ((CarSelectMenu)this.items[this.selectedIndex]).getDriverSubtitle();
				final int stringWidth = this.menuFont.stringWidth(detail);
				// Text starts 10 pixels in, then past the icon plus its 4-pixel gap, then a
				// further 20 pixels for the car sprite.
				final int textLeft = 10 + iconStep + 20;
				// A subtitle wider than the remaining width is cut at the font's break index. The
				// head stays as the second line and the tail becomes a third line.
				if (this.canvasWidth - textLeft < stringWidth) {
					final int breakIndex = this.menuFont.breakIndex(detail, this.canvasWidth - textLeft);
					detail.length();
					this.textBuffer.clear();
					this.textBuffer.append(detail.substring(0, breakIndex));
					note = detail.substring(breakIndex);
					detail = this.textBuffer.toString();
				}
				break;
			}
			case 1: {
				title = ((EntryListScreen)this.items[this.selectedIndex]).getTitle();
				detail = ((EntryListScreen)this.items[this.selectedIndex]).getSubtitle();
				note = ((EntryListScreen)this.items[this.selectedIndex]).getNote();
				break;
			}
			case 2: {
				// buildStatusText also refreshes scoreText, so it must run before scoreText is
				// read on the next line.
				title = this.buildStatusText();
				detail = this.scoreText.toString();
				break;
			}
		}
		// With selection 3, title stays null and neither icon nor text is drawn.
		if (title != null) {
			this.menuFont.stringWidth(title);
			final int iconX = this.contentX + 10;
			final int iconY = top + (areaHeight - menuImage.getHeight() >> 1);
			renderer.drawImage(iconX, iconY, menuImage);
			int textX = iconX + iconStep;
			if (drawCar != 0) {
				((CarSelectMenu)this.items[0]).placeCar(textX, iconY + 6);
				textX += 20;
			}
			if (this.selectedIndex == 1) {
				textX = this.contentX + 43;
			}
			// Centres two text lines vertically in the area, even when a third note line follows
			// below them.
			int textY = top + (areaHeight - (this.menuFont.lineHeight << 1) >> 1);
			renderer.drawText(this.menuFont, title, textX, textY);
			textY += this.menuFont.lineHeight;
			renderer.drawText(this.menuFont, detail, textX, textY);
			if (note != null) {
				textY += this.menuFont.lineHeight;
				renderer.drawText(this.menuFont, note, textX, textY);
			}
		}
	}

	@Override
	public final boolean acceptInput(final InputEvent inputEvent) {
		final ScreenStack screens = ScreenStack.getCurrent();
		final GameOptions options = GameOptions.getInstance();
		// Only type-2 events are handled, and the base class sees them first. Every path returns
		// false except the confirm and cancel keys.
		if (inputEvent.type == 2) {
			super.acceptInput(inputEvent);
			final KeyEvent keyEvent = KeyEvent.getInstance();
			keyEvent.readFrom((EventData)inputEvent);
			switch (keyEvent.keyCode) {
				case 1024:
				case 2048:
				case 524288:
				case 1048576:
				{
					final int keyAction;
					// Action 0 commits every row's value to GameOptions, and action 1 leaves for
					// screen 6. Any other action from these four keys is consumed without effect.
					if ((keyAction = this.getKeyAction(keyEvent.keyCode)) == 0) {
						options.setValue(3, this.items[1].getValue());
						options.setValue(4, this.timeLimit);
						options.setValue(2, this.items[0].getValue());
						options.setValue(5, this.items[2].getValue());
						// Option 1 is written only for panel values 0 to 2, and any other value
						// leaves the stored option unchanged.
						switch (this.items[3].getValue()) {
							case 0: {
								options.setValue(1, 0);
								break;
							}
							case 1: {
								options.setValue(1, 1);
								break;
							}
							case 2: {
								options.setValue(1, 2);
								break;
							}
						}
						// Held keys are cleared before onConfirm and the screen switch.
						this.canvas.screenInfo.resetFlags();
						this.onConfirm();
						this.canvas.gameSession.resume();
						screens.queueReplace(2, 0);
						return true;
					}
					if (keyAction != 1) {
						return true;
					}
					screens.queueReplace(6, 0);
					return true;
				}
				case 16384:
				case 32768: {
					// Horizontal keys may have changed row 1 or 2, so the time limit is recomputed
					// before the labels that display it.
					this.updateTimeLimit();
					this.updateLabels();
					break;
				}
			}
		}
		return false;
	}

	public void onConfirm() {
	}

	private void updateLabels() {
		// Rows 1 and 2 both feed the status label on row 2, which combines the time-limit name
		// with scoreText, separated by " / ".
		if (this.selectedIndex == 2 || this.selectedIndex == 1) {
			this.statusText.clear();
			this.statusText.append(this.buildStatusText());
			this.statusText.append(" / ");
			this.statusText.append(this.scoreText);
			this.items[2].setItem(0, 0, this.statusText.toString());
		}
		// Row 2's own label is the combined status set above, so it is not overwritten with its
		// plain name.
		if (this.selectedIndex != 2) {
			this.items[this.selectedIndex].setItem(0, 0, ((ListMenu)this.items[this.selectedIndex]).currentName());
		}
	}

	/**
	 * Rebuilds scoreText as timeLimit followed by a space and the player name, then returns row
	 * 2's current name. Callers rely on both results.
	 */
	private String buildStatusText() {
		this.scoreText.clear();
		this.scoreText.appendPadded(this.timeLimit, 1, '0');
		this.scoreText.append(" ");
		this.scoreText.append(this.playerName);
		return ((ListMenu)this.items[2]).currentName();
	}

	/**
	 * Any row-2 value outside 0 to 3 leaves timeLimit unchanged.
	 */
	public final void updateTimeLimit() {
		final int currentValue = ((ListMenu)this.items[1]).currentValue();
		switch (((ListMenu)this.items[2]).currentValue()) {
			case 0: {
				this.timeLimit = 8;
				return;
			}
			case 1: {
				this.timeLimit = 16;
				return;
			}
			case 2: {
				this.timeLimit = 32;
				return;
			}
			case 3: {
				this.timeLimit = currentValue;
				return;
			}
		}
	}

	public final boolean createItems() {
		final Renderer renderer = RenderContext.getCurrent();
		final ResourceTextReader reader = ResourceTextReader.getInstance();
		this.items = new ListMenu[this.itemCount = 4];
		if (this.items == null) {
			return false;
		}
		if ((this.buttonImage = renderer.loadImage(reader, "button")) == null) {
			return false;
		}
		if ((this.selectedButtonImage = renderer.loadImage(reader, "btn_sel")) == null) {
			return false;
		}
		if ((this.goldBar = renderer.loadImage(reader, "gold_bar")) == null) {
			return false;
		}
		if ((this.arrowLeftImage = renderer.loadImage(reader, "arr_lf01")) == null) {
			return false;
		}
		if ((this.arrowRightImage = renderer.loadImage(reader, "arr_rt01")) == null) {
			return false;
		}
		// Buttons are centred horizontally. Rows start 1 pixel below the content top, and each row
		// step is the button height plus 2. For example, with a content top of 10 and 20-pixel
		// buttons, the rows sit at 11, 33, 55 and 77, and buttonsTop becomes 99.
		final int x = this.contentX + (this.canvasWidth - this.buttonImage.getWidth() >> 1);
		this.buttonImage.getWidth();
		final int firstY = this.contentY + 1;
		final int rowStep = this.buttonImage.getHeight() + 2;
		if (!this.createItem(0, x, firstY)) {
			return false;
		}
		final int secondY = firstY + rowStep;
		if (!this.createItem(1, x, secondY)) {
			return false;
		}
		final int thirdY = secondY + rowStep;
		if (!this.createItem(2, x, thirdY)) {
			return false;
		}
		final int fourthY = thirdY + rowStep;
		if (!this.createItem(3, x, fourthY)) {
			return false;
		}
		this.buttonsTop = fourthY + rowStep;
		return true;
	}
}
