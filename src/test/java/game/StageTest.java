package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The shooter (22), lane (23) and vertical (26) stages played to their ends, and the shooter's
 * pickups. A stage is entered with "Chơi tiếp" on a save that has the stages before it cleared; long
 * stretches of play are skipped by setting the stage close to its end (the clock, the climb, the
 * boss's last hit point), the game's own code does the rest.
 */
public class StageTest {
    private static Object stage() throws Exception {
        // Read again on every call, so a stage object replaced by the game is picked up.
        return Emulator.field(Emulator.get("unnamed.GameCanvas", "engine"), "stage");
    }

    private static Object viewport() throws Exception {
        return Emulator.get("game.GameScreen2", "viewport");
    }

    /** A short key press: the game sees it in one frame (GameCanvas.lastHeldId). */
    private static void tap(int key) throws Exception {
        Emulator.display().keyPressed(key);
        // Between releases 30 ms pass, so the steering loops act about every 120 ms.
        Thread.sleep(90);
        Emulator.display().keyReleased(key);
        Thread.sleep(30);
    }

    /** Holds the key that moves toward dx (0: none), keeping at most one held. */
    private static int steer(int held, int dx) throws Exception {
        // A dead zone of 6 px either side keeps the keys from flipping near the target. 54 is the
        // 6 key (right), 52 the 4 key (left).
        int key = dx > 6 ? 54 : dx < -6 ? 52 : 0;
        // Keys change only when the direction changes, and the old key is released first, so at
        // most one is held. The caller passes the result back as `held`. steer(held, 0) releases
        // it.
        if (key != held) {
            if (held != 0) {
                Emulator.display().keyReleased(held);
            }
            if (key != 0) {
                Emulator.display().keyPressed(key);
            }
        }
        return key;
    }

    /** Enters stage `id` with "Chơi tiếp" on a new save with stages 20 .. id - 1 cleared (buying 23 and later). */
    private static Object enter(int id) throws Exception {
        // The same home name each time, wiped by home(), so 23 and later always ask for the
        // purchase.
        Emulator.start(Emulator.home("stages"));
        Emulator.toMenu();
        // Stage 20 comes first, so id - 20 stages lie before it; for example, 22 gives 2.
        Emulator.continueAfter(id - 20);
        if (id >= 23) { // a new save: not bought yet
            Emulator.waitScreen(6, 3000);
            Emulator.press(Emulator.SOFT_LEFT); // "Mua": the billing stand-in refuses, the stage opens all the same
        }
        // 10 s, as the refused SMS comes before the stage opens.
        Emulator.waitScreen(id, 10000);
        Emulator.waitStagePlaying();
        return stage();
    }

    /** Reads the opening scene to its end, turning its pages with 5. */
    private static void readOpening(Object stage) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The flag stays true while the opening scene is shown. Each tap of 5 turns one page.
        while (Emulator.flag(stage, "paused")) {
            assertTrue("the opening scene ends", System.currentTimeMillis() < end);
            tap(53);
        }
    }

    @Test
    public void shooterBossAfter120sBeatenLeadsTo23() throws Exception {
        Object stage = enter(22);
        // as if 120 s had been played: the boss comes as soon as the play starts
        Emulator.set("game.GameScreen2", "timerStarted", Boolean.TRUE);
        Emulator.set("game.GameScreen2", "startTime", new Long(System.currentTimeMillis() - 120000L));
        Emulator.set("game.GameScreen2", "elapsedSeconds", new Integer(120));
        readOpening(stage);
        long end = System.currentTimeMillis() + 15000;
        Object boss = null;
        // Null until the boss appears. Health is set only after it has flown in.
        while (boss == null || Emulator.intField(boss, "state") == 12) { // 12: flying in
            assertTrue("the boss comes", System.currentTimeMillis() < end);
            Thread.sleep(50);
            boss = Emulator.field(stage, "bossShot");
        }
        // The player fires on his own, so being under the boss is enough.
        Emulator.setField(boss, "health", 1); // its last hit point
        // the player shoots on his own: stay under the boss until it falls
        Object player = Emulator.field(stage, "player");
        int held = 0;
        end = System.currentTimeMillis() + 20000;
        while (!Emulator.flag(stage, "stageClear")) {
            assertTrue("the boss is shot down, lives " + Emulator.intField(stage, "lives"), System.currentTimeMillis() < end);
            boss = Emulator.field(stage, "bossShot");
            // The target x is the boss's posX less 6. Once the boss is gone, the key is let go.
            held = steer(held, boss == null ? 0 : Emulator.intField(boss, "posX") - 6 - Emulator.intField(player, "x"));
            Thread.sleep(40);
        }
        // Releases whichever key is still held.
        steer(held, 0);
        // Clearing 22 stores 3: stages 20 to 22.
        assertEquals(3, Emulator.intStatic("game.GameScreen", "coins"));
        Emulator.waitScreen(6, 10000); // 23 asks for the purchase first
        // deferredScreen holds 23 while the purchase question is shown.
        assertEquals(23, Emulator.intStatic("game.GameScreen", "deferredScreen"));
        Emulator.stop();
    }

    /** A kind-13 enemy already shot down: it drops its pickup where it falls (a few frames later). */
    private static void shootDownDropper(Object stage, int x) throws Exception {
        // Kind 13 at y 150, set to state 4 with health 0. It takes slot 0 of enemies, replacing
        // whatever was there.
        Object enemy = Emulator.type("game.Actor").getConstructor(new Class[]{int.class, int.class, int.class, int.class})
                .newInstance(new Object[]{new Integer(13), new Integer(x), new Integer(150), new Integer(0)});
        Method setState = enemy.getClass().getDeclaredMethod("setState", new Class[]{int.class});
        setState.setAccessible(true);
        setState.invoke(enemy, new Object[]{new Integer(4)});
        Emulator.setField(enemy, "health", 0);
        ((Object[]) Emulator.field(stage, "enemies"))[0] = enemy;
    }

    private static int pickupsFalling(Object stage) throws Exception {
        // Entries equal to 1 count as pickups still falling.
        int[] state = (int[]) Emulator.field(stage, "bulletState");
        int n = 0;
        for (int i = 0; i < state.length; i++) {
            n += state[i] == 1 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void shooterPickupsStillDropAfterThreeCaught() throws Exception {
        Object stage = enter(22);
        readOpening(stage);
        Object player = Emulator.field(stage, "player");
        int lives = Emulator.intField(stage, "lives");

        // three pickups caught, and the next one still comes
        int x = Emulator.intField(player, "x") + 15;
        for (int n = 1; n <= 3; n++) {
            shootDownDropper(stage, x);
            long end = System.currentTimeMillis() + 3000;
            // The n-th wait needs n falling at once, so each dropper is placed before the earlier
            // pickups land.
            while (pickupsFalling(stage) < n) {
                assertTrue("pickup " + n + " drops", System.currentTimeMillis() < end);
                Thread.sleep(30);
            }
        }
        long end = System.currentTimeMillis() + 10000;
        while (pickupsFalling(stage) > 0) {
            assertTrue("the pickups are caught", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // 4 after three pickups.
        assertEquals(4, Emulator.intField(stage, "fireInterval")); // each one shortened the time between shots
        shootDownDropper(stage, x);
        end = System.currentTimeMillis() + 3000;
        while (pickupsFalling(stage) == 0) {
            assertTrue("a fourth pickup drops", System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
        // Compared with the count from before the first pickup.
        assertEquals("no life lost on the way", lives, Emulator.intField(stage, "lives"));
        Emulator.stop();
    }

    @Test
    public void laneStageClimbedToTheTopLeadsTo24() throws Exception {
        Object stage = enter(23);
        readOpening(stage);
        // Held through the climb and until stage 24 is reached.
        Emulator.display().keyPressed(50); // held up: flies up the lanes
        int y0 = Emulator.intField(viewport(), "y");
        Thread.sleep(1000);
        assertTrue("climbs", Emulator.intField(viewport(), "y") > y0 + 30);
        // Set directly; the game's own code finishes the climb.
        Emulator.setField(viewport(), "y", -200); // near the top
        Emulator.waitScreen(24, 15000);
        Emulator.display().keyReleased(50);
        // Clearing 23 stores 4.
        assertEquals(4, Emulator.intStatic("game.GameScreen", "coins"));
        Emulator.stop();
    }

    @Test
    public void verticalStageBossBeatenLeadsTo27() throws Exception {
        Object stage = enter(26);
        readOpening(stage);
        Emulator.setField(viewport(), "y", -360); // near the top, where the boss waits
        long end = System.currentTimeMillis() + 5000;
        while (!Emulator.flag(stage, "bossActive")) {
            assertTrue("the boss fight starts", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        Object[] enemies = (Object[]) Emulator.field(stage, "enemies");
        // The boss is taken from slot 4. The kind check fails here if that slot holds something
        // else.
        Object boss = enemies[4];
        assertEquals(20, Emulator.intField(boss, "kind"));
        Emulator.setField(boss, "health", 1); // its last hit point
        // shoot (5) up the lane under the boss, through the guard in that lane
        end = System.currentTimeMillis() + 20000;
        while (!Emulator.flag(stage, "stageClear")) {
            assertTrue("the boss is shot down, lives " + Emulator.intField(stage, "lives"), System.currentTimeMillis() < end);
            // Lanes are 40 px, offset by 7, clamped to 1..4; for example, posX 127 gives (127 - 7)
            // / 40 = 3. The loop steps with 6 or 4 until in the lane, then taps 5 to shoot.
            int lane = Math.max(1, Math.min(4, (Emulator.intField(boss, "posX") - 7) / 40));
            int column = Emulator.intField(stage, "column");
            tap(lane > column ? 54 : lane < column ? 52 : 53);
        }
        // Clearing 26 stores 7: stages 20 to 26.
        assertEquals(7, Emulator.intStatic("game.GameScreen", "coins"));
        Emulator.waitScreen(27, 10000);
        Emulator.stop();
    }

    @Test
    public void verticalStageLastLifeLostReturnsToMenu() throws Exception {
        Object stage = enter(26);
        readOpening(stage);
        // With no lives left and 1 hit point, the next hit ends the game.
        Emulator.setField(stage, "lives", 0); // the last life,
        Emulator.setField(Emulator.field(stage, "player"), "health", 1); // one hit point left
        // step into the lane of the next falling shell
        Object ball = Emulator.field(stage, "ball");
        long end = System.currentTimeMillis() + 20000;
        while (!Emulator.flag(stage, "gameOver")) {
            assertTrue("the last hit ends the game", System.currentTimeMillis() < end);
            int y = Emulator.intField(ball, "y");
            int column = Emulator.intField(stage, "column");
            // The shell's lane is (x - 10) / 40; for example, x 90 gives lane 2. The player moves
            // only while the shell is between y -20 and 250.
            int lane = (Emulator.intField(ball, "x") - 10) / 40;
            if (y > -20 && y < 250 && lane != column) {
                tap(lane > column ? 54 : 52);
            } else {
                Thread.sleep(50);
            }
        }
        Emulator.waitScreen(2, 10000);
        // coins stays 6: losing 26 clears nothing.
        assertEquals(6, Emulator.intStatic("game.GameScreen", "coins"));
        Emulator.stop();
    }
}
