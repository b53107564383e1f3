/*
 * Drives SnowfallService's engine under Robolectric in a landscape configuration, with isPreview
 * shadowed. start builds the service with an accelerometer and saved settings, then creates and
 * shows the host at 800x480 and runs the first frame. Tests skip the package check with pastCheck
 * and act through the host as Android would: settings through change, sensor events through tilt,
 * touches through touch and drag, and frames by idling the main looper. Assertions read the
 * engine's fields directly, so they depend on how SnowfallEngine stores its state.
 */
package app.snowfall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import app.snowfall.SnowfallEngine.EngineState;
import display.Screen;
import render.Texture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class, qualifiers = "land")
public class SnowfallTest
{
    SnowfallService service;
    SnowfallService.SnowfallWallpaperEngine host;
    SnowfallEngine engine;
    SharedPreferences prefs;
    Sensor accelerometer;

    @Before
    public void start() {
        // The flag is static, so a preview set by an earlier test would otherwise leak in.
        ShadowEngine.preview = false;
        service = Robolectric.setupService(SnowfallService.class);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor must exist before host.onCreate, which registers for the default
        // accelerometer.
        shadowOf(service.getSystemService(SensorManager.class)).addSensor(accelerometer);
        prefs = service.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Saved before the engine is created so that its onCreate reads them; quantity 50 is the
        // flake count the tests rely on.
        prefs.edit().putString("quantity", "50").putBoolean("scrolling", true).commit();
        host = (SnowfallService.SnowfallWallpaperEngine) service.onCreateEngine();
        engine = host.engine;
        host.onCreate(host.getSurfaceHolder());
        host.onSurfaceChanged(host.getSurfaceHolder(), 0, 800, 480);
        // Showing posts the first frame, and idle runs it.
        host.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Begins behind the package check, as the gate would have. */
    void pastCheck() {
        engine.buildFlakes();
        // Sets the state directly, since the package check keeps a test run in Setup.
        engine.state = EngineState.Running;
    }

    void frames(int count) {
        // Each posted frame reposts itself frameDelayMs later, so idling count delays runs about
        // count frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(count * engine.frameDelayMs));
    }

    void change(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        editor.commit();
        // Calls the engine's listener method directly with the key, as Android would after a
        // change.
        engine.onSharedPreferenceChanged(prefs, key);
    }

    void tilt(float x, float y) {
        shadowOf(service.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, 0 }).build());
    }

    void touch(int action, float x, float y) {
        host.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    void drag(float fromX, float toX, int steps) {
        touch(MotionEvent.ACTION_DOWN, fromX, 240);
        // Moves come in equal steps: drag(300, 340, 2) sends moves at 320 and 340.
        for (int i = 1; i <= steps; i++) touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, 240);
        touch(MotionEvent.ACTION_UP, toX, 240);
    }

    @Test
    public void startLoadsTexturesAndReadsEverySetting() {
        // 32 is the width of the huge flake image in the assets.
        assertEquals(32, engine.assets.hugeFlake.getWidth());
        assertEquals(50, engine.flakeCount);
        assertTrue(engine.scrolling);
        assertTrue(Screen.landscape);
        assertFalse(engine.centered);
    }

    @Test
    public void packageCheckKeepsSetupFramesFromBuildingFlakes() {
        // Three frames without pastCheck stay behind the package check: no flakes are built, but
        // the 500 wide background is loaded.
        frames(3);
        assertEquals(EngineState.Setup, engine.state);
        assertNull(engine.flakes);
        assertEquals(500, engine.assets.background.getWidth());
    }

    @Test
    public void surfaceTurningToPortraitGoesBackToSetup() {
        pastCheck();
        // The same landscape size keeps Running; only the switch to portrait, here by qualifier
        // and swapped size, sends the engine back to Setup.
        host.onSurfaceChanged(host.getSurfaceHolder(), 0, 800, 480);
        assertEquals(EngineState.Running, engine.state);
        RuntimeEnvironment.setQualifiers("port");
        host.onSurfaceChanged(host.getSurfaceHolder(), 0, 480, 800);
        assertEquals(EngineState.Setup, engine.state);
    }

    @Test
    public void buildMakesTintedSizedFlakesAndCentredBackdrop() {
        change("color", "2");
        change("size", "2");
        pastCheck();
        assertEquals(50, engine.flakes.length);
        int dots = 0;
        for (Flake flake : engine.flakes) {
            if (flake.texture == engine.assets.dotFlake) {
                dots++;
                // Dot flakes are expected to be 6 wide at size 2, and 30 of the 50 flakes to be
                // dots.
                assertEquals(6, flake.width, 0);
            }
            assertEquals(0xFFD72626, flake.color);
        }
        assertEquals(30, dots);
        // The 500 wide background is scaled to 1000 wide to cover the 800x480 screen, and centring
        // puts it at (800 - 1000) / 2 = -100.
        assertEquals(1000, engine.ground.width, 0);
        assertEquals(-100, engine.ground.position.x, 0);
    }

    @Test
    public void framesMoveFlakesDownByTheScaledStepTiltThemAndWrapThem() {
        change("speed", "2");
        pastCheck();
        frames(1);
        int drawn = engine.renderer.drawn;
        float[] x = new float[50], y = new float[50];
        for (int i = 0; i < 50; i++) {
            // Zeroing velocity.x leaves tilt, and any sway, as the only sideways motion.
            engine.flakes[i].velocity.x = 0;
            x[i] = engine.flakes[i].position.x;
            y[i] = engine.flakes[i].position.y;
        }
        // Placed 0.1 above the wrap line, so this frame's fall carries it under and back above the
        // screen.
        engine.flakes[0].position.y = -engine.flakes[0].height + 0.1f;
        // A y of -9 in landscape at rotation 0 reads as tilt 9, so the flakes drift left.
        tilt(0, -9);
        frames(1);
        // 50 flakes plus the backdrop.
        assertEquals(51, engine.renderer.drawn - drawn);
        // Speed 2 doubles the step: one frame's delay, in seconds, times 2.
        assertEquals(engine.frameDelayMs * 2 / 1000f, engine.timeStep, 0.001f);
        assertEquals(9, engine.tilt, 0);
        int left = 0;
        for (int i = 1; i < 50; i++) {
            Flake flake = engine.flakes[i];
            float expected = y[i] + flake.velocity.y * engine.timeStep;
            // Flakes that wrapped this frame are skipped.
            if (expected + flake.height >= 0) assertEquals(expected, flake.position.y, 0.01f);
            if (flake.position.x < x[i] - 1) left++;
        }
        // More than half must have moved over a unit left, which allows for sway and wraps.
        assertTrue(left > 25);
        assertTrue(engine.flakes[0].position.y > 300);
    }

    @Test
    public void tiltTakesTheAxisOfEachRotationAndNativeOrientation() {
        // Each row is the qualifier, the Surface rotation and the expected tilt from the reading
        // (2, 5): landscape screens take y and portrait ones take x, with the sign set by
        // rotation.
        Object[][] cases = { { "land", 0, -5f }, { "land", 2, 5f }, { "port", 1, -2f }, { "port", 3, 2f },
                { "port", 0, 2f }, { "port", 2, -2f }, { "land", 1, -5f }, { "land", 3, 5f } };
        tilt(2, 5);
        for (Object[] c : cases) {
            RuntimeEnvironment.setQualifiers((String) c[0]);
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation((Integer) c[1]);
            host.onSurfaceChanged(host.getSurfaceHolder(), 0, 800, 480);
            pastCheck();
            engine.onDrawFrame();
            assertEquals(c[0] + " " + c[1], (Float) c[2], engine.tilt, 0);
        }
    }

    @Test
    public void everySettingAndTheFullReload() {
        pastCheck();
        change("speed", "3");
        change("touch", false);
        change("scrolling", false);
        change("fps", "20");
        // speed, touch, scrolling and fps apply live; fps 20 gives 1000 / 20 = 50 ms per frame.
        assertEquals(EngineState.Running, engine.state);
        assertEquals(3, engine.flakeSpeed, 0);
        assertFalse(engine.touchEnabled);
        assertFalse(engine.scrolling);
        assertEquals(50, engine.frameDelayMs);
        // Each of these must send the engine back to Setup to rebuild.
        String[][] rebuilds = { { "quantity", "10" }, { "size", "2" }, { "color", "3" }, { "smooth", "" }, { "type", "2" }, { "load_custom", "x" } };
        for (String[] setting : rebuilds) {
            engine.state = EngineState.Running;
            change(setting[0], setting[1]);
            assertEquals(setting[0], EngineState.Setup, engine.state);
        }
        assertEquals(10, engine.flakeCount);
        assertEquals(2, engine.flakeSize, 0);
        assertEquals("x", engine.customPath);
        assertTrue(engine.dirty);
        prefs.edit().putString("quantity", "7").putBoolean("touch", true).commit();
        engine.state = EngineState.Running;
        // An empty key rereads every setting, so it picks up both values committed without notice.
        engine.onSharedPreferenceChanged(prefs, "");
        assertEquals(7, engine.flakeCount);
        assertTrue(engine.touchEnabled);
        assertEquals(EngineState.Setup, engine.state);
    }

    @Test
    public void colourSchemes() {
        int[] colours = { 0xFFFFFFFF, 0xFFD72626, 0xFF22DA22, 0xFF14A0E9, 0xFFE5E519, 0xFF8560A8, 0xFF000000 };
        for (int i = 0; i < 7; i++) {
            ColorPalette.setColorScheme(String.valueOf(i + 1));
            assertEquals(colours[i], ColorPalette.color);
        }
        // An unknown scheme falls back to the first colour.
        ColorPalette.setColorScheme("9");
        assertEquals(0xFFFFFFFF, ColorPalette.color);
    }

    @Test
    public void launcherOffsetsMoveTheBackdropAfterFiveEvents() {
        host.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
        // Offsets that arrive before the flakes are built don't count.
        assertEquals(0, engine.idleOffsets);
        pastCheck();
        for (int i = 0; i < 5; i++) {
            // The first four events leave the backdrop centred; the fifth moves it.
            assertEquals(-100, engine.ground.position.x, 0);
            host.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
        }
        assertFalse(engine.scrollEnabled);
        // Offset 1 puts the right edge of the 1000 wide backdrop at the 800 wide screen's edge, x
        // = -200, and offset 0 puts its left edge at 0; scrollEnabled turns false.
        assertEquals(-200, engine.ground.position.x, 0);
        host.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
        assertEquals(0, engine.ground.position.x, 0);
        change("scrolling", false);
        host.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
        // With scrolling off, offsets no longer move it from -100.
        assertEquals(-100, engine.ground.position.x, 0);
        touch(MotionEvent.ACTION_DOWN, 400, 240);
        // A touch resets the count of offset events.
        assertEquals(0, engine.idleOffsets);
    }

    @Test
    public void touchPushesNearFlakesOnlyWhenOn() {
        pastCheck();
        Flake near = engine.flakes[0], far = engine.flakes[1];
        near.position.set(400, 240);
        // near sits at the touch, and far is more than TOUCH_RADIUS away.
        far.position.set(10, 240);
        change("touch", false);
        touch(MotionEvent.ACTION_DOWN, 400, 240);
        assertEquals(400, near.position.x, 0);
        change("touch", true);
        touch(MotionEvent.ACTION_DOWN, 400, 240);
        assertNotEquals(400, near.position.x, 0);
        assertEquals(10, far.position.x, 0);
    }

    @Test
    public void dragStepsSixUnitsWithinTheLimits() {
        pastCheck();
        drag(300, 340, 2);
        // Two rightward moves from -100 step 6 units each, giving -88.
        assertEquals(-88, engine.ground.position.x, 0);
        for (int i = 0; i < 3; i++) drag(300, 600, 20);
        // Far more rightward moves than needed stop at the limit, 0.
        assertEquals(0, engine.ground.position.x, 0);
        touch(MotionEvent.ACTION_DOWN, 600, 240);
        touch(MotionEvent.ACTION_MOVE, 560, 240);
        touch(MotionEvent.ACTION_MOVE, 580, 240);
        touch(MotionEvent.ACTION_MOVE, 540, 240);
        // Each move steps 6 by its direction alone, whatever its length: left to -6, right to 0,
        // left to -6.
        assertEquals(-6, engine.ground.position.x, 0);
        for (int i = 0; i < 5; i++) drag(600, 300, 20);
        // The other limit is 800 - 1000 = -200.
        assertEquals(-200, engine.ground.position.x, 0);
        change("scrolling", false);
        drag(300, 500, 5);
        // Scrolling off recentres the backdrop at -100, and drags no longer move it.
        assertEquals(-100, engine.ground.position.x, 0);
    }

    @Test
    public void previewKeepsTheBackdropCentred() {
        ShadowEngine.preview = true;
        // onCreate is called again so that the engine rereads isPreview.
        host.onCreate(host.getSurfaceHolder());
        assertTrue(engine.centered);
        pastCheck();
        drag(300, 500, 5);
        assertEquals(-100, engine.ground.position.x, 0);
    }

    @Test
    public void sceneTypeCustomImageAndItsFallback() {
        change("type", "2");
        engine.onDrawFrame();
        // Scene type 2's image is 600 wide.
        assertEquals(600, engine.assets.background.getWidth());
        File image = new File("src/main/assets/dot.png");
        // The path for the second orientation is "-1", meaning none was chosen.
        prefs.edit().putString("load_custom2", "-1").putInt("custom_orientation", Surface.ROTATION_90).commit();
        change("custom", true);
        change("load_custom", Uri.fromFile(image).toString());
        engine.onDrawFrame();
        // The custom image is dot.png, which is 16 wide.
        assertEquals(16, engine.assets.background.getWidth());
        change("load_custom", Uri.fromFile(new File(image + ".missing")).toString());
        engine.onDrawFrame();
        // An unreadable custom image falls back to the scene type's background.
        assertEquals(600, engine.assets.background.getWidth());
        change("custom", true);
        prefs.edit().putInt("custom_orientation", Surface.ROTATION_0).commit();
        change("load_custom", Uri.fromFile(image).toString());
        engine.onDrawFrame();
        // With the saved orientation changed, the type background is expected again.
        assertEquals(600, engine.assets.background.getWidth());
    }

    @Test
    public void smoothSetsTheFilterOfEveryTexture() {
        change("smooth", false);
        engine.onDrawFrame();
        SceneAssets s = engine.assets;
        for (Texture t : new Texture[] { s.background, s.dotFlake, s.smallFlake, s.mediumFlake, s.narrowFlake, s.fastFlake, s.largeFlake, s.hugeFlake }) {
            assertEquals(Texture.Filter.Nearest, t.filter);
        }
    }

    @Test
    public void hidingTheWallpaperStopsTheFrames() {
        pastCheck();
        frames(1);
        int drawn = engine.renderer.drawn;
        host.onVisibilityChanged(false);
        frames(3);
        assertEquals(drawn, engine.renderer.drawn);
        host.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.renderer.drawn > drawn);
        // The first frame after showing has a zero step, not the time spent hidden.
        assertEquals(0, engine.timeStep, 0);
    }
}
