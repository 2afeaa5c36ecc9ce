package unnamed;

/**
 * Draws a race through trackView: car sprites, their shadows, boost sprites and tags, with a
 * camera that trails the player car. The arrays cars, carSprites and carEffects share one index,
 * filled in addCar order. addedCount of the carCount slots are in use.
 */
public final class CarRaceScene
{
    public int                 carCount;
    public int                 addedCount;
    public Racer[]             cars;
    public SpriteAnimator[]    carSprites;
    public VoiceRenderer       trackView;
    public Renderer            screen;
    /**
     * Fixed-point gains for the camera spring in update. POSITION_GAIN scales the position error.
     * VELOCITY_GAIN_Y scales the y part and VELOCITY_GAIN_X the x part of the velocity error.
     */
    public static final int POSITION_GAIN = TrigTable.ratioFix(4, 0, 100);
    public static final int VELOCITY_GAIN_Y = TrigTable.ratioFix(2, 0, 100);
    public static final int VELOCITY_GAIN_X = TrigTable.ratioFix(8, 0, 100);
    public SpriteAnimator shadowSprite;
    public SpriteAnimator boostSprite;
    public Vec2            cameraPos;
    public Vec2            cameraVelocity;
    public short           steering;
    public Vec2            tempVector;
    public Vec2            velocityError;
    public int[]         spritePos;
    public int[]         tempPos;
    public Rect2     carRect;
    public Rect2     tagRect;
    public int             offsetX;
    public int             offsetY;
    public Racer           playerCar;
    private GridCell   scratchPoint;
    /**
     * Bound on the steering value handed to trackView.amplitude.
     */
    private static final int MAX_STEER = TrigTable.unitsToShortAngle(10);
    public TrackData           trackData;
    private SpriteAnimator          tagCSprite;
    private SpriteAnimator          tagCSSprite;
    private SpriteAnimator          tagRSprite;
    private SpriteAnimator          tagRSSprite;
    private SpriteAnimator          tagArrSprite;
    private SpriteAnimator[]        obstacleSprites;
    private int                     freeAreaCount;
    private Rect2[]                 freeAreas;
    private BitmapFont              font;
    private ByteBuilder             textBuilder;
    private int[]                   thresholds;
    private RaceHud                 hud;
    private int[]                   boostFrames;
    private int[]                   boostTimers;
    public DamageEffects[] carEffects;
    
    public CarRaceScene() {
        this.cameraPos = new Vec2();
        this.cameraVelocity = new Vec2();
        this.tempVector = new Vec2();
        this.velocityError = new Vec2();
        this.scratchPoint = new GridCell();
        this.spritePos = new int[2];
        this.tempPos = new int[2];
        this.carRect = new Rect2();
        this.tagRect = new Rect2();
        this.thresholds = new int[7];
    }
    
