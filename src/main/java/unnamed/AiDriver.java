package unnamed;

// Computer-controlled racer. Each tick a sensor array around the racer is
// scanned for nearby cars; what it finds is scored for three choices
// (keep lane / lower lane / higher lane) and the highest score wins. A
// separate state machine overrides this with FOLLOW / BATTLE / PIT modes.
public final class AiDriver extends Racer {

    // -- Footprint dimensions, derived once from the racer geometry --

    private static final int halfSpanX = clearance >> 1; // half the racer's x extent: lateral probe margin
    private static final int halfSpanY = spacing >> 1;   // half the racer's y extent: longitudinal probe margin
    private static final int rowDepthBehind = spacing;   // depth of the probe row behind
    private static final int rowDepthAhead = spacing;    // depth of the probe row ahead

    // -- Neighbour registry --

    public Racer[] opponents; // 8 slots: 0..2 ahead, 3..4 alongside, 5..7 behind (lower-lane side first)
    public int[] laneScores;  // lane scores (keep / lower lane / higher lane); the highest wins

    // -- Probe geometry: the rectangle is filled by placeSensor() and read by probeZone() --

    public Bounds probeRect;
    public Vec2 probePoint; // projected point used by findBestLane()

    public int frontLeft;   // X of left edge of the racer's own column
    public int frontRight;  // X of right edge of the racer's own column
    public int sideLeft;    // X of left edge of the left-side probe column
    public int sideRight;   // X of right edge of the right-side probe column

    public int outerTop;    // top edge Y of the row ahead
    public int midTop;      // lower edge Y of the row ahead / upper edge of the alongside band
    public int midBottom;   // lower edge Y of the alongside band / upper edge of the row behind
    public int outerBottom; // lower edge Y of the row behind

    public Vec2 lanePos; // current board anchor corner in track-space

    // -- Current objective --

    public int mode; // active sub-behaviour: 0 normal, 1 follow, 5 battle, 6 heading to pit, 7 in pit
    public long nextCheckTime; // next absolute time to sample radar
    public int nextUpdateTime; // next time a fresh lane choice will be requested
    public int estimateError;  // signed error applied to the pit estimates
    public int pitTimer;       // countdown until box-out; only in pit mode
    public int pitLimit;       // tire wear threshold that force-pits the car
    public int powerModeBias;       // bias for the power-mode choice
    public int targetLane;     // goal lane index

    public boolean pressedFromBehind; // true when a car behind is pressing

    // -- Pursuit target and decision throttle --

    public Racer rival; // current follow/battle target
    private int nextDecisionTime; // clock value at which the aggressiveness roll is refreshed
    private boolean aggressive;   // rolled from the difficulty setting

    @Override
    public final boolean init(TrackData trackData, RaceControl race) {
        super.init(trackData, race);
        opponents = new Racer[8];
        laneScores = new int[3];
        lanePos = new Vec2();
        probeRect = new Bounds();
        probePoint = new Vec2();
        powerMode = 2;
        clearOpponents();
        lanePos.copyFrom(anchor);
        setMode(0);

        // The first radar sample comes one sampleInterval() after the start.
        nextCheckTime = ScrollTracker.getCurrent().totalTime + 125;

        nextUpdateTime = ScrollTracker.getCurrent().totalTime + randomLaneDelay();
        targetSpeed = unlimitedSpeed;
        pressedFromBehind = false;
        rival = null;
        nextDecisionTime = 0;
        aggressive = true;
        return true;
    }

    @Override
    public final void setRider(CharacterStats rider) {
        super.setRider(rider);

        // Rider stat 1 sets the tire pit threshold and the power-mode bias
        int baseline = rider.stats[1];
        pitLimit = TrigTable.ratioFix(0, baseline, 100);
        // powerModeBias feeds decidePowerMode; a higher score gives a lower power mode.
        powerModeBias = baseline + RandomUtil.nextRandomInt() % 30;
    }

    @Override
    public final void setNearIndex(int lane) {
        super.setNearIndex(lane);
        targetLane = lane;
    }

    @Override
    public final void setTarget(int lane) {
        targetLane = lane;
    }

