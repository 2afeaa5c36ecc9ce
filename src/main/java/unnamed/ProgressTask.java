/*
 * Loads a button menu for the season held in GameOptions and sets option 7 to 1 on every load,
 * which LeaderboardScreen reads as its points mode. load scales the parent's progress into 0 to
 * 75, then fills the items from options.season. onConfirm writes the chosen rank and driver back
 * into that same Scoring object.
 */
package unnamed;

public final class ProgressTask extends ButtonMenuScreen
{
    private int parentProgress;

    public final int load(final GameView screen, final int previousId, final int arg, final int progress)
    {
        final GameOptions options = GameOptions.getInstance();
        options.setValue(7, 1);
        final PitStopMessage message = PitStopMessage.getInstance();
        int result = progress;
        if (progress == 0)
        {
            this.parentProgress = 0;
        }
        if (result < 75)
        {
            this.parentProgress = super.load(screen, previousId, arg, this.parentProgress);
            if (this.parentProgress == -1)
            {
                return -1;
            }
            // A parent at 40 gives 75 * 40 / 100 = 30; a finished parent is pinned to exactly 75.
            result = TrigTable.toInt(TrigTable.mulFix(TrigTable.toFixed(75), TrigTable.divFix(TrigTable.toFixed(this.parentProgress), TrigTable.toFixed(100))));
            if (this.parentProgress == 100)
            {
                result = 75;
            }
        }
        else
        {
            if (!ResourceIndex.isLoaded())
            {
                return -1;
            }
            this.hintText = ResourceIndex.getString(3);
            if (this.hintText == null)
            {
                return -1;
            }
            // Item 1 is always disabled. When the season is ready, items 0 and 3 are also locked
            // to show its driver and rank, and item 2 is selected.
            this.items[1].disabled = true;
            this.selectedIndex = 0;
            final Scoring season = options.season;
            if (season.ready)
            {
                this.items[0].disabled = true;
                // A rank outside 0 to 2 leaves item 3 at its current index.
                switch (season.rank)
                {
                    case 0:
                        this.items[3].setSelectedIndex(0);
                        break;
                    case 1:
                        this.items[3].setSelectedIndex(1);
                        break;
                    case 2:
                        this.items[3].setSelectedIndex(2);
                        break;
                }
                this.items[3].disabled = true;
                this.selectedIndex = 2;
                this.items[0].setSelectedIndex(season.playerDriver);
                this.items[0].setActive(true);
                this.selectedIndex = 2;
                this.items[2].setActive(true);
            }
            result = 100;
        }
        message.advanceDots(result);
        message.drawMessage();
        return result;
    }

    /**
     * Marks the season complete, copies item 3's value into rank only when it is 0, 1 or 2, and
     * sets the player driver from item 0.
     */
    public final void onConfirm()
    {
        final GameOptions options = GameOptions.getInstance();
        final Scoring season = options.season;
        season.markComplete();
        switch (this.items[3].getValue())
        {
            case 0:
                season.rank = 0;
                break;
            case 1:
                season.rank = 1;
                break;
            case 2:
                season.rank = 2;
                break;
        }
        season.setPlayerDriver(this.items[0].getValue());
    }
}
