/*
 * Hosts one player view whose frame holds three lens images stacked vertically, and with split on
 * draws them as three panes separated by a gap. setRenderState swaps in the player and stores
 * split, gap, selected lens and its transform. onMeasure shrinks the player by two gaps, onLayout
 * pins it to the top, and dispatchDraw slices it into panes. Only split or gap changes need a new
 * layout; the rest only need a redraw.
 */
package libm.cameraapp.main.stream.compose.ui

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

class TrinocularSplitRenderHost(
    context: Context
) : ViewGroup(context) {

    private var playerView: View? = null
    private var splitEnabled: Boolean = false
    private var paneGapPx: Int = 0
    private var selectedLens: Int = 0
    private var selectedTransform: TrinocularLensTransform = TrinocularLensTransform()

    fun setRenderState(
        player: View,
        splitEnabled: Boolean,
        paneGapPx: Int,
        selectedLens: Int,
        selectedTransform: TrinocularLensTransform
    ) {
        // The player is first detached from any previous parent, since addView refuses a view that
        // already has one, and any earlier player is dropped.
        if (playerView !== player) {
            (player.parent as? ViewGroup)?.removeView(player)
            removeAllViews()
            playerView = player
            addView(player, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        val previousSplitEnabled = this.splitEnabled
        val previousPaneGapPx = this.paneGapPx
        this.splitEnabled = splitEnabled
        this.paneGapPx = paneGapPx.coerceAtLeast(0)
        this.selectedLens = selectedLens.coerceIn(0, 2)
        this.selectedTransform = selectedTransform
        // Only split and gap change the measured player height, so other changes skip
        // requestLayout.
        if (previousSplitEnabled != this.splitEnabled || previousPaneGapPx != this.paneGapPx) {
            requestLayout()
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        val player = playerView ?: return
        // Without split the stacked frame is drawn once, unclipped.
        if (!splitEnabled) {
            drawChild(canvas, player, drawingTime)
            return
        }

        // The player frame holds three stacked lens images; draw each third into its own pane,
        // shifted down by the accumulated gaps.
        val paneHeight = player.height / 3f
        // Example: player 900 px high, gap 10: pane 1 reads source 300..600 and lands at 310, and
        // pane 2 reads 600..900 and lands at 620, filling a 920 px host.
        for (paneIndex in 0 until 3) {
            val sourceTop = paneHeight * paneIndex
            val destinationTop = paneIndex * (paneHeight + paneGapPx)
            val saveCount = canvas.save()
            canvas.clipRect(0f, destinationTop, width.toFloat(), destinationTop + paneHeight)
            canvas.translate(0f, destinationTop - sourceTop)
            if (paneIndex == selectedLens &&
                (selectedTransform.scale != 1f || selectedTransform.offsetX != 0f || selectedTransform.offsetY != 0f)
            ) {
                // The selected lens is shifted by its offsets, then scaled about its pane centre
                // in source coordinates; the clip keeps the zoom inside that pane.
                canvas.translate(selectedTransform.offsetX, selectedTransform.offsetY)
                canvas.scale(
                    selectedTransform.scale,
                    selectedTransform.scale,
                    width / 2f,
                    sourceTop + paneHeight / 2f
                )
            }
            drawChild(canvas, player, drawingTime)
            canvas.restoreToCount(saveCount)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val player = playerView ?: return
        player.layout(0, 0, measuredWidth, playerView?.measuredHeight ?: 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)

        // Two gaps separate three panes, so the player gets the host height minus both; e.g. 920
        // px with a 10 px gap leaves 900.
        val gapTotal = if (splitEnabled) paneGapPx * 2 else 0
        val playerHeight = (measuredHeight - gapTotal).coerceAtLeast(0)
        playerView?.measure(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(playerHeight, MeasureSpec.EXACTLY)
        )
    }
}
