package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class MenuTest {
    @Test
    public void exitAsksThenEndsTheGame() throws Exception {
        Emulator.start(Emulator.home("menu"));
        Emulator.toMenu();
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitScreen(3, 2000);
        Emulator.press(Emulator.SOFT_RIGHT); // "Không"
        Emulator.waitScreen(2, 2000);
        Emulator.press(-1); // up from "Chơi mới" wraps to "Thoát"
        Emulator.press(Emulator.FIRE);
        Emulator.waitScreen(3, 2000);
        // Taken while the question is shown, so a change of current MIDlet after "Có" shows that
        // the game ended itself.
        Object game = MIDletBridge.getCurrentMIDlet();
        Emulator.press(Emulator.SOFT_LEFT); // "Có"
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == game && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // No Emulator.stop here: the game has already gone.
        assertTrue("the MIDlet is destroyed", MIDletBridge.getCurrentMIDlet() != game);
    }

    @Test
    public void soundQuestionYesTurnsMusicOn() throws Exception {
        // Same home name as the other test. home() wipes it, so neither sees the other's stores.
        Emulator.start(Emulator.home("menu"));
        Emulator.waitScreen(4, 30000);
        Emulator.press(Emulator.SOFT_LEFT); // "Có"
        Emulator.waitScreen(1, 3000);
        // Answering yes sets the volume to 50. toMenu answers no, so the other tests run at 0.
        assertEquals(50, Emulator.intStatic("unnamed.GameCanvas", "volume"));
    }
}
