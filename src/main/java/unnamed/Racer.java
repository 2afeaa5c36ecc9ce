package unnamed;

public class Racer {

    public static final int unlimitedSpeed = TrigTable.toFixed(999);
    public static final int spacing = TrigTable.ratioFix(0, 508, 1000);
    public static final int clearance = TrigTable.ratioFix(0, 188, 1000);
    public static final int displaySpeedScale = TrigTable.ratioFix(22, 37, 100);
    /**
     * One and a half spacings: spacing plus half of it.
     */
    private final static int spacingWide = spacing + (spacing >> 1);
    public static final int sparkChargeRate = TrigTable.ratioFix(1, 3, 4);
    public static final int capLimit = TrigTable.ratioFix(8, 94, 100);

    public static final int fullPower = TrigTable.ratioFix(2, 906, 1000);
    public static final int idleValue = TrigTable.ratioFix(1, 788, 1000);
    public static final int baseAccel = TrigTable.ratioFix(2, 0, 100);
    public static final int baseBrake = TrigTable.ratioFix(2, 0, 100);
    public static final int turnStep = TrigTable.ratioFix(0, 22, 100);
    public static final int delayTicks = TrigTable.toFixed(3);
    public static final int thresholdLow = TrigTable.ratioFix(1, 0, 1000);
    public static final int pauseTicks = TrigTable.toFixed(10);

    public static final int nearLimit = TrigTable.toFixed(30);
    public static final int nudgeA = TrigTable.ratioFix(1, 10, 100);
    public static final int nudgeB = TrigTable.ratioFix(1, 10, 100);
    public static final int boostA = TrigTable.ratioFix(1, 10, 100);
    public static final int boostB = TrigTable.ratioFix(1, 10, 100);
    public static final int slowStep = TrigTable.ratioFix(1, 4, 100);

    public static final int coastDrag = TrigTable.ratioFix(0, 25, 100);
    public static final int weakDrag = TrigTable.ratioFix(0, 98, 100);
    public static final int heavyDrag = TrigTable.ratioFix(0, 94, 100);
    public static final int sideDrag = TrigTable.ratioFix(0, 80, 100);
    public static final int wheelTurnRate = TrigTable.ratioFix(0, 50, 100);
    public static final int shiftRate = TrigTable.ratioFix(6, 28, 100);
    public static final int pullRate = TrigTable.ratioFix(3, 0, 100);
    public static final int altFactor = TrigTable.ratioFix(0, 1, 8);
    private static final int offsetBase = spacing + TrigTable.ratioFix(0, 2, 100);

    public TrackData track;
    public int accelRate;
    public int brakeRate;
    public int coastRate;
    public int accelScale;
    public int brakeScale;
    public int coastScale;
    public int powerMode;       // 0..2, see setPowerMode
    public int targetSpeed;
    public int steerLane;       // lane the car steers toward
    public boolean pitRequested;

    public Vec2 pos;            // position on the track
    public Vec2 anchor;
    public int lapCount;
    public Vec2 speed;          // x = lateral drift, y = forward speed
    public short steer;         // steering angle
    public boolean stopped;

    public boolean boostActive;
    public boolean slowed;
    public int sparkTimer;
    public boolean sparking;
    public int state;
    public int stateTimer;
    public int pendingState;
    public int pendingDir;
    public int curveRollTimer;
    public int targetIndex;
    public int lastRollTime;
    public int tactic;
    public int steerTarget;
    public int[] tireLife = new int[4];
    public int[] damage = new int[3];
    public int fuel;
    public long lastCheckTick;  // time of the last scored impact
    public int desiredSpeed;
    public TrackSegment segment;
    public int nearIndex;       // nearest lane index
    public RaceControl group;
    public int roundTime;
    public int lastRound;
    public int minRound;
    public boolean firstLap;
    public int phase;
    public int phaseLimit;
    public int lapsLed;
    public Vec2 scratch;
    public int requestedLane;
    public int place;
    public int trackOrder;
    public int pitStopTime;
    public int flags;           // contact bits set by collisions
    public int accumFlags;
    public CharacterStats rider;
    public int gripScale;
    public int grip;
    public int lastBand;
    public boolean forced;
    public int damageScale;
    public static final int epsilon = TrigTable.ratioFix(0, 1, 100);

    public Racer() {
        pos = new Vec2();
        anchor = new Vec2();
        speed = new Vec2();
        pitStopTime = 0;
        scratch = new Vec2();
        new Vec2();
    }

    /** Initialize racer at start of race. */
    public boolean init(TrackData track, RaceControl group) {
        this.track = track;
        flags = 0;
        speed.set(0, fullPower);
        steer = 0;
        pos.set(0, 0);
        anchor.set(0, 0);
        lapCount = 0;

        accelRate = baseAccel;
        brakeRate = baseBrake;
        coastRate = turnStep;
        // 0x10000 is the neutral scale; damageScale, tire life and fuel all start full.
        accelScale = 0x10000;
        brakeScale = 0x10000;
        coastScale = 0x10000;
        damageScale = 0x10000;
        powerMode = 1;

        stopped = false;
        sparking = false;
        sparkTimer = 0;

        for (int i = 0; i < 4; i++) tireLife[i] = 0x10000;
        for (int i = 0; i < 3; i++) damage[i] = 0;

        lastCheckTick = 0L;
        fuel = 0x10000;
        state = 0;
        pendingState = 0;
        targetSpeed = 0;
        pitRequested = false;
        // Starts aiming at the middle lane: both 5 lanes and 4 lanes give lane 2.
        steerLane = this.track.laneCount >> 1;
        segment = this.track.segmentAt(pos.y);
        minRound = 0;
        roundTime = 0;
        lastRound = 0;
        phase = 0;
        phaseLimit = 2;
        this.rider = null;
        gripScale = 0x10000;
        this.group = group;
        curveRollTimer = 0;
        lastRollTime = 0;
        lapsLed = 0;
        lastBand = 0;
        setForced(false);
        // Always returns true.
        return true;
    }

