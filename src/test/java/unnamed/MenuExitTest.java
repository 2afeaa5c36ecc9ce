/*
 * Runs two games in name order in one JVM. The first signs in to a LobbyServer that already holds
 * an account, shows the lobby row and then exits through the main menu; c starts a second game, a
 * guest with no lobby, and leaves through More Games. b relies on a leaving the game at the main
 * menu, and c must start a new game since b ended the first.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lanlenia.Lanlenia;
import lobby.LobbyServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The main menu jobs that end the game, in order: a signed-in game shows the lobby's row and
 * then exits; a second game (a guest) leaves through More Games.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuExitTest
{
    @Test
    public void a_signedInMenuShowsTheLobbyRow() throws Exception
    {
        LobbyServer lobby = new LobbyServer(0);
        lobby.start();
        // Creates an account with a direct request before the game starts, so the game signs in.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + lobby.getPort() + "/api/cnu")
                .openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write("name=Tester&phone=5551234".getBytes("US-ASCII"));
        out.close();
        assertEquals(200, c.getResponseCode());

        Host.startGame(lobby.getPort());
        Host.waitFor(17, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(21, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(12, 20000);
        Host.key(Host.CLEAR);
        Host.waitFor(0, 20000);
        assertTrue(Lanlenia.signedIn);
        ItemMenu main = MenuTest.menu();
        // Signed in, row 6 is active and opens the Online menu; for a guest MenuTest finds it
        // inactive.
        assertTrue(main.items[6].active);
        assertEquals(ResourceIndex.getString(155), main.items[6].items[0]);
        MenuTest.pick(6);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(23, 20000);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 20000);
    }

    @Test
    public void b_exitYesEndsTheGame() throws Exception
    {
        Host.waitFor(0, 20000);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(17, 20000);
        Host.key(Host.SOFT_RIGHT);
        // Polls up to 5 s for the host to destroy the MIDlet.
        for (int i = 0; i < 100 && !MenuTest.destroyed(); i++) {
            Thread.sleep(50);
        }
        assertTrue(MenuTest.destroyed());
        assertEquals(0, Host.depth());
        assertNotSame(Lanlenia.getInstance(), MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void c_moreGamesNoReturnsAndYesHandsTheUriToTheHost() throws Exception
    {
        final StringBuffer requests = new StringBuffer();
        // Collects the text of each message the host shows; the host reports a platform request
        // with its URL this way.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e)
            {
                requests.append(text).append('\n');
            }
        });
        // Cleared so mainMenu starts a new game, here without a lobby, and waits for its canvas.
        Host.canvas = null;
        Host.mainMenu();
        MenuTest.pick(5);
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        // The dialog is pushed over screen 13, which sits in the stack's second place above the
        // main menu.
        assertEquals(13, ((int[]) Host.get(ScreenStack.getCurrent(), "screenIds"))[1]);
        assertEquals(ResourceIndex.getString(120), Host.dialog().titleText);
        assertEquals(ResourceIndex.getString(118), Host.dialog().bodyText);
        assertEquals(ResourceIndex.getString(64), Host.dialog().captionText);
        Host.key(Host.SOFT_LEFT);
        Host.waitFor(0, 20000);
        assertEquals(1, Host.depth());
        assertFalse(MenuTest.destroyed());

        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(17, 20000);
        Host.key(Host.SOFT_RIGHT);
        String uri = Lanlenia.getInstance().getAppProperty("MoreGames_WAP_URI");
        // Polls up to 5 s for the More Games URI from the JAD to show up among the host's
        // messages.
        for (int i = 0; i < 100 && requests.indexOf(uri) < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(requests.toString(), requests.toString().endsWith("URL: " + uri + "\n"));
        assertTrue(MenuTest.destroyed());
    }
}
