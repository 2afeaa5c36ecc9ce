/*
 * Runs a three-row pit stop menu on top of ItemMenu. Row 0 lowers the car's three damage values,
 * row 1 restores tire life for one pair or all four tires, and row 2 adds fuel. load is called
 * repeatedly, running one stage per call and drawing the shared PitStopMessage each time, until it
 * returns 100; stage 90 reads the player car and builds the rows. As selections change,
 * acceptInput stores a fixed-point time per row, and paint previews the chosen effect on the car
 * along with the longest time. A confirming key applies the choices to the car, then advances the
 * race by the scaled stop time.
 */
package unnamed;

/**
 * Pit stop options menu.
 */
public final class PitStopScreen extends ItemMenu {

    // Tire heat reduction thresholds
    private static final int TIRE_LIGHT = 16384;      // Light reduction
    /**
     * In 16.16 fixed point these are 0.25, 0.5 and 1.0. TIRE_COOL also serves as full tire life
     * and full fuel.
     */
    private static final int TIRE_HEAVY = 32768;      // Heavy reduction
    private static final int TIRE_COOL = 65536;       // Full cool down
    // Pit stop time values (fixed-point)
    public static final int STOP_SHORT = TrigTable.toFixed(3);
    /**
     * acceptInput maps row selections to these values. STOP_SHORT and STOP_MEDIUM are both 3.0.
     */
    public static final int STOP_LONG = TrigTable.toFixed(6);
    public static final int STOP_MEDIUM = TrigTable.toFixed(3);
    public static final int STOP_FAST = TrigTable.toFixed(5);
    public static final int STOP_SLOW = TrigTable.toFixed(12);
    public static final int STOP_MAX = TrigTable.toFixed(20);

    /**
     * scene is set in load stage 50, and race and playerCar in stage 90. paint, acceptInput and
     * the apply methods read them, so they rely on loading having passed stage 90.
     */
    private GameScreen2 scene;
    private RaceControl race;
    private Racer playerCar;

    // Pit stop time per option row (fixed-point)
    public int[] rowTimes = new int[4];

    // UI Resources
    public MenuImage pitBackground;
    public MenuImage infoBar;
    public MenuImage pitCar;
    public MenuImage pitCarBackground;
    public MenuImage tireGreen;
    public MenuImage tireRed;
    public MenuImage fuelIcon;
    public MenuImage fuelOverlay;
    public MenuImage tireMarker;
    public MenuImage[][] wheelSprites = new MenuImage[4][4];
    public BitmapFont font;
    public ByteBuilder textBuffer;
    public String titleText;
    public String unitText;

    /**
     * Holds the percentage returned by the base menu's load, carried between calls while the stage
     * is below 50.
     */
    public int baseProgress;
    /**
     * Holds the highest of the car's three damage values at load time, which sets how many options
     * row 0 has.
     */
    public int maxLapHeat;
    /**
     * Holds the rider's multiplier in fixed point. applyPitTime scales the stop time by 1 +
     * timeFactor.
     */
    public int timeFactor;
    /**
     * A value of 3 means the single-pair tire option services tires 0 and 2; a value of 1 means
     * tires 1 and 3.
     */
    public int carSide;
    /**
     * Holds the sprite column (0 to 3) for each side. It is recomputed on every paint while row 0
     * is selected.
     */
    public int[] wheelLevels = new int[4];
    public Bounds pitRect = new Bounds();

    public PitStopScreen() {
        new Vec2();
    }