    @Override
    public final void onTick(long now, int elapsed) {
        // Group flag 2 or state 3 gives full power and skips all AI for this tick.
        if ((group.flags & 2) != 0 || state == 3) {
            targetSpeed = fullPower;
            return;
        }
        // When the pit timer runs out, placeOnGrid sets mode 0 and the rest of this tick runs as
        // normal driving.
        if (mode == 7) {
            // Sit in the pit lane until the timer reaches zero, then leave the pit (placeOnGrid)
            pitTimer -= elapsed;
            if (pitTimer > 0) {
                return;
            }
            placeOnGrid();
        }

        // On entering a new segment, re-pick the power mode
        // The lookup point is toFixed(10) ahead; the power mode is only re-picked when it lands in
        // a different segment.
        if (track.segmentNear(pos.y + TrigTable.toFixed(10), segment) != segment) {
            decidePowerMode();
        }

        // Flag-forced move to the next or previous lane
        if ((flags & 1) != 0 && lastBand > 0 && nearIndex < track.laneCount - 1) {
            steerLane = nearIndex + 1;
            targetLane = steerLane;
            setMode(0);
            return;
        }
        if ((flags & 2) != 0 && lastBand > 0 && nearIndex > 0) {
            steerLane = nearIndex - 1;
            targetLane = steerLane;
            setMode(0);
            return;
        }

        if (forced) {
            followSpeed(rival);
        }
        updateSensors();
        // A closing car dead ahead starts FOLLOW at once, without waiting for the 125-unit
        // sampling below.
        if (opponents[1] != null) {
            int dv;
            if ((dv = speed.y - opponents[1].speed.y) > 0) {
                int dy = opponents[1].anchor.y - anchor.y;
                int wrap = track.wrapLength;
                // Fold dy into about half a lap either way, so a car just across the wrap point
                // reads as close ahead instead of almost a lap away.
                if (dy > wrap >> 1) {
                    dy -= wrap;
                }
                // Unary minus binds before the shift, so for an odd wrapLength this bound is one
                // unit further out than the one above.
                if (dy < -wrap >> 1) {
                    dy += wrap;
                }
                // The product is always a multiple of 1000 and the limit is 4 x 125 = 500, so this
                // holds only while the integer part of dy/dv is 0 or below.
                if (TrigTable.toInt(TrigTable.divFix(dy, dv)) * 1000 < (int) (sampleInterval() << 2)) {
                    rival = opponents[1];
                    setMode(1);
                    targetSpeed = followSpeed(rival);
                    return;
                }
            }
            if ((flags & 4) != 0 && accumFlags != 0) {
                rival = opponents[1];
                setMode(1);
                targetSpeed = followSpeed(rival);
                return;
            }
        }

        // Lane decisions run at most once per sampleInterval(); between samples targetSpeed keeps
        // its last value.
        if (now >= nextCheckTime) {
            nextCheckTime = now + sampleInterval();
            setForced(false);

            // In state 3, return to normal mode
            if (state == 3) {
                setMode(0);
            }
            int decision;
            switch (mode) {
                case 0:
                    decision = decideNormal(now);
                    break;
                case 1:
                    decision = decideFollow();
                    break;
                case 5:
                    decision = decideBattle();
                    break;
                case 6:
                    decision = decidePitApproach();
                    break;
                default:
                    decision = unlimitedSpeed;
                    break;
            }
            targetSpeed = decision;
        }
    }

    @Override
    public final void tick(long now, int elapsed) {
        // Move one lane per tick toward targetLane, but hold the current lane while the alongside
        // sensor on that side (3 lower, 4 higher) is occupied.
        if (targetLane != nearIndex) {
            steerLane = (targetLane < nearIndex)
                ? ((opponents[3] != null) ? nearIndex : nearIndex - 1)
                : ((opponents[4] != null) ? nearIndex : nearIndex + 1);
        }
        super.tick(now, elapsed);
    }

    private void updateSensors() {
        lanePos.copyFrom(anchor);
        lanePos.x -= halfSpanX;
        lanePos.y += halfSpanY;
        clearOpponents();

        // Precompute the four lateral X-bounds and four Y-bounds once per tick
        frontLeft = lanePos.x - halfSpanX;
        frontRight = lanePos.x + clearance + halfSpanX;
        sideLeft = lanePos.x - track.laneWidth - halfSpanX;
        sideRight = lanePos.x + clearance + track.laneWidth + halfSpanX;
        outerTop = lanePos.y + rowDepthAhead + halfSpanY;
        midTop = lanePos.y + halfSpanY;
        midBottom = lanePos.y - spacing - halfSpanY;
        outerBottom = midBottom - rowDepthBehind - halfSpanY;

        // Eight sensors: row ahead (0-2), alongside (3-4), row behind (5-7)
        for (int index = 0; index <= 7; index++) {
            placeSensor(index);
        }
    }

