/*
 * Runs a vertical menu of SelectorWidget rows between a header and a softkey footer. load fills in
 * images in stages, and loadButtonImages then works out the content origin that createItem adds to
 * each row's position. update drives the row animations from ScrollTracker time. paint draws the
 * background, the header, up to seven active rows starting at scrollOffset, and the footer.
 * acceptInput gives each event to the selected row first, and only unhandled up or down keys move
 * the selection, wrap it and scroll. getKeyAction maps the soft keys to the left or right label.
 */
package unnamed;

public class ItemMenu implements CarController {
    public GameScreen2 canvas;
    /**
     * Number of slots in items that update, layoutItems and acceptInput walk, so items must hold
     * at least this many widgets.
     */
    public int itemCount = 0;
    /**
     * Row that gets each input event first; the up and down keys move it within 0..itemCount-1.
     */
    public int selectedIndex = 0;
    public String hintText;
    /**
     * Screen height less the softkey bar, set in loadButtonImages.
     */
    public int contentHeight;
    public boolean hasLeftLabel;
    public boolean hasRightLabel;
    public String leftLabel;
    public String rightLabel;
    /**
     * contentX and contentY are the top-left of the area below the header, which createItem adds
     * to row positions.
     */
    public int contentX;
    public int contentY;
    public int canvasWidth;
    /**
     * Renderer height less the softkey bar and the header, set in loadButtonImages.
     */
    public int listHeight;
    /**
     * First slot painted; layoutItems shifts every row so that this slot lands where items[0]
     * sits.
     */
    private int scrollOffset;
    /**
     * Recounted on each layoutItems call, so key navigation works from the count of the last
     * paint.
     */
    private int activeCount;
    /**
     * showTitle and showMenubar decide loading, header layout and unloading alike, so they should
     * not change between load and reset.
     */
    public boolean showTitle;
    public boolean showMenubar;
    public MenuImage titleImage;
    public MenuImage menubarImage;
    public MenuImage softkeyBar;
    public MenuImage arrowUpDown;
    public MenuImage buttonImage;
    public MenuImage selectedButtonImage;
    public MenuImage logoImage;
    public MenuImage leftArrowImage;
    public MenuImage selectedLeftArrowImage;
    public MenuImage rightArrowImage;
    public MenuImage selectedRightArrowImage;
    public SelectorWidget[] items;
    public BitmapFont itemFont;
    public BitmapFont menuFont;

    public ItemMenu() {
        items = null;
        titleImage = null;
        menubarImage = null;
        hasLeftLabel = false;
        hasRightLabel = false;
        showTitle = true;
        logoImage = null;
        showMenubar = true;
        scrollOffset = 0;
    }

    /**
     * Creates the widget in slot from startX..startTime, then sets its entry 0 from strings and
     * stringId. Returns false if either step fails.
     */
    public final boolean addItem(int slot, ResourceIndex strings, int stringId, int startX, int x, int y, int startTime) {
        if (!(createItem(slot, startX, x, y, startTime, 1))) {
            return false;
        }
        if (!(setItemLabel(slot, 0, 0, strings, stringId))) {
            return false;
        }
        return true;
    }

    /**
     * x and y are shifted by contentX and contentY, so callers pass positions relative to the
     * content area. loadButtonImages must have run first to set that origin and the images handed
     * to init. The items array must already hold that slot.
     */
    public final boolean createItem(int slot, int startX, int x, int y, int startTime, int count) {
        x = x + contentX;
        y = y + contentY;
        items[slot] = new SelectorWidget();
        if (items[slot] == null) {
            return false;
        }
        // The row starts at the unshifted startX on the shifted row y.
        items[slot].init(startX, y, buttonImage, selectedButtonImage, 
        itemFont, menuFont, leftArrowImage, selectedLeftArrowImage, 
        rightArrowImage, selectedRightArrowImage, arrowUpDown, count);
        // Slides the row along its own y from startX to the shifted x over 250 units of the same
        // clock, so startTime 1000 arrives at 1250.
        items[slot].setMotion(startX, y, startTime, x, y, startTime + 250);
        return true;
    }

