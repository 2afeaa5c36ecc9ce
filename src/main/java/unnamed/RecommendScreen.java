/*
 * Builds a four-item menu that can send a game recommendation and wait for it to be posted. phase
 * moves from selection to waiting when a request is sent. update polls Lanlenia.recommendPosted
 * and moves to success (3) or, after 10000 time units, to timeout (2), pushing dialog 17 in either
 * case. resume reads that dialog's answer to go back to selection or retry. Item 3 sets phase 4 to
 * ask whether to leave for the lobby, and resume acts on the answer. While waiting, the items are
 * inactive, paint cycles the dots text, and back returns to selection.
 */
package unnamed;

import lanlenia.Lanlenia;

public final class RecommendScreen extends ItemMenu {
	
	private int phase; // 0=selection, 1=wait, 2=timed out, 3=done, 4=lobby prompt
	/**
	 * Frame-timer totalTime when the request was sent; update measures the timeout from it.
	 */
	private int startTime;
	private BitmapFont font;
	private int parentProgress;
	private String[] waitStrings;
	


	public RecommendScreen() {}

	public final int load(GameView g, int previousId, int arg, int progress) {
		final ResourceIndex res = ResourceIndex.getInstance();
		final ScrollTracker tracker = ScrollTracker.getCurrent();
		super.canvas = (GameScreen2)g;

		final PitStopMessage pit = PitStopMessage.getInstance();

		if (progress==0) {
			parentProgress = 0;
		}

		// Scales the base menu's 0..100 into 0..75, e.g. parentProgress 100 gives 75.
		if (progress<75) {
			// Scales the base menu's progress into 0..75, with exactly 100 pinned to 75.
			parentProgress = super.load(g, previousId, arg, parentProgress);
			int ratio = TrigTable.divFix(TrigTable.toFixed(parentProgress), TrigTable.toFixed(100));
			progress = TrigTable.toInt(TrigTable.mulFix(TrigTable.toFixed(75), ratio));

			if (parentProgress==100) {
				progress = 75;
			}

		} else {
			
			// CREATE ITEMS
			itemCount = 4;
			selectedIndex = 0;
			
			phase = 0;
			font = ((GameScreen2)g).smallWhiteFont;
			// Three dot stages cycled by paint while phase is 1.
			waitStrings = new String[3];
			waitStrings[0] = new String("Recommending Game .");
			waitStrings[1] = new String("Recommending Game . .");
			waitStrings[2] = new String("Recommending Game . . .");			
			
			items = new SelectorWidget[itemCount];

			int itemH=buttonImage.getHeight();

			int listX = -buttonImage.getWidth()-1;
			int listW = canvasWidth-buttonImage.getWidth();
			int listCX = listW>>1;
			
			int x=listX;
			int listH=listHeight;
			int listTop=(listH - (itemH * itemCount))>>1;
			int y=listTop;

			int slideTime = 0;
			int slideTimeStep = 100;

			slideTime += tracker.totalTime;

			int listSY=itemH+2; //v spacing for items
			x=listX;

			// Items 0 and 1 push screens 24 and 25, item 2 sends the recommendation, and item 3
			// asks about the lobby.
			addItem(0, res, 165, x,listCX, y, slideTime);

			y+=listSY;
			slideTime += slideTimeStep;
			addItem(1, res, 166, x,listCX, y, slideTime);

			y+=listSY;
			slideTime += slideTimeStep;
			addItem(2, res, 167, x,listCX, y, slideTime);
			
			y+=listSY;
			slideTime += slideTimeStep;
			addItem(3, res, 168, x,listCX, y, slideTime);

			items[0].setActive(true);

			hintText = ResourceIndex.getString(155);

			setLabelIds(6,4, res);

			progress = 100;		
		}

		pit.advanceDots(progress);
		pit.drawMessage();

		return progress;
	}

	/**
	 * Clears the posted flag before the request so that update only sees a new post. It then
	 * records the start time, enters phase 1 and hides the left label with -1. An exception skips
	 * these steps.
	 */
	private void sendRecommendation() {
		try {
			Lanlenia.recommendPosted = false;
			super.canvas.midlet.recommendGame(false);

			startTime = super.canvas.frameTimer.totalTime;
			phase = 1;

			setLabelIds(-1,4, ResourceIndex.getInstance());
			return;
		} catch (Exception e) {
		}
	}

	public final void suspend() { }

	public final void reset() { }

