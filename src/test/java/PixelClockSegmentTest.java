/*
 * Tests PixelClockSegment directly, without painting. positions collects every pixel's x and y,
 * cycle drives smash forward and then back while checking each step against the frame, and the
 * tests compare positions before and after.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PixelClockSegmentTest {

    /** The upper left segment of the first digit in an 816 x 396 panel, as startClock places it. */
    private PixelClockSegment segment() {
        // Pixels may reach at most max minus the pixel size, which is 808 and 388, the upper
        // bounds checked in cycle.
        return new PixelClockSegment(28, 56, 7, 32, 4, 4, 812, 4, 392, true, false);
    }

    private int[] positions(PixelClockSegment s) {
        int[] p = new int[2 * s.getPixelCount()];
        for (int k = 0; k < s.getPixelCount(); k++) {
            p[2 * k] = s.getX(k);
            p[2 * k + 1] = s.getY(k);
        }
        return p;
    }

    /** Runs a cycle as repaintPanel does and checks every step against the frame. */
    private boolean cycle(PixelClockSegment s, int reverse_point) {
        boolean reached_frame = false;
        // Steps 0 to 99 count up to 100. Step 100 inverts the direction to 99, and the remaining
        // steps count down to 0, so the cycle ends back at rest.
        for (int step = 0; step < 2 * reverse_point; step++) {
            s.smash(step == reverse_point);
            for (int k = 0; k < s.getPixelCount(); k++) {
                assertTrue(s.getX(k) >= 4 && s.getX(k) <= 808);
                assertTrue(s.getY(k) >= 4 && s.getY(k) <= 388);
                // A pixel on the left or top edge shows that the frame was reached and the fold
                // was exercised.
                reached_frame |= s.getX(k) == 4 || s.getY(k) == 4;
            }
        }
        return reached_frame;
    }

    @Test
    public void cycleFromEitherRangeEndsExactlyAtRestInsideTheFrame() {
        // The drift {0, 2} covers the directional range of values and {-4, -1} the range that
        // spreads pixels away from the centre line.
        for (int[] drift : new int[][] { { 0, 2 }, { -4, -1 } }) {
            PixelClockSegment s = segment();
            int[] rest = positions(s);
            s.setSmashVector(drift[0], drift[1]);
            assertTrue(cycle(s, 100));
            assertArrayEquals(rest, positions(s));
        }
    }

    @Test
    public void oneAndMinusThreeMoveNothing() {
        PixelClockSegment s = segment();
        int[] rest = positions(s);
        // A drift of 1 gives a motion of 0, and -3 gives a factor of 0, so every speed is zero.
        s.setSmashVector(1, -3);
        for (int step = 0; step < 7; step++) {
            s.smash(false);
            assertArrayEquals(rest, positions(s));
        }
    }

    @Test
    public void movingDriftBreaksTheBlockApart() {
        PixelClockSegment s = segment();
        int[] rest = positions(s);
        s.setSmashVector(2, 1);
        for (int step = 0; step < 10; step++) {
            s.smash(false);
        }
        Set<Integer> offsets = new HashSet<>();
        for (int k = 0; k < s.getPixelCount(); k++) {
            // Over 10 steps the x offsets are 40, 80 or 120 and stay short of the right edge. All
            // 224 pixels drawing the same speed is vanishingly unlikely.
            offsets.add(s.getX(k) - rest[2 * k]);
        }
        assertTrue(offsets.size() > 1);
    }
}
