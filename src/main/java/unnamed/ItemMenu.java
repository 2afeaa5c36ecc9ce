package unnamed;

/**
 * A vertical list of SelectorWidget rows with an optional title and menubar header and a softkey
 * footer. At most 7 active rows are painted, starting at scrollOffset.
 */
public class ItemMenu implements CarController {
    public GameScreen2 canvas;
    public int itemCount = 0;
    public int selectedIndex = 0;
    public String hintText;
    public int contentHeight;
    public boolean hasLeftLabel;
    public boolean hasRightLabel;
    public String leftLabel;
    public String rightLabel;
    public int contentX;
    public int contentY;
    public int canvasWidth;
    public int listHeight;
    private int scrollOffset;
    private int highlightCount;
    public boolean showTitle;
    public boolean showMenubar;
    public MenuImage titleImage;
    public MenuImage menubarImage;
    public MenuImage softkeyBar;
    public MenuImage arrowUpDown;
    public MenuImage buttonImage;
    public MenuImage selectedButtonImage;
    public MenuImage logoImage;
    public MenuImage arrowLeft03;
    public MenuImage arrowLeft02;
    public MenuImage arrowRight03;
    public MenuImage arrowRight02;
    public SelectorWidget[] items;
    public BitmapFont leftFont;
    public BitmapFont rightFont;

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
     * Creates the widget in slot p0 from p3..p6, then sets its entry 0 from p1/p2. Returns false
     * if either step fails.
     */
    public final boolean addItem(int p0, ResourceIndex p1, int p2, int p3, int p4, int p5, int p6) {
        if (!(createItem(p0, p3, p4, p5, p6, 1))) {
            return false;
        }
        if (!(setItemLabel(p0, 0, 0, p1, p2))) {
            return false;
        }
        return true;
    }

    /**
     * p2 and p3 are shifted by contentX and contentY, so callers pass positions relative to the
     * content area. loadButtonImages must have run first to set that origin and the images handed
     * to init. The items array must already hold slot p0.
     */
    public final boolean createItem(int p0, int p1, int p2, int p3, int p4, int p5) {
        p2 = p2 + contentX;
        p3 = p3 + contentY;
        items[p0] = new SelectorWidget();
        if (items[p0] == null) {
            return false;
        }
        items[p0].init(p1, p3, buttonImage, selectedButtonImage, 
        leftFont, rightFont, arrowLeft03, arrowLeft02, 
        arrowRight03, arrowRight02, arrowUpDown, p5);
        items[p0].setMotion(p1, p3, p4, p2, p3, p4 + 250);
        return true;
    }

    public final boolean setItemLabel(int p0, int p1, int p2, ResourceIndex p3, int p4) {
        items[p0].setItem(p1, p2, p3, p4);
        return true;
    }

    public final int getSelectionState(int p0) {
        return items[p0].getValue();
    }

    public final SelectorWidget getItem(int p0) {
        return items[p0];
    }

    /**
     * Returns -1 at the first image that fails to load and 1 when all are loaded. Fonts come from
     * canvas, so decide must have set canvas before this runs.
     */
    private int loadHeaderImages() {
        Renderer i0 = RenderContext.getCurrent();
        ResourceTextReader i1 = ResourceTextReader.getInstance();
        
        if (showTitle) {
            titleImage = i0.loadImage(i1, "title");
            if (titleImage == null)
                return -1;
        }
        if (showMenubar) {
            menubarImage = i0.loadImage(i1, "menubar");
            if (menubarImage == null)
                return -1;
        }
        logoImage = i0.loadImage(i1, "sprint");
        if (logoImage == null) {
            return -1;
        } else {
            // The softkey bar reuses the "menubar" image resource.
            softkeyBar = i0.loadImage(i1, "menubar");
            if (softkeyBar == null) {
                return -1;
            } else {
                leftFont = canvas.smallBlackFont;
                rightFont = canvas.menuFont;
                return 1;
            }
        }
    }

