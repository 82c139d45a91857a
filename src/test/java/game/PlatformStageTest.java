package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlatformStageTest {
    private static final String SCENE = "game.PlayerState";

    private static int tile(int x, int y) throws Exception {
        // getTile is public and static; x and y are in pixels. Cells are 8 px, so 70 * 8 + 4 is
        // the middle of column 70.
        return ((Integer) Emulator.type("game.BattleScene").getMethod("getTile", new Class[]{int.class, int.class})
                .invoke(null, new Object[]{new Integer(x), new Integer(y)})).intValue();
    }

    @Test
    public void walkJumpLoseAllLives() throws Exception {
        Emulator.start(Emulator.home("platform"));
        Emulator.toMenu();
        Emulator.press(Emulator.SOFT_LEFT); // "Chơi mới"
        Emulator.waitScreen(20, 3000);
        Emulator.waitStagePlaying();
        // the collision cells of the level: floor, the first pit (deadly bottom), a platform, outside
        assertEquals(1, tile(40, 296));
        // Column 70 is empty at floor height and has kind 3 at the bottom row.
        assertEquals(-1, tile(70 * 8 + 4, 296));
        assertEquals(3, tile(70 * 8 + 4, 316));
        assertEquals(4, tile(40 * 8, 31 * 8));
        // Points left of, right of and below the map read as -1, the same as an empty cell.
        assertEquals(-1, tile(-1, 296));
        assertEquals(-1, tile(2400, 296));
        assertEquals(-1, tile(40, 320));
        Object player = Emulator.get(SCENE, "player");
        int x0 = Emulator.intField(player, "x");
        Emulator.hold(54, 1500);
        int x1 = Emulator.intField(player, "x");
        System.out.println("walk " + x0 + " -> " + x1);
        assertTrue("walks right", x1 > x0 + 20);

        int y0 = Emulator.intField(player, "y");
        // Held while y is sampled every 50 ms for 1 s. The smallest y is the highest point, since
        // y grows downward.
        Emulator.display().keyPressed(50);
        int top = y0;
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            top = Math.min(top, Emulator.intField(player, "y"));
        }
        Emulator.display().keyReleased(50);
        // 1.5 s after release to come down. The player must land on exactly y0, the same floor
        // height.
        Thread.sleep(1500);
        assertTrue("jumps", top < y0 - 20);
        assertEquals("lands", y0, Emulator.intField(player, "y"));

        // walk into the pits until no life is left: game over returns to the menu
        long end = System.currentTimeMillis() + 90000;
        // The loop itself never fails. If the screen stays 20 for 90 s, the waitScreen below
        // reports it.
        Emulator.display().keyPressed(54);
        while (Emulator.screen() == 20 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Emulator.display().keyReleased(54);
        System.out.println("lives " + Emulator.intStatic(SCENE, "lives"));
        Emulator.waitScreen(2, 10000);
    }
}
