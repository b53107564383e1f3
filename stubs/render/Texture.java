// Stand-in for the outside framework's GPU texture: a Bitmap decoded for real, its size and filter; no GPU.
package render;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class Texture
{
    public enum Filter { Nearest, Linear }

    /** The app's bundled assets, handed over once by the start. */
    public static AssetManager assets;

    public final Bitmap bitmap;
    public Filter filter = Filter.Linear;

    public Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Decodes a bundled asset by name.
     */
    public Texture(String asset) {
        this(decode(asset));
    }

    private static Bitmap decode(String asset) {
        try (InputStream in = assets.open(asset)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
