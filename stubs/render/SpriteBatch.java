// Stand-in for the outside framework's sprite batch: draws nothing, but counts the sprites and keeps the colour.
package render;

public class SpriteBatch
{
    /** Sprites drawn since the batch was made. */
    public int drawn = 0;
    public final float[] color = { 1, 1, 1, 1 };

    public void begin() {
    }

    public void end() {
    }

    public void enableBlending() {
    }

    public void disableBlending() {
    }

    public void setColor(float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    public void setProjectionMatrix(float[] projection) {
    }

    public void dispose() {
    }

    public void draw(Texture texture, float x, float y, float width, float height, float rotation) {
        drawn++;
    }
}
