/*
 * Runs the wallpaper as one scripted session under Robolectric and prints its state instead of
 * asserting. It starts the service and host as SnowfallTest's setup does, then idles a second to
 * show the package check holding the engine back. Next it builds flakes behind the check and
 * applies a tilt, a touch and drag, and six launcher offsets. After each step it prints the
 * backdrop x and the first three flakes.
 */
package app.snowfall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the wallpaper in its host, as Android would, and prints what it does:
 * mvn -B test -Dtest=WallpaperRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class, qualifiers = "land")
public class WallpaperRun
{
    @Test
    public void run() {
        SnowfallService service = Robolectric.setupService(SnowfallService.class);
        SensorManager sensors = service.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Saved before the engine is created, so its onCreate reads 40 flakes and scrolling on.
        service.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("quantity", "40").putBoolean("scrolling", true).commit();
        SnowfallService.SnowfallWallpaperEngine host = (SnowfallService.SnowfallWallpaperEngine) service.onCreateEngine();
        SnowfallEngine engine = host.engine;
        host.onCreate(host.getSurfaceHolder());
        host.onSurfaceChanged(host.getSurfaceHolder(), 0, 800, 480);
        host.onVisibilityChanged(true);
        // A second of idling runs every frame whose posted delay falls within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println(service.getPackageName() + ": the package check keeps the engine in " + engine.state);

        engine.buildFlakes();
        engine.state = SnowfallEngine.EngineState.Running;
        print("built behind the check", engine);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, -4, 9 }).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print("after a second with tilt " + engine.tilt + ", " + engine.renderer.drawn + " sprites drawn", engine);
        for (int x = 400; x <= 450; x += 10) {
            // Down at 400, then moves every 10 up to 450: a rightward drag, with every event
            // stamped at time 0.
            host.onTouchEvent(MotionEvent.obtain(0, 0, x == 400 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 240, 0));
        }
        host.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 450, 240, 0));
        print("after a touch and a drag to the right", engine);
        // SnowfallTest expects the fifth event to start moving the backdrop and to turn drag
        // scrolling off.
        for (int i = 0; i < 6; i++) host.onOffsetsChanged(0.75f, 0, 0.25f, 0, 0, 0);
        print("after 6 launcher offsets at 0.75", engine);
        // Hiding first drops the pending frame; onDestroy then unregisters the sensor listener.
        host.onVisibilityChanged(false);
        host.onDestroy();
    }

    static void print(String when, SnowfallEngine engine) {
        // Reads flakes 0 to 2, so the flakes must already be built.
        StringBuilder line = new StringBuilder(when + ": " + engine.state + ", " + engine.flakes.length + " flakes, backdrop x " + engine.ground.position.x + ", flakes at");
        for (int i = 0; i < 3; i++) line.append(String.format(" (%.0f, %.0f)", engine.flakes[i].position.x, engine.flakes[i].position.y));
        System.out.println(line);
    }
}
