/**
 * Holds the program's shared state as public static fields: image sprites, text tables, topic
 * codes, a keypad letter table, and counters and indexes with their starting values. The only code
 * that runs here is field initialization. It happens once, when the class is first initialized, in
 * declaration order, so every IconSprite is constructed at that point. Most fields are public,
 * static and not final, so any class can read or overwrite them, and later readers see whatever
 * value was last stored.
 */
public final class GameResources {
  public static IconSprite logo208 = new IconSprite("/208X208.png", 0);
  public static IconSprite cover208 = new IconSprite("/caratula208.png", 0);
  public static IconSprite menuBackground = new IconSprite("/menu_fondo.png", 0);
  public static IconSprite menuButtonOn = new IconSprite("/Boton_menu_encendido.png", 0);
  public static IconSprite menuButtonOff = new IconSprite("/Boton_menu_apagado.png", 0);
  public static IconSprite leftButtonOff = new IconSprite("/Boton_izq_apagado.png", 0);
  public static IconSprite rightButtonOff = new IconSprite("/Boton_Der_apagado.png", 0);
  public static IconSprite selectorArrow = new IconSprite("/flecha_selector.png", 0);
  public static IconSprite menuCharacter = new IconSprite("/pamela_menu_general.png", 0);
  public static IconSprite userLevelIcon = new IconSprite("/icono-nivel-usuario.png", 1);
  public static IconSprite chartBackground = new IconSprite("/Regilla_coord_56x87.png", 0);
  public static IconSprite panel03 = new IconSprite("/panel_03.png", 0);
  public static IconSprite scrollBarCoords = new IconSprite("/barra-scroll-coord_195x124.png", 0);
  public static IconSprite panel02Coords = new IconSprite("/panel_02_coord_3x104.png", 0);
  public static IconSprite panel01Coords = new IconSprite("/panel_01_coord_3x19.png", 0);
  public static IconSprite scrollSlider = new IconSprite("/scroll-slider.png", 0);
  public static IconSprite characterFooter = new IconSprite("/pamela_a_pie.png", 0);
  public static IconSprite menuArrow = new IconSprite("/flecha_selector_opciones.png", 0);
  public static IconSprite backgroundImagesCoords = new IconSprite("/imagenes_fondo_coord-49x23.png", 0);
  public static IconSprite topicImage = new IconSprite("/imagen31.png", 0);
  public static IconSprite characterIcon = new IconSprite("/pamela_icono.png", 2);
  public static IconSprite okIcon = new IconSprite("/pamela_OK.png", 0);
  public static IconSprite failIcon = new IconSprite("/pamela_fallo.png", 0);
  public static IconSprite point = new IconSprite("/punto_marcador_prueba.png", 0);
  public static IconSprite bar01 = new IconSprite("/Barra_01.png", 0);
  public static IconSprite bar02 = new IconSprite("/Barra_02.png", 0);
  public static IconSprite bar03 = new IconSprite("/Barra_03.png", 0);
  public static IconSprite arrowRight = new IconSprite("/flecha_Der.png", 0);
  public static IconSprite arrowLeft = new IconSprite("/flecha_Izq.png", 0);
  public static IconSprite messagePanel = new IconSprite("/panel_mensage.png", 0);

  /**
   * The four label arrays are created with fixed lengths but hold null in every slot until a
   * String is stored there. An index at or past the length, such as 10 for menuLabels, throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String menuLabels[] = new String[10];
  public static String optionLabels[] = new String[5];
  public static String genderLabels[] = new String[2];
  public static String helpTexts[] = new String[36];

  /**
   * The fifteen codes cover 15 through 29 with no repeats.
   */
  public static byte topicStart = 20;
  public static byte topicMainMenu = 21;
  public static byte topicPlayMenu = 26;
  public static byte topicProfileMenu = 25;
  public static byte topicGameMenu = 24;
  public static byte topicStatsMenu = 22;
  public static byte topicSoundMenu = 23;
  public static byte topicInfoMenu = 27;
  public static byte topicInstructions = 28;
  public static byte topicHelp = 29;
  public static byte topicLevels = 19;
  public static byte topicFirstPage = 18;
  public static byte topicSecondPage = 17;
  public static byte topicCategories = 16;
  public static byte topicProfileOptions = 15;

