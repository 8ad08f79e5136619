/*
 * Plays one session through the shared Phone helper: each method presses keys, then checks static
 * GameResources values, fields of the live GameScreen, or which language strings the screen
 * paints. The methods run in name order and depend on it: step4 leaves a game running for step5
 * and step6, step6 saves 2 lives and 14 runs, and step8 finds those values in the record store.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/*
One player's session, in English: the menus, a game and its pause menu,
then Exit. Each step starts and ends at the main menu.
*/

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * Static, because JUnit builds a new instance for each test method, yet the steps share one
     * menu and one game.
     */
    static MenuCanvas menu;
    static GameScreen game;

    @BeforeClass
    public static void start() {
        menu = Phone.toMenu();
    }

    static void waitForMainMenu() {
        // The screen must be this same MenuCanvas object and also paint string 3, allowing up to
        // 20 seconds.
        Phone.waitUntil("the main menu", 20, () -> Phone.current() == menu && Phone.shows(3));
    }

    @Test
    public void step1SettingsCycleTheBattingModeToggleTheMusicAndGoBack() {
        // Phone.choose presses DOWN until element 1 of this live array equals the item, so the
        // canvas must update that cursor as it moves.
        Phone.choose(menu.menuItems[0], 1);
        assertTrue(Phone.shows(10));
        assertTrue(Phone.shows(15));
        for (int mode = 1; mode <= 3; mode++) {
            Phone.press(Phone.SELECT);
            // Each SELECT advances the mode by one from the default 0, so the three presses give
            // 1, 2 and then 0, ending where the test began.
            assertEquals(mode % 3, GameResources.battingMode);
            // The label key follows the mode: 11, 12, then 10.
            assertTrue(Phone.shows(10 + mode % 3));
        }
        Phone.choose(menu.menuItems[2], 1);
        // Music is on at the start, so choosing item 1 turns it off.
        assertFalse(GameResources.musicOn);
        assertTrue(Phone.shows(14));
        Phone.press(Phone.SELECT);
        assertTrue(GameResources.musicOn);
        assertTrue(Phone.shows(15));
        Phone.choose(menu.menuItems[2], 2);
        waitForMainMenu();

        Phone.choose(menu.menuItems[0], 1);
        assertTrue(Phone.shows(34));
        // The right soft key leaves this screen without choosing an item.
        Phone.press(Phone.RIGHT_SOFT);
        waitForMainMenu();
    }

    @Test
    public void step2HelpShowsItsTwoPages() {
        // a page that ends in spaces after a line break
        assertEquals(1, menu.wrapText(Font.getDefaultFont(), 160, "Help| ", null));
        Phone.choose(menu.menuItems[0], 2);
        assertTrue(Phone.shows(32));
        Phone.press(Phone.SELECT);
        assertTrue(Phone.shows(33));
        Phone.press(Phone.SELECT);
        waitForMainMenu();
    }

    @Test
    public void step3CreditsShowThePictureAndThreePages() {
        Phone.choose(menu.menuItems[0], 3);
        assertTrue(Phone.shows(31));
        for (int page : new int[] {25, 28, 29}) {
            Phone.press(Phone.SELECT);
            assertTrue(Phone.shows(page));
        }
        Phone.press(Phone.SELECT);
        waitForMainMenu();
    }

    @Test
    public void step4NewGameBowlsTheFirstBall() {
        Phone.choose(menu.menuItems[0], 0);
        game = (GameScreen) Phone.waitFor(GameScreen.class);
        assertEquals(3, game.lives);
        assertEquals(0, game.score);
        Phone.waitUntil("the run-up", 10, () -> game.state == 1);
        // Checks for state 2 or above, since the 20 ms polling can miss a short state 2.
        Phone.waitUntil("the ball", 10, () -> game.state >= 2);
    }

    @Test
    public void step5ThePhonePausingTheGameShowsThePauseMenu() throws Exception {
        // Pausing and resuming through the MIDlet interface is how the emulator mimics the phone
        // interrupting the game.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitFor(PauseMenuCanvas.class);
        Phone.press(Phone.SELECT);
        // Checks identity, so resuming must return to the paused GameScreen and not a new one.
        Phone.waitUntil("the same game", 5, () -> Phone.current() == game);
    }

    @Test
    public void step6PauseMenuContinuesExitsOrSavesTheGame() {
        Phone.press(Phone.LEFT_SOFT);
        PauseMenuCanvas pause = (PauseMenuCanvas) Phone.waitFor(PauseMenuCanvas.class);
        // String 24 is offered while lives remain; step7 checks that it is absent once none are
        // left.
        assertTrue(Phone.shows(24));
        assertEquals(1, pause.wrapText(Font.getDefaultFont(), 160, "Help| ", null));
        // Kept so that the next wait can prove the game moved on after Continue.
        int state = game.state;
        Phone.choose(pause.menuItems[0], 0);
        Phone.waitUntil("the same game", 5, () -> Phone.current() == game);
        Phone.waitUntil("the game to go on", 10, () -> game.state != state);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(((PauseMenuCanvas) Phone.waitFor(PauseMenuCanvas.class)).menuItems[0], 3);
        waitForMainMenu();
        // String 2 shows only while a saved game exists, and none does yet.
        assertFalse(Phone.shows(2));

        Phone.choose(menu.menuItems[0], 0);
        game = (GameScreen) Phone.waitFor(GameScreen.class);
        // as after a few balls
        game.lives = 2;
        game.score = 14;
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(((PauseMenuCanvas) Phone.waitFor(PauseMenuCanvas.class)).menuItems[0], 1);
        waitForMainMenu();
        assertTrue(GameResources.gameStarted);
        assertEquals(2, GameResources.savedLives);
        assertEquals(14, GameResources.savedScore);
        assertTrue(Phone.shows(2));
    }

    @Test
    public void step7AGameRunsUntilTheLastLifeIsLost() {
        // the swing meter starts by itself as the ball comes
        GameResources.battingMode = 1;
        // After the save the main menu's cursor is in menuItems[1]; item 0 there starts a new
        // game.
        Phone.choose(menu.menuItems[1], 0);
        game = (GameScreen) Phone.waitFor(GameScreen.class);

        // Swing near the top of the meter until a hit scores
        for (int ball = 0; game.score == 0; ball++) {
            // Caps the search at 12 balls, so a batter that never scores fails instead of looping
            // forever.
            assertTrue("no hit in 12 balls", ball < 12);
            Phone.waitUntil("the swing meter", 20, () -> game.state == 3);
            // Lets the meter rise before the swing.
            Phone.sleep(500);
            Phone.press(Phone.SELECT);
            Phone.waitUntil("the next ball", 20, () -> game.state == 0);
        }
        assertTrue(game.score == 1 || game.score == 4 || game.score == 6);

        // Then let the balls by: each one on the stumps costs a life
        while (game.lives > 0) {
            int lives = game.lives;
            // Each ball gets up to 200 seconds to hit the stumps.
            Phone.waitUntil("a ball on the stumps", 200, () -> game.lives < lives);
            // After the last life no ball follows, so waiting for state 0 would time out.
            if (game.lives > 0) {
                Phone.waitUntil("the next ball", 10, () -> game.state == 0);
            }
        }

        // With no life left, the pause menu offers no saving
        Phone.press(Phone.LEFT_SOFT);
        PauseMenuCanvas pause = (PauseMenuCanvas) Phone.waitFor(PauseMenuCanvas.class);
        assertFalse(Phone.shows(24));
        // Without the save item the pause menu uses menuItems[1].
        Phone.choose(pause.menuItems[1], 0);
        waitForMainMenu();
        assertTrue(game.stopped);
        assertFalse(Phone.shows(2));
    }

    @Test
    public void step8ExitWritesTheSettingsAndEndsTheProgram() throws Exception {
        Phone.choose(menu.menuItems[0], 4);
        Phone.waitUntil("the game to end", 10, () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));

        // mode 1, music and sound on, no game started, the saved 2 lives and 14 runs, the checksum
        byte[] record = RecordStore.openRecordStore("Settings", false).getRecord(1);
        // The last byte is the sum of the first nine: 1+1+1+0+2+14 = 19. The score takes four
        // bytes, low byte first, and the game flag is 0 because step7 lost that game.
        assertArrayEquals(new byte[] {1, 1, 1, 0, 2, 14, 0, 0, 0, 19}, record);
    }
}
