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
     * @param x the item x position
     * @param y the item y position
     * @param buttonImage menu image
     * @param selectedButtonImage menu image
     * @param font menu font
     * @param selectedFont menu font
     * @param leftArrowSprite menu image
     * @param leftArrowSelSprite menu image
     * @param rightArrowSprite menu image
     * @param rightArrowSelSprite menu image
     *
     * @return <tt>true</tt> if the initialization was successful;
     *    <tt>false</tt> otherwise
     */
    public final boolean onSelect(
        int x,
        int y,
        MenuImage buttonImage,
        MenuImage selectedButtonImage,
        BitmapFont     font,
        BitmapFont         selectedFont,
        MenuImage         leftArrowSprite,
        MenuImage  leftArrowSelSprite,
        MenuImage         rightArrowSprite,
        MenuImage  rightArrowSelSprite )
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
            x,
            y,
            buttonImage,
            selectedButtonImage,
            font,
            selectedFont,
            leftArrowSprite,
            leftArrowSelSprite,
            rightArrowSprite,
            rightArrowSelSprite,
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
