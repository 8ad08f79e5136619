/*
 * Checks that six DOWN presses wrap around the five language flags and select German, then that
 * any key on the title screen opens the main menu.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void step1DownWrapsOverTheFiveFlagsAndSelectLoadsThatLanguage() {
        Phone.start();
        // Six presses on five flags go one step past a full cycle.
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        Phone.waitUntil("the title screen", 10, () -> Phone.current() instanceof TitleScreen);
        assertEquals("de", GameResources.languageCode);
        // a key above every stored one
        assertNull(GameResources.getString(41));
        Phone.waitUntil("the prompt", 10, () -> Phone.text().contains("DrückeeineTaste"));
    }

    @Test
    public void step2AnyKeyOnTheTitleOpensTheMainMenu() {
        // RIGHT is used to show that a key other than SELECT also leaves the title.
        Phone.press(Phone.RIGHT);
        Phone.waitUntil("the main menu", 10, () -> Phone.current() instanceof MenuCanvas);
        assertTrue(Phone.shows(3));
    }
}
