import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
This canvas is used for the pre-game menu. It allows the player to
start a new game, continue a saved game, read the text pages, view
the credits or change the settings.
*/

public class MenuCanvas extends FullCanvas {

	private GameMIDlet midlet = null;
	
	private int menuState = 0;
	private int menuPage = 0;
	
	private Font menuFont, textFont;	// fonts
	
	private boolean handlingKey = false;
	
	/**
	 * Each row holds the item count, the selected index, and then the string keys to show. The
	 * selection survives reset.
	 */
	int[][] menuItems = new int[][] {
		
		{ 5, 0, 3, 4, 6, 7, 8 },			// main menu
		{ 6, 1, 3, 2, 4, 6, 7, 8 },			// main menu with a saved game
		{ 3, 0, 10, 15, 34 }				// settings
	};

	public MenuCanvas(GameMIDlet midlet) {
		
		this.midlet = midlet;
		
		// Go to the main menu when we loaded
		menuPage = 0;
		
		// Create fonts
		menuFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);
		textFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
		// initialise the menu
		reset(this.midlet);
	}
	
	public void reset(GameMIDlet midlet) {
		
		menuState = 0;

		// set menu to game-started submenu if the game has started
		menuPage = ((GameResources.gameStarted) ? 1 : 0);
		
		// set text of options dynamically according to current settings
		menuItems[2][2] = 10 + GameResources.battingMode;
		menuItems[2][3] = ((GameResources.musicOn) ? 15 : 14);		
	}
	
	/**
	 * Returns the number of lines in pixel width. When lines is null it only counts, so callers
	 * call it twice: first to size the array, then to fill it. '|' forces a break, and leading
	 * spaces of each line are dropped.
	 */
	protected int wrapText(Font font, int width, String string, String[] lines) {
		
		// measure string
		int lineCount = 0;
		int str_width = 0;
		String result = "";
		while (string.length() > 0) {
			
			boolean lineEnded = false;
			
			// skip spaces at start of string
			int start_index = 0;
			while (start_index < string.length() && string.charAt(start_index) == ' ') {
				start_index++;
			}
			if (start_index == string.length()) {
				break;
			}
			int index = start_index;
			int break_index = start_index;

			// check for '|' and wrap string
			if (string.charAt(index) != '|') {
				int prevChar = 'X';
				int break_width = 0;
				while (index < string.length() && string.charAt(index) != '|') {
					int charWidth = font.charWidth(string.charAt(index));
					
					// remember the last space as a possible line break
					if (prevChar != ' ' && string.charAt(index) == ' ') {
						break_index = index;
						break_width = str_width;
					}
					
					str_width += charWidth;
					if (str_width <= width) {
						index++;
						continue;
					}
					
					// line is full: break at the last space if there is one
					if (string.charAt(break_index) != ' ') {
						str_width -= charWidth;
					} else {
						// The space at the break starts the next pass, where the leading-space
						// skip drops it.
						index = break_index;
						str_width = break_width;
					}
					
					lineEnded = true;
					break;
				}
				result += string.substring(start_index, index);
			} else {
				index++;
				
				lineEnded = true;
			}
			
			if (lineEnded) {
				if (lines != null) {
					lines[lineCount] = result;
				}
				
				lineCount++;
				result = "";
				str_width = 0;
			}
			
			string = string.substring(index);
		}
		
		// clean up
		if (result != "") {
			if (lines != null) {
				lines[lineCount] = result;
			}
			
			lineCount++;
		}
		
		return lineCount;
	}
	
	protected void drawMessageBox(Graphics g, String string, boolean center) {
		
		// The 16 px margin matches the box, which is drawn from x=2, and the text inset of 8.
		int lines = wrapText(g.getFont(), getWidth() - 16, string, null);
		String[] s = new String[lines];
		wrapText(g.getFont(), getWidth() - 16, string, s);
		
		// Each line takes 14 px, plus 4 px padding. For example, 3 lines give a 46 px box, centred
		// vertically.
		int height = lines * 14 + 4;
		int y = (getHeight() >> 1) - (height >> 1);
		
		// Draw the background for the box.
		g.setColor(0xC0F0C0);
		g.fillRect(2, y, getWidth() - 4, height);

		// Draw the outline for the box.
		g.setColor(0x003000);
		g.drawRect(2, y, getWidth() - 4, height);
		
		y += 4;
		for (int i = 0; i < lines; i++) {
			
			if (center) {
				g.drawString(s[i], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(s[i], 8, y, Graphics.TOP | Graphics.LEFT);
			}
			s[i] = null;
			y += 14;
		}
		
		s = null;
	}
	
	protected int drawMenuItem(Graphics g, String string, int x, int y, int anchor, boolean highlight) {
		
		// Returns the vertical step for the next item: 20 for one line, 40 when '|' splits the
		// item into two lines.
		int ret = 20;
		int width;
		
		// "|" is used to divide the string into two lines
		int index = string.indexOf('|');

		// Draw simple item
		if (index == -1) {
			
			// Draw the shadow of the text.
			g.setColor(highlight ? 0x003000 : 0x008000);
			g.drawString(string, x + 1, y + 1, anchor);
			
			// Draw the text.
			g.setColor(highlight ? 0x008000 : 0x80E080);
			g.drawString(string, x, y, anchor);
			
			width = (menuFont.stringWidth(string) >> 1) + 8;
		}
		
		// Draw double item
		else {
			
			String s1 = string.substring(0, index);
			String s2 = string.substring(index + 1);
			
			// Draw the shadow of the text.
			g.setColor(highlight ? 0x003000 : 0x008000);
			g.drawString(s1, x + 1, y + 1, anchor);
			g.drawString(s2, x + 1, y + 17, anchor);
			
			// Draw the text.
			g.setColor(highlight ? 0x008000 : 0x80E080);
			g.drawString(s1, x, y, anchor);
			g.drawString(s2, x, y + 16, anchor);
			
			int s1_width = (menuFont.stringWidth(s1) >> 1) + 8;
			int s2_width = (menuFont.stringWidth(s2) >> 1) + 8;
			width = s1_width > s2_width ? s1_width : s2_width;
			
			// Moves the ball marker down so it sits between the two lines.
			y += 10;
			ret = 40;
		}
		
		// draw highlight
		if (highlight) {
			
			// The 16x16 clip with the image drawn 48 px higher shows only the part of ballImage
			// that starts 48 px from its top.
			g.setClip(x - width - 6, y, 16, 16);
			g.drawImage(GameResources.ballImage, x - width - 6, y - 48, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, getWidth(), getHeight());
		}
		
		return ret;
	}
	
	protected void paint(Graphics g) {
		
		// Draw the background.
		if (GameResources.menuBackgroundImage == null) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			g.drawImage(GameResources.menuBackgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		
		// Should be black.
		g.setColor(0);
		
		// Draw the menu screen. This will draw different elements depending on the menu page.
		switch (menuState) {
		
		case 0:
			// For example, a height of 208 with 5 items starts at 104 - 60 = 44. Two-line items
			// extend further down.
			int y = (getHeight() / 2) - ((menuItems[menuPage][0] + 1) * 10);
			
			g.setFont(menuFont);
			// Keys start at index 2 of the row; the first two entries are the count and the
			// selection.
			for (int i = 0; i < menuItems[menuPage][0]; i++) {
				y += drawMenuItem(g, GameResources.getString(menuItems[menuPage][i + 2]),
					getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER, (menuItems[menuPage][1] == i));
			}
			break;

		// first text page
		case 1:
			g.setFont(textFont);
			drawMessageBox(g, GameResources.getString(32), true);
			break;
			
		// second text page
		case 2:
			g.setFont(textFont);
			drawMessageBox(g, GameResources.getString(33), true);
			break;
			
		// credits image
		case 3:
			g.setFont(textFont);
			g.drawImage(GameResources.creditsImage, getWidth() / 2, 80, Graphics.TOP | Graphics.HCENTER);
			g.drawString(GameResources.getString(31), getWidth() >> 1, 66, Graphics.TOP | Graphics.HCENTER);
			break;

		case 4:
			g.setFont(textFont);
			drawMessageBox(g, GameResources.getString(25), true);
			break;

		case 5:
			g.setFont(textFont);
			drawMessageBox(g, GameResources.getString(28), true);
			break;
			
		case 6:
			g.setFont(textFont);
			drawMessageBox(g, GameResources.getString(29), true);
			break;
		}
	}
	
	protected void keyPressed(int k) {

		boolean needsRepaint = true;
		
		// Drops keys that arrive while the previous one is still being handled, including during
		// serviceRepaints.
		if (handlingKey) {
			return;
		}
		handlingKey = true;
		
		switch (menuState) {
		
		case 0:
			
			// fire key (left soft key or "fire" key on the mobile phone).
			if (k == -6 || getGameAction(k) == Canvas.FIRE) {
				
				switch (menuPage) {
				
				// Main menu screen.
				case 0:
					
					switch (menuItems[menuPage][1]) {
					
					// Start a new game.
					case 0:
						
						// Garbage collect first to get the most memory possible.
						System.gc();
						long freeMemory = Runtime.getRuntime().freeMemory();

						System.out.println("Free memory before new GameCanvas = " + freeMemory + " bytes");
						
						//new game
						GameResources.gameStarted = false;
						
						GameScreen gc = new GameScreen(midlet, this);
						System.gc();
						
						freeMemory = Runtime.getRuntime().freeMemory();
						System.out.println("Free memory after new GameCanvas = " + freeMemory + " bytes");
						midlet.showDisplayable(gc);
						
						// Another screen is now current, so this canvas is not repainted.
						needsRepaint = false;
						break;
						
					// Open the settings.
					case 1:
						menuPage = 2;
						break;
						
					// Show the text pages.
					case 2:
						menuState = 1;
						break;
						
					// Show the credits.
					case 3:
						menuState = 3;
						break;
						
					// Exit.
					case 4:
						GameResources.saveSettings();
						// notifyDestroyed does not call destroyApp, so settings are saved here
						// explicitly.
						midlet.notifyDestroyed();
						
						needsRepaint = false;
						break;
					}
					break;
					
				// Main menu screen with a saved game.
				case 1:
					
					switch (menuItems[menuPage][1]) {
					
					// Start a new game.
					case 0:
						
						// Garbage collect first to get the most memory possible.
						System.gc();
						long freeMemory = Runtime.getRuntime().freeMemory();

						System.out.println("Free memory before new GameCanvas = " + freeMemory + " bytes");
						
						//new game
						GameResources.gameStarted = false;
						
						GameScreen gc = new GameScreen(midlet, this);
						System.gc();
						
						freeMemory = Runtime.getRuntime().freeMemory();
						System.out.println("Free memory after new GameCanvas = " + freeMemory + " bytes");
						midlet.showDisplayable(gc);
						
						needsRepaint = false;
						break;
						
					// Continue the saved game.
					case 1:
						
						// Garbage collect first to get the most memory possible.
						System.gc();
						freeMemory = Runtime.getRuntime().freeMemory();

						System.out.println("Free memory before new GameCanvas = " + freeMemory + " bytes");
						gc = new GameScreen(midlet, this);
						gc.lives = GameResources.savedLives;
						gc.score = GameResources.savedScore;
						// The saved game is used up: after this the menu no longer offers continue
						// unless the game is saved again.
						GameResources.gameStarted = false;
						
						System.gc();
						freeMemory = Runtime.getRuntime().freeMemory();
						System.out.println("Free memory after new GameCanvas = " + freeMemory + " bytes");
						midlet.showDisplayable(gc);
						
						needsRepaint = false;
						break;
						
					// Open the settings.
					case 2:
						menuPage = 2;
						break;
						
					// Show the text pages.
					case 3:
						menuState = 1;
						break;
						
					// Show the credits.
					case 4:
						menuState = 3;
						break;
						
					// Exit.
					case 5:
						GameResources.saveSettings();
						midlet.notifyDestroyed();
						
						needsRepaint = false;
						break;
					}
					break;
					
				// Settings menu screen.
				case 2:
					
					switch (menuItems[menuPage][1]) {
					
					// Cycle the batting mode through its three values.
					case 0:
						
						// Cycles 0, 1, 2 and then back to 0.
						if (++GameResources.battingMode >= 3) {
							GameResources.battingMode = (byte) (GameResources.battingMode - 3);
						}
							
						// update the option's label
						menuItems[2][2] = 10 + GameResources.battingMode;
						
						break;
					
					// Toggle music.
					case 1:
						
						GameResources.musicOn = !GameResources.musicOn;
						menuItems[2][3] = ((GameResources.musicOn) ? 15 : 14);
						break;
					
					// Back.
					case 2:
						// Goes back to whichever main menu row matches the saved-game flag.
						menuPage = ((GameResources.gameStarted) ? 1 : 0);
						break;
					}
					break;
				}
			}
			
			// back key (right soft key on the mobile phone). cancel the menu
			else if (k == -7) {
				
				switch (menuPage) {
				
				// Settings menu screen.
				case 2:
					menuPage = ((GameResources.gameStarted) ? 1 : 0);
					break;
				}
			}
			
			// up key
			else if (getGameAction(k) == Canvas.UP) {
				
				// Selection wraps around: up from the first item goes to the last, and down from
				// the last goes to the first.
				if (--menuItems[menuPage][1] < 0) {
					menuItems[menuPage][1] += menuItems[menuPage][0];
				}
			}
			
			// down key
			else if (getGameAction(k) == Canvas.DOWN) {
				
				if (++menuItems[menuPage][1] >= menuItems[menuPage][0]) {
					menuItems[menuPage][1] -= menuItems[menuPage][0];
				}
			}
			
			break;
		
		// Any key moves on. Text pages go 1 then 2 then back to the menu. The credits go 3, 4, 5,
		// 6 and then back.
		case 1:
		case 3:
		case 4:
		case 5:
			menuState++;
			break;

		case 2:
		case 6:
			menuState = 0;
			break;
		}
		
		if (needsRepaint) {
			repaint();
			serviceRepaints();
		}
		
		handlingKey = false;
	}
}