    /**
     * Always returns true; entry picks the slot inside the widget, and value is the number paired
     * with that entry's string.
     */
    public final boolean setItemLabel(int slot, int entry, int value, ResourceIndex strings, int stringId) {
        items[slot].setItem(entry, value, strings, stringId);
        return true;
    }

    public final int getSelectionState(int slot) {
        return items[slot].getValue();
    }

    public final SelectorWidget getItem(int slot) {
        return items[slot];
    }

    /**
     * Returns -1 at the first image that fails to load and 1 when all are loaded. Fonts come from
     * canvas, so load must have set canvas before this runs.
     */
    private int loadHeaderImages() {
        Renderer renderer = RenderContext.getCurrent();
        ResourceTextReader reader = ResourceTextReader.getInstance();
        
        if (showTitle) {
            titleImage = renderer.loadImage(reader, "title");
            if (titleImage == null)
                return -1;
        }
        if (showMenubar) {
            menubarImage = renderer.loadImage(reader, "menubar");
            if (menubarImage == null)
                return -1;
        }
        // The logo and softkeyBar load whatever the flags say, and softkeyBar is a second image
        // loaded from the same resource name as the menubar.
        logoImage = renderer.loadImage(reader, "sprint");
        if (logoImage == null) {
            return -1;
        } else {
            softkeyBar = renderer.loadImage(reader, "menubar");
            if (softkeyBar == null) {
                return -1;
            } else {
                // Fonts are copied here, so any row created before this step gets null fonts.
                itemFont = canvas.smallBlackFont;
                menuFont = canvas.menuFont;
                return 1;
            }
        }
    }

    /**
     * Loads the row and arrow images, returning -1 at the first failure, then fixes the layout. It
     * reads the heights of softkeyBar and, when shown, of titleImage and menubarImage, so
     * loadHeaderImages must have succeeded first.
     */
    private int loadButtonImages() {
        Renderer renderer = RenderContext.getCurrent();
        ResourceTextReader reader = ResourceTextReader.getInstance();
        
        buttonImage = renderer.loadImage(reader, "button");
        if (buttonImage == null)
            return -1;
        
        selectedButtonImage = renderer.loadImage(reader, "btn_sel");
        if (selectedButtonImage == null)
            return -1;
        
        arrowUpDown = renderer.loadImage(reader, "arrupdn1");
        if (arrowUpDown == null)
            return -1;
        
        leftArrowImage = renderer.loadImage(reader, "arr_lf03");
        if (leftArrowImage == null)
            return -1;
        
        selectedLeftArrowImage = renderer.loadImage(reader, "arr_lf02");
        if (selectedLeftArrowImage == null)
            return -1;
        
        rightArrowImage = renderer.loadImage(reader, "arr_rt03");
        if (rightArrowImage == null)
            return -1;
        
        selectedRightArrowImage = renderer.loadImage(reader, "arr_rt02");
        if (selectedRightArrowImage == null)
            return -1;
        
        hasLeftLabel = false;
        hasRightLabel = false;
        
        ScreenInfo screenInfo = ScreenInfo.getInstance();
        // For example, a 320 screen with a 20 bar gives 300.
        contentHeight = screenInfo.screenHeight - softkeyBar.getHeight();
        contentY = 0;
        // A 30 title plus a 20 menubar puts the content at y 50.
        if (showTitle)
            contentY += titleImage.getHeight();
        if (showMenubar)
            contentY += menubarImage.getHeight();
        
        // With renderer height 320, a 20 bar and contentY 50 this is 250; it uses the renderer
        // height, while contentHeight uses ScreenInfo.
        listHeight = renderer.getHeight() - softkeyBar.getHeight() - contentY;
        contentX = 0;
        canvasWidth = renderer.getWidth();
        return 1;
    }

