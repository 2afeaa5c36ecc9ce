/*
 * Runs one race screen: a staged loader, then per-frame update and paint, input handling, and
 * suspend/resume around menus. The caller invokes load repeatedly, passing back the phase it
 * returned, until it gets INTRO_PHASE_START_RACE or -1. Each step builds part of the shared state:
 * race (RaceControl) and raceController (CarRaceScene) are then driven together by update, paint
 * and acceptInput. HUD text lives in hudMode and line1 to line3, which setHudMode writes and
 * drawHud reads. acceptInput sets crashPending so that the next resume picks a follow-up screen.
 */
package unnamed;

public final class RaceScreen implements CarController {
	private static final int INTRO_PHASE_LOAD_ASSETS = 0;
	private static final int INTRO_PHASE_CREATE_CARS = 10;
	private static final int INTRO_PHASE_CREATE_TRACK = 20;
	private static final int INTRO_PHASE_INIT = 30;
	private static final int INTRO_PHASE_SHOW_TRACK = 40;
	private static final int INTRO_PHASE_RUNNING = 60;
	private static final int INTRO_PHASE_START_COUNTDOWN = 75;
	private static final int INTRO_PHASE_START_RACE = 100;
	/**
	 * Six units in TrigTable fixed point; resetCountdown loads crashTimer with it and update
	 * subtracts the fixed-point frame delta from it.
	 */
	private static final int crashDelay = TrigTable.toFixed(6);
	/**
	 * Number of cars already handed to raceController during the show-track phases, compared
	 * against carCount.
	 */
	private int loadedCount;
	/**
	 * Set when a key pushes screen 18; the next resume clears it and dispatches on the chosen
	 * ordinal instead of resuming normally.
	 */
	private boolean crashPending;
	private int carCount;
	public MenuImage restartImage;
	private Bounds hudBox;
	private GameScreen2 raceContext;
	public RaceControl race;
	private CarRaceScene raceController;
	/**
	 * Frame timer total captured in suspend and written back in resume; zeroed when
	 * INTRO_PHASE_RUNNING runs.
	 */
	public int savedTime;

