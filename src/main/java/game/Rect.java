/*
 * Axis-aligned integer rectangle used for point containment and overlap tests. The right and
 * bottom edges are recomputed as x + width and y + height on every call, so they follow any later
 * setPosition or setBounds.
 */
package game;

public final class Rect {
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    public Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    protected final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    protected final void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    protected final boolean contains(int x, int y) {
        // Tests each axis with GameScreen2.inRange, so whether edge points count depends on that
        // method.
        return GameScreen2.inRange(this.x, this.getRight(), x) && GameScreen2.inRange(this.y, this.getBottom(), y);
    }

    protected final int getX() {
        return this.x;
    }

    protected final int getRight() {
        return this.x + this.width;
    }

    private int getBottom() {
        return this.y + this.height;
    }

    public static boolean intersects(Rect a, Rect b) {
        // The tests use >= and <=, so rectangles that only touch still intersect. For example, a
        // at x 0 with width 10 and b at x 10 give a.getRight() 10 >= b.x 10.
        return a.getBottom() >= b.y && a.y <= b.getBottom() && a.x <= b.getRight() && a.getRight() >= b.x;
    }
}
