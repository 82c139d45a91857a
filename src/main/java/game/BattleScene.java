package game;

/**
 * Collision tiles of the platform level (screens 20, 21, 24, 27, 28), asked by Creature.move()
 * (the platform player) and Projectile (its shots). The level is the MapLayer that PlayerState loads;
 * its overlay holds one value per 8 x 8 px cell: 1 floor, 4 floating platform (a floor that shots
 * pass), 2 wall, 3 deadly; -1 is empty, and so is every point outside the level.
 */
public final class BattleScene {
    // true: in screen 28 GameScreen2.drawPanelButtons leaves the touch buttons out
    public static boolean debugOverlay = false;

    // the level whose overlay is looked up (set by PlayerState when a platform stage starts)
    static MapLayer level;

    // value of the 8-px cell holding the level point (x, y), -1 if empty or outside the level
    public static int getTile(int x, int y) {
        // Checked before dividing because integer division rounds toward zero: x = -5 would give
        // column 0 and read a real cell instead of -1.
        if (level == null || x < 0 || y < 0) {
            return -1;
        }
        int column = x / 8;
        int row = y / 8;
        if (column >= level.overlayWidth || row >= level.overlayHeight) {
            return -1;
        }
        // Row-major overlay: in a 30-cell-wide level, point (26, 17) is column 3, row 2, index 2 *
        // 30 + 3 = 63.
        return level.overlayMap[row * level.overlayWidth + column];
    }

    // something solid at (x, y): floor, platform or wall
    public static boolean isBlocked(int x, int y) {
        // Deadly (3) and empty (-1) cells never block.
        switch (getTile(x, y)) {
            case 1:
            case 2:
            case 4:
                return true;
            default:
                return false;
        }
    }
}
