/*
 * Draws the stream screen's guide overlay. It dims the screen, cuts a rounded hole over the
 * current step's target, outlines the hole, and shows a label bubble with an arrow beside it.
 * StreamGuideOverlay moves window-space target bounds into its own coordinates using its measured
 * window position. It paints the mask on an offscreen layer so BlendMode.Clear erases only mask
 * pixels. Taps on the overlay send GuideNext, the skip text sends GuideSkip, and once the guide is
 * completed a centered button sends GuideStartUse in place of a tip. GuideTargetTip places the
 * bubble by the target's TipPlacement, clamps it inside the container, and keeps it invisible
 * until both sizes are measured.
 */
package libm.cameraapp.main.stream.compose.ui.component.guide

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget
import libm.cameraapp.main.stream.compose.ui.StreamGuideUiState

import kotlin.math.roundToInt

/** 引导气泡、箭头与"开始使用"按钮的背景色：#FF10B784。 */
private val tipBackgroundColor = Color(0xFF10B784)

/**
 * 串流引导遮罩。
 *
 * 全屏半透明遮罩、目标区域挖空、目标描边、当前目标说明气泡和整区点击推进；
 * 用 CompositingStrategy.Offscreen 临时缓冲遮罩层，并在该缓冲内用 BlendMode.Clear
 * 真正镂空目标区域。
 */
@Composable
fun StreamGuideOverlay(
	guide: StreamGuideUiState,
	targetBounds: Map<StreamGuideTarget, Rect>,
	modifier: Modifier = Modifier,
	onIntent: (Stream2Intent) -> Unit,
) {
	// When there are no flows/steps or the guide is paused, nothing is composed, including the
	// BackHandler, so the back key behaves normally.
	if (!guide.hasFlowsAndSteps() || guide.isPaused) return

	// 引导态吞下返回键，避免直接退页面。
	BackHandler(enabled = true) { }

	// overlayBounds 使用 window 坐标。
	var overlayBounds by remember { mutableStateOf(Rect.Zero) }

	// currentStep may be null, and then highlightRect is null too. Example: target top 300 in the
	// window with the overlay at window top 24 gives a local top of 276. On the first composition
	// overlayBounds is still Rect.Zero, so the rect stays in window coordinates until
	// onGloballyPositioned updates the state and triggers recomposition.
	val target = guide.currentStep
	// 注册表传入的是窗口坐标，必须减掉 overlay 自身位置。
	val highlightRect = target?.let { targetBounds[it] }?.translate(-overlayBounds.left, -overlayBounds.top)

	// While steps remain, nothing is shown until the current target has registered bounds. The
	// completed state is still drawn without any rect.
	if (!guide.isCompleted() && highlightRect == null) return

	// Paired with indication = null so a tap anywhere on the overlay shows no ripple.
	val interactionSource = remember { MutableInteractionSource() }

	Box(
		modifier = modifier
			.onGloballyPositioned { overlayBounds = it.boundsInWindow() }
			.graphicsLayer {
				// Inside this offscreen buffer, the Clear blend affects only the overlay's own
				// pixels, not the content already drawn behind the overlay.
				compositingStrategy = CompositingStrategy.Offscreen
			}
			.clickable(
				interactionSource = interactionSource,
				indication = null,
				enabled = !guide.isCompleted(),
			) {
				// Clicking is disabled once completed, so the only actions left are the skip and
				// start buttons.
				onIntent(Stream2Intent.GuideNext)
			},
	) {
		Canvas(modifier = Modifier.fillMaxSize()) {
			// Semi-transparent black dimming layer that covers the whole overlay.
			drawRect(color = Color(0x80000000))
			// highlightRect is non-null only when target is, so target!! holds here. Targets
			// listed in usesSmallCornerRadius get 2dp corners. Any other target uses half its
			// shorter side: 40x40 px gives radius 20 (a circle), and 120x40 gives 20 (a capsule).
			highlightRect?.let { rect ->
				val cornerRadius = if (target!!.usesSmallCornerRadius()) {
					2.dp.toPx()
				} else {
					minOf(rect.width, rect.height) / 2f
				}
				// Erases the dim layer inside the rounded rect, making the target visible through
				// the hole.
				drawRoundRect(
					color = Color.Transparent,
					topLeft = rect.topLeft,
					size = rect.size,
					cornerRadius = CornerRadius(cornerRadius),
					blendMode = BlendMode.Clear,
				)
				// Thin white outline drawn with the same rect and radius so it traces the hole's
				// edge exactly.
				drawRoundRect(
					color = Color.White,
					topLeft = rect.topLeft,
					size = rect.size,
					cornerRadius = CornerRadius(cornerRadius),
					style = Stroke(width = 0.5.dp.toPx()),
				)
			}
		}

		// The skip text's own clickable takes its taps, so tapping skip does not also fire the
		// overlay's GuideNext.
		val skipInteractionSource = remember { MutableInteractionSource() }
		// The first padding is an outer margin outside the border. The padding after clickable is
		// inner spacing, so it also counts as tap area.
		Text(
			text = stringResource(R.string.guide_skip),
			modifier = Modifier
				.statusBarsPadding()
				.padding(start = 32.dp, top = 10.dp)
				.border(
					width = 1.dp,
					color = Color.White,
					shape = RoundedCornerShape(6.dp),
				)
				.clickable(
					interactionSource = skipInteractionSource,
					indication = null,
				) {
					onIntent(Stream2Intent.GuideSkip)
				}
				.padding(horizontal = 15.dp, vertical = 9.dp),
			color = Color.White,
			fontSize = 16.sp,
		)

		// In the completed state the centered start button replaces the target tip.
		if (guide.isCompleted()) {
			val startInteractionSource = remember { MutableInteractionSource() }
			Text(
				text = stringResource(R.string.start_to_use),
				modifier = Modifier
					.align(Alignment.Center)
					.background(tipBackgroundColor, RoundedCornerShape(4.dp))
					.clickable(
						interactionSource = startInteractionSource,
						indication = null,
					) {
						onIntent(Stream2Intent.GuideStartUse)
					}
					.padding(horizontal = 30.dp, vertical = 10.dp),
				color = Color.White,
				fontSize = 18.sp,
			)
		} else if (target != null && highlightRect != null) {
			// Requires both a step and its local rect; otherwise no bubble is drawn.
			GuideTargetTip(
				target = target,
				rect = highlightRect,
			)
		}
	}
}