    private void placeSensor(int index) {
        int scanBack = 0;
        int scanForward = 0;

        // Small fixed offset applied to the probe's top and bottom edges
        int jitter = TrigTable.ratioFix(0, 1, 10);
        switch (index) {
            case 0:
                probeRect.left = sideLeft;
                probeRect.top = outerTop;
                probeRect.right = frontLeft;
                probeRect.bottom = midTop;
                scanBack = 1;
                break;

            case 1:
                probeRect.left = frontLeft;
                probeRect.top = outerTop;
                probeRect.right = frontRight;
                probeRect.bottom = midTop;
                scanBack = 1;
                break;

            case 2:
                probeRect.left = frontRight;
                probeRect.top = outerTop;
                probeRect.right = sideRight;
                probeRect.bottom = midTop;
                scanBack = 1;
                break;

            case 3:
                probeRect.left = sideLeft;
                probeRect.top = midTop;
                probeRect.right = frontLeft;
                probeRect.bottom = midBottom;
                break;

            case 4:
                probeRect.left = frontRight;
                probeRect.top = midTop;
                probeRect.right = sideRight;
                probeRect.bottom = midBottom;
                break;

            case 5:
                probeRect.left = sideLeft;
                // The corner sensors behind start at anchor.y, so they also cover the lower half
                // of the alongside band.
                probeRect.top = lanePos.y - halfSpanY;
                probeRect.right = frontLeft;
                probeRect.bottom = outerBottom;
                scanForward = 1;
                break;

            case 6:
                probeRect.left = frontLeft;
                probeRect.top = midBottom;
                probeRect.right = frontRight;
                probeRect.bottom = outerBottom;
                scanForward = 1;
                break;

            case 7:
                probeRect.left = frontRight;
                probeRect.top = lanePos.y - halfSpanY;
                probeRect.right = sideRight;
                probeRect.bottom = outerBottom;
                scanForward = 1;
                break;
        }

        // Apply the jitter nudge to top and bottom edges of the probe rect
        probeRect.top += jitter;
        int newBottom;
        // The rows ahead and behind lose one jitter at the bottom edge, while the alongside band
        // gains half a jitter there.
        if (index != 3 && index != 4) {
            newBottom = probeRect.bottom - jitter;
        } else {
            newBottom = probeRect.bottom + (jitter >> 1);
        }
        probeRect.bottom = newBottom;

        // Probe direction is implied by which row the sensor index belongs to
        if (scanBack != 0) {
            tryScanBack(probeRect, index);
            return;
        }
        if (scanForward != 0) {
            tryScanForward(probeRect, index);
            return;
        }
        if (!tryScanBack(probeRect, index)) {
            tryScanForward(probeRect, index);
        }
    }

    /**
     * Clears all eight sensor slots and the three lane scores before a new scan.
     */
    private void clearOpponents() {
        for (int index = 0; index < 8; index++) {
            opponents[index] = null;
            if (index < 3) {
                laneScores[index] = 0;
            }
        }
    }

    // Returns 0 = beyond the probe (stop scanning), 1 = not inside (keep
    // scanning), 2 = inside the probe rectangle.
    private int probeZone(Bounds rect, Vec2 point) {
        // span is the probe height, so delta in 0..span means the point lies between the top and
        // bottom edges.
        int span = rect.top - rect.bottom;
        int delta = rect.top - point.y;
        // Y distances are folded by half the track wrap so a probe that straddles the lap seam
        // still catches cars on the other side.
        int half = track.wrapLength >> 1;
        if (delta > half) {
            delta -= track.wrapLength;
        }
        if (delta < -half) {
            delta += track.wrapLength;
        }
        // A point beyond the bottom that still sits below rect.bottom in raw Y is only outside
        // this probe, so the scan goes on; otherwise the walk has passed the probe and stops.
        if (delta > span) {
            // Past the probe's lower edge after wrapping
            if (point.y < rect.bottom) {
                return 1;
            }
            return 0;
        }
        if (delta < 0) {
            // Above the probe's top edge
            return 1;
        }
        // Within the probe's Y range: inside if X lies between its edges
        if (point.x > rect.left && point.x < rect.right) {
            return 2;
        }
        return 1;
    }

