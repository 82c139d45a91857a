package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartUpTest {
    @Test
    public void logoLoadingSoundTitleMenu() throws Exception {
        Emulator.start(Emulator.home("startup"));
        Emulator.toMenu();
        assertEquals(0, ((Integer) Emulator.get("unnamed.GameCanvas", "volume")).intValue());
    }
}
