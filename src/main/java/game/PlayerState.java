package game;

import javax.microedition.lcdui.Graphics;

/**
 * The platform scene of screens 20, 21, 24, 27 and 28, run by Painter (update, then paint after
 * the sky fill). It holds the level (data entry s - 20 drawn by a MapLayer, whose attr entry s - 20
 * is the collision overlay that BattleScene looks up), the player (a Creature of kind 1:
 * Creature.move() reads the keys and the tiles), the camera, the lives and the ends of the stage,
 * which are drawn with the GameScreen2 banners as Stage draws them:
 * falling on a deadly tile or out of the level costs a life (showResultBoard, then the player
 * starts again at the start of the level), losing with no life left is game over
 * (showGameOverBanner, back to the menu), reaching the right end of the level clears the stage
 * (showLevelClearBanner, on to the next screen).
 */
public final class PlayerState {
    private static final int START_X = 40;

    private static Creature player;
    private static int levelWidth;
    private static int startY;
    private static int lives;
    private static int tick;
    private static int furthestX;
    private static boolean roundOver;
    private static boolean gameOver;
    private static boolean stageClear;

    public static void update() {
        if (!GameScreen.stageReady) {
            setUp();
            return;
        }
        // Play waits for the 60-frame "Màn" banner to end.
        if (GameScreen.ticks < 60) {
            return;
        }
        if (GameScreen.inMiniGame) {
            return;
        }
        if (gameOver || stageClear) {
            tick++;
            return;
        }
        if (roundOver) {
            // After a lost life, the player respawns at tick 11 and play resumes after tick 34.
            if (tick == 11) {
                respawn();
            }
            if (tick == 34) {
                roundOver = false;
            }
            tick++;
            return;
        }

        player.move();
        follow();

        if (player.x > furthestX) {
            furthestX = player.x;
        }
        // Screen 20 has no score slot; screen 21 is scores[0]. Reaching x = 400 scores 50.
        if (GameScreen.easyMode && GameScreen.screenId > 20) {
            // score mode: the distance reached, in 8-px cells
            GameScreen2.scores[GameScreen.screenId - 21] = furthestX / 8;
        }

        if (player.dead) {
            lives--;
            tick = 0;
            // lives counts spare lives: normal mode (2) gives three tries, and easy mode (0) ends
            // on the first death.
            if (lives >= 0) {
                roundOver = true;
            } else {
                gameOver = true;
            }
            return;
        }
        // The stage is cleared when the player's right edge is within one 8-px cell of the level's
        // end.
        if (player.x + player.halfWidth >= levelWidth - 8) {
            stageClear = true;
            tick = 0;
            // coins only grows and stops below 10. Clearing screen 24 raises it to 5.
            if (GameScreen.coins < 10 && GameScreen.coins < GameScreen.screenId - 20 + 1) {
                GameScreen.coins = GameScreen.screenId - 20 + 1;
                GameScreen.saveCoins();
            }
        }
    }

    public static void paint(Graphics g) {
        MapLayer level = BattleScene.level;
        if (level == null || player == null) {
            return;
        }
        level.originX = GameScreen2.viewport.x;
        level.originY = GameScreen2.viewport.y - GameScreen2.offsetY;
        level.draw();
        player.draw();
        GameScreen2.drawEffects();

        if (GameScreen.screenId > 20) {
            GameScreen2.drawScore();
        }
        GameScreen2.drawStatsBar(g, 1, lives, player.health);
        if (roundOver) {
            GameScreen2.showResultBoard(1, lives, tick, 100, 160);
        }
        if (stageClear) {
            GameScreen2.showLevelClearBanner(53, 144, tick);
        }
        if (gameOver) {
            GameScreen2.showGameOverBanner(51, 144, tick);
        }
        GameScreen2.updateFadeOut();
    }

    private static void setUp() {
        int s = GameScreen.screenId;
        MapLayer level = new MapLayer(0, s - 20, s - 20, 0);
        BattleScene.level = level;
        // Pixel width of the level: 100 overlay cells give 800 px.
        levelWidth = level.overlayWidth * 8;
        // the camera scrolls over the level; the player is kept between leftLimit and rightLimit
        GameScreen2.viewport.setBounds(0, 0, levelWidth, 320);
        GameScreen2.setLimits(0, levelWidth);
        GameScreen2.offsetY = 0;

        lives = GameScreen.easyMode ? 0 : 2;
        tick = 0;
        furthestX = 0;
        roundOver = gameOver = stageClear = false;

        // The start height is read before the player exists, so the overlay must already be in
        // BattleScene.level.
        startY = groundAt(START_X);
        player = new Creature(1, START_X, startY);
        follow();

        GameScreen.stageReady = true;
    }

    // the player again at the start of the level, with full health
    private static void respawn() {
        player.spawn(START_X, startY, 1);
        player.facingRight = true;
        player.effect = null;
        player.hurt = false;
        player.flashTimer = 0;
        GameScreen2.offsetY = 0;
        follow();
    }

    // top of the highest floor cell under x (where the player's feet stand)
    private static int groundAt(int x) {
        // Scans from the top in 8-px steps. Walls (2) are not ground. 288 is used when no floor or
        // platform lies under x within 320 px.
        for (int y = 0; y < 320; y += 8) {
            switch (BattleScene.getTile(x, y)) {
                case 1:
                case 4:
                    return y;
            }
        }
        return 288;
    }

    // keep the player in the middle of the screen, inside the level (and place him on it)
    private static void follow() {
        // Negated because drawing adds viewport.x. With an 800-px level the camera stays in
        // 0..560: player.x 100 gives 0, and player.x 400 gives -280.
        GameScreen2.viewport.x = -GameScreen2.clamp(0, levelWidth - 240, player.x - 120);
        player.updateScreen();
    }
}
