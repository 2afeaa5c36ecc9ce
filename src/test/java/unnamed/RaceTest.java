package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * The race jobs through the real screens of the running game, on the shipped track and drivers:
 * quick race, pit stop, caution, championship and tutorial (the single race from its setup and the
 * pause menu are MenuTest's). Races are made short as the setup screens do it, through the options
 * of laps; each test starts and ends at the main menu.
 */
public class RaceTest
{
    private static RaceScreen raceScreen()
    {
        return (RaceScreen) ScreenStack.getCurrent().getScreenById(2);
    }

    /** The ticker's current and next message. */
    private static String ticker(RaceScreen screen) throws Exception
    {
        TimingController ticker = ((CarRaceScene) Host.get(screen, "raceController")).getHud().ticker;
        return ticker.current.text + "|" + ticker.queued.text;
    }

    /** Distance run since the start: laps and the position in the lap. */
    private static int distance(RaceControl race, Racer car)
    {
        return car.lapCount * race.track.wrapLength + car.pos.y;
    }

    /** How far a car has to go to the pit entry. */
    private static int toPitEntry(RaceControl race, Racer car)
    {
        int ahead = race.track.pitEntry - car.pos.y;
        return ahead < 0 ? ahead + race.track.wrapLength : ahead;
    }

    /** The options a setup screen stores for the race Quick Race then rebuilds from them. */
    private static void settings(int driver, int track, int laps)
    {
        GameOptions options = GameOptions.getInstance();
        options.setValue(2, driver);
        options.setValue(3, track);
        options.setValue(4, laps);
        options.setValue(5, 0);
        options.setValue(1, 1);
    }

    /** Quick Race from the main menu; returns once the green flag is out. */
    private static RaceScreen quickRace(int driver, int laps) throws Exception
    {
        Host.mainMenu();
        settings(driver, 1, laps);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(2, 20000);
        final RaceControl race = raceScreen().race;
        Host.until("green flag", 10000, () -> (race.flags & 1) != 0);
        return raceScreen();
    }

    /** options.dat as the record store keeps it, read up to the season state. */
    private static DataInputStream saved() throws Exception
    {
        RecordStoreIndex store = new RecordStoreIndex();
        store.initStore();
        DataInputStream in = store.openStream("/data/options.dat");
        assertTrue(in.readBoolean());
        assertEquals(20, in.readInt());
        for (int i = 0; i < 8; i++) {
            in.readInt();
        }
        return in;
    }

    @Test
    public void quickRaceRunsFromTheGridToTheResultsAndKeepsANewBestTime() throws Exception
    {
        Host.mainMenu();
        GameOptions options = GameOptions.getInstance();
        int slot = RaceSchedule.getInstance().getOrder(0, 1);
        options.setHighScore(slot, Integer.MAX_VALUE);
        settings(3, 1, 1);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(2, 20000);
        final RaceScreen screen = raceScreen();
        final RaceControl race = screen.race;
        final Racer player = race.playerCar;
        assertSame(DriverRoster.getInstance().getDriver(3), player.rider);
        assertEquals(1, GameSession.raceLaps);
        // the grid: ten cars two abreast, counting down; the player's keys wait for the green flag
        assertEquals(10, race.carCount);
        assertEquals(2, race.flags);
        assertTrue(race.getCountdownDigit() >= 1 && race.getCountdownDigit() <= 3);
        int[] inLane = new int[4];
        for (int i = 0; i < 10; i++) {
            inLane[race.getCar(i).nearIndex]++;
        }
        assertEquals(5, inLane[1]);
        assertEquals(5, inLane[2]);
        assertTrue(ticker(screen).contains("Today's race is 1 laps"));
        int lane = player.requestedLane;
        Host.key(Host.LEFT);
        assertEquals(lane, player.requestedLane);
        Host.until("green flag", 10000, () -> race.flags == 1);
        Host.until("green flag in the ticker", 5000, () -> ticker(screen).contains("Green flag"));

        // lanes, away from the car alongside, and power mode
        final int next = lane == 1 ? 0 : 3;
        Host.key(lane == 1 ? Host.LEFT : Host.RIGHT);
        assertEquals(next, player.requestedLane);
        Host.until("the next lane", 5000, () -> player.nearIndex == next);
        Host.key(Host.UP);
        assertEquals(2, player.powerMode);
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        assertEquals(0, player.powerMode);
        Host.key(Host.UP);

        // the AI races and drafts
        boolean drafted = false;
        while (player.state != 3) {
            for (int i = 0; i < 10; i++) {
                Racer car = race.getCar(i);
                drafted |= car != player && car.sparkTimer > 0 && car.speed.y > Racer.fullPower;
            }
            assertTrue("race too long", player.lapCount <= 1);
            Thread.sleep(20);
        }
        assertTrue(drafted);

        // the checkered flag and the finish order
        Host.until("finish shown", 5000, () -> screen.hudMode == 1);
        assertEquals(8 | 0x10, race.flags & 0x18);
        assertEquals(ResourceIndex.getString(106), screen.line1);
        DriverList result = (DriverList) ScreenStack.getCurrent().getPanel(4);
        assertEquals(10, result.count);
        for (int i = 0; i < 10; i++) {
            assertSame(race.getSortedCar(i).rider, result.entries[i]);
            assertEquals(3, race.getSortedCar(i).state);
        }
        assertEquals(player.place, result.playerPlace);
        int time = player.minRound;
        assertTrue(time > 0);
        assertEquals(time, result.bestLaps[result.playerPlace]);
        assertTrue(screen.line2.startsWith(Integer.toString(player.place + 1)));

        // any key: the results, with the player's time, a new best kept in the record store
        Host.key(Host.FIRE);
        Host.waitFor(4, 20000);
        assertEquals(time, options.getHighScore(slot));
        DataInputStream in = saved();
        for (int i = 0; i < slot; i++) {
            in.readInt();
        }
        assertEquals(time, in.readInt());
        LeaderboardScreen results = (LeaderboardScreen) ScreenStack.getCurrent().getScreenById(4);
        assertEquals(result.playerPlace, results.selectedRow);
        assertTrue((Boolean) Host.get(results, "showStar"));
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(0, 20000);
    }

    @Test
    public void pitStopServicesTheCarForItsTimeWhileTheOthersRunOn() throws Exception
    {
        RaceScreen screen = quickRace(5, 4);
        final RaceControl race = screen.race;
        final Racer player = race.playerCar;
        player.damage[0] = 0x8000;
        // asked for shortly before the pit entry, under the green flag
        Host.until("the pit entry ahead", 40000, () -> Host.top() == 2 && race.flags == 1
                && toPitEntry(race, player) > 0x50000 && toPitEntry(race, player) < 0xf0000);
        Host.key(Host.STAR);
        assertTrue(player.pitRequested);
        Host.until("stop at the pit entry", 10000, () -> player.stopped);
        Host.waitFor(5, 10000);
        assertTrue(Math.abs(player.pos.y - race.track.pitEntry) < 0x8000);
        PitStopScreen pit = (PitStopScreen) ScreenStack.getCurrent().getScreenById(5);
        assertEquals("10.00 " + ResourceIndex.getString(46), pit.textBuffer.toString().trim());
        // major repair 12 s, four tires 6 s, a full tank 3 s: the longest one counts
        Host.keys(Host.RIGHT, 2);
        Host.key(Host.DOWN);
        Host.keys(Host.RIGHT, 2);
        Host.key(Host.DOWN);
        Host.keys(Host.RIGHT, 2);
        Thread.sleep(100);
        assertEquals("22.00 " + ResourceIndex.getString(46), pit.textBuffer.toString().trim());

        int damage = player.damage[0];
        int[] before = new int[10];
        for (int i = 0; i < 10; i++) {
            before[i] = distance(race, race.getCar(i));
        }
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(2, 10000);
        // back out at the pit exit, serviced as chosen
        assertFalse(player.stopped);
        int fromExit = race.track.wrapDelta(player.pos.y, race.track.pitExit);
        assertTrue(fromExit > -3 * Racer.spacing && fromExit < 0x20000);
        assertEquals(Math.max(0, damage - 0x8000), player.damage[0]);
        for (int i = 0; i < 4; i++) {
            assertTrue(player.tireLife[i] > 0xf000);
        }
        assertTrue(player.fuel > 0xf000);
        // the others ran on for the stop: (22 s + 5 s of pit road) x 0.6 for the short race
        for (int i = 0; i < 10; i++) {
            Racer car = race.getCar(i);
            if (car != player && !car.stopped) {
                assertTrue(distance(race, car) - before[i] > 16 * Racer.fullPower);
            }
        }
        Host.quitRace();
    }

    @Test
    public void heavyDamageBringsTheCautionAndTheRestartPlacesThePittedCarsBack() throws Exception
    {
        RaceScreen screen = quickRace(2, 3);
        final RaceControl race = screen.race;
        final TrackData track = race.track;
        final int wall = (track.trackWidth >> 1) - (Racer.clearance >> 1);
        // an AI car a little before the pit entry hits the wall with its side already at 74%
        final Racer[] hit = new Racer[1];
        Host.until("a car before the pit entry", 30000, () -> {
            if (Host.top() != 2) {
                return false;
            }
            for (int i = 0; i < 10; i++) {
                Racer car = race.getCar(i);
                int ahead = track.wrapDelta(track.pitEntry, car.pos.y);
                if (race.flags == 1 && car != race.playerCar && car.state == 0 && ahead > 0x10000 && ahead < 0xa0000) {
                    hit[0] = car;
                    return true;
                }
            }
            return false;
        });
        final Racer car = hit[0];
        car.damage[1] = TrigTable.ratioFix(0, 74, 100);
        Host.until("the caution", 3000, () -> {
            car.pos.x = wall + 0x1000;
            car.speed.x = 0x10000;
            return (race.flags & 4) != 0;
        });
        assertSame(car, race.cautionCar);
        assertTrue(car.pitRequested);
        Host.until("the caution shown", 2000, () -> screen.hudMode == 3);
        assertEquals(ResourceIndex.getString(62), screen.line1);
        Host.until("the caution in the ticker", 2000, () -> ticker(screen).contains(car.rider.name + " is out"));
        // the damaged car stops in the pits; after six seconds the cars line up again
        Host.until("the car in the pits", 8000, () -> car.stopped);
        Host.waitFor(15, 10000);
        assertEquals(0, race.flags & 4);
        assertFalse(car.stopped);
        assertEquals(0, car.damage[1]);
        assertTrue(race.pitCarCount >= 1);
        assertTrue(race.averagePitTime > 0);
        Host.waitFor(2, 10000);
        Host.until("the pit summary in the ticker", 5000,
                () -> ticker(screen).contains(race.pitCarCount + " cars pitted"));
        Host.quitRace();
    }

    @Test
    public void championshipScoresEachRaceKeepsTheSeasonAndEndsAfterTen() throws Exception
    {
        Host.mainMenu();
        GameOptions options = GameOptions.getInstance();
        TurnOrder season = options.season;
        Host.key(Host.DOWN);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(6, 20000);
        Host.key(Host.DOWN);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(9, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(10, 20000);
        Host.key(Host.RIGHT);
        Host.key(Host.SOFT_RIGHT);
        options.setValue(4, 1);
        GameSession.raceLaps = 1;
        Host.waitFor(2, 20000);
        RaceControl race = raceScreen().race;
        int player = season.playerDriver;
        assertTrue(season.ready);
        assertEquals(1, Host.canvas.gameSession.scheduleList);
        assertSame(DriverRoster.getInstance().getDriver(player), race.playerCar.rider);
        int[] points = new int[10];
        for (int i = 0; i < 10; i++) {
            points[season.entries[i].first] = season.entries[i].second;
            if (season.entries[i].first == player) {
                // the grid seats the season's order
                assertEquals(season.entries[i].third, race.playerCar.place);
            }
        }

        // the race: each driver gets the points of his place
        finish(race);
        Host.key(Host.FIRE);
        Host.waitFor(4, 20000);
        DriverList result = (DriverList) ScreenStack.getCurrent().getPanel(4);
        for (int place = 0; place < 10; place++) {
            points[DriverRoster.getInstance().indexOfDriver(result.entries[place])] += Scoring.computePoints(place, result);
        }
        for (int i = 0; i < 10; i++) {
            assertEquals(points[season.entries[i].first], season.entries[i].second);
        }
        assertEquals(1, season.racesRun);
        assertFalse(season.done);

        // the standings, by points, the player's row highlighted; then the next race's setup
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(11, 20000);
        PostScoreScreen standings = (PostScoreScreen) ScreenStack.getCurrent().getScreenById(11);
        for (int i = 1; i < 10; i++) {
            assertTrue(season.entries[i - 1].second >= season.entries[i].second);
        }
        assertEquals(player, season.entries[standings.playerRow].first);
        assertEquals(standings.playerRow, standings.selectedRow);
        // a season kept in the record store after nine races
        season.racesRun = 9;
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(10, 20000);
        DataInputStream in = saved();
        for (int i = 0; i < 32; i++) {
            in.readInt();
        }
        assertTrue(in.readBoolean());
        assertFalse(in.readBoolean());
        assertEquals(9, in.readInt());
        assertEquals(player, in.readInt());
        in.readInt();
        for (int i = 0; i < 10; i++) {
            assertEquals(season.entries[i].first, in.readInt());
            assertEquals(season.entries[i].second, in.readInt());
            in.readInt();
        }

        // the tenth race ends the season
        Host.key(Host.SOFT_RIGHT);
        options.setValue(4, 1);
        GameSession.raceLaps = 1;
        Host.waitFor(2, 20000);
        assertEquals(9, Host.canvas.gameSession.trackIndex);
        RaceScreen screen = raceScreen();
        finish(screen.race);
        assertTrue(season.done);
        assertTrue(screen.finished);
        Host.key(Host.FIRE);
        Thread.sleep(200);
        assertEquals(ResourceIndex.getString(screen.playerWon ? 154 : 230), screen.line1);
        Host.key(Host.FIRE);
        Host.waitFor(4, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(11, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(0, 20000);
        assertFalse(season.ready);
        in = saved();
        for (int i = 0; i < 32; i++) {
            in.readInt();
        }
        assertFalse(in.readBoolean());
    }

    /**
     * Waits for the player's finish in a running race and the finish shown. No car takes damage,
     * so no caution stops the race at its restart menu, which these tests do not answer.
     */
    private static void finish(final RaceControl race) throws Exception
    {
        for (int i = 0; i < race.carCount; i++) {
            race.getCar(i).damageScale = 0;
        }
        Host.until("the finish", 90000, () -> race.playerCar.state == 3);
        Host.until("the finish shown", 5000, () -> raceScreen().hudMode == 1);
    }

    @Test
    public void tutorialShowsItsStagesOverTheDemoAndLeavesWithClear() throws Exception
    {
        Host.mainMenu();
        Host.keys(Host.DOWN, 4);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(16, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(12, 20000);
        TutorialScreen tutorial = (TutorialScreen) ScreenStack.getCurrent().getScreenById(12);
        MapData[] stages = (MapData[]) Host.get(tutorial, "stages");
        Racer[] cars = (Racer[]) Host.get(tutorial, "cars");
        assertEquals(11, stages.length);
        assertEquals(0, Host.field(tutorial, "stage"));
        // FIRE pages through the stage's text, then goes on to the next stage
        int pages = Host.field(tutorial, "pageCount");
        assertTrue(pages > 1);
        for (int i = 1; i < pages; i++) {
            Host.key(Host.FIRE);
            assertEquals(i, Host.field(tutorial, "pageIndex"));
        }
        Host.key(Host.FIRE);
        assertEquals(1, Host.field(tutorial, "stage"));
        // RIGHT and LEFT move between stages; each stage places the demo cars as its data says
        Host.keys(Host.RIGHT, 4);
        assertEquals(5, Host.field(tutorial, "stage"));
        Host.key(Host.LEFT);
        assertEquals(4, Host.field(tutorial, "stage"));
        assertEquals(0, Host.field(tutorial, "pageIndex"));
        for (int i = 0; i < 5; i++) {
            assertEquals(stages[4].carLanes[i], cars[i].nearIndex);
        }
        // CLEAR leaves, back to Help
        Host.key(Host.CLEAR);
        Host.waitFor(16, 20000);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 20000);
    }
}
