package unnamed;

public class Scoring
{
    public boolean ready;
    public boolean done;
    public int racesRun;
    public int playerDriver;
    public int rank;
    public int entryCount;
    public Triple[] entries;
    
    /**
     * rank, entryCount and entries are left untouched.
     */
    public void reset() {
        this.ready = false;
        this.done = false;
        this.racesRun = 0;
        this.playerDriver = 0;
    }
    
    /**
     * n is a zero-based place: 180, 170, then 165 to 150 for places 2-5, 146 to 130 for 6-10, and
     * 3 less per place after that. lapsLed[n] above 0 adds 5, and lapsLed[n] equal to mostLapsLed adds
     * another 5. For example, n 3 with lapsLed[3] equal to a positive mostLapsLed gives 170.
     */
    public static int computePoints(int n, final DriverList list) {
        int basePoints = 0;
        if (n == 0) {
            basePoints = 180;
        }
        else if (n == 1) {
            basePoints = 170;
        }
        else if (n > 1 && n < 6) {
            basePoints = 170 - (n - 1) * 5;
        }
        else if (n > 5 && n < 11) {
            basePoints = 150 - (n - 5) * 4;
        }
        else {
            basePoints = 130 - (n - 10) * 3;
        }
        int points = basePoints;
        if (list.lapsLed[n] > 0) {
            points = basePoints + 5;
        }
        if (list.lapsLed[n] == list.mostLapsLed) {
            points += 5;
        }
        return points;
    }
    
    /**
     * third below 9 maps to 5050 - 5*third (0 gives 5050, 8 gives 5010); 9 maps to 5000, and
     * anything higher to 2000.
     */
    public final void assignEntryValues() {
        for (int i = 0; i < this.entryCount; ++i) {
            int value;
            int slot;
            Triple entry;
            if ((slot = this.entries[i].third) < 9) {
                entry = this.entries[i];
                value = 5050 - slot * 5;
            }
            else if (slot == 9) {
                entry = this.entries[i];
                value = 5000;
            }
            else {
                entry = this.entries[i];
                value = 2000;
            }
            entry.second = value;
        }
    }
    
    public void finish() {
    }
    
    public void setPlayerDriver(final int playerDriver) {
        this.playerDriver = playerDriver;
    }
    
    /**
     * The playerDriver is read from option 2 of GameOptions.
     */
    public final void markComplete() {
        this.ready = true;
        this.playerDriver = GameOptions.getInstance().getValue(2);
    }
}
