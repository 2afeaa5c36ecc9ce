package unnamed;

public class ButtonMenuScreen extends ItemMenu
{
	public ByteBuilder textBuffer;
	private int buttonsTop;
	private int timeLimit;
	private int progress;
	private String playerName;
	private BitmapFont sourceRef;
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

	public final boolean createItem(final int n, final int n2, final int n3) {
		// Indices outside 0 to 3 create nothing and return false unless a slot already holds an
		// item. Every item must be a ListMenu for the cast below.
		switch (n) {
			case 0: {
				this.items[n] = new CarSelectMenu();
				break;
			}
			case 1: {
				this.items[n] = new EntryListScreen();
				break;
			}
			case 2: {
				this.items[n] = new StartScreen();
				break;
			}
			case 3: {
				this.items[n] = new SettingsPanel();
				break;
			}
		}
		if (this.items[n] == null) {
			return false;
		}
		final ListMenu listMenu = (ListMenu)this.items[n];
		listMenu.onSelect(n2, n3, this.buttonImage, this.selectedButtonImage, this.leftFont, this.rightFont, this.arrowLeft03, this.arrowLeft02, this.arrowRight03, this.arrowRight02);
		listMenu.disabledFont = this.sourceRef;
		listMenu.arrowsVisible = true;
		return true;
	}

	public int decide(final GameView gameView, final int n, final int n2, final int n3) {
		final ResourceIndex instance = ResourceIndex.getInstance();
		final PitStopMessage instance2 = PitStopMessage.getInstance();
		int n4 = n3;
		if (n3 == 0) {
			this.progress = 0;
		}
		int n5;
		if (n4 < 50) {
			this.progress = super.decide(gameView, n, n2, this.progress);
			if (this.progress == -1) {
				return -1;
			}
			// Scales the parent's 0–100 progress into the first half. For example, 40 becomes 20.
			// Exactly 100 is forced to 50 so fixed-point rounding cannot stall short.
			n5 = TrigTable.toInt(TrigTable.mulFix(TrigTable.toFixed(50), TrigTable.divFix(TrigTable.toFixed(this.progress), TrigTable.toFixed(100))));
			if (this.progress == 100) {
				n5 = 50;
			}
		}
		else if (n4 < 75) {
			if (!ResourceIndex.isLoaded()) {
				return -1;
			}
			if ((this.playerName = ResourceIndex.getString(17)) == null) {
				return -1;
			}
			this.addItemWithText(6, 4, instance);
			n5 = 75;
		}
		else {
			// gameView must be a GameScreen2.
			this.sourceRef = ((GameScreen2)gameView).smallWhiteFont;
			if (!this.loadHeaderImages()) {
				return -1;
			}
			this.items[0].setActive(true);
			// This must run before drawStatus, because the status text reads timeLimit, scoreText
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
			// Temporarily selecting 1 makes drawStatus fill both the status line in item 2 and
			// item 1's label.
			this.selectedIndex = 1;
			this.drawStatus();
			this.selectedIndex = 0;
			n5 = 100;
		}
		instance2.advanceDots(n5);
		instance2.drawMessage();
		return n5;
	}
	
	public final void begin() {
	}
	
	public final void step(final int timeLimit, final int n) {
	}

	@Override
	public final void end() {
		super.end();
	}

	@Override
	public final void attach(final GameView gameView) {
		final Renderer renderer = RenderContext.getCurrent();
		super.attach(gameView);
		String s = null;
		String s2 = null;
		String note = null;
		int n = 0;
		MenuImage menuImage;
		// The icon comes from item 1 when selection is 1 or 2. Only the item 0 icon gets a car
		// placed beside it.
		if (this.selectedIndex != 1 && this.selectedIndex != 2) {
			menuImage = ((ListMenu)this.items[0]).currentIcon();
			n = 1;
		}
		else {
			menuImage = ((ListMenu)this.items[1]).currentIcon();
		}
		final int n2 = menuImage.getWidth() + 4;
		// Tiles whole bars and centres them in the area. For example, area 100 with bar 30 draws 3
		// bars starting 5 below buttonsTop.
		final int n3 = (this.contentHeight - this.buttonsTop) / this.goldBar.getHeight();
		final int barHeight = this.goldBar.getHeight();
		int n4 = this.buttonsTop + ((this.contentHeight - this.buttonsTop) - n3 * barHeight >> 1);
		final int n5 = this.contentX + (this.canvasWidth - this.goldBar.getWidth() >> 1);
		
		for (int i = 0; i < n3; ++i) {
			renderer.drawImage(n5, n4, this.goldBar);
			n4 += barHeight;
		}
		
		final int top = this.buttonsTop;
		final int areaHeight = this.contentHeight - top;
		switch (this.selectedIndex) {
			case 0: {
				s = ((CarSelectMenu)this.items[this.selectedIndex]).getDriverDescription();
				s2 = ((CarSelectMenu)this.items[this.selectedIndex]).getDriverSubtitle();
				final int stringWidth = this.rightFont.stringWidth(s2);
				final int n6 = 10 + n2 + 20;
				// A second line too wide for the canvas is split at breakIndex, and the remainder
				// goes to a third line.
				if (this.canvasWidth - n6 < stringWidth) {
					final int breakIndex = this.rightFont.breakIndex(s2, this.canvasWidth - n6);
					s2.length();
					this.textBuffer.clear();
					this.textBuffer.append(s2.substring(0, breakIndex));
					note = s2.substring(breakIndex);
					s2 = this.textBuffer.toString();
				}
				break;
			}
			case 1: {
				s = ((EntryListScreen)this.items[this.selectedIndex]).getTitle();
				s2 = ((EntryListScreen)this.items[this.selectedIndex]).layoutText();
				note = ((EntryListScreen)this.items[this.selectedIndex]).getNote();
				break;
			}
			case 2: {
				s = this.buildStatusText();
				s2 = this.scoreText.toString();
				break;
			}
		}
		// With selection 3, s stays null and neither icon nor text is drawn.
		if (s != null) {
			this.rightFont.stringWidth(s);
			final int n8 = this.contentX + 10;
			final int iconY = top + (areaHeight - menuImage.getHeight() >> 1);
			renderer.drawImage(n8, iconY, menuImage);
			int n9 = n8 + n2;
			if (n != 0) {
				((CarSelectMenu)this.items[0]).placeCar(n9, iconY + 6);
				n9 += 20;
			}
			if (this.selectedIndex == 1) {
				n9 = this.contentX + 43;
			}
			// Only the first two lines are centred. The note hangs below them.
			int textY = top + (areaHeight - (this.rightFont.lineHeight << 1) >> 1);
			renderer.drawText(this.rightFont, s, n9, textY);
			textY += this.rightFont.lineHeight;
			renderer.drawText(this.rightFont, s2, n9, textY);
			if (note != null) {
				textY += this.rightFont.lineHeight;
				renderer.drawText(this.rightFont, note, n9, textY);
			}
		}
	}

