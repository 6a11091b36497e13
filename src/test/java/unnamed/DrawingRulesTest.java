package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Rules the play view (job 7) draws with: the speed needle's jitter.
 */
public class DrawingRulesTest {

    @Test
    public void theNeedleJitterStaysWithinItsBound() {
        for (int i = 0; i < 200; i++) {
            int r = Random2.nextBoundedHalf(15);
            assertTrue("jitter " + r, r >= 0 && r < 15);
        }
    }
}
