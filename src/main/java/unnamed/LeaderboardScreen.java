/*
 * Shows the drivers of a DriverList as a scrolling list of places, between a top bar and a bottom
 * bar that gives the selected row's lap time or points, and saves the player's best lap when it
 * beats the stored high score. load works in three stages keyed on a progress percentage, setting
 * up images, fonts and the list before any row can be painted. paint and acceptInput then share
 * firstVisible, visibleRows and selectedRow, which setSelected keeps consistent. GameOptions value
 * 7 picks the mode: 0 shows times and leaves to screen 0, while 1 shows points, writes ranks into
 * the season and leaves to screen 11.
 */
package unnamed;

public class LeaderboardScreen extends ItemMenu
{
    private GameScreen2 gameScreen;
    private MenuImage selectionImage;
    private MenuImage arrowImage;
    private MenuImage starImage;
    public DriverList driverList;
    /**
     * Index of the top displayed row; setSelected moves it so selectedRow stays inside the window
     * of visibleRows rows.
     */
    public int firstVisible;
    public int visibleRows;
    public int selectedRow;
    private String headerText;
    private String footerText;
    public String titleText;
    private ByteBuilder textBuffer;
    public BitmapFont font;
    private BitmapFont highlightFont;
    private BitmapFont selectedFont;
    /**
     * True when load found that the player's best lap beat the stored high score; appendTime reads
     * it to decide showStar.
     */
    private boolean highlighted;
    /**
     * Recomputed by appendTime on every paint, so paint has to call appendTime before it tests
     * this flag.
     */
    private boolean showStar;
    private Bounds rowBounds;
    /**
     * The parent menu's own load progress, kept across calls because the value this screen returns
     * is a scaled copy of it, not the parent's value.
     */
    private int parentProgress;

    /**
     * Each call runs one stage chosen by progress and returns the new percentage, or -1 when the
     * parent load, an image or the labels fail; each returned value is also drawn as loading dots.
     */
    public int load(final GameView screen, final int previousId, final int arg, final int progress) {
        this.gameScreen = (GameScreen2)screen;
        this.gameScreen.screenInfo.resetFlags();
        final ResourceTextReader reader = ResourceTextReader.getInstance();
        final ResourceIndex resourceIndex = ResourceIndex.getInstance();
        final Renderer renderer = RenderContext.getCurrent();
        final PitStopMessage message = PitStopMessage.getInstance();
        int result = progress;
        // Progress 0 marks a fresh load, so the parent's own counter starts again.
        if (progress == 0)
        {
            this.parentProgress = 0;
        }
        if (result < 50)
        {
            this.parentProgress = super.load(screen, previousId, arg, this.parentProgress);
            if (this.parentProgress == -1)
            {
                return -1;
            }
            // Maps the parent's 0 to 100 onto 0 to 50 in fixed point: a parent at 40 gives 50 * 40
            // / 100 = 20.
            result = TrigTable.toInt(TrigTable.mulFix(TrigTable.toFixed(50), TrigTable.divFix(TrigTable.toFixed(this.parentProgress), TrigTable.toFixed(100))));
            // Pins the value to exactly 50 so the next call moves on to the image stage even if
            // fixed-point rounding falls short.
            if (this.parentProgress == 100)
            {
                result = 50;
            }
        }
        else if (result < 75)
        {
            this.selectionImage = renderer.loadImage(reader, "rrsltsel");
            if (this.selectionImage == null)
            {
                return -1;
            }
            this.arrowImage = renderer.loadImage(reader, "arrupdn1");
            if (this.arrowImage == null)
            {
                return -1;
            }
            this.starImage = renderer.loadImage(reader, "star");
            if (this.starImage == null)
            {
                return -1;
            }
            // The list comes from panel 4 of the current screen stack, which must already hold it;
            // the last stage and paint use it without checking for null.
            this.driverList = (DriverList)ScreenStack.getCurrent().getPanel(4);
            this.highlightFont = this.gameScreen.smallBlackFont;
            this.font = this.gameScreen.smallWhiteFont;
            this.selectedFont = this.gameScreen.smallYellowFont;
            result = 75;
        }
        else
        {
            this.firstVisible = 0;
            this.selectedRow = this.driverList.playerPlace;
            this.textBuffer = new ByteBuilder(32);
            final GameOptions options = GameOptions.getInstance();
            final RaceSchedule schedule = RaceSchedule.getInstance();
            final int order = schedule.getOrder(0, this.driverList.raceIndex);
            final int highScore = options.getHighScore(order);
            int value;
            // A new best lap must be positive and below the stored high score for this race's
            // order, so a lap of 0 never counts as a record.
            if (this.driverList.bestLaps[this.driverList.playerPlace] < highScore && this.driverList.bestLaps[this.driverList.playerPlace] > 0)
            {
                value = 1;
            }
            else
            {
                value = 0;
            }
            if (value == 1)
            {
                this.highlighted = true;
                // The record is written and saved at once. A later load compares against the saved
                // value, which is now equal, so it does not highlight again.
                options.setHighScore(order, this.driverList.bestLaps[this.driverList.playerPlace]);
                options.saveOptions();
            }
            else
            {
                this.highlighted = false;
            }
            this.itemCount = 0;
            this.selectedIndex = 0;
            this.hintText = ResourceIndex.getString(this.getHintId());
            this.headerText = ResourceIndex.getString(100);
            this.footerText = ResourceIndex.getString(99);
            LeaderboardScreen leaderboardScreen;
            // Value 0 picks title string 101; any other value picks 104.
            if (GameOptions.getInstance().getValue(7) == 0)
            {
                leaderboardScreen = this;
                value = 101;
            }
            else
            {
                leaderboardScreen = this;
                value = 104;
            }
            leaderboardScreen.titleText = ResourceIndex.getString(value);
            if (!this.setLabelIds(102, -1, resourceIndex))
            {
                return -1;
            }
            // Rows fit between the top and bottom bars at 18 pixels each: with contentHeight 200
            // and contentY 20, (200 - 18 - 38 - 1) / 18 = 7 rows.
            this.visibleRows = (this.contentHeight - 18 - (this.contentY + 18) - 1) / 18;
            this.rowBounds = new Bounds();
            this.showStar = false;
            // visibleRows must be set before this call, because setSelected uses it to scroll the
            // player's row into view.
            this.setSelected(this.selectedRow);
            result = 100;
        }
        message.advanceDots(result);
        message.drawMessage();
        return result;
    }
    
