package unnamed;

/**
 * Representation of the intro screen.
 */
public final class IntroScreen implements CarController {

	public MenuImage introImage;
	public MenuImage comImage;
	public MenuImage brandImage;
	public PathMover titleSprite;
	public PathMover subtitleSprite;
	public PathMover footerSprite;
	public MenuImage nscrImage;
	public int phase; //init to 0
	public int nextPhaseTime; //init to 0
	public long lastTime; //init to 0
	public boolean saveFailed; //init to false

	public Bounds screenRect;
	public GameScreen2 renderTarget;

	/**
	 * Loading runs in stages: 10, then 30 and 50 from loadAssets, then 100 once the background
	 * loads. Any -1 aborts.
	 */
	public int decide(GameView screen, int time, int tick, int status) {
		renderTarget = (GameScreen2)screen;
		PitStopMessage control = PitStopMessage.getInstance();
		int newStatus;
		ScrollTracker tracker = ScrollTracker.getCurrent();
		if (status < 10) {
			// saveFailed is set when saving options fails. end() then shows an error message
			// instead of the intro.
			saveFailed = !saveOptions();
			newStatus = 10;
		} else {
			if (status < 50) {
				newStatus = this.loadAssets(status);
			} else {
				newStatus = loadBackground(status);
				if (newStatus == -1) {
					return -1;
				} else {
					if (newStatus == 100) {
						// The slides are staggered. The title moves over t1+250..t1+500, the
						// subtitle over t1+550..t1+800, and the footer over t1+700..t1+950.
						int t1 = tracker.totalDistance;
						int t2 = t1 + 250;
						int t3 = t2 + 250;
						this.titleSprite.setTiming(t2, t3);
						int t4 = t1 + 550;
						int t5 = t4 + 250;
						this.subtitleSprite.setTiming(t4, t5);
						int t6 = t1 + 700;
						int t7 = t6 + 250;
						this.footerSprite.setTiming(t6, t7);
						ScreenInfo screenInfo = ScreenInfo.getInstance();
						this.screenRect = new Bounds();
						this.screenRect.left = 0;
						this.screenRect.top = 0;
						this.screenRect.right = screenInfo.screenWidth - 1;
						this.screenRect.bottom = screenInfo.screenHeight - 1;
						GameOptions options = GameOptions.getInstance();
						if (options.getFlag(0) && options.getValue(9) != 0) {
							ResourceTextReader reader = 
							ResourceTextReader.getInstance();
							SoundPlayer audio = SoundPlayerFactory.getInstance();
							if (audio != null) {
								audio.playMusic(reader, "title");
							}
						}
						this.phase = 1;
						// Phase 1 lasts 3000 units before end() advances it.
						this.nextPhaseTime = tracker.totalDistance + 3000;
					}
				}
			}
		}
		control.advanceDots(newStatus);
		control.drawMessage();
		return newStatus;
	}

	private int loadAssets(int status) {
		Renderer graphics = RenderContext.getCurrent();
		ResourceTextReader reader = ResourceTextReader.getInstance();
		if (status < 30) {
			this.titleSprite = new PathMover();
			if (titleSprite == null) {
				return -1;
			}
			this.introImage = graphics.loadImage(reader, "intrea");
			if (this.introImage == null) {
				return -1;
			}
			this.subtitleSprite = new PathMover();
			if (subtitleSprite == null) {
				return -1;
			}
			this.comImage = graphics.loadImage(reader, "intrcom");
			if (this.comImage == null) {
				return -1;
			}
			return 30;
		}
		if (status < 50) {
			this.footerSprite = new PathMover();
			if (footerSprite == null) {
				return -1;
			}
			this.brandImage = graphics.loadImage(reader, "intrbrnd");
			if (brandImage == null) {
				return -1;
			}
			// The 10 matches the 8 and 2 pixel gaps below, so the three images stack vertically
			// centred. For example, with a height of 240 and images 40, 20 and 30 tall, the total
			// is 100 and the top is (240-100)>>1 = 70.
			int totalHeight = this.introImage.getHeight() + 10;
			totalHeight += this.comImage.getHeight();
			totalHeight += this.brandImage.getHeight();
			// Each image starts just off the left edge and slides to its horizontally centred x.
			int currentX = -this.introImage.getWidth();
			int currentY = (graphics.getHeight2() - totalHeight) >> 1;
			this.titleSprite.start(currentX, currentY, this.introImage, 0);
			this.titleSprite.setStill(currentX, currentY, (graphics.getWidth2() - 
			this.introImage.getWidth()) >> 1, currentY);
			currentX = -this.comImage.getWidth();
			currentY = currentY + this.introImage.getHeight() + 8;
			this.subtitleSprite.start(currentX, currentY, this.comImage, 0);
			this.subtitleSprite.setStill(currentX, currentY, (graphics.getWidth2() - 
			this.comImage.getWidth()) >> 1, currentY);
			currentX = -this.brandImage.getWidth();
			currentY = currentY + this.comImage.getHeight() + 2;
			this.footerSprite.start(currentX, currentY, this.brandImage, 0);
			this.footerSprite.setStill(currentX, currentY, (graphics.getWidth2() - 
			this.brandImage.getWidth()) >> 1, currentY);
			return 50;
		}
		return -1;
	}

