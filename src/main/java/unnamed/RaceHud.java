package unnamed;

/**
 * Heads-up display for the race
 *
 */
public final class RaceHud
{
    /**
     * How long a flag keeps blinking after blinkFlag
     */
    private static final int HIGHLIGHT_DURATION  = TrigTable.toFixed(3);


    /// Views
    private Renderer         gfx;
    private GameSession   gs;
    public  MenuLayout   menuLayout;
    /**
     * The timing slots of the top bar
     */
    public TimingController 	ticker;
    /**
     * The session state
     */
    private GameScreen2  game;
    /**
     * The model
     */
    private RaceControl       race;
    /**
     * Height of the bottom bar
     */
    public  int bottomBarHeight;
    /**
     * Localized labels
     */
    private String placeLabel;
    private String lapLabel;
    private String focusLabel;
    /**
     * Box behind the focus label and the text buffer
     */
    private Bounds focusBox;
    private ByteBuilder textBuffer;
    /**
     * The car shown by the HUD
     */
    private Racer car           = null;
    /**
     * Flag being highlighted and the time left
     */
    private int  blinkingFlag;
    private int  blinkTimeLeft;
    /**
     * Last countdown value shown
     */
    private int       lastCountdown;
    private SpriteAnimator          topBarRight;
    private SpriteAnimator          topBarBackground;
    /**
     * Elements rendered out the HUD
     */
    private SpriteAnimator          bottomBar; // Bottom bar
    private BitmapFont           smallFont;
    private Bounds                    bottomBarBounds    = new Bounds();
    public int                topBarHeight;
    private BitmapFont           speedFont;
    /**
     * Sides
     */
    private int                    screenWidth;       // Width of the screen
    private SpriteAnimator          speedometer;   // Speedometer
    private MenuImage            sideTile;   // Side tile
    private int[]                panelPos;
    private SpriteAnimator   carStatusBottom;   // Car status, third
    private SpriteAnimator   sidePanel;   // Side panel
    private SpriteAnimator   carStatusTop;   // Car status, first
    private SpriteAnimator   carStatusMiddle;       // Car status, second
    private SpriteAnimator   tireBarTopLeft;        // Tire bar
    private SpriteAnimator   tireBarTopRight;        // Tire bar
    private SpriteAnimator   tireBarBottomLeft;        // Tire bar
    private SpriteAnimator   tireBarBottomRight;       // Tire bar
    /**
     * Boost and fuel
     */
    private SpriteAnimator   boostBar;           // The boost indicator
    private int boostX;            // The x and y positions of the
    private int boostY;    // boost indicator
    private SpriteAnimator          fuelBar;          // The fuel indicator
    private int fuelX;            // The x and y positions of the
    private int fuelY;        // fuel indicator
    /**
     * Flags and lap numbers
     */
    private SpriteAnimator[]        flagSprites;
    private SpriteAnimator[]        countdownSprites;

    /**
     * Only the layout and arrays exist after construction. setup must run before release, onTick,
     * onEvent and the getters, which use the objects it creates. render returns early until setCar
     * supplies a car.
     */
    public RaceHud()
    {
        menuLayout     = new MenuLayout();
        panelPos = new int[2];
        countdownSprites     = new SpriteAnimator[3];
        flagSprites      = new SpriteAnimator[3];
    }

