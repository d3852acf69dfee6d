/*
 * Draws a four-digit HH:MM clock on a Swing panel as a seven-segment display built from square
 * pixels, and from time to time runs a smash animation that steps every segment's smash() for a
 * number of frames. startClock lays out 12 horizontal and 16 vertical segments plus two colon
 * dots, then starts a daemon worker running run(). The worker reads the time through check_time,
 * which sets the visibility flags via set_visibility, and asks for frames through repaintPanel.
 * The worker and the Swing paint thread share the segments, the flags and the foreground colour.
 * repaintPanel calls repaint() while holding lock and then waits on it; paintComponent draws under
 * the same lock and ends with notifyAll, so each frame is painted before the worker moves on.
 * paintComponent reads the segment arrays, so startClock must run before the first non-intro
 * paint, and stopClock ends the worker by clearing run_thread and polling until run() returns.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Random;

import javax.swing.JPanel;

/**
 *
 * Indikatortyp einer digitalen Uhr <br>
 * <br>
 * 
 * 7-Segmentanzeige, in Pixel zerlegt <br>
 * Die Segmente werden in der Vordergrundfarbe des Panels gezeichnet, der
 * Hintergrund in der übergebenen Hintergrundfarbe <br>
 * Ein Intro-Text (Programmname) kann ein- bzw. ausgeblendet werden <br>
 * Vor dem Ziffernwechsel werden die Segmente "zerschlagen" (smash) und
 * wieder zusammengesetzt
 */
public class PixelClockPane extends JPanel implements Runnable {

    public static final long serialVersionUID = 13L;

    /**
     * Breite und Höhe des Panels
     */
    private int x_size,
            y_size;
    /**
     * Geometry in pixel units, each unit being pixel_size screen pixels. A horizontal segment is
     * built with size h_l by h_w, a vertical one with v_w by v_l and a colon dot with t_l by t_w.
     * seg_gap separates digits 0-1 and 2-3, twice dot_gap separates digits 1 and 2, and y_dist is
     * the vertical offset from the upper dot to the lower one.
     */
    private int h_l = 23;
    private int h_w = 7;
    private int v_l = 32;
    private int v_w = 7;
    private int seg_gap = 7;
    private int dot_gap = 14;
    private int t_l = 4;
    private int t_w = 4;
    private int y_dist = 18;

    /**
     * Anzahl der Pixel eines horizontalen Segments
     */
    private int h_elem;
    /**
     * Anzahl der Pixel eines vertikalen Segments
     */
    private int v_elem;
    /**
     * Anzahl der Pixel eines Punkts des Doppelpunkts
     */
    private int t_elem;
    /**
     * Absolute Größe eines einfachen Quadratpixels in der Matrix der 
     * {@link PixelClockSegment}
     * 
     */
    private int pixel_size;

    /**
     * 12 horizontale Segmente
     */
    private PixelClockSegment h[];
    /**
     * 16 vertikale Segmente
     */
    private PixelClockSegment v[];
    /**
     * Die beiden Punkte des Doppelpunkts
     */
    private PixelClockSegment t1, t2;

    /**
     * seg is the start colour of every colour transit in varyColor, and varyColor never changes
     * it; back is applied as the panel background in startClock.
     */
    private Color back, seg;

    /** Sichtbarkeit der Segmente */
    private boolean h_vis[], v_vis[];

    /**
     * Gruppe für alle Clock-Threads
     */
    private ThreadGroup tg = new ThreadGroup("PixelClockWindow_threads");

    /**
     * Smash-Animation nur, wenn das Panel groß genug ist
     */
    private boolean do_smash,
            vary_color;

    /**
     * True while varyColor is still stepping from seg towards the randomly chosen hue; it is
     * cleared once transit_counter reaches vector_norm.
     */
    private boolean in_transit;

    /**
     * Zuletzt angezeigte Minute
     */
    private int minute_last,
    reverse_point, char_size, slowdown;
    
    

    /**
     * color_code is the hue index handed to getRGBColor and briefly holds 1530 before wrapping;
     * transit_counter counts the transit colours already returned.
     */
    private int color_code,
    transit_counter;
    /**
     * Per-step RGB increments of the current transit, and in vector_norm the number of steps the
     * transit takes.
     */
    private double vector_norm, r_vector, g_vector, b_vector;

    /**
     * Verzögerung je Smash-Schritt in Nanosekunden
     */
    private volatile long smash_delay;

    /**
     * Shared between the caller's thread and the worker, hence volatile. run_thread keeps run()
     * looping, run() sets thread_terminated on exit for stopClock, and halt_thread suppresses both
     * the smash countdown and colour cycling.
     */
    private volatile boolean run_thread, thread_terminated, halt_thread;
    /**
     * Switches paintComponent between the intro text and the clock digits.
     */
    private volatile boolean paint_intro;
    /**
     * paint_0_done is false while a smash animation runs and paint_2_done while a time check runs;
     * run() and repaintPanel start new work only when all three flags are true.
     */
    private boolean paint_0_done, paint_1_done, paint_2_done;

    /**
     * Monitor for the frame handshake. The worker waits on it after calling repaint(), and
     * paintComponent draws while holding it and notifies at the end.
     */
    private Object lock;

