// Stand-in for the outside framework's GL engine base: the lifecycle a wallpaper engine implements.
package engine;

public abstract class GlEngineBase
{
    public abstract void onCreate();

    public abstract void onDrawFrame();

    public abstract void onSurfaceChanged(int width, int height);

    public abstract void onSurfaceChangedSize(int width, int height);

    public abstract void onSurfaceDestroyed();
}