    /**
     * Initializes the HUD and all sprites.
     *
     * @param session the game session
     * @param raceControl the race model
     *
     * @return <tt>true</tt> if the setting up was successful;
     *    <tt>false</tt> otherwise
     */
    public final boolean setup( GameScreen2 session , RaceControl raceControl
    )
    {


        ResourceTextReader store = ResourceTextReader.getInstance();


        /// Save rest of our objects
        game  = session;
        gfx   = RenderContext.getCurrent();
        gs    = session.gameSession;
        race = raceControl;
        placeLabel = ResourceIndex.getString( 29 );
        lapLabel= ResourceIndex.getString( 30 );
        focusLabel= ResourceIndex.getString( 45 );
        textBuffer = new ByteBuilder(24);

        /// Load the top bar
        topBarRight = new SpriteAnimator();
        topBarRight.loadSingleFrame( "tckrrt" , store, gfx );
        // Right-aligned at the top of the screen.
        topBarRight.setPosition( gfx.getWidth() - topBarRight.getFrameWidth(), 0 );
        topBarBackground = new SpriteAnimator();
        topBarBackground.loadSingleFrame( "tckrbg" , store, gfx );
        topBarBackground.setPosition(0, 0);
        // Top bar height. The flags, numbers, side tiles and free areas all start below it.
        topBarHeight = topBarBackground.getFrameHeight();

        /// Set up the timing controller in the top bar
        ticker = new TimingController();
        ticker.init( game, race );
        // Centres the ticker vertically inside the top bar.
        ticker.baseY         = (topBarHeight - ticker.getHeight()) >> 1;
        // rightEdge takes the x where the right-hand top-bar piece begins.
        ticker.rightEdge         = gfx.getWidth() - topBarRight.getFrameWidth();



        /// Load the bottom bar
        bottomBar = new SpriteAnimator();
        bottomBar.loadSingleFrame( "poslap" , store, gfx );
        bottomBar.setPosition(0, gfx.getHeight() - bottomBar.getFrameHeight());
        bottomBarHeight = bottomBar.getFrameHeight();
        bottomBarBounds.left     = 0;
        bottomBarBounds.right    = gfx.getWidth() - 1;
        bottomBarBounds.bottom   = gfx.getHeight() - 1;
        // Inclusive bounds of the bottom bar, e.g. a screen height of 320 and a bar of 20 give
        // rows 300 to 319.
        bottomBarBounds.top      = bottomBarBounds.bottom - bottomBarHeight + 1;

        smallFont = session.smallWhiteFont;


        /// Load the speedometer
        speedometer = new SpriteAnimator();
        speedometer.loadSprite( "hudspeed" , store, gfx );
        // y is the speedometer's top edge, and the side panel is fitted above it.
        int y = gfx.getHeight() - speedometer.getFrameHeight();
        speedometer.setPosition(gfx.getWidth() - speedometer.getFrameWidth() , y);

        speedFont = session.menuFont;

        /// Load the sides

        sidePanel = new SpriteAnimator();
        sidePanel.loadSingleFrame("side" , store, gfx );

        int x = gfx.getWidth() - sidePanel.getFrameWidth();
        // Centres the side panel between the top bar and the speedometer, e.g. bar 20, speedometer
        // top 280 and panel 200 give 50.
        int sideY = topBarHeight + ((y - topBarHeight
                    - sidePanel.getFrameHeight()) >> 1);
        // Only changes the result when the panel does not fit in that gap. It then sits directly
        // on the speedometer and overlaps the top bar.
        sideY = Math.min(sideY, y -
                sidePanel.getFrameHeight());
        sidePanel.setPosition(x, sideY);

        sideTile = gfx.loadImage(store,"sidetile");

        /// Load the car status images

        carStatusTop = new SpriteAnimator();
        carStatusTop.loadSprite( "hudcar" , store, gfx );
        // The three status images share one sheet. Each uses its own group of four frames, 0-3,
        // 4-7 and 8-11, from which drawCarStatus selects.
        carStatusTop.frameIndex = 0;

        carStatusMiddle = new SpriteAnimator();
        carStatusMiddle.loadSprite( "hudcar" , store, gfx );
        carStatusMiddle.frameIndex = 4;

        carStatusBottom = new SpriteAnimator();
        carStatusBottom.loadSprite( "hudcar" , store, gfx );
        carStatusBottom.frameIndex = 8;

        int carsHeight = carStatusTop.getFrameHeight() +
                       carStatusMiddle.getFrameHeight() +
                       carStatusBottom.getFrameHeight();
        int carX = gfx.getWidth() - carStatusTop.getFrameWidth();
        // The three images are stacked, and the stack is centred vertically within the side panel.
        int carY = sideY + ((sidePanel.getFrameHeight()
                    - carsHeight) >> 1);


        carStatusTop.setPosition(carX, carY);


         y = carY + carStatusTop.getFrameHeight();




        carStatusMiddle.setPosition(carX, y);

         y = y + carStatusMiddle.getFrameHeight();


        carStatusBottom.setPosition(carX, y);

        /// Load the tire bars

        tireBarTopLeft = new SpriteAnimator();
        tireBarTopLeft.loadSingleFrame("hudtire" , store, gfx );


        // Tire bars sit at fixed offsets from the first status image: (2, 7), (15, 7), (2, 24) and
        // (15, 24), for tire indices 0 to 3.
        tireBarTopLeft.setPosition(carX + 2,
                             carY + 6 + 1);

        tireBarTopRight = new SpriteAnimator();
        tireBarTopRight.loadSingleFrame("hudtire" , store, gfx );


        tireBarTopRight.setPosition(carX + 15,
        		carY + 6 + 1);

        tireBarBottomLeft = new SpriteAnimator();
        tireBarBottomLeft.loadSingleFrame("hudtire" , store, gfx );

        tireBarBottomLeft.setPosition(carX + 2
        		,carY + 23
                + 1);

        tireBarBottomRight = new SpriteAnimator();
        tireBarBottomRight.loadSingleFrame("hudtire" , store, gfx );


        tireBarBottomRight.setPosition(carX + 15,
        		carY + 23
                + 1);

        /// Load the boost and fuel bars


        boostBar = new SpriteAnimator();
        boostBar.loadSingleFrame("hudboost" , store, gfx );

        // x is still the side panel's left edge here. The boost and fuel bars sit at fixed offsets
        // inside the panel.
        boostX = x + 16;
        boostY = sideY + 4;

        boostBar.setPosition(boostX , boostY);
        fuelBar = new SpriteAnimator();
        fuelBar.loadSingleFrame("hudfuel" , store, gfx );

        fuelX = x + 16 + 1;
        fuelY = sideY + 114;


        fuelBar.setPosition(fuelX, fuelY);

        /// Load the flags



        flagSprites[0] = new SpriteAnimator();
        flagSprites[0].loadSingleFrame("flag_grn" , store, gfx );

        flagSprites[1] = new SpriteAnimator();
        flagSprites[1].loadSingleFrame("flag_yel" , store, gfx );

        flagSprites[2] = new SpriteAnimator();
        flagSprites[2].loadSingleFrame("flag_chk" , store, gfx );

        for (int i = 0; i < 3; ++i)
        {
           x = (gfx.getWidth()
                    - flagSprites[i].getFrameWidth()) >> 1;
           // Centred horizontally, 5 pixels below the top bar, and hidden until drawFlags shows
           // them.
           y = topBarHeight + 5;

            flagSprites[i].setPosition(x, y);
            flagSprites[i].visible = false;
        }

        /// Load the lap numbers


        ByteBuilder val = new ByteBuilder(16);
        for (int i = 0; i < 3; ++i)
        {
            val.clear() ;
            // Produces the names "01", "02" and "03" for i from 0 to 2.
            val.appendPadded( i + 1 , 2 , '0');
            String str = val.toString();

            countdownSprites[i] = new SpriteAnimator();
            countdownSprites[i].loadSingleFrame(str , store, gfx );
            // All three numbers are centred using the width of the first one.
            x = (gfx.getWidth()
                    - countdownSprites[0].getFrameWidth()) >> 1;
            y = topBarHeight + 5;

            countdownSprites[i].setPosition(x, y);
            countdownSprites[i].visible = false;
        }

        /// Screen width used to right-align the speed text

        screenWidth = gfx.getWidth();


        /// Initialize the menu layout
        menuLayout.init( race );
        int menuX = 2;
        // The menu layout sits 2 pixels above the bottom bar and 2 pixels from the left.
        int stringY = gfx.getHeight() - bottomBarHeight
                - menuLayout.getHeight() - 2;
        menuLayout.setPosition(menuX , stringY);

        /// Box behind the focus label

        focusBox = new Bounds();
        focusBox.left   = 4;
        // The box is 6 pixels wider than the label, and its bottom edge ends 2 pixels above the
        // menu's top.
        focusBox.right  = focusBox.left +
                smallFont.stringWidth(focusLabel)
                + 6;
        focusBox.top    = menuLayout.y -
                smallFont.lineHeight
                - 8;
        focusBox.bottom = focusBox.top + smallFont.lineHeight + 6;

        return true;
    }

