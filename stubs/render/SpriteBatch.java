// Stand-in for the outside framework's sprite batch: draws nothing, but counts the sprites it is given.
package render;

public class SpriteBatch
{
    /** Sprites drawn since the batch was made. */
    public int drawn = 0;

    public void begin() {
    }

    public void end() {
    }

    public void enableBlending() {
    }

    public void disableBlending() {
    }

    public void setColor(float r, float g, float b, float a) {
    }

    public void setProjectionMatrix(float[] projection) {
    }

    public void dispose() {
    }

    public void draw(Texture texture, float x, float y, float width, float height, float rotation) {
        drawn++;
    }
}
