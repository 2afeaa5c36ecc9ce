/*
 * Builds a three-row options screen for sound effects, music and vibration, each row with two
 * entries. load first scales the base menu's staged loading into 0..75, then creates the rows in
 * one step from GameOptions values 8, 9 and 10 and returns 100. acceptInput applies a changed row
 * at once by setting the volume and playing a beep, music or vibration. The left-label key writes
 * all three rows back to GameOptions and saves them.
 */
package unnamed;

import com.zenvario.media.Vibrator;

public  final class SprintMenu extends ItemMenu {
    /**
     * The base loader's own 0..100 progress, kept between calls.
     */
    private int baseProgress;

    public final int load(GameView view, int prevId, int arg, int stage) {
        ResourceTextReader reader = ResourceTextReader.getInstance();
        ResourceIndex strings = ResourceIndex.getInstance();
        PitStopMessage loadingMessage = PitStopMessage.getInstance();
        int progress;
        
        if (stage == 0)
            baseProgress = 0;
        
        if (stage < 75) {
            // The saved baseProgress, not stage, is passed so the base loader sees its own 0..100
            // scale. baseProgress is reset when stage is 0.
            baseProgress = super.load(view, prevId, arg, baseProgress);
            
            if (baseProgress == -1) {
                return -1;
            } else {
                // scale the base menu's 0..100 loading progress into 0..75
                int ratio = TrigTable.divFix(TrigTable.toFixed(baseProgress), TrigTable.toFixed(100));
                // Divides then multiplies in fixed point, so base 0 gives 0 and the middle values
                // land near their share of 75.
                progress = TrigTable.toInt(TrigTable.mulFix(TrigTable.toFixed(75), ratio));
                
                // Forces exactly 75 at completion so the next call, with stage 75, takes the
                // row-building branch.
                if (baseProgress == 100) {
                    progress = 75;
                }
            }
        } else {
            // Row building runs once, sets the three rows and returns 100.
            itemCount = 3;
            selectedIndex = 0;
            // Centres the button: canvasWidth 240 and button 160 give contentX + 40.
            int x = contentX + (canvasWidth - buttonImage.getWidth() >> 1);
            buttonImage.getWidth();
            boolean flag = false;
            // Centres the three rows in listHeight: 250 - 3*40 = 130, >> 1 gives 65. createSlot
            // adds no content offset and sets no motion, unlike createItem.
            int y = listHeight - buttonImage.getHeight() * itemCount
                >> 1;
            // Rows are spaced by the button height plus a 2 pixel gap.
            int rowStep = buttonImage.getHeight() + 2;
            items = new SelectorWidget[itemCount];
            
            if (items == null) {
                return -1;
            }
            
            flag = createSlot(0, x, y, 2);
            if (!flag)
                return -1;
            
            items[0].setItem(0, 0, strings, 200);
            // Entry 0 carries the value 0 and entry 1 the value 127, which getValue later gives to
            // setSfxVolume.
            items[0].setItem(1, 127, strings, 201);
            items[0].setActive(true);
            
            GameOptions options;
            SelectorWidget sfxRow;
            options = GameOptions.getInstance();
            int sfxVolume = options.getValue(8);
            
            if (sfxVolume == 0) sfxRow = items[0];
            else sfxVolume = 1; sfxRow = items[0];
            
            // A stored 0 picks entry 0 and any other value picks entry 1.
            sfxRow.setSelectedIndex(sfxVolume);
            int rowY = y + rowStep;
            flag = createSlot(1, x, rowY, 2);
            
            if (!flag) {
                return -1;
            } else {
                items[1].setItem(0, 0, strings, 204);
                // Music's second entry carries 64 as its volume value.
                items[1].setItem(1, 64, strings, 205);
                
                SelectorWidget musicRow;
                int musicVolume = options.getValue(9);
                
                if (musicVolume == 0) musicRow = items[1];
                else musicVolume = 1; musicRow = items[1];
                
                musicRow.setSelectedIndex(musicVolume);
                rowY = rowY + rowStep;
                flag = createSlot(2, x, rowY, 2);
                
                if (!flag) return -1;
                else {
                    items[2].setItem(0, 0, strings, 208);
                    items[2].setItem(1, 1, strings, 209);
                    int vibration = options.getValue(10);
                    // The stored vibration value is used as the entry index directly, so it must
                    // be 0 or 1.
                    items[2].setSelectedIndex(vibration);
                    hintText = ResourceIndex.getString(58);
                    // Only a left label is set, so only its key gives action 1.
                    setLabelIds(-1, 4, strings);
                    SoundPlayer sound = SoundPlayerFactory.getInstance();
                    // Loads the beep into clip slot 2, which acceptInput plays when the effects
                    // row turns on.
                    sound.loadClip(2, reader, "cntbeep");
                    progress = 100;
                }
            }
        }
        // The loading message is updated on every call, whichever branch ran.
        loadingMessage.advanceDots(progress);
        loadingMessage.drawMessage();
        return progress;
    }