    /**
     * Releases the HUD resources.
     */
    public final void release()
    {
        ticker.releaseIcons();
        menuLayout.release();
        topBarRight.release();
        topBarBackground.release();
        bottomBar.release();
        speedometer.release();
        sidePanel.release();
        // This tile was loaded through the renderer rather than as a sprite, so it is released
        // through the renderer.
        gfx.unloadImage(sideTile);
        carStatusTop.release();
        carStatusMiddle.release();
        carStatusBottom.release();
        tireBarTopLeft.release();
        tireBarTopRight.release();
        tireBarBottomLeft.release();
        tireBarBottomRight.release();
        boostBar.release();
        fuelBar.release();
        for (int i = 0; i < 3; ++i)
        {
            countdownSprites[i].release();
        }
        for (int i = 0; i < 3; ++i)
        {
            flagSprites[i].release();
        }
    }


    /** Draws the top bar */
    private void drawTopBar()
    {

        // Order matters: the background goes first, then the timing slots, then the right-hand
        // piece on top.
        topBarBackground.paintFrame();

        ticker.drawSlots();

        topBarRight.paintFrame();
    }

    /** Draws the texts of the bottom bar */
    private void drawBottomBar()
    {
        bottomBar.paintFrame();



        int x, y;

        // Centres the font vertically in the bottom bar, then moves it 2 pixels lower.
        y = gfx.getHeight() - bottomBarHeight
                + ((bottomBarHeight - smallFont.lineHeight)
                        >> 1) + 2;
        int textAreaWidth = (gfx.getWidth() - speedometer.getFrameWidth());

        int lapNumber = car.lapCount + 1;
        int lapTotal = GameSession.raceLaps ;


        textBuffer.clear() ;

        textBuffer.append( lapLabel ) ;
        textBuffer.append( " " ) ;

        // Once the count passes GameSession.raceLaps, "--" is shown instead of a number.
        if(  lapNumber  >  lapTotal )
        {
        	textBuffer.append( "--" ) ;

        }
        else
        {
        	textBuffer.appendPadded( car.lapCount + 1 , 0 , ' ' ) ;
        }

        textBuffer.append( "/" ) ;
        textBuffer.appendPadded(  GameSession.raceLaps , 0 , ' ') ;

        // The area left of the speedometer is split into two halves, and each text is centred in
        // its half, e.g. width 200 and a 40 pixel text give x = (100 - 40) / 2 = 30.
        x = (textAreaWidth >> 1)       - smallFont.textWidth(textBuffer);

        x = (x >> 1  )      ;


        gfx.drawTextBuffer( smallFont , textBuffer , x , y  ) ;

        textBuffer.clear() ;

        textBuffer.append( placeLabel ) ;
        textBuffer.append( " " ) ;
        textBuffer.appendPadded( car.place + 1 , 0 , ' ') ;
        textBuffer.append( "/" ) ;
        textBuffer.appendPadded( race.carCount , 0 , ' ') ;

        x =(textAreaWidth >> 1)- smallFont.textWidth(textBuffer);

        x = x >> 1  ;

        // The second text uses the same centring, shifted into the right half plus 5 pixels.
        int placeX =  x + ((textAreaWidth >> 1)  + 5);

        gfx.drawTextBuffer( smallFont , textBuffer ,  placeX  , y  ) ;



        /// Paint the speedometer
        drawSpeedometer();

    }
    /** Draws the sides of the HUD */
    private void drawSides()
    {
        /// Fill the side above and below the side panel with the tile

        int x, y , y1;

        x = gfx.getWidth() - sideTile.getWidth();
        y = topBarHeight;
        sidePanel.getPosition(panelPos);
        y1 = panelPos[1];
        // Tiles stop once y reaches the panel, and a last partial tile is covered when the panel
        // is painted afterwards. The tile height must be above 0, or these loops never end.
        while (y < y1)
        {
            gfx.drawImage(x, y, sideTile);

            y += sideTile.getHeight();
        }

        y = panelPos[1] + sidePanel.getFrameHeight();
        y1 = gfx.getHeight() - bottomBarHeight;
        // Below the panel a last tile can reach into the bottom bar, which drawBottomBar paints
        // later in render.
        while (y < y1)
        {
            gfx.drawImage(x, y, sideTile);

            y += sideTile.getHeight();
        }



        /// Paint the side panel
        sidePanel.paintFrame();

        drawBoost();
        drawCarStatus();
        drawFuel();

    }
    /** Draws the speedometer and the speed */
    private void drawSpeedometer()
    {
        int x, y;
        int speed;
        int rate;

        // car.powerMode is used directly as the frame index, so it must be a valid frame of
        // "hudspeed".
        speedometer.frameIndex = car.powerMode;
        speedometer.paintFrame();

        speed = car.desiredSpeed;
        rate = Racer.displaySpeedScale;
        // desiredSpeed times displaySpeedScale in fixed point, converted to whole units, then
        // right-aligned against the screen edge on the bottom line.
        x = TrigTable.mulFix(speed, rate);

        x = TrigTable.toInt(x);

        /// Right-align the speed text



        textBuffer.clear();
        textBuffer.appendPadded( x , 1, '0');
        x = screenWidth - speedFont.textWidth(textBuffer);
        y = gfx.getHeight() - speedFont.lineHeight;





        gfx.drawTextBuffer( speedFont , textBuffer , x  , y  ) ;



    }
    /** Draws the car status and the tire bars */
    private void drawCarStatus()
    {
        /// Paint the car images

         int  factor = Math.min(TrigTable.mulShift(4, car.getDamage(0)), 3);
        // The factor is capped at 3 so it stays within each image's group of four frames.
        carStatusTop.frameIndex = 0 + factor;
        carStatusTop.paintFrame();

        factor = Math.min(TrigTable.mulShift(4, car.getDamage(1)), 3);
        carStatusMiddle.frameIndex = 4 + factor;
        carStatusMiddle.paintFrame();

        factor = Math.min(TrigTable.mulShift(4, car.getDamage(2)), 3);
        carStatusBottom.frameIndex = 8 + factor;
        carStatusBottom.paintFrame();

        /// Paint the tire bars, all clipped to the width of the first



                int barHeight;
        barHeight = tireBarTopLeft.getFrameHeight();


         // The visible height shrinks as the heat approaches 65536. The clip keeps the top part of
         // the bar.
         factor =  TrigTable.mulShift(barHeight,
                         65536 - car.getTireLife(0)) ;

        tireBarTopLeft.setClip( 0 , 0 , tireBarTopLeft.getFrameWidth(), factor);
        tireBarTopLeft.paintFrame();



         factor = TrigTable.mulShift(barHeight,
                        (65536 - car.getTireLife(1)));

        tireBarTopRight.setClip( 0 , 0 , tireBarTopLeft.getFrameWidth(), factor);
        tireBarTopRight.paintFrame();


         factor = TrigTable.mulShift(barHeight,
                        (65536 - car.getTireLife(2))) ;

        tireBarBottomLeft.setClip( 0 , 0 , tireBarTopLeft.getFrameWidth(), factor);
        tireBarBottomLeft.paintFrame();


         factor =  TrigTable.mulShift(barHeight,
                        65536 - car.getTireLife(3));

        tireBarBottomRight.setClip( 0 , 0 , tireBarTopLeft.getFrameWidth(), factor);
        tireBarBottomRight.paintFrame();

    }

