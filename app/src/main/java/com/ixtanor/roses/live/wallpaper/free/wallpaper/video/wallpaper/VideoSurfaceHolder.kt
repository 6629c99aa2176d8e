/*
 * Wraps the wallpaper engine's SurfaceHolder so it can be handed to the video player, and forwards
 * every overridden call except setKeepScreenOn to the wrapped holder. Callbacks registered through
 * it land on the real holder, so the player learns about surface creation and destruction from the
 * wallpaper's own surface.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.graphics.Canvas
import android.graphics.Rect
import android.view.Surface
import android.view.SurfaceHolder

class VideoSurfaceHolder(private val surfaceHolder: SurfaceHolder) : SurfaceHolder {

    // Keep-screen-on requests are ignored for the wallpaper surface.
    override fun setKeepScreenOn(screenOn: Boolean) {
    }

    override fun addCallback(callback: SurfaceHolder.Callback) {
        surfaceHolder.addCallback(callback)
    }

    override fun getSurface(): Surface = surfaceHolder.surface

    override fun getSurfaceFrame(): Rect = surfaceHolder.surfaceFrame

    override fun isCreating(): Boolean = surfaceHolder.isCreating()

    /**
     * Both lock and unlock go to the same wrapped holder, so post a canvas from either lockCanvas
     * through unlockCanvasAndPost here.
     */
    override fun lockCanvas(): Canvas = surfaceHolder.lockCanvas()

    override fun lockCanvas(dirty: Rect): Canvas = surfaceHolder.lockCanvas(dirty)

    override fun removeCallback(callback: SurfaceHolder.Callback)  = surfaceHolder.removeCallback(callback)

    override fun setFixedSize(width: Int, height: Int) = surfaceHolder.setFixedSize(width, height)

    override fun setFormat(format: Int) = surfaceHolder.setFormat(format)

    override fun setSizeFromLayout() = surfaceHolder.setSizeFromLayout()

    override fun setType(type: Int) = surfaceHolder.setType(type)

    override fun unlockCanvasAndPost(canvas: Canvas) = surfaceHolder.unlockCanvasAndPost(canvas)
}