    /**
     * Loads the screen in stages. Returns the next stage, 100 when done, or -1 on failure.
     */
    public final int load(GameView view, int x, int y, int step) {
        // The shared message must already be initialized, because every call ends by drawing it.
        PitStopMessage message = PitStopMessage.getInstance();
        int next = step;
        // Stage 0 restarts the base menu's own percentage, so it loads from the beginning.
        if (step == 0) {
            this.baseProgress = 0;
        }
        if (next < 50) {
            // The base menu reports a percentage, mapped onto stages 0..50
            this.baseProgress = super.load(view, x, y, this.baseProgress);
            if (this.baseProgress == -1) {
                return -1;
            }
            // Scales the base percentage onto stages 0 to 50. For example, 50% gives ratio 32768
            // (0.5) and next = 25.
            int ratio = TrigTable.divFix(TrigTable.toFixed(this.baseProgress), TrigTable.toFixed(100));
            next = TrigTable.toInt(TrigTable.mulFix(TrigTable.toFixed(50), ratio));
            // Forcing 50 here guarantees the next call enters the stage switch, even if the scaled
            // value rounds below 50.
            if (this.baseProgress == 100) {
                next = 50;
            }
        } else {
            StringBuffer buffer = new StringBuffer();
            // Each call runs one stage and returns the next stage: 50, 60, 70, 80, 90, then 100.
            // Any other value, including 100, falls to default and is returned unchanged.
            switch (next) {
                case 50:
                    // Later stages reach the loader and string table through scene, so this stage
                    // must run first.
                    this.scene = (GameScreen2) view;
                    this.scene.screenInfo.resetFlags();
                    this.font = this.scene.smallWhiteFont;
                    this.pitBackground = this.scene.screenRenderer.loadImage(this.scene.resourceReader, "pitbg");
                    this.infoBar = this.scene.screenRenderer.loadImage(this.scene.resourceReader, "infobar");
                    next = 60;
                    break;
                case 60:
                    this.pitCar = this.scene.screenRenderer.loadImage(this.scene.resourceReader, "pit_car");
                    this.pitCarBackground = this.scene.screenRenderer.loadImage(this.scene.resourceReader, "pitcarbg");
                    next = 70;
                    break;
                case 70:
                    this.tireGreen = this.scene.screenRenderer.loadImage(this.scene.resourceReader, "tiregr01");
                    this.tireRed = this.scene.screenRenderer.loadImage(this.scene.resourceReader, "tirerd01");
                    next = 80;
                    break;
                case 80:
                    this.fuelIcon = this.scene.screenRenderer.loadImage(this.scene.resourceReader, "fuel01");
                    this.fuelOverlay = this.scene.screenRenderer.loadImage(this.scene.resourceReader, "fuel02");
                    // Rows are front 0, right 1, rear 2, left 3. Column i holds suffix 0(i+1),
                    // indexed by wheelLevels 0 to 3.
                    for (int i = 0; i < 4; i++) {
                        buffer.setLength(0);
                        buffer.append("front0").append(i + 1);
                        this.wheelSprites[0][i] = this.scene.screenRenderer.loadImage(this.scene.resourceReader, buffer.toString());
                        buffer.setLength(0);
                        buffer.append("left0").append(i + 1);
                        this.wheelSprites[3][i] = this.scene.screenRenderer.loadImage(this.scene.resourceReader, buffer.toString());
                        buffer.setLength(0);
                        buffer.append("right0").append(i + 1);
                        this.wheelSprites[1][i] = this.scene.screenRenderer.loadImage(this.scene.resourceReader, buffer.toString());
                        buffer.setLength(0);
                        buffer.append("rear0").append(i + 1);
                        this.wheelSprites[2][i] = this.scene.screenRenderer.loadImage(this.scene.resourceReader, buffer.toString());
                    }
                    this.tireMarker = this.scene.screenRenderer.loadImage(this.scene.resourceReader, "tiremkr");
                    next = 90;
                    break;
                case 90: {
                    ResourceIndex strings = this.scene.stringTable;
                    this.hintText = null;
                    this.setLabelIds(47, -1, strings);
                    this.titleText = ResourceIndex.getString(44);
                    this.unitText = ResourceIndex.getString(46);
                    this.textBuffer = new ByteBuilder(24);
                    // The race comes from the screen with id 2, and the player car is read from
                    // that race.
                    this.race = ((RaceScreen) this.scene.sceneManager.getScreenById(2)).race;
                    this.playerCar = this.race.playerCar;
                    this.playerCar.resetRound();
                    this.timeFactor = this.playerCar.rider.getPriceMultiplier();
                    // Clears the previous selections' times so that the time shown starts at the
                    // base value.
                    for (int i = 0; i < 4; i++) {
                        this.rowTimes[i] = 0;
                    }
                    this.maxLapHeat = 0;
                    // maxLapHeat is the highest of the three damage values and decides how many
                    // options row 0 offers.
                    for (int i = 0; i < 3; i++) {
                        this.maxLapHeat = Math.max(this.maxLapHeat, this.playerCar.getDamage(i));
                    }
                    // This needs maxLapHeat and the images from stages 50 and 60, so it must stay
                    // after both.
                    this.layoutPanels(strings);
                    // Choose which tire pair the single-pair option services
                    if ((this.playerCar.getTireLife(0) + this.playerCar.getTireLife(2) >> 1)
                            < (this.playerCar.getTireLife(1) + this.playerCar.getTireLife(3) >> 1)) {
                        this.carSide = 3;
                    } else {
                        this.carSide = 1;
                    }
                    next = 100;
                    break;
                }
                default:
                    break;
            }
        }
        // Every call, whatever the stage, clears the screen, steps the dots and redraws the
        // message box.
        message.advanceDots(next);
        message.drawMessage();
        return next;
    }