	@Override
	public final boolean acceptInput(final InputEvent inputEvent) {
		final ScreenStack current = ScreenStack.getCurrent();
		final GameOptions instance = GameOptions.getInstance();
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
					// Action 0 saves every setting and moves on. Action 1 goes to screen 6. Other
					// actions are swallowed.
					if ((keyAction = this.getKeyAction(keyEvent.keyCode)) == 0) {
						instance.setValue(3, this.items[1].getValue());
						instance.setValue(4, this.timeLimit);
						instance.setValue(2, this.items[0].getValue());
						instance.setValue(5, this.items[2].getValue());
						// Item 3 values outside 0 to 2 leave option 1 unchanged.
						switch (this.items[3].getValue()) {
							case 0: {
								instance.setValue(1, 0);
								break;
							}
							case 1: {
								instance.setValue(1, 1);
								break;
							}
							case 2: {
								instance.setValue(1, 2);
								break;
							}
						}
						// Held keys are cleared before onConfirm and the screen switch.
						this.canvas.inputHandler.resetFlags();
						this.onConfirm();
						this.canvas.menuState.resume();
						current.queueReplace(2, 0);
						return true;
					}
					if (keyAction != 1) {
						return true;
					}
					current.queueReplace(6, 0);
					return true;
				}
				case 16384:
				case 32768: {
					// The time limit is recomputed before redrawing because the status line shows
					// it.
					this.updateTimeLimit();
					this.drawStatus();
					break;
				}
			}
		}
		return false;
	}

	public void onConfirm() {
	}

	private void drawStatus() {
		if (this.selectedIndex == 2 || this.selectedIndex == 1) {
			this.statusText.clear();
			final String buildStatusText = this.buildStatusText();
			this.statusText.append(buildStatusText);
			this.statusText.append(" / ");
			this.statusText.append(this.scoreText);
			this.items[2].setItem(0, 0, this.statusText.toString());
		}
		// Item 2's label is never overwritten here, since it holds the composed status line.
		if (this.selectedIndex != 2) {
			this.items[this.selectedIndex].setItem(0, 0, ((ListMenu)this.items[this.selectedIndex]).currentName());
		}
	}

	private String buildStatusText() {
		// Side effect: this refills scoreText with the time limit and player name, and callers
		// read it afterwards.
		this.scoreText.clear();
		this.scoreText.appendPadded(this.timeLimit, 1, '0');
		this.scoreText.append(" ");
		this.scoreText.append(this.playerName);
		return ((ListMenu)this.items[2]).currentName();
	}

	public final void updateTimeLimit() {
		final int currentValue = ((ListMenu)this.items[1]).currentValue();
		// Choices 0 to 2 are fixed limits. Choice 3 takes item 1's value. Any other value keeps
		// the previous limit.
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

	public final boolean loadHeaderImages() {
		final Renderer current = RenderContext.getCurrent();
		final ResourceTextReader instance = ResourceTextReader.getInstance();
		// Replaces any existing items. A missing image aborts with false before any item is
		// created.
		this.items = new ListMenu[this.itemCount = 4];
		if (this.items == null) {
			return false;
		}
		if ((this.buttonImage = current.loadImage(instance, "button")) == null) {
			return false;
		}
		if ((this.selectedButtonImage = current.loadImage(instance, "btn_sel")) == null) {
			return false;
		}
		if ((this.goldBar = current.loadImage(instance, "gold_bar")) == null) {
			return false;
		}
		if ((this.arrowLeftImage = current.loadImage(instance, "arr_lf01")) == null) {
			return false;
		}
		if ((this.arrowRightImage = current.loadImage(instance, "arr_rt01")) == null) {
			return false;
		}
		final int n = this.contentX + (this.canvasWidth - this.buttonImage.getWidth() >> 1);
		this.buttonImage.getWidth();
		final int n2 = this.contentY + 1;
		// Buttons stack one height plus 2 apart from contentY+1. For example, height 20 puts them
		// at +1, +23, +45 and +67, with buttonsTop at +89.
		final int n3 = this.buttonImage.getHeight() + 2;
		if (!this.createItem(0, n, n2)) {
			return false;
		}
		final int n4 = n2 + n3;
		if (!this.createItem(1, n, n4)) {
			return false;
		}
		final int n5 = n4 + n3;
		if (!this.createItem(2, n, n5)) {
			return false;
		}
		final int n6 = n5 + n3;
		if (!this.createItem(3, n, n6)) {
			return false;
		}
		this.buttonsTop = n6 + n3;
		return true;
	}
}
