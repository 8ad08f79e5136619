import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
This canvas is used for the in-game pause menu. It allows the player
to continue their game, save it, read the text pages or quit their game.
*/

public class PauseMenuCanvas extends FullCanvas {

	private GameMIDlet midlet = null;
	private GameScreen game = null;
	
	private int screen = 0;
	private int menuPage = 0;
	
	private Font menuFont, textFont;	//fonts
	
	private boolean handlingKey = false;
	
	/**
	 * Same row layout as the main menu. The second row leaves out the save item (key 24), so the
	 * same selected index means a different action on each page.
	 */
	int[][] menuItems = new int[][] {
		
		{ 4, 0, 2, 24, 6, 8 },                          // pause menu
		{ 3, 0, 2, 6, 8 }                               // pause menu without saving
	};

	public PauseMenuCanvas(GameMIDlet midlet, GameScreen game) {
		
		this.midlet = midlet;
		this.game = game;
		
		// Offer saving only while lives are left.
		menuPage = ((this.game.lives > 0) ? 0 : 1);
		screen = 0;
		
		// Create fonts.
		menuFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);
		textFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	/**
	 * Counts lines when lines is null and fills the array otherwise. '|' forces a break, and
	 * leading spaces are dropped.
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
	
	protected void drawMessageBox(Graphics g, String string, boolean centered) {
		
		// The first call only counts lines, to size the array for the second call.
		int lines = wrapText(g.getFont(), getWidth() - 16, string, null);
		String[] s = new String[lines];
		wrapText(g.getFont(), getWidth() - 16, string, s);
		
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
			
			if (centered) {
				g.drawString(s[i], getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(s[i], 8, y, Graphics.TOP | Graphics.LEFT);
			}
			s[i] = null;
			y += 14;
		}
		
		s = null;
	}
	
	protected void drawMenuItem(Graphics g, String string, int x, int y, int anchor, boolean highlight) {
		
		// Draw the shadow of the text.
		g.setColor(highlight ? 0x003000 : 0x008000);
		g.drawString(string, x + 1, y + 1, anchor);
		
		// Draw the text.
		g.setColor(highlight ? 0x008000 : 0x80E080);
		g.drawString(string, x, y, anchor);
		
		// draw the highlight
		if (highlight) {
			
			// Half the text width plus 8 puts the marker just left of the centred text.
			int width = (menuFont.stringWidth(string) >> 1) + 8;
			
			g.setClip(x - width - 6, y, 16, 16);
			g.drawImage(GameResources.ballImage, x - width - 6, y - 48, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, getWidth(), getHeight());
		}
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
		g.setColor(0xFF000000);
		
		// Draw the screen. This will draw different elements depending on the screen.
		switch (screen) {
		
		// Menu screen.
		case 0:
			// Each item takes a fixed 20 px, so the block is centred. For example, 4 items at a
			// height of 208 start at 64.
			int y = (getHeight() / 2) - (menuItems[menuPage][0] * 10);
			
			g.setFont(menuFont);
			for (int i = 0; i < menuItems[menuPage][0]; i++) {
				drawMenuItem(g, GameResources.getString(menuItems[menuPage][i + 2]),
					getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER, (menuItems[menuPage][1] == i));
				y += 20;
			}
			break;
			
		// First text page.
		case 1:
			g.setFont(textFont);
			drawMessageBox(g, GameResources.getString(32), true);
			break;
			
		// Second text page.
		case 2:
			g.setFont(textFont);
			drawMessageBox(g, GameResources.getString(33), true);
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
		
		switch (screen) {
		
		// Menu screen.
		case 0:
			
			// fire key (left soft key or "fire" key on the mobile phone)
			if (k == -6 || getGameAction(k) == Canvas.FIRE) {
				
				switch (menuPage) {
				
				// Pause menu screen.
				case 0:
					
					switch (menuItems[menuPage][1]) {
					
					// Resume the game.
					case 0:
						// Shows the existing game object again, so its state carries on.
						midlet.showDisplayable(game);
						needsRepaint = false;
						break;
						
					// Save the game and quit.
					case 1:
						
						// save the game
						GameResources.gameStarted = true;
						GameResources.savedLives = game.lives;
						GameResources.savedScore = game.score;
						
						// quit the game
						game.stopped = true;
						break;
						
					// Show the text pages.
					case 2:
						screen = 1;
						break;
						
					// Exit.
					case 3:
						
						// quit the game
						game.stopped = true;
						break;
					}
					break;
					
				// Pause menu screen without saving.
				case 1:
					
					switch (menuItems[menuPage][1]) {

					// Resume the game.
					case 0:
						midlet.showDisplayable(game);
						needsRepaint = false;
						break;

					// Show the text pages.
					case 1:
						screen = 1;
						break;
						
					// Exit.
					case 2:
						
						// quit the game
						game.stopped = true;
						break;
					}
					break;
				}	
			}
			
			// back key (right soft key on the mobile phone)
			else if (k == -7) {
				
				switch (menuPage) {
				
				case 2:
					menuPage = ((GameResources.gameStarted) ? 1 : 0);
					break;
				}
			}
			
			// up key
			else if (getGameAction(k) == Canvas.UP) {
				
				// Selection wraps around at both ends.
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
		
		// first text page
		case 1:
			// Text pages go 1, then 2, then back to the menu.
			screen++;
			break;
		
		// second text page
		case 2:
			screen = 0;
			break;
		}
		
		if (needsRepaint) {
			repaint();
			serviceRepaints();
		}
		
		handlingKey = false;
	}
}