    /** Clear power-up and contact flags. */
    public final void clearFlags() {
        boostActive = false;
        slowed = false;
        flags = 0;
        accumFlags = 0;
        // Also undoes the doubled braking set by setForced.
        brakeScale = 0x10000;
    }

    /** Hook for subclasses. */
    public void onTick(long currentTime, int deltaTicks) {
    }

    /** Main per-physics-step racer update. */
    public void tick(long currentTime, int deltaTicks) {
        // A stopped car is frozen, with no state, spark, motion or round-time updates.
        if (stopped) return;
        // Order matters: the segment and nearIndex feed the state rolls, and the sparking flag set
        // here feeds the speed limits used by applyMotion.
        updateSegment();
        updateState(deltaTicks);
        updateSparks(currentTime, deltaTicks);
        applyMotion(deltaTicks);
        // roundTime counts ticks since the last lap line; completeLap turns it into lastRound and
        // minRound.
        roundTime += deltaTicks;
    }

    public int baseGrip() {
        return 0x10000;
    }

    /** Refresh speed limits and grip from the segment under us. */
    public final void updateSegment() {
        segment = this.track.segmentNear(pos.y, segment);
        desiredSpeed = speed.y;
        if (segment.radius != 0) {
            // scale the speed by the lateral offset relative to the curve radius
            int radiusRatio = 0x10000 + TrigTable.divFix(pos.x, TrigTable.abs(segment.radius));
            // Example: a pos.x of a quarter of |radius| gives a factor of 1.25, so desiredSpeed
            // rises by a quarter. A negative offset lowers it.
            desiredSpeed = TrigTable.mulFix(desiredSpeed, radiusRatio);
        }
        grip = gripScale;
        grip = TrigTable.mulFix(grip, baseGrip());
        int bestDist = Integer.MAX_VALUE;
        // The strict comparison keeps the lowest lane index on ties. With no lanes, nearIndex
        // keeps its old value.
        for (int i = 0; i < this.track.laneCount; i++) {
            int dist = TrigTable.abs(pos.x - segment.getLanePosition(i));
            if (dist < bestDist) { bestDist = dist; nearIndex = i; }
        }
    }

    /** Charge the spark timer while boosting and drain it afterwards. */
    public final void updateSparks(long currentTime, int deltaTicks) {
        if (boostActive) {
            sparking = false;
            // The charge caps at toFixed(5). sparking stays false for as long as the boost is on.
            if (sparkTimer < TrigTable.toFixed(5)) {
                sparkTimer += TrigTable.mulFix(deltaTicks, sparkChargeRate);
                if (sparkTimer > TrigTable.toFixed(5)) {
                    sparkTimer = TrigTable.toFixed(5);
                    return;
                }
            }
        } else {
            if (sparkTimer > 0) {
                // Event 9 is pushed once, on the first step of draining; the sparking flag guards
                // against repeats.
                if (!sparking) {
                    sparking = true;
                    EventQueue queue = EventQueue.getInstance();
                    ScoreSnapshot event = ScoreSnapshot.getInstance();
                    event.index = 9;
                    event.selected = this;
                    queue.push(event);
                }
                // Drains by deltaTicks unscaled. Once the timer goes below zero it is clamped to 0
                // and sparking ends.
                sparkTimer -= TrigTable.mulFix(deltaTicks, 0x10000);
                if (sparkTimer >= 0) return;
                sparkTimer = 0;
            }
            sparking = false;
        }
    }

    /**
     * Runs the state machine: 0 drive, 1 lane change, 2 brake, 3 finished, 4 pit entry. State 3 is
     * terminal and also skips the pendingState reset at the end.
     */
    public final void updateState(int deltaTicks) {
        if (state == 3) return;
        boolean expired = false;
        // Only state 1 ends on this timer. State 2 gets a zero timer and ends on speed and
        // steering instead.
        if (stateTimer > 0) {
            stateTimer -= deltaTicks;
            if (stateTimer <= 0) {
                stateTimer = 0;
                expired = true;
            }
        }
        switch (state) {
            case 1:  // lane change: exit when timer expires
                if (expired) {
                    state = 0;
                    setNearIndex(nearIndex);
                }
                break;
            case 2:  // brake: exit when slow enough and steering centered
                if (speed.y <= thresholdLow && steer < 8192 && steer > -8192) {
                    state = 0;
                    setNearIndex(nearIndex);
                }
                break;
            case 4:  // pit entry: exit when no longer requested
                if (!pitRequested) {
                    state = 0;
                    setNearIndex(nearIndex);
                }
                break;
        }
        // A new state is chosen in priority order: pit entry, then a roll on a curve, then a roll
        // after side contact, then a request from setPending.
        if (state == 0) {
            int newState = 0;
            int direction = 1;
            if (pitRequested) {
                int dist = this.track.wrapDelta(this.track.pitEntry, pos.y);
                if (dist > 0 && dist < nearLimit) {
                    setTarget(0);
                    newState = 4;  // enter pit
                }
            }
            if (segment.radius != 0 && newState == 0) {
                if (curveRollTimer == 0) {
                    newState = rollEvent();
                } else if (curveRollTimer > delayTicks) {
                    newState = rollEvent();
                    curveRollTimer = 0;
                }
                curveRollTimer += deltaTicks;
                // The change follows the curve: a positive radius steps toward higher lane
                // indices.
                if (newState != 0) direction = TrigTable.sign(segment.radius);
            } else {
                curveRollTimer = 0;
            }
            // Side contact bits 0x01 and 0x02 trigger a roll. Bit 0x02 sends the change toward
            // lower lane indices.
            if (newState == 0 && (flags & 3) != 0) {
                newState = rollEvent();
                if (newState != 0) {
                    direction = 1;
                    if ((flags & 2) != 0) direction = -1;
                }
            }
            if (newState == 0 && pendingState != 0) {
                newState = pendingState;
                direction = pendingDir;
            }
            if (newState != 0) {
                EventQueue queue = EventQueue.getInstance();
                ScoreSnapshot event = ScoreSnapshot.getInstance();
                SoundPlayer audio = SoundPlayerFactory.getInstance();
                switch (newState) {
                    case 1:
                        event.selected = this;
                        event.index = 0;
                        queue.push(event);
                        switch (tactic) {
                            case 0:  // stay in the current lane
                                stateTimer = TrigTable.toFixed(2);
                                wearAllTires(TrigTable.ratioFix(0, 2, 100));
                                targetIndex = nearIndex;
                                steerTarget = 25736;
                                if (this.group.playerCar == this && audio != null) {
                                    audio.playSound(5, 100);
                                }
                                break;
                            case 1:  // one-lane: step over one lane
                                // The duration is the time needed to drift one lane width at
                                // turnStep, the lateral speed updateCornering uses. Two lanes
                                // double it.
                                stateTimer = TrigTable.divFix(this.track.laneWidth, turnStep);
                                wearAllTires(TrigTable.ratioFix(0, 5, 100));
                                targetIndex = nearIndex + direction;
                                steerTarget = 51472;
                                if (this.group.playerCar == this && audio != null) {
                                    audio.playSound(5, 100);
                                }
                                break;
                            case 2:  // two-lane: step over two lanes
                                stateTimer = TrigTable.divFix(this.track.laneWidth << 1, turnStep);
                                wearAllTires(TrigTable.ratioFix(0, 8, 100));
                                targetIndex = nearIndex + (direction << 1);
                                steerTarget = 51472;
                                if (this.group.playerCar == this && audio != null) {
                                    audio.playSound(5, 100);
                                }
                                break;
                        }
                        if (direction < 0) steerTarget = -steerTarget;
                        break;
                    case 2:
                        stateTimer = 0;
                        wearAllTires(TrigTable.ratioFix(0, 20, 100));
                        targetIndex = nearIndex + (direction << 1);
                        event.selected = this;
                        event.index = 1;
                        queue.push(event);
                        if (this.group.playerCar == this && audio != null) {
                            audio.playSound(5, 100);
                        }
                        break;
                }
                state = newState;
                setTarget(targetIndex);
            }
        }
        // A setPending request lasts for one call only, whether or not it was used.
        pendingState = 0;
    }

