/*
 * Moves and draws one falling sprite. Each update turns it, moves an unswayed horizontal base,
 * baseX, by velocity and tilt, and moves y by velocity. It then sets position.x from baseX plus an
 * optional sine sway and wraps the flake around Screen's virtual size. init must come after
 * placement, as it copies position.x into baseX. A change to position.x alone is lost at the next
 * update, so touch and the wrap shift baseX as well.
 */
package app.snowfall;

import android.graphics.Color;

import display.Screen;
import math.Vector2;
import render.SpriteBatch;
import render.Texture;

/**
 * One flake: falls by its velocity, turns, may sway, drifts with tilt and wraps around the screen.
 */
public class Flake
{
    /** Sideways speed, in units per second, for each m/s2 of tilt at full density. */
    public static final float TILT_SPEED = 10f;
    /** Flakes closer than this to a touch are pushed out to this distance. */
    public static final float TOUCH_RADIUS = 60f;

    public Texture texture;
    public final Vector2 position = new Vector2();
    public final Vector2 velocity = new Vector2();
    public float width, height;
    public float rotationSpeed;
    public float density;
    public float angle;
    public int color = Color.WHITE;

    private float baseX, tilt;
    private boolean sway;
    private float swayDistance, swaySpeed, swayTime;

    public Flake(float x, float y, float w, float h)
    {
        position.set(x, y);
        width = w;
        height = h;
    }

    public void setColor(int argb) {
        color = argb;
    }

    public void init() {
        baseX = position.x;
        angle = (float) (Math.random() * 360);
    }

    public void setSway(boolean sway, float distance, float speed) {
        this.sway = sway;
        swayDistance = distance;
        swaySpeed = speed;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public void update(float seconds) {
        // Java's % keeps the sign, so a negative rotationSpeed gives angles between -360 and 0.
        angle = (angle + rotationSpeed * seconds) % 360;
        // A positive tilt lowers the left side, so the flakes drift left; near (dense) ones more.
        baseX += (velocity.x - tilt * density * TILT_SPEED) * seconds;
        position.y += velocity.y * seconds;
        swayTime += swaySpeed * seconds;
        // sin spans -1 to 1, so the flake swings half of swayDistance to each side: a distance of
        // 20 gives baseX ±10.
        position.x = sway ? baseX + (float) Math.sin(swayTime) * swayDistance / 2 : baseX;

        // Only the bottom wraps: once the flake's top is below 0, it moves up by the screen height
        // plus its own height.
        if (position.y + height < 0) {
            position.y += Screen.getHeight() + height;
        }
        float across = Screen.getWidth() + width;
        // A flake leaving either side reappears at the other, moved by the screen width plus its
        // own: on an 800 wide screen, a 10 wide flake at x = -11 lands at 799.
        float shift = position.x + width < 0 ? across : position.x > Screen.getWidth() ? -across : 0;
        baseX += shift;
        position.x += shift;
    }

    public void touch(float x, float y) {
        float dx = position.x + width / 2 - x, dy = position.y + height / 2 - y;
        float distance = (float) Math.hypot(dx, dy);
        if (distance == 0 || distance >= TOUCH_RADIUS) return;

        // push scales the offset so the centre ends TOUCH_RADIUS away: at distance 20, push is 2
        // and the offset triples to 60.
        float push = (TOUCH_RADIUS - distance) / distance;
        baseX += dx * push;
        position.x += dx * push;
        position.y += dy * push;
    }

    public void draw(SpriteBatch batch) {
        batch.setColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, density);
        batch.draw(texture, position.x, position.y, width, height, angle);
    }
}
