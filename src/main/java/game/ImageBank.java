/*
 * Loads a sprite or map frame from one of two binary formats and draws its tiles through the
 * canvas helpers. The constructor picks the source: a byte block in the simple sheet, read with
 * the two static big-endian helpers, or a stream from the data sheet, which may also carry a grid
 * of cells pre-rendered into one image. Both parsers fill parallel per-tile arrays indexed by tile
 * number. Each draw method stores its position in screenX and screenY, then walks the tiles from
 * last to first, filters them by layer and hidden bit, and resolves each tile's bank id through
 * getBank.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BinaryImageReader;
import unnamed.GameCanvas;
import unnamed.ImageDrawer;

public final class ImageBank {
   private boolean fromSimpleSheet;
   private int tileCount;
   protected int width;
   protected int height;
   /**
    * Per-tile offsets inside the frame box, read as signed 16-bit values.
    */
   private int[] xPos;
   private int[] yPos;
   private int[] bankIds;
   /**
    * Raw 16-bit word per tile, split into tileIndices (low 12 bits), flipBits (bits 12 to 14) and
    * layerFlags (bit 15); for example 0x9005 gives index 5, flip 1 and flag 1.
    */
   private int[] packed;
   /**
    * Signed byte per tile; -1 marks base tiles used by drawAll, drawLayer, drawSilhouette and
    * draw, while other values select tiles for drawWithFrame and drawByState.
    */
   private int[] layer;
   /**
    * Stays -1 unless the stream format supplies an extra byte for a tile whose layer is not -1.
    */
   private int[] subLayer;
   private int[] phase;
   private int[] timers;
   /**
    * Counts tiles that carried a subLayer byte in the stream format; it is never reset, so it only
    * grows.
    */
   private int subCount;
   private int[] tileIndices;
   private int[] flipBits;
   /**
    * A value of 1 makes every draw method skip the tile.
    */
   private int[] layerFlags;
   /**
    * Null unless the stream carries a sparse cell list; then it holds all cells rendered once at
    * load time.
    */
   private Image mapImage;
   private int resourceId;
   private int screenX;
   private int screenY;
   /**
    * Only the byte format sets the anchor; stream frames keep 0, so their origin is the box's
    * top-left corner.
    */
   private int anchorX;
   private int anchorY;
   private int cellCount;
   private int cellWidth;
   private int cellHeight;
   private int cols;
   private int rows;
   /**
    * Image index per grid cell in row-major order (column + row * cols), -1 for an empty cell;
    * cellFlags keep the cell's high 4 bits and cellBank its bank id.
    */
   private int[] cellImage;
   private int[] cellBank;
   private int[] cellFlags;
   private Graphics imageGraphics;
   /**
    * Holds GameCanvas.gfx while that field is pointed at the map image's graphics.
    */
   private Graphics savedGraphics;

   /**
    * Both loaders catch and print their own exceptions, so a bad resource leaves a partly filled
    * bank instead of failing construction.
    */
   public ImageBank(boolean fromSimpleSheet, int resourceId) {
      this.fromSimpleSheet = fromSimpleSheet;
      this.resourceId = resourceId;
      if(!this.fromSimpleSheet) {
         this.loadFromResource(this.resourceId);
      } else {
         byte[] data = GameScreen2.simpleSheet.getData();
         int offset = GameScreen2.simpleSheet.getOffset(this.resourceId);
         this.parseFromBytes(data, offset);
      }

   }

   /**
    * Maps a tile's bank id to a loaded image reader: 1 to 4 to their own bins, 21 to 23 to one
    * shared bin. Any other id prints a message with the number and returns null, and each draw
    * method calls into the result straight away.
    */
   public static BinaryImageReader getBank(int binId) {
      switch(binId) {
      case 1:
         return GameScreen2.bin1;
      case 2:
         return GameScreen2.bin2;
      case 3:
         return GameScreen2.bin3;
      case 4:
         return GameScreen2.bin4;
      case 21:
      case 22:
      case 23:
         return GameScreen2.sharedBin;
      default:
         String message = "Chưa cài đặt số Bin! ";
         StringBuffer buffer = new StringBuffer();
         message = buffer.append(message).append(binId).toString();
         System.out.println(message);
         return null;
      }
   }

   /**
    * Layout: a count byte, unsigned width and height, signed anchorX and anchorY, then 8 bytes per
    * tile (packed word, bank byte, signed layer byte, signed x and y). This format has no subLayer
    * byte and no cell grid, so subLayer stays -1; a frame with 3 tiles takes 9 + 24 = 33 bytes.
    */
   private void parseFromBytes(byte[] data, int offset) {
      try {
         this.tileCount = data[offset] & 255;
         ++offset;
         this.width = readUnsignedShortAt(data, offset);
         offset += 2;
         this.height = readUnsignedShortAt(data, offset);
         offset += 2;
         this.anchorX = readShortAt(data, offset);
         offset += 2;
         this.anchorY = readShortAt(data, offset);
         offset += 2;
         this.packed = new int[this.tileCount];
         this.bankIds = new int[this.tileCount];
         this.layer = new int[this.tileCount];
         this.timers = new int[this.tileCount];
         this.phase = new int[this.tileCount];
         this.xPos = new int[this.tileCount];
         this.yPos = new int[this.tileCount];
         this.subLayer = new int[this.tileCount];
         this.tileIndices = new int[this.tileCount];
         this.flipBits = new int[this.tileCount];
         this.layerFlags = new int[this.tileCount];

         for(int tile = 0; tile < this.tileCount; ++tile) {
            this.packed[tile] = readUnsignedShortAt(data, offset);
            offset += 2;
            this.tileIndices[tile] = this.packed[tile] & 4095;
            this.flipBits[tile] = this.packed[tile] >> 12 & 7;
            this.layerFlags[tile] = this.packed[tile] >> 15;
            this.bankIds[tile] = data[offset] & 255;
            ++offset;
            this.layer[tile] = data[offset];
            ++offset;
            this.subLayer[tile] = -1;
            this.phase[tile] = 0;
            this.xPos[tile] = readShortAt(data, offset);
            offset += 2;
            this.yPos[tile] = readShortAt(data, offset);
            offset += 2;
         }
      } catch (Exception e) {
         // Any exception, such as reading past the end of data, stops parsing here; tiles not yet
         // read keep the zeros of their freshly allocated arrays.
         e.printStackTrace();
      }

   }

   /**
    * The tile records match the byte format except that there are no anchor fields and a tile
    * whose layer is not -1 carries one extra subLayer byte before x and y. After the tiles comes a
    * cell section: an entry count and, when it is above zero, cell width and height bytes followed
    * by that many sparse entries.
    */
   private void loadFromResource(int id) {
      try {
         DataInputStream stream = GameScreen2.dataSheet.openFrameStream(id);
         this.tileCount = stream.readUnsignedByte();
         this.width = stream.readUnsignedShort();
         this.height = stream.readUnsignedShort();
         this.packed = new int[this.tileCount];
         this.bankIds = new int[this.tileCount];
         this.layer = new int[this.tileCount];
         this.timers = new int[this.tileCount];
         this.phase = new int[this.tileCount];
         this.xPos = new int[this.tileCount];
         this.yPos = new int[this.tileCount];
         this.subLayer = new int[this.tileCount];
         this.tileIndices = new int[this.tileCount];
         this.flipBits = new int[this.tileCount];
         this.layerFlags = new int[this.tileCount];

         for(int tile = 0; tile < this.tileCount; ++tile) {
            this.packed[tile] = stream.readUnsignedShort();
            this.tileIndices[tile] = this.packed[tile] & 4095;
            this.flipBits[tile] = this.packed[tile] >> 12 & 7;
            this.layerFlags[tile] = this.packed[tile] >> 15;
            this.bankIds[tile] = stream.readUnsignedByte();
            this.layer[tile] = stream.readByte();
            this.subLayer[tile] = -1;
            this.phase[tile] = 0;
            if(this.layer[tile] != -1) {
               this.subLayer[tile] = stream.readByte();
               ++this.subCount;
            }

            this.xPos[tile] = stream.readShort();
            this.yPos[tile] = stream.readShort();
            this.timers[tile] = 0;
         }

         // A count of zero leaves cols and rows at 0, so cellCount is 0 and neither cell loop
         // reads anything further.
         int entryCount = stream.readUnsignedShort();
         this.cellWidth = 0;
         this.cellHeight = 0;
         this.cols = 0;
         this.rows = 0;
         byte cellMode = -1;
         if(entryCount > 0) {
            cellMode = 0;
            this.cellWidth = stream.readUnsignedByte();
            this.cellHeight = stream.readUnsignedByte();
            // Columns and rows round up so partial edge cells count: a width of 100 with 16-pixel
            // cells gives 6 remainder 4, so 7 columns.
            this.cols = this.width / this.cellWidth;
            if(this.width % this.cellWidth != 0) {
               ++this.cols;
            }

            this.rows = this.height / this.cellHeight;
            if(this.height % this.cellHeight != 0) {
               ++this.rows;
            }
         }

         this.cellCount = this.cols * this.rows;
         this.cellImage = new int[this.cellCount];
         this.cellBank = new int[this.cellCount];
         this.cellFlags = new int[this.cellCount];

         // Every cell starts empty, so cells absent from the sparse list are skipped when
         // rendering.
         int cell;
         for(cell = 0; cell < this.cellCount; ++cell) {
            this.cellImage[cell] = -1;
         }

         if(cellMode == 0) {
            // sparse cell list, pre-rendered into one map image
            for(cell = 0; cell < entryCount; ++cell) {
               // The index is a row-major cell number: with 7 columns, index 9 is row 1, column 2.
               // An index of cellCount or more throws and ends loading through the catch below.
               int index = stream.readUnsignedShort();
               this.cellImage[index] = stream.readUnsignedShort();
               // The top 4 bits become the flags passed to drawImage2 and the bottom 12 the image
               // index; 0x2010 gives flags 2 and image 16.
               this.cellFlags[index] = this.cellImage[index] >> 12 & 15;
               this.cellImage[index] &= 4095;
               this.cellBank[index] = stream.readUnsignedByte();
            }

            // Cells are rendered once into an offscreen image, so draw needs a single drawImage
            // per call instead of one per cell.
            this.mapImage = Image.createImage(this.width, this.height);
            this.imageGraphics = this.mapImage.getGraphics();

            for(int row = 0; row < this.rows; ++row) {
               for(int column = 0; column < this.cols; ++column) {
                  if (this.cellImage[column + row * this.cols] != -1) {
                     // drawImage2 draws through GameCanvas.gfx, so it is swapped for the map
                     // image's graphics and restored after each cell; screenY is still 0 here
                     // because loading happens in the constructor before any draw call.
                     this.savedGraphics = GameCanvas.gfx;
                     GameCanvas.gfx = this.imageGraphics;
                     GameCanvas.drawImage2(getBank(this.cellBank[column + row * this.cols]).getRawImage(this.cellImage[column + row * this.cols]), column * this.cellWidth, row * this.cellHeight + this.screenY, this.cellFlags[column + row * this.cols]);
                     GameCanvas.gfx = this.savedGraphics;
                  }
               }
            }
         } else {
            // Dense form: one word per cell, with 0xFFFF marking an empty cell that has no bank
            // byte after it.
            for(cell = 0; cell < this.cellCount; ++cell) {
               this.cellImage[cell] = stream.readUnsignedShort();
               if(this.cellImage[cell] == '\uffff') {
                  this.cellImage[cell] = -1;
               } else {
                  this.cellFlags[cell] = this.cellImage[cell] >> 12 & 15;
                  this.cellImage[cell] &= 4095;
                  this.cellBank[cell] = stream.readUnsignedByte();
               }
            }
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws base tiles using getPalettedImage(index, 46). Facing right puts the box's top-left at
    * (x - anchorX, y - anchorY); facing left uses x - (width - anchorX) and passes 2 instead of 0
    * as the last argument, so with width 40, anchorX 10 and x 100 the box starts at 90 or at 70.
    * Tile 0 is drawn last, over the others.
    */
   protected final void drawLayer(boolean facingRight, int x, int y, int mode) {
      this.screenX = x;
      this.screenY = y;

      for(int tile = this.tileCount - 1; tile >= 0; --tile) {
         if(this.layerFlags[tile] != 1 && this.layer[tile] == -1) {
            if(facingRight) {
               ImageDrawer.drawTransformedRegion(getBank(this.bankIds[tile]).getPalettedImage(this.tileIndices[tile], 46), this.xPos[tile], this.yPos[tile], this.screenX - this.anchorX, this.screenY - this.anchorY, this.width, this.height, this.flipBits[tile], 0);
            } else {
               ImageDrawer.drawTransformedRegion(getBank(this.bankIds[tile]).getPalettedImage(this.tileIndices[tile], 46), this.xPos[tile], this.yPos[tile], this.screenX - (this.width - this.anchorX), this.screenY - this.anchorY, this.width, this.height, this.flipBits[tile], 2);
            }
         }
      }

   }

   /**
    * Same tiles and placement as drawLayer, but with each tile's raw image.
    */
   protected final void drawAll(boolean facingRight, int x, int y) {
      this.screenX = x;
      this.screenY = y;

      for(int tile = this.tileCount - 1; tile >= 0; --tile) {
         if(this.layerFlags[tile] != 1 && this.layer[tile] == -1) {
            if(facingRight) {
               ImageDrawer.drawTransformedRegion(getBank(this.bankIds[tile]).getRawImage(this.tileIndices[tile]), this.xPos[tile], this.yPos[tile], this.screenX - this.anchorX, this.screenY - this.anchorY, this.width, this.height, this.flipBits[tile], 0);
            } else {
               ImageDrawer.drawTransformedRegion(getBank(this.bankIds[tile]).getRawImage(this.tileIndices[tile]), this.xPos[tile], this.yPos[tile], this.screenX - (this.width - this.anchorX), this.screenY - this.anchorY, this.width, this.height, this.flipBits[tile], 2);
            }
         }
      }

   }

   /**
    * Draws only tiles whose layer equals layerId, fetching each image for the given palette cut to
    * a byte.
    */
   protected final void drawWithFrame(boolean facingRight, int x, int y, int layerId, int palette) {
      this.screenX = x;
      this.screenY = y;

      for(int tile = this.tileCount - 1; tile >= 0; --tile) {
         if(this.layerFlags[tile] != 1 && this.layer[tile] == layerId) {
            if(facingRight) {
               ImageDrawer.drawTransformedRegion(getBank(this.bankIds[tile]).getImage(this.tileIndices[tile], (byte)palette), this.xPos[tile], this.yPos[tile], this.screenX - this.anchorX, this.screenY - this.anchorY, this.width, this.height, this.flipBits[tile], 0);
            } else {
               ImageDrawer.drawTransformedRegion(getBank(this.bankIds[tile]).getImage(this.tileIndices[tile], (byte)palette), this.xPos[tile], this.yPos[tile], this.screenX - (this.width - this.anchorX), this.screenY - this.anchorY, this.width, this.height, this.flipBits[tile], 2);
            }
         }
      }

   }

   /**
    * Base tiles, each raw image first passed through GameScreen2.toMask.
    */
   protected final void drawSilhouette(boolean facingRight, int x, int y, int mode) {
      this.screenX = x;
      this.screenY = y;

      for(int tile = this.tileCount - 1; tile >= 0; --tile) {
         if(this.layerFlags[tile] != 1 && this.layer[tile] == -1) {
            if(facingRight) {
               ImageDrawer.drawTransformedRegion(GameScreen2.toMask(getBank(this.bankIds[tile]).getRawImage(this.tileIndices[tile])), this.xPos[tile], this.yPos[tile], this.screenX - this.anchorX, this.screenY - this.anchorY, this.width, this.height, this.flipBits[tile], 0);
            } else {
               ImageDrawer.drawTransformedRegion(GameScreen2.toMask(getBank(this.bankIds[tile]).getRawImage(this.tileIndices[tile])), this.xPos[tile], this.yPos[tile], this.screenX - (this.width - this.anchorX), this.screenY - this.anchorY, this.width, this.height, this.flipBits[tile], 2);
            }
         }
      }

   }

   /**
    * Tiles whose layer equals layerId, with raw images; a layerId of -1 picks the same tiles as
    * drawAll.
    */
   protected final void drawByState(boolean facingRight, int x, int y, int layerId) {
      this.screenX = x;
      this.screenY = y;

      for(int tile = this.tileCount - 1; tile >= 0; --tile) {
         if(this.layerFlags[tile] != 1 && this.layer[tile] == layerId) {
            if(facingRight) {
               ImageDrawer.drawTransformedRegion(getBank(this.bankIds[tile]).getRawImage(this.tileIndices[tile]), this.xPos[tile], this.yPos[tile], this.screenX - this.anchorX, this.screenY - this.anchorY, this.width, this.height, this.flipBits[tile], 0);
            } else {
               ImageDrawer.drawTransformedRegion(getBank(this.bankIds[tile]).getRawImage(this.tileIndices[tile]), this.xPos[tile], this.yPos[tile], this.screenX - (this.width - this.anchorX), this.screenY - this.anchorY, this.width, this.height, this.flipBits[tile], 2);
            }
         }
      }

   }

   /**
    * Draws the pre-rendered map at (x, y) with anchor 20, which is TOP | LEFT in MIDP, then the
    * base tiles over it with no anchor offset and no left-facing variant.
    */
   protected final void draw(int x, int y) {
      this.screenX = x;
      this.screenY = y;
      if(this.mapImage != null) {
         GameCanvas.gfx.drawImage(this.mapImage, this.screenX, this.screenY, 20);
      }

      for(int tile = this.tileCount - 1; tile >= 0; --tile) {
         if(this.layerFlags[tile] != 1 && this.layer[tile] == -1) {
            ImageDrawer.drawTransformedRegion(getBank(this.bankIds[tile]).getRawImage(this.tileIndices[tile]), this.xPos[tile], this.yPos[tile], this.screenX, this.screenY, this.width, this.height, this.flipBits[tile], 0);
         }
      }

   }

   // big-endian signed 16-bit value
   private static short readShortAt(byte[] data, int offset) {
      // The high byte stays signed, so its sign carries into the short: bytes 0xFF, 0xFE give -2.
      return (short)(data[offset] << 8 | data[offset + 1] & 255);
   }

   /**
    * Masks the signed value back into 0 to 65535, so bytes 0xFF, 0xFE give 65534.
    */
   private static int readUnsignedShortAt(byte[] data, int offset) {
      return readShortAt(data, offset) & 65535;
   }
}
