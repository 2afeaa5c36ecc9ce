/*
 * Menu selector over parallel arrays of size entries, with index as the current selection.
 * allocate must run after size is set: it creates each requested array with size slots and resets
 * index to 0. handleEvent moves index on key events and wraps at both ends. The current accessors
 * read the entry at index, so each needs its array to have been allocated. setSelectedIndex sets
 * index directly and passes that entry's name to setItem.
 */
package unnamed;

public class ListMenu extends SelectorWidget
{
    public int index;
    public String[] names;
    public String[] labels;
    public int[] entryValues;
    public String[] descriptions;
    public MenuImage[] icons;
    public int size;
    
    public boolean onSelect(final int x, final int y, final MenuImage background, final MenuImage selectedBackground, final BitmapFont textFont, final BitmapFont selectedTextFont, final MenuImage leftArrow, final MenuImage selectedLeftArrow, final MenuImage rightArrow, final MenuImage selectedRightArrow) {
        return true;
    }
    
    public final boolean handleEvent(final InputEvent inputEvent) {
        boolean handled = false;
        // A disabled menu reports every event as unhandled and leaves index unchanged.
        if (super.disabled) {
            return false;
        }
        // Only type 2 is read; the event is cast to EventData and copied into the shared KeyEvent
        // instance, and any other type returns false.
        switch (inputEvent.type) {
            case 2: {
                final KeyEvent key;
                (key = KeyEvent.getInstance()).readFrom((EventData)inputEvent);
                switch (key.keyCode) {
                    case 16384: {
                        handled = true;
                        // Key code 16384 steps back; with size 3, index 0 becomes 2.
                        --this.index;
                        if (this.index < 0) {
                            this.index = this.size - 1;
                            break;
                        }
                        break;
                    }
                    case 32768: {
                        handled = true;
                        // Key code 32768 steps forward; with size 3, index 2 becomes 0.
                        ++this.index;
                        if (this.index >= this.size) {
                            this.index = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
        return handled;
    }
    
    public final boolean allocate(final boolean withNames, final boolean withLabels, final boolean withDescriptions, final boolean withIcons, final boolean withValues) {
        // Arrays whose flag is false keep whatever they held before.
        if (withNames && (this.names = new String[this.size]) == null) {
            return false;
        }
        if (withLabels && (this.labels = new String[this.size]) == null) {
            return false;
        }
        if (withDescriptions && (this.descriptions = new String[this.size]) == null) {
            return false;
        }
        if (withIcons && (this.icons = new MenuImage[this.size]) == null) {
            return false;
        }
        if (withValues && (this.entryValues = new int[this.size]) == null) {
            return false;
        }
        this.index = 0;
        return true;
    }
    
    public String currentName() {
        return this.names[this.index];
    }
    
    public final MenuImage currentIcon() {
        return this.icons[this.index];
    }
    
    public int currentValue() {
        return this.entryValues[this.index];
    }
    
    public final int getValue() {
        return this.index;
    }
    
    /**
     * The index is not range-checked, and names must be allocated.
     */
    public final void setSelectedIndex(final int index) {
        this.index = index;
        this.setItem(0, 0, this.names[this.index]);
    }
}
