package android.app.wallpaper;

/**
 * For the host alone: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class in its
 * method signatures, and SDK 35 lacks it, so WallpaperManager can't load without this empty one.
 */
public final class WallpaperDescription {
}