    /**
     * The walk steps down through group.cars from index trackOrder, wrapping at 0, and ends only on a
     * car inside the probe, a car beyond it, or this car itself. This car must therefore be in
     * group.cars, or the loop never ends.
     */
    private boolean tryScanBack(Bounds rect, int slot) {
        int cursor = trackOrder;
        Racer[] cars = group.cars;
        while (true) {
            if (--cursor < 0) {
                cursor = group.carCount - 1;
            }
            Racer other;
            if ((other = cars[cursor]) == this) {
                return false;
            }
            switch (probeZone(rect, other.anchor)) {
                case 0:
                    return false;
                case 2:
                    opponents[slot] = cars[cursor];
                    return true;
            }
        }
    }

    /**
     * Same walk as tryScanBack but stepping up from trackOrder and wrapping to 0 at carCount.
     */
    private boolean tryScanForward(Bounds rect, int slot) {
        int count = group.carCount;
        int cursor = trackOrder;
        Racer[] cars = group.cars;
        while (true) {
            if (++cursor >= count) {
                cursor = 0;
            }
            Racer other;
            if ((other = cars[cursor]) == this) {
                return false;
            }
            switch (probeZone(rect, other.anchor)) {
                case 0:
                    return false;
                case 2:
                    opponents[slot] = cars[cursor];
                    return true;
            }
        }
    }

    // Each sensor slot, when occupied, adds to or subtracts from the score of
    // the lane choices it affects.
    private void updateLaneScores() {
        laneScores[0] = 1;       // staying in lane starts with a small bias
        pressedFromBehind = false;
        int now;
        // The aggressiveness roll is refreshed at most once per 2000 distance units. Option 1
        // values 0 and 1 give 25% and 50% chances, 2 always, and any other value never.
        if ((now = ScrollTracker.getCurrent().totalTime) > nextDecisionTime) {
            aggressive = false;
            switch (GameOptions.getInstance().getValue(1)) {
                case 0: {
                    if (RandomUtil.nextRandomInt() % 100 < 25) {
                        aggressive = true;
                    }
                    break;
                }
                case 1: {
                    if (RandomUtil.nextRandomInt() % 100 < 50) {
                        aggressive = true;
                    }
                    break;
                }
                case 2:
                    aggressive = true;
                    break;
            }
            nextDecisionTime = now + 2000;
        }

        // Slot 0: ahead, lower-lane side
        int diff;
        if (opponents[0] != null) {
            if ((diff = opponents[0].speed.y - speed.y) < 0) {
                laneScores[0] += 2;
                laneScores[1] += -10;
            } else if (diff >= 0) {
                laneScores[1] += 2;
            }
        }

        // Slot 1: dead ahead
        if (opponents[1] != null) {
            if ((diff = opponents[1].speed.y - speed.y) < 0) {
                laneScores[1] += 3;
                laneScores[2] += 2;
            } else if (diff >= 0) {
                laneScores[0] += 5;
            }
        }

        // Slot 2: ahead, higher-lane side
        if (opponents[2] != null) {
            if ((diff = opponents[2].speed.y - speed.y) < 0) {
                laneScores[0] += 2;
                laneScores[2] += -10;
            } else if (diff >= 0) {
                laneScores[2] += 2;
            }
        }

        // Cars alongside block their side; cars behind push us to move
        if (opponents[3] != null) {
            laneScores[1] += -10;
        }
        if (opponents[4] != null) {
            laneScores[2] += -10;
        }
        // The player's car behind only pushes a lane change while aggressive; any other car behind
        // always does.
        if (opponents[5] != null && (opponents[5] != group.playerCar || aggressive)) {
            laneScores[1] += 3;
            pressedFromBehind = true;
        }
        if (opponents[6] != null) {
            laneScores[0] += 3;
            pressedFromBehind = true;
        }
        if (opponents[7] != null && (opponents[7] != group.playerCar || aggressive)) {
            laneScores[2] += 3;
            pressedFromBehind = true;
        }
    }

    // Pick the choice with the highest score. Staying may still move to the
    // best-ranked lane when nothing presses from behind.
    private void chooseLane(long now) {
        // laneScores[0] starts at 1 and the side scores cannot fall below -30, so a choice is
        // always found. The strict > keeps the lower index on ties, so staying wins a tie.
        int bestValue = -100;
        int bestIdx = -1;
        for (int choice = 0; choice < 3; choice++) {

            // Track the highest-scoring choice
            if (laneScores[choice] > bestValue) {
                bestIdx = choice;
                bestValue = laneScores[choice];
            }
        }
        switch (bestIdx) {
            case 0:

                // Stay: periodically look for a better lane when nothing presses from behind
                if (!pressedFromBehind && now > nextUpdateTime) {
                    // Advances from the previous deadline instead of from now, so missed deadlines
                    // are caught up one at a time.
                    nextUpdateTime += randomLaneDelay();
                    int lane;
                    if ((lane = findBestLane()) != nearIndex) {
                        targetLane = lane;
                    }
                }
                break;

            case 1:
                if (nearIndex > 0) {
                    targetLane = nearIndex - 1;
                }
                break;

            case 2:
                if (nearIndex < track.laneCount - 1) {
                    targetLane = nearIndex + 1;
                }
                break;
        }
    }

