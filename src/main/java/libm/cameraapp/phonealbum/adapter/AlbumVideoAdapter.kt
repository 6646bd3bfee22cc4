/*
 * Plays a list of video URIs in ViewIjkVideo rows. Attaching a row starts its video and records it
 * as currentVideo, and detaching releases that row's primary player. resumeVideo, pauseVideo and
 * destroy act only on the last attached row. destroy clears currentVideo, so later resume and
 * pause calls do nothing until another row attaches.
 */
package libm.cameraapp.phonealbum.adapter

import android.app.Activity
import android.net.Uri
import android.view.View

import com.chad.library.adapter.base.viewholder.BaseViewHolder

import libm.cameraapp.phonealbum.R

import libp.camera.com.ComAdp
import libp.camera.com.ui.ijk.view.ViewIjkVideo
import libp.camera.tool.UtilLog

class AlbumVideoAdapter(layoutResId: Int, data: MutableList<String>?, private val activity: Activity) : ComAdp<String, BaseViewHolder>(layoutResId, data) {
    /**
     * This is read each time a row attaches, so it must be set before rows are shown. Rows that
     * are already attached keep the listener they got.
     */
    var actClickListener: View.OnClickListener? = null

    private var currentVideo: ViewIjkVideo? = null

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // A value of -1 means the holder is no longer bound, so the method returns before indexing
        // data.
        val position = holder.bindingAdapterPosition
        if (position == -1) return

        val ijkVideoView = holder.getView<ViewIjkVideo>(R.id.vui_ijk_video)
        ijkVideoView.setVideoViewLayout(false)
        // The view is reset before the new URI is set, so a recycled view does not carry over the
        // previous video's state.
        ijkVideoView.reset()
        ijkVideoView.setRound(false)
        ijkVideoView.ijkVideoView.setVideoUri(Uri.parse(data[position]), 1.0f, true)
        ijkVideoView.ijkVideoView.start()
        ijkVideoView.playControlFull.setOnClickListener(actClickListener)
        currentVideo = ijkVideoView
    }

    /**
     * 释放资源
     */
    fun destroy() {
        UtilLog.logDebug("hmIjkTest","destroy")
        currentVideo?:return
        UtilLog.logDebug("hmIjkTest","destroy2")
        currentVideo?.let {
            it.releaseHandler()
            it.ijkVideoView.stopPlayback()
            it.ijkVideoView.releaseRender()
            it.ijkVideoView.release(true)

            // The second player is stopped and released here too. Detaching releases only the
            // primary player and leaves currentVideo set.
            it.ijkVideoView2.stopPlayback()
            it.ijkVideoView2.releaseRender()
            it.ijkVideoView2.release(true)
            currentVideo = null
        }
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        super.convert(holder, item)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val position = holder.bindingAdapterPosition
        if (position == -1) return
        val ijkVideoView = holder.getView<ViewIjkVideo>(R.id.vui_ijk_video)
        ijkVideoView.setVideoViewLayout(false)
        ijkVideoView.releaseHandler()
        ijkVideoView.ijkVideoView.releaseRender()
        ijkVideoView.ijkVideoView.release(true)
    }

    fun resumeVideo() {
        currentVideo?.run {
            play()
        }
    }

    fun pauseVideo() {
        currentVideo?.run {
            pauseBoth()
        }
    }


}