    /** Displays the boost level */
    private void drawBoost()
    {
        int shownHeight;
                int barHeight;


        if (car.sparkTimer > 0)
        {


               // Boost as a fraction of 5.0, e.g. a sparkTimer of 2.5 in fixed point gives half
               // the bar height.
               int  fraction = TrigTable.divFix ( car.sparkTimer  ,
                    TrigTable.toFixed(5)) ;



            /// Basic boost bar
             barHeight =boostBar.getFrameHeight() ;

             shownHeight =  TrigTable.mulShift(barHeight,
                    fraction  ) ;

            boostBar.visible = true;
            // Clipped from the bottom so the bar fills upward.
            boostBar.setClip( 0 ,  barHeight - shownHeight , boostBar.getFrameWidth() , shownHeight  );


        }
        else
        {
            boostBar.visible = false;
        }

        boostBar.paintFrame();
    }




    /** Displays the remaining fuel */
    private void drawFuel()
    {
        int barHeight, shownHeight;

        if (car.fuel > 0)
        {



            /// Draw the full bar

            barHeight = fuelBar.getFrameHeight() ;


            // car.fuel is taken as a fraction of one, and the bar fills upward like the boost
            // bar.
            shownHeight =
                        TrigTable.mulShift(

                    barHeight, car.fuel   ) ;

            fuelBar.visible = true;

             fuelBar.setClip(  0,
                           barHeight - shownHeight,
                                fuelBar.getFrameWidth(),
                                     shownHeight )  ;

        }
        else
        {
            fuelBar.visible = false;
        }

        fuelBar.paintFrame();





    }
    /** Shows the current countdown number; beeps when it becomes 3 */
    private void drawCountdown()
    {
        int countdown;
        int c;

        countdown = race.getCountdownDigit();



        SoundPlayer audio = SoundPlayerFactory.getInstance();

        // Beeps only on the frame the value changes to 3, since lastCountdown keeps the last value. Without
        // a player there is no sound.
        if (countdown == 3 && countdown != lastCountdown && audio != null)
        {
        	audio.playResource("resource:data/beeps.mid");

        }

        for (c = 0; c < 3; ++c)
        {
        	// Number c + 1 is shown when it equals the value. Any value outside 1 to 3 hides all
        	// three.
        	countdownSprites[c].visible = ((c+1) == countdown) ;


        	countdownSprites[c].paintFrame();
        }

        lastCountdown = countdown;
    }

