// Stand-in for the outside framework's engine callbacks: the launcher's wallpaper offsets.
package engine;

public interface EngineCallbacks
{
    void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset);
}
