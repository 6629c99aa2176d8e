/*
 * Drives the app the way a person at a device would and reports each resulting screen as text and
 * a PNG. Every step ends in show, which first handles the start requests the activities made,
 * starting those inside the app and printing the rest, and then settles the main looper. That
 * keeps activities as the live stack that windows, tap and "back" rely on. App data is copied in
 * from dataDir before the first start and out again after the last step, so a session carries over
 * only when run reaches its end.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command's host, not a test: it does what Android does for the app here and no more. It
 * starts MainActivity, runs the main looper, starts the app's own activities that the app asks for,
 * keeps the app's data in target/host-data between starts, and takes the steps given in host.steps
 * (separated by |): the text of something to tap, "back", or "settings", which opens the settings as
 * the wallpaper picker does. After each step it prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    /**
     * Relative to the run's working directory; it is copied into app.dataDir before the first
     * start and refreshed from it after the last step.
     */
    private val dataDir = File("target/host-data")
    /**
     * Activities in the order they were started; the last one is the screen. Finished ones are
     * dropped in show once the looper has run.
     */
    private val activities = ArrayList<Activity>()
    /**
     * Toast count already reported, so show prints a toast only when one appeared during the
     * latest step.
     */
    private var toasts = 0

    @Test
    fun run() {
        // Restores the previous session's files before MainActivity starts, so the app reads them
        // on its first start.
        if (dataDir.exists()) dataDir.copyRecursively(app.dataDir, overwrite = true)
        start(Intent(app, MainActivity::class.java))
        show(0, "start")
        // An empty property yields one blank entry, which the filter drops, so with no steps only
        // the start screen is shown. For example, "Set wallpaper|back" gives two steps, printed as
        // Step 1 and Step 2.
        System.getProperty("host.steps", "").split('|').filter { it.isNotBlank() }.forEachIndexed { i, step ->
            when (step) {
                "back" -> activities.last().onBackPressed()
                "settings" -> start(Intent(app, VideoWallpaperSettingsActivity::class.java))
                else -> tap(step)
            }
            // Index 0 is taken by the start screen, so steps count from 1.
            show(i + 1, step)
        }
        // Reached only when every step returns normally; if a step throws, dataDir keeps the
        // previous session's files.
        app.dataDir.copyRecursively(dataDir, overwrite = true)
    }

    private fun start(intent: Intent) {
        // The class comes from the intent's component, so the intent must name one or the !!
        // throws; show passes only intents whose component is in the app's package.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup takes the activity through create, start, postCreate, resume and visible before it
        // is recorded.
        activities.add(Robolectric.buildActivity(activityClass, intent).setup().get())
    }

    /** Runs the main looper for a while, as the device would between a person's steps. */
    private fun runLooper() {
        // 30 rounds of 50 ms give background threads about 1.5 s to post their results, and each
        // idle runs what they posted.
        repeat(30) {
            idle()
            Thread.sleep(50)
        }
        // Runs whatever was posted during the last sleep.
        idle()
    }

    /**
     * The top unfinished activity's window comes first, then every dialog still showing, so later
     * entries lie on top. tap searches them in reverse, and screenshot draws them in this order.
     */
    private fun windows(): List<View> =
        activities.filter { !it.isFinishing }.takeLast(1).map { it.window.decorView } +
            ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }

    private fun tap(text: String) {
        // The topmost window with a visible match wins, so a dialog's button is chosen over a view
        // behind the dialog that has the same text or content description.
        val target = windows().reversed().firstNotNullOfOrNull { window ->
            ArrayList<View>().also { window.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
                .firstOrNull { it.isShown }
        } ?: return println("Nothing on the screen reads \"$text\"")
        // Walks up from the matched view to the first view that can take the tap.
        var view: View = target
        while (true) {
            val parent = view.parent
            // A row of a list or dialog is clicked as an item, so the AdapterView's item listener
            // runs rather than the row's own click.
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(view)
                parent.performItemClick(view, position, parent.getItemIdAtPosition(position))
                return
            }
            // Only the window's root has a parent that is not a View, so the loop always ends; an
            // unclickable hierarchy ends with a click on the root.
            if (view.isClickable || parent !is View) {
                view.performClick()
                return
            }
            view = parent
        }
    }

    private fun show(index: Int, step: String) {
        // Lets the step's effects settle before the start requests are gathered.
        runLooper()
        // Iterates over a copy because start adds to activities inside the loop.
        for (activity in activities.toList()) {
            var intent = shadowOf(activity).nextStartedActivity
            while (intent != null) {
                // Activities of this app are started here; any other request, such as a web link
                // or the wallpaper chooser, is only printed with its action, data and extras.
                if (intent.component?.packageName == app.packageName) start(intent)
                else println("The app asks the system to open: ${intent.action} ${intent.dataString ?: ""} ${intent.extras?.keySet()?.associateWith { intent!!.extras!!.get(it) } ?: ""}")
                intent = shadowOf(activity).nextStartedActivity
            }
        }
        // Lets the activities started above run their own posted work before the screen is read.
        runLooper()
        // Done after both looper runs, so an activity that finished during this step, for example
        // after "back", leaves the stack before the screen is chosen.
        activities.removeAll { it.isFinishing }
        println("== Step $index: $step")
        if (ShadowToast.shownToastCount() > toasts) println("Toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
        if (activities.isEmpty()) return println("The app has closed")
        println("Screen of ${activities.last().javaClass.simpleName}:")
        val windows = windows()
        windows.forEach { describe(it, 1) }
        // windows is not empty here: finishing activities were removed, so the last activity
        // supplies at least one window.
        screenshot(windows, File("target/screen-$index.png"))
    }

    private fun describe(view: View, depth: Int) {
        // A hidden view hides its whole subtree.
        if (!view.isShown) return
        val label = when {
            view is TextView && view.text.isNotEmpty() -> "${view.javaClass.simpleName.removePrefix("AppCompat")}: ${view.text}"
            view is ImageView && view.contentDescription != null -> "${view.javaClass.simpleName.removePrefix("AppCompat")}: ${view.contentDescription}"
            else -> null
        }
        if (label != null) println("  ".repeat(depth) + label)
        // Children of an unlabeled container stay at its depth, so layout-only groups add no
        // indentation and only labeled views indent what lies inside them.
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), if (label == null) depth else depth + 1)
    }

    private fun screenshot(windows: List<View>, file: File) {
        // The activity's window sets the canvas size, and smaller windows are centered on it. For
        // example, a 400 px wide dialog on a 480 px screen is shifted by 40 px.
        val screen = windows.first()
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (window in windows) {
            canvas.save()
            canvas.translate((screen.width - window.width) / 2f, (screen.height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        // PNG is lossless, so the quality value has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.path}")
    }
}
