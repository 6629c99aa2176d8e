package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its methods, so on SDK 35
 * WallpaperManager, and with it every wallpaper engine the system binds, fails to load without it.
 */
public final class WallpaperDescription {
}