	private int loadBackground(int status) {
		this.nscrImage = RenderContext.getCurrent().loadImage(ResourceTextReader.getInstance(), "nscrnscr");
		if (this.nscrImage == null) {
			return -1;
		}
		return 100;
	}

	public void begin() {
		lastTime = ScrollTracker.getCurrent().totalDistance;
	}

	public void step(int currentTime, int deltaTime) {
		ScrollTracker tracker = ScrollTracker.getCurrent();
		int currentTimeMs = tracker.totalDistance;
		// lastTime is only set in begin(), so this adds the whole time elapsed since then.
		nextPhaseTime += currentTimeMs - lastTime;
		// The first call only clears the flag. Later calls apply the audio settings for the level
		// and leave for screen 20.
		if (saveFailed) {
			saveFailed = false;
		} else {
			final ScreenStack screens = ScreenStack.getCurrent();
			GameOptions options = GameOptions.getInstance();
			LocalizedText activeSlot = (LocalizedText)(screens.getMenuItem(17));
			{
				SoundPlayer audio = SoundPlayerFactory.getInstance();
				if (activeSlot.levelC == 0) {
					options.setValue(8, 127);
					options.setValue(9, 64);
					ResourceTextReader reader = ResourceTextReader.getInstance();
					if (audio != null) {
						audio.playMusic(reader, "title");
					}
				} else {
					options.setValue(8, 0);
					if (audio != null) {
						audio.setSfxVolume(0);
					}
					options.setValue(9, 0);
					if (audio != null) {
						audio.setMusicVolume(0);
					}
				}
			}
			screens.queueReplace(20, 0);
		}
	}

	public void end() {
		if (saveFailed) {
			ScreenStack screens = renderTarget.sceneManager;
			LocalizedText activeSlot = (LocalizedText)(screens.getMenuItem(17));
			activeSlot.titleId = 21;
			activeSlot.bodyId = 224;
			screens.queuePush(17, 0);
			return;
		}
		ScrollTracker tracker = ScrollTracker.getCurrent();
		int currentTimeMs = tracker.totalDistance;
		// Each phase change sets a fresh 3000-unit deadline. Phase 1 hides the sprites. Phase 2
		// goes to screen 20 when flag 0 is set, and otherwise shows the message with body 212.
		if (currentTimeMs > nextPhaseTime) {
			nextPhaseTime = currentTimeMs + 3000;
			switch (phase) {
			case 1:
				this.titleSprite.active = false;
				this.subtitleSprite.active = false;
				this.footerSprite.active = false;
				this.phase = 2;
				break;
			case 2:
				{
					ScreenStack screens = ScreenStack.getCurrent();
					GameOptions options = GameOptions.getInstance();
					if (options.getFlag(0)) {
						screens.queueReplace(20, 0);
						return;
					}
					LocalizedText activeSlot = 
					(LocalizedText)(screens.getMenuItem(17));
					activeSlot.bodyId = 212;
					activeSlot.titleId = 25;
					activeSlot.captionId = 64;
					activeSlot.footerId = 65;
					screens.queuePush(17, 0);
				}
			}
		}
		// Sprites animate only in phase 1. In phase 2 they are already inactive.
		switch (phase) {
		case 1:
			this.titleSprite.update(currentTimeMs);
			this.subtitleSprite.update(currentTimeMs);
			this.footerSprite.update(currentTimeMs);
		}
	}

	public void attach(GameView screen) {
		Renderer graphics = RenderContext.getCurrent();
		switch (phase) {
		case 1:
			graphics.fillScreen(graphics.packRgb(255, 255, 255));
			this.titleSprite.render();
			this.subtitleSprite.render();
			this.footerSprite.render();
			break;
		case 2:
			// The background is drawn anchored to the bottom-left corner.
			graphics.drawImage(0, graphics.getHeight2() - this.nscrImage.getHeight(), this.nscrImage);
		}
	}

	public void reset() {
		Renderer graphics = RenderContext.getCurrent();
		graphics.unloadImage(this.nscrImage);
		graphics.unloadImage(this.introImage);
		graphics.unloadImage(this.comImage);
		graphics.unloadImage(this.brandImage);
	}

	public boolean acceptInput(InputEvent event) {
		return false;
	}

	/**
	 * True only if the options save succeeded.
	 */
	private static boolean saveOptions() {
		boolean ready = true;
		GameOptions options = GameOptions.getInstance();
		if (!options.saveOptions()) {
			ready = false;
		}
		return ready;
	}
}
