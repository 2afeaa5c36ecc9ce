package unnamed;

import lanlenia.Lanlenia;

/**
 * Ten-choice rating screen. The state field moves 0 to 1 on selection, 1 to 2 once submitted (to 3
 * if that fails), then 2 to 4 on a result or 2 to 3 after the timeout.
 */
public final class RatingScreen extends ItemMenu {
    private int state;      // 0=input, 1=submitting, 2=waiting, 3=timed out, 4=done
    private int startTime;
    private int rating;
    private String[] messages;
    private String[] ratingTexts;
    private String ratingHeader;
    private BitmapFont font;
    private int parentProgress;

    /**
     * Called with rising progress. At 0 the parent progress resets. Below 75 the super result
     * (0..100) is scaled to 0..75: 40 gives 30. At 75 or more the items are built and 100 is
     * returned.
     */
    public final int load(GameView canvasParam, int previousId, int arg, int progress) {
        ResourceIndex resourceIndex = ResourceIndex.getInstance();
        ScrollTracker scrollTracker = ScrollTracker.getCurrent();
        this.canvas = (GameScreen2) canvasParam;
        PitStopMessage pitStopMsg = PitStopMessage.getInstance();
        if (progress == 0) {
            this.parentProgress = 0;
        }
        int totalProgress;
        if (progress < 75) {
            this.parentProgress = super.load(canvasParam, previousId, arg, this.parentProgress);
            int fastFraction = TrigTable.divFix(TrigTable.toFixed(parentProgress), TrigTable.toFixed(100));
            int slowFraction = TrigTable.toFixed(75);
            totalProgress = TrigTable.toInt(TrigTable.mulFix(slowFraction, fastFraction));
            // Pins a full slider to exactly 75 whatever the fixed-point rounding gives.
            if (parentProgress == 100) {
                totalProgress = 75;
            }
        } else {
            this.itemCount = 10;
            this.selectedIndex = 0;
            this.state = 0;
            this.font = ((GameScreen2) canvasParam).smallWhiteFont;
            this.messages = new String[3];
            this.messages[0] = new String("Submitting rating .");
            this.messages[1] = new String("Submitting rating . .");
            this.messages[2] = new String("Submitting rating . . .");
            this.items = new SelectorWidget[this.itemCount];
            this.ratingHeader = ResourceIndex.getString(179);
            this.ratingTexts = new String[10];
            // Ids run backwards. With rating = 10 - selectedIndex, ratingTexts[rating - 1]
            // is the string of the chosen item: item 0 gives rating 10, index 9, id 169, the
            // same id item 0 is built with.
            int[] ratingStringIds = {178, 177, 176, 175, 174, 173, 172, 171, 170, 169};
            for (int i = 0; i < 10; i++) {
                this.ratingTexts[i] = ResourceIndex.getString(ratingStringIds[i]);
            }
            int itemStartX = -this.buttonImage.getWidth() - 1;
            // Minus binds tighter than shift, so this is (canvasWidth - buttonImage width) / 2.
            int centerX = this.canvasWidth - this.buttonImage.getWidth() >> 1;
            // Vertical centring counts at most 7 rows even though 10 items are added.
            int visibleItems = 7 < this.itemCount ? 7 : this.itemCount;
            int centerY = (this.listHeight - this.buttonImage.getHeight() * visibleItems) >> 1;
            int slideTime = 0 + scrollTracker.totalTime;
            int entryHeight = this.buttonImage.getHeight() + 2;
            this.addItem(0, resourceIndex, 169, itemStartX, centerX, centerY, slideTime);
            centerY = centerY + entryHeight;
            slideTime = slideTime + 100;
            this.addItem(1, resourceIndex, 170, itemStartX, centerX, centerY, slideTime);
            centerY = centerY + entryHeight;
            slideTime = slideTime + 100;
            this.addItem(2, resourceIndex, 171, itemStartX, centerX, centerY, slideTime);
            centerY = centerY + entryHeight;
            slideTime = slideTime + 100;
            this.addItem(3, resourceIndex, 172, itemStartX, centerX, centerY, slideTime);
            centerY = centerY + entryHeight;
            slideTime = slideTime + 100;
            this.addItem(4, resourceIndex, 173, itemStartX, centerX, centerY, slideTime);
            centerY = centerY + entryHeight;
            slideTime = slideTime + 100;
            this.addItem(5, resourceIndex, 174, itemStartX, centerX, centerY, slideTime);
            centerY = centerY + entryHeight;
            slideTime = slideTime + 100;
            this.addItem(6, resourceIndex, 175, itemStartX, centerX, centerY, slideTime);
            centerY = centerY + entryHeight;
            slideTime = slideTime + 100;
            this.addItem(7, resourceIndex, 176, itemStartX, centerX, centerY, slideTime);
            centerY = centerY + entryHeight;
            slideTime = slideTime + 100;
            this.addItem(8, resourceIndex, 177, itemStartX, centerX, centerY, slideTime);
            centerY = centerY + entryHeight;
            slideTime = slideTime + 100;
            this.addItem(9, resourceIndex, 178, itemStartX, centerX, centerY, slideTime);
            this.items[0].setActive(true);
            this.hintText = ResourceIndex.getString(155);
            this.setLabelIds(6, 4, resourceIndex);
            totalProgress = 100;
        }
        pitStopMsg.advanceDots(totalProgress);
        pitStopMsg.drawMessage();
        return totalProgress;
    }