    public final void updateSpeed(int deltaTicks) {
        int limit = effectiveSpeed();
        int diff = Math.min(targetSpeed, limit) - speed.y;
        int dv;
        if (diff > 0) {
            int base = speed.y;
            // Acceleration tapers as speed nears the limit: at half the limit the car gets half of
            // maxAccel, and at the limit none. Speeds below 1.0 count as 1.0, so a stopped car
            // still gets nearly full acceleration.
            if (base < 0x10000) base = 0x10000;
            int decay = TrigTable.divFix(base, limit);
            decay = 0x10000 - decay;
            dv = TrigTable.mulFix(TrigTable.mulFix(maxAccel(), decay), deltaTicks);
            if (dv > diff) dv = diff;
        } else {
            // This branch is also taken when speed already equals the target; the clamp to diff
            // then makes dv zero.
            dv = -TrigTable.mulFix(maxBrake(), deltaTicks);
            if (dv < diff) dv = diff;
        }
        speed.y += dv;
    }

    public final int effectiveSpeed() {
        // Group flag bits 0x2 and 0x4, or the finished state, bypass every modifier and return
        // fullPower.
        if ((group.flags & 6) == 0 && state != 3) {
            // An empty tank caps the limit at idleValue, ignoring lane, rider and grip.
            if (fuel <= 0) return idleValue;
            int eff = laneSpeedLimit(segment, nearIndex, powerMode);
            if (sparking) eff = TrigTable.mulFix(eff, extraSpeed());
            // boostActive and slowed share slowStep, so having both applies it twice.
            if (boostActive) eff = TrigTable.mulFix(eff, slowStep);
            if (slowed) eff = TrigTable.mulFix(eff, slowStep);
            switch (TrigTable.mulShift(4, damage[0])) {
                case 1: eff = TrigTable.mulFix(eff, weakDrag); break;
                case 2: eff = TrigTable.mulFix(eff, heavyDrag); break;
                case 3:
                case 4: eff = TrigTable.mulFix(eff, sideDrag); break;
            }
            return TrigTable.mulFix(eff, grip);
        }
        return fullPower;
    }

    /**
     * effectiveSpeed multiplies by this value while sparking; 0 here makes that limit zero.
     */
    public int extraSpeed() { return 0; }

    public final int maxAccel() {
        int a = TrigTable.mulFix(accelRate, accelScale);
        if (sparking) a = TrigTable.mulFix(a, boostA);
        return TrigTable.mulFix(a, grip);
    }

    public final int maxBrake() {
        int b = TrigTable.mulFix(brakeRate, brakeScale);
        if (fuel <= 0) b = TrigTable.mulFix(b, coastDrag);
        return TrigTable.mulFix(b, grip);
    }

    public final int maxCoast() {
        int c = TrigTable.mulFix(coastRate, coastScale);
        if (sparking) c = TrigTable.mulFix(c, boostB);
        return TrigTable.mulFix(c, grip);
    }

