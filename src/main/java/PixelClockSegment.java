import java.util.Random;

/**
 *
 * Segment (oder Punkt) der {@link PixelClockPane}, aus quadratischen Pixeln
 * zusammengesetzt <br>
 * <br>
 * 
 * In Ruhe füllen die Pixel einen Block von x_len mal y_len Pixeleinheiten.
 * Beim "Zerschlagen" (smash) fliegt jedes Pixel mit eigener Geschwindigkeit
 * in die durch den Drift bestimmte Richtung, wird am Rahmen zurückgeworfen
 * und kehrt nach der Umkehr auf demselben Weg in seine Ruhelage zurück.
 */
public class PixelClockSegment {

    /**
     * Ruhelage der Pixel (linke obere Ecke) in Bildschirmpunkten
     */
    private int x_rest[], y_rest[];
    /**
     * Weg je Smash-Schritt in Bildschirmpunkten
     */
    private int x_speed[], y_speed[];
    /**
     * Breite und Höhe des Blocks in Pixeleinheiten
     */
    private int x_len, y_len;
    private int pixel_size;
    /**
     * Innere Ränder des Rahmens
     */
    private int x_min, x_max, y_min, y_max;
    /**
     * Anzahl der Smash-Schritte seit der Ruhelage und deren Zählrichtung
     */
    private volatile int smash_count;
    private int smash_direction = 1;

    private Random speed_generator = new Random();

    /**
     * Konstruktor<br>
     * 
     * @param x
     *        linke obere Ecke des Blocks in Bildschirmpunkten
     * @param y
     *        linke obere Ecke des Blocks in Bildschirmpunkten
     * @param x_len
     *        Breite in Pixeleinheiten
     * @param y_len
     *        Höhe in Pixeleinheiten
     * @param pixel_size
     *        Seitenlänge eines Quadratpixels
     * @param x_min
     *        innere Ränder des Rahmens, die kein Pixel überdeckt
     * @param vertical
     *        vertikales Segment; die Größe kommt schon ausgerichtet, daher
     *        ändert es die Lage der Pixel nicht
     * @param dot
     *        Punkt des Doppelpunkts; ändert die Lage der Pixel ebenfalls nicht
     */
    public PixelClockSegment(int x, int y, int x_len, int y_len,
            int pixel_size, int x_min, int x_max, int y_min, int y_max,
            boolean vertical, boolean dot) {

        this.x_len = x_len;
        this.y_len = y_len;
        this.pixel_size = pixel_size;
        this.x_min = x_min;
        this.x_max = x_max;
        this.y_min = y_min;
        this.y_max = y_max;

        x_rest = new int[x_len * y_len];
        y_rest = new int[x_len * y_len];
        x_speed = new int[x_len * y_len];
        y_speed = new int[x_len * y_len];
        for (int k = 0; k < x_rest.length; k++) {
            x_rest[k] = x + (k % x_len) * pixel_size;
            y_rest[k] = y + (k / x_len) * pixel_size;
        }
    }

    /**
     * @return Anzahl der Pixel
     */
    public int getPixelCount() {
        return x_rest.length;
    }

    /**
     * @return aktuelle x-Position (linke Kante) von Pixel k
     */
    public int getX(int k) {
        return fold(x_rest[k], x_speed[k], x_min, x_max);
    }

    /**
     * @return aktuelle y-Position (obere Kante) von Pixel k
     */
    public int getY(int k) {
        return fold(y_rest[k], y_speed[k], y_min, y_max);
    }

    /**
     * Setzt den Drift für den nächsten Zyklus, der in der Ruhelage beginnt
     * <p>
     * Werte 0..2 je Achse: alle Pixel fliegen in Richtung (Wert - 1) <br>
     * Werte -4..-1 je Achse: die Pixel fliegen mit dem Faktor (Wert + 3) von
     * der Mittellinie des Segments weg <br>
     * Jedes Pixel erhält dabei eine eigene Geschwindigkeit von 1..3
     * Pixeleinheiten je Schritt
     */
    public void setSmashVector(int x_drift, int y_drift) {
        smash_count = 0;
        smash_direction = 1;
        for (int k = 0; k < x_rest.length; k++) {
            x_speed[k] = speed(x_drift, k % x_len, x_len);
            y_speed[k] = speed(y_drift, k / x_len, y_len);
        }
    }

    /**
     * Ein Schritt der Smash-Animation
     * 
     * @param invert
     *        kehrt die Bewegung um, die Pixel fliegen zurück in die Ruhelage
     */
    public void smash(boolean invert) {
        if (invert) {
            smash_direction = -smash_direction;
        }
        smash_count += smash_direction;
    }

    private int speed(int drift, int index, int len) {
        int motion = drift >= 0 ? drift - 1
                : (drift + 3) * Integer.signum(2 * index + 1 - len);
        return motion * (1 + speed_generator.nextInt(3)) * pixel_size;
    }

    /**
     * Position nach smash_count Schritten, an beiden Rändern zurückgeworfen
     */
    private int fold(int rest, int speed, int min, int max) {
        int range = max - pixel_size - min;
        if (smash_count == 0 || range <= 0) {
            return rest;
        }
        int pos = Math.floorMod(rest + smash_count * speed - min, 2 * range);
        return min + (pos > range ? 2 * range - pos : pos);
    }
}