    // Submits the chosen rating and starts waiting for the result.
    private void finishRating() {
        try {
            // Cleared before submitting so that update() waits for it to turn true again.
            Lanlenia.ratingPosted = false;
            // Top item rates 10, bottom item rates 1.
            this.rating = 10 - this.selectedIndex;
            this.canvas.midlet.rateGame((short) (this.rating), false);
            // Reference point for the 10000-unit timeout checked in update().
            this.startTime = this.canvas.frameTimer.totalTime;
            this.state = 2;
        } catch (Exception e) {
            // A submission that fails is reported as a timeout is, so no input submits it again.
            this.state = 3;
            LocalizedText dialog = (LocalizedText) ScreenStack.getCurrent().getPanel(17);
            dialog.bodyId = 180;
            dialog.titleId = 155;
            dialog.footerId = 214;
            ScreenStack.getCurrent().queuePush(17, 0);
        }
    }

    public final void reset() {
    }

    public final void suspend() {
    }

    /**
     * Acts only in states 3 and 4. In state 3 it resubmits while dialog 17 has answer other than
     * 1, and leaves once answer is 1. State 4 always leaves to screen 0.
     */
    public final void resume(int poppedId, int arg) {
        ScreenStack screenStack = ScreenStack.getCurrent();
        if (this.state == 3) {
            LocalizedText dialog = (LocalizedText) screenStack.getPanel(17);
            if (dialog.answer != 1) {
                finishRating();
                return;
            }
        } else if (this.state != 4) {
            return;
        }
        screenStack.queueNotify(0);
    }

    /**
     * In state 2 this polls each call. When ratingPosted turns true it shows the result in dialog
     * 17 (state 4). After more than 10000 timer units it shows the timeout texts (state 3). Until
     * one of these happens it returns without opening the dialog.
     */
    public final void update() {
        super.update();
        if (this.state == 2) {
            ScreenStack screenStack = ScreenStack.getCurrent();
            if (Lanlenia.ratingPosted) {
                ByteBuilder chosenText = new ByteBuilder(100);
                ByteBuilder statusText = new ByteBuilder(100);
                // The chosen text, wrapped in byte 10 on both sides, replaces '^' in the header
                // string.
                chosenText.append((byte) 10);
                chosenText.append(this.ratingTexts[this.rating - 1]);
                chosenText.append((byte) 10);
                statusText.append(this.ratingHeader);
                statusText.replaceChar('^', chosenText);
                this.state = 4;
                LocalizedText dialog = (LocalizedText) screenStack.getPanel(17);
                dialog.bodyText = statusText.toString();
                dialog.bodyId = -1;
                dialog.titleId = 155;
            } else {
                int elapsed = this.canvas.frameTimer.totalTime - this.startTime;
                if (elapsed > 10000) {
                    this.state = 3;
                    LocalizedText dialog = (LocalizedText) screenStack.getPanel(17);
                    dialog.bodyId = 180;
                    dialog.titleId = 155;
                    dialog.footerId = 214;
                } else {
                    return;
                }
            }
            screenStack.queuePush(17, 0);
        }
    }

    public final void paint(GameView canvasParam) {
        Renderer renderer = RenderContext.getCurrent();
        int screenW = renderer.getWidth();
        int screenH = renderer.getHeight();
        // The dots change every 500 timer units: 0-499 shows one, 500-999 two, 1000-1499 three,
        // then the cycle repeats.
        long time = this.canvas.frameTimer.totalTime;
        super.paint(canvasParam);
        if (this.state == 2) {
            int textY = (screenH / 2) - this.font.lineHeight;
            // Width is taken from the longest message, so the text stays put as the dots change.
            int textX = (screenW - this.font.stringWidth(this.messages[2])) / 2;
            int msgIndex = (int) ((time / 500L) % 3L);
            renderer.drawText(this.font, this.messages[msgIndex], textX, textY);
        }
    }

    public final boolean acceptInput(InputEvent event) {
        boolean handled = false;
        ScreenStack screenStack = ScreenStack.getCurrent();
        super.acceptInput(event);
        switch (event.type) {
            case 2:
                KeyEvent keyEvent = KeyEvent.getInstance();
                keyEvent.readFrom((EventData) event);
                int action = this.getKeyAction(keyEvent.keyCode);
                if (action == 0) {
                    handled = true;
                    // Only indices 0..9 start a submission. Any other index leaves the state
                    // unchanged.
                    switch (this.selectedIndex) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            this.state = 1;
                            break;
                    }
                } else if (action == 1) {
                    screenStack.queueNotify(0);
                    handled = true;
                }
                break;
        }
        // Checked after every event, not only a select; finishRating always moves the state on
        // from 1.
        if (this.state == 1) {
            this.items[0].active = false;
            this.items[1].active = false;
            this.items[2].active = false;
            this.items[3].active = false;
            this.items[4].active = false;
            this.items[5].active = false;
            this.items[6].active = false;
            this.items[7].active = false;
            this.items[8].active = false;
            this.items[9].active = false;
            ResourceIndex resourceIndex = ResourceIndex.getInstance();
            this.setLabelIds(-1, 4, resourceIndex);
            this.finishRating();
        }
        return handled;
    }
}
