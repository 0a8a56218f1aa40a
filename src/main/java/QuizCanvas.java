/*
 * Drives a MIDP quiz and reference game on one canvas. The thread started in the constructor runs
 * run(), which calls render() once per frame until exitRequested is set, and render() picks a draw
 * method by screenState. Each draw method paints its screen, usually only while needsRedraw is
 * true, and then polls input, so a state change made by a handler shows from the next frame on.
 * Keys arrive through keyPressed into lastKeyCode, and the input handlers consume a key by
 * overwriting it with a negative marker. The screens share static and instance fields: selection
 * and scrollOffset for the cursor, contentSet and currentTopic to choose the text file loadTexts
 * reads, and lastScreenState so each screen loads its texts once. Profiles are kept in
 * ProfileStore as pairs of a name-plus-gender record and a fixed-width score record; they are
 * parsed when a profile is highlighted and rewritten by saveProfile after a deletion or a newly
 * passed level.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class QuizCanvas extends GameCanvas implements Runnable {

	/**
	 * Off-screen buffer of the GameCanvas, taken once in the constructor. Every draw method paints
	 * into it, and render() shows the whole frame with a single flushGraphics call at its end.
	 */
	private Graphics graphics;
	/**
	 * Thread that runs run(). It is set to null once the loop has ended and the MIDlet has been
	 * asked to exit.
	 */
	public Thread gameThread;
	/**
	 * Replaced by a new ProfileStore on every frame of state 4, the profile menu. The name entry,
	 * the profile lists and the score list all work through the instance made there.
	 */
	public ProfileStore profileStore;

	/** Current screen state; selects which screen is drawn and how input is handled. */
	public byte screenState = 1;

	/** State for which the screen texts were last loaded; a change triggers a reload. */
	public byte lastScreenState = -1;

	/** True while the profile list asks to confirm a deletion. */
	public static boolean confirmPending = false;

	/** Mode of the topic list screen (state 3): 1 = category list, 2 = topics of a category. */
	public int listMode = 1;

	/** Variant of the topic page screen (state 5). */
	public int subState = 1;

	/**
	 * Set by the name-entry confirm when the typed name matches a stored profile, so the name
	 * entry shows its already-exists message instead of the input box. Choosing to create a
	 * profile, or going back from the profile menu, clears it.
	 */
	public static boolean profileExists = false;
	/**
	 * Gates full repaints. Most draw methods paint their whole screen only while it is true and
	 * clear it when done, and the input handlers set it again on any change. render() also clears
	 * the background while it is set, except on the splash and cover states.
	 */
	public boolean needsRedraw = false;

	/** Name of the active player; loading a text file also stores its first '@' segment here. */
	public String playerName = "";

	/** True when the profile records are stored name-last, so lists are read from the end. */
	public static boolean nameLast = false;

	// --- UI layer managers (each holds a group of drawable layers) ---
	public LayerManager mainLayers     = new LayerManager();   // main menu scene
	public LayerManager titleLayers    = new LayerManager();   // background/title art
	public LayerManager hudLayers      = new LayerManager();   // status bar / HUD
	public LayerManager dialogLayers   = new LayerManager();   // dialogs and overlays
	public LayerManager sceneLayers    = new LayerManager();   // character / scene art

	/** Vertical position of the scroll slider next to the topic text. */
	public static int sliderY = 123;

	/** Cursor position on list-style screens. */
	public static int selection = 0;

	/** First visible line of scrolled text or lists. */
	public static int scrollOffset = 0;

	/** Line count produced by the last call of {@link #wrapText}. */
	public static int lineCount;

	/** Number of rows in the left column of the two-column topic list. */
	public static int leftColumnRows = 0;

	/** Number of entries read by the last call of {@link #loadTexts()}. */
	public static int itemCount = 0;

	/**
	 * Profile name picked on the profile list, copied from playerName there. It survives
	 * loadTexts, which overwrites playerName with the first '@' segment of each text file, and it
	 * is copied back when leaving the category list.
	 */
	public String chosenName = "";
	/**
	 * Set when drawPointsScreen finishes the tenth question of a run. The next confirm on state 13
	 * clears it and opens the level result page instead of the next question overview.
	 */
	public boolean runEnded = false;
	/**
	 * Result of the finished run: true when more than eight of the ten answers were right.
	 * Together with levelSaved it decides whether levelCode rises, and when false the result page
	 * becomes file 55.
	 */
	public boolean levelPassed = false;
	/**
	 * Level title drawn in the header of the topic list and the topic pages. It is set when a
	 * profile is highlighted on the profile list and again on the level result page.
	 */
	public String levelName = "";

	/** True when the finished level was saved as a new level record. */
	public boolean levelSaved = false;

	/** Scroll offset of the topic list, restored when leaving a topic page. */
	public int savedScroll = 0;

	/** Number of the text file ("subtema") to load. */
	public static int currentTopic = GameResources.topicStart;

	/** Number of the text folder ("Restexto") to load. */
	public static int contentSet = 0;

	/** Category chosen on the category list. */
	public static int chosenCategory;

	/** Number of the correct answer of the current question; -12 when the time ran out. */
	public int rightAnswer = 0;

	/** Image number of the current question. */
	public int imageNumber = 0;

	/** Number of the image to load for the topic page. */
	public int topicImageNumber = 0;

	/** Page shown in the image browsing mode of a topic. */
	public static int browsePage = 0;

	/** True while a question shows its image instead of its text. */
	public static boolean questionImageShown = false;

	/** True while a topic is browsed page by page with the left and right keys. */
	public static boolean pageBrowsing = false;

	/** Number of pages in the image browsing mode. */
	public static int browsePageCount = 0;

	/**
	 * Page count of the browsing mode whose pages each bring their own picture and topic. The left
	 * and right key handling compares browsePageCount with it before switching pictures.
	 */
	public static int picturedPages = 4;

	/** Level of the player (49..54). */
	public static int levelCode = 50;

	/** Text file shown on the level result page. */
	public static int resultPage = 56;

	/** Last key code received from {@code keyPressed}; negative values mark a consumed key. */
	public static int lastKeyCode = 502;

	/** True when the last answer was correct. */
	public static boolean lastAnswerRight = false;

	/**
	 * Ends the loop in run(), which then asks the MIDlet to exit. It is set by the exit option of
	 * the main menu and after the web page request of state 22.
	 */
	public static boolean exitRequested = false;

	/** True while the name entry is still typing the name, false once the gender choice is shown. */
	public static boolean typingName = true;

	/** Chart animation: set once the points or bars start; keeps the second label row drawn. */
	public static boolean dataShown = false;

	/** Chart animation: keeps the first label row drawn once the second one started. */
	public static boolean labelsShown = false;

	/** Chart animation: set once the whole chart has been drawn. */
	public static boolean chartDrawn = false;

	/** Index of the MIDI file to play. */
	public int soundIndex = 1;

	/** True when a new question must be picked. */
	public boolean newQuestion = true;

	/** True when the right column of the topic list holds real entries. */
	public static boolean rightColumnUsed = true;

	/** Question record and its three answers. */
	public String[] choices = new String[4];

	/** Profile selected for deletion. */
	public int savedSelection = -2;

	/**
	 * Question number read from each question record while drawQuestionPage searches for the
	 * number chosen by randomUnique. After the search it holds the last number read.
	 */
	public int questionId = 0;
	/**
	 * Baseline of the vertical axis label being drawn. The chart loops set it for each label from
	 * a fixed table before drawString.
	 */
	public int labelY = 0;
	/**
	 * Left edge of the horizontal axis label being drawn. Both chart methods set it for each label
	 * from a fixed table.
	 */
	public int labelX = 0;
	/**
	 * Chosen on the sound menu: row 0 turns it on and row 1 off. Most music starts check it first,
	 * but the menu tune that starts when the cover screen ends does not.
	 */
	public boolean soundEnabled = true;
	/**
	 * Frame counter shared by the splash, the cover and the question timer; each resets it when it
	 * reaches 10. drawQuestionOverview also resets it, so every question starts a fresh countdown
	 * step.
	 */
	public int frameTick = 0;

	/** Seconds left to answer the current question. */
	public int countdown = 10;

	/**
	 * Player of the tune now playing. It stays null until the first tune, and playMusic closes it
	 * before creating the next one.
	 */
	public Player sound;
	/**
	 * Owning MIDlet, used for the platform request of state 22 and to exit when the game loop
	 * ends.
	 */
	public Sextrainer midlet;

	/**
	 * Stores the MIDlet, switches to full-screen mode and takes the graphics buffer before
	 * starting the game thread, because run() begins painting through that buffer right away.
	 */
	public QuizCanvas(Sextrainer midlet) {
		// false leaves key events on, so keyPressed receives every press. The input handlers
		// depend on this, while getKeyStates is read only to scroll the topic text.
		super(false);
		this.midlet = midlet;
		setFullScreenMode(true);
		graphics = getGraphics();
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Resets the start-up state and loads the help texts shared by all screens. It then renders
	 * one frame every ValueTable.frameDelay milliseconds until exitRequested is set, and finally
	 * exits the MIDlet.
	 */
	public final void run() {
		// Starts on the splash, which moves to the cover after ten frames and to the main menu ten
		// frames after that.
		screenState = 24; // splash screen
		selection = 0;
		exitRequested = false;
		contentSet = 0;
		currentTopic = GameResources.topicStart;
		// Read with contentSet 0 and topicStart, both set just above, and kept for the whole game.
		// Entries 0 and 1 are the captions drawn by the right and left soft-key buttons; later
		// indices are captions of single screens.
		GameResources.helpTexts = loadTexts();
		// Background art that render() repaints at the start of every full redraw.
		titleLayers.append(GameResources.menuBackground);
		GameResources.menuBackground.setPosition(0, 0);

		while (!exitRequested) {
			render();
			try {
				// A frame lasts this delay plus the time render() takes, and every timer in the
				// game counts frames, not milliseconds.
				Thread.sleep(ValueTable.frameDelay);
			} catch (InterruptedException ex) { }
		}
		// Runs on the game thread after the loop, once exitRequested is set.
		midlet.exitMIDlet();
		gameThread = null;
	}

	/**
	 * One frame: clear the background when a full redraw is due, run the draw method of
	 * screenState, then flush the buffer. States that set currentTopic here do so before their
	 * draw method runs, so its loadTexts call reads that screen's file.
	 */
	private void render() {
		// Every full redraw starts from a cleared background. The splash and cover screens paint
		// full-screen pictures instead.
		if (needsRedraw && screenState != 24 && screenState != 25) {
			graphics.setColor(0x2b3448);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			titleLayers.paint(graphics, 0, 0);
		}
		switch (screenState) {
			case 1:
				currentTopic = GameResources.topicMainMenu;
				drawMenuScreen();
				break;
			case 2:
				currentTopic = GameResources.topicPlayMenu;
				drawMenuScreen();
				break;
			case 3:
				drawTopicList(listMode);
				break;
			case 4:
				// A new store object is made on every frame of the profile menu; the name entry
				// and the profile lists reached from here use this instance.
				profileStore = new ProfileStore();
				currentTopic = GameResources.topicProfileMenu;
				drawMenuScreen();
				break;
			case 5:
				drawTextPage(subState);
				break;
			case 6:
				drawNameEntry();
				break;
			case 7:
				drawProfileList();
				break;
			case 8:
				drawProfileList();
				break;
			case 9:
				currentTopic = GameResources.topicGameMenu;
				drawPanelMenu();
				break;
			case 10:
				drawQuestionOverview();
				break;
			case 11:
				drawQuestionPage();
				break;
			case 12:
				drawAnswerResult();
				break;
			case 13:
				drawPointsScreen();
				break;
			case 14:
				currentTopic = GameResources.topicStatsMenu;
				drawMenuScreen();
				break;
			case 15:
				drawPointsChart();
				break;
			case 16:
				drawAnswersChart();
				break;
			case 17:
				drawScores();
				break;
			case 18:
				currentTopic = GameResources.topicSoundMenu;
				drawPanelMenu();
				break;
			case 19:
				currentTopic = GameResources.topicInfoMenu;
				drawMenuScreen();
				break;
			case 20:
				currentTopic = GameResources.topicInstructions;
				drawInfoText();
				break;
			case 21:
				currentTopic = GameResources.topicHelp;
				drawInfoText();
				break;
			case 22:
				openWebsite();
				break;
			case 23:
				currentTopic = GameResources.topicLevels;
				drawLevelTable();
				break;
			case 24:
				showSplash();
				break;
			case 25:
				showCover();
				break;
		}
		// Shows everything drawn this frame at once. Screens that skip their repaint leave the
		// previous picture in the buffer, so it stays on screen.
		flushGraphics();
	}

	// --- State 24: splash screen ---
	private void showSplash() {
		// Appended on every frame. LayerManager.append first removes a layer that is already
		// present, so the logo is held only once.
		sceneLayers.append(GameResources.logo208);
		GameResources.logo208.setPosition(0, 0);
		sceneLayers.paint(graphics, 0, 0);
		// Counts splash frames; ten of them pass before the cover.
		frameTick++;
		// Ten frames of logo, then the cover.
		if (frameTick == 10) {
			frameTick = 0;
			screenState = 25;
		}
		// Polling input here consumes keys pressed during the splash, since handleInput overwrites
		// lastKeyCode before it returns.
		handleInput(0);
	}

	// --- State 25: cover screen ---
	private void showCover() {
		// The logo is taken out, so the cover is the only full-screen picture in sceneLayers.
		sceneLayers.remove(GameResources.logo208);
		sceneLayers.append(GameResources.cover208);
		GameResources.cover208.setPosition(0, 0);
		sceneLayers.paint(graphics, 0, 0);
		handleInput(0);
		frameTick++;
		if (frameTick == 10) {
			frameTick = 0;
			screenState = 1;
			// soundIndex starts at 1, so the menu tune begins together with the main menu.
			playMusic();
		}
		// The cover leaves sceneLayers in the same frame, so later screens that paint sceneLayers
		// do not show it again. needsRedraw makes the main menu paint fully on its first frame.
		sceneLayers.remove(GameResources.cover208);
		sceneLayers.paint(graphics, 0, 0);
		needsRedraw = true;
	}

	// --- State 22: open the web page ---
	private void openWebsite() {
		try {
			// Passes the address to the platform. A missing handler is ignored, and the game exits
			// either way.
			midlet.platformRequest("http://wap.game-portal.example/");
		} catch (ConnectionNotFoundException cnfe) { }
		exitRequested = true;
	}

	// --- State 23: level table with the points reached per level ---
	private void drawLevelTable() {
		// Row of the first level without points, encoded so that 3 - unlockTier is the last row
		// the cursor may reach: rows 1 to 4 give 3, 2, 1 and 0. It keeps 0 when every level has
		// points, which also allows all four rows.
		int unlockTier = 0;
		// Baseline of the first level row; each further row adds 15.
		int textY = 90;
		String statusText = "";

		sceneLayers.remove(GameResources.characterIcon);
		sceneLayers.append(GameResources.userLevelIcon);
		GameResources.userLevelIcon.setPosition(175, 2);
		sceneLayers.paint(graphics, 0, 0);
		hudLayers.append(GameResources.characterIcon);
		GameResources.characterIcon.setPosition(2, 0);
		GameResources.characterIcon.nextFrame();
		hudLayers.append(GameResources.panel03);
		GameResources.panel03.setPosition(3, 19);
		hudLayers.append(GameResources.rightButtonOff);
		GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
		hudLayers.append(GameResources.leftButtonOff);
		GameResources.leftButtonOff.setPosition(5, getHeight() - 25);
		hudLayers.paint(graphics, 0, 0);

		// Level texts come from folder 0; render() set currentTopic to topicLevels for this state.
		contentSet = 0;
		if (lastScreenState != screenState) {
			lastScreenState = screenState;
			// Loaded once per entry into the state, because lastScreenState equals screenState
			// afterwards.
			GameResources.optionLabels = loadTexts();
		}

		graphics.setColor(0xffff00);
		// Entry 0 is the screen title, drawn wrapped at 20 characters. drawWrappedString takes y
		// before x.
		drawWrappedString(GameResources.optionLabels[0], 37, 105, 20, false);

		// Rows run from 1 to itemCount - 3, the level names. Entries 5 and 6 of the same file
		// supply the status captions for the open level and for a locked level.
		for (byte i = 1; i < itemCount - 2; i++) {
			// selection is 0-based and the rows start at 1, so row i is highlighted when selection
			// is i - 1.
			if (selection + 1 == i) {
				graphics.setColor(0xffffff);
				graphics.drawString(GameResources.optionLabels[i], 20, textY, Graphics.BASELINE | Graphics.LEFT);
				// The highlighted row becomes the level of the next run, and drawQuestionPage
				// picks its question range from playerLevel.
				GameResources.playerLevel = i;
				// In the highlighted row, a level with points shows them, and the first level
				// without points shows caption 5. A later level without points that is not open
				// shows its zero points here, not caption 6.
				switch (i) {
					case 1:
						statusText = String.valueOf(GameResources.levelPoints1);
						// Level 1 is open whenever it has no points, since it needs no earlier
						// level.
						if (GameResources.levelPoints1 == 0 && unlockTier == 0) {
							unlockTier = 3;
							statusText = GameResources.optionLabels[5];
						}
						break;
					case 2:
						statusText = String.valueOf(GameResources.levelPoints2);
						// Level 2 is open only when level 1 has points and no earlier row has
						// already claimed the open level.
						if (GameResources.levelPoints2 == 0 && unlockTier == 0 && GameResources.levelPoints1 > 0) {
							unlockTier = 2;
							statusText = GameResources.optionLabels[5];
						}
						break;
					case 3:
						statusText = String.valueOf(GameResources.levelPoints3);
						if (GameResources.levelPoints3 == 0 && unlockTier == 0 && GameResources.levelPoints2 > 0) {
							unlockTier = 1;
							statusText = GameResources.optionLabels[5];
						}
						break;
					case 4:
						statusText = String.valueOf(GameResources.levelPoints4);
						if (GameResources.levelPoints4 == 0 && unlockTier == 0 && GameResources.levelPoints3 > 0) {
							unlockTier = 0;
							statusText = GameResources.optionLabels[5];
						}
						break;
				}
				// The status text goes in a second column at x 98, on the same baseline as the
				// level name.
				graphics.drawString(statusText, 98, textY, Graphics.BASELINE | Graphics.LEFT);
			} else {
				// Rows that are not highlighted draw the name in the normal list colour.
				graphics.setColor(0x10d0d2);
				graphics.drawString(GameResources.optionLabels[i], 20, textY, Graphics.BASELINE | Graphics.LEFT);
				switch (i) {
					case 1:
						statusText = String.valueOf(GameResources.levelPoints1);
						if (GameResources.levelPoints1 == 0 && unlockTier == 0) {
							unlockTier = 3;
							statusText = GameResources.optionLabels[5];
							// The status of the open level is drawn in the accent colour set here;
							// its name was already drawn in the normal colour.
							graphics.setColor(0xff00a6);
						}
						break;
					case 2:
						statusText = String.valueOf(GameResources.levelPoints2);
						if (GameResources.levelPoints2 == 0) {
							if (unlockTier == 0 && GameResources.levelPoints1 > 0) {
								unlockTier = 2;
								statusText = GameResources.optionLabels[5];
								graphics.setColor(0xff00a6);
							} else {
								// Levels without points beyond the open one show caption 6.
								statusText = GameResources.optionLabels[6];
							}
						}
						break;
					case 3:
						statusText = String.valueOf(GameResources.levelPoints3);
						if (GameResources.levelPoints3 == 0) {
							if (unlockTier == 0 && GameResources.levelPoints2 > 0) {
								unlockTier = 1;
								statusText = GameResources.optionLabels[5];
								graphics.setColor(0xff00a6);
							} else {
								statusText = GameResources.optionLabels[6];
							}
						}
						break;
					case 4:
						statusText = String.valueOf(GameResources.levelPoints4);
						if (GameResources.levelPoints4 == 0) {
							if (unlockTier == 0 && GameResources.levelPoints3 > 0) {
								unlockTier = 0;
								statusText = GameResources.optionLabels[5];
								graphics.setColor(0xff00a6);
							} else {
								statusText = GameResources.optionLabels[6];
							}
						}
						break;
				}
				graphics.drawString(statusText, 98, textY, Graphics.BASELINE | Graphics.LEFT);
			}
			textY += 15;
		}

		graphics.setColor(0xffffff);
		// Both soft-key captions: helpTexts 0 on the right and helpTexts 1 on the left.
		graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString(GameResources.helpTexts[1], 38, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
		graphics.setColor(0xff00a6);
		// The header shows the active player's name.
		graphics.drawString(playerName, 50, 15, Graphics.BASELINE | Graphics.LEFT);
		// Limits the cursor to the open level and the levels before it. levelPoints1 0 gives
		// 3 - 3 = 0, so only level 1; levelPoints1 > 0 with levelPoints2 0 gives index 1, so
		// levels 1 and 2.
		handleInput(3 - unlockTier);
	}

	// --- States 20, 21: information text viewer ---
	private void drawInfoText() {
		// Only index 0 is filled here. wrapText builds and returns a new array, which replaces
		// this one.
		String[] wrappedLines = new String[5];
		int textY = 90;
		int y = 70;

		hudLayers.append(GameResources.characterIcon);
		GameResources.characterIcon.setPosition(2, 0);
		GameResources.characterIcon.nextFrame();
		hudLayers.append(GameResources.panel03);
		GameResources.panel03.setPosition(3, 19);
		// Only the back key is offered here, so the right button leaves hudLayers before painting;
		// its position is still updated.
		hudLayers.remove(GameResources.rightButtonOff);
		GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
		hudLayers.append(GameResources.leftButtonOff);
		GameResources.leftButtonOff.setPosition(5, getHeight() - 25);
		hudLayers.paint(graphics, 0, 0);

		if (lastScreenState != screenState) {
			lastScreenState = screenState;
			GameResources.optionLabels = loadTexts();
		}

		graphics.setColor(0xffff00);
		graphics.drawString(GameResources.optionLabels[0], 80, 50, Graphics.BASELINE | Graphics.HCENTER);
		// Entry 1 is the body text; entry 0 was drawn as the title above.
		wrappedLines[0] = GameResources.optionLabels[1];

		if (screenState == 20) {
			// Instructions (state 20) are wrapped at 20 characters and centred, with all lines
			// shown at once and no scrolling.
			wrappedLines = wrapText(wrappedLines, 20, 1);
			graphics.setColor(0xffff00);
			for (byte i = 0; i < lineCount; i++) {
				graphics.drawString(wrappedLines[i].trim(), getWidth() / 2, textY, Graphics.BASELINE | Graphics.HCENTER);
				textY += 15;
			}
			itemCount--;
		} else {
			// Help (state 21) is wrapped at 22 characters and shows a seven-line window starting
			// at scrollOffset. Up and down in handleInput move the window and keep it within
			// lineCount - 7.
			wrappedLines = wrapText(wrappedLines, 22, 1);
			graphics.setColor(0xffff00);
			for (int i = scrollOffset; i < 7 + scrollOffset; i++) {
				graphics.drawString(wrappedLines[i].trim(), 20, y, Graphics.BASELINE | Graphics.LEFT);
				y += 15;
			}
		}

		graphics.setColor(0xffffff);
		graphics.drawString(GameResources.helpTexts[1], 38, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
		// Confirm and back are handled here; back returns to the information menu with the
		// matching row selected.
		handleInput(0);
	}

	// --- States 1, 2, 4, 14, 19: menu screen with highlighted selection ---
	private void drawMenuScreen() {
		// Repaints only when needsRedraw is set; otherwise the last picture stays in the buffer
		// and only input is polled.
		if (needsRedraw) {
			int y = 12;
			int textY = 29;
			contentSet = 0;
			if (lastScreenState != screenState) {
				lastScreenState = screenState;
				// optionLabels holds one entry per menu row, and the itemCount from this load sets
				// the number of rows.
				GameResources.optionLabels = loadTexts();
			}

			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			graphics.setColor(0x871751);
			// Panel behind the menu character on the left edge.
			graphics.fillRect(0, 0, 75, 190);
			// The on-button, arrow and left button are taken out first, so each appears only where
			// this redraw puts it back.
			mainLayers.remove(GameResources.menuArrow);
			mainLayers.remove(GameResources.leftButtonOff);
			mainLayers.remove(GameResources.menuButtonOn);

			// The on-button and the off-button are single sprites. The off-button is painted right
			// after each placement, so every unselected row leaves its own copy in the buffer,
			// while the on-button and arrow land on the selected row and are painted with the rest
			// below.
			for (byte i = 0; i < itemCount; i++) {
				if (i == selection) {
					mainLayers.append(GameResources.menuButtonOn);
					GameResources.menuButtonOn.setPosition(100, y);
					mainLayers.append(GameResources.menuArrow);
					GameResources.menuArrow.setPosition(70, y - 8);
				} else {
					mainLayers.append(GameResources.menuButtonOff);
					GameResources.menuButtonOff.setPosition(100, y);
					mainLayers.paint(graphics, 0, 0);
				}
				y += 30;
			}
			// The main menu has no parent screen, so it gets no left button and no back caption.
			if (screenState != 1) {
				mainLayers.append(GameResources.leftButtonOff);
				GameResources.leftButtonOff.setPosition(5, getHeight() - 25);
			}
			mainLayers.append(GameResources.rightButtonOff);
			GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
			mainLayers.append(GameResources.menuCharacter);
			GameResources.menuCharacter.setPosition(0, 0);
			mainLayers.paint(graphics, 0, 0);
			graphics.setFont(font);
			graphics.setColor(0xffffff);
			graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			if (screenState != 1) {
				graphics.drawString(GameResources.helpTexts[1], 38, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			}

			for (byte i = 0; i < itemCount; i++) {
				// The selected row uses the highlight colour and the others the list colour; each
				// label is centred over its button, 30 pixels apart.
				graphics.setColor(i == selection ? 0xffffff : 0x10d0d2);
				graphics.drawString(GameResources.optionLabels[i], 157, textY, Graphics.BASELINE | Graphics.HCENTER);
				textY += 30;
			}
			needsRedraw = false;
		}
		// Up and down wrap between row 0 and the last row.
		handleInput(itemCount - 1);
	}

	// --- State 5: topic page with picture and scrollable text ---
	private void drawTextPage(int mode) {
		// mode is subState: 1 and 2 are the two pages opened from the play menu, 3 is a topic page
		// with a picture, 4 is the level page shown after choosing a profile, and 5 is the result
		// page after a run. The layout is rebuilt only on a full redraw, while the text block is
		// drawn and scrolled on every frame.
		if (needsRedraw) {
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			dialogLayers.remove(GameResources.selectorArrow);
			sceneLayers.remove(GameResources.userLevelIcon);
			// Pages of the image browsing mode have their own text files.
			switch (browsePage) {
				case 1:
					currentTopic = 30;
					break;
				case 2:
					currentTopic = 31;
					break;
				case 3:
					currentTopic = 32;
					break;
				case 4:
					currentTopic = 33;
					break;
				case 5:
					currentTopic = 34;
					break;
				case 6:
					currentTopic = 35;
					break;
				case 7:
					currentTopic = 36;
					break;
				case 8:
					currentTopic = 37;
					break;
			}
			// While browsing, both arrows show with the plain orientation. The topic list gives
			// them a turned transform, so it is reset here.
			if (pageBrowsing) {
				dialogLayers.append(GameResources.arrowLeft);
				dialogLayers.append(GameResources.arrowRight);
				GameResources.arrowRight.setTransform(Sprite.TRANS_NONE);
				GameResources.arrowLeft.setTransform(Sprite.TRANS_NONE);
				GameResources.arrowRight.setPosition(ValueTable.arrowRightX, ValueTable.arrowRightY);
				GameResources.arrowLeft.setPosition(ValueTable.arrowLeftX, ValueTable.arrowLeftY);
			} else {
				dialogLayers.remove(GameResources.arrowLeft);
				dialogLayers.remove(GameResources.arrowRight);
			}
			// Modes 1, 2, 4 and 5 show the character footer without a picture; mode 3 shows the
			// topic picture in its frame instead.
			switch (mode) {
				case 1:
					dialogLayers.append(GameResources.leftButtonOff);
					dialogLayers.append(GameResources.rightButtonOff);
					drawPanelBackground();
					GameResources.topicImage.setVisible(false);
					dialogLayers.remove(GameResources.topicImage);
					dialogLayers.remove(GameResources.backgroundImagesCoords);
					GameResources.panel01Coords.setVisible(false);
					dialogLayers.remove(GameResources.panel01Coords);
					dialogLayers.append(GameResources.characterFooter);
					GameResources.characterFooter.setPosition(getWidth() / 2 - GameResources.characterFooter.getWidth() / 2, 0);
					GameResources.characterFooter.setVisible(true);
					contentSet = 0;
					// topicFirstPage and topicSecondPage are the files of the two play menu pages,
					// both in folder 0.
					currentTopic = GameResources.topicFirstPage;
					break;
				case 2:
					drawPanelBackground();
					dialogLayers.append(GameResources.leftButtonOff);
					dialogLayers.append(GameResources.rightButtonOff);
					GameResources.topicImage.setVisible(false);
					dialogLayers.remove(GameResources.topicImage);
					dialogLayers.remove(GameResources.backgroundImagesCoords);
					GameResources.panel01Coords.setVisible(false);
					dialogLayers.remove(GameResources.panel01Coords);
					dialogLayers.append(GameResources.characterFooter);
					GameResources.characterFooter.setPosition(getWidth() / 2 - GameResources.characterFooter.getWidth() / 2, 0);
					GameResources.characterFooter.setVisible(true);
					contentSet = 0;
					currentTopic = GameResources.topicSecondPage;
					break;
				// Mode 3 keeps contentSet and currentTopic as the topic list set them, so the
				// topic's own file in its category folder is loaded.
				case 3:
					dialogLayers.remove(GameResources.rightButtonOff);
					dialogLayers.append(GameResources.leftButtonOff);
					dialogLayers.append(GameResources.topicImage);
					// imageX and imageY come from layoutForPage, which is called when the picture
					// is loaded.
					GameResources.topicImage.setPosition(ValueTable.imageX, ValueTable.imageY);
					GameResources.topicImage.setVisible(true);
					dialogLayers.append(GameResources.backgroundImagesCoords);
					GameResources.backgroundImagesCoords.setPosition(70, 20);
					GameResources.characterFooter.setVisible(false);
					dialogLayers.remove(GameResources.characterFooter);
					dialogLayers.append(GameResources.panel01Coords);
					GameResources.panel01Coords.setPosition(3, 18);
					GameResources.panel01Coords.setVisible(true);
					break;
				case 4:
					drawPanelBackground();
					dialogLayers.append(GameResources.leftButtonOff);
					dialogLayers.append(GameResources.rightButtonOff);
					GameResources.topicImage.setVisible(false);
					dialogLayers.remove(GameResources.topicImage);
					dialogLayers.remove(GameResources.backgroundImagesCoords);
					GameResources.panel01Coords.setVisible(false);
					dialogLayers.remove(GameResources.panel01Coords);
					dialogLayers.append(GameResources.characterFooter);
					GameResources.characterFooter.setPosition(getWidth() / 2 - GameResources.characterFooter.getWidth() / 2, 0);
					GameResources.characterFooter.setVisible(true);
					contentSet = 0;
					// The level page's file number is the level code itself, 49 to 54.
					currentTopic = levelCode;
					break;
				case 5:
					drawPanelBackground();
					dialogLayers.remove(GameResources.leftButtonOff);
					dialogLayers.append(GameResources.rightButtonOff);
					GameResources.topicImage.setVisible(false);
					dialogLayers.remove(GameResources.topicImage);
					dialogLayers.remove(GameResources.backgroundImagesCoords);
					GameResources.panel01Coords.setVisible(false);
					dialogLayers.remove(GameResources.panel01Coords);
					dialogLayers.append(GameResources.characterFooter);
					GameResources.characterFooter.setPosition(getWidth() / 2 - GameResources.characterFooter.getWidth() / 2, 0);
					GameResources.characterFooter.setVisible(true);
					contentSet = 0;
					// resultPage is 55 after a failed run, and 56 to 59 after a passed one,
					// depending on the level played.
					currentTopic = resultPage;
					// Code 50 has no case here, so the name set on the profile list stays.
					switch (levelCode) {
						case 49:
							levelName = "Guru";
							break;
						case 51:
							levelName = "Beginner";
							break;
						case 52:
							levelName = "Amateur";
							break;
						case 53:
							levelName = "Profesional";
							break;
						case 54:
							levelName = "Guru";
							break;
					}
					break;
			}
			// While browsing, every full redraw reloads, since a page switch changes currentTopic
			// but not screenState.
			if (lastScreenState != screenState || pageBrowsing) {
				lastScreenState = screenState;
				GameResources.pageTexts = loadTexts();
			}
			sceneLayers.append(GameResources.characterIcon);
			// The character icon sits on sceneLayers, which is painted on every frame below to
			// animate it.
			GameResources.characterIcon.setPosition(2, 76);
			dialogLayers.append(GameResources.panel02Coords);
			GameResources.panel02Coords.setPosition(3, 102);
			dialogLayers.append(GameResources.scrollSlider);
			// sliderY comes from the last drawWrappedText call, so the slider only moves on the
			// next full redraw.
			GameResources.scrollSlider.setPosition(197, sliderY);
			dialogLayers.append(GameResources.scrollBarCoords);
			GameResources.scrollBarCoords.setPosition(195, 122);
			GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
			GameResources.leftButtonOff.setPosition(5, getHeight() - 25);
			dialogLayers.paint(graphics, 0, 0);
			graphics.setFont(font);
			// In mode 3, playerName holds the text before the first '@' of the topic file, as
			// loadTexts stored it, so it serves as the page title.
			if (mode == 3) {
				graphics.setColor(0xffff00);
				// Titles under 10 characters fit on one line. Longer ones are wrapped at 17
				// characters, or at 24 in folder 7.
				if (playerName.length() < 10) {
					graphics.drawString(playerName, 103, 120, Graphics.BASELINE | Graphics.HCENTER);
				} else if (contentSet == 7) {
					drawWrappedString(playerName, 116, 103, 24, false);
				} else {
					drawWrappedString(playerName, 116, 103, 17, false);
				}
				graphics.setColor(0xffffff);
				graphics.drawString(GameResources.helpTexts[1], 38, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			} else if (mode == 5) {
				graphics.setColor(0xffffff);
				graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			} else {
				graphics.setColor(0xffffff);
				graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
				graphics.drawString(GameResources.helpTexts[1], 38, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			}
			graphics.setColor(0xff00a6);
			graphics.drawString(levelName, 8, 15, Graphics.BASELINE | Graphics.LEFT);
			if (pageBrowsing) {
				graphics.setColor(0x10d0d2);
				// Page counter written as current:total, for example 2:4.
				graphics.drawString(browsePage + ":" + browsePageCount, 192, 118, Graphics.BASELINE | Graphics.HCENTER);
			}
			needsRedraw = false;
		}
		// Runs on every frame, outside the redraw block, so the icon keeps animating.
		GameResources.characterIcon.nextFrame();
		sceneLayers.paint(graphics, 0, 0);
		// Keys are handled before the text is drawn; a state change made here shows from the next
		// frame on.
		handleInput(0);
		// The text box is cleared and redrawn on every frame, so scrolling needs no full redraw.
		drawWrappedText();
	}

	// --- State 3: category or topic list in one or two columns ---
	private void drawTopicList(int mode) {
		// Mode 1 is the category list and mode 2 the topics of chosenCategory. Entries are laid
		// out in two columns, except in folder 1, where a six-row window scrolls. The file is
		// reloaded on every full redraw.
		if (needsRedraw) {
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			int displayY = 10;

			lastScreenState = screenState;
			switch (mode) {
				case 1:
					contentSet = 0;
					currentTopic = GameResources.topicCategories;
					// contentSet 0 with topicCategories selects the category list file.
					GameResources.menuLabels = loadTexts();
					displayY = 80;
					ValueTable.spacingConst = 20;
					break;
				case 2:
					// A category's topics are in /Restexto<n>/subtema<n>.txt, so the category
					// number sets both the folder and the file.
					contentSet = chosenCategory;
					currentTopic = chosenCategory;
					GameResources.menuLabels = loadTexts();
					displayY = 77;
					ValueTable.spacingConst = 15;
					break;
			}
			// Input is handled before the layout, so a key that moves the cursor shows in this
			// same redraw.
			handleListInput(itemCount - 1);

			hudLayers.remove(GameResources.arrowRight);
			hudLayers.remove(GameResources.arrowLeft);
			sceneLayers.append(GameResources.characterIcon);
			GameResources.characterIcon.setPosition(2, 0);
			GameResources.characterIcon.nextFrame();
			hudLayers.append(GameResources.panel03);
			GameResources.panel03.setPosition(3, 19);
			hudLayers.append(GameResources.rightButtonOff);
			GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
			hudLayers.append(GameResources.leftButtonOff);
			GameResources.leftButtonOff.setPosition(5, getHeight() - 25);

			// Folder 1 scrolls, so turned arrows mark up and down at the right edge.
			if (contentSet == 1) {
				hudLayers.append(GameResources.arrowRight);
				hudLayers.append(GameResources.arrowLeft);
				GameResources.arrowLeft.setTransform(Sprite.TRANS_MIRROR_ROT90);
				GameResources.arrowRight.setTransform(Sprite.TRANS_MIRROR_ROT90);
				GameResources.arrowLeft.setPosition(175, 146);
				GameResources.arrowRight.setPosition(175, 60);
			}
			hudLayers.paint(graphics, 0, 0);
			graphics.setFont(font);
			// Rounds up, so the left column takes the odd entry: 6 entries give 3 rows on each
			// side, and 5 entries give 3 left and 2 right.
			leftColumnRows = itemCount % 2 == 0 ? itemCount / 2 : itemCount / 2 + 1;
			// Right-column entries are drawn at displayY - rowOffset. By the first right entry,
			// displayY has moved down leftColumnRows rows, exactly rowOffset, so the right column
			// starts level with the first row. Example with start 80, spacing 20 and 7 entries:
			// the left rows are at 80, 100, 120, 140 and the right rows at 80, 100, 120. This
			// relies on drawing the entries in ascending order.
			int rowOffset = leftColumnRows * ValueTable.spacingConst;
			if (contentSet != 1) {
				for (byte i = 0; i < itemCount; i++) {
					if (i == selection) {
						// Entries past the left rows go in the right column, centred at x 129.
						if (i > leftColumnRows - 1) {
							graphics.setColor(0xffffff);
							graphics.drawString(GameResources.menuLabels[i], 129, displayY - rowOffset, Graphics.BASELINE | Graphics.HCENTER);
							rowOffset -= ValueTable.spacingConst;
						} else {
							graphics.setColor(0xffffff);
							graphics.drawString(GameResources.menuLabels[i], 18, displayY, Graphics.BASELINE | Graphics.LEFT);
							displayY += ValueTable.spacingConst;
						}
					} else if (i > leftColumnRows - 1) {
						graphics.setColor(0x10d0d2);
						// markLockedTopic may replace the colour just set with the accent colour;
						// it returns the same font.
						font = markLockedTopic(font, i);
						graphics.setFont(font);
						graphics.drawString(GameResources.menuLabels[i], 129, displayY - rowOffset, Graphics.BASELINE | Graphics.HCENTER);
						rowOffset -= ValueTable.spacingConst;
					} else {
						graphics.setColor(0x10d0d2);
						font = markLockedTopic(font, i);
						graphics.setFont(font);
						graphics.drawString(GameResources.menuLabels[i], 18, displayY, Graphics.BASELINE | Graphics.LEFT);
						displayY += ValueTable.spacingConst;
					}
				}
			} else {
				// The scrolled list draws six rows in one column, starting at scrollOffset.
				for (int i = scrollOffset; i < 6 + scrollOffset; i++) {
					if (i == selection) {
						graphics.setColor(0xffffff);
					} else {
						graphics.setColor(0x10d0d2);
						font = markLockedTopic(font, i);
						graphics.setFont(font);
					}
					graphics.drawString(GameResources.menuLabels[i], 18, displayY, Graphics.BASELINE | Graphics.LEFT);
					displayY += ValueTable.spacingConst;
				}
			}
			if (itemCount > 1) {
				// An entry of two characters or fewer in the first right-column slot marks the
				// right column as filler, and the list input then keeps the cursor in the left
				// column.
				rightColumnUsed = GameResources.menuLabels[leftColumnRows].length() > 2;
			}
			graphics.setColor(0xffff00);
			// Caption 2 is the list hint, wrapped at 20 characters below the title.
			// drawWrappedString takes y before x.
			drawWrappedString(GameResources.helpTexts[2], 36, 102, 20, false);
			graphics.setColor(0xffffff);
			graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			graphics.drawString(GameResources.helpTexts[1], 38, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			graphics.setColor(0xff00a6);
			graphics.drawString(levelName, 50, 15, Graphics.BASELINE | Graphics.LEFT);
			needsRedraw = false;
		}
		// The icon animates on every frame, even when no redraw is due.
		GameResources.characterIcon.nextFrame();
		sceneLayers.paint(graphics, 0, 0);
		// Polled again after drawing, so keys that arrive on frames without a redraw are still
		// handled.
		handleListInput(itemCount - 1);
	}

	// Opens the chosen topic page unless the topic is locked at the player's level.
	private void openTopic() {
		// The locked topics are the same ones markLockedTopic paints pink, numbered as item +
		// (category + 1) * 10. At level 51, items 0, 2, 3 of category 1 are topics 20, 22, 23, and
		// items 1..3 of category 7 are 81..83. Both tables must be changed together.
		switch (levelCode) {
			case 51:
				switch (currentTopic) {
					case 20:
					case 22:
					case 23:
					case 25:
					case 27:
					case 30:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
					case 37:
					case 42:
					case 44:
					case 81:
					case 82:
					case 83:
						// Returning leaves screenState at 3, so a locked topic stays on the list;
						// the picture and browsing state set by confirmSelection are left as they
						// are.
						return;
				}
				break;
			case 52:
				switch (currentTopic) {
					case 20:
					case 22:
					case 25:
					case 27:
					case 33:
					case 34:
					case 35:
					case 37:
					case 42:
					case 82:
						return;
				}
				break;
			case 53:
				switch (currentTopic) {
					case 22:
					case 33:
					case 35:
					case 37:
						return;
				}
				break;
		}
		// The list scroll is kept so going back can restore it. With offset 0, sliderPosition puts
		// the slider at the top.
		savedScroll = scrollOffset;
		scrollOffset = 0;
		sliderY = sliderPosition(lineCount, scrollOffset);
		// The page starts with its cursor at 0, and subState 3 selects the topic page mode of
		// drawTextPage.
		selection = 0;
		subState = 3;
		screenState = 5;
	}

	/** Colors the topics that are locked at the player's level. */
	private Font markLockedTopic(Font f, int itemIndex) {
		switch (levelCode) {
			case 51:
				switch (contentSet) {
					case 1:
						switch (itemIndex) {
							case 0:
								graphics.setColor(0xff00a6);
								break;
							case 2:
								graphics.setColor(0xff00a6);
								break;
							case 3:
								graphics.setColor(0xff00a6);
								break;
							case 5:
								graphics.setColor(0xff00a6);
								break;
							case 7:
								graphics.setColor(0xff00a6);
								break;
							case 10:
								graphics.setColor(0xff00a6);
								break;
							case 12:
								graphics.setColor(0xff00a6);
								break;
							case 13:
								graphics.setColor(0xff00a6);
								break;
							case 14:
								graphics.setColor(0xff00a6);
								break;
							case 15:
								graphics.setColor(0xff00a6);
								break;
							case 16:
								graphics.setColor(0xff00a6);
								break;
							case 17:
								graphics.setColor(0xff00a6);
								break;
							default:
								break;
						}
						break;
					case 3:
						switch (itemIndex) {
							case 2:
								graphics.setColor(0xff00a6);
								break;
							case 4:
								graphics.setColor(0xff00a6);
								break;
							default:
								break;
						}
						break;
					case 7:
						switch (itemIndex) {
							case 1:
								graphics.setColor(0xff00a6);
								break;
							case 2:
								graphics.setColor(0xff00a6);
								break;
							case 3:
								graphics.setColor(0xff00a6);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			case 52:
				switch (contentSet) {
					case 1:
						switch (itemIndex) {
							case 0:
								graphics.setColor(0xff00a6);
								break;
							case 2:
								graphics.setColor(0xff00a6);
								break;
							case 5:
								graphics.setColor(0xff00a6);
								break;
							case 7:
								graphics.setColor(0xff00a6);
								break;
							case 13:
								graphics.setColor(0xff00a6);
								break;
							case 14:
								graphics.setColor(0xff00a6);
								break;
							case 15:
								graphics.setColor(0xff00a6);
								break;
							case 17:
								graphics.setColor(0xff00a6);
								break;
							default:
								break;
						}
						break;
					case 3:
						switch (itemIndex) {
							case 2:
								graphics.setColor(0xff00a6);
								break;
							default:
								break;
						}
						break;
					case 7:
						switch (itemIndex) {
							case 2:
								graphics.setColor(0xff00a6);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			case 53:
				switch (contentSet) {
					case 1:
						switch (itemIndex) {
							case 2:
								graphics.setColor(0xff00a6);
								break;
							case 13:
								graphics.setColor(0xff00a6);
								break;
							case 15:
								graphics.setColor(0xff00a6);
								break;
							case 17:
								graphics.setColor(0xff00a6);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
		}
		return f;
	}

	/** Input of the menu and content screens; up and down move the cursor up to {@code maxIndex}. */
	private void handleInput(int maxIndex) {
		// The key state bits are dropped here; input comes from lastKeyCode.
		getKeyStates();
		int actionCode = 0;
		try {
			// getGameAction throws IllegalArgumentException for a code the device does not know;
			// actionCode then stays 0 and no arrow action runs.
			actionCode = getGameAction(lastKeyCode);
		} catch (Exception e) {
		}
		// Soft keys are checked before the arrows, so a code that is both a soft key and mapped to
		// FIRE counts as confirm or back.
		if (isSelectKey(lastKeyCode, actionCode)) {
			selectOption();
		} else if (isBackKey(lastKeyCode, actionCode)) {
			needsRedraw = true;
			switch (screenState) {
				// Back from the play menu returns to the profile choice list.
				case 2:
					selection = 0;
					screenState = 8;
					break;
				case 4:
					// Going from the profile menu back to the main menu restarts the menu tune
					// when sound is on.
					if (soundEnabled) {
						soundIndex = 1;
						playMusic();
					}
					selection = 0;
					sceneLayers.remove(GameResources.messagePanel);
					profileExists = false;
					screenState = 1;
					break;
				case 5:
					// Back from a text page depends on the mode: the play menu pages return to the
					// play menu or to the category list, the topic page to its list, and the level
					// page to the profile list. Mode 5 has no back action.
					switch (subState) {
						case 1:
							selection = 0;
							screenState = 2;
							break;
						case 2:
							selection = chosenCategory;
							listMode = 1;
							screenState = 3;
							break;
						case 3:
							dialogLayers.remove(GameResources.topicImage);
							// The offset is cleared first so sliderPosition returns the top slider
							// position. The list's own scroll is then restored from savedScroll.
							scrollOffset = 0;
							sliderY = sliderPosition(lineCount, scrollOffset);
							scrollOffset = savedScroll;
							// Inverse of the topic number built in confirmSelection, item +
							// (category + 1) * 10: topic 23 in category 1 gives row 3.
							selection = currentTopic - (contentSet + 1) * 10;
							// Page switching while browsing overwrites currentTopic with page
							// numbers, so the browsed topic's row is set directly: row 0 in
							// category 0, row 2 (topic 42) in category 3.
							if (pageBrowsing && contentSet == 0) {
								selection = 0;
							}
							if (pageBrowsing && contentSet == 3) {
								selection = 2;
							}
							// Category 2 opens its page straight from the category list, so back
							// returns there; the other categories return to their topic list.
							if (contentSet != 2) {
								currentTopic = contentSet;
								listMode = 2;
							} else {
								listMode = 1;
							}
							pageBrowsing = false;
							screenState = 3;
							break;
						case 4:
							selection = 0;
							screenState = 8;
							break;
					}
					break;
				case 7:
					// Back from the delete list lands on the profile menu with its third row,
					// delete, highlighted, and cancels any pending deletion.
					selection = 2;
					confirmPending = false;
					sceneLayers.remove(GameResources.messagePanel);
					screenState = 4;
					break;
				case 8:
					selection = 0;
					sceneLayers.remove(GameResources.messagePanel);
					screenState = 4;
					break;
				case 9:
					// Back from the game menu highlights the game menu's own row on the play menu.
					selection = 1;
					screenState = 2;
					break;
				case 10:
					// Back from the question overview leaves the run for the level table.
					screenState = 23;
					break;
				case 14:
					screenState = 9;
					break;
				case 18:
					// Back from the sound and information menus highlights their rows, 1 and 2, on
					// the main menu.
					selection = 1;
					if (soundEnabled) {
						soundIndex = 1;
						playMusic();
					}
					screenState = 1;
					break;
				case 19:
					selection = 2;
					if (soundEnabled) {
						soundIndex = 1;
						playMusic();
					}
					screenState = 1;
					break;
				case 20:
					selection = 0;
					screenState = 19;
					break;
				case 21:
					selection = 1;
					screenState = 19;
					break;
				case 23:
					selection = 0;
					screenState = 9;
					break;
			}
			lastKeyCode = -586;
		} else {
			switch (actionCode) {
				case UP:
					switch (screenState) {
						// On a question the cursor stops at the first answer instead of wrapping,
						// and each move restarts tune 2.
						case 11:
							if (soundEnabled) {
								try {
									sound.stop();
								} catch (Exception e) { }
								soundIndex = 2;
								playMusic();
							}
							selection--;
							if (selection == -1) {
								selection = selection + 1;
							}
							break;
						case 21:
							if (scrollOffset > 0) {
								scrollOffset--;
							}
							break;
						default:
							// Other screens wrap: up from row 0 goes to maxIndex.
							selection--;
							if (selection == -1) {
								selection = maxIndex;
							}
							break;
					}
					needsRedraw = true;
					break;
				case LEFT:
					// On a question, left shows the text and right shows the image; only category
					// 2 makes use of this.
					if (screenState == 11) {
						questionImageShown = false;
						needsRedraw = true;
					}
					// Pages run from 1 to browsePageCount and wrap, so left from page 1 goes to
					// the last page. The text starts again at its top.
					if (pageBrowsing) {
						needsRedraw = true;
						scrollOffset = 0;
						browsePage--;
						if (browsePage <= 0) {
							browsePage = browsePageCount;
						}
					}
					// When browsing picturedPages pages outside category 0, each page gets its own
					// picture and topic number. Category 0 keeps one picture.
					if (needsRedraw && browsePageCount == picturedPages && contentSet != 0) {
						dialogLayers.remove(GameResources.topicImage);
						switch (browsePage) {
							case 1:
								currentTopic = 42;
								topicImageNumber = 42;
								loadTopicImage();
								break;
							case 2:
								currentTopic = 21;
								topicImageNumber = 21;
								loadTopicImage();
								break;
							case 3:
								currentTopic = 22;
								topicImageNumber = 22;
								loadTopicImage();
								break;
							case 4:
								currentTopic = 32;
								topicImageNumber = 32;
								loadTopicImage();
								break;
						}
					}
					break;
				// Right mirrors left: it shows the question image, or moves to the next page and
				// wraps after the last one.
				case RIGHT:
					if (screenState == 11) {
						questionImageShown = true;
						needsRedraw = true;
					}
					if (pageBrowsing) {
						needsRedraw = true;
						scrollOffset = 0;
						browsePage++;
						if (browsePage > browsePageCount) {
							browsePage = 1;
						}
					}
					// Same topic and picture table as for the left key, so both keys keep the page
					// and its picture matched.
					if (needsRedraw && browsePageCount == picturedPages && contentSet != 0) {
						dialogLayers.remove(GameResources.topicImage);
						switch (browsePage) {
							case 1:
								currentTopic = 42;
								topicImageNumber = 42;
								loadTopicImage();
								break;
							case 2:
								currentTopic = 21;
								topicImageNumber = 21;
								loadTopicImage();
								break;
							case 3:
								currentTopic = 22;
								topicImageNumber = 22;
								loadTopicImage();
								break;
							case 4:
								currentTopic = 32;
								topicImageNumber = 32;
								loadTopicImage();
								break;
						}
					}
					break;
				case DOWN:
					switch (screenState) {
						case 11:
							if (soundEnabled) {
								try {
									sound.stop();
								} catch (Exception e) { }
								soundIndex = 2;
								playMusic();
							}
							selection++;
							// On a question the cursor stops at the last answer, maxIndex 2.
							if (selection == maxIndex + 1) {
								selection = selection - 1;
							}
							break;
						case 21:
							// The seven-line window may start at most at lineCount - 7, so the
							// last line ends up in the bottom row.
							if (scrollOffset >= 0 && scrollOffset < lineCount - 7) {
								scrollOffset++;
							}
							break;
						default:
							selection++;
							// Other screens wrap: down from maxIndex returns to row 0.
							if (selection == maxIndex + 1) {
								selection = 0;
							}
							break;
					}
					needsRedraw = true;
					break;
				case FIRE:
					// The FIRE action confirms, just like the confirm soft key.
					selectOption();
					break;
			}
		}
		// Marks the press as handled so the next frame does not act on it again.
		lastKeyCode = -587;
	}

	/** Confirm handler of the screens driven by {@link #handleInput(int)}. */
	private void selectOption() {
		needsRedraw = true;
		scrollOffset = 0;
		switch (screenState) {
			case 1:
				// The menu tune stops when a main menu row is chosen.
				if (soundEnabled) {
					try {
						sound.stop();
					} catch (Exception e) { }
				}
				// Main menu rows: 0 profiles, 1 sound, 2 information, 3 exit.
				switch (selection) {
					case 0:
						screenState = 4;
						break;
					case 1:
						screenState = 18;
						break;
					case 2:
						screenState = 19;
						break;
					case 3:
						exitRequested = true;
						break;
				}
				break;
			case 2:
				switch (selection) {
					// Row 0 opens the first play menu page; row 1 opens the game menu.
					case 0:
						subState = 1;
						screenState = 5;
						break;
					case 1:
						screenState = 9;
						break;
				}
				break;
			case 4:
				sceneLayers.remove(GameResources.messagePanel);
				// Profile menu rows: 0 chooses a profile, 1 creates one, 2 deletes one.
				switch (selection) {
					case 0:
						confirmPending = false;
						screenState = 8;
						break;
					case 1:
						// A new profile starts with an empty name: nameCursor -1, an empty display
						// buffer, and typingName true so the input box shows.
						profileExists = false;
						typingName = true;
						GameResources.typedName = "";
						GameResources.nameCursor = -1;
						GameResources.displayBuffer.setLength(0);
						screenState = 6;
						break;
					case 2:
						confirmPending = false;
						screenState = 7;
						break;
				}
				break;
			case 5:
				// Topic pages (subState 3) have no confirm action; the common reset above still
				// redraws the page and returns its text to the top.
				switch (subState) {
					case 1:
						listMode = 1;
						screenState = 3;
						break;
					case 2:
						listMode = 2;
						screenState = 3;
						break;
					case 4:
						// The first level page, code 50, leads once to the page of code 51, and
						// lastScreenState -1 forces that file to load. Other codes go on to the
						// play menu.
						if (levelCode == 50) {
							lastScreenState = -1;
							levelCode = 51;
							screenState = 5;
						} else {
							screenState = 2;
						}
						break;
					case 5:
						screenState = 2;
						break;
				}
				break;
			case 7:
				sceneLayers.remove(GameResources.messagePanel);
				// actionEnabled is false while the list shows only its empty-store message, so
				// confirm does nothing then.
				if (GameResources.actionEnabled) {
					if (confirmPending) {
						// Deleting takes two confirms. The first stores the highlighted profile
						// and asks; the second removes its two records, at indices 2n and 2n + 1
						// counted from the start, or from the end when the list is read backwards.
						int pairStart = nameLast ? profileStore.recordCount - 2 - savedSelection * 2 : savedSelection * 2;
						// With nameLast, 8 records and profile 1 selected, the pair starts at 8 -
						// 2 - 1 * 2 = 4; reading forwards, profile 1 starts at 2.
						profileStore.delete(pairStart);
						profileStore.delete(pairStart + 1);
						// A negative index matches no record, so the saveProfile call below writes
						// every remaining record back unchanged.
						GameResources.scoreRecordIndex = -5521;
						saveProfile();
						confirmPending = false;
					} else {
						// The first confirm remembers the row and asks; drawProfileList shows the
						// question while confirmPending is set.
						savedSelection = selection;
						confirmPending = true;
					}
				}
				break;
			case 8:
				sceneLayers.remove(GameResources.messagePanel);
				// actionEnabled is set only once a profile is listed, so an empty list cannot open
				// the level page.
				if (GameResources.actionEnabled) {
					subState = 4;
					screenState = 5;
				}
				break;
			case 9:
				switch (selection) {
					case 0:
						screenState = 23;
						break;
					case 1:
						screenState = 14;
						break;
				}
				break;
			case 10:
				// Confirm on the overview starts the question.
				screenState = 11;
				break;
			case 11:
				// rightAnswer is the 1-based number of the right answer, while the cursor is
				// 0-based. A timeout never reaches this point; drawQuestionPage takes its 5 points
				// and goes to state 12 directly.
				if (selection + 1 == rightAnswer) {
					GameResources.runRightAnswers++;
					// A right answer scores the seconds left plus 5: answering with 7 seconds left
					// adds 12.
					GameResources.totalScore += countdown;
					GameResources.totalScore += 5;
					lastAnswerRight = true;
					if (soundEnabled) {
						try {
							sound.stop();
						} catch (Exception e) { }
						soundIndex = 3;
						playMusic();
					}
					// Right answers are counted per category: questionCategory 1, 2, 3 feed
					// rightAnswersA, rightAnswersB, rightAnswersC.
					switch (GameResources.questionCategory) {
						case 1:
							GameResources.rightAnswersA++;
							break;
						case 2:
							GameResources.rightAnswersB++;
							break;
						case 3:
							GameResources.rightAnswersC++;
							break;
					}
				} else {
					// A wrong answer costs 5 points, the same as a timeout.
					GameResources.totalScore -= 5;
					lastAnswerRight = false;
					if (soundEnabled) {
						try {
							sound.stop();
						} catch (Exception e) { }
						soundIndex = 4;
						playMusic();
					}
				}
				screenState = 12;
				break;
			case 12:
				sceneLayers.remove(GameResources.selectorArrow);
				// Moves to the next category, which drawQuestionOverview wraps back to 1 after 3,
				// and to the next question number.
				GameResources.questionCategory++;
				GameResources.questionInRun++;
				// The points screen follows every answer.
				screenState = 13;
				break;
			case 13:
				if (runEnded) {
					runEnded = false;
					// The level rises only after a passed run that also saved a new level record;
					// level 54 stays.
					switch (levelCode) {
						case 51:
							if (levelPassed && levelSaved) levelCode++;
							break;
						case 52:
							if (levelPassed && levelSaved) levelCode++;
							break;
						case 53:
							if (levelPassed && levelSaved) levelCode++;
							break;
					}
					// Cleared so the next run must save its own record before the level can rise
					// again.
					levelSaved = false;
					if (!levelPassed) {
						// 55 is the page shown after a failed run. Passed runs get their
						// resultPage in drawPointsScreen.
						resultPage = 55;
					}
					subState = 5;
					screenState = 5;
				} else {
					// Within a run, the next question overview follows.
					screenState = 10;
				}
				break;
			case 14:
				// Statistics rows: 0 the score list, 1 the points chart, 2 the answers chart.
				switch (selection) {
					case 0:
						screenState = 17;
						break;
					case 1:
						// Resets the line chart animation: chartFrame counts up from 0, and each
						// label limit starts at the first index of its group, 0, 6 and 10.
						GameResources.yLabelCount = 0;
						GameResources.xLabelLimit = 6;
						GameResources.pointLimit = 10;
						dataShown = false;
						labelsShown = false;
						chartDrawn = false;
						GameResources.chartFrame = 0;
						screenState = 15;
						break;
					case 2:
						GameResources.yLabelCount = 0;
						GameResources.xLabelLimit = 6;
						dataShown = false;
						labelsShown = false;
						chartDrawn = false;
						GameResources.chartFrame = 0;
						// The bar chart starts with empty bars and divisor 2 for each, so every
						// bar first reaches half height and then its full height.
						GameResources.barHeightA = 0;
						GameResources.barHeightB = 0;
						GameResources.barHeightC = 0;
						GameResources.divisorA = 2;
						GameResources.divisorB = 2;
						GameResources.divisorC = 2;
						screenState = 16;
						break;
				}
				break;
			case 15:
				// Leaving a chart takes its layers out, so they do not show on other screens.
				sceneLayers.remove(GameResources.chartBackground);
				hudLayers.remove(GameResources.point);
				screenState = 14;
				break;
			case 16:
				sceneLayers.remove(GameResources.chartBackground);
				hudLayers.remove(GameResources.bar01);
				hudLayers.remove(GameResources.bar02);
				hudLayers.remove(GameResources.bar03);
				screenState = 14;
				break;
			case 17:
				screenState = 14;
				break;
			case 18:
				switch (selection) {
					// Sound menu rows: 0 turns music on and 1 turns it off; with music on, the
					// menu tune restarts.
					case 0:
						soundEnabled = true;
						break;
					case 1:
						soundEnabled = false;
						break;
				}
				if (soundEnabled) {
					soundIndex = 1;
					playMusic();
				}
				screenState = 1;
				break;
			case 19:
				switch (selection) {
					case 0:
						screenState = 20;
						break;
					case 1:
						screenState = 21;
						break;
					case 2:
						screenState = 22;
						break;
				}
				break;
			case 23:
				// Starts a run of ten questions at question 1 with no right answers and empty
				// used-question indices for all three categories. The level of the run is the row
				// highlighted on this screen.
				GameResources.questionInRun = 1;
				GameResources.runRightAnswers = 0;
				// The slot indices restart, while slotsA to slotsC keep their numbers until a
				// finished run clears them in drawPointsScreen.
				GameResources.slotIndexA = 0;
				GameResources.slotIndexB = 0;
				GameResources.slotIndexC = 0;
				screenState = 10;
				break;
		}
		lastKeyCode = -586;
		// Every confirm leaves the cursor on row 0 of the next screen.
		selection = 0;
	}

	/**
	 * Input of the topic list (state 3). Up and down move within the list,
	 * left and right switch between the two columns.
	 */
	private void handleListInput(int maxIndex) {
		getKeyStates();
		int actionCode = 0;
		try {
			actionCode = getGameAction(lastKeyCode);
		} catch (Exception e) {
		}
		if (isSelectKey(lastKeyCode, actionCode)) {
			confirmSelection();
		} else if (isBackKey(lastKeyCode, actionCode)) {
			needsRedraw = true;
			// Back puts the cursor on the category being left, since contentSet is the category
			// number and also its row on the category list.
			selection = contentSet;
			scrollOffset = 0;
			switch (listMode) {
				case 1:
					// This restores the profile name. Loading a text file overwrites playerName
					// with the text before its first '@', while chosenName keeps the name chosen
					// on the profile list.
					playerName = chosenName;
					subState = 1;
					screenState = 2;
					break;
				case 2:
					listMode = 1;
					screenState = 3;
					break;
			}
			lastKeyCode = -586;
		} else {
			switch (actionCode) {
				case UP:
					needsRedraw = true;
					selection--;
					if (contentSet == 1) {
						// In the scrolled list, up stops at row 0. Within the first six rows the
						// window stays at the top; below them it scrolls up together with the
						// cursor.
						if (selection < 0) {
							selection = selection + 1;
						} else if (selection < 6) {
							scrollOffset = 0;
						} else {
							scrollOffset--;
						}
					} else if (rightColumnUsed) {
						// With a real right column, up from row 0 wraps to the last entry;
						// otherwise it wraps to the last left row.
						if (selection == -1) {
							selection = maxIndex;
						}
					} else if (selection == -1) {
						selection = leftColumnRows - 1;
					}
					break;
				case LEFT:
					needsRedraw = true;
					// From the right column, left moves to the same row on the left: with 4 left
					// rows, entry 5 goes to entry 1.
					if (selection > leftColumnRows - 1) {
						selection -= leftColumnRows;
					}
					break;
				case RIGHT:
					needsRedraw = true;
					// From a left row, right moves across only if that entry exists: with 7
					// entries and 4 left rows, entry 3 stays put, since 3 + 4 = 7 is past maxIndex
					// 6.
					if (selection >= 0 && selection < leftColumnRows) {
						if (selection + leftColumnRows <= maxIndex && rightColumnUsed) {
							selection += leftColumnRows;
						}
					}
					break;
				case DOWN:
					needsRedraw = true;
					selection++;
					// In the scrolled list the cursor stops at leftColumnRows - 1. From row 6 on,
					// each step down scrolls the window by one row.
					if (contentSet == 1) {
						if (selection > leftColumnRows - 1) {
							selection--;
						} else if (selection >= 6) {
							scrollOffset++;
						}
					} else if (rightColumnUsed) {
						// With a real right column, down from the last entry wraps to 0; otherwise
						// the wrap happens at the last left row.
						if (selection == maxIndex + 1) {
							selection = 0;
						}
					} else if (selection == leftColumnRows) {
						selection = 0;
					}
					break;
				case FIRE:
					confirmSelection();
					break;
			}
		}
		lastKeyCode = -522;
	}

	/**
	 * Enter handler for {@link #handleListInput(int)}. Mode 1 opens the
	 * topics of the chosen category (category 2 opens its page directly);
	 * mode 2 opens the chosen topic page.
	 */
	private void confirmSelection() {
		needsRedraw = true;
		switch (listMode) {
			case 1:
				scrollOffset = 0;
				chosenCategory = selection;
				if (selection != 2) {
					subState = 2;
				} else {
					dialogLayers.remove(GameResources.topicImage);
					GameResources.topicImage.setVisible(false);
					pageBrowsing = false;
					browsePage = -1;
					contentSet = 2;
					// (2 + 1) * 10 = 30, the first topic number of category 2.
					currentTopic = (contentSet + 1) * 10;
					scrollOffset = 0;
					topicImageNumber = 39;
					loadTopicImage();
					layoutForPage();
					subState = 3;
				}
				screenState = 5;
				selection = 0;
				break;
			case 2:
				// Row 4 of category 1 gives 4 + 20 = 24, which is also the picture number.
				currentTopic = selection + (contentSet + 1) * 10;
				topicImageNumber = currentTopic;
				loadTopicImage();
				layoutForPage();
				// Topic 10 pages through a count that grows with the level, starting on page 1: 4
				// pages at code 51, 6 at 52 and 8 otherwise. Topic 42 pages through four pictured
				// pages, starting at 0. Other topics do not browse.
				switch (topicImageNumber) {
					case 10:
						browsePage = 1;
						pageBrowsing = true;
						switch (levelCode) {
							case 51:
								browsePageCount = 4;
								break;
							case 52:
								browsePageCount = 6;
								break;
							default:
								browsePageCount = 8;
								break;
						}
						break;
					case 42:
						browsePage = 0;
						pageBrowsing = true;
						browsePageCount = 4;
						break;
					default:
						browsePage = 0;
						pageBrowsing = false;
						break;
				}
				// Locked topics stop here and stay on the list.
				openTopic();
				break;
		}
		lastKeyCode = -586;
	}

	// --- State 6: profile name entry (multi-tap keypad) ---
	private void drawNameEntry() {
		// Paints the whole screen on every frame, with no needsRedraw gate, because the typed name
		// can change between frames.
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int y = 152;
		int rowY = 142;
		// Row spacing of the gender choice.
		ValueTable.spacingConst = 18;
		contentSet = 0;
		currentTopic = GameResources.topicProfileOptions;
		if (lastScreenState != screenState) {
			lastScreenState = screenState;
			// genderLabels holds the two gender suffixes appended to stored names; the profile
			// lists use the same file to split names from their suffixes.
			GameResources.genderLabels = loadTexts();
		}
		drawPanelBackground();
		sceneLayers.remove(GameResources.selectorArrow);
		dialogLayers.remove(GameResources.arrowRight);
		dialogLayers.remove(GameResources.arrowLeft);
		dialogLayers.remove(GameResources.scrollSlider);
		dialogLayers.remove(GameResources.scrollBarCoords);
		dialogLayers.remove(GameResources.panel01Coords);
		dialogLayers.remove(GameResources.backgroundImagesCoords);
		dialogLayers.remove(GameResources.topicImage);
		dialogLayers.append(GameResources.characterFooter);
		GameResources.characterFooter.setPosition(getWidth() / 2 - GameResources.characterFooter.getWidth() / 2, 0);
		GameResources.characterFooter.setVisible(true);
		dialogLayers.append(GameResources.characterIcon);
		GameResources.characterIcon.setPosition(2, 76);
		dialogLayers.append(GameResources.panel02Coords);
		GameResources.panel02Coords.setPosition(3, 102);
		dialogLayers.append(GameResources.rightButtonOff);
		GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
		dialogLayers.append(GameResources.leftButtonOff);
		GameResources.leftButtonOff.setPosition(5, getHeight() - 25);
		dialogLayers.remove(GameResources.selectorArrow);
		sceneLayers.remove(GameResources.selectorArrow);
		dialogLayers.paint(graphics, 0, 0);
		graphics.setFont(font);
		// Reloads the records so recordCount is current for the checks below.
		profileStore.load();
		// The form shows while the store holds at most maxProfileRecords records and the name is
		// not a duplicate. Otherwise a message replaces it, and actionEnabled false makes confirm
		// return to the profile menu.
		if (profileStore.recordCount <= GameResources.maxProfileRecords && !profileExists) {
			GameResources.actionEnabled = true;
			graphics.setColor(0xffff00);
			graphics.drawString(GameResources.helpTexts[3], 48, 117, Graphics.BASELINE | Graphics.LEFT);
			// Once a name is entered, typingName is false, and the two gender rows with the
			// selector arrow replace the input box.
			if (!typingName) {
				for (byte i = 0; i < 2; i++) {
					if (i == selection) {
						GameResources.selectorArrow.setPosition(37, rowY);
						GameResources.selectorArrow.paint(graphics);
					}
					rowY += ValueTable.spacingConst;
				}
				for (byte i = 0; i < 2; i++) {
					graphics.setColor(i == selection ? 0xffffff : 0x10d0d2);
					graphics.drawString(GameResources.genderLabels[i], 55, y, Graphics.BASELINE | Graphics.LEFT);
					y += ValueTable.spacingConst;
				}
				graphics.setColor(0x10d0d2);
				graphics.drawString(GameResources.helpTexts[5], 48, 134, Graphics.BASELINE | Graphics.LEFT);
				// Two rows, so the cursor wraps between 0 and 1.
				handleGenderInput(1);
			} else {
				graphics.setColor(0x10d0d2);
				graphics.drawString(GameResources.helpTexts[4], 48, 134, Graphics.BASELINE | Graphics.LEFT);
				graphics.setColor(0xffffff);
				graphics.drawString(GameResources.typedName, 48, 157, Graphics.BASELINE | Graphics.LEFT);
				graphics.setColor(0);
				graphics.drawRoundRect(45, 140, 100, 20, 3, 3);
				// Typed digits reach handleKeyEntry through lastKeyCode on the frame after
				// keyPressed stores them.
				handleKeyEntry(lastKeyCode, false);
			}
		} else {
			GameResources.actionEnabled = false;
			sceneLayers.append(GameResources.messagePanel);
			GameResources.messagePanel.setPosition(5, 53);
			sceneLayers.paint(graphics, 0, 0);
			graphics.setColor(0xffff00);
			// profileExists chooses between the duplicate message and helpTexts 6, the message for
			// a full store.
			graphics.drawString(profileExists ? "PROFILE ALREADY EXISTS" : GameResources.helpTexts[6], 25, 100, Graphics.BASELINE | Graphics.LEFT);
			handleKeyEntry(lastKeyCode, false);
		}
		graphics.setColor(0xffffff);
		graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
		graphics.drawString(GameResources.helpTexts[1], 38, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
	}

	// --- States 7, 8: profile list (delete / choose profile) ---
	private void drawProfileList() {
		// Serves the delete list (7) and the choose list (8). The highlighted row is loaded as the
		// active profile while it is drawn, so moving the cursor switches name, level and scores
		// without a confirm.
		if (needsRedraw) {
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			int y = 73;
			contentSet = 0;
			String[] profileData = profileStore.load();
			currentTopic = GameResources.topicProfileOptions;
			if (lastScreenState != screenState) {
				lastScreenState = screenState;
				GameResources.genderLabels = loadTexts();
			}
			sceneLayers.remove(GameResources.userLevelIcon);
			sceneLayers.remove(GameResources.messagePanel);
			hudLayers.append(GameResources.characterIcon);
			GameResources.characterIcon.setPosition(2, 0);
			GameResources.characterIcon.nextFrame();
			hudLayers.append(GameResources.panel03);
			GameResources.panel03.setPosition(3, 19);
			hudLayers.append(GameResources.rightButtonOff);
			GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
			// Without profiles there is nothing to confirm, so the right button and its caption
			// are left out.
			if (profileStore.recordCount <= GameResources.emptyProfileRecords) {
				hudLayers.remove(GameResources.rightButtonOff);
			}
			hudLayers.append(GameResources.leftButtonOff);
			GameResources.leftButtonOff.setPosition(5, getHeight() - 25);
			hudLayers.paint(graphics, 0, 0);
			graphics.setFont(font);
			graphics.setColor(0xffffff);
			if (profileStore.recordCount > GameResources.emptyProfileRecords) {
				graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			}
			graphics.drawString(GameResources.helpTexts[1], 38, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			int profileIndex = 0;
			if (profileStore.recordCount <= GameResources.emptyProfileRecords || confirmPending) {
				sceneLayers.remove(GameResources.userLevelIcon);
				sceneLayers.append(GameResources.messagePanel);
				GameResources.messagePanel.setPosition(5, 53);
				sceneLayers.paint(graphics, 0, 0);
				graphics.setColor(0xffff00);
				if (confirmPending) {
					GameResources.actionEnabled = true;
					// playerName still names the profile highlighted at the first confirm, since
					// the rows are not drawn while confirmPending is set.
					drawWrappedString("Are you sure you want to delete " + playerName + " ?", 100, 25, 17, true);
				} else {
					GameResources.actionEnabled = false;
					graphics.drawString(GameResources.helpTexts[7], 25, 100, Graphics.BASELINE | Graphics.LEFT);
				}
			} else {
				// Storage order is found from the first two records. If record 0 ends with a
				// gender label, names come first in each pair; if only record 1 does, score
				// records come first and the list is read from the end, two records at a time.
				if (profileData[0].endsWith(GameResources.genderLabels[1])) {
					nameLast = false;
				} else if (profileData[0].endsWith(GameResources.genderLabels[0])) {
					nameLast = false;
				} else if (profileData[1].endsWith(GameResources.genderLabels[1]) || profileData[1].endsWith(GameResources.genderLabels[0])) {
					nameLast = true;
				}
				if (!nameLast) {
					// Names sit at even indices here, each followed by its score record.
					for (int i = 0; i < profileStore.recordCount; i += 2) {
						if (profileIndex == selection) {
							graphics.setColor(0xffffff);
							if (profileData[i].endsWith(GameResources.genderLabels[1])) {
								// The name without its gender suffix goes in the first column, and
								// the suffix goes in a second column at x 100.
								graphics.drawString(profileData[i].substring(0, profileData[i].length() - GameResources.genderLabels[1].length()), 30, y, Graphics.BASELINE | Graphics.LEFT);
								playerName = profileData[i].substring(0, profileData[i].length() - GameResources.genderLabels[1].length());
								// scoreRecordIndex is the index of the selected profile's score
								// record: the entry after the name when reading forwards, the one
								// before it when reading backwards.
								GameResources.scoreRecordIndex = i + 1;
								GameResources.scoreRecord = profileData[GameResources.scoreRecordIndex];
								// Score record layout by character: 0 the level; 1-2, 3-4 and 5-6
								// the right answers of categories 1 to 3; 7-9 the total score;
								// then three digits each for the points of levels 1 to 4, at
								// 10-12, 13-15, 16-18 and 19-21.
								GameResources.playerLevel = Integer.parseInt(GameResources.scoreRecord.substring(0, 1));
								GameResources.rightAnswersA = Integer.parseInt(GameResources.scoreRecord.substring(1, 3));
								GameResources.rightAnswersB = Integer.parseInt(GameResources.scoreRecord.substring(3, 5));
								GameResources.rightAnswersC = Integer.parseInt(GameResources.scoreRecord.substring(5, 7));
								GameResources.totalScore = Integer.parseInt(GameResources.scoreRecord.substring(7, 10));
								GameResources.levelPoints1 = Integer.parseInt(GameResources.scoreRecord.substring(10, 13));
								GameResources.levelPoints2 = Integer.parseInt(GameResources.scoreRecord.substring(13, 16));
								GameResources.levelPoints3 = Integer.parseInt(GameResources.scoreRecord.substring(16, 19));
								GameResources.levelPoints4 = Integer.parseInt(GameResources.scoreRecord.substring(19, 22));
								graphics.drawString(profileData[i].substring(profileData[i].length() - GameResources.genderLabels[1].length(), profileData[i].length()), 100, y, Graphics.BASELINE | Graphics.LEFT);
							} else if (profileData[i].endsWith(GameResources.genderLabels[0])) {
								graphics.drawString(profileData[i].substring(0, profileData[i].length() - GameResources.genderLabels[0].length()), 30, y, Graphics.BASELINE | Graphics.LEFT);
								playerName = profileData[i].substring(0, profileData[i].length() - GameResources.genderLabels[0].length());
								GameResources.scoreRecordIndex = i + 1;
								GameResources.scoreRecord = profileData[GameResources.scoreRecordIndex];
								GameResources.playerLevel = Integer.parseInt(GameResources.scoreRecord.substring(0, 1));
								GameResources.rightAnswersA = Integer.parseInt(GameResources.scoreRecord.substring(1, 3));
								GameResources.rightAnswersB = Integer.parseInt(GameResources.scoreRecord.substring(3, 5));
								GameResources.rightAnswersC = Integer.parseInt(GameResources.scoreRecord.substring(5, 7));
								GameResources.totalScore = Integer.parseInt(GameResources.scoreRecord.substring(7, 10));
								GameResources.levelPoints1 = Integer.parseInt(GameResources.scoreRecord.substring(10, 13));
								GameResources.levelPoints2 = Integer.parseInt(GameResources.scoreRecord.substring(13, 16));
								GameResources.levelPoints3 = Integer.parseInt(GameResources.scoreRecord.substring(16, 19));
								GameResources.levelPoints4 = Integer.parseInt(GameResources.scoreRecord.substring(19, 22));
								graphics.drawString(profileData[i].substring(profileData[i].length() - GameResources.genderLabels[0].length(), profileData[i].length()), 100, y, Graphics.BASELINE | Graphics.LEFT);
							}
						} else {
							graphics.setColor(0x10d0d2);
							if (profileData[i].endsWith(GameResources.genderLabels[1])) {
								graphics.drawString(profileData[i].substring(0, profileData[i].length() - GameResources.genderLabels[1].length()), 30, y, Graphics.BASELINE | Graphics.LEFT);
								graphics.drawString(profileData[i].substring(profileData[i].length() - GameResources.genderLabels[1].length(), profileData[i].length()), 100, y, Graphics.BASELINE | Graphics.LEFT);
							} else if (profileData[i].endsWith(GameResources.genderLabels[0])) {
								graphics.drawString(profileData[i].substring(0, profileData[i].length() - GameResources.genderLabels[0].length()), 30, y, Graphics.BASELINE | Graphics.LEFT);
								graphics.drawString(profileData[i].substring(profileData[i].length() - GameResources.genderLabels[0].length(), profileData[i].length()), 100, y, Graphics.BASELINE | Graphics.LEFT);
							}
						}
						y += 17;
						profileIndex++;
					}
				} else {
					// Reading backwards, names sit at odd indices counted from the end, and each
					// score record is the entry before its name.
					for (int j = profileStore.recordCount - 1; j >= 0; j -= 2) {
						if (profileIndex == selection) {
							graphics.setColor(0xffffff);
							if (profileData[j].endsWith(GameResources.genderLabels[1])) {
								graphics.drawString(profileData[j].substring(0, profileData[j].length() - GameResources.genderLabels[1].length()), 30, y, Graphics.BASELINE | Graphics.LEFT);
								playerName = profileData[j].substring(0, profileData[j].length() - GameResources.genderLabels[1].length());
								GameResources.scoreRecordIndex = j - 1;
								GameResources.scoreRecord = profileData[GameResources.scoreRecordIndex];
								GameResources.playerLevel = Integer.parseInt(GameResources.scoreRecord.substring(0, 1));
								GameResources.rightAnswersA = Integer.parseInt(GameResources.scoreRecord.substring(1, 3));
								GameResources.rightAnswersB = Integer.parseInt(GameResources.scoreRecord.substring(3, 5));
								GameResources.rightAnswersC = Integer.parseInt(GameResources.scoreRecord.substring(5, 7));
								GameResources.totalScore = Integer.parseInt(GameResources.scoreRecord.substring(7, 10));
								GameResources.levelPoints1 = Integer.parseInt(GameResources.scoreRecord.substring(10, 13));
								GameResources.levelPoints2 = Integer.parseInt(GameResources.scoreRecord.substring(13, 16));
								GameResources.levelPoints3 = Integer.parseInt(GameResources.scoreRecord.substring(16, 19));
								GameResources.levelPoints4 = Integer.parseInt(GameResources.scoreRecord.substring(19, 22));
								graphics.drawString(profileData[j].substring(profileData[j].length() - GameResources.genderLabels[1].length(), profileData[j].length()), 100, y, Graphics.BASELINE | Graphics.LEFT);
							} else if (profileData[j].endsWith(GameResources.genderLabels[0])) {
								graphics.drawString(profileData[j].substring(0, profileData[j].length() - GameResources.genderLabels[0].length()), 30, y, Graphics.BASELINE | Graphics.LEFT);
								playerName = profileData[j].substring(0, profileData[j].length() - GameResources.genderLabels[0].length());
								GameResources.scoreRecordIndex = j - 1;
								GameResources.scoreRecord = profileData[GameResources.scoreRecordIndex];
								GameResources.playerLevel = Integer.parseInt(GameResources.scoreRecord.substring(0, 1));
								GameResources.rightAnswersA = Integer.parseInt(GameResources.scoreRecord.substring(1, 3));
								GameResources.rightAnswersB = Integer.parseInt(GameResources.scoreRecord.substring(3, 5));
								GameResources.rightAnswersC = Integer.parseInt(GameResources.scoreRecord.substring(5, 7));
								GameResources.totalScore = Integer.parseInt(GameResources.scoreRecord.substring(7, 10));
								GameResources.levelPoints1 = Integer.parseInt(GameResources.scoreRecord.substring(10, 13));
								GameResources.levelPoints2 = Integer.parseInt(GameResources.scoreRecord.substring(13, 16));
								GameResources.levelPoints3 = Integer.parseInt(GameResources.scoreRecord.substring(16, 19));
								GameResources.levelPoints4 = Integer.parseInt(GameResources.scoreRecord.substring(19, 22));
								graphics.drawString(profileData[j].substring(profileData[j].length() - GameResources.genderLabels[0].length(), profileData[j].length()), 100, y, Graphics.BASELINE | Graphics.LEFT);
							}
						} else {
							graphics.setColor(0x10d0d2);
							if (profileData[j].endsWith(GameResources.genderLabels[1])) {
								graphics.drawString(profileData[j].substring(0, profileData[j].length() - GameResources.genderLabels[1].length()), 30, y, Graphics.BASELINE | Graphics.LEFT);
								graphics.drawString(profileData[j].substring(profileData[j].length() - GameResources.genderLabels[1].length(), profileData[j].length()), 100, y, Graphics.BASELINE | Graphics.LEFT);
							} else if (profileData[j].endsWith(GameResources.genderLabels[0])) {
								graphics.drawString(profileData[j].substring(0, profileData[j].length() - GameResources.genderLabels[0].length()), 30, y, Graphics.BASELINE | Graphics.LEFT);
								graphics.drawString(profileData[j].substring(profileData[j].length() - GameResources.genderLabels[0].length(), profileData[j].length()), 100, y, Graphics.BASELINE | Graphics.LEFT);
							}
						}
						y += 17;
						profileIndex++;
					}
				}
				// Level 1 maps to levelCode 50, 2 to 52 and 3 to 53. Level 4 maps to 54
				// once it has points, otherwise to 49; both 49 and 54 are named Guru.
				switch (GameResources.playerLevel) {
					case 1:
						GameResources.userLevelIcon = new IconSprite("/icono-nivel-usuario.png", 1);
						levelCode = 50;
						sceneLayers.append(GameResources.userLevelIcon);
						GameResources.userLevelIcon.setPosition(175, 2);
						levelName = "Beginner";
						break;
					case 2:
						GameResources.userLevelIcon = new IconSprite("/icono-nivel-usuario.png", 6);
						levelCode = 52;
						sceneLayers.append(GameResources.userLevelIcon);
						GameResources.userLevelIcon.setPosition(175, 2);
						levelName = "Amateur";
						break;
					case 3:
						GameResources.userLevelIcon = new IconSprite("/icono-nivel-usuario.png", 3);
						sceneLayers.append(GameResources.userLevelIcon);
						levelCode = 53;
						GameResources.userLevelIcon.setPosition(175, 2);
						levelName = "Profesional";
						break;
					case 4:
						if (GameResources.levelPoints4 > 0) {
							GameResources.userLevelIcon = new IconSprite("/icono-nivel-usuario.png", 5);
							levelCode = 54;
						} else {
							GameResources.userLevelIcon = new IconSprite("/icono-nivel-usuario.png", 4);
							levelCode = 49;
						}
						levelName = "Guru";
						sceneLayers.append(GameResources.userLevelIcon);
						GameResources.userLevelIcon.setPosition(175, 2);
						break;
				}
				sceneLayers.paint(graphics, 0, 0);
				graphics.setColor(0xff00a6);
				// Kept so the topic list can restore the name after loadTexts overwrites
				// playerName.
				chosenName = playerName;
				graphics.drawString(playerName, 50, 15, Graphics.BASELINE | Graphics.LEFT);
				// A listed profile enables confirm.
				GameResources.actionEnabled = true;
			}
			needsRedraw = false;
			graphics.setColor(0xffff00);
			switch (screenState) {
				case 7:
					// The delete list shows caption 9 as its title; the choose list shows caption
					// 8 as a wrapped hint.
					graphics.drawString(GameResources.helpTexts[9], 130, 37, Graphics.BASELINE | Graphics.HCENTER);
					break;
				case 8:
					drawWrappedString(GameResources.helpTexts[8], 37, 105, 14, false);
					break;
			}
		}
		// One row per record pair: 6 records give rows 0 to 2.
		handleInput(profileStore.recordCount / 2 - 1);
	}

	// --- States 9, 18: game menu and sound menu ---
	private void drawPanelMenu() {
		// Shared by the game menu (9) and the sound menu (18); both list their rows beside the
		// selector arrow.
		if (needsRedraw) {
			contentSet = 0;
			int y = 150;
			int rowY = 135;
			// Showing the game menu clears the right-answer count of any unfinished run.
			GameResources.runRightAnswers = 0;
			if (lastScreenState != screenState) {
				lastScreenState = screenState;
				GameResources.optionLabels = loadTexts();
			}
			drawPanelBackground();
			ValueTable.spacingConst = 15;
			dialogLayers.remove(GameResources.backgroundImagesCoords);
			dialogLayers.remove(GameResources.topicImage);
			dialogLayers.remove(GameResources.arrowRight);
			dialogLayers.remove(GameResources.arrowLeft);
			dialogLayers.remove(GameResources.panel01Coords);
			dialogLayers.remove(GameResources.panel02Coords);
			dialogLayers.remove(GameResources.scrollSlider);
			dialogLayers.remove(GameResources.scrollBarCoords);
			dialogLayers.append(GameResources.selectorArrow);
			// rowY advances for every row and the arrow is placed at the selected one: row 2 puts
			// it at 135 + 2 * 15 = 165.
			for (byte i = 0; i < itemCount; i++) {
				if (i == selection) {
					GameResources.selectorArrow.setPosition(45, rowY);
				}
				rowY += ValueTable.spacingConst;
			}
			dialogLayers.append(GameResources.characterFooter);
			GameResources.characterFooter.setPosition(getWidth() / 2 - GameResources.characterFooter.getWidth() / 2, 0);
			GameResources.characterFooter.setVisible(true);
			dialogLayers.append(GameResources.panel02Coords);
			GameResources.panel02Coords.setPosition(3, 102);
			dialogLayers.append(GameResources.characterIcon);
			GameResources.characterIcon.setPosition(2, 76);
			dialogLayers.append(GameResources.rightButtonOff);
			GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
			dialogLayers.append(GameResources.leftButtonOff);
			GameResources.leftButtonOff.setPosition(5, getHeight() - 25);
			dialogLayers.paint(graphics, 0, 0);
			// Only the game menu shows the player's level icon and name.
			if (screenState == 9) {
				sceneLayers.append(GameResources.userLevelIcon);
				GameResources.userLevelIcon.setPosition(175, 2);
				sceneLayers.paint(graphics, 0, 0);
			}
			for (byte i = 0; i < itemCount; i++) {
				graphics.setColor(i == selection ? 0xffffff : 0x10d0d2);
				graphics.drawString(GameResources.optionLabels[i], 60, y, Graphics.BASELINE | Graphics.LEFT);
				y += ValueTable.spacingConst;
			}
			graphics.setColor(0xffffff);
			graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			graphics.drawString(GameResources.helpTexts[1], 38, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			if (screenState == 9) {
				graphics.setColor(0xff00a6);
				graphics.drawString(playerName, 8, 15, Graphics.BASELINE | Graphics.LEFT);
			}
			needsRedraw = false;
		}
		// Up and down wrap over the rows.
		handleInput(itemCount - 1);
	}

	// --- State 10: overview before the next question ---
	private void drawQuestionOverview() {
		// A full redraw prepares a new question: the countdown goes back to 10 seconds, frameTick
		// restarts, and newQuestion makes drawQuestionPage pick a question.
		if (needsRedraw) {
			lastScreenState = screenState;
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			graphics.setFont(font);
			frameTick = 0;
			countdown = 10;
			newQuestion = true;
			sceneLayers.remove(GameResources.userLevelIcon);
			sceneLayers.remove(GameResources.characterIcon);
			sceneLayers.paint(graphics, 0, 0);
			dialogLayers.remove(GameResources.scrollSlider);
			dialogLayers.remove(GameResources.scrollBarCoords);
			dialogLayers.remove(GameResources.characterFooter);
			dialogLayers.remove(GameResources.menuCharacter);
			dialogLayers.remove(GameResources.backgroundImagesCoords);
			dialogLayers.remove(GameResources.topicImage);
			dialogLayers.remove(GameResources.selectorArrow);
			GameResources.panel01Coords.setVisible(true);
			sceneLayers.append(GameResources.characterIcon);
			GameResources.characterIcon.setPosition(2, 76);
			dialogLayers.append(GameResources.panel01Coords);
			GameResources.panel01Coords.setPosition(3, 18);
			dialogLayers.append(GameResources.panel02Coords);
			GameResources.panel02Coords.setPosition(3, 102);
			dialogLayers.append(GameResources.rightButtonOff);
			GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
			dialogLayers.append(GameResources.leftButtonOff);
			GameResources.leftButtonOff.setPosition(5, getHeight() - 25);
			dialogLayers.paint(graphics, 0, 0);
			// Questions come from /Restexto8/subtema<questionCategory>.txt, one file per category.
			contentSet = 8;
			if (GameResources.questionCategory > 3) {
				GameResources.questionCategory = 1;
			}
			currentTopic = GameResources.questionCategory;
			// The icon reflects the highest level that has points, checked from level 4 down.
			GameResources.userLevelIcon = GameResources.levelPoints4 > 0 ? new IconSprite("/icono-nivel-usuario.png", 5) : GameResources.levelPoints3 > 0 ? new IconSprite("/icono-nivel-usuario.png", 4) : GameResources.levelPoints2 > 0 ? new IconSprite("/icono-nivel-usuario.png", 3) : GameResources.levelPoints1 > 0 ? new IconSprite("/icono-nivel-usuario.png", 6) : new IconSprite("/icono-nivel-usuario.png", 1);
			sceneLayers.append(GameResources.userLevelIcon);
			GameResources.userLevelIcon.setPosition(175, 30);
			sceneLayers.paint(graphics, 0, 0);
			graphics.setColor(0xffffff);
			// The category name comes from helpTexts 12, 13 or 14.
			switch (GameResources.questionCategory) {
				case 1:
					graphics.drawString(GameResources.helpTexts[12], 125, 69, Graphics.BASELINE | Graphics.LEFT);
					break;
				case 2:
					graphics.drawString(GameResources.helpTexts[13], 125, 69, Graphics.BASELINE | Graphics.LEFT);
					break;
				case 3:
					graphics.drawString(GameResources.helpTexts[14], 125, 69, Graphics.BASELINE | Graphics.LEFT);
					break;
			}
			// At the first question the counters are reloaded from the stored score record, so any
			// changes left by an unfinished earlier run are dropped.
			if (GameResources.questionInRun == 1) {
				GameResources.rightAnswersA = Integer.parseInt(GameResources.scoreRecord.substring(1, 3));
				GameResources.rightAnswersB = Integer.parseInt(GameResources.scoreRecord.substring(3, 5));
				GameResources.rightAnswersC = Integer.parseInt(GameResources.scoreRecord.substring(5, 7));
				GameResources.totalScore = Integer.parseInt(GameResources.scoreRecord.substring(7, 10));
			}
			graphics.setColor(0xffff00);
			graphics.drawString(GameResources.helpTexts[15], 10, 39, Graphics.BASELINE | Graphics.LEFT);
			graphics.setColor(0xff00a6);
			graphics.drawString(GameResources.helpTexts[16], 10, 54, Graphics.BASELINE | Graphics.LEFT);
			graphics.setColor(0x10d0d2);
			graphics.drawString(GameResources.helpTexts[17], 10, 69, Graphics.BASELINE | Graphics.LEFT);
			graphics.setColor(0xffffff);
			graphics.drawString(String.valueOf(GameResources.questionInRun), 125, 54, Graphics.BASELINE | Graphics.LEFT);
			// Shows the level, 1 to 4, beside the question number of the run.
			graphics.drawString(String.valueOf(GameResources.playerLevel), 125, 39, Graphics.BASELINE | Graphics.LEFT);
			graphics.setColor(0xffff00);
			drawWrappedString(GameResources.helpTexts[10], 145, 10, 25, true);
			graphics.setColor(0xffffff);
			graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			graphics.drawString(GameResources.helpTexts[1], 38, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			graphics.setColor(0xff00a6);
			graphics.drawString(playerName, 8, 15, Graphics.BASELINE | Graphics.LEFT);
			needsRedraw = false;
		}
		GameResources.characterIcon.nextFrame();
		sceneLayers.paint(graphics, 0, 0);
		// Confirm starts the question; back goes to the level table.
		handleInput(0);
	}

	// --- State 11: multiple-choice question page with timer ---
	private void drawQuestionPage() {
		if (needsRedraw) {
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			String[] wrappedAnswers = new String[10];
			int promptY = 29;
			int promptX = 25;
			int answerX = 15;
			int answerY = 145;
			int cursorX = 0;
			ValueTable.spacingConst = 13;
			boolean clipped = false;
			contentSet = 8;
			int cursorY = 178;
			int promptSpacing = 13;
			// Defaults used when playerLevel is outside 1 to 4.
			int firstId = 1;
			int lastId = 21;
			boolean longAnswerFound = false;
			sceneLayers.remove(GameResources.userLevelIcon);
			if (newQuestion) {
				// Question numbers per player level.
				switch (GameResources.playerLevel) {
					case 1:
						firstId = 1;
						lastId = 5;
						break;
					case 2:
						firstId = 6;
						lastId = 10;
						break;
					case 3:
						firstId = 11;
						lastId = 15;
						break;
					case 4:
						firstId = 16;
						lastId = 20;
						break;
				}
				// playerLevel 1..4 selects questions 1-5, 6-10, 11-15 or 16-20. Any other value
				// leaves the range 1..21.
				int targetId = randomUnique(firstId, lastId);
				// The category's question file is read once per entry into state 11; contentSet 8
				// and currentTopic, the category, choose it.
				if (lastScreenState != screenState) {
					lastScreenState = screenState;
					GameResources.pageTexts = loadTexts();
				}
				questionId = 0;
				// Each question takes four entries: the question and three answers.
				for (int i = 0; i < itemCount; i += 4) {
					// Each question record starts with a header: characters 0-1 are the image
					// number, 2 the right answer, and 3-4 the question number. The question text
					// starts at 6.
					questionId = Integer.parseInt(GameResources.pageTexts[i].substring(3, 5));
					if (questionId == targetId) {
						imageNumber = Integer.parseInt(GameResources.pageTexts[i].substring(0, 2));
						rightAnswer = Integer.parseInt(GameResources.pageTexts[i].substring(2, 3));
						// choices 0 is the question record, and 1 to 3 are its answers.
						for (int line = 0; line < 4; line++) {
							choices[line] = GameResources.pageTexts[i + line];
						}
						break;
					}
				}
				// Later redraws of the same question keep it, so moving the cursor does not pick a
				// new one.
				newQuestion = false;
			}
			dialogLayers.remove(GameResources.leftButtonOff);
			dialogLayers.remove(GameResources.topicImage);
			dialogLayers.remove(GameResources.backgroundImagesCoords);
			GameResources.characterIcon.setPosition(2, 76);
			// currentTopic is the question category here. Category 2 switches between text and
			// image with left and right, category 3 shows its picture beside the text, and
			// category 1 has text only.
			switch (currentTopic) {
				case 2:
					dialogLayers.remove(GameResources.arrowRight);
					dialogLayers.remove(GameResources.arrowLeft);
					if (!questionImageShown) {
						dialogLayers.append(GameResources.arrowRight);
						GameResources.arrowRight.setTransform(Sprite.TRANS_NONE);
						GameResources.arrowRight.setPosition(165, 80);
						// With the text shown, only the right arrow is offered and the picture is
						// not loaded.
						break;
					}
					dialogLayers.append(GameResources.arrowLeft);
					GameResources.arrowLeft.setTransform(Sprite.TRANS_NONE);
					GameResources.arrowLeft.setPosition(165, 80);
					// Question pictures use the image number from the record header.
					topicImageNumber = imageNumber;
					loadTopicImage();
					layoutForPage();
					dialogLayers.append(GameResources.topicImage);
					GameResources.topicImage.setPosition(ValueTable.imageX, ValueTable.imageY);
					dialogLayers.append(GameResources.backgroundImagesCoords);
					GameResources.backgroundImagesCoords.setPosition(70, 20);
					promptX = 210;
					promptY = 210;
					answerY = 145;
					cursorY += 15;
					promptSpacing = 10;
					break;
				case 3:
					topicImageNumber = imageNumber;
					loadTopicImage();
					layoutForPage();
					dialogLayers.append(GameResources.topicImage);
					GameResources.topicImage.setPosition(ValueTable.imageX, ValueTable.imageY);
					GameResources.topicImage.setVisible(true);
					dialogLayers.append(GameResources.backgroundImagesCoords);
					GameResources.backgroundImagesCoords.setPosition(70, 20);
					promptX = 54;
					promptY = 115;
					answerX = 30;
					cursorX = 14;
					break;
			}
			dialogLayers.append(GameResources.panel01Coords);
			GameResources.panel01Coords.setPosition(3, 18);
			GameResources.panel01Coords.setVisible(true);
			dialogLayers.append(GameResources.panel02Coords);
			GameResources.panel02Coords.setPosition(3, 102);
			dialogLayers.append(GameResources.rightButtonOff);
			GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
			dialogLayers.paint(graphics, 0, 0);
			graphics.setColor(0xffff00);
			if (currentTopic == 2) {
				if (!questionImageShown) {
					graphics.drawString("Imag.", 176, 78, Graphics.BASELINE | Graphics.HCENTER);
				} else {
					graphics.drawString("Preg.", 172, 78, Graphics.BASELINE | Graphics.HCENTER);
				}
			}
			graphics.setFont(font);
			graphics.setColor(0xffff00);
			String[] wrappedLines = new String[10];
			// The header is skipped, and the question is wrapped at 26 characters.
			wrappedLines[0] = choices[0].substring(6, choices[0].length());
			wrappedLines = wrapText(wrappedLines, 26, 1);
			for (byte i = 0; i < lineCount; i++) {
				graphics.drawString(wrappedLines[i], promptX, promptY, Graphics.BASELINE | Graphics.LEFT);
				promptY += promptSpacing;
			}
			// If any answer is longer than 23 characters, only the selected answer is drawn,
			// wrapped at 25; otherwise all three are listed, one per row.
			for (byte i = 1; i < 4; i++) {
				if (choices[i].length() > 23) {
					longAnswerFound = true;
				}
			}
			for (byte i = 1; i < 4; i++) {
				if (i == selection + 1) {
					graphics.setColor(0xffffff);
					if (choices[i].length() > 23) {
						wrappedAnswers[0] = choices[i];
						wrappedAnswers = wrapText(wrappedAnswers, 25, 1);
						for (byte j = 0; j < lineCount; j++) {
							graphics.drawString(wrappedAnswers[j].trim(), answerX, answerY, Graphics.BASELINE | Graphics.LEFT);
							answerY += ValueTable.spacingConst;
						}
						// Steps back to the baseline of the answer's last line.
						answerY -= ValueTable.spacingConst;
						if (lineCount > 1) {
							clipped = true;
						}
					} else {
						graphics.drawString(choices[i], answerX, answerY, Graphics.BASELINE | Graphics.LEFT);
					}
					// The arrow sits 12 pixels above the first baseline of the selected answer.
					// For a wrapped answer answerY is on its last line, so lineCount - 1 row steps
					// are taken off.
					cursorY = clipped ? answerY - 12 - ValueTable.spacingConst * (lineCount - 1) : answerY - 12;
					clipped = false;
					sceneLayers.append(GameResources.scrollSlider);
					// The slider next to the answers marks which answer is selected.
					switch (i) {
						case 1:
							GameResources.scrollSlider.setPosition(197, 123);
							break;
						case 2:
							GameResources.scrollSlider.setPosition(197, 140);
							break;
						case 3:
							GameResources.scrollSlider.setPosition(197, 158);
							break;
					}
					sceneLayers.append(GameResources.scrollBarCoords);
					GameResources.scrollBarCoords.setPosition(195, 122);
					if (!longAnswerFound) {
						answerY += ValueTable.spacingConst;
					}
				} else if (!longAnswerFound) {
					// Unselected answers use a dim colour and are drawn only when every answer
					// fits on one row.
					graphics.setColor(0x9a004e);
					graphics.drawString(choices[i], answerX, answerY, Graphics.BASELINE | Graphics.LEFT);
					answerY += ValueTable.spacingConst;
				}
			}
			graphics.setColor(0xffffff);
			graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			sceneLayers.append(GameResources.selectorArrow);
			GameResources.selectorArrow.setPosition(cursorX, cursorY);
			sceneLayers.paint(graphics, 0, 0);
			needsRedraw = false;
		}
		GameResources.characterIcon.nextFrame();
		sceneLayers.paint(graphics, 0, 0);
		// Three answers, rows 0 to 2; up and down stop at the ends.
		handleInput(2);
		frameTick++;
		// Ten frames make one step of the countdown, so a question lasts 100 frames.
		if (frameTick == 10) {
			frameTick = 0;
			countdown--;
		}
		// The header strip is cleared and redrawn on every frame, so the countdown changes without
		// a full redraw.
		graphics.setColor(0x2b3448);
		graphics.fillRect(137, 0, 145, 18);
		graphics.setColor(0xff00a6);
		graphics.drawString(GameResources.helpTexts[18], 143, 15, Graphics.BASELINE | Graphics.LEFT);
		graphics.drawString(String.valueOf(countdown), 175, 15, Graphics.BASELINE | Graphics.LEFT);
		switch (GameResources.questionCategory) {
			case 1:
				graphics.drawString(GameResources.helpTexts[19], 5, 15, Graphics.BASELINE | Graphics.LEFT);
				break;
			case 2:
				graphics.drawString(GameResources.helpTexts[20], 5, 15, Graphics.BASELINE | Graphics.LEFT);
				break;
			case 3:
				graphics.drawString(GameResources.helpTexts[21], 5, 15, Graphics.BASELINE | Graphics.LEFT);
				break;
		}
		if (countdown == 0) {
			// -12 never equals selection + 1, so a timeout always counts as wrong, and
			// drawAnswerResult treats it the same way. Like a wrong answer, it costs 5 points.
			rightAnswer = -12;
			GameResources.totalScore -= 5;
			screenState = 12;
			needsRedraw = true;
		}
	}

	// --- State 15: animated line chart of the points per level ---
	private void drawPointsChart() {
		// Each full redraw is one animation frame. chartFrame counts up while needsRedraw stays
		// set, so the chart advances on every game frame until the check at the end clears it.
		if (needsRedraw) {
			sceneLayers.remove(GameResources.characterIcon);
			sceneLayers.append(GameResources.chartBackground);
			GameResources.chartBackground.setPosition(57, 75);
			GameResources.userLevelIcon.setPosition(175, 2);
			sceneLayers.paint(graphics, 0, 0);
			GameResources.chartFrame++;
			hudLayers.remove(GameResources.selectorArrow);
			hudLayers.remove(GameResources.leftButtonOff);
			hudLayers.append(GameResources.point);
			GameResources.point.setPosition(-7, -7);
			GameResources.characterIcon.setPosition(2, 0);
			graphics.setColor(0xffff00);
			// First the vertical labels, then the horizontal ones, then the points.
			if (GameResources.chartFrame < 7 || labelsShown) {
				// One more vertical label per frame, held at five.
				GameResources.yLabelCount++;
				if (GameResources.yLabelCount == 6) {
					GameResources.yLabelCount--;
				}
				for (byte i = 0; i < GameResources.yLabelCount; i++) {
					switch (i) {
						case 0:
							labelY = 145;
							break;
						case 1:
							labelY = 130;
							break;
						case 2:
							labelY = 115;
							break;
						case 3:
							labelY = 100;
							break;
						case 4:
							labelY = 85;
							break;
					}
					graphics.drawString(GameResources.percentOptions[i], 35, labelY, Graphics.BASELINE | Graphics.HCENTER);
				}
			}
			// From frame 6 the horizontal labels appear one per frame, up to four, and labelsShown
			// keeps the vertical labels drawn after frame 6.
			if (GameResources.chartFrame >= 6 && GameResources.chartFrame <= 10 || dataShown) {
				labelsShown = true;
				GameResources.xLabelLimit++;
				if (GameResources.xLabelLimit == 11) {
					GameResources.xLabelLimit--;
				}
				for (byte i = 6; i < GameResources.xLabelLimit; i++) {
					switch (i) {
						case 6:
							labelX = 65;
							break;
						case 7:
							labelX = 90;
							break;
						case 8:
							labelX = 115;
							break;
						case 9:
							labelX = 140;
							break;
					}
					graphics.drawString(GameResources.stepOptions[i - 6], labelX, 160, Graphics.BASELINE | Graphics.LEFT);
				}
			}
			if (GameResources.chartFrame >= 10 || chartDrawn) {
				dataShown = true;
				// One more point per frame, up to four, at indices 10 to 13.
				GameResources.pointLimit++;
				if (GameResources.pointLimit == 15) {
					GameResources.pointLimit--;
				}
				for (byte i = 10; i < GameResources.pointLimit; i++) {
					int previousX;
					int previousY;
					switch (i) {
						case 10:
							ValueTable.chartY = 158;
							ValueTable.chartX = 65;
							if (GameResources.levelPoints1 > 0) {
								// Points map linearly to height, with 0 to 200 points spanning 84
								// pixels upward from y 149: 100 points give 65 + (84 - 42) = 107.
								ValueTable.chartY = 65 + (84 - GameResources.levelPoints1 * 84 / 200);
								break;
							}
							// Level 1 without points is drawn at 158 - 17 = 141.
							ValueTable.chartY -= 17;
							break;
						case 11:
							previousX = ValueTable.chartX;
							previousY = ValueTable.chartY;
							ValueTable.chartY = 160;
							ValueTable.chartX = 90;
							// Later levels without points sit at 160 - 17 = 143, since chartY is
							// set to 160 just before.
							ValueTable.chartY = GameResources.levelPoints2 > 0 ? 65 + (84 - GameResources.levelPoints2 * 84 / 200) : ValueTable.chartY - 17;
							// Each segment joins the previous point to this one, 4 pixels right of
							// the sprite position.
							graphics.drawLine(previousX + 4, previousY, ValueTable.chartX + 4, ValueTable.chartY);
							break;
						case 12:
							previousX = ValueTable.chartX;
							previousY = ValueTable.chartY;
							ValueTable.chartY = 160;
							ValueTable.chartX = 115;
							ValueTable.chartY = GameResources.levelPoints3 > 0 ? 65 + (84 - GameResources.levelPoints3 * 84 / 200) : ValueTable.chartY - 17;
							graphics.drawLine(previousX + 4, previousY, ValueTable.chartX + 4, ValueTable.chartY);
							break;
						case 13:
							previousX = ValueTable.chartX;
							previousY = ValueTable.chartY;
							ValueTable.chartY = 160;
							ValueTable.chartX = 140;
							ValueTable.chartY = GameResources.levelPoints4 > 0 ? 65 + (84 - GameResources.levelPoints4 * 84 / 200) : ValueTable.chartY - 17;
							graphics.drawLine(previousX + 4, previousY, ValueTable.chartX + 4, ValueTable.chartY);
							break;
					}
					// The point sprite is moved and painted once per point, so a copy stays at
					// each.
					GameResources.point.setPosition(ValueTable.chartX, ValueTable.chartY);
					hudLayers.paint(graphics, 0, 0);
				}
			}
			// After frame 13 the chart is complete. chartFrame is held and redrawing stops, so the
			// last frame stays on screen.
			if (GameResources.chartFrame > 13) {
				chartDrawn = true;
				GameResources.chartFrame--;
				needsRedraw = false;
			}
			GameResources.panel03.setPosition(3, 19);
			GameResources.characterIcon.nextFrame();
			hudLayers.paint(graphics, 0, 0);
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			graphics.setFont(font);
			graphics.drawString(GameResources.helpTexts[22], 20, 160, Graphics.BASELINE | Graphics.LEFT);
			graphics.setColor(0xffffff);
			graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			graphics.setColor(0xffff00);
			graphics.drawString(GameResources.helpTexts[24], 80, 45, Graphics.BASELINE | Graphics.HCENTER);
			graphics.setColor(0xff00a6);
			graphics.drawString(playerName, 50, 15, Graphics.BASELINE | Graphics.LEFT);
		}
		handleInput(0);
	}

	// --- State 16: animated bar chart of the correct answers per category ---
	private void drawAnswersChart() {
		if (needsRedraw) {
			sceneLayers.remove(GameResources.characterIcon);
			sceneLayers.append(GameResources.chartBackground);
			GameResources.chartBackground.setPosition(57, 75);
			GameResources.characterIcon.setPosition(2, 0);
			GameResources.userLevelIcon.setPosition(175, 2);
			sceneLayers.paint(graphics, 0, 0);
			GameResources.chartFrame++;
			hudLayers.remove(GameResources.selectorArrow);
			hudLayers.remove(GameResources.leftButtonOff);
			hudLayers.remove(GameResources.point);
			hudLayers.append(GameResources.bar01);
			hudLayers.append(GameResources.bar02);
			hudLayers.append(GameResources.bar03);
			GameResources.bar01.setPosition(-1, -1);
			GameResources.bar02.setPosition(-1, -1);
			GameResources.bar03.setPosition(-1, -1);
			graphics.setColor(0xffff00);
			// Same vertical label timing as the points chart, with the percentage captions.
			if (GameResources.chartFrame < 7 || labelsShown) {
				GameResources.yLabelCount++;
				if (GameResources.yLabelCount == 6) {
					GameResources.yLabelCount--;
				}
				for (byte i = 0; i < GameResources.yLabelCount; i++) {
					switch (i) {
						case 0:
							labelY = 145;
							break;
						case 1:
							labelY = 131;
							break;
						case 2:
							labelY = 115;
							break;
						case 3:
							labelY = 100;
							break;
						case 4:
							labelY = 85;
							break;
					}
					graphics.drawString(GameResources.distanceOptions[i], 40, labelY, Graphics.BASELINE | Graphics.HCENTER);
				}
			}
			// Three horizontal labels, one per category, with the limit held at 9.
			if (GameResources.chartFrame >= 6 && GameResources.chartFrame <= 10 || dataShown) {
				labelsShown = true;
				GameResources.xLabelLimit++;
				if (GameResources.xLabelLimit == 10) {
					GameResources.xLabelLimit--;
				}
				for (byte i = 6; i < GameResources.xLabelLimit; i++) {
					switch (i) {
						case 6:
							labelX = 55;
							break;
						case 7:
							labelX = 98;
							break;
						case 8:
							labelX = 145;
							break;
					}
					graphics.drawString(GameResources.topicOptions[i - 6], labelX, 160, Graphics.BASELINE | Graphics.LEFT);
				}
			}
			// Each bar grows a little more on every frame.
			if (GameResources.chartFrame >= 10) {
				dataShown = true;
				// Bars grow upward from 142, one pixel per step.
				ValueTable.barTopY = 142;
				for (int i = 0; i < GameResources.barHeightA; i++) {
					ValueTable.barTopY--;
					// The bar sprite is painted once per pixel of height, stacking copies into a
					// column.
					GameResources.bar01.setPosition(ValueTable.barX, ValueTable.barTopY);
					hudLayers.paint(graphics, 0, 0);
				}
				// Bar height grows toward rightAnswersA * 65 / 16 as divisorA counts down to 1.
				// With 16 right answers and divisors 4, 3, 2, 1, the heights are 16, 21, 32, 65.
				// The bar is drawn at the previous frame's height, one sprite copy per pixel.
				GameResources.barHeightA = GameResources.rightAnswersA * 65 / 16 / GameResources.divisorA;
				// The divisor stops at 1, so from then on the bar keeps its full height.
				GameResources.divisorA--;
				if (GameResources.divisorA == 0) {
					GameResources.divisorA++;
				}
			}
			// Bar B starts at frame 13 and bar C at frame 16, so the bars rise in turn.
			if (GameResources.chartFrame >= 13 || chartDrawn) {
				ValueTable.barTopY = 142;
				for (int j = 0; j < GameResources.barHeightB; j++) {
					ValueTable.barTopY--;
					GameResources.bar02.setPosition(ValueTable.barMidX, ValueTable.barTopY);
					hudLayers.paint(graphics, 0, 0);
				}
				GameResources.barHeightB = GameResources.rightAnswersB * 65 / 16 / GameResources.divisorB;
				GameResources.divisorB--;
				if (GameResources.divisorB == 0) {
					GameResources.divisorB++;
				}
			}
			if (GameResources.chartFrame >= 16) {
				ValueTable.barTopY = 142;
				for (int k = 0; k < GameResources.barHeightC; k++) {
					ValueTable.barTopY--;
					GameResources.bar03.setPosition(ValueTable.barRightX, ValueTable.barTopY);
					hudLayers.paint(graphics, 0, 0);
				}
				GameResources.barHeightC = GameResources.rightAnswersC * 65 / 16 / GameResources.divisorC;
				GameResources.divisorC--;
				if (GameResources.divisorC == 0) {
					GameResources.divisorC++;
				}
			}
			// After frame 22 the chart is complete; chartFrame is held and redrawing stops.
			if (GameResources.chartFrame > 22) {
				chartDrawn = true;
				GameResources.chartFrame--;
				needsRedraw = false;
			}
			GameResources.panel03.setPosition(3, 19);
			GameResources.characterIcon.nextFrame();
			hudLayers.paint(graphics, 0, 0);
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			graphics.setFont(font);
			graphics.drawString(GameResources.helpTexts[25], 15, 160, Graphics.BASELINE | Graphics.LEFT);
			// Unit caption of the vertical axis.
			graphics.drawString("%", 32, 73, Graphics.BASELINE | Graphics.LEFT);
			graphics.drawString(GameResources.helpTexts[27], 100, 55, Graphics.BASELINE | Graphics.HCENTER);
			graphics.setColor(0xffffff);
			graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			graphics.setColor(0xff00a6);
			graphics.drawString(playerName, 50, 15, Graphics.BASELINE | Graphics.LEFT);
		}
		handleInput(0);
	}

	// --- State 17: results list (high scores) ---
	private void drawScores() {
		if (needsRedraw) {
			int y = 73;
			sceneLayers.remove(GameResources.characterIcon);
			sceneLayers.paint(graphics, 0, 0);
			hudLayers.remove(GameResources.selectorArrow);
			hudLayers.remove(GameResources.leftButtonOff);
			hudLayers.remove(GameResources.point);
			hudLayers.remove(GameResources.bar01);
			hudLayers.remove(GameResources.bar02);
			hudLayers.remove(GameResources.bar03);
			GameResources.panel03.setPosition(3, 19);
			GameResources.characterIcon.setPosition(2, 0);
			hudLayers.paint(graphics, 0, 0);
			// Reads the current records; the storage order is found the same way as on the profile
			// list.
			String[] profileData = profileStore.load();
			int[] scores = new int[10];
			String[] sortedNames = new String[10];
			int profileCount = 0;
			graphics.setColor(0x10d0d2);
			if (profileData[0].endsWith(GameResources.genderLabels[1])) {
				nameLast = false;
			} else if (profileData[0].endsWith(GameResources.genderLabels[0])) {
				nameLast = false;
			} else if (profileData[1].endsWith(GameResources.genderLabels[1]) || profileData[1].endsWith(GameResources.genderLabels[0])) {
				nameLast = true;
			}
			int i;
			if (!nameLast) {
				for (i = 0; i < profileStore.recordCount; i += 2) {
					if (profileData[i].endsWith(GameResources.genderLabels[1])) {
						sortedNames[profileCount] = profileData[i].substring(0, profileData[i].length() - GameResources.genderLabels[1].length());
					} else {
						sortedNames[profileCount] = profileData[i].substring(0, profileData[i].length() - GameResources.genderLabels[0].length());
					}
					// The total score is characters 7-9 of the score record that follows the name.
					scores[profileCount] = Integer.parseInt(profileData[i + 1].substring(7, 10));
					profileCount++;
				}
			} else {
				for (i = profileStore.recordCount - 1; i >= 0; i -= 2) {
					if (profileData[i].endsWith(GameResources.genderLabels[1])) {
						sortedNames[profileCount] = profileData[i].substring(0, profileData[i].length() - GameResources.genderLabels[1].length());
					} else {
						sortedNames[profileCount] = profileData[i].substring(0, profileData[i].length() - GameResources.genderLabels[0].length());
					}
					// Reading backwards, the score record is the entry before the name.
					scores[profileCount] = Integer.parseInt(profileData[i - 1].substring(7, 10));
					profileCount++;
				}
			}
			// Sort by score, highest first.
			for (i = 0; i < profileCount - 1; i++) {
				for (int j = i + 1; j < profileCount; j++) {
					// Names are swapped together with their scores, so each pair stays matched.
					if (scores[i] < scores[j]) {
						int tempScore = scores[i];
						scores[i] = scores[j];
						String tempName = sortedNames[i];
						sortedNames[i] = sortedNames[j];
						sortedNames[j] = tempName;
						scores[j] = tempScore;
					}
				}
			}
			// One row per profile, 17 pixels apart.
			for (i = 0; i < profileCount; i++) {
				graphics.drawString(sortedNames[i], 30, y, Graphics.BASELINE | Graphics.LEFT);
				graphics.drawString(String.valueOf(scores[i]), 100, y, Graphics.BASELINE | Graphics.LEFT);
				y += 17;
			}
			graphics.setColor(0xffffff);
			graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			graphics.setColor(0xffff00);
			graphics.drawString(GameResources.helpTexts[28], 70, 50, Graphics.BASELINE | Graphics.HCENTER);
			graphics.setColor(0xff00a6);
			graphics.drawString(playerName, 50, 15, Graphics.BASELINE | Graphics.LEFT);
			needsRedraw = false;
		}
		handleInput(0);
	}

	// --- State 13: points of the last question; after ten questions the level result is saved ---
	private void drawPointsScreen() {
		if (needsRedraw) {
			// Set to 1 only when this run records a level for the first time, which triggers the
			// save below.
			int passed = 0;
			sceneLayers.remove(GameResources.userLevelIcon);
			dialogLayers.remove(GameResources.okIcon);
			dialogLayers.remove(GameResources.failIcon);
			dialogLayers.remove(GameResources.characterFooter);
			dialogLayers.remove(GameResources.menuCharacter);
			dialogLayers.remove(GameResources.backgroundImagesCoords);
			dialogLayers.remove(GameResources.topicImage);
			GameResources.characterIcon.setPosition(2, 76);
			dialogLayers.append(GameResources.panel01Coords);
			GameResources.panel01Coords.setPosition(3, 18);
			dialogLayers.append(GameResources.panel02Coords);
			GameResources.panel02Coords.setPosition(3, 102);
			dialogLayers.append(GameResources.rightButtonOff);
			GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
			dialogLayers.paint(graphics, 0, 0);
			// questionInRun is raised after each answer, so 11 means the tenth question is done and
			// the run ends here.
			if (GameResources.questionInRun > 10) {
				runEnded = true;
				levelPassed = false;
				GameResources.questionInRun = 1;
				GameResources.slotIndexA = 0;
				GameResources.slotIndexB = 0;
				GameResources.slotIndexC = 0;
				// Clears the used-question lists of all three categories for the next run.
				for (byte index = 0; index < 6; index++) {
					GameResources.slotsB[index] = -1;
					GameResources.slotsA[index] = -1;
					GameResources.slotsC[index] = -1;
				}
				// Passing needs 9 or 10 right answers.
				if (GameResources.runRightAnswers > 8) {
					levelPassed = true;
					switch (GameResources.playerLevel) {
						case 1:
							// A level is recorded only the first time it is passed. A level that
							// already has points leaves passed at 0 and nothing is saved, though
							// resultPage is still set.
							if (GameResources.levelPoints1 > 0) {
								passed = 0;
							} else {
								passed = 1;
								// At level 1 the total score is the level's points.
								GameResources.levelPoints1 = GameResources.totalScore;
							}
							resultPage = 56;
							break;
						case 2:
							if (GameResources.levelPoints2 > 0) {
								passed = 0;
							} else {
								passed = 1;
								// totalScore is the running total over all levels, so a level's
								// points are the total minus the earlier levels. At level 2, a
								// total of 250 with 120 at level 1 gives levelPoints2 130.
								GameResources.levelPoints2 = GameResources.totalScore - GameResources.levelPoints1;
							}
							resultPage = 57;
							break;
						case 3:
							if (GameResources.levelPoints3 > 0) {
								passed = 0;
							} else {
								passed = 1;
								// Level 3's points are the total minus the points of levels 1 and
								// 2.
								GameResources.levelPoints3 = GameResources.totalScore - GameResources.levelPoints2 - GameResources.levelPoints1;
							}
							resultPage = 58;
							break;
						case 4:
							if (GameResources.levelPoints4 > 0) {
								passed = 0;
							} else {
								passed = 1;
								GameResources.levelPoints4 = GameResources.totalScore - GameResources.levelPoints3 - GameResources.levelPoints2 - GameResources.levelPoints1;
							}
							resultPage = 59;
							break;
					}
					if (passed != 0) {
						levelSaved = true;
						// Build the fixed-width profile record.
						String strA = String.valueOf(GameResources.rightAnswersA);
						String strB = String.valueOf(GameResources.rightAnswersB);
						String strC = String.valueOf(GameResources.rightAnswersC);
						String strScore = String.valueOf(GameResources.totalScore);
						// Pads to the record widths, two digits for the answer counts and three
						// for the score: 7 becomes 07 and 45 becomes 045.
						if (GameResources.totalScore <= 99) {
							strScore = "0" + strScore;
						}
						if (GameResources.rightAnswersA <= 9) {
							strA = "0" + strA;
						}
						if (GameResources.rightAnswersB <= 9) {
							strB = "0" + strB;
						}
						if (GameResources.rightAnswersC <= 9) {
							strC = "0" + strC;
						}
						// The stored level moves on to the next one, held at 4.
						GameResources.playerLevel++;
						if (GameResources.playerLevel == 5) {
							GameResources.playerLevel--;
						}
						String strLevel = String.valueOf(GameResources.playerLevel);
						String strD = String.valueOf(GameResources.levelPoints1);
						String strE = String.valueOf(GameResources.levelPoints2);
						String strF = String.valueOf(GameResources.levelPoints3);
						String strG = String.valueOf(GameResources.levelPoints4);
						// Three-digit points: 5 becomes 005 and 42 becomes 042.
						if (GameResources.levelPoints1 <= 9) {
							strD = "00" + strD;
						} else if (GameResources.levelPoints1 <= 99) {
							strD = "0" + strD;
						}
						if (GameResources.levelPoints2 <= 9) {
							strE = "00" + strE;
						} else if (GameResources.levelPoints2 <= 99) {
							strE = "0" + strE;
						}
						if (GameResources.levelPoints3 <= 9) {
							strF = "00" + strF;
						} else if (GameResources.levelPoints3 <= 99) {
							strF = "0" + strF;
						}
						if (GameResources.levelPoints4 <= 9) {
							strG = "00" + strG;
						} else if (GameResources.levelPoints4 <= 99) {
							strG = "0" + strG;
						}
						// When every value fits its width, the pieces line up with the layout
						// parsed on the profile list: 1 + 2 + 2 + 2 + 3 + 4 * 3 = 22 characters.
						GameResources.scoreRecord = strLevel + strA + strB + strC + strScore + strD + strE + strF + strG;
						// saveProfile replaces the record at scoreRecordIndex, which is the score
						// record of the active profile.
						saveProfile();
					}
				}
				GameResources.runRightAnswers = 0;
			}
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			graphics.setFont(font);
			graphics.setColor(0xffff00);
			graphics.drawString(GameResources.helpTexts[29], 10, 35, Graphics.BASELINE | Graphics.LEFT);
			graphics.setColor(0xff00a6);
			graphics.drawString(GameResources.helpTexts[30], 10, 50, Graphics.BASELINE | Graphics.LEFT);
			// A right answer shows +5 and the seconds left, matching the score added in
			// selectOption; otherwise the screen shows -5 and 0.
			if (lastAnswerRight) {
				graphics.setColor(0xffffff);
				graphics.drawString("5", 165, 35, Graphics.BASELINE | Graphics.LEFT);
				graphics.setColor(0xffffff);
				graphics.drawString(String.valueOf(countdown), 165, 50, Graphics.BASELINE | Graphics.LEFT);
			} else {
				graphics.setColor(0xffffff);
				graphics.drawString("-5", 165, 35, Graphics.BASELINE | Graphics.LEFT);
				graphics.setColor(0xffffff);
				graphics.drawString("0", 165, 50, Graphics.BASELINE | Graphics.LEFT);
			}
			graphics.setColor(0xffffff);
			graphics.drawLine(155, 54, 195, 54);
			graphics.setColor(0x10d0d2);
			graphics.drawString(GameResources.helpTexts[31], 10, 65, Graphics.BASELINE | Graphics.LEFT);
			graphics.setColor(0xffffff);
			// The running total, including this answer.
			graphics.drawString(String.valueOf(GameResources.totalScore), 170, 68, Graphics.BASELINE | Graphics.HCENTER);
			graphics.setColor(0xffffff);
			graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			graphics.setColor(0xffff00);
			drawWrappedString(GameResources.helpTexts[32], 142, 15, 23, true);
			needsRedraw = false;
		}
		GameResources.characterIcon.nextFrame();
		sceneLayers.paint(graphics, 0, 0);
		// Confirm moves to the next question or, after the tenth, to the result page.
		handleInput(0);
	}

	// --- State 12: right or wrong answer ---
	private void drawAnswerResult() {
		if (needsRedraw) {
			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			drawPanelBackground();
			sceneLayers.remove(GameResources.scrollBarCoords);
			sceneLayers.remove(GameResources.scrollSlider);
			dialogLayers.remove(GameResources.arrowRight);
			dialogLayers.remove(GameResources.arrowLeft);
			dialogLayers.remove(GameResources.backgroundImagesCoords);
			dialogLayers.remove(GameResources.topicImage);
			dialogLayers.remove(GameResources.selectorArrow);
			dialogLayers.remove(GameResources.panel01Coords);
			dialogLayers.append(GameResources.characterIcon);
			GameResources.characterIcon.setPosition(2, 76);
			GameResources.characterIcon.nextFrame();
			// A timeout stored -12 in rightAnswer without going through selectOption, so
			// lastAnswerRight may still hold the previous result; it is cleared here.
			if (rightAnswer == -12) {
				lastAnswerRight = false;
			}
			if (lastAnswerRight) {
				dialogLayers.remove(GameResources.failIcon);
				dialogLayers.append(GameResources.okIcon);
				// Both icons are centred by the character footer's width, and the fail icon sits 5
				// pixels further left.
				GameResources.okIcon.setPosition(getWidth() / 2 - GameResources.characterFooter.getWidth() / 2, 0);
			} else {
				dialogLayers.remove(GameResources.okIcon);
				dialogLayers.append(GameResources.failIcon);
				GameResources.failIcon.setPosition(getWidth() / 2 - GameResources.characterFooter.getWidth() / 2 - 5, 0);
			}
			dialogLayers.append(GameResources.panel02Coords);
			GameResources.panel02Coords.setPosition(3, 102);
			dialogLayers.append(GameResources.rightButtonOff);
			GameResources.rightButtonOff.setPosition(getWidth() - 75, getHeight() - 25);
			dialogLayers.paint(graphics, 0, 0);
			graphics.setFont(font);
			graphics.setColor(0xffffff);
			graphics.drawString(GameResources.helpTexts[0], getWidth() - 34, getHeight() - 10, Graphics.BASELINE | Graphics.HCENTER);
			graphics.setColor(0xffff00);
			// Caption 35 is shown for a right answer, and 36 for a wrong one or a timeout.
			if (lastAnswerRight) {
				drawWrappedString(GameResources.helpTexts[35], 145, 10, 23, true);
			} else {
				drawWrappedString(GameResources.helpTexts[36], 145, 10, 23, true);
			}
			needsRedraw = false;
		}
		handleInput(0);
	}

	/** Clears the area behind the character footer. */
	private void drawPanelBackground() {
		// The same colour as the menu panel.
		graphics.setColor(0x871751);
		graphics.fillRect(getWidth() / 2 - 30, 0, 54, 110);
	}

	/**
	 * Picks a random question number in [min, max] that was not yet used
	 * in the current category and records it as used.
	 */
	private static int randomUnique(int min, int max) {
		// A new generator is made on every call.
		Random rng = new Random();
		int value;
		// nextInt() % (max + 1) lies between -max and max, and draws below min are repeated, so
		// the result is in min to max. With min 6 and max 10, draws repeat until one of 6 to 10
		// comes up.
		while ((value = (rng.nextInt() % (max + 1))) < min) {
		}

		// Used numbers are tracked per category, so the same number may come up in different
		// categories.
		switch (GameResources.questionCategory) {
			case 1:
				for (byte i = 0; i < 6; i++) {
					// On a match the value is drawn again and i is set to -1, so after i++ the
					// scan restarts at slot 0 and the new value is checked against all six slots.
					if (value != GameResources.slotsA[i]) {
						continue;
					}
					while ((value = (rng.nextInt() % (max + 1))) < min) {
					}
					i = -1;
				}
				// Each category keeps its own slot index (slotIndexA, slotIndexB, slotIndexC). A
				// run of ten questions asks category 1 four times and categories 2 and 3 three
				// times each, which stays within the six slots.
				GameResources.slotsA[GameResources.slotIndexA] = value;
				GameResources.slotIndexA++;
				break;

			case 2:
				for (byte i = 0; i < 6; i++) {
					if (value != GameResources.slotsB[i]) {
						continue;
					}
					while ((value = (rng.nextInt() % (max + 1))) < min) {
					}
					i = -1;
				}
				GameResources.slotsB[GameResources.slotIndexB] = value;
				GameResources.slotIndexB++;
				break;

			case 3:
				for (byte i = 0; i < 6; i++) {
					if (value != GameResources.slotsC[i]) {
						continue;
					}
					while ((value = (rng.nextInt() % (max + 1))) < min) {
					}
					i = -1;
				}
				GameResources.slotsC[GameResources.slotIndexC] = value;
				GameResources.slotIndexC++;
				break;
		}
		return value;
	}

	/**
	 * Input of the gender choice on the name entry screen. Confirming
	 * stores the new profile with an empty score record.
	 */
	private void handleGenderInput(int maxIndex) {
		getKeyStates();
		int actionCode = 0;
		try {
			actionCode = getGameAction(lastKeyCode);
		} catch (Exception e) {
		}
		if (isSelectKey(lastKeyCode, actionCode)) {
			sceneLayers.remove(GameResources.selectorArrow);
			profileStore.load();
			if (profileStore.recordCount <= 10) {
				// Row 0 appends gender label 0 and row 1 appends label 1, matching the rows drawn
				// by drawNameEntry.
				GameResources.typedName = selection == 0 ? GameResources.typedName + GameResources.genderLabels[0] : GameResources.typedName + GameResources.genderLabels[1];
				profileStore.add(GameResources.typedName);
				// Name record first, then its score record.
				profileStore.add("1000000000000000000000");
			} else {
				graphics.drawString(GameResources.helpTexts[6], 20, 50, Graphics.BASELINE | Graphics.LEFT);
			}
			screenState = 4;
			lastKeyCode = -586;
		} else if (isBackKey(lastKeyCode, actionCode)) {
			sceneLayers.remove(GameResources.selectorArrow);
			screenState = 4;
			lastKeyCode = -586;
		} else {
			switch (actionCode) {
				case UP:
					selection--;
					if (selection == -1) {
						selection = maxIndex;
					}
					break;
				case DOWN:
					selection++;
					if (selection == maxIndex + 1) {
						selection = 0;
					}
					break;
			}
		}
		lastKeyCode = -156;
		try {
			// A short pause after each poll of the gender choice.
			Thread.sleep(10L);
		} catch (InterruptedException ex) {
		}
	}

	// --- State 6 input: multi-tap keypad name entry ---
	private void handleKeyEntry(int keyCode, boolean longPress) {
		// Stays -1 for keys that enter no letter, such as a short press of 0 or 1.
		int digitIndex = -1;
		getKeyStates();
		int actionCode = 0;
		try {
			actionCode = getGameAction(lastKeyCode);
		} catch (Exception ex) {
		}
		// Confirm ends typing unless the name is empty or already stored; in both cases typingName
		// stays true, and profileExists marks a duplicate.
		if (isSelectKey(lastKeyCode, actionCode)) {
			if (GameResources.actionEnabled) {
				String[] profileData = profileStore.load();
				typingName = false;
				if (GameResources.typedName.equals("")) {
					typingName = true;
				} else if (profileStore.recordCount > GameResources.emptyProfileRecords) {
					// Records come in pairs; look for the entered name in both entries of each pair.
					for (int index = profileStore.recordCount - 1; index >= 0; index -= 2) {
						if (profileData[index].endsWith(GameResources.genderLabels[1])) {
							if (profileData[index].substring(0, profileData[index].length() - GameResources.genderLabels[1].length()).equals(GameResources.typedName)) {
								typingName = true;
								profileExists = true;
							}
						} else if (profileData[index].endsWith(GameResources.genderLabels[0])
								&& profileData[index].substring(0, profileData[index].length() - GameResources.genderLabels[0].length()).equals(GameResources.typedName)) {
							typingName = true;
							profileExists = true;
						}
						if (profileData[index - 1].endsWith(GameResources.genderLabels[1])) {
							if (profileData[index - 1].substring(0, profileData[index - 1].length() - GameResources.genderLabels[1].length()).equals(GameResources.typedName)) {
								typingName = true;
								profileExists = true;
							}
						} else if (profileData[index - 1].endsWith(GameResources.genderLabels[0])
								&& profileData[index - 1].substring(0, profileData[index - 1].length() - GameResources.genderLabels[0].length()).equals(GameResources.typedName)) {
							typingName = true;
							profileExists = true;
						}
					}
				}
				selection = 0;
			} else {
				// When a message has disabled the form, confirm just returns to the profile menu.
				screenState = 4;
			}
			lastKeyCode = -586;
		} else if (isBackKey(lastKeyCode, actionCode)) {
			selection = 0;
			screenState = 4;
			lastKeyCode = -586;
		}
		// keyCode was passed in before the branches above replaced lastKeyCode, so it still holds
		// the pressed code.
		switch (keyCode) {
			case KEY_NUM0:
				// Keys 0 and 1 enter letters only on a long press, which the calls in this class
				// never pass; a short press of 0 deletes.
				if (longPress) {
					digitIndex = 0;
				} else {
					// Key 0 deletes the last letter.
					if (GameResources.nameCursor != -1) {
						// nameCursor is the index of the last letter, and -1 means an empty name.
						GameResources.nameCursor--;
						GameResources.displayBuffer.setLength(GameResources.nameCursor + 1);
						GameResources.letterIndex = 0;
						GameResources.lastDigitKey = 0;
					}
				}
				break;

			case KEY_NUM1:
				if (longPress) {
					digitIndex = 1;
				}
				break;

			case KEY_NUM2:
				digitIndex = 2;
				break;

			case KEY_NUM3:
				digitIndex = 3;
				break;

			case KEY_NUM4:
				digitIndex = 4;
				break;

			case KEY_NUM5:
				digitIndex = 5;
				break;

			case KEY_NUM6:
				digitIndex = 6;
				break;

			case KEY_NUM7:
				digitIndex = 7;
				break;

			case KEY_NUM8:
				digitIndex = 8;
				break;

			case KEY_NUM9:
				digitIndex = 9;
				break;

			// Other keys return at once and leave typedName as it was.
			default:
				return;
		}
		if (digitIndex != -1) {
			// The same key within 1.5 seconds cycles through its letters.
			if ((digitIndex == GameResources.lastDigitKey) && (System.currentTimeMillis() - GameResources.lastKeyTime <= 1500L)) {
				GameResources.letterIndex++;
				// On a short press letterIndex wraps at the letter table's length minus one, so
				// the last entry of each table is reached only with longPress.
				if (GameResources.letterIndex == GameResources.keypadLetters[GameResources.lastDigitKey].length - (longPress ? 0 : 1)) {
					GameResources.letterIndex = 0;
				}
			} else {
				// A new key moves to the next position. At maxNameLength the cursor stays put and
				// the last letter is replaced.
				GameResources.nameCursor++;
				if (GameResources.nameCursor == GameResources.maxNameLength) {
					GameResources.nameCursor--;
				} else if (GameResources.displayBuffer.length() < GameResources.nameCursor + 1) {
					GameResources.displayBuffer.setLength(GameResources.nameCursor + 1);
				}
				GameResources.lastDigitKey = (byte) digitIndex;
				GameResources.letterIndex = 0;
			}
			// Writes the letter at the cursor, replacing the previous letter of the same cycle.
			GameResources.displayBuffer.setCharAt(GameResources.nameCursor, GameResources.keypadLetters[GameResources.lastDigitKey][GameResources.letterIndex]);
			// Starts the 1.5-second window for the next press of the same key.
			GameResources.lastKeyTime = System.currentTimeMillis();
		}
		// The duplicate check and the new record both read the typed name from typedName.
		GameResources.typedName = GameResources.displayBuffer.toString();
		lastKeyCode = -5281;
		try {
			// A pause after each handled key.
			Thread.sleep(80L);
		} catch (InterruptedException e) {
		}
	}

	// --- Rewrites all profile records, replacing the record of the active profile ---
	private void saveProfile() {
		// The whole store is rebuilt: every record is read, the store is cleared, and each record
		// is added back with the one at scoreRecordIndex replaced by scoreRecord. scoreRecordIndex
		// indexes the loaded array, so the match holds in either reading direction. With nameLast,
		// the records are added back from last to first.
		String[] profileData = profileStore.load();
		// Taken before clear(), which empties the store.
		int profileCount = profileStore.recordCount;
		profileStore.clear();
		if (nameLast) {
			for (int i = profileCount - 1; i >= 0; i--) {
				profileStore.add(i == GameResources.scoreRecordIndex ? GameResources.scoreRecord : profileData[i]);
			}
			return;
		}
		for (int i = 0; i < profileCount; i++) {
			profileStore.add(i == GameResources.scoreRecordIndex ? GameResources.scoreRecord : profileData[i]);
		}
	}

	/**
	 * Splits the first {@code inputCount} texts into lines of {@code wrapWidth}
	 * characters, moving each cut back to the last space so no word is split.
	 * Stores the line count in {@link #lineCount}.
	 */
	private static String[] wrapText(String[] lines, int wrapWidth, int inputCount) {
		// Holds up to 100 wrapped lines for all inputs together, and index counts across them.
		String[] wrapped = new String[100];
		int index = 0;
		for (byte i = 0; i < inputCount; i++) {
			int extraSpace = 0;
			int begin = 0;
			int end = wrapWidth;
			// Number of full-width cuts; the rest after the last cut becomes one final line. A
			// 60-character text at width 25 whose cuts end on spaces gives 2 cuts and a last line
			// starting at offset 50.
			int segCount = lines[i].length() / wrapWidth;
			for (byte j = 0; j < segCount; j++) {
				wrapped[index] = lines[i].substring(begin, end);
				// Walk back from the wrap boundary to the first space, pad the line with
				// spaces and continue the scan from the new offset.
				if (wrapped[index].charAt(wrapWidth - 1) != ' ') {
					for (int endIndex = wrapWidth - 1; endIndex > 0; endIndex--) {
						if (wrapped[index].charAt(endIndex) == ' ') {
							wrapped[index] = wrapped[index].substring(0, endIndex);
							for (byte padIndex = 0; padIndex < wrapWidth - endIndex; padIndex++) {
								wrapped[index] = wrapped[index] + " ";
							}
							// The next cut starts at the space found: a space at 20 in the first
							// cut moves begin from 0 to 20 and end to 45.
							begin = endIndex + begin;
							end = begin + wrapWidth;
							// The moved-back characters count as extra length, so segCount can
							// grow and more cuts follow.
							extraSpace += wrapWidth - endIndex;
							segCount = (lines[i].length() + extraSpace) / wrapWidth;
							break;
						}
					}
				} else {
					// A cut that ends on a space needs no adjustment, and the next cut starts
					// right after it.
					begin = end;
					end += wrapWidth;
				}
				// Trim leading spaces off the finished line.
				int start;
				for (start = 0; wrapped[index].charAt(start) == ' '; start++) {
				}
				// Each padded line is wrapWidth long, so cutting at wrapWidth drops only the
				// leading spaces.
				wrapped[index] = wrapped[index].substring(start, wrapWidth);
				index++;
			}
			// The final line runs from the start of the cut that would come next, end - wrapWidth,
			// to the end of the text.
			wrapped[index] = lines[i].substring(end - wrapWidth, lines[i].length());
			index++;
		}
		// lineCount covers every line of every input, and callers draw from it.
		lineCount = index;
		return wrapped;
	}

	/** Draws four lines of the topic text, scrolled with the up and down keys. */
	private void drawWrappedText() {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graphics.setFont(font);
		// All entries of the page file are wrapped at 25 characters into one list of lines.
		String[] wrapped = wrapText(GameResources.pageTexts, 25, itemCount);
		// The count is reduced by one before it bounds scrolling and places the slider.
		lineCount--;
		clearTextArea();
		int y = 143;
		graphics.setColor(0x7b007a);
		for (int i = scrollOffset; i < 4 + scrollOffset; i++) {
			graphics.drawString(wrapped[i], 10, y, Graphics.BASELINE | Graphics.LEFT);
			y += 12;
		}
		// The offset changed by scrollStep is used on the next frame, and the slider position goes
		// to sliderY for the next full redraw.
		scrollStep();
		sliderY = sliderPosition(lineCount, scrollOffset);
	}

	/** Maps the scroll offset to the vertical position of the scroll slider. */
	private static int sliderPosition(int lineCount, int scrollOffset) {
		// Short texts count one line more.
		if (lineCount < 12) {
			lineCount++;
		}
		if (scrollOffset == 0) {
			return 123;
		}
		// With 20 lines and offset 6: (6 + 4) * 100 / 20 = 50, and 50 * 35 / 100 = 17, so the
		// slider sits at 140 on a track that starts at 123.
		return 123 + ((scrollOffset + 4) * 100 / lineCount) * 35 / 100;
	}

	/**
	 * Fills the text box behind the four scrolled lines, so each frame's text replaces the last.
	 */
	private void clearTextArea() {
		graphics.setColor(0xaaaaaa);
		graphics.fillRect(8, 133, 178, 50);
	}

	/** Stores the key code; it is read on the next frame. */
	public final void keyPressed(int keyCode) {
		// Runs on the event thread and only stores the code; the game thread reads it on its next
		// frame, so if two presses fall within one frame only the later one is kept.
		lastKeyCode = keyCode;
	}

	/** Soft keys that confirm, for the key codes of several handset makers. */
	private static boolean isSelectKey(int keyCode, int action) {
		// A code counts as confirm when it is one of the listed codes paired with an allowed
		// action value; action is 0 when getGameAction threw or found no action.
		if (action == 0 && keyCode == -22 || (action == Integer.MIN_VALUE || action == 0) && keyCode == -7
				|| (action == FIRE || action == 0) && keyCode == -4 || action == 0 && keyCode == 57346
				|| action == FIRE && keyCode == -7 || action == 0 && keyCode == 22 || action == 0 && keyCode == -203) {
			return true;
		}
		return false;
	}

	/** Soft keys that go back, for the key codes of several handset makers. */
	private static boolean isBackKey(int keyCode, int action) {
		// Back uses the same pattern with its own codes.
		if (action == 0 && keyCode == -21 || (action == Integer.MIN_VALUE || action == 0) && keyCode == -6
				|| (action == FIRE || action == 0) && keyCode == -1 || action == 0 && keyCode == 57345
				|| action == FIRE && keyCode == -6 || action == 0 && keyCode == 21 || action == 0 && keyCode == -202) {
			return true;
		}
		return false;
	}

	private void scrollStep() {
		// Held keys are read here, so the topic text scrolls once per frame while up or down is
		// held.
		int keys = getKeyStates();
		if ((keys & UP_PRESSED) != 0) {
			// Up lowers the offset but not below 0: at offset 0 it is raised first, so the
			// decrement brings it back to 0.
			if (scrollOffset + 4 < 5) {
				scrollOffset++;
			}
			scrollOffset--;
		} else if ((keys & DOWN_PRESSED) != 0 && scrollOffset <= lineCount - 4) {
			scrollOffset++;
		}
		try {
			Thread.sleep(1L);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Reads the texts of {@code /Restexto<contentSet>/subtema<currentTopic>.txt}.
	 * Entries end with '%', the file ends with '#'. The text before the first
	 * '@' becomes {@link #playerName}. Sets {@link #itemCount}.
	 */
	private String[] loadTexts() {
		int lineLength = 0;
		// Room for 100 entries.
		String[] texts = new String[100];
		try {
			// contentSet and currentTopic must both be set before the call, since they choose
			// the folder and the file.
			InputStream in = getClass().getResourceAsStream("/Restexto" + contentSet + "/subtema" + currentTopic + ".txt");
			// Counts the entries of this file; callers use it as their row count.
			itemCount = 0;
			boolean firstEntry = true;
			for (int i = 0; i < 101; i++) {
				int value = in.read();
				String entry = "";
				char currentChar = (char) value;
				// '#' ends the file, and the entry being started is not counted.
				if (currentChar == '#') {
					break;
				}
				// Characters are collected until the '%' that ends the entry.
				for (; currentChar != '%'; currentChar = (char) (value = in.read())) {
					// An '@' ends a segment. The file's first segment becomes playerName, and the
					// entry is emptied, so each entry keeps only the text after its last '@'.
					if (currentChar == '@') {
						if (firstEntry) {
							playerName = entry;
							firstEntry = false;
						}
						for (int j = lineLength; j < 26; j++) {
							entry = entry + ' ';
						}
						entry = "";
						lineLength = 0;
					} else {
						if (lineLength == 25) {
							lineLength = 0;
						}
						lineLength++;
						entry = entry + currentChar;
					}
				}
				// Entries are stored in file order at index i.
				itemCount++;
				texts[i] = entry;
			}
			in.close();
			return texts;
		} catch (IOException e) {
		}
		return texts;
	}

	// --- Loads the picture of the current topic ---
	private void loadTopicImage() {
		// If the sprite cannot be built, the previous topicImage is kept.
		try {
			GameResources.topicImage = new IconSprite("/imagen" + topicImageNumber + ".png", 0);
		} catch (Exception e) {
		}
	}

	/** Starts the MIDI file selected by {@link #soundIndex}. */
	private void playMusic() {
		try {
			// soundIndex 1 is played on the menus, 2 on cursor moves on a question, 3 after a
			// right answer and 4 after a wrong one. Errors are ignored, and the game stays silent.
			// The player of the previous tune is closed first, so players do not pile up.
			if (sound != null) {
				sound.close();
			}
			// The tune is read from /Res_sonido/Sonido<soundIndex>.MID and started at once.
			sound = Manager.createPlayer(getClass().getResourceAsStream("/Res_sonido/Sonido" + soundIndex + ".MID"), "audio/midi");
			sound.start();
		} catch (Exception e) {
		}
	}

	// --- Word-wrapped text, one line every 14 pixels ---
	private void drawWrappedString(String text, int y, int x, int wrapWidth, boolean leftAligned) {
		// Only index 0 carries the text in, since wrapText returns its own array. Callers pass y
		// before x: drawWrappedString(text, 105, 37, ...) draws at x 37, y 105.
		String[] wrappedText = new String[20];
		wrappedText[0] = text;
		wrappedText = wrapText(wrappedText, wrapWidth, 1);
		for (byte i = 0; i < lineCount; i++) {
			// With leftAligned each line is drawn from x; otherwise each line is centred on x.
			if (leftAligned) {
				graphics.drawString(wrappedText[i].trim(), x, y, Graphics.BASELINE | Graphics.LEFT);
			} else {
				graphics.drawString(wrappedText[i].trim(), x, y, Graphics.BASELINE | Graphics.HCENTER);
			}
			y += 14;
		}
	}

	/** Position of the picture for the current topic image. */
	private void layoutForPage() {
		// Image numbers without a case keep the previous imageX and imageY.
		switch (topicImageNumber) {
			case 10:
				ValueTable.imageX = 70;
				ValueTable.imageY = 20;
				break;

			case 11:
				ValueTable.imageX = 70;
				ValueTable.imageY = 20;
				break;

			case 12:
				ValueTable.imageX = 70;
				ValueTable.imageY = 41;
				break;

			case 20:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 21:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 22:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 23:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 24:
				ValueTable.imageX = 69;
				ValueTable.imageY = 43;
				break;

			case 25:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 26:
				ValueTable.imageX = 73;
				ValueTable.imageY = 19;
				break;

			case 27:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 28:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 29:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 30:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 31:
				ValueTable.imageX = 75;
				ValueTable.imageY = 21;
				break;

			case 32:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 33:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 34:
				ValueTable.imageX = 67;
				ValueTable.imageY = 22;
				break;

			case 35:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 36:
				ValueTable.imageX = 78;
				ValueTable.imageY = 20;
				break;

			case 37:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 39:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 40:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 41:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 42:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 43:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 44:
				ValueTable.imageX = 70;
				ValueTable.imageY = 30;
				break;

			case 50:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 51:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 52:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 53:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 54:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 55:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 60:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 61:
				ValueTable.imageX = 90;
				ValueTable.imageY = 21;
				break;

			case 62:
				ValueTable.imageX = 68;
				ValueTable.imageY = 44;
				break;

			case 70:
				ValueTable.imageX = 68;
				ValueTable.imageY = 30;
				break;

			case 71:
				ValueTable.imageX = 70;
				ValueTable.imageY = 13;
				break;

			case 80:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 81:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 82:
				ValueTable.imageX = 69;
				ValueTable.imageY = 21;
				break;

			case 83:
				ValueTable.imageX = 65;
				ValueTable.imageY = 20;
				break;
		}
	}
}
