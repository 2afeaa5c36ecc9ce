/*
 * Builds the main menu of eight items and routes each selection to another screen or to the quit
 * dialog. load first scales the base ItemMenu's progress into 0..75. It then reads the More Games
 * settings from the app properties, lays out the items and starts the title music. The quitAsked
 * flag links askToQuit to resume: the next resume reads the dialog answer instead of restarting
 * the music. musicDelay is set by one key in acceptInput and counted down in update to restart the
 * music.
 */
package unnamed;

import lanlenia.Lanlenia;

/**
 *Main menu screen.
 *Uses ItemMenu framework.
 */

public final class MainMenuScreen extends ItemMenu {
		
	private String wapUri;
	/**
	 * 0 disables More Games; 1, 2 and 3 come from "static", "wap" and "wapstatic", and the mode is
	 * passed to screen 13 when the item is chosen.
	 */
	private int moreGamesMode;
	private boolean quitAsked;
	/**
	 * Fixed-point countdown; music restarts when it reaches zero or below, and 0 means idle.
	 */
	private int musicDelay;
	private int baseProgress;
 
	public MainMenuScreen() {}

	public final int load(GameView view, int prevId, int arg, int stage) {
		final ResourceIndex strings = ResourceIndex.getInstance();
		final ScrollTracker tracker = ScrollTracker.getCurrent();
		super.canvas = (GameScreen2)view;
		final PitStopMessage loadingMessage = PitStopMessage.getInstance();

		// Wait for ItemMenu to initialize
		if (stage==0) {
			baseProgress=0;
		}

		// Scales the base menu's 0..100 into 0..75, e.g. baseProgress 60 gives 45; exactly 100 is pinned
		// to 75.
		if (stage<75) {
			// The base menu keeps its own progress, and the result is rescaled into this screen's
			// range.
			baseProgress = super.load(view, prevId, arg, baseProgress);
			if (baseProgress==-1) {
				return -1;
			}

			int ratio = TrigTable.divFix(TrigTable.toFixed(baseProgress), TrigTable.toFixed(100));
			stage = TrigTable.toInt(TrigTable.mulFix(TrigTable.toFixed(75), ratio));

			if (baseProgress==100) {
				stage = 75;
			}
		} else {
			// More Games configuration
			String moreGamesProperty = super.canvas.midlet.getAppProperty("MoreGames_Impl");
			moreGamesMode=0;
			if (moreGamesProperty!=null) {
				String lowercase = moreGamesProperty.toLowerCase();
				if (lowercase.equals("static")) {
					moreGamesMode=1;
				} else if (lowercase.equals("wap")) {
					moreGamesMode=2;
				} else if (lowercase.equals("wapstatic")) {
					moreGamesMode=3;
				}
			}
			if (moreGamesMode!=0) {
				wapUri = super.canvas.midlet.getAppProperty("MoreGames_WAP_URI");
				// A WAP mode needs a non-blank URI: without one, "wap" falls back to 0 (disabled)
				// and "wapstatic" to 1 (static).
				if  ((moreGamesMode==2) && ((wapUri==null) || (wapUri.trim().equals("")))) {
					moreGamesMode=0;
				} else if ((moreGamesMode==3) && ((wapUri==null) || (wapUri.trim().equals("")))) {
					moreGamesMode=1;
				}
			}

			// Create menu items 
			
			int y;
			int x;
			int startX = -buttonImage.getWidth()-1;
			final int freeWidth = canvasWidth-buttonImage.getWidth();
			final int centreX = freeWidth>>1;
			itemCount = 8;
			selectedIndex = 0;
			items = new SelectorWidget[itemCount];
			
			if (items==null) {
				return -1;
			}

			if (!ResourceIndex.isLoaded()) {
				return -1;
			}

			// Centring uses at most 7 rows even though there are 8 items, e.g. listHeight 200 and
			// 20-pixel buttons give (200-140)>>1 = 30.
			int itemsOnScreen = 7;
			if (itemsOnScreen>itemCount) {
				itemsOnScreen=itemCount;
			}

			int listH=listHeight;
			int listTop=(listH - (buttonImage.getHeight() * itemsOnScreen))>>1;
			int startTime = 0;
			int startTimeStep = 100;

			y=listTop;

			int itemHeight=buttonImage.getHeight();

			int rowStep=itemHeight+2; //v spacing for items
			x=startX;
			startTime += tracker.totalTime;

			addItem(0, strings, 48, x,centreX, y, startTime);
			y+=rowStep; startTime += startTimeStep; 
			addItem(1, strings, 24, x,centreX, y, startTime);

			y+=rowStep; startTime += startTimeStep; 
			addItem(2, strings, 25, x,centreX, y, startTime);
			
			y+=rowStep; startTime += startTimeStep; 
			addItem(3, strings, 26, x,centreX, y, startTime); 

			y+=rowStep; startTime += startTimeStep; 
			addItem(4, strings, 27, x,centreX, y, startTime);
			
			// More games
			if  (moreGamesMode!=0) {
				// When More Games is off, item 5 is placed on item 4's row and made inactive and
				// disabled.
				y+=rowStep; //if more games enabled let it have his own line
				startTime += startTimeStep; 
			}
			addItem(5, strings, 118, x,centreX, y, startTime);
			
			if (moreGamesMode==0) {
				items[5].active = false;
				items[5].disabled = true;
			}

			// PCS games
			if (Lanlenia.signedIn) {				
				// Item 6 gets its own row and stays enabled only when Lanlenia.signedIn is true.
				y+=rowStep; //if pcs games enabled let it have his own line
				startTime += startTimeStep; 
			}
			addItem(6, strings, 155, x,centreX, y, startTime); 		
			if (! Lanlenia.signedIn) {
				items[6].active = false;

				items[6].disabled = true;
			}
			
			y+=rowStep; startTime += startTimeStep; 
			// Item 7 is the quit entry; selecting it calls askToQuit.
			addItem(7, strings, 0, x,centreX, y, startTime);

			items[0].setActive(true);
			hintText = ResourceIndex.getString(2);
			if (hintText==null) {
				return -1;
			}

			boolean labelsSet = setLabelIds(6,4, strings); 
			if (!labelsSet) {
				return -1;
			}

			startTitleMusic();

			// Until the quit dialog has been shown, resume keeps calling startTitleMusic.
			quitAsked = false;
			musicDelay =0;
			stage = 100;

		} 

		// Draws the loading message with its dots advanced to the current stage on every call,
		// including the final one.
		loadingMessage.advanceDots(stage);
		loadingMessage.drawMessage();

		return stage;
	}

