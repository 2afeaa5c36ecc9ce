/*
 * Header record for one string table entry: its id and its byte length.
 */
package unnamed;

public final class ResourceEntry
{
    public short entryId;
    public short entrySize;

    ResourceEntry()
    {
    }
}
