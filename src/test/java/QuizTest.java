/*
 * Plays quiz runs for a fresh profile and then opens the statistics pages, checking results
 * through static game fields, the stored score record and one screenshot. The tests run in name
 * order because each leaves its mark. The failed run must come before the passed one, whose saved
 * result raises the level, and the statistics test adds three profiles. Every test starts and ends
 * on the game menu (state 9), which backOnGameMenu checks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Quiz runs of a new player, then the statistics; each test starts and ends on the game menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuizTest extends GameDriver {

	@BeforeClass
	public static void openGameMenu() throws Exception {
		playAs("1000000000000000000000");
		choose(1);
		waitForState(9);
	}

	@After
	public void backOnGameMenu() throws Exception {
		waitForState(9);
	}

	/** Opens the level table on the first open level and starts a run. */
	private static void startRun() throws InterruptedException {
		choose(0);
		waitForState(23);
		press(SELECT);
		waitForState(10);
	}

	/** Answers the question on the overview page right or wrong and goes on to the next. */
	private static void answer(boolean right) throws InterruptedException {
		answerQuestion(right);
		assertEquals(right, QuizCanvas.lastAnswerRight);
		press(SELECT);
		waitForState(13);
		press(SELECT);
	}

	/** Reads the result page after the tenth question and returns to the game menu. */
	private static void endRun(int page) throws InterruptedException {
		waitForState(5);
		assertEquals(5, game.subState);
		assertEquals(page, QuizCanvas.currentTopic);
		press(SELECT);
		waitForState(2);
		choose(1);
	}

	@Test
	public void failedRunWithATimeoutSavesNothing() throws Exception {
		String[] before = records();
		startRun();
		// Right answers of a run left from its overview count for nothing in the next run.
		answer(true);
		answer(true);
		press(BACK);
		waitForState(23);
		press(SELECT);
		waitForState(10);
		press(SELECT);
		waitForState(11);
		int points = GameResources.totalScore;
		// Left to time out, the question counts as wrong and costs 5 points.
		waitForState(12);
		assertEquals(0, GameResources.runRightAnswers);
		assertEquals(points - 5, GameResources.totalScore);
		assertFalse(QuizCanvas.lastAnswerRight);
		press(SELECT);
		waitForState(13);
		press(SELECT);
		// Questions 2 to 10 give seven right and two wrong; the run ends on result page 55 and
		// nothing is saved.
		for (int i = 1; i < 10; i++) {
			answer(i < 8);
		}
		endRun(55);
		assertArrayEquals(before, records());
		assertEquals(51, QuizCanvas.levelCode);
	}

	@Test
	public void passedRunSavesTheResultAndOpensTheNextLevel() throws Exception {
		choose(0);
		waitForState(23);
		// Only level 1 is open to a new player.
		press(DOWN);
		assertEquals(0, QuizCanvas.selection);
		assertEquals(1, GameResources.playerLevel);
		press(SELECT);
		waitForState(10);
		// Nine right answers, with the fifth one wrong, lead to result page 56 and level 52.
		for (int i = 0; i < 10; i++) {
			answer(i != 4);
		}
		endRun(56);
		assertEquals(52, QuizCanvas.levelCode);
		String score = records()[1];
		assertEquals(22, score.length());
		// The score record is read here as follows: character 0 is the level digit, characters 1
		// to 6 are three two-digit right-answer counts, characters 7 to 9 are the total, and from
		// character 10 come three-digit points per level.
		assertEquals('2', score.charAt(0));
		int rightAnswers = Integer.parseInt(score.substring(1, 3)) + Integer.parseInt(score.substring(3, 5))
				+ Integer.parseInt(score.substring(5, 7));
		assertEquals(9, rightAnswers);
		int total = Integer.parseInt(score.substring(7, 10));
		assertEquals(GameResources.totalScore, total);
		// Nine right answers at 5 points each, minus 5 for the wrong one, give at least 40.
		assertTrue(total >= 9 * 5 - 5);
		// The level's points are the total, and later levels have none.
		assertEquals(total, Integer.parseInt(score.substring(10, 13)));
		assertEquals("000000000", score.substring(13));
		choose(0);
		waitForState(23);
		press(DOWN);
		assertEquals(2, GameResources.playerLevel);
		// A second DOWN returns to entry 0, because only two levels are open.
		press(DOWN);
		assertEquals(0, QuizCanvas.selection);
		press(BACK);
	}

	@Test
	public void statisticsShowScoresHighestFirstAndThePlayersCharts() throws Exception {
		ProfileStore store = new ProfileStore();
		// The totals are 997, 999 and 998; WWWWWW also holds points 120, 100, 50 and 30 and right
		// counts 16, 08 and 04.
		store.add("WWgirl");
		store.add("4000000997000000000000");
		store.add("WWWWWWboy");
		store.add("4160804999120100050030");
		store.add("WWWWgirl");
		store.add("4000000998000000000000");
		// Chooses WWWWWW, the third profile, for its charts.
		press(BACK);
		waitForState(2);
		press(BACK);
		waitForState(8);
		press(DOWN, DOWN);
		assertEquals("WWWWWW", game.playerName);
		press(SELECT);
		waitForState(5);
		press(SELECT);
		waitForState(2);
		choose(1);
		waitForState(9);
		choose(1);
		waitForState(14);

		choose(0);
		waitForState(17);
		// The rows stand 17 pixels apart from y 73; the names are of different widths.
		Image shot = screenshot();
		int[] widths = new int[3];
		for (int row = 0; row < 3; row++) {
			widths[row] = nameWidth(shot, 73 + 17 * row);
		}
		// Highest first puts 999 (WWWWWW), then 998 (WWWW), then 997 (WW), so the rows grow
		// narrower.
		assertTrue(widths[0] > widths[1] && widths[1] > widths[2] && widths[2] > 0);
		press(SELECT);
		waitForState(14);

		choose(1);
		waitForState(15);
		while (!QuizCanvas.chartDrawn) {
			Thread.sleep(100);
		}
		// Points per level 120, 100, 50 and 30; 0 to 200 points map to y 149 to 65.
		assertEquals(140, ValueTable.chartX);
		// The last point is 30, and 30 * 84 / 200 = 12 in integer division, so y = 137.
		assertEquals(149 - 30 * 84 / 200, ValueTable.chartY);
		press(SELECT);
		waitForState(14);

		choose(2);
		waitForState(16);
		while (!QuizCanvas.chartDrawn) {
			Thread.sleep(100);
		}
		// Right answers 16, 8 and 4 give bars of 65, 32 and 16 pixels.
		assertEquals(65, GameResources.barHeightA);
		assertEquals(32, GameResources.barHeightB);
		assertEquals(16, GameResources.barHeightC);
		press(SELECT);
		waitForState(14);
		press(BACK);
	}

	/** The rightmost x of the name drawn at this baseline, left of the score column. */
	private static int nameWidth(Image shot, int baseline) {
		// Reads a 70 by 14 block from x 28, from 12 pixels above the baseline to 1 below it. Any
		// pixel that differs from its row's first pixel counts as ink, and columns 0 and 1 are
		// skipped.
		int[] rgb = new int[70 * 14];
		shot.getRGB(rgb, 0, 70, 28, baseline - 12, 70, 14);
		int right = 0;
		for (int y = 0; y < 14; y++) {
			for (int x = 2; x < 70; x++) {
				if (rgb[y * 70 + x] != rgb[y * 70]) {
					right = Math.max(right, x);
				}
			}
		}
		return right;
	}
}
