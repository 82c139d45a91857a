/*
 * Draws images onto the shared GameCanvas.gfx context with anchoring, clipping and transform
 * codes, and builds alpha-scaled copies of images. The clipped draws set a clip rectangle, call
 * gfx.drawImage or GameCanvas.drawImage2, and then reset the clip to the fixed rectangle
 * 0,0,240,320 so later drawing is not limited. drawTransformedRegion and drawWithTransform never
 * touch the clip. Every drawing method reads GameCanvas.gfx, so it must be set before any of them
 * is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static and the class keeps no instance state; it only reads GameCanvas.gfx and
 * forwards to GameCanvas.drawImage2.
 */
public final class ImageDrawer {

	  // Unused table of 256 three-byte entries, each value between 0 and 63.
	  private static final byte[] COLOR_TABLE = new byte[] 
	                                                        {0, 0, 0, 0, 0, 0, 1, 0, 1, 2, 0, 1, 2, 0, 2, 3, 0, 2, 4, 1, 3, 5, 1, 4, 5, 1, 
	                                                        4, 6, 1, 5, 7, 1, 5, 8, 2, 6, 8, 2, 7, 9, 2, 7, 10, 2, 8, 11, 3, 9, 12, 3, 9, 
	                                                        12, 4, 8, 13, 4, 8, 14, 4, 8, 15, 4, 8, 16, 5, 8, 16, 5, 8, 17, 5, 8, 18, 5, 
	                                                        8, 19, 6, 7, 20, 6, 7, 20, 6, 7, 21, 6, 7, 22, 7, 7, 23, 7, 7, 24, 7, 7, 25, 
	                                                        7, 7, 25, 8, 6, 26, 8, 6, 27, 8, 6, 28, 8, 6, 29, 9, 6, 29, 9, 6, 30, 9, 6, 
	                                                        31, 9, 6, 32, 10, 5, 33, 10, 5, 33, 10, 5, 34, 11, 5, 35, 11, 5, 36, 11, 5, 
	                                                        37, 11, 5, 37, 12, 5, 38, 12, 4, 39, 12, 4, 40, 12, 4, 41, 13, 4, 41, 13, 4, 
	                                                        42, 13, 4, 43, 13, 4, 44, 14, 4, 45, 14, 3, 45, 14, 3, 46, 14, 3, 47, 15, 3, 
	                                                        48, 15, 3, 49, 15, 3, 50, 15, 3, 50, 16, 3, 51, 16, 2, 52, 16, 2, 53, 16, 2, 
	                                                        54, 17, 2, 54, 17, 2, 55, 17, 2, 56, 17, 2, 57, 18, 1, 58, 18, 1, 58, 18, 1, 
	                                                        59, 18, 1, 60, 19, 1, 61, 19, 1, 62, 19, 1, 63, 20, 0, 63, 21, 0, 63, 21, 0, 
	                                                        63, 22, 0, 63, 22, 0, 63, 23, 0, 63, 24, 0, 63, 24, 0, 63, 25, 0, 63, 25, 0, 
	                                                        63, 26, 0, 63, 26, 0, 63, 27, 0, 63, 27, 0, 63, 28, 0, 63, 28, 0, 63, 29, 0, 
	                                                        63, 29, 0, 63, 30, 0, 63, 30, 0, 63, 31, 0, 63, 31, 0, 63, 32, 0, 63, 32, 0, 
	                                                        63, 33, 0, 63, 33, 0, 63, 34, 0, 63, 34, 0, 63, 35, 0, 63, 35, 0, 63, 36, 0, 
	                                                        63, 36, 0, 63, 37, 0, 63, 38, 0, 63, 38, 0, 63, 39, 0, 63, 39, 0, 63, 40, 0, 
	                                                        63, 40, 0, 63, 41, 0, 63, 41, 0, 63, 42, 0, 63, 42, 0, 63, 43, 0, 63, 43, 0, 
	                                                        63, 44, 0, 63, 44, 0, 63, 45, 0, 63, 45, 0, 63, 46, 0, 63, 46, 0, 63, 47, 0, 
	                                                        63, 47, 0, 63, 48, 0, 63, 48, 0, 63, 49, 0, 63, 49, 0, 63, 50, 0, 63, 50, 0, 
	                                                        63, 51, 0, 63, 52, 0, 63, 52, 0, 63, 52, 0, 63, 52, 0, 63, 52, 0, 63, 53, 0, 
	                                                        63, 53, 0, 63, 53, 0, 63, 53, 0, 63, 54, 0, 63, 54, 0, 63, 54, 0, 63, 54, 0, 
	                                                        63, 54, 0, 63, 55, 0, 63, 55, 0, 63, 55, 0, 63, 55, 0, 63, 56, 0, 63, 56, 0, 
	                                                        63, 56, 0, 63, 56, 0, 63, 57, 0, 63, 57, 0, 63, 57, 0, 63, 57, 0, 63, 57, 0, 
	                                                        63, 58, 0, 63, 58, 0, 63, 58, 0, 63, 58, 0, 63, 59, 0, 63, 59, 0, 63, 59, 0, 
	                                                        63, 59, 0, 63, 60, 0, 63, 60, 0, 63, 60, 0, 63, 60, 0, 63, 60, 0, 63, 61, 0, 
	                                                        63, 61, 0, 63, 61, 0, 63, 61, 0, 63, 62, 0, 63, 62, 0, 63, 62, 0, 63, 62, 0, 
	                                                        63, 63, 0, 63, 63, 1, 63, 63, 2, 63, 63, 3, 63, 63, 4, 63, 63, 5, 63, 63, 6, 63, 
	                                                        63, 7, 63, 63, 8, 63, 63, 9, 63, 63, 10, 63, 63, 10, 63, 63, 11, 63, 63, 12, 
	                                                        63, 63, 13, 63, 63, 14, 63, 63, 15, 63, 63, 16, 63, 63, 17, 63, 63, 18, 63, 
	                                                        63, 19, 63, 63, 20, 63, 63, 21, 63, 63, 21, 63, 63, 22, 63, 63, 23, 63, 63, 
	                                                        24, 63, 63, 25, 63, 63, 26, 63, 63, 27, 63, 63, 28, 63, 63, 29, 63, 63, 30, 63, 
	                                                        63, 31, 63, 63, 31, 63, 63, 32, 63, 63, 33, 63, 63, 34, 63, 63, 35, 63, 63, 36, 
	                                                        63, 63, 37, 63, 63, 38, 63, 63, 39, 63, 63, 40, 63, 63, 41, 63, 63, 42, 63, 
	                                                        63, 42, 63, 63, 43, 63, 63, 44, 63, 63, 45, 63, 63, 46, 63, 63, 47, 63, 63, 48, 
	                                                        63, 63, 49, 63, 63, 50, 63, 63, 51, 63, 63, 52, 63, 63, 52, 63, 63, 53, 63, 
	                                                        63, 54, 63, 63, 55, 63, 63, 56, 63, 63, 57, 63, 63, 58, 63, 63, 59, 63, 63, 60, 
	                                                        63, 63, 61, 63, 63, 62, 63, 63, 63, };

