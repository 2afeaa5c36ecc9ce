/*
 * Builds a help menu of topics read from the "help" txt resource. The topic list is the menu's
 * items, and selecting a topic shows its text in dialog panel 17. load is a staged loader: the
 * base ItemMenu first fills 0..50, stage 50 opens the resource, 60..90 reads one topic per call,
 * and the last step builds the items and returns 100. The two arrays filled during loading are
 * indexed by topic and read again in acceptInput.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Help screen listing the help topics read from the "help" text resource.
 * Selecting a topic opens its text in a dialog.
 */
public final class HelpScreen extends ItemMenu {
	/**
	 * Count of topics read so far; loading stops once it reaches topicCount, whatever stage value
	 * was reached.
	 */
	private int topicsRead;
	private int topicCount;
	/** Each topic's title, the list label and dialog title. */
	private String[] topicTitles;
	/**
	 * Topic text by topic index, parallel to topicTitles and shown as the dialog body.
	 */
	private String[] topicBodies;
	
	/**
	 * Open reader stream for the help resource, set at stage 50.
	 */
	private DataInputStream in;
	/**
	 * The base menu's own progress, kept apart because the stage passed in is this screen's scaled
	 * value, not the base menu's.
	 */
	private int baseProgress;

	public HelpScreen() {}

	/**
	 * Each call runs the step chosen by stage and returns the next stage, or -1 on failure; 100
	 * means the items are built.
	 */
	public final int load(GameView view, int prevId, int arg, int stage) {
		final ResourceTextReader reader = ResourceTextReader.getInstance();
		super.canvas = (GameScreen2)view;
		if (stage==0) {
			baseProgress=0;
		}

		// Let the base menu initialize
		if (stage<50) {
			baseProgress = super.load(view, prevId, arg, baseProgress);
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
		if (stage==50) {
			hintText = ResourceIndex.getString(27);
			in = reader.openInput("help", "txt");
			if (in == null) {
				return -1;
			}
			// The resource starts with the topic count, which sizes both arrays before any topic
			// is read.
			topicCount = reader.readInt();
			topicsRead=0;
			topicTitles = new String[topicCount];
			topicBodies= new String[topicCount];

			return 60;
		}

		// Load each page
		if (stage>=60 && stage<90) {

			if (!readPage(reader)) {
				return -1;
			}

			if (topicsRead>=topicCount) {
				stage = 90;
				reader.close();
			}
			else { 
				// Advances by the topic's share of the 60..90 band, e.g. 3 topics give 30/3 = 10,
				// so the stages are 60, 70 and 80, then 90 once all three are read.
				stage += TrigTable.toInt(TrigTable.divFix(TrigTable.toFixed(30), TrigTable.toFixed(topicCount)));
			}
			return stage;
		} 

		buildPageItems();
		return 100;
	}

	/**
	 * A topic is a title token of up to 64 bytes, then an int length, then a body token of that
	 * length; it always returns true.
	 */
	private final boolean readPage(ResourceTextReader reader) {
		ByteBuilder buffer = new ByteBuilder(64);
		reader.readToken(buffer, 64);
		topicTitles[topicsRead] = buffer.toString();
		int len;
		len = reader.readInt();
		buffer = new ByteBuilder(len);
		reader.readToken(buffer, len);
		topicBodies[topicsRead] = buffer.toString();
		topicsRead++;
		return true;
	}
	
	private final void buildPageItems() {
		final ScrollTracker tracker = ScrollTracker.getCurrent();
		
		// Item 0 is the back button, so page i sits at item i+1 and is looked up with selectedIndex-1.
		itemCount = topicCount+1; //back button+pages
		
		int y;
		int x;
		int startX = -buttonImage.getWidth()-1;
		int freeWidth = canvasWidth-buttonImage.getWidth();
		int centreX = freeWidth>>1;

		y=0;
		
		selectedIndex = 0;
		items = new SelectorWidget[itemCount];

		int itemHeight=buttonImage.getHeight();

		int listH=listHeight;
		// Centres itemCount rows of itemHeight in listHeight, e.g. 200 high, 20-pixel buttons and
		// 4 items give (200-80)>>1 = 60.
		int listTop=(listH - (itemHeight * itemCount))>>1;
		y+=listTop;

		int startTime = 0;
		int startTimeStep = 100;

		startTime += tracker.totalTime;

		int rowStep=itemHeight+2; //v spacing for items
		ResourceIndex strings = ResourceIndex.getInstance();
		boolean loaded = ResourceIndex.isLoaded();
		x=startX;
			
		//back button
		if (loaded) {
			// The back button is item 0, with string 216, and its animation starts at the current
			// tracker time; each topic starts 100 later than the one before.
			addItem(0, strings, 216, x,centreX, y, startTime); 
		}
		
		for (int i=0; i<topicCount; i++) {
			y+=rowStep;
			x=startX;
			startTime += startTimeStep;
			createItem(1+i, x,centreX, y, startTime, 1);
			items[1+i].setItem(0,0,topicTitles[i]);
		}

		// Sets the softkey labels from string ids 6 and 4.
		setLabelIds(6,4, strings);

		items[0].setActive(true);
	}

	public final void suspend() { }

	public final void resume(int poppedId, int arg) {
	}

	public final void reset() {}

	public final void update() {
		super.update();
	}

	public final void paint(GameView view) {
		super.paint(view);
	}

	public final boolean acceptInput(InputEvent event) {
		super.acceptInput(event);

		boolean consumed = false;
		switch (event.type) {
		case 2:
			final ScreenStack screens = ScreenStack.getCurrent();
			final KeyEvent key = KeyEvent.getInstance();
			key.readFrom((EventData)event);
			int action = getKeyAction(key.keyCode);
			// Action 0 selects the highlighted item; action 1 backs out through queueNotify(0).
			if (action==0) {
				switch (selectedIndex) {
					
					case 0:
						// The back button pushes screen 12 with argument 16 rather than popping
						// this screen.
						screens.queuePush(12, 16); 
						consumed = true;
						break;
					default:
						LocalizedText dialog = (LocalizedText)screens.getPanel(17);
						// Fills shared dialog panel 17 with the chosen topic before pushing it, so
						// the dialog shows whatever was set last.
						dialog.titleText = topicTitles[selectedIndex-1];
						dialog.bodyText = topicBodies[selectedIndex-1];
						dialog.verticalAlignment=1;
						dialog.lineAlignment=1;	
						screens.queuePush(17, 0); 
						consumed = true;
						break;
				
				}
			} else if (action==1) {
				screens.queueNotify(0);
			}
			break;
			} 
		return consumed;
	}

}
