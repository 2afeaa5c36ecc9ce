package unnamed;

/**
 * Selectable list over parallel arrays of length size; index is the current entry.
 */
public class ListMenu extends SelectorWidget
{
    public int index;
    public String[] names;
    public String[] labels;
    public int[] entryValues;
    public String[] descriptions;
    public MenuImage[] icons;
    public int size;
    
    public boolean onSelect(final int n, final int n2, final MenuImage menuImage, final MenuImage menuImage2, final BitmapFont bitmapFont, final BitmapFont bitmapFont2, final MenuImage menuImage3, final MenuImage menuImage4, final MenuImage menuImage5, final MenuImage menuImage6) {
        return true;
    }
    
    /**
     * Returns true only while enabled and only for the two move keys: 16384 steps back and 32768
     * steps forward, both wrapping within size. A type-2 event must also be an EventData, or the
     * cast fails.
     */
    public final boolean handleEvent(final InputEvent inputEvent) {
        boolean b = false;
        if (super.disabled) {
            return false;
        }
        switch (inputEvent.type) {
            case 2: {
                final KeyEvent instance;
                (instance = KeyEvent.getInstance()).readFrom((EventData)inputEvent);
                switch (instance.keyCode) {
                    case 16384: {
                        b = true;
                        --this.index;
                        if (this.index < 0) {
                            this.index = this.size - 1;
                            break;
                        }
                        break;
                    }
                    case 32768: {
                        b = true;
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
        return b;
    }
    
    /**
     * Allocates the requested arrays at the current size, so size must be set first. Arrays not
     * requested keep their old contents. Resets index to 0.
     */
    public final boolean allocate(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5) {
        if (b && (this.names = new String[this.size]) == null) {
            return false;
        }
        if (b2 && (this.labels = new String[this.size]) == null) {
            return false;
        }
        if (b3 && (this.descriptions = new String[this.size]) == null) {
            return false;
        }
        if (b4 && (this.icons = new MenuImage[this.size]) == null) {
            return false;
        }
        if (b5 && (this.entryValues = new int[this.size]) == null) {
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
     * No range check here; names must be allocated and the index must lie within it.
     */
    public final void setSelectedIndex(final int index) {
        this.index = index;
        this.setItem(0, 0, this.names[this.index]);
    }
}
