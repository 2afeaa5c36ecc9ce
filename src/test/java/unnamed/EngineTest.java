package unnamed;

import static org.junit.Assert.*;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The engine layer's rules, on the shipped resources, as the loading stages join them. */
public class EngineTest
{
    @Test
    public void stringTableIsLoadedAndLookedUpById()
    {
        assertTrue(ResourceIndex.load("strings", Host.reader()));
        assertEquals("Loading", ResourceIndex.getString(121));
        ByteBuilder b = ResourceIndex.getBuffer(121);
        assertEquals("Loading", b.toString().trim());
    }

    @Test
    public void textReaderParsesNumbersTokensAndComments() throws Exception
    {
        ResourceTextReader reader = Host.reader();
        DataOutputStream out = reader.openOutput("parse", "txt");
        out.write("; comment 99\n12 -7,3.25 {two words} next,last\n".getBytes());
        reader.flushOutput();

        assertNotNull(reader.openInput("parse", "txt"));
        assertEquals(12, reader.readInt());
        assertEquals(-7, reader.readInt());
        assertEquals(3 * 65536 + 16384, reader.readFixed());
        ByteBuilder token = new ByteBuilder(32);
        reader.readToken(token, 31);
        assertEquals("two words", token.toString());
        reader.readToken(token, 31);
        assertEquals("next", token.toString());
        reader.readToken(token, 2);
        assertEquals("la", token.toString());
        reader.flushOutput();
    }

    @Test
    public void fontsMeasureAndDrawEveryCharacter()
    {
        ResourceTextReader reader = Host.reader();
        GameView view = new GameView() {
            public void run() {
            }
        };
        Image target = Image.createImage(200, 20);
        Renderer renderer = RenderContext.create(view, target.getGraphics());
        BitmapFont font = new BitmapFont();
        assertTrue(font.load("fnt_s_wh"));
        assertEquals(12, font.lineHeight);
        assertEquals(font.charWidth('H') + font.charWidth('i'), font.stringWidth("Hi"));
        // a line too wide breaks after the last space
        assertEquals(4, font.breakIndex("one two", font.stringWidth("one tw")));

        // a character the font lacks is skipped, and the text after it is still drawn
        renderer.fillScreen(0);
        renderer.drawGlyphs(font, new byte[] {(byte) 0xe9, 'I', 'I', 'I'}, 4, 0, 0);
        int[] row = new int[200 * 20];
        target.getRGB(row, 0, 200, 0, 0, 200, 20);
        int lit = 0;
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xffffff) == 0xffffff) {
                lit++;
            }
        }
        assertTrue("text drawn after the unknown character", lit > 0);
    }

    @Test
    public void trigTablesGiveSineAndSquareRoot()
    {
        assertTrue(TrigTable.loadTables(Host.reader()));
        assertEquals(65536, TrigTable.sinFix((short) 16384));
        assertEquals(0, TrigTable.cosFix((short) 16384), 2);
        assertEquals(46341, TrigTable.sinFix((short) 8192), 8);
        assertEquals(-65536, TrigTable.sinFix((short) -16384));
        // log2Scaled is a 16.16 square root: 2.0 gives 1.4142
        assertEquals(92682, TrigTable.log2Scaled(131072), 4);
        assertEquals(3 * 65536, TrigTable.log2Scaled(9 * 65536), 8);
    }

    @Test
    public void driversAndSchedulesLoadFromTheShippedFiles()
    {
        Host.reader();
        DriverRoster roster = new DriverRoster();
        assertTrue(roster.loadDrivers());
        assertEquals(10, roster.driverCount);
        CharacterStats ace = roster.getDriver(0);
        assertEquals("Ace", ace.name);
        assertEquals("7", ace.shortName);
        assertEquals("car0", ace.code);
        assertEquals("Team Red Arrow", ace.description);
        // the stats read from the file survive resetStats
        assertEquals(78, ace.stats[0]);
        assertEquals(82, ace.baseStats[5]);
        assertEquals(9, roster.getDriver(9).rank);
        assertEquals(9, roster.indexOfDriver(roster.getDriver(9)));

        RaceSchedule schedule = new RaceSchedule();
        assertTrue(schedule.loadAll());
        assertEquals(10, schedule.getCount(0));
        assertEquals(10, schedule.getCount(1));
        assertEquals("oval", schedule.getKey(1, 9));
        assertEquals(20, schedule.getRank(0, 0));
        assertEquals(0, schedule.indexOfName(0, "oval"));
    }

    @Test
    public void optionsAreSavedToTheRecordStoreAndReadBack()
    {
        Host.reader();
        new DriverRoster().loadDrivers();
        GameOptions options = new GameOptions();
        assertTrue(options.init());
        // a first run gets the defaults
        assertFalse(options.getFlag(0));
        assertEquals(127, options.getValue(8));
        assertEquals(-1, options.getValue(2));

        options.setFlag(0, true);
        options.setValue(8, 0);
        options.setValue(9, 0);
        options.setValue(2, 3);
        options.setHighScore(5, 61234);
        options.settings.reset();
        options.settings.ready = true;
        options.settings.entries[4].second = 170;
        assertTrue(options.saveOptions());

        // a restart reads them back from the record store
        Host.reader();
        GameOptions back = new GameOptions();
        assertTrue(back.init());
        assertTrue(back.getFlag(0));
        assertEquals(0, back.getValue(8));
        assertEquals(3, back.getValue(2));
        assertEquals(61234, back.getHighScore(5));
        assertTrue(back.settings.ready);
        assertEquals(170, back.settings.entries[4].second);
        assertEquals(10, back.settings.entryCount);

        // a file saved before the first run was done is dropped for the defaults
        back.setFlag(0, false);
        back.saveOptions();
        GameOptions again = new GameOptions();
        again.init();
        assertEquals(127, again.getValue(8));
        assertFalse(again.settings.ready);
    }
}
