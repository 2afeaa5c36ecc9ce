/*
 * Fills a list menu with one entry per driver in the DriverRoster singleton, giving each a text
 * label, an icon image and a sprite, then selects the entry stored in GameOptions. onSelect must
 * run before placeCar, getDriverDescription or getDriverSubtitle, because those read carSprites or
 * the roster at the inherited index that onSelect sets.
 */
package unnamed;

public final class CarSelectMenu extends ListMenu {
    public SpriteAnimator[] carSprites;

    @Override
    public final boolean onSelect(int x, int y, MenuImage titleBanner, MenuImage helpBanner, BitmapFont helpFont, BitmapFont selectedFont, MenuImage arrowUp, MenuImage arrowDown, MenuImage arrowLeft, MenuImage arrowRight) {
        ResourceTextReader loader = ResourceTextReader.getInstance();
        Renderer rc = RenderContext.getCurrent();
        DriverRoster roster = DriverRoster.getInstance();
        // The driver count becomes the list size before allocate, so the inherited arrays fit the
        // roster; a false result ends setup with false.
        super.size = roster.driverCount;
        if (!allocate(true, false, false, true, false)) {
            return false;
        }
        ByteBuilder rankBuf = new ByteBuilder(64);
        this.carSprites = new SpriteAnimator[super.size];
        if (this.carSprites == null) {
            return false;
        }
        for (int i = 0; i < super.size; i++) {
            CharacterStats driver = roster.getDriver(i);
            String rank = driver.shortName;
            String name = driver.name;
            rank.length();
            name.length();
            rankBuf.clear();
            // Builds the label '#', short name, space, full name, so short name 7 and name Driver
            // give "#7 Driver".
            rankBuf.append('#');
            rankBuf.append(rank);
            rankBuf.append(' ');
            rankBuf.append(name);
            this.names[i] = rankBuf.toString();
            // An icon that fails to load returns false at once, leaving later entries unfilled.
            icons[i] = rc.loadImage(loader, driver.iconName);
            if (icons[i] == null) {
                return false;
            }
            this.carSprites[i] = new SpriteAnimator();
            if (this.carSprites[i] == null) {
                return false;
            }
            this.carSprites[i].loadSprite(driver.code, loader, rc);
            if (this.carSprites[i] == null) {
                return false;
            }
            // Each sprite starts on frame 5, which placeCar later paints.
            this.carSprites[i].frameIndex = 5;
        }
        init(x, y, titleBanner, helpBanner, helpFont, selectedFont, arrowUp, arrowDown, arrowLeft, arrowRight, null, 1);
        GameOptions opts = GameOptions.getInstance();
        Scoring scoring = opts.season;
        int savedIndex = 0;
        // Option 7 chooses the source of the starting entry: 0 reads option 2, 1 takes the
        // season's player driver, and any other value keeps 0.
        switch (opts.getValue(7)) {
            case 0:
                savedIndex = opts.getValue(2);
                break;
            case 1:
                savedIndex = scoring.playerDriver;
                break;
        }
        // A stored -1 falls back to the first entry.
        if (savedIndex == -1) {
            savedIndex = 0;
        }
        index = savedIndex;
        setItem(0, 0, this.names[index]);
        setAlignment(18);
        return true;
    }

    public final void placeCar(int x, int y) {
        SpriteAnimator sprite = this.carSprites[index];
        int w = sprite.getFrameWidth();
        int h = sprite.getFrameHeight();
        // Adds half the frame size to x and y, so a 40 by 30 frame placed at (10, 20) goes to (30,
        // 35).
        sprite.setPosition(x + (w >> 1), y + (h >> 1));
        sprite.paintFrame();
    }

    public final String getDriverDescription() {
        DriverRoster roster = DriverRoster.getInstance();
        CharacterStats driver = roster.getDriver(index);
        return driver.description;
    }

    public final String getDriverSubtitle() {
        DriverRoster roster = DriverRoster.getInstance();
        CharacterStats driver = roster.getDriver(index);
        return driver.subtitle;
    }
}
