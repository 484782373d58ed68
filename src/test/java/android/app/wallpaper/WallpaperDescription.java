package android.app.wallpaper;

/**
 * Test-host shim: Robolectric 4.18's WallpaperManager shadow names this API 36 class, which the
 * SDK 35 android-all lacks, so WallpaperManager could not load under the host. Empty on purpose.
 */
public final class WallpaperDescription {
}