    /**
     * For a non-negative random value this gives 8000 to 11999.
     */
    private static int randomLaneDelay() {
        return 8000 + RandomUtil.nextRandomInt() % 4000;
    }

    // Decides whether this rider should enter the pit this lap.
    public final boolean needsPit() {
        int laps = GameSession.raceLaps;
        // Never pit on the final lap or later.
        if (lapCount >= laps - 1) {
            return false;
        }
        int index;
        int roll;
        int lapsLeft;
        int innerAvg;
        int outerAvg;
        int outerWear;
        int innerWear;
        for (index = 0; index < 3; index++) {

            // -- Heavy damage forces a pit --

            if (damage[index] > TrigTable.ratioFix(0, 75, 100)) {
                new StringBuffer().append(rider.name).append(" needs to pit for damage\n").toString();
                return true;
            }
        }

        // -- Random estimate error from rider stat 4, with a random sign --

        roll = RandomUtil.nextRandomInt() % 100;
        // Example: roll 70 and rider stat 40 give an error of 30/100. A stat at or above the roll
        // clamps it to 0 below, so the estimate is exact; otherwise the sign is random.
        estimateError = TrigTable.mulFix(TrigTable.ratioFix(0, 1, 100), TrigTable.toFixed(roll - rider.stats[4]));

        if (estimateError < 0) {
            estimateError = 0;
        } else if ((RandomUtil.nextRandomInt() & 1) != 0) {
            estimateError = -estimateError;
        }

        // -- Fuel and tire wear with the estimate error applied --

        int fuelLeft = fuel + TrigTable.mulFix(fuel, estimateError);
        lapsLeft = laps - lapCount;

        outerAvg = tireLife[1] + tireLife[3] >> 1;

        innerAvg = tireLife[0] + tireLife[2] >> 1;
        outerWear = outerAvg + TrigTable.mulFix(outerAvg, estimateError);
        innerWear = innerAvg + TrigTable.mulFix(innerAvg, estimateError);
        int minTire = Math.min(outerWear, innerWear);

        // Distance to the pit entry, used when flag 4 is not set
        int gap = (group.flags & 4) != 0 ? this.track.pitEntry : this.track.pitEntry > pos.y ? this.track.pitEntry - pos.y : this.track.wrapLength - pos.y + this.track.pitEntry;
        if ((group.flags & 4) != 0) {
            if (fuelLeft < TrigTable.ratioFix(0, 75, 100) && TrigTable.toInt(TrigTable.divFix(fuelLeft, this.track.fuelPerLap)) < lapsLeft) {
                new StringBuffer().append("YELLOW: ").append(rider.name).append(" needs to pit for fuel\n").toString();
                return true;
            }
            // Tire laps are counted against car 0's lap count, not this car's.
            int tireLimit = (laps - this.group.getCar(0).lapCount) * this.track.tireWearPerLap;
            if (minTire < pitLimit << 1 && minTire < tireLimit) {
                new StringBuffer().append("YELLOW: ").append(rider.name).append(" needs to pit for tires\n").toString();
                return true;
            }
        } else {
            int wrapped = this.track.wrapLength + gap;
            int fuelDist = TrigTable.toInt(TrigTable.divFix(fuelLeft, this.track.fuelPerLap));
            int mark = TrigTable.mulFix(this.track.fuelPerDistance, wrapped);
            if (fuelDist < lapsLeft && fuelLeft < mark) {
                new StringBuffer().append("GREEN: ").append(rider.name).append(" needs to pit for fuel\n").toString();
                return true;
            }
            if (laps - this.group.getCar(0).lapCount > 2 && minTire - TrigTable.mulFix(this.track.tireWearPerDistance, wrapped) < pitLimit) {
                new StringBuffer().append("GREEN: ").append(rider.name).append(" needs to pit for tires\n").toString();
                return true;
            }
        }
        return false;
    }

    private static long sampleInterval() {
        return 125L;
    }

    private static int hundred() {
        return 100;
    }

    // -- Mode implementations --

