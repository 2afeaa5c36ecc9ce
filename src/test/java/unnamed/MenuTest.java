/*
 * Exercises the main menu's jobs on one guest game shared by every test in this JVM: Host.mainMenu
 * starts it on first use and otherwise only waits for the main menu, so each test must leave the
 * main menu on top at depth 1. Screens and menus are read through the reflection helpers at the
 * end, keys go through Host, and each step waits for a screen id or, with until, for a field to
 * change. pick presses Down until the row is selected, so rows the menu skips are passed over.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import lanlenia.Lanlenia;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menu jobs, each run from the main menu of one guest game (no lobby) through the real
 * screens, and each leaving the game back at the main menu.
 */
public class MenuTest
{
    @Test
    public void optionsRowsToggleAndBackStoresThem() throws Exception
    {
        Host.mainMenu();
        GameOptions options = GameOptions.getInstance();
        // Options 8, 9 and 10 are set first so the rows open with known values: 127, 64 and 1.
        options.setValue(8, 127);
        options.setValue(9, 64);
        options.setValue(10, 1);
        ItemMenu main = menu();
        pick(2);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(8, 20000);
        // pushed over the main menu, which stays below
        assertEquals(2, Host.depth());
        assertSame(main, ScreenStack.getCurrent().getScreenById(0));
        ItemMenu rows = menu();
        assertEquals(127, rows.items[0].getValue());
        assertEquals(64, rows.items[1].getValue());
        assertEquals(1, rows.items[2].getValue());
        // Left on each row then Down to the next; until waits for all three rows to reach 0 as the
        // game handles the keys.
        for (int i = 0; i < 3; i++) {
            Host.key(Host.LEFT);
            Host.key(Host.DOWN);
        }
        until(() -> rows.items[0].getValue() + rows.items[1].getValue() + rows.items[2].getValue() == 0);
        // the options change only on Back
        assertEquals(127, options.getValue(8));

        // Back stores the rows into the options and returns to the same main menu, which keeps row
        // 2 selected.
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 20000);
        assertSame(main, menu());
        assertEquals(2, main.selectedIndex);
        // read back from the record store
        assertTrue(options.init());
        assertEquals(0, options.getValue(8));
        assertEquals(0, options.getValue(9));
        assertEquals(0, options.getValue(10));

