package unnamed;

/**
 * Growable byte buffer. Bytes at indexes 0..length-1 are the content, and data may be longer than
 * length.
 */
public final class ByteBuilder
{
    public byte[] data;
    public int length;    
    private int capacity;
    
    public ByteBuilder(int size)
    {
        data = new byte[size];
        length = 0;
        capacity = size;
    }
    
    public ByteBuilder(byte[] array)
    {
    	data = array;
    	length = array.length;
    	capacity = array.length;
    }
    
    public ByteBuilder()
    {
    	data = null;
    	length = 0;
    	capacity = 0;
    }
    
    /**
     * Grows to exactly newSize with no spare room, so a run of appends reallocates on each call.
     * Only the first length bytes are carried over.
     */
    private final void grow(int newSize)
    {
    	int i;
    	
    	if(newSize > capacity)
    	{
    		byte[] oldData = data;
    		data = new byte[newSize];
    		capacity = newSize;
    		for(i = 0; i < length; i++)
    			data[i] = oldData[i];
    	}
    }
    
    public final void copyFrom(ByteBuilder source)
    {
    	// Grows before length is changed, so the copy fits the source's length.
    	grow(source.length);
    	length = source.length;
    	System.arraycopy(source.data, 0, data, 0, length);
    }
    
    public final void setBytes(byte[] array)
    {
    	grow(array.length);
    	length = array.length;
    	System.arraycopy(array, 0, data, 0, length);
    }
    
    public final String toString()
    {
        return new String(data, 0, length);
    }
    
    public final String leftString(int len)
    {
        return new String(data, 0, len);
    }
    
    public final void clear()
    {
        length = 0;
    }
    
    public final void append(byte c)
    {
        grow(length + 1);
        data[length++] = c;
    }
    
    /**
     * Keeps only the low 8 bits of the char.
     */
    public final void append(char c)
    {
        grow(length + 1);
        data[length++] = (byte)c;
    }
    
    public final void append(ByteBuilder src)
    {
        int i;
        
        grow(length + src.length);
        for(i = 0; i < src.length; i++)
            data[length++] = src.data[i];
    }
    
    /**
     * Each char is cut to its low 8 bits. No charset encoding is applied.
     */
    public final void append(String str)
    {
        int i;
        int slength = str.length();
        
        grow(length + slength);
        for(i = 0; i < slength; i++)
            data[length++] = (byte)str.charAt(i);
    }
    
    /**
     * The value is written right to left: digits first, then the sign and padding. Width counts
     * digits only, not the sign. For example, -24 at width 5 gives "   -24" with a space pad and
     * "-00024" with a '0' pad.
     */
    public final void appendPadded(int val, int width, char padChar)
    {
        int neg = 0;
        int multiple = 10;
        int digitCount = 1;
        int padWidth;
        int rest;

        if(val < 0)
        {
            neg = 1;
            val = -val;            
        }
        else
            neg = 0;
                    
        /*
         * count the digits of val
         */
        
        for(;;)
        {
            // Counts digits. For example, 245 gives 3 digits and 0 gives 1.
            if(multiple > val)
                break;
            
            digitCount++;
            multiple *= 10;
        }
                
        padWidth = width - digitCount;
        if(padWidth < 0)
            padWidth = 0;

        grow(length + digitCount + padWidth + (neg != 0 ? 1 : 0));
        
        length += digitCount + padWidth + (neg != 0 ? 1 : 0);
                                       
        int pos = length - 1;
        rest = val;
        while(digitCount > 0)
        {
            data[pos--] = (byte)((rest % 10) + '0');
            rest /= 10;
            digitCount--;
        }
        
        /*
         * if the character to pad with is '0', then the negative sign is placed
         * along with the digit. Otherwise, it's right before the number, as in
         * "  -24"
         */
        if(neg == 1 && padChar != '0')
        {
            data[pos--] = '-';
            neg = 0;
        }
        
        while(padWidth-- > 0)
            data[pos--] = (byte)padChar;

        if(neg == 1)
            data[pos] = '-';
    }
        
    /*
     * Replace the given char with the given ByteBuilder
     */
    