    /**
     * Staged loader: progress is the progress so far, and the return is the next progress value,
     * or -1 on failure.
     */
    public int load(GameView view, int prevId, int arg, int progress) {
        // The view must be a GameScreen2, or the cast throws ClassCastException.
        canvas = (GameScreen2) view;
        
        ScreenStack screens = ScreenStack.getCurrent();
        // Panel 14 is taken to be a MenuScreen whose loaded flag is shared, so only the first menu
        // to load takes the staged branch.
        MenuScreen sharedImages = (MenuScreen) screens.getPanel(14);

        // On first use the shared screen images load first. While they report under 100, halving
        // maps their progress into 0..49. Header images then load for progress below 75 (returns
        // 75), and button images for 75..99, which marks the screen loaded and returns 100.
        if (!sharedImages.loaded) {
            int sharedProgress = sharedImages.loadImages();
            
            if (sharedProgress == -1)
                return -1;
            
            if (sharedProgress < 100) {
                // For example, a shared progress of 60 returns 30.
                return sharedProgress >> 1;
            } else {
                if (progress < 75) {
                    if (loadHeaderImages() == -1)
                        return -1;
                    
                    return 75;
                } else if (progress < 100) {
                    if (loadButtonImages() == -1)
                        return -1;
                    
                    sharedImages.loaded = true;
                    return 100;
                }
            }
        } else {
            // Once the shared images are loaded, progress 0 loads the header and returns 50, 50
            // loads the buttons and returns 100, and other values pass through.
            switch (progress) {
            case 0:
                loadHeaderImages();
                progress = 50;
                break;
            case 50:
                loadButtonImages();
                progress = 100;
                break;
            default:
                break;
            }
        }
        
        // Reached with the value passed in when no branch sets a new one, for example 100 after
        // loading ends.
        return progress;
    }

    /**
     * Unloads every image the two loaders set, under the same showTitle and showMenubar tests, so
     * it expects a finished load.
     */
    public void reset() {
        Renderer renderer = RenderContext.getCurrent();
        if (showTitle)
            renderer.unloadImage(titleImage);
        if (showMenubar)
            renderer.unloadImage(menubarImage);
        renderer.unloadImage(logoImage);
        renderer.unloadImage(softkeyBar);
        renderer.unloadImage(buttonImage);
        renderer.unloadImage(selectedButtonImage);
        renderer.unloadImage(arrowUpDown);
        renderer.unloadImage(leftArrowImage);
        renderer.unloadImage(selectedLeftArrowImage);
        renderer.unloadImage(rightArrowImage);
        renderer.unloadImage(selectedRightArrowImage);
    }

    public void suspend() {
    }

    public void resume(int poppedId, int arg) {
        
    }

    /**
     * Each of the first itemCount rows is advanced to the tracker's total time.
     */
    public void update() {
        
        ScrollTracker tracker = ScrollTracker.getCurrent();
        int time = tracker.totalTime;
        if (items != null) {
            for (int i = 0; i < itemCount; i += 1) {
                items[i].update(time);
            }
        }
    }

    /**
     * Background first so the header, rows and footer draw over it; layoutItems also refreshes
     * activeCount for input.
     */
    public void paint(GameView view) {
        Renderer renderer = RenderContext.getCurrent();
        paintBackground(renderer);
        paintHeader(renderer);
        layoutItems();
        paintFooter(renderer);
    }

    public void paintBackground(Renderer renderer) {
        renderer.fillScreen(renderer.packRgb(0x01, 0x0f, 0x3c));
    }

    public void paintHeader(Renderer g) {
        int y = 0;
        if (showTitle) {
            g.drawImage(0, 0, titleImage);
            y = y + titleImage.getHeight();
        }
        if (showMenubar) {
            g.drawImage(0, y, menubarImage);
            if (hintText != null) {
                // Minus binds tighter than shift, so this is (bar height - line height) >> 1: a 20
                // bar and a 12 line give 4, and the text draws at y + 5.
                int textOffset = menubarImage.getHeight() - menuFont.lineHeight >> 1;
                g.drawText(menuFont,
                    hintText,
                    4,
                    y + textOffset + 1);
            }
            // Right-aligns the logo to contentX + canvasWidth, one pixel below the menubar top.
            g.drawImage(contentX
                + canvasWidth
                - logoImage.getWidth(),
                y + 1,
                logoImage);
        }
    }

