/*
 * Shows a scrollable table of race leaders requested through the midlet. load first lets the
 * ItemMenu superclass load, then sets fonts, images and header strings and sends the request.
 * update polls the shared Lanlenia.leaders vector until it is filled or a timeout passes; on
 * timeout a message panel is pushed, and resume either leaves or retries. paint draws an animated
 * waiting text or the table, depending on state, and acceptInput moves the selection and the
 * scroll window over the same vector.
 */
package unnamed;

import java.util.Hashtable;

import lanlenia.Lanlenia;

public final class RaceLeadersScreen extends ItemMenu
{
    /**
     * Holds one of the RRL_STATE_ constants; update, paint and acceptInput all branch on it.
     */
    private int state;
    /**
     * Value of frameTimer.totalTime when the last request was sent; update measures the timeout
     * from it.
     */
    private int requestStartTime;
    private BitmapFont gameFont, highlightFont;
    private Bounds headerBounds;
    private String nameHeader, scoreHeader;
    /**
     * Index into Lanlenia.leaders of the highlighted entry.
     */
    private int selectedRow;
    /**
     * Scroll window: firstVisible is the first index drawn and visibleRows is how many rows fit,
     * computed in load.
     */
    private int firstVisible, visibleRows;
    private MenuImage selectionImage;
    private MenuImage arrowImage;
    /**
     * Reused scratch buffer for place, name and score text; each use clears it first.
     */
    private ByteBuilder textBuffer;
    private String[] loadingDescription;
    /**
     * Last progress value returned by the superclass load, passed back to it on the next call.
     */
    private int parentProgress;

    /**
     * While progress is below 75, each call advances the superclass load and reports its progress
     * scaled to 0..75. At 75 or above, one call does this screen's own setup, sends the request
     * and returns 100. Any failed step returns -1. Each call also advances the dots of the shared
     * pit-stop message and redraws it.
     */
    @Override
    public int load(GameView canvas, int previousId, int arg,
            int progress)
    {
        int retVal;
        Renderer renderer = RenderContext.getCurrent();
        ResourceTextReader textReader = ResourceTextReader.getInstance();
        ResourceIndex resources = ResourceIndex.getInstance();
        this.canvas = (GameScreen2) canvas;
        PitStopMessage pitStopMessage = PitStopMessage.getInstance();
        // A progress of 0 restarts the superclass from its own beginning.
        if (progress == 0)
            parentProgress = 0;
        // Below progress 75, superclass progress 0..100 is mapped onto 0..75 in 16.16 fixed
        // point. For example, 40 gives 75 * 40 / 100 = 30.
        if (progress < 75)
        {
            parentProgress = super.load(canvas, previousId,
                    arg, parentProgress);
            if (parentProgress == -1)
                return -1;
            // Both fixed-point steps truncate. For a superclass progress of 40, divFix gives
            // 26214, and the integer part of the scaled result is 29.
            retVal = TrigTable
                    .mulFix(
                      TrigTable.toFixed(75),
                      TrigTable
                              .divFix(
                                TrigTable.toFixed(parentProgress),
                                TrigTable.toFixed(100)));
            retVal = TrigTable.toInt(retVal);
            // 75 is the smallest progress value that sends a call into the setup branch.
            if (parentProgress == 100)
                retVal = 75;
        }
        else
        {
            // Resets the list, the selection and the scroll window so a reload starts at the top.
            itemCount = 0;
            selectedIndex = 0;
            state = RRL_STATE_NONE;
            selectedRow = firstVisible = 0;
            textBuffer = new ByteBuilder(32);
            this.loadingDescription = new String[3];
            if (loadingDescription == null)
                return -1;
            this.loadingDescription[0] = new String("Getting Leaders .");
            this.loadingDescription[1] = new String("Getting Leaders . .");
            this.loadingDescription[2] = new String("Getting Leaders . . .");
            this.selectionImage = renderer.loadImage(textReader, "rrsltsel");
            if (selectionImage == null)
                return -1;
            this.arrowImage = renderer
                    .loadImage(textReader, "arrupdn1");
            if (arrowImage == null)
                return -1;
            gameFont = ((GameScreen2) canvas).smallWhiteFont;
            highlightFont = ((GameScreen2) canvas).smallBlackFont;
            boolean loaded = resources.isLoaded();
            if (!loaded)
                return -1;
            hintText = resources.getString(155);
            if (hintText == null)
                return -1;
            nameHeader = resources.getString(161);
            if (!loaded)
                return -1;
            this.scoreHeader = resources.getString(188);
            if (!loaded)
                return -1;
            setLabelIds(-1, 4, resources);
            // Rows are 18 px tall, and one 18 px band is taken by the header. For example,
            // contentHeight 200 and contentY 20 give (200 - 18 - 38 - 1) / 18 = 7 rows.
            visibleRows = (contentHeight - 18 - (contentY + 18) - 1) / 18;
            this.headerBounds = new Bounds();
            // Sent after every resource has loaded, so the timeout clock starts only when setup is
            // done.
            requestLeaders();
            retVal = 100;
        }
        pitStopMessage.advanceDots(retVal);
        pitStopMessage.drawMessage();
        return retVal;
    }

