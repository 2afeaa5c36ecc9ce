/*
 * Turns key codes into characters typed into a fixed-size, zero-terminated byte buffer kept in
 * static state. initBuffer must run first to allocate the buffer; setText loads existing text and
 * setMode sets filtering bits. While a press is pending, pressing the same key again replaces the
 * character at cursor with the next entry of that key's charTable row; any other key commits it
 * and starts a new character. expireCommit commits a pending character once a second passes
 * without a press. skipDisallowed filters row entries by mode bits before insertChar writes the
 * chosen byte.
 */
package unnamed;

public final class T9Input {

    /**
     * Codes matched by indexOfKey; a code's position here selects the charTable row with the same
     * index, so both arrays must keep ten entries in matching order.
     */
    public static final int[] keyValues = new int[] { 2, 4, 8, 16, 32, 64, 128, 256, 512, 1 };
    /**
     * Each row lists the bytes one key steps through, in press order; a single-entry row never
     * changes cycleIndex, so repeated presses of that key append copies through insertChar.
     */
    public static final byte[][] charTable = { 
        { 49 }, 
        { 97, 98, 99, 50, 65, 66, 67 }, 
        { 100, 101, 102, 51, 68, 69, 70 }, 
        { 103, 104, 105, 52, 71, 72, 73 }, 
        { 106, 107, 108, 53, 74, 75, 76 }, 
        { 109, 110, 111, 54, 77, 78, 79 }, 
        { 112, 113, 114, 115, 55, 80, 81, 82, 83 }, 
        { 116, 117, 118, 56, 84, 85, 86 }, 
        { 119, 120, 121, 122, 57, 87, 88, 89, 90 }, 
        { 48 } 
    };
    public static final byte[] symbolChars = new byte[] { 46, 64, 63, 33, 45, 44, 38, 58, 39 };
    /**
     * isSymbol looks bytes up here; mode bit 0x1 makes skipDisallowed pass over them.
     */
    public static final ByteBuilder symbolIndex = new ByteBuilder(symbolChars);

    /**
     * -1 means no previous key, so the next press can never count as a repeat.
     */
    public static int lastKey;
    public static long lastKeyTime;
    /**
     * True while the character at cursor can still be replaced by pressing the same key again.
     */
    public static boolean pending;
    public static int cursor;
    public static byte[] buffer;
    public static ByteBuilder bufferView;
    public static int maxLength;
    public static int markIndex;
    /**
     * Position within the current key's charTable row.
     */
    public static int cycleIndex;
    public static int mode;
    public static ByteBuilder trimView;

    private static boolean isSymbol(byte ch) {
        return symbolIndex.indexOf(ch) != -1;
    }

    /**
     * Must run before any other method, because the rest use buffer and bufferView without null
     * checks; it resets all typing state and sizes the buffer to length bytes.
     */
    public static void initBuffer(int length) {
        lastKey = -1;
        cursor = 0;
        lastKeyTime = 0L;
        pending = false;
        mode = 0;
        buffer = null;
        maxLength = length;
        markIndex = -1;
        buffer = new byte[maxLength];
        bufferView = new ByteBuilder(buffer);
        for (int i = 0; i < maxLength; i++)
            buffer[i] = 0;
    }

    public static byte[] getBuffer() {
        return buffer;
    }

    public static void setText(ByteBuilder text) {
        loadBuffer(text.data);
    }

    /**
     * Copies src, cut to the buffer size, and puts cursor at the end of the text so typing
     * appends, capped at maxLength - 2; a null src clears the buffer instead.
     */
    private static void loadBuffer(byte[] src) {
        if (src != null) {
            int min = Math.min(src.length, buffer.length);
            System.arraycopy(src, 0, buffer, 0, min);
            // A copy that fills the whole buffer gets no terminator.
            if (min < maxLength)
                buffer[min] = 0;
            if ((mode & 0x8) != 0)
                trimSpaces(buffer);
        } else {
            for (int i = 0; i < buffer.length; i++)
                buffer[i] = 0;
        }
        lastKey = -1;
        lastKeyTime = 0L;
        cycleIndex = 0;
        cursor = Math.min(maxLength - 2, bufferView.nulTerminatedLength());
        pending = false;
    }

