/*
 * Plays a looping video as the live wallpaper. Each engine the system requests builds an ExoPlayer
 * whenever it becomes visible. It picks the clip by looking up the raw resource named by the
 * "image_list_preference_background" preference. It releases the player when it is hidden or
 * destroyed, so no player is held while the wallpaper is off screen. Video is drawn through a
 * VideoSurfaceHolder over the engine's surface, and touches go to a gesture detector that only
 * consumes double taps.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SurfaceHolder

import androidx.preference.PreferenceManager

import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util

class VideoWallpaperService : WallpaperService() {

    private val TAG = "VideoWallpaperService"
    /**
     * This field belongs to the service, not the engine, so each engine's onCreate replaces it and
     * every engine feeds touches to the detector created last.
     */
    internal lateinit var mGestureDetector: GestureDetector

    override fun onCreateEngine(): Engine {
        return VideoWallpaperServiceEngine()
    }

    internal inner class VideoWallpaperServiceEngine : WallpaperService.Engine() {
        // Each engine has its own player, so a preview and the set wallpaper don't release each other's.
        internal var exoPlayer: SimpleExoPlayer? = null

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            // Requests the push-buffer surface type before any player attaches to the surface.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)


            // enable touch events for the wallpaper engine
            setTouchEventsEnabled(true)

            // add the gesture detector
            mGestureDetector = GestureDetector(applicationContext, object : GestureDetector.SimpleOnGestureListener() {
                // detect double-tap events
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    // consume the double-tap
                    return true
                }
            })
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        /**
         * Runs on every change to visible, and any existing player is released first, so each
         * engine holds at most one player.
         */
        private fun prepareVideo() {
            try {
                if (exoPlayer != null) {
                    stopPlayer()
                }

                exoPlayer = ExoPlayerFactory.newSimpleInstance(applicationContext, DefaultTrackSelector())
                var sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                // The default name "background_1" is used when the preference is unset, and
                // getIdentifier returns 0 when no raw resource has that name.
                var resId = resources.getIdentifier(sharedPreferences.getString("image_list_preference_background", "background_1"), "raw", packageName)

                val dataSourceFactory = DefaultDataSourceFactory(applicationContext, Util.getUserAgent(applicationContext, "VideoWallpaper"))
                val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(RawResourceDataSource.buildRawResourceUri(resId))

                // REPEAT_MODE_ALL loops the clip, and playWhenReady starts playback as soon as
                // enough is buffered.
                exoPlayer!!.apply {
                    repeatMode = Player.REPEAT_MODE_ALL
                    setVideoSurfaceHolder(VideoSurfaceHolder(this@VideoWallpaperServiceEngine.surfaceHolder))
                    prepare(videoSource)
                    playWhenReady = true
                }
            } catch (e: Exception) {
                // Any setup failure is only logged with a fixed message; the exception's details
                // are not written.
                Log.e(TAG, "error")
            }

        }

        /**
         * The base handler runs first, then the detector sees the same event.
         */
        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            // pass the events to the gesture detector
            mGestureDetector.onTouchEvent(event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            Log.d(TAG, "onVisibilityChanged: $visible")
            if (visible) {
                prepareVideo()
            } else {
                stopPlayer()
                Log.d(TAG, "Media player stopped...")
            }
        }

        /**
         * The player is stopped only if it is playing but is always released. Setting it to null
         * makes the next prepareVideo build a new player and makes repeated calls do nothing.
         */
        private fun stopPlayer() {
            if (exoPlayer != null) {
                if (exoPlayer!!.playWhenReady) {
                    Log.d(TAG, "Player stopping")
                    exoPlayer!!.playWhenReady = false
                    exoPlayer!!.stop()
                }
                exoPlayer!!.release()
                exoPlayer = null
            }
        }

        /**
         * Releases the player even if the engine was never hidden before being destroyed.
         */
        override fun onDestroy() {
            super.onDestroy()
            Log.d(TAG, "onDestroy")
            stopPlayer()
        }
    }
}
