/*
 * Checks that start-up lands on the main menu (state 1) with four entries, and that its fourth
 * entry, Exit, stops the game loop and destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends GameDriver {

	@Test
	public void startShowsMainMenuAndExitEndsTheMidlet() throws Exception {
		assertEquals(1, game.screenState);
		assertEquals("Profiles", GameResources.optionLabels[0]);
		assertEquals("Exit", GameResources.optionLabels[3]);
		assertEquals(4, QuizCanvas.itemCount);
		// Three DOWNs reach entry 3, which is Exit.
		press(DOWN, DOWN, DOWN, SELECT);
		Thread.sleep(500);
		assertTrue(QuizCanvas.exitRequested);
		assertNull(game.gameThread);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Sextrainer);
	}
}