    /**
     * Releases only the three images loaded in the second load stage.
     */
    public final void reset()
    {
        final Renderer renderer = RenderContext.getCurrent();
        renderer.unloadImage(this.selectionImage);
        renderer.unloadImage(this.arrowImage);
        renderer.unloadImage(this.starImage);
    }

    public final void suspend()
    {
    }
    
    public void resume(int poppedId, int arg)
    {
    }
    
    public void update()
    {
    }

    public void paint(final GameView canvas)
    {
        final Renderer renderer = RenderContext.getCurrent();
        final int width = this.canvasWidth;
        // The shift applies after the subtraction, which centres the text: a lineHeight of 10
        // gives (18 - 10) >> 1 = 4.
        final int textOffsetY = 18 - this.font.lineHeight >> 1;	// text offset within an 18-pixel row
        final int rightEdge = width - 6;					// right text edge relative to contentX
        renderer.fillScreen(0);						// Clear Background
        super.paint(canvas);
        // Top bar: one filled 18-pixel band with headerText on the left and footerText
        // right-aligned.
        this.rowBounds.left = this.contentX;
        this.rowBounds.right = this.rowBounds.left + width - 1;
        this.rowBounds.top = this.contentY;
        this.rowBounds.bottom = this.rowBounds.top + 18;
        renderer.fillRect(this.rowBounds, 0);
        int rowY = this.contentY + 1;
        renderer.drawText(this.font, this.headerText, this.contentX + 6, rowY + textOffsetY);
        renderer.drawText(this.font, this.footerText, this.contentX + rightEdge - this.font.stringWidth(this.footerText), rowY + textOffsetY);
        rowY += 18;
        // Centres the selection image across the content width.
        final int imageX = this.contentX + (width - this.selectionImage.getWidth() >> 1);
        // Draws from firstVisible until the list ends or visibleRows rows have been shown.
        for (int i = this.firstVisible; i < this.driverList.count && i - this.firstVisible < this.visibleRows; ++i)
        {
            if (i == this.selectedRow)
            {
                renderer.drawImage(imageX, rowY, this.selectionImage);
                renderer.drawImage(this.contentX + 40, rowY, this.arrowImage);
            }
            final CharacterStats characterStats = this.getRowDriver(i);
            // The selected row uses the black font over the selection image, the player's own row
            // uses yellow, and other rows use white; a null font falls back to white.
            BitmapFont rowFont = ((i == this.selectedRow) ? this.highlightFont :
            		((i == this.getPlayerRow()) ? this.selectedFont : this.font));
            	if (rowFont == null)
            		rowFont = this.font;
            this.textBuffer.clear();
            // The place goes on the left, then "#shortName name" is right-aligned by measuring the
            // buffer.
            this.appendOrdinal(i);
            try
            {
                renderer.drawTextBuffer(rowFont, this.textBuffer, this.contentX + 6, rowY + textOffsetY);
                this.textBuffer.clear();
                this.textBuffer.append("#");
                this.textBuffer.append(characterStats.shortName);
                this.textBuffer.append(" ");
                this.textBuffer.append(characterStats.name);
                renderer.drawTextBuffer(rowFont, this.textBuffer, this.contentX + rightEdge - rowFont.textWidth(this.textBuffer), rowY + textOffsetY);
                rowY += 18;
            }
            catch (Exception ex) {}
        }
        // Bottom bar along the last 18 pixels of the content height, with the title on the left
        // and the selected row's time or points on the right.
        this.rowBounds.top = this.contentHeight - 18;
        this.rowBounds.bottom = this.rowBounds.top + 18 - 1;
        renderer.fillRect(this.rowBounds, 0);
        int top = this.rowBounds.top;
        renderer.drawText(this.font, this.titleText, this.contentX + 6, top + textOffsetY);
        this.textBuffer.clear();
        // appendTime also sets showStar, so it has to run before the star test below.
        this.appendTime(this.textBuffer, this.selectedRow);
        final int x = this.contentX + rightEdge - this.font.textWidth(this.textBuffer);
        renderer.drawTextBuffer(this.font, this.textBuffer, x, top + textOffsetY);
        if (this.showStar)
        {
            // The star sits left of the text with a gap of a quarter of its width, so a 16-pixel
            // star lands 20 pixels left of x, and it is centred vertically in the bar.
            final int starX = x - (this.starImage.getWidth() + (this.starImage.getWidth() >> 2));
            final int barHeight = this.rowBounds.bottom - this.rowBounds.top;
            renderer.drawImage(starX, this.rowBounds.top + (barHeight - this.starImage.getHeight() >> 1), this.starImage);
        }
    }
    
