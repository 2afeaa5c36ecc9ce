/*
 * Loads the 'races' and 'chase' lists of LobbyEntry records from text resources through
 * ResourceTextReader, then answers lookups in which list index 0 selects races and 1 selects
 * chase. loadAll reads races before chase and stops at the first failure. The arrays and counts
 * are set only while parsing, so lookups need a successful load first. For other list indexes,
 * indexOfName returns -1 and getOrder and getCount return 0.
 */
package unnamed;

import java.io.DataInputStream;

public final class RaceSchedule {
    public int raceCount;
    public int chaseCount;
    public LobbyEntry[] races;
    public LobbyEntry[] chase;

    private static RaceSchedule instance;

    public static RaceSchedule getInstance() { return instance; }

    public RaceSchedule() {
        instance = this;
    }

    public final boolean loadAll() {
        boolean ok;
        ok = loadList("races", raceCount, races, 1);
        if (!ok) return false;
        ok = loadList("chase", chaseCount, chase, 1);
        if (!ok) return false;
        return true;
    }

    /**
     * Parses one list: a skipped value, the entry count, then five fields per entry, namely three
     * tokens (url, title, name), an integer score and a description token. Any token that reads as
     * empty ends the load with false and leaves the list partly filled.
     */
    private boolean loadList(String suffix, int totalCount, LobbyEntry[] list, int trackMode) {
        ResourceTextReader reader = ResourceTextReader.getInstance();
        DataInputStream in = reader.openInput(suffix, "txt");
        if (in == null) return false;

        reader.readInt(); // first value is skipped
        int entryCount = reader.readInt();

        list = new LobbyEntry[entryCount];

        // The array and count reach the fields as soon as the array is sized, before any entry is
        // parsed.
        if (suffix.equals("races")) {
            this.raceCount = entryCount;
            this.races = list;
        } else if (suffix.equals("chase")) {
            this.chaseCount = entryCount;
            this.chase = list;
        }

        ByteBuilder token = new ByteBuilder(64);

        int rank = -1;
        int i = 0;
        while (i < entryCount) {
            list[i] = new LobbyEntry();

            LobbyEntry entry = list[i];
            int bytesRead;

            bytesRead = reader.readToken(token, 63);
            if (bytesRead == 0) return false;
            entry.url = token.toString();
            if (entry.url == null) return false;
            token.clear();

            bytesRead = reader.readToken(token, 63);
            if (bytesRead == 0) return false;
            entry.title = token.toString();
            if (entry.title == null) return false;
            token.clear();

            bytesRead = reader.readToken(token, 63);
            if (bytesRead == 0) return false;
            entry.name = token.toString();
            if (entry.name == null) return false;
            token.clear();

            // Only update rank when group name changes
            if (rank == -1 || !list[i - 1].name.equals(entry.name)) {
                rank = rank + 1;
            }
            entry.rank = rank;

            // Score
            entry.score = reader.readInt();

            // Description
            bytesRead = reader.readToken(token, 63);
            if (bytesRead == 0) return false;
            entry.description = token.toString();
            if (entry.description == null) return false;
            token.clear();

            i = i + 1;
        }
        reader.close();
        return true;
    }

    /**
     * Returns the first entry in list order whose name matches, so for a run of same-named entries
     * it gives the run's first position.
     */
    public final int indexOfName(int listIndex, String name) {
        LobbyEntry[] list;
        int count;

        switch (listIndex) {
            case 0: count = raceCount; list = races; break;
            case 1: count = chaseCount; list = chase; break;
            default: return -1;
        }

        for (int i = 0; i < count; i++) {
            if (list[i].name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public final int getOrder(int listIndex, int index) {
        LobbyEntry entry;
        switch (listIndex) {
            case 0: entry = races[index]; break;
            case 1: entry = chase[index]; break;
            default: return 0;
        }
        return entry.rank;
    }

    private LobbyEntry getEntry(int listIndex, int index) {
        switch (listIndex) {
            case 0: return races[index];
            case 1: return chase[index];
            default: return null;
        }
    }

    public final int getCount(int listIndex) {
        switch (listIndex) {
            case 0: return raceCount;
            case 1: return chaseCount;
            default: return 0;
        }
    }

    /**
     * The getters below map to entry fields as read: getTitle gives the first token, getSubtitle
     * the second, getKey the name, getRank the score and getDetail the description.
     */
    public final String getTitle(int listIndex, int index) {
        LobbyEntry entry = getEntry(listIndex, index);
        return entry.url;
    }

    public final int getRank(int listIndex, int index) {
        LobbyEntry entry = getEntry(listIndex, index);
        return entry.score;
    }

    public final String getKey(int listIndex, int index) {
        LobbyEntry entry = getEntry(listIndex, index);
        return entry.name;
    }

    public final String getSubtitle(int listIndex, int index) {
        LobbyEntry entry = getEntry(listIndex, index);
        return entry.title;
    }

    public final String getDetail(int listIndex, int index) {
        LobbyEntry entry = getEntry(listIndex, index);
        return entry.description;
    }
}
