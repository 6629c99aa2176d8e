/*
 * Shows the cross-promotion wall as a full-screen list without a title bar. onCreate initializes
 * the CrossPromoLogic singleton with this activity as refresh listener, seeds an initial set if
 * none is stored, starts a download when one is due, and then calls onCrossPromoRefreshed itself
 * to fill the list from the set's wall items. A later refresh rebuilds the adapter from the stored
 * set, tapping a row opens its url externally, and the close button finishes the activity.
 */
package com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.crosspromo

import android.app.ListActivity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageButton
import com.ixtanor.roses.live.wallpaper.free.wallpaper.video.wallpaper.R

class CrossPromoActivity : ListActivity(), CrossPromoLogic.OnCrossPromoRefreshedListener, AdapterView.OnItemClickListener {
  private var rowItems: List<CrossPromoItem>? = null
  private var btnClose: ImageButton? = null
  private var crossPromoLogic: CrossPromoLogic? = null

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Window features must be requested before setContentView, otherwise the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN)
    setContentView(R.layout.activity_cross_promo)

    btnClose = findViewById(R.id.btn_close)
    btnClose!!.setOnClickListener(ButtonCloseOnClickListener())

    crossPromoLogic = CrossPromoLogic.getInstance()
    crossPromoLogic!!.initialize(CrossPromoConsts.appId, applicationContext, this)

    when (crossPromoLogic!!.crossPromoSet) {
      null -> crossPromoLogic!!.saveCrossPromoSet(CrossPromoSet.initial(CrossPromoConsts.appId))
    }

    when (crossPromoLogic!!.ifDownloadNewData()) {
      true -> crossPromoLogic!!.downloadData()
    }
    listView.onItemClickListener = this

    onCrossPromoRefreshed()
  }

  override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
    // Rows without an item or url are ignored, and so is an empty url.
    val url = rowItems?.get(position)?.url ?: return
    if (url.isNotEmpty()) {
      val uri = Uri.parse(rowItems?.get(position)?.url)
      val intent = Intent(Intent.ACTION_VIEW, uri)
      startActivity(intent)
    }
  }

  override fun onCrossPromoRefreshed() {
    // Throws if no set is stored; onCreate seeds one before its first call.
    val crossPromoSet = crossPromoLogic!!.crossPromoSet ?: throw NullPointerException()
    rowItems = crossPromoSet.wall

    val adapter = CrossPromoListViewAdapter(this, R.layout.cross_promo_custom_list_item,
      rowItems ?: throw NullPointerException())
    listAdapter = adapter
  }

  private inner class ButtonCloseOnClickListener : View.OnClickListener {
    override fun onClick(v: View) {
      finish()
    }
  }
}
