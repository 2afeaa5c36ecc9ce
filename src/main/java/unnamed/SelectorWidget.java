/*
 * A one-line selector that shows the label of the chosen value over a background sprite, with left
 * and right arrows, and steps through its values on left and right keys. init sizes the label and
 * value arrays and stores the sprites and fonts. setItem fills slots, and setActive swaps the
 * background and font for the focused look. Every change reruns layoutText, which places the label
 * from the alignment bits. Movement and background drawing come from the PathMover superclass,
 * whose x, y, layer, active and finished fields paint reads.
 */
package unnamed;

public class SelectorWidget extends PathMover
{
    public MenuImage backgroundImage;
    public MenuImage selectedBackgroundImage;
    public BitmapFont font;
    public BitmapFont normalFont;
    public BitmapFont selectedFont;
    public BitmapFont disabledFont;
    public MenuImage leftArrowSprite;
    public MenuImage leftArrowSelSprite;
    public MenuImage rightArrowSprite;
    public MenuImage rightArrowSelSprite;
    public MenuImage extraSprite;
    /**
     * Bit flags read by layoutText. 2, 1 and 4 choose centred, left or right placement; 0x10, 8
     * and 0x20 choose vertical centre, top or bottom. The default 17 means left-padded and
     * vertically centred.
     */
    public int alignment;
    /**
     * Label offset from the widget's x and y, recomputed by layoutText.
     */
    public int textX;
    public int textY;
    /**
     * Inset used for left and right alignment. topPadding moves centred and top text down, and
     * bottom text up.
     */
    public int leftPadding;
    public int topPadding;
    /**
     * True when focused; this selects the focused background, font and arrow sprites.
     */
    public boolean selected;
    public int itemCount;
    public String[] items;
    /**
     * Parallel to items: getValue returns values[i] while items[i] is the one shown.
     */
    public int[] values;
    public int selectedIndex;
    public boolean disabled;
    /**
     * Draws the arrows even when itemCount is 1.
     */
    public boolean arrowsVisible;

    public SelectorWidget()
    {
        alignment = 17;
        textX = 0;
        textY = 0;
        active = false;
        leftPadding = 28;
        topPadding = 0;
        selected = false;
        itemCount = 0;
        items = null;
        values = null;
        arrowsVisible = false;
    }

    /**
     * background is both the path sprite and the inactive background; selectedBackground is the
     * active one. The first font serves normal and disabled text. The arrays are sized by count and
     * labels start null, so nothing is drawn until setItem fills the selected slot.
     */
    public final void init(int x, int y, MenuImage background,
            MenuImage selectedBackground, BitmapFont textFont, BitmapFont selectedTextFont,
            MenuImage leftArrowSprite, MenuImage leftArrowSelSprite,
            MenuImage rightArrowSprite, MenuImage rightArrowSelSprite,
            MenuImage extraSprite, int count)
    {
        super.start(x, y, background, 0);
        font = textFont;
        backgroundImage = background;
        selectedBackgroundImage = selectedBackground;
        normalFont = textFont;
        selectedFont = selectedTextFont;
        disabledFont = textFont;
        selected = false;
        this.leftArrowSprite = leftArrowSprite;
        this.leftArrowSelSprite = leftArrowSelSprite;
        this.rightArrowSprite = rightArrowSprite;
        this.rightArrowSelSprite = rightArrowSelSprite;
        this.extraSprite = extraSprite;
        itemCount = count;
        items = new String[itemCount];
        values = new int[itemCount];
        selectedIndex = 0;
        disabled = false;
    }

    /**
     * Ignored while disabled. entry must lie in 0..count-1.
     */
    public final void setItem(int entry, int value,
            ResourceIndex resources, int stringId)
    {
        if (disabled)
            return;
        values[entry] = value;
        items[entry] = ResourceIndex.getString(stringId);
        // Relayout only matters when the filled slot is the one shown; layoutText always measures
        // the selected label.
        refresh();
    }

    public final void setItem(int entry, int value, String label)
    {
        if (disabled)
            return;
        values[entry] = value;
        items[entry] = label;
        refresh();
    }

    /**
     * A slot never passed to setItem holds 0.
     */
    public int getValue()
    {
        return values[selectedIndex];
    }

    public final int getY()
    {
        return y;
    }