        // the rows open with the stored values
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(8, 20000);
        assertEquals(0, menu().items[1].getValue());
        Host.key(Host.RIGHT);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 20000);
        assertEquals(127, options.getValue(8));
    }

    @Test
    public void aboutShowsTheVersionInPages() throws Exception
    {
        Host.mainMenu();
        pick(3);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(19, 20000);
        // The About screen object, whose page fields are read below.
        Object about = top();
        String version = Lanlenia.getInstance().getAppProperty("MIDlet-Version");
        // indexOf must be above 0, so the version line follows other text, and no '^' may remain
        // in the shown body.
        assertTrue(Host.dialog().bodyText.indexOf("Version " + version) > 0);
        assertEquals(-1, Host.dialog().bodyText.indexOf('^'));
        assertEquals(ResourceIndex.getString(26), menu().hintText);
        assertTrue(Host.field(about, "pageCount") > 1);
        // Next pages on, Prev pages back, and Back on the first page closes
        assertEquals(ResourceIndex.getString(112), menu().rightLabel);
        Host.key(Host.SOFT_RIGHT);
        until(() -> Host.field(about, "pageIndex") == 1);
        assertEquals(ResourceIndex.getString(113), menu().leftLabel);
        Host.key(Host.SOFT_LEFT);
        until(() -> Host.field(about, "pageIndex") == 0);
        assertEquals(19, Host.top());
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 20000);
        assertEquals(1, Host.depth());
    }

    @Test
    public void helpListsTheTopicsOpensOneAndTheTutorial() throws Exception
    {
        Host.mainMenu();
        pick(4);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(16, 20000);
        ItemMenu help = menu();
        // Eight rows: row 0, string 216, opens the tutorial and the others open topics.
        assertEquals(8, help.itemCount);
        assertEquals(ResourceIndex.getString(216), help.items[0].items[0]);
        assertEquals("Controls", help.items[1].items[0]);
        assertEquals("Championship", help.items[7].items[0]);

        pick(2);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        assertEquals("Racing", menu().hintText);
        // Row 2's topic opens in dialog 17 with its title as the hint, and Back returns to the
        // same Help object.
        assertTrue(Host.dialog().bodyText.startsWith("There is no gas"));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(16, 20000);
        assertSame(help, menu());

        // the first row plays the tutorial, which returns to Help
        pick(0);
        Host.key(Host.SOFT_RIGHT);
        // The tutorial, screen 12, is left with the clear key and returns to Help rather than the
        // main menu.
        Host.waitFor(12, 30000);
        Host.key(Host.CLEAR);
        Host.waitFor(16, 30000);
        assertSame(help, menu());
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 20000);
    }

    @Test
    public void singleRaceStartsWithTheChosenRows() throws Exception
    {
        raceModes(0);
        Host.waitFor(1, 30000);
        // Back returns to the race modes
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(6, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(1, 30000);

        ItemMenu setup = menu();
        int[] before = new int[4];
        // Right raises each of the four rows by one, then Down moves on; before keeps the starting
        // values to derive the expected ones.
        for (int i = 0; i < 4; i++) {
            before[i] = setup.items[i].getValue();
            Host.key(Host.RIGHT);
            Host.key(Host.DOWN);
        }
        // Each row wraps: the car over driverCount, the track over the tracks of schedule 0, the
        // laps choice over 4 and the level over 3.
        int car = (before[0] + 1) % DriverRoster.getInstance().driverCount;
        int track = (before[1] + 1) % RaceSchedule.getInstance().getCount(0);
        int choice = (before[2] + 1) % 4;
        // Laps are 8 << choice for choices 0 to 2, giving 8, 16 or 32; choice 3 takes the track's
        // rank from the schedule. For example before[2] = 1 gives choice 2 and 32 laps.
        int laps = choice == 3 ? RaceSchedule.getInstance().getRank(0, track) : 8 << choice;
        int level = (before[3] + 1) % 3;
        // Waiting on the last row means all four key pairs have been handled.
        until(() -> setup.items[3].getValue() == level);
        assertEquals(car, setup.items[0].getValue());
        // the panel's rows show the choices
        CharacterStats driver = DriverRoster.getInstance().getDriver(car);
        assertEquals("#" + driver.shortName + " " + driver.name, setup.items[0].items[0]);
        assertEquals(RaceSchedule.getInstance().getTitle(0, track), setup.items[1].items[0]);
        assertTrue(setup.items[2].items[0].endsWith(" " + laps + " " + ResourceIndex.getString(17)));
        assertEquals(ResourceIndex.getString(14 + level), setup.items[3].items[0]);

        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(2, 30000);
        GameOptions options = GameOptions.getInstance();
        // Option 7 is 0 for a single race, where the championship expects 1; option 1 holds the
        // chosen level.
        assertEquals(0, options.getValue(7));
        assertEquals(level, options.getValue(1));
        assertSame(driver, GameSession.playerDriver);
        assertEquals(laps, GameSession.raceLaps);
        assertEquals(track, Host.canvas.gameSession.trackIndex);
        Host.quitRace();
    }

    @Test
    public void pauseMenuResumesRestartsOpensOptionsAndQuits() throws Exception
    {
        Host.mainMenu();
        pick(0);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(2, 30000);
        // The race screen object, compared after resuming and after the restart.
        Object race = top();
        // the clear key pauses, Resume returns
        Host.key(Host.CLEAR);
        Host.waitFor(18, 20000);
        // The pause menu is pushed over the race, and its right key returns to that same race.
        assertEquals(2, Host.depth());
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(2, 20000);
        // the left soft key pauses, Back resumes
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(18, 20000);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(2, 20000);
        assertSame(race, top());

        // the host's pauseApp pauses too (an incoming call), then the host resumes
        MIDlet midlet = Lanlenia.getInstance();
        // pauseApp, as the host calls it for an incoming call, also opens the pause menu; startApp
        // resumes the MIDlet with the pause menu still on top.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        Host.waitFor(18, 20000);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        // Row 2 of the pause menu opens Options, whose Back returns to the pause menu.
        pick(2);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(8, 20000);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(18, 20000);

        // restart asks first: No stays, Yes starts the race again
        pick(1);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        assertEquals(ResourceIndex.getString(211), Host.dialog().bodyText);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(18, 20000);
        // The selection stays on Restart, so right asks again; Yes replaces the race with a new
        // screen object at depth 1.
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(2, 30000);
        assertEquals(1, Host.depth());
        assertNotSame(race, top());

        // quit asks first, then leaves for the main menu
        Host.key(Host.CLEAR);
        Host.waitFor(18, 20000);
        pick(3);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        assertEquals(ResourceIndex.getString(210), Host.dialog().bodyText);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(18, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(0, 30000);
        assertEquals(1, Host.depth());
    }

    @Test
    public void championshipNewContinueAndEraseConfirm() throws Exception
    {
        Host.mainMenu();
        // Resetting the season makes the championship menu offer only two rows, New and Back.
        Scoring season = GameOptions.getInstance().season;
        season.reset();
        // no saved season: New and Back
        raceModes(1);
        Host.waitFor(9, 20000);
        assertEquals(2, menu().itemCount);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(10, 30000);
        ItemMenu setup = menu();
        // the track row is locked; car and difficulty change
        assertTrue(setup.items[1].disabled);
        assertFalse(setup.items[0].disabled || setup.items[3].disabled);
        // The car Right will select, wrapping over driverCount; Continue must restore it later.
        int car = (setup.items[0].getValue() + 1) % DriverRoster.getInstance().driverCount;
        Host.key(Host.RIGHT);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(2, 30000);
        assertEquals(1, GameOptions.getInstance().getValue(7));
        assertTrue(season.ready);
        Host.quitRace();

        // a saved season: Continue locks car and difficulty and restores the car
        raceModes(1);
        Host.waitFor(9, 20000);
        // With a ready season a third row, Continue at index 1, appears.
        assertEquals(3, menu().itemCount);
        pick(1);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(10, 30000);
        setup = menu();
        // Continue disables car, track and difficulty, restores the saved car and puts the
        // selection on row 2.
        assertTrue(setup.items[0].disabled && setup.items[1].disabled && setup.items[3].disabled);
        assertEquals(car, setup.items[0].getValue());
        assertEquals(2, setup.selectedIndex);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(6, 20000);

        // New asks before erasing the season: No keeps it, Yes starts over
        pick(1);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(9, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        assertEquals(ResourceIndex.getString(221), Host.dialog().bodyText);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(9, 20000);
        assertTrue(season.ready);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(10, 30000);
        assertFalse(season.ready);
        assertFalse(menu().items[0].disabled);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(6, 20000);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 20000);
    }

    @Test
    public void exitNoReturnsToAMenuThatStillWorks() throws Exception
    {
        Host.mainMenu();
        ItemMenu main = menu();
        // Back and the last row both ask
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                Host.key(Host.SOFT_LEFT);
            } else {
                pick(7);
                Host.key(Host.SOFT_RIGHT);
            }
            Host.waitFor(17, 20000);
            assertEquals(ResourceIndex.getString(210), Host.dialog().bodyText);
            assertEquals(ResourceIndex.getString(64), Host.dialog().captionText);
            Host.key(Host.SOFT_LEFT);
            Host.waitFor(0, 20000);
            assertSame(main, menu());
        }
        // the menu still opens its screens, and the game goes on after they close
        pick(3);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(19, 20000);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 20000);
        // 300 ms more with the main menu still on top and the MIDlet alive shows no late exit.
        Thread.sleep(300);
        assertEquals(0, Host.top());
        assertFalse(destroyed());
    }

    @Test
    public void lobbyRowIsHiddenForAGuest() throws Exception
    {
        Host.mainMenu();
        ItemMenu main = menu();
        assertFalse(Lanlenia.signedIn);
        assertEquals(ResourceIndex.getString(155), main.items[6].items[0]);
        // A guest still sees the lobby row with its label but cannot pick it.
        assertFalse(main.items[6].active);
        assertTrue(main.items[5].active);
        // Down from More Games skips it
        pick(5);
        Host.key(Host.DOWN);
        until(() -> main.selectedIndex != 5);
        assertEquals(7, main.selectedIndex);
    }

    @Test
    public void dialogStateKeepsTheAnswerAndResolvesIds() throws Exception
    {
        Host.mainMenu();
        // A LocalizedText outside any screen, so resolution and reset are checked on their own.
        LocalizedText d = new LocalizedText();
        d.titleText = "kept";
        d.bodyText = "dropped";
        d.bodyId = 210;
        d.captionId = 64;
        assertTrue(d.hasUnresolvedIds());
        // resolveStrings fills body and caption from their ids, replacing "dropped"; the title,
        // given no id here, keeps its text and the unset footer stays null.
        d.resolveStrings();
        assertFalse(d.hasUnresolvedIds());
        assertEquals("kept", d.titleText);
        assertEquals(ResourceIndex.getString(210), d.bodyText);
        assertEquals(ResourceIndex.getString(64), d.captionText);
        assertNull(d.footerText);
        // the screen below reads the answer after the dialog was reset on its pop
        d.answer = 0;
        d.lineAlignment = d.verticalAlignment = 1;
        d.reset();
        assertEquals(0, d.answer);
        assertEquals(0, d.lineAlignment + d.verticalAlignment);
        assertNull(d.titleText);
        assertEquals(-1, d.bodyId);
    }

    @Test
    public void dialogOpensTextEndingInABlankLineAndReleasesItsImages() throws Exception
    {
        Host.mainMenu();
        // The cache's reference count for sprint before the dialog opens; the dialog takes one
        // reference and gives it back when popped.
        int logos = references("sprint");
        // longer than a line, in the About text's CRLF paragraphs
        LocalizedText d = Host.dialog();
        d.reset();
        // Longer than one line and ending in CRLF CRLF, as About's paragraphs do.
        d.bodyText = "Race stock cars on an oval track, then run a whole championship.\r\n\r\n";
        // Pushes dialog 17 to show the shared panel state set just above.
        ScreenStack.getCurrent().queuePush(17, 0);
        Host.waitFor(17, 20000);
        assertEquals(logos + 1, references("sprint"));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 20000);
        assertEquals(logos, references("sprint"));
    }

    /** Main menu, Race Modes, then the given row of it. */
    private static void raceModes(int row) throws Exception
    {
        Host.mainMenu();
        pick(1);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(6, 20000);
        // replaced, not pushed
        assertEquals(1, Host.depth());
        pick(row);
        Host.key(Host.SOFT_RIGHT);
    }

    /** Moves the selection of the menu on top down to the given row. */
    static void pick(int row) throws Exception
    {
        ItemMenu menu = menu();
        // At most 12 Down presses, each waiting up to 3 s for the selection to move, so a row the
        // menu skips costs no extra press; the assert fails if the row is never reached.
        for (int i = 0; i < 12 && menu.selectedIndex != row; i++) {
            int was = menu.selectedIndex;
            Host.key(Host.DOWN);
            until(() -> menu.selectedIndex != was);
        }
        assertEquals(row, menu.selectedIndex);
    }

    /** Gives the game up to 3 s to reach the state. */
    static void until(Host.Condition check) throws Exception
    {
        Host.until("state", 3000, check);
    }

    static Object top() throws Exception
    {
        // Unlike Host.top, returns the screen object at depth - 1 whether or not it has loaded.
        return ((Object[]) Host.get(ScreenStack.getCurrent(), "screens"))[Host.depth() - 1];
    }

    static ItemMenu menu() throws Exception
    {
        // Throws ClassCastException when the screen on top is not an ItemMenu.
        return (ItemMenu) top();
    }

    /** The image cache's reference count of the image. */
    private static int references(String path) throws Exception
    {
        // Scans the cache's entries, skipping empty slots; an image not in the cache counts 0.
        for (Object entry : (Object[]) Host.get(ImageCache.getInstance(), "entries")) {
            if (entry != null && path.equals(Host.get(entry, "path"))) {
                return Host.field(entry, "refCount");
            }
        }
        return 0;
    }

    static boolean destroyed() throws Exception
    {
        // The private destroyed flag of MIDlet, read by reflection on the game's instance.
        Field f = MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(Lanlenia.getInstance());
    }
}