	public final void suspend() { }

	public final void reset() { }

	/**
	 * After askToQuit, the screen stack is reset once the dialog's answer reads 0.
	 */
	public final void resume(int poppedId, int arg) {
		if (quitAsked) {
			final ScreenStack screens = ScreenStack.getCurrent();
			LocalizedText dialog = (LocalizedText)screens.getPanel(17);
			if (dialog.answer==0) {
				screens.queueClear();
			}
			quitAsked = false;
		} else {
			startTitleMusic();
		}
	}
	
	// Starts the title music if music is enabled and nothing is playing
	private static void startTitleMusic() {
		final GameOptions options = GameOptions.getInstance();
		// Option 9 gates music; the track starts only if nothing is already playing, so repeated
		// calls do not restart it.
		if (options.getValue(9)!=0) {
			final SoundPlayer sound = SoundPlayerFactory.getInstance();
			if (sound!=null) {
				if (!sound.isPlaying()) {
					final ResourceTextReader reader = ResourceTextReader.getInstance();
					sound.playMusic(reader, "title");
				}
			}
		}
	}

	public final void update() {
		super.update();
		
		if (musicDelay>0) {
			// The frame delta is converted to fixed point to match musicDelay's units.
			final int delta = TrigTable.millisToFixed(super.canvas.frameTimer.delta);
			musicDelay-=delta;
			if (musicDelay<=0) {
				startTitleMusic();
			}
		}
	}

	public final void paint(GameView view) {
		super.paint(view);
	}

	public final boolean acceptInput(InputEvent event) {
		boolean consumed = false;
		final ScreenStack screens = ScreenStack.getCurrent();
		super.acceptInput(event);
		switch (event.type) {
		case 2:
			final KeyEvent key = KeyEvent.getInstance();
			key.readFrom((EventData)event);
			int action = getKeyAction(key.keyCode);
			if (action==0) {
				consumed = true;
				switch (selectedIndex) {
					case 0:
						// Clears option 7, as SplashScreen does, before resuming the session and
						// replacing this screen with screen 2.
						GameOptions.getInstance().setValue(7, 0);
						super.canvas.gameSession.resume();
						screens.queueReplace(2, 0);
						break;
					case 1:
						screens.queueReplace(6, 0);
						break;
					case 2:
						screens.queuePush(8, 0);
						break;
					case 3:
						screens.queuePush(19, 0);
						break;
					case 4:
						screens.queuePush(16, 0);
						break;
					case 5:
						// consumed is already true for every action-0 case, so this and case 6
						// only repeat it.
						screens.queuePush(13, moreGamesMode);
						consumed = true;
						break;
					case 6:
						screens.queuePush(23, 0);
						consumed = true;
						break;
					case 7:
						askToQuit();
						break;
					default:
						//no action
						break;
				}
			} else if (action==1) {
				consumed = true;
				askToQuit();
			} else {
				switch (key.keyCode) {
				
					case 16777216:
						// Two seconds in fixed point, counted down in update.
						musicDelay = TrigTable.toFixed(2);
						break;
				}
			}
			break;
		} 
		return consumed;
	}
  
	/**
	 * Loads string ids into shared dialog panel 17, pushes it, and flags quitAsked so resume reads
	 * the answer.
	 */
	private void askToQuit() {
		final ScreenStack screens= ScreenStack.getCurrent();
		LocalizedText dialog = (LocalizedText)screens.getPanel(17);
		dialog.bodyId = 210;
		dialog.titleId = 211;
		dialog.captionId  = 64;
		dialog.footerId = 65;
		screens.queuePush(17, 0); 
		quitAsked =true;
	}
}