    /**
     * There is no range check: an index outside 0..itemCount-1 makes refresh throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setSelectedIndex(int selectedIndex)
    {
        if (disabled)
            return;
        this.selectedIndex = selectedIndex;
        refresh();
    }

    public final void refresh()
    {
        layoutText();
    }

    public final void render()
    {
        // Draws at the widget's own position, without the extra sprite.
        paint(0, false);
    }

    /**
     * offsetY is a vertical offset added to every y. this.x is saved first, because a finished
     * active widget is recentred for super.drawAt, and it is restored at the end.
     */
    public final void paint(int offsetY, boolean drawExtra)
    {
        Renderer renderer = RenderContext.getCurrent();
        int x = this.x;
        if (!active)
            return;
        // Centring uses the current layer, so a focused widget is centred once its path has
        // finished.
        if (selected && super.finished)
            this.x = (renderer.getWidth() - super.layer.getWidth()) >> 1;
        // A disabled widget draws no background and switches to disabledFont, which stays in font
        // until setActive runs again.
        if (!disabled)
            super.drawAt(offsetY);
        else
            font = disabledFont;
        if ((itemCount > 1) || arrowsVisible)
        {
            if (!disabled)
            {
                MenuImage arrLeft;
                MenuImage arrRight;
                int inset;
                if (selected)
                {
                    arrLeft = leftArrowSelSprite;
                    arrRight = rightArrowSelSprite;
                    inset = 4;
                }
                else
                {
                    arrLeft = leftArrowSprite;
                    arrRight = rightArrowSprite;
                    inset = 10;
                }
                // Arrows sit inset px in from each edge of the background. For example, a 100 px
                // sprite, 8 px arrows and inset = 10 place them at x + 10 and x + 82.
                int ax = x + inset;
                // Each arrow is centred vertically on the current layer. Here x is the saved
                // position, not the recentred one.
                int ay = y + ((super.layer.getHeight() - arrLeft.getHeight()) >> 1);
                super.renderer.drawImage(ax, ay + offsetY, arrLeft);
                ax += (backgroundImage.getWidth() - arrRight.getWidth() - (inset << 1));
                ay = y + ((super.layer.getHeight() - arrRight.getHeight()) >> 1);
                super.renderer.drawImage(ax, ay + offsetY, arrRight);
            }
        }
        if (selected && drawExtra && (extraSprite != null))
        {
            // Right-aligned 8 px inside the background; a 100 px background and a 12 px sprite put
            // it at x + 80.
            int extrax = x + (backgroundImage.getWidth() - extraSprite.getWidth() - 8);
            int extray = y + ((super.layer.getHeight() - extraSprite.getHeight()) >> 1);
            super.renderer.drawImage(extrax, extray + offsetY, extraSprite);
        }
        // An unfilled label slot draws nothing, leaving only the background and the arrows.
        if (items[selectedIndex] != null)
            renderer.drawText(font, items[selectedIndex], x + textX, y
                    + textY + offsetY);
        this.x = x;
    }

    /**
     * Picks the font and the background sprite for the focused or unfocused look, then reruns
     * layout because the font changes the label's width.
     */
    public final void setActive(boolean selected)
    {
        this.selected = selected;
        MenuImage background;
        if (this.selected)
        {
            font = selectedFont;
            background = selectedBackgroundImage;
        }
        else
        {
            font = normalFont;
            background = backgroundImage;
        }
        // Setting layer makes super.drawAt and the arrow centring in paint use the chosen
        // background.
        layer = background;
        layoutText();
    }

    public final void setAlignment(int alignment)
    {
        this.alignment = alignment;
        layoutText();
    }

    /**
     * Sets horizontal and vertical positions independently from the alignment bits, checked in
     * priority order. Sizes come from backgroundImage even while the focused background is
     * showing. If no horizontal bit is set, textX keeps its old value; the same holds for textY.
     * Example: a 120x30 background, a 40 px label, a 10 px font and alignment 0x12 give textX 40
     * and textY 10.
     */
    private void layoutText()
    {
        // A missing label leaves textX and textY as they were.
        if (items[selectedIndex] == null)
            return;
        int textWidth = font.stringWidth(items[selectedIndex]);
        int textHeight = font.lineHeight;
        if ((alignment & 2) != 0)
        {
            textX = (backgroundImage.getWidth() - textWidth) >> 1;
        }
        else if ((alignment & 1) != 0)
        {
            textX = leftPadding;
        }
        else if ((alignment & 4) != 0)
        {
            textX = backgroundImage.getWidth() - leftPadding - textWidth;
        }
        if ((alignment & 0x10) != 0)
        {
            textY = topPadding + ((backgroundImage.getHeight() - textHeight) >> 1);
        }
        else if ((alignment & 8) != 0)
        {
            textY = topPadding;
        }
        else
        {
            if ((alignment & 0x20) == 0)
                return;
            textY = backgroundImage.getHeight() - topPadding - textHeight;
        }
    }

    /**
     * Returns false while disabled or with fewer than two items. Key codes 16384 and 32768 step
     * the index down or up with wraparound; with 3 items, stepping down from index 0 reaches 2.
     * Type 1 events whose modifier flag is one of these codes are consumed without any change.
     */
    public boolean handleEvent(InputEvent event)
    {
        boolean consumed = false;
        if (disabled)
            return false;
        if (itemCount > 1)
        {
            ModifierState modifier;
            KeyEvent key;
            switch (event.type)
            {
                case 2:
                    key = KeyEvent.getInstance();
                    key.readFrom((EventData) event);
                    switch (key.keyCode)
                    {
                        case 16384:
                            selectedIndex--;
                            if (selectedIndex < 0)
                                selectedIndex = itemCount - 1;
                            refresh();
                            consumed = true;
                            break;
                        case 32768:
                            selectedIndex++;
                            if (selectedIndex >= itemCount)
                                selectedIndex = 0;
                            refresh();
                            consumed = true;
                            break;
                    }
                    break;
                case 1:
                    modifier = ModifierState.getInstance();
                    switch (modifier.flag)
                    {
                        case 16384:
                            consumed = true;
                            break;
                        case 32768:
                            consumed = true;
                            break;
                    }
                    break;
            }
        }
        return consumed;
    }

    /**
     * Forwards to the superclass update and returns its result.
     */
    public final boolean update(int frameTime)
    {
        return super.update(frameTime);
    }
}