    /** Steer toward target lane during normal driving. */
    public final void updateSteer(int dt) {
        // Steers toward lane steerLane. Lateral speed is maxCoast in the lane's direction, and the
        // wheel angle eases toward a value derived from that drift.
        int targetX = segment.getLanePosition(steerLane);
        int dx = targetX - pos.x;
        int timeToLane = 0;
        int targetAngle;
        if (TrigTable.abs(dx) < epsilon) {
            targetAngle = 0;
            speed.x = 0;
        } else {
            int maxVx = maxCoast();
            if (dx < 0) maxVx = -maxVx;
            // Don't move toward a side that is blocked by contact
            if (maxVx > 0) {
                // Positive x is blocked by contact bit 0x02 or wall bit 0x20; negative x by 0x01
                // or 0x10.
                if ((flags & 0x22) != 0) maxVx = 0;
            } else {
                if ((flags & 0x11) != 0) maxVx = 0;
            }
            // If this step would overshoot, the car lands exactly on the lane and its lateral
            // speed stops.
            int drift = TrigTable.mulFix(maxVx, dt);
            if (TrigTable.abs(drift) > TrigTable.abs(dx)) {
                pos.x += dx;
                speed.x = 0;
                targetAngle = 0;
            } else {
                pos.x += drift;
                speed.x = maxVx;
                // timeToLane is the time left to reach the lane at this lateral speed. It is
                // compared below with the time needed to re-center the wheel.
                timeToLane = maxVx != 0 ? TrigTable.divFix(dx, maxVx) : 0;
                targetAngle = TrigTable.atan2Fix(-(maxVx << 1), speed.y);
            }
        }
        int cur = TrigTable.shortToUnits(steer);
        // The wheel angle moves at most wheelTurnRate per tick toward its target, then is stored
        // back as a short.
        int delta = TrigTable.mulFix(wheelTurnRate, dt);
        if (timeToLane > 0) {
            // straighten early when re-centering the wheel takes as long as reaching the lane
            int recenterTime = TrigTable.divFix(TrigTable.abs(cur), wheelTurnRate);
            recenterTime <<= 1;
            if (recenterTime >= timeToLane) targetAngle = 0;
        }
        int diff = targetAngle - cur;
        if (diff != 0) {
            if (delta > TrigTable.abs(diff)) delta = TrigTable.abs(diff);
            cur = diff < 0 ? cur - delta : cur + delta;
            steer = TrigTable.shortAngleToUnits(cur);
        }
    }

    public int takeDamage(int impact, int mode) {
        if (state == 4) return 0;
        long currentTime = ScrollTracker.getCurrent().totalTime;
        // At most one impact is scored per 250 clock units, and lastCheckTick only advances when
        // scoring goes through.
        if (lastCheckTick + 250L > currentTime) return 0;
        int band = impact / TrigTable.ratioFix(0, 224, 1000);
        // In mode 1 any positive band rises by two: band 1 becomes 3 and band 4 becomes 6. Band 0
        // stays 0.
        if (mode == 1 && band > 0 && ++band > 1) band++;
        int minPct = 80;
        int maxPct = 100;
        // Wall bit 0x20, set by applyImpact, forces band 2 whatever the impact or mode.
        if ((flags & 0x20) != 0) band = 2;
        lastBand = band;
        // Bands above 10 match no case and keep the default range of 80 to 100 percent.
        switch (band) {
            case 0: minPct = 0; maxPct = 0; break;
            case 1: minPct = 1; maxPct = 10; break;
            case 2: minPct = 8; maxPct = 16; break;
            case 3:
            case 4: minPct = 15; maxPct = 30; break;
            case 5:
            case 6: minPct = 40; maxPct = 60; break;
            case 7:
            case 8: minPct = 50; maxPct = 80; break;
            case 9:
            case 10: minPct = 60; maxPct = 100; break;
        }
        int percent = minPct + RandomUtil.nextRandomInt() % (maxPct - minPct + 1);
        int added = TrigTable.toFixed(percent) / 100;
        if (damageScale != 0x10000) {
            added = TrigTable.mulFix(damageScale, added);
        }
        // mode indexes damage, so it must be 0, 1 or 2. Clamping to the remaining capacity keeps
        // damage[mode] from rising above 0x10000.
        int capacity = 0x10000 - damage[mode];
        added = Math.max(0, Math.min(TrigTable.mulFix(added, TrigTable.ratioFix(0, 75, 100)), capacity));
        damage[mode] += added;
        lastCheckTick = currentTime;
        // The caution is skipped while any of group flag bits 0x2, 0x4 or 0x8 is set.
        if ((group.flags & 0xe) == 0 && TrigTable.mulShift(4, damage[mode]) > 2) {
            group.callCaution(this);
        }
        if (band > 1) {
            SoundPlayer audio = SoundPlayerFactory.getInstance();
            if (audio != null) audio.playSound(4, 100);
        }
        return added;
    }

    /** Handle crossing the finish line. Checks lap count against race length. */
    public void completeLap() {
        if (state == 3) return;  // already finished
        lapCount++;
        if (lapCount > 0) {
            // The crossing flagged by markFirstLap records no round time. A minRound of 0 means no
            // time has been recorded yet.
            if (firstLap) {
                firstLap = false;
                lastRound = 0;
            } else {
                minRound = minRound == 0 ? this.roundTime : Math.min(minRound, this.roundTime);
                lastRound = this.roundTime;
            }
            this.roundTime = 0;
            // Laps completed while place is nonzero do not update the fastest lap or lapsLed.
            if (place == 0) {
                group.updateFastestLap();
                lapsLed++;
            }
        }
        int maxLaps = GameSession.raceLaps;
        // The car finishes when lapCount reaches GameSession.raceLaps or group flag 0x10 is set.
        // It then joins the finishers, enters terminal state 3, and its brakeScale is halved.
        if ((this.lapCount >= maxLaps || (group.flags & 0x10) != 0) && state != 3) {
            group.addFinisher(this);
            state = 3;
            brakeScale = TrigTable.ratioFix(0, 1, 2);
        }
        // One lap before the end, a pending pit request is dropped.
        if (this.lapCount == maxLaps - 1) {
            pitRequested = false;
        }
    }

    /** Mark the car stopped and queue its event. */
    public void markStopped() {
        stopped = true;
        // Group flag 0x4 suppresses event 8; the same flag makes placeOnGrid keep the position.
        if ((group.flags & 4) == 0) {
            EventQueue queue = EventQueue.getInstance();
            ScoreSnapshot event = ScoreSnapshot.getInstance();
            event.index = 8;
            event.selected = this;
            queue.push(event);
        }
    }

