/*
 * Checks that the engine of VideoWallpaperService plays the chosen background video only while
 * visible and releases its player otherwise. The service is bound through IWallpaperService as the
 * system binds it, once as the set wallpaper and once as a preview. The connection collects the
 * engine wrappers it is handed, and reflection on each wrapper's mEngine reaches the app's engine.
 * Visibility is then driven directly, and a null exoPlayer marks a released player.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.os.Binder
import android.service.wallpaper.IWallpaperConnection
import android.service.wallpaper.IWallpaperEngine
import android.service.wallpaper.IWallpaperService
import android.service.wallpaper.WallpaperService
import android.view.Display
import android.view.WindowManager
import androidx.preference.PreferenceManager
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoWallpaperServiceTest {
    /**
     * Engines in attach order: index 0 is the set wallpaper, 1 the preview.
     */
    private val attached = ArrayList<IWallpaperEngine>()

    private val connection = object : IWallpaperConnection.Stub() {
        override fun attachEngine(engine: IWallpaperEngine, displayId: Int) {
            attached.add(engine)
        }
        override fun engineShown(engine: IWallpaperEngine) {}
        // Returns no wallpaper file.
        override fun setWallpaper(name: String?) = null
        override fun onWallpaperColorsChanged(colors: WallpaperColors?, displayId: Int) {}
        override fun onLocalWallpaperColorsChanged(area: RectF?, colors: WallpaperColors?, displayId: Int) {}
    }

    @Test
    fun visibleEnginePlaysChosenBackgroundInLoopAndReleasesPlayer() {
        // commit writes synchronously, so the engines read background_2.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("image_list_preference_background", "background_2").commit()
        val service = Robolectric.setupService(VideoWallpaperService::class.java)
        // The set wallpaper and a preview of it, each bound as the system binds them
        for (preview in listOf(false, true)) {
            // The arguments give the preview flag, a requested size of 320×470, empty padding, the
            // default display and the system wallpaper flag.
            IWallpaperService.Stub.asInterface(service.onBind(Intent(WallpaperService.SERVICE_INTERFACE)))
                .attach(connection, Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 320, 470, Rect(),
                    Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null)
        }
        // Runs the attach work that the binder call posted, which creates the engines and fills
        // attached.
        idle()
        // Robolectric's display never reports a committed "on" state, so the visibility that the
        // system would report is handed to the bound engines directly.
        val (engine, preview) = attached.map {
            it.javaClass.getDeclaredField("mEngine").apply { isAccessible = true }
                .get(it) as VideoWallpaperService.VideoWallpaperServiceEngine
        }

        engine.onVisibilityChanged(true)
        val player = engine.exoPlayer!!
        // The player was given the raw resource of the stored choice.
        assertEquals(RawResourceDataSource.buildRawResourceUri(R.raw.background_2),
            player.currentMediaItem!!.playbackProperties!!.uri)
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        assertTrue(player.playWhenReady)
        // The preview gets its own player and releases it when hidden, leaving the set wallpaper's
        // player in place.
        preview.onVisibilityChanged(true)
        preview.onVisibilityChanged(false)
        assertNull(preview.exoPlayer)
        assertSame(player, engine.exoPlayer)
        engine.onVisibilityChanged(false)
        // Hiding releases the player.
        assertNull(engine.exoPlayer)

        engine.onVisibilityChanged(true)
        // Destroying a visible engine through the system's interface, then running the looper,
        // also releases its player.
        attached[0].destroy()
        idle()
        assertNull(engine.exoPlayer)
    }
}
