/**
 * Holds fourteen public static int values, set once when the class is first initialized. None is
 * final, so any class may overwrite them, and later reads see the new value.
 */
public final class ValueTable {
    public static int imageX = 70;
    public static int imageY = 30;
    public static int arrowRightX = 170;
    public static int arrowRightY = 111;
    public static int arrowLeftX = 160;
    public static int arrowLeftY = 111;
    public static int chartX = 0;
    public static int chartY = 247;
    public static int barX = 62;
    public static int barMidX = 101;
    public static int barTopY = 138;
    public static int barRightX = 158;
    public static int spacingConst = 10;
    public static int frameDelay = 100;
}
