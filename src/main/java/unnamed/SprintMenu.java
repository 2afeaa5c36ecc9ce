package unnamed;

import com.zenvario.media.Vibrator;

/**
 * Three option rows tied to GameOptions values 8, 9 and 10, applied through SoundPlayer and
 * Vibrator.
 */
public  final class SprintMenu extends ItemMenu {
    private int state;

    /**
     * Below 75 this delegates to the base loader; at 75 or more it builds all rows in one call and
     * returns 100.
     */
    public final int decide(GameView p0, int p1, int p2, int p3) {
        ResourceTextReader i0 = ResourceTextReader.getInstance();
        ResourceIndex i1 = ResourceIndex.getInstance();
        PitStopMessage i2 = PitStopMessage.getInstance();
        int progress;
        
        if (p3 == 0)
            state = 0;
        
        if (p3 < 75) {
            // The saved state, not p3, is passed so the base loader sees its own 0..100 scale.
            // state is reset when p3 is 0.
            state = super.decide(p0, p1, p2, state);
            
            if (state == -1) {
                return -1;
            } else {
                // scale the base menu's 0..100 loading progress into 0..75
                int i4 = TrigTable.divFix(TrigTable.toFixed(state), TrigTable.toFixed(100));
                progress = TrigTable.toInt(TrigTable.mulFix(TrigTable.toFixed(75), i4));
                
                // A finished base load is pinned to exactly 75.
                if (state == 100) {
                    progress = 75;
                }
            }
        } else {
            itemCount = 3;
            selectedIndex = 0;
            // Rows are centred horizontally, and the three-button block is centred in listHeight
            // with a gap of 2. listHeight 264 and button height 30 put rows at 87, 119 and 151.
            int i5 = contentX + (canvasWidth - buttonImage.getWidth() >> 1);
            buttonImage.getWidth();
            boolean flag = false;
            int i6 = listHeight - buttonImage.getHeight() * itemCount
                >> 1;
            int i7 = buttonImage.getHeight() + 2;
            items = new SelectorWidget[itemCount];
            
            if (items == null) {
                return -1;
            }
            
            int i9;
            flag = createSlot(0, i5, i6, 2);
            if (!flag)
                return -1;
            
            items[0].setItem(0, 0, i1, 200);
            items[0].setItem(1, 127, i1, 201);
            items[0].setActive(true);
            
            GameOptions i10;
            SelectorWidget i11;
            i10 = GameOptions.getInstance();
            i9 = i10.getValue(8);
            
            // Any non-zero stored value selects entry 1.
            if (i9 == 0) i11 = items[0];
            else i9 = 1; i11 = items[0];
            
            i11.setSelectedIndex(i9);
            i9 = i6 + i7;
            flag = createSlot(1, i5, i9, 2);
            
            if (!flag) {
                return -1;
            } else {
                items[1].setItem(0, 0, i1, 204);
                items[1].setItem(1, 64, i1, 205);
                
                SelectorWidget nextBar;
                int i13 = i10.getValue(9);
                
                if (i13 == 0) nextBar = items[1];
                else i13 = 1; nextBar = items[1];
                
                nextBar.setSelectedIndex(i13);
                i9 = i9 + i7;
                flag = createSlot(2, i5, i9, 2);
                
                if (!flag) return -1;
                else {
                    items[2].setItem(0, 0, i1, 208);
                    items[2].setItem(1, 1, i1, 209);
                    int i15 = i10.getValue(10);
                    items[2].setSelectedIndex(i15);
                    hintText = ResourceIndex.getString(58);
                    // Only the left softkey label (string 4) is shown.
                    setLabelIds(-1, 4, i1);
                    SoundPlayer i16 = SoundPlayerFactory.getInstance();
                    // Clip slot 2 is the beep played when the first row changes.
                    i16.loadClip(2, i0, "cntbeep");
                    progress = 100;
                }
            }
        }
        i2.advanceDots(progress);
        i2.drawMessage();
        return progress;
    }

    private boolean createSlot(int p0, int p1, int p2, int p3) {
        items[p0] = new SelectorWidget();
        
        if (items[p0] == null) {
            return false;
        }
        
        items[p0].init(p1, p2, buttonImage, selectedButtonImage, 
        itemFont, menuFont, leftArrowImage, selectedLeftArrowImage, 
        rightArrowImage, selectedRightArrowImage, null, p3);
        return true;
    }

    public final void reset() {
        
        
    }

    public final void begin() {
    }

    public final void step(int p0, int p1) {
        
    }

    public final void end() {
        super.end();
    }

    public final void attach(GameView p0) {
        super.attach(p0);
    }

    /**
     * Values are compared before and after so an effect fires only when a key changed the row's
     * value.
     */
    public final boolean acceptInput(InputEvent p0) {
        SoundPlayer i0 = SoundPlayerFactory.getInstance();
        int i1 = items[selectedIndex].getValue();
        boolean i2 = items[selectedIndex].handleEvent(p0);
        int i3 = items[selectedIndex].getValue();
        
        if (p0.type == 2 && i1 != i3) {
            if (selectedIndex == 0) {
                int i4 = items[0].getValue();
                i0.setSfxVolume(i4);
                if (i4 != 0) {
                    i0.playSound(2, 100);
                }
            } else if (selectedIndex == 1) {
                int i4 = items[1].getValue();
                i0.setMusicVolume(i4);
                
                if (i4 != 0) {
                    ResourceTextReader i5 = ResourceTextReader.getInstance();
                    i0.playMusic(i5, "title");
                } else {
                    i0.release();
                }
            } else if (selectedIndex == 2) {
                int i4 = items[2].getValue();
                if (i4 != 0) {
                    // Vibrates for one second as a preview when turned on.
                    Vibrator.vibrate(1000);
                }
            }
        }
        
        if (!i2) {
            ScreenStack i5 = ScreenStack.getCurrent();
            super.acceptInput(p0);
            
            switch (p0.type) {
            case 2:
                KeyEvent i6 = KeyEvent.getInstance();
                i6.readFrom((EventData) p0);
                
                int i7 = getKeyAction(i6.keyCode);
                // The left-label key stores all three rows, saves, reapplies both volumes and returns
                // to the screen below.
                if (i7 == 1) {
                    GameOptions i8 = GameOptions.getInstance();
                    i8.setValue(8, items[0].getValue());
                    i8.setValue(9, items[1].getValue());
                    i8.setValue(10, items[2].getValue());
                    i8.saveOptions();
                    
                    i0.setMusicVolume(items[1].getValue());
                    i0.setSfxVolume(items[0].getValue());
                    i5.queueNotify(0);
                    i2 = true;
                }
            default:
                break;
            }
        }
        
        return i2;
    }
}
