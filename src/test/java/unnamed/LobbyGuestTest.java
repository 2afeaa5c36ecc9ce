/*
 * Runs three games in name order: one whose lobby port is closed, one against a LobbyServer that
 * is played as a guest, and then checks of the game's reply parsing with Fake answering on that
 * same port. The tests share state: b keeps the lobby's port and stops the server so c can bind
 * Fake there, and c leaves Fake in a static field for d. Fake answers every request with the reply
 * set last, so each check sets its reply before it calls the game.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import lanlenia.Lanlenia;
import lobby.LobbyServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts without a signed-in player: no lobby (Exit), the lobby stand-in (Guest), then the reply
 * parser's rules on replies shaped for each case, through the game's own requests.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LobbyGuestTest
{
    /**
     * The port LobbyServer chose in b; the game started in b still sends its requests there, so c
     * binds Fake to it.
     */
    private static int port;
    private static LobbyTest.Fake fake;

    @Test
    public void a_withoutLobbyExitEndsTheGame() throws Exception
    {
        Host.startGame(Host.closedPort());
        Host.waitFor(17, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        LocalizedText dialog = (LocalizedText) ScreenStack.getCurrent().getPanel(17);
        assertEquals("Server Error. Please check network setting or Play as Guest.", dialog.bodyText);
        assertEquals("Exit", dialog.footerText);
        Host.key(Host.SOFT_LEFT);
        // Polls up to 100 times 50 ms, about 5 s, for the screen stack to empty as the game ends.
        for (int i = 0; i < 100 && Host.depth() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, Host.depth());
        assertNotSame(Lanlenia.getInstance(), org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void b_withLobbyPlayAsGuest() throws Exception
    {
        LobbyServer lobby = new LobbyServer(0);
        lobby.start();
        port = lobby.getPort();
        // Cleared so that startGame waits for the new game's canvas instead of returning the
        // canvas from a at once.
        Host.canvas = null;
        Host.startGame(port);
        Host.waitFor(17, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(21, 20000);
        Host.key(Host.DOWN);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(12, 20000);
        Host.key(Host.CLEAR);
        Host.waitFor(0, 20000);
        assertFalse(Lanlenia.signedIn);
        lobby.stop();
    }

    @Test
    public void c_replyParserReadsTypedValuesListsAndTables() throws Exception
    {
        fake = new LobbyTest.Fake(port);
        // A count of 0 sets the reply without waiting. The body shows the parser's rules: a line
        // starting with a space continues the value before it after a newline; the suffixes :I,
        // :Z, :S, :J and :B give Integer, Boolean, Short, Long and Byte; the unknown :Q drops the
        // entry under both keys; braces hold a nested table; parentheses hold a list whose entries
        // are split by commas, where the empty entry between two commas is not counted, so two
        // entries result.
        fake.answer("message\nmethodKey=vt10\nleaders(\nname=Ann\n Lee\nscore:I=1200\nnew:Z=true\nlaps:S=30\n"
                + "ms:J=90000000000\npit:B=2\nodd:Q=5\ncar{\nno=7\n}\n,\n,\nname=Bob\nscore:I=-3\n)\n", 0);
        Vector leaders = Lanlenia.getInstance().getLeaders(true, new Integer(1));
        assertEquals(2, leaders.size());
        Hashtable ann = (Hashtable) leaders.elementAt(0);
        assertEquals("Ann\nLee", ann.get("name"));
        assertEquals(new Integer(1200), ann.get("score"));
        assertEquals(Boolean.TRUE, ann.get("new"));
        assertEquals(new Short((short) 30), ann.get("laps"));
        assertEquals(new Long(90000000000L), ann.get("ms"));
        assertEquals(new Byte((byte) 2), ann.get("pit"));
        assertNull(ann.get("odd"));
        assertNull(ann.get("odd:Q"));
        assertEquals("7", ((Hashtable) ann.get("car")).get("no"));
        assertEquals(new Integer(-3), ((Hashtable) leaders.elementAt(1)).get("score"));
        fake.answer("message\nmethodKey=vt10\nleaders(\n)\n", 0);
        assertEquals(0, Lanlenia.getInstance().getLeaders(true, new Integer(1)).size());
    }

    @Test
    public void d_replyParserTurnsErrorsIntoCodes() throws Exception
    {
        assertEquals("5013;Name taken", error("error\nmethodKey=getPN\ncode=5013\ndescription=Name taken\n"));
        // an error without its description, an unknown first line, no methodKey, no last newline
        assertTrue(error("error\nmethodKey=getPN\ncode=5013\n").startsWith("2002;"));
        assertTrue(error("warning\nmethodKey=getPN\n").startsWith("2003;"));
        assertTrue(error("message\nname=Bob\n").startsWith("2002;"));
        assertTrue(error("message\nmethodKey=getPN\nname=Bob").startsWith("2002;"));
        // Starting with HTTP, this reply is sent as it is, so the game sees a 500 status and
        // reports code 2012 with a message naming a java.io exception.
        assertTrue(error("HTTP/1.0 500 Error\r\nContent-Length: 0\r\n\r\n").startsWith("2012;java.io."));
        fake.answer("message\nmethodKey=getPN\nname=Bob\n", 0);
        assertEquals("Bob", Lanlenia.getInstance().fetchPlayerName(true));
    }

    /** The message of what a waiting getPN throws on the reply. */
    private static String error(String reply) throws Exception
    {
        // fetchPlayerName(true) then sends a request, which Fake answers with this reply; the
        // message of any exception it throws is returned.
        fake.answer(reply, 0);
        try {
            Lanlenia.getInstance().fetchPlayerName(true);
        } catch (Exception e) {
            return e.getMessage();
        }
        return "no error";
    }
}
