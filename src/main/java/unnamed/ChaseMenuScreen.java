/*
 * Builds a season menu over several load calls and turns key selections into ScreenStack changes.
 * load reports 0..100 to the loading message and, at its final stage, reads options.season and
 * builds two or three items. acceptInput maps the selected index, according to season.ready, to a
 * season reset and screen 10, to screen 6, or to confirmation dialog 17, whose answer resume then
 * reads. Input and resume rely on season, so load must reach its final stage before either is
 * used.
 */
package unnamed;

/**
 * Menu with three items when options.season.ready is set (ids 66, 67, 4), otherwise two (66,
 * 0). What each index does depends on that flag.
 */
public final class ChaseMenuScreen extends ItemMenu {
    /**
     * Season object from the options, captured on the final load stage; input and resume use it to
     * choose actions and to reset.
     */
    private TurnOrder season;
    private int progress;
    /**
     * Set only when select on item 0 pushes confirmation dialog 17 while season.ready is true;
     * resume acts on the dialog only while it is set.
     */
    private boolean submitted;

    /**
     * Stage 0 restarts the parent's own progress. Each call below 75 passes that progress to
     * super.load and scales the result against 100 onto 0..75, so 40 gives 30. From 75 on, the
     * items are built in one call and 100 is returned; every call also advances the loading dots.
     */
    public final int load(GameView view, int prevId, int arg, int stage) {
        GameOptions options = GameOptions.getInstance();
        ResourceIndex resourceIndex = ResourceIndex.getInstance();
        ScrollTracker scrollTracker = ScrollTracker.getCurrent();
        PitStopMessage pitStopMsg = PitStopMessage.getInstance();
        if (stage == 0) {
            this.progress = 0;
        }
        int totalProgress;
        if (stage < 75) {
            this.progress = super.load(view, prevId, arg, this.progress);
            int ratio = TrigTable.divFix(TrigTable.toFixed(progress), TrigTable.toFixed(100));
            int scale = TrigTable.toFixed(75);
            totalProgress = TrigTable.toInt(TrigTable.mulFix(scale, ratio));
            // Pins the end of the parent phase to exactly 75, whatever the fixed-point product
            // rounds to.
            if (progress == 100) {
                totalProgress = 75;
            }
        } else {
            this.season = options.season;
            if (this.season.ready) {
                this.itemCount = 3;
            } else {
                this.itemCount = 2;
            }
            this.selectedIndex = 0;
            this.items = new SelectorWidget[this.itemCount];
            // Items start one pixel past the left edge, fully off-screen, and are placed at x,
            // which is (canvasWidth - width) / 2 because minus binds tighter than shift.
            int startX = -this.buttonImage.getWidth() - 1;
            int x = this.canvasWidth - this.buttonImage.getWidth() >> 1;
            // Centres the block of itemCount buttons within listHeight; rows are one button plus 2
            // pixels apart, and each item's start time is 100 later than the previous one.
            int y = (this.listHeight - this.buttonImage.getHeight() * this.itemCount) >> 1;
            int startTime = 0 + scrollTracker.totalTime;
            int rowStep = this.buttonImage.getHeight() + 2;
            this.addItem(0, resourceIndex, 66, startX, x, y, startTime);
            if (this.season.ready) {
                y = y + rowStep;
                startTime = startTime + 100;
                this.addItem(1, resourceIndex, 67, startX, x, y, startTime);
                y = y + rowStep;
                startTime = startTime + 100;
                this.addItem(2, resourceIndex, 4, startX, x, y, startTime);
            } else {
                y = y + rowStep;
                startTime = startTime + 100;
                this.addItem(1, resourceIndex, 0, startX, x, y, startTime);
            }
            this.hintText = ResourceIndex.getString(68);
            this.setLabelIds(6, 4, resourceIndex);
            this.items[0].setActive(true);
            // Cleared so that an earlier confirmation cannot trigger reset on this build.
            this.submitted = false;
            totalProgress = 100;
        }
        pitStopMsg.advanceDots(totalProgress);
        pitStopMsg.drawMessage();
        return totalProgress;
    }

    public final void suspend() {
        super.suspend();
    }

    /**
     * After a confirmation was asked for, this polls dialog 17 each step. When answer reaches 0
     * the settings are reset and menu 10 opens.
     */
    public final void resume(int poppedId, int arg) {
        super.resume(poppedId, arg);
        if (this.submitted) {
            ScreenStack screenStack = ScreenStack.getCurrent();
            LocalizedText dialog = (LocalizedText) screenStack.getPanel(17);
            if (dialog.answer == 0) {
                this.season.reset();
                screenStack.queueReplace(10, 0);
            }
        }
    }

    public final void update() {
        super.update();
    }

    public final void paint(GameView view) {
        super.paint(view);
    }

    public final boolean acceptInput(InputEvent event) {
        boolean handled = false;
        ScreenStack screenStack = ScreenStack.getCurrent();
        // The parent sees the event first and its result is ignored. Only key events (type 2) are
        // handled here: action 0 acts on the selected index and action 1 leaves to screen 6.
        super.acceptInput(event);
        switch (event.type) {
            case 2:
                KeyEvent keyEvent = KeyEvent.getInstance();
                keyEvent.readFrom((EventData) event);
                int action = this.getKeyAction(keyEvent.keyCode);
                if (action == 0) {
                    handled = true;
                    switch (this.selectedIndex) {
                        case 0:
                            // With ready set, resetting needs confirmation: the dialog is pushed
                            // and resume completes the reset. Without it the season is reset at
                            // once and screen 10 replaces this one.
                            if (this.season.ready) {
                                LocalizedText dialog = (LocalizedText) screenStack.getPanel(17);
                                dialog.bodyId = 221;
                                dialog.titleId = 211;
                                dialog.captionId = 64;
                                dialog.footerId = 65;
                                screenStack.queuePush(17, 0);
                                this.submitted = true;
                            } else {
                                this.season.reset();
                                screenStack.queueReplace(10, 0);
                            }
                            break;
                        case 1:
                            // With ready set, item 1 goes to screen 10 without a reset; otherwise
                            // item 1 is the second of two items and leaves to screen 6.
                            if (this.season.ready) {
                                screenStack.queueReplace(10, 0);
                            } else {
                                screenStack.queueReplace(6, 0);
                            }
                            break;
                        case 2:
                            screenStack.queueReplace(6, 0);
                            break;
                        default:
                            break;
                    }
                } else if (action == 1) {
                    handled = true;
                    screenStack.queueReplace(6, 0);
                } else {
                    handled = false;
                }
                break;
            default:
                handled = false;
        }
        return handled;
    }
}
