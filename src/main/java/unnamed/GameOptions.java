package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Singleton set by the instance initializer; holds the settings that are saved to and loaded from
 * "options.dat".
 */
public final class GameOptions
{
    public static GameOptions getInstance()
    {
        return instance;
    }

    /**
     * Must run after DriverRoster is ready, because the slot count comes from its driverCount.
     * Returns what loadOptions returns.
     */
    public final boolean init()
    {
        slotCount = DriverRoster.getInstance().driverCount;
        this.settings.entries = new Triple[this.slotCount];
        this.settings.entryCount = this.slotCount;
        if (this.settings.entries == null) {
            return false;
        }
        for (int i = 0; i < this.slotCount; i++) {
            this.settings.entries[i] = new Triple();
            if (this.settings.entries[i] == null) {
                return false;
            }
        }
        return loadOptions();
    }

    public final void setFlag(int flag, boolean state)
    {
        switch (flag) {
        case 0:
            musicOn = state;
            break;
        }
    }
    
    public final boolean getFlag(int flag)
    {
        boolean value = false;
        switch (flag) {
        case 0:
            value = musicOn;
            break;
        }
        return value;
    }
    
    /**
     * The read order must match saveOptions field for field. A missing file, a false first boolean
     * or a wrong marker all restore the defaults, which also rewrites the file. Always returns
     * true.
     */
    private boolean loadOptions()
    {
        final ResourceTextReader fs = ResourceTextReader.getInstance();
        DataInputStream input;
        int i;
        int data;
        input = fs.openInput("options", "dat");
        if (input == null) {
            resetDefaults();
            return true;
        }
        // The first boolean doubles as musicOn. When it is false, the rest of the file is ignored.
        musicOn = fs.readBoolean();
        if (!musicOn) {
            fs.flushOutput();
            resetDefaults();
            return true;
        }
        data = fs.readIntValue();
        // 20 is the constant saveOptions writes second; any other value discards the file.
        if (data != 20) {
            fs.flushOutput();
            resetDefaults();
            return true;
        }
        mode = fs.readIntValue();
        difficulty = fs.readIntValue();
        lives = fs.readIntValue();
        score = fs.readIntValue();
        speed = fs.readIntValue();
        volume = fs.readIntValue();
        brightness = fs.readIntValue();
        controls = fs.readIntValue();
        for (i = 0; i < 32; i++) {
            highScores[i] = fs.readIntValue();
        }
        settings.ready = fs.readBoolean();
        settings.done = fs.readBoolean();
        settings.racesRun = fs.readIntValue();
        settings.playerDriver = fs.readIntValue();
        settings.rank = fs.readIntValue();
        // The slot count is taken from the current roster, so a file written with a different
        // driverCount is read out of step from here on.
        for (i = 0; i < slotCount; i++) {
            settings.entries[i].first = fs.readIntValue();
            settings.entries[i].second = fs.readIntValue();
            settings.entries[i].third = fs.readIntValue();
        }
        level = fs.readIntValue();
        fs.flushOutput();
        return true;
    }
    
    /**
     * Writes 3 booleans and 45 + 3 * slotCount ints; with 4 slots that is 57 ints. Returns false
     * only when the output cannot be opened.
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
        fs.writeBoolean(musicOn);
        fs.writeInt(20);
        fs.writeInt(mode);
        fs.writeInt(difficulty);
        fs.writeInt(lives);
        fs.writeInt(score);
        fs.writeInt(speed);
        fs.writeInt(volume);
        fs.writeInt(brightness);
        fs.writeInt(controls);
        for (i = 0; i < 32; i++) {
            fs.writeInt(highScores[i]);
        }
        fs.writeBoolean(settings.ready);
        fs.writeBoolean(settings.done);
        fs.writeInt(settings.racesRun);
        fs.writeInt(settings.playerDriver);
        fs.writeInt(settings.rank);
        for (i = 0; i < slotCount; i++) {
            fs.writeInt(settings.entries[i].first);
            fs.writeInt(settings.entries[i].second);
            fs.writeInt(settings.entries[i].third);
        }
        fs.writeInt(level);
        fs.flushOutput();
        return true;
    }
    
    /**
     * Saves at once with musicOn false, so loadOptions resets a file written here again until
     * musicOn is set and saved.
     */
    private void resetDefaults()
    {
        musicOn = false;
        mode = 0;
        // -1 is the value GameSession.resume tests through getValue(2) to start a new game.
        difficulty = -1;
        lives = -1;
        score = 0;
        level = 0;
        speed = 0;
        volume = 127;
        brightness = 64;
        controls = 1;
        for (int i = 0; i < 32; i++) {
            // Every entry starts at Integer.MAX_VALUE.
            highScores[i] = 2147483647;
        }
        resetSlots();
        this.saveOptions();
    }
    
    /**
     * Valid indices are 1-5 and 7-10; any other index, including 6, is silently ignored.
     */
    public final void setValue(int index, int value)
    {
        switch (index) {
        case 1:
            mode = value;
            return;
        case 2:
            difficulty = value;
            return;
        case 3:
            speed = value;
            return;
        case 4:
            lives = value;
            return;
        case 5:
            score = value;
            return;
        case 7:
            level = value;
            return;
        case 8:
            volume = value;
            return;
        case 9:
            brightness = value;
            return;
        case 10:
            controls = value;
            return;
        }
    }
    
    /**
     * Unknown indices return -1, which cannot be told apart from a stored -1.
     */
    public final int getValue(int index)
    {
        int value = -1;
        switch (index) {
        case 1:
            value = mode;
            break;
        case 2:
            value = difficulty;
            break;
        case 3:
            value = speed;
            break;
        case 4:
            value = lives;
            break;
        case 5:
            value = score;
            break;
        case 7:
            value = level;
            break;
        case 8:
            value = volume;
            break;
        case 9:
            value = brightness;
            break;
        case 10:
            value = controls;
            break;
        }
        return value;
    }
    
    /**
     * No range check: index must be 0-31.
     */
    public final void setHighScore(int index, int score)
    {
        highScores[index] = score;
    }
    
    public final int getHighScore(int index)
    {
        return highScores[index];
    }
    
    public final void resetSlots()
    {
        settings.ready = false;
        settings.done = false;
        settings.racesRun = 0;
        settings.rank = 0;
        // Slot i gets first and third equal to i.
        for (int i = 0; i < slotCount; i++) {
            settings.entries[i].first = i;
            settings.entries[i].second = 0;
            settings.entries[i].third = i;
        }
    }

    private boolean musicOn;
    private int mode;
    private int difficulty;
    private int lives;
    private int score;
    private int level;
    private int speed;
    private int volume;
    private int brightness;
    private int controls;
    private int slotCount;
    private static GameOptions instance;
    private int[] highScores = new int[32];
    public TurnOrder settings;

    {
        // Every construction replaces the shared instance.
        instance = this;
        this.settings = new TurnOrder();
    }
}
