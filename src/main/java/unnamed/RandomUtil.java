package unnamed;

import java.util.Random;

public final class RandomUtil {

    public static final Random random = new Random(System.currentTimeMillis());

    public static int nextInt(int bound) {
        if (bound == 0) {
            return 0;
        }
        // Clearing the sign bit keeps the result in 0 to bound-1 for a positive bound.
        return ((random.nextInt() << 1) >>> 1) % bound;
    }

    public static int nextBoundedHalf(int bound) {
        if (bound == 0) {
            return 0;
        }
        // Drops the sign and low bits, reduces mod 2*bound, then halves. The result for a positive
        // bound is 0 to bound-1.
        return (random.nextInt() & 0x7ffffffe) % (bound << 1) >> 1;
    }
}