    public final boolean init(final GameScreen2 gameScreen, final RaceControl raceControl, final int carCount) {
        this.screen = RenderContext.getCurrent();
        final ResourceTextReader reader = ResourceTextReader.getInstance();
        this.trackData = raceControl.track;
        // Angle thresholds for the car frames, one per step up to the half turn at 32768. They
        // must stay ascending, because placeCarSprite ends its nearest-match search at the first
        // distance that grows.
        this.thresholds[0] = 0;
        this.thresholds[1] = 2048;
        this.thresholds[2] = 4096;
        this.thresholds[3] = 8192;
        this.thresholds[4] = 16384;
        this.thresholds[5] = 24576;
        this.thresholds[6] = 32768;
        this.hud = new RaceHud();
        if (this.hud == null) {
            return false;
        }
        // setup must run before getFreeAreas and before the trackView setup below, which reads
        // the top and bottom bar heights (topBarHeight, bottomBarHeight) from the HUD.
        this.hud.setup(gameScreen, raceControl);
        this.freeAreas = this.hud.getFreeAreas();
        this.freeAreaCount = this.freeAreas.length;
        this.textBuilder = new ByteBuilder(4);
        (this.trackView = new VoiceRenderer()).initialize(this.trackData, this.hud.topBarHeight, this.screen.getHeight() - this.hud.bottomBarHeight);
        this.playerCar = null;
        this.trackView.setOffset(this.screen.getWidth() >> 1, this.screen.getHeight() * 2 / 3);
        this.screen.fillScreen(this.screen.packRgb(0, 0, 0));
        // carCount fixes the size of every per-car array; addCar drops cars beyond it.
        this.cars = new Racer[this.carCount = carCount];
        this.addedCount = 0;
        this.carSprites = new SpriteAnimator[this.carCount];
        this.carEffects = new DamageEffects[this.carCount];
        this.boostFrames = new int[this.carCount];
        this.boostTimers = new int[this.carCount];
        (this.shadowSprite = new SpriteAnimator()).loadSprite("carshad", reader, this.screen);
        (this.boostSprite = new SpriteAnimator()).loadSprite("boost", reader, this.screen);
        this.cameraPos.set(0, 0);
        this.cameraVelocity.set(0, 0);
        this.steering = 0;
        // Each tag sprite is required. A failed load makes init return false with the scene only
        // partly built.
        this.tagCSprite = new SpriteAnimator();
        if (!this.tagCSprite.loadSprite("tag_c", reader, this.screen)) {
            return false;
        }
        this.tagCSSprite = new SpriteAnimator();
        if (!this.tagCSSprite.loadSprite("tag_c_s", reader, this.screen)) {
            return false;
        }
        this.tagRSprite = new SpriteAnimator();
        if (!this.tagRSprite.loadSprite("tag_r", reader, this.screen)) {
            return false;
        }
        this.tagRSSprite = new SpriteAnimator();
        if (!this.tagRSSprite.loadSprite("tag_r_s", reader, this.screen)) {
            return false;
        }
        this.tagArrSprite = new SpriteAnimator();
        if (!this.tagArrSprite.loadSprite("tag_arr", reader, this.screen)) {
            return false;
        }
        this.font = gameScreen.smallWhiteFont;
        if (!this.loadObstacleSprites(reader)) {
            return false;
        }
        final EntryPool pool = EntryPool.getInstance();
        pool.loadEntry(reader, this.screen, "smoke");
        pool.loadEntry(reader, this.screen, "hit");
        pool.loadEntry(reader, this.screen, "sparks");
        return true;
    }
    
    /**
     * Loads one single-frame sprite per obstacle, named by its text. With no obstacles
     * obstacleSprites stays null; release checks for that, and drawObstacles never indexes it.
     */
    private final boolean loadObstacleSprites(final ResourceTextReader resourceTextReader) {
        final int obstacleCount = this.trackData.obstacleCount;
        if (obstacleCount <= 0) {
            return true;
        }
        this.obstacleSprites = new SpriteAnimator[obstacleCount];
        for (int i = 0; i < obstacleCount; ++i) {
            this.obstacleSprites[i] = new SpriteAnimator();
            this.obstacleSprites[i].loadSingleFrame(this.trackData.getObstacle(i).spriteName, resourceTextReader, this.screen);
        }
        return true;
    }
    
    /**
     * Expects all carCount slots to have been filled by addCar, since every carSprites entry is
     * dereferenced.
     */
    public final void release() {
        for (int i = 0; i < this.carCount; ++i) {
            this.carSprites[i].release();
        }
        this.trackView.release();
        this.shadowSprite.release();
        this.boostSprite.release();
        this.tagCSprite.release();
        this.tagCSSprite.release();
        this.tagRSprite.release();
        this.tagRSSprite.release();
        this.tagArrSprite.release();
        this.hud.release();
        if (this.obstacleSprites != null) {
            for (int i = 0; i < this.obstacleSprites.length; ++i) {
                this.obstacleSprites[i].release();
                this.obstacleSprites[i] = null;
            }
        }
        this.obstacleSprites = null;
    }
    
    public final void addCar(final Racer racer, final String spriteName) {
        final ResourceTextReader reader = ResourceTextReader.getInstance();
        if (this.addedCount == this.carCount) {
            return;
        }
        // The slot index ties the racer to its sprite and its damage effects.
        this.cars[this.addedCount] = racer;
        (this.carSprites[this.addedCount] = new SpriteAnimator()).loadSprite(spriteName, reader, this.screen);
        (this.carEffects[this.addedCount] = new DamageEffects()).car = racer;
        ++this.addedCount;
    }
    
    public final RaceHud getHud() {
        return this.hud;
    }
    
    /**
     * Snaps the camera onto the car so it does not sweep in from the origin. draw relies on this
     * call, because drawPlayerMarker and drawCarTag read playerCar.
     */
    public final void setPlayerCar(final Racer playerCar) {
        this.playerCar = playerCar;
        this.cameraPos.copyFrom(playerCar.pos);
        this.hud.setCar(playerCar);
    }
    
