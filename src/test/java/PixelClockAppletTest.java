/*
 * Hosts the applet in a frame through a stub that answers getParameter from name and value pairs,
 * paints its content pane into an off-screen image and decodes that picture. blocks works out
 * where every segment and dot rests for a given panel size. shownTime reads the digits by sampling
 * each segment's centre against DIGITS. litOutsideBlocks counts segment-coloured pixels away from
 * all rest blocks, which is zero for a clock at rest and positive while pixels fly or other text
 * is drawn. The instance start records each frame so that close can dispose of it, and the stop
 * and start test runs main in a JVM of its own and reads what it prints.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Starts the applet in a frame with a stub as its host, as the applet host does, and reads what
 * the pane draws. The clock starts a smash about every ten seconds, so the tests that wait for one
 * run in parallel (see pom.xml).
 */
public class PixelClockAppletTest {

    /** Lit segments (top, middle, bottom, upper left, lower left, upper right, lower right) of 0..9. */
    private static final String[] DIGITS = { "1011111", "0000011", "1110110", "1110011", "0101011",
            "1111001", "1111101", "1000011", "1111111", "1111011" };

    private List<JFrame> frames = new ArrayList<>();

    private static JFrame start(PixelClockApplet applet, int width, int height, String... params) {
        Map<String, String> values = new HashMap<>();
        // Parameters come in pairs, a name and then its value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            values.put(params[i], params[i + 1]);
        }
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            // A name that was not passed yields null, which is how a test leaves a parameter
            // unset.
            public String getParameter(String name) { return values.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int w, int h) { }
        });
        JFrame frame = new JFrame();
        // Without a layout manager the applet keeps the bounds set on the next line; the frame is
        // made larger than the applet to leave room for the window borders.
        frame.getContentPane().setLayout(null);
        applet.setBounds(0, 0, width, height);
        frame.getContentPane().add(applet);
        frame.setSize(width + 40, height + 60);
        frame.setVisible(true);
        // Nothing else drives the applet's life cycle here, so init and start are called by hand,
        // in that order.
        applet.init();
        applet.start();
        return frame;
    }

    private PixelClockApplet start(int width, int height, String... params) {
        PixelClockApplet applet = new PixelClockApplet();
        // Recording the frame lets close dispose of it after each test, whether or not the test
        // passed.
        frames.add(start(applet, width, height, params));
        return applet;
    }

    @After
    public void close() {
        frames.forEach(JFrame::dispose);
    }

    private static BufferedImage render(PixelClockApplet applet) throws Exception {
        BufferedImage image = new BufferedImage(applet.getWidth(), applet.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        // Painting runs on the event dispatch thread, and invokeAndWait returns only once it has
        // finished, so the caller always reads a complete image.
        SwingUtilities.invokeAndWait(() -> applet.getContentPane().paint(image.createGraphics()));
        return image;
    }

    /** The rest blocks of the 28 segments, seven per digit in DIGITS order, and the two dots. */
    private static Rectangle[] blocks(int width, int height) {
        // The pixel size is the largest whole unit that fits 204 by 99 units, but at least 1. For
        // 816 x 396 it is 4, x0 is 102 - 95 = 7 and y0 is 49 - 42 = 7, so the upper left segment
        // of the first digit starts at (28, 56). For 180 x 80 both origins are clamped to 2.
        int ps = Math.max(Math.min(width / 204, height / 99), 1);
        int x0 = Math.max(width / (2 * ps) - 95, 2), y0 = Math.max(height / (2 * ps) - 42, 2);
        int[] digit_x = { x0, x0 + 44, x0 + 109, x0 + 153 };
        // Each entry is {x offset, y offset, width, height} in pixel units within one digit, in
        // the segment order used by DIGITS.
        int[][] units = { { 7, 0, 23, 7 }, { 7, 39, 23, 7 }, { 7, 78, 23, 7 }, { 0, 7, 7, 32 },
                { 0, 46, 7, 32 }, { 30, 7, 7, 32 }, { 30, 46, 7, 32 }, };
        Rectangle[] r = new Rectangle[30];
        for (int i = 0; i < 28; i++) {
            int[] u = units[i % 7];
            r[i] = new Rectangle((digit_x[i / 7] + u[0]) * ps, (y0 + u[1]) * ps, u[2] * ps, u[3] * ps);
        }
        // The two colon dots are 4 by 4 units, placed between the second and the third digit.
        r[28] = new Rectangle((x0 + 93) * ps, (y0 + 32) * ps, 4 * ps, 4 * ps);
        r[29] = new Rectangle((x0 + 93) * ps, (y0 + 50) * ps, 4 * ps, 4 * ps);
        return r;
    }

    /** The time the digits show, "?" for a digit that is no 7-segment pattern. */
    private static String shownTime(BufferedImage image, Color seg) {
        Rectangle[] r = blocks(image.getWidth(), image.getHeight());
        StringBuilder time = new StringBuilder();
        for (int d = 0; d < 4; d++) {
            StringBuilder lit = new StringBuilder();
            for (int s = 0; s < 7; s++) {
                Rectangle b = r[7 * d + s];
                // Only the centre pixel is sampled, so a segment counts as lit when its middle has
                // exactly the segment colour.
                lit.append(image.getRGB((int) b.getCenterX(), (int) b.getCenterY()) == seg.getRGB() ? 1 : 0);
            }
            // A pattern missing from DIGITS gives -1 and is shown as "?". For example, "1110110"
            // is found at index 2. A colon is inserted before the third digit.
            int digit = java.util.Arrays.asList(DIGITS).indexOf(lit.toString());
            time.append(d == 2 ? ":" : "").append(digit < 0 ? "?" : digit);
        }
        return time.toString();
    }

    /** Pixels in the colour of the segments inside the frame and outside all rest blocks. */
    private static int litOutsideBlocks(BufferedImage image, Color seg) {
        Rectangle[] r = blocks(image.getWidth(), image.getHeight());
        // r[28] is 4 units wide, which gives back the pixel size. The loops skip a margin of one
        // pixel size on each side, where the corner is drawn in the segment colour in the default
        // test.
        int ps = r[28].width / 4, lit = 0;
        for (int x = ps; x < image.getWidth() - ps; x++) {
            for (int y = ps; y < image.getHeight() - ps; y++) {
                boolean inside = false;
                for (Rectangle b : r) {
                    inside |= b.contains(x, y);
                }
                lit += !inside && image.getRGB(x, y) == seg.getRGB() ? 1 : 0;
            }
        }
        return lit;
    }

    private static String now() {
        // %<tM reuses the previous argument, so the hours and the minutes come from the same
        // Calendar, in the same "HH:MM" form that shownTime produces.
        return String.format("%tH:%<tM", Calendar.getInstance());
    }

    private static void showsTimeAtRest(PixelClockApplet applet, Color seg) throws Exception {
        // The display is polled for up to five seconds, because the clock may be in a smash or the
        // minute may change between reading and comparing. The asserts then check the last image
        // taken.
        long end = System.currentTimeMillis() + 5000;
        BufferedImage image = render(applet);
        while (!shownTime(image, seg).equals(now()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            image = render(applet);
        }
        assertEquals(now(), shownTime(image, seg));
        assertEquals(0, litOutsideBlocks(image, seg));
    }

    @Test
    public void showsTheCurrentTimeInBlackOnWhite() throws Exception {
        PixelClockApplet applet = start(816, 396);
        showsTimeAtRest(applet, Color.BLACK);
        BufferedImage image = render(applet);
        // The corner pixel belongs to the frame and (8, 8) lies in the background inside it.
        assertEquals(Color.BLACK.getRGB(), image.getRGB(0, 0));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(8, 8));
    }

    @Test
    public void colourParametersAndFallbackForNoColour() throws Exception {
        PixelClockApplet applet = start(816, 396, "ClockColor", "#FF0000", "BackColor", "#0000FF");
        showsTimeAtRest(applet, Color.RED);
        assertEquals(Color.BLUE.getRGB(), render(applet).getRGB(8, 8));

        // "red" is not a #RRGGBB value, so the segments are expected in black.
        showsTimeAtRest(start(816, 396, "ClockColor", "red"), Color.BLACK);
    }

    @Test
    public void smashesWithTheGivenStepsAndDelayAndNeverOnASmallPanel() throws Exception {
        // 2 * 10 steps of 100 ms: a cycle of about two seconds, where the default is 200 steps.
        PixelClockApplet applet = start(816, 396, "Steps", "10", "InitialDelay", "100", "Slowdown", "0");
        // The small panel is checked on every poll and must never show a pixel away from its
        // blocks.
        PixelClockApplet small = start(180, 80);
        long started = 0, ended = 0, end = System.currentTimeMillis() + 20000;
        // started is set on the first poll that finds pixels away from the blocks, and ended on
        // the first poll after that finds none.
        while (ended == 0 && System.currentTimeMillis() < end) {
            int lit = litOutsideBlocks(render(applet), Color.BLACK);
            if (lit > 0 && started == 0) {
                started = System.currentTimeMillis();
            } else if (lit == 0 && started != 0) {
                ended = System.currentTimeMillis();
            }
            assertEquals(0, litOutsideBlocks(render(small), Color.BLACK));
            Thread.sleep(50);
        }
        assertTrue("no smash cycle started", started > 0);
        assertTrue("the cycle did not end", ended > 0);
        // The two-second cycle gets half a second of slack for the 50 ms polling and for paint
        // timing.
        assertTrue(ended - started >= 1500);
        showsTimeAtRest(applet, Color.BLACK);
    }

    @Test
    public void varyColorGlidesAwayFromClockColorDuringASmash() throws Exception {
        PixelClockApplet applet = start(816, 396, "VaryColor", "true", "Steps", "10", "InitialDelay", "50");
        // The colour at the corner must start out as the default black before any smash begins.
        assertEquals(Color.BLACK.getRGB(), render(applet).getRGB(0, 0));
        long end = System.currentTimeMillis() + 20000;
        while (render(applet).getRGB(0, 0) == Color.BLACK.getRGB() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNotEquals(Color.BLACK.getRGB(), render(applet).getRGB(0, 0));
    }

    @Test
    public void mouseOverShowsTheAboutTextAndHaltsTheSmash() throws Exception {
        // Unhalted, a cycle of 2 * 40 steps of 100 ms would run from about 10 s to 18 s.
        PixelClockApplet applet = start(816, 396, "Steps", "40", "InitialDelay", "100", "Slowdown", "0");
        showsTimeAtRest(applet, Color.BLACK);
        // The events are dispatched straight to the applet, so no real cursor is needed.
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_ENTERED, 0, 0, 10, 10, 0, false));
        BufferedImage about = render(applet);
        // While the about text is shown, no digit matches a pattern and text pixels lie outside
        // the blocks.
        assertEquals("??:??", shownTime(about, Color.BLACK));
        assertTrue(litOutsideBlocks(about, Color.BLACK) > 0);

        // At 14 seconds an unhalted cycle would be in mid-flight, so a clock found at rest right
        // after the exit shows that the smash was held.
        Thread.sleep(14000);
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_EXITED, 0, 0, 900, 10, 0, false));
        BufferedImage clock = render(applet);
        assertEquals(now(), shownTime(clock, Color.BLACK));
        assertEquals(0, litOutsideBlocks(clock, Color.BLACK));
    }

    /** Started by leavingThePageStopsTheClockAndComingBackResumesIt, in a JVM of its own. */
    public static void main(String[] args) throws Exception {
        PixelClockApplet applet = new PixelClockApplet();
        JFrame frame = start(applet, 816, 396);
        Thread.sleep(1000);
        // stop followed by start is what a page that is left and then revisited would cause.
        applet.stop();
        applet.start();
        showsTimeAtRest(applet, Color.BLACK);
        // The clock thread runs in the background and does not hold the JVM once the frame is gone.
        frame.dispose();
        // No newline is printed, because the test compares the output string exactly.
        System.out.print("resumed");
    }

    @Test
    public void leavingThePageStopsTheClockAndComingBackResumesIt() throws Exception {
        // The child process uses the same java binary and class path, with this class as its main
        // class. Its stderr is inherited so that its failures appear in the test output.
        Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "PixelClockAppletTest")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            // waitFor returns false after 20 seconds. An exception thrown from main gives a
            // non-zero exit value.
            assertTrue(host.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, host.exitValue());
            assertEquals("resumed", new String(host.getInputStream().readAllBytes()));
        } finally {
            // If the host hangs or an assert fails, the process is killed so that it does not
            // outlive the test.
            host.destroyForcibly();
        }
    }
}
