package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The app's start: hosts the navigation graph that leads from ConsentFragment to LauncherFragment.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