    /**
     * Creates a two-entry row at an absolute position with no up/down arrow image; fails only when
     * construction yields null.
     */
    private boolean createSlot(int slot, int x, int y, int count) {
        items[slot] = new SelectorWidget();
        
        if (items[slot] == null) {
            return false;
        }
        
        items[slot].init(x, y, buttonImage, selectedButtonImage, 
        itemFont, menuFont, leftArrowImage, selectedLeftArrowImage, 
        rightArrowImage, selectedRightArrowImage, null, count);
        return true;
    }

    public final void reset() {
        
        
    }

    public final void suspend() {
    }

    public final void resume(int poppedId, int arg) {
        
    }

    public final void update() {
        super.update();
    }

    public final void paint(GameView view) {
        super.paint(view);
    }

    /**
     * Reads the selected row's value before and after it handles the event, so effects fire only
     * for key events that change it. For example, switching row 0 to 127 sets the effects volume
     * to 127 and beeps.
     */
    public final boolean acceptInput(InputEvent event) {
        SoundPlayer sound = SoundPlayerFactory.getInstance();
        int before = items[selectedIndex].getValue();
        boolean handled = items[selectedIndex].handleEvent(event);
        int after = items[selectedIndex].getValue();
        
        if (event.type == 2 && before != after) {
            if (selectedIndex == 0) {
                int value = items[0].getValue();
                sound.setSfxVolume(value);
                if (value != 0) {
                    sound.playSound(2, 100);
                }
            } else if (selectedIndex == 1) {
                int value = items[1].getValue();
                sound.setMusicVolume(value);
                
                if (value != 0) {
                    ResourceTextReader reader = ResourceTextReader.getInstance();
                    sound.playMusic(reader, "title");
                } else {
                    // Turning music off releases the player instead of playing.
                    sound.release();
                }
            } else if (selectedIndex == 2) {
                int value = items[2].getValue();
                if (value != 0) {
                    Vibrator.vibrate(1000);
                }
            }
        }
        
        if (!handled) {
            ScreenStack screens = ScreenStack.getCurrent();
            // Base navigation runs for every event the row did not take, and then the key is read
            // again for the soft-key action.
            super.acceptInput(event);
            
            switch (event.type) {
            case 2:
                KeyEvent key = KeyEvent.getInstance();
                key.readFrom((EventData) event);
                
                int action = getKeyAction(key.keyCode);
                // The left-label key stores all three rows, saves, reapplies both volumes and returns
                // to the screen below.
                if (action == 1) {
                    GameOptions options = GameOptions.getInstance();
                    options.setValue(8, items[0].getValue());
                    options.setValue(9, items[1].getValue());
                    options.setValue(10, items[2].getValue());
                    options.saveOptions();
                    
                    sound.setMusicVolume(items[1].getValue());
                    sound.setSfxVolume(items[0].getValue());
                    // Values are stored, then both volumes are reapplied from the rows before the
                    // notify is queued.
                    screens.queueNotify(0);
                    handled = true;
                }
            default:
                break;
            }
        }
        
        return handled;
    }
}