    /**
     * Needs items[0] whenever items is set. activeCount counts active rows, and more than 7
     * turns on the widgets' scroll flag.
     */
    public final void layoutItems() {
        if (items != null) {
            activeCount = 0;
            for (int i = 0; i < itemCount; i += 1) {
                if (items[i].active) {
                    activeCount += 1;
                }
            }
            
            boolean scrolling;
            if (activeCount > 7) {
                scrolling = true;
            } else {
                scrolling = false;
            }
            // If items[0] is at y 50 and items[3] at 110, offset 3 gives shift -60, so row 3
            // paints at row 0's place.
            int shift = items[0].getY() - items[scrollOffset].getY();
            int painted = 0;
            
            // Rows from scrollOffset on are painted until seven active ones are drawn; inactive
            // rows are still painted but not counted.
            for (int i = 0; i < itemCount; i += 1) {
                if (painted == 7) {
                    break;
                }
                
                if (i >= scrollOffset) {
                    items[i].paint(shift, scrolling);
                    
                    if (items[i].active) {
                        painted += 1;
                    }
                }
            }
        }
    }

    public final void paintFooter(Renderer g) {
        int width = g.getWidth();
        int height = g.getHeight();
        
        if (hasLeftLabel || hasRightLabel) {
            // Centres the bar: width 240 and bar 200 give (240-200)>>1 = 20.
            int barX = width - softkeyBar.getWidth() >> 1;
            int barY = height - softkeyBar.getHeight();
            
            g.drawImage(barX, barY, softkeyBar);
            // Same centring as the header hint: half the spare bar height, plus one.
            int textY = barY + (softkeyBar.getHeight() - menuFont.lineHeight >> 1)
                + 1;
            
            if (hasLeftLabel) {
                g.drawText(menuFont, leftLabel, barX + 4, textY);
            }
            if (hasRightLabel) {
                // The right label ends flush with the bar's right edge, while the left one starts
                // 4 pixels in.
                g.drawText(menuFont, rightLabel, barX
                    + softkeyBar.getWidth()
                    - menuFont.stringWidth(rightLabel), textY);
            }
        }
    }

