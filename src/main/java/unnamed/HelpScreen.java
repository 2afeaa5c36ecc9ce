package unnamed;

import java.io.DataInputStream;

/**
 * Help screen listing the help topics read from the "help" text resource.
 * Selecting a topic opens its text in a dialog.
 */
public final class HelpScreen extends ItemMenu {
	private int topicsRead;
	private int topicCount;
	/** Each topic's title, the list label and dialog title. */
	private String[] topicTitles;
	private String[] topicBodies;
	
	private DataInputStream in;
	private int baseProgress;

	public HelpScreen() {}

	/**
	 * Returns loading progress for the fade value: 0-50 while the base menu initializes, 50 opens
	 * the file, 60-89 reads pages, 100 when items are built, -1 on failure.
	 */
	public final int decide(GameView g, int time, int wait, int fade) {
		final ResourceTextReader res = ResourceTextReader.getInstance();
		super.canvas = (GameScreen2)g;
		if (fade==0) {
			baseProgress=0;
		}

		// Let the base menu initialize
		if (fade<50) {
			baseProgress = super.decide(g, time, wait, baseProgress);
			if (baseProgress==-1) {
				return -1;
			}

			// Scales the base menu's 0..100 into 0..50, e.g. baseProgress 40 gives a ratio of 0.4 and a
			// progress of 20.
			int ratio = TrigTable.divFix(TrigTable.toFixed(baseProgress), TrigTable.toFixed(100));
			int progress = TrigTable.toInt(TrigTable.mulFix(TrigTable.toFixed(50), ratio));

			if (baseProgress!=100) {
				return progress;
			}

			return 50;
		}

		// Open container file
		if (fade==50) {
			hintText = ResourceIndex.getString(27);
			in = res.openInput("help", "txt");
			if (in == null) {
				return -1;
			}
			// The file starts with the topic count, which sizes both arrays.
			topicCount = res.readInt();
			topicsRead=0;
			topicTitles = new String[topicCount];
			topicBodies= new String[topicCount];

			return 60;
		}

		// Load each page
		if (fade>=60 && fade<90) {

			if (!readPage(res)) {
				return -1;
			}

			// Once every page is read, jump to 90 so the next call builds the items.
			if (topicsRead>=topicCount) {
				fade = 90;
				res.flushOutput();
			}
			else { 
				// Spreads the 60..90 range over the pages, e.g. 3 pages advance by 10 each.
				fade += TrigTable.toInt(TrigTable.divFix(TrigTable.toFixed(30), TrigTable.toFixed(topicCount)));
			}
			return fade;
		} 

		buildPageItems();
		return 100;
	}

	private final boolean readPage(ResourceTextReader res) {
		ByteBuilder s = new ByteBuilder(64);
		// The title token is capped at 64 bytes; the body is preceded by its length.
		res.readToken(s, 64);
		topicTitles[topicsRead] = s.toString();
		int len;
		len = res.readInt();
		s = new ByteBuilder(len);
		res.readToken(s, len);
		topicBodies[topicsRead] = s.toString();
		topicsRead++;
		return true;
	}
	
	private final void buildPageItems() {
		final ScrollTracker tracker = ScrollTracker.getCurrent();
		
		// Item 0 is the back button, so page i sits at item i+1 and is looked up with selectedIndex-1.
		itemCount = topicCount+1; //back button+pages
		
		int y;
		int x;
		int listX = -buttonImage.getWidth()-1;
		int listW = canvasWidth-buttonImage.getWidth();
		int listCX = listW>>1;

		y=0;
		
		selectedIndex = 0;
		items = new SelectorWidget[itemCount];

		int itemH=buttonImage.getHeight();

		int listH=listHeight;
		int listTop=(listH - (itemH * itemCount))>>1;
		y+=listTop;

		int lscroll = 0;
		int lscrollInc = 100;

		lscroll += tracker.totalDistance;

		int listSY=itemH+2; //v spacing for items
		ResourceIndex resIndex = ResourceIndex.getInstance();
		boolean gravityMode = ResourceIndex.isLoaded();
		x=listX;
			
		//back button
		if (gravityMode) {
			addItem(0, resIndex, 216, x,listCX, y, lscroll); 
		}
		
		for (int i=0; i<topicCount; i++) {
			y+=listSY;
			x=listX;
			lscroll += lscrollInc;
			createItem(1+i, x,listCX, y, lscroll, 1);
			items[1+i].setItem(0,0,topicTitles[i]);
		}

		setLabelIds(6,4, resIndex);

		items[0].setActive(true);
	}

	public final void begin() { }

	public final void step(int tick, int time) {
	}

	public final void reset() {}

	public final void end() {
		super.end();
	}

	public final void attach(GameView g) {
		super.attach(g);
	}

	public final boolean acceptInput(InputEvent in) {
		super.acceptInput(in);

		boolean consumed = false;
		switch (in.type) {
		case 2:
			final ScreenStack screenManager = ScreenStack.getCurrent();
			final KeyEvent keyState = KeyEvent.getInstance();
			keyState.readFrom((EventData)in);
			int ka = getKeyAction(keyState.keyCode);
			if (ka==0) {
				switch (selectedIndex) {
					
					case 0:
						screenManager.queuePush(12, 16); 
						consumed = true;
						break;
					default:
						LocalizedText d = (LocalizedText)screenManager.getMenuItem(17);
						d.titleText = topicTitles[selectedIndex-1];
						d.bodyText = topicBodies[selectedIndex-1];
						d.levelB=1;
						d.levelA=1;	
						screenManager.queuePush(17, 0); 
						consumed = true;
						break;
				
				}
			} else if (ka==1) {
				screenManager.queueNotify(0);
			}
			break;
			} 
		return consumed;
	}

}