    // NORMAL: follow a slower car dead ahead, otherwise use the lane-score table
    private int decideNormal(long now) {
        if (opponents[1] != null && opponents[1].speed.y - speed.y < 0) {
            rival = opponents[1];
            setMode(1);
            return unlimitedSpeed;
        }
        updateLaneScores();
        chooseLane(now);
        return unlimitedSpeed;
    }

    // FOLLOW: trailing one rival, moving into its lane
    private int decideFollow() {
        int rivalIndex;
        if ((rivalIndex = rival.nearIndex) != nearIndex) {
            // While the rival is in another lane and more than halfSpanY ahead, keep the current
            // plan.
            if (rival.pos.y - pos.y > halfSpanY) {
                return unlimitedSpeed;
            }
            if (getSparkLevel() > 0) {
                setMode(5);  // BATTLE
            } else if (rivalIndex > nearIndex) {
                if (opponents[4] == null) {
                    targetLane = rivalIndex;
                } else {
                    setMode(0);
                }
            } else if (opponents[3] == null) {
                targetLane = rivalIndex;
            } else {
                setMode(0);
            }
            return unlimitedSpeed;
        }
        if (rival.pos.y - pos.y < spacingLimit() << 2) {

            // Close behind: slipstream until the spark level reaches 5, then battle
            if (getSparkLevel() < 5) {
                return followSpeed(rival);
            }
            int threshold = hundred();
            // nextRandomInt() % 100 lies in -99..99, so with the threshold at 100 this always
            // passes and spark level 5 always starts BATTLE.
            if (RandomUtil.nextRandomInt() % 100 <= threshold) {
                setMode(5);
            }
            return unlimitedSpeed;
        }

        // A slower rival stays followed; a faster one is only dropped once the spark level is 0.
        if (!(rival.speed.y - speed.y >= 0))
            {
                return unlimitedSpeed;
            }
        if (getSparkLevel() > 0) {
            return unlimitedSpeed;
        }

        setMode(0);
        return unlimitedSpeed;
    }

    // BATTLE: trying to get past a rival sharing our lane
    private int decideBattle() {
        if (getSparkLevel() <= 0) {
            setMode(0);
            return unlimitedSpeed;
        }
        // Battle ends once we are a full spacing ahead of the rival.
        if (pos.y >= rival.pos.y + spacing) {

            // We have passed the rival: back to normal
            setMode(0);
            return unlimitedSpeed;
        }
        int upperRank = 0;
        int lowerRank = 0;
        int myIndex;
        if (rival.nearIndex == (myIndex = nearIndex)) {
            if (myIndex < track.laneCount - 1 && opponents[4] == null) {
                upperRank = laneSpeedLimit(segment, myIndex + 1, powerMode);
            }
            if (myIndex > 0 && opponents[3] == null) {
                lowerRank = laneSpeedLimit(segment, myIndex - 1, powerMode);
            }
            if (upperRank == 0 && lowerRank == 0) {
                if (opponents[1] != null) {
                    rival = opponents[1];
                    setMode(1);
                    return followSpeed(rival);
                }
                setMode(0);
                return unlimitedSpeed;
            }
            int target;
            // On equal ranks the higher lane is preferred.
            if (upperRank >= lowerRank) {
                target = myIndex + 1;
            } else {
                target = myIndex - 1;
            }
            targetLane = target;
            targetSpeed = unlimitedSpeed;
        } else if (opponents[1] != null) {
            setMode(0);
        }
        targetSpeed = unlimitedSpeed;
        return unlimitedSpeed;
    }

