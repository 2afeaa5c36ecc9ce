package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The race rules that RaceControl and the cars keep, on the shipped track and drivers: laps and
 * race order, the finish, contacts and damage, drafting, the AI's lanes and pit calls, season
 * points; and the ticker's and the track view's share of the race. The race is built as
 * RaceScreen builds it, on a canvas whose game thread never runs, and stepped one frame at a time.
 */
public class RaceRulesTest
{
    private static GameScreen2 game;
    /** The cars of the last race() in the order added: the player's car first. */
    private static Racer[] car;

    @BeforeClass
    public static void load() throws Exception
    {
        // what the race reads from GameScreen2's loading stages
        ResourceTextReader reader = Host.reader();
        assertTrue(ResourceIndex.load("strings", reader));
        game = new GameScreen2(new lanlenia.Lanlenia());
        game.frameTimer = new ScrollTracker((int) System.currentTimeMillis(), 250, 10);
        game.eventQueue = new EventQueue(8);
        game.gameSession = new GameSession();
        game.driverRoster = new DriverRoster();
        assertTrue(game.driverRoster.loadDrivers());
        assertTrue(new GameOptions().init());
        assertTrue(new RaceSchedule().loadAll());
        assertTrue(TrigTable.loadTables(reader));
        GameOptions.getInstance().setValue(1, 1);
        clock();
    }

    /** A race of the given cars on the first track, 8 laps, on its grid, in the countdown. */
    private static RaceControl race(int cars)
    {
        GameSession.raceLaps = 8;
        RaceControl race = new RaceControl();
        race.initialize(game, cars);
        car = new Racer[cars];
        for (int i = 0; i < cars; i++) {
            CharacterStats driver = game.driverRoster.getDriver(i);
            driver.resetStats();
            if (i == 0) {
                race.addPlayerCar(driver);
            } else {
                race.addAiCar(driver);
            }
            car[i] = race.getCar(i);
        }
        race.placeStartingGrid();
        return race;
    }

    /** Runs out the countdown in one step; the green flag is out. */
    private static void green(RaceControl race)
    {
        race.update(game.frameTimer.totalTime, TrigTable.toFixed(3));
        assertEquals(1, race.flags);
    }

    /** Puts a car in a lane at a track position (fixed units past the line), driving at speed. */
    private static void place(RaceControl race, Racer c, int lane, int y, int speed)
    {
        c.segment = race.track.segmentAt(y);
        c.setNearIndex(lane);
        c.setPosition(c.segment.getLanePosition(lane), y);
        c.speed.set(0, speed);
    }

    /** One 20 ms frame of the race; the events it posts are dropped. */
    private static void step(RaceControl race)
    {
        race.update(game.frameTimer.totalTime, TrigTable.millisToFixed(20));
        while (game.eventQueue.hasItems()) {
            game.eventQueue.pop();
        }
    }

    /** Lets a quarter second of the game clock pass, so a car may take damage again. */
    private static void clock() throws InterruptedException
    {
        Thread.sleep(260);
        game.frameTimer.advance((int) System.currentTimeMillis());
    }

    private static int units(int tenths)
    {
        return TrigTable.ratioFix(0, tenths, 10);
    }

