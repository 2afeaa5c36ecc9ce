package unnamed;

/**
 * Implements the game start-up menu.
 *
 */
public final class StartScreen extends ListMenu
{

    /**
     * Initializes the menu.
     *
     * @param ScreenWidth the screen width
     * @param ScreenHeight the screen height
     * @param small_font menu image
     * @param big_font menu image
     * @param fret menu font
     * @param kun menu font
     * @param shadow menu image
     * @param sel menu image
     * @param misc menu image
     * @param color menu image
     *
     * @return <tt>true</tt> if the initialization was successful;
     *    <tt>false</tt> otherwise
     */
    public final boolean onSelect(
        int ScreenWidth,
        int ScreenHeight,
        MenuImage small_font,
        MenuImage big_font,
        BitmapFont     fret,
        BitmapFont         kun,
        MenuImage         shadow,
        MenuImage  sel,
        MenuImage         misc,
        MenuImage  color )
    {

        /// Set initial item count
        size = 4;

        // Gives up with false if allocation fails, before any strings are read.
        if (allocate(
                true,
                false,
                false,
                false,
                true) == false)
        {
            return false;
        }

        // Strings 10 to 13 need the resource index. Without it the menu is not built.
        boolean loaded = ResourceIndex.isLoaded();


        if (!loaded)
        {
            return false;
        }

        int[] availabi = new int[4];
        availabi[0] = 20;
        availabi[1] = 4;
        availabi[2] = 2;
        availabi[3] = 1;


        // Add the items to the menu
        for (int i = 0; i < 4; ++i)
        {
            // Item i takes string 10 + i and value i.
            names[i] = ResourceIndex.getString(10 + i);
            if (!loaded)
            {
                return false;
            }
            entryValues[i] = i;
        }

        // Initializing the characteristics of the menu
        init(
            ScreenWidth,
            ScreenHeight,
            small_font,
            big_font,
            fret,
            kun,
            shadow,
            sel,
            misc,
            color,
            null,
            1 );

        GameOptions config = GameOptions.getInstance();
        // Option 5 holds the saved choice. -1 means none is saved and falls back to item 0. Any
        // other value is used as an index into names without a range check.
        index = config.getValue(5);
        if (index == -1)
        {
            index = 0;
        }
        setItem(0, 0, names[index]);
        setAlignment(18);

        return true;
    }
}