    public final void update(final int time, final int trackTime) {
        this.hud.onTick(time, trackTime);
        this.updateBoostFrames(trackTime);
        EntryPool.getInstance().tickAll(trackTime);
        for (int i = 0; i < this.addedCount; ++i) {
            this.carEffects[i].update(this, RenderContext.getCurrent(), trackTime);
        }
        // Without a player car the camera stays where it is.
        if (this.playerCar != null) {
            // Reflect the negated steer into ±16384, so 20000 becomes 12768 and -20000 becomes
            // -12768. Then clamp it to ±MAX_STEER.
            this.steering = (short)-this.playerCar.steer;
            if (this.steering > 16384) {
                this.steering = (short)(32768 - this.steering);
            }
            if (this.steering < -16384) {
                this.steering = (short)(-32768 - this.steering);
            }
            if (this.steering > CarRaceScene.MAX_STEER) {
                this.steering = (short)CarRaceScene.MAX_STEER;
            }
            if (this.steering < -CarRaceScene.MAX_STEER) {
                this.steering = (short)-CarRaceScene.MAX_STEER;
            }
            this.trackView.amplitude = this.steering;
            // tempVector is scratch shared with drawObstacles and is overwritten here.
            this.tempVector.scaledFrom(this.cameraVelocity, trackTime);
            this.cameraPos.add(this.tempVector);
            // Wrap past the end of the track: with wrapLength 1000, y 1010 becomes 10.
            if (this.cameraPos.y > this.trackData.wrapLength) {
                this.cameraPos.y -= this.trackData.wrapLength;
            }
            this.trackView.setPosition(this.cameraPos);
            Vec2.difference(this.tempVector, this.playerCar.pos, this.cameraPos);
            // Take the shorter way round the looping track
            if (this.tempVector.y > this.trackData.wrapLength >> 1) {
                // With wrapLength 1000, an error of 700 becomes -300.
                this.tempVector.y -= this.trackData.wrapLength;
            }
            if (this.tempVector.y < -(this.trackData.wrapLength >> 1)) {
                this.tempVector.y += this.trackData.wrapLength;
            }
            // Damped spring: the velocity change is POSITION_GAIN times the position error plus
            // per-axis gains times (car speed - camera velocity), all scaled by trackTime.
            this.tempVector.scale(CarRaceScene.POSITION_GAIN);
            Vec2.difference(this.velocityError, this.playerCar.speed, this.cameraVelocity);
            this.velocityError.y = TrigTable.mulFix(this.velocityError.y, CarRaceScene.VELOCITY_GAIN_Y);
            this.velocityError.x = TrigTable.mulFix(this.velocityError.x, CarRaceScene.VELOCITY_GAIN_X);
            this.tempVector.add(this.velocityError);
            this.tempVector.scale(trackTime);
            this.cameraVelocity.add(this.tempVector);
        }
    }
    
    public final boolean handleEvent(final InputEvent inputEvent) {
        return this.hud.onEvent(inputEvent);
    }
    
    public final void translate(final GridCell out, final Vec2 point, final short angle) {
        this.trackView.fillPoint(out, point, angle);
    }
    
    // Advances the boost animation frame of each sparking car and resets the others
    private void updateBoostFrames(final int dt) {
        for (int i = 0; i < this.addedCount; ++i) {
            final Racer racer = this.cars[i];
            if (racer.sparking) {
                this.boostTimers[i] += dt;
                // Time accumulates per car. Every 10 units the frame steps once and the remainder
                // is dropped, so at 4 per tick the frame moves every third tick.
                if (this.boostTimers[i] < 10) {
                    continue;
                }
                this.boostTimers[i] = 0;
                ++this.boostFrames[i];
                // Reaching boostSprite.frameCount falls through to frame 0, which keeps boostFrames a
                // valid boostSprite frame for drawCarBoost. boostTimers is not cleared when a car
                // stops sparking.
                if (this.boostFrames[i] < this.boostSprite.frameCount) {
                    continue;
                }
            }
            this.boostFrames[i] = 0;
        }
    }
    