    /**
     * Selects the repaintPanel branch: 0 runs the smash animation, 1 or 2 a time check, and any
     * other value a plain repaint. run() sets it before each call, and a branch resets it to -1
     * once it starts.
     */
    private int paint_switch;

    /**
     * Smash vector for each segment and each dot. run() picks them from one of five patterns and
     * hands them to setSmashVector before each animation.
     */
    private int t1_x_drift, t1_y_drift;
    private int t2_x_drift, t2_y_drift;
    private int h_x_drift[], h_y_drift[];
    private int v_x_drift[], v_y_drift[];

    /**
     * Konstruktor<br>
     * 
     * @param area
     *        Größe des Indikators
     * @param seg
     *        Segmentfarbe
     * @param back
     *        Hintergrundfarbe
     * @param vary_color
     *        Steuerparameter, ob die Segmentfarbe auf Start-Farbe bleibt, oder
     *        variiert wird
     */
    public PixelClockPane(Dimension area, Color seg, Color back,
            boolean vary_color, int reverse_point, long smash_delay, int slowdown) {

        // All later geometry derives from x_size and y_size as captured here, and startClock
        // computes the segment layout from them only once.
        setPreferredSize(area);
        x_size = area.width;
        y_size = area.height;

        this.seg = seg;

        this.back = back;

        this.vary_color = vary_color;
        // reverse_point is half the number of frames in each smash animation, smash_delay is the
        // per-frame time in nanoseconds, and slowdown is the number of nanoseconds added to or
        // removed from it per frame.
        this.reverse_point = reverse_point;
        this.smash_delay = smash_delay;
        this.slowdown = slowdown;

        // lock must exist before any paint, because paintComponent synchronizes on it even while
        // the intro is shown.
        lock = new Object();

        paint_intro = false;
    }

    /**
     * Intro (Programmname) ein- bzw. ausblenden
     * <p>
     * 
     * @param show_it
     *        Intro anzeigen oder ausblenden
     */
    public void showAbout(boolean show_it) {
        // Only an actual change of state acts, so repeated calls with the same value cause no
        // extra repaint.
        if (show_it) {
            if (!paint_intro) {
                paint_intro = true;
                // halt_thread keeps run() from starting smash animations while the intro is shown.
                // varyColor(true) starts a new colour transit whose first value is seg itself.
                halt_thread = true;
                setForeground(varyColor(true));
                repaint();
            }
        } else {
            if (paint_intro) {
                paint_intro = false;
                // This clears halt_thread even when haltClock(true) had set it before the intro
                // was shown.
                halt_thread = false;
                repaint();
            }
        }
    }

    /**
     * Normalbetrieb anhalten bzw. fortsetzen
     * 
     * @param halt_it
     *        = stop
     */
    public void haltClock(boolean halt_it) {
        // run() reads this flag and keeps resetting its smash countdown, and the smash loop stops
        // changing colour; the displayed time still updates each minute.
        halt_thread = halt_it;
    }

    /**
     * Farbe aus einem Farbcode
     * <p>
     * Realisierung über 1530 Kombinationen der Intensitäten von RGB <br>
     * mit jeweils Änderung von Rot-Grün-Blau
     * 
     * @param color_code
     *        Farbcode von 0 .. 1529
     * @return
     *         Farbvorgabe aus RGB, null bei negativem Farbcode
     */
    private Color getRGBColor(int color_code) {
        // Walks the hue circle in six ramps of about 255 codes each, where one channel rises or
        // falls while another is held at 255. For example, code 300 falls in the second ramp and
        // gives red = 510 - 300 = 210, green = 255, blue = 0. Codes above 1529 match no ramp, so
        // all three channels stay 0.
        int red = 0, green = 0, blue = 0;

        if (color_code >= 0) {
            if (color_code <= 255) {
                red = 255;
                green = color_code;
            } else {
                if (color_code <= 510) {
                    red = 510 - color_code;
                    green = 255;
                } else {
                    if (color_code <= 765) {
                        green = 255;
                        blue = color_code - 510;
                    } else {
                        if (color_code <= 1020) {
                            green = 1020 - color_code;
                            blue = 255;
                        } else {
                            if (color_code <= 1275) {
                                red = color_code - 1020;
                                blue = 255;
                            } else {
                                if (color_code <= 1529) {
                                    red = 255;
                                    // Code 1529 gives blue 1, so the next code, 0 (pure red),
                                    // continues the circle without a jump.
                                    blue = 1530 - color_code;
                                }
                            }
                        }
                    }
                }
            }
            return new Color(red, green, blue);
        } else {
            return null;
        }
    }