/**
 * Targets drawn with nearly square 2dp corners; every other target gets a pill or circle shape.
 */
private fun StreamGuideTarget.usesSmallCornerRadius(): Boolean =
	when (this) {
		StreamGuideTarget.PLAYBACK_TIMELINE,
		StreamGuideTarget.PLAYBACK_DATE,
		StreamGuideTarget.CLOUD_EDIT,
		StreamGuideTarget.PLAYBACK_ITEM,
		StreamGuideTarget.SD_DOWNLOAD,
		-> true

		else -> false
	}

/** 用 graphicsLayer 按整数像素平移，并按 visible 控制显隐。 */
private fun Modifier.offsetAndAlpha(
	offsetPx: IntOffset,
	visible: Boolean,
): Modifier =
	this.then(
		Modifier.graphicsLayer {
			// Translation moves only the drawing, not layout, so onSizeChanged still reports the
			// untranslated size.
			translationX = offsetPx.x.toFloat()
			translationY = offsetPx.y.toFloat()
			// Alpha 0 hides the content but keeps it laid out, so sizes can still be measured
			// while it is invisible.
			alpha = if (visible) 1f else 0f
		},
	)

/**
 * Label text for each target. The when has no else branch, so a new StreamGuideTarget constant
 * will not compile until it gets a label here.
 */