    // Pit service: change tires, repair and refuel, then set how long the stop takes
    public final void markStopped() {
        super.markStopped();
        int stopTime = 0;
        int outerWear;
        int innerLeft;
        int outerAvg = tireLife[1] + tireLife[3] >> 1;
        int innerAvg = tireLife[0] + tireLife[2] >> 1;
        outerWear = outerAvg + TrigTable.mulFix(outerAvg, estimateError);
        int innerWear = innerAvg + TrigTable.mulFix(innerAvg, estimateError);
        int outerLeft = outerWear - track.tireWearPerLap;
        innerLeft = innerWear - track.tireWearPerLap;
        int limit = pitLimit;
        if ((group.flags & 4) != 0) {
            int laps = GameSession.raceLaps;
            limit = (laps - group.getCar(0).lapCount) * track.tireWearPerLap;
        }
        // Each tire pair is changed only when its wear, minus tireWearPerLap, is at or below the
        // limit. Under group flag 4 the limit becomes the leader's remaining laps times
        // tireWearPerLap.
        if (outerLeft <= limit && innerLeft <= limit) {
            stopTime = PitStopScreen.STOP_LONG;
            for (int index = 0; index < 4; index++) {
                tireLife[index] = 65536;
            }
            new StringBuffer().append("PIT: ").append(this.rider.name).append(" changing both tires.\n").toString();
        } else if (outerLeft <= limit) {
            stopTime = PitStopScreen.STOP_SHORT;
            tireLife[1] = 65536;
            tireLife[3] = 65536;
            new StringBuffer().append("PIT: ").append(this.rider.name).append(" changing outside tires.\n").toString();
        } else if (innerLeft <= limit) {
            stopTime = PitStopScreen.STOP_SHORT;
            tireLife[0] = 65536;
            tireLife[2] = 65536;
            new StringBuffer().append("PIT: ").append(this.rider.name).append(" changing inside tires.\n").toString();
        }

        // Repair tier from the worst damage value
        int maxDamage = 0;
        int repair = 0;
        for (int index = 0; index < 3; index++) {
            if (this.getDamage(index) > maxDamage) {
                maxDamage = this.getDamage(index);
            }
        }
        // Damage of 75% or more takes 65536 off every damage value, 50% or more takes half that,
        // and each value is clamped at 0.
        if (maxDamage >= TrigTable.ratioFix(0, 75, 100)) {
            repair = 65536;
            stopTime = Math.max(stopTime, PitStopScreen.STOP_MAX);
            new StringBuffer().append("PIT: ").append(this.rider.name).append(" performing full repair.\n").toString();
        } else if (maxDamage >= TrigTable.ratioFix(0, 50, 100)) {
            repair = 32768;
            stopTime = Math.max(stopTime, PitStopScreen.STOP_SLOW);
            new StringBuffer().append("PIT: ").append(this.rider.name).append(" performing minor repair.\n").toString();
        }
        if (repair > 0) {
            int index;
            for (index = 0; index < 3; index++) {
                this.setDamage(Math.max(0, this.getDamage(index) - repair), index);
            }
        }
        int pitTime;
        // A splash is given only when the stop is already shorter than a fuel fill and the tank is
        // at least half of the 65536 full value. It adds a quarter, capped at full.
        if (stopTime < PitStopScreen.STOP_MEDIUM && fuel >= 32768) {
            fuel = Math.min(65536, fuel + 16384);
            pitTime = Math.max(stopTime, 98304);
            new StringBuffer().append("PIT: ").append(this.rider.name).append(" getting splash of fuel.\n").toString();
        } else {
            fuel = 65536;
            pitTime = Math.max(stopTime, PitStopScreen.STOP_MEDIUM);
            new StringBuffer().append("PIT: ").append(this.rider.name).append(" filling fuel tank.\n").toString();
        }
        int pitDelay = pitTime + pauseTicks;
        pitStopTime = pitDelay;
        int pitTotal = pitDelay + group.track.sectionLength;
        int mode;
        // Option 5 shortens the stop to 6/10 (value 0) or 8/10 (value 1); any other value leaves
        // it as is. The rider's price multiplier then adds its share on top.
        if ((mode = GameOptions.getInstance().getValue(5)) == 0) {
            pitTotal = TrigTable.mulFix(pitTotal, TrigTable.ratioFix(0, 6, 10));
        } else if (mode == 1) {
            pitTotal = TrigTable.mulFix(pitTotal, TrigTable.ratioFix(0, 8, 10));
        }
        pitTimer = pitTotal + TrigTable.mulFix(rider.getPriceMultiplier(), pitTotal);
        setMode(7);
    }

    public final int placeOnGrid() {
        setMode(0);
        return super.placeOnGrid();
    }

    private void setMode(int mode) {
        this.mode = mode;
        // Only NORMAL, FOLLOW and BATTLE reset targetSpeed; the pit modes keep it.
        switch (this.mode) {
            default:
                return;

            case 0: // NORMAL
            case 1: // FOLLOW
            case 5: // BATTLE
                targetSpeed = unlimitedSpeed;
        }
    }

    // Heading to pit: move to lane 0 within a quarter lap of the pit entry
    private int decidePitApproach() {
        // The distance turns negative once past the pit entry, so lane 0 is held from a quarter lap
        // before the entry onward.
        if (track.pitEntry - pos.y < track.wrapLength >> 2) {
            targetLane = 0;
        }
        return unlimitedSpeed;
    }

