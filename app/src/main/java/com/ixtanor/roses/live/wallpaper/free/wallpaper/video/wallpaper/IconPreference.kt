/*
 * A preference row that uses its own layout with two optional image views, one on each side of the
 * usual content. setIcons stores both drawables and calls notifyChanged, which makes the
 * preference list rebind the row. onBindViewHolder then either puts each drawable into its image
 * view or hides that view when the drawable is null.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

class IconPreference: Preference {

    private var leftDrawable: Drawable? = null
    private var rightDrawable: Drawable? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        layoutResource = R.layout.preference_icon
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutResource = R.layout.preference_icon
    }

    constructor(context: Context) : super(context) {
        layoutResource = R.layout.preference_icon
    }

    /**
     * Each side is handled on its own: a null drawable sets its view to GONE, so that side takes
     * no space in the row. The holder is dereferenced with !!, so a null holder throws.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)

        val leftImageView = holder!!.findViewById(R.id.imgv_icon_preference_left_drawable) as ImageView
        leftDrawable?.let {
            leftImageView.setImageDrawable(it)
        } ?: run {
            leftImageView.visibility = View.GONE
        }

        val rightImageView = holder.findViewById(R.id.imgv_icon_preference_right_drawable) as ImageView
        rightDrawable?.let {
            rightImageView.setImageDrawable(it)
        } ?: run {
            rightImageView.visibility = View.GONE
        }
    }

    /**
     * The first argument fills the right-hand view and the second the left-hand one; notifyChanged
     * triggers the rebind that applies them.
     */
    fun setIcons(icon: Drawable?, markerAd: Drawable?) {
        this.rightDrawable = icon
        this.leftDrawable = markerAd
        notifyChanged()
    }

}
