package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ScoreModeTest {
    @Test
    public void highScoreIsKeptAcrossRestart() throws Exception {
        File home = Emulator.home("score");
        Emulator.start(home);
        Emulator.toMenu();
        // With 2 cleared, the challenge list offers "Màn 2", which leads to stage 21.
        Emulator.set("game.GameScreen", "coins", new Integer(2)); // stages 20 and 21 cleared
        // Two steps down (56, the 8 key) to "Thử thách".
        Emulator.press(56);
        Emulator.press(56);
        Emulator.press(Emulator.SOFT_LEFT); // "Thử thách"
        Emulator.press(Emulator.SOFT_LEFT); // "Màn 2"
        Emulator.waitScreen(21, 3000);
        assertTrue(Emulator.boolStatic("game.GameScreen", "easyMode"));
        Emulator.waitStagePlaying();
        Emulator.hold(54, 1500);
        // scores[0] is read mid-round and must match the stored best after restart.
        int score = ((int[]) Emulator.get("game.GameScreen2", "scores"))[0];
        assertTrue("scores while playing", score > 5);
        Emulator.press(Emulator.SOFT_LEFT); // pause
        Emulator.press(Emulator.SOFT_RIGHT); // "Menu": the round ends
        Emulator.waitScreen(2, 3000);
        // Leaving through the pause menu clears easyMode.
        assertEquals(false, Emulator.boolStatic("game.GameScreen", "easyMode"));

        Emulator.stop();
        Emulator.start(home);
        Emulator.toMenu();
        // slots[0] is read after restart, so it comes from the record store written before stop.
        assertEquals(score, ((int[]) Emulator.get("game.GameScreen", "slots"))[0]);
    }
}