	  /**
	   * Shows only the clipW x clipH window that starts at image pixel (clipX, clipY), placed so
	   * the anchor point lands on (originX, originY); the window is cut out by clipping, not by
	   * copying pixels.
	   */
	  public static void drawClippedAnchored(Image image, int originX, int
	      originY, int clipX, int clipY, int clipW, int clipH, int anchor) {
	    int x0 = originX;
	    int y0 = originY;
	    // 0x08 and 0x20 equal Graphics.RIGHT and Graphics.BOTTOM, so the origin is taken as the
	    // right or bottom edge and the top-left moves back a full width or height.
	    if ((anchor & 0x08) == 0x08) {
	      x0 = originX - clipW;
	    }
	    if ((anchor & 0x20) == 0x20) {
	      y0 = originY - clipH;
	    }
	    // 0x01 and 0x02 equal Graphics.HCENTER and Graphics.VCENTER and are applied after the
	    // right/bottom shifts, so both bits together subtract one and a half widths. Example:
	    // originX=100, clipW=41, HCENTER gives x0 = 100 - 20 = 80, since the shift rounds down.
	    if ((anchor & 0x01) == 0x01) {
	      x0 -= (clipW >> 1);
	    }
	    if ((anchor & 0x02) == 0x02) {
	      y0 -= (clipH >> 1);
	    }
	    GameCanvas.gfx.setClip(x0, y0, clipW, clipH);
	    // Shifting by -clipX and -clipY puts image pixel (clipX, clipY) at (x0, y0). Example:
	    // x0=80, clipX=32 draws the image at x=48, and the clip hides everything left of 80.
	    GameCanvas.gfx.drawImage(image, x0 - clipX, y0 - clipY, Graphics.LEFT | Graphics.TOP);
	    // Resets to the fixed 240x320 rectangle, not to whatever clip the caller had, so any
	    // earlier clip is lost.
	    GameCanvas.gfx.setClip(0, 0, 240, 320);
	  }