    /**
     * Methode varyColor() (veränderte Segmentfarbe)
     * <p>
     * Randomisiere Farbe über 1530 Kombinationen der Intensitäten von RGB <br>
     * mit jeweils Änderung von Rot-Grün-Blau
     * <p>
     * Erzeugt Vektor in RGB-Raum zwischen Start- und Zielfarbe
     * 
     * @param first_call
     *        erzeuge Randomwert für neuen Track in RGB-Raum
     */
    private Color varyColor(boolean first_call) {

        if (first_call) {

            // The random target hue is drawn from 0..1529. Because the code is non-negative,
            // getRGBColor returns a colour here and not null.
            color_code = new Random().nextInt(1530);

            // * Erzeuge Vektor in RGB-Raum
            // * .. 'seg' Startfarbe
            // * .. 'color(..)' Zielfarbe

            r_vector = getRGBColor(color_code).getRed() - seg.getRed();
            g_vector = getRGBColor(color_code).getGreen() - seg.getGreen();
            b_vector = getRGBColor(color_code).getBlue() - seg.getBlue();

            // * Maximale Änderungen/Schritt und Farbvektor normiert 
            // * .. vector_norm bestimmt Anzahl der Schritte von Start bis
            // *    zur Zielfarbe

            vector_norm = Math.max(Math.max(Math.max(Math.abs(r_vector), Math.abs(g_vector)),
                    Math.abs(b_vector)), 1);

            // vector_norm is the largest channel difference, at least 1, so each step moves the
            // leading channel by 1 and the others by less. Example: seg (255, 0, 0) to code 765,
            // which is (0, 255, 255), gives norm 255 and steps (-1, +1, +1).
            r_vector /= vector_norm;
            g_vector /= vector_norm;
            b_vector /= vector_norm;

            // Restarting the counter here means any call with first_call abandons a transit in
            // progress and starts again from seg.
            transit_counter = 0;

            in_transit = true;

        }

        // * Solange in_transit == true  
        // * .. liefere Farbe schrittweise von Start- zur Zielfarbe im 
        // *    RGB-Raum

        if (in_transit) {

            // Call n returns seg + vector * (n - 1), so the first call yields seg unchanged and
            // the last transit colour stops one step short of the target. The next call, with
            // in_transit false, returns getRGBColor(color_code), which is the target itself. With
            // norm 255, calls 1..255 return steps 0..254 and call 256 returns the target hue.
            transit_counter++;
            if (transit_counter >= vector_norm) {
                in_transit = false;
            }
            return new Color(
                    (int) (seg.getRed() + r_vector * (transit_counter - 1)),
                    (int) (seg.getGreen() + g_vector * (transit_counter - 1)),
                    (int) (seg.getBlue() + b_vector * (transit_counter - 1)));
        } else {

            // * Bei in_transit == false 'else ..'
            // * .. laufe ab nun durch die Farbcodes 

            if (color_code > 1529) {
                color_code = 0;
            }
            color_code++;
            return getRGBColor(color_code - 1);
        }
    }