    /** Reset car to starting state at beginning of a round. */
    public void resetRound() {
        state = 0;
        pendingState = 0;
        sparkTimer = 0;
        sparking = false;
        speed.set(0, fullPower);
        targetSpeed = fullPower;
        setForced(false);
    }

    /** Place car on the track grid for a new race; returns and clears the pit stop time. */
    public int placeOnGrid() {
        // With group flag 0x4 the position is left alone and only steering and state are reset.
        if ((group.flags & 4) == 0) {
            pos.set(0, this.track.pitExit);
            // When the pit exit lies before the pit entry, the start counts as a lap crossing:
            // lapCount rises, but no round time is recorded.
            if (this.track.pitEntry > this.track.pitExit) {
                markFirstLap();
                completeLap();
            }
        }
        steerLane = 0;
        segment = this.track.segmentAt(pos.y);
        if ((group.flags & 4) == 0) {
            setTarget(0);
            // Same lateral formula as the pit lane target in updateCoasting, but with a full
            // clearance instead of half.
            pos.x = -(this.track.trackWidth >> 1) - segment.pitRoadWidth + clearance;
            speed.set(0, fullPower);
            boolean occupied = true;
            // Steps back by one and a half spacings until no running car is within spacing along
            // the track and within clearance across it. The scan restarts after each move.
            while (occupied) {
                occupied = false;
                for (int i = 0; i < group.carCount; i++) {
                    Racer other = group.getCar(i);
                    if (other == this || other.stopped) continue;
                    int dist = this.track.wrapDelta(other.pos.y, pos.y);
                    if (TrigTable.abs(dist) <= spacing
                        && TrigTable.abs(pos.x - other.pos.x) <= clearance) {
                        pos.y -= spacingWide;
                        occupied = true;
                        break;
                    }
                }
            }
        }
        steer = 0;
        stopped = false;
        state = 0;
        pitRequested = false;
        int time = this.pitStopTime;
        this.pitStopTime = 0;
        return time;
    }

    /** Traction score from speed ratio and tire state. */
    public int gripPenalty(int ratio) {
        // Higher scores make rollEvent more likely to fire. Example: ratio 105 with every tire
        // below 13108 gives 20 + 4 × 15 = 80. Ratio 95 with all tires at 0x10000 gives -80 - 12 =
        // -92, so no event.
        int pen = 0;
        if (ratio < 97) pen -= 80;
        else if (ratio < 100) pen -= 40;
        else if (ratio < 103) pen += 0;
        else pen += 20;
        for (int i = 0; i < 4; i++) {
            int life = tireLife[i];
            if (life < 13108) pen += 15;
            else if (life < 26215) pen += 10;
            else if (life < 36045) pen += 5;
            else if (life < 45876) pen += 3;
            else if (life < 55706) pen += 0;
            else if (life < 62260) pen -= 2;
            else pen -= 3;
        }
        return pen;
    }

    /** Randomized state transition from a driving state.
     *  Uses speed ratio, tire state and rider skill; also picks the tactic. */
    public final int rollEvent() {
        int event = 0;
        // Only driving cars roll, never while group flag bits 0x2 or 0x8 are set, and at most once
        // per 250 clock units.
        if (state != 0) return 0;
        if ((group.flags & 0xa) != 0) return 0;
        int simTime = ScrollTracker.getCurrent().totalTime;
        if ((simTime - lastRollTime) < 250) return 0;
        lastRollTime = simTime;
        int segSpeed = laneSpeedLimit(segment, nearIndex, 0);
        // ratio is speed as a percentage of the mode-0 limit of the current lane.
        int ratio = (speed.y * 100) / segSpeed;
        int skillBonus = ratio < 97 ? 40 : ratio < 100 ? 20 : ratio < 103 ? 10 : 0;
        int tires = gripPenalty(ratio);
        int seed;
        // An event fires when the random remainder falls below the tires score. threshold is then
        // the margin.
        if (tires > 0 && (seed = RandomUtil.nextRandomInt() % 100) < tires) {
            int threshold = tires - seed;
            event = 1;
            // rider must be set at this point. skillBonus raises the skill value when driving under
            // the lane limit. Losing the skill roll gives a brake (2) instead of a lane change
            // (1).
            int skill = rider.stats[2] + skillBonus;
            if ((RandomUtil.nextRandomInt() % 100) > skill) {
                event = 2;
            } else {
                int displaySpeed = TrigTable.toInt(TrigTable.mulFix(desiredSpeed, displaySpeedScale));
                int keepBound;
                int oneLaneBound;
                if (displaySpeed <= 60) { keepBound = 20; oneLaneBound = 10000; }
                else if (displaySpeed <= 100) { keepBound = 10; oneLaneBound = 25; }
                else if (displaySpeed <= 150) { keepBound = 5; oneLaneBound = 20; }
                else if (displaySpeed <= 180) { keepBound = 2; oneLaneBound = 15; }
                else { keepBound = 1; oneLaneBound = 10; }
                // Example: displaySpeed 120 gives bounds 5 and 20, so threshold 3 keeps the lane,
                // 12 changes one lane and 30 changes two. When displaySpeed is 60 or less, the
                // bound of 10000 rules out a two-lane change.
                if (threshold <= keepBound) tactic = 0;
                else if (threshold <= oneLaneBound) tactic = 1;
                else tactic = 2;
            }
        }
        return event;
    }