    /**
     * The order sets layering: obstacles, player boost marker, shadows, cars with tags, boost
     * sprites, pooled effects, then the HUD. computeTrajectory comes first because every later
     * projection goes through trackView. All cars are placed before any painting, so isRectFree
     * tests tags against this frame's positions.
     */
    public final void draw() {
        this.trackView.computeTrajectory();
        this.drawObstacles();
        // One shadow offset per frame: a fixed length turned by finalLevel plus a half turn.
        final int shadowLength = TrigTable.ratioFix(3, 50, 100);
        final short shadowAngle = (short)(this.trackView.finalLevel - 32768);
        this.offsetX = TrigTable.toInt(TrigTable.mulFix(shadowLength, TrigTable.sinFix(shadowAngle)));
        this.offsetY = TrigTable.toInt(TrigTable.mulFix(shadowLength, TrigTable.cosFix(shadowAngle)));
        for (int i = 0; i < this.addedCount; ++i) {
            if (!this.cars[i].stopped) {
                this.placeCarSprite(i);
            }
        }
        this.drawPlayerMarker();
        for (int j = 0; j < this.addedCount; ++j) {
            if (!this.cars[j].stopped) {
                this.drawCarShadow(j);
            }
        }
        for (int k = 0; k < this.addedCount; ++k) {
            if (!this.cars[k].stopped) {
                this.drawCar(k);
            }
        }
        for (int l = 0; l < this.addedCount; ++l) {
            if (!this.cars[l].stopped) {
                this.drawCarBoost(l);
            }
        }
        EntryPool.getInstance().drawAll(this);
        this.hud.render();
    }
    
    // Picks the car frame whose angle threshold is nearest to the projected heading
    private void placeCarSprite(final int n) {
        final Racer racer = this.cars[n];
        final SpriteAnimator carSprite = this.carSprites[n];
        this.trackView.fillPoint(this.scratchPoint, racer.pos, racer.steer);
        int heading;
        // heading carries the signed projected heading. Its sign picks the side and its magnitude
        // the frame step.
        if ((heading = this.scratchPoint.heading) < 0) {
            heading = -heading;
        }
        // Hysteresis. currentStep is the current frame's step, with frame 5 as step 0. The angle is
        // shifted 364 units toward that step's threshold, so a heading near a boundary keeps the
        // current frame instead of flickering.
        final int currentStep = TrigTable.abs(carSprite.frameIndex - 5);
        int biased;
        if ((biased = heading - this.thresholds[currentStep]) > 0) {
            biased = heading - 364;
        }
        else {
            biased = heading + 364;
        }
        int i = 0;
        int index = 0;
        int bestDistance = 65536;
        // Nearest threshold. The search stops once the distance grows, and on a tie the later step
        // wins.
        while (i < 7) {
            final int distance;
            if ((distance = TrigTable.abs(this.thresholds[i] - biased)) > bestDistance) {
                break;
            }
            index = i;
            bestDistance = distance;
            ++i;
        }
        // Steps map to frames 5..11 when flags is positive and 5..-1 otherwise. -1 wraps to 11, so
        // frames run 0 to 11; for example a negative step 6 gives -1, then 11.
        if (this.scratchPoint.heading > 0) {
            index += 5;
        }
        else {
            index = 5 - index;
        }
        if (index < 0) {
            index = 11;
        }
        carSprite.frameIndex = index;
        carSprite.getPosition(this.spritePos);
        // Moves under 4 units are averaged with the previous position to damp jitter; 100 and 103
        // give 101.
        if (TrigTable.abs(this.scratchPoint.x - this.spritePos[0]) < 4) {
            this.scratchPoint.x = this.scratchPoint.x + this.spritePos[0] >> 1;
        }
        if (TrigTable.abs(this.scratchPoint.y - this.spritePos[1]) < 4) {
            this.scratchPoint.y = this.scratchPoint.y + this.spritePos[1] >> 1;
        }
        carSprite.setPosition(this.scratchPoint.x, this.scratchPoint.y);
    }
    
    /**
     * Paints each obstacle's sprite once per point in its pointX/pointY lists, projected with
     * angle 0. This overwrites tempVector and scratchPoint.
     */
    private final void drawObstacles() {
        for (int i = 0; i < this.trackData.obstacleCount; ++i) {
            final SpriteAnimator sprite = this.obstacleSprites[i];
            final ScoreData obstacle = this.trackData.getObstacle(i);
            for (int j = 0; j < obstacle.count; ++j) {
                this.tempVector.set(obstacle.pointX[j], obstacle.pointY[j]);
                this.translate(this.scratchPoint, this.tempVector, (short)0);
                sprite.setPosition(this.scratchPoint.x, this.scratchPoint.y);
                sprite.paintFrame();
            }
        }
    }
    
