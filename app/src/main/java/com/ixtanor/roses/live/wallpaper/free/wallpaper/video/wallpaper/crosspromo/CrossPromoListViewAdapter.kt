/*
 * Adapts cross-promo items to list rows, each showing a title and an icon. Rows are reused through
 * a ViewHolder kept in the row's tag, so inflation and view lookup happen only for new rows. A
 * positive ico_local shows the bundled drawable; otherwise Glide loads ico_url into the row,
 * showing a placeholder until it arrives and caching it on disk.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.R

class CrossPromoListViewAdapter(private val ctx: Context,
                                resourceId: Int,
                                items: List<CrossPromoItem>?)
  : ArrayAdapter<CrossPromoItem>(ctx, resourceId, items!!) {

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    // ViewHolder buffer object.
    var holder: ViewHolder
    var convertView = convertView
    val rowItem = getItem(position)

    val inflater = ctx.getSystemService(
      Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    if (convertView == null) {
      // Inflated without a parent, so the layout root's own layout parameters are not resolved
      // against the list.
      convertView = inflater.inflate(R.layout.cross_promo_custom_list_item, null)
      // Find the child views.
      holder = ViewHolder()
      holder.txtTitle = convertView!!.findViewById<TextView>(R.id.title)
      holder.imageView = convertView.findViewById<ImageView>(R.id.icon_field)

      // Save the holder as the row view's tag.
      convertView.tag = holder
    } else {
      // Get the saved holder.
      holder = convertView.tag as ViewHolder
    }

    // Set the item's values in the view.
    holder.url = rowItem!!.url
    holder.txtTitle!!.text = rowItem.title
    // For example, an item with ico_local 0, the default, goes to the Glide branch and its
    // ico_url.
    if (rowItem.ico_local > 0)
      holder.imageView!!.setImageResource(rowItem.ico_local) // Use the bundled icon.
    else
      Glide.with(context)
        .load(rowItem.ico_url)
        .fitCenter()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.ic_hourglass)
        .into(holder.imageView!!)

    return convertView
  }

  private class ViewHolder {

    internal var imageView: ImageView? = null
    internal var txtTitle: TextView? = null
    internal var url: String? = null
  }
}