    public CharacterStats getRowDriver(int i)
    {
        return driverList.entries[i];
    }
    
    public int getPlayerRow()
    {
        return driverList.playerPlace;
    }
    
    /**
     * Only event type 2, read as a key event, is handled; every other event returns false.
     */
    public boolean acceptInput(final InputEvent event) {
        boolean handled = false;
        final ScreenStack screenStack = ScreenStack.getCurrent();
        final GameOptions options = GameOptions.getInstance();
        switch (event.type)
        {
            case 2:
                final KeyEvent keyEvent = KeyEvent.getInstance();
                keyEvent.readFrom((EventData)event);
                int action = 0;
                switch (keyEvent.keyCode)
                {
                    // These four keys go through getKeyAction. Only action 0 leaves the screen;
                    // any other action reports the key as unhandled.
                    case 1024:
                    case 2048:
                    case 524288:
                    case 1048576:
                        action = this.getKeyAction(keyEvent.keyCode);
                        if (action == 0)
                        {
                            switch (options.getValue(7))
                            {
                                // Mode 0 replaces this screen with screen 0.
                                case 0:
                                    screenStack.queueReplace(0, 0);
                                    break;
                                case 1:
                                    // Ranks are written before the switch, so screen 11 sees them.
                                    this.assignRanks(options.season);
                                    screenStack.queueReplace(11, 0);
                                    break;
                                // Any other mode leaves the key unhandled and keeps this screen.
                                default:
                                    return false;
                            }
                            handled = true;
                            break;
                        }
                        return false;
                    // Up and down move one row; setSelected clamps at the ends and scrolls the
                    // window.
                    case 4096:
                        this.setSelected(this.selectedRow - 1);
                        handled = true;
                        break;
                    case 8192:
                        this.setSelected(this.selectedRow + 1);
                        handled = true;
                        break;
                }
                break;
        }
        return handled;
    }
    
