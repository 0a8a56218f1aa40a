/*
 * Covers the sound and info menus, each test returning to the main menu. Name order makes the
 * website test, which ends the MIDlet, run last. The sound test turns sound off and checks that a
 * wrong answer asks for no tune. It then turns sound on and checks the tune index each answer asks
 * for.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The sound menu and the info menu, from the main menu; the website request ends the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundAndInfoTest extends GameDriver {

	/** Goes back from a question's right-or-wrong page to the main menu. */
	private static void leaveRun() throws InterruptedException {
		press(SELECT);
		waitForState(13);
		press(SELECT);
		waitForState(10);
		// One BACK per screen takes the overview through the level table, game menu, play menu,
		// profile list and profile menu to the main menu.
		for (int state : new int[] {23, 9, 2, 8, 4, 1}) {
			press(BACK);
			waitForState(state);
		}
	}

	/** From the main menu to the first question of a run of the chosen profile. */
	private static void openRun() throws InterruptedException {
		choose(1);
		waitForState(9);
		choose(0);
		waitForState(23);
		press(SELECT);
		waitForState(10);
	}

	@Test
	public void helpScrollsNoFurtherThanItsLastLine() throws Exception {
		choose(2);
		waitForState(19);
		choose(0);
		waitForState(20);
		press(BACK);
		waitForState(19);
		choose(1);
		waitForState(21);
		for (int i = 0; i < QuizCanvas.lineCount; i++) {
			press(DOWN);
		}
		// Seven lines stand on the screen, the last of them the help's last line.
		assertTrue(QuizCanvas.lineCount > 7);
		assertEquals(QuizCanvas.lineCount - 7, QuizCanvas.scrollOffset);
		press(UP);
		assertEquals(QuizCanvas.lineCount - 8, QuizCanvas.scrollOffset);
		press(BACK);
		waitForState(19);
		press(BACK);
		waitForState(1);
	}

	@Test
	public void soundSettingDecidesWhetherAnswersAskForATune() throws Exception {
		choose(1);
		waitForState(18);
		choose(1);
		waitForState(1);
		assertFalse(game.soundEnabled);
		playAs("1000000000000000000000");
		openRun();
		Player player = game.sound;
		int tune = game.soundIndex;
		answerQuestion(false);
		// With sound off, the answer leaves both the player and its index untouched.
		assertSame(player, game.sound);
		assertEquals(tune, game.soundIndex);
		leaveRun();

		choose(1);
		waitForState(18);
		choose(0);
		waitForState(1);
		assertTrue(game.soundEnabled);
		// The menu tune is asked for again, and the player before it is closed.
		assertNotSame(player, game.sound);
		assertEquals(Player.CLOSED, player.getState());
		assertEquals(1, game.soundIndex);
		choosePlayer();
		openRun();
		answerQuestion(true);
		// Index 3 follows a right answer, 4 a wrong one, and 1 is the menu tune.
		assertEquals(3, game.soundIndex);
		press(SELECT);
		waitForState(13);
		press(SELECT);
		waitForState(10);
		answerQuestion(false);
		assertEquals(4, game.soundIndex);
		leaveRun();
	}

	@Test
	public void websiteRequestEndsTheGame() throws Exception {
		choose(2);
		waitForState(19);
		choose(2);
		Thread.sleep(1000);
		assertTrue(QuizCanvas.exitRequested);
		// A null gameThread shows that the loop stopped, and the emulator no longer holds this
		// MIDlet.
		assertNull(game.gameThread);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Sextrainer);
	}
}