    /**
     * Paints the shadow of car n at the shadow offset using the car's frame index, so the shadow
     * sprite needs the same frame layout. Skipped when its centre is more than half a frame off
     * screen.
     */
    private void drawCarShadow(final int n) {
        final SpriteAnimator carSprite = this.carSprites[n];
        carSprite.getPosition(this.spritePos);
        this.spritePos[0] += this.offsetX;
        this.spritePos[1] += this.offsetY;
        this.shadowSprite.setPosition(this.spritePos[0], this.spritePos[1]);
        this.shadowSprite.frameIndex = carSprite.frameIndex;
        final int halfWidth = this.shadowSprite.getFrameWidth() >> 1;
        final int halfHeight = this.shadowSprite.getFrameHeight() >> 1;
        if (this.spritePos[1] < -halfHeight) {
            return;
        }
        if (this.spritePos[1] > this.screen.getHeight() + halfHeight) {
            return;
        }
        if (this.spritePos[0] < -halfWidth) {
            return;
        }
        if (this.spritePos[0] > this.screen.getWidth() + halfWidth) {
            return;
        }
        this.shadowSprite.paintFrame();
    }
    
    /**
     * Boost sprite over a sparking car. Its frame comes from boostFrames, which updateBoostFrames keeps
     * below boostSprite.frameCount.
     */
    private final void drawCarBoost(final int n) {
        if (!this.cars[n].sparking) {
            return;
        }
        final SpriteAnimator carSprite = this.carSprites[n];
        carSprite.getPosition(this.spritePos);
        this.boostSprite.setPosition(this.spritePos[0], this.spritePos[1]);
        this.boostSprite.frameIndex = this.boostFrames[n];
        final int halfWidth = this.boostSprite.getFrameWidth() >> 1;
        final int halfHeight = this.boostSprite.getFrameHeight() >> 1;
        if (this.spritePos[1] < -halfHeight) {
            return;
        }
        if (this.spritePos[1] > this.screen.getHeight() + halfHeight) {
            return;
        }
        if (this.spritePos[0] < -halfWidth) {
            return;
        }
        if (this.spritePos[0] > this.screen.getWidth() + halfWidth) {
            return;
        }
        this.boostSprite.paintFrame();
    }
    
