// Stand-in for the outside framework's orthographic camera: its projection, and touches in world units.
package camera;

import android.opengl.Matrix;

import display.Screen;
import math.TouchPoint;

public class Camera
{
    public float viewportWidth, viewportHeight;
    public final TouchPoint position = new TouchPoint();
    public final float[] combined = new float[16];

    public Camera(float viewportWidth, float viewportHeight) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    public void update() {
        float halfWidth = viewportWidth / 2, halfHeight = viewportHeight / 2;
        Matrix.orthoM(combined, 0, position.x - halfWidth, position.x + halfWidth,
                position.y - halfHeight, position.y + halfHeight, -1, 1);
    }

    /**
     * Turns a touch in surface pixels (origin top left, y down) into world units (y up), in place.
     */
    public TouchPoint unproject(TouchPoint touch) {
        touch.x = position.x - viewportWidth / 2 + touch.x * viewportWidth / Screen.surfaceWidth;
        touch.y = position.y + viewportHeight / 2 - touch.y * viewportHeight / Screen.surfaceHeight;
        return touch;
    }
}