    // Rank every lane at a point projected ahead and return the best one
    private int findBestLane() {
        int laneCount;
        int half = (laneCount = track.laneCount) / 2;
        // dist is the lane count to the far edge; with 4 lanes, lane 1 gives 4 - 1 = 3 and lane 3
        // gives 3. The projection reaches further the more lanes there are to cross.
        int dist = this.nearIndex < half ? laneCount - this.nearIndex : this.nearIndex;
        int scaled = TrigTable.mulFix(this.speed.length(), maxCoast() * dist);
        this.probePoint.scaledFrom(this.speed, scaled);
        this.probePoint.add(this.pos);
        TrackSegment seg = this.track.segmentNear(this.probePoint.y, this.segment);
        int best = this.nearIndex;
        int bestRank = 0;
        // Only a rank above 0 replaces the current lane, and the strict > keeps the lowest lane on
        // ties.
        for (int lane = 0; lane < laneCount; lane++) {
            int rank;
            if ((rank = this.laneSpeedLimit(seg, lane, this.powerMode)) > bestRank) {
                bestRank = rank;
                best = lane;
            }
        }
        return best;
    }

    private void decidePowerMode() {
        int minLife = 65536;
        for (int index = 0; index < 4; index++) {
            minLife = Math.min(minLife, tireLife[index]);
        }
        int lapsRemaining = GameSession.raceLaps - group.getCar(0).lapCount;
        int score = this.powerModeBias;
        // Example: powerModeBias 40 with any tire below 32768 gives 55 and mode 0. With one lap or less
        // left it gives 25 and mode 1. Below 16 gives mode 2.
        if (minLife < 32768) {
            score += 15;
        }
        if (lapsRemaining <= 1) {
            score -= 15;
        }
        int choice;
        if (score < 16) {
            choice = 2;
        } else if (score < 45) {
            choice = 1;
        } else {
            choice = 0;
        }
        setPowerMode(choice);
    }

    public final boolean canMove(int dir) {

        // Blocked when a car is alongside on that side
        if (dir < 0 && opponents[3] != null) {
            return false;
        }
        if (dir > 0 && opponents[4] != null) {
            return false;
        }
        return true;
    }

    public final int extraSpeed() {
        return nudgeB;
    }

    public final void resetRound() {
        super.resetRound();
        setMode(0);
        rival = null;
    }

    public final void completeLap() {
        super.completeLap();
        // The pit check runs once per lap and is skipped while already heading to the pit.
        if (this.mode != 6 && needsPit()) {
            setMode(6);
            pitRequested = true;
        }
    }

    public final int takeDamage(int impact, int mode) {
        int awarded;
        // Damage is only checked when the award is positive; above 75% it sends the car toward the
        // pit.
        if ((awarded = super.takeDamage(impact, mode)) > 0) {
            for (int index = 0; index < 3; index++) {
                if (damage[index] > TrigTable.ratioFix(0, 75, 100)) {
                    new StringBuffer().append(rider.name).append(" needs to pit for damage\n").toString();
                    this.setMode(6);
                    pitRequested = true;
                }
            }
        }
        return awarded;
    }

    public final int gripPenalty(int ratio) {
        // The arithmetic shift divides by 8, rounding negative values down.
        return super.gripPenalty(ratio) >> 3;
    }

    public final int baseGrip() {
        int base = 65536;
        Racer player;
        if ((player = group.playerCar) == null) {
            return base;
        }
        int mode = GameOptions.getInstance().getValue(1);
        // Spread is 2% by default, 3% for option value 1 and 5% for value 0.
        int spread = TrigTable.ratioFix(0, 2, 100);
        if (mode == 1) {
            spread = TrigTable.ratioFix(0, 3, 100);
        } else if (mode == 0) {
            spread = TrigTable.ratioFix(0, 5, 100);
        }
        // gap is clamped to plus or minus spacing x 32, so with gap at the limit and the default
        // spread the grip is 65536 minus 2%.
        int gap = track.wrapDelta(pos.y, player.pos.y);
        int limit = spacing << 5;
        int lead;
        // A non-negative lead beyond the band, or any positive lead, pins gap to +limit; a
        // negative lead or a gap below -limit pins it to -limit.
        if ((lead = lapsAhead(player, 0)) >= 0 && gap >= -limit) {
            if (lead <= 0 && gap <= limit) {
                ;
            } else {
                gap = limit;
            }
        } else {
            gap = -limit;
        }
        return base - TrigTable.mulFix(spread, TrigTable.divFix(gap, limit));
    }
}
