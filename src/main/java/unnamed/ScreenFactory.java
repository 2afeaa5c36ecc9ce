package unnamed;

/**
 * Factory for creating Component and CarController instances by ID.
 */
public final class ScreenFactory
{
    /**
     * Returns the number of screen type IDs.
     *
     * @return screen type count (26)
     */
    public final int getTypeCount()
    {
        // Screen IDs run 0 to 25, but createScreen has no case for 7 or 14.
        return 26;
    }

    /**
     * Returns how many screens the stack can hold.
     *
     * @return stack capacity (8)
     */
    public final int getStackCapacity()
    {
        return 8;
    }

    /**
     * Creates a screen (CarController) instance by ID.
     *
     * @param id screen identifier
     *
     * @return new screen instance, or null if ID unknown
     */
    public final CarController createScreen(final int id)
    {
        CarController ret = null;
        // IDs 7, 14 and anything outside 0 to 25 return null, so callers must check the result.
        switch (id)
        {
            case 0:
                ret = new MainMenuScreen();
                break;
            case 1:
                ret = new SplashScreen();
                break;
            case 2:
                ret = new RaceScreen();
                break;
            case 3:
                ret = new IntroScreen();
                break;
            case 4:
                ret = new LeaderboardScreen();
                break;
            case 5:
                ret = new PitStopScreen();
                break;
            case 6:
                ret = new ButtonScreen();
                break;
            case 8:
                ret = new SprintMenu();
                break;
            case 9:
                ret = new ChaseMenuScreen();
                break;
            case 10:
                ret = new ProgressTask();
                break;
            case 11:
                ret = new PostScoreScreen();
                break;
            case 12:
                ret = new TutorialScreen();
                break;
            case 13:
                ret = new MoreGamesAction();
                break;
            case 15:
                ret = new OptionsMenu();
                break;
            case 16:
                ret = new HelpScreen();
                break;
            case 17:
                ret = new TextReaderScreen();
                break;
            case 18:
                ret = new GameScreen();
                break;
            case 19:
                ret = new AboutScreen();
                break;
            case 20:
                ret = new ServerLoginScreen();
                break;
            case 21:
                ret = new WelcomeBackScreen();
                break;
            case 22:
                ret = new AccountCreationScreen();
                break;
            case 23:
                ret = new RecommendScreen();
                break;
            case 24:
                ret = new RaceLeadersScreen();
                break;
            case 25:
                ret = new RatingScreen();
                break;
        }
        return ret;
    }

    /**
     * Creates a component (Component) instance by ID.
     *
     * @param id component identifier
     *
     * @return new component instance, or null if ID unknown
     */
    public final Component createPanel(final int id)
    {
        Component ret = null;
        // Only IDs 4, 14 and 17 produce a panel; every other ID returns null. LeaderboardScreen
        // casts menu item 4 to DriverList.
        switch (id)
        {
            case 4:
                ret = new DriverList();
                break;
            case 14:
                ret = new MenuScreen();
                break;
            case 17:
                ret = new LocalizedText();
                break;
        }
        return ret;
    }
}