    /**
     * Needs softkeyBar, and titleImage or menubarImage when shown, from loadHeaderImages, so it
     * must run after it.
     */
    private int loadButtonImages() {
        Renderer i0 = RenderContext.getCurrent();
        ResourceTextReader i1 = ResourceTextReader.getInstance();
        
        buttonImage = i0.loadImage(i1, "button");
        if (buttonImage == null)
            return -1;
        
        selectedButtonImage = i0.loadImage(i1, "btn_sel");
        if (selectedButtonImage == null)
            return -1;
        
        arrowUpDown = i0.loadImage(i1, "arrupdn1");
        if (arrowUpDown == null)
            return -1;
        
        arrowLeft03 = i0.loadImage(i1, "arr_lf03");
        if (arrowLeft03 == null)
            return -1;
        
        arrowLeft02 = i0.loadImage(i1, "arr_lf02");
        if (arrowLeft02 == null)
            return -1;
        
        arrowRight03 = i0.loadImage(i1, "arr_rt03");
        if (arrowRight03 == null)
            return -1;
        
        arrowRight02 = i0.loadImage(i1, "arr_rt02");
        if (arrowRight02 == null)
            return -1;
        
        hasLeftLabel = false;
        hasRightLabel = false;
        
        ScreenInfo i2 = ScreenInfo.getInstance();
        // Content starts below the shown header parts. For example, title 20 plus menubar 16 gives
        // contentY 36, and with renderer height 320 and softkey bar 20, listHeight is 264.
        contentHeight = i2.screenHeight - softkeyBar.getHeight();
        contentY = 0;
        if (showTitle)
            contentY += titleImage.getHeight();
        if (showMenubar)
            contentY += menubarImage.getHeight();
        
        listHeight = i0.getHeight2() - softkeyBar.getHeight() - contentY;
        contentX = 0;
        canvasWidth = i0.getWidth2();
        return 1;
    }

    /**
     * Staged loader: p3 is the progress so far, and the return is the next progress value, or -1
     * on failure.
     */
    public int decide(GameView p0, int p1, int p2, int p3) {
        canvas = (GameScreen2) p0;
        
        ScreenStack i1 = ScreenStack.getCurrent();
        MenuScreen i2 = (MenuScreen) i1.getMenuItem(14);

        // On first use the shared screen images load first. While they report under 100, halving
        // maps their progress into 0..49. Header images then load for p3 below 75 (returns 75),
        // and button images for 75..99, which marks the screen loaded and returns 100.
        if (!i2.loaded) {
            int i3 = i2.loadImages();
            
            if (i3 == -1)
                return -1;
            
            if (i3 < 100) {
                return i3 >> 1;
            } else {
                if (p3 < 75) {
                    if (loadHeaderImages() == -1)
                        return -1;
                    
                    return 75;
                } else if (p3 < 100) {
                    if (loadButtonImages() == -1)
                        return -1;
                    
                    i2.loaded = true;
                    return 100;
                }
            }
        } else {
            // Once loaded, the header loads at 0 (giving 50) and the buttons at 50 (giving 100).
            // The loaders' return values are not checked on this path.
            switch (p3) {
            case 0:
                loadHeaderImages();
                p3 = 50;
                break;
            case 50:
                loadButtonImages();
                p3 = 100;
                break;
            default:
                break;
            }
        }
        
        return p3;
    }

    public void reset() {
        Renderer i0 = RenderContext.getCurrent();
        if (showTitle)
            i0.unloadImage(titleImage);
        if (showMenubar)
            i0.unloadImage(menubarImage);
        i0.unloadImage(logoImage);
        i0.unloadImage(softkeyBar);
        i0.unloadImage(buttonImage);
        i0.unloadImage(selectedButtonImage);
        i0.unloadImage(arrowUpDown);
        i0.unloadImage(arrowLeft03);
        i0.unloadImage(arrowLeft02);
        i0.unloadImage(arrowRight03);
        i0.unloadImage(arrowRight02);
    }

    public void begin() {
    }

    public void step(int p0, int p1) {
        
    }

