package unnamed;

/**
 * Fixed point helpers for the play code. Directions are 8.8 (unit 256), positions 16.16 (one cell
 * is 65536), angles whole degrees. TrigTables must have been built first.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * Square root in 8.8 fixed point: the root of 256 is 256.
     */
    public static int sqrt(int n) {
        if (n <= 0) {
            return 0;
        }
        return (int) isqrt(((long) n) << FixedMath.fixedShift);
    }

    /**
     * Real sine of a (degrees) in 8.8. TrigTables' cos table holds the sine.
     */
    public static int sin(int a) {
        return TrigTables.cos(a) >> 2;
    }

    /**
     * Real cosine of a (degrees) in 8.8. TrigTables' sin table holds the cosine.
     */
    public static int cos(int a) {
        return TrigTables.sin(a) >> 2;
    }

    /**
     * atan2(y, x) - 90 in degrees, 0..359. A heading h is angleOf(dir.x, -dir.y) + 90.
     */
    public static int angleOf(int x, int y) {
        return TrigTables.angleOf(y, x);
    }

    /**
     * Angle from a to b in 0..359. Small values mean a points to the right of b.
     */
    public static int angleBetween(FixedVector2 a, FixedVector2 b) {
        int angle = TrigTables.angleOf(b.x, b.y) - TrigTables.angleOf(a.x, a.y);
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * Euclidean distance between two 16.16 positions, in the same units.
     */
    public static int distanceBetween(FixedVector2 a, FixedVector2 b) {
        long dx = b.x - a.x;
        long dy = b.y - a.y;
        return (int) isqrt(dx * dx + dy * dy);
    }

    /**
     * Shift-only estimate of the distance, about 0.961 * larger + 0.398 * smaller.
     */
    public static int approxDistance(FixedVector2 a, FixedVector2 b) {
        int absX = Math.abs(b.x - a.x);
        int absY = Math.abs(b.y - a.y);
        if (absX < absY) {
            int temp = absX + (absX >> 1);
            return absY - (absY >> 5) - (absY >> 7) + (temp >> 2) + (temp >> 6);
        }
        int temp = absY + (absY >> 1);
        return absX - (absX >> 5) - (absX >> 7) + (temp >> 2) + (temp >> 6);
    }

    /**
     * Squared distance with both offsets cut to 1/128 cell first: 512 * 512 is four cells.
     */
    public static int distanceSquared(FixedVector2 a, FixedVector2 b) {
        int dx = (b.x - a.x) >> 9;
        int dy = (b.y - a.y) >> 9;
        return dx * dx + dy * dy;
    }

    /**
     * Steps of a line between two screen points: the longer of the two axes.
     */
    public static int lengthBetween(Vec3 a, Vec3 b) {
        return Math.max(Math.abs(b.valueX - a.valueX), Math.abs(b.valueY - a.valueY));
    }

    /**
     * Rotates p about center by angle degrees, in place. A direction of heading h ends at h + angle.
     */
    public static void rotateAround(FixedVector2 p, FixedVector2 center, int angle) {
        rotateVector(p, center, angle, p);
    }

    /**
     * Writes p rotated about center by angle degrees into out (which may be p).
     */
    public static void rotateVector(FixedVector2 p, FixedVector2 center, int angle, FixedVector2 out) {
        long s = TrigTables.cos(angle);
        long c = TrigTables.sin(angle);
        long x = p.x - center.x;
        long y = p.y - center.y;
        int rx = (int) ((x * c + y * s) >> 10);
        int ry = (int) ((y * c - x * s) >> 10);
        out.x = center.x + rx;
        out.y = center.y + ry;
    }

    private static long isqrt(long n) {
        if (n <= 0) {
            return 0;
        }
        long root = 0;
        long bit = 1L << 62;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }
}
