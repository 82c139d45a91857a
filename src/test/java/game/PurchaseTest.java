package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class PurchaseTest {
    @Test
    public void stage23AsksOnceBackReturnsBuySendsTheSms() throws Exception {
        File home = Emulator.home("purchase");
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Captured before start, so the emulator's SMS line lands in the buffer. The finally
        // restores System.out even when a step fails.
        System.setOut(new PrintStream(console, true));
        try {
            Emulator.start(home);
            Emulator.toMenu();
            // stages 20..22 cleared: "Chơi tiếp" goes on to 23, which asks for the purchase
            Emulator.continueAfter(3);
            Emulator.waitScreen(6, 3000);
            Emulator.press(Emulator.SOFT_RIGHT); // "Quay lại"
            Emulator.waitScreen(2, 3000);
            Emulator.continueAfter(3);
            Emulator.waitScreen(6, 3000);
            Emulator.press(Emulator.SOFT_LEFT); // "Mua"
            Emulator.waitScreen(23, 10000);
            // boughtScreen is set to 23 although the SMS below is refused.
            assertEquals(23, Emulator.intStatic("game.GameScreen", "boughtScreen"));
        } finally {
            System.setOut(out);
        }
        // The captured console is the message, so a failure shows what was printed.
        assertTrue(console.toString(), console.toString().indexOf("SMS \"DRM1 STA ") >= 0);
        assertTrue(console.toString().indexOf(" to sms://8709 refused: unpaid") >= 0);

        Emulator.stop();
        // Same home: the purchase is kept, so 23 opens without the question (6).
        Emulator.start(home);
        Emulator.toMenu();
        Emulator.continueAfter(3);
        Emulator.waitScreen(23, 3000);
    }
}
