package unnamed;

/**
 * Requests are only queued and are applied on the next update, so only the last one queued before
 * that wins. Mode 1 pops and pushes, 2 pushes over the top, 3 pops and notifies the screen below,
 * 4 clears.
 */
public final class ScreenStack
{
    /**
     * Returns the id of the removed screen, or -1 if empty. The screen is reset before its slot is
     * released.
     */
    private int popScreen()
    {
        int result = -1;
        if (this.depth > 0) {
            --this.depth;
            result = this.screenIds[this.depth];
            // release the removed screen
            this.screens[this.depth].reset();
            this.screens[this.depth] = null;
        }
        return result;
    } // end of popScreen()
    
    /**
     * Leaves the top in place but calls its suspend before a new screen is pushed over it.
     */
    private int peekScreen()
    {
        int result = -1;
        if (this.depth > 0) {
            result = this.screenIds[this.depth - 1];
            // notify the top screen
            this.screens[this.depth - 1].suspend();
        }
        return result;
    } // end of peekScreen()

    /**
     * No capacity check: depth must stay below capacity. Progress restarts at 0 so the new screen
     * runs its load loop.
     */
    private void pushScreen(final int screenArg, final int prevId)
    {
        // reset init
        this.progress = 0;
        // save new parameters
        this.screenArg = screenArg;
        this.prevId = prevId;
        // remember ID of the new screen
        this.screenIds[this.depth] = this.requestedId;
        // create new screen
        this.screens[this.depth] = this.factory.createScreen(this.requestedId);
        ++this.depth;
    } // end of pushScreen()

    /**
     * Hands the popped id and the requested arg to the screen now exposed.
     */
    private void sendToTop(final int poppedId)
    {
        if (this.depth > 0) {
            // finalize screen change
            this.screens[this.depth - 1].resume(poppedId, this.requestedArg);
        }
    } // end of sendToTop()
    
    public static ScreenStack getCurrent()
    {
        return current;
    } // end of getCurrent()

    public ScreenStack(final GameView view, final ScreenFactory factory)
    {
        super();
        this.canvas = view;
        this.factory = factory;
        this.capacity = factory.getStackCapacity();
        this.typeCount = factory.getTypeCount();
        this.depth = 0;
        this.screens = new CarController[this.capacity];
        this.nextId = -1;
        this.nextMode = 0;
        this.nextArg = 0;
        this.screenIds = new int[this.typeCount];
        this.panels = new Component[this.typeCount];

        // create the shared panels
        for (int i = 0; i < this.typeCount; i++) {
            this.panels[i] = this.factory.createPanel(i);
        }
        
        current = this;
    } // end of ScreenStack()

    public final void queueReplace(final int id, final int arg)
    {
        this.nextId = id;
        this.nextMode = 1;
        this.nextArg = arg;
    } // end of queueReplace()

    public final void queueSwap(final int id, final int arg)
    {
        this.nextId = id;
        this.nextMode = 1;
        this.nextArg = arg;
    } // end of queueSwap()

    public final void queuePush(final int id, final int arg)
    {
        this.nextId = id;
        this.nextMode = 2;
        this.nextArg = arg;
    } // end of queuePush()

    /**
     * The id is not used: this pops the top and notifies the one below.
     */
    public final void queueNotify(final int arg)
    {
        this.nextId = 0;
        this.nextMode = 3;
        this.nextArg = arg;
    } // end of queueNotify()

    public final void queueClear()
    {
        this.nextId = 0;
        this.nextMode = 4;
        this.nextArg = 0;
    } // end of queueClear()

    /**
     * Requests are snapshotted and cleared first, so any request made during this frame's
     * callbacks waits for the next update. Returns false when the stack is empty or was cleared.
     */
    public final boolean update()
    {
        // refetch operation data
        int prevId = -1;
        this.requestedId = this.nextId;
        this.requestedMode = this.nextMode;
        this.requestedArg = this.nextArg;
        this.nextId = -1;
        this.nextMode = 0;
        this.nextArg = 0;
        // process operation
        switch (this.requestedMode) {
            case 1:
            case 3:
                prevId = this.popScreen();
                break;
            case 2:
                prevId = this.peekScreen();
                break;
            case 4:
                this.clearStack();
                return false;
        }
        switch (this.requestedMode) {
            case 1:
            case 2:
                this.pushScreen(this.requestedArg, prevId);
                break;
            case 3:
                this.sendToTop(prevId);
                break;
        }
        // return if there are any screens left
        if (this.depth == 0) {
            return false;
        }
        // update current screen
        if (this.progress < 100) {
            // Any result other than 100, including -1, means load is called again next frame
            // with that value.
            this.progress = this.screens[this.depth - 1].load(this.canvas, this.prevId, this.screenArg, this.progress);
        } else {
            // Cleared before update runs, so an arg queued inside update is kept.
            this.nextArg = 0;
            this.screens[this.depth - 1].update();
        }
        return true;
    } // end of update()

    public final void attachCurrent(final GameView view)
    {
        // Drawing and input reach the top screen only after its load has returned exactly 100.
        if (this.progress == 100) {
            this.screens[this.depth - 1].paint(view);
        }
    } // end of attachCurrent()

    public final void dispatchInput(final InputEvent evt)
    {
        if (this.progress == 100) {
            this.screens[this.depth - 1].acceptInput(evt);
        }
    } // end of dispatchInput()

    private void clearStack()
    {
        while (this.depth > 0) {
            this.popScreen();
        }
    } // end of clearStack()

    /**
     * Searches from the bottom and returns the first match, or null if the id is not on the stack.
     */
    public final CarController getScreenById(final int id)
    {
        for (int i = 0; i < this.depth; i++) {
            if (this.screenIds[i] == id) {
                return this.screens[i];
            }
        }
        return null;
    } // end of getScreenById()
    
    public final Component getPanel(final int index)
    {
        return this.panels[index];
    } // end of getPanel()

    private GameView canvas;
    private ScreenFactory factory;
    private CarController[] screens;
    private int[] screenIds;
    private Component[] panels;
    private int capacity;
    private int depth;
    private int typeCount;
    private int requestedId;
    private int requestedMode;
    private int requestedArg;
    private int nextId;
    private int nextMode;
    private int nextArg;
    private int prevId;
    private int screenArg;
    private static ScreenStack current = null;
    public int progress;
}
