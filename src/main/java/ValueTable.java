public final class ValueTable {
    public static int imageX = 70;
    public static int imageY = 30;
    public static int arrowRightX = 170;
    public static int arrowRightY = 111;
    /**
     * The sums fold to constants: arrowLeftX is 160, arrowLeftY 111, chartY 247, barX 62, barMidX 101.
     */
    public static int arrowLeftX = 19 + 76 + 65;
    public static int arrowLeftY = 42 + (128 - 59);
    public static int chartX = 0;
    public static int chartY = 16 + 231;
    public static int barX = 10 + 17 + 35;
    public static int barMidX = 11 + 22 + 68;
    public static int barTopY = 0x8a;
    public static int barRightX = 0x9e;
    public static int spacingConst = 10;
    public static int frameDelay = 100;
}