    public final void replaceChar(char c, ByteBuilder replacement)
    {
        int i;
        int found = 0;
        int insertLength = replacement.length;
        
        /*
         * search for the character, if not found, do nothing
         */
        
        for(i = 0; i < length; i++)
            if(data[i] == c)
                break;
        
        found = i;
        if(found >= length)
            return;
                      
        grow(length + insertLength - 1);
        // The tail after the char must be shifted before replacement is copied in, or it would
        // overwrite bytes not yet moved. arraycopy handles the overlapping ranges.
        System.arraycopy(data, found + 1, data, found + insertLength, length - found - 1);
        System.arraycopy(replacement.data, 0, data, found, insertLength);
        length += insertLength - 1;
    }
    
    /*
     * Replaces the given char with the given string
     * 
     * WARNING: this function allocates a temporary array on every call. Don't
     * use in loops where they don't belong
     */
    
    public final void replaceChar(char c, String str)
    {
        int i;        
        int slength = str.length();
        int found = 0;
        // The chars are cut to their low 8 bits.
        byte[] stringBytes = new byte[slength];
        
        for(i = 0; i < slength; i++)
            stringBytes[i] = (byte)str.charAt(i);
        
        /*
         * search for the character, if not found, do nothing
         */
        
        for(i = 0; i < length; i++)
            if(data[i] == c)
                break;
        
        found = i;
        if(found >= length)
            return;

        grow(length + slength - 1);
        System.arraycopy(data, found + 1, data, found + slength, length - found - 1);
        System.arraycopy(stringBytes, 0, data, found, slength);
        length += (slength - 1);
    }
    
    /*
     * Replace the given char with a padded integer
     */
    
    public final void replaceCharWithPadded(char c, int val, int width, char padChar)
    {
        int i;
        int neg = 0;
        int multiple = 10;
        int digitCount = 1;
        int padWidth;
        int rest;
        int found = 0;
        
        /*
         * search for the character, if not found, do nothing
         */
        
        for(i = 0; i < length; i++)
            if(data[i] == c)
                break;
        
        found = i;
        if(found >= length)
            return;

        if(val < 0)
        {
            neg = 1;
            val = -val;            
        }
        else
            neg = 0;
                    
        /*
         * count the digits of val
         */
        
        for(;;)
        {
            if(multiple > val)
                break;
            
            digitCount++;
            multiple *= 10;
        }
                
        padWidth = width - digitCount;
        if(padWidth < 0)
            padWidth = 0;

        int insertLength = digitCount + padWidth + (neg != 0 ? 1 : 0);
        grow(length + insertLength - 1);
        
        length += insertLength - 1;
                
        // length already includes the insert, so the tail size here is the old length minus found.
        System.arraycopy(data, found, data, found + insertLength - 1, length - (insertLength - 1) - found);
        
        int pos = found + insertLength - 1;
        rest = val;
        while(digitCount > 0)
        {
            data[pos--] = (byte)((rest % 10) + '0');
            rest /= 10;
            digitCount--;
        }
        
        /*
         * if the character to pad with is '0', then the negative sign is placed
         * along with the digit. Otherwise, it's right before the number, as in
         * "  -24"
         */
        if(neg == 1 && padChar != '0')
        {
            data[pos--] = '-';
            neg = 0;
        }
        
        while(padWidth-- > 0)
            data[pos--] = (byte)padChar;
        
        if(neg == 1)
            data[pos] = '-';
    }

    public final int indexOf(byte c)
    {
        return scanFor(0, length, c);
    }
    
    /**
     * Returns the offset from start, not an absolute index. Scanning stops at a zero byte.
     */
    private int scanFor(int start, int len, byte c)
    {
        int i;
        
        if(len < 0)
            return -1;
        
        for(i = 0; i < len; i++)
        {
            if(start + i > length || data[start + i] == 0)
                return -1;            
            
            if(data[start + i] == c)
                return i;
        }
        
        return -1;
    }
    
    public final int nulTerminatedLength()
    {
        return nulTerminatedLengthFrom(0);
    }
    
    /**
     * Scans the whole array, not just the first length bytes.
     */
    private int nulTerminatedLengthFrom(int start)
    {
        int i;
        
        if(data == null)
            return 0;
        
        for(i = start; i < data.length && data[i] != 0; i++);
        
        return i - start;
    }
}
