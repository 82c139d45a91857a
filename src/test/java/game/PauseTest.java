package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class PauseTest {
    private static int ticks() throws Exception {
        return Emulator.intStatic("game.GameScreen", "ticks");
    }

    @Test
    public void interruptionAndPauseKeyStopTheStage() throws Exception {
        Emulator.start(Emulator.home("pause"));
        Emulator.toMenu();
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitScreen(20, 3000);
        Emulator.waitStagePlaying();

        // an interruption (a call): the host pauses the MIDlet, the game waits on its paused screen
        MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(300);
        int frozen = ticks();
        Thread.sleep(700);
        assertEquals(frozen, ticks());
        Emulator.press(Emulator.SOFT_LEFT); // "Tiếp tục"
        Thread.sleep(500);
        assertTrue("runs again", ticks() > frozen);

        // the left soft key pauses the stage itself: the player does not move
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue(Emulator.boolStatic("game.GameScreen", "inMiniGame"));
        Object player = Emulator.get("game.PlayerState", "player");
        int x = Emulator.intField(player, "x");
        frozen = ticks();
        Emulator.hold(54, 700);
        assertEquals(x, Emulator.intField(player, "x"));
        assertEquals(frozen, ticks());
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.hold(54, 700);
        assertTrue("moves again", Emulator.intField(player, "x") > x);
    }
}
