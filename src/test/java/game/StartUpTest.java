package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartUpTest {
    @Test
    public void logoLoadingSoundTitleMenu() throws Exception {
        Emulator.start(Emulator.home("startup"));
        Emulator.toMenu();
        // toMenu answers the sound question with no.
        assertEquals(0, ((Integer) Emulator.get("unnamed.GameCanvas", "volume")).intValue());
    }

    private static int alpha(Image image) {
        int[] argb = new int[1];
        // One pixel, a quarter in from the top left, away from the edges. >>> keeps the alpha byte
        // unsigned.
        image.getRGB(argb, 0, 1, image.getWidth() / 4, image.getHeight() / 4, 1, 1);
        return argb[0] >>> 24;
    }

    /** The loaded packs as the stages draw from them: a tile faded (46 %) and plain share a reader's cache. */
    @Test
    public void cachedImagesKeepTheirKind() throws Exception {
        Emulator.start(Emulator.home("startup"));
        // The reader is built once the sound question (4) is up; the loading screen comes before
        // it.
        Emulator.waitScreen(4, 30000);
        Class reader = Emulator.type("unnamed.BinaryImageReader");
        Object tiles = reader.getConstructor(new Class[]{String.class, int.class, int.class})
                .newInstance(new Object[]{"tiles", new Integer(40), new Integer(1)});
        Method faded = reader.getMethod("getPalettedImage", new Class[]{int.class, int.class});
        Method plain = reader.getMethod("getRawImage", new Class[]{int.class});
        Object[] tile = new Object[]{new Integer(1), new Integer(46)};
        // one cache slot, taken in turn by the faded and the plain image of the same tile
        assertEquals(255 * 46 / 100, alpha((Image) faded.invoke(tiles, tile)));
        // The plain request between the two faded ones takes the same cache slot. The second faded
        // call must not get the plain image back.
        assertEquals(255, alpha((Image) plain.invoke(tiles, new Object[]{new Integer(1)})));
        assertEquals(255 * 46 / 100, alpha((Image) faded.invoke(tiles, tile)));

        // the sprite banks: id 0 is a bank like any other
        Method slotFor = Emulator.type("game.ResourceCache").getMethod("slotFor", new Class[]{int.class});
        // Bank 0 must map to a slot holding a loaded bank, like any other id.
        int slot = ((Integer) slotFor.invoke(null, new Object[]{new Integer(0)})).intValue();
        assertNotNull(((Object[]) Emulator.get("game.ResourceCache", "items"))[slot]);
        Emulator.stop();
    }
}