    /**
     * Releases every image loaded in stages 50 to 80, after the base menu's images.
     */
    public final void reset() {
        super.reset();
        Renderer gfx = RenderContext.getCurrent();
        gfx.unloadImage(this.pitBackground);
        gfx.unloadImage(this.infoBar);
        gfx.unloadImage(this.pitCar);
        gfx.unloadImage(this.pitCarBackground);
        gfx.unloadImage(this.fuelIcon);
        gfx.unloadImage(this.fuelOverlay);
        gfx.unloadImage(this.tireMarker);
        gfx.unloadImage(this.tireGreen);
        gfx.unloadImage(this.tireRed);
        // Unloads all sixteen wheel sprites built in stage 80.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                gfx.unloadImage(this.wheelSprites[i][j]);
            }
        }
    }

    /**
     * Paint a tire at specified position
     */
    private void drawTire(int x, int y, boolean highlight, int heat) {
        Renderer gfx = RenderContext.getCurrent();
        // The green tire is drawn first. The red part and the marker are then centred on it.
        gfx.drawImage(x, y, tireGreen);
        if (heat >= 0) {
            // The red width is (1.0 − heat) times the red image width. For example, heat 49152
            // (0.75) with a 40 px image draws the left 10 px. Full life (65536) draws no red, and
            // a negative heat skips the overlay entirely.
            int widthPx = TrigTable.toInt(TrigTable.mulFix(65536 - heat, TrigTable.toFixed(tireRed.getWidth())));
            gfx.drawImageRegion(x + (tireGreen.getWidth() - tireRed.getWidth() >> 1), y + (tireGreen.getHeight() - tireRed.getHeight() >> 1), tireRed, 0, 0, widthPx, tireRed.getHeight());
        }
        if (highlight) {
            gfx.drawImage(x + (tireGreen.getWidth() - this.tireMarker.getWidth() >> 1), y + (tireGreen.getHeight() - this.tireMarker.getHeight() >> 1), this.tireMarker);
        }
    }

    public final void suspend() {
    }

    public final void update() {
        super.update();
    }

    /**
     * Apply tire cooling and nitro refill from menu selections.
     */
    private void applyTireChoices() {
        // Cool all tires
        int coolAmount = 0;
        // Selection 0 leaves coolAmount at 0, so the damage values are left alone.
        switch (getSelectionState(0)) {
            case 1:
                coolAmount = TIRE_LIGHT;
                break;
            case 2:
                coolAmount = TIRE_HEAVY;
                break;
            case 3:
                coolAmount = TIRE_COOL;
                break;
        }
        if (coolAmount > 0) {
            for (int i = 0; i < 3; i++) {
                int heat = this.playerCar.getDamage(i);
                int amount = coolAmount;
                // For damage at or above 1.0, the excess over 65535 is added to the reduction, so
                // the result matches paint's capped preview. With subtraction, damage 70000 and
                // the light option give an amount of 20849, leaving 49151, which equals 65535 −
                // 16384.
                if (heat >= TIRE_COOL) {
                    amount += heat - 65535;
                }
                this.playerCar.reduceDamage(i, amount);
            }
        }

        // Cool specific tires
        switch (getSelectionState(1)) {
            case 1:
                if (this.carSide == 3) {
                    this.playerCar.setTireLife(0, TIRE_COOL);
                    this.playerCar.setTireLife(2, TIRE_COOL);
                } else {
                    this.playerCar.setTireLife(1, TIRE_COOL);
                    this.playerCar.setTireLife(3, TIRE_COOL);
                }
                break;
            case 2:
                this.playerCar.setTireLife(0, TIRE_COOL);
                this.playerCar.setTireLife(2, TIRE_COOL);
                this.playerCar.setTireLife(1, TIRE_COOL);
                this.playerCar.setTireLife(3, TIRE_COOL);
                break;
        }

        // Refill nitro
        switch (getSelectionState(2)) {
            case 1:
                this.playerCar.addFuel(16384);
                break;
            case 2:
                this.playerCar.fuel = TIRE_COOL;
                break;
        }
    }

    /**
     * Lays out the three pit stop option rows.
     */
    private void layoutPanels(ResourceIndex strings) {
        // Builds three rows, with the first row selected.
        this.itemCount = 3;  // 3 menu categories
        this.selectedIndex = 0;
        this.items = new SelectorWidget[this.itemCount];

        // Each row is given an x just left of the screen and an x centred on the canvas. Their
        // start times come from frameTimer.totalTime, staggered by 100 per row.
        int farX = (-this.buttonImage.getWidth()) - 1;
        int nearX = this.canvasWidth - this.buttonImage.getWidth() >> 1;
        int itemSpacing = this.buttonImage.getHeight() + 2;
        int slideStart = 0 + scene.frameTimer.totalTime;
        // Centres the three rows in the height left after the car, info bar, softkey bar and two
        // background tiles. The final shift halves the whole expression. Example: height 320, car
        // 60, info bar 20, softkey 20, tile 30 and spacing 30 give (159 − 90) >> 1 = 34.
        int yStart = (this.scene.screenRenderer.getHeight() - this.pitCar.getHeight() - 1 - this.infoBar.getHeight() - softkeyBar.getHeight() - this.pitCarBackground.getHeight() * 2) - itemSpacing * this.itemCount >> 1;
        int nextY = yStart + itemSpacing;
        int nextSlideStart = slideStart + 100;

        int optionCount = 1;
        // For example, maxLapHeat 40000 offers 3 options. Below 16384 only the first option exists.
        if (this.maxLapHeat >= 49152) {
            optionCount = 4;
        } else if (this.maxLapHeat >= 32768) {
            optionCount = 3;
        } else if (this.maxLapHeat >= 16384) {
            optionCount = 2;
        }
        // Row 0 gets labels only for the options that optionCount allows.
        this.createItem(0, farX, nearX, yStart, slideStart, optionCount);
        this.setItemLabel(0, 0, 0, strings, 32);
        if (this.maxLapHeat >= 16384) {
            this.setItemLabel(0, 1, 1, strings, 33);
            if (this.maxLapHeat >= 32768) {
                this.setItemLabel(0, 2, 2, strings, 34);
                if (this.maxLapHeat >= 49152) {
                    this.setItemLabel(0, 3, 3, strings, 35);
                }
            }
        }

        // Rows 1 and 2 always have three options, labelled from string ids 36 to 38 and 41 to 43.
        this.createItem(1, farX, nearX, nextY, nextSlideStart, 3);
        this.setItemLabel(1, 0, 0, strings, 36);
        this.setItemLabel(1, 1, 1, strings, 37);
        this.setItemLabel(1, 2, 2, strings, 38);
        nextY += itemSpacing;
        nextSlideStart += 100;

        this.createItem(2, farX, nearX, nextY, nextSlideStart, 3);
        this.setItemLabel(2, 0, 0, strings, 41);
        this.setItemLabel(2, 1, 1, strings, 42);
        this.setItemLabel(2, 2, 2, strings, 43);
        // Only row 0 starts active.
        this.items[0].setActive(true);
    }

    /**
     * Apply pit stop time to race
     */
    private void applyPitTime() {
        // Get max pause time from all selections
        int pauseTime = 0;
        // Stop times from different rows overlap rather than add. For example, row 0 at 12.0 and
        // row 1 at 6.0 give 12.0.
        for (int i = 0; i < 4; i++) {
            pauseTime = Math.max(pauseTime, this.rowTimes[i]);
        }
        pauseTime += Racer.pauseTicks;

        // pitStopTime stores the time before the track length and scaling are added.
        this.playerCar.pitStopTime = pauseTime;

        // Add track bonus
        pauseTime += this.race.track.sectionLength;

        // Option-dependent scaling
        GameOptions opts = GameOptions.getInstance();
        int difficulty = opts.getValue(5);
        // Difficulty 0 scales by 6/10 and difficulty 1 by 8/10. Other values are not scaled. For
        // example, 5.0 at difficulty 0 with option 1 at 0 becomes 5.0 × 0.6 × 0.8 = 2.4 before the
        // timeFactor term.
        if (difficulty == 0) {
            pauseTime = TrigTable.mulFix(pauseTime, TrigTable.ratioFix(0, 6, 10));
        } else if (difficulty == 1) {
            pauseTime = TrigTable.mulFix(pauseTime, TrigTable.ratioFix(0, 8, 10));
        }

        if (opts.getValue(1) == 0) {
            pauseTime = TrigTable.mulFix(pauseTime, TrigTable.ratioFix(0, 8, 10));
        }

        // This adds pauseTime times timeFactor, so the time is scaled by 1 + timeFactor in fixed
        // point.
        pauseTime += TrigTable.mulFix(pauseTime, this.timeFactor);

        // Simulate the elapsed pit time in steps
        if ((this.race.flags & 4) == 0) {
            // Updates run with the race disabled, and the previous enabled state is restored
            // afterwards.
            boolean wasEnabled = this.race.setEnabled(false);
            int maxStep = 65536;
            int simStep = TrigTable.ratioFix(0, 1, 8);
            int simThreshold = TrigTable.toFixed(5);
            // Above 5.0, the race advances in steps of 0.125 (125 ms) with simplified on. Once the
            // remaining time drops below 5.0, it advances in steps of up to 1.0 with simplified
            // off. Example: 7.0 takes 17 small steps down to 4.875, then four steps of 1.0 and a
            // final step of 0.875.
            boolean simMode = pauseTime > simThreshold;
            this.race.simplified = simMode;

            while (pauseTime > 0) {
                int timeStep = Math.min(simMode ? simStep : maxStep, pauseTime);
                int intervalMs = TrigTable.toInt(TrigTable.mulFix(timeStep, TrigTable.toFixed(1000)));
                this.race.update(intervalMs, timeStep);
                pauseTime -= timeStep;

                if (simMode && pauseTime < simThreshold) {
                    this.race.simplified = false;
                    simMode = false;
                }
            }
            this.race.simplified = false;
            this.race.setEnabled(wasEnabled);
            this.playerCar.placeOnGrid();
        }
    }

    public final void paint(GameView view) {
        Renderer graphics = RenderContext.getCurrent();
        this.paintBackground(graphics);
        this.paintHeader(graphics);
        // The content area is filled with colour 0. The background is then tiled downward and
        // centred, and the last tile may extend past the bottom.
        this.pitRect.left = this.contentX;
        this.pitRect.right = this.contentX + this.canvasWidth - 1;
        this.pitRect.top = this.contentY;
        this.pitRect.bottom = this.contentY + this.listHeight - 1;
        graphics.fillRect(this.pitRect, 0);
        int y = this.contentY;
        int x = this.contentX + ((this.canvasWidth - this.pitBackground.getWidth()) >> 1);
        while (y < this.contentY + this.listHeight) {
            graphics.drawImage(x, y, this.pitBackground);
            y += this.pitBackground.getHeight();
        }
        graphics.drawImage(this.contentX, this.contentY, this.infoBar);
        int barY = this.contentY + ((this.infoBar.getHeight() - this.font.lineHeight) >> 1);
        // The title is centred in the left half of the info bar.
        int titleX = this.contentX + (((this.infoBar.getWidth() >> 1) - this.font.stringWidth(this.titleText)) >> 1);
        graphics.drawText(this.font, this.titleText, titleX, barY);
        // Uses the same longest row time plus pauseTicks as applyPitTime, before the track length
        // and scaling are added.
        int maxSetting = 0;
        for (int i = 0; i < 4; i++) {
            maxSetting = Math.max(maxSetting, this.rowTimes[i]);
        }
        maxSetting += Racer.pauseTicks;
        // The low 16 bits give two truncated decimal digits. For example, 229376 (3.5) prints as "
        // 3.50" followed by the unit.
        int frac = ((maxSetting & 0xffff) * 100) / 65536;
        this.textBuffer.clear();
        this.textBuffer.appendPadded(TrigTable.toInt(maxSetting), 2, ' ');
        this.textBuffer.append('.');
        this.textBuffer.appendPadded(frac, 2, '0');
        this.textBuffer.append(' ');
        this.textBuffer.append(this.unitText);
        // The time text starts at nine sixteenths of the info bar width.
        int unitX = this.contentX + ((this.infoBar.getWidth() >> 1) + (this.infoBar.getWidth() >> 4));
        graphics.drawTextBuffer(this.font, this.textBuffer, unitX, barY);
        int baseX = this.contentX + ((this.canvasWidth - this.pitCarBackground.getWidth()) >> 1);
        // The car stack is placed just above the softkey bar. Background tiles begin one info bar
        // height down and cover the car's height plus one tile.
        int carY = this.contentY + (this.listHeight - softkeyBar.getHeight() - this.pitCar.getHeight() - 1 - this.pitCarBackground.getHeight() * 2);
        int tileY = carY + this.infoBar.getHeight();
        while (tileY < carY + this.infoBar.getHeight() + this.pitCar.getHeight() + this.pitCarBackground.getHeight()) {
            graphics.drawImage(baseX, tileY, this.pitCarBackground);
            tileY += this.pitCarBackground.getHeight();
        }
        carY += this.infoBar.getHeight() + this.pitCarBackground.getHeight();
        baseX = this.contentX + ((this.canvasWidth - this.pitCar.getWidth()) >> 1);
        graphics.drawImage(baseX, carY, this.pitCar);
        // The preview drawn depends on which row is highlighted.
        switch (this.selectedIndex) {
            case 0: {
                for (int i = 0; i < 3; i++) {
                    int lapHeat = this.playerCar.getDamage(i);
                    // Damage is capped at 0xFFFF, then reduced as applyTireChoices would. The
                    // index is capped at 3 to stay inside wheelSprites.
                    if (lapHeat >= 65536) {
                        lapHeat = 0xFFFF;
                    }
                    switch (getSelectionState(0)) {
                        case 1:
                            lapHeat = Math.max(0, lapHeat - 16384);
                            break;
                        case 2:
                            lapHeat = Math.max(0, lapHeat - 32768);
                            break;
                        case 3:
                            lapHeat = 0;
                    }
                    this.wheelLevels[i] = Math.min(TrigTable.mulShift(4, lapHeat), 3);
                }
                // There are only three damage values, so the left wheel shows the same level as
                // the right.
                this.wheelLevels[3] = this.wheelLevels[1];
                // The front sprite is drawn at the car's x, the right sprite after the front
                // sprite's width, and the rear sprite after the right sprite's width. The left
                // sprite shares the right sprite's x; it is bottom-aligned to the car and then
                // raised 6 px.
                graphics.drawImage(baseX, carY, this.wheelSprites[0][this.wheelLevels[0]]);
                baseX += this.wheelSprites[0][this.wheelLevels[0]].getWidth();
                graphics.drawImage(baseX, carY, this.wheelSprites[1][this.wheelLevels[1]]);
                graphics.drawImage(baseX + this.wheelSprites[1][this.wheelLevels[1]].getWidth(), carY, this.wheelSprites[2][this.wheelLevels[2]]);
                this.wheelSprites[2][this.wheelLevels[2]].getWidth();
                int rearY = carY + (this.pitCar.getHeight() - this.wheelSprites[3][this.wheelLevels[3]].getHeight());
                rearY -= 6;
                graphics.drawImage(baseX, rearY, this.wheelSprites[3][this.wheelLevels[3]]);
                break;
            }
            case 1:
                int choice = getSelectionState(1);
                // Tires 1 and 3 are highlighted, and drawn at full life, for option 2, or for
                // option 1 when carSide is 1. For example, carSide 3 with option 1 shows tires 1
                // and 3 at their real life and tires 0 and 2 as full.
                boolean selected = this.carSide == 1 ? (choice == 1 || choice == 2) : choice == 2;
                this.drawTire(baseX + 11, carY - 1, selected, selected ? TIRE_COOL : this.playerCar.getTireLife(1));
                this.drawTire(baseX + 77, carY - 1, selected, selected ? TIRE_COOL : this.playerCar.getTireLife(3));
                selected = this.carSide == 3 ? (choice == 1 || choice == 2) : choice == 2;
                this.drawTire(baseX + 11, carY + 34, selected, selected ? TIRE_COOL : this.playerCar.getTireLife(0));
                this.drawTire(baseX + 77, carY + 34, selected, selected ? TIRE_COOL : this.playerCar.getTireLife(2));
                break;
            case 2:
                // Previews the fuel after the chosen option. For example, fuel 0.5 with option 1
                // becomes 0.75, so the left 10 px of a 40 px overlay are drawn. Values of 1.0 or
                // more draw no overlay.
                int nitro = this.playerCar.fuel;
                switch (getSelectionState(2)) {
                    case 1:
                        nitro += 16384;
                        break;
                    case 2:
                        nitro = 65536;
                }

                graphics.drawImage(baseX + 74, carY + 8, this.fuelIcon);
                if (nitro < 65536) {
                    int fillWidth = TrigTable.toInt(TrigTable.mulFix(65536 - nitro, TrigTable.toFixed(this.fuelOverlay.getWidth())));
                    graphics.drawImageRegion(baseX + 74 + 2, carY + 8 + 2, this.fuelOverlay, 0, 0, fillWidth, this.fuelOverlay.getHeight());
                }

        }
        // The rows and footer are drawn over the preview.
        this.layoutItems();
        this.paintFooter(graphics);
    }

    public final void resume(int frameCount, int totalTime) {
    }

    public final boolean acceptInput(InputEvent event) {
        boolean handled = false;
        // When the base menu handles the event, the current row's time is recomputed from its
        // selection, and option 0 gives 0. The times are: row 0 5.0, 12.0 or 20.0; row 1 3.0 or
        // 6.0; row 2 1.5 (98304) or 3.0.
        if (super.acceptInput(event)) {
            this.rowTimes[this.selectedIndex] = 0;
            int pitTime = 0;
            switch (this.selectedIndex) {
                case 0:
                    switch (getSelectionState(0)) {
                        case 1:
                            pitTime = STOP_FAST;
                            break;
                        case 2:
                            pitTime = STOP_SLOW;
                            break;
                        case 3:
                            pitTime = STOP_MAX;
                            break;
                    }
                    this.rowTimes[this.selectedIndex] = pitTime;
                    break;
                case 1:
                    switch (getSelectionState(1)) {
                        case 1:
                            pitTime = STOP_SHORT;
                            break;
                        case 2:
                            pitTime = STOP_LONG;
                            break;
                    }
                    this.rowTimes[this.selectedIndex] = pitTime;
                    break;
                case 2:
                    switch (getSelectionState(2)) {
                        case 1:
                            pitTime = 98304;
                            break;
                        case 2:
                            pitTime = STOP_MEDIUM;
                            break;
                    }
                    this.rowTimes[this.selectedIndex] = pitTime;
            }
            handled = true;
        } else {
            // Only a type 2 event whose key maps to action 0 is handled here. Tire and fuel
            // choices are applied before the race is advanced, and then the scene manager is
            // notified. Any other event returns false.
            switch (event.type) {
                case 2:
                    KeyEvent key = KeyEvent.getInstance();
                    key.readFrom((EventData) event);
                    int action = getKeyAction(key.keyCode);
                    switch (action) {
                        case 0:
                            this.applyTireChoices();
                            this.applyPitTime();
                            this.scene.sceneManager.queueNotify(0);
                            handled = true;
                    }
            }
        }
        return handled;
    }
}
