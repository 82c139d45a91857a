/*
 * Reads a packed resource of many images: a header with a one-byte key, an item count and an
 * offset table, then a body whose bytes each have the key added. The one-argument constructor
 * loads the whole body for getData and getOffset. The three-argument constructor loads items below
 * sectionIndex into data and serves them through getRawImage, getImage and getPalettedImage, which
 * share a least-recently-used slot cache and can recolour a PNG palette and rewrite its CRC.
 * openFrameStream and nextImage instead decode items one after another straight from the resource
 * stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import game.GameScreen;

public class BinaryImageReader {
    private DataInputStream stream;
    private String resourceName;
    /**
     * Start of each item within the body; item i spans offsets[i] to offsets[i + 1], so the last
     * entry marks the end of the body.
     */
    private int[] offsets;
    private byte[] data;
    private int sectionIndex;
    private int currentIndex;
    private short cache_size;
    private short[] cache_ids;
    /**
     * Recency rank of each slot; the ranks always form 0..cache_size-1, and 0 marks the slot to
     * evict next.
     */
    private short[] cache_prio;
    private Image[] cache_img;
    /**
     * Alpha argument of entries made by getPalettedImage; -1 for raw entries.
     */
    private int[] cache_itrans;
    private int frameCount;
    private int xorKey;
    /**
     * Palette index of raw entries, -1 for no palette; -2 marks entries made by getPalettedImage.
     */
    private byte[] cache_ptrans;
    public Image currentImage;

    /**
     * The stream stays open, positioned after the loaded section, so nextImage can continue from
     * item sectionIndex.
     */
    public BinaryImageReader(String resourceName, int sectionIndex, int cache_size) throws IOException {
        this.frameCount = 0;
        this.sectionIndex = 0;
        this.xorKey = 0;
        this.cache_size = 0;
        this.resourceName = resourceName;
        this.sectionIndex = sectionIndex;
        this.cache_size = (short) cache_size;
        this.stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer("/").append(resourceName).toString()));
        this.readHeader();
        Body.log("Open", new StringBuffer("Bin Files ").append(resourceName).append("").toString());
    }

    /**
     * Loads offsets[frameCount - 1] bytes, the whole body, and removes the key from each; byte
     * arithmetic wraps modulo 256. cache_size stays 0, so image lookups bypass the cache.
     */
    public BinaryImageReader(final String resourceName) throws IOException {
        this.frameCount = 0;
        this.sectionIndex = 0;
        this.xorKey = 0;
        this.cache_size = 0;
        this.resourceName = resourceName;
        this.sectionIndex = 0;
        this.cache_size = 0;
        this.stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer("/").append(resourceName).toString()));
        this.readHeader();
        this.data = new byte[this.offsets[this.frameCount - 1]];
        this.stream.readFully(this.data);
        for (int i = 0; i < this.data.length; ++i) {
            this.data[i] -= (byte) this.xorKey;
        }
        this.currentIndex = 0;
        this.stream.close();
        Body.log("Open", new StringBuffer("Bin Files ").append(resourceName).append("").toString());
    }

    public final int getOffset(int index) {
        if (index >= 0 && index < this.frameCount) {
            return this.offsets[index];
        }
        return -1;
    }

    public final byte[] getData() {
        return this.data;
    }

    /**
     * With key 5 and a stored count of 15, frameCount is 10; offset i is stored with 5 * i added,
     * so each is corrected by its own index.
     */
    private void readHeader() throws IOException {
        this.currentIndex = 0;
        this.xorKey = this.stream.readUnsignedByte();
        this.frameCount = this.stream.readUnsignedShort() - this.xorKey;
        this.offsets = new int[this.frameCount];
        for (int i = 0; i < this.frameCount; ++i) {
            this.offsets[i] = this.stream.readInt() - this.xorKey * i;
        }
        // A non-positive sectionIndex leaves data and the cache arrays unallocated.
        if (this.sectionIndex <= 0) {
            return;
        }
        System.out.println(new StringBuffer(String.valueOf(this.offsets.length)).append("  ").append(this.sectionIndex).toString());
        // Items 0..sectionIndex-1 are read into memory, which the cached lookups index by offset.
        this.data = new byte[this.offsets[this.sectionIndex]];
        this.stream.readFully(this.data);
        for (int j = 0; j < this.data.length; ++j) {
            this.data[j] -= (byte) this.xorKey;
        }
        // The cache exists only when both sectionIndex and cache_size are positive; clearCache
        // needs these arrays.
        if (this.cache_size > 0) {
            this.cache_img = new Image[this.cache_size];
            this.cache_ids = new short[this.cache_size];
            this.cache_prio = new short[this.cache_size];
            this.cache_ptrans = new byte[this.cache_size];
            this.cache_itrans = new int[this.cache_size];
            this.clearCache();
        }
        this.currentIndex = this.sectionIndex;
    }

    /**
     * The stream cannot seek back, so the resource is reopened and the 3-byte header prefix plus 4
     * bytes per offset are skipped before the item offset, e.g. 10 items and offset 200 skip 243
     * bytes.
     */
    public final DataInputStream openFrameStream(final int n) throws IOException {
        this.closeStream();
        this.stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer("/").append(this.resourceName).toString()));
        this.stream.skip((this.frameCount << 2) + 3 + this.offsets[n]);
        this.currentIndex = n;
        return this.stream;
    }

    public final void closeStream() {
        try {
            this.stream.close();
        } catch (Exception _ex) {
        }
        this.stream = null;
    }

    /**
     * Reads the item at currentIndex from the current stream position and advances by one even
     * when the item is empty and null is returned; currentIndex + 1 must be below frameCount.
     */
    public final Image nextImage() {
        try {
            Body.log("loadImageFromRawData", this.currentIndex);
            Image createImage = null;
            final int length = this.offsets[this.currentIndex + 1] - this.offsets[this.currentIndex];
            if (length > 0) {
                final byte[] rawData = new byte[length];
                this.stream.readFully(rawData);
                for (int i = 0; i < rawData.length; ++i) {
                    rawData[i] -= (byte) this.xorKey;
                }
                createImage = Image.createImage(rawData, 0, rawData.length);
            }
            ++this.currentIndex;
            return createImage;
        } catch (Throwable t) {
            // passes read errors on unchanged without declaring them
            throw sneakyThrow(t);
        }
    }

    /**
     * Resets ranks to 0..cache_size-1 so slot 0 is the first to be replaced.
     */
    public final void clearCache() {
        this.currentImage = null;
        for (int i = 0; i < this.cache_size; ++i) {
            this.cache_ids[i] = -1;
            this.cache_prio[i] = (short) i;
            this.cache_ptrans[i] = -1;
            this.cache_img[i] = null;
        }
    }

    public final Image getImage(int n, byte b) {
        return this.getCachedImage(n, b);
    }

    /**
     * Cached by id together with addItrans, so a raw entry with the same id never matches here.
     */
    public final Image getPalettedImage(int id, int addItrans) {
        this.currentImage = null;
        if (this.cache_size > 0) {
            // try to find a cached image with same ID and Transform
            int selected;
            for (selected = 0; selected < this.cache_size; ++selected) {
                if (this.cache_ids[selected] == id) {
                    if (this.cache_itrans[selected] == addItrans) {
                        break;
                    }
                }
            }
            // if not found in cache, take the least recently used slot (slot 0 if none)
            if (selected >= this.cache_size) {
                int slot = 0;
                for (selected = 0; selected < this.cache_size; ++selected) {
                    if (this.cache_prio[selected] == 0) {
                        slot = selected;
                        break;
                    }
                }
                selected = slot;
                // insert image into cache
                this.cache_img[selected] = this.createPalettedImage(id, addItrans);
                this.cache_ids[selected] = (short) id;
                this.cache_itrans[selected] = addItrans;
                this.cache_ptrans[selected] = -2; // not a raw or palette image
            }
            // give it image high priority
            final short priority = this.cache_prio[selected];
            this.cache_prio[selected] = (short) this.cache_size;
            for (int j = 0; j < this.cache_size; ++j) {
                if (this.cache_prio[j] > priority) {
                    --this.cache_prio[j];
                }
            }
            this.currentImage = this.cache_img[selected];
        } else {
            this.currentImage = this.createPalettedImage(id, addItrans);
        }
        return this.currentImage;
    }

    // raw image without palette change, through the cache
    public final Image getRawImage(final int id) {
        return this.getCachedImage(id, (byte) -1);
    }

    /**
     * Cached by id together with palette index; on a miss the slot ranked 0 is replaced, and
     * promotion follows the same rank shift as getPalettedImage.
     */
    private Image getCachedImage(final int id, final byte addPtrans) {
        this.currentImage = null;
        if (this.cache_size > 0) {
            // try to find cached image having same ID and Ptrans
            int selected;
            for (selected = 0; selected < this.cache_size; ++selected) {
                if (this.cache_ids[selected] == id) {
                    if (this.cache_ptrans[selected] == addPtrans) {
                        break;
                    }
                }
            }

            // if not found the image in cached image
            if (selected >= this.cache_size) {
                // search for the least recently used cache slot (slot 0 if none)
                int slot = 0;
                for (selected = 0; selected < this.cache_size; ++selected) {
                    if (this.cache_prio[selected] == 0) {
                        slot = selected;
                        break;
                    }
                }
                selected = slot;
                // cache image into slot
                this.cache_img[selected] = this.createRawImage(id, addPtrans);
                this.cache_ids[selected] = (short) id;
                this.cache_ptrans[selected] = addPtrans;
                this.cache_itrans[selected] = -1; // not an alpha-scaled image
            }
            // give this slot highest priority
            final short priority = this.cache_prio[selected];
            this.cache_prio[selected] = (short) this.cache_size;
            for (int j = 0; j < this.cache_size; ++j) {
                if (this.cache_prio[j] > priority) {
                    --this.cache_prio[j];
                }
            }
            this.currentImage = this.cache_img[selected];
        } else {
            this.currentImage = this.createRawImage(id, addPtrans);
        }
        return this.currentImage;
    }

    private Image createPalettedImage(int id, int addItrans) {
        return ImageDrawer.scaleAlpha(this.createRawImage(id, (byte) -1), addItrans);
    }

    /**
     * A negative palette decodes straight from data; otherwise a copy is edited so data keeps the
     * original bytes. 100 means grayscale; any other value indexes GameScreen.palettes, and a type
     * other than 0, 1 or 2 leaves the result null. Errors are logged and give null.
     */
    private Image createRawImage(final int id, final byte palette) {
        Image image = null;
        try {
            final int start = this.offsets[id];
            final int length = this.offsets[id + 1] - this.offsets[id];
            if (length == 0) {
                return null;
            }
            if (palette < 0) {
                image = Image.createImage(this.data, start, length);
            } else {
                final byte[] array = new byte[length];
                System.arraycopy(this.data, start, array, 0, length);
                if (palette == 100) {
                    image = toGrayImage(array);
                } else {
                    switch (GameScreen.palettes[palette].type) {
                        case 0: {
                            image = toPalettedImage(array, 0, GameScreen.palettes[palette].color);
                            break;
                        }
                        case 1: {
                            image = toPalettedImageArrays(array, GameScreen.palettes[palette].fromColors, GameScreen.palettes[palette].toColors);
                            break;
                        }
                        case 2: {
                            image = toTintedImage(array, GameScreen.palettes[palette].color);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Body.log(new StringBuffer("ERR ").append(this.resourceName).toString(), new StringBuffer("createRawTemp @ ").append(id).toString());
            ex.printStackTrace();
        }
        return image;
    }

    public BinaryImageReader() {
    }

//grayscale
    private static Image toGrayImage(byte[] data) {
        Image img = null;

        int[] t = new int[3];
        locatePalette(data, t);

        for (int i = 0, addr = t[0]; i < t[2]; i++, addr += 3) {
            // Averages the unsigned channels, e.g. 255, 0, 0 becomes 85 for all three.
            byte gray = (byte) ((t(data[addr]) + t(data[addr + 1]) + t(data[addr + 2])) / 3);
            data[addr] = gray;
            data[addr + 1] = gray;
            data[addr + 2] = gray;
        }

        updateCrc(data, t);

        // create image and return it
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("getGrayImage  &&  " + e.toString());
        }

        return img;
    }

    //tinting
    private static Image toTintedImage(byte[] data, int color) {
        // locate palette
        Image img = null;
        // The byte casts keep the low 8 bits of each channel; bits above 24 are dropped.
        byte r = (byte) (color >> 16);
        byte g = (byte) (color >> 8);
        byte b = (byte) color;

        int[] t = new int[3];
        locatePalette(data, t);

        // Every palette entry gets the same colour.
        for (int i = 0, addr = t[0]; i < t[2]; i++, addr += 3) {
            data[addr] = r;
            data[addr + 1] = g;
            data[addr + 2] = b;
        }
        updateCrc(data, t);

        // create image and return it
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("getGrayImage  &&  " + e.toString());
        }
        return img;
    }

    private static Image toPalettedImageArrays(byte[] data, int[] from, int[] to) {
        // locate palette

        Image img = null;
        int[] t = new int[3];
        locatePalette(data, t);
        // from and to pair by index, so to needs at least from.length entries.
        for (int i = 0; i < from.length; i++) {
            replaceColor(data, t, from[i], to[i]);
        }
        updateCrc(data, t);

        // create image and return it
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("getPalettedImage  &&  " + e.toString());
        }

        return img;
    }

    private static Image toPalettedImage(byte[] data, int from, int to) {
        // locate palette

        Image img = null;
        int[] t = new int[3];
        locatePalette(data, t);
        // from is 0, so the first black palette entry becomes to.
        replaceColor(data, t, from, to);
        updateCrc(data, t);

        // create image and return it
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("getPalettedImage  &&  " + e.toString());
        }

        return img;
    }
    //finds the palette for the given image
    //t = palette data offset, palette CRC offset, color count

    private static void locatePalette(byte[] data, int[] t) {
        // Walks PNG chunks from just after the 8-byte signature; each chunk is length, type, data
        // and a 4-byte CRC, so after a 13-byte IHDR at 8 the next chunk is at 33. Without a PLTE
        // chunk the walk runs past the array and throws, which createRawImage catches.
        int pos = 8;
        int size = 0;

        while (true) {
            if (data[pos + 4] == 'P'
                    && data[pos + 5] == 'L'
                    && data[pos + 6] == 'T'
                    && data[pos + 7] == 'E') {
                break;
            }

            size = readInt(data, pos);
            pos = pos + 8 + size + 4;
        }

        size = readInt(data, pos);

        // t[0] is the first palette byte, t[1] the CRC position and t[2] the colour count, e.g. a
        // 48-byte PLTE holds 16 colours.
        t[2] = size / 3;
        t[0] = pos + 8;
        t[1] = pos + 8 + size;
    }

    private static int readInt(byte[] data, int pos) {
        // Big-endian, with each byte made unsigned first.
        int val = (t(data[pos]) << 24) | (t(data[pos + 1]) << 16) | (t(data[pos + 2]) << 8) | t(data[pos + 3]);
        return val;
    }

    private static int t(byte b) {
        return 0xFF & b;
    }

    /**
     * Replaces only the first matching palette entry, then returns.
     */
    private static void replaceColor(byte[] data, int[] t, int from, int to) {
        byte r = (byte) (from >> 16);
        byte g = (byte) (from >> 8);
        byte b = (byte) from;

        for (int i = 0, addr = t[0]; i < t[2]; i++, addr += 3) {
            if (r == data[addr] && g == data[addr + 1] && b == data[addr + 2]) {
                // replace color with correct color!

                data[addr] = (byte) (to >> 16);
                data[addr + 1] = (byte) (to >> 8);
                data[addr + 2] = (byte) to;
                return;
            }
        }
    }

    /**
     * The PNG chunk CRC covers type and data, so it starts 4 bytes before the palette data and
     * spans 4 + 3 bytes per colour; after editing, it must be rewritten for the chunk to pass the
     * CRC check during decoding. The table is rebuilt on each call.
     */
    private static void updateCrc(byte[] data, int[] t) {
        int crcStartAddr = t[0] - 4;
        int crcLen = 4 + (t[2] * 3);

        // CRC-32 lookup table
        int[] table = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) == 1) {
                    c = 0xedb88320 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
            }
            table[n] = c;
        }

        int crc = -1;
        for (int addr = crcStartAddr; addr < crcStartAddr + crcLen; addr++) {
            // Standard CRC-32 with the reflected polynomial 0xEDB88320, all-ones start and a final
            // complement, stored big-endian.
            crc = table[(crc ^ data[addr]) & 0xff] ^ (crc >>> 8);
        }
        crc = ~crc;
        data[t[1]] = (byte) (crc >>> 24);
        data[t[1] + 1] = (byte) (crc >> 16);
        data[t[1] + 2] = (byte) (crc >> 8);
        data[t[1] + 3] = (byte) crc;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