    /**
     * Berechnet die Lage aller Segmente und startet den Uhren-Thread
     */
    public void startClock() {

        // Set before the thread starts, so a stopClock that follows at once waits for it.
        run_thread = true;
        // Cleared here because run() sets it only on exit; a true value left from an earlier run
        // would let stopClock return at once.
        thread_terminated = false;

        // Index layout for digit i, where 0 is the hour tens and 3 the minute units: h[3i] is top,
        // h[3i+1] middle, h[3i+2] bottom; v[4i] is upper left, v[4i+1] lower left, v[4i+2] upper
        // right, v[4i+3] lower right. set_visibility and paintComponent rely on this layout.
        h = new PixelClockSegment[12];
        v = new PixelClockSegment[16];
        h_x_drift = new int[12];
        h_y_drift = new int[12];
        v_x_drift = new int[16];
        v_y_drift = new int[16];
        // * x- und y-Positionen der 4 Ziffern und der 2 Punkte

        int positions[] = new int[6];
        int y_positions[] = new int[6];

        h_vis = new boolean[12];
        v_vis = new boolean[16];

        setBackground(back);
        // A fresh colour transit begins at every start, so the first foreground colour is seg
        // itself.
        setForeground(varyColor(true));

        // Font size for the intro text is a tenth of the width or half the height, whichever is
        // smaller; an 800 x 300 panel gives 80.
        char_size = (int) Math.min(x_size / 10.0, y_size / 2);

        setFont(new Font("Arial", Font.PLAIN, char_size));

        // Picks the largest whole pixel size at which the layout fits. The width needs 204 units
        // (four horizontal lengths, eight vertical widths, four seg_gaps and two dot_gaps) and the
        // height needs 99. For 800 x 300 this is min(800 / 204, 300 / 99) = min(3, 3) = 3. The
        // floor of 1 keeps the later divisions by pixel_size from dividing by zero on tiny panels.
        pixel_size = Math.max(
                Math.min(
                        x_size / (4 * h_l + 8 * v_w + 4 * seg_gap
                                + 2 * dot_gap),
                        y_size / (2 * v_l + 3 * h_w + 2 * seg_gap)),
                1);

        // * Wenn nicht genug Pixel vorhanden sind, keine Animation

        do_smash = false;
        // Smashing is allowed when the panel spans 87 units of height and 192 of width at the
        // chosen pixel_size; with 3 that is 261 and 576 pixels, which 800 x 300 meets. pixel_size
        // never exceeds width / 204 or height / 99 unless the floor of 1 applied, so this test can
        // fail only in that case.
        if (y_size >= (2 * v_l + 3 * h_w + 2) * pixel_size
                && x_size >= (4 * h_l + 8 * v_w + 2 * seg_gap + 2 * dot_gap + 2)
                        * pixel_size) {
            do_smash = true;
        }

        // * Berechne Positionen der Segmente in Pixeleinheiten,
        // * .. mindestens 2 Pixel vom Rand

        positions[0] = Math.max(x_size / (2 * pixel_size)
                - 2 * h_l
                - 4 * v_w
                - seg_gap
                - dot_gap, 2);
        // Positions are in pixel units. Digit 0 is placed so the whole row is centred, at least 2
        // units from the edge; each digit is h_l + 2 * v_w = 37 units wide and is followed by
        // seg_gap, or by twice dot_gap before the minutes. At 800 wide with pixel_size 3, half the
        // width is 133, and 133 - 95 = 38 gives digits at 38, 82, 147 and 191. The colon sits at
        // 131, which is dot_gap plus half a dot left of digit 2.
        positions[1] = positions[0] + h_l + 2 * v_w + seg_gap;
        positions[2] = positions[1] + 2 * v_w + h_l + 2 * dot_gap;
        positions[3] = positions[2] + 2 * v_w + h_l + seg_gap;
        positions[4] = positions[2] - dot_gap - t_l / 2;
        positions[5] = positions[4];

        // All digits share one top row, centred vertically and at least 2 units from the edge: at
        // 300 high with pixel_size 3 this is 50 - 32 - 10 = 8. The dots sit around the digit
        // middle, y_dist apart, at 8 + 32 - 0 = 40 and 58.
        y_positions[0] = Math.max(
                y_size / (2 * pixel_size) - v_l - 3 * h_w / 2, 2);
        y_positions[1] = y_positions[0];
        y_positions[2] = y_positions[0];
        y_positions[3] = y_positions[0];
        y_positions[4] = y_positions[0] + v_l - (t_w - 1 - 3 * h_w + y_dist) / 2;
        y_positions[5] = y_positions[4] + y_dist;

        // Each segment gets its position in screen pixels (pixel units times pixel_size), its size
        // in pixel units, pixel_size, and the panel size less one pixel_size. The trailing
        // booleans are true, false for vertical segments, false, false for horizontal ones and
        // false, true for the dots.
        for (int i = 0; i < 4; i++) {
            v[4 * i] = new PixelClockSegment(positions[i] * pixel_size,
                    (y_positions[i] + h_w) * pixel_size, v_w, v_l, pixel_size,
                    pixel_size, x_size - pixel_size, pixel_size,
                    y_size - pixel_size, true, false);
            h[3 * i] = new PixelClockSegment(
                    (positions[i] + v_w) * pixel_size, y_positions[i] * pixel_size,
                    h_l, h_w, pixel_size, pixel_size, x_size - pixel_size,
                    pixel_size, y_size - pixel_size, false, false);
            v[4 * i + 1] = new PixelClockSegment(positions[i] * pixel_size,
                    (y_positions[i] + 2 * h_w + v_l) * pixel_size, v_w, v_l,
                    pixel_size, pixel_size, x_size - pixel_size, pixel_size,
                    y_size - pixel_size, true, false);
            h[3 * i + 1] = new PixelClockSegment(
                    (positions[i] + v_w) * pixel_size,
                    (y_positions[i] + h_w + v_l) * pixel_size, h_l, h_w,
                    pixel_size, pixel_size, x_size - pixel_size, pixel_size,
                    y_size - pixel_size, false, false);
            h[3 * i + 2] = new PixelClockSegment(
                    (positions[i] + v_w) * pixel_size,
                    (y_positions[i] + 2 * h_w + 2 * v_l) * pixel_size, h_l, h_w,
                    pixel_size, pixel_size, x_size - pixel_size, pixel_size,
                    y_size - pixel_size, false, false);
            v[4 * i + 2] = new PixelClockSegment(
                    (positions[i] + h_l + v_w) * pixel_size,
                    (y_positions[i] + h_w) * pixel_size, v_w, v_l, pixel_size,
                    pixel_size, x_size - pixel_size, pixel_size,
                    y_size - pixel_size, true, false);
            v[4 * i + 3] = new PixelClockSegment(
                    (positions[i] + h_l + v_w) * pixel_size,
                    (y_positions[i] + 2 * h_w + v_l) * pixel_size, v_w, v_l,
                    pixel_size, pixel_size, x_size - pixel_size, pixel_size,
                    y_size - pixel_size, true, false);
        }
        t1 = new PixelClockSegment(positions[4] * pixel_size,
                y_positions[4] * pixel_size, t_l, t_w, pixel_size, pixel_size,
                x_size - pixel_size, pixel_size, y_size - pixel_size, false,
                true);
        t2 = new PixelClockSegment(positions[5] * pixel_size,
                y_positions[5] * pixel_size, t_l, t_w, pixel_size, pixel_size,
                x_size - pixel_size, pixel_size, y_size - pixel_size, false,
                true);
        // paintComponent uses these counts for every segment of a kind, because all horizontal
        // segments, all vertical segments and both dots are each built with the same sizes.
        h_elem = h[0].getPixelCount();
        v_elem = v[0].getPixelCount();
        t_elem = t1.getPixelCount();

        // The thread joins tg and runs this panel's run(); as a daemon thread it does not keep the
        // JVM alive.
        Thread clock_thread = new Thread(tg, this);
        /* Threads bleiben im Hintergrund */
        clock_thread.setDaemon(true);
        clock_thread.start();
    }