    // True when the rect lies inside a free area and overlaps no car sprite
    private boolean isRectFree(final Rect2 rect) {
        int inside = 0;
        // The rect must fit wholly inside a single free rect; straddling two does not count.
        for (int i = 0; i < this.freeAreaCount; ++i) {
            if (this.freeAreas[i].contains(rect)) {
                inside = 1;
                break;
            }
        }
        if (inside == 0) {
            return false;
        }
        final int[] tempPos = this.tempPos;
        // Every added car is tested, including stopped cars and the tag's own car, using frames
        // set this frame by placeCarSprite.
        for (int j = 0; j < this.carCount; ++j) {
            if (this.carSprites[j] != null) {
                this.carSprites[j].getFrameOffset(tempPos);
                this.carRect.left = tempPos[0];
                this.carRect.width = this.carSprites[j].getFrameWidth();
                this.carRect.top = tempPos[1];
                this.carRect.height = this.carSprites[j].getFrameHeight();
                if (rect.overlaps(this.carRect)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Tag beside car n. Phase 1 shows "#" and the rider number; phase 2 shows place + 1. The
     * right side is tried first, then the left, and the tag is dropped when neither side is free.
     */
    private void drawCarTag(final int n) {
        final int[] spritePos = this.spritePos;
        final Racer racer = this.cars[n];
        final SpriteAnimator carSprite = this.carSprites[n];
        this.textBuilder.clear();
        SpriteAnimator tagSprite = null;
        SpriteAnimator shadeSprite = null;
        switch (racer.phase) {
            case 0: {
                return;
            }
            case 1: {
                tagSprite = this.tagCSprite;
                shadeSprite = this.tagCSSprite;
                this.textBuilder.append("#");
                this.textBuilder.append(racer.rider.shortName);
                break;
            }
            case 2: {
                tagSprite = this.tagRSprite;
                shadeSprite = this.tagRSSprite;
                this.textBuilder.appendPadded(racer.place + 1, 1, '\0');
                break;
            }
            default: {
                break;
            }
        }
        tagSprite.frameIndex = racer.phaseLimit;
        this.tagArrSprite.frameIndex = 2;
        carSprite.getFrameOffset(spritePos);
        // The right side leaves room for the arrow between car and tag. top centres the tag on the
        // car: a car 20 high and a tag 12 high give +4.
        this.tagRect.left = spritePos[0] + this.tagArrSprite.getFrameWidth() + carSprite.getFrameWidth();
        this.tagRect.width = tagSprite.getFrameWidth();
        this.tagRect.top = spritePos[1] + (carSprite.getFrameHeight() - tagSprite.getFrameHeight() >> 1);
        this.tagRect.height = tagSprite.getFrameHeight();
        if (!this.isRectFree(this.tagRect)) {
            // No room on the right, try the left side
            this.tagArrSprite.frameIndex = 3;
            this.tagRect.left = spritePos[0] - this.tagArrSprite.getFrameWidth() - tagSprite.getFrameWidth();
            if (!this.isRectFree(this.tagRect)) {
                return;
            }
            this.tagArrSprite.setPosition(this.tagRect.getRight(), this.tagRect.top + (tagSprite.getFrameHeight() - this.tagArrSprite.getFrameHeight() >> 1));
        }
        else {
            this.tagArrSprite.setPosition(this.tagRect.left - this.tagArrSprite.getFrameWidth(), this.tagRect.top + (tagSprite.getFrameHeight() - this.tagArrSprite.getFrameHeight() >> 1));
        }
        tagSprite.setPosition(this.tagRect.left, this.tagRect.top);
        // Shade frame 0 or 1 follows the sign of the gap to the player car; none is painted when
        // the gap is 0. It paints before the arrow and the tag.
        if (racer != this.playerCar) {
            final int gapTo = this.playerCar.lapsAhead(racer, 0);
            if (gapTo < 0) {
                shadeSprite.setPosition(this.tagRect.left, this.tagRect.top);
                shadeSprite.frameIndex = 0;
                shadeSprite.paintFrame();
            }
            else if (gapTo > 0) {
                shadeSprite.setPosition(this.tagRect.left, this.tagRect.top);
                shadeSprite.frameIndex = 1;
                shadeSprite.paintFrame();
            }
        }
        this.tagArrSprite.paintFrame();
        tagSprite.paintFrame();
        // Centres the text inside the tag frame.
        spritePos[0] = this.tagRect.left + (tagSprite.getFrameWidth() - this.font.textWidth(this.textBuilder) >> 1);
        spritePos[1] = this.tagRect.top + (tagSprite.getFrameHeight() - this.font.lineHeight >> 1);
        this.screen.drawTextBuffer(this.font, this.textBuilder, spritePos[0], spritePos[1]);
    }
    
    /**
     * Centres the HUD mini-map's player icon under the player car with a 4-unit gap. A car at
     * (100, 80), 20 high, with a 10x6 sprite gives (95, 97). Nothing is drawn when the player's
     * phase is 0 or the player was never added.
     */
    private void drawPlayerMarker() {
        SpriteAnimator marker = null;
        if (this.playerCar.phase == 0) {
            return;
        }
        for (int i = 0; i < this.addedCount; ++i) {
            final Racer racer;
            if ((racer = this.cars[i]) == this.playerCar) {
                final SpriteAnimator carSprite = this.carSprites[i];
                carSprite.getPosition(this.spritePos);
                final int carX = this.spritePos[0];
                final int carY = this.spritePos[1];
                marker = this.hud.menuLayout.playerSprite;
                marker.setPosition(carX - (marker.getFrameWidth() >> 1), carY + (carSprite.getFrameHeight() + marker.getFrameHeight() >> 1) + 4);
                marker.paintFrame();
                return;
            }
        }
    }
    
    /**
     * Paints car n unless it is more than half a frame off screen, then its tag if it is not the
     * player. Tags paint car by car, so a later car's sprite can cover an earlier car's tag.
     */
    private void drawCar(final int n) {
        final SpriteAnimator carSprite = this.carSprites[n];
        carSprite.getPosition(this.spritePos);
        final int halfWidth = carSprite.getFrameWidth() >> 1;
        final int halfHeight = carSprite.getFrameHeight() >> 1;
        if (this.spritePos[1] < -halfHeight) {
            return;
        }
        if (this.spritePos[1] > this.screen.getHeight() + halfHeight) {
            return;
        }
        if (this.spritePos[0] < -halfWidth) {
            return;
        }
        if (this.spritePos[0] > this.screen.getWidth() + halfWidth) {
            return;
        }
        carSprite.paintFrame();
        final Racer racer;
        if ((racer = this.cars[n]) != this.playerCar) {
            if (racer.phase != 0) {
                this.drawCarTag(n);
            }
        }
    }
}