  public static int emptyProfileRecords = 0;
  public static int maxProfileRecords = 11;

  /**
   * The row index equals the digit on the key: row 2 holds A, B, C and then '2'. Rows 0 and 1 hold
   * only their digit, rows 6, 7 and 9 hold five characters, and rows 2, 3, 4, 5 and 8 hold four.
   * Every row ends with its own digit. Being final fixes only the outer reference, so the
   * characters inside can still be overwritten.
   */
  public static final char[][] keypadLetters = {
      {'0'},
      {'1'},
      {'A', 'B', 'C', '2'},
      {'D', 'E', 'F', '3'},
      {'G', 'H', 'I', '4'},
      {'J', 'K', 'L', '5'},
      {'M', 'N', 'O', 'Ñ', '6'},
      {'P', 'Q', 'R', 'S', '7'},
      {'T', 'U', 'V', '8'},
      {'W', 'X', 'Y', 'Z', '9'}
  };

  /**
   * typedName and displayBuffer both start as a single space rather than an empty string, so their
   * starting length is 1.
   */
  public static String typedName = " ";
  public static String pageTexts[] = new String[100];
  /**
   * These three bytes start at -1, which matches no row index of keypadLetters. As bytes they
   * cannot hold a value above 127.
   */
  public static byte nameCursor = -1;
  public static byte lastDigitKey = -1;
  public static byte letterIndex = -1;
  public static long lastKeyTime = 10;
  public static byte maxNameLength = 6;
  public static StringBuffer displayBuffer = new StringBuffer(" ");
  public static int rightAnswersA = 0;
  public static int rightAnswersB = 0;
  public static int rightAnswersC = 0;
  public static int levelPoints1 = 0;
  public static int levelPoints2 = 0;
  public static int levelPoints3 = 0;
  public static int levelPoints4 = 0;
  public static String scoreRecord = "";
  public static int questionCategory = 1;
  public static int questionInRun = 1;
  public static int playerLevel = 1;
  public static int totalScore = 0;
  public static int scoreRecordIndex = 0;
  /**
   * Each slots array has six entries set to -1. slotIndexA, slotIndexB and slotIndexC start at 0,
   * the first valid index, and any of them used as an index at 6 or more would fall outside these
   * arrays.
   */
  public static int slotsA[] = {-1, -1, -1, -1, -1, -1};
  public static int slotsB[] = {-1, -1, -1, -1, -1, -1};
  public static int slotsC[] = {-1, -1, -1, -1, -1, -1};
  public static int slotIndexB = 0;
  public static int runRightAnswers = 0;
  public static int slotIndexA = 0;
  public static int slotIndexC = 0;
  public static boolean actionEnabled = true;
  /**
   * All three start at 2, and are set back to 2 each time the answers chart opens. The chart
   * divides each bar's height by them and counts them down to 1, so the bars grow in two steps.
   */
  public static int divisorA = 2;
  public static int divisorB = 2;
  public static int divisorC = 2;
  public static int chartFrame = 0;
  public static int yLabelCount = 0;
  public static int xLabelLimit = 6;
  public static int pointLimit = 10;
  public static int barHeightA = 0;
  public static int barHeightB = 0;
  public static int barHeightC = 0;
  /**
   * These four option arrays are final references, so they cannot be reassigned, but their String
   * elements still can. percentOptions steps from 0 to 100 by 25 and distanceOptions from 0 to 200
   * by 50, with five entries each; stepOptions has four entries and topicOptions three.
   */
  public static final String percentOptions[] = {"0", "25", "50", "75", "100"};
  public static final String distanceOptions[] = {"0", "50", "100", "150", "200"};
  public static final String stepOptions[] = {"1", "2", "3", "4"};
  public static final String topicOptions[] = {"Quest.", "Concep.", "Post."};
}
