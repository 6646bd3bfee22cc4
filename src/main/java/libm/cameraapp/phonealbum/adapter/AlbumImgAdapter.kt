/*
 * Shows a list of image paths or URLs as zoomable photos. Each bound item is loaded into the row's
 * ViewPhoto, and a row's zoom is reset when it leaves the window.
 */
package libm.cameraapp.phonealbum.adapter

import com.blankj.utilcode.util.Utils
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import libm.cameraapp.phonealbum.R

import libp.camera.com.ComAdp
import libp.camera.tool.glide.GlideApp
import libp.camera.ui.photoview.ViewPhoto

class AlbumImgAdapter(layoutResId: Int, data: MutableList<String>?) : ComAdp<String, BaseViewHolder>(layoutResId, data) {

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)

    }

    override fun convert(holder: BaseViewHolder, item: String) {
        super.convert(holder, item)
        val view = holder.getView<ViewPhoto>(R.id.iv_album_img)
        // Glide gets the application context, so the load follows the application's lifecycle
        // rather than an activity's. The cross-fade blends the new image over whatever the
        // recycled view last showed.
        GlideApp.with(Utils.getApp().getApplicationContext()).load(item).transition(DrawableTransitionOptions.withCrossFade()).into(view)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val photoView = holder.getView<ViewPhoto>(R.id.iv_album_img)
        // Resetting the scale to 1 means a recycled or revisited page starts unzoomed instead of
        // keeping its earlier zoom.
        photoView.setScale(1f)
    }



}
