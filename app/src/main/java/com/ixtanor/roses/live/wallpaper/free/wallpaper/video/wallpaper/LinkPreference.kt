/*
 * Provides a settings row that shows an icon and a label and opens its url with an ACTION_VIEW
 * intent when tapped. When inflated from XML, url, label and icon come from attributes in a custom
 * namespace. When built in code, they come from the setters. Both paths use the preference_link
 * layout. On binding, a positive icon resource id is drawn directly; otherwise iconUrl is loaded
 * with Glide, which caches on disk and shows an hourglass placeholder.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class LinkPreference : Preference
{
    companion object
    {
        // Namespace of the custom attributes read in setValuesFromXml; preference XML must declare
        // the same namespace, or every attribute falls back to its default.
        private const val INFINZMEDIA = "http://infinzmedia.pl"
    }

    // <editor-fold "Fields">
    private var mIconView: ImageView? = null
    private var mDescriptionText: TextView? = null
    // </editor-fold>

    // <editor-fold "Properties">
    private var url: String = ""
    private var label: String = ""
    private var iconUrl: String? = null
    // Zero means no icon resource, which sends onBindViewHolder to the Glide path.
    private var iconId: Int = 0
    // </editor-fold>

    // <editor-fold "Constructors">
    constructor(context: Context) : super(context)
    {
        // This constructor parses no attributes, so url, label and icon must be supplied through
        // the setters.
        layoutResource = R.layout.preference_link
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        initPreference(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    {
        initPreference(attrs)
    }
    // </editor-fold>

    // <editor-fold "Setters">
    fun setIconId(iconId: Int)
    {
        // The setters only store values; onBindViewHolder reads the fields, so changes show at the
        // next bind.
        this.iconId = iconId
    }

    fun setIconUrl(iconUrl: String)
    {
        this.iconUrl = iconUrl
    }

    fun setUrl(url: String)
    {
        this.url = url
    }

    fun setLabel(label: String)
    {
        this.label = label
    }
    // </editor-fold>

    // <editor-fold "Private Functions">
    private fun initPreference(attrs: AttributeSet)
    {
        layoutResource = R.layout.preference_link

        setValuesFromXml(attrs)
    }

    private fun setValuesFromXml(attrs: AttributeSet)
    {
        // A missing url or label becomes an empty string, and a missing icon becomes 0; for
        // example, a row declaring only a label has no tap action and takes its icon from iconUrl.
        url = getAttributeStringValue(attrs, INFINZMEDIA, "url", "")
        label = getAttributeStringValue(attrs, INFINZMEDIA, "label", "")
        iconId = attrs.getAttributeResourceValue(INFINZMEDIA, "icon", 0)
    }

    private fun getAttributeStringValue(attrs: AttributeSet, namespace: String, name: String, defaultValue:
    String):
        String
    {
        return attrs.getAttributeValue(namespace, name) ?: defaultValue
    }
    // </editor-fold>

    override fun onBindViewHolder(holder: PreferenceViewHolder?)
    {
        super.onBindViewHolder(holder)

        // The listener is set again on every bind and reads url at tap time, so a row whose url is
        // empty ignores taps.
        holder?.itemView?.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View)
            {
                if (!url.isNullOrEmpty())
                {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(intent)
                }
            }
        })

        mDescriptionText = holder?.findViewById(R.id.preference_text_view_link_description) as TextView
        mDescriptionText?.text = label

        mIconView = holder.findViewById(R.id.imgv_link_preference) as ImageView

        // A resource id wins over iconUrl; for example, iconId 0 from a missing attribute falls
        // through to Glide.
        if (iconId > 0)
        {
            mIconView?.setImageDrawable(ContextCompat.getDrawable(context, iconId))
        }
        else
        {
            Glide.with(context).load(iconUrl).fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_hourglass).into(mIconView!!)
        }

    }

    // Returns the default-value attribute as a string, or null when it is not defined.
    override fun onGetDefaultValue(ta: TypedArray, index: Int): Any?
    {
        return ta.getString(index)
    }
}
