// Stand-in for the outside framework's input: the accelerometer, the display rotation and touches for a Stage.
package engine;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;

import display.Screen;
import gesture.Stage;

public class Input implements SensorEventListener
{
    public enum Orientation { Landscape, Portrait }

    private float accelerometerX, accelerometerY;
    private Stage processor;

    public void setInputProcessor(Stage processor) {
        this.processor = processor;
    }

    /**
     * Hands a touch from the host to the processor.
     */
    public void onTouchEvent(MotionEvent event) {
        processor.onTouchEvent(event);
    }

    /**
     * The display rotation in degrees; Screen holds it as a Surface.ROTATION_ value (0 to 3).
     */
    public int getRotation() {
        return Screen.rotation * 90;
    }

    /**
     * Landscape when the device shows landscape unrotated or upside down, or portrait turned a quarter.
     */
    public Orientation getNativeOrientation() {
        return (Screen.rotation % 2 == 0) == Screen.landscape ? Orientation.Landscape : Orientation.Portrait;
    }

    public float getAccelerometerX() {
        return accelerometerX;
    }

    public float getAccelerometerY() {
        return accelerometerY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        accelerometerX = event.values[0];
        accelerometerY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
