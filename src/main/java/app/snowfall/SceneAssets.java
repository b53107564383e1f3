/*
 * Holds the textures the scene draws: load makes the seven flake textures, loadType or loadCustom
 * replaces background, and setSmooth gives all eight one filter. setSmooth walks background along
 * with the flakes, so a background must be loaded before it is called.
 */
package app.snowfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import display.Screen;
import render.Texture;

/**
 * The scene's textures: the seven flakes, and the background from the scene type or the user's image.
 */
public class SceneAssets
{
    public Texture background, dotFlake, smallFlake, mediumFlake, narrowFlake, fastFlake, largeFlake, hugeFlake;

    public void load() {
        dotFlake = new Texture("dot.png");
        smallFlake = new Texture("small.png");
        mediumFlake = new Texture("medium.png");
        narrowFlake = new Texture("narrow.png");
        fastFlake = new Texture("fast.png");
        largeFlake = new Texture("large.png");
        hugeFlake = new Texture("huge.png");
    }

    /**
     * The built-in background of scene type "1" or "2".
     */
    public void loadType(String type) {
        background = new Texture("scene" + type + ".png");
    }

    /**
     * path was chosen at display rotation orientation, path2 for the other orientation; the one for the
     * current rotation becomes the background. False when it is "-1" or can't be read.
     */
    public boolean loadCustom(String path, String path2, int orientation, Context context) {
        // The difference is even when both rotations are landscape or both are portrait: rotation
        // 3 with orientation 1 picks path, while rotation 0 with orientation 1 gives -1 % 2 = -1
        // and picks path2.
        String chosen = (Screen.rotation - orientation) % 2 == 0 ? path : path2;
        // On every false return, background is left as it was.
        if (chosen.equals("-1")) return false;

        // Try-with-resources closes the stream; a missing file surfaces as an IOException and a
        // revoked URI permission as a SecurityException, and both give false.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(chosen))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it can't decode.
            if (bitmap == null) return false;
            background = new Texture(bitmap);
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    public void setSmooth(boolean smooth) {
        Texture.Filter filter = smooth ? Texture.Filter.Linear : Texture.Filter.Nearest;
        for (Texture texture : new Texture[] { background, dotFlake, smallFlake, mediumFlake, narrowFlake, fastFlake, largeFlake, hugeFlake }) {
            texture.filter = filter;
        }
    }
}
