/*
 * Loads a layout of placed images from a frame stream and draws it relative to a movable origin on
 * a 240 by 320 screen. The constructor first builds a per-layer bank of cell images, then parses
 * one record per entry into parallel arrays, and optionally reads a sparse per-cell overlay grid
 * from a second sheet. Each frame, draw() has to run before drawLayer(), because only draw()
 * refreshes the visibility flags that drawLayer() reads. draw() paints the entries whose layer is
 * -1, and the other entries are painted only when drawLayer is called with their layer number.
 */
package game;

import java.io.DataInputStream;

import unnamed.GameCanvas;

public final class MapLayer {
    private int startIndex;
    private int overlayId;
    /**
     * Images built in initCells. An entry uses them, indexed by its tileIndex, when its layerFlag
     * is 1.
     */
    private ImageBank[] cells;
    private int cellCount;
    private int indexOffset;

    private int entryCount;
    public int width;
    public int height;
    /**
     * Parallel per-entry arrays, all sized entryCount by loadData, so entry i's data sits at index
     * i in each one.
     */
    private int[] offsetX;
    private int[] offsetY;
    private int[] bankId;
    private int[] packedValue;
    private int[] cellWidth;
    private int[] cellHeight;
    private int[] layer;
    private int[] animState;
    private int[] animTimer;
    private int[] visible;
    /**
     * Count of entries whose layer is not -1, counted while loadData parses the records.
     */
    private int animCount;
    private int[] tileIndex;
    private int[] flipBits;
    private int[] layerFlag;
    /**
     * Screen position added to every entry's offset, both for the visibility test and for drawing.
     */
    protected int originX;
    protected int originY;

    private int overlayFlag;
    protected int overlayWidth;
    protected int overlayHeight;
    private int overlayCount;
    private int overlayArea;
    private int[] overlayIndices;
    /**
     * Holds overlayWidth * overlayHeight cells: -1 where no record named the cell, otherwise the
     * unsigned byte read for it.
     */
    protected int[] overlayMap;

    public MapLayer(int count, int startIndex, int overlayId, int indexOffset) {
        this.cellCount = count;
        this.indexOffset = indexOffset;
        this.startIndex = startIndex;
        this.overlayId = overlayId;
        this.cells = new ImageBank[count];
        // Order matters here: the cells must exist before loadData runs, because it reads their
        // sizes for entries with layerFlag 1.
        this.initCells();
        this.loadData(startIndex);
    }

