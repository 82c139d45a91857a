package unnamed;

/**
 * Warnings of GameCanvas (too many touch buttons, a button id used twice, an empty random range).
 * show() writes one console line and returns at once: the game loop must not wait on it, and an
 * LCDUI Alert would take the display from the Canvas (hideNotify pauses the game).
 * MicroEmulator prints System.out on the console it was started from.
 */
public final class MessageBox {

    public static void show(String title, String text) {
        System.out.println(new StringBuffer("[").append(title).append("] ").append(text).toString());
    }
}