    /** Blinks the highlighted flag and hides all others */
    private void drawFlags()
    {
        int n;
        boolean lit;
        for (n = 0; n < 3; ++n)
        {
            // The flash state changes every 16384 of blinkTimeLeft, e.g. 3.0 (196608) gives 12, an off
            // phase, as the count starts. An blinkingFlag of -1 matches no flag, so all stay hidden.
            lit = false;
            // Find out whether the flasher in on
            if ((blinkTimeLeft / 16384) % 2 == 1)
            {
                lit |= blinkingFlag == n;
            }

            flagSprites[n].visible = lit;
            flagSprites[n].paintFrame();
        }
    }


    /**
     * Draws the HUD
     */
    public final void render()
    {
        if (car == null)
        {
            return;
        }

        // Order matters: the sides come before the bottom bar, so the bar covers any tile
        // overhang.
        drawTopBar();
        drawSides();

        drawBottomBar();
        drawFlags();
        drawCountdown();

        boolean labelShown;

        labelShown = true;

        if (car.pitRequested)
        {
            // The focus label blinks with bit 8 of the game clock, toggling every 256
            // counts. In the off phase the menu's right item is hidden as well.
            if (((game.frameTimer.totalTime >> 8) & 1) != 0)
            {
                gfx.drawBorder(focusBox, 1,
                                    gfx.packRgb(255,255,255), 0);
                gfx.drawText(smallFont, focusLabel,
                                     focusBox.left + 4,
                                     focusBox.top + 3);
            }
            else {
                labelShown = false;
            }
        }

        menuLayout.setPitVisible(labelShown);
        menuLayout.paintMarkers();
    }




