package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoConsts
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoItem
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoLogic
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo.CrossPromoSet
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.Closeable

// What the tests share: the host's part (running the main looper) and the state that a job starts from.

internal val app: Context get() = RuntimeEnvironment.getApplication()

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

internal val noRefresh = object : CrossPromoLogic.OnCrossPromoRefreshedListener {
    override fun onCrossPromoRefreshed() {}
}

/** A set downloaded just now, its items the same in each list, each with a url of its own. */
internal fun promoSet(vararg titles: String) = CrossPromoSet(CrossPromoConsts.appId).apply {
    launcher = titles.map { CrossPromoItem(null, R.drawable.ic_hourglass, it, "https://example.com/$it") }
    settings = launcher
    wall = launcher
}

/** Saves the set as set.data through the app's own logic, as a download does. */
internal fun saveSet(set: CrossPromoSet) {
    CrossPromoLogic.getInstance()!!.apply {
        initialize(CrossPromoConsts.appId, app, noRefresh)
        saveCrossPromoSet(set)
    }
}

/** Starts the app with a consent choice already made, so that it goes on to the launcher. */
internal fun launch(status: ConsentStatus = ConsentStatus.NON_PERSONALIZED): ActivityController<MainActivity> {
    ConsentInformation.getInstance(app).consentStatus = status
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle()
    return controller
}

internal fun startLauncher(status: ConsentStatus = ConsentStatus.NON_PERSONALIZED): AppCompatActivity = launch(status).get()

internal fun launcherFragment(activity: AppCompatActivity) =
    (activity.supportFragmentManager.fragments[0] as NavHostFragment).childFragmentManager.fragments[0] as LauncherFragment

internal fun View.showsText(text: String) =
    ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

/** The cross-promo stand-in server of stubs/, on a free port of this machine. */
internal class StubServer : Closeable {
    private val process = ProcessBuilder("python3", "-u", "-m", "http.server", "0", "--bind", "127.0.0.1",
        "--directory", "../stubs/server").redirectErrorStream(true).start()
    val port = Regex("port (\\d+)").find(process.inputStream.bufferedReader().readLine())!!.groupValues[1].toInt()

    /** "STOP" holds the server's answers until "CONT". */
    fun signal(name: String) = ProcessBuilder("kill", "-$name", "${process.pid()}").start().waitFor()

    override fun close() = process.destroy()
}
