package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The start: the real MIDlet in the host reaches the main menu through its own screens. */
public class StartTest
{
    @Test
    public void firstRunWithoutLobbyReachesTheMainMenu() throws Exception
    {
        assertNotNull(Host.startGame(Host.closedPort()));
        // intro logos, then the sound question
        Host.waitFor(3, 20000);
        Host.waitFor(17, 20000);
        LocalizedText dialog = (LocalizedText) ScreenStack.getCurrent().getPanel(17);
        assertEquals(ResourceIndex.getString(212), dialog.bodyText);
        Host.key(Host.SOFT_RIGHT);
        assertEquals(127, GameOptions.getInstance().getValue(8));
        // no lobby: the server error dialog, then Guest
        Host.waitFor(17, 20000);
        assertEquals("Guest", ((LocalizedText) ScreenStack.getCurrent().getPanel(17)).captionText);
        Host.key(Host.SOFT_RIGHT);
        // a first run goes through the tutorial; the clear key leaves it for the main menu
        Host.waitFor(12, 20000);
        Host.key(Host.CLEAR);
        Host.waitFor(0, 20000);
        assertEquals(1, Host.depth());
        assertTrue(GameOptions.getInstance().getFlag(0));
        // every loading stage ran, the yellow font's among them
        assertNotNull(Host.canvas.smallYellowFont);

        // stopping the engine ends its frame loop
        Thread loop = (Thread) Host.get(Host.canvas, "gameThread");
        Host.canvas.stop();
        loop.join(5000);
        assertFalse(loop.isAlive());
    }
}
