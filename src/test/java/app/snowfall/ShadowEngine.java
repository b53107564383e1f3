/*
 * Robolectric shadow that answers isPreview from a static flag; tests set it before host.onCreate,
 * and since it outlives each test, setup resets it.
 */
package app.snowfall;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's answer to isPreview(): Robolectric never attaches the engine, so the real call throws.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine
{
    static boolean preview;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }
}
