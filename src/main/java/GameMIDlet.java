import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/*
Main MIDLET class.

Shows the first screen on start and the pause menu when a running
game is resumed.
*/

public class GameMIDlet extends MIDlet {

	private Display mDisplay;
	private Displayable mDisplayable;

	public GameResources mResources = null;

	GameScreen mGame = null;

	public GameMIDlet(){
            
		mDisplayable = new SelectionScreen(this);
	}	
	
	protected void startApp() throws MIDletStateChangeException {
		
		if (mDisplay == null) {
			mDisplay = Display.getDisplay(this);
		}
		
		System.out.println("mDisplayable = " + mDisplayable + ", mGame = " + mGame);
		
		// startApp runs on first launch and after every resume. pauseApp stores the current
		// screen, so a match with mGame means the game canvas was showing when the MIDlet was
		// paused.
		if (mDisplayable == mGame) {
			
			// resuming a running game: show the pause menu
			showDisplayable(new PauseMenuCanvas(this, mGame));
		
		} else {
		
			showDisplayable(mDisplayable);
		}
	}

	protected void pauseApp() {
		
		// Remembered so that startApp can bring back the same screen on resume.
		mDisplayable = mDisplay.getCurrent();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		
		GameResources.saveSettings();
	}

	public void showDisplayable(Displayable displayable) {
		
		mDisplay.setCurrent(displayable);
	}	
}