	  /**
	   * Draws with an orientation code passed to GameCanvas.drawImage2, clipped to an actualW x
	   * actualH box at (x, y). For codes 4 to 7 the box's width and height swap. The code also
	   * chooses where drawImage2 receives the image, using w as an extra horizontal offset.
	   */
	  public static void drawOriented(Image image, int x, int y, int w, int h, int actualW, int actualH, int orientation) {
	    // Default position, used for code 0 and for any code not listed below.
	    int x0 = x - w;
	    int y0 = y;
	    int wi = image.getWidth();
	    int hi = image.getHeight();
	    boolean changesAspect;
	    changesAspect = false;
	    switch (orientation) {
	      case 1:
	        // Lines the image bottom up with the box bottom. Example: y=50, actualH=30, hi=40
	        // gives y0 = 40.
	        y0 = y + actualH - hi;
	        break;
	      case 5:
	        x0 = x + actualH - hi;
	        y0 = y - w;
	        changesAspect = true;
	        break;
	      case 3:
	        // Example: x=10, actualW=20, w=5, wi=30 gives x0 = 10 + 20 + 5 - 30 = 5, and the
	        // bottom is aligned as in code 1.
	        x0 = x + actualW + w - wi;
	        y0 = y + actualH - hi;
	        break;
	      case 7:
	        x0 = x + actualH - hi;
	        y0 = y + actualW + w - wi;
	        changesAspect = true;
	        break;
	      case 0:
	        break;
	      case 4:
	        x0 = x;
	        y0 = y - w;
	        changesAspect = true;
	        break;
	      case 2:
	        x0 = x + actualW + w - wi;
	        break;
	      case 6:
	        x0 = x;
	        y0 = y + w + actualW - wi;
	        changesAspect = true;
	        break;
	    }
	    // Clamping and the early returns apply only to codes that keep the axes. x equal to 240
	    // (or y equal to 320) does not return; it leaves a zero-size clip, so nothing shows.
	    if (!changesAspect) {
	      if (x + actualW > 240) {
	        actualW = 240 - x;
	      }
	      if (x > 240) {
	        return;
	      }
	      if (y + actualH > 320) {
	        actualH = 320 - y;
	      }
	      if (y > 320) {
	        return;
	      }
	      GameCanvas.gfx.setClip(x, y, actualW, actualH);
	    } else {
	      // Width and height are swapped for the clip, and no clamping is done on this path.
	      GameCanvas.gfx.setClip(x, y, actualH, actualW);
	    }
	    GameCanvas.drawImage2(image, x0, y0, orientation);
	    GameCanvas.gfx.setClip(0, 0, 240, 320);
	  }

