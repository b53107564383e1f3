/*
 * Runs a snowfall live wallpaper frame by frame on top of GlEngineBase. Preferences fill the
 * settings fields, and any change that affects the scene sets state to Setup. Each onDrawFrame in
 * Setup calls applySettings, which reloads textures when dirty and may rebuild the camera, sprite
 * batch, backdrop and flake array before switching to Running. While Running, each frame reads
 * tilt from the accelerometer, draws the backdrop opaque and then every flake blended, and sleeps
 * to hold the chosen frame rate. The inner TouchHandler passes touches to the flakes and pans the
 * backdrop on drags, while onOffsetsChanged positions the backdrop from launcher offsets once
 * scrollEnabled is off.
 */
package app.snowfall;

import scroll.Scrollable;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.WindowManager;

import camera.Camera;
import render.SpriteBatch;
import render.Texture;
import gesture.Stage;
import math.TouchPoint;
import math.Vector2;
import display.Screen;
import engine.EngineCallbacks;
import engine.GlEngineBase;
import engine.GlGame;
import engine.Input;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class SnowfallEngine extends GlEngineBase implements SharedPreferences.OnSharedPreferenceChangeListener, EngineCallbacks, Scrollable
{
    public WallpaperService service;
    public SharedPreferences prefs;
    public SpriteBatch renderer;
    public TouchPoint touchPoint;
    public TouchHandler touchHandler;
    public Backdrop ground;
    public Stage gestureDetector;

    /**
     * Setup makes the next onDrawFrame call applySettings. Drawing, touch and offset handling act
     * only in Running.
     */
    public EngineState state = EngineState.Setup;

    /**
     * Set through setCentered. When true, the backdrop is kept centered instead of following
     * offsets or drags.
     */
    public boolean centered = false;
    public boolean scrolling;
    /**
     * Frame delta time scaled by flakeSpeed. It is recomputed on each running frame and passed to
     * every flake's update.
     */
    public float timeStep = 0;

    public SceneAssets assets = new SceneAssets();

    public int fps=30;
    public int frameDelayMs=0;  // In milliseconds; wait this long between frames
    public long lastFrameTime=0;					    // System time (ms) of last frame-cycle
    public long frameElapsed=0;                         // Elapsed time (ms) since last frame-cycle



    public float scrollOffset=0;
    /**
     * Set when the texture choice may have changed. applySettings clears it when it reloads
     * textures.
     */
    public boolean dirty=false;

    public boolean autoRotate=true;
    public String customPath;
    public boolean touchEnabled;
    public boolean customEnabled = false;


    public Flake[] flakes=null;
    public Camera viewport;

    public int flakeCount = 100;
    public float flakeSize = 1 ;
    public float flakeSpeed = 1;
    public float tilt=0;
    public boolean scrollEnabled=true;
    /**
     * Counts onOffsetsChanged calls since the last resetIdle. After more than three, scrollEnabled
     * turns off.
     */
    public int idleOffsets=0;

    /**
     * Preferences come from the app-private "settings" file, which onCreate then reads in full.
     */
    public SnowfallEngine(WallpaperService service)
    {
        this.service = service;
        this.prefs = service.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {

        assets.load();

        touchHandler = new TouchHandler();
        gestureDetector = new Stage ( touchHandler);
        GlGame.input.setInputProcessor(gestureDetector);

        // Landscape is recorded here so updateViewport can later detect an orientation change.
        Screen.setLandscape(service.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);


        if ( service.getPackageName().length() == 40) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }

        // An empty key asks onSharedPreferenceChanged to read every setting rather than one.
        onSharedPreferenceChanged(prefs, "");

    }

    @Override
    public void  onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
    {
        // Offsets are ignored until the scene exists, since ground is created by buildFlakes.
        if ( state != EngineState.Running) return;


        // On the fifth call with no resetIdle in between (idleOffsets already 4), scrollEnabled
        // turns off and launcher offsets take over from drag panning.
        if ( idleOffsets > 3 ) {
            scrollEnabled = false;
        } else {
            idleOffsets++;
        }

        if ( ! scrollEnabled ) {
            if ( centered ) {

                // Example: a screen width of 800 and a backdrop width of 1000 give (800 - 1000) /
                // 2 = -100, an equal overhang on both sides.
                scrollOffset = (Screen.getWidth() - ground.width  ) / 2f;
                ground.position.x =  scrollOffset;

            } else {
                if ( scrolling ) {
                    // xOffset runs from 0 to 1 across home pages. With the widths above, 0 gives
                    // 0, 0.5 gives -100 and 1 gives -200.
                    scrollOffset = xOffset * (Screen.getWidth() - ground.width ) ;
                }
                else {
                    scrollOffset = (Screen.getWidth() - ground.width  ) / 2f;
                }

                ground.position.x =  scrollOffset;
            }
        }
    }




    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {

        if ( ! "com.example.livewallpaper.snowfall".equals( service.getPackageName())) return;

        // An empty key, as sent from onCreate, reloads every setting and marks textures dirty.
        // Other keys update only their own fields.
        if ( key.equals("") ) {
            dirty=true;

            ColorPalette.setColorScheme( prefs.getString("color", "1") );

            // Numbers are stored as strings, so a value that does not parse throws
            // NumberFormatException here.
            flakeCount = Integer.valueOf( prefs.getString("quantity", "300") );
            flakeSize = Float.valueOf( prefs.getString("size", "1") );
            flakeSpeed = Float.valueOf( prefs.getString("speed", "1" ) );
            touchEnabled = prefs.getBoolean("touch", true);
            scrolling = prefs.getBoolean("scrolling", false);

            customEnabled = prefs.getBoolean("custom", false);
            customPath = prefs.getString("load_custom", "-1");

            fps = Integer.valueOf( prefs.getString("fps", "30" ));

            lastFrameTime = System.currentTimeMillis();
            // fps must be nonzero. In integer division, 30 gives 1000 / 30 = 33 ms between frames.
            frameDelayMs = 1000/fps;

            state = EngineState.Setup;

        } else if ( key.equals("smooth")) {
            // Smoothing is applied only inside applySettings, so this key just forces a pass
            // through Setup.
            state = EngineState.Setup;

        } else if ( key.equals("fps")) {
            fps = Integer.valueOf( prefs.getString("fps", "30" ));

            lastFrameTime = System.currentTimeMillis();
            frameDelayMs =  1000/fps;

        } else if ( key.equals("color")) {
            ColorPalette.setColorScheme( prefs.getString("color", "1" ));
            state = EngineState.Setup;

        } else if ( key.equals("type")) {
            dirty=true;
            state = EngineState.Setup;

        } else if ( key.equals("quantity")) {
            flakeCount = Integer.valueOf( prefs.getString("quantity", "300" ));
            state = EngineState.Setup;

        } else if ( key.equals("size")) {
            flakeSize = Float.valueOf( prefs.getString("size", "1" ));
            state = EngineState.Setup;

        } else if ( key.equals("speed")) {
            // Speed needs no rebuild, because onDrawFrame multiplies each frame's delta by
            // flakeSpeed.
            flakeSpeed = Float.valueOf( prefs.getString("speed", "1" ));

        } else if ( key.equals("touch")) {
            touchEnabled = prefs.getBoolean("touch", true);

        } else if ( key.equals("scrolling")) {
            scrolling = prefs.getBoolean("scrolling", false);

        } else if ( key.equals("custom") || key.equals ("load_custom") ) {
            customEnabled = prefs.getBoolean("custom", false);
            customPath =  prefs.getString("load_custom", "-1");

            dirty=true;
            state = EngineState.Setup;
        }
    }


    @Override
    public void onDrawFrame()
    {
        // Settings are applied on the render thread at the start of a frame. If applySettings
        // leaves state in Setup, nothing is drawn and it runs again on the next frame.
        if ( state == EngineState.Setup ) {
            applySettings();
        }

        if ( state != EngineState.Running) return;

        // Example: a 0.033 s delta with flakeSpeed 2 advances every flake by 0.066 s of motion.
        timeStep = GlGame.graphics.getDeltaTime() * flakeSpeed ;

        if ( autoRotate) {

            // Accelerometer axes follow the device's natural orientation, so the axis and sign
            // that give sideways tilt depend on both the native orientation and the current
            // rotation in degrees. A rotation value not listed keeps the previous tilt.
            if ( GlGame.input.getNativeOrientation() != Input.Orientation.Portrait ) {

                switch (GlGame.input.getRotation()) {
                    case 0:
                        tilt = -GlGame.input.getAccelerometerY();
                        break;
                    case 180:
                        tilt = GlGame.input.getAccelerometerY();
                        break;
                    case 90:
                        tilt = -GlGame.input.getAccelerometerX();
                        break;
                    case 270:
                        tilt = GlGame.input.getAccelerometerX();
                        break;
                }
            } else {
                switch (GlGame.input.getRotation()) {
                    case 0:
                        tilt = GlGame.input.getAccelerometerX();
                        break;
                    case 180:
                        tilt = -GlGame.input.getAccelerometerX();
                        break;
                    case 90:
                        tilt = -GlGame.input.getAccelerometerY();
                        break;
                    case 270:
                        tilt = GlGame.input.getAccelerometerY();
                        break;
                }
            }

        } else {
            tilt=0;
        }


        GlGame.gl.glClearColor(0, 0, 0, 1);
        GlGame.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // The backdrop is drawn with blending off as an opaque layer. Blending is then switched
        // back on for the flakes drawn over it.
        renderer.disableBlending();
        renderer.begin();
        ground.update();

        ground.draw(renderer, assets.background);

        renderer.end();
        renderer.enableBlending();

        renderer.begin();
        // Every flake gets the same tilt, then updates and draws within one batch.
        for(int i=0; i < flakes.length; i++)
        {
            flakes[i].setTilt( tilt );
            flakes[i].update( timeStep );
            flakes[i].draw ( renderer );
        }
        // Restores the batch color to opaque white after the flake draws.
        renderer.setColor (1f, 1f, 1f, 1f);
        renderer.end();

        try {

            // Pacing example: with frameDelayMs at 33 and 20 ms spent since lastFrameTime, the
            // thread sleeps 13 ms. A frame already over budget does not sleep.
            frameElapsed = System.currentTimeMillis() - lastFrameTime;
            if(frameElapsed<frameDelayMs)  {
                Thread.sleep(frameDelayMs-frameElapsed);
                lastFrameTime = System.currentTimeMillis();
            } else {
                lastFrameTime = System.currentTimeMillis();
            }

        } catch ( Throwable t) {
            // An interrupted sleep is printed and the frame ends normally.
            t.printStackTrace();

        }
    }



    /**
     * Re-reads rotation and orientation after a surface change and compares the size and
     * orientation with values taken beforehand. Any difference sends the engine back to Setup, so
     * applySettings runs on the next frame.
     */
    public final void updateViewport()
    {
        int w = Screen.getWidth();
        int h = Screen.getHeight();
        boolean l = Screen.landscape;

        Screen.setVirtualSize(800,480);

        // Determine screen orientation
        Screen.setRotation (
                ((WindowManager)service.getApplication().getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation() );

        // Store landscapeMode for later use
        Screen.setLandscape(service.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);


        if ( (Screen.landscape != l) ||
                ( Screen.getWidth() != w) ||
                ( Screen.getHeight() != h)
                ) {

            state=EngineState.Setup;

        }
    }


    public void applySettings()
    {

        // Textures reload only after a type or custom-image change. A custom image is tried first,
        // and its result decides whether the built-in textures load instead.
        if(dirty)
        {
            dirty = false;


            if ( customEnabled ) {
                // loadCustom's return replaces customEnabled, so a custom image that fails to load
                // falls through to the built-in type below.
                customEnabled = assets.loadCustom (customPath,
                        prefs.getString("load_custom2", "-1"),
                        prefs.getInt("custom_orientation", Surface.ROTATION_0),
                        service);
            }

            if ( ! customEnabled ) {
                assets.loadType( prefs.getString("type", "1") );
            }
        }

        // Smooth Edges
        assets.setSmooth( prefs.getBoolean("smooth", true ));

        // Flakes are rebuilt and state set to Running only when the package name's hash equals
        // this constant. Otherwise state stays Setup.
        switch( service.getPackageName().hashCode()) {
            case -956347901:
                buildFlakes();
                state = EngineState.Running;
                break;
            default:
        }
    }

    /**
     * Rebuilds the camera, sprite batch, backdrop and flake array from the current settings and
     * screen size. The whole array is replaced, so every flake restarts at a random place.
     */
    public final void buildFlakes()
    {
        if ( ! "com.example.livewallpaper.snowfall".equals( service.getPackageName())) return;

        // Prepare the views ...
        Screen.setVirtualSize(800,480);

        if(viewport == null)
        {
            viewport = new Camera(Screen.getWidth(), Screen.getHeight());
        }


        // The camera is reused across rebuilds but is resized and centered on the screen every
        // time.
        viewport.viewportWidth = Screen.getWidth();
        viewport.viewportHeight = Screen.getHeight();

        viewport.position.set( Screen.getWidth() / 2, Screen.getHeight() / 2 , 0);
        viewport.update();

        // The previous batch is disposed before it is replaced, since each rebuild creates a new
        // one.
        if(renderer != null)
        {
            renderer.dispose();
        }
        renderer = new SpriteBatch();
        renderer.setProjectionMatrix(viewport.combined);


        touchPoint = new TouchPoint();

        Point ptGround = Screen.fitSize ( assets.background.getWidth(), assets.background.getHeight(), Screen.getWidth(), Screen.getHeight());
        // The backdrop is fitted to the screen and offset by half its size, so its center sits at
        // the screen center. For example, an 800x480 screen and a 1000x480 fit give x = 400 - 500
        // = -100 and y = 0.
        ground = new Backdrop( Screen.getWidth() / 2f - (float)ptGround.x/2, Screen.getHeight() / 2f - (float)ptGround.y/2, ptGround.x, ptGround.y );

        Random seed = new Random();
        // One velocity vector is reused across iterations, and each flake copies it through
        // velocity.set.
        Vector2 velocity = new Vector2();
        Texture   material;
        int index;
        float size=0, density=0, w=0, h=0;

        // The first 60 percent of the array are small dots. For example, flakeCount 300 gives 180
        // dots, and the other 120 each pick one of six kinds from index.
        int slowFlakes = (int) ( flakeCount * 0.6f );

        flakes = new Flake[flakeCount];

        for(int i=0; i< flakes.length; i++)
        {
            // Random x and y Coordinates
            float x = seed.nextFloat() * Screen.getWidth();
            float y = seed.nextFloat() * Screen.getHeight();
            // nextInt(6) returns 0 to 5, one value for each flake kind below. It is drawn for dots
            // too.
            index = Math.abs(seed.nextInt(6));
            float rotationSpeed;
            // Width used by the flakes that don't set their own
            w = 5;

            if ( i < slowFlakes ) {
                w = 3;
                h = 3;

                material = assets.dotFlake;
                density = 0.2f + ((seed.nextFloat()) * 0.5f);
                // Vertical speeds are negative, so flakes move toward lower y. Later kinds fall
                // faster, from 80 to 100 for dots up to 280 to 380 for the last kind.
                velocity.set(0, -(80f + ((seed.nextFloat()) * 20f)) );
                rotationSpeed = 5;

            } else if (index == 0) {

                w = 4;
                h = 6;
                rotationSpeed = 8;

                material = assets.smallFlake;
                density = 0.2f + ((seed.nextFloat()) * 0.5f);
                velocity.set(seed.nextInt(2) == 0 ? seed.nextFloat() * 30f : seed.nextFloat() * -30f,
                        -(160f + (seed.nextFloat() * 60f)) );

            } else if (index == 1) {
                w = 6;
                h = 8;
                rotationSpeed = 8;

                material = assets.mediumFlake;
                density = 0.2f + ((seed.nextFloat()) * 0.5f);
                velocity.set(0, -(160f + (seed.nextFloat() * 60f) ));

            } else if (index == 2) {
                w = 4;
                h = 6;
                rotationSpeed = 12;

                material = assets.narrowFlake;
                density = 0.2f + ((seed.nextFloat()) * 0.5f);
                velocity.set(0, -(200f + (seed.nextFloat() * 100f)) );
            } else if (index == 3){
                // This kind keeps the default width of 5 set before the branches.
                h = 6;
                rotationSpeed = 12;

                material = assets.fastFlake;
                density = 0.3f + ( seed.nextFloat() * 0.5f);
                velocity.set(seed.nextInt(2) == 0 ? seed.nextFloat() * 20f : -20f * seed.nextFloat(),
                        -(200f + (seed.nextFloat() * 100f)) );

            } else if (index == 4){

                // Size is drawn per flake. For example, 7 here becomes 10.5 wide with flakeSize
                // 1.5.
                size = 6f + ( ((seed.nextFloat()) *2f) ) ;
                w = size;
                h = size;

                rotationSpeed = 14;

                material = assets.largeFlake;
                density = 0.4f + ( ((seed.nextFloat()) *0.4f) ) ;
                velocity.set(seed.nextInt(2) == 0 ? seed.nextFloat() * 30f : seed.nextFloat() * -30f,
                        -(240f + (seed.nextFloat() * 100f) ));

            } else {

                size = 7f + ( ((seed.nextFloat()) *4f) ) ;
                w = size;
                h = size;

                rotationSpeed = 13;

                material = assets.hugeFlake;
                density = 0.8f + ( ((seed.nextFloat()) *0.2f) ) ;
                velocity.set(seed.nextInt(2) == 0 ? seed.nextFloat() * 40f + 10f : seed.nextFloat() * -40f - 10f,
                        -(280f + (seed.nextFloat() * 100f) ));

            }


            // Width and height are scaled by the size preference, and init is called only after
            // every other field is set.
            flakes[i] = new Flake(x, y, w * flakeSize, h * flakeSize);

            flakes[i].texture  = material;
            flakes[i].velocity.set(velocity);
            flakes[i].rotationSpeed = rotationSpeed;
            flakes[i].setColor(ColorPalette.color);
            flakes[i].density = density;
            flakes[i].init();

            // About one flake in three sways, over 10 to 110 units at a speed of 0.5 to 1.5.
            if (seed.nextInt(3) == 0 ) {
                float distance = 10 + ( seed.nextFloat() * 100f);
                float speed =  0.5f + (seed.nextFloat() * 1);
                flakes[i].setSway(true, distance, speed );
            }
        }




        // Scroll state is reset from the new backdrop width, so this call must follow the creation
        // of ground.
        touchHandler.initScroll(5);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        updateViewport();
    }

    @Override
    public void onSurfaceChangedSize(int width, int height) {

    }

    @Override
    public void onSurfaceDestroyed() {

    }

    @Override
    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    @Override
    public void resetIdle() {
        // Restarts the count that turns scrollEnabled off in onOffsetsChanged.
        idleOffsets=0;
    }

    @Override
    public void onTouchUp() {

    }

    /**
     * Receives gestures from the Stage created in onCreate. A touch down is passed to the flakes,
     * and horizontal scroll steps pan the backdrop within the bounds set by initScroll.
     */
    public class TouchHandler implements Stage.StageListener
    {
        public boolean scrolled = false;
        public int stepCount=5;
        public float maxScroll=0;
        public float startOffset=0;
        public float lastDelta=0;
        public float dragTravel=0;
        public float scrollRange=0;

        @Override
        public boolean onTouchDown(float x, float y, int pointer, int button) {
            // Touches before the scene exists are ignored, as flakes and viewport stay null until
            // buildFlakes.
            if ( state != EngineState.Running) return false;

            scrolled=false;
            dragTravel = 0;

            if ( touchEnabled) {
                // Screen coordinates are unprojected through the camera into world coordinates so
                // they match flake positions.
                viewport.unproject( touchPoint.set(x, y, 0));
                for (int i = 0; i < flakes.length; i++) {
                    flakes[i].touch(touchPoint.x, touchPoint.y);
                }
            }

            return false;
        }



        @Override
        public boolean onScroll(float x, float y, float dx, float dy) {
            if ( state != EngineState.Running) return false;

            if ( scrollEnabled) {

                // Drag panning applies only when the backdrop is not centered and scrolling is on.
                // Otherwise each scroll event re-centers it.
                if ( ! centered && scrolling) {
                    if ( dx != 0) {

                        // Each event moves a fixed 6 units whatever the size of dx, so pan speed
                        // follows the event rate.
                        if ( dx > 0) { lastDelta = 6; }
                        else         { lastDelta = -6;}

                        // dragTravel sums steps within one touch and is reset on touch down.
                        // Reversing direction zeroes it, and movement stops once it passes
                        // scrollRange either way.
                        dragTravel+=lastDelta;

                        // Example: with scrollRange 50, a rightward drag moves on steps 6 through
                        // 48 and stops at the ninth, 54, so one touch pans at most 48 units.
                        if ( lastDelta < 0) {
                            if ( dragTravel > 0 ) dragTravel = 0;
                            else if ( dragTravel >= -scrollRange ){
                                startOffset += lastDelta;
                            }
                        } else if ( lastDelta > 0 ){
                            if ( dragTravel < 0 )  dragTravel = 0;
                            else if ( dragTravel <= scrollRange ){
                                startOffset += lastDelta;
                            }
                        }

                        // The offset is clamped between screen width minus backdrop width and 0.
                        // For example, widths of 800 and 1000 allow -200 to 0.
                        if ( startOffset >= 0 ) {
                            startOffset = 0;
                        } else if ( startOffset <= Screen.getWidth() - maxScroll ) {
                            startOffset = Screen.getWidth() - maxScroll ;
                        }

                        ground.position.x = startOffset;
                    }

                } else {
                    startOffset = (Screen.getWidth() - maxScroll ) /2;
                    ground.position.x = startOffset;
                }
            }

            return false;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public boolean onSingleTap(float x, float y) {
            return false;
        }

        @Override
        public boolean onLongPress(float x, float y, int pointer) {
            scrolled=true;
            return false;
        }

        @Override
        public boolean onShowPress(float x, float y) {
            return false;
        }

        @Override
        public boolean onUp(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean onDoubleTap(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean onFling(Vector2 pointer1, Vector2 pointer2, Vector2 velocity, Vector2 angle) {
            return false;
        }

        /**
         * Centers the backdrop and splits its overhang into stepCount - 1 parts. For example, a
         * screen of 800 and a backdrop of 1000 give startOffset -100 and scrollRange 200 / 4 = 50.
         * The parameter shadows the field of the same name and must exceed 1.
         */
        public void initScroll( int stepCount) {

            maxScroll = ground.width;
            startOffset = (Screen.getWidth() - maxScroll ) /2;
            scrollRange = Math.abs( (Screen.getWidth() - maxScroll ) / (stepCount -1) ) ;

        }
    }

    /**
     * Setup waits for applySettings to build the scene. Running draws and accepts input.
     */
    public enum EngineState {
        Setup,
        Running
    }
}