	/**
	 * Fixed-point countdown started by command 1 in acceptInput; update decrements it only while
	 * bit 4 of race.flags is set.
	 */
	public int crashTimer;
	/**
	 * HUD text lines; drawHud skips null lines and draws nothing when all three are null.
	 */
	public String line1;
	public String line2;
	public String line3;
	private ByteBuilder textBuffer;
	public BitmapFont font;
	/**
	 * Holds one of the HUD_MODE_* values; setHudMode stores it only after its strings are set,
	 * while resetHud writes HUD_MODE_NORMAL directly and leaves the lines as they are.
	 */
	public int hudMode;
	static final int HUD_MODE_NORMAL = 0;
	static final int HUD_MODE_POSITION = 1;
	static final int HUD_MODE_FINISHED = 2;
	static final int HUD_MODE_WAITING = 3;
	static final int HUD_MODE_RETIRED = 4;
	static final int HUD_MODE_PRACTICE_DONE = 5;
	public SpriteAnimator flagLeft;
	public SpriteAnimator flagRight;
	public SpriteAnimator cupSprite;
	/**
	 * playerWon and finished are set only by computeResult once the standings report done; they
	 * pick which end mode a key press in HUD_MODE_POSITION leads to.
	 */
	public boolean playerWon;
	public boolean finished;
	/**
	 * Set when command 2 arrives while the player is sorted first; drawHud then shows the cup
	 * sprite.
	 */
	public boolean playerLeads;
	/**
	 * When set, update returns at once, and the next paint clears it and skips that frame's
	 * drawing.
	 */
	private boolean skipUpdate;
	/**
	 * Leaves every resource null, so load must get past INTRO_PHASE_INIT before update, paint,
	 * acceptInput or reset, which dereference them. hudBox is allocated once and reused by every
	 * drawHud call.
	 */
	public RaceScreen() {
		raceController = null;
		race = null;
		font = null;
		textBuffer = null;
		flagLeft = null;
		flagRight = null;
		cupSprite = null;
		restartImage = null;
		playerWon = false;
		finished = false;
		playerLeads = false;
		skipUpdate = false;
		hudBox = new Bounds();
	}
	/**
	 * Does one loading step per call and returns the phase for the next call; startPhase and
	 * unused are ignored. It returns -1 only when the restart image fails to load. Phases 40 to 59
	 * repeat, adding one car per call. After each step, the pit-stop message dots advance to the
	 * returned phase and the message is redrawn.
	 */
	public final int load(GameView view, int startPhase, int unused, int currentPhase) {
		raceContext = (GameScreen2)view;
		int phase = currentPhase;
		PitStopMessage message = PitStopMessage.getInstance();
		// Progress spreads over 40..60 by cars added, using integer division: with carCount 3 the
		// calls return 46, 53 and then 60, which leaves this range. With carCount 0 the else
		// branch jumps straight to 60.
		if (phase >= INTRO_PHASE_SHOW_TRACK && phase < INTRO_PHASE_RUNNING) {
			int offset = INTRO_PHASE_SHOW_TRACK;
			if (loadedCount < carCount) {
				Racer car = race.getCar(loadedCount);
				raceController.addCar(car, car.rider.code);
				loadedCount++;
				offset += loadedCount * (60 - INTRO_PHASE_SHOW_TRACK) / carCount;
			} else {
				offset = INTRO_PHASE_RUNNING;
			}
			phase = offset;
		} else {
			switch (phase) {
			case INTRO_PHASE_LOAD_ASSETS:
				// carCount is fixed here from the roster and sizes every later array and loop.
				carCount = raceContext.driverRoster.driverCount;
				race = new RaceControl();
				race.initialize(raceContext, carCount);
				phase = INTRO_PHASE_CREATE_CARS;
				break;
			case INTRO_PHASE_CREATE_CARS:
				ResourceTextReader src = ResourceTextReader.getInstance();
				Renderer rc = RenderContext.getCurrent();
				flagLeft = new SpriteAnimator();
				flagLeft.loadSingleFrame("fn_flg_l", src, rc);
				flagRight = new SpriteAnimator();
				flagRight.loadSingleFrame("fn_flg_r", src, rc);
				cupSprite = new SpriteAnimator();
				cupSprite.loadSingleFrame("cup", src, rc);

				restartImage = rc.loadImage(src, "restart");
				if (restartImage == null) {
					return -1;
				}
				phase = INTRO_PHASE_CREATE_TRACK;
				break;
			case INTRO_PHASE_CREATE_TRACK:
				// assignGrid fills offsets with one fixed-point scaling factor per grid slot and
				// drivers in grid order.
				int[] offsets = new int[carCount];
				CharacterStats[] drivers = new CharacterStats[carCount];
				assignGrid(offsets, drivers);
				CharacterStats player = GameSession.playerDriver;
				boolean appears = false;
				for (int i = 0; i < carCount; i++) {
					if (drivers[i] == player) {
						appears = true;

						break;
					}
				}

				// If the player isn't on the grid, they replace whoever holds the last slot.
				if (!appears) {
					drivers[carCount - 1] = player;
				}
				// Stats are adjusted before the drivers are handed to race below.
				applyGridOffsets(carCount, drivers, offsets);
				for (int i = 0; i < carCount; i++) {
					if (drivers[i] == player) {
						race.addPlayerCar(drivers[i]);
					} else {
						race.addAiCar(drivers[i]);
					}
				}
				phase = INTRO_PHASE_INIT;
				break;
			case INTRO_PHASE_INIT:
				// The grid is placed before CarRaceScene.init, which receives race.
				race.placeStartingGrid();
				CarRaceScene carController = new CarRaceScene();
				carController.init(raceContext, race, carCount);
				raceController = carController;
				phase = INTRO_PHASE_SHOW_TRACK;
				break;
			case INTRO_PHASE_RUNNING:
				// All cars have been added by now, so the player car can be bound to the scene.
				raceController.setPlayerCar(race.playerCar);
				font = raceContext.smallWhiteFont;
				// A 24-byte buffer that setHudMode reuses to build the place text.
				textBuffer = new ByteBuilder(24);
				savedTime = 0;
				crashTimer = 0;
				announceRace();
				phase = INTRO_PHASE_START_COUNTDOWN;
				break;
			case INTRO_PHASE_START_COUNTDOWN:
				loadSounds();
				SoundPlayer sp = SoundPlayerFactory.getInstance();
				if (sp != null) {
					sp.release();
				}
				crashPending = false;
				// Mode 0 bypasses setHudMode's same-mode check, so the lines are always cleared
				// here.
				setHudMode(HUD_MODE_NORMAL);
				phase = INTRO_PHASE_START_RACE;
				break;
			}
		}

		message.advanceDots(phase);
		message.drawMessage();
		return phase;
	}
	private final void announceRace() {
		TimingController ticker = raceController.getHud().ticker;
		ticker.requestAdvice(0);
	}
	/**
	 * Unloads the sound clips and releases the scene, the three sprites and the restart image; it
	 * needs load to have reached INTRO_PHASE_RUNNING, or raceController is still null.
	 */
	public final void reset() {
		stopSounds();
		raceController.release();
		flagLeft.release();
		flagRight.release();
		cupSprite.release();
		Renderer r = RenderContext.getCurrent();
		r.unloadImage(restartImage);
	}
	/**
	 * Pairs with resume, which writes this value back into the frame timer.
	 */
	public final void suspend() {
		savedTime = raceContext.frameTimer.totalTime;
	}
	public final void resume(int menuId, int ordinal) {
		SoundPlayer sp = SoundPlayerFactory.getInstance();
		if (sp != null) {
			sp.release();
		}
		if (crashPending) {
			crashPending = false;
			ScreenStack ss = ScreenStack.getCurrent();
			// After a crash prompt, ordinal 1 opens screen 2 and 3 opens screen 0. Any other
			// choice just resumes, with HUD and crashTimer left untouched.
			switch (ordinal) {
			case 1:
				ss.queueReplace(2, 0);
				break;
			case 3:
				ss.queueReplace(0, 0);
				break;
			}
			return;
		}
		// This restores the time saved in suspend(), so time spent in the menu does not count toward
		// the race.
		raceContext.frameTimer.totalTime = savedTime;
		setHudMode(HUD_MODE_NORMAL);
		// 5 is the same number resetHud passes to queuePush. With flag bit 4 set the player
		// respawns through the pit stops; otherwise the scene is rebound to the current player
		// car. Flag bit 16 makes the HUD blink flag 2.
		if (menuId == 5) {
			if ((race.flags & 4) != 0) {
				respawnPlayer();
			} else {
				raceController.setPlayerCar(race.playerCar);
			}
			if ((race.flags & 16) != 0) {
				raceController.getHud().blinkFlag(2);
			}
		}
	}
	/**
	 * Steps race and then the scene with the total time and the fixed-point delta, then runs the
	 * HUD state checks, the crash countdown and the stopped check.
	 */
	public final void update() {
		if (skipUpdate) {
			return;
		}

		int time = raceContext.frameTimer.totalTime;
		int playedTime = TrigTable.millisToFixed(raceContext.frameTimer.delta);
		race.update(time, playedTime);
		raceController.update(time, playedTime);
		// Only NORMAL and RETIRED are polled here; the other modes change only through key input
		// in acceptInput.
		switch (hudMode) {
		case HUD_MODE_NORMAL:
			boolean playerFinished = false;
			if (race.playerCar != null && race.playerCar.state == 3) {
				playerFinished = true;
			}

			if (playerFinished) {
				// Remaining cars are finished unless bit 8 is already set. publishPositions must
				// run before computeResult, which reads dl.entries from panel 4.
				if ((race.flags & 8) == 0) {
					race.finishAllCars();
				}
				publishPositions();
				computeResult();
				setHudMode(RaceScreen.HUD_MODE_POSITION);
				break;
			}

			if ((race.flags & 4) != 0) {
				setHudMode(RaceScreen.HUD_MODE_WAITING);
				break;
			}

			if (race.playerCar != null && race.playerCar.state == 4) {
				setHudMode(RaceScreen.HUD_MODE_RETIRED);
			}
			break;
		case HUD_MODE_RETIRED:
			if (race.playerCar != null && race.playerCar.state != 4) {
				setHudMode(HUD_MODE_NORMAL);
			}
			break;
		}

		// Example: command 1 sets crashTimer to crashDelay, and each frame subtracts the delta. At
		// zero or below, the HUD returns to normal, the player respawns, screen 15 is pushed, and
		// the stopped check is skipped this frame. Once it is at or under half (crashDelay >> 1)
		// with a pit requested, resetHud runs on each such frame.
		if ((race.flags & 4) != 0 && crashTimer > 0) {
			crashTimer -= playedTime;
			if (crashTimer <= 0) {
				setHudMode(RaceScreen.HUD_MODE_NORMAL);
				respawnPlayer();
				raceContext.sceneManager.queuePush(15, 0);
				return;
			}

			if (race.playerCar.pitRequested && crashTimer <= (crashDelay >> 1)) {
				resetHud();
			}
		}

		if (race.playerCar.stopped) {
			resetHud();
		}
	}
	public final void paint(GameView view) {
		if (skipUpdate) {
			skipUpdate = false;
			return;
		}
		Renderer rc = RenderContext.getCurrent();
		raceController.draw();
		drawHud(rc);
	}
	/**
	 * Calls advancePhase on every car race holds, using race.carCount rather than this class's
	 * carCount.
	 */
	private void advanceCarPhases() {
		for (int i = 0; i < race.carCount; i++) {
			Racer car = race.getCar(i);
			car.advancePhase();
		}

	}
	private final void resetCountdown() {
		crashTimer = crashDelay;
	}
	/**
	 * Clears the ticker messages, lets race process the pit stops, then rebinds the scene to
	 * race.playerCar as it stands afterward.
	 */
	private final void respawnPlayer() {
		RaceHud hud = raceController.getHud();
		TimingController ticker = hud.ticker;
		ticker.clearMessages();
		race.processPitStops();
		raceController.setPlayerCar(race.playerCar);
	}
	/**
	 * Copies the finishing order into the DriverList on panel 4: index i holds the car sorted at
	 * position i, with its rider, minRound best lap and laps led. playerPlace is race's place
	 * value, which setHudMode treats as zero-based.
	 */
	private void publishPositions() {
		DriverList dl = (DriverList)ScreenStack.getCurrent().getPanel(4);
		dl.count = carCount;
		int mostLapsLed = 0;

		for (int i = 0; i < carCount; i++) {
			Racer car = race.getSortedCar(i);
			dl.entries[i] = car.rider;
			dl.bestLaps[i] = car.minRound;
			dl.lapsLed[i] = car.lapsLed;

			// mostLapsLed ends up as the highest lapsLed among all cars.
			if (dl.lapsLed[i] > mostLapsLed) {
				mostLapsLed = dl.lapsLed[i];
			}
		}

		dl.playerPlace = race.playerCar.place;
		dl.mostLapsLed = mostLapsLed;
		dl.raceIndex = raceContext.gameSession.trackIndex;
	}
	/**
	 * race gets the event first, then the scene if race didn't consume it. The type-specific
	 * handling below runs either way, and it returns true only where a HUD-mode key action ends
	 * the call.
	 */
	public final boolean acceptInput(InputEvent ev) {
		boolean consumed = race.processInput(ev);

		if (!consumed) {
			consumed = raceController.handleEvent(ev);
		}

		switch (ev.type) {
		case 2:
			KeyEvent key = KeyEvent.getInstance();
			key.readFrom((EventData)ev);
			// In WAITING only key 0x20000 acts. In POSITION any key goes to FINISHED or
			// PRACTICE_DONE once the standings are finished, and otherwise replaces the scene with
			// screen 4. The first branch falls through to the key-code switch below.
			switch (hudMode) {
			case HUD_MODE_WAITING:
				if (key.keyCode == 0x20000) {
					resetHud();
					return true;
				}
				break;
			case HUD_MODE_POSITION:
				if (finished) {
					if (playerWon) {
						setHudMode(HUD_MODE_FINISHED);
					} else {
						setHudMode(HUD_MODE_PRACTICE_DONE);
					}
				} else {
					raceContext.sceneManager.queueReplace(4, 0);
					return true;
				}
				break;
			case HUD_MODE_FINISHED:
			case HUD_MODE_PRACTICE_DONE:
				if ((race.flags & 8) == 0) {
					race.finishAllCars();
				}

				raceContext.sceneManager.queueReplace(4, 0);
				return true;
			}
			// Codes 1024 and 1048576 advance every car's phase; codes 2048, 524288 and 8388608
			// push screen 18 and set crashPending for resume.
			switch (key.keyCode) {
			case 1024:
			case 1048576:
				advanceCarPhases();
				break;
			case 2048:
			case 524288:
			case 8388608:
				crashPending = true;
				raceContext.sceneManager.queuePush(18, 0);
				break;
			}
			break;
		case 3:
			ScoreSnapshot snapshot = ScoreSnapshot.getInstance();
			snapshot.restoreFrom((EventData)ev);
			switch (snapshot.index) {
			// Plays clip slot 6 (loaded as "vroom") at 50 when the snapshot's selected car is the
			// player's.
			case 9: {
				if (snapshot.selected == race.playerCar) {
					SoundPlayer sp = SoundPlayerFactory.getInstance();
					if (sp != null) {
						sp.playSound(6, 50);
					}
				}
				break;
			}
			}
			break;
		case 4:
			CommandState command = CommandState.getInstance();
			command.loadFrom((EventData)ev);
			switch (command.value) {
			// Plays clip slot 1 (loaded as "cheers") and sets playerLeads when the player's car is
			// sorted first.
			case 2: {
				if (race.getSortedCar(0) == race.playerCar) {
					playerLeads = true;
					SoundPlayer sp = SoundPlayerFactory.getInstance();
					if (sp != null) {
						sp.playSound(1, 50);
					}
				}
				break;
			}
			case 1:
				resetCountdown();
				break;
			}
			break;
		}
		return consumed;
	}
	/**
	 * Option 7 picks the grid source: 0 takes roster order and sorts it below, 1 places each
	 * standings entry's driver at slot list[i].third. Each time is toFixed(95 + r % 10) divided by
	 * toFixed(100), then ratioFix(0, 3, 10) is added; with r % 10 equal to 3 the quotient is
	 * 98/100.
	 */
	private void assignGrid(int[] times, CharacterStats[] drivers) {
		int baseTime = TrigTable.toFixed(100);
		DriverRoster db = raceContext.driverRoster;
		GameOptions go = GameOptions.getInstance();
		int order = go.getValue(7);

		if (order == 1) {
			TurnOrder standings = go.season;
			Triple[] list = standings.entries;
			for (int i = 0; i < carCount; i++) {
				drivers[list[i].third] = db.getDriver(list[i].first);
			}
		}

		for (int i = 0; i < carCount; i++) {
			if (order == 0) {
				drivers[i] = db.getDriver(i);
			}
			times[i] = TrigTable.toFixed(95 + (RandomUtil.nextRandomInt() % 10));
			times[i] = TrigTable.divFix(times[i], baseTime);
			times[i] += TrigTable.ratioFix(0, 3, 10);
		}

		if (order != 0) {
			return;
		}

		// Bubble sort, used only for order 0, puts times in descending order and swaps drivers in
		// step; a pass with no swap ends it early.
		for (int i = carCount - 1; i >= 0; i--) {
			boolean swapped = false;
			for (int j = 1; j <= i; j++) {
				if (times[j - 1] < times[j]) {
					int tempTime = times[j];
					times[j] = times[j - 1];
					times[j - 1] = tempTime;
					CharacterStats tempDriver = drivers[j];
					drivers[j] = drivers[j - 1];
					drivers[j - 1] = tempDriver;
					swapped = true;
				}
			}

			if (!swapped) {
				break;
			}
		}

	}
	/**
	 * Option 1 sets the level: 0 gives AI -15 to all stats, the player +15 on stats[5] and AI +5
	 * on stats[1]; 2 gives AI +15, the player -25 and AI -5; any other value gives no offset.
	 * Every driver is reset, then scaled by its grid time, before the offsets are added.
	 */
	private void applyGridOffsets(int count, CharacterStats[] drivers, int[] times) {
		GameOptions go = GameOptions.getInstance();
		int level = go.getValue(1);
		int aiPowerOffset = 0;
		int playerPowerOffset = 0;
		int cornerOffset = 0;
		switch (level) {
		case 0:
			aiPowerOffset = -15;
			playerPowerOffset = 15;
			cornerOffset = 5;
			break;
		case 1:
			playerPowerOffset = 0;
			aiPowerOffset = 0;
			cornerOffset = 0;
			break;
		case 2:
			aiPowerOffset = 15;
			playerPowerOffset = -25;
			cornerOffset = -5;
			break;
		}
		for (int i = 0; i < count; i++) {
			drivers[i].resetStats();
			drivers[i].scaleStats(times[i]);

			if (drivers[i] == GameSession.playerDriver) {
				drivers[i].stats[5] += playerPowerOffset;
			} else {
				drivers[i].addStats(aiPowerOffset);
				drivers[i].stats[1] += cornerOffset;
			}
		}

	}
	/**
	 * Requesting the current non-zero mode again does nothing, while mode 0 is always reapplied.
	 * The lines are cleared first, so with no player car or unloaded strings it returns with an
	 * empty HUD and hudMode unchanged.
	 */
	private void setHudMode(int mode) {
		if (mode != 0 && mode == hudMode) {
			return;
		}

		line1 = null;
		line2 = null;
		line3 = null;
		if (race.playerCar == null) {
			return;
		}

		switch (mode) {
		case HUD_MODE_NORMAL:
			break;
		case HUD_MODE_RETIRED:
			boolean loaded = ResourceIndex.isLoaded();
			if (!loaded) {
				return;
			}

			line3 = ResourceIndex.getString(153);
			line1 = ResourceIndex.getString(152);
			break;
		case HUD_MODE_POSITION:
			loaded = ResourceIndex.isLoaded();
			if (!loaded) {
				return;
			}

			line3 = ResourceIndex.getString(111);
			line1 = ResourceIndex.getString(106);
			int place = race.playerCar.place + 1;
			textBuffer.clear();
			textBuffer.appendPadded(place, 0, ' ');

			// Picks the ordinal suffix: 1, 21 → 107; 2 → 108; 3 → 109; 11 to 19 and 4 → 110.
			int ordinalDigit = place % 10;
			if (place > 9 && place < 20) {
				ordinalDigit = 0;
			}

			int suffixId = 110;
			switch (ordinalDigit) {
			case 1:
				suffixId = 107;
				break;
			case 2:
				suffixId = 108;
				break;
			case 3:
				suffixId = 109;
				break;
			}
			String suffix = ResourceIndex.getString(suffixId);
			textBuffer.append(suffix);
			line2 = textBuffer.toString();
			break;
		case HUD_MODE_FINISHED:
			loaded = ResourceIndex.isLoaded();
			if (!loaded) {
				return;
			}

			line3 = ResourceIndex.getString(111);
			line1 = ResourceIndex.getString(154);
			break;
		case HUD_MODE_WAITING:
			loaded = ResourceIndex.isLoaded();
			if (!loaded) {
				return;
			}

			line3 = ResourceIndex.getString(63);
			line1 = ResourceIndex.getString(62);
			break;
		case HUD_MODE_PRACTICE_DONE:
			loaded = ResourceIndex.isLoaded();
			if (!loaded) {
				return;
			}

			line3 = ResourceIndex.getString(111);
			line1 = ResourceIndex.getString(230);
			break;
		}
		hudMode = mode;
	}
	private final void drawHud(Renderer rc) {
		if (line1 == null && line2 == null && line3 == null) {
			return;
		}

		// Example for the box: width 240 and maxWidth 100 give right 108, left 120 - 54 = 66, then
		// right 108 + 66 + 1 = 175.
		int width = rc.getWidth();
		int height = rc.getHeight();

		int centerX = width >> 1;
		int centerY = height >> 1;

		// The first line starts 1.5 line heights plus the 4-pixel gap above half of getHeight(),
		// which roughly centers up to three lines.
		int y = centerY - ((font.lineHeight >> 1) + font.lineHeight + 4);
		int x = centerX;

		hudBox.top = y - 5;
		hudBox.bottom = hudBox.top;

		hudBox.left = 0;
		hudBox.right = 0;

		int lineCount = 0;
		int maxWidth = 0;

		if (line1 != null) {
			lineCount++;
			maxWidth = Math.max(font.stringWidth(line1), maxWidth);
		}

		if (line2 != null) {
			lineCount++;
			maxWidth = Math.max(font.stringWidth(line2), maxWidth);
		}
		if (line3 != null) {
			lineCount++;
			maxWidth = Math.max(font.stringWidth(line3), maxWidth);
		}

		// Each line adds font.lineHeight plus a 4-pixel gap between lines, and 10 pixels of padding.
		// For example, height 10 and 3 lines give 30 + 8 + 10 = 48.
		hudBox.bottom += (font.lineHeight * lineCount) + ((lineCount - 1) * 4) + 10;
		hudBox.right += maxWidth + 8;

		hudBox.left = x - (hudBox.right >> 1);
		hudBox.right += hudBox.left + 1;

		if (hudBox.bottom != hudBox.top) {
			int col = rc.packRgb(255, 255, 255);
			rc.drawBorder(hudBox, 2, col, 0);
		}

		// The flags sit outside the box's top corners and the cup sits centered above it, each
		// offset by its frame size.
		if (hudMode == HUD_MODE_POSITION) {
			flagLeft.setPosition(hudBox.left - flagLeft.getFrameWidth(), hudBox.top - flagLeft.getFrameHeight());
			flagLeft.paintFrame();

			flagRight.setPosition(hudBox.right, hudBox.top - flagRight.getFrameHeight());
			flagRight.paintFrame();
		}
		if (playerLeads || playerWon) {
			cupSprite.setPosition(x - (cupSprite.getFrameWidth() >> 1), hudBox.top - cupSprite.getFrameHeight());
			cupSprite.paintFrame();
		}
		if (line1 != null) {
			int left = x - (font.stringWidth(line1) >> 1);
			rc.drawText(font, line1, left, y);
			y += font.lineHeight + 4;
		}
		if (line2 != null) {
			int left = x - (font.stringWidth(line2) >> 1);
			rc.drawText(font, line2, left, y);
			y += font.lineHeight + 4;
		}
		if (line3 != null) {
			// line3 shows only while bit 9 of totalTime is set, so it is on for 512 time units and
			// off for 512.
			long time = raceContext.frameTimer.totalTime;
			// the third line blinks with the frame timer
			if (((time >> 9) & 1) != 0) {
				int left = x - (font.stringWidth(line3) >> 1);
				rc.drawText(font, line3, left, y);
			}
		}
	}
	/**
	 * Loads eight clips into slots 0 to 7; the playSound ids 1, 6 and 7 used elsewhere index these
	 * slots, and stopSounds unloads the same eight.
	 */
	private static void loadSounds() {
		ResourceTextReader src = ResourceTextReader.getInstance();
		SoundPlayer sp = SoundPlayerFactory.getInstance();
		if (sp != null) {
			sp.loadClip(0, src, "bigcrash");
			sp.loadClip(1, src, "cheers");
			sp.loadClip(2, src, "cntbeep");
			sp.loadClip(3, src, "cntgo");
			sp.loadClip(4, src, "smcrash");
			sp.loadClip(5, src, "tires");
			sp.loadClip(6, src, "vroom");
			sp.loadClip(7, src, "pitstop");
		}
	}
	private static void stopSounds() {
		SoundPlayer sp = SoundPlayerFactory.getInstance();
		if (sp != null) {
			sp.stopAll();
			sp.unloadClip(0);
			sp.unloadClip(1);
			sp.unloadClip(2);
			sp.unloadClip(3);
			sp.unloadClip(4);
			sp.unloadClip(5);
			sp.unloadClip(6);
			sp.unloadClip(7);
		}
	}
	/**
	 * Runs only when scheduleList is 1. Each finishing position i adds TurnOrder.computePoints(i,
	 * dl) to the standings entry whose first matches that driver, tracking the highest updated
	 * total. Once the standings are done, the player wins when their total equals that maximum, so
	 * a tie counts as a win; entry 0 is used when the player isn't found.
	 */
	private final void computeResult() {
		if (raceContext.gameSession.scheduleList != 1) {
			return;
		}
		ScreenStack ss = ScreenStack.getCurrent();
		DriverList dl = (DriverList)ss.getPanel(4);
		GameOptions go = GameOptions.getInstance();
		TurnOrder standings = go.season;
		DriverRoster db = DriverRoster.getInstance();
		Triple[] list = standings.entries;
		int maxScore = 0;
		for (int i = 0; i < carCount; i++) {
			int driverIndex = db.indexOfDriver(dl.entries[i]);
			for (int j = 0; j < carCount; j++) {
				if (driverIndex == list[j].first) {
					list[j].second += TurnOrder.computePoints(i, dl);
					maxScore = Math.max(maxScore, list[j].second);
					break;
				}
			}
		}

		standings.finish();
		if (!standings.done) {
			return;
		}

		int playerEntry = -1;
		int playerDriver = standings.playerDriver;
		for (int i = 0; i < dl.count; i++) {
			if (list[i].first == playerDriver) {
				playerEntry = i;
				break;
			}
		}

		if (playerEntry == -1) {
			System.out.println("Couldn't find player driver!");
			playerEntry = 0;
		}

		playerWon = list[playerEntry].second == maxScore;
		finished = true;
	}
	/**
	 * Pushes screen 5, plays clip slot 7 (loaded as "pitstop") at 100 and sets hudMode to NORMAL
	 * without clearing the HUD lines.
	 */
	private final void resetHud() {
		raceContext.sceneManager.queuePush(5, 0);
		SoundPlayer sp = SoundPlayerFactory.getInstance();
		if (sp != null) {
			sp.playSound(7, 100);
		}
		hudMode = HUD_MODE_NORMAL;
	}
}