    /**
     * Clears the shared result first, so update() can treat a non-null Lanlenia.leaders as the reply.
     * If the request throws, state and the timeout start tick stay as they were.
     */
    private void requestLeaders()
    {
        try
        {
            Lanlenia.leaders = null;
            canvas.midlet.getLeaders(
                    false, new Integer(1));
            requestStartTime = canvas.frameTimer.totalTime;
            this.state = RRL_STATE_GETTING_LEADERS;
        }
        catch (Exception e)
        {
            // request errors are ignored
        }
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void suspend()
    {
    }

    /**
     * Reads the answer from panel 17, the message that update pushes on timeout; poppedId and arg
     * are not consulted.
     */
    @Override
    public void resume(int poppedId, int arg)
    {
        LocalizedText menuItem;
        ScreenStack screenStack = ScreenStack.getCurrent();
        menuItem = (LocalizedText) screenStack
                .getPanel(17);
        if (menuItem.answer == 1)
        {
            // Answer 1 queues notify 0, the same call the back action makes in acceptInput.
            screenStack.queueNotify(0);
            return;
        }
        else
        {
            // Any other answer re-issues the request, which also restarts the timeout clock.
            requestLeaders();
            return;
        }
    }

    /**
     * While a request is pending, each call checks for a reply first. Without one, once more than
     * TIMEOUT units of frameTimer.totalTime have passed, panel 17 is given string ids for its
     * body, title, footer and caption and is queued for push.
     */
    @Override
    public void update()
    {
        super.update();
        if (state == RRL_STATE_GETTING_LEADERS)
        {
            if (Lanlenia.leaders != null)
            {
                // paint reads Lanlenia.leaders directly from here on, so this state is entered
                // only after the vector is non-null.
                state = RRL_STATE_LEADERS_VIEW;
                return;
            }
            int currentTime = canvas.frameTimer.totalTime;
            int elapsedTime = currentTime - requestStartTime;
            if (elapsedTime > TIMEOUT)
            {
                ScreenStack screenStack = ScreenStack.getCurrent();
                // Leaving the waiting state stops further checks, so the panel is queued only once
                // per request.
                state = RRL_STATE_TIMEOUT;
                LocalizedText menuItem;
                menuItem = (LocalizedText) screenStack
                        .getPanel(17);
                // These are ResourceIndex string ids; 155 is also the id of the hint text set in
                // load.
                menuItem.bodyId = 180;
                menuItem.titleId = 155;
                menuItem.footerId = 214;
                menuItem.captionId = 215;
                screenStack.queuePush(17, 0);
            }
        }
    }

    /**
     * Redraws the whole screen. The clear comes before super.paint so the superclass frame is
     * drawn on top of it.
     */
    @Override
    public void paint(GameView canvas)
    {
        Renderer renderer = RenderContext.getCurrent();
        int canvasWidth = renderer.getWidth();
        int canvasHeight = renderer.getHeight();
        // Vertical margin that centres a text line in an 18 px row; for example, a 10 px font
        // gives 4.
        int listItemMarginY = (18 - gameFont.lineHeight) >> 1;
        int listItemMarginX = 6;
        // Right edge used to right-align scores, 6 px in from the screen edge.
        int listRowWidth = renderer.getWidth()
                - listItemMarginX;
        ScrollTracker scrollTracker = ScrollTracker.getCurrent();
        long time = scrollTracker.totalTime;
        renderer.fillScreen(0);
        super.paint(canvas);
        if (state == RRL_STATE_GETTING_LEADERS)
        {
            int descY = canvasHeight / 2 - gameFont.lineHeight;
            // Centred on the widest of the three strings, so adding dots never moves the text's
            // left edge.
            int descX = (canvasWidth - gameFont
                    .stringWidth(loadingDescription[2])) / 2;
            // Cycles 0, 1, 2 every 500 units of totalTime; for example, 1200 gives (1200 / 500) %
            // 3 = 2.
            int dotIndex = (int) ((time / 500L) % 3L);
            renderer.drawText(gameFont, loadingDescription[dotIndex],
                    descX, descY);
            return;
        }
        else if (state == RRL_STATE_LEADERS_VIEW)
        {
            // The header band spans the full width and is 18 px tall, filled with colour 0 under
            // the column titles.
            this.headerBounds.left = 0;
            headerBounds.right = canvasWidth - 1;
            this.headerBounds.top = contentY;
            headerBounds.bottom = headerBounds.top + 18;
            renderer.fillRect(headerBounds, 0);
            int listItemY = contentY;
            listItemY += 1;
            this.textBuffer.clear();
            // Column layout: place at x 3, name at x 26, score right-aligned to listRowWidth.
            this.textBuffer.append("#");
            renderer.drawTextBuffer(gameFont, this.textBuffer,
                    3, listItemY + listItemMarginY);
            renderer.drawText(gameFont, nameHeader, 26,
                    listItemY + listItemMarginY);
            int scoreHeaderX = listRowWidth - gameFont.stringWidth(scoreHeader);
            renderer.drawText(gameFont, scoreHeader,
                    scoreHeaderX, listItemY + listItemMarginY);
            listItemY += 18;
            int rowMarkerX = 0;
            // The selection bar is centred across the canvas width and then offset by contentX.
            rowMarkerX = contentX
                    + ((canvasWidth - selectionImage.getWidth()) >> 1);
            // At most visibleRows rows are drawn, starting at firstVisible.
            for (int i = firstVisible; (i < Lanlenia.leaders.size())
                    && ((i - firstVisible) < this.visibleRows); i++)
            {
                if (i == selectedRow)
                {
                    renderer.drawImage(rowMarkerX, listItemY,
                            selectionImage);
                    // The up/down arrow image is drawn at a fixed x of 130 on the selected row
                    // only.
                    renderer.drawImage(130, listItemY,
                            arrowImage);
                }
                // Each entry is a Hashtable with a String under "name" and an Integer under
                // "score". Other value types would throw ClassCastException in the casts below.
                Hashtable leader = (Hashtable) Lanlenia.leaders
                        .elementAt(i);
                BitmapFont rowFont;
                rowFont = (i == selectedRow) ? highlightFont : gameFont;
                this.textBuffer.clear();
                appendPlace(i);
                renderer.drawTextBuffer(rowFont, this.textBuffer,
                        3, listItemY + listItemMarginY);
                this.textBuffer.clear();
                String driverName = (String) leader.get("name");
                // Names longer than 12 characters are cut to 12 and followed by "...", so a
                // 15-character name shows its first 12.
                if (driverName.length() > 12)
                {
                    textBuffer.append(driverName.substring(0, 12));
                    textBuffer.append("...");
                }
                else
                {
                    textBuffer.append(driverName);
                }
                renderer.drawTextBuffer(rowFont, textBuffer,
                        26, listItemY + listItemMarginY);
                this.textBuffer.clear();
                this.textBuffer.appendPadded(((Integer) leader
                        .get("score")).intValue(), 0, '0');
                // Measured with the same font that draws the score, so the score ends exactly at
                // listRowWidth.
                int pointsWidth = rowFont
                        .textWidth(textBuffer);
                int pointsX = listRowWidth - pointsWidth;
                renderer.drawTextBuffer(rowFont, this.textBuffer,
                        pointsX, listItemY + listItemMarginY);
                listItemY += 18;
            }
        }
    }

    /**
     * Appends the 1-based place for a 0-based index: 0 gives "1st", 3 gives "4th", 20 gives "21st"
     * and 10 to 12 give "11th" to "13th".
     */
    private void appendPlace(int i)
    {
        textBuffer.appendPadded(i + 1, 1, '0');
        // The tens-digit test sends 11 to 13, 111 to 113 and so on to the "th" case. Otherwise i %
        // 10 is the last digit of i + 1 minus one, so 0, 1 and 2 pick st, nd and rd.
        switch ((i + 1) % 100 / 10 == 1 ? 3 : i % 10)
        {
            case 0:
                textBuffer.append("st");
                break;
            case 1:
                textBuffer.append("nd");
                break;
            case 2:
                textBuffer.append("rd");
                break;
            default:
                textBuffer.append("th");
                break;
        }
    }

    /**
     * The superclass sees every event first, and its result is ignored. Only key events (type 2)
     * are handled here, and the return value reports only whether this screen used the key.
     */
    @Override
    public boolean acceptInput(InputEvent event)
    {
        boolean isConsumed = false;
        ScreenStack screenStack = ScreenStack.getCurrent();
        super.acceptInput(event);
        switch (event.type)
        {
            case 2:
                KeyEvent keyEvent = KeyEvent.getInstance();
                keyEvent.readFrom((EventData) event);
                if (state == RRL_STATE_LEADERS_VIEW)
                {
                    // Key action 1 leaves through queueNotify(0) in both the list and the waiting
                    // state. In the NONE and TIMEOUT states, keys are not handled here.
                    int keyAction = getKeyAction(keyEvent.keyCode);
                    switch (keyAction)
                    {
                        case 1:
                            screenStack.queueNotify(0);
                            isConsumed = true;
                            break;
                        default:
                            switch (keyEvent.keyCode)
                            {
                                // Key code 4096 moves up. The window scrolls back one row when the
                                // selection passes above its top.
                                case 4096:
                                    if (selectedRow > 0)
                                    {
                                        selectedRow--;
                                        if ((selectedRow < firstVisible) && (firstVisible > 0))
                                            firstVisible--;
                                    }
                                    isConsumed = true;
                                    break;
                                // Key code 8192 moves down and stops at the last entry.
                                case 8192:
                                    if (selectedRow < (Lanlenia.leaders.size() - 1))
                                    {
                                        selectedRow++;
                                        // Moving down scrolls when the selection passes the last
                                        // visible row. The window never starts past size -
                                        // visibleRows; for example, 20 entries and 7 rows cap
                                        // firstVisible at 13.
                                        if ((selectedRow >= (firstVisible + visibleRows))
                                                && (firstVisible < (Lanlenia.leaders.size() - visibleRows)))
                                            firstVisible++;
                                    }
                                    isConsumed = true;
                                    break;
                            }
                    }
                }
                else if (state == RRL_STATE_GETTING_LEADERS)
                {
                    int keyAction = getKeyAction(keyEvent.keyCode);
                    switch (keyAction)
                    {
                        case 1:
                            screenStack.queueNotify(0);
                            isConsumed = true;
                            break;
                    }
                }
                break;
        }
        return isConsumed;
    }

    /**
     * NONE before setup, GETTING_LEADERS while waiting for a reply, TIMEOUT from the panel push
     * until resume, LEADERS_VIEW once data has arrived.
     */
    private static final int RRL_STATE_NONE = 0;
    private static final int RRL_STATE_GETTING_LEADERS = 1;
    private static final int RRL_STATE_TIMEOUT = 2;
    private static final int RRL_STATE_LEADERS_VIEW = 3;
    /**
     * Measured in the same units as frameTimer.totalTime.
     */
    private static final int TIMEOUT = 10000;
}
