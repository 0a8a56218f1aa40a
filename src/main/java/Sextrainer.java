/*
 * Serves as the MIDlet entry point: startApp builds the QuizCanvas once and shows it, and
 * exitMIDlet lets the game loop end the application through destroyApp and notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone's Java runtime creates. It shows the game canvas, whose own thread
 * runs the game loop.
 */
public class Sextrainer extends MIDlet {

	private QuizCanvas canvas;

	protected void startApp() {
		// A resume calls startApp again; the running game is shown, not started anew.
		if (canvas == null) {
			// The canvas gets this MIDlet so that it can call exitMIDlet.
			canvas = new QuizCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/** Called by the game loop when it ends. */
	public void exitMIDlet() {
		destroyApp(true);
		notifyDestroyed();
	}
}
