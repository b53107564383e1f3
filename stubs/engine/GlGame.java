// Stand-in for the outside framework's game globals: input, frame timing, and a GL10 that draws nothing.
package engine;

import android.os.SystemClock;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GlGame
{
    public static final Input input = new Input();
    public static final Graphics graphics = new Graphics();
    // The GPU is not rebuilt: every GL call is accepted and does nothing.
    public static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

    public static class Graphics
    {
        private long lastFrame = 0;

        /**
         * Seconds since the previous call, which the engine makes once a frame; 0 at the first.
         */
        public float getDeltaTime() {
            long now = SystemClock.elapsedRealtimeNanos();
            float delta = lastFrame == 0 ? 0 : (now - lastFrame) / 1e9f;
            lastFrame = now;
            return delta;
        }

        /**
         * Frames stop; the next one starts the count again rather than taking the pause as its step.
         */
        public void pause() {
            lastFrame = 0;
        }
    }
}
