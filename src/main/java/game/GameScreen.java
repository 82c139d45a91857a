/*
 * Runs the game's screens as a state machine keyed by screenId. changeState only records a
 * requested id in pendingScreen, redirecting some requests, and processPendingScreen makes the
 * actual switch and builds the stage object for stage ids. paint draws the current screen each
 * frame and reads GameCanvas.lastHeldId to move between screens, so a change asked for during
 * paint takes effect at the next processPendingScreen call. onStageChanged loads the save record
 * and shared art one part per loader step, and the save helpers write coins, slots and the
 * purchase marker back to the record. Many fields are static and shared with Painter, Stage,
 * PlayerState and GameScreen2.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import unnamed.BinaryImageReader;
import unnamed.Body;
import unnamed.GameCanvas;
import unnamed.SoundClip;
import unnamed.TextList;

// Screen state machine: start-up loading, menus, stages, saving and the SMS purchase.
public final class GameScreen {
    // save record "gamename_v1": pos = byteOffset << 4 | width
    private static final int SAVE_COINS = 0x01;
    /**
     * Nine slots of width 4 starting at offset 1 run up to offset 37, which is where SAVE_BOUGHT
     * starts; changing slots.length or this width means moving SAVE_BOUGHT as well.
     */
    private static final int SAVE_SLOTS = 1 << 4 | 4;
    private static final int SAVE_BOUGHT = 37 << 4 | 1;
    /**
     * Compared with GameCanvas.lastHeldId on the title screen: any other value there counts as a
     * key.
     */
    static final int NONE = 0x0FFFFFFF;
    /**
     * Screen id of the SMS purchase question; changeState sends requests for locked stages here.
     */
    private static final int PURCHASE = 6;

    public static int screenId;
    public static int previousScreen;
    /**
     * Screen requested by changeState or select and not yet switched to; -1 means none.
     */
    public static int pendingScreen = -1;
    /**
     * Stage screen a purchase was asked for; handed to the ResumeAction of the queued DrmCheck
     * once the buy is confirmed.
     */
    public static int deferredScreen;
    public static int promptTick;
    public static int tick;
    public static int loadProgress;
    public static int coins;
    /**
     * Per-stage values shown on the challenge page as "Màn i+2: slots[i]"; written back by
     * useSlot.
     */
    public static int[] slots = new int[9];
    public static boolean easyMode;
    public static boolean scoreVisible;
    public static int initStep;
    public static int ticks;
    /**
     * Set by the stage's own set-up, as PlayerState.setUp does; until then paintStage draws the
     * loading screen and skips rendering the stage.
     */
    public static boolean stageReady;
    /**
     * Pause flag of paintStage: while true, updates stop and the pause question is drawn over the
     * frozen frame.
     */
    public static boolean inMiniGame;
    public static boolean inputEnabled = true;
    public static boolean needsRestore;
    public static boolean timing;
    public static int drawPass;
    public static long elapsedMillis;
    public static Body[] palettes;
    public static SoundClip[] tileSets;
    public boolean modalOpen;

    /**
     * Non-zero once writeSave has stored a purchase; while zero, changeState turns requests in the
     * inRange(23, 29) range into the purchase question.
     */
    private static int boughtScreen;
    /**
     * Down state of the four direction keys, indexed by heldIndex.
     */
    private static boolean[] held = new boolean[4];
    private SplashScreen splash;
    private Stage stage;
    private BossStage boss;
    private int cursor;
    private int menuPage;

    public GameScreen(GameCanvas canvas) {
        this.splash = new SplashScreen(this);
    }

    /**
     * Order matters: the easy-mode redirect runs first, so leaving a score run lands on the menu
     * (2), never on the purchase screen. Example: with boughtScreen 0 and no score run,
     * changeState(24) stores deferredScreen 24 and requests screen 6.
     */
    public static void changeState(int id) {
        if (easyMode && GameScreen2.inRange(20, 29, screenId) && id != screenId) {
            GameScreen2.checkHighScore();
            id = 2;
        }
        if (GameScreen2.inRange(23, 29, id) && boughtScreen == 0) {
            deferredScreen = id;
            id = PURCHASE;
        }
        pendingScreen = id;
    }

    public static void startScene(int id) {
        changeState(id);
    }

    public synchronized void processPendingScreen() {
        if (pendingScreen < 0) {
            return;
        }
        previousScreen = screenId;
        screenId = pendingScreen;
        pendingScreen = -1;
        this.splash.exit();
        this.splash.enter();
        this.cursor = 0;
        this.menuPage = 0;
        this.stage = null;
        this.boss = null;
        inMiniGame = false;
        drawPass = 0;
        // Leaving the stage range ends any score run. Music restarts on reaching the menu from
        // anywhere but the title (1), and on the ending (35).
        if (!GameScreen2.inRange(20, 29, screenId)) {
            easyMode = scoreVisible = false;
            if (screenId == 2 && previousScreen != 1 || screenId == 35) {
                GameCanvas.stopMusic();
                GameScreen2.playStageMusic();
            }
            return;
        }
        // Every stage starts from a clean timer, banner and text state; the stage's own set-up
        // then runs while stageReady is false.
        initStep = 0;
        stageReady = false;
        ticks = 0;
        timing = false;
        elapsedMillis = 0L;
        GameScreen2.timerStarted = false;
        GameScreen2.elapsedSeconds = 0;
        GameScreen2.bannerSoundPlayed = false;
        GameScreen2.textDone = true;
        GameScreen2.currentText = null;
        GameScreen2.fading = GameScreen2.flashing = GameScreen2.ready = false;
        GameScreen2.bonusActive = false;
        GameScreen2.animFrame = 0;
        GameScreen2.fadeImage = null;
        GameScreen2.offsetY = 0;
        if (scoreVisible) {
            GameScreen2.resetScores();
        }
        // Screens 22, 23 and 26 get a Stage, 25 and 29 a BossStage; any other stage screen leaves
        // both null, which paintStage reads as a scene driven by Painter's static update and
        // render.
        switch (screenId) {
            case 22:
                this.stage = new Stage(5); // the character (Creature kind) that plays the stage
                break;
            case 23:
                this.stage = new Stage(3);
                break;
            case 26:
                this.stage = new Stage(2);
                break;
            case 25:
            case 29:
                this.boss = new BossStage(screenId);
                break;
            default:
                new Painter(this);
        }
    }

    // start-up loading, one part per step (4, 14, ... 114) on the loader thread
    public void onStageChanged(int step) throws IOException {
        // step / 10 picks the part: step 4 gives 0, 14 gives 1; steps whose part is above 5 load
        // nothing here.
        switch (step / 10) {
            case 0:
                // The record has to be loaded before the readBits calls below.
                GameCanvas.loadRecord();
                coins = GameCanvas.readBits(SAVE_COINS, 0);
                for (int i = 0; i < slots.length; ++i) {
                    slots[i] = GameCanvas.readBits(SAVE_SLOTS, i);
                }
                boughtScreen = GameCanvas.readBits(SAVE_BOUGHT, 0);
                break;
            case 1:
                palettes = new Body[]{newPalette(0, 0x203880), newPalette(0, 0x802020), newPalette(2, 0x30a030),
                        newPalette(2, 0xc0a020), newPalette(1, 0), newPalette(2, 0xffffff)};
                // Palette 4 is the only entry of type 1; it swaps black for white.
                palettes[4].fromColors = new int[]{0x000000};
                palettes[4].toColors = new int[]{0xffffff};
                break;
            case 2:
                tileSets = new SoundClip[]{new SoundClip("1.1")};
                break;
            case 3:
                GameScreen2.uiSheet = new BinaryImageReader("ui", 60, 60);
                GameScreen2.uiSheet.closeStream();
                GameScreen2.bgSheet = new BinaryImageReader("bg", 60, 60);
                GameScreen2.bgSheet.closeStream();
                break;
            case 4:
                BinaryImageReader tiles = new BinaryImageReader("tiles", 40, 40);
                tiles.closeStream();
                // One tiles reader is opened and stored in all five fields, so they share one
                // image set.
                GameScreen2.bin1 = GameScreen2.bin2 = GameScreen2.bin3 = GameScreen2.bin4 = GameScreen2.sharedBin = tiles;
                break;
            case 5:
                GameScreen2.loadImages();
                break;
        }
    }

    private static Body newPalette(int type, int color) {
        Body palette = new Body();
        palette.type = type;
        palette.color = color;
        return palette;
    }

    public void paint(Graphics g) {
        // Counts every painted frame; drawPrompt blinks from it.
        ++promptTick;
        switch (screenId) {
            case 1:
                // No break: case 1 checks its key and then renders like 0, 4 and 5. After 48
                // frames in menuState 0, any key moves the title on to menuState 1.
                if (this.splash.menuState == 0 && this.splash.frameCounter > 48 && GameCanvas.lastHeldId != NONE) {
                    this.splash.menuState = 1;
                    this.splash.frameCounter = 0;
                }
            case 0:
            case 4:
            case 5:
                this.splash.render();
                break;
            case 2:
                this.paintMenu();
                break;
            case 3:
                this.paintQuestion("Thoát trò chơi?", "Có", "Không");
                // SOFT_LEFT (-6) or FIRE (-5) confirms and SOFT_RIGHT (-7) declines; the questions
                // below use the same keys.
                if (GameCanvas.lastHeldId == -6 || GameCanvas.lastHeldId == -5) {
                    GameCanvas.requestStop();
                } else if (GameCanvas.lastHeldId == -7) {
                    changeState(2);
                }
                break;
            case PURCHASE:
                this.paintQuestion("Mở khóa các màn tiếp theo bằng một tin nhắn SMS?", "Mua", "Quay lại");
                if (GameCanvas.lastHeldId == -6 || GameCanvas.lastHeldId == -5) {
                    // Screen 5000 shows the sending message while the queued DrmCheck runs; its
                    // ResumeAction carries deferredScreen as the screen to go on to.
                    this.modalOpen = true;
                    changeState(5000);
                    GameCanvas.tasks.addElement(new DrmCheck(this, new ResumeAction(this, "", deferredScreen),
                            new int[]{deferredScreen, 0}));
                } else if (GameCanvas.lastHeldId == -7) {
                    changeState(2);
                }
                break;
            case 5000:
                this.paintQuestion("Đang gửi tin nhắn ...", "", "");
                break;
            case 35:
                GameCanvas.fillScreen(0);
                GameScreen2.drawOutlinedText("Chúc mừng!", 0xffffff, 0xc47d00, 120, 140, 33);
                GameScreen2.drawOutlinedText("Bạn đã hoàn thành trò chơi", 0xffffff, 0xc47d00, 120, 170, 33);
                drawLeftLabel("Menu", 0xffffff);
                if (GameCanvas.lastHeldId == -6 || GameCanvas.lastHeldId == -5) {
                    changeState(2);
                }
                break;
            default:
                this.paintStage(g);
        }
    }

    private void paintStage(Graphics g) {
        if (stageReady) {
            // SOFT_LEFT toggles pause, FIRE only ends it, and SOFT_RIGHT works only while paused,
            // returning to the menu.
            if (GameCanvas.lastHeldId == -6 || inMiniGame && GameCanvas.lastHeldId == -5) {
                inMiniGame = !inMiniGame;
                drawPass = inMiniGame ? 1 : 0;
                GameCanvas.resetButtons();
            } else if (inMiniGame && GameCanvas.lastHeldId == -7) {
                changeState(2);
            }
        }
        // Read after the key handling, so a pause pressed this frame already stops this frame's
        // update.
        boolean paused = inMiniGame;
        // Painter.render runs even before stageReady; the loading screen below then paints over
        // it.
        if (this.stage == null && this.boss == null) {
            if (!paused) {
                Painter.update();
            }
            Painter.render(g);
        } else if (this.stage != null) {
            if (!paused) {
                switch (screenId) {
                    case 22:
                        this.stage.updateMode();
                        break;
                    case 23:
                        this.stage.updateBattle();
                        break;
                    default:
                        this.stage.update();
                }
            }
            if (stageReady) {
                this.stage.render(g);
            }
        } else {
            if (!paused) {
                if (screenId == 25) {
                    this.boss.updateLaneStage();
                } else {
                    this.boss.updateFrame();
                }
            }
            if (stageReady) {
                if (screenId == 25) {
                    this.boss.paintScene(g);
                } else {
                    this.boss.drawScene();
                }
            }
        }
        if (!stageReady) {
            GameCanvas.fillScreen(0);
            g.setColor(0xffffff);
            g.drawString("Đang tải ...", 120, 160, Graphics.BASELINE | Graphics.HCENTER);
            return;
        }
        // ticks is 0 only on the first ready, unpaused frame, so the stage music starts once. The
        // "Màn n" banner (n = screenId - 19, so screen 20 shows "Màn 1") stays for the first 60
        // ticks, which PlayerState also waits out before moving the player.
        if (ticks == 0 && !paused) {
            GameScreen2.playStageMusic();
        }
        if (!paused) {
            ++ticks;
        }
        if (ticks < 60) {
            GameScreen2.drawOutlinedText("Màn " + (screenId - 19), 0xffffff, 0xc47d00, 120, 150, 33);
        }
        if (paused) {
            this.paintQuestion("Tạm dừng", "Tiếp tục", "Menu");
        }
    }

    private void paintMenu() {
        GameCanvas.fillScreen(0xffffff);
        GameCanvas.gfx.drawImage(GameScreen2.uiSheet.getRawImage(34), 0, 0, 20);
        GameCanvas.drawTransformed(GameScreen2.uiSheet.getRawImage(6), 120, 10, 17, 0);
        String[] items;
        if (this.menuPage == 0) {
            items = new String[]{"Chơi mới", "Chơi tiếp", "Thử thách", "Thoát"};
        } else {
            // Challenge page: min(coins, 10) - 1 lines, one per stage from screen 21; coins 3
            // gives "Màn 2" and "Màn 3". With coins 1 or less, the single line keeps the "no stage
            // cleared" text.
            items = new String[Math.max(1, Math.min(coins, 10) - 1)];
            items[0] = "Chưa qua màn nào";
            for (int i = 0; i < coins - 1 && i < 9; ++i) {
                items[i] = "Màn " + (i + 2) + ": " + slots[i];
            }
        }
        int key = GameCanvas.lastHeldId;
        if (key == -1 || key == 50) {
            // Adding length - 1 instead of subtracting 1 keeps the result non-negative, so up from
            // item 0 wraps to the last item.
            this.cursor = (this.cursor + items.length - 1) % items.length;
        } else if (key == -2 || key == 56) {
            this.cursor = (this.cursor + 1) % items.length;
        }
        GameScreen2.drawList(new TextList(items), 100, 150, 0, 0, 0, 0);
        // 18 px per line, the spacing drawList uses, so the cursor stays beside the selected line.
        GameScreen2.drawCursor(70, 150 + this.cursor * 18 + 8);
        drawLeftLabel("Chọn", 0xffffff);
        drawRightLabel(this.menuPage == 0 ? "Thoát" : "Quay lại", 0xffffff);
        // SOFT_RIGHT asks to quit from the first page and goes back to it from the challenge page.
        if (key == -7) {
            if (this.menuPage == 0) {
                changeState(3);
            }
            this.menuPage = this.cursor = 0;
        } else if (key == -6 || key == -5 || key == 53) {
            this.select();
        }
    }

    private void select() {
        // Challenge line i maps to screen 21 + i. This branch writes pendingScreen directly, so
        // changeState's purchase and easy-mode redirects do not apply here.
        if (this.menuPage == 1) {
            if (coins > 1) {
                easyMode = scoreVisible = true;
                pendingScreen = 21 + this.cursor;
            }
            return;
        }
        switch (this.cursor) {
            case 0:
                changeState(20);
                break;
            case 1:
                // Continue: coins counts cleared stages, capped at 9, so coins 0 opens screen 20
                // and coins 9 or more opens 29.
                changeState(20 + Math.min(coins, 9));
                break;
            case 2:
                this.menuPage = 1;
                this.cursor = 0;
                break;
            default:
                changeState(3);
        }
    }

    private void paintQuestion(String text, String left, String right) {
        // When paused, the stage frame is left in place so the question draws over it.
        if (!inMiniGame) {
            GameCanvas.fillScreen(0);
        }
        GameScreen2.drawFrame();
        // Wraps at 24 characters; (length + 23) / 24 is the line count rounded up, so 25
        // characters give 2 lines.
        GameScreen2.drawWrapped(text, 24, (text.length() + 23) / 24, 0, 14, 280, 0);
        drawLeftLabel(left, 0xffffff);
        drawRightLabel(right, 0xffffff);
    }

    public void drawPrompt() {
        // On for 4 frames, off for 4.
        if (promptTick / 4 % 2 == 0) {
            GameScreen2.drawOutlinedText("Nhấn phím bất kỳ", 0xffffff, 0xc47d00, 120, 300, 33);
        }
    }

    public static void drawOverlay() {
        needsRestore = false;
        GameCanvas.resetButtons();
    }

    public static void drawLeftLabel(String text, int color) {
        GameCanvas.gfx.setColor(color);
        GameCanvas.gfx.drawString(text, 3, 318, Graphics.BOTTOM | Graphics.LEFT);
        // Each label also registers a 60 x 19 touch area under the soft key's id, so a tap there
        // acts as that key.
        GameCanvas.setButton(-6, GameCanvas.FRAME_X, 301, 60, 19);
    }

    public static void drawRightLabel(String text, int color) {
        GameCanvas.gfx.setColor(color);
        GameCanvas.gfx.drawString(text, 237, 318, Graphics.BOTTOM | Graphics.RIGHT);
        GameCanvas.setButton(-7, GameCanvas.FRAME_X + 180, 301, 60, 19);
    }

    // held keys 50/52/54/56 (arrows count as the same keys)
    private static int heldIndex(int key) {
        // Keys 50/52/54/56 and -1/-3/-4/-2 map to indices 0..3; any other key gives -1, which
        // onEnter, onExit and isActionKey ignore.
        switch (key) {
            case 50:
            case -1:
                return 0;
            case 52:
            case -3:
                return 1;
            case 54:
            case -4:
                return 2;
            case 56:
            case -2:
                return 3;
            default:
                return -1;
        }
    }

    public static void onEnter() {
        int i = heldIndex(GameCanvas.pressedId);
        if (i >= 0) {
            held[i] = true;
        }
    }

    public static void onExit() {
        int i = heldIndex(GameCanvas.releasedId);
        if (i >= 0) {
            held[i] = false;
        }
    }

    public static boolean isActionKey(int key) {
        // True only while the key's held entry is set, that is between its onEnter and onExit.
        int i = heldIndex(key);
        return i >= 0 && held[i];
    }

    public static void pause() {
        GameCanvas.stopMusic();
    }

    public void resume() {
        GameScreen2.playStageMusic();
    }

    public static void saveCoins() {
        GameCanvas.writeBits(coins, SAVE_COINS, 0);
        GameCanvas.saveRecord();
    }

    public static void useSlot() {
        for (int i = 0; i < slots.length; ++i) {
            GameCanvas.writeBits(slots[i], SAVE_SLOTS, i);
        }
        GameCanvas.saveRecord();
    }

    public static void writeSave(int screen) {
        // Setting boughtScreen here takes effect at once: later changeState calls stop showing the
        // purchase question, unless screen is 0.
        boughtScreen = screen;
        GameCanvas.writeBits(screen, SAVE_BOUGHT, 0);
        GameCanvas.saveRecord();
    }
}
