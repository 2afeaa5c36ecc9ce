/*
 * Keeps input events in a growable ring buffer of preallocated EventData slots. push copies each
 * event into the next free slot, and pop hands slots back in push order. count, readIndex and
 * writeIndex together define the occupied run. The most recently constructed queue becomes the
 * shared instance.
 */
package unnamed;

public final class EventQueue {
    public int slotLength;
    public int length;
    public int count;
    public EventData[] items;
    public int readIndex;
    public int writeIndex;

    private static EventQueue instance = null;

    // Grows the ring buffer by 16 slots, moving queued entries to the front.
    private void grow() {
        EventData[] oldData = this.items;
        int oldLen = this.length;
        int newLen = oldLen + 16;
        this.length = newLen;
        this.items = new EventData[newLen];
        int idx = 0;
        // Runs only when the buffer is full, so all oldLen entries are copied oldest first. With
        // readIndex 5 and length 16, slots 5..15 then 0..4 land in 0..15, fresh slots fill 16..31
        // and writeIndex becomes 16.
        while (idx < oldLen) {
            this.items[idx] = oldData[this.readIndex];
            oldData[this.readIndex] = null;
            this.readIndex++;
            if (this.readIndex == oldLen) {
                this.readIndex = 0;
            }
            idx++;
        }
        for (int fill = oldLen; fill < this.length; fill++) {
            this.items[fill] = new EventData(this.slotLength);
        }
        this.readIndex = 0;
        this.writeIndex = this.count;
    }

    public static EventQueue getInstance() {
        return instance;
    }

    public EventQueue(int slotLength) {
        this.slotLength = slotLength;
        this.length = 16;
        this.items = new EventData[this.length];
        for (int i = 0; i < this.length; i++) {
            this.items[i] = new EventData(this.slotLength);
        }
        reset();
        instance = this;
    }

    private void reset() {
        this.count = 0;
        this.readIndex = 0;
        this.writeIndex = 0;
    }

    public final void push(InputEvent evt) {
        if (this.count == this.length) {
            synchronized (this) {
                grow();
            }
        }
        evt.dispatch(this.items[this.writeIndex]);
        this.count = this.count + 1;
        this.writeIndex = this.writeIndex + 1;
        if (this.writeIndex == this.length) {
            this.writeIndex = 0;
        }
    }

    public final boolean hasItems() {
        return this.count != 0;
    }

    public final InputEvent pop() {
        if (this.count == 0) {
            return null;
        }

        // The returned slot stays in the ring, so its contents hold only until a later push writes
        // into that slot again.
        EventData slot = this.items[this.readIndex];
        this.count--;
        this.readIndex = this.readIndex + 1;
        if (this.readIndex == this.length) {
            this.readIndex = 0;
        }
        return slot;
    }
}