	  /**
	   * Draws the image inside a region at (region_x, region_y) of size region_w x region_h, with
	   * (x, y) as an offset inside it. transf decides how that offset is mirrored or swapped
	   * within the region. region_transf and transf are merged into one code for drawImage2, and
	   * no clip is set.
	   */
	  public static void drawTransformedRegion(Image image, int x, int y,
	      int region_x, int region_y, int region_w, int region_h,
	      int region_transf, int transf) {
	    int x0 = region_x + x;
	    int y0 = region_y + y;
	    int wi = image.getWidth();
	    int hi = image.getHeight();
	    // For region_transf 4 to 7 the footprint's width and height swap, so the placement below
	    // uses the image height as the width.
	    switch (region_transf) {
	      case 4:
	      case 5:
	      case 6:
	      case 7:
	        hi = image.getWidth();
	        wi = image.getHeight();
	        break;
	    }
	    // Combine both transforms into the single one passed to the renderer.
	    int newTransf = 0;
	    int rot1 = region_transf;
	    int rot2 = transf;
	    // A zero on either side returns the other code unchanged, so the table below only has to
	    // cover nonzero pairs.
	    if (region_transf == 0) {
	      newTransf = rot2;
	    } else if (transf == 0) {
	      newTransf = rot1;
	    } else {
	      // Each row maps the seven nonzero transf values to one code. For example, (1,1) gives 0,
	      // (1,5) gives 4 and (5,5) gives 3. Codes outside 1 to 7 fall to the default and are
	      // simply added.
	      switch (rot1) {
	        case 1:
	          switch (rot2) {
	            case 1:
	              newTransf = 0;
	              break;
	            case 5:
	              newTransf = 4;
	              break;
	            case 3:
	              newTransf = 2;
	              break;
	            case 7:
	              newTransf = 6;
	              break;
	            case 4:
	              newTransf = 5;
	              break;
	            case 2:
	              newTransf = 3;
	              break;
	            case 6:
	              newTransf = 7;
	              break;
	            default:
	              newTransf = rot1 + rot2;
	              break;
	          }
	          break;
	        case 7:
	          switch (rot2) {
	            case 1:
	              newTransf = 5;
	              break;
	            case 5:
	              newTransf = 1;
	              break;
	            case 3:
	              newTransf = 4;
	              break;
	            case 7:
	              newTransf = 0;
	              break;
	            case 4:
	              newTransf = 3;
	              break;
	            case 2:
	              newTransf = 6;
	              break;
	            case 6:
	              newTransf = 2;
	              break;
	            default:
	              newTransf = rot1 + rot2;
	              break;
	          }
	          break;
	        case 3:
	          switch (rot2) {
	            case 1:
	              newTransf = 2;
	              break;
	            case 5:
	              newTransf = 6;
	              break;
	            case 3:
	              newTransf = 0;
	              break;
	            case 7:
	              newTransf = 4;
	              break;
	            case 4:
	              newTransf = 7;
	              break;
	            case 2:
	              newTransf = 1;
	              break;
	            case 6:
	              newTransf = 5;
	              break;
	            default:
	              newTransf = rot1 + rot2;
	              break;
	          }
	          break;
	        case 5:
	          switch (rot2) {
	            case 1:
	              newTransf = 7;
	              break;
	            case 5:
	              newTransf = 3;
	              break;
	            case 3:
	              newTransf = 6;
	              break;
	            case 7:
	              newTransf = 2;
	              break;
	            case 4:
	              newTransf = 1;
	              break;
	            case 2:
	              newTransf = 4;
	              break;
	            case 6:
	              newTransf = 0;
	              break;
	            default:
	              newTransf = rot1 + rot2;
	              break;
	          }
	          break;
	        case 4:
	          switch (rot2) {
	            case 1:
	              newTransf = 6;
	              break;
	            case 5:
	              newTransf = 2;
	              break;
	            case 3:
	              newTransf = 7;
	              break;
	            case 7:
	              newTransf = 3;
	              break;
	            case 4:
	              newTransf = 0;
	              break;
	            case 2:
	              newTransf = 5;
	              break;
	            case 6:
	              newTransf = 1;
	              break;
	            default:
	              newTransf = rot1 + rot2;
	              break;
	          }
	          break;
	        case 2:
	          switch (rot2) {
	            case 1:
	              newTransf = 3;
	              break;
	            case 5:
	              newTransf = 7;
	              break;
	            case 3:
	              newTransf = 1;
	              break;
	            case 7:
	              newTransf = 5;
	              break;
	            case 4:
	              newTransf = 6;
	              break;
	            case 2:
	              newTransf = 0;
	              break;
	            case 6:
	              newTransf = 4;
	              break;
	            default:
	              newTransf = rot1 + rot2;
	              break;
	          }
	          break;
	        case 6:
	          switch (rot2) {
	            case 1:
	              newTransf = 4;
	              break;
	            case 5:
	              newTransf = 0;
	              break;
	            case 3:
	              newTransf = 5;
	              break;
	            case 7:
	              newTransf = 1;
	              break;
	            case 4:
	              newTransf = 2;
	              break;
	            case 2:
	              newTransf = 7;
	              break;
	            case 6:
	              newTransf = 3;
	              break;
	            default:
	              newTransf = rot1 + rot2;
	              break;
	          }
	          break;
	        default:
	          newTransf = rot1 + rot2;
	          break;
	      }
	    }
	    // Positions the drawn footprint for transf; code 0 and unlisted codes keep region +
	    // offset. Example for code 2: region_x=0, region_w=100, x=10, wi=20 gives x0 = 70,
	    // measuring the offset from the right edge. Codes 4 to 7 swap the roles of the x and y
	    // offsets.
	    switch (transf) {
	      case 1:
	        y0 = region_y + region_h - y - hi;
	        break;
	      case 5:
	        x0 = region_x + region_h - y - hi;
	        y0 = region_y + x;
	        break;
	      case 3:
	        x0 = region_x + region_w - x - wi;
	        y0 = region_y + region_h - y - hi;
	        break;
	      case 7:
	        x0 = region_x + region_h - y - hi;
	        y0 = region_y + region_w - x - wi;
	        break;
	      case 4:
	        x0 = region_x + y;
	        y0 = region_y + x;
	        break;
	      case 2:
	        x0 = region_x + region_w - x - wi;
	        break;
	      case 6:
	        x0 = region_x + y;
	        y0 = region_y + region_w - wi - x;
	        break;
	    }
	    GameCanvas.drawImage2(image, x0, y0, newTransf);
	  }