    public void paintBackground(final Renderer renderer)
    {
        super.paintBackground(renderer);
    }
    
    public void paintHeader(final Renderer renderer)
    {
        super.paintHeader(renderer);
    }
    
    /**
     * Mode 0 writes the row's best lap as minutes and two-digit seconds, so 125 seconds gives
     * 2:05. Mode 1 writes "+" and the row's points from Scoring, such as +8. Other modes write
     * nothing. Output goes to textBuffer, which is also the buffer paint passes in.
     */
    public void appendTime(final ByteBuilder buffer, final int row) {
        int seconds;
        ByteBuilder target;
        int value;
        int minDigits;
        final GameOptions options = GameOptions.getInstance();
        switch (options.getValue(7))
        {
            case 0:
                // bestLaps holds fixed-point values; toInt drops the fraction before the split
                // into minutes and seconds.
                seconds = TrigTable.toInt(this.driverList.bestLaps[row]);
                // The star shows only on the player's row, and only after a new high score.
                this.showStar = (this.highlighted && row == this.driverList.playerPlace);
                this.textBuffer.appendPadded(seconds / 60, 1, '0');
                this.textBuffer.append(":");
                target = this.textBuffer;
                value = seconds % 60;
                minDigits = 2;
                break;
            case 1:
                this.textBuffer.append("+");
                target = this.textBuffer;
                value = Scoring.computePoints(row, this.driverList);
                minDigits = 1;
                break;
            default:
                return;
        }
        target.appendPadded(value, minDigits, '0');
    }
    
    public int getHintId()
    {
        return 69;
    }
    
    /**
     * Takes a zero-based row: 0, 1 and 2 give 1st, 2nd and 3rd, and from 3 on it writes i + 1
     * followed by "th", so 9 gives 10th.
     */
    public final void appendOrdinal(final int i)
    {
        final ByteBuilder byteBuilder = this.textBuffer;
        int toInt = 1;
        String suffix;
        switch (i)
        {
            case 0:
                suffix = "1st";
                byteBuilder.append(suffix);
            	return;
            case 1:
                suffix = "2nd";
                byteBuilder.append(suffix);
            	return;
            case 2:
                suffix = "3rd";
            	break;
            default:
                this.textBuffer.appendPadded(i + toInt, toInt, '0');
                suffix = "th";
            	break;
        }
        byteBuilder.append(suffix);
    }
    
    /**
     * For each displayed place i, finds the scoring entry whose first value is that driver's
     * roster index and stores i in its third value. Only the first count entries are searched, and
     * a driver with no match changes no entry.
     */
    public final void assignRanks(final Scoring scoring)
    {
        final Triple[] entries = scoring.entries;
        for (int i = 0; i < this.driverList.count; ++i)
        {
            final int id = this.driverList.entries[i].rosterIndex;
            for (int j = 0; j < this.driverList.count; ++j)
            {
                if (entries[j].first == id)
                {
                    entries[j].third = i;
                    break;
                }
            }
        }
    }
    
    /**
     * Clamps row to 0..count-1, then moves the window so the row is visible: with visibleRows 7
     * and firstVisible 0, selecting 7 sets firstVisible to 1. With an empty list, both selectedRow
     * and firstVisible end at -1.
     */
    public final void setSelected(int row)
    {
        if (row < 0)
        {
            row = 0;
        }
        if (row >= this.driverList.count)
        {
            row = this.driverList.count - 1;
        }
        this.selectedRow = row;
        if (this.selectedRow < this.firstVisible)
        {
            this.firstVisible = this.selectedRow;
        }
        if (this.selectedRow >= this.firstVisible + this.visibleRows)
        {
            this.firstVisible = this.selectedRow - this.visibleRows + 1;
            if (this.firstVisible < 0)
            {
                this.firstVisible = 0;
            }
        }
    }

}
