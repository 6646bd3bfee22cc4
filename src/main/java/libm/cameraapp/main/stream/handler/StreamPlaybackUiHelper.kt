/*
 * Keeps no state of its own: each method takes flags and callbacks and runs those callbacks in a
 * fixed order. The definition popup is the only part that builds views. The caller's field,
 * reached through the setter and getter, holds the popup between showing, toggling and
 * positioning.
 */
package libm.cameraapp.main.stream.handler

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.binder.StreamDialogHost

object StreamPlaybackUiHelper {

    /**
     * When switching with no data, no empty view and no refresh running, it refreshes and marks
     * the empty state before applying the selection. Otherwise it applies the selection, and shows
     * the details guide only when data exists. Without a switch, it refreshes unless a refresh is
     * already running. The shake hint is hidden in every case, and the result is always true.
     */
    fun handlePageSwitch(
        shouldSwitchPage: Boolean,
        isDataEmpty: Boolean,
        isEmptyShowing: Boolean,
        isRefreshing: Boolean,
        onRefresh: () -> Unit,
        onMarkEmptyShowing: () -> Unit,
        onApplySelection: () -> Unit,
        onShowDetailsGuide: () -> Unit,
        onHideShake: () -> Unit,
    ): Boolean {
        if (shouldSwitchPage) {
            if (isDataEmpty && !isEmptyShowing && !isRefreshing) {
                onRefresh()
                onMarkEmptyShowing()
                onApplySelection()
            } else {
                onApplySelection()
                if (!isDataEmpty) {
                    onShowDetailsGuide()
                }
            }
        } else if (!isRefreshing) {
            onRefresh()
        }
        onHideShake()
        return true
    }

    /**
     * Teardown comes before restart: it resets the player and layout, stops live and playback, and
     * clears and pauses both sides before switching to live, adjusting, calibrating and posting
     * play. It always returns true.
     */
    fun resetStreamState(
        onResetPlayer: () -> Unit,
        onChangeRecordLayout: () -> Unit,
        onStopLive: () -> Unit,
        onStopPlayback: () -> Unit,
        onClearCloudSelection: () -> Unit,
        onClearSdSelection: () -> Unit,
        onPausePrimaryPlayback: () -> Unit,
        onPauseSecondaryPlayback: () -> Unit,
        onSwitchLive: () -> Unit,
        onAdjustLiveLayout: () -> Unit,
        onShowCalibration: () -> Unit,
        onPostLivePlay: () -> Unit,
    ): Boolean {
        onResetPlayer()
        onChangeRecordLayout()
        onStopLive()
        onStopPlayback()
        onClearCloudSelection()
        onClearSdSelection()
        onPausePrimaryPlayback()
        onPauseSecondaryPlayback()
        onSwitchLive()
        onAdjustLiveLayout()
        onShowCalibration()
        onPostLivePlay()
        return true
    }

    fun showDatePicker(
        dialogHost: StreamDialogHost,
        dates: ArrayList<*>,
        currentTime: Long,
        onSelected: (String) -> Unit,
    ) {
        dialogHost.showDate(dates, currentTime) { chooseDate ->
            onSelected(chooseDate)
        }
    }

    fun showEventPicker(
        dialogHost: StreamDialogHost,
        events: ArrayList<*>,
        currentPos: Int,
        onSelected: (Int) -> Unit,
    ) {
        // The host's position value is converted with toInt before it reaches onSelected.
        dialogHost.showEvents(events, currentPos) { position ->
            onSelected(position.toInt())
        }
    }

    fun showDefinitionPopup(
        context: Context,
        window: Window,
        anchor: View,
        popupWindowGetter: () -> PopupWindow?,
        popupWindowSetter: (PopupWindow) -> Unit,
        currentDefinition: Int,
        showAboveAnchor: Boolean,
        configureLabels: (View, View, Int) -> Unit,
        onConfirm: (Int) -> Unit,
    ): Boolean {
        // A call while the popup is showing works as a toggle: it dismisses the popup and returns
        // without building a new one.
        popupWindowGetter()?.takeIf { it.isShowing }?.let {
            it.dismiss()
            return true
        }
        // 2 = HD, 1 = SD
        val selection = intArrayOf(currentDefinition)
        val popupView = LayoutInflater.from(context).inflate(R.layout.main_popup_hdsd, null)
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        val hdLabel = popupView.findViewById<TextView>(R.id.tv_popup_hd)
        val sdLabel = popupView.findViewById<TextView>(R.id.tv_popup_sd)
        configureLabels(hdLabel, sdLabel, selection[0])
        val listener = View.OnClickListener { v ->
            when (v.id) {
                R.id.tv_popup_hd -> {
                    // Tapping the definition already selected only dismisses the popup. Picking
                    // the other one stores it and passes it to onConfirm, and the listener itself
                    // does not dismiss in that case.
                    if (selection[0] == 2) {
                        popupWindowGetter()?.dismiss()
                        return@OnClickListener
                    }
                    selection[0] = 2
                }

                R.id.tv_popup_sd -> {
                    if (selection[0] == 1) {
                        popupWindowGetter()?.dismiss()
                        return@OnClickListener
                    }
                    selection[0] = 1
                }
            }
            onConfirm(selection[0])
        }
        hdLabel.setOnClickListener(listener)
        sdLabel.setOnClickListener(listener)

        val newPopup = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        newPopup.isOutsideTouchable = true
        // On API 30 and above, clipping is turned off so the popup may extend past the screen
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            newPopup.isClippingEnabled = false
        }
        popupWindowSetter(newPopup)
        // Positioning runs after the anchor's pending layout, and the popup is read back through
        // the getter, so nothing is shown if it is null by then.
        anchor.post {
            showPopupAt(
                popupWindowGetter = popupWindowGetter,
                popupView = popupView,
                anchor = anchor,
                window = window,
                showAboveAnchor = showAboveAnchor,
            )
        }
        return true
    }

    // Centers the popup horizontally on the anchor, placed above or below it.
    private fun showPopupAt(
        popupWindowGetter: () -> PopupWindow?,
        popupView: View,
        anchor: View,
        window: Window,
        showAboveAnchor: Boolean,
    ) {
        val popupWindow = popupWindowGetter() ?: return
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        val popupWidth = popupView.measuredWidth
        val popupHeight = popupView.measuredHeight
        val offsetY = SizeUtils.dp2px(6f)
        val anchorLocation = IntArray(2)
        val rootLocation = IntArray(2)
        anchor.getLocationInWindow(anchorLocation)
        val rootView = window.decorView
        rootView.getLocationInWindow(rootLocation)
        // Coordinates are relative to the decor view. For example, an anchor at 300 with width
        // 100, a root at 0 and a popup width of 160 give 300 + (100 - 160) / 2 = 270, which
        // centers the popup.
        val x = anchorLocation[0] - rootLocation[0] + (anchor.width - popupWidth) / 2
        // Above the anchor, the popup's bottom sits 6 dp over the anchor's top; below it, the
        // popup's top sits 6 dp under the anchor's bottom.
        val y = if (showAboveAnchor) {
            anchorLocation[1] - rootLocation[1] - popupHeight - offsetY
        } else {
            anchorLocation[1] - rootLocation[1] + anchor.height + offsetY
        }
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, x, y)
    }

}
