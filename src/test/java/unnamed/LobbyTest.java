/*
 * Takes one game in this JVM through its online features in name order, against a LobbyServer
 * started in the first test: account creation, a posted season, the top ten, rating, recommending,
 * a restart that signs in again, request timeouts and leaving for the lobby. Each test starts
 * where the one before left the game, and the lobby's port and the season's points are kept in
 * static fields. post sends requests as another device would, both to set up the lobby and to read
 * back what the game sent. Fake takes over the same port when a test must decide when and what the
 * lobby answers.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;

import lanlenia.Lanlenia;
import lobby.LobbyServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online jobs, signed in, against the lobby stand-in started here: one game in this JVM goes
 * through them in order (sign-in first, the game's end last).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LobbyTest
{
    private static LobbyServer lobby;
    private static int port;
    private static int seasonPoints;

    @Test
    public void a_firstStartCreatesAnAccountWithT9Entry() throws Exception
    {
        lobby = new LobbyServer(0);
        lobby.start();
        port = lobby.getPort();
        Host.startGame(port);
        Host.waitFor(17, 20000);
        Host.key(Host.SOFT_RIGHT);
        // no player yet: welcome offers Create Account
        Host.waitFor(21, 20000);
        assertFalse(Lanlenia.signedIn);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(22, 20000);
        type("62777");                                  // "Mar"
        Host.key(Host.SOFT_RIGHT);
        assertDialog(ResourceIndex.getString(163));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(22, 5000);
        type("55");                                     // "Mark"
        Host.key(Host.DOWN);
        type("555123456");
        Host.key(Host.SOFT_RIGHT);
        assertDialog(ResourceIndex.getString(164));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(22, 5000);
        type("7");
        // another device has taken the name meanwhile
        assertTrue(post("cnu", "name=Mark&phone=1112223333").startsWith("message"));
        // Between keying the name Mark and submitting it, the request above registered Mark from
        // another device, so the lobby rejects the name and the dialog names it.
        Host.key(Host.SOFT_RIGHT);
        assertDialog("Name Mark is already taken\nPlease try again.");
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(22, 5000);
        // Up goes back to the name field, where the clear key removes its last letter before the y
        // of Mary is keyed.
        Host.key(Host.UP);
        Host.key(Host.CLEAR);
        type("999");                                    // "Mary"
        Host.key(Host.SOFT_RIGHT);
        assertDialog(ResourceIndex.getString(182));
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(12, 20000);
        Host.key(Host.CLEAR);
        Host.waitFor(0, 20000);
        assertTrue(Lanlenia.signedIn);
        assertEquals("message\nmethodKey=getPN\nname=Mary\n", post("getPN", ""));
    }

    @Test
    public void b_finishedSeasonIsPostedAndListedInTheTopTen() throws Exception
    {
        // the season as the tenth race leaves it: done, points per driver, the player's driver
        TurnOrder season = GameOptions.getInstance().season;
        // Each entry's second value is its points, 1000 + 100 * i, so entry 1, the player's
        // driver, has 1100, the value kept in seasonPoints.
        season.reset();
        for (int i = 0; i < season.entryCount; i++) {
            season.entries[i].second = 1000 + 100 * i;
        }
        season.playerDriver = 1;
        seasonPoints = 1100;
        season.ready = true;
        season.racesRun = 10;
        season.done = true;
        GameOptions.getInstance().saveOptions();
        ((DriverList) ScreenStack.getCurrent().getPanel(4)).count = season.entryCount;
        // Screen 11 replaces the top screen; its right soft key posts the season and ends in
        // dialog 187, and the top ten must then list Mary first with 1100.
        ScreenStack.getCurrent().queueReplace(11, 0);
        Host.waitFor(11, 20000);
        Host.key(Host.SOFT_RIGHT);
        assertDialog(ResourceIndex.getString(187));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 20000);
        openTopTen();
        Hashtable first = (Hashtable) Lanlenia.leaders.elementAt(0);
        assertEquals("Mary", first.get("name"));
        assertEquals(new Integer(seasonPoints), first.get("score"));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(23, 5000);
    }

    @Test
    public void c_gamesMenuListsRatesAndRecommends() throws Exception
    {
        // Eleven scores, RacerA's 500 up to RacerK's 1500. With Mary's 1100 the ten best run 1500,
        // 1400, 1300, 1200, then the two scores of 1100 with Mary at index 4, down to RacerC's 700
        // at index 9, so RacerB and RacerA fall off.
        for (int i = 0; i < 11; i++) {
            assertTrue(post("ptsc", "code=4289&altName=Racer" + (char) ('A' + i) + "&b=0&e=0&score=" + (500 + 100 * i)
                    + "&sgcode=1").startsWith("message"));
        }
        // The Online menu is still on top from b, so openTopTen only picks Top 10.
        openTopTen();
        Vector leaders = Lanlenia.leaders;
        assertEquals(10, leaders.size());
        assertEquals("RacerK", ((Hashtable) leaders.elementAt(0)).get("name"));
        assertEquals("Mary", ((Hashtable) leaders.elementAt(4)).get("name"));
        assertEquals(new Integer(700), ((Hashtable) leaders.elementAt(9)).get("score"));
        RaceLeadersScreen top = (RaceLeadersScreen) ScreenStack.getCurrent().getScreenById(24);
        // Twelve presses on ten rows stop on the last row, with the view scrolled so that row is
        // the last one visible.
        Host.keys(Host.DOWN, 12);
        assertEquals(9, Host.field(top, "selectedRow"));
        assertEquals(10 - Host.field(top, "visibleRows"), Host.field(top, "firstVisible"));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(23, 5000);
        // rating: the third choice is 8
        Host.key(Host.DOWN);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(25, 20000);
        Host.keys(Host.DOWN, 2);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        assertTrue(Host.dialog().bodyText.indexOf(ResourceIndex.getString(171)) > 0);
        // After another rating of 10 the lobby averages 9 over 2 ratings, which holds only if the
        // game sent 8: (8 + 10) / 2 = 9.
        assertTrue(post("rg", "code=4289&rating=10").endsWith("average:I=9\ncount:I=2\n"));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(23, 5000);
        // recommend
        Host.key(Host.DOWN);
        Host.key(Host.SOFT_RIGHT);
        assertDialog(ResourceIndex.getString(184));
        // A second recommendation brings the count to 2, so the game's own was recorded.
        assertTrue(post("rtg", "code=4289").endsWith("count:I=2\n"));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(23, 5000);
    }

    @Test
    public void d_nextStartContinuesAsThePlayer() throws Exception
    {
        // leave the game from the main menu, then start it again
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 5000);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(17, 5000);
        Host.key(Host.SOFT_RIGHT);
        for (int i = 0; i < 100 && Host.depth() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, Host.depth());
        // Cleared so startGame waits for the restarted game's canvas.
        Host.canvas = null;
        Host.startGame(port);
        Host.waitFor(17, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(21, 20000);
        assertEquals("Mary", Lanlenia.playerName);
        Host.key(Host.SOFT_RIGHT);
        assertDialog("Welcome back Mary");
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(12, 20000);
        Host.key(Host.CLEAR);
        Host.waitFor(0, 20000);
        assertTrue(Lanlenia.signedIn);
    }

    @Test
    public void e_unansweredRequestTimesOutWithRetryAndCancel() throws Exception
    {
        // a lobby that takes requests and does not answer
        lobby.stop();
        Fake fake = new Fake(port);
        Host.keys(Host.DOWN, 6);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(23, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(24, 20000);
        // Screen 24 sends its request and, with no answer, the game opens the timeout dialog; the
        // wait allows it up to 30 s.
        Host.waitFor(17, 30000);
        assertEquals(ResourceIndex.getString(180), Host.dialog().bodyText);
        assertEquals(ResourceIndex.getString(215), Host.dialog().captionText);
        assertEquals(ResourceIndex.getString(214), Host.dialog().footerText);
        // Left goes back to the Online menu while the first request stays held in Fake; right then
        // sends a second one, also held.
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(23, 5000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(24, 20000);
        Host.waitFor(17, 30000);
        // the late answers come in, then Retry asks once more
        fake.answer("message\nmethodKey=vt10\nleaders(\nname=Late\nscore:I=1\n)\n", 2);
        // Right is Retry, which sends a third request, answered at once now that a reply is set.
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(24, 5000);
        for (int i = 0; i < 100 && fake.answered < 3; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        // The extra 300 ms gives any further request time to arrive, so exactly three answers
        // means Retry asked only once.
        assertEquals(3, fake.answered);
        assertEquals(3, Host.field(ScreenStack.getCurrent().getScreenById(24), "state"));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(23, 5000);
        // Closing the socket makes accept throw, which ends Fake's thread.
        fake.socket.close();
    }

    @Test
    public void f_goToLobbyHandsTheExitUriToTheHostAndEndsTheGame() throws Exception
    {
        // From the Online menu the fourth row asks before going to the lobby; right confirms.
        Host.keys(Host.DOWN, 3);
        Host.key(Host.SOFT_RIGHT);
        assertDialog(ResourceIndex.getString(185));
        Host.key(Host.SOFT_RIGHT);
        Thread.sleep(1000);
        // The URI the game handed to the host is read by reflection from exitURI on the static
        // impl of com.zenvario.util.System.
        java.lang.reflect.Field impl = com.zenvario.util.System.class.getDeclaredField("impl");
        impl.setAccessible(true);
        assertEquals("http://127.0.0.1:" + port + "/mwmain.pl?gameCode=4289", Host.get(impl.get(null), "exitURI"));
        assertNotSame(Lanlenia.getInstance(), org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test(timeout = 10000)
    public void g_t9KeyWithNoEntryTheModeAllowsEntersNothing() throws Exception
    {
        // digits not allowed: key 1 has only its digit, key 2 still gives a letter
        T9Input.initBuffer(15);
        T9Input.setMode(2);
        assertFalse(T9Input.handleKey(2));
        assertEquals(0, T9Input.getBuffer()[0]);
        assertTrue(T9Input.handleKey(4));
        assertEquals('A', T9Input.getBuffer()[0]);
    }

    /**
     * A lobby of the test's own, on the game's lobby port: it holds every request until told the
     * reply, then answers the held ones and all later ones with it.
     */
    static final class Fake extends Thread
    {
        /**
         * Created unbound so address reuse can be set before bind, letting Fake bind the port
         * LobbyServer has just left.
         */
        final ServerSocket socket = new ServerSocket();
        /**
         * Accepted sockets still waiting for a reply, oldest first; touched only under the Fake's
         * lock.
         */
        private final Vector held = new Vector();
        private String reply;
        /**
         * Volatile so the polling in answer and in the tests sees the increments made under the
         * lock on the accept thread.
         */
        volatile int answered;

        Fake(int port) throws Exception
        {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            start();
        }

        /**
         * Accepts on its own thread, holding each socket and answering it at once if a reply is
         * set; any exception, as from closing the socket, ends the loop with nothing reported.
         */
        public void run()
        {
            try {
                while (true) {
                    Socket s = socket.accept();
                    synchronized (this) {
                        held.addElement(s);
                        answerHeld();
                    }
                }
            } catch (Exception e) {
            }
        }

        /** Sets the reply, then waits until that many requests have had it. */
        void answer(String body, int count) throws Exception
        {
            // Under the lock, so a request accepted meanwhile is either held and answered here or
            // answered later with the new reply.
            synchronized (this) {
                reply = body;
                answered = 0;
                answerHeld();
            }
            // Polls up to 200 times 50 ms, about 10 s; with count 0 it returns at once.
            for (int i = 0; i < 200 && answered < count; i++) {
                Thread.sleep(50);
            }
        }

        /**
         * Called only under the Fake's lock. Reads each request's head byte by byte up to the
         * blank line, skips as many body bytes as Content-Length gives, writes the reply and
         * closes. A reply starting with HTTP goes out as it is, so a test can send its own status
         * line; any other gets a 200 head.
         */
        private void answerHeld() throws Exception
        {
            while (reply != null && held.size() > 0) {
                Socket s = (Socket) held.elementAt(0);
                held.removeElementAt(0);
                InputStream in = s.getInputStream();
                String head = "";
                while (!head.endsWith("\r\n\r\n")) {
                    head += (char) in.read();
                }
                // The head must carry Content-Length: without it the pattern does not match,
                // replaceAll leaves the head unchanged and parseInt throws.
                int length = Integer.parseInt(head.replaceAll("(?is).*content-length: *([0-9]+).*", "$1"));
                for (int i = 0; i < length; i++) {
                    in.read();
                }
                // The string's length serves as Content-Length because US-ASCII encodes one byte
                // per char.
                String status = reply.startsWith("HTTP") ? "" : "HTTP/1.0 200 OK\r\nContent-Length: " + reply.length() + "\r\n\r\n";
                s.getOutputStream().write((status + reply).getBytes("US-ASCII"));
                s.close();
                answered++;
            }
        }
    }

    /** Keys digits as the phone's keypad does. */
    private static void type(String digits) throws Exception
    {
        for (int i = 0; i < digits.length(); i++) {
            // MIDP key codes for the number keys equal the digits' characters, so '6' is sent as
            // 54.
            Host.key(digits.charAt(i));
        }
    }

    private static void assertDialog(String body) throws Exception
    {
        Host.waitFor(17, 20000);
        assertEquals(body, Host.dialog().bodyText);
    }

    /** From the main menu, Online (item 6), then Top 10; waits for the list. */
    private static void openTopTen() throws Exception
    {
        // Opens Online first only from the main menu; with the Online menu already on top it goes
        // straight to Top 10.
        if (Host.top() == 0) {
            Host.keys(Host.DOWN, 6);
            Host.key(Host.SOFT_RIGHT);
            Host.waitFor(23, 20000);
        }
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(24, 20000);
        // Polls up to 10 s for the game to store the list in Lanlenia.leaders, then gives the
        // screen 200 ms to show it.
        for (int i = 0; i < 200 && Lanlenia.leaders == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(Lanlenia.leaders);
        Thread.sleep(200);
    }

    /** A request to the lobby from another device, in the game's wire format. */
    private static String post(String method, String params) throws Exception
    {
        // setDoOutput makes the connection send a POST carrying the body written below.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/" + method).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        // class=test&v=3.0 always ends the body; with empty params it is the whole body.
        out.write(((params.length() > 0 ? params + "&" : "") + "class=test&v=3.0").getBytes("US-ASCII"));
        out.close();
        // The \A delimiter makes the whole reply a single token; an empty reply returns "".
        Scanner in = new Scanner(c.getInputStream(), "US-ASCII").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }
}
