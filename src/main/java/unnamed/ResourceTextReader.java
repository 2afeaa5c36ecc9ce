/*
 * Reads text and binary data from a path built from folder, subfolder, name and suffix. It looks
 * in a record-store archive before bundled class resources, and it collects binary writes in
 * memory until close stores them in that archive. One input stream and one output stream are held
 * at a time, so openInput or openOutput must come before the matching read or write calls. The
 * text parsers all read through readSkipComments and treat a zero byte before any value as the end
 * of data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceTextReader {
    public String folder = "";
    private String subfolder = "";
    private StringBuffer pathBuffer;
    private DataInputStream input;
    private DataOutputStream output;
    private ByteArrayOutputStream byteBuffer;

    /**
     * Record-store archive set up in the constructor; it is searched before class resources, and
     * everything written reaches it through close.
     */
    private RecordStoreIndex archive;

    private static ResourceTextReader instance;

    public static ResourceTextReader getInstance() { return instance; }

    // Initializes the archive system and sets the global singleton.
    public ResourceTextReader() {
        pathBuffer = new StringBuffer(64);
        archive = new RecordStoreIndex();
        archive.initStore();
        instance = this;
    }

    // Builds "/folder/subfolder/name.suffix" into the given StringBuffer.
    public final void buildPath(StringBuffer buf, String name, String suffix) {
        buf.setLength(0);
        buf.append('/');
        buf.append(folder);
        buf.append('/');
        if (subfolder.length() > 0) {
            buf.append(subfolder);
            buf.append('/');
        }
        buf.append(name);
        buf.append('.');
        buf.append(suffix);
    }

    // Tries the archive first, falls back to bundled resources.
    public final DataInputStream openInput(String name, String suffix) {
        // Both lookups use the same built path, so folder "data" and subfolder "en" give
        // "/data/en/races.txt". The stream found becomes the input for every read method.
        buildPath(pathBuffer, name, suffix);
        String path = pathBuffer.toString();
        DataInputStream inputStream = archive.openStream(path);
        if (inputStream == null) {
            InputStream is = getClass().getResourceAsStream(pathBuffer.toString());
            if (is == null) {
                return null;
            }
            inputStream = new DataInputStream(is);
        }
        this.input = inputStream;
        return this.input;
    }

    /**
     * Writes collect in memory until close. The target path lives in pathBuffer, so any
     * openInput or buildPath call in between changes where the data is stored.
     */
    public final DataOutputStream openOutput(String name, String suffix) {
        byteBuffer = new ByteArrayOutputStream();
        output = new DataOutputStream(byteBuffer);
        buildPath(pathBuffer, name, suffix);
        return output;
    }

    // Extracts byte array from ByteArrayOutputStream and writes to archive.
    public final void close() {
        // Clearing input does not close the stream. Output is written only if openOutput was
        // called since the last close, under whatever path pathBuffer holds at that moment.
        input = null;
        if (output != null) {
            byte[] data = byteBuffer.toByteArray();
            archive.writeEntry(pathBuffer.toString(), data.length, data);
            output = null;
            byteBuffer = null;
        }
    }

    // Reads the next byte, skipping ';' comments up to the end of the line.
    private byte readSkipComments() throws IOException {
        boolean done = false;
        boolean comment = false;
        byte cur;
        do {
            // A newline both ends a comment and is returned. The ';' and every later byte on its
            // line are dropped, so "5;x\n" yields '5' and then '\n'.
            cur = this.input.readByte();
            switch (cur) {
                case 0x0a: // \n
                    comment = false;
                    break;
                case 0x3b: // ;
                    comment = true;
                    continue;
                default:
                    if (!comment) break;
                    continue;
            }
            done = true;
        } while (!done);
        return cur;
    }

    // Parses an optional '-' followed by decimal digits.
    // Returns 0 when a zero byte is reached before any number.
    public final int readInt() {
        int value = 0;
        // Starting b at 32, a space, forces the first read. Non-digit bytes other than '-' are
        // skipped, and the byte that ends the digits is consumed. An IOException, such as end of
        // stream, keeps the digits read so far.
        byte b = 32;
        boolean negative = false;
        try {
            while ((b < 0x30 || b > 0x39) && b != 0x2d) {
                if ((b = readSkipComments()) == 0) {
                    return 0;
                }
            }
            if (b == 0x2d) {
                negative = true;
                b = readSkipComments();
            }
            while (b >= 0x30 && b <= 0x39) {
                value = value * 10 + (b - 0x30);
                b = readSkipComments();
            }
        } catch (IOException e) {
        }
        if (negative) {
            value = -value;
        }
        return value;
    }

    // Parses a decimal number with optional sign and fraction into 16.16 fixed point.
    public final int readFixed() {
        int whole = 0;
        int fraction = 0;
        int divisor = 0;
        byte b = 32;
        boolean negative = false;
        boolean inFraction = false;
        try {
            while ((b < 0x30 || b > 0x39) && b != 0x2d && b != 0x2e) {
                if ((b = readSkipComments()) == 0) {
                    return 0;
                }
            }
            if (b == 0x2d) {
                negative = true;
                b = readSkipComments();
            }
            while (true) {
                if (b == 0x2e && !inFraction) {
                    inFraction = true;
                    divisor = 1;
                    b = readSkipComments();
                    continue;
                }
                if (b < 0x30 || b > 0x39) {
                    break;
                }
                if (!inFraction) {
                    whole = whole * 10 + (b - 0x30);
                } else {
                    fraction = fraction * 10 + (b - 0x30);
                    divisor *= 10;
                }
                b = readSkipComments();
            }
        } catch (IOException e) {
        }
        // For "-1.25", whole is 1, fraction 25 and divisor 100, giving 65536 + (25 << 16) / 100 =
        // 81920, which is negated to -81920. A leading '.' also starts a number, and a second '.'
        // ends it.
        int result = whole << 16;
        if (divisor > 0) {
            result += (fraction << 16) / divisor;
        }
        if (negative) {
            result = -result;
        }
        return result;
    }

    // Skips whitespace and ',' separators, then reads a token up to ',' or whitespace.
    // A token starting with '{' is read raw up to '}'.
    // Returns the number of characters read.
    public final int readToken(ByteBuilder buf, int maxLen) {
        // c starts as a space, so the skip loop reads at least once; a zero byte before any token
        // returns 0.
        char c = ' ';
        boolean braced = false;
        int count = 0;
        buf.clear();
        try {
            do {
                if (c > ' ' && c != ',') {
                    break;
                }
                c = (char) readSkipComments();
            } while (c != 0);
            if (c == 0) {
                return 0;
            }
            // Inside braces, bytes come straight from the stream, so ';', spaces and commas are
            // kept; neither brace is stored.
            if (c == '{') {
                braced = true;
                c = (char) this.input.readByte();
            }
            do {
                if (c <= ' ' && !braced) break;
                buf.append(c);
                count++;
                // The byte that ends a token, a ',' or whitespace, is consumed. When maxLen is
                // reached, the byte read after the last stored one is consumed too.
                if (braced) {
                    c = (char) this.input.readByte();
                    if (c == '}') {
                        break;
                    }
                } else {
                    c = (char) readSkipComments();
                    if (c == ',') {
                        break;
                    }
                }
            } while (count != maxLen);
        } catch (IOException e) {
        }
        return count;
    }

    /**
     * The binary reads use DataInputStream's big-endian format. A failed read returns -1 here
     * (false in readBoolean), so it cannot be told apart from a stored -1.
     */
    public final int readIntValue() {
        int result = -1;
        try {
            result = this.input.readInt();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public final boolean readBoolean() {
        boolean result = false;
        try {
            result = this.input.readBoolean();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Requires openOutput first; data reaches the archive only on close.
     */
    public final void writeInt(int val) {
        try {
            this.output.writeInt(val);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void writeBoolean(boolean val) {
        try {
            this.output.writeBoolean(val);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
