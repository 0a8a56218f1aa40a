/*
 * Shared harness for the UI tests. startMidlet boots MicroEmulator headless with an in-memory
 * record store, polls until the QuizCanvas is current, and then waits past the splash screens to
 * the main menu. The helpers feed key codes straight into the canvas and poll its public fields
 * (screenState, selection, lastKeyCode) with bounded sleeps, so the game thread acts before the
 * next key goes in. Every helper ends on waitForState, which fails the test when the expected
 * state never appears.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless mode and drives the game as a player would. Each
 * test class runs in its own JVM with an empty record store.
 */
public abstract class GameDriver {

	/**
	 * These are raw key codes passed to keyPressed; digit keys are sent as their characters, such
	 * as '2'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, BACK = -6, SELECT = -7;

	protected static QuizCanvas game;

	@BeforeClass
	public static void startMidlet() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Sextrainer"});
		// The loop gives up after about ten seconds; game then stays null, and the next
		// waitForState throws NullPointerException.
		for (int i = 0; i < 100 && game == null; i++) {
			Displayable current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
			if (current instanceof QuizCanvas) {
				game = (QuizCanvas) current;
			} else {
				Thread.sleep(100);
			}
		}
		// The logo splash, then the cover, ten frames each, then the main menu.
		waitForState(24);
		waitForState(25);
		waitForState(1);
		// The first menu frame starts the menu tune, which is slow to fail without a sound card.
		for (int i = 0; i < 100 && game.needsRedraw; i++) {
			Thread.sleep(50);
		}
	}

	/** Presses a key and leaves three frames, since the game reads one key a frame. */
	protected static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			game.keyPressed(key);
			// A frame that starts a tune can take longer than 100 ms without a sound card.
			for (int i = 0; i < 40 && QuizCanvas.lastKeyCode == key; i++) {
				Thread.sleep(50);
			}
			Thread.sleep(300);
		}
	}

	/** Moves the menu cursor to this entry and selects it. */
	protected static void choose(int entry) throws InterruptedException {
		// After ten presses the loop stops, and SELECT then picks whatever entry the cursor is on.
		for (int i = 0; i < 10 && QuizCanvas.selection != entry; i++) {
			press(DOWN);
		}
		press(SELECT);
	}

	/** Stores one profile with this score record, chooses it on the profile list and reads its
	 * level pages, up to the play menu. */
	protected static void playAs(String scoreRecord) throws InterruptedException {
		ProfileStore store = new ProfileStore();
		store.add("ANAgirl");
		store.add(scoreRecord);
		choosePlayer();
	}

	/** From the main menu, chooses the first profile and reads its level pages. */
	protected static void choosePlayer() throws InterruptedException {
		choose(0);
		waitForState(4);
		choose(0);
		waitForState(8);
		for (int i = 0; i < 3 && game.screenState != 2; i++) {
			press(SELECT);
		}
		waitForState(2);
	}

	/** Opens the question from its overview page and answers it right or wrong. */
	protected static void answerQuestion(boolean right) throws InterruptedException {
		press(SELECT);
		waitForState(11);
		while (game.newQuestion) {
			Thread.sleep(50);
		}
		// rightAnswer is the 1-based number of the right answer.
		int target = right ? game.rightAnswer - 1 : game.rightAnswer % 3;
		while (QuizCanvas.selection != target) {
			press(QuizCanvas.selection < target ? DOWN : UP);
		}
		press(SELECT);
		waitForState(12);
	}

	/** The screen as the game last drew it. */
	protected static Image screenshot() {
		Image shot = Image.createImage(game.getWidth(), game.getHeight());
		game.paint(shot.getGraphics());
		return shot;
	}

	protected static String[] records() {
		return new ProfileStore().load();
	}

	protected static void waitForState(int state) throws InterruptedException {
		// A question times out after ten seconds.
		for (int i = 0; i < 300 && game.screenState != state; i++) {
			Thread.sleep(50);
		}
		if (game.screenState != state) {
			throw new AssertionError("state " + game.screenState + ", expected " + state);
		}
		// The new state draws on the next frame.
		Thread.sleep(300);
	}
}
