/*
 * Loads the menu's shared sprites in two stages so a caller can spread the work over several calls
 * and show progress between them. loadImages reads loadStage, loads that stage's images through
 * the current renderer and resource text reader, then advances the stage and returns it. The
 * caller keeps calling until it sees 100, or stops on -1.
 */
package unnamed;

public final class MenuScreen extends Component
{
    public boolean loaded;
    public int loadStage;
    public MenuImage titleSprite;
    public MenuImage menubarSprite;
    public MenuImage softkeyBarSprite;
    public MenuImage buttonSprite;
    public MenuImage buttonSelSprite;
    public MenuImage backgroundSprite;
    public MenuImage leftArrowSprite;
    public MenuImage selectedLeftArrowSprite;
    public MenuImage rightArrowSprite;
    public MenuImage selectedRightArrowSprite;

    public MenuScreen()
    {
        loaded = false;
        loadStage = 0;
    }

    /**
     * Returns 50 after the first stage and 100 after the second. Later calls match no case and
     * keep returning 100 without reloading. A missing image returns -1 and leaves loadStage
     * unchanged, so the next call repeats that whole stage, including images it already loaded.
     */
    public final int loadImages()
    {
        Renderer renderer = RenderContext.getCurrent();
        ResourceTextReader textReader = ResourceTextReader.getInstance();
        switch (loadStage)
        {
            case 0:
                titleSprite = renderer.loadImage(textReader, "title");
                if (titleSprite == null)
                    return -1;
                menubarSprite = renderer.loadImage(textReader, "menubar");
                if (menubarSprite == null)
                    return -1;
                softkeyBarSprite = renderer.loadImage(textReader, "menubar");
                if (softkeyBarSprite == null)
                    return -1;
                // Returned below as the stage the next call will run.
                loadStage = 50;
                break;
            case 50:
                buttonSprite = renderer.loadImage(textReader, "button");
                if (buttonSprite == null)
                    return -1;
                buttonSelSprite = renderer.loadImage(textReader, "btn_sel");
                if (buttonSelSprite == null)
                    return -1;
                backgroundSprite = renderer.loadImage(textReader, "bkgtile");
                if (backgroundSprite == null)
                    return -1;
                leftArrowSprite = renderer.loadImage(textReader, "arr_lf03");
                if (leftArrowSprite == null)
                    return -1;
                selectedLeftArrowSprite = renderer.loadImage(textReader, "arr_lf02");
                if (selectedLeftArrowSprite == null)
                    return -1;
                rightArrowSprite = renderer.loadImage(textReader, "arr_rt03");
                if (rightArrowSprite == null)
                    return -1;
                selectedRightArrowSprite = renderer.loadImage(textReader, "arr_rt02");
                if (selectedRightArrowSprite == null)
                    return -1;
                loadStage = 100;
                break;
        }
        return loadStage;
    }
}
