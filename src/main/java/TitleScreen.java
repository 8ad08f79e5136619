/*
 * Shows a title image while the game images load on a Timer task, then blinks a prompt until any
 * key is pressed and switches to the MenuCanvas made in the constructor. The task and the UI
 * thread share anyKey and showText, both volatile: keyPressed only sets anyKey, and paint only
 * reads showText.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen extends FullCanvas {

    private GameMIDlet  midlet = null;
    private MenuCanvas  controller = null;
    private Timer       timer = null;
    private Image       titleImage = null;

    private volatile boolean anyKey = false;
    private volatile boolean showText = false;

    public TitleScreen(GameMIDlet midlet) {
        this.midlet = midlet;

        // Load title screen graphic
        try {
            // On failure titleImage stays null and paint draws only the prompt.
            titleImage = Image.createImage("/title.png");
        }
        catch(Exception e) {
        }

        // Create menu controller
        controller = new MenuCanvas(this.midlet);

        // Load game resources in the background
        startTimer();
    }

    //==========================================================================
    // INTERNAL BEHAVIOR

    protected void paint(Graphics g) {
        if (titleImage != null)
            g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Outlined text: string 40 is drawn in dark green at seven offsets around the point, then
        // in light green on top.
        if (showText) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            int x = getWidth() >> 1;
            int y = getHeight() * 2/3;
            String anyKeyText = GameResources.getString(40);

            g.setColor(0x003000);
            g.drawString(anyKeyText, x - 1, y - 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString(anyKeyText, x + 1, y - 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString(anyKeyText, x - 1, y    , Graphics.TOP | Graphics.HCENTER);
            g.drawString(anyKeyText, x + 1, y    , Graphics.TOP | Graphics.HCENTER);
            g.drawString(anyKeyText, x - 1, y + 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString(anyKeyText, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
            g.drawString(anyKeyText, x + 2, y + 2, Graphics.TOP | Graphics.HCENTER);

            g.setColor(0xc0f0c0);
            g.drawString(anyKeyText, x    , y    , Graphics.TOP | Graphics.HCENTER);

            // Restores the default font for later drawing.
            g.setFont(null);
        }
    }

    protected void keyPressed(int keyCode) {
        anyKey = true;
    }

    //----------------------------------------------------------------------

    private void startTimer() {
        // Schedule a background task
        TimerTask task = new TimerTask() {
            public void run() {
                // Allow any pending repaint request to be serviced, before
                // doing anything intensive
                repaint();
                // Serviced first so the title appears before loadImages blocks this task.
                serviceRepaints();

                // Load game image resources
                GameResources.loadImages();
                
                // Repaint until a key is pressed...
                long nextPaint = System.currentTimeMillis() + 2000;
                showText = true;
                repaint();
                serviceRepaints();

                // Checked every 100 ms. A key pressed while loading skips the loop, and the menu
                // appears as soon as loading ends.
                while (!anyKey) {
                    try {
                        Thread.sleep(100);
                    }
                    catch(Exception e) {
                    }

                    // Blink the prompt text
                    long curTime = System.currentTimeMillis();
                    if (curTime > nextPaint) {
                        showText = !showText;
                        repaint();
                        serviceRepaints();
                        // The prompt stays visible for 2000 ms and hidden for 500 ms.
                        nextPaint = curTime + (showText ? 2000 : 500);
                    }
                }

                // Key pressed, show main menu
                midlet.showDisplayable(controller);
                // Stops the timer after the menu is shown.
                timer.cancel();
            }
        };

        // Start the task immediately
        timer = new Timer();
        // The 1 ms delay lets the constructor return before loading begins.
        timer.schedule(task, 1);
    }
}

//==============================================================================
