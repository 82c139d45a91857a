/*
 * Runs the game's frame loop, collects key and touch input, routes drawing, plays music and keeps
 * the save data. run() asks for a repaint about every 70 ms and then runs at most one queued task.
 * paint() draws each frame into a 240x320 off-screen image, either the pause screen, the splash
 * and loading stages, or the GameScreen engine, and then copies that image to the screen at x =
 * 60. Key and pointer callbacks write into static ids that paint() passes to the engine and then
 * clears. The value 0x0FFFFFFF means no id. Saved progress lives in one 77-byte RMS record, which
 * readBits and writeBits read and write as packed numeric fields.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import game.GameScreen;
import game.STA;
import game.SplashScreen;

public final class GameCanvas extends Canvas implements Runnable{
	
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// GAME
	private static GameScreen engine;
    /**
     * lastHeldId holds the key or button that was held during the previous frame. paint() copies
     * heldId into it and clears heldId before the engine draws, so a press shows up here for
     * exactly one frame. pressedId stays set until a frame that also saw a release.
     */
    public static int
		lastHeldId,
		pressedId;
    /**
     * idleFrames goes up by one on each engine frame and is reset to zero by any key or pointer
     * press.
     */
    public static int
		releasedId,
		idleFrames,
		heldId;
	
    /**
     * When set, the run() loop ends after its current frame.
     */
    private static boolean stopRequested;

    /**
     * Touch buttons use 45 slots. Each slot has an id and a rectangle stored at the same index in
     * the four short arrays. An id of 0x0FFFFFFF marks a free slot.
     */
    public static int[] buttonIds;
    private static short[] buttonX,
                    buttonY,
                    buttonWidth,
                    buttonHeight;

    /**
     * Frees every slot and clears any pending press. It has to run after the constructor has
     * allocated the arrays.
     */
    public static void resetButtons()
    {
    	final int BUTTONS_COUNT = 45;
        for (int i = 0; i < BUTTONS_COUNT; i++)
            buttonIds[i] = 0x0FFFFFFF;
        pressedId = lastHeldId = 0x0FFFFFFF;
        extraCount = 0;
    }

    /**
     * Registers a button or moves an existing one. An id already found in slots 1 to 44 has its
     * rectangle replaced, and the method returns that slot's index. Otherwise the button takes the
     * first free slot from index 5 up. When no slot is free it shows a warning and returns -2.
     * Coordinates are cast to short, so values outside the short range wrap around.
     */
    public static int setButton(int id, int x, int y, int w, int h)
    {
        for (int i = 1; i < 45; i++)
        {
            if (buttonIds[i] == id)
            {
                buttonX[i] = (short) x;
                buttonY[i] = (short) y;
                buttonWidth[i] = (short) w;
                buttonHeight[i] = (short) h;
                return i;
            }
        }
        
        for (int j = 5; j < 45; j++) // new buttons take slots from index 5 on
        {
            if (buttonIds[j] == 0x0FFFFFFF)
            {
                buttonIds[j] = id;
                buttonX[j] = (short) x;
                buttonY[j] = (short) y;
                buttonWidth[j] = (short) w;
                buttonHeight[j] = (short) h;
                return j;
            }
        }
        MessageBox.show("Warning","Số lượng nút bấm đã quá giới hạn");
        return -2; // ko tim thay dc slot ko pit tai sao dc :3
    }

    /**
     * Works like setButton, but refuses an id that is already registered: it shows a warning and
     * returns -1 instead of moving the old button.
     */
    public static int addButton(int id, int x, int y, int w, int h)
    {
        for (int i = 1; i < 45; i++)
        {
            if (buttonIds[i] == id)
            {
            	MessageBox.show("Warning","ID = "+id+"Nút bấm đã tồn tại.");
                return -1;
            }
        }
        
        for (int j = 5; j < 45; j++) // new buttons take slots from index 5 on
        {
            if (buttonIds[j] == 0x0FFFFFFF)
            {
                buttonIds[j] = id;
                buttonX[j] = (short) x;
                buttonY[j] = (short) y;
                buttonWidth[j] = (short) w;
                buttonHeight[j] = (short) h;
                return j;
            }
        }
        MessageBox.show("Warning","Số lượng nút bấm đã quá giới hạn");
        return -2; // ko tim thay dc slot ko pit tai sao dc :3
    }

	/**
	 * The button arrays have to exist before resetButtons() runs. The engine is created first,
	 * while every input id is still unset.
	 */
	public GameCanvas()
	{		
		engine = new GameScreen(this);
		lastHeldId = 0x0FFFFFFF;
		pressedId = 0x0FFFFFFF;
		releasedId = 0x0FFFFFFF;
		heldId = 0x0FFFFFFF;
		idleFrames = 0;
		stopRequested = false;
		
		buttonIds = new int[45];
        buttonX = new short[45];
        buttonY = new short[45];
        buttonWidth = new short[45];
        buttonHeight = new short[45];
        GameCanvas.resetButtons();
        // A random generator seeded with the current time, used by randomInt.
        random = new Random(System.currentTimeMillis());
		setForeground(true);
		
		this.getWidth();
		this.getHeight();
	}
	
	public final void showNotify()
	{
	}

	// pause game
	private static boolean paused;
	/**
	 * foreground has to be true as well as paused before paint() shows the pause screen. The
	 * screen 5000 case turns it off.
	 */
	private static boolean foreground;
	private static boolean musicPending;
	/**
	 * Clears the pause flag and lets the engine resume.
	 */
	private static void resume()
	{
		paused = false;
		if (engine != null)
		{
			engine.resume();
		}
	}

	/**
	 * Setting the foreground state also ends any pause that is in progress.
	 */
	private static void setForeground(boolean b)
	{
		foreground = b;
		if (paused)
		{
			resume();
		}
	}

	/**
	 * The platform calls this when the canvas is hidden. From then on paint() shows the pause
	 * screen until the -6 key is held.
	 */
	public final void hideNotify()
	{
		paused = true;
		
		if (engine != null)
			GameScreen.pause();
	}

	/**
	 * The key code becomes both the held id and the pressed id. GameScreen.onEnter is then
	 * notified.
	 */
	protected final void keyPressed(int keyCode)
	{
		// set pressed key
		heldId = keyCode;
		pressedId = keyCode;
		// reset idle time
		idleFrames = 0;
		GameScreen.onEnter();
	}

	protected final void keyReleased(int keyCode)
	{
		// set released key
		releasedId = keyCode;
		
		GameScreen.onExit();
	}

	/**
	 * Touch input is turned into button ids. The first slot whose rectangle contains the point
	 * wins, and edges count as inside. For example, x = 10 with width 20 matches x from 10 to 30.
	 * If the point hits no button, both ids stay unset.
	 */
	protected final void pointerPressed(int x, int y) {
		// set pressed key
		heldId = 0x0FFFFFFF;
		pressedId = 0x0FFFFFFF;
		// reset idle time
		idleFrames = 0;
		
		// check for code button
		
		for (int i = 0; i < 45; i++)
        {
            // check if button id is valid
            if (buttonIds[i] != 0x0FFFFFFF)
            {
            	if (x >= buttonX[i] && y >= buttonY[i] && 
 					x <= buttonX[i] + buttonWidth[i] &&
 					y <= buttonY[i] + buttonHeight[i])
            	{
            		// in button
                    // set pressed key
            		heldId = buttonIds[i];
            		pressedId = buttonIds[i];
            		
                    break;
            	}
            }
        }
        long ix = heldId;
		System.out.println(Long.toString(ix));
	}

	protected final void pointerDragged(int x, int y) {
	}

	/**
	 * Sets releasedId only when a button matches. A release outside every button leaves releasedId
	 * unchanged, and pressedId is not touched here.
	 */
	protected final void pointerReleased(int x, int y) {
        // check code button
		
		for (int i = 0; i < 45; i++)
        {
            // check if button id is valid
            if (buttonIds[i] != 0x0FFFFFFF)
            {
            	if (x >= buttonX[i] && y >= buttonY[i] && 
 					x <= buttonX[i] + buttonWidth[i] &&
 					y <= buttonY[i] + buttonHeight[i])
            	{
            		// in button: the last matching button wins
            		releasedId = buttonIds[i];
            	}
            }
        }
	}

	/**
	 * The target for the static draw helpers. It points to the off-screen buffer only while
	 * paint() runs and is null afterwards.
	 */
	public static Graphics gfx;
	private static Random random;
    
    public static int volume = 100;
    public static int pendingReset;
    public static Vector tasks = new Vector();
    public static int extraFlag, extraCount, spareValue;
    

	/**
	 * The off-screen frame, created on the first paint at FRAME_WIDTH x FRAME_HEIGHT.
	 */
	private Graphics bufferGraphics;
	private Image buffer;	
	private Graphics screenGraphics;
    
	/**
	 * One Sprite is shared by every drawTransformed call. Between calls it holds a blank 10x10
	 * image.
	 */
	private static Sprite sprite;
    private static Image blankImage;
	
	// Virtual Paint:
	public final void paint(Graphics g)
	{
		GameCanvas.gfx = g;
		
		if (sprite == null)
		{
			GameCanvas.blankImage = Image.createImage(10, 10);
			GameCanvas.sprite = new Sprite(GameCanvas.blankImage);
		}
		if (this.buffer == null)
		{
			this.buffer = Image.createImage(FRAME_WIDTH,FRAME_HEIGHT);
			this.bufferGraphics = this.buffer.getGraphics();
		}
		screenGraphics = gfx;
		// From here on, every draw call goes into the buffer. The real screen Graphics is kept in
		// screenGraphics for the final copy.
		gfx = bufferGraphics;
		gfx.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		gfx.setFont(GameCanvas.font);
		// While paused, the engine is not painted, and all input ids are cleared so a key pressed
		// during the pause does not carry into the game.
		if (paused && foreground)
		{
			// When the engine's screenId is 5000, no pause screen is drawn. foreground is cleared
			// instead, so this branch stops running and the frame goes on to the normal drawing
			// below.
			if (GameScreen.screenId == 5000)
			{
				setForeground(false);
				musicPending = false;
			}
			else
			{
				SplashScreen.drawPaused();
				// The pause screen is left by holding key code -6.
				if(heldId == -6)
				{
					GameCanvas.resume();
				}
				heldId = 0x0FFFFFFF;
				releasedId = 0x0FFFFFFF;
				pressedId = 0x0FFFFFFF;
				gfx = screenGraphics;
				gfx.drawImage(this.buffer, FRAME_X, FRAME_Y, TOP | LEFT);
				return;
			}
		}
		
		// While SplashScreen.stage is not negative, only the splash or loading step is drawn. Its
		// exceptions are printed so that the frame loop keeps running.
		if(SplashScreen.stage >= 0) // cac buoc chuan bi
		{
			try {
				SplashScreen.showLogo();
			} catch (Exception e)
			{
				System.out.println("Loading Err @ "+SplashScreen.stage);
				e.printStackTrace();
			}
			gfx = screenGraphics;
			gfx.drawImage(this.buffer, FRAME_X, FRAME_Y, TOP | LEFT);
			heldId = 0x0FFFFFFF;
		}
		else
		{
			// Pending screen changes are applied before the held key is moved into lastHeldId and
			// the engine draws.
			engine.processPendingScreen();
			
			lastHeldId = heldId;
			heldId = 0x0FFFFFFF;
			engine.paint(gfx);
			
			gfx = screenGraphics;
			gfx.drawImage(this.buffer, FRAME_X, FRAME_Y, TOP | LEFT);
			
			idleFrames++;
			// A release is visible to the engine for one frame. After that, both the release and
			// the press are cleared.
			if (releasedId != 0x0FFFFFFF)
			{
				releasedId = 0x0FFFFFFF;
				pressedId = 0x0FFFFFFF;
			}
		}
		// Clearing gfx means the draw helpers can only be used inside paint().
		gfx = null;
	}
	
	public static void fillScreen(int rgb)
	{
		gfx.setColor(rgb);
		gfx.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
	}
	
	/**
	 * Draws the w x h region of img that starts at (imgx, imgy), placing it at (x, y). It does
	 * this by clipping to the target rectangle and shifting the whole image. For example, with
	 * imgx = 16 and x = 100, the image is drawn at 84, so source column 16 lands at 100. The clip
	 * is then reset to the full frame.
	 */
	public static void drawClipped(Image img, int x, int y, int imgx, int imgy, int w, int h)
	{
		gfx.setClip(x, y, w, h);
		gfx.drawImage(img, x - imgx, y - imgy, TOP|LEFT);
		gfx.setClip(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
	}
	
	/**
	 * Sprite is placed by its top-left corner, so the anchor is first turned into a top-left point
	 * using the untransformed size. For example, HCENTER with x = 100 and a width of 30 gives rpX
	 * = 85. Afterwards the shared sprite gets its blank image back and its transform is reset.
	 */
	public static void drawTransformed(Image img, int x, int y, int anchor, int trans)
	{
		if (trans == SPRITE_TRANS_NONE)
		{
			gfx.drawImage(img, x, y, anchor);
			return;
		}
		int w = img.getWidth(), h = img.getHeight();
		int rpX = x;
		int rpY = y;
		
		switch (anchor & (HCENTER | LEFT | RIGHT))
		{
			case HCENTER:
				rpX -= (w >> 1);
				break;
				
			case RIGHT:
				rpX -= w;
				break;
		}
		
		switch (anchor & (VCENTER | TOP | BOTTOM))
		{
			case VCENTER:
				rpY -= (h >> 1);
				break;
				
			case BOTTOM:
				rpY -= h;
				break;
		}
		
		sprite.setImage(img, w, h);
		sprite .setTransform(trans);
		sprite .setPosition(rpX, rpY);
		sprite.paint(gfx);
		sprite .setImage(blankImage, 10, 10);
		sprite .setTransform(SPRITE_TRANS_NONE);
	}
	
	public static void drawImage2(Image img, int refPixelX, int refPixelY, int trans)
	{
		drawTransformed(img, refPixelX, refPixelY, TOP|LEFT, trans);
	}
	
	/**
	 * Set only after a clip has started. stopMusic releases the player only when this is set.
	 */
	private static SoundClip currentMusic;
	/**
	 * With volume at 0 the call does nothing and leaves the current music playing. Otherwise the
	 * old player is released, a new one is prepared and it loops up to 10000 times. If anything
	 * fails, the error is swallowed and currentMusic stays null.
	 */
	public static void playMusic(SoundClip music)
	{
		if (volume == 0)
    	    return;
    	    
        stopMusic();
        
        if (music == null)
            return;
            
	    try {
	    	music.prepare();
	    	SoundClip.player.setLoopCount(10000);
	        SoundClip.player.start();
	        currentMusic = music;
	    } catch (Exception e)
	    {
	    }
	}
		
	/**
	 * Works like playMusic but plays the clip once.
	 */
	public static void playOnce(SoundClip music, boolean force)
	{
		if (volume == 0)
    	    return;
    	    
        stopMusic();
        
        if (music == null)
            return;
            
	    try {
	    	music.prepare();
	    	SoundClip.player.setLoopCount(1);
	        SoundClip.player.start();
	        currentMusic = music;
	    } catch (Exception e)
	    {
	    }
	}
		
	/**
	 * Stops, deallocates and closes the shared player, then drops it. currentMusic is cleared even
	 * if one of those calls throws.
	 */
	public static void stopMusic()
	{
		if (currentMusic != null)
		{
			try { 
				
				if (SoundClip.player != null)
				{
		            SoundClip.player.stop();
		            SoundClip.player.deallocate();
		            SoundClip.player.close();
		            SoundClip.player = null;
				}
	        } catch (Exception ex) { }
	        currentMusic = null;
		}
	}
	
	/**
	 * Returns a value from min to max inclusive. For example, min = 3 and max = 5 give a range of
	 * 3, so the result is |nextInt| % 3 + 3, which is 3, 4 or 5. A range of zero shows a warning
	 * and returns min.
	 */
	public static int randomInt(int min, int max)
	{
        if(max - min + 1 == 0) { MessageBox.show("Warning","NextInt max - min + 1 == 0");return min; }
        return Math.abs(random.nextInt())%(max - min + 1)+min;    	
	}
	
	public final synchronized void run()
	{
		long iTicks;
		try
		{
			// Each frame sets a deadline 70 ms ahead and paints synchronously through
			// serviceRepaints. It then runs at most one task, taken from the front of the queue,
			// and yields until the deadline has passed.
			while(!stopRequested) {
				iTicks = System.currentTimeMillis() + 70;
				this.repaint();
				this.serviceRepaints();
				if (tasks.size() > 0)
                {
                    Runnable task = (Runnable) tasks.elementAt(0);
                    tasks.removeElementAt(0);
                    task.run();
                }
				while (iTicks > System.currentTimeMillis()) {
					Thread.yield();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

        // Whether the loop ended through requestStop or through an exception, the MIDlet is
        // destroyed.
        STA.instance.notifyDestroyed();
	}
	
	public static void requestStop()
	{
		stopRequested = true;
	}
		

    /**
     * The 77-byte save buffer. loadRecord has to fill it before readBits, writeBits or saveRecord
     * are used.
     */
    private static byte saveData[];
	
	public static final int
	  SPRITE_TRANS_NONE              = 0x0000,
		
	  HCENTER   = Graphics.HCENTER,
	  VCENTER   = Graphics.VCENTER,
	  LEFT      = Graphics.LEFT,
	  RIGHT     = Graphics.RIGHT,
	  TOP       = Graphics.TOP,
	  BOTTOM    = Graphics.BOTTOM;
	
	/**
	 * The game draws at a fixed 240x320 size and is copied to the screen 60 pixels from the left
	 * edge.
	 */
	public static final int
	FRAME_WIDTH  = 240,
	FRAME_HEIGHT = 320,
	FRAME_X      = 60,
	FRAME_Y      = 0;
	
	/**
	 * Overwrites record 1 of the store with saveData. The record itself is created by loadRecord
	 * on the first run.
	 */
	public static void saveRecord()
	{
	    System.out.println("RMS ---- SaveFile ");
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("gamename_v1", true);
			if (rs == null)
			{
				return;
			}
			rs.setRecord(1, saveData, 0, saveData.length);
			if (rs != null)
			{
				rs.closeRecordStore();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) { }
		}
		System.out.println("RMS ---- SaveFile END");
	}
	
	/**
	 * On the first run the store is empty, so a zero-filled 77-byte record is added. It becomes
	 * record 1, because the first record in a new store gets id 1. On later runs, record 1 is read
	 * back into saveData.
	 */
	public static void loadRecord()
	{
		System.out.println("RMS ---- LoadData");
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("gamename_v1", true);
			if (rs == null)
			{
				return;
			}
			/* Nap lai thong so*/
			if (rs.getNumRecords() == 0)	/* First Run */
			{
				System.out.println("RMS ---- LoadData: FirstRun");
				saveData = null;
				saveData = new byte[77];
				rs.addRecord(saveData, 0, saveData.length);
			}
			else
			{
				saveData = null;
				saveData = rs.getRecord(1);
			}
			if (rs != null)
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) { }
		}
		System.out.println("RMS ---- LoadData END");
	}
	
    /**
     * Read slot.
     */
    public static int readBits(int pos, int index)
    {
    	// pos packs a field's byte width in its low 4 bits and its start offset in the remaining
    	// bits. index picks one element of an array of such fields. Bytes are read little-endian.
    	// For example, pos = 0x52 with index 3 gives a width of 2 and a start of 5 + 6 = 11, so
    	// the value is b[11] | b[12] << 8. Bytes at 77 or beyond are skipped.
    	int value = 0;
		int width = (pos & 0x0F);
		int offset =  (pos >> 4);
		int i, first, last;

		first = offset + index * width;
		
		if (first >= 77) return 0;
			
		i    = first;
		last = first + width;
			
		for ( ; i < last && i < 77; i++)
			value |= ((((int)saveData[i]) & 0xFF) << ((i - first) << 3));
			
    	return value;
    }

    /**
     * Write slot.
     */
    public static void writeBits(int value, int pos, int index)
    {
	    // Uses the same pos and index layout as readBits. The value is stored low byte first,
	    // shifting right by 8 after each byte, so only the lowest width bytes are kept.
	    int width = (pos & 0x0F);
		int offset =  (pos >> 4);
    	int i, first ,last;

		first = offset + index * width;
		
		if (first >= 77) return;
			
		i    = first;
		last = first + width;
			
		for (; i < last && i < 77; i++, value >>= 8)
			saveData[i] = (byte)(value & 0xFF);
    }
}
