/*
 * Runs a timed intro screen in four parts. load is called in stages; each call does the work for
 * the range its progress value falls in and returns the next mark (10, 30, 50, 100) or -1 on
 * failure. Once load reaches 100, three images slide in from the left on a white screen (phase 1),
 * and then a background image is drawn (phase 2). After that, update either replaces the screen
 * with screen 20 or pushes panel 17, and resume applies that panel's answer to options 8 and 9.
 * reset unloads the four images.
 */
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
	/**
	 * Stays 0 until load reaches 100. With phase 0, paint draws nothing and update's phase switch
	 * does nothing.
	 */
	public int phase; //init to 0
	/**
	 * update compares this with tracker.totalTime and advances the phase only once the time is
	 * strictly past it.
	 */
	public int nextPhaseTime; //init to 0
	public long lastTime; //init to 0
	public boolean saveFailed; //init to false

	public Bounds screenRect;
	public GameScreen2 renderTarget;

	public int load(GameView view, int prevId, int arg, int progress) {
		renderTarget = (GameScreen2)view;
		PitStopMessage loadingMessage = PitStopMessage.getInstance();
		int result;
		ScrollTracker tracker = ScrollTracker.getCurrent();
		// Stages: progress below 10 saves options, 10 to 49 goes to loadAssets, and 50 and above
		// goes to loadBackground.
		if (progress < 10) {
			// saveFailed is set when saving options fails. update() then shows an error message
			// instead of the intro.
			saveFailed = !saveOptions();
			result = 10;
		} else {
			if (progress < 50) {
				result = this.loadAssets(progress);
			} else {
				result = loadBackground(progress);
				// A failed background load returns before the loading dots are advanced or drawn.
				if (result == -1) {
					return -1;
				} else {
					if (result == 100) {
						// The slides are staggered. The title moves over now+250..now+500, the
						// subtitle over now+550..now+800, and the footer over now+700..now+950.
						int now = tracker.totalTime;
						int titleStart = now + 250;
						int titleEnd = titleStart + 250;
						this.titleSprite.setTiming(titleStart, titleEnd);
						int subtitleStart = now + 550;
						int subtitleEnd = subtitleStart + 250;
						this.subtitleSprite.setTiming(subtitleStart, subtitleEnd);
						int footerStart = now + 700;
						int footerEnd = footerStart + 250;
						this.footerSprite.setTiming(footerStart, footerEnd);
						ScreenInfo screenInfo = ScreenInfo.getInstance();
						this.screenRect = new Bounds();
						this.screenRect.left = 0;
						this.screenRect.top = 0;
						// Right and bottom are inclusive last-pixel indices, so a screen width of
						// 240 gives right = 239.
						this.screenRect.right = screenInfo.screenWidth - 1;
						this.screenRect.bottom = screenInfo.screenHeight - 1;
						GameOptions options = GameOptions.getInstance();
						// Title music starts only when flag 0 is set and option 9 is nonzero.
						if (options.getFlag(0) && options.getValue(9) != 0) {
							ResourceTextReader reader = 
							ResourceTextReader.getInstance();
							SoundPlayer audio = SoundPlayerFactory.getInstance();
							if (audio != null) {
								audio.playMusic(reader, "title");
							}
						}
						this.phase = 1;
						// Phase 1 lasts 3000 units before update() advances it.
						this.nextPhaseTime = tracker.totalTime + 3000;
					}
				}
			}
		}
		// The dots advance by whichever mark was reached, including -1 from loadAssets.
		loadingMessage.advanceDots(result);
		loadingMessage.drawMessage();
		return result;
	}

	/**
	 * Has two stages. Below 30 it creates the title and subtitle movers with their images and
	 * returns 30. From 30 to 49 it creates the footer and lays out all three, returning 50. Any
	 * higher progress returns -1.
	 */
	private int loadAssets(int progress) {
		Renderer graphics = RenderContext.getCurrent();
		ResourceTextReader reader = ResourceTextReader.getInstance();
		if (progress < 30) {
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
		if (progress < 50) {
			this.footerSprite = new PathMover();
			if (footerSprite == null) {
				return -1;
			}
			this.brandImage = graphics.loadImage(reader, "intrbrnd");
			if (brandImage == null) {
				return -1;
			}
			// The 10 added here equals the 8 and 2 pixel gaps used below, so the block is centred
			// vertically. For example, a 320 screen with images 60, 20 and 10 high gives a total
			// of 100 and a top of 110.
			int totalHeight = this.introImage.getHeight() + 10;
			totalHeight += this.comImage.getHeight();
			totalHeight += this.brandImage.getHeight();
			// Each image starts fully off the left edge, and setStill targets the horizontal
			// centre. For example, width 240 with a 200-wide image gives x = 20.
			int currentX = -this.introImage.getWidth();
			int currentY = (graphics.getHeight() - totalHeight) >> 1;
			this.titleSprite.start(currentX, currentY, this.introImage, 0);
			this.titleSprite.setStill(currentX, currentY, (graphics.getWidth() - 
			this.introImage.getWidth()) >> 1, currentY);
			currentX = -this.comImage.getWidth();
			currentY = currentY + this.introImage.getHeight() + 8;
			this.subtitleSprite.start(currentX, currentY, this.comImage, 0);
			this.subtitleSprite.setStill(currentX, currentY, (graphics.getWidth() - 
			this.comImage.getWidth()) >> 1, currentY);
			currentX = -this.brandImage.getWidth();
			currentY = currentY + this.comImage.getHeight() + 2;
			this.footerSprite.start(currentX, currentY, this.brandImage, 0);
			this.footerSprite.setStill(currentX, currentY, (graphics.getWidth() - 
			this.brandImage.getWidth()) >> 1, currentY);
			return 50;
		}
		return -1;
	}

	private int loadBackground(int progress) {
		// The progress value is ignored: the background loads in a single call.
		this.nscrImage = RenderContext.getCurrent().loadImage(ResourceTextReader.getInstance(), "nscrnscr");
		if (this.nscrImage == null) {
			return -1;
		}
		return 100;
	}

	public void suspend() {
		lastTime = ScrollTracker.getCurrent().totalTime;
	}

	public void resume(int poppedId, int arg) {
		ScrollTracker tracker = ScrollTracker.getCurrent();
		int now = tracker.totalTime;
		// lastTime is only set in suspend(), so this adds the whole time elapsed since then.
		nextPhaseTime += now - lastTime;
		// This branch runs once the save-failure message has closed. Clearing the flag lets update
		// run the intro again instead of re-pushing the message.
		if (saveFailed) {
			saveFailed = false;
		} else {
			final ScreenStack screens = ScreenStack.getCurrent();
			GameOptions options = GameOptions.getInstance();
			LocalizedText dialog = (LocalizedText)(screens.getPanel(17));
			{
				SoundPlayer audio = SoundPlayerFactory.getInstance();
				// An answer of 0 sets options 8 and 9 to 127 and 64 and starts the title music.
				// Any other answer zeroes both options and mutes the sound effects and the music.
				if (dialog.answer == 0) {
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
			// Both answer branches end by replacing this screen with screen 20.
			screens.queueReplace(20, 0);
		}
	}

	public void update() {
		if (saveFailed) {
			ScreenStack screens = renderTarget.sceneManager;
			LocalizedText dialog = (LocalizedText)(screens.getPanel(17));
			dialog.titleId = 21;
			dialog.bodyId = 224;
			screens.queuePush(17, 0);
			return;
		}
		ScrollTracker tracker = ScrollTracker.getCurrent();
		int now = tracker.totalTime;
		if (now > nextPhaseTime) {
			// The deadline is reset on every advance, so phase 2 begins 3000 units after phase 1
			// ends.
			nextPhaseTime = now + 3000;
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
					// With flag 0 set, the question panel is skipped and control goes straight to
					// screen 20.
					if (options.getFlag(0)) {
						screens.queueReplace(20, 0);
						return;
					}
					LocalizedText dialog = 
					(LocalizedText)(screens.getPanel(17));
					dialog.bodyId = 212;
					dialog.titleId = 25;
					dialog.captionId = 64;
					dialog.footerId = 65;
					screens.queuePush(17, 0);
				}
			}
		}
		// Only phase 1 moves the sprites. Passing the current time lets each one follow the window
		// set in load.
		switch (phase) {
		case 1:
			this.titleSprite.update(now);
			this.subtitleSprite.update(now);
			this.footerSprite.update(now);
		}
	}

	public void paint(GameView view) {
		Renderer graphics = RenderContext.getCurrent();
		switch (phase) {
		case 1:
			graphics.fillScreen(graphics.packRgb(255, 255, 255));
			this.titleSprite.render();
			this.subtitleSprite.render();
			this.footerSprite.render();
			break;
		case 2:
			// The background is anchored to the bottom edge. For example, a 320 screen with a
			// 200-high image draws it at y = 120.
			graphics.drawImage(0, graphics.getHeight() - this.nscrImage.getHeight(), this.nscrImage);
		}
	}

	public void reset() {
		Renderer graphics = RenderContext.getCurrent();
		// Only the images are unloaded. The movers and screenRect remain.
		graphics.unloadImage(this.nscrImage);
		graphics.unloadImage(this.introImage);
		graphics.unloadImage(this.comImage);
		graphics.unloadImage(this.brandImage);
	}

	public boolean acceptInput(InputEvent event) {
		// All input is ignored, so the screen advances only on time.
		return false;
	}

	private static boolean saveOptions() {
		// Returns whatever options.saveOptions() reports.
		boolean ready = true;
		GameOptions options = GameOptions.getInstance();
		if (!options.saveOptions()) {
			ready = false;
		}
		return ready;
	}
}
