/*
 * Holds the background's rectangle and draws one texture stretched over it with no rotation;
 * update does nothing, so the backdrop moves only when other code writes to position.
 */
package app.snowfall;

import math.Vector2;
import render.SpriteBatch;
import render.Texture;

/**
 * The background rectangle; scrolling and launcher offsets move its position.
 */
public class Backdrop
{
    public final Vector2 position = new Vector2();
    public float width, height;

    public Backdrop(float x, float y, float w, float h)
    {
        position.set(x, y);
        width = w;
        height = h;
    }

    /**
     * Nothing moves the backdrop by itself; its position is set from outside.
     */
    public void update() {
    }

    public void draw(SpriteBatch batch, Texture texture) {
        batch.draw(texture, position.x, position.y, width, height, 0);
    }
}
