/*
 * Keeps the game's persistent settings, high scores and season table in one shared object. It
 * reads them from the "options"/"dat" resource through ResourceTextReader and writes them back in
 * the same order. init must run first, because it sizes the season entries from the driver roster
 * before loadOptions fills them. A missing file, a false first boolean or a wrong marker makes
 * resetDefaults restore the defaults and save them. Other code reads and writes single settings by
 * numeric index through getValue and setValue, and flag 0 maps to setupDone.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameOptions
{
    /**
     * Returns the most recently constructed object, set by the instance initializer, and null if
     * none has been constructed yet.
     */
    public static GameOptions getInstance()
    {
        return instance;
    }

    /**
     * The slot count comes from DriverRoster.driverCount, so the roster must already hold its
     * drivers. Save and load both loop over this count, so a saved file only matches while the
     * driver count stays the same.
     */
    public final boolean init()
    {
        slotCount = DriverRoster.getInstance().driverCount;
        this.season.entries = new Triple[this.slotCount];
        this.season.entryCount = this.slotCount;
        if (this.season.entries == null) {
            return false;
        }
        for (int i = 0; i < this.slotCount; i++) {
            this.season.entries[i] = new Triple();
            if (this.season.entries[i] == null) {
                return false;
            }
        }
        return loadOptions();
    }

    /**
     * Only flag 0 is mapped, and any other flag is ignored here; getFlag returns false for it.
     */
    public final void setFlag(int flag, boolean state)
    {
        switch (flag) {
        case 0:
            setupDone = state;
            break;
        }
    }
    
    public final boolean getFlag(int flag)
    {
        boolean value = false;
        switch (flag) {
        case 0:
            value = setupDone;
            break;
        }
        return value;
    }
    
    /**
     * The read order must mirror saveOptions exactly: setupDone, marker 20, eight ints, 32 high
     * scores, season header, three ints per slot, then level.
     */
    private boolean loadOptions()
    {
        final ResourceTextReader fs = ResourceTextReader.getInstance();
        DataInputStream input;
        int i;
        int marker;
        input = fs.openInput("options", "dat");
        if (input == null) {
            resetDefaults();
            return true;
        }
        // The first boolean doubles as setupDone. When it is false, the rest of the file is ignored.
        setupDone = fs.readBoolean();
        if (!setupDone) {
            fs.close();
            resetDefaults();
            return true;
        }
        // The marker 20 identifies the record layout, and any other value discards the file in
        // favour of the defaults.
        marker = fs.readIntValue();
        if (marker != 20) {
            fs.close();
            resetDefaults();
            return true;
        }
        mode = fs.readIntValue();
        driverId = fs.readIntValue();
        laps = fs.readIntValue();
        score = fs.readIntValue();
        trackIndex = fs.readIntValue();
        sfxVolume = fs.readIntValue();
        musicVolume = fs.readIntValue();
        vibration = fs.readIntValue();
        for (i = 0; i < 32; i++) {
            highScores[i] = fs.readIntValue();
        }
        season.ready = fs.readBoolean();
        season.done = fs.readBoolean();
        season.racesRun = fs.readIntValue();
        season.playerDriver = fs.readIntValue();
        season.rank = fs.readIntValue();
        for (i = 0; i < slotCount; i++) {
            season.entries[i].first = fs.readIntValue();
            season.entries[i].second = fs.readIntValue();
            season.entries[i].third = fs.readIntValue();
        }
        level = fs.readIntValue();
        fs.close();
        return true;
    }
    
    /**
     * Returns false only when the output cannot be opened. Its layout is the one loadOptions
     * expects.
     */
    public final boolean saveOptions()
    {
        final ResourceTextReader fs = ResourceTextReader.getInstance();
        DataOutputStream output;
        int i;
        output = fs.openOutput("options", "dat");
        if (output == null) {
            return false;
        }
        fs.writeBoolean(setupDone);
        fs.writeInt(20);
        fs.writeInt(mode);
        fs.writeInt(driverId);
        fs.writeInt(laps);
        fs.writeInt(score);
        fs.writeInt(trackIndex);
        fs.writeInt(sfxVolume);
        fs.writeInt(musicVolume);
        fs.writeInt(vibration);
        for (i = 0; i < 32; i++) {
            fs.writeInt(highScores[i]);
        }
        fs.writeBoolean(season.ready);
        fs.writeBoolean(season.done);
        fs.writeInt(season.racesRun);
        fs.writeInt(season.playerDriver);
        fs.writeInt(season.rank);
        for (i = 0; i < slotCount; i++) {
            fs.writeInt(season.entries[i].first);
            fs.writeInt(season.entries[i].second);
            fs.writeInt(season.entries[i].third);
        }
        fs.writeInt(level);
        fs.close();
        return true;
    }
    
    /**
     * Saves at once with setupDone false, so loadOptions resets a file written here again until
     * setupDone is set and saved.
     */
    private void resetDefaults()
    {
        setupDone = false;
        mode = 0;
        // driverId -1 means no driver is stored yet, and a caller of getValue(2) can test for
        // that.
        driverId = -1;
        laps = -1;
        score = 0;
        level = 0;
        trackIndex = 0;
        sfxVolume = 127;
        musicVolume = 64;
        vibration = 1;
        for (int i = 0; i < 32; i++) {
            highScores[i] = Integer.MAX_VALUE;
        }
        resetSlots();
        this.saveOptions();
    }
    
    /**
     * Indexes 1 to 5 and 7 to 10 are mapped, and any other index such as 6 is silently ignored.
     */
    public final void setValue(int index, int value)
    {
        switch (index) {
        case 1:
            mode = value;
            return;
        case 2:
            driverId = value;
            return;
        case 3:
            trackIndex = value;
            return;
        case 4:
            laps = value;
            return;
        case 5:
            score = value;
            return;
        case 7:
            level = value;
            return;
        case 8:
            sfxVolume = value;
            return;
        case 9:
            musicVolume = value;
            return;
        case 10:
            vibration = value;
            return;
        }
    }
    
    public final int getValue(int index)
    {
        // Unmapped indexes return -1, so getValue(6) cannot be told apart from a stored -1.
        int value = -1;
        switch (index) {
        case 1:
            value = mode;
            break;
        case 2:
            value = driverId;
            break;
        case 3:
            value = trackIndex;
            break;
        case 4:
            value = laps;
            break;
        case 5:
            value = score;
            break;
        case 7:
            value = level;
            break;
        case 8:
            value = sfxVolume;
            break;
        case 9:
            value = musicVolume;
            break;
        case 10:
            value = vibration;
            break;
        }
        return value;
    }
    
    /**
     * The index must be 0 to 31, since the array has 32 entries; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public final void setHighScore(int index, int score)
    {
        highScores[index] = score;
    }
    
    public final int getHighScore(int index)
    {
        return highScores[index];
    }
    
    /**
     * Each slot i gets first = i, second = 0, third = i; for example slot 2 becomes (2, 0, 2).
     * playerDriver keeps its old value.
     */
    public final void resetSlots()
    {
        season.ready = false;
        season.done = false;
        season.racesRun = 0;
        season.rank = 0;
        for (int i = 0; i < slotCount; i++) {
            season.entries[i].first = i;
            season.entries[i].second = 0;
            season.entries[i].third = i;
        }
    }

    private boolean setupDone;
    private int mode;
    private int driverId;
    private int laps;
    private int score;
    private int level;
    private int trackIndex;
    private int sfxVolume;
    private int musicVolume;
    private int vibration;
    private int slotCount;
    private static GameOptions instance;
    /**
     * The fixed length of 32 matches the loops in loadOptions, saveOptions and resetDefaults.
     */
    private int[] highScores = new int[32];
    public TurnOrder season;

    {
        // Runs on every construction, so each new object replaces the shared instance and gets a
        // fresh season.
        instance = this;
        this.season = new TurnOrder();
    }
}
