/*
 * Static drawing and state helpers for a 240x320 screen, kept in shared static fields. loadImages
 * fills the sprite sheets and sets the world viewport. Text boxes, fades and flashes each start
 * with one call (showText, startFade, startFlash) and then need a matching per-frame call
 * (drawTextBox, updateFadeOut, updateFlash) to advance and draw. Touch areas are rebuilt each
 * frame by clearing GameCanvas.buttonIds and re-adding buttons for the current
 * GameScreen.screenId. Banners, medals and effect slots are animated by a frame counter that the
 * caller passes in, or that is kept here.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BinaryImageReader;
import unnamed.GameCanvas;
import unnamed.ImageDrawer;
import unnamed.MathUtil;
import unnamed.SoundClip;
import unnamed.TextList;

/**
 * Every member is static, so all callers share one copy of the state; the constructor sets
 * nothing.
 */
public final class GameScreen2
{

	/**
	 * Sprite sheets. loadImages creates enemy, gut, misc, actor, simple, data and attr only while
	 * they are null. disposeImages clears the caches of ui, misc, enemy and font but keeps the
	 * references, so loadImages will not rebuild those.
	 */
	public static BinaryImageReader bgSheet;
	public static BinaryImageReader uiSheet;
	public static BinaryImageReader attrSheet;
	public static BinaryImageReader dataSheet;
	public static BinaryImageReader simpleSheet;
	public static BinaryImageReader fontSheet;
	public static BinaryImageReader gutSheet;
	public static BinaryImageReader actorSheet;
	public static BinaryImageReader miscSheet;
	public static BinaryImageReader enemySheet;
	public static BinaryImageReader bin1, bin2, bin3, bin4, sharedBin;
	public static Rect infoRect;
	/**
	 * World rectangle that loadImages sets to 1848x320; its x is added to effect and shake
	 * positions.
	 */
	public static Rect viewport;
	/**
	 * Width of the scroll window; loadImages sets rightLimit to leftLimit plus this value.
	 */
	private static int viewSpan;
	public static int leftLimit;
	public static int rightLimit;
	/**
	 * 30x30 black tile shared by fades and flashes. drawTiledImage replaces it with a tinted copy
	 * each frame, and it is set to null when the effect ends.
	 */
	public static Image fadeImage;
	public static boolean fading;
	/**
	 * True when the fade runs alpha upward from 0 to 255; false when it runs downward from 255 to
	 * 0.
	 */
	private static boolean fadeIn;
	public static boolean flashing;
	/**
	 * Overlay alpha, kept from 0 to 255 and changed by 25 per update.
	 */
	public static int fadeAlpha;
	/**
	 * Vertical camera offset; effect and shake y subtract it twice.
	 */
	public static int offsetY;
	public static boolean ready;
	private static boolean shakeActive;
	private static int shakeFrame = 0;
	private static int shakeX = 0;
	private static int shakeY = 0;
	/**
	 * The start and current times in milliseconds that updateElapsed uses.
	 */
	private static long startTime;
	private static long nowTime;
	public static boolean timerStarted = false;
	public static int elapsedSeconds = 0;
	/**
	 * True while no text box is active; drawTextBox returns early while it is set.
	 */
	public static boolean textDone = true;
	public static boolean textScrolling = false;
	/**
	 * textX/textY hold the draw origin of the text box and move up as it scrolls. clipX/clipY hold
	 * the fixed top-left of its 240x36 clip window.
	 */
	private static int textX;
	private static int textY;
	/**
	 * textY at the moment the current one-line scroll began.
	 */
	private static int scrollStartY;
	private static int clipX;
	private static int clipY;
	public static String currentText;
	public static boolean textDrawn;
	/**
	 * Top of the scrollbar thumb track in drawList, independent of the list's y argument.
	 */
	private static int baseY = Constants.listTop;
	/**
	 * Current scroll line of drawList, clamped from 0 to its page count.
	 */
	public static int scrollIndex = 0;
	/**
	 * Cursor arrow distance from the cursor point; pingPong keeps it from 15 to 17.
	 */
	private static int wobble = 15;
	private static int counter = 0;
	/**
	 * Per-stage scores indexed by screenId - 21, so only screens 21 to 29 have a slot.
	 */
	public static int[] scores = new int[9];
	public static int pressedKey;
	public static int animFrame;
	public static boolean bonusActive = false;
	/**
	 * Flash phase: 0 while alpha rises, 1 while it falls.
	 */
	private static int fadeState = 0;
	/**
	 * Ten effect slots. slotUsed marks a slot as busy, and slotFrame counts its draws up to 7.
	 */
	private static boolean[] slotUsed = new boolean[10];
	private static int[] slotX = new int[slotUsed.length];
	private static int[] slotY = new int[slotUsed.length];
	private static int[] slotFrame = new int[slotUsed.length];

	public GameScreen2()
	{
	}