private fun StreamGuideTarget.labelRes(): Int =
	when (this) {
		StreamGuideTarget.TOOLBAR_PTZ_CALIBRATION,
		StreamGuideTarget.LIVE_PTZ_CALIBRATION,
		-> libm.cameraapp.main.R.string.ui_ptz_calibration

		StreamGuideTarget.TOOLBAR_GUARD -> libm.cameraapp.main.R.string.equipment_rocker_guard
		StreamGuideTarget.TOOLBAR_WHITE_LIGHT -> libm.cameraapp.main.R.string.ui_white_light
		StreamGuideTarget.TOOLBAR_SL_ALARM -> libm.cameraapp.main.R.string.manual_alarm
		StreamGuideTarget.TOOLBAR_SETTINGS -> libm.cameraapp.main.R.string.device_setting
		StreamGuideTarget.ACTION_PANEL_CLOUD -> libm.cameraapp.main.R.string.cloud_storage
		StreamGuideTarget.ACTION_PANEL_SD -> libm.cameraapp.main.R.string.equipment_info_sdcard
		StreamGuideTarget.BOTTOM_SNAPSHOT -> libm.cameraapp.main.R.string.surveillance_screenshot
		StreamGuideTarget.BOTTOM_SPEAK -> libm.cameraapp.main.R.string.intercom_switch
		StreamGuideTarget.BOTTOM_REPLAY,
		StreamGuideTarget.BOTTOM_RECORD,
		-> libm.cameraapp.main.R.string.playback_recording
		StreamGuideTarget.PLAYBACK_TIMELINE -> libm.cameraapp.main.R.string.movable_timeline_quick_playback
		StreamGuideTarget.PLAYBACK_DATE -> libm.cameraapp.main.R.string.date_selection
		StreamGuideTarget.CLOUD_EDIT -> libm.cameraapp.main.R.string.download_delete_recording
		StreamGuideTarget.PLAYBACK_ITEM -> libm.cameraapp.main.R.string.play_current_event_recording
		StreamGuideTarget.SD_DOWNLOAD -> libm.cameraapp.main.R.string.download_current_recording
		StreamGuideTarget.LIVE_ROCKER -> libm.cameraapp.main.R.string.directional_joystick
		StreamGuideTarget.LIVE_LASER -> libm.cameraapp.main.R.string.ui_laser_light
		StreamGuideTarget.LIVE_TRACK -> libm.cameraapp.main.R.string.human_tracking_switch
		StreamGuideTarget.LIVE_ZOOM_ENTRY -> libm.cameraapp.main.R.string.zoom_adjustment
		StreamGuideTarget.LIVE_ZOOM_IN -> libm.cameraapp.main.R.string.ui_zoom_in
		StreamGuideTarget.LIVE_ZOOM_OUT -> libm.cameraapp.main.R.string.ui_zoom_out
		StreamGuideTarget.LIVE_DEFINITION -> libm.cameraapp.main.R.string.clarity_switch
		StreamGuideTarget.LIVE_MUTE -> libm.cameraapp.main.R.string.monitoring_switch
		StreamGuideTarget.LIVE_FULLSCREEN -> libm.cameraapp.main.R.string.full_screen_mode
		StreamGuideTarget.BOTTOM_ACTION_PANEL_OPEN -> libm.cameraapp.main.R.string.stream_guide_ptz_settings
	}

/** 气泡位置：顶部按钮在下方，底部按钮在上方，横向按目标起点/终点靠齐。 */
private fun StreamGuideTarget.tipPlacement(): TipPlacement =
	when (this) {
		// Toolbar and action-panel targets show the bubble below them, right-aligned to the
		// target's end.
		StreamGuideTarget.TOOLBAR_PTZ_CALIBRATION,
		StreamGuideTarget.TOOLBAR_GUARD,
		StreamGuideTarget.TOOLBAR_WHITE_LIGHT,
		StreamGuideTarget.TOOLBAR_SL_ALARM,
		StreamGuideTarget.TOOLBAR_SETTINGS,
		StreamGuideTarget.ACTION_PANEL_CLOUD,
		StreamGuideTarget.ACTION_PANEL_SD,
		-> TipPlacement(TipVertical.BELOW, TipHorizontal.END)

		// These bottom buttons show the bubble above them, aligned to the target's left edge.
		StreamGuideTarget.BOTTOM_SNAPSHOT,
		StreamGuideTarget.BOTTOM_SPEAK,
		StreamGuideTarget.BOTTOM_REPLAY,
		-> TipPlacement(TipVertical.ABOVE, TipHorizontal.START)

		// The timeline bubble is centered horizontally over the target; all remaining targets fall
		// to the else branch, above and end-aligned.
		StreamGuideTarget.PLAYBACK_TIMELINE -> TipPlacement(TipVertical.ABOVE, TipHorizontal.CENTER)

		else -> TipPlacement(TipVertical.ABOVE, TipHorizontal.END)
	}

/**
 * Draws a 12x8 dp triangle in the bubble color. arrowX is its pixel shift from the bubble's left
 * edge, and the full-width Box makes that shift relative to the bubble column.
 */
@Composable
private fun GuideArrow(
	pointsUp: Boolean,
	arrowX: Float,
) {
	Box(
		modifier = Modifier.fillMaxWidth(),
		contentAlignment = Alignment.TopStart,
	) {
		Canvas(
			modifier = Modifier
				.align(Alignment.CenterStart)
				.graphicsLayer {
					translationX = arrowX
				}
				.size(width = 12.dp, height = 8.dp),
		) {
			val path = Path().apply {
				val w = size.width
				val h = size.height
				// The upward arrow has its apex at top center, for bubbles below the target; the
				// downward arrow has its apex at bottom center.
				if (pointsUp) {
					moveTo(w / 2f, 0f)
					lineTo(w, h)
					lineTo(0f, h)
				} else {
					moveTo(0f, 0f)
					lineTo(w, 0f)
					lineTo(w / 2f, h)
				}
				close()
			}
			drawPath(path = path, color = tipBackgroundColor)
		}
	}
}

