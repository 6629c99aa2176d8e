/*
 * Shows a list preference as a dialog of rows, each with an icon, a label and a radio button, and
 * saves the tapped entry's value back to the preference. onCreate copies the entries, values,
 * icons and the current index, either from the preference or from saved state.
 * onPrepareDialogBuilder turns them into ImageListItem rows and feeds them to the inner adapter. A
 * row tap records its index and closes the dialog as a positive result, so onDialogClosed then
 * writes that value. Glide loads each icon from an android.resource URI that ImageListItem builds.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceDialogFragmentCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class ListPreferenceDialogFragmentCompat: PreferenceDialogFragmentCompat() {
    /**
     * The three arrays are parallel: index i of entries, entryValues and entryIcons describes the
     * same row.
     */
    private var mEntries: Array<CharSequence>? = null
    private var mEntryValues: Array<CharSequence>? = null
    private var mEntryIcons: Array<CharSequence>? = null
    /**
     * findIndexOfValue gives -1 when the stored value matches no entry, and onDialogClosed treats
     * -1 as nothing to save.
     */
    private var mClickedDialogEntryIndex: Int = 0

    /**
     * The cast runs on every access, so this fragment must be shown for a preference of this
     * ListPreference type or it throws.
     */
    private val listPreference: ListPreference
            get() = preference as ListPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fresh start reads from the preference; after recreation the arrays and index come back
        // from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            val preference = listPreference

            // Only labels and values are required here; icons are not checked.
            if (!(preference.entries != null && preference.entryValues != null))
                throw IllegalStateException("ListPreference requires an entries array and an entryValues array.")

            mClickedDialogEntryIndex = preference.findIndexOfValue(preference.value)
            mEntries = preference.entries
            mEntryValues = preference.entryValues
            mEntryIcons = preference.entryIcons
        }
        else {
            // A missing index falls back to row 0.
            mClickedDialogEntryIndex = savedInstanceState.getInt(SAVE_STATE_INDEX, 0)
            mEntries = savedInstanceState.getCharSequenceArray(SAVE_STATE_ENTRIES)
            mEntryValues = savedInstanceState.getCharSequenceArray(SAVE_STATE_ENTRY_VALUES)
            mEntryIcons = savedInstanceState.getCharSequenceArray(SAVE_STATE_ENTRY_ICONS)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt(SAVE_STATE_INDEX, mClickedDialogEntryIndex)
        outState.putCharSequenceArray(SAVE_STATE_ENTRIES, mEntries)
        outState.putCharSequenceArray(SAVE_STATE_ENTRY_VALUES, mEntryValues)
        outState.putCharSequenceArray(SAVE_STATE_ENTRY_ICONS, mEntryIcons)
    }

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        super.onPrepareDialogBuilder(builder)

        // Example: with three entries and two icons, row 2 gets a null icon path and so a null
        // URI. A row is checked when its value equals the preference's stored value, not when it
        // matches mClickedDialogEntryIndex.
        val items = arrayListOf<ImageListItem>()

        for (i in 0 until mEntries!!.size) {
            val iconResourceName = if (mEntryIcons!!.size > i) mEntryIcons!![i] else null
            val entryName = mEntries!![i]
            val isChecked = mEntryValues!![i] == listPreference.value
            items.add(ImageListItem(entryName, iconResourceName, isChecked))
        }

        // context is null when the fragment is not attached, and then a null adapter is passed to
        // the builder.
        val adapter: ImageListPreferenceAdapter? = if (context != null) {
            ImageListPreferenceAdapter(
                context!!,
                R.layout.imagelistpreference_item,
                items
            )
        }
        else null

        builder.apply {
            // A tap commits at once: the index is stored, and onClick with BUTTON_POSITIVE marks
            // the result positive, so onDialogClosed receives true when the list dialog dismisses.
            setAdapter(adapter) { dialog, which ->
                mClickedDialogEntryIndex = which
                onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            }

            // Removes the positive button, so a row tap is the only way to commit a choice.
            setPositiveButton(null, null)
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        // Nothing is saved when the dialog was cancelled or the index is -1.
        if (positiveResult && mClickedDialogEntryIndex >= 0) {
            val value = mEntryValues!![mClickedDialogEntryIndex].toString()
            val preference = listPreference

            // A change listener can veto the value; it is stored only when callChangeListener
            // returns true.
            if (preference.callChangeListener(value)) {
                preference.value = value
            }
        }
    }

    /**
     * Binds ImageListItem rows into mLayoutResource views and caches the child lookups in a
     * ViewHolder kept in each row's tag.
     */
    private inner class ImageListPreferenceAdapter(
        context: Context,
        private val mLayoutResource: Int,
        private val mItems: List<ImageListItem>) : ArrayAdapter<ImageListItem>(context, mLayoutResource, mItems) {

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup): View {

            val container: View
            val viewHolder: ViewHolder

            // Only new rows are inflated; recycled rows reuse the ViewHolder from their tag and
            // skip findViewById.
            if (convertView == null) {
                val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                try {
                    container = inflater.inflate(mLayoutResource, parent, false)

                    viewHolder = ViewHolder()
                    viewHolder.iconImage = container.findViewById(R.id.imagelistpreference_image)
                    viewHolder.iconName = container.findViewById(R.id.imagelistpreference_text)
                    viewHolder.radioButton = container.findViewById(R.id.imagelistpreference_radio)

                    container.tag = viewHolder
                }
                catch (e: Exception) {
                    e.printStackTrace()

                    // If inflation or a lookup throws, this position falls back to the base
                    // ArrayAdapter view.
                    return super.getView(position, null, parent)
                }
            }
            else {
                container = convertView
                viewHolder = convertView.tag as ViewHolder
            }
            val item = mItems[position]
            viewHolder.iconName?.text = item.name

            // into(imageView) ties the request to that view, so a recycled row drops its earlier
            // load; the hourglass placeholder shows while it loads.
            viewHolder.iconImage?.let { imageView ->
                Glide.with(context).load(ImageListItem.getUriFromDrawableResourcePath(context, item.drawableResourcePath))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_hourglass)
                    .into(imageView)
            }
            viewHolder.radioButton?.isChecked = item.isChecked

            return container
        }
    }

    private inner class ViewHolder {
        internal var iconImage: ImageView? = null
        internal var iconName: TextView? = null
        internal var radioButton: RadioButton? = null
    }

    class ImageListItem(
        internal val name: String,
        internal val drawableResourcePath: CharSequence?,
        internal val isChecked: Boolean) {

        /**
         * Lets CharSequence labels from the entries array be passed directly by converting them to
         * String.
         */
        constructor(name: CharSequence, drawableResourcePath: CharSequence?, isChecked: Boolean) :
            this(name.toString(), drawableResourcePath, isChecked)

        companion object {
            private const val androidScheme = "android.resource"
            private const val namespaceDelimiter = "://"
            private const val pathDelimiter = "/"

            fun getUriFromDrawableResourcePath(context: Context, drawableResourcePath: CharSequence?): Uri? {
                return if (drawableResourcePath == null) {
                    null
                }
                else {

                    Uri.parse("${androidScheme}${namespaceDelimiter}${context.packageName}${pathDelimiter}${ drawableResourcePath.toString().substringAfter('/').removeSuffix(".jpg")}")
                }
            }
        }
    }

    companion object {
        private const val SAVE_STATE_INDEX = "IIMListPreferenceDialogFragment.index"
        private const val SAVE_STATE_ENTRIES = "IIMListPreferenceDialogFragment.entries"
        private const val SAVE_STATE_ENTRY_VALUES = "IIMListPreferenceDialogFragment.entryValues"
        private const val SAVE_STATE_ENTRY_ICONS = "IIMListPreferenceDialogFragment.entryIcons"


        /**
         * The base class reads ARG_KEY to find the preference this dialog edits; Bundle(1) sizes
         * the bundle for that single entry.
         */
        fun newInstance(key: String): ListPreferenceDialogFragmentCompat {
            val fragment = ListPreferenceDialogFragmentCompat()
            val bundle = Bundle(1)
            bundle.putString(ARG_KEY, key)
            fragment.arguments = bundle

            return fragment
        }
    }
}
