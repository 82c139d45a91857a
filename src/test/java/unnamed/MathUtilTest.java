package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathUtilTest {
    @Test
    public void angleToGivesScreenDirectionsInWholeDegrees() {
        assertEquals(0, MathUtil.angleTo(5, 0));
        assertEquals(90, MathUtil.angleTo(0, 5)); // down
        assertEquals(180, MathUtil.angleTo(-5, 0));
        assertEquals(270, MathUtil.angleTo(0, -5)); // up
        assertEquals(45, MathUtil.angleTo(3, 3));
        assertEquals(225, MathUtil.angleTo(-3, -3));
        assertEquals(0, MathUtil.angleTo(0, 0));
        for (int dx = -40; dx <= 40; dx += 7) {
            for (int dy = -40; dy <= 40; dy += 3) {
                if (dx == 0 && dy == 0) {
                    continue;
                }
                // Adding 360 before % maps atan2's -180..180 into 0..360.
                double exact = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
                double diff = Math.abs(MathUtil.angleTo(dx, dy) - exact);
                // Wrapped, 359.7 and 0 differ by 0.3; 0.5 allows rounding to whole degrees.
                assertTrue(dx + "," + dy, Math.min(diff, 360 - diff) <= 0.5 + 1e-9);
            }
        }
    }

    @Test
    public void offsetsPointTheVectorOfThatAngle() {
        assertEquals(0, MathUtil.offsetX(90, 100));
        assertEquals(100, MathUtil.offsetY(90, 100));
        assertEquals(-100, MathUtil.offsetX(180, 100));
        // 100 * cos 45° = 70.71, rounded to 71.
        assertEquals(71, MathUtil.offsetX(45, 100));
        assertEquals(-71, MathUtil.offsetY(315, 100));
        // aiming: the offsets of angleTo(target) lead to the target
        int a = MathUtil.angleTo(30, -40);
        // 306.87° rounds to 307, so the endpoint may shift; hence tolerance 1.
        assertEquals(30, MathUtil.offsetX(a, 50), 1);
        assertEquals(-40, MathUtil.offsetY(a, 50), 1);
    }
}
