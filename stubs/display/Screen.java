// Stand-in for the outside framework's screen: orientation, rotation, the virtual size and image fitting.
package display;

import android.graphics.Point;

public class Screen
{
    public static boolean landscape = true;
    /** The display rotation, a Surface.ROTATION_ value. */
    public static int rotation = 0;
    /** The surface size in pixels that the host last reported. */
    public static int surfaceWidth, surfaceHeight;

    private static int virtualWidth = 800, virtualHeight = 480;

    public static void setLandscape(boolean landscape) {
        Screen.landscape = landscape;
    }

    public static void setRotation(int rotation) {
        Screen.rotation = rotation;
    }

    /**
     * The virtual size is given in landscape; portrait swaps the sides.
     */
    public static void setVirtualSize(int width, int height) {
        virtualWidth = width;
        virtualHeight = height;
    }

    public static int getWidth() {
        return landscape ? virtualWidth : virtualHeight;
    }

    public static int getHeight() {
        return landscape ? virtualHeight : virtualWidth;
    }

    /**
     * The source size scaled, aspect kept, to cover the target: 500x240 on 800x480 gives 1000x480.
     */
    public static Point fitSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        float scale = Math.max((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
        return new Point(Math.round(srcWidth * scale), Math.round(srcHeight * scale));
    }
}
