/*
 * Writes a settings record before the language is chosen, then checks that choosing a language
 * reads it into GameResources, that Continue restores its lives and score, how each batting mode
 * drives GameScreen.state, and that a record of the wrong size or sum resets every setting. The
 * steps run in name order and share the menu field.
 */
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/*
A start that finds settings and a saved game in the record store, then the
rules of the settings record and of the batting modes.
*/

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedGameTest {

    static MenuCanvas menu;

    @BeforeClass
    public static void start() throws Exception {
        // Phone.start returns at language selection, which has not yet read the record, so writing
        // it now is still in time.
        Phone.start();
        // mode 2, music off, sound on, a game with 2 lives and 300 runs (44 + 256), the checksum
        writeRecord(new byte[] {2, 0, 1, 1, 2, 44, 1, 0, 0, 51});
    }

    /**
     * An empty store gets a new record, which takes id 1; otherwise record 1 is overwritten, the
     * id the reader expects.
     */
    static void writeRecord(byte[] record) throws Exception {
        RecordStore store = RecordStore.openRecordStore("Settings", true);
        if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
        } else {
            store.setRecord(1, record, 0, record.length);
        }
        store.closeRecordStore();
    }

    @Test
    public void step1ChoosingTheLanguageReadsTheSettingsRecord() {
        Phone.press(Phone.SELECT);
        Phone.waitFor(TitleScreen.class);
        assertEquals(2, GameResources.battingMode);
        assertFalse(GameResources.musicOn);
        assertTrue(GameResources.gameStarted);
        assertEquals(2, GameResources.savedLives);
        // Bytes 5 to 8 hold the score low byte first: 44 + 1 × 256 = 300.
        assertEquals(300, GameResources.savedScore);
        Phone.press(Phone.SELECT);
        menu = (MenuCanvas) Phone.waitFor(MenuCanvas.class);
        assertTrue(Phone.shows(2));
    }

    @Test
    public void step2ContinueStartsWithTheSavedLivesAndScore() {
        Phone.choose(menu.menuItems[1], 1);
        GameScreen game = (GameScreen) Phone.waitFor(GameScreen.class);
        assertEquals(2, game.lives);
        assertEquals(300, game.score);

        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(((PauseMenuCanvas) Phone.waitFor(PauseMenuCanvas.class)).menuItems[0], 3);
        Phone.waitUntil("the main menu", 20, () -> Phone.current() == menu);
    }

    @Test
    public void step3EachBattingModeSwingsTheWayItsLabelSays() {
        // Leaving through pause item 3 dropped the saved game, so the menu is back to
        // menuItems[0].
        Phone.choose(menu.menuItems[0], 0);
        GameScreen game = (GameScreen) Phone.waitFor(GameScreen.class);

        // 2: the player starts the meter, then swings
        GameResources.battingMode = 2;
        Phone.waitUntil("the ball", 20, () -> game.state == 2);
        Phone.sleep(300);
        // After 300 ms the state is still 2, showing that mode 2 does not start the meter by
        // itself.
        assertEquals(2, game.state);
        Phone.press(Phone.SELECT);
        assertEquals(3, game.state);
        Phone.press(Phone.SELECT);
        assertTrue(game.state >= 4);

        // 1: the meter starts by itself, the player swings
        GameResources.battingMode = 1;
        Phone.waitUntil("the next ball", 20, () -> game.state == 2);
        Phone.waitUntil("the swing meter", 20, () -> game.state == 3);
        Phone.press(Phone.SELECT);
        assertTrue(game.state >= 4);

        // 0: the batter swings by itself, with no meter
        GameResources.battingMode = 0;
        Phone.waitUntil("the next ball", 20, () -> game.state == 2);
        // Polls every 5 ms to catch the state jumping straight from 2 to 4, skipping the meter
        // state 3.
        while (game.state == 2) {
            Phone.sleep(5);
        }
        assertEquals(4, game.state);
    }

    @Test
    public void step4ARecordOfTheWrongSizeOrChecksumGivesTheDefaults() throws Exception {
        // The private loaded flag is cleared by reflection so that building GameResources reads
        // the record again.
        Field loaded = GameResources.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // The first record has nine bytes, one short; the second sums to 1+0+1+1+2+44+1 = 50, not
        // 51.
        byte[][] records = {{1, 0, 1, 1, 2, 44, 1, 0, 0}, {1, 0, 1, 1, 2, 44, 1, 0, 0, 51}};
        for (byte[] record : records) {
            writeRecord(record);
            // Non-default values, so each assert proves a reset and not leftover state.
            GameResources.battingMode = 1;
            GameResources.musicOn = false;
            GameResources.gameStarted = true;
            loaded.setBoolean(null, false);
            new GameResources(0);
            assertEquals(0, GameResources.battingMode);
            assertTrue(GameResources.musicOn);
            assertFalse(GameResources.gameStarted);
            assertEquals(0, GameResources.savedLives);
            assertEquals(0, GameResources.savedScore);
        }
    }
}
