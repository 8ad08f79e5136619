/*
 * Shows five choices over a flags image; when a confirm key is pressed, it builds GameResources
 * for the chosen entry and moves on to TitleScreen. The key callbacks only record the key in
 * keyPending, keyCode and gameAction. A Timer task started 100 ms after construction polls those
 * fields in a loop, moves the cursor and repaints.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectionScreen extends FullCanvas {

    private GameMIDlet  midlet = null;
    private Timer       timer = null;
    private Image       flagsImage = null;
    private Image       ballImage = null;

    private int         selection = 0;

    /**
     * volatile so the polling task sees writes made on the UI thread.
     */
    public volatile boolean keyPending = false, released = false;
    public int          keyCode = -1, gameAction = -1;

    public SelectionScreen(GameMIDlet midlet) {
        this.midlet = midlet;

        // Load flags background and ball cursor graphics
        try {
            flagsImage = Image.createImage("/flags.png");
            // If loading fails, the images stay null; paint then fills white and draws no cursor.
            ballImage = Image.createImage("/lball.png");
        }
        catch(Exception e) {
        }

        // Start the menu input task after a delay
        startTimer(100);
    }

    //==========================================================================
    // INTERNAL BEHAVIOR

    // Paint the flags and the selection cursor
    protected void paint(Graphics g) {
        if (flagsImage != null)
            g.drawImage(flagsImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        else {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 176, 208);
        }

        // The cursor moves 24 pixels per entry, from y 50 for entry 0 to y 146 for entry 4.
        if (ballImage != null)
            g.drawImage(ballImage, 52, 50 + 24*selection, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        released = false;
        this.keyCode = keyCode;
        this.gameAction = getGameAction(keyCode);
        keyPending = true;
    }

    protected void keyReleased(int keyCode) {
        released = true;
    }

    //----------------------------------------------------------------------

    private void startTimer(int delay) {
        // Schedule a background task
        TimerTask task = new TimerTask() {
            public void run() {
                // Polls without sleeping until a confirm key breaks out.
                while (true) {
                    boolean requestRepaint = false;

                    // Check for new keypress
                    if (!keyPending)
                        continue;

                    // Reset key handler
                    keyPending = false;

                    // Soft keys or select confirm the choice
                    if ((keyCode == -6) || (keyCode == -7) || (keyCode == -5)) {
                        // Key codes -5, -6 and -7 confirm the current selection.
                        break;
                    } else {
                        // Move the cursor, wrapping around the five entries
                        switch(gameAction) {
                            case UP:
                                selection--;
                                // Wraps around the five entries: UP on 0 gives 4, and DOWN on 4
                                // gives 0.
                                if (selection < 0)
                                    selection += 5;
                                requestRepaint = true;
                                break;
                            case DOWN:
                                selection++;
                                if (selection > 4)
                                    selection -= 5;
                                requestRepaint = true;
                                break;
                            default:
                                // Do nothing
                        }
                    }
                    
                    if (requestRepaint) {
                        // Ensure update
                        repaint();
                        serviceRepaints();
                    }
                }

                // Done with menu, display loading screen
                flagsImage = null;
                // Drops the menu images before the game resources are built.
                ballImage = null;
                    
                midlet.mResources = new GameResources(selection);
                midlet.showDisplayable(new TitleScreen(midlet));
                // Stops the timer once the next screen is shown; this task ends here.
                timer.cancel();
            }
        };

        // Start the task
        timer = new Timer();
        timer.schedule(task, delay);
    }
}

//==============================================================================