    /** Lane change: slow down, turn toward steerTarget and drift toward targetIndex. */
    public final void updateCornering(int dt) {
        // Never accelerates: it only brakes toward 80% of the limit for tactic 2, or 90%
        // otherwise, at baseBrake without grip or scale.
        int limit = Math.min(targetSpeed, effectiveSpeed());
        int corneringLimit = (tactic == 2)
            ? TrigTable.mulFix(limit, TrigTable.ratioFix(0, 8, 10))
            : TrigTable.mulFix(limit, TrigTable.ratioFix(0, 9, 10));
        int accel = corneringLimit - speed.y;
        int deltaV = 0;
        if (accel < 0) {
            deltaV = -TrigTable.mulFix(baseBrake, dt);
            if (deltaV < accel) deltaV = accel;
        }
        speed.y += deltaV;
        int curAngle = TrigTable.shortToUnits(steer);
        int step = TrigTable.mulFix(wheelTurnRate, dt);
        int turnDir = steerTarget - curAngle;
        if (turnDir != 0) {
            if (step > TrigTable.abs(turnDir)) step = TrigTable.abs(turnDir);
            steer = TrigTable.shortAngleToUnits(turnDir < 0 ? curAngle - step : curAngle + step);
        }
        // Lateral motion is a fixed turnStep toward targetIndex, with the same blocking bits as
        // updateSteer.
        int lateral = turnStep;
        if (targetIndex < nearIndex) lateral = -lateral;
        if (lateral > 0) {
            if ((flags & 0x22) != 0) lateral = 0;
        } else {
            if ((flags & 0x11) != 0) lateral = 0;
        }
        pos.x += TrigTable.mulFix(lateral, dt);
        speed.x = lateral;
    }

    public final void updateBraking(int dt) {
        // Slows toward thresholdLow at pullRate while the wheel turns by shiftRate per tick in the
        // sign of pendingDir. updateState ends this state once speed and steering are both low
        // enough.
        int deltaV = thresholdLow - speed.y;
        int brakeForce = 0;
        if (deltaV < 0) {
            brakeForce = -TrigTable.mulFix(pullRate, dt);
            if (brakeForce < deltaV) brakeForce = deltaV;
        }
        speed.y += brakeForce;
        int curAngle = TrigTable.shortToUnits(steer);
        int step = TrigTable.mulFix(shiftRate, dt);
        if (pendingDir < 0) step = -step;
        steer = TrigTable.shortAngleToUnits(curAngle + step);
        int lateral = turnStep;
        if (targetIndex < nearIndex) lateral = -lateral;
        // Don't move toward a side that is blocked by contact
        if (lateral > 0) {
            if ((flags & 0x22) != 0) lateral = 0;
        } else {
            if ((flags & 0x11) != 0) lateral = 0;
        }
        pos.x += TrigTable.mulFix(lateral, dt);
        speed.x = lateral;
    }

    /** Pit approach: slow to 90% of the limit and drift toward the pit lane. */
    public final void updateCoasting(int dt) {
        int eff = effectiveSpeed();
        int limit = Math.min(eff, targetSpeed);
        int cap = TrigTable.mulFix(limit, TrigTable.ratioFix(0, 9, 10));
        // In lane 0 the target is fullPower; elsewhere it is 90% of the limit. Either way the car
        // only brakes, at half baseBrake.
        int coastTarget = (nearIndex == 0) ? fullPower : cap;
        int deltaV = coastTarget - speed.y;
        int accel = 0;
        if (deltaV < 0) {
            accel = -TrigTable.mulFix(baseBrake >> 1, dt);
            if (accel < deltaV) accel = deltaV;
        }
        speed.y += accel;
        int targetX = -(this.track.trackWidth >> 1) - segment.pitRoadWidth + (clearance >> 1);
        int dx = targetX - pos.x;
        int newVx;
        if (TrigTable.abs(dx) < epsilon) {
            newVx = 0;
            speed.x = newVx;
        } else {
            newVx = turnStep;
            if (dx < 0) newVx = -newVx;
            // Don't move toward a side that is blocked by contact
            if (newVx > 0) {
                if ((flags & 0x22) != 0) newVx = 0;
            } else {
                if ((flags & 0x11) != 0) newVx = 0;
            }
            // canMove(-1) can veto all lateral motion; in this class it always allows it.
            if (!canMove(-1)) newVx = 0;
            int drift = TrigTable.mulFix(newVx, dt);
            if (TrigTable.abs(drift) > TrigTable.abs(dx)) {
                pos.x += dx;
                speed.x = 0;
            } else {
                pos.x += drift;
                speed.x = newVx;
            }
        }
    }

    public boolean canMove(int direction) { return true; }

    /** Wear the tires by distance travelled. Fires warning events on threshold crossings. */
    public final void wearTires(int distance) {
        int ev = -1;
        for (int i = 0; i < 4; i++) {
            if (tireLife[i] > 0) {
                int wearRate = track.tireWearPerDistance;
                int modeFactor = 0;
                switch (powerMode) {
                    case 0: modeFactor = TrigTable.ratioFix(0, 70, 100); break;
                    case 1: modeFactor = 0x10000; break;
                    case 2: modeFactor = TrigTable.ratioFix(1, 30, 100); break;
                }
                // Wear per distance is tireWearPerDistance scaled by powerMode. A mode outside 0..2
                // leaves the factor at 0, so no wear occurs.
                int modeRate = TrigTable.mulFix(wearRate, modeFactor);
                int loss = TrigTable.mulFix(modeRate, distance);
                // The half-life test uses the full loss, before tires 0 and 2 have their loss
                // halved.
                if (tireLife[i] > 0x8000 && tireLife[i] - loss <= 0x8000) ev = 3;
                if (i == 0 || i == 2) loss = TrigTable.mulFix(loss, 0x8000);
                tireLife[i] = Math.max(0, tireLife[i] - loss);
                if (tireLife[i] <= 0) ev = 4;
            }
        }
        // At most one event is pushed per call; a later tire's event replaces an earlier one.
        if (ev != -1) {
            EventQueue queue = EventQueue.getInstance();
            ScoreSnapshot event = ScoreSnapshot.getInstance();
            event.index = ev;
            event.selected = this;
            queue.push(event);
        }
    }

