package game;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class ProgressTest {
    @Test
    public void clearedStageLeadsOnAndContinueResumesAfterRestart() throws Exception {
        File home = Emulator.home("progress");
        Emulator.start(home);
        Emulator.toMenu();
        Emulator.press(Emulator.SOFT_LEFT); // "Chơi mới"
        Emulator.waitScreen(20, 3000);
        Emulator.waitStagePlaying();
        // close to the right end of the level, then walk out of it
        Object player = Emulator.get("game.PlayerState", "player");
        // 60 px short of the level width, so holding 6 walks out well within 15 s.
        Emulator.setField(player, "x", Emulator.intStatic("game.PlayerState", "levelWidth") - 60);
        Emulator.display().keyPressed(54);
        Emulator.waitScreen(21, 15000);
        Emulator.display().keyReleased(54);
        // One stage cleared is stored as coins 1.
        assertEquals(1, Emulator.intStatic("game.GameScreen", "coins"));

        Emulator.stop();
        // Same File, without home(): home() would wipe the saved progress this part checks.
        Emulator.start(home);
        Emulator.toMenu();
        Emulator.press(56);
        Emulator.press(Emulator.SOFT_LEFT); // "Chơi tiếp"
        Emulator.waitScreen(21, 3000);
    }
}