@Composable
private fun GuideTargetTip(
	target: StreamGuideTarget,
	rect: Rect,
) {
	val placement = target.tipPlacement()
	val density = LocalDensity.current
	// tipSize is keyed to target, so it resets to zero when the step changes. The new bubble then
	// stays hidden until it is remeasured, instead of being placed using the old size.
	var tipSize by remember(target) { mutableStateOf(IntSize.Zero) }
	var containerSize by remember { mutableStateOf(IntSize.Zero) }
	val spacingPx = with(density) { 6.dp.toPx() }
	val screenPaddingPx = with(density) { 8.dp.toPx() }
	val arrowWidthPx = with(density) { 12.dp.toPx() }

	// Example at density 2 (spacing 12px, padding 16px), rect left 100, right 200, top 500, tip
	// 150x40, container 1080 wide, placement ABOVE/END. x = 200-150 = 50 and y = 500-40-12 = 448.
	// x is clamped to [16, 914], so it stays 50.
	fun calcOffset(): IntOffset {
		val x = when (placement.horizontal) {
			TipHorizontal.START -> rect.left
			TipHorizontal.CENTER -> rect.center.x - tipSize.width / 2f
			TipHorizontal.END -> rect.right - tipSize.width
		}
		val y = when (placement.vertical) {
			TipVertical.ABOVE -> rect.top - tipSize.height - spacingPx
			TipVertical.BELOW -> rect.bottom + spacingPx
		}
		val minX = screenPaddingPx
		// coerceAtLeast keeps max ≥ min when the tip is larger than the container, because
		// coerceIn throws on an empty range.
		val maxX = (containerSize.width - tipSize.width - screenPaddingPx).coerceAtLeast(minX)
		val minY = screenPaddingPx
		val maxY = (containerSize.height - tipSize.height - screenPaddingPx).coerceAtLeast(minY)
		return IntOffset(x.coerceIn(minX, maxX).roundToInt(), y.coerceIn(minY, maxY).roundToInt())
	}

	val offsetPx = calcOffset()
	// Before both sizes are measured they are zero, so the computed offset is not yet meaningful
	// and the bubble stays invisible.
	val ready = tipSize.width > 0 && tipSize.height > 0 && containerSize.width > 0 && containerSize.height > 0
	// Puts the arrow's middle under the target's center, relative to the bubble. Example: center
	// 150, offset 50, arrow 24px gives 150-50-12 = 88. That is clamped to [0, 150-24 = 126], so
	// the arrow stays on the bubble.
	val arrowXRaw = rect.center.x - offsetPx.x - arrowWidthPx / 2f
	val arrowXMax = (tipSize.width - arrowWidthPx).coerceAtLeast(0f)
	val arrowX = if (ready) arrowXRaw.coerceIn(0f, arrowXMax) else 0f

	Box(
		modifier = Modifier
			.fillMaxSize()
			.onSizeChanged { containerSize = it },
		contentAlignment = Alignment.TopStart,
	) {
		// Intrinsic max width sizes the column to its text, capped at 240dp. The full-width arrow
		// rows then match the bubble's width.
		Column(
			modifier = Modifier
				.width(IntrinsicSize.Max)
				.widthIn(max = 240.dp)
				.onSizeChanged { tipSize = it }
				.offsetAndAlpha(
					offsetPx = offsetPx,
					visible = ready,
				),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start,
		) {
			if (placement.vertical == TipVertical.BELOW) {
				GuideArrow(pointsUp = true, arrowX = arrowX)
			}
			Text(
				text = stringResource(target.labelRes()),
				modifier = Modifier
					.background(
						color = tipBackgroundColor,
						shape = RoundedCornerShape(4.dp),
					)
					.padding(horizontal = 12.dp, vertical = 8.dp),
				color = Color.White,
				fontSize = 16.sp,
				fontWeight = FontWeight.Normal,
			)
			if (placement.vertical == TipVertical.ABOVE) {
				GuideArrow(pointsUp = false, arrowX = arrowX)
			}
		}
	}
}
