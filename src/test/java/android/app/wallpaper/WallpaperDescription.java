package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this API 36 class in a method signature, and the
 * SDK 35 android-all jar lacks it: without it WallpaperManager cannot load in tests.
 */
public final class WallpaperDescription {
}
