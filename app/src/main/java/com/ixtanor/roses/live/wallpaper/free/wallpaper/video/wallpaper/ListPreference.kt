package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.content.Context
import android.util.AttributeSet

/**
 * The androidx ListPreference with a preview image for each entry, read from the entryIcons
 * attribute of the preference XML. Each icon reads as the path of its file, res/drawable/NAME.jpg.
 */
class ListPreference(context: Context, attrs: AttributeSet) : androidx.preference.ListPreference(context, attrs) {
    val entryIcons: Array<CharSequence>?

    init {
        val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.entryIcons))
        entryIcons = typedArray.getTextArray(0)
        typedArray.recycle()
    }
}