    /** Wear all tires by the same amount. */
    public final void wearAllTires(int amount) {
        int ev = -1;
        for (int i = 0; i < 4; i++) {
            // Here the warning fires on crossing 0x4000, and the empty event compares against
            // track.tireWearPerLap rather than zero.
            if (tireLife[i] > 0x4000 && tireLife[i] - amount <= 0x4000) ev = 3;
            tireLife[i] = Math.max(0, tireLife[i] - amount);
            if (tireLife[i] <= this.track.tireWearPerLap) ev = 4;
        }
        if (ev != -1) {
            EventQueue queue = EventQueue.getInstance();
            ScoreSnapshot event = ScoreSnapshot.getInstance();
            event.index = ev;
            event.selected = this;
            queue.push(event);
        }
    }

    /** Burn fuel by distance travelled. Checks threshold crossings for events. */
    public final void burnFuel(int distance) {
        int burn = TrigTable.mulFix(this.track.fuelPerDistance, distance);
        int mod = 0;
        switch (powerMode) {
            case 0: mod = TrigTable.ratioFix(0, 85, 100); break;
            case 1: mod = 0x10000; break;
            case 2: mod = TrigTable.ratioFix(1, 15, 100); break;
        }
        burn = TrigTable.mulFix(burn, mod);
        int old = fuel;
        fuel = Math.max(0, fuel - burn);
        int ev = -1;
        // Event 5 fires once, on falling below 0x4000. Event 6 repeats on every call while the
        // value is at or below fuelPerLap.
        if (old > 0x4000 && fuel < 0x4000) ev = 5;
        else if (fuel <= this.track.fuelPerLap) ev = 6;
        if (ev != -1) {
            EventQueue queue = EventQueue.getInstance();
            ScoreSnapshot event = ScoreSnapshot.getInstance();
            event.index = ev;
            event.selected = this;
            queue.push(event);
        }
    }

    /**
     * Same thresholds and events as burnFuel, for a fixed amount.
     */
    public final void drainFuel(int amount) {
        int old = fuel;
        fuel = Math.max(0, fuel - amount);
        int ev = -1;
        if (old > 0x4000 && fuel < 0x4000) ev = 5;
        else if (fuel <= this.track.fuelPerLap) ev = 6;
        if (ev != -1) {
            EventQueue queue = EventQueue.getInstance();
            ScoreSnapshot event = ScoreSnapshot.getInstance();
            event.index = ev;
            event.selected = this;
            queue.push(event);
        }
    }

    /** Apply current state's logic to position and speed. */
    public final void applyMotion(int dt) {
        switch (state) {
            // Finished cars keep driving at fullPower through the state-0 update.
            case 3:
                targetSpeed = fullPower;
                // fall through
            case 0:
                updateSpeed(dt);
                updateSteer(dt);
                break;
            case 1: updateCornering(dt); break;
            case 2: updateBraking(dt); break;
            case 4:
                setTarget(0);
                updateCoasting(dt);
                break;
        }
        this.scratch.scaledFrom(speed, dt);
        // Sampled before the move so that crossing pitEntry during this step can be detected
        // below.
        boolean wasPastEntry = pos.y > this.track.pitEntry;
        pos.add(this.scratch);
        // completeLap runs before the wrap while pos.y is still past wrapLength. Only one lap
        // length is subtracted per step.
        if (pos.y > this.track.wrapLength) {
            completeLap();
            pos.y -= this.track.wrapLength;
        }
        // Tire wear and power drain scale with the distance moved this step, not with time.
        int distance = this.scratch.approxLength();
        wearTires(distance);
        burnFuel(distance);
        // Reaching the pit entry with a pit request stops the car through markStopped.
        if (pitRequested && !wasPastEntry && pos.y > this.track.pitEntry) {
            markStopped();
        }
    }

    /** Resolve a collision push, set contact flags and score the impact. */
    public final void applyForce(int impact, int side, Vec2 current, Vec2 newSpeed) {
        // Shares the scratch vector with applyMotion.
        Vec2 delta = this.scratch;
        delta.copyFrom(current);
        // Only half of the push vector is applied to this car.
        delta.x >>= 1;
        delta.y >>= 1;
        pos.add(delta);
        // A contact counts as wide when its x part is more than twice its y part, for example (5,
        // 2).
        boolean wide = TrigTable.abs(current.x) > TrigTable.abs(current.y << 1);
        // Side 0 sets bit 0x04 on non-positive y and side 2 sets 0x08 on non-negative y. Lateral
        // bits are 0x02 for negative x and 0x01 otherwise. Flags accumulate until clearFlags.
        switch (side) {
            case 0:
                if (current.y <= 0) flags |= 0x04;
                if (wide || current.y > 0) {
                    if (current.x < 0) flags |= 0x02;
                    else flags |= 0x01;
                }
                break;
            case 1:
                if (current.x < 0) flags |= 0x02;
                else flags |= 0x01;
                break;
            case 2:
                if (current.y >= 0) flags |= 0x08;
                if (wide || current.y < 0) {
                    if (current.x < 0) flags |= 0x02;
                    else flags |= 0x01;
                }
                break;
        }
        speed.copyFrom(newSpeed);
        // With group flag 0x8 the push and new speed still apply, but the impact is not scored.
        if ((this.group.flags & 8) != 0) {
            return;
        }
        // side doubles as the takeDamage mode, so it indexes damage and must be 0, 1 or 2.
        if (takeDamage(impact, side) > 0) {
            accumFlags |= (flags & 0xf);
        }
    }

    /** Apply a wall impact. Reverses lateral velocity and scores the impact. */
    public final void applyImpact(int lateralSpeed, int impactType) {
        pos.x -= lateralSpeed;
        // Lateral speed is reversed only when moving into the wall. Bit 0x20 then blocks further
        // positive drift, and 0x10 blocks negative drift.
        if (lateralSpeed > 0 && speed.x > 0) {
            speed.x = -speed.x;
            flags |= 0x20;
        }
        if (lateralSpeed < 0 && speed.x < 0) {
            speed.x = -speed.x;
            flags |= 0x10;
        }
        // The strength scored for the impact is twice the lateral speed after the bounce.
        int delta = TrigTable.abs(speed.x) << 1;
        if (takeDamage(delta, impactType) > 0) {
            accumFlags |= (flags & 0x30);
        }
    }

