package unnamed;

import lanlenia.Lanlenia;

/**
 * Leaderboard that ranks the saved score entries, highlights the bonus driver's row and can post
 * the highlighted score online.
 */
public final class PostScoreScreen extends LeaderboardScreen {

	private boolean posting = false;
	private int postStartTime = 0;
	public Scoring scores;
	public int playerRow;
	private String[] postingMessages;

	public int load(GameView screen, int previousId, int arg, int progress) {
		PitStopMessage pitStopMessage = PitStopMessage.getInstance();
		// Progress below 100 is the parent's loading stages; 100 runs this screen's setup once.
		if (progress<100) {
			progress = super.load(screen, previousId, arg, progress);
		}
		if (progress== 100) {
			final DriverList results = (DriverList)(ScreenStack.getCurrent().getPanel(4));
			this.scores = GameOptions.getInstance().season;
			// bubble sort the entries by score, highest first
			{
				// Only the first results.count entries are sorted. The strict comparison leaves
				// equal scores in their original order, and the pass stops early once nothing
				// moves.
				int i = results.count - 1;
				while (i >= 0) {
					boolean swapped = false;
					{
						int j = 1;
						while (j <= i) {
							if (this.scores.entries[j - 1].second < this.scores.entries[j].second) {
								Triple triple = this.scores.entries[j];
								this.scores.entries[j] = this.scores.entries[j - 1];
								this.scores.entries[j - 1] = triple;
								swapped = true;
							}
							j++;
						}
					}
					if (!swapped) {
						break;
					}
					i--;
				}
			}
			// If no entry matches bestDriverId, the selection and scroll fields keep their
			// previous values.
			int bestDriverId = this.scores.playerDriver;
			int row = 0;
			while (row < results.count) {
				if (this.scores.entries[row].first == bestDriverId) {
					this.selectedRow = row;
					this.firstVisible = row;
					this.playerRow = row;
					break;
				}
				row++;
			}
			this.postingMessages = new String[3];
			if (this.postingMessages == null) {
				return -1;
			}
			// paint indexes these three messages by time, so it needs them before posting starts.
			this.postingMessages[0] = new String("Posting score .");
			this.postingMessages[1] = new String("Posting score . .");
			this.postingMessages[2] = new String("Posting score . . .");
			ResourceIndex resources = ResourceIndex.getInstance();
			this.titleText = ResourceIndex.getString(105);
			if (this.titleText == null) {
				return -1;
			}
			this.setLabelIds(57, 4, resources);
		}
		pitStopMessage.advanceDots(progress);
		pitStopMessage.drawMessage();
		return progress;
	}