    /**
     * Processes the time lapse
     *
     * @param mtime not used
     * @param dt the elapsed time
     */
    public final void onTick(int mtime, int dt)
    {
        ticker.advanceTime(dt);


        // Update the blinking flag
        if (blinkingFlag != -1)
        {
            // Counts the blink time down. At 0 the blink stops and blinkingFlag becomes -1. blinkingFlag
            // starts at 0 with blinkTimeLeft at 0, so the first tick sets it to -1.
            blinkTimeLeft -= dt;
            if (blinkTimeLeft <= 0)
            {
                blinkTimeLeft   = 0;
                blinkingFlag = -1;
            }
        }
    }

    /**
     * Handles an input event. Command events 0 to 2 blink the matching flag.
     *
     * @return whether the timing controller handled the event
     */
    public final boolean onEvent(InputEvent event)
    {
        // The timing controller sees every event first, and its answer is returned whatever this
        // method does.
        boolean handled = ticker.handleEvent(event);

        switch ( event.type)
        {
        case 4:


        	CommandState state = CommandState.getInstance();
            state.loadFrom((EventData) event);

            int flag;
            switch ( state.value)
            {
                case 0:  flag = 0; break;
                case 1:  flag = 1; break;
                case 2:  flag = 2; break;
                // Command values other than 0 to 2 leave the flags unchanged.
                default:
                    return handled;
            }
            blinkFlag(   (flag) ) ;
            break;

        default: ;
        }
        return handled;
    }



