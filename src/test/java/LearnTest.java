/*
 * Drives a level-51 profile from the play menu into the learning categories and checks each list
 * and topic page against the counts and numbers the game exposes in static fields. openCategories
 * passes subState 1 into the category list once for the whole class. Every test must come back to
 * that list with listMode 1, which backOnCategories checks after each test. Category 2 skips the
 * topic list and opens a page at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** A beginner (level 51) in the learning screens; each test starts and ends on the categories. */
public class LearnTest extends GameDriver {

	@BeforeClass
	public static void openCategories() throws Exception {
		playAs("1000000000000000000000");
		press(SELECT);
		waitForState(5);
		assertEquals(1, game.subState);
		press(SELECT);
		waitForState(3);
	}

	@After
	public void backOnCategories() throws Exception {
		waitForState(3);
		assertEquals(1, game.listMode);
	}

	private static void openCategory(int category) throws InterruptedException {
		choose(category);
		// Category 2 has no topic list, so no list step comes between choosing it and its page.
		if (category != 2) {
			waitForState(5);
			assertEquals(2, game.subState);
			press(SELECT);
			waitForState(3);
			assertEquals(2, game.listMode);
			assertEquals(category, QuizCanvas.contentSet);
		}
	}

	@Test
	public void everyCategoryOpensItsTopicsAndATopicPageScrolls() throws Exception {
		assertEquals(8, QuizCanvas.itemCount);
		// Index 2 holds 0 only as a placeholder, because the loop skips that category.
		int[] topicCounts = {3, 36, 0, 5, 6, 3, 2, 4};
		for (int category = 0; category < 8; category++) {
			if (category == 2) {
				continue;
			}
			openCategory(category);
			assertEquals(topicCounts[category], QuizCanvas.itemCount);
			press(BACK);
			waitForState(3);
			assertEquals(category, QuizCanvas.selection);
		}
		openCategory(1);
		// Row 1 is topic 21, open to a beginner.
		choose(1);
		waitForState(5);
		assertEquals(3, game.subState);
		assertEquals(21, QuizCanvas.currentTopic);
		assertTrue(GameResources.topicImage.isVisible());
		assertEquals(0, QuizCanvas.scrollOffset);
		// The text scrolls while down is held, and stops with its last line in the window.
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// The key goes through the emulator's display and is held for three seconds before
		// release, instead of being sent as one keyPressed to the canvas.
		display.keyPressed(DOWN);
		Thread.sleep(3000);
		display.keyReleased(DOWN);
		Thread.sleep(300);
		assertTrue(QuizCanvas.scrollOffset > 0);
		// lineCount - 3 is the furthest offset, so the window holds three lines.
		assertEquals(QuizCanvas.lineCount - 3, QuizCanvas.scrollOffset);
		press(BACK);
		waitForState(3);
		assertEquals(1, QuizCanvas.selection);
		press(BACK);
		waitForState(3);
		press(BACK);
		waitForState(2);
		// Entry 0 of the play menu opens a subState page, and the final SELECT returns to the
		// category list that backOnCategories expects.
		choose(0);
		waitForState(5);
		press(SELECT);
	}

	@Test
	public void categoryTwoOpensItsSinglePage() throws Exception {
		openCategory(2);
		waitForState(5);
		assertEquals(3, game.subState);
		assertEquals(2, QuizCanvas.contentSet);
		assertEquals(39, game.topicImageNumber);
		press(BACK);
	}

	@Test
	public void lockedTopicStaysOnTheList() throws Exception {
		openCategory(1);
		// Row 0 is topic 20, locked below level 53.
		press(SELECT);
		assertEquals(3, game.screenState);
		assertEquals(2, game.listMode);
		press(BACK);
	}

	@Test
	public void topicTenBrowsesItsPagesAndWraps() throws Exception {
		openCategory(0);
		press(SELECT);
		waitForState(5);
		assertTrue(QuizCanvas.pageBrowsing);
		// A beginner has four pages, texts 30 to 33.
		assertEquals(4, QuizCanvas.browsePageCount);
		assertEquals(30, QuizCanvas.currentTopic);
		press(RIGHT, RIGHT, RIGHT);
		assertEquals(4, QuizCanvas.browsePage);
		assertEquals(33, QuizCanvas.currentTopic);
		press(RIGHT);
		assertEquals(1, QuizCanvas.browsePage);
		press(LEFT);
		assertEquals(4, QuizCanvas.browsePage);
		press(BACK);
		waitForState(3);
		assertEquals(0, QuizCanvas.selection);
		press(BACK);
	}
}
