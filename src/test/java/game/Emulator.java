package game;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator (headless, record stores as files under a test home) in this JVM,
 * presses its keys and reads its state. The game's classes live in the emulator's MIDlet class
 * loader, so their fields are read through it.
 */
public final class Emulator {
    /**
     * Key codes the emulated device sends for the soft keys and fire. The number keys arrive as
     * their character codes instead (54 is the 6 key, 50 the 2 key).
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5;

    private Emulator() {
    }

    /** A new, empty home for a test's record stores. */
    static File home(String name) {
        // Under target, so a clean build removes it. It is deleted first, so every test starts
        // with no record stores, even when a test name is reused.
        File home = new File("target/home-" + name);
        delete(home);
        return home;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Deleting a missing home is a no-op.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    /** Starts the MIDlet with the given home (where the record stores live) and waits for its canvas. */
    static void start(File home) throws Exception {
        home.mkdirs();
        // Set before the emulator starts, so its file record stores go under this test's home.
        System.setProperty("user.home", home.getAbsolutePath());
        // A MIDlet from an earlier start in this JVM may still be current. Waiting for a different
        // one keeps start from returning on the old game.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Thread t = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[]{"--logCallLocation", "false", "--rms", "file", "--device", "device/device.xml",
                        "--propertiesjad", "STA.jad", "game.STA"});
            }
        });
        // Daemon, so a Headless thread that never returns does not keep the JVM alive after the
        // tests.
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            // A current displayable is required as well, so the first key press has a canvas to go
            // to.
            if (m != null && m != before && m.getClass().getName().equals("game.STA") && display() != null
                    && display().getCurrent() != null) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the game did not start");
    }

    /** Ends the running game the way its exit does (GameCanvas.requestStop) and waits for it to go. */
    static void stop() throws Exception {
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        // Polls until another MIDlet (or none) is current. After 5 s it returns without failing.
        call("unnamed.GameCanvas", "requestStop");
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == game && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    static DisplayAccess display() {
        // Null until a MIDlet runs; start polls through this until the game is up.
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Class type(String name) throws Exception {
        // Must go through the MIDlet's loader: the same name loaded by the test's loader is a
        // separate class with its own statics. Needs a running MIDlet.
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    static Object get(String cls, String name) throws Exception {
        // Reads statics only (get(null)), and only fields declared in that class itself.
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** A field of an object of the game (declared in its class). */
    static Object field(Object o, String name) throws Exception {
        // Looked up on the runtime class, so a field declared only in a superclass is not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int intField(Object o, String name) throws Exception {
        // The field must be an int (boxed to Integer by Field.get), or the cast fails.
        return ((Integer) field(o, name)).intValue();
    }

    static void setField(Object o, String name, int value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(o, value);
    }

    static boolean flag(Object o, String name) throws Exception {
        return ((Boolean) field(o, name)).booleanValue();
    }

    /** "Chơi tiếp" (continue) in the main menu, as if the first `cleared` stages had been cleared. */
    static void continueAfter(int cleared) throws Exception {
        set("game.GameScreen", "coins", new Integer(cleared));
        // coins is set before the menu choice, so "Chơi tiếp" sees that many stages cleared. 56
        // (the 8 key) moves one entry down to it, and the left soft key picks it.
        press(56);
        press(SOFT_LEFT);
    }

    static int intStatic(String cls, String name) throws Exception {
        return ((Integer) get(cls, name)).intValue();
    }

    static boolean boolStatic(String cls, String name) throws Exception {
        return ((Boolean) get(cls, name)).booleanValue();
    }

    /** Waits until the stage on screen has set itself up and its opening (60 frames) is over. */
    static void waitStagePlaying() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // stageReady alone is already true during the opening. 62 ticks gives two frames beyond
        // its 60.
        while (!boolStatic("game.GameScreen", "stageReady") || intStatic("game.GameScreen", "ticks") < 62) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("stage " + screen() + " did not start");
            }
            Thread.sleep(50);
        }
    }

    static void set(String cls, String name, Object value) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static int screen() throws Exception {
        return ((Integer) get("game.GameScreen", "screenId")).intValue();
    }

    static Object call(String cls, String name) throws Exception {
        Method m = type(cls).getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        // Static, no-argument methods only.
        return m.invoke(null, new Object[0]);
    }

    /** Presses and releases a key, a few frames apart. */
    static void press(int key) throws Exception {
        display().keyPressed(key);
        // Held 200 ms so the game's frame loop sees the press. The 150 ms pause keeps the next key
        // from joining this one.
        Thread.sleep(200);
        display().keyReleased(key);
        Thread.sleep(150);
    }

    static void hold(int key, long millis) throws Exception {
        display().keyPressed(key);
        Thread.sleep(millis);
        display().keyReleased(key);
        Thread.sleep(150);
    }

    static void waitScreen(int id, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // screen() is read again for the message and may have changed meanwhile.
        while (screen() != id) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + id + " not reached, still on " + screen());
            }
            Thread.sleep(50);
        }
    }

    /** From start-up to the main menu: logo, loading, sound question (no sound), title. */
    static void toMenu() throws Exception {
        // 30 s covers the logo and loading up to the sound question (4). The right soft key
        // answers no, which leaves the volume at 0.
        waitScreen(4, 30000);
        press(SOFT_RIGHT);
        waitScreen(1, 3000);
        // Screen 1 gets 4.5 s before fire; the wait for the menu (2) afterwards is only 5 s.
        Thread.sleep(4500);
        press(FIRE);
        waitScreen(2, 5000);
    }
}
