package unnamed;

/**
 * Integer trigonometry in whole degrees, for screen coordinates (y grows downwards).
 *
 * An angle is a direction on the screen: 0 = right, 90 = down, 180 = left, 270 = up.
 * angleTo(dx, dy) is the direction of the vector (dx, dy), in 0..359.
 * offsetX/offsetY(angle, length) are the two components of the vector of that length in that
 * direction, rounded to whole pixels: x + offsetX(a, n), y + offsetY(a, n) is n pixels from (x, y)
 * towards a, so aiming at a target is offsetX/offsetY(angleTo(tx - x, ty - y), n).
 * A caller that wants 90 to point up draws at y - offsetY, as GameScreen2.drawAimLine does.
 *
 * CLDC 1.1 has Math.sin, Math.cos and Math.toRadians but no atan or atan2: angleTo searches the
 * whole degree whose direction is nearest with sin and cos.
 */
public final class MathUtil {

    public static int angleTo(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);

        // angle of (ax, ay) in 0..90, rounded: the first degree a whose upper half-step a + 0.5
        // is past the vector, i.e. ax * sin(a + 0.5) > ay * cos(a + 0.5)
        int low = 0;
        int high = 90;
        while (low < high) {
            int mid = (low + high) / 2;
            double r = Math.toRadians(mid + 0.5);
            if (ax * Math.sin(r) > ay * Math.cos(r)) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }
        int a = low;

        if (dx >= 0 && dy >= 0) {
            return a;
        }
        if (dx < 0 && dy >= 0) {
            return 180 - a;
        }
        if (dx < 0) {
            return 180 + a;
        }
        return (360 - a) % 360;
    }

    public static int offsetX(int angle, int length) {
        return round(length * Math.cos(Math.toRadians(angle)));
    }

    public static int offsetY(int angle, int length) {
        return round(length * Math.sin(Math.toRadians(angle)));
    }

    // nearest whole number (CLDC 1.1 has no Math.round(double))
    private static int round(double value) {
        return (int) Math.floor(value + 0.5);
    }
}
