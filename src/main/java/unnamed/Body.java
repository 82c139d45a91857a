package unnamed;

/**
 * A palette entry of GameScreen.palettes, applied by BinaryImageReader to the PLTE chunk of an
 * indexed PNG (getImage(n, b) with b >= 0, b != 100), and the console log of the loaders.
 *
 * type 0: the black palette colour (0x000000) becomes color;
 * type 1: each fromColors[i] becomes toColors[i] (0xRRGGBB);
 * type 2: every palette colour becomes color (a one-colour silhouette of the image).
 */
public final class Body {
    public int type;
    public int color;
    public int[] fromColors;
    public int[] toColors;

    public static void log(String tag, String message) {
        System.out.println(new StringBuffer(tag).append(": ").append(message).toString());
    }

    public static void log(String tag, int value) {
        System.out.println(new StringBuffer(tag).append(": ").append(value).toString());
    }
}
