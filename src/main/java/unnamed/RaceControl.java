package unnamed;

/**
 * The race model: the track, the cars in track order and in race order, the start countdown, the
 * caution, the finish and the pit statistics. Screens read its fields; it tells them of changes
 * with CommandState events: 0 green flag, 1 caution, 2 checkered flag, 3 pit summary.
 */
public final class RaceControl {

    /** Length of the start countdown. */
    private static final int countdownTime = TrigTable.toFixed(3);
    /** A car this far or less behind another in its lane drafts it. */
    private static final int draftRange = Racer.spacing * 3;

    public TrackData track;
    public Racer playerCar;
    /** Cars in the order added until the first sort, then in track order (pos.y descending). */
    public Racer[] cars;
    public int carCount;
    /** 1 green, 2 countdown, 4 caution, 8 race over, 0x10 checkered flag out. */
    public int flags;
    /** Skips car contacts, walls and drafting (part of the pit-time simulation, the tutorial). */
    public boolean simplified;
    /** The car whose damage brought out the caution. */
    public Racer cautionCar;
    /** The car with the fastest last lap. */
    public Racer fastestLapCar;
    /** Pit stops of the last caution: average and player time (fixed seconds), car count. */
    public int averagePitTime;
    public int playerPitTime;
    public int pitCarCount;

    /** Race order: by laps, then running cars in track order, then finishers in finishing order. */
    private Racer[] standings;
    /** Cars in the order they took the checkered flag. */
    private Racer[] finishers;
    private int finishedCount;
    private int countdown;
    private int countdownDigit;
    /** False while the pit-time simulation runs: no events are posted then. */
    private boolean enabled;

    private Vec2 pushA = new Vec2();
    private Vec2 pushB = new Vec2();
    private Vec2 speedA = new Vec2();
    private Vec2 speedB = new Vec2();

    public RaceControl() {
        enabled = true;
    }

    /** Load the session's track and get ready for capacity cars; starts the countdown. */
    public final void initialize(GameScreen2 game, int capacity) {
        cars = new Racer[capacity];
        standings = new Racer[capacity];
        finishers = new Racer[capacity];
        carCount = 0;
        finishedCount = 0;
        playerCar = null;
        cautionCar = null;
        fastestLapCar = null;
        averagePitTime = 0;
        playerPitTime = 0;
        pitCarCount = 0;
        track = new TrackData();
        track.load(RaceSchedule.getInstance().getKey(game.gameSession.scheduleList, game.gameSession.trackIndex));
        // Fuel and tire wear rates; without them AiDriver.needsPit divides by zero.
        track.randomizeWearRates();
        flags = 2;
        countdown = countdownTime;
        // RaceHud beeps for the 3 itself; the countdown beeps for 2 and 1.
        countdownDigit = 3;
        enabled = true;
        simplified = false;
    }

    public final void addPlayerCar(CharacterStats rider) {
        Vehicle car = new Vehicle();
        car.init(track, this);
        // After init, which clears the rider.
        car.setRider(rider);
        addCar(car);
        playerCar = car;
    }

    public final void addAiCar(CharacterStats rider) {
        AiDriver car = new AiDriver();
        car.init(track, this);
        car.setRider(rider);
        addCar(car);
    }

    private void addCar(Racer car) {
        car.trackOrder = carCount;
        cars[carCount++] = car;
    }

    public final Racer getCar(int index) {
        return cars[index];
    }

    public final Racer getSortedCar(int index) {
        return standings[index];
    }

    /**
     * Two abreast behind the start line in the order added, rolling at full power. lapCount -1
     * makes the first crossing start lap one.
     */
    public final void placeStartingGrid() {
        int lane0 = Math.max(0, (track.laneCount >> 1) - 1);
        for (int i = 0; i < carCount; i++) {
            Racer car = cars[i];
            int y = track.wrapLength - ((i >> 1) + 1) * (Racer.spacing << 1);
            int lane = Math.min(lane0 + (i & 1), track.laneCount - 1);
            car.segment = track.segmentAt(y);
            car.setNearIndex(lane);
            car.setPosition(car.segment.getLanePosition(lane), y);
            car.speed.set(0, Racer.fullPower);
            car.lapCount = -1;
        }
        sortCars();
        sortStandings();
    }