    public void end() {
        
        ScrollTracker i0 = ScrollTracker.getCurrent();
        int i1 = i0.totalDistance;
        if (items != null) {
            for (int I = 0; I < itemCount; I += 1) {
                items[I].update(i1);
            }
        }
    }

    /**
     * Order matters: background fill, header, rows, then footer, so the softkey bar is drawn over
     * the list.
     */
    public void attach(GameView p0) {
        Renderer i0 = RenderContext.getCurrent();
        paintArrows(i0);
        paintHeader(i0);
        layoutItems();
        paintFooter(i0);
    }

    public void paintArrows(Renderer p0) {
        // Fills the whole screen with one fixed RGB colour; everything else is drawn over it.
        p0.fillScreen(p0.packRgb(0x01, 0x0f, 0x3c));
    }

    public void paintHeader(Renderer g) {
        int i3 = 0;
        if (showTitle) {
            g.drawImage(0, 0, titleImage);
            i3 = i3 + titleImage.getHeight();
        }
        if (showMenubar) {
            g.drawImage(0, i3, menubarImage);
            if (hintText != null) {
                // Subtraction binds before the shift, so this centres the font vertically: menubar
                // 16 and font 10 give 3.
                int i4 = menubarImage.getHeight() - rightFont.lineHeight >> 1;
                g.drawText(rightFont,
                    hintText,
                    4,
                    i3 + i4 + 1);
            }
            // The logo is right-aligned to the content width, 1 pixel below the menubar top.
            g.drawImage(contentX
                + canvasWidth
                - logoImage.getWidth(),
                i3 + 1,
                logoImage);
        }
    }

    /**
     * Needs items[0] whenever items is set. highlightCount counts active rows, and more than 7
     * turns on the widgets' scroll flag.
     */
    public final void layoutItems() {
        if (items != null) {
            highlightCount = 0;
            for (int I = 0; I < itemCount; I += 1) {
                if (items[I].active) {
                    highlightCount += 1;
                }
            }
            
            boolean flag;
            if (highlightCount > 7) {
                flag = true;
            } else {
                flag = false;
            }
            // Shift that makes the row at scrollOffset draw where row 0 sits: rows at y 40, 60, 80
            // with scrollOffset 2 give -40.
            int i0 = items[0].getY() - items[scrollOffset].getY();
            int i1 = 0;
            
            for (int I = 0; I < itemCount; I += 1) {
                // Stops after 7 active rows. Inactive rows in between are painted but not counted.
                if (i1 == 7) {
                    break;
                }
                
                if (I >= scrollOffset) {
                    items[I].paint(i0, flag);
                    
                    if (items[I].active) {
                        i1 += 1;
                    }
                }
            }
        }
    }

    public final void paintFooter(Renderer g) {
        int i3 = g.getWidth2();
        int i4 = g.getHeight2();
        
        // The footer is drawn only when a label is shown. The bar is centred at the bottom, the
        // left label sits 4 pixels in, and the right label is flush with the bar's right edge.
        if (hasLeftLabel || hasRightLabel) {
            int i5 = i3 - softkeyBar.getWidth() >> 1;
            int i6 = i4 - softkeyBar.getHeight();
            
            g.drawImage(i5, i6, softkeyBar);
            int i7 = i6 + (softkeyBar.getHeight() - rightFont.lineHeight >> 1)
                + 1;
            
            if (hasLeftLabel) {
                g.drawText(rightFont, leftLabel, i5 + 4, i7);
            }
            if (hasRightLabel) {
                g.drawText(rightFont, rightLabel, i5
                    + softkeyBar.getWidth()
                    - rightFont.stringWidth(rightLabel), i7);
            }
        }
    }

