package unnamed;

import javax.microedition.midlet.MIDlet;

import lanlenia.Lanlenia;

/**
 *Main menu screen.
 *Uses ItemMenu framework.
 */

public final class MainMenuScreen extends ItemMenu {
		
	private String wapUri;
	private int moreGamesMode;
	private boolean quitAsked;
	private int musicDelay;
	private int baseProgress;
 
	public MainMenuScreen() {}

	public final int decide(GameView g, int time, int wait, int fade) {
		final ResourceIndex res = ResourceIndex.getInstance();
		final ScrollTracker tracker = ScrollTracker.getCurrent();
		super.canvas = (GameScreen2)g;
		final PitStopMessage pit = PitStopMessage.getInstance();

		// Step 1: Wait for ItemMenu to initialize
		if (fade==0) {
			baseProgress=0;
		}

		// Scales the base menu's 0..100 into 0..75, e.g. baseProgress 60 gives 45; exactly 100 is pinned
		// to 75.
		if (fade<75) {
			baseProgress = super.decide(g, time, wait, baseProgress);
			if (baseProgress==-1) {
				return -1;
			}

			int ratio = TrigTable.divFix(TrigTable.toFixed(baseProgress), TrigTable.toFixed(100));
			fade = TrigTable.toInt(TrigTable.mulFix(TrigTable.toFixed(75), ratio));

			if (baseProgress==100) {
				fade = 75;
			}
		} else {
			// Step 2: More Games configuration
			String propVal = ((MIDlet)super.canvas.midlet).getAppProperty("MoreGames_Impl");
			// The property is matched case-insensitively: 0 none, 1 static, 2 wap, 3 wapstatic;
			// other values count as none.
			moreGamesMode=0;
			if (propVal!=null) {
				String lowercase = propVal.toLowerCase();
				if (lowercase.equals("static")) {
					moreGamesMode=1;
				} else if (lowercase.equals("wap")) {
					moreGamesMode=2;
				} else if (lowercase.equals("wapstatic")) {
					moreGamesMode=3;
				}
			}
			if (moreGamesMode!=0) {
				wapUri = ((MIDlet)super.canvas.midlet).getAppProperty("MoreGames_WAP_URI");
				// A wap mode needs a non-blank URI, otherwise wap falls back to none and wapstatic
				// to static.
				if  ((moreGamesMode==2) && ((wapUri==null) || (wapUri.trim().equals("")))) {
					moreGamesMode=0;
				} else if ((moreGamesMode==3) && ((wapUri==null) || (wapUri.trim().equals("")))) {
					moreGamesMode=1;
				}
			}

			// Step 3: Create menu items 
			
			int y;
			int x;
			int listX = -buttonImage.getWidth()-1;
			final int listW = canvasWidth-buttonImage.getWidth();
			final int listCX = listW>>1;
			itemCount = 8;
			selectedIndex = 0;
			items = new SelectorWidget[itemCount];
			
			if (items==null) {
				return -1;
			}

			if (!ResourceIndex.isLoaded()) {
				return -1;
			}

			// The list is centred for 7 rows although 8 items exist.
			int itemsOnScreen = 7;
			if (itemsOnScreen>itemCount) {
				itemsOnScreen=itemCount;
			}

			int listH=listHeight;
			int listTop=(listH - (buttonImage.getHeight() * itemsOnScreen))>>1;
			int scroll = 0;
			int scrollInc = 100;

			y=listTop;

			int itemH=buttonImage.getHeight();

			int listSY=itemH+2; //v spacing for items
			x=listX;
			scroll += tracker.totalDistance;

			addItem(0, res, 48, x,listCX, y, scroll);
			y+=listSY; scroll += scrollInc; 
			addItem(1, res, 24, x,listCX, y, scroll);

			y+=listSY; scroll += scrollInc; 
			addItem(2, res, 25, x,listCX, y, scroll);
			
			y+=listSY; scroll += scrollInc; 
			addItem(3, res, 26, x,listCX, y, scroll); 

			y+=listSY; scroll += scrollInc; 
			addItem(4, res, 27, x,listCX, y, scroll);
			
			// More games
			if  (moreGamesMode!=0) {
				// When More Games is off it shares item 4's row and is disabled below, so the
				// visible list has no gap.
				y+=listSY; //if more games enabled let it have his own line
				scroll += scrollInc; 
			}
			addItem(5, res, 118, x,listCX, y, scroll);
			
			if (moreGamesMode==0) {
				items[5].active = false;
				items[5].disabled = true;
			}

			// PCS games
			if (Lanlenia.cnuActive) {				
				// Same rule for the PCS games item: its own row only when enabled.
				y+=listSY; //if pcs games enabled let it have his own line
				scroll += scrollInc; 
			}
			addItem(6, res, 155, x,listCX, y, scroll); 		
			if (! Lanlenia.cnuActive) {
				items[6].active = false;

				items[6].disabled = true;
			}
			
			y+=listSY; scroll += scrollInc; 
			addItem(7, res, 0, x,listCX, y, scroll);

			items[0].setActive(true);
			hintText = ResourceIndex.getString(2);
			if (hintText==null) {
				return -1;
			}

			boolean inited = setLabelIds(6,4, res); 
			if (!inited) {
				return -1;
			}

			startTitleMusic();

			// Until the quit dialog has been shown, step keeps calling startTitleMusic.
			quitAsked = false;
			musicDelay =0;
			fade = 100;

		} 

		pit.advanceDots(fade);
		pit.drawMessage();

		return fade;
	}