    /**
     * One step: now is the game clock (ms) handed to the cars, dt the step in fixed seconds.
     */
    public final void update(int now, int dt) {
        if ((flags & 2) != 0) {
            updateCountdown(dt);
        }
        for (int i = 0; i < carCount; i++) {
            cars[i].clearFlags();
            cars[i].storeLook(dt);
        }
        if (!simplified) {
            for (int i = 0; i < carCount; i++) {
                Racer car = cars[i];
                if (car.stopped) continue;
                for (int j = i + 1; j < carCount; j++) {
                    if (!cars[j].stopped) collide(car, cars[j]);
                }
                checkWalls(car);
                checkDraft(car);
            }
        }
        // Stopped cars get onTick too: the AI counts its pit stop there.
        for (int i = 0; i < carCount; i++) {
            cars[i].onTick(now, dt);
            cars[i].tick(now, dt);
        }
        sortCars();
        sortStandings();
    }

    /** Beep at each new second of the countdown; at zero wave the green flag. */
    private void updateCountdown(int dt) {
        countdown -= dt;
        if (countdown <= 0) {
            countdown = 0;
            flags = (flags & ~2) | 1;
            post(0);
            playSound(3);
            return;
        }
        int digit = getCountdownDigit();
        if (digit != countdownDigit) {
            countdownDigit = digit;
            playSound(2);
        }
    }

    /**
     * Contact of two overlapping cars: each is pushed out by half the overlap along the shallower
     * axis, and on closing they swap their speeds along it. Side 0 front, 1 side, 2 rear.
     */
    private void collide(Racer a, Racer b) {
        int dy = track.wrapDelta(b.pos.y, a.pos.y);
        int dx = b.pos.x - a.pos.x;
        int depthY = Racer.spacing - TrigTable.abs(dy);
        int depthX = Racer.clearance - TrigTable.abs(dx);
        if (depthY <= 0 || depthX <= 0) return;
        speedA.copyFrom(a.speed);
        speedB.copyFrom(b.speed);
        int closing;
        int sideA;
        int sideB;
        if (TrigTable.divFix(depthX, Racer.clearance) < TrigTable.divFix(depthY, Racer.spacing)) {
            // Side by side: b is on the right of a when dx > 0.
            int dir = dx > 0 ? 1 : -1;
            pushA.set(-dir * depthX, 0);
            pushB.set(dir * depthX, 0);
            closing = dir * (a.speed.x - b.speed.x);
            if (closing > 0) {
                speedA.x = b.speed.x;
                speedB.x = a.speed.x;
            }
            sideA = 1;
            sideB = 1;
        } else {
            // Nose to tail: b is ahead of a when dy >= 0.
            int dir = dy >= 0 ? 1 : -1;
            pushA.set(0, -dir * depthY);
            pushB.set(0, dir * depthY);
            closing = dir * (a.speed.y - b.speed.y);
            if (closing > 0) {
                speedA.y = b.speed.y;
                speedB.y = a.speed.y;
            }
            sideA = dir > 0 ? 0 : 2;
            sideB = 2 - sideA;
        }
        closing = Math.max(0, closing);
        a.applyForce(closing, sideA, pushA, speedA);
        b.applyForce(closing, sideB, pushB, speedB);
    }

    /**
     * Walls at the track edges, less half a car; on the left the pit road (segment.pitRoadWidth)
     * widens the track where it runs beside it.
     */
    private void checkWalls(Racer car) {
        int right = (track.trackWidth >> 1) - (Racer.clearance >> 1);
        int left = -(track.trackWidth >> 1) - car.segment.pitRoadWidth + (Racer.clearance >> 1);
        if (car.pos.x > right) {
            car.applyImpact(car.pos.x - right, 1);
        } else if (car.pos.x < left) {
            car.applyImpact(car.pos.x - left, 1);
        }
    }

    /** A car close behind another in its lane drafts it; not under countdown or caution. */
    private void checkDraft(Racer car) {
        if ((flags & 6) != 0) return;
        for (int i = 0; i < carCount; i++) {
            Racer other = cars[i];
            if (other == car || other.stopped || other.nearIndex != car.nearIndex) continue;
            int gap = track.wrapDelta(other.pos.y, car.pos.y);
            if (gap > 0 && gap < draftRange) {
                car.setBoost(1);
                return;
            }
        }
    }

    /** Track position of a car, from the start line, within one lap. */
    private int lapPosition(Racer car) {
        int y = car.pos.y;
        while (y < 0) y += track.wrapLength;
        while (y >= track.wrapLength) y -= track.wrapLength;
        return y;
    }