    /**
     * Wartet, bis der Uhren-Thread terminiert hat
     */
    public void stopClock() {

        // run() checks the flag between its half-second sleeps and after each smash frame, so this
        // method waits until the current sleep or frame finishes and the loop ends, polling every
        // 100 ms.
        run_thread = false;

        while (!thread_terminated) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Entscheide anhand von paint_switch, welches Repaint ausgeführt wird:
     * <br>
     * 0 Smash-Animation, 1 und 2 Neuzeichnen bei geänderter Uhrzeit,
     * sonst einfaches Neuzeichnen
     */
    private void repaintPanel() {

        // Called from run(). Each branch calls repaint() while holding lock and then waits, which
        // releases lock so paintComponent can run on the Swing thread and wake the worker with
        // notifyAll. The 2-second timeout lets the worker continue if no paint arrives.
        switch (paint_switch) {

        case 0:
            if (paint_0_done && paint_1_done && paint_2_done) {
                int step = 0;
                boolean invert = false;

                // Resetting paint_switch and clearing paint_0_done mark the animation as running,
                // and run() starts nothing new until paint_0_done is true again.
                paint_switch = -1;
                paint_0_done = false;

                // The animation takes 2 * reverse_point frames, and invert is true for exactly one
                // of them: the frame after step reaches reverse_point. With reverse_point 3 this
                // gives smash(false) three times, smash(true) once, then smash(false) twice.
                while (step < 2 * reverse_point) {

                    // * Zeitmessung des Repaints für die Smash-Pause

                    long loopTime = System.nanoTime();

                    for (int k = 0; k < 12; k++) {
                        h[k].smash(invert);
                    }
                    for (int k = 0; k < 16; k++) {
                        v[k].smash(invert);
                    }
                    t1.smash(invert);
                    t2.smash(invert);
                    step++;
                    if (step == reverse_point) {
                        invert = true;
                    } else {
                        invert = false;
                    }

                    // The delay grows by slowdown on each of the first reverse_point frames and
                    // shrinks on the rest, so a full run leaves smash_delay at its start value.
                    // With reverse_point 3, slowdown 5,000,000 and a delay of 30,000,000 ns, the
                    // delay goes 35, 40, 45, then 40, 35, 30 million.
                    if (step > reverse_point) {
                        smash_delay -= slowdown;
                    } else {
                        smash_delay += slowdown;
                    }

                    // Checking the time on every frame means a minute change during the animation
                    // updates the visible digits at once.
                    check_time();

                    // * Neuzeichnen anstoßen und auf paintComponent() warten

                    synchronized (lock) {

                        // Colour cycles only during an animation, one varyColor step per frame,
                        // and not while the clock is halted or the intro is shown.
                        if (vary_color && !halt_thread) {
                            setForeground(varyColor(false));
                        }
                        repaint();

                        try {
                            lock.wait(2000);
                        } catch (InterruptedException e) {
                        }
                    }

                    // * Berechne Smash-Pause nach Differenz der Zeitmessung

                    long loopTime2 = System.nanoTime();
                    // The worker sleeps only for the rest of smash_delay. With 40,000,000 ns and a
                    // frame that took 15 ms it sleeps 25 ms, and a slower frame gets no sleep at
                    // all.
                    if (loopTime2 - loopTime < smash_delay) {
                        long sleepTime = (smash_delay + loopTime - loopTime2)
                                / 1000000;
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                        }
                    }
                    // A stop request ends the animation after the current frame, and paint_0_done
                    // is still set true below.
                    if (!run_thread) {
                        break;
                    }
                }
                paint_0_done = true;
            }
            break;

        case 1:
        case 2:

            if (paint_0_done && paint_1_done && paint_2_done) {

                // Marks the time check as running, as case 0 does with paint_0_done.
                paint_switch = -1;
                paint_2_done = false;

                // * Neuzeichnen nur bei geänderter Minute
                if (check_time()) {
                    // The panel is repainted only when check_time reports a new minute, so between
                    // minute changes this branch costs one Calendar lookup.
                    synchronized (lock) {
                        repaint();
                        try {
                            lock.wait(2000);
                        } catch (InterruptedException e) {
                        }
                    }

                }

                paint_2_done = true;
            }
            break;

        default:

            // Plain repaint, followed by the same bounded wait on lock.
            synchronized (lock) {
                repaint();
                try {
                    lock.wait(2000);
                } catch (InterruptedException e) {
                }

            }
            break;
        }
    }

