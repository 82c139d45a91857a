package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class BossStageTest {
    /** The BossStage on screen (GameScreen.boss of GameCanvas.engine). */
    private static Object boss() throws Exception {
        return Emulator.field(Emulator.get("unnamed.GameCanvas", "engine"), "boss");
    }

    /** A short key press: one frame sees it. */
    private static void tap(int key) throws Exception {
        Emulator.display().keyPressed(key);
        Thread.sleep(40);
        Emulator.display().keyReleased(key);
        Thread.sleep(40);
    }

    /** A fresh game with the stages before this one cleared (and bought): "Chơi tiếp" enters it. */
    private static Object enter(int screen) throws Exception {
        Emulator.start(Emulator.home("boss"));
        Emulator.toMenu();
        // Any non-zero value opens the purchase gate for screens 23 to 29.
        Emulator.set("game.GameScreen", "boughtScreen", new Integer(23));
        Emulator.continueAfter(screen - 20);
        Emulator.waitScreen(screen, 3000);
        Emulator.waitStagePlaying();
        return boss();
    }

    /** Reads the stage's story: fire turns its pages until the player takes over. */
    private static void readStory(Object boss) throws Exception {
        long end = System.currentTimeMillis() + 25000;
        while (Emulator.flag(boss, "cutscene")) {
            assertTrue("the story ends", System.currentTimeMillis() < end);
            // Fire is tapped only while text is still showing; otherwise the test waits for the
            // next page.
            if (!Emulator.boolStatic("game.GameScreen2", "textDone")) {
                tap(Emulator.FIRE);
            } else {
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void lanceLanesWonLeadsToStage26() throws Exception {
        Object boss = enter(25);
        readStory(boss);
        Object hero = Emulator.field(boss, "hero");
        boolean[] busy = (boolean[]) Emulator.field(boss, "laneBusy");
        boolean[] done = (boolean[]) Emulator.field(boss, "laneDone");
        int[] progress = (int[]) Emulator.field(boss, "laneProgress");
        // the player runs to the lane of the lowest lance and stops it with fire; one lance short of the goal
        boolean blocked = false;
        long end = System.currentTimeMillis() + 20000;
        while (Emulator.screen() == 25) {
            assertTrue("stage 25 won", System.currentTimeMillis() < end);
            int lane = -1;
            for (int k = 0; k < 4; k++) {
                // Target the active, unstopped lane whose lance is furthest along but below 231.
                if (busy[k] && !done[k] && progress[k] < 231 && (lane < 0 || progress[k] > progress[lane])) {
                    lane = k;
                }
            }
            blocked |= done[0] || done[1] || done[2] || done[3];
            // After the first stop, the lance count jumps to the goal. Full health (10) shows that
            // no lance hit the hero on the way.
            if (blocked && Emulator.intField(boss, "lanceCount") < 30) {
                assertEquals("no lance got through", 10, Emulator.intField(hero, "health"));
                Emulator.setField(boss, "lanceCount", 30);
            }
            if (lane >= 0) {
                // The lane field counts from 1, the arrays from 0. Key 54 moves to a higher lane,
                // 52 to a lower one.
                int at = Emulator.intField(boss, "lane") - 1;
                if (at != lane) {
                    tap(at < lane ? 54 : 52);
                } else if (progress[lane] >= 186 && Emulator.intField(hero, "state") == 18) {
                    tap(53);
                }
            }
            Thread.sleep(10);
        }
        assertTrue(blocked);
        assertEquals(26, Emulator.screen());
        // Clearing screen 25 sets coins to 25 - 20 + 1 = 6.
        assertEquals(6, Emulator.intStatic("game.GameScreen", "coins"));
    }

    @Test
    public void finalBossWonLeadsToTheEndingAndTheMenu() throws Exception {
        Object boss = enter(29);
        readStory(boss);
        // the boss with one hit point left opens up; the player throws from the middle
        Object chief = ((Object[]) Emulator.field(boss, "enemies"))[1];
        Emulator.setField(chief, "health", 1);
        Method setState = chief.getClass().getDeclaredMethod("setState", new Class[]{int.class});
        setState.setAccessible(true);
        // State 23 is the boss's opening that the throw can hit.
        setState.invoke(chief, new Object[]{new Integer(23)});
        tap(53);
        long end = System.currentTimeMillis() + 3000;
        while (!Emulator.flag(boss, "cutscene")) {
            assertTrue("the boss is hit", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // the victory scene and its story, then the ending
        end = System.currentTimeMillis() + 25000;
        while (Emulator.screen() == 29) {
            assertTrue("the ending comes", System.currentTimeMillis() < end);
            if (!Emulator.boolStatic("game.GameScreen2", "textDone")) {
                tap(Emulator.FIRE);
            } else {
                Thread.sleep(50);
            }
        }
        assertEquals(35, Emulator.screen());
        // Clearing screen 29 gives the capped value 10.
        assertEquals(10, Emulator.intStatic("game.GameScreen", "coins"));
        Thread.sleep(500);
        Emulator.press(Emulator.SOFT_LEFT); // "Menu"
        Emulator.waitScreen(2, 3000);
    }

    @Test
    public void finalBossLostReturnsToTheMenu() throws Exception {
        Object boss = enter(29);
        readStory(boss);
        // the last life with one hit point left: the player stands still until the boss's men hit him
        Emulator.setField(boss, "lives", 0);
        Emulator.setField(Emulator.field(boss, "hero"), "health", 1);
        long end = System.currentTimeMillis() + 15000;
        while (!Emulator.flag(boss, "lost")) {
            assertTrue("the hero is hit", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        Emulator.waitScreen(2, 6000);
        // A lost stage leaves coins as it was on entry.
        assertEquals(9, Emulator.intStatic("game.GameScreen", "coins"));
    }
}
