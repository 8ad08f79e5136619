/*
 * Runs one cricket batting game on a 176x208 full-screen canvas. The constructor starts a game
 * thread whose run loop steps a state machine held in state about every 100 ms: 0 wait, 1 run-up,
 * 2 ball in flight, 3 swing meter, 4 swinging, 5 swing done, 6 ball hit, 7 result, 8 reset, 9 game
 * over. The UI thread passes keys through actionPending, keyCode and gameAction, which the loop
 * reads and clears once the key is released. The ball's sideways position (posX), height (posY)
 * and depth are fixed-point values that updatePhysics moves and the paint methods project to the
 * screen. When the last life is lost the loop stops and control returns to controller.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends FullCanvas implements Runnable {

    private Random  random;

    private GameMIDlet      midlet = null;
    private MenuCanvas      controller = null;
    /**
     * Game loop thread, created and started by the constructor; run ends when stopped is set.
     */
    private volatile Thread thread = null;
    /**
     * Setting this ends the while loop in run, which then resets controller and shows it.
     */
    public boolean          stopped = false;
    /**
     * While true the game thread spins on Thread.yield instead of advancing; hideNotify, the soft
     * keys and a hidden app set it, and showNotify clears it.
     */
    private boolean         paused = false;
    /**
     * Keeps paint from drawing until run has moved to state 8 and requested the first frame.
     */
    private boolean         ready = false;
    
    // Input flag/key
    public boolean actionPending = false;
    /**
     * Set by the keyReleased callback; after the current tick the loop clears both this and
     * actionPending, so a held key acts on every tick until it is released.
     */
    public boolean keyReleased = false;
    public int keyCode = -1, gameAction = -1;
    /**
     * Guards keyPressed against being re-entered while a previous press is still being stored.
     */
    private boolean keyLocked = false;
    private boolean active = true;

    // Bowler
    private int bowlerFrame = 0;
    /**
     * Stays false from each reset until the bowler reaches frame 7, and gates ball drawing and
     * updatePhysics.
     */
    private boolean ballVisible = false;
    
    // Ball info
    private int posX = 11264, posY = 23040, depth = 32768, velX = -512, velY = 512, depthSpeed = -1536;

    // Batter info
    private boolean spriteVisible = true;
    /**
     * animFrame indexes the per-frame batter tables (0 to 7). shiftX and shiftY are pixel offsets
     * of the batter; LEFT and RIGHT move shiftX by 4, and the hit test compares it with posX >> 8.
     */
    private int animFrame = 0, shiftX = 5, shiftY = 6;
    
    /**
     * Per-frame batter sprite data, indexed by animFrame: clip height, the source row inside
     * batImage, and the x and y offsets from the base point (67 + shiftX, 128 + shiftY).
     */
    private short[] clipHeights = { 63, 58, 30, 58, 63, 32, 6, 32 }, offsetsY = { 88, 30, 0, 30, 88, 151, 183, 189 }, offsetsX = {-4, -4, -5, -4, -8, -17, -19, -20}, baseY = {-8, -8, -3, -8, -9, -5, -3, -27};
    /**
     * Five-value records, one per animFrame, with a further eight records used while state is 4:
     * hit-allowed flag, sideways factor, upward speed, depth speed (the last three are shifted
     * left by 8), and ticks to wait before scoring.
     */
    private short[] frameData = {1, 2, 1, 1, 30, 1, 2, 1, 1, 30, 0, 0, 0, 0, 0, 1, 2, 1, 1, 30, 1, 2, 1, 1, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, -2, 10, 35, 1, 3, 5, 40, 35, 1, 5, 30, 80, 40, 1, 7, 60, 120, 45, 1, 9, 80, 150, 55};
    
    // Wickets info
    private boolean wicketsHit = false;
    
    // Swing meter
    private boolean wobbling = false;
    /**
     * wobbleOffset bounces between 0 and 5. It picks the swing meter frame, and it sets how many
     * extra frames the swing runs.
     */
    private int wobbleOffset = 0, wobbleStep = 1;
    
    // Result banner
    private int bannerIndex = -1;
    
    // Game logic info
    private int countdown = 25;
    
    // Game sounds
    private byte[]  soundData = {0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00, 0x07, 0x1c, (byte)0xc3, 0x10, 0x00};
    
    /**
     * Tone sequence built from soundData in the constructor; play(1) is called on a hit and on a
     * stumps hit when music is on.
     */
    public Sound    sound;
    
    /**
     * state drives the switch in run; lives starts at 3 and is reset to 3 only in state 9.
     */
    public int      state = 0, lives = 3, score = 0;

    //==========================================================================

    private boolean appHidden = false;

    /**
     * Registers itself in midlet.mGame and starts the game thread before returning, so run can
     * begin while the caller is still setting up.
     */
    public GameScreen(GameMIDlet midlet, MenuCanvas controller) {
        this.midlet = midlet;
        this.controller = controller;
        midlet.mGame = this;
        
        random = new Random();
        
        // Set up sound from data
        sound = new Sound(soundData, Sound.FORMAT_TONE);
        
        // Start game thread
        thread = new Thread(this);
        thread.start();
    }


    // Pause while the app is hidden
    public void showNotify() {
        System.out.println("unpaused");
        // Clearing both flags releases the spin in run and keeps the loop from opening another
        // pause menu.
        paused = false;
        appHidden = false;
    }

    public void hideNotify() {
        System.out.println("paused");
        paused = true;
        // appHidden makes the next loop iteration clear input and open a PauseMenuCanvas.
        appHidden = true;
    }

    //==========================================================================
    // INTERNAL BEHAVIOR

    // Paint the background, score and remaining lives
    protected void paintHud(Graphics g) {
        // Each paint method sets its own clip, because the one before it can leave a small sprite
        // clip behind.
        g.setClip(0, 0, 176, 208);
        g.drawImage(GameResources.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.drawString(""+score, 173, 2, Graphics.TOP | Graphics.RIGHT);

        // Each remaining life shows a 10x10 window of the ball strip (3 pixels in and 68 down),
        // placed right to left: three lives sit at x 160, 149 and 138.
        for(int i=0; i<lives; i++) {
            int tx = 160 - 11*i;
            g.setClip(tx, 192, 10, 10);
            g.drawImage(GameResources.ballImage, tx-3, 124, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Paint the wickets
    protected void paintFarWickets(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.drawImage(GameResources.wickets2Image, 71, 135, Graphics.TOP | Graphics.LEFT);
    }

    protected void paintBowler(Graphics g) {
        if (!active)
            return;

        g.setClip(77, 106, 25, 54);
        // Bowler frames are 54 pixels tall in a vertical strip and each is held for two ticks, so
        // bowlerFrame 0 to 11 shows strip frames 0 to 5.
        g.drawImage(GameResources.bowlerImage, 77, 106 - 54*(bowlerFrame >> 1), Graphics.TOP | Graphics.LEFT);
    }

    protected void paintPlayer(Graphics g) {
        if (!spriteVisible)
            return;

        // Clip to the frame's 18-pixel width and its own height, then shift the image up by
        // offsetsY so only that frame's rows fall inside the clip.
        g.setClip(67 + shiftX + offsetsX[animFrame], 128 + shiftY + baseY[animFrame], 18, clipHeights[animFrame]);
        g.drawImage(GameResources.batImage, 67 + shiftX + offsetsX[animFrame], 128 + shiftY + baseY[animFrame] - offsetsY[animFrame], Graphics.TOP | Graphics.LEFT);
    }

    protected void paintShadow(Graphics g) {
        if (!ballVisible)
            return;

        // Calculate pixel positions based on animation state
        int depthFrame = (depth + 4096) >> 11;
        if (depthFrame > 15)
            depthFrame = 15;
        
        // 623616 is 58 * 10752, so the shadow is the ball projected as if posY were 0, which puts
        // it on the ground.
        int projX = 58*posX/(depth + 14848),
            projY = -623616/(depth + 14848);
        
        // Calculate screen position
        int drawX = 59 + projX*11/8,
            drawY = 107 + 11 - projY*11/8;

        g.setClip(drawX, drawY, 16, 16);
        g.drawImage(GameResources.ballsImage, drawX, drawY - 16*depthFrame, Graphics.TOP | Graphics.LEFT);
    }

    protected void paintBall(Graphics g) {
        if (!ballVisible)
            return;

        // Calculate pixel positions based on animation state
        int depthFrame = (depth + 4096) >> 11;
        if (depthFrame > 15)
            depthFrame = 15;
        
        // Perspective divide by depth + 14848. At reset, posX 11264 gives projX = 58 * 11264 /
        // 47616 = 13 and posY 23040 gives projY = 58 * 12288 / 47616 = 14. That draws at x 59 + 13
        // * 11 / 8 = 76 and y 120 - 14 * 11 / 8 = 101.
        int projX = 58*posX/(depth + 14848),
            projY = 58*(posY - 10752)/(depth + 14848);
        
        // Calculate screen position
        int drawX = 59 + projX*11/8,
            drawY = 107 + 13 - projY*11/8;

        g.setClip(drawX, drawY, 16, 16);
        g.drawImage(GameResources.ballImage, drawX, drawY - 16*depthFrame, Graphics.TOP | Graphics.LEFT);
    }

    protected void paintBallHighlight(Graphics g) {
        if (!ballVisible)
            return;

        // Calculate pixel positions based on animation state
        int depthFrame = (depth + 4096) >> 11;
        if (depthFrame > 15)
            depthFrame = 15;
        
        // Same position and frame as paintBall, but paint draws it after the batter and the near
        // wickets so it stays on top of them.
        int projX = 58*posX/(depth + 14848),
            projY = 58*(posY - 10752)/(depth + 14848);
        
        // Calculate screen position
        int drawX = 59 + projX*11/8,
            drawY = 107 + 13 - projY*11/8;

        g.setClip(drawX, drawY, 16, 16);
        g.drawImage(GameResources.ballHighlightImage, drawX, drawY - 16*depthFrame, Graphics.TOP | Graphics.LEFT);
    }

    protected void paintWickets(Graphics g) {
        g.setClip(0, 0, 176, 208);

        if (!wicketsHit)
            g.drawImage(GameResources.wickets0Image, 71, 157, Graphics.TOP | Graphics.LEFT);
        else {
            // The broken-wickets image is drawn 10 pixels further left than the standing one.
            g.drawImage(GameResources.wickets1Image, 71 - 10, 157, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void paintSwingMeter(Graphics g) {
        if (GameResources.battingMode == 0)
            return;

        // Calculate pixel positions based on animation state
        g.setClip(2, 2, 48, 48);
        // wobbleOffset picks one of six 48-pixel frames; the meter is drawn in any batting mode
        // other than 0.
        g.drawImage(GameResources.swingImage, 2, 2 - 48*wobbleOffset, Graphics.TOP | Graphics.LEFT);
    }

    protected void paintBanner(Graphics g) {
        if (bannerIndex == -1)
            return;

        // Calculate pixel positions based on animation state
        g.setClip(38, 79, 100, 50);
        // Selects a 50-pixel banner frame: 0 after a stumps hit, 1, 2 or 3 with 1, 4 or 6 runs,
        // and 4 when lives run out.
        g.drawImage(GameResources.overlayImage, 38, 79 - 50*bannerIndex, Graphics.TOP | Graphics.LEFT);
    }

    // Advance the bowler animation, releasing the ball on frame 7
    protected void advanceBowler() {
        if (!active)
            return;

        // The animation stops at frame 11. Reaching frame 7 releases the ball and sets state 2,
        // which makes run start calling updatePhysics.
        if (bowlerFrame < 11) {
            bowlerFrame++;
            if (bowlerFrame == 7) {
                ballVisible = true;
                state = 2;
            }
        }
    }

    // Check for user input
    protected void handleInput() {
        // actionPending stays true while the key is held, so LEFT and RIGHT keep moving the batter
        // 4 pixels per tick.
        if (actionPending) {
            switch(gameAction) {
                case LEFT:
                    shiftX -= 4;
                    break;

                case RIGHT:
                    shiftX += 4;
                    break;

                case UP:
                case DOWN:
                case FIRE:
                    if (GameResources.battingMode == 2) {
                        if (state == 2) {
                            // Only battingMode 2 lets the player start the meter. Clearing the
                            // press keeps it from also stopping the meter on the next tick in
                            // state 3.
                            actionPending = false;
                            state = 3;
                            wobbling = true;
                        }
                    }
                    break;

                default:
                    // Do nothing
            }
        }
        
        // Ball in flight: automatic swing depending on the setting
        if (state == 2) {
            // Mode 0 swings by itself once depth drops below 9216, with a random swing length
            // (wobbleOffset 2 to 5, since & 3 gives 0 to 3). Mode 1 starts the meter below depth
            // 14336 and leaves stopping it to the player.
            switch(GameResources.battingMode) {
                case 0:
                    if (depth < (9 << 10)) {
                        animFrame = 0;
                        wobbleOffset = 2 + (random.nextInt() & 3);
                        state = 4;
                    }
                    break;
                
                case 1:
                    if (depth < 14336) {
                        state = 3;
                        wobbling = true;
                    }
                    break;
                
                default:
                    // Not timed or user control, nothing to do
            }
        }
    }
    
    //----------------------------------------------------------------------
    
    // Animate swinging bat
    
    protected void advanceFrame() {
        // Wind-up frames 0 to 2 while the meter runs.
        if (animFrame < 2) {
            animFrame++;
        }
    }
    
    protected void stepAnimation() {
        // The swing continues to frame 2 + wobbleOffset; for example, a meter stopped at 3 ends on
        // frame 5. After that, state 4 moves to 5.
        if (animFrame < 2 + wobbleOffset)
            animFrame++;
        else
            if (state == 4)
                state = 5;
    }

    //----------------------------------------------------------------------
    
    // Move the ball and check for a hit or a miss
    protected void updatePhysics() {
        if (!ballVisible)
            return;

        // Calculate new position
        if (state == 6) {
            // A hit ball moves two steps per tick: velocities are doubled and gravity is doubled
            // to 768.
            velY -= 768;
                    
            posX = posX + (velX << 1);
            posY = posY + (velY << 1);
            depth = depth + (depthSpeed << 1);
        }
        else {
            // Gravity of 384 per tick before any hit.
            velY -= 384;
                    
            posX = posX + velX;
            posY = posY + velY;
            depth = depth + depthSpeed;
        }

        // Floor contact
        if (posY <= 0) {
            posY = 0;
            velX = 12*velX/16;
            velY = -20*velY/32;
            depthSpeed = 12*depthSpeed/16;
        }
        
        // After a hit (6) or a miss (7) the ball only keeps moving; no further contact is tested.
        if (state >= 6)
            return;
        
        // Hit ball...
        if ((depth < (2 << 10)) && (state != 6)) {
            // The ball's pixel x relative to the batter; a hit needs it strictly within 11 pixels
            // and a record whose flag is non-zero.
            int distX = (posX >> 8) - shiftX;
            // Record chosen by animFrame, eight records further on while swinging (state 4).
            int frameStart = 5*animFrame;
            if (state == 4)
                frameStart += 40;
            if ((frameData[frameStart + 0] != 0) && (distX > -12) && (distX < 12)) {
                // dist ranges from -4 to 4, because Java's % keeps the sign of the dividend. With
                // record 0 {1, 2, 1, 1, 30}, dist -3 gives velX (2 * -3) << 8 = -1536, velY 256,
                // depthSpeed 256 and a 30-tick countdown.
                int dist = (random.nextInt() % 5);
                
                velX = frameData[frameStart + 1]*dist << 8;
                velY = frameData[frameStart + 2] << 8;
                depthSpeed = frameData[frameStart + 3] << 8;
                countdown = frameData[frameStart + 4];
                state = 6;
                
                if (GameResources.musicOn)
                    sound.play(1);
            }
            // Miss ball
            else {
                // Update state
                state = 7;

                // Show the result after a countdown
                countdown = 25;
                
                // Stumps contact
                if ((posX >= -512) && (posX <= 5632)) {
                    // A miss whose posX is within -512 to 5632 hits the stumps. The ball is
                    // knocked sideways by a random ±1024 and its other motion is stopped, the
                    // broken wickets are shown with banner 0, and a life is taken.
                    if ((random.nextInt() & 1) == 0)
                        velX = -1024;
                    else
                        velX = 1024;
                    velY = 0;
                    depthSpeed = 0;
                    
                    wicketsHit = true;

                    bannerIndex = 0;

                    lives--;
                    
                    // Play hit sound effect
                    if (GameResources.musicOn)
                        sound.play(1);                
                }
            }
        }
    }
    
    //----------------------------------------------------------------------
    
    // Update the swing meter movement
    
    protected void updateWobble() {
        if (!wobbling)
            return;

        // Update wobble value
        wobbleOffset += wobbleStep;
        // Starting from 0 with step 1, the offset runs 1 to 5, reverses at 5 back down to 0, and
        // reverses again: a 10-tick cycle.
        if ((wobbleOffset == 0) || (wobbleOffset == 5))
            wobbleStep = -wobbleStep;
    }

    //==========================================================================
    // CANVAS METHODS

    // Paint the game
    protected void paint(Graphics g) {
        // Don't paint until ready
        if (!ready)
            return;

        // Draw the main stuff
        paintHud(g);
        // Drawn back to front, so the near wickets, ball highlight, meter and banner cover the
        // sprites drawn before them.
        paintShadow(g);
        paintFarWickets(g);
        paintBowler(g);
        paintBall(g);
        paintPlayer(g);
        paintWickets(g);
        paintBallHighlight(g);
        paintSwingMeter(g);
        paintBanner(g);
    }

    // Handle key press
    protected void keyPressed(int keyCode) {
        if (keyLocked)
            return;
        // Released at the end of the method.
        keyLocked = true;

        // Soft keys open the pause menu
        if ((keyCode == -6) || (keyCode == -7)) {
            // Clears input so nothing carries over after resuming, then pauses the loop and shows
            // the pause menu.
            actionPending = false;
            keyReleased = false;
            this.keyCode = -1;
            gameAction = -1;

            paused = true;
            midlet.showDisplayable(new PauseMenuCanvas(midlet, this));
        } else {
            // Store key for use by game thread
            keyReleased = false;
            this.keyCode = keyCode;
            gameAction = getGameAction(keyCode);

            // Consumed by handleInput or state 3 on the game thread.
            actionPending = true;
            
            System.out.println("key = " + this.keyCode + ", game = " + gameAction);
        }

        keyLocked = false;
    }

    // Handle key release
    protected void keyReleased(int keyCode) {
        keyReleased = true;
    }

    //==========================================================================
    // GAME THREAD METHODS

    // Run the game loop
    public void run() {
        // Draw first frame
        state = 8;
        // Starting in state 8 makes the first tick a full reset.
        ready = true;
        repaint();
        serviceRepaints();

        int delay = 1;
        
        // Main game loop
        while (!stopped) {
            if (appHidden) {
                actionPending = false;
                keyReleased = false;
                keyCode = -1;
                gameAction = -1;
                
                paused = true;
                // Shown on every iteration while appHidden stays set; showNotify clears it.
                midlet.showDisplayable(new PauseMenuCanvas(midlet, this));
            }
            
            // Wait if paused
            while (paused && !stopped)
                Thread.yield();

            // Calculate minimum time for next loop
            long startTime = System.currentTimeMillis();
            // Target length of one tick; the sleep at the end fills any time left over.
            long nextTime = startTime + 100;

            // Process game state
            switch (state) {
                case 0: // waiting before the bowl
                    // About 25 ticks (2.5 s) of waiting before the run-up starts.
                    if (countdown == 0)
                        state = 1;
                    else
                        countdown--;

                    handleInput();
                    break;
                
                case 1: // bowler run-up
                    advanceBowler();
                    handleInput();
                    break;
                
                case 2: // ball in flight
                    advanceBowler();
                    updatePhysics();
                    handleInput();
                    break;
                
                case 3: // swing meter running
                    updatePhysics();
                    updateWobble();
                    advanceFrame();
                    
                    // updatePhysics may already have moved the game to state 6 or 7 this tick.
                    if (state == 3) {
                        // User swing
                        if (actionPending) {
                            if ((gameAction == UP) || (gameAction == DOWN) || (gameAction == FIRE)) {
                                actionPending = false;
                                state = 4;
                                // Stop the swing
                                wobbling = false;
                            }
                        } else if (GameResources.battingMode < 1) {
                            // Fallback for mode 0: swing once depth drops below 8192.
                            if (depth < (8 << 10))
                                state = 4;
                        }
                    }
                    break;
                
                case 4: // swinging
                    wobbling = false;
                    stepAnimation();
                    updatePhysics();
                    break;
                
                case 5: // swing finished
                    updatePhysics();
                    stepAnimation();
                    break;
                
                case 6: // ball hit
                    wobbling = false;
                    updatePhysics();
                    stepAnimation();
                    // Waits out the countdown from the hit record, then scores by depth: above
                    // 3072000 (3000 << 10) is 6, above 2304000 is 4, and above 768000 is 1.
                    // Otherwise no banner is shown and the countdown is set to 0, so the next tick
                    // in state 7 resets at once.
                    if (countdown == 0) {
                        state = 7;

                        // Display hit message
                        if (depth > (3000 << 10)) {
                            score += 6;
                            bannerIndex = 3;
                            countdown = 25;
                        } else if (depth > (2250 << 10)) {
                            score += 4;
                            bannerIndex = 2;
                            countdown = 25;
                        } else if (depth > (750 << 10)) {
                            score += 1;
                            bannerIndex = 1;
                            countdown = 25;
                        } else {
                            // No hit
                            countdown = 0;
                        }
                    } else
                        countdown--;
                    break;
                
                case 7: // ball done, show result
                    wobbling = false;
                    updatePhysics();

                    if (countdown == 0) {
                        // After a stumps hit with no lives left, the game-over banner is shown for
                        // 50 more ticks before the loop stops.
                        if (bannerIndex == 0) {
                            // Check for game over
                            if (lives == 0) {
                                bannerIndex = 4;
                                countdown = 50;
                            } else
                                state = 8;
                        } else if (bannerIndex == 4) {
                            // Ends the while loop after this tick, which hands control back to the
                            // menu.
                            stopped = true;
                            state = 9;
                        } else
                            state = 8;
                    } else
                        countdown--;
                    break;
                
                // Reset the level
                case 8:
                    active = true;
                    bowlerFrame = 0;
                    ballVisible = false;
                    posX = 0x00002c00;
                    posY = 0x00005a00;
                    depth = 0x00008000;
                    // New random sideways speed from -384 to 0 for each delivery.
                    velX = (-3 + (random.nextInt() & 3)) << 7;
                    velY = 0x00000200;
                    depthSpeed = -0x00000600;
                    spriteVisible = true;
                    animFrame = 0;
                    shiftX = 12;
                    shiftY = 6;
                    wicketsHit = false;
                    wobbling = false;
                    wobbleOffset = 0;
                    wobbleStep = 1;
                    actionPending = false;
                    state = 0;
                    countdown = 25;
                    bannerIndex = -1;
                    break;
                
                case 9: // game over
                    lives = 3;
                    state = 8;
                    break;
                
            }
            // Draws this tick's frame before the elapsed time is measured.
            repaint();
            serviceRepaints();

            // Clear input once the key is released
            if (keyReleased) {
                // A release seen during the tick ends the held action from the next tick on.
                keyReleased = false;
                actionPending = false;
            }

            // Wait until the next loop
            long endTime = System.currentTimeMillis();
            try {
                // No sleep if the tick already took 100 ms or more.
                if (endTime < nextTime)
                    synchronized(this) {
                        Thread.sleep(nextTime - endTime);
                    }
            } catch(Exception ex) {
            }
        }

        // Return to the menu
        controller.reset(midlet);
        // controller is reset first, so the menu starts fresh.
        midlet.showDisplayable(controller);
    }
}

//==============================================================================