    public boolean acceptInput(InputEvent event) {
        if (items == null) {
            return false;
        }
        
        // Only events the selected row leaves unhandled reach the key navigation below.
        boolean handled = items[selectedIndex].handleEvent(event);
        
        if (!handled) {
            outer:
            switch (event.type) {
            case 2:
                KeyEvent key = KeyEvent.getInstance();
                // The cast assumes type 2 events are EventData with the key code in ints[0], read
                // into the shared KeyEvent instance.
                key.readFrom((EventData) event);
                
                switch (key.keyCode) {
                // Key 0x1000 moves up: the row being left gets setActive(false) and the one
                // arrived at gets setActive(true) below.
                case 0x1000:
                    items[selectedIndex].setActive(false);
                    selectedIndex -= 1;
                    
                    // Scrolls up one step when the selection moves above the first visible slot,
                    // never below 0.
                    if (selectedIndex < scrollOffset) {
                        if (scrollOffset > 0) {
                            scrollOffset -= 1;
                        }
                    }
                    
                    if (selectedIndex < 0) {
                        selectedIndex = itemCount - 1;
                        if (itemCount > 7) {
                            // Wrapping to the end scrolls so the last 7 counted rows show:
                            // activeCount 10 gives offset 3, clamped at 0.
                            scrollOffset = activeCount - 7;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                        }
                    }
                    
                    // skip disabled and inactive items, at most once around the list
                    for (int tries = 0; (items[selectedIndex].disabled || !items[selectedIndex].active) && tries < itemCount; tries += 1) {
                        selectedIndex -= 1;
                        
                        if (selectedIndex < 0) {
                            selectedIndex = itemCount - 1;
                            // This wrap sets the offset from itemCount, not activeCount, so 10
                            // items give 3.
                            if (itemCount > 7)
                                scrollOffset = itemCount - 7;
                        }
                    }
                    break;
                // Key 0x2000 moves down.
                case 0x2000:
                    items[selectedIndex].setActive(false);
                    selectedIndex += 1;
                    
                    // Scrolls once the selection less the inactive rows reaches 7: with 9 rows all
                    // active, index 7 gives 7 >= 7 and the offset grows, capped at itemCount - 7 =
                    // 2.
                    if (selectedIndex
                        - (itemCount - activeCount) >= 7) {
                        if (scrollOffset < itemCount - 7) {
                            scrollOffset += 1;
                        }
                    }
                    // Running past the last row wraps to the top and resets the scroll.
                    if (selectedIndex >= itemCount) {
                        selectedIndex = 0;
                        scrollOffset = 0;
                    }
                    // The tries bound stops after itemCount steps, so a list with no selectable
                    // row ends instead of looping.
                    for (int tries = 0; (items[selectedIndex].disabled || !items[selectedIndex].active) && tries < itemCount; tries += 1) {
                        selectedIndex += 1;
                        if (selectedIndex
                            - (itemCount
                            - activeCount) >= 7) {
                            if (scrollOffset < itemCount - 7) {
                                scrollOffset += 1;
                            }
                        }
                        if (selectedIndex >= itemCount) {
                            selectedIndex = 0;
                            scrollOffset = 0;
                        }
                    }
                    break;
                default:
                    // Other keys leave handled false and change no row's activation.
                    break outer;
                }
                items[selectedIndex].setActive(true);
                
                handled = true;
                break;
            default:
                break;
            }
        }
        return handled;
    }

    /**
     * rightId and leftId are string ids, with -1 meaning no label. rightId becomes the right label
     * and leftId the left. Fails on a null string, or when strings is null and the index is not
     * loaded.
     */
    public final boolean setLabelIds(int rightId, int leftId, ResourceIndex strings) {
        boolean loaded;
        if (strings == null) {
            // getString is called statically, so strings only decides whether the isLoaded check
            // runs.
            loaded = ResourceIndex.isLoaded();
            if (!loaded) {
                return false;
            }
        }
        
        String rightText = null;
        String leftText = null;
        if (rightId != -1) {
            rightText = ResourceIndex.getString(rightId);
            if (rightText == null) {
                return false;
            }
        }
        if (leftId != -1) {
            leftText = ResourceIndex.getString(leftId);
            if (leftText == null) {
                return false;
            }
        }
        return setLabels(rightText, leftText);
    }

    /**
     * A null argument hides that label but keeps its old text; always returns true.
     */
    public final boolean setLabels(String right, String left) {
        boolean shown;
        if (right != null) {
            rightLabel = right;
            shown = true;
        } else {
            shown = false;
        }
        hasRightLabel = shown;
        if (left != null) {
            leftLabel = left;
            shown = true;
        } else {
            shown = false;
        }
        hasLeftLabel = shown;
        return true;
    }

    /**
     * Returns 1 for the left label, 0 for the right and 2 for neither. A key maps only while its
     * label is shown: 0x80000 with no left label falls through and gives 2.
     */
    public final int getKeyAction(int keyCode) {
        if (keyCode == 0x80000) {
            if (hasLeftLabel) {
                return 1;
            }
        } else if (keyCode == 0x100000) {
            if (hasRightLabel)
                return 0;
        }
        
        if (hasRightLabel) {
            if (keyCode == 0x400) {
                return 0;
            }
        }
        if (hasLeftLabel) {
            if (keyCode == 2048) {
                return 1;
            }
        }
        return 2;
    }
}