    @Test
    public void lapsCountAtTheLineAndTheOrderIsLapsThenTrackPosition()
    {
        RaceControl race = race(3);
        GameSession.raceLaps = 2;
        int lap = race.track.wrapLength;
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, car[i].lapCount);
            assertTrue(car[i].pos.y < lap);
        }
        // the first crossing, from the grid, starts lap one and records no time
        place(race, car[0], 1, lap - 0x400, Racer.fullPower);
        step(race);
        assertEquals(0, car[0].lapCount);
        assertEquals(0, car[0].lastRound);
        green(race);

        // on equal laps the race order is the track order; the cars are kept in track order,
        // each knowing its index
        place(race, car[0], 1, units(100), Racer.fullPower);
        place(race, car[1], 2, units(300), Racer.fullPower);
        place(race, car[2], 3, units(600), Racer.fullPower);
        step(race);
        for (int i = 0; i < 3; i++) {
            assertEquals(0, car[i].lapCount);
            assertSame(car[2 - i], race.getCar(i));
            assertEquals(i, car[2 - i].trackOrder);
            assertSame(car[2 - i], race.getSortedCar(i));
            assertEquals(i, car[2 - i].place);
        }
        // the next crossing is a lap, with its time; a lap more puts a car ahead wherever it is,
        // and taking the lead is posted for the ticker
        place(race, car[0], 1, lap - 0x400, Racer.fullPower);
        race.update(game.frameTimer.totalTime, TrigTable.millisToFixed(20));
        boolean leadPosted = false;
        while (game.eventQueue.hasItems()) {
            EventData e = (EventData) game.eventQueue.pop();
            leadPosted |= e.type == 3 && e.ints[0] == 2 && e.values[0] == car[0];
        }
        assertTrue(leadPosted);
        assertEquals(1, car[0].lapCount);
        assertTrue(car[0].lastRound > 0);
        assertEquals(car[0].lastRound, car[0].minRound);
        assertSame(car[0], race.getSortedCar(0));
        assertEquals(0, car[0].place);
        assertEquals(0, race.flags & 0x10);
    }

    @Test
    public void theRaceEndsAfterItsLapsAndLappedCarsFinishBehind()
    {
        RaceControl race = race(3);
        GameSession.raceLaps = 2;
        int lap = race.track.wrapLength;
        green(race);
        car[0].lapCount = 1;
        car[1].lapCount = 1;
        car[2].lapCount = 0;
        // the leader takes its last lap: it has finished and the checkered flag is out
        place(race, car[0], 1, lap - 0x400, Racer.fullPower);
        place(race, car[1], 2, lap - units(30), Racer.fullPower);
        place(race, car[2], 3, lap - units(50), Racer.fullPower);
        step(race);
        assertEquals(3, car[0].state);
        assertEquals(0x10, race.flags & 0x10);
        assertSame(car[0], race.getSortedCar(0));
        // a lapped car crossing the line now finishes too, but behind the cars still on the lead lap
        place(race, car[2], 3, lap - 0x400, Racer.fullPower);
        step(race);
        assertEquals(3, car[2].state);
        assertEquals(1, car[2].lapCount);
        assertNotEquals(3, car[1].state);
        assertSame(car[1], race.getSortedCar(1));
        assertSame(car[2], race.getSortedCar(2));
        // the end of the race finishes everyone where they stand
        race.finishAllCars();
        assertEquals(8, race.flags & 8);
        assertEquals(3, car[1].state);
        for (int i = 0; i < 3; i++) {
            assertSame(car[i], race.getSortedCar(i));
            assertEquals(i, car[i].place);
        }
    }

    @Test
    public void contactsDamageTheZonesThatTouchAndHeavyDamageBringsTheCaution() throws Exception
    {
        RaceControl race = race(3);
        green(race);
        int y = units(100);
        int x = race.track.segmentAt(y).getLanePosition(1);
        // nose to tail, the one behind closing by 1.0: front damage behind, rear damage ahead
        place(race, car[0], 1, y, Racer.fullPower + 0x10000);
        place(race, car[1], 1, y + (Racer.spacing >> 1), Racer.fullPower);
        place(race, car[2], 3, y + units(100), Racer.fullPower);
        step(race);
        assertTrue(car[0].damage[0] > 0);
        assertEquals(0, car[0].damage[1] + car[0].damage[2]);
        assertTrue(car[1].damage[2] > 0);
        assertEquals(0, car[1].damage[0] + car[1].damage[1]);
        // they swapped speeds and are pushed apart
        assertTrue(car[0].speed.y < car[1].speed.y);
        assertTrue(race.track.wrapDelta(car[1].pos.y, car[0].pos.y) >= Racer.spacing - units(1));

        // side by side, one moving over onto the other: both are hit on the side
        clock();
        car[0].damage[0] = 0;
        car[1].damage[2] = 0;
        place(race, car[1], 1, y, Racer.fullPower);
        place(race, car[0], 1, y, Racer.fullPower);
        car[0].setPosition(x - (Racer.clearance >> 1), y);
        car[0].speed.x = 0x10000;
        step(race);
        assertTrue(car[0].damage[1] > 0);
        assertTrue(car[1].damage[1] > 0);
        assertEquals(0, car[0].damage[0] + car[0].damage[2] + car[1].damage[0] + car[1].damage[2]);

        // into the wall: side damage, and the car is put back inside
        clock();
        int wall = (race.track.trackWidth >> 1) - (Racer.clearance >> 1);
        place(race, car[2], 3, y + units(100), Racer.fullPower);
        car[2].setPosition(wall + units(1), car[2].pos.y);
        car[2].speed.x = 0x10000;
        step(race);
        assertTrue(car[2].damage[1] > 0);
        assertTrue(car[2].pos.x <= wall);

        // a hit that takes a zone to three quarters brings out the yellow for that car
        clock();
        assertEquals(0, race.flags & 4);
        car[2].damage[1] = TrigTable.ratioFix(0, 74, 100);
        car[2].setPosition(wall + units(1), car[2].pos.y);
        car[2].speed.x = 0x10000;
        step(race);
        assertEquals(4, race.flags & 4);
        assertSame(car[2], race.cautionCar);

        // not in the countdown
        clock();
        race = race(3);
        car[2].damage[1] = TrigTable.ratioFix(0, 74, 100);
        car[2].setPosition(wall + units(1), car[2].pos.y);
        car[2].speed.x = 0x10000;
        step(race);
        assertTrue(car[2].damage[1] > TrigTable.ratioFix(0, 74, 100));
        assertEquals(0, race.flags & 4);
    }

    @Test
    public void closeBehindInALaneDraftsAndPullingOutSlingshots()
    {
        RaceControl race = race(2);
        green(race);
        Racer follower = car[0];
        Racer leader = car[1];
        int y = units(100);
        // a car length behind in the same lane: the follower drafts and charges its boost
        place(race, leader, 1, y + units(10), Racer.fullPower);
        place(race, follower, 1, y, Racer.fullPower);
        step(race);
        assertTrue(follower.boostActive);
        assertFalse(leader.boostActive);
        assertTrue(follower.sparkTimer > 0);
        // in the next lane there is no draft
        place(race, leader, 1, y + units(10), Racer.fullPower);
        place(race, follower, 2, y, Racer.fullPower);
        int charge = follower.sparkTimer;
        step(race);
        assertFalse(follower.boostActive);
        // out of the draft, the charge is spent as extra speed
        assertTrue(follower.sparking);
        assertTrue(follower.sparkTimer < charge);
        int boosted = follower.effectiveSpeed();
        follower.sparking = false;
        assertEquals(TrigTable.mulFix(follower.effectiveSpeed(), follower.extraSpeed()), boosted, 4);

        // no drafting under the caution
        race.flags |= 4;
        place(race, leader, 1, y + units(10), Racer.fullPower);
        place(race, follower, 1, y, Racer.fullPower);
        step(race);
        assertFalse(follower.boostActive);
    }

    @Test
    public void anAiPitStopLastsItsServiceTimeAndEndsAtThePitExit()
    {
        RaceControl race = race(2);
        green(race);
        Racer ai = car[1];
        TrackData track = race.track;
        // asked in with three quarters front damage: a full repair (20 s) and a full tank
        ai.damage[0] = 0xc000;
        ai.fuel = 0x8000;
        ai.pitRequested = true;
        place(race, car[0], 3, units(400), Racer.fullPower);
        place(race, ai, 0, track.pitEntry - 0x400, Racer.fullPower);
        step(race);
        assertTrue(ai.stopped);
        assertEquals(0, ai.damage[0]);
        assertEquals(0x10000, ai.fuel);
        assertEquals(TrigTable.toFixed(30), ai.pitStopTime);
        // the stop and the pit road (5 s), shortened to 0.6 for a short race, and the crew's share
        int time = TrigTable.mulFix(TrigTable.toFixed(35), TrigTable.ratioFix(0, 6, 10));
        time += TrigTable.mulFix(ai.rider.getPriceMultiplier(), time);
        assertEquals(time, ((AiDriver) ai).pitTimer);
        // run on in one-second steps, as the pit screen does: out at the pit exit when the time is up
        int steps = 0;
        while (ai.stopped) {
            race.update(game.frameTimer.totalTime, 0x10000);
            steps++;
        }
        assertEquals((time + 0xffff) >> 16, steps);
        int fromExit = track.wrapDelta(ai.pos.y, track.pitExit);
        assertTrue(fromExit > -3 * Racer.spacing && fromExit <= ai.speed.y);
        assertEquals(0, ai.pitStopTime);

        // asked in on its last lap, it finishes at the line just before the pit entry and stops
        // there; the restart after a caution leaves it finished
        GameSession.raceLaps = ai.lapCount + 1;
        ai.damage[0] = 0xc000;
        ai.pitRequested = true;
        place(race, ai, 0, track.wrapLength - 0x400, Racer.fullPower);
        while (!ai.stopped) {
            step(race);
        }
        assertEquals(3, ai.state);
        race.processPitStops();
        assertEquals(3, ai.state);
        step(race);
    }

    @Test
    public void anAiLeavesASlowerCarAheadForTheOtherSideAndPitsBeforeItsFuelRunsShort() throws Exception
    {
        RaceControl race = race(5);
        green(race);
        AiDriver ai = (AiDriver) car[1];
        int y = units(100);
        // a slower car ahead in the higher lane, a faster one ahead in the lower lane and a car
        // close behind in the lower lane: the lower lane scores best; the first step sorts the cars
        place(race, car[0], 3, units(400), Racer.fullPower);
        for (int i = 0; i < 2; i++) {
            clock();
            place(race, ai, 2, y, Racer.fullPower);
            place(race, car[2], 3, y + units(9), Racer.fullPower - 0x8000);
            place(race, car[3], 1, y + units(9), Racer.fullPower + 0x8000);
            place(race, car[4], 1, y - units(9), Racer.fullPower);
            step(race);
        }
        assertSame(car[2], ai.opponents[2]);
        assertEquals(1, ai.targetLane);

        // before the pit entry with a lap's fuel, exactly judged: it would not reach the entry
        // after this one, so it pits now
        ai.rider.stats[4] = 100;
        place(race, ai, 1, units(1), Racer.fullPower);
        ai.fuel = TrigTable.mulFix(race.track.fuelPerDistance, race.track.wrapLength);
        assertTrue(ai.pos.y < race.track.pitEntry);
        assertTrue(ai.needsPit());
    }

    @Test
    public void theTickerPicksItsMessagesWithNoFocusCar() throws Exception
    {
        TimingController ticker = new TimingController();
        ticker.race = race(3);
        ticker.buffer = new ByteBuilder(129);
        for (String name : new String[] {"loadTickerMessages", "loadHeatAndSuffixMessages"}) {
            Method load = TimingController.class.getDeclaredMethod(name, ResourceIndex.class);
            load.setAccessible(true);
            assertTrue((Boolean) load.invoke(ticker, (Object) null));
        }
        Method assign = TimingController.class.getDeclaredMethod("assignSlot", TimingController.Slot.class,
                int.class, int.class);
        assign.setAccessible(true);
        TimingController.Slot slot = new TimingController.Slot();
        for (int i = 0; i < 50; i++) {
            assign.invoke(ticker, slot, 0, -1);
            assertTrue(slot.text.length > 0);
        }
    }

    @Test
    public void theTrackViewFindsSegmentsLinesUpItsStripsAndTurnsCarsSmoothlyThroughACurve() throws Exception
    {
        // a lap of 300 in segments from 0, 100 and 150, the start line at the start of segment 0
        TrackData ring = new TrackData();
        ring.segmentCount = 3;
        ring.wrapLength = 300;
        ring.segments = new TrackSegment[3];
        for (int i = 0; i < 3; i++) {
            ring.segments[i] = new TrackSegment();
            ring.segments[i].offset = i == 0 ? 0 : 50 + 50 * i;
        }
        assertSame(ring.segments[0], ring.segmentAt(50));
        assertSame(ring.segments[1], ring.segmentAt(120));
        assertSame(ring.segments[2], ring.segmentAt(200));

        // the view of the shipped oval drawn into a recording canvas, from halfway through a curve
        final Image[] road = new Image[1];
        final List<int[]> drawn = new ArrayList<int[]>();
        Graphics g = new Graphics() {
            public void setClip(int x, int y, int w, int h) {}
            public void drawImage(Image image, int x, int y, int anchor) {}
            public void drawRegion(Image image, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
                if (image == road[0]) {
                    drawn.add(new int[] {y, x, sy / 8});
                }
            }
        };
        Renderer saved = RenderContext.current;
        RenderContext.current = new Renderer(game, g);
        RaceControl race = race(2);
        VoiceRenderer view = new VoiceRenderer();
        view.initialize(race.track, 20, 200);
        RenderContext.current = saved;
        road[0] = ((MenuImage[]) Host.get(view, "sectionSprites"))[0].image;
        view.setOffset(88, 146);
        Vec2 camera = new Vec2();
        camera.set(0, units(500));
        view.setPosition(camera);
        view.computeTrajectory();
        // a car behind the camera turns one way only as it runs on through the curve
        GridCell cell = new GridCell();
        Vec2 at = new Vec2();
        int left = 0;
        int right = 0;
        short last = 0;
        for (int d = 0x9000; d >= 0x2000; d -= 0x100) {
            at.set(0, camera.y - d);
            view.fillPoint(cell, at, (short) 0);
            if (d < 0x9000) {
                left += cell.heading < last ? 1 : 0;
                right += cell.heading > last ? 1 : 0;
            }
            last = cell.heading;
        }
        assertTrue(left + right > 0);
        assertTrue(left == 0 || right == 0);

        // seen at a steep angle, strips shift at most 4 pixels, each drawn with the road row of
        // its shift to the strip above: row 7 is 3 pixels right
        drawn.clear();
        view.amplitude = -8192;
        view.computeTrajectory();
        drawn.sort((a, b) -> b[0] - a[0]);
        assertTrue(drawn.size() > 10);
        for (int i = 1; i < drawn.size(); i++) {
            int[] below = drawn.get(i - 1);
            assertEquals(below[0] - 8, drawn.get(i)[0]);
            assertEquals("strip at " + below[0], below[2] - 4, drawn.get(i)[1] - below[1]);
        }
    }

    @Test
    public void seasonPointsGoByPlaceAndLapsLedAndTheSeasonEndsAfterTenRaces()
    {
        DriverList result = new DriverList();
        result.count = 10;
        result.mostLapsLed = 6;
        result.lapsLed[0] = 6;
        result.lapsLed[4] = 2;
        int[] points = {190, 170, 165, 160, 160, 150, 146, 142, 138, 134};
        for (int i = 0; i < 10; i++) {
            assertEquals("place " + (i + 1), points[i], Scoring.computePoints(i, result));
        }

        // a new season: the grid by start rank; the player's driver is put in the band of the
        // difficulty, and each slot seeded
        GameOptions options = GameOptions.getInstance();
        TurnOrder season = options.season;
        season.reset();
        assertEquals(10, season.entryCount);
        for (int i = 0; i < 10; i++) {
            assertEquals(i, season.entries[i].first);
            assertEquals(game.driverRoster.getDriver(i).rank, season.entries[i].third);
        }
        options.setValue(1, 2);
        options.setValue(2, 4);
        season.markComplete();
        season.setPlayerDriver(4);
        options.setValue(1, 1);
        assertTrue(season.ready);
        assertEquals(4, season.playerDriver);
        assertTrue(season.entries[4].third >= 7);
        boolean[] slot = new boolean[10];
        for (int i = 0; i < 10; i++) {
            slot[season.entries[i].third] = true;
            assertEquals(season.entries[i].third == 9 ? 5000 : 5050 - 5 * season.entries[i].third,
                    season.entries[i].second);
        }
        for (int i = 0; i < 10; i++) {
            assertTrue(slot[i]);
        }
        for (int race = 1; race <= 10; race++) {
            assertFalse(season.done);
            season.finish();
            assertEquals(race, season.racesRun);
        }
        assertTrue(season.done);
        options.resetSlots();
    }
}
