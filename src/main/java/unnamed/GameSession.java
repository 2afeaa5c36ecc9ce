package unnamed;

public final class GameSession
{
    /**
     * trackIndex is the random value modulo the schedule count; a count of 0 throws ArithmeticException.
     * trackIndex is stored as value 3.
     */
    private void initNew()
    {
        // get options instance
        final GameOptions prefs = GameOptions.getInstance();
        // pick a random driver
        playerDriver = DriverRoster.getInstance().pickRandomDriver();
        // choose a random value below the schedule count
        RaceSchedule schedule = RaceSchedule.getInstance();
        int trackCount = schedule.getCount(0);
        this.trackIndex = RandomUtil.nextRandomInt();
        this.trackIndex %= trackCount;
        this.scheduleList = 0;
        prefs.setValue(3, this.trackIndex);
        // set initial values
        raceLaps = 8;
        bestScore = 0;
    } // end of initNew()
    
    public final void resume()
    {
        // get options instance
        final GameOptions prefs = GameOptions.getInstance();
        // get roster instance
        final DriverRoster roster = DriverRoster.getInstance();
        // get ID of last used driver, or -1 if none was recorded yet
        int driverId = prefs.getValue(2);
        // -1 is the default that resetDefaults stores for value 2.
        if (driverId == -1) {
            // initialize values for new game
            this.initNew();
            return;
        }
        // restore the last used driver
        playerDriver = roster.getDriver(driverId);
        // restore stored values
        raceLaps = prefs.getValue(4);
        bestScore = 0;
        this.scheduleList = prefs.getValue(7);
        this.trackIndex = prefs.getValue(3);
    } // end of resume()
    
    public static int raceLaps;
    public static int bestScore;
    public static CharacterStats playerDriver;
    public int scheduleList;
    public int trackIndex;
}