    /**
     * PaintComponent()<br>
     * <p>
     * Zeichnet Rahmen und entweder das Intro oder die sichtbaren Segmente
     */
    @Override
    public void paintComponent(Graphics gc_clock) {

        synchronized (lock) {
            // super.paintComponent fills the opaque panel with the background colour; everything
            // drawn below uses the Graphics' current colour.
            super.paintComponent(gc_clock);

            // * Ein Pixel breiter Rahmen des Panels

            gc_clock.fillRect(0, 0, x_size, pixel_size);
            // The frame's rows and columns are pixel_size thick: the top and bottom rows span the
            // full width, and the side columns fill the height between them.
            gc_clock.fillRect(x_size - pixel_size, pixel_size, pixel_size,
                    y_size - 2 * pixel_size);
            gc_clock.fillRect(0, y_size - pixel_size, x_size, pixel_size);
            gc_clock.fillRect(0, pixel_size, pixel_size, y_size - 2 * pixel_size);

            if (paint_intro) {
                // The two intro lines sit char_size above and below the vertical middle, indented
                // by 2 * pixel_size.
                gc_clock.drawString("\"Pixel Clock\"", 2 * pixel_size,
                        y_size / 2 - char_size);
                gc_clock.drawString(" Rel. 1.3  by  J.Doe",
                        2 * pixel_size,
                        y_size / 2 + char_size);
            } else {

                // * Zeichne den Doppelpunkt

                for (int k = 0; k < t_elem; k++) {
                    // Both colon dots are always drawn, because they have no visibility flag.
                    gc_clock.fillRect(t1.getX(k), t1.getY(k), pixel_size, pixel_size);
                    gc_clock.fillRect(t2.getX(k), t2.getY(k), pixel_size, pixel_size);
                }

                // * Zeichne in einer Schleife alle sichtbaren Segmente der Uhr

                for (int i = 0; i < 4; i++) {
                    // Each visible segment is drawn one square per pixel k, at the coordinates
                    // getX and getY report for that pixel.
                    int array_pointer = 3 * i;
                    if (h_vis[array_pointer] == true) {
                        for (int k = 0; k < h_elem; k++) {
                            gc_clock.fillRect(h[array_pointer].getX(k),
                                    h[array_pointer].getY(k), pixel_size,
                                    pixel_size);
                        }
                    }
                    array_pointer = 3 * i + 1;
                    if (h_vis[array_pointer] == true) {
                        for (int k = 0; k < h_elem; k++) {
                            gc_clock.fillRect(h[array_pointer].getX(k),
                                    h[array_pointer].getY(k), pixel_size,
                                    pixel_size);
                        }
                    }
                    array_pointer = 3 * i + 2;
                    if (h_vis[array_pointer] == true) {
                        for (int k = 0; k < h_elem; k++) {
                            gc_clock.fillRect(h[array_pointer].getX(k),
                                    h[array_pointer].getY(k), pixel_size,
                                    pixel_size);
                        }
                    }
                    array_pointer = 4 * i;
                    if (v_vis[array_pointer] == true) {
                        for (int k = 0; k < v_elem; k++) {
                            gc_clock.fillRect(v[array_pointer].getX(k),
                                    v[array_pointer].getY(k), pixel_size,
                                    pixel_size);
                        }
                    }
                    array_pointer = 4 * i + 1;
                    if (v_vis[array_pointer] == true) {
                        for (int k = 0; k < v_elem; k++) {
                            gc_clock.fillRect(v[array_pointer].getX(k),
                                    v[array_pointer].getY(k), pixel_size,
                                    pixel_size);
                        }
                    }
                    array_pointer = 4 * i + 2;
                    if (v_vis[array_pointer] == true) {
                        for (int k = 0; k < v_elem; k++) {
                            gc_clock.fillRect(v[array_pointer].getX(k),
                                    v[array_pointer].getY(k), pixel_size,
                                    pixel_size);
                        }
                    }
                    array_pointer = 4 * i + 3;
                    if (v_vis[array_pointer] == true) {
                        for (int k = 0; k < v_elem; k++) {
                            gc_clock.fillRect(v[array_pointer].getX(k),
                                    v[array_pointer].getY(k), pixel_size,
                                    pixel_size);
                        }
                    }
                }
            }
            // Called at the end of every paint, so a worker waiting in repaintPanel resumes only
            // after the frame is complete.
            lock.notifyAll();
        }
    }

