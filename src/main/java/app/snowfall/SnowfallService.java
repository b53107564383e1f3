/*
 * Connects Android's wallpaper host to SnowfallEngine: onCreateEngine returns an Engine that
 * forwards surface, offset, touch and visibility callbacks to it. That Engine drives frames by
 * reposting itself on a main-looper Handler. onCreate must run before any frame, since it sets
 * Texture.assets, registers GlGame.input for the accelerometer and passes the preview flag before
 * engine.onCreate. Frames run only while the wallpaper is visible.
 */
package app.snowfall;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import display.Screen;
import engine.GlGame;
import render.Texture;

/**
 * The start: Android creates this service, and its engine hands the host's calls to SnowfallEngine.
 */
public class SnowfallService extends WallpaperService
{
    @Override
    public Engine onCreateEngine() {
        return new SnowfallWallpaperEngine();
    }

    public class SnowfallWallpaperEngine extends Engine implements Runnable
    {
        public final SnowfallEngine engine = new SnowfallEngine(SnowfallService.this);
        private final Handler handler = new Handler(Looper.getMainLooper());
        private SensorManager sensors;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            Texture.assets = getAssets();

            sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensors.registerListener(GlGame.input, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);

            engine.setCentered(isPreview());
            engine.onCreate();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Screen holds the pixel size before the engine hears of the change.
            Screen.surfaceWidth = width;
            Screen.surfaceHeight = height;
            engine.onSurfaceChanged(width, height);
        }

        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            super.onDesiredSizeChanged(desiredWidth, desiredHeight);
            engine.onSurfaceChangedSize(desiredWidth, desiredHeight);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            engine.onSurfaceDestroyed();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            engine.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Every touch restarts the engine's idle count before the processor set on
            // GlGame.input sees it; only a plain ACTION_UP, when the last finger lifts, is also
            // reported to the engine directly.
            engine.resetIdle();
            GlGame.input.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                engine.onTouchUp();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Dropping the pending frame first keeps a second show from starting a second loop;
            // pause makes the next frame's step 0 rather than the time spent hidden.
            handler.removeCallbacks(this);
            GlGame.graphics.pause();
            if (visible) handler.post(this);
        }

        /**
         * One frame; the next is posted a frame's time later, so the engine's own limiter seldom sleeps.
         */
        @Override
        public void run() {
            engine.onDrawFrame();
            // Math.max keeps a zero or negative delay from reposting at once.
            handler.postDelayed(this, Math.max(1, engine.frameDelayMs));
        }

        @Override
        public void onDestroy() {
            // The frame loop stops before the sensor listener goes, so no frame runs after
            // destroy.
            handler.removeCallbacks(this);
            sensors.unregisterListener(GlGame.input);
            super.onDestroy();
        }
    }
}
