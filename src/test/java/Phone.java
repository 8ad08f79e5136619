import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertTrue;

/*
Runs the game in MicroEmulator's window-less runner, in this JVM, and
plays it as a player would: presses keys and reads what the screen shows.
*/

public class Phone {

    static final int DOWN = -2, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Headless.main keeps running while the game runs, so it gets its own thread. The system class
     * loader gives the game the test's own classes, so tests can read GameResources and cast
     * screens. The memory store starts empty in each JVM.
     */
    static void start() {
        new Thread() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
            }
        }.start();
        waitFor(SelectionScreen.class);
    }

    static Displayable waitFor(Class screen) {
        waitUntil(screen.getName(), 20, () -> screen.isInstance(current()));
        return current();
    }

    // Starts the game, chooses English and leaves the title screen
    static MenuCanvas toMenu() {
        start();
        press(SELECT);
        waitFor(TitleScreen.class);
        press(SELECT);
        return (MenuCanvas) waitFor(MenuCanvas.class);
    }

    static DisplayAccess display() {
        // This is null until the emulator runs a MIDlet, so the waits keep polling instead of
        // failing.
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display() == null ? null : display().getCurrent();
    }

    // Holds a key for longer than one game tick, then lets it go
    static void press(int key) {
        display().keyPressed(key);
        sleep(150);
        display().keyReleased(key);
        sleep(150);
    }

    // Moves the cursor of a menu to an item and chooses it
    static void choose(int[] items, int item) {
        // items[1] is the cursor. The item must be one that DOWN reaches, since this loop has no
        // time limit.
        while (items[1] != item) {
            press(DOWN);
        }
        press(SELECT);
    }

    // The strings that the current screen paints, joined with no spaces
    static String text() {
        // Paints into an off-screen 176×208 image and keeps only the drawString text. Images leave
        // nothing.
        final StringBuffer text = new StringBuffer();
        J2SEMutableImage image = new J2SEMutableImage(176, 208);
        Graphics2D g = ((BufferedImage) image.getImage()).createGraphics();
        g.setClip(0, 0, 176, 208);
        display().paint(new J2SEDisplayGraphics(g, image) {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s);
            }
        });
        // Spaces are dropped so that a string wrapped over several lines still matches as one.
        return text.toString().replaceAll(" ", "");
    }

    // Whether the screen shows string number key of the language, over as many lines as it takes
    static boolean shows(int key) {
        // "|" marks a line break in the stored strings, so it is dropped too: "Help| " compares as
        // "Help".
        return text().contains(GameResources.getString(key).replaceAll("[ |]", ""));
    }

    static void waitUntil(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // Polls every 20 ms and fails with the name of what was awaited.
            assertTrue("waited " + seconds + " s for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