    /**
     * .. run() <br>
     * <p>
     * Aktualisiert die Anzeige und startet in regelmäßigen Abständen
     * die Smash-Animation
     */
    @Override
    public void run() {

        // step is the number of loop passes between animations. Each pass sleeps 500 ms twice, so
        // an animation starts roughly every ten seconds plus paint time while the clock is not
        // halted.
        int step = 10;
        int gliding_time = 0;
        int drift_step = 0;

        // All done flags start true, so this first repaintPanel runs the time-check branch.
        paint_0_done = true;
        paint_1_done = true;
        paint_2_done = true;
        paint_switch = 2;
        repaintPanel();

        // 60 never equals Calendar.MINUTE (0..59), so the next check_time always reports a change
        // and sets every digit. This is set only after the first repaintPanel, where the field
        // still holds its default 0, or after a restart the minute last shown.
        minute_last = 60;

        while (run_thread) {

            if (paint_0_done && paint_1_done && paint_2_done) {

                // Each pass repaints only when the minute has changed.
                paint_switch = 2;

                gliding_time++;

                // * Bei angehaltener Uhr keine Smash-Animation
                if (halt_thread) {

                    // A halted clock keeps resetting the countdown, so after halting ends the next
                    // animation comes only after another step passes.
                    gliding_time = 0;

                }

                repaintPanel();
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            /* Smash alle Segmente */
            if ((gliding_time >= step) && do_smash && run_thread) {
                // Checking the done flags again keeps an animation from starting while a time
                // check is still marked as running.
                if (paint_0_done && paint_1_done && paint_2_done) {

                    // drift_step cycles through five patterns, one per animation: all vectors -1;
                    // one shared random vector with parts 0..2; one shared vector with parts
                    // -4..-2; independent vectors with parts 0..2; and independent vectors with
                    // parts -4..-2.
                    paint_switch = 0;
                    gliding_time = 0;
                    Random drift_generator = new Random();

                    switch (drift_step) {

                    case 0:

                        for (int k = 0; k < 12; k++) {
                            h_x_drift[k] = -1;
                            h_y_drift[k] = -1;
                        }
                        for (int k = 0; k < 16; k++) {
                            v_x_drift[k] = -1;
                            v_y_drift[k] = -1;
                        }
                        t1_x_drift = -1;
                        t1_y_drift = -1;
                        t2_x_drift = -1;
                        t2_y_drift = -1;
                        drift_step++;
                        break;

                    case 1:

                        // * Gemeinsamer Drift für alle Segmente und Punkte

                        t1_x_drift = drift_generator.nextInt(3);
                        t1_y_drift = drift_generator.nextInt(3);
                        // The shared pair (1, 1) is replaced by (0, 0), so the common vector is
                        // never (1, 1).
                        if ((t1_x_drift == 1) && (t1_y_drift == 1)) {
                            t1_x_drift = t1_y_drift = 0;
                        }

                        t2_x_drift = t1_x_drift;
                        t2_y_drift = t1_y_drift;

                        for (int k = 0; k < 12; k++) {
                            h_x_drift[k] = t1_x_drift;
                            h_y_drift[k] = t1_y_drift;
                        }
                        for (int k = 0; k < 16; k++) {
                            v_x_drift[k] = t1_x_drift;
                            v_y_drift[k] = t1_y_drift;
                        }

                        drift_step++;
                        break;

                    case 2:

                        // * Gemeinsamer Drift mit Werten von -4 bis -2

                        t1_x_drift = drift_generator.nextInt(3) - 4;
                        t1_y_drift = drift_generator.nextInt(3) - 4;
                        // In the same way, the shared pair (-3, -3) is replaced by (-4, -4).
                        if ((t1_x_drift == -3) && (t1_y_drift == -3)) {
                            t1_x_drift = t1_y_drift = -4;
                        }

                        t2_x_drift = t1_x_drift;
                        t2_y_drift = t1_y_drift;

                        for (int k = 0; k < 12; k++) {
                            h_x_drift[k] = t1_x_drift;
                            h_y_drift[k] = t1_y_drift;

                        }
                        for (int k = 0; k < 16; k++) {
                            v_x_drift[k] = t1_x_drift;
                            v_y_drift[k] = t1_y_drift;
                        }

                        drift_step++;
                        break;

                    case 3:

                        // * Eigener zufälliger Drift für jedes Segment und
                        // * .. jeden Punkt

                        for (int k = 0; k < 12; k++) {
                            // nextInt(3) gives 0, 1 or 2 for each part, and here the pair (1, 1)
                            // is not excluded.
                            h_x_drift[k] = drift_generator.nextInt(3);
                            h_y_drift[k] = drift_generator.nextInt(3);
                        }
                        for (int k = 0; k < 16; k++) {
                            v_x_drift[k] = drift_generator.nextInt(3);
                            v_y_drift[k] = drift_generator.nextInt(3);
                        }
                        t1_x_drift = drift_generator.nextInt(3);
                        t1_y_drift = drift_generator.nextInt(3);
                        t2_x_drift = drift_generator.nextInt(3);
                        t2_y_drift = drift_generator.nextInt(3);

                        drift_step++;
                        break;

                    case 4:

                        // * Eigener zufälliger Drift mit Werten von -4 bis -2

                        t1_x_drift = drift_generator.nextInt(3) - 4;
                        t1_y_drift = drift_generator.nextInt(3) - 4;
                        t2_x_drift = drift_generator.nextInt(3) - 4;
                        t2_y_drift = drift_generator.nextInt(3) - 4;

                        for (int k = 0; k < 12; k++) {
                            h_x_drift[k] = drift_generator.nextInt(3) - 4;
                            h_y_drift[k] = drift_generator.nextInt(3) - 4;
                        }
                        for (int k = 0; k < 16; k++) {
                            v_x_drift[k] = drift_generator.nextInt(3) - 4;
                            v_y_drift[k] = drift_generator.nextInt(3) - 4;
                        }

                        drift_step = 0;
                        break;
                    }

                    // The chosen vectors are handed to every segment and dot before repaintPanel
                    // runs the animation with paint_switch 0.
                    for (int k = 0; k < 12; k++) {
                        h[k].setSmashVector(h_x_drift[k], h_y_drift[k]);
                    }
                    for (int k = 0; k < 16; k++) {
                        v[k].setSmashVector(v_x_drift[k], v_y_drift[k]);
                    }
                    t1.setSmashVector(t1_x_drift, t1_y_drift);
                    t2.setSmashVector(t2_x_drift, t2_y_drift);

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }

                    repaintPanel();
                }
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
        // Set only after the loop exits, which is what stopClock waits for.
        thread_terminated = true;
    }

    /**
     * Hole aktuelle Zeit
     * <p>
     * Bei geänderter Minute wird die Sichtbarkeit der Segmente neu gesetzt
     * 
     * @return true if changed
     */
    private boolean check_time() {
        boolean changed = false;
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);

        // Only the minute is compared with the last one shown, so the digits keep their flags
        // until the minute value differs.
        if (minute != minute_last) {

            int hour = now.get(Calendar.HOUR_OF_DAY);

            // Digit i of HH:MM uses v offset 4i and h offset 3i. Hours come from HOUR_OF_DAY, so
            // the display shows 24-hour time. At 14:37 the hour units 4 go to (4, 3), the hour
            // tens 1 to (0, 0), the minute units 7 to (12, 9) and the minute tens 3 to (8, 6).
            set_visibility(hour % 10, 4, 3);
            set_visibility((hour - hour % 10) / 10, 0, 0);
            set_visibility(minute % 10, 12, 9);
            set_visibility((minute - minute % 10) / 10, 8, 6);

            changed = true;
            minute_last = minute;
        }
        return changed;
    }

    /**
     * set_visibility()<br>
     * <p>
     * Setze visibility-Variable entsprechend Übergabewert
     * 
     * @param digit
     *        die Ziffer 0..9,
     * @param first_v
     *        offset im v-Segmentfeld
     * @param first_h
     *        offset im h-Segmentfeld
     */
    private void set_visibility(int digit, int first_v, int first_h) {

        // The vertical flags follow the order upper left, lower left, upper right, lower right.
        // For digit 4, upper left and both right verticals are on and lower left is off. A digit
        // outside 0..9 leaves all flags unchanged.
        for (int k = first_v; k < first_v + 4; k++) {

            switch (digit) {
            case 0:
                v_vis[0 + first_v] = true;
                v_vis[1 + first_v] = true;
                v_vis[2 + first_v] = true;
                v_vis[3 + first_v] = true;
                break;
            case 1:
                v_vis[0 + first_v] = false;
                v_vis[1 + first_v] = false;
                v_vis[2 + first_v] = true;
                v_vis[3 + first_v] = true;
                break;
            case 2:
                v_vis[0 + first_v] = false;
                v_vis[1 + first_v] = true;
                v_vis[2 + first_v] = true;
                v_vis[3 + first_v] = false;
                break;
            case 3:
                v_vis[0 + first_v] = false;
                v_vis[1 + first_v] = false;
                v_vis[2 + first_v] = true;
                v_vis[3 + first_v] = true;
                break;
            case 4:
                v_vis[0 + first_v] = true;
                v_vis[1 + first_v] = false;
                v_vis[2 + first_v] = true;
                v_vis[3 + first_v] = true;
                break;
            case 5:
                v_vis[0 + first_v] = true;
                v_vis[1 + first_v] = false;
                v_vis[2 + first_v] = false;
                v_vis[3 + first_v] = true;
                break;
            case 6:
                v_vis[0 + first_v] = true;
                v_vis[1 + first_v] = true;
                v_vis[2 + first_v] = false;
                v_vis[3 + first_v] = true;
                break;
            case 7:
                v_vis[0 + first_v] = false;
                v_vis[1 + first_v] = false;
                v_vis[2 + first_v] = true;
                v_vis[3 + first_v] = true;
                break;
            case 8:
                v_vis[0 + first_v] = true;
                v_vis[1 + first_v] = true;
                v_vis[2 + first_v] = true;
                v_vis[3 + first_v] = true;
                break;
            case 9:
                v_vis[0 + first_v] = true;
                v_vis[1 + first_v] = false;
                v_vis[2 + first_v] = true;
                v_vis[3 + first_v] = true;
                break;
            default:
                break;
            }
        }
        // The horizontal flags follow the order top, middle, bottom: 0 lights top and bottom, 1
        // none, 4 only the middle, 7 only the top, and every other digit all three.
        for (int k = first_h; k < first_h + 3; k++) {

            switch (digit) {
            case 0:
                h_vis[0 + first_h] = true;
                h_vis[1 + first_h] = false;
                h_vis[2 + first_h] = true;
                break;
            case 1:
                h_vis[0 + first_h] = false;
                h_vis[1 + first_h] = false;
                h_vis[2 + first_h] = false;
                break;
            case 2:
                h_vis[0 + first_h] = true;
                h_vis[1 + first_h] = true;
                h_vis[2 + first_h] = true;
                break;
            case 3:
                h_vis[0 + first_h] = true;
                h_vis[1 + first_h] = true;
                h_vis[2 + first_h] = true;
                break;
            case 4:
                h_vis[0 + first_h] = false;
                h_vis[1 + first_h] = true;
                h_vis[2 + first_h] = false;
                break;
            case 5:
                h_vis[0 + first_h] = true;
                h_vis[1 + first_h] = true;
                h_vis[2 + first_h] = true;
                break;
            case 6:
                h_vis[0 + first_h] = true;
                h_vis[1 + first_h] = true;
                h_vis[2 + first_h] = true;
                break;
            case 7:
                h_vis[0 + first_h] = true;
                h_vis[1 + first_h] = false;
                h_vis[2 + first_h] = false;
                break;
            case 8:
                h_vis[0 + first_h] = true;
                h_vis[1 + first_h] = true;
                h_vis[2 + first_h] = true;
                break;
            case 9:
                h_vis[0 + first_h] = true;
                h_vis[1 + first_h] = true;
                h_vis[2 + first_h] = true;
                break;
            default:
                break;
            }
        }
    }
}
