package unnamed;

public final class GameScreen extends ItemMenu
{
    /**
     * Called each frame with loadProgress set to the previous result. Below 75 the base class loads,
     * and its 0-100 progress is scaled to 0-75 (e.g. 40 gives 30). At 75 or more the menu is built
     * and 100 is returned.
     */
    public final int load(final GameView view, final int prevId, final int arg, final int loadProgress)
    {
        // get single instances
        Renderer g = RenderContext.getCurrent();
        ResourceTextReader fs = ResourceTextReader.getInstance();
        ResourceIndex bundle = ResourceIndex.getInstance();
        ScrollTracker clock = ScrollTracker.getCurrent();
        PitStopMessage loading = PitStopMessage.getInstance();
        
        // reset state on the first call
        // A loadProgress of 0 marks the first call, so leftover flags from an earlier visit are
        // cleared.
        if (loadProgress == 0) {
            this.awaitingRelease = false;
            this.pendingTransition = false;
            this.progress = 0;
        }
        
        // animate menu slide-in
        int percent;
        if (loadProgress < 75) {
            // calculate transition progress
            this.progress = super.load(view, prevId, arg, this.progress);
            if (this.progress == -1) {
                return -1;
            }
            percent = TrigTable.divFix(TrigTable.toFixed(this.progress), TrigTable.toFixed(100));
            int fixedValue = TrigTable.mulFix(TrigTable.toFixed(75), percent);
            percent = TrigTable.toInt(fixedValue);
            // Forces exactly 75 at the end, so the next call enters the build branch even if
            // fixed-point rounding falls short.
            if (this.progress == 100) {
                percent = 75;
            }
        } else {
            // initialize menu items with labels
            this.itemCount = 4;
            this.selectedIndex = 0;
            this.items = new SelectorWidget[this.itemCount];
            if (this.items == null) {
                return -1;
            }
            this.buttonImage = g.loadImage(fs, "button");
            if (this.buttonImage == null) {
                return -1;
            }
            if (!ResourceIndex.isLoaded()) {
                return -1;
            }
            // Items start fully off the left edge. Because the shift binds after the subtraction,
            // the block of four buttons is centered, with the 2-pixel gaps left out.
            int slideX = -this.buttonImage.getWidth() - 1;
            int centeredX = this.canvasWidth - this.buttonImage.getWidth() >> 1;
            int centeredY = this.listHeight - this.buttonImage.getHeight() * this.itemCount >> 1;
            int delay = 0;
            // Slide-in delays start at the current totalTime and are staggered 100 apart.
            delay += clock.totalTime;
            int itemSpacing = this.buttonImage.getHeight() + 2;
            this.addItem(0, bundle, 226, slideX, centeredX, centeredY, delay);
            centeredY += itemSpacing;
            delay += 100;
            this.addItem(1, bundle, 228, slideX, centeredX, centeredY, delay);
            centeredY += itemSpacing;
            delay += 100;
            this.addItem(2, bundle, 25, slideX, centeredX, centeredY, delay);
            centeredY += itemSpacing;
            delay += 100;
            this.addItem(3, bundle, 227, slideX, centeredX, centeredY, delay);
            // Matches selectedIndex 0 set above.
            this.items[0].setActive(true);
            this.hintText = ResourceIndex.getString(225);
            if (this.hintText == null) {
                return -1;
            }
            this.setLabelIds(6, 4, bundle);
            percent = 100;
        }
        
        // update loading indicator
        loading.advanceDots(percent);
        loading.drawMessage();
        return percent;
    } // end of load()

    public final void suspend()
    {
    } // end of suspend()

    /**
     * pendingTransition fires only once. Selections 1 and 3 pop this screen only when dialog 17
     * reports answer 0.
     */
    public final void update()
    {
        super.update();
        if (this.pendingTransition) {
            this.pendingTransition = false;
            ScreenStack manager = ScreenStack.getCurrent();
            LocalizedText message = (LocalizedText) manager.getPanel(17);
            if (message.answer == 0) {
                switch (this.selectedIndex) {
                case 1:
                    manager.queueNotify(1);
                    break;
                case 3:
                    manager.queueNotify(3);
                    break;
                }
            }
        }
    } // end of update()

    /**
     * Runs when a screen pushed over this one is popped. It turns the awaitingRelease set in
     * acceptInput into a transition that update handles on a later frame.
     */
    public final void resume(final int poppedId, final int arg)
    {
        if (this.awaitingRelease) {
            this.awaitingRelease = false;
            this.pendingTransition = true;
        }
    } // end of resume()

    public final void paint(final GameView view)
    {
        super.paint(view);
    } // end of paint()

    /**
     * The base class always sees the event first, and its result is ignored. Only key actions 0
     * and 1 count as handled.
     */
    public final boolean acceptInput(final InputEvent evt)
    {
        // get dependencies
        ScreenStack manager = ScreenStack.getCurrent();
        // initialize control flag
        boolean handled = false;
        // process base menu interaction first
        super.acceptInput(evt);
        // process navigation input
        switch (evt.type) {
        case 2: {
            KeyEvent key = KeyEvent.getInstance();
            key.readFrom((EventData) evt);
            final int action = this.getKeyAction(key.keyCode);
            if (action == 0) {
                // mark event as consumed
                handled = true;
                LocalizedText msg;
                // navigate based on selection

                switch (this.selectedIndex) {
                case 0:
                    this.canvas.sceneManager.queueNotify(0);
                    break;
                case 1:
                    // Selections 1 and 3 reuse dialog 17 and differ only in bodyId.
                    msg = (LocalizedText) this.canvas.sceneManager.getPanel(17);
                    msg.bodyId = 211;
                    msg.titleId = 211;
                    msg.captionId = 64;
                    msg.footerId = 65;
                    this.canvas.sceneManager.queuePush(17, 0);
                    this.awaitingRelease = true;
                    break;
                case 2:
                    manager.queuePush(8, 0);
                    break;
                case 3:
                    msg = (LocalizedText) this.canvas.sceneManager.getPanel(17);
                    msg.bodyId = 210;
                    msg.titleId = 211;
                    msg.captionId = 64;
                    msg.footerId = 65;
                    this.canvas.sceneManager.queuePush(17, 0);
                    this.awaitingRelease = true;
                    break;
                }
            } else if (action == 1) {
                // go back to the previous screen
                manager.queueNotify(0);
                handled = true;
            }
            break;
        }
        }
        // return final result
        return handled;
    } // end of acceptInput()

    private int progress;
    private boolean awaitingRelease;
    private boolean pendingTransition;
}
