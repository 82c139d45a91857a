/*
 * Drives the pre-game screens selected by GameScreen.screenId: the sound prompt (4), the loading
 * screen (5) and the animated title (0 and 1), plus the logo sequence and the pause screen.
 * enter(), render() and exit() are called per screen, and render() runs every frame, advancing
 * counters such as stepIndex, frameCounter and progress. Loading works in steps: updateProgress
 * starts a LoadTask thread on even progress values and waits for loadDone on odd ones. loadStep
 * then hands the pending id to game.onStageChanged or to GameScreen.startScene, depending on
 * stage. Most state is static and shared with GameScreen and GameScreen2.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BinaryImageReader;
import unnamed.Body;
import unnamed.GameCanvas;
import unnamed.LoadTask;

public final class SplashScreen {
    private static GameScreen game;
    private static BinaryImageReader loadSheet = null;
    private Image soundImage;
    private int stepIndex = 0;
    private int phase = 0;
    public static int stage = 0;
    /**
     * Each value packs an x offset in its low 16 bits and a y offset above them; both are added to
     * the base point 58, 82 when an intro part is drawn. The frame mask decides, per part, whether
     * table B is used instead of A.
     */
    private int[] partOffsetsA = new int[]{5898289, 2293861, 1835040, 4259920};
    private int[] partOffsetsB = new int[]{5374004, 2424927, 2293796, 4259913};
    /**
     * One mask covers three intro steps. Bits 0-3 enable parts 0-3, bits 4-7 pick each part's
     * image, and bits 8-11 choose table B over A. Two bits per part, starting at bit 12, pick a
     * 4-bit palette slot out of pattern.
     */
    private int[] frameMasks = new int[]{360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575};
    /**
     * Uses the same x/y packing as partOffsetsA, for the images drawn after the part animation.
     */
    private int[] positions = new int[]{3801145, 3932220, 5111869, 2752585, 2490440};
    private int pattern = 12816;
    protected int frameCounter = 0;
    private int tickCounter = 0;
    private int tickOffset = 0;
    private int offsetX = 4;
    private int offsetY = 10;
    /**
     * Per-piece vertical bob added to title pieces once they rest. render updates it only on even
     * frames.
     */
    private int[] bounceOffsets = new int[]{0, 1, 2, 2, 1, 0};
    protected int menuState = 0;
    private static int loadState = 0;
    /**
     * True while no loader thread is running; updateProgress waits on odd steps while it is false.
     */
    private static boolean loadDone = true;
    private static LoadTask loaderThread;
    /**
     * enter() sets this to -1, and adding 5 each step makes it alternate odd and even: -1, 4, 9,
     * 14 and so on.
     */
    private static int progress = 0;
    private static Image logoImage;
    private static Image logoFlash;

    static {
        String[] exitPrompt = new String[]{"", "Thoát trò chơi?", ""};
    }

    public SplashScreen(GameScreen screen) {
        game = screen;
    }

    public final void enter() {
        switch (GameScreen.screenId) {
            case 4:
                GameScreen.drawOverlay();
                break;
            case 5:
                this.stepIndex = 0;
                this.phase = 1;

                try {
                    loadSheet = new BinaryImageReader("load", 8, 5);
                    loadSheet.closeStream();
                } catch (Exception e) {
                }

                // phase 1 skips the part animation, and -2 makes render draw two black frames
                // before the progress bar.
                this.stepIndex = -2;
                progress = -1;
        }

    }

    public final void render() {
        Graphics gfx;
        int idx;
        int partImageId;
        int palette;
        int packed;
        switch (GameScreen.screenId) {
            case 0:
                game.drawPrompt();
                break;
            case 1:
                break;
            case 2:
            case 3:
            default:
                return;
            case 4:
                gfx = GameCanvas.gfx;
                GameCanvas.fillScreen(0);
                // Keys decide the sound: -7 mutes, while -6, -5 and 53 set volume 50 and start the
                // music. The prompt is still drawn on this frame after changeState.
                switch (GameCanvas.lastHeldId) {
                    case -7:
                        GameCanvas.volume = 0;
                        GameScreen.changeState(1);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        GameCanvas.volume = 50;
                        GameScreen.changeState(1);
                        GameCanvas.playMusic(GameScreen.tileSets[0]);
                }

                // Image 7 of the load sheet is fetched once and kept until exit() clears it when
                // leaving screen 4.
                if (this.soundImage == null) {
                    try {
                        BinaryImageReader reader;
                        (reader = new BinaryImageReader("load", 8, 0)).closeStream();
                        this.soundImage = reader.getRawImage(7);
                        reader.clearCache();
                        System.gc();
                    } catch (Exception e) {
                        System.out.println("err @ create sound pic : " + e.getMessage());
                    }
                }

                // Anchor 33 is Graphics.BOTTOM | HCENTER, so the picture sits just above the text,
                // which is drawn from y 165.
                gfx.drawImage(this.soundImage, 120, 160, 33);
                gfx.setColor(16777215);
                gfx.drawString("Âm thanh?", 120, 165, 17);
                GameScreen.drawLeftLabel("Có", 16777215);
                GameScreen.drawRightLabel("Không", 16777215);
                return;
            case 5:
                gfx = GameCanvas.gfx;
                // stepIndex counts up from -2, giving two black frames before any drawing.
                if (this.stepIndex < 0) {
                    GameCanvas.fillScreen(0);
                    ++this.stepIndex;
                    return;
                }

                if (this.phase == 0) {
                    GameCanvas.fillScreen(0);
                    // Steps 0-21 read frameMasks[stepIndex / 3]; for example, step 7 uses mask 2.
                    // For each enabled part, the mask bits choose its image, palette and offset
                    // table.
                    if (this.stepIndex < 22) {
                        for (idx = 0; idx < 4; ++idx) {
                            if ((this.frameMasks[this.stepIndex / 3] >> idx & 1) != 0) {
                                partImageId = this.frameMasks[this.stepIndex / 3] >> idx + 4 & 1;
                                // The two mask bits at 12 + 2 * idx give a slot from 0 to 3. Times
                                // 4, that is the shift into pattern, and the low 4 bits found
                                // there are the palette.
                                palette = this.pattern >> ((this.frameMasks[this.stepIndex / 3] >> 12 + (idx << 1) & 3) << 2) & 15;
                                loadSheet.getImage(partImageId, (byte) palette);
                                packed = (this.frameMasks[this.stepIndex / 3] >> idx + 8 & 1) == 0 ? this.partOffsetsA[idx] : this.partOffsetsB[idx];
                                gfx.drawImage(loadSheet.currentImage, 58 + (packed & '\uffff'), 82 + (packed >> 16) & '\uffff', 3);
                            }
                        }
                    } else {
                        loadSheet.getRawImage(2);
                        gfx.drawImage(loadSheet.currentImage, 58 + (this.positions[0] & '\uffff'), 82 + (this.positions[0] >> 16 & '\uffff'), 3);
                        // At step 22 the whole frame is filled over the image just drawn.
                        if (this.stepIndex <= 22) {
                            GameCanvas.fillScreen(16777215);
                        }

                        if (this.stepIndex > 22) {
                            // After step 22 the image alternates between 5 and 6 every three
                            // steps. Steps 24-26 give 5 (24 / 3 = 8, which is even), and steps
                            // 27-29 give 6.
                            idx = this.stepIndex / 3 % 2 == 0 ? 5 : 6;
                            loadSheet.getRawImage(idx);
                            gfx.drawImage(loadSheet.currentImage, 58 + (this.positions[idx - 2] & '\uffff'), 82 + (this.positions[idx - 2] >> 16 & '\uffff'), 3);
                            loadSheet.getRawImage(3);
                            gfx.drawImage(loadSheet.currentImage, 58 + (this.positions[1] & '\uffff'), 82 + (this.positions[1] >> 16 & '\uffff'), 3);
                            loadSheet.getRawImage(4);
                            gfx.drawImage(loadSheet.currentImage, 58 + (this.positions[2] & '\uffff'), 82 + (this.positions[2] >> 16 & '\uffff'), 3);
                        }
                    }

                    ++this.stepIndex;
                    // After step 36 the animation ends and later frames show the progress bar.
                    if (this.stepIndex > 36) {
                        this.stepIndex = 0;
                        this.phase = 1;
                    }
                    return;
                }

                GameCanvas.gfx.setColor(598825);
                GameCanvas.gfx.fillRect(70, 216, 100, 4);
                GameCanvas.gfx.setColor(281460);
                GameCanvas.gfx.drawRect(69, 215, 102, 6);
                GameCanvas.gfx.setColor(3066306);
                // Clamped to 1..100 only for the bar, so the -1 start and values past 100 still
                // draw within it.
                idx = progress;
                if (idx <= 0) {
                    idx = 1;
                }

                if (idx > 100) {
                    idx = 100;
                }

                GameCanvas.gfx.fillRect(70, 216, idx * 100 / 100, 5);
                GameCanvas.gfx.setColor(1278093);
                GameCanvas.gfx.fillRect(70, 219, idx * 100 / 100, 2);
                updateProgress();
                return;
        }

        // Only screenId 0 and 1 reach this point; the other cases returned earlier.
        GameCanvas.fillScreen(16777215);
        GameCanvas.gfx.setColor(0);
        GameCanvas.gfx.drawImage(GameScreen2.uiSheet.getRawImage(34), 0, 0, 20);
        GameCanvas.gfx.drawImage(GameScreen2.bgSheet.getRawImage(47), 120, 310, 3);
        GameCanvas.gfx.drawImage(GameScreen2.bgSheet.getRawImage(56), 240, 0, 24);

        int i;
        // The parity test is part of the loop guard, so on odd frameCounter the loop does not run
        // at all.
        for (i = 0; i < this.bounceOffsets.length && this.frameCounter % 2 != 1; ++i) {
            this.bounceOffsets[i] = GameScreen2.pingPong(0, 2, this.bounceOffsets[i], 1);
        }

        switch (this.menuState) {
            case 0:
                if (GameScreen2.inRange(0, 11, this.frameCounter)) {
                    if (this.frameCounter == 10) {
                        GameScreen2.playSound("1.1");
                    }

                    if (GameScreen2.fadeImage == null) {
                        (gfx = (GameScreen2.fadeImage = Image.createImage(30, 30)).getGraphics()).setColor(16777215);
                        gfx.fillRect(0, 0, 30, 30);
                        GameScreen2.fadeAlpha = 255;
                    }

                    GameScreen2.drawTiledImage(GameScreen2.fadeImage, 0, 0, 240, 320, GameScreen2.fadeAlpha);
                    // Each frame inside the window subtracts 21, clamped at 0. After 12 frames
                    // this leaves 255 - 252 = 3.
                    GameScreen2.fadeAlpha -= 21;
                    if (GameScreen2.fadeAlpha <= 0) {
                        GameScreen2.fadeAlpha = 0;
                    }

                    // The two copies of image 33 move apart by 26 pixels every two frames. One is
                    // anchored at its bottom (36 = BOTTOM | LEFT) above y 160, and the other is
                    // drawn from y 160 downward with transform 1.
                    GameCanvas.gfx.drawImage(GameScreen2.uiSheet.getRawImage(33), 0, 160 - this.frameCounter / 2 * 26, 36);
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(33), 0, 160 + this.frameCounter / 2 * 26, 1);
                }

                if (this.frameCounter == 12) {
                    // The fade image is dropped at frame 12 so that a later fade builds a fresh
                    // one.
                    GameScreen2.fadeImage = null;
                }

                if (GameScreen2.inRange(16, 25, this.frameCounter)) {
                    // Piece 0 moves 19 right and 18 up per frame. At frame 25 that gives 9 * 19 =
                    // 171 and 255 - 9 * 18 = 93, which is exactly the resting spot used after
                    // frame 25.
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(0), -GameScreen2.uiSheet.getRawImage(0).getWidth() / 2 + this.offsetX + (this.frameCounter - 16) * 19, 255 - (this.frameCounter - 16) * 18 + this.offsetY, 0);
                }

                if (this.frameCounter > 25) {
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(0), -GameScreen2.uiSheet.getRawImage(0).getWidth() / 2 + 171, 93 + this.bounceOffsets[0] + this.offsetY, 0);
                }

                if (GameScreen2.inRange(20, 29, this.frameCounter)) {
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(1), 240 - GameScreen2.uiSheet.getRawImage(1).getWidth() / 2 - (this.frameCounter - 20) * 19 + this.offsetX, 255 - (this.frameCounter - 20) * 18 + this.offsetY, 0);
                }

                if (this.frameCounter > 29) {
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(1), 240 - GameScreen2.uiSheet.getRawImage(1).getWidth() / 2 - 171 + this.offsetX, 93 + this.bounceOffsets[1] + this.offsetY, 0);
                }

                if (GameScreen2.inRange(27, 32, this.frameCounter)) {
                    // Piece 3 ends on its resting point: at frame 32, 5 * 36 = 180 and 275 - 5 *
                    // 19 = 180.
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(3), -GameScreen2.uiSheet.getRawImage(3).getWidth() / 2 + (this.frameCounter - 27) * 36 + this.offsetX, 275 - (this.frameCounter - 27) * 19 + this.offsetY, 0);
                }

                if (this.frameCounter > 32) {
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(3), -GameScreen2.uiSheet.getRawImage(3).getWidth() / 2 + 180 + this.offsetX, 180 + this.bounceOffsets[3] + this.offsetY, 0);
                }

                if (GameScreen2.inRange(30, 35, this.frameCounter)) {
                    // Piece 4 likewise lands at 200 across and 255 - 5 * 20 = 155 down at frame
                    // 35.
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(4), 240 - GameScreen2.uiSheet.getRawImage(4).getWidth() / 2 - (this.frameCounter - 30) * 40 + this.offsetX, 255 - (this.frameCounter - 30) * 20 + this.offsetY, 0);
                }

                if (this.frameCounter > 35) {
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(4), 240 - GameScreen2.uiSheet.getRawImage(4).getWidth() / 2 - 200 + this.offsetX, 155 + this.bounceOffsets[4] + this.offsetY, 0);
                }

                if (GameScreen2.inRange(34, 41, this.frameCounter)) {
                    GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(5), 120 + this.offsetX, 288 - (this.frameCounter - 34) * 30 + this.offsetY, 17, 0);
                }

                if (this.frameCounter > 41) {
                    GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(5), 120 + this.offsetX, 108 + this.bounceOffsets[5] + this.offsetY, 17, 0);
                }

                if (GameScreen2.inRange(32, 35, this.frameCounter)) {
                    // Image 6 drops in three stages, each with its own formula, and settles at y
                    // 10 after frame 43.
                    GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(6), 120, -45 + (this.frameCounter - 32) * 15, 17, 0);
                }

                if (GameScreen2.inRange(36, 39, this.frameCounter)) {
                    GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(6), 120, (this.frameCounter - 35) * 5, 17, 0);
                }

                if (GameScreen2.inRange(40, 43, this.frameCounter)) {
                    GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(6), 120, 20 - (this.frameCounter - 39) * 6, 17, 0);
                }

                if (this.frameCounter > 43) {
                    GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(6), 120, 10, 17, 0);
                }

                if (GameScreen2.inRange(43, 44, this.frameCounter)) {
                    GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(8), 120, 79, 17, 0);
                }

                if (GameScreen2.inRange(47, 48, this.frameCounter)) {
                    // Frames 47-48 show image 8 with palette 5 instead of the raw image. Frames
                    // 43-44 draw it at y 79; the other frames draw it at 72.
                    GameCanvas.drawTransformed(GameScreen2.uiSheet.getImage(8, (byte) 5), 120, 72, 17, 0);
                }

                if (this.frameCounter > 48 || GameScreen2.inRange(45, 46, this.frameCounter)) {
                    GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(8), 120, 72, 17, 0);
                }

                if (this.frameCounter > 48) {
                    // The prompt appears only once the title has finished assembling.
                    game.drawPrompt();
                }
                break;
            case 1:
                // menuState 1 plays the exit animation: the pieces shift 5 pixels per frame on
                // frames 1-2, then scatter on frames 3-8. After frame 8 the state changes to 2.
                if (GameScreen2.inRange(1, 2, this.frameCounter)) {
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(0), -GameScreen2.uiSheet.getRawImage(0).getWidth() / 2 + 171 - this.frameCounter * 5 + this.offsetX, 93 + this.frameCounter * 5 + this.bounceOffsets[0] + this.offsetY, 0);
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(1), 240 - GameScreen2.uiSheet.getRawImage(1).getWidth() / 2 - 171 + this.frameCounter * 5 + this.offsetX, 93 + this.frameCounter * 5 + this.bounceOffsets[1] + this.offsetY, 0);
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(3), -GameScreen2.uiSheet.getRawImage(3).getWidth() / 2 + 180 - this.frameCounter * 5 + this.offsetX, 180 - this.frameCounter * 5 + this.bounceOffsets[3] + this.offsetY, 0);
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(4), 240 - GameScreen2.uiSheet.getRawImage(4).getWidth() / 2 + this.frameCounter * 5 - 200 + this.offsetX, 155 - this.frameCounter * 5 + this.bounceOffsets[4] + this.offsetY, 0);
                    GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(5), 120 + this.offsetX, 108 - this.frameCounter * 10 + this.bounceOffsets[5] + this.offsetY, 17, 0);
                }

                if (GameScreen2.inRange(3, 8, this.frameCounter)) {
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(0), -GameScreen2.uiSheet.getRawImage(0).getWidth() / 2 + 171 - 10 + (this.frameCounter - 2) * 15 + this.offsetX, 103 - (this.frameCounter - 2) * 3 + this.bounceOffsets[0] + this.offsetY, 0);
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(1), 240 - GameScreen2.uiSheet.getRawImage(1).getWidth() / 2 - 171 + 10 - (this.frameCounter - 2) * 15 + this.offsetX, 103 - (this.frameCounter - 2) * 3 + this.bounceOffsets[1] + this.offsetY, 0);
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(3), -GameScreen2.uiSheet.getRawImage(3).getWidth() / 2 + 180 - 10 + (this.frameCounter - 2) * 15 + this.offsetX, 170 + (this.frameCounter - 2) * 3 + this.bounceOffsets[3] + (this.frameCounter - 2 << 3) + this.offsetY, 0);
                    GameCanvas.drawImage2(GameScreen2.uiSheet.getRawImage(4), 240 - GameScreen2.uiSheet.getRawImage(4).getWidth() / 2 + 10 - (this.frameCounter - 2) * 15 - 200 + this.offsetX, 145 - (this.frameCounter - 2) * 3 + this.bounceOffsets[4] + (this.frameCounter - 2) * 10 + this.offsetY, 0);
                    GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(5), 120 + this.offsetX, 88 + (this.frameCounter - 2) * 30 + this.bounceOffsets[5] + this.offsetY, 17, 0);
                }

                GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(6), 120, 10, 17, 0);
                GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(8), 120, 72, 17, 0);
                if (this.frameCounter > 8) {
                    GameScreen.changeState(2);
                }
        }

        // frameCounter stands still while GameScreen2.ready is true, which pauses the timelines
        // above.
        if (!GameScreen2.ready) {
            ++this.frameCounter;
        }

        GameScreen2.updateFadeOut();
    }

    public final void exit() {
        switch (GameScreen.previousScreen) {
            case 4:
                this.soundImage = null;
                break;
            case 5:
                // Releases the sheet that enter() loaded for screen 5.
                loadSheet.clearCache();
                loadSheet = null;
                System.gc();
        }

        GameCanvas.resetButtons();
    }

    public static void drawPaused() {
        GameCanvas.gfx.setColor(0);
        GameCanvas.gfx.fillRect(0, 0, 240, 320);
        GameCanvas.gfx.setColor(16777215);
        GameCanvas.gfx.drawString("Đang tạm dừng trò chơi ...", 120, 151, 17);
        GameScreen.drawLeftLabel("Tiếp tục ", 1048575);
    }

    /**
     * Called from updateProgress with the current progress value as the load id. The LoadTask runs
     * on a new thread.
     */
    private static synchronized void startLoad(int id) {
        loadState = id;
        loadDone = false;
        loaderThread = new LoadTask();
        new Thread(loaderThread).start();
    }

    /**
     * Marks loading finished and clears loadState to -1 and the thread reference.
     */
    public static synchronized void stopLoad() {
        loadDone = true;
        loadState = -1;
        loaderThread = null;
    }

    public static boolean isLoadDone() {
        return loadDone;
    }

    /**
     * While stage is -1 or higher (showLogo leaves it at -1 before the loading screen), the id
     * goes to onStageChanged. Once updateProgress sets stage to -100, it goes to
     * GameScreen.startScene.
     */
    public static final synchronized void loadStep() {
        if (stage >= -1) {
            try {
                game.onStageChanged(loadState);
            } catch (Exception e) {
                System.out.println("loading err in loadByThread!!!" + e.getMessage());
            }
        } else {
            GameScreen.startScene(loadState);
        }

    }

    private static void updateProgress() {
        // This acts only on even promptTick. An even progress starts a load, and an odd one
        // returns early while a load is still running, so the bar stalls until the load finishes.
        // From -1, -1 % 2 is -1 in Java, so the first step starts nothing and only moves progress
        // to 4.
        if (GameScreen.promptTick % 2 == 0) {
            try {
                if (progress % 2 == 0) {
                    startLoad(progress);
                } else if (!loadDone) {
                    return;
                }
            } catch (Exception e) {
                Body.log("loading err:", e.getMessage());
            }
        }

        // Starting from -1 in steps of 5, progress first passes 120 at 124. Setting stage to -100
        // then sends later loadStep calls to startScene.
        if (progress >= 120) {
            GameScreen.changeState(4);
            stage = -100;
        }

        if (GameScreen.promptTick % 2 == 0) {
            progress += 5;
        }

    }

    /**
     * Runs as a state machine on stage. Stage 0 goes to 10, which sets promptTick to 5 and moves
     * to 1. Stage 1 slides the second image left by 25 pixels per frame, from x 242 to 117 over
     * six frames, and then goes to 20, which draws it at rest. Stage 2 counts GameScreen.tick
     * until it equals 10, then frees both images, switches to screen 5 and sets stage to -1.
     */
    public static void showLogo() {
        try {
            // Loads the first two images of the "logo" stream, in order, on the first call only.
            if (logoImage == null) {
                BinaryImageReader reader = new BinaryImageReader("logo", 0, 0);
                logoImage = reader.nextImage();
                logoFlash = reader.nextImage();
                reader.closeStream();
            }

            GameCanvas.fillScreen(16777215);
            // Two regions of the same image: a 116 by 77 area drawn at 62, 59 and a 61 by 77 area
            // from x 116 drawn at 27, 195.
            GameCanvas.drawClipped(logoImage, 62, 59, 0, 0, 116, 77);
            GameCanvas.drawClipped(logoImage, 27, 195, 116, 0, 61, 77);
            switch (stage) {
                case 0:
                    stage = 10;
                    break;
                case 1:
                    GameCanvas.gfx.drawImage(logoFlash, 117 + GameScreen.promptTick * 25, 206, 20);
                    --GameScreen.promptTick;
                    if (GameScreen.promptTick < 0) {
                        stage = 20;
                    }
                    break;
                case 2:
                    GameCanvas.gfx.drawImage(logoFlash, 117, 206, 20);
                    ++GameScreen.tick;
                    if (GameScreen.tick == 10) {
                        logoImage = null;
                        logoFlash = null;
                        System.gc();
                        GameScreen.changeState(5);
                        stage = -1;
                    }
                    break;
                case 10:
                    GameScreen.promptTick = 5;
                    stage = 1;
                    break;
                case 20:
                    GameCanvas.gfx.drawImage(logoFlash, 117, 206, 20);
                    stage = 2;
            }
        } catch (Exception e) {
            System.out.println("Loading Err @ " + stage);
            e.printStackTrace();
        }

    }

    /**
     * Does anything only while logoImage is null. It keeps images 0 and 5 in the same fields
     * showLogo uses and discards the other getRawImage results; a failure returns silently.
     */
    public static void loadEffects() {
        if (logoImage == null) {
            try {
                BinaryImageReader reader = new BinaryImageReader("g", 15, 15);
                logoImage = reader.getRawImage(0);
                logoFlash = reader.getRawImage(5);
                reader.getRawImage(6);
                reader.getRawImage(7);
                reader.getRawImage(8);
                reader.getRawImage(9);
                reader.getRawImage(10);
                reader.getRawImage(11);
                reader.getRawImage(12);
                reader.getRawImage(1);
                reader.getRawImage(4);
                reader.getRawImage(13);
                reader.getRawImage(14);
                reader.getRawImage(7);
                reader.getRawImage(1);
                reader.closeStream();
            } catch (Exception e) {
                return;
            }

        }
    }
}
