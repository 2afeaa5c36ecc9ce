/*
 * Loads a string table resource into memory and returns its entries by numeric id. load reads the
 * whole file into static arrays in one pass, so every later lookup is an in-memory search. Because
 * all state is static, the object that getInstance returns reaches the same table as the static
 * calls. getInstance returns whichever instance was constructed last.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceIndex
{
    private static ResourceTextReader reader;
    private static DataInputStream stringTableStream;
    private static short numEntries;
    private static int dataSize;
    private static ResourceEntry[] stringTable;
    private static ResourceIndex instance;
    private static byte[][] stringData;

    public ResourceIndex()
    {
        instance = this;
    }

    /**
     * File layout: a short entry count, then three shorts per entry (id, a value that is skipped,
     * byte length), then each entry's bytes in header order. Returns false if the file cannot be
     * opened or a read fails.
     */
    public static boolean load(String stringTableName,
            ResourceTextReader reader)
    {
        ResourceIndex.reader = reader;
        new String(stringTableName);
        stringTableStream = reader.openInput(stringTableName,
                "st");
        if (stringTableStream == null)
            return false;
        try
        {
            numEntries = stringTableStream.readShort();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        // Counts header bytes read: 2 for the count plus 6 per entry, so 10 entries give 62.
        dataSize = 2;
        stringTable = new ResourceEntry[numEntries];
        int i = 0;
        try
        {
            for (; i < numEntries; i++)
            {
                stringTable[i] = new ResourceEntry();
                stringTable[i].entryId = stringTableStream.readShort();
                stringTableStream.readShort();
                stringTable[i].entrySize = stringTableStream.readShort();
                dataSize += 6;
            }
            stringData = new byte[numEntries][];
            for (i = 0; i < numEntries; i++)
            {
                stringData[i] = new byte[stringTable[i].entrySize];
                stringTableStream.readFully(stringData[i], 0,
                        stringTable[i].entrySize);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        reader.close();
        return true;
    }

    public static boolean isLoaded()
    {
        return true;
    }

    /**
     * Linear search by id. If ids repeat, the first entry wins; an unknown id returns null.
     */
    private static byte[] findEntry(int entryId)
    {
        boolean entryFound = false;
        int i = 0;
        while (i < numEntries)
        {
            if (stringTable[i].entryId == entryId)
            {
                entryFound = true;
                break;
            }
            i++;
        }
        if (!entryFound)
            return null;
        return stringData[i];
    }

    public static String getString(int id)
    {
        // Bytes are decoded with the platform default charset.
        return new String(findEntry(id));
    }

    public static ByteBuilder getBuffer(int id)
    {
        return new ByteBuilder(findEntry(id));
    }

    public static ResourceIndex getInstance()
    {
        return instance;
    }
}