    /** Set the place in the race order. */
    public final void setPlace(int place) {
        if (place == 0 && this.place != 0) {
            EventQueue queue = EventQueue.getInstance();
            ScoreSnapshot event = ScoreSnapshot.getInstance();
            event.index = 2;
            event.selected = this;
            queue.push(event);
        }
        this.place = place;
    }

    /** Turn the boost on for a positive amount. */
    public final void setBoost(int amount) {
        if (amount > 0) {
            boostActive = true;
        }
    }

    public final void advancePhase() {
        // Cycles through 0, 1, 2, then back to 0.
        phase++;
        phase %= 3;
    }

    /** Set a timed state. */
    public final void setState(int newState, int duration) {
        state = newState;
        stateTimer = duration;
    }

    public void reduceDamage(int index, int amount) {
        // Never goes below 0.
        damage[index] = Math.max(0, damage[index] - amount);
    }

    public final void addFuel(int amount) {
        // Capped at full, 0x10000.
        fuel = Math.min(fuel + amount, 0x10000);
    }

    public final int getTireLife(int index) {
        return tireLife[index];
    }

    public final int getDamage(int index) {
        return damage[index];
    }

    public final void setDamage(int value, int index) {
        damage[index] = value;
    }

    public final int getSparkLevel() {
        return TrigTable.toInt(sparkTimer);
    }

    public final void setPosition(int x, int y) {
        pos.x = x;
        pos.y = y;
    }

    public void setTarget(int lane) {
        // Finished cars ignore lane targets.
        if (state == 3) return;
        steerLane = lane;
        requestedLane = lane;
    }

    public void setNearIndex(int nearIndex) {
        // Used when a lane change, brake or pit state ends, so steering resumes at the nearest
        // lane.
        this.nearIndex = nearIndex;
        steerLane = nearIndex;
        requestedLane = nearIndex;
    }

    public final void setTireLife(int index, int value) {
        tireLife[index] = value;
    }

    public void setRider(CharacterStats c) { this.rider = c; }

    /** Set the power mode, clamped to 0..2. */
    public final void setPowerMode(int mode) {
        // Example: -1 becomes 0 and 7 becomes 2.
        if (mode < 0) mode = 0;
        if (mode >= 3) mode = 2;
        powerMode = mode;
    }

    /** Speed limit for a lane of a segment, scaled by rider skill and power mode. */
    public final int laneSpeedLimit(TrackSegment seg, int lane, int mode) {
        int eff = seg.getLaneOffset(lane);
        // The lane value is capped at capLimit before scaling. Without a rider there is no skill
        // bonus.
        if (eff > capLimit) eff = capLimit;
        int bonus = 0;
        if (this.rider != null) {
            int skill = this.rider.stats[2];
            if (skill > 92) bonus = TrigTable.ratioFix(0, 4, 100);
            else if (skill > 83) bonus = TrigTable.ratioFix(0, 3, 100);
            else if (skill > 74) bonus = TrigTable.ratioFix(0, 1, 100);
        }
        // A mode outside 0..2 adds nothing, so without a skill bonus the limit becomes 0.
        switch (mode) {
            case 0: bonus += TrigTable.ratioFix(0, 97, 100); break;
            case 1: bonus += TrigTable.ratioFix(1, 4, 100); break;
            case 2: bonus += TrigTable.ratioFix(1, 8, 100); break;
        }
        return TrigTable.mulFix(eff, bonus);
    }

    /**
     * anchor is the position predicted after deltaTicks at the current speed; followSpeed compares
     * anchors.
     */
    public final void storeLook(int deltaTicks) {
        this.anchor.scaledFrom(this.speed, deltaTicks);
        this.anchor.add(this.pos);
    }

    public final void setPending(int state, int direction) {
        pendingState = state;
        pendingDir = direction;
    }

    /** Lap difference to another racer, corrected by track position. */
    public final int lapsAhead(Racer other, int offset) {
        // Example: 3 laps against 4 gives -1, but if this car's pos.y is at or past the other's
        // pos.y plus offset, the result becomes 0.
        int laps = lapCount - other.lapCount;
        int mark = other.pos.y + offset;
        if (laps < 0 && pos.y >= mark) laps++;
        if (laps > 0 && pos.y <= mark) laps--;
        return laps;
    }

    public final void setForced(boolean forced) {
        this.forced = forced;
        // Forcing sets brakeScale to 131072, double the neutral 0x10000. Clearing it leaves
        // brakeScale unchanged until clearFlags or init.
        if (this.forced) {
            brakeScale = 131072;
        }
    }

    /** Speed to keep behind another racer; unlimitedSpeed if it is not close ahead. */
    public final int followSpeed(Racer other) {
        int result = unlimitedSpeed;
        int gap = other.anchor.y - offsetBase - anchor.y;
        int length = track.wrapLength;
        // Wraps the gap into about half a lap either way, so cars on both sides of the line
        // compare correctly.
        if (gap > length >> 1) gap -= length;
        // -length >> 1 parses as (-length) >> 1.
        if (gap < -length >> 1) gap += length;
        // A negative gap means the other car's anchor is less than offsetBase ahead. Speed then
        // drops in proportion: a gap of minus half a spacing gives half of speed.y, and minus one
        // spacing gives 0.
        if (gap < 0) {
            int slowdown = TrigTable.mulFix(TrigTable.divFix(gap, spacing), speed.y);
            result = speed.y + slowdown;
            setForced(true);
        }
        return result;
    }

    public boolean isActive() { return true; }

    /** Hook for the player's car: handle an input event, true if used. */
    public boolean handleEvent(InputEvent e) { return false; }

    public void onStart() {
    }

    public final void markFirstLap() {
        firstLap = true;
    }

    /**
     * One and a half spacings, the same step placeOnGrid uses.
     */
    public int spacingLimit() { return spacingWide; }
}
