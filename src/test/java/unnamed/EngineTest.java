/*
 * Runs the engine's resource, text, font, math, buffer, sprite, sound, roster and options code
 * against the shipped files. Each test gets its reader from Host.reader before touching resources,
 * and the ones that draw wrap an Image's Graphics in a Renderer with an empty GameView. Numbers
 * are 16.16 fixed point, where 65536 is 1.0.
 */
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
        // The table must load before getString works; id 121 gives the same text as a String and
        // as a ByteBuilder buffer, whose text is trimmed before the compare.
        assertTrue(ResourceIndex.load("strings", Host.reader()));
        assertEquals("Loading", ResourceIndex.getString(121));
        ByteBuilder b = ResourceIndex.getBuffer(121);
        assertEquals("Loading", b.toString().trim());
    }

    @Test
    public void textReaderParsesNumbersTokensAndComments() throws Exception
    {
        ResourceTextReader reader = Host.reader();
        // The file is written through the reader's output side and closed before the same name is
        // opened for input.
        DataOutputStream out = reader.openOutput("parse", "txt");
        out.write("; comment 99\n12 -7,3.25 {two words} next,last\n".getBytes());
        reader.close();

        assertNotNull(reader.openInput("parse", "txt"));
        // The line starting with ';' is skipped, so the first number read is 12, not 99.
        assertEquals(12, reader.readInt());
        assertEquals(-7, reader.readInt());
        // 3.25 in 16.16 is 3 * 65536 + 0.25 * 65536 = 196608 + 16384.
        assertEquals(3 * 65536 + 16384, reader.readFixed());
        ByteBuilder token = new ByteBuilder(32);
        // The braces make "two words" a single token, while the comma ends "next" just as
        // whitespace would.
        reader.readToken(token, 31);
        assertEquals("two words", token.toString());
        reader.readToken(token, 31);
        assertEquals("next", token.toString());
        // A limit of 2 cuts "last" down to "la".
        reader.readToken(token, 2);
        assertEquals("la", token.toString());
        reader.close();
    }

    @Test
    public void fontsMeasureAndDrawEveryCharacter()
    {
        ResourceTextReader reader = Host.reader();
        GameView view = new GameView() {
            public void run() {
            }
        };
        // 200 by 20 pixels holds the five characters at the font's 12-pixel line height.
        Image target = Image.createImage(200, 20);
        Renderer renderer = RenderContext.create(view, target.getGraphics());
        BitmapFont font = new BitmapFont();
        assertTrue(font.load("fnt_s_wh"));
        assertEquals(12, font.lineHeight);
        // A string's width is the sum of its characters' widths.
        assertEquals(font.charWidth('H') + font.charWidth('i'), font.stringWidth("Hi"));
        // a line too wide breaks after the last space
        assertEquals(4, font.breakIndex("one two", font.stringWidth("one tw")));
        // the last offset only ends the last glyph: a character mapped onto it has no glyph
        assertEquals(font.charSpacing, font.charWidth((char) 127));
        assertEquals(0, font.bytesWidth(new byte[] {127}, 1));

        // characters the font lacks are skipped, and the text after them is still drawn
        renderer.fillScreen(0);
        renderer.drawGlyphs(font, new byte[] {(byte) 0xe9, 127, 'I', 'I', 'I'}, 5, 0, 0);
        int[] row = new int[200 * 20];
        target.getRGB(row, 0, 200, 0, 0, 200, 20);
        int lit = 0;
        for (int i = 0; i < row.length; i++) {
            // The mask drops the alpha byte so that only the colour is compared.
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
        // A quarter turn is 16384 in the short angle, so its sine is exactly 1.0.
        assertEquals(65536, TrigTable.sinFix((short) 16384));
        assertEquals(0, TrigTable.cosFix((short) 16384), 2);
        // An eighth turn gives about 0.7071 * 65536 = 46341, within the delta of 8.
        assertEquals(46341, TrigTable.sinFix((short) 8192), 8);
        assertEquals(-65536, TrigTable.sinFix((short) -16384));
        // sqrtFix is a 16.16 square root: 2.0 gives 1.4142
        assertEquals(92682, TrigTable.sqrtFix(131072), 4);
        // 9.0 gives 3.0, within the delta of 8.
        assertEquals(3 * 65536, TrigTable.sqrtFix(9 * 65536), 8);
        // below 256 the angle is the nearer axis: along x it is 0, along y a quarter turn
        assertEquals(0, TrigTable.atan2Fix(0, 100));
        // A quarter turn in radians is about 1.5708 * 65536 = 102943, which is 0x1921f.
        assertEquals(0x1921f, TrigTable.atan2Fix(100, 0));
    }

    @Test
    public void textBuffersGrowWhenNumbersAndTextAreReplacedIn()
    {
        ByteBuilder lap = new ByteBuilder();
        lap.setBytes("Lap ".getBytes());
        // 7 is padded with '0' to a width of 2, giving "07".
        lap.appendPadded(7, 2, '0');
        assertEquals("Lap 07", lap.toString());

        ByteBuilder pos = new ByteBuilder("Pos #/10".getBytes());
        // 12 goes in unpadded in place of '#', and the buffer grows by one byte.
        pos.replaceCharWithPadded('#', 12, 0, ' ');
        assertEquals("Pos 12/10", pos.toString());

        // an empty replacement removes the char and nothing before it
        ByteBuilder text = new ByteBuilder("ab#c".getBytes());
        text.replaceChar('#', "");
        assertEquals("abc", text.toString());
        text = new ByteBuilder("#ab".getBytes());
        // An empty ByteBuilder of capacity 4 works as an empty replacement too.
        text.replaceChar('#', new ByteBuilder(4));
        assertEquals("ab", text.toString());
    }

    @Test
    public void aSpriteCopyKeepsItsFrames()
    {
        ResourceTextReader reader = Host.reader();
        Renderer renderer = RenderContext.create(new GameView() {
            public void run() {
            }
        }, Image.createImage(10, 10).getGraphics());
        SpriteAnimator car = new SpriteAnimator();
        assertTrue(car.loadSprite("car0", reader, renderer));
        SpriteAnimator copy = new SpriteAnimator();
        // The frame checks below set frameIndex on both sprites, so each frame's size, offset and
        // source position are compared.
        copy.copyFrom(car);
        assertEquals(car.frameCount, copy.frameCount);
        for (int i = 0; i < car.frameCount; i++) {
            copy.frameIndex = car.frameIndex = i;
            assertEquals(car.getFrameWidth(), copy.getFrameWidth());
            assertEquals(car.getFrameHeight(), copy.getFrameHeight());
            int[] a = new int[2], b = new int[2];
            car.getFrameOffset(a);
            copy.getFrameOffset(b);
            assertArrayEquals(a, b);
            assertEquals(car.frames[i].srcX, copy.frames[i].srcX);
            assertEquals(car.frames[i].srcY, copy.frames[i].srcY);
        }
    }

    @Test
    public void aSoundAskedForBeforeTheWorkerWaitsIsPlayed() throws Exception
    {
        final SoundPlayer sound = new SoundPlayer();
        sound.init(2);
        // The sound is requested right after init; Host.until polls for up to 2000 ms until
        // playingClip shows clip 0.
        sound.playSound(0, 0);
        Host.until("the sound handed to the player", 2000, new Host.Condition() {
            public boolean holds()
            {
                return sound.playingClip == 0;
            }
        });
    }

    @Test
    public void driversAndSchedulesLoadFromTheShippedFiles()
    {
        Host.reader();
        DriverRoster roster = new DriverRoster();
        assertTrue(roster.loadDrivers());
        // The shipped roster has ten drivers; driver 0's fields are read from the file.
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
        // indexOfDriver maps the last driver back to index 9.
        assertEquals(9, roster.indexOfDriver(roster.getDriver(9)));

        RaceSchedule schedule = new RaceSchedule();
        assertTrue(schedule.loadAll());
        // Both schedule lists hold ten entries, and "oval" is the key at index 9 of list 1 and at
        // index 0 of list 0.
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
        // The default for value 8 is 127; SprintMenu shows any non-zero value there as its second
        // entry.
        assertEquals(127, options.getValue(8));
        assertEquals(-1, options.getValue(2));

        options.setFlag(0, true);
        options.setValue(8, 0);
        options.setValue(9, 0);
        options.setValue(2, 3);
        // Flag 0, two values, high score slot 5 and a season entry are all changed before the
        // save.
        options.setHighScore(5, 61234);
        options.season.reset();
        options.season.ready = true;
        options.season.entries[4].second = 170;
        assertTrue(options.saveOptions());

        // a restart reads them back from the record store
        Host.reader();
        GameOptions back = new GameOptions();
        assertTrue(back.init());
        assertTrue(back.getFlag(0));
        assertEquals(0, back.getValue(8));
        assertEquals(3, back.getValue(2));
        assertEquals(61234, back.getHighScore(5));
        assertTrue(back.season.ready);
        assertEquals(170, back.season.entries[4].second);
        // The season read back has 10 entries.
        assertEquals(10, back.season.entryCount);

        // a file saved before the first run was done is dropped for the defaults
        back.setFlag(0, false);
        // Saving with flag 0 cleared makes the next init fall back to the defaults, so value 8
        // returns to 127 and the season is not ready.
        back.saveOptions();
        GameOptions again = new GameOptions();
        again.init();
        assertEquals(127, again.getValue(8));
        assertFalse(again.season.ready);
    }
}