	  /**
	   * Code 0 skips drawImage2 and draws straight at (x, y) with a LEFT|TOP anchor; every other
	   * code is forwarded.
	   */
	  public static void drawWithTransform(Image image, int x, int y, int
	      transform) {
	    if (transform == 0) {
	      GameCanvas.gfx.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
	      return;
	    }
	    GameCanvas.drawImage2(image, x, y, transform);
	  }

	  /**
	   * Builds a new image whose per-pixel alpha is scaled to alphaInt percent. It returns null
	   * for a null source, or when creation throws, after printing the message.
	   */
	  public static Image scaleAlpha(Image src, int alphaInt) {
	    if (src == null) {
	      return null;
	    }
	    // Clamps the percent to 0..100, so -5 becomes 0 and 150 becomes 100.
	    if (alphaInt < 0) {
	      alphaInt = 0;
	    }
	    if (alphaInt > 100) {
	      alphaInt = 100;
	    }
	    Image actImage = null;
	    try {
	      int width = src.getWidth();
	      int height = src.getHeight();
	      int[] rgbData = new int[width * height];
	      int alpha = 0;
	      int new_alpha = 0;
	      // Scanlength equals width, so index i is row * width + column.
	      src.getRGB(rgbData, 0, width, 0, 0, width, height);
	      for (int i = 0; i < rgbData.length; i++) {
	        // Fully transparent pixels are skipped, since their scaled alpha would still be 0.
	        if (rgbData[i] >>> 24 == 0x0) {
	          continue;
	        }
	        alpha = rgbData[i] >>> 24;
	        rgbData[i] &= 0xFFFFFF;
	        // Integer division truncates. Example: alpha 255 at alphaInt 50 gives 12750 / 100 =
	        // 127. At 0 every pixel becomes fully transparent but keeps its RGB, and at 100 the
	        // alpha is unchanged.
	        new_alpha = (alpha * alphaInt / 100) << 24;
	        rgbData[i] |= new_alpha;
	      }
	      // processAlpha true makes the created image keep the rewritten top bytes as alpha.
	      actImage = Image.createRGBImage(rgbData, width, height, true);
	    } catch (Exception e) {
	      System.out.println("create rgb img error : " + e.getMessage());
	    }
	    return actImage;
	  }

	}