    /**
     * Returns true when a character was inserted or deleted, and false for an unknown code or when
     * nothing could be done.
     */
    public static boolean handleKey(int key) {
        boolean handled = false;
        int keyIndex;
        if ((keyIndex = indexOfKey(key)) > -1) {
            if (pending) {
                // While pending, a repeat of the same key moves to the row's next entry, wrapping
                // to 0; a different key, or any key when mode is exactly 0x5, commits the pending
                // character by advancing.
                if (key == lastKey && mode != 0x5) {
                    if (key == lastKey)
                        cycleIndex = ++cycleIndex % charTable[keyIndex].length;
                } else {
                    advanceCursor();
                }
            }
            // A key with no entry allowed under the mode enters nothing.
            if (!skipDisallowed(key))
                return handled;
            // cycleIndex may have been moved on by skipDisallowed to the first allowed entry.
            insertChar((char)charTable[keyIndex][cycleIndex]);
            lastKey = key;
            handled = true;
        } else {
            switch (key) {
                // These two codes delete. With nothing pending and the cursor on a terminator, the
                // cursor first steps back so the previous character is removed; at position 0 of
                // an empty buffer nothing changes. A pending character is removed in place.
                case 2048:
                case 524288:
                    if (!pending) {
                        if (buffer[cursor] == 0) {
                            if (cursor > 0) {
                                cursor = Math.max(0, cursor - 1);
                            } else {
                                return handled;
                            }
                        }
                    } else {
                        pending = false;
                    }
                    buffer[cursor] = 0;
                    cycleIndex = 0;
                    lastKey = key;
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * Meant to be polled: once more than 1000 ms have passed since insertChar stamped lastKeyTime,
     * the pending character is committed, so the next press of the same key starts a new
     * character.
     */
    public static void expireCommit() {
        if (pending && System.currentTimeMillis() - lastKeyTime > 1000L)
            advanceCursor();
    }

    /**
     * Drops pending status and cycle state without moving the cursor.
     */
    public static void setMode(int mode) {
        T9Input.mode = mode;
        lastKey = -1;
        lastKeyTime = 0L;
        cycleIndex = 0;
        pending = false;
    }

    /**
     * Removes leading and trailing bytes equal to 32 within the first trimView.length bytes,
     * shifts the rest to the front and ends it with 0. Example: length 6 with two such bytes in
     * front and one at the end gives first 2, last 4, newLength 3; bytes 2..4 move to 0..2 and
     * byte 3 becomes 0.
     */
    private static void trimSpaces(byte[] src) {
        if (src == null)
            return;
        trimView = new ByteBuilder(src);
        int length = trimView.length;
        int first = 0;
        while (first < length && src[first] == 32)
            first++;
        int last = length - 1;
        while (last > -1 && src[last] == 32)
            last--;
        int newLength;
        if ((newLength = last - first + 1) < 0)
            newLength = 0;
        // With nothing to trim, src is left untouched.
        if (newLength == length)
            return;
        if (first > 0)
            for (int k = 0; k < newLength; k++)
                src[k] = src[k + first];
        src[newLength] = 0;
    }

    /**
     * Capped at maxLength - 1, so the last slot is written over again rather than overrun.
     */
    private static void advanceCursor() {
        cursor = Math.min(maxLength - 1, cursor + 1);
        cycleIndex = 0;
        pending = false;
    }

    /**
     * Linear search over the ten codes; -1 sends handleKey to its delete cases.
     */
    private static int indexOfKey(int key) {
        int found = -1;
        for (int idx = 0; idx < 10; idx++) {
            if (keyValues[idx] == key) {
                found = idx;
                break;
            }
        }
        return found;
    }

    /**
     * At position 0 a letter's case is swapped. If the byte already at cursor equals the new one,
     * the cursor advances first, so the byte is added after it instead of replacing it; this is
     * how single-entry rows keep appending. The next slot is zeroed to keep the text terminated.
     */
    private static void insertChar(char ch) {
        if (cursor == 0)
            if (Character.isLowerCase(ch)) {
                ch = Character.toUpperCase(ch);
            } else if (Character.isUpperCase(ch)) {
                ch = Character.toLowerCase(ch);
            } 
        if (buffer[cursor] == (byte)ch)
            advanceCursor();
        buffer[cursor] = (byte)ch;
        if (cursor + 1 < maxLength)
            buffer[cursor + 1] = 0;
        pending = true;
        lastKeyTime = System.currentTimeMillis();
    }

    private static boolean skipDisallowed(int key) {
        boolean again = true;
        int keyIndex;
        int tries = 0;
        // Mode bits 0x2, 0x4 and 0x1 skip digits, letters and symbols. Each entry of the key's row
        // is tried at most once; false means none is allowed, such as key 1 with digits skipped.
        if ((keyIndex = indexOfKey(key)) > -1)
            while (again && tries++ < charTable[keyIndex].length) {
                again = false;
                // The current cycleIndex is read, so the entry kept is the first allowed one at or
                // after it, wrapping; for example, if entry 3 of a row is a digit and mode has
                // 0x2, cycleIndex 3 moves on to 4.
                byte ch = charTable[keyIndex][cycleIndex];
                if ((mode & 0x2) != 0 && Character.isDigit((char)ch))
                    again = true;
                if ((mode & 0x4) != 0 && (Character.isLowerCase((char)ch) || Character.isUpperCase((char)ch)))
                    again = true;
                if ((mode & 0x1) != 0 && isSymbol(ch))
                    again = true;
                if (again)
                    cycleIndex = ++cycleIndex % charTable[keyIndex].length;
            }
        return !again;
    }
}