    private void initCells() {
        try {
            if(this.cellCount > 0) {
                for(int i = 0; i < this.cellCount; ++i) {
                    // The ids are consecutive and end just below startIndex - indexOffset. For
                    // example, startIndex 50, count 3 and indexOffset 1 give ids 46, 47 and 48.
                    int id = this.startIndex - this.cellCount + i - this.indexOffset;
                    this.cells[i] = new ImageBank(false, id);
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, so the failing slot and every later slot stay null.
            e.printStackTrace();
        }
    }

    private void loadData(int resourceId) {
        try {
            // The header is an unsigned-byte entry count, then unsigned-short width and height.
            // Each entry then takes eight bytes: a packed short, a bank byte, a signed layer byte,
            // and signed x and y shorts.
            DataInputStream stream = GameScreen2.dataSheet.openFrameStream(resourceId);
            this.entryCount = stream.readUnsignedByte();
            this.width = stream.readUnsignedShort();
            this.height = stream.readUnsignedShort();
            this.packedValue = new int[this.entryCount];
            this.bankId = new int[this.entryCount];
            this.layer = new int[this.entryCount];
            this.visible = new int[this.entryCount];
            this.animTimer = new int[this.entryCount];
            this.offsetX = new int[this.entryCount];
            this.offsetY = new int[this.entryCount];
            this.animState = new int[this.entryCount];
            this.tileIndex = new int[this.entryCount];
            this.flipBits = new int[this.entryCount];
            this.layerFlag = new int[this.entryCount];
            this.cellHeight = new int[this.entryCount];
            this.cellWidth = new int[this.entryCount];

            for(int i = 0; i < this.entryCount; ++i) {
                // low 12 bits: tile index, bits 12-14: flip, bit 15: layer flag
                this.packedValue[i] = stream.readUnsignedShort();
                // For example, packed 36869 (32768 + 4096 + 5) gives tileIndex 5, flipBits 1 and
                // layerFlag 1.
                this.tileIndex[i] = this.packedValue[i] & 4095;
                this.flipBits[i] = this.packedValue[i] >> 12 & 7;
                this.layerFlag[i] = this.packedValue[i] >> 15;
                this.bankId[i] = stream.readUnsignedByte();
                // This byte is read signed so that -1 survives as the marker for entries painted
                // by draw().
                this.layer[i] = stream.readByte();
                this.animState[i] = -1;
                this.animTimer[i] = 0;
                if(this.layer[i] != -1) {
                    ++this.animCount;
                }

                this.offsetX[i] = stream.readShort();
                this.offsetY[i] = stream.readShort();
                this.visible[i] = 0;
                if(this.layerFlag[i] == 1) {
                    // The size comes from this layer's own cells, so tileIndex has to be below
                    // cellCount here. Otherwise the size comes from the image in the shared bank
                    // named by bankId.
                    this.cellWidth[i] = this.cells[this.tileIndex[i]].width;
                    this.cellHeight[i] = this.cells[this.tileIndex[i]].height;
                } else {
                    this.cellWidth[i] = ImageBank.getBank(this.bankId[i]).getRawImage(this.tileIndex[i]).getWidth();
                    this.cellHeight[i] = ImageBank.getBank(this.bankId[i]).getRawImage(this.tileIndex[i]).getHeight();
                }
            }

            stream.close();
            // A negative overlayId skips the overlay entirely, which leaves overlayMap null.
            if(this.overlayId >= 0) {
                stream = GameScreen2.attrSheet.openFrameStream(this.overlayId);
                this.overlayFlag = stream.readUnsignedByte();
                if(this.overlayFlag == 1) {
                    this.overlayWidth = stream.readShort();
                    this.overlayHeight = stream.readShort();
                    this.overlayCount = stream.readUnsignedShort();
                    // For example, width 10 and height 8 give 80 cells.
                    this.overlayArea = this.overlayHeight * this.overlayWidth;
                    this.overlayIndices = new int[this.overlayCount];
                    this.overlayMap = new int[this.overlayArea];

                    for(int i = 0; i < this.overlayArea; ++i) {
                        // -1 marks cells that no record fills.
                        this.overlayMap[i] = -1;
                    }

                    for(int i = 0; i < this.overlayCount; ++i) {
                        // Each record is a signed-short cell index, which must lie in
                        // 0..overlayArea-1, followed by an unsigned byte. A later record for the
                        // same index overwrites the earlier one.
                        this.overlayIndices[i] = stream.readShort();
                        this.overlayMap[this.overlayIndices[i]] = stream.readUnsignedByte();
                    }
                }

                stream.close();
            }
        } catch (Exception e) {
            // A read failure is only printed, so the arrays can be left partly filled and later
            // fields keep their defaults.
            e.printStackTrace();
        }

    }

    protected final void updateVisibility() {
        for(int i = 0; i < this.entryCount; ++i) {
            // An entry counts as visible when any part of its box overlaps the screen. For
            // example, originX 0, offsetX -30 and cellWidth 20 put the right edge at -10, so the
            // entry is hidden.
            if(this.offsetX[i] + this.originX + this.cellWidth[i] > 0 && this.offsetX[i] + this.originX < 240 && this.offsetY[i] + this.originY + this.cellHeight[i] > 0 && this.offsetY[i] + this.originY < 320) {
                this.visible[i] = 1;
            } else {
                this.visible[i] = 0;
            }
        }

    }

    public final void draw() {
        this.updateVisibility();

        // Walking from the last entry down to the first paints entry 0 last, so it ends up on top.
        for(int i = this.entryCount - 1; i >= 0; --i) {
            if(this.visible[i] != 0) {
                if(this.layerFlag[i] == 1) {
                    if(this.layer[i] == -1) {
                        this.cells[this.tileIndex[i]].draw(this.originX + this.offsetX[i], this.originY + this.offsetY[i]);
                    }
                } else if(this.layer[i] == -1) {
                    // Only bank images get flipBits as a transform. Cell images are drawn by
                    // position alone.
                    GameCanvas.drawImage2(ImageBank.getBank(this.bankId[i]).getRawImage(this.tileIndex[i]), this.originX + this.offsetX[i], this.originY + this.offsetY[i], this.flipBits[i]);
                }
            }
        }

    }

    /**
     * Uses visible[] as left by the latest draw() or updateVisibility() and does not recompute it,
     * so moving the origin between those calls draws with the old flags.
     */
    protected final void drawLayer(int frame) {

        for(int i = this.entryCount - 1; i >= 0; --i) {
            if(this.visible[i] != 0) {
                if(this.layerFlag[i] == 1) {
                    if(this.layer[i] == frame) {
                        this.cells[this.tileIndex[i]].draw(this.originX + this.offsetX[i], this.originY + this.offsetY[i]);
                    }
                } else if(this.layer[i] == frame) {
                    // Bank 21 tile 31 is the only entry that gets a solid 48 by 90 rectangle
                    // filled at its position before its image is drawn over it.
                    if(this.bankId[i] == 21 && this.tileIndex[i] == 31) {
                        GameCanvas.gfx.setColor(34999);
                        GameCanvas.gfx.fillRect(this.originX + this.offsetX[i], this.originY + this.offsetY[i], 48, 90);
                    }

                    GameCanvas.drawImage2(ImageBank.getBank(this.bankId[i]).getRawImage(this.tileIndex[i]), this.originX + this.offsetX[i], this.originY + this.offsetY[i], this.flipBits[i]);
                }
            }
        }

    }
}
