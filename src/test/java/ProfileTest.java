/*
 * Exercises the profile screens from the profile menu (state 4): creating a profile by keypad
 * entry, refusing empty, duplicate and surplus names, choosing a profile and deleting one.
 * openProfileMenu empties the store and reaches state 4 from the main menu only the first time,
 * since every test must end back on state 4. Stored data is checked in the record store directly,
 * where each profile is a name-and-gender record followed by its 22-character score record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProfileTest extends GameDriver {

	/**
	 * This is the score record a new profile gets, which the game reads as Beginner.
	 */
	static final String NEW_SCORE = "1000000000000000000000";

	@Before
	public void openProfileMenu() throws Exception {
		new ProfileStore().clear();
		if (game.screenState == 1) {
			choose(0);
		}
		waitForState(4);
	}

	@After
	public void backInProfileMenu() throws Exception {
		waitForState(4);
	}

	/**
	 * Stores two profiles: ANA with a new score, and BOB with a score record starting with 2.
	 */
	private static void storeAnaAndBob() {
		ProfileStore store = new ProfileStore();
		store.add("ANAgirl");
		store.add(NEW_SCORE);
		store.add("BOBboy");
		store.add("2000000000000000000000");
	}

	@Test
	public void newProfileSavesNameGenderAndScoreRecords() throws Exception {
		choose(1);
		waitForState(6);
		press('2');
		// The same key again within 1.5 s would cycle the letter.
		Thread.sleep(1600);
		press('6', '6', '2');
		assertEquals("ANA", GameResources.typedName);
		press(SELECT);
		assertFalse(QuizCanvas.typingName);
		// DOWN then SELECT picks the second gender option, which is stored as the suffix boy.
		press(DOWN, SELECT);
		waitForState(4);
		assertArrayEquals(new String[] {"ANAboy", NEW_SCORE}, records());
	}

	@Test
	public void keypadCyclesLettersDeletesWithZeroAndKeepsSixLetters() throws Exception {
		choose(1);
		waitForState(6);
		press('2', '2', '2');
		assertEquals("C", GameResources.typedName);
		// The cycle leaves out the key's digit and wraps to its first letter.
		press('2');
		assertEquals("A", GameResources.typedName);
		// Four presses of 7 cycle through P, Q, R and S, ending on S.
		press('7', '7', '7', '7');
		assertEquals("AS", GameResources.typedName);
		press('0');
		assertEquals("A", GameResources.typedName);
		press('3', '4', '5', '6', '8', '9');
		assertEquals("ADGJMW", GameResources.typedName);
		press(BACK);
		waitForState(4);
		// BACK discards the typed name, so nothing is stored.
		assertEquals(0, records().length);
	}

	@Test
	public void emptyAndDuplicateNamesAreRefused() throws Exception {
		ProfileStore store = new ProfileStore();
		store.add("ANAgirl");
		store.add(NEW_SCORE);
		choose(1);
		waitForState(6);
		press(SELECT);
		assertEquals(6, game.screenState);
		assertTrue(QuizCanvas.typingName);
		press('2');
		Thread.sleep(1600);
		press('6', '6', '2', SELECT);
		assertTrue(QuizCanvas.profileExists);
		assertFalse(GameResources.actionEnabled);
		press(SELECT);
		waitForState(4);
		assertEquals(2, records().length);
	}

	@Test
	public void fullStoreTakesNoNewProfile() throws Exception {
		ProfileStore store = new ProfileStore();
		// Six profiles, or twelve records, fill the store, and the new-profile action starts out
		// disabled.
		for (int i = 0; i < 6; i++) {
			store.add("P" + i + "girl");
			store.add(NEW_SCORE);
		}
		choose(1);
		waitForState(6);
		assertFalse(GameResources.actionEnabled);
		press(SELECT);
		waitForState(4);
		assertEquals(12, records().length);
	}

	@Test
	public void chooseWithNoProfilesDoesNothing() throws Exception {
		choose(0);
		waitForState(8);
		assertFalse(GameResources.actionEnabled);
		press(SELECT);
		assertEquals(8, game.screenState);
		press(BACK);
	}

	@Test
	public void chosenProfileShowsItsLevelPagesThenThePlayMenu() throws Exception {
		storeAnaAndBob();
		choose(0);
		waitForState(8);
		assertEquals("ANA", game.playerName);
		assertEquals("Beginner", game.levelName);
		// A score record starting with 2 is shown as Amateur.
		press(DOWN);
		assertEquals("BOB", game.playerName);
		assertEquals("Amateur", game.levelName);
		press(UP, SELECT);
		waitForState(5);
		assertEquals(4, game.subState);
		// Topics 50 and 51 are the level pages a Beginner reads before the play menu.
		assertEquals(50, QuizCanvas.currentTopic);
		press(SELECT);
		assertEquals(51, QuizCanvas.currentTopic);
		press(SELECT);
		waitForState(2);
		press(BACK);
		waitForState(8);
		press(BACK);
	}

	@Test
	public void deleteAsksThenRemovesBothRecordsOfTheProfile() throws Exception {
		storeAnaAndBob();
		choose(2);
		waitForState(7);
		press(SELECT);
		assertTrue(QuizCanvas.confirmPending);
		assertEquals("ANA", game.playerName);
		// BACK at the confirmation cancels the delete and keeps all four records.
		press(BACK);
		waitForState(4);
		assertEquals(4, records().length);
		choose(2);
		waitForState(7);
		// The first SELECT asks and the second confirms.
		press(SELECT, SELECT);
		assertArrayEquals(new String[] {"BOBboy", "2000000000000000000000"}, records());
		// Records stored name-last are listed from the end, so BOB stands first.
		ProfileStore store = new ProfileStore();
		store.clear();
		store.add(NEW_SCORE);
		store.add("ANAgirl");
		store.add("2000000000000000000000");
		store.add("BOBboy");
		press(BACK);
		waitForState(4);
		choose(2);
		waitForState(7);
		press(SELECT);
		assertEquals("BOB", game.playerName);
		press(SELECT);
		assertArrayEquals(new String[] {"ANAgirl", NEW_SCORE}, records());
		press(BACK);
	}
}