	/**
	 * Each sheet is built once, and its stream is closed right after reading. Any exception aborts
	 * the rest of the try block, so later sheets stay null and loadProgress stops at the last step
	 * it reached.
	 */
	public static void loadImages()
	{
		try
		{
			if (enemySheet == null)
			{
				enemySheet = new BinaryImageReader("enemy", 280, 560);
				enemySheet.closeStream();
			}
			if (gutSheet == null)
			{
				gutSheet = new BinaryImageReader("gutimg", 36, 72);
				gutSheet.closeStream();
			}
			if (miscSheet == null)
			{
				miscSheet = new BinaryImageReader("misc", 58, 116);
				miscSheet.closeStream();
			}
			// Progress steps 1, 2 and 3 are set after each group of sheets.
			GameScreen.loadProgress = 1;
			if (actorSheet == null)
			{
				actorSheet = new BinaryImageReader("actor", 101, 202);
				actorSheet.closeStream();
			}
			if (simpleSheet == null)
			{
				simpleSheet = new BinaryImageReader("simple");
				simpleSheet.closeStream();
			}
			GameScreen.loadProgress = 2;
			if (dataSheet == null)
			{
				dataSheet = new BinaryImageReader("data", 48, 0);
				dataSheet.closeStream();
			}
			if (attrSheet == null)
			{
				attrSheet = new BinaryImageReader("attr", 12, 0);
			}
			GameScreen.loadProgress = 3;
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// This runs even when loading threw. With x at 0, leftLimit becomes 0 and rightLimit
		// becomes 1260.
		viewport = new Rect(0, 0, 1848, 320);
		viewSpan = 1260;
		leftLimit = viewport.getX();
		rightLimit = leftLimit + viewSpan;
		ready = false;
	}

	/**
	 * The first call stamps the start time. Each call then stores whole seconds since then,
	 * truncated, so 2999 ms gives 2.
	 */
	public static void updateElapsed()
	{
		if (!timerStarted)
		{
			startTime = System.currentTimeMillis();
			timerStarted = true;
		}
		nowTime = System.currentTimeMillis();
		elapsedSeconds = (int) ((nowTime - startTime) / 1000L);
	}

	/**
	 * The x and y arguments are not used; the box always starts at (10, 275). While a text is
	 * pending, this call returns without replacing it. drawTextBox sets currentText back to null
	 * when it closes the box.
	 */
	public static void showText(String text, int x, int y)
	{
		if (currentText != "" && currentText != null)
		{
			return;
		}
		currentText = text;
		textDone = false;
		textScrolling = false;
		textX = 10;
		textY = 275;
		clipX = 10;
		clipY = 275;
	}

	/**
	 * Called once per frame while a text is active. It draws the frame, draws the text inside a
	 * two-line clip, and handles a confirm press. A confirm either closes the box or starts a
	 * one-line scroll, and the blinking indicator is drawn last.
	 */
	public static void drawTextBox(String text, int color, int blinkFrame)
	{
		if (textDone)
		{
			return;
		}
		// Clears all 45 touch areas so that only the text box's confirm area, and on screen 31 the
		// upper area, respond.
		for (int i = 0; i < 45; i++)
		{
			GameCanvas.buttonIds[i] = 0xfffffff;
		}
		GameCanvas.addButton(-5, 60, 270, 240, 50);
		if (GameScreen.screenId == 31)
		{
			GameCanvas.addButton(-7, 60, 0, 240, 260);
		}
		drawFrame();
		// Bottom edge of the text: ceil(length / 24) lines of 18 px below textY. For 50
		// characters: 3 lines, 54 px, 275 + 54 = 329.
		int textHeight = (text.length() / 24 + (text.length() % 24 == 0 ? 0 : 1)) * 18;
		textHeight += textY;
		GameCanvas.gfx.setClip(clipX, clipY, 240, 36);
		drawWrapped(text, 24, text.length() / 24 + (text.length() % 24 == 0 ? 0 : 1), 0, textX, textY, color);
		// Ids -5 and 53 both confirm. If the text bottom already fits within the clip bottom (275
		// + 36 = 311), the box closes. Otherwise a scroll starts, unless one is already running.
		// In the 50-character case, 329 > 311, so one scroll follows, and after it the bottom is
		// 311 and the next confirm closes the box.
		switch (GameCanvas.lastHeldId)
		{
		case -5:
		case 53:
			if (textHeight <= clipY + 36)
			{
				textDone = true;
				currentText = null;
			} else
			{
				if (!textScrolling)
				{
					textScrolling = true;
					scrollStartY = textY;
				}
			}
			break;
		}
		// Moves up 6 px per frame and stops after 18 px, which is exactly one line, so one scroll
		// takes three frames.
		if (textScrolling)
		{
			textY -= 6;
			int scrolled = scrollStartY - textY;
			if (scrolled >= 18)
			{
				textScrolling = false;
			}
		}
		// Restores the full-screen clip so that later drawing is not confined to the text window.
		GameCanvas.gfx.setClip(0, 0, 240, 320);
		// Switches between the two 18 px-wide indicator frames every two frames: blinkFrame 0-1
		// shows the first, 2-3 the second, and so on.
		if (blinkFrame / 2 % 2 == 0)
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x36), 215, 295, 0, 0, 18, 14, 20);
		} else
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x36), 215, 295, 18, 0, 18, 14, 20);
		}
	}

	/**
	 * Unlike startFade, this restarts even while a flash is running: alpha goes back to 0 and the
	 * rising phase begins again.
	 */
	public static void startFlash()
	{
		if (fadeImage == null)
		{
			fadeImage = Image.createImage(30, 30);
		}
		Graphics fadeGfx = fadeImage.getGraphics();
		fadeGfx.setColor(0);
		fadeGfx.fillRect(0, 0, 30, 30);
		fadeAlpha = 0;
		fadeState = 0;
		flashing = true;
	}

	/**
	 * Ignored while a fade is running. A true argument makes alpha climb from 0, and false makes
	 * it fall from 255. updateFadeOut does the stepping.
	 */
	public static void startFade(boolean immediate)
	{
		if (fading)
		{
			return;
		}
		if (fadeImage == null)
		{
			fadeImage = Image.createImage(30, 30);
		}
		Graphics fadeGfx = fadeImage.getGraphics();
		fadeGfx.setColor(0);
		fadeGfx.fillRect(0, 0, 30, 30);
		fading = true;
		fadeIn = immediate;
		if (fadeIn)
		{
			fadeAlpha = 0;
		} else
		{
			fadeAlpha = 255;
		}
	}

	/**
	 * Rebuilds the touch areas around the panel for the current screen. Every x has the constant
	 * 60 added, so all areas are shifted 60 px right. For screens 25, 26 and 29 with panel x 20
	 * and width 100: 53 spans 80-180, 52 spans 20-80 and 54 spans 180-240.
	 */
	public static void drawPanelButtons(Rect panel)
	{
		// In a mini game nothing is cleared or added, so the areas from before stay in force.
		if (GameScreen.inMiniGame)
		{
			return;
		}
		int screenId = GameScreen.screenId;
		for (int i = 0; i < 45; i++)
		{
			GameCanvas.buttonIds[i] = 0xfffffff;
		}
		final int arrow = 60;
		switch (screenId)
		{
		case 25:
		case 26:
		case 29:
			GameCanvas.addButton(53, panel.x + arrow, panel.y, panel.width, panel.height);
			GameCanvas.addButton(52, panel.x - arrow + arrow, panel.y, arrow, panel.height);
			GameCanvas.addButton(54, panel.x + panel.width + arrow, panel.y, arrow, panel.height);
			break;
		case 28:
			// With the debug overlay on, screen 28 is left with no areas at all, not even the -6
			// area added at the end.
			if (BattleScene.debugOverlay)
			{
				return;
			}
			GameCanvas.addButton(53, panel.x + arrow, panel.y, panel.width, panel.height);
			GameCanvas.addButton(50, panel.x - 10 + arrow, panel.y - 120, panel.width + 20, 120);
			GameCanvas.addButton(56, panel.x - 10 + arrow, panel.y + panel.height, panel.width + 20, arrow);
			GameCanvas.addButton(52, panel.x - 120 + arrow, panel.y - 20, 100, panel.height + 40);
			GameCanvas.addButton(54, panel.x + 20 + panel.width + arrow, panel.y - 20, 120, panel.height + 40);
			break;
		case 20:
		case 21:
		case 24:
		case 27:
			GameCanvas.addButton(50, panel.x - 10 + arrow, panel.y - arrow, panel.width + 20, arrow);
			GameCanvas.addButton(49, panel.x - 70 + arrow, panel.y - arrow, arrow, arrow);
			GameCanvas.addButton(51, panel.x + panel.width + 10 + arrow, panel.y - arrow, arrow, arrow);
			GameCanvas.addButton(52, panel.x - 90 + arrow, panel.y, 80, panel.height);
			GameCanvas.addButton(54, panel.x + panel.width + 10 + arrow, panel.y, 80, panel.height);
			GameCanvas.addButton(53, panel.x - 10 + arrow, panel.y, panel.width + 20, panel.height);
			break;
		case 22:
			GameCanvas.addButton(50, panel.x - 10 + arrow, panel.y - arrow * 2, panel.width + 20, arrow * 2);
			GameCanvas.addButton(56, panel.x - 10 + arrow, panel.y + panel.height, panel.width + 20, arrow);
			GameCanvas.addButton(52, panel.x - arrow * 2 + arrow, panel.y - 20, 100, panel.height + 40);
			GameCanvas.addButton(54, panel.x + 20 + panel.width + arrow, panel.y - 20, arrow * 2, panel.height + 40);
			break;
		case 23:
			GameCanvas.addButton(53, panel.x + arrow, panel.y - 40, panel.width, panel.height + 40);
			GameCanvas.addButton(52, panel.x - arrow + arrow, panel.y, arrow, panel.height);
			GameCanvas.addButton(54, panel.x + panel.width + arrow, panel.y, arrow, panel.height);
			break;
		case 30:
		case 31:
		default:
			break;
		}
		// Every path that reaches here adds area -6 at (60, 300), 30x20.
		GameCanvas.addButton(-6, arrow, 300, 30, 20);
	}

	/**
	 * Draws four arrows around the point at the wobble distance; the right one sits 8 px further
	 * out. Because pingPong shares one direction flag, other pingPong callers also affect this
	 * bob.
	 */
	public static void drawCursor(int cursorX, int cursorY)
	{
		int bob = 15;
		wobble = pingPong(bob, bob + 2, wobble, 1);
		GameCanvas.drawTransformed(uiSheet.getRawImage(0x2a), cursorX, cursorY - wobble, 33, 1);
		GameCanvas.drawTransformed(uiSheet.getRawImage(0x2a), cursorX, cursorY + wobble, 17, 0);
		GameCanvas.drawTransformed(uiSheet.getRawImage(0x2a), cursorX - wobble, cursorY, 33, 5);
		GameCanvas.drawTransformed(uiSheet.getRawImage(0x2a), cursorX + wobble + 8, cursorY, 33, 6);
		switch (GameScreen.screenId)
		{
		default:
			break;
		case 23:
		case 26:
		case 32:
		case 33:
			// On screens 23, 26, 32 and 33 a center marker is added. Odd wobble picks the next
			// sprite, so the marker flickers with the bob.
			GameCanvas.drawTransformed(miscSheet.getRawImage(0x34 + (wobble % 2 == 1 ? 1 : 0)), cursorX, cursorY, 3, 0);
			break;
		}
	}

	/**
	 * Fills the box interior (220x38 at 10,272), then draws the corners and edges from gutSheet.
	 */
	public static void drawFrame()
	{
		GameCanvas.gfx.setColor(0xbcffec);
		GameCanvas.gfx.fillRect(10, 272, 220, 38);
		GameCanvas.drawTransformed(gutSheet.getRawImage(34), 0, 320, 36, 1);
		GameCanvas.drawTransformed(gutSheet.getRawImage(35), 0, 290, 36, 4);
		GameCanvas.drawTransformed(gutSheet.getRawImage(34), 0, 282, 36, 0);
		GameCanvas.drawTransformed(gutSheet.getRawImage(34), 240, 282, 40, 5);
		GameCanvas.drawTransformed(gutSheet.getRawImage(35), 250, 290, 40, 7);
		GameCanvas.drawTransformed(gutSheet.getRawImage(34), 240, 320, 40, 3);
		int i;
		// Top edge: ten 20 px pieces from x 20 to 200, then a final piece at 220.
		for (i = 0; i < 11; i++)
		{
			if (i < 10)
			{
				GameCanvas.drawTransformed(gutSheet.getRawImage(35), 20 + i * 20, 262, 20, 0);
			} else
			{
				GameCanvas.drawTransformed(gutSheet.getRawImage(35), 220, 262, 24, 0);
			}
		}
		// Bottom edge runs right to left: ten pieces from x 220 down to 40, then a final piece at
		// 20.
		for (i = 0; i < 11; i++)
		{
			if (i < 10)
			{
				GameCanvas.drawTransformed(gutSheet.getRawImage(35), 240 - (i + 1) * 20, 320, 40, 1);
			} else
			{
				GameCanvas.drawTransformed(gutSheet.getRawImage(35), 20, 320, 36, 1);
			}
		}
	}

	/**
	 * Lines are 18 px high inside a 174 px window. Up to 9 lines (162 px) fit and are drawn
	 * plainly. Ten or more bring a scrollbar, arrow-key scrolling and clipping. The trailing four
	 * int arguments are not read.
	 */
	public static void drawList(TextList list, int x, int y, int unused1, int unused2, int unused3, int unused4)
	{
		textDrawn = true;
		int innerHeight = 174;
		int visiblePixels = list.count * 18;
		GameCanvas.gfx.setColor(0xdd8407);
		if (visiblePixels - innerHeight <= 0)
		{
			for (int i = 0; i < list.count; i++)
			{
				GameCanvas.gfx.drawString(list.line(i), x, y + i * 18, 20);
			}
			return;
		}
		// Draws the track: the piece at i = 2 is flipped and bottom-aligned to the window, and the
		// pieces at i = 1 and i = 0 go at y + 75 and y.
		for (int i = 2; i >= 0; i--)
		{
			if (i == 2)
			{
				ImageDrawer.drawWithTransform(uiSheet.getRawImage(11), x + 169, y + innerHeight - uiSheet.getRawImage(11).getHeight(), 1);
			} else
			{
				ImageDrawer.drawWithTransform(uiSheet.getRawImage(11), x + 169, y + i * 75, 0);
			}
		}
		// This is the largest scroll index. For 12 lines: (216 - 174) / 18 + 1 = 3.
		int fullPages = (visiblePixels - innerHeight) / 18 + 1;
		int scrollStep = 134 / fullPages;
		// Makes up the remainder lost in the integer step. For 3 pages: step 134 / 3 = 44,
		// reduction 1340 / 3 - 440 = 6. The thumb then moves 44 px plus 0.6 px per index.
		int scrollReduction = 1340 / fullPages - scrollStep * 10;
		// Ids -1 and 50 scroll up, and -2 and 56 scroll down; the clamp keeps the index within
		// bounds.
		switch (GameCanvas.pressedId)
		{
		default:
			break;
		case -1:
		case 50:
			scrollIndex--;
			break;
		case -2:
		case 56:
			scrollIndex++;
			break;
		}
		scrollIndex = clamp(0, fullPages, scrollIndex);
		int scrollOffset = scrollIndex * scrollStep;
		GameCanvas.gfx.drawImage(uiSheet.getRawImage(10), x + 169 - 5, baseY + (scrollStep > 0 ? scrollOffset : 0) + scrollIndex * scrollReduction / 10, 20);
		// The 169 px-wide clip keeps shifted lines out of the scrollbar column.
		GameCanvas.gfx.setClip(x, y, 169, innerHeight);
		for (int i = 0; i < list.count; i++)
		{
			GameCanvas.gfx.drawString(list.line(i), x, y - scrollIndex * 18 + i * 18, 20);
		}
		GameCanvas.gfx.setClip(0, 0, 240, 320);
	}

	/**
	 * Always draws in white, because clamp returns 0xffffff, and always at x 10; the x argument is
	 * not used. Only the first textLength characters are drawn, wrapped at 24-character marks.
	 */
	public static void drawWrappedText(String text, int unused, int lineLimit, int textLength, int x, int y, int unused2)
	{
		int color = clamp(0, 0xffffff, 0xffffff);
		GameCanvas.gfx.setColor(color);
		String substring = text.substring(0, textLength);
		// ceil(textLength / 24): 48 gives 2 lines, 49 gives 3.
		int lineCount = textLength % 24 == 0 ? textLength / 24 : textLength / 24 + 1;
		for (int line = 0; line < lineCount; line++)
		{
			if (substring.substring(0 + line * 24).length() >= 24)
			{
				int endIndex = substring.length() - 1;
				int startIndex;
				for (startIndex = 0 + line * 24; startIndex > 0 && startIndex < endIndex && substring.charAt(startIndex) != ' '; startIndex++)
				{
				}
				int breakIndex;
				for (breakIndex = 0 + line * 24 + 24; breakIndex < endIndex && substring.charAt(breakIndex) != ' '; breakIndex++)
				{
				}
				GameCanvas.gfx.drawString(substring.substring(startIndex, breakIndex), 10, y + 18 * line, 20);
			} else
			{
				int endIndex = substring.length() - 1;
				int startIndex;
				for (startIndex = 0 + line * 24; startIndex > 0 && startIndex < endIndex && substring.charAt(startIndex) != ' '; startIndex++)
				{
				}
				GameCanvas.gfx.drawString(substring.substring(startIndex), 10, y + 18 * line, 20);
			}
		}
	}

	/**
	 * Negative values print a message and draw nothing. The do-while counts at least one digit, so
	 * 0 draws a single "0".
	 */
	public static void drawNumber(int value, int x, int y)
	{
		if (value < 0)
		{
			System.out.println("Thông số không được nhỏ hơn " + 0 + "!");
			return;
		}
		int digitCount = 0;
		int remaining = value;
		do
		{
			remaining /= 10;
			digitCount++;
		} while (remaining > 0);
		int x2 = x;
		int y2 = y;
		GameCanvas.gfx.setColor(0);
		// Digit i is value / 10^i % 10, drawn at x + (digitCount - i) * 11, so the lowest digit is
		// rightmost. For 305: 5 at x+33, 0 at x+22, 3 at x+11. The glyph frame is digit + 2
		// because drawSpriteFrame numbers frames from 1.
		for (int i = 0; i < digitCount; i++)
		{
			int currentValue = value;
			if (i > 0)
			{
				int powerIndex = i;
				int divisor = 10;
				int ten = 10;
				for (int p = 1; p < powerIndex; p++)
				{
					divisor *= ten;
				}
				currentValue /= divisor;
			}
			int digit = currentValue % 10;
			if (miscSheet != null)
			{
				drawSpriteFrame(miscSheet.getRawImage(0x2a), x2 + digitCount * 11 - i * 11, y2, 11, 15, digit + 2, 20);
			} else
			{
				System.out.println("Hình ảnh chưa được đăng tải");
			}
		}
	}

	/**
	 * Expects screenId 21 to 29 so that screenId - 21 indexes scores. The text is centered at x
	 * 120, bottom-anchored at y 54.
	 */
	public static void drawScore()
	{
		if (!GameScreen.scoreVisible)
		{
			return;
		}
		drawOutlinedText(new StringBuffer("Điểm:").append(scores[GameScreen.screenId - 21]).toString(), 0xffffff, 0xc47d00, 120, 54, 33);
	}

	/**
	 * Chooses a track by screen id; other ids play nothing. counter advances on every call either
	 * way.
	 */
	public static void playStageMusic()
	{
		int stageIndex = GameScreen.screenId;
		switch (stageIndex)
		{
		default:
			break;
		case 1:
		case 2:
		case 30:
			playSound("1.1");
			break;
		case 20:
		case 21:
			playSound("2.1");
			break;
		case 22:
		case 28:
			playSound("2.4");
			break;
		case 23:
		case 26:
			playSound("2.3");
			break;
		case 24:
		case 27:
			playSound("2.2");
			break;
		case 25:
		case 29:
			playSound("2.5");
			break;
		case 32:
			playSound("1.2");
			break;
		}
		counter++;
	}

	/**
	 * Uses the same wrap rule as drawWrappedText, but on the whole text, with the caller's color,
	 * x and y, and the line count the caller passes. drawTextBox passes ceil(length / 24).
	 */
	public static void drawWrapped(String text, int unused, int lineCount, int startOffset, int x, int y, int color)
	{
		GameCanvas.gfx.setColor(color);
		for (int line = 0; line < lineCount; line++)
		{
			if (text.substring(0 + line * 24).length() >= 24)
			{
				int endIndex = text.length() - 1;
				int startIndex;
				for (startIndex = 0 + line * 24; startIndex > 0 && startIndex < endIndex && text.charAt(startIndex) != ' '; startIndex++)
				{
				}
				int breakIndex;
				for (breakIndex = 0 + line * 24 + 24; breakIndex < endIndex && text.charAt(breakIndex) != ' '; breakIndex++)
				{
				}
				GameCanvas.gfx.drawString(text.substring(startIndex, breakIndex), x, y + line * 18, 20);
			} else
			{
				int endIndex = text.length() - 1;
				int startIndex;
				for (startIndex = 0 + line * 24; startIndex > 0 && startIndex < endIndex && text.charAt(startIndex) != ' '; startIndex++)
				{
				}
				GameCanvas.gfx.drawString(text.substring(startIndex), x, y + line * 18, 20);
			}
		}
	}

	public static void resetScores()
	{
		for (int i = 0; i < 9; i++)
		{
			scores[i] = 0;
		}
	}

	/**
	 * Adds one point to the current stage, only while scores are shown. The screen id must be 21
	 * to 29.
	 */
	public static void addScore()
	{
		if (!GameScreen.scoreVisible)
		{
			return;
		}
		scores[GameScreen.screenId - 21]++;
	}

	/**
	 * Only a strictly higher score replaces the stored best in GameScreen.slots, and only then is
	 * GameScreen.useSlot called.
	 */
	public static void checkHighScore()
	{
		if (!GameScreen.scoreVisible)
		{
			return;
		}
		if (!inRange(21, 29, GameScreen.screenId))
		{
			return;
		}
		if (scores[GameScreen.screenId - 21] > GameScreen.slots[GameScreen.screenId - 21])
		{
			GameScreen.slots[GameScreen.screenId - 21] = scores[GameScreen.screenId - 21];
			GameScreen.useSlot();
		}
	}

	public static void onTick()
	{
	}

	public static void disposeImages()
	{
		if (uiSheet != null)
		{
			uiSheet.clearCache();
		}
		if (miscSheet != null)
		{
			miscSheet.clearCache();
		}
		if (enemySheet != null)
		{
			enemySheet.clearCache();
		}
		if (fontSheet != null)
		{
			fontSheet.clearCache();
		}
	}

	/**
	 * Each call while the bonus is active draws one frame and advances animFrame; when inactive,
	 * animFrame is reset to 0. Types 7 and 8 use fixed source rectangles, and other types use
	 * sprite frame number type. The bar clip grows 18 px per frame from animFrame 10 until it
	 * shows level * 18.
	 */
	public static void drawMedal(Graphics graphics, int type, int level, int y)
	{
		if (!bonusActive)
		{
			animFrame = 0;
			return;
		}
		ResourceCache.items[ResourceCache.slotFor(0xc9)].drawByState(true, 120, y - 30, animFrame / 2 % 3 + 21);
		ResourceCache.items[ResourceCache.slotFor(0xc9)].drawAll(true, 120, y - 30);
		if (type == 8)
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(7), 120, y, 197, 81, 81, 55, 33);
		} else if (type == 7)
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(7), 120, y, 140, 70, 60, 55, 33);
		} else
		{
			drawSpriteFrame(miscSheet.getRawImage(7), 120, y, type == 7 ? 60 : 70, 70, type, 33);
		}
		// A second layer grows in 18 px steps every two frames. With level 3 this covers frames 12
		// to 17, at widths 18, 18, 36, 36, 54 and 54.
		if (inRange(12, 12 + (level << 1) - 1, animFrame))
		{
			drawClippedImage(graphics, miscSheet.getRawImage(0xb), 120, y, 0, (type - 1) * 22, 18 * ((animFrame - 10) / 2) + (type == 10 ? 5 : 0), 22, 33);
		}
		// With level 3: frame 10 shows 18 px, frame 11 shows 36, and from frame 12 it holds at 54.
		// Type 10 gets 5 extra pixels.
		if (animFrame > 9)
		{
			if (animFrame < level + 9)
			{
				drawClippedImage(graphics, miscSheet.getRawImage(0xb), 120, y, 0, (type - 1) * 22, (animFrame - 9) * 18, 22, 33);
			} else
			{
				drawClippedImage(graphics, miscSheet.getRawImage(0xb), 120, y, 0, (type - 1) * 22, level * 18 + (type == 10 ? 5 : 0), 22, 33);
			}
		}
		animFrame++;
	}

	/**
	 * Alpha rises 25 per call. The call that passes 255 caps it, switches to phase 1 and, in the
	 * same call, drops it to 230. It then falls 230, 205, … 5; the next step clamps to 0 and ends
	 * the flash.
	 */
	public static void updateFlash()
	{
		if (!flashing)
		{
			fadeState = 0;
			return;
		}
		if (fadeState == 0)
		{
			fadeAlpha += 25;
			if (fadeAlpha >= 0xff)
			{
				fadeState = 1;
				fadeAlpha = 0xff;
			}
		}
		if (fadeState == 1)
		{
			fadeAlpha -= 25;
			if (fadeAlpha <= 0)
			{
				fadeState = 1;
				fadeAlpha = 0;
				flashing = false;
			}
		}
		// While active the tile is tinted and drawn over the screen; at the end the shared tile is
		// dropped, so the next start creates a new one.
		if (flashing)
		{
			drawTiledImage(fadeImage, 0, 0, 0xf0, 0x140, fadeAlpha);
		} else
		{
			fadeImage = null;
		}
	}

	/**
	 * The position and size arguments are not read. The shared fadeImage is replaced by the tinted
	 * tile, and a 9x11 grid of 30 px tiles (270x330) covers the whole 240x320 screen.
	 */
	public static void drawTiledImage(Image tile, int startX, int startY, int width, int height, int fadeLevel)
	{
		int endX = 240;
		int endY = 320;
		fadeImage = tintImage(tile, fadeLevel);
		GameCanvas.gfx.setClip(0, 0, endX, endY);
		for (int i = 0; i < 9; i++)
		{
			for (int j = 0; j < 11; j++)
			{
				GameCanvas.gfx.drawImage(fadeImage, 0 + i * 30, 0 + j * 30, 20);
			}
		}
		GameCanvas.gfx.setClip(0, 0, 240, 320);
	}

	/**
	 * Steps 25 per call toward 255 (fade in) or 0 (fade out). The frame that reaches the limit
	 * ends the fade and is not drawn, so the last drawn alpha is 250 or 5.
	 */
	public static void updateFadeOut()
	{
		if (!fading)
		{
			return;
		}
		if (fadeIn)
		{
			fadeAlpha += 25;
			if (fadeAlpha >= 0xff)
			{
				fadeAlpha = 0xff;
				fading = false;
			}
		} else
		{
			fadeAlpha -= 25;
			if (fadeAlpha <= 0)
			{
				fadeAlpha = 0;
				fading = false;
			}
		}
		if (fading)
		{
			drawTiledImage(fadeImage, 0, 0, 0xf0, 0x140, fadeAlpha);
		} else
		{
			fadeImage = null;
		}
	}

	/**
	 * Stores the horizontal bounds as given, with no ordering check.
	 */
	public static void setLimits(int left, int right)
	{
		leftLimit = left;
		rightLimit = right;
	}

	/**
	 * Takes the first free slot of ten. When all ten are busy, the effect is dropped. slotFrame is
	 * already 0, because drawEffects resets it on release.
	 */
	public static void spawnEffect(int x, int y)
	{
		for (int i = 0; i < slotUsed.length; i++)
		{
			if (!slotUsed[i])
			{
				slotUsed[i] = true;
				slotX[i] = x;
				slotY[i] = y;
				return;
			}
		}
	}

	/**
	 * Each busy slot draws state slotFrame / 2 + 21: frames 0 to 6 give states 21 to 24. The slot
	 * is freed after its seventh draw.
	 */
	public static void drawEffects()
	{
		for (int i = 0; i < slotUsed.length; i++)
		{
			if (slotUsed[i])
			{
				ResourceCache.items[ResourceCache.slotFor(31)].drawByState(true, slotX[i] + viewport.x, slotY[i] - offsetY - offsetY, slotFrame[i] / 2 + 21);
				slotFrame[i]++;
				if (slotFrame[i] > 6)
				{
					slotUsed[i] = false;
					slotFrame[i] = 0;
				}
			}
		}
	}

	/**
	 * The first argument is not read. shakeFrame is not reset, so a restart during a running shake
	 * continues from the current frame at the new position.
	 */
	public static void startShake(boolean unused, int x, int y)
	{
		shakeActive = true;
		shakeX = x;
		shakeY = y;
	}

	/**
	 * Uses the same seven-draw timing as drawEffects, with a different resource slot.
	 */
	public static void drawShake()
	{
		if (!shakeActive)
		{
			return;
		}
		ResourceCache.items[ResourceCache.slotFor(0x26)].drawByState(true, shakeX + viewport.x, shakeY - offsetY - offsetY, shakeFrame / 2 + 21);
		shakeFrame++;
		if (shakeFrame > 6)
		{
			shakeActive = false;
			shakeFrame = 0;
		}
	}

	public static boolean isSpecialStage(int screenId)
	{
		switch (screenId)
		{
		case 1:
		case 2:
		case 4:
			return true;
		default:
			return false;
		}
	}

	public static boolean bannerSoundPlayed = false;
	private static int bdCount = 0;
	private static boolean bounceUp = true;

	// Vẽ banner trượt vào, đóng màn chắn rồi chuyển sang trạng thái 2 (banner dạng 1)
	public static void showGameOverBanner(int progress, int phase, int param)
	{
		// param is a frame counter. The sound plays once per bannerSoundPlayed flag; nothing here
		// clears the flag. Four 37 px pieces slide left 9 px per frame, with alternate pieces
		// bobbing 5 px on odd frames. At param 20 the first sits at x 60, and after that the
		// pieces rest at 51, 88, 125 and 162.
		if (!bannerSoundPlayed)
		{
			bannerSoundPlayed = true;
			playSoundOnce("1.4");
		}

		if (param <= 20)
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x28), 240 - param * 9, 144 + (param % 2 == 0 ? 0 : -5), 0, 0, 37, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x28), 240 - param * 9 + 37, 144 + (param % 2 == 0 ? -5 : 0), 37, 0, 37, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x28), 240 - param * 9 + 74, 144 + (param % 2 == 0 ? 0 : -5), 74, 0, 37, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x28), 240 - param * 9 + 111, 144 + (param % 2 == 0 ? -5 : 0), 111, 0, 37, 33, 20);
		} else
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x28), 51, 144, 0, 0, 37, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x28), 88, 144, 37, 0, 37, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x28), 125, 144, 74, 0, 37, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x28), 162, 144, 111, 0, 37, 33, 20);
		}

		// Frames 40 to 51 close the shutters. The top image is bottom-anchored at (param - 40) / 2
		// * 26, the bottom one mirrors from 320, and param 46 gives 78 px.
		if (inRange(40, 51, param))
		{
			GameCanvas.gfx.drawImage(uiSheet.getRawImage(33), 0, (param - 40) / 2 * 26, 36);
			GameCanvas.drawImage2(uiSheet.getRawImage(33), 0, 320 - (param - 40) / 2 * 26, 1);
		}

		// Past frame 51 the shutters are drawn fully closed at 160, and the game moves to state 2.
		if (param > 51)
		{
			GameScreen.changeState(2);
			GameCanvas.gfx.drawImage(uiSheet.getRawImage(33), 0, 160, 36);
			GameCanvas.drawImage2(uiSheet.getRawImage(33), 0, 160, 1);
		}
	}

	// Vẽ hiệu ứng hộp thoại hoàn thành màn (banner dạng 2)
	public static void showLevelClearBanner(int progress, int phase, int param)
	{
		// bdCount counts calls. Five pieces slide left 18 px per frame and reach x 60 at param 10.
		bdCount++;

		if (!bannerSoundPlayed)
		{
			bannerSoundPlayed = true;
			playSoundOnce("1.5");
		}

		if (param <= 10)
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 240 - param * 18, 144, 0, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 240 - param * 18 + 30 + 10, 144, 30, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 240 - param * 18 + 80, 144, 60, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 240 - param * 18 + 120, 144, 90, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 240 - param * 18 + 160, 144, 120, 0, 12, 33, 20);
		}

		// Frames 11 to 13 squeeze the gap between pieces from 40 to 31 px, 3 px per frame. The
		// shift binds looser than the subtraction, so at param 11 the third piece is at 53 + 37 *
		// 2 = 127.
		if (inRange(11, 13, param))
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 53, 144, 0, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 93 - (param - 10) * 3, 144, 30, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 53 + (40 - (param - 10) * 3 << 1), 144, 60, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 53 + (40 - (param - 10) * 3) * 3, 144, 90, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 53 + (40 - (param - 10) * 3 << 2), 144, 120, 0, 12, 33, 20);
		}

		// Frames 14 to 16 widen the gap back by 3 px per frame. At 16 it is 40 again, which
		// matches the resting layout drawn from frame 17.
		if (inRange(14, 16, param))
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 53, 144, 0, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 84 + (param - 13) * 3, 144, 30, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 53 + (31 + (param - 13) * 3 << 1), 144, 60, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 53 + (31 + (param - 13) * 3) * 3, 144, 90, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 53 + (31 + (param - 13) * 3 << 2), 144, 120, 0, 12, 33, 20);
		}

		if (param > 16)
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 53, 144, 0, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 93, 144, 30, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 133, 144, 60, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 173, 144, 90, 0, 30, 33, 20);
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0x29), 213, 144, 120, 0, 12, 33, 20);
		}

		if (inRange(40, 51, param))
		{
			GameCanvas.gfx.drawImage(uiSheet.getRawImage(33), 0, (param - 40) / 2 * 26, 36);
			GameCanvas.drawImage2(uiSheet.getRawImage(33), 0, 320 - (param - 40) / 2 * 26, 1);
		}

		if (param > 51)
		{
			GameCanvas.gfx.drawImage(uiSheet.getRawImage(33), 0, 160, 36);
			GameCanvas.drawImage2(uiSheet.getRawImage(33), 0, 160, 1);

			// After the shutters close, stage screens 20 to 29 move to the next screen id, and any
			// other screen goes to state 2.
			if (inRange(20, 29, GameScreen.screenId))
			{
				GameScreen.changeState(GameScreen.screenId + 1);
			} else
			{
				GameScreen.changeState(2);
			}
		}
	}

	// Đóng/mở màn chắn và vẽ biểu tượng kèm chữ số ở giữa màn hình
	public static void showResultBoard(int type, int score, int param, int width, int height)
	{
		// param is a frame counter: shutters close over frames 0 to 11, stay shut with the result
		// over frames 12 to 22, and open over frames 23 to 34. The width and height arguments are
		// not read.
		if (inRange(0, 11, param))
		{
			GameCanvas.gfx.drawImage(uiSheet.getRawImage(33), 0, param / 2 * 26, 36);
			GameCanvas.drawImage2(uiSheet.getRawImage(33), 0, 320 - param / 2 * 26, 1);
		}

		if (inRange(23, 34, param))
		{
			GameCanvas.gfx.drawImage(uiSheet.getRawImage(33), 0, 160 - (param - 23) / 2 * 26, 36);
			GameCanvas.drawImage2(uiSheet.getRawImage(33), 0, 160 + (param - 23) / 2 * 26, 1);
		}

		if (inRange(12, 22, param))
		{
			GameCanvas.gfx.drawImage(uiSheet.getRawImage(33), 0, 160, 36);
			GameCanvas.drawImage2(uiSheet.getRawImage(33), 0, 160, 1);

			int xPos = 76;

			switch (type)
			{
			case 1:
				ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xd), xPos, 150, 0, 0, 24, 24, 20);
				break;
			case 2:
				ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xd), xPos, 150, 96, 0, 24, 24, 20);
				break;
			case 3:
				ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xd), xPos, 150, 48, 0, 24, 24, 20);
				break;
			case 4:
				ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xd), xPos, 150, 24, 0, 24, 24, 20);
				break;
			case 5:
				ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xd), xPos, 150, 72, 0, 24, 24, 20);
				break;
			}

			// After the 24 px type icon come the first 8 px glyph of the strip and then glyph
			// score + 1. Score 3 takes source x 32.
			xPos += 24;
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xf), xPos, 160, 0, 0, 8, 10, 20);
			xPos += 8;
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xf), xPos, 160, 8 * (score + 1), 0, 8, 10, 20);
		}
	}

	// Vẽ thanh trạng thái (stats bar)
	public static void drawStatsBar(Graphics gfx, int type, int score, int health)
	{
		// Draws the bar background at the origin and then the type icon. Next comes the score
		// glyph, with negative scores shown as 0. Last come five health slots, each health point
		// worth half a slot.
		gfx.drawImage(miscSheet.getRawImage(0x11), 0, 0, 20);

		int xPos = 8;

		switch (type)
		{
		case 1:
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xd), xPos, 7, 0, 0, 24, 24, 20);
			break;
		case 2:
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xd), xPos, 7, 96, 0, 24, 24, 20);
			break;
		case 3:
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xd), xPos, 7, 48, 0, 24, 24, 20);
			break;
		case 4:
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xd), xPos, 7, 24, 0, 24, 24, 20);
			break;
		case 5:
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xd), xPos, 7, 72, 0, 24, 24, 20);
			break;
		}

		xPos = 40;

		ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xf), xPos, 22, 0, 0, 8, 10, 20);
		xPos += 8;
		ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xf), xPos, 22, 8 * ((score > 0 ? score : 0) + 1), 0, 8, 10, 20);

		xPos = 44;
		for (int i = 0; i < 5; i++)
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xe), xPos + i * 11, 7, 22, 0, 11, 10, 20);
		}

		// Empty slots are drawn first and then overdrawn. Health 5 gives full slots at x 44 and
		// 55, a half slot at 66, and empty slots at 77 and 88.
		for (int i = 0; i < health / 2; i++)
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xe), xPos + i * 11, 7, 0, 0, 11, 10, 20);
		}

		if (health % 2 == 1)
		{
			ImageDrawer.drawClippedAnchored(miscSheet.getRawImage(0xe), xPos + health / 2 * 11, 7, 11, 0, 11, 10, 20);
		}
	}

	// Vẽ đường thẳng đứng (vertical line)
	public static void drawVLine(Graphics gfx, int x, int y, int len, int width)
	{
		// Uses the current color and a fixed 3x108 size; len and width are not read.
		gfx.fillRect(x, y, 3, 108);
	}

	// Vẽ đường ngang (horizontal line)
	public static void drawHLine(Graphics gfx, int x, int y, int len, int width)
	{
		// Uses the current color and a fixed 143x3 size.
		gfx.fillRect(x, y, 143, 3);
	}

	// Vẽ khung vuông (square box outline)
	public static void drawFrameBox(Graphics gfx, int x, int y, int width, int height, int color)
	{
		// Draws four 3 px bars in the current color. The bottom bar is 38 px wide, so it reaches
		// under the right bar's column. The size and color arguments are not read.
		gfx.fillRect(x, y, 35, 3);
		gfx.fillRect(x, y + 35, 38, 3);
		gfx.fillRect(x, y, 3, 35);
		gfx.fillRect(x + 35, y, 3, 35);
	}

	// Vẽ ảnh có cắt một phần (clip rendering), luôn căn giữa tại x = 120
	public static void drawClippedImage(Graphics gfx, Image src, int x, int y, int srcX, int srcY, int clipWidth, int width, int height)
	{
		// The x and srcX arguments are not read. A clipWidth-wide, 22 px-high window ends at y,
		// centered on 120. The image is shifted up by srcY, so source rows srcY to srcY + 22 show
		// through.
		if (srcY < 0)
		{
			srcY = 0;
		}
		gfx.setClip(120 - clipWidth / 2, y - 22, clipWidth, 22);
		gfx.drawImage(src, 120 - clipWidth / 2, y - srcY - 22, 20);
		gfx.setClip(0, 0, 240, 320);
	}

	// Vẽ khung ảnh theo số frame
	public static void drawSpriteFrame(Image src, int x, int y, int frameWidth, int frameHeight, int frameIndex, int anchor)
	{
		// Frames are numbered from 1, row-major. With 4 frames per row, frame 6 is column 1, row
		// 1. Frame 8 (8 % 4 == 0) is column 3, row 1.
		int framesPerRow = src.getWidth() / frameWidth;
		src.getHeight();
		ImageDrawer.drawClippedAnchored(src, x, y, (frameIndex % framesPerRow - 1 + (frameIndex % framesPerRow == 0 ? framesPerRow : 0)) * frameWidth, (frameIndex / framesPerRow + (frameIndex % framesPerRow == 0 ? -1 : 0)) * frameHeight, frameWidth, frameHeight, anchor);
	}

	// Chuyển hình ảnh thành mask (trắng ở điểm có alpha, trong suốt ở chỗ còn lại)
	public static Image toMask(Image img)
	{
		// The arithmetic shift leaves any nonzero alpha nonzero, so every pixel that is not fully
		// transparent becomes opaque white. On failure a message is printed and null is returned.
		Image rgbImage = null;
		try
		{
			int width = img.getWidth();
			int height = img.getHeight();
			int[] rgbData = new int[width * height];
			img.getRGB(rgbData, 0, width, 0, 0, width, height);

			for (int i = 0; i < rgbData.length; i++)
			{
				int alpha = rgbData[i] >> 24;
				if (alpha != 0)
				{
					rgbData[i] = 0xffffffff;
				} else
				{
					rgbData[i] = 0x00000000;
				}
			}

			rgbImage = Image.createRGBImage(rgbData, width, height, true);
		} catch (Exception err)
		{
			String msg = new StringBuffer("create rgb img error : ").append(err.getMessage()).toString();
			System.out.println(msg);
			rgbImage = null;
		}
		return rgbImage;
	}

	// Vẽ phần tử trang trí ở góc dưới trái màn hình
	public static void drawCorner()
	{
		// Bottom-left anchored at (5, 315).
		GameCanvas.gfx.drawImage(uiSheet.getRawImage(42), 5, 315, 36);
	}

	// Đặt độ trong suốt (alpha) cho các điểm ảnh khác 0 của hình
	public static Image tintImage(Image img, int alpha)
	{
		// Alpha is clamped to 0 to 255. Each nonzero pixel keeps its RGB and gets the new alpha:
		// alpha 100 turns 0xff000000 into 0x64000000. Pixels equal to 0 stay transparent. A null
		// input, or a failure, returns null.
		if (img == null)
		{
			return null;
		}
		if (alpha < 0)
		{
			alpha = 0;
		}
		if (alpha > 255)
		{
			alpha = 255;
		}

		Image rgbImage = null;
		try
		{
			int width = img.getWidth();
			int height = img.getHeight();
			int[] rgbData = new int[width * height];
			img.getRGB(rgbData, 0, width, 0, 0, width, height);

			for (int i = 0; i < rgbData.length; i++)
			{
				if (rgbData[i] != 0)
				{
					rgbData[i] = rgbData[i] & 0xffffff;
					rgbData[i] |= (alpha << 24);
				} else
				{
					rgbData[i] = 0x00000000;
				}
			}

			rgbImage = Image.createRGBImage(rgbData, width, height, true);
		} catch (Exception err)
		{
			String msg = new StringBuffer("create rgb img error : ").append(err.getMessage()).toString();
			System.out.println(msg);
			rgbImage = null;
		}
		return rgbImage;
	}

	// Vẽ đường thẳng theo góc (aiming line)
	public static void drawAimLine(int x, int y, int angle, int len, int width)
	{
		// The len and width arguments are not read; the line length is always 170. The y component
		// is subtracted, so a positive offsetY moves the end up the screen.
		int endX = x + MathUtil.offsetX(angle, 170);
		int endY = y - MathUtil.offsetY(angle, 170);
		GameCanvas.gfx.setColor(0xb1f903);
		GameCanvas.gfx.drawLine(x, y, endX, endY);
	}

	// Tô cung tròn (arc)
	public static void drawArc(Graphics gfx, int x, int y, int width, int height, int startAngle, int arcAngle, int color)
	{
		// x and y are the center; the bounding box is shifted back by half the width and half the
		// height.
		gfx.setColor(color);
		gfx.fillArc(x - width / 2, y - height / 2, width, height, startAngle, arcAngle);
	}

	// Kiểm tra giá trị có nằm giữa hai số không
	public static boolean inRange(int val1, int val2, int value)
	{
		// Inclusive test with the bounds in either order. inRange(29, 21, 25) swaps them through
		// their sum: val2 becomes 50 - 21 = 29, val1 becomes 50 - 29 = 21, so 25 is in range.
		if (val1 > val2)
		{
			int sum = val1 + val2;
			val2 = sum - val2;
			val1 = sum - val2;
		}
		if (value >= val1 && value <= val2)
		{
			return true;
		}
		return false;
	}

	// Vẽ chữ có viền (outlined text)
	public static final void drawOutlinedText(String text, int fillColor, int outlineColor, int unused1, int y, int unused2)
	{
		// The outline is four copies offset by 1 px left, right, up and down, overdrawn by the
		// fill. The text is always centered on x 120; the x and last arguments are not read.
		GameCanvas.gfx.setColor(outlineColor);
		GameCanvas.gfx.drawString(text, 119, y, 33);
		GameCanvas.gfx.drawString(text, 121, y, 33);
		GameCanvas.gfx.drawString(text, 120, y - 1, 33);
		GameCanvas.gfx.drawString(text, 120, y + 1, 33);
		GameCanvas.gfx.setColor(fillColor);
		GameCanvas.gfx.drawString(text, 120, y, 33);
	}

	// Giới hạn giá trị trong khoảng min-max
	public static int clamp(int min, int max, int value)
	{
		// Uses the same swap-by-sum as inRange, so clamp(10, 0, 15) returns 10.
		if (min > max)
		{
			int sum = min + max;
			max = sum - max;
			min = sum - max;
		}
		if (value < min)
		{
			value = min;
		} else if (value > max)
		{
			value = max;
		}
		return value;
	}

	// Rút số ngẫu nhiên trong 1..value, trả về true nếu trúng value (luôn true khi value <= 1)
	public static boolean randomChance(int value)
	{
		// True when GameCanvas.randomInt(1, value) returns exactly value.
		if (value <= 1)
		{
			return true;
		} else
		{
			int randVal = GameCanvas.randomInt(1, value);
			if (randVal == value)
			{
				return true;
			}
		}
		return false;
	}

	// Phát âm thanh một lần
	private static void playSoundOnce(String soundName)
	{
		// Failures are printed and ignored, so a missing clip only skips the sound.
		try
		{
			SoundClip bgm = new SoundClip(soundName);
			GameCanvas.playOnce(bgm, false);
		} catch (Exception err1)
		{
			err1.printStackTrace();
		}
	}

	// Phát âm thanh (nhạc nền)
	public static void playSound(String soundName)
	{
		// Hands the clip to GameCanvas.playMusic; errors print a message and are otherwise
		// ignored.
		try
		{
			SoundClip music = new SoundClip(soundName);
			GameCanvas.playMusic(music);
		} catch (Exception exc)
		{
			String msg = new StringBuffer().append(exc).append("sound").toString();
			System.out.println(msg);
		}
	}

	// Quay vòng hướng (direction) trong khoảng 0-3
	public static int clampDirection(int unused1, int unused2, int direction)
	{
		// Wraps only by one step: any value above 3 gives 0, and any value below 0 gives 3.
		if (direction > 3)
		{
			return 0;
		}
		if (direction < 0)
		{
			return 3;
		}
		return direction;
	}

	// Chuyển tiếp (tuần hoàn) index trong khoảng min-max
	public static int cycleIndex(int min, int max, int current, int step, int frameCount)
	{
		// A value outside the range resets to min. With step > 0 the index advances only on frames
		// where frameCount % step == 0, and it wraps past max to min. For min 0, max 3, step 4,
		// frame 8: 3 becomes 0.
		if (current < min || current > max)
		{
			return min;
		}
		if (step > 0)
		{
			if (frameCount % step != 0)
			{
				return current;
			}
		}
		current++;
		if (current > max)
		{
			current = min;
		}
		return current;
	}

	// Chuyển đổi ping-pong giữa min và max
	public static int pingPong(int min, int max, int current, int step)
	{
		// step is not read, and the direction flag is shared by all callers. From 15 with min 15
		// and max 17, successive calls return 16, 17, 17, 16, 15, 15, 16, because a bound is
		// repeated when the direction flips.
		if (bounceUp)
		{
			current++;
			if (current > max)
			{
				bounceUp = false;
				return max;
			}
		} else
		{
			current--;
			if (current < min)
			{
				bounceUp = true;
				return min;
			}
		}
		return current;
	}
}