    /** Insertion sort of cars by track position, descending; trackOrder gets each index. */
    private void sortCars() {
        for (int i = 1; i < carCount; i++) {
            Racer car = cars[i];
            int y = lapPosition(car);
            int j = i - 1;
            while (j >= 0 && lapPosition(cars[j]) < y) {
                cars[j + 1] = cars[j];
                j--;
            }
            cars[j + 1] = car;
        }
        for (int i = 0; i < carCount; i++) {
            cars[i].trackOrder = i;
        }
    }

    /**
     * Race order by laps; on equal laps the running cars come first in track order, then the
     * finishers in finishing order. Each car gets its place.
     */
    private void sortStandings() {
        int n = 0;
        for (int i = 0; i < finishedCount; i++) {
            n = insertStanding(finishers[i], n);
        }
        for (int i = 0; i < carCount; i++) {
            if (cars[i].state != 3) n = insertStanding(cars[i], n);
        }
        for (int i = 0; i < n; i++) {
            standings[i].setPlace(i);
        }
    }

    /**
     * Stable insertion of a car behind every car with as many laps or more, but ahead of the
     * finishers with as many if it still runs: it has run on since its last crossing, where they
     * stopped. Returns the new count.
     */
    private int insertStanding(Racer car, int n) {
        int j = n;
        while (j > 0 && (standings[j - 1].lapCount < car.lapCount
                || standings[j - 1].lapCount == car.lapCount && standings[j - 1].state == 3 && car.state != 3)) {
            standings[j] = standings[j - 1];
            j--;
        }
        standings[j] = car;
        return n + 1;
    }

    public final boolean processInput(InputEvent event) {
        return playerCar != null && playerCar.handleEvent(event);
    }

    /** A car's damage brings out the caution. */
    public final void callCaution(Racer car) {
        cautionCar = car;
        flags |= 4;
        post(1);
    }

    /** fastestLapCar becomes the car with the fastest last lap. */
    public final void updateFastestLap() {
        fastestLapCar = null;
        for (int i = 0; i < carCount; i++) {
            Racer car = cars[i];
            if (car.lastRound > 0 && (fastestLapCar == null || car.lastRound < fastestLapCar.lastRound)) {
                fastestLapCar = car;
            }
        }
    }

    /** A car takes the checkered flag; the first one brings it out for all. */
    public final void addFinisher(Racer car) {
        finishers[finishedCount++] = car;
        if (finishedCount == 1) {
            flags |= 0x10;
            post(2);
        }
    }

    /** End of the race: every other car finishes where it stands, the race order kept. */
    public final void finishAllCars() {
        for (int i = 0; i < carCount; i++) {
            Racer car = standings[i];
            car.state = 3;
            finishers[i] = car;
        }
        finishedCount = carCount;
        flags |= 8;
        sortStandings();
    }

    /**
     * Restart after a caution: the cars serviced in the pits (stopped, or the player with a pit
     * time) leave them where they are unless they have finished, the pit times are summed up, and
     * the race goes green.
     */
    public final void processPitStops() {
        int count = 0;
        int total = 0;
        playerPitTime = 0;
        for (int i = 0; i < carCount; i++) {
            Racer car = cars[i];
            if ((car.stopped || car.pitStopTime != 0) && car.state != 3) {
                int time = car.placeOnGrid();
                count++;
                total += time;
                if (car == playerCar) playerPitTime = time;
            }
        }
        for (int i = 0; i < carCount; i++) {
            // Finished cars stay finished.
            if (cars[i].state != 3) cars[i].resetRound();
        }
        pitCarCount = count;
        averagePitTime = count > 0 ? total / count : 0;
        flags &= ~4;
        post(3);
    }

    /** The countdown digit 3..1 while counting down, else 0. */
    public final int getCountdownDigit() {
        if ((flags & 2) == 0) return 0;
        return (countdown + 0xffff) >> 16;
    }

    /** Turn event posting on or off; returns the old setting. */
    public final boolean setEnabled(boolean on) {
        boolean old = enabled;
        enabled = on;
        return old;
    }

    private void post(int value) {
        if (!enabled) return;
        CommandState command = CommandState.getInstance();
        command.value = value;
        EventQueue.getInstance().push(command);
    }

    private static void playSound(int clip) {
        SoundPlayer audio = SoundPlayerFactory.getInstance();
        if (audio != null) audio.playSound(clip, 100);
    }
}
