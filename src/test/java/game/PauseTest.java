package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.junit.Test;

public class PauseTest {
    private static int ticks() throws Exception {
        return Emulator.intStatic("game.GameScreen", "ticks");
    }

    /** The game's 240x320 frame as the device display shows it (the headless display's image; the canvas starts at y=22). */
    private static int[] frameOnDisplay() throws Exception {
        Object display = DeviceFactory.getDevice().getDeviceDisplay();
        Field context = display.getClass().getDeclaredField("context");
        context.setAccessible(true);
        Image image = ((EmulatorContext) context.get(display)).getDisplayComponent().getDisplayImage();
        int[] rgb = new int[240 * 320];
        // The game frame sits 60 px in and 22 px down in the display image. Scan length 240 makes
        // pixel (x, y) frame[y * 240 + x].
        image.getRGB(rgb, 0, 240, 60, 22, 240, 320);
        return rgb;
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
        // Lets the pause take hold before the reference tick count is read.
        Thread.sleep(300);
        int frozen = ticks();
        Thread.sleep(700);
        assertEquals(frozen, ticks());
        // and the player sees it: black, with its white line in the middle
        int[] frame = frameOnDisplay();
        // Pixel (120, 100), well above the line. The mask drops alpha.
        assertEquals(0, frame[100 * 240 + 120] & 0xffffff);
        boolean text = false;
        // Rows 148 to 167, a band around the middle row 160, where the white line should fall.
        for (int i = 148 * 240; i < 168 * 240; i++) {
            text |= (frame[i] & 0xffffff) == 0xffffff;
        }
        assertTrue("the paused screen is shown", text);
        Emulator.press(Emulator.SOFT_LEFT); // "Tiếp tục"
        Thread.sleep(500);
        assertTrue("runs again", ticks() > frozen);

        // the left soft key pauses the stage itself: the player does not move
        Emulator.press(Emulator.SOFT_LEFT);
        // Read right after the press: the left soft key raises inMiniGame, the stage's own pause.
        assertTrue(Emulator.boolStatic("game.GameScreen", "inMiniGame"));
        Object player = Emulator.get("game.PlayerState", "player");
        int x = Emulator.intField(player, "x");
        frozen = ticks();
        // Holding 6 moves the player right while the stage runs, so an unchanged x shows it is
        // stopped.
        Emulator.hold(54, 700);
        assertEquals(x, Emulator.intField(player, "x"));
        assertEquals(frozen, ticks());
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.hold(54, 700);
        assertTrue("moves again", Emulator.intField(player, "x") > x);
    }
}