	/**
	 * scorePosted is cleared before the call so update() can tell when it becomes set again. A thrown
	 * exception is swallowed: it returns false and posting stays false, so update() and paint fall
	 * back to the leaderboard.
	 */
	private boolean postScore(Lanlenia midlet) {
		boolean success = false;
		this.scores = GameOptions.getInstance().season;
		int score = this.scores.entries[this.playerRow].second;
		try {
			Lanlenia.scorePosted = false;
			midlet.postScore(null, score, false, null, new Integer(1));
			this.posting = true;
			// Start of the 10000-unit timeout checked in update(), on the same clock.
			this.postStartTime = ScrollTracker.getCurrent().totalTime;
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	private static void returnToMenu() {
		ScreenStack screens = ScreenStack.getCurrent();
		screens.queueReplace(0, 0);
		GameOptions.getInstance().resetSlots();
		GameOptions.getInstance().saveOptions();
	}

	public void resume(int poppedId, int arg) {
		ScreenStack screens = ScreenStack.getCurrent();
		LocalizedText activeSlot = (LocalizedText)(screens.getPanel(17));
		Lanlenia midlet = Lanlenia.getInstance();
		// Posts only when scorePosted is clear and the level is 0. Otherwise it goes straight back
		// to the menu.
		if (!Lanlenia.scorePosted && activeSlot.answer == 0) {
			this.postScore(midlet);
		} else {
			returnToMenu();
		}
	}

	public void update() {
		if (!this.posting) {
			super.update();
			return;
		}
		// scorePosted set while posting shows the message with body 187. Otherwise the message with
		// body 180 appears only after 10000 units without it.
		if (Lanlenia.scorePosted) {
			ScreenStack screens = ScreenStack.getCurrent();
			this.posting = false;
			LocalizedText activeSlot = (LocalizedText)(screens.getPanel(17));
			activeSlot.bodyId = 187;
			activeSlot.titleId = 155;
			screens.queuePush(17, 0);
		} else {
			ScrollTracker tracker = ScrollTracker.getCurrent();
			int currentTime = tracker.totalTime;
			if (currentTime - this.postStartTime > 10000) {
				ScreenStack screens = ScreenStack.getCurrent();
				this.posting = false;
				LocalizedText activeSlot = (LocalizedText)(screens.getPanel(17));
				activeSlot.bodyId = 180;
				activeSlot.titleId = 155;
				activeSlot.footerId = 214;
				activeSlot.captionId = 215;
				screens.queuePush(17, 0);
			}
		}
	}

	public void paint(GameView screen) {
		Renderer graphics = RenderContext.getCurrent();
		int screenWidth = graphics.getWidth();
		int screenHeight = graphics.getHeight();
		long currentTimeMs = ScrollTracker.getCurrent().totalTime;
		if (!this.posting) {
			super.paint(screen);
			return;
		}
		this.paintBackground(graphics);
		this.paintHeader(graphics);
		int centerY = screenHeight / 2 - this.font.lineHeight;
		// Centred on the longest message so the text does not shift as the dots grow.
		int startX = (screenWidth - this.font.stringWidth(this.postingMessages[2])) / 2;
		// cycle through the dot messages every 500 ms
		int messageIndex = (int)(currentTimeMs / 500L % 3L);
		graphics.drawText(this.font, this.postingMessages[messageIndex], startX, centerY);
	}

	public final int getHintId() {
		return 70;
	}

	public final CharacterStats getRowDriver(int index) {
		Triple[] entries = this.scores.entries;
		return DriverRoster.getInstance().getDriver((entries[index]).first);
	}

	public final int getPlayerRow() {
		// The row found for the bonus driver in load.
		return this.playerRow;
	}

	public final void appendTime(ByteBuilder buffer, int index) {
		buffer.appendPadded(this.scores.entries[index].second, 1, '0');
	}

	public boolean acceptInput(InputEvent event) {
		boolean handled = false;
		final ScreenStack screens = ScreenStack.getCurrent();
		switch (event.type) {
		case 2:
			int action = 0;
			final KeyEvent keyEvent = KeyEvent.getInstance();
			keyEvent.readFrom((EventData)(event));
			switch (keyEvent.keyCode) {
			case 1024:
			case 2048:
			case 524288:
			case 1048576:
				{
					action = this.getKeyAction(keyEvent.keyCode);
					// Action 0 posts (or returns to the menu) when the scores are postable, and
					// opens screen 10 when they are not. Action 1 opens screen 4.
					if (action == 0) {
						if (this.scores.done) {
							Lanlenia midlet = Lanlenia.getInstance();
							if (Lanlenia.signedIn) {
								this.postScore(midlet);
							} else {
								returnToMenu();
							}
						} else {
							screens.queueReplace(10, 0);
						}
						handled = true;
					} else {
						if (action == 1) {
							screens.queueReplace(4, 0);
							handled = true;
						}
					}
				}
				// Options are saved for all four keys, whatever action resulted.
				GameOptions.getInstance().saveOptions();
				break;
			case 4096:
				if (this.selectedRow > 0) {
					this.selectedRow--;
					// Moving up past the top visible row scrolls the window by one.
					if ((this.selectedRow < this.firstVisible)
					&& this.firstVisible > 0) {
						this.firstVisible--;
					}
				}
				break;
			case 8192:
				if (this.selectedRow < this.driverList.count - 1) {
					this.selectedRow++;
					
					// Moving below the last visible row scrolls, but never beyond the last full
					// page.
					if ((this.selectedRow >= this.firstVisible + this.visibleRows)
					&& this.firstVisible < this.driverList.count - this.visibleRows) {
						this.firstVisible++;
					}
				}
				break;
			}
			break;
		}
		return handled;
	}

	public final void paintBackground(Renderer graphics) {
		super.paintBackground(graphics);
	}

	public final void paintHeader(Renderer graphics) {
		super.paintHeader(graphics);
	}
}