	public final void resume(int poppedId, int arg) {
		// Phases 2 and 3 come from update's dialogs, and phase 4 from item 3's lobby prompt.
		final ScreenStack screenManager = ScreenStack.getCurrent();
		// After a timeout or success dialog, answer 1 re-enables the items and returns to
		// selection; any other value starts another request.
		if ((phase==2) || (phase==3)) {
			LocalizedText dialog = (LocalizedText)screenManager.getPanel(17);
			if (dialog.answer==1) {
				items[0].active = true;
				items[1].active = true;
				items[2].active = true;
				items[3].active = true;
				ResourceIndex res = ResourceIndex.getInstance();

				setLabelIds(6,4, res);
				phase=0;
			} else {
				sendRecommendation();				
			}
		} else if (phase==4) {
			LocalizedText dialog = (LocalizedText)screenManager.getPanel(17);
			phase=0;
			// Answer 0 accepts: the exit URI is the lobby URI property followed by the main
			// property, or a fixed default if either is missing, and then the MIDlet is destroyed.
			if (dialog.answer==0) {
				try {
					String uri = super.canvas.midlet.getAppProperty("PCS-Game-Lobby-URI");
					String main = super.canvas.midlet.getAppProperty("PCS-Game-Main");
					if (uri==null || main==null) {
						uri = "http://lobby.example/mwmain.pl?gameCode=4289"; //default
					} else {
						uri = new StringBuffer().append(uri).append(main).toString();
					}
					com.zenvario.util.System.setExitURI(uri);
					super.canvas.midlet.notifyDestroyed();
				} catch (Exception e) {
					return;
				}
			}
		}
	}

	public final void update() {
		super.update();
		
		if (phase==1) {

			// Checked on every update while phase is 1; the first true value wins over the
			// timeout.
			if (Lanlenia.recommendPosted) {
				// Success
				final ScreenStack screenManager = ScreenStack.getCurrent();
				phase=3;
				final LocalizedText dlg = (LocalizedText)screenManager.getPanel(17);
				// The success dialog is reset before use, but the timeout path sets its four ids
				// on the panel as it is.
				dlg.reset();
				dlg.bodyId = 184; 
				dlg.titleId= 155;
				screenManager.queuePush(17, 0);
			} else {
				int elapsed = super.canvas.frameTimer.totalTime - startTime;

				// Keep waiting until the timeout has passed
				if (elapsed <= 10000) {
					return;
				}

				final ScreenStack screenManager = ScreenStack.getCurrent();
				phase=2;
				final LocalizedText dlg = (LocalizedText)screenManager.getPanel(17);
				dlg.bodyId = 183;  
				dlg.titleId= 155; 
				dlg.footerId= 214; 
				dlg.captionId= 215; 
				screenManager.queuePush(17, 0);
			}
		}
	}

	public final void paint(GameView g) {
		final Renderer ctx = RenderContext.getCurrent();
		final int width = ctx.getWidth();
		final int height = ctx.getHeight();
		int y = 0;
		int x = 0;
		long time = super.canvas.frameTimer.totalTime;

		super.paint(g);

		if (phase==1) {
			// Wait dots
			y=(height/2)-font.lineHeight;
			// Centres on the longest string so the text does not move as the dots change.
			x = (width - font.stringWidth(waitStrings[2])) / 2;
			// Cycles every 500 ticks, e.g. time 1600 gives 1600/500 = 3, and 3 % 3 = 0, so the
			// first string is shown.
			int i = (int)(time/500L %3L);
			ctx.drawText(font, waitStrings[i], x, y);
		}
	}
	
	public final boolean acceptInput(InputEvent in) {
		final ScreenStack screenManager = ScreenStack.getCurrent();
		boolean consumed= false;
		boolean invoked = false;
		super.acceptInput(in);
		switch (in.type) {
			case 2:
				final KeyEvent keyState = KeyEvent.getInstance();
				keyState.readFrom((EventData)in);
				int action = getKeyAction(keyState.keyCode);
				
				if (action==1) {
					// While waiting, back cancels to selection instead of leaving the screen;
					// phase 0 also stops polling in update.
					if (phase!=1) {
						screenManager.queueNotify(0);					
					} else {
						phase=0;

						items[0].active = true;
						items[1].active = true;
						items[2].active = true;
						items[3].active = true;
						ResourceIndex res = ResourceIndex.getInstance();

						setLabelIds(6,4, res);
					}
					consumed = true;
				} else if (action==0) {
					switch (selectedIndex) {
					case 0:
						screenManager.queuePush(24, 0);
						consumed = true;
						break;
					case 1:
						screenManager.queuePush(25, 0);				
						consumed = true;
						break;
					case 2:
						invoked = true;
						consumed = true;
						break;
					case 3:
						phase=4;
						LocalizedText dlg = (LocalizedText)screenManager.getPanel(17);
						dlg.bodyId = 185; 
						dlg.titleId= 155;
						dlg.footerId = 65;
						dlg.captionId = 64;
							screenManager.queuePush(17, 0);
						consumed = true;
						break;
					}
				}
			break;
		}
		
		// Deferred past the switch so that all items are inactive before the request is sent.
		if (invoked) {
			items[0].active = false;
			items[1].active = false;
			items[2].active = false;
			items[3].active = false;

			sendRecommendation(); 
		}

		return consumed;
	}
}