    /**
     * Blinks the specified flag.
     *
     * @param flag The flag index (0-2).
     */
    public final void blinkFlag(int flag)
    {
        // A new call replaces any flag already blinking and restarts the full duration. Values
        // outside 0 to 2 light no flag.
        blinkingFlag   = flag ;
        blinkTimeLeft = HIGHLIGHT_DURATION;
    }

    /**
     * Returns the screen areas left free by the HUD.
     *
     * @return Returns two Rects.
     *          [0] is the area between the top bar and the menu
     *          and [1] is the area right of the menu above the bottom bar.
     */
    public final Rect2[] getFreeAreas()
    {
        // A new array on every call.
        Rect2[] areas = new Rect2[2];

        for (int n = 0; n < 2; ++n)
        {
            areas[n] = new Rect2();
        }

        areas[0].left   = 0;
        areas[0].top    = topBarHeight;
        // Area 0 runs from below the top bar to the menu's top, across the width left of the side
        // panel.
        areas[0].height = menuLayout.y
                - areas[0].top;
        areas[0].width  = gfx.getWidth()
                - sidePanel.getFrameWidth();

        // Area 1 starts right of the menu at area 0's bottom and ends at the top of the bottom
        // bar.
        areas[1].left   = menuLayout.x + menuLayout.getWidth();
        areas[1].top    = areas[0].getBottom();
        areas[1].height = bottomBarBounds.top
                - areas[1].top;
        areas[1].width  = gfx.getWidth()
                - areas[1].left
                - sidePanel.getFrameWidth();

        return areas;
    }


     /**
     * Gets the position of the boost indicator.
     *
     * @param xy receives the x and y position
     */
    public final void getBoostPosition(int[] xy)
    {
    	xy[0] = boostX;
        xy[1] = boostY;

    }
    /**
     * Gets the position of the first flag.
     *
     * @param xy receives the position
     */
    public final void getFlagPosition(int[] xy)
    {
        flagSprites[0].getPosition(xy);
    }

    /**
     * Gets the position of a car status image.
     *
     * @param id the image (0-2)
     * @param xy receives the position
     */
    public final void getCarPosition(int id, int[] xy)
    {
        switch (id)
        {
            case 0:  carStatusTop.getPosition(xy); break;
            case 1:  carStatusMiddle.getPosition(xy); break;
            case 2:  carStatusBottom.getPosition(xy); break;
            default: ;
        }
    }
    /**
     * Gets the position of a tire bar.
     *
     * @param id the tire (0-3)
     * @param xy receives the position
     */
    public final void getTirePosition(int id, int[] xy)
    {
        switch (id)
        {
            case 0:  tireBarTopLeft.getPosition(xy); break;
            case 1:  tireBarTopRight.getPosition(xy); break;
            case 2:  tireBarBottomLeft.getPosition(xy); break;
            case 3:  tireBarBottomRight.getPosition(xy); break;
            default: ;
        }
    }



    /**
     * Sets the car shown by the HUD.
     *
     * @param car the car
     */
    public final void setCar(Racer car)
    {
        // The menu layout and timing controller get the same car, so every part of the HUD shows
        // one car.
        this.car    = car;
        menuLayout.focusRacer = car;
        ticker.focusCar = car;
    }

}