	public final void begin() { }

	public final void reset() { }

	/**
	 * After askToQuit, the screen stack is reset once the dialog's levelC reads 0.
	 */
	public final void step(int tick, int time) {
		if (quitAsked) {
			final ScreenStack screenManager = ScreenStack.getCurrent();
			LocalizedText d = (LocalizedText)screenManager.getMenuItem(17);
			if (d.levelC==0) {
				screenManager.reset();
			}
			quitAsked = false;
		} else {
			startTitleMusic();
		}
	}
	
	// Starts the title music if music is enabled and nothing is playing
	private static void startTitleMusic() {
		final GameOptions options = GameOptions.getInstance();
		if (options.getValue(9)!=0) {
			final SoundPlayer sp = SoundPlayerFactory.getInstance();
			if (sp!=null) {
				if (!sp.isPlaying()) {
					final ResourceTextReader resource = ResourceTextReader.getInstance();
					sp.playMusic(resource, "title");
				}
			}
		}
	}

	/**
	 * Counts down the delay set by key 16777216 using the frame delta; at zero or below, the title
	 * music is retried.
	 */
	public final void end() {
		super.end();
		
		if (musicDelay>0) {
			final int delta = TrigTable.degreesToUnits(super.canvas.frameTimer.delta);
			musicDelay-=delta;
			if (musicDelay<=0) {
				startTitleMusic();
			}
		}
	}

	public final void attach(GameView g) {
		super.attach(g);
	}

	public final boolean acceptInput(InputEvent in) {
		boolean consumed = false;
		final ScreenStack screenManager = ScreenStack.getCurrent();
		super.acceptInput(in);
		switch (in.type) {
		case 2:
			final KeyEvent keyState = KeyEvent.getInstance();
			keyState.readFrom((EventData)in);
			int ka = getKeyAction(keyState.keyCode);
			if (ka==0) {
				consumed = true;
				switch (selectedIndex) {
					case 0:
						GameOptions.getInstance().setValue(7, 0);
						super.canvas.menuState.resume();
						screenManager.queueReplace(2, 0);
						break;
					case 1:
						screenManager.queueReplace(6, 0);
						break;
					case 2:
						screenManager.queuePush(8, 0);
						break;
					case 3:
						screenManager.queuePush(19, 0);
						break;
					case 4:
						screenManager.queuePush(16, 0);
						break;
					case 5:
						// Passes the More Games mode (1-3) to the opened screen.
						screenManager.queuePush(13, moreGamesMode);
						consumed = true;
						break;
					case 6:
						screenManager.queuePush(23, 0);
						consumed = true;
						break;
					case 7:
						askToQuit();
						break;
					default:
						//no action
						break;
				}
			} else if (ka==1) {
				consumed = true;
				askToQuit();
			} else {
				switch (keyState.keyCode) {
				
					case 16777216:
						// Two seconds in fixed point, counted down in end.
						musicDelay = TrigTable.toFixed(2);
						break;
				}
			}
			break;
		} 
		return consumed;
	}
  
	private void askToQuit() {
		final ScreenStack screenManager= ScreenStack.getCurrent();
		LocalizedText d = (LocalizedText)screenManager.getMenuItem(17);
		d.bodyId = 210;
		d.titleId = 211;
		d.captionId  = 64;
		d.footerId = 65;
		screenManager.queuePush(17, 0); 
		quitAsked =true;
	}
}