    /**
     * The selected widget sees the event first. Only unhandled type 2 key events move the
     * selection, and the handled keys return true.
     */
    public boolean acceptInput(InputEvent p0) {
        if (items == null) {
            return false;
        }
        
        boolean flag = items[selectedIndex].handleEvent(p0);
        
        if (!flag) {
            outer:
            switch (p0.type) {
            case 2:
                KeyEvent i2 = KeyEvent.getInstance();
                i2.readFrom((EventData) p0);
                
                switch (i2.keyCode) {
                case 0x1000:
                    // The old row is deactivated here, and the new one is activated after the
                    // switch.
                    items[selectedIndex].setActive(false);
                    selectedIndex -= 1;
                    
                    if (selectedIndex < scrollOffset) {
                        if (scrollOffset > 0) {
                            scrollOffset -= 1;
                        }
                    }
                    
                    if (selectedIndex < 0) {
                        selectedIndex = itemCount - 1;
                        if (itemCount > 7) {
                            // Wrapping to the end scrolls so the last 7 counted rows show:
                            // highlightCount 10 gives offset 3, clamped at 0.
                            scrollOffset = highlightCount - 7;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                        }
                    }
                    
                    // skip disabled and inactive items, at most once around the list
                    for (int i3 = 0; (items[selectedIndex].disabled || !items[selectedIndex].active) && i3 < itemCount; i3 += 1) {
                        selectedIndex -= 1;
                        
                        if (selectedIndex < 0) {
                            selectedIndex = itemCount - 1;
                            if (itemCount > 7)
                                scrollOffset = itemCount - 7;
                        }
                    }
                    break;
                case 0x2000:
                    items[selectedIndex].setActive(false);
                    selectedIndex += 1;
                    
                    // The index minus the number of inactive rows; at 7 or more the list scrolls
                    // by one, capped at itemCount - 7.
                    if (selectedIndex
                        - (itemCount - highlightCount) >= 7) {
                        if (scrollOffset < itemCount - 7) {
                            scrollOffset += 1;
                        }
                    }
                    if (selectedIndex >= itemCount) {
                        selectedIndex = 0;
                        scrollOffset = 0;
                    }
                    for (int i3 = 0; (items[selectedIndex].disabled || !items[selectedIndex].active) && i3 < itemCount; i3 += 1) {
                        selectedIndex += 1;
                        if (selectedIndex
                            - (itemCount
                            - highlightCount) >= 7) {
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
                    // Other keys leave flag false and change no row's activation.
                    break outer;
                }
                items[selectedIndex].setActive(true);
                
                flag = true;
                break;
            default:
                break;
            }
        }
        return flag;
    }

    /**
     * p0 and p1 are string ids, with -1 meaning no label. p0 becomes the right label and p1 the
     * left. Fails on a null string, or when p2 is null and the index is not loaded.
     */
    public final boolean addItemWithText(int p0, int p1, ResourceIndex p2) {
        boolean flag;
        if (p2 == null) {
            flag = ResourceIndex.isLoaded();
            if (!flag) {
                return false;
            }
        }
        
        String i0 = null;
        String i1 = null;
        if (p0 != -1) {
            i0 = ResourceIndex.getString(p0);
            if (i0 == null) {
                return false;
            }
        }
        if (p1 != -1) {
            i1 = ResourceIndex.getString(p1);
            if (i1 == null) {
                return false;
            }
        }
        return setLabels(i0, i1);
    }

    /**
     * A null argument hides that label but keeps its old text. Always returns true.
     */
    public final boolean setLabels(String p0, String p1) {
        boolean flag;
        if (p0 != null) {
            rightLabel = p0;
            flag = true;
        } else {
            flag = false;
        }
        hasRightLabel = flag;
        if (p1 != null) {
            leftLabel = p1;
            flag = true;
        } else {
            flag = false;
        }
        hasLeftLabel = flag;
        return true;
    }

    /**
     * Returns 1 for a left-label key, 0 for a right-label key and 2 otherwise. 0x80000 and 2048
     * map left, 0x100000 and 0x400 map right, each only while that label is shown.
     */
    public final int getKeyAction(int p0) {
        if (p0 == 0x80000) {
            if (hasLeftLabel) {
                return 1;
            }
        } else if (p0 == 0x100000) {
            if (hasRightLabel)
                return 0;
        }
        
        if (hasRightLabel) {
            if (p0 == 0x400) {
                return 0;
            }
        }
        if (hasLeftLabel) {
            if (p0 == 2048) {
                return 1;
            }
        }
        return 2;
    }
}
