/*
 * Reads a font table and its glyph image, then measures text with it. Each character maps to an
 * index into offsets, a table of glyph start positions, and a glyph's width is the gap to the next
 * offset plus charSpacing. charWidth, bytesWidth and breakIndex all depend on load having filled
 * ranges and offsets first.
 */
package unnamed;

// Bitmap font: glyph widths from a .fnt table plus the glyph image; measures text and finds line breaks.
public final class BitmapFont {

	public int lineHeight, charSpacing;
	public int[] ranges = new int[3], offsets;
	public MenuImage image;
	

    public final boolean load(String resourceName) {
    	ResourceTextReader resourceTextReader = ResourceTextReader.getInstance();
        Renderer renderer = RenderContext.getCurrent();
        resourceTextReader.openInput(resourceName, "fnt");
        
        lineHeight = resourceTextReader.readInt();
        charSpacing = resourceTextReader.readInt();

        // The count read here excludes the three range values, so the offsets table gets that many
        // extra entries.
        int entries = resourceTextReader.readInt();
        for (int i = 0; i < ranges.length; i++) {
        	ranges[i] = resourceTextReader.readInt();
        }
        entries = entries + ranges.length;

        offsets = new int[entries];
        for (int i = 0; i < entries; i ++)
            offsets[i] = resourceTextReader.readInt();

        image = renderer.loadImage(resourceTextReader, resourceName);

        resourceTextReader.close();
        return true;
    }
    

    public final int charWidth(char ch) {
    	int idx ;
    	
		// Index shifts by one inside [ranges[1], ranges[2]) and by two at or above ranges[2]. For
		// example, with ranges[0] = 32 and 'A' (65) below ranges[1], idx is 33 and the width is
		// offsets[34] - offsets[33] + charSpacing.
		idx =  ((int) ch) - ranges[0];

		if ((ch) >= ranges[1] && (ch) < ranges[2])
			idx++;
		
		else if ((ch) >= ranges[2])
			idx += 2;

        // The last offset only ends the final glyph, so a valid idx stays below offsets.length -
        // 1. Characters outside the table still advance by charSpacing.
        if (idx < 0 || idx >= offsets.length - 1)
            return charSpacing;

        int glyphStart = offsets[idx];
        return (offsets[idx + 1] - glyphStart) + charSpacing;
    }
    

    public final int stringWidth(String str) {
        byte[] bytes = str.getBytes();
        return bytesWidth(bytes, bytes.length);
    }
    

    public final int textWidth(ByteBuilder txt) {
        return bytesWidth(txt.data, txt.length);
    }
    

    public final int bytesWidth(byte[] data, int len) {
        int width = 0;

        for (int i = 0; i < len; i ++) {
        	byte ch = data[i];
        	// Bytes are signed, so values above 127 give a negative idx. Unlike charWidth, unknown
        	// characters here add no width at all.
        	int idx = ((int) ch) - ranges[0];

        	if ((ch) >= ranges[1] && (ch) < ranges[2])
    			idx++;
    		
    		else if ((ch) >= ranges[2])
    			idx += 2;

            if (idx < 0 || idx >= offsets.length - 1)
                continue;

            int glyphStart = offsets[idx];
            width += (offsets[idx + 1] - glyphStart) + charSpacing;
        }

        return width;
    }
    

    /**
     * Returns the end of a line that fits boxWidth, preferring the spot after the last space. With
     * every glyph 1 wide and boxWidth 4, "ab cd" stops at 'd' and returns 3.
     */
    public final int breakIndex(String str, int boxWidth) {
        int len = str.length();
        int lineW = 0;
        int lastSpaceIdx = -1;
        int idx = 0;

        for (; idx < len; idx ++) {
            char ch = str.charAt(idx);
            if (ch == ' ') {
                lastSpaceIdx = idx;
            }

            if (ch == '\r' || ch == '\n') {
                lastSpaceIdx = idx;
                break;
            }

            int charW = charWidth(ch);
            if (lineW + charW > boxWidth)
                break;
            
            lineW += charW;
        }

        int lineEnd = idx;
        if (idx < len && lastSpaceIdx > 0)
            lineEnd = lastSpaceIdx + 1;

        if (lineEnd > len)
            lineEnd --;

        return lineEnd;
    }
}
