public final class ValueTable {
    public static int shade1 = 70;
    public static int shade2 = 30;
    public static int shade3 = 170;
    public static int shade4 = 111;
    /**
     * The sums fold to constants: shade5 is 160, shade6 111, shade8 247, shade9 62, shade10 101.
     */
    public static int shade5 = 19 + 76 + 65;
    public static int shade6 = 42 + (128 - 59);
    public static int shade7 = 0;
    public static int shade8 = 16 + 231;
    public static int shade9 = 10 + 17 + 35;
    public static int shade10 = 11 + 22 + 68;
    public static int shade11 = 0x8a;
    public static int shade12 = 0x9e;
    public static int shade13 = 10;
    public static int shade14 = 100;
}
