/*
 * Draws the stream screen's bottom bar as a row of icon buttons whose set, order and horizontal
 * positions depend on whether the action panel is open. BottomActionBar builds both the current
 * action list and the closed-state list, then computes left-edge x positions. The closed bar uses
 * layoutActionsSpaced. The open bar uses layoutActionsAroundSpeak, which is anchored to the closed
 * positions. It then draws a white backing shape and one BottomBarIconButton per action. Positions
 * animate per action id, so buttons present in both states slide between layouts when
 * isActionPanelOpen flips. Each button reports its window bounds to onGuideTargetBounds and sends
 * its Stream2Intent through onIntent.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget

/**
 * No-op default for onGuideTargetBounds, so callers that show no guide can leave it out.
 */
private fun ignoreGuideTargetBounds(target: StreamGuideTarget, bounds: Rect) = Unit

/**
 * No-op default for onIntent; clicks then do nothing.
 */
private fun ignoreIntent(intent: Stream2Intent) = Unit

@Composable
fun BottomActionBar(
    modifier: Modifier = Modifier,
    isSnapshotVisible: Boolean = true,
    isSpeakVisible: Boolean = true,
    isRecordVisible: Boolean = true,
    isActionPanelOpen: Boolean = false,
    isSpeaking: Boolean = false,
    isRecording: Boolean = false,
    onGuideTargetBounds: (target: StreamGuideTarget, bounds: Rect) -> Unit = ::ignoreGuideTargetBounds,
    onIntent: (Stream2Intent) -> Unit = ::ignoreIntent,
) {
    // The actions for the current state; only these are drawn.
    val actions = buildActions(
        isActionPanelOpen = isActionPanelOpen,
        isSnapshotVisible = isSnapshotVisible,
        isSpeakVisible = isSpeakVisible,
        isRecordVisible = isRecordVisible,
        isSpeaking = isSpeaking,
        isRecording = isRecording,
    )
    // Built even while the panel is open, because the open layout places speak relative to where
    // it sits in this closed list's layout.
    val closedActions = buildActions(
        isActionPanelOpen = false,
        isSnapshotVisible = isSnapshotVisible,
        isSpeakVisible = isSpeakVisible,
        isRecordVisible = isRecordVisible,
        isSpeaking = isSpeaking,
        isRecording = isRecording,
    )
    val collapsedContentHeight = 66.dp
    val expandedControlHeight = 52.dp
    val collapsedControlHeight = 56.dp
    // The largest icon size sets a floor on bar height, so a visible 66 dp speak icon keeps the
    // open bar 66 dp tall although its pill is only 52 dp.
    val minimumActionHeight = maxActionWidth(actions)
    val contentHeight = maxOf(
        if (isActionPanelOpen) expandedControlHeight else collapsedContentHeight,
        minimumActionHeight,
    )
    // The backing shape is vertically centered in contentHeight and may be shorter than it, so
    // larger icons overhang it.
    val controlHeight = if (isActionPanelOpen) {
        expandedControlHeight
    } else {
        collapsedControlHeight
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(contentHeight),
        contentAlignment = Alignment.Center,
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(contentHeight),
            contentAlignment = Alignment.Center,
        ) {
            // Uses the same 14 dp padding and 24 dp gaps as the open layout, so the pill spans
            // exactly the open buttons.
            val actionWidth = totalActionsWidth(actions)
            val positions = if (isActionPanelOpen) {
                layoutActionsSpaced(closedActions, maxWidth).let { closedPositions ->
                    layoutActionsAroundSpeak(actions, maxWidth, closedActions, closedPositions)
                }
            } else {
                layoutActionsSpaced(closedActions, maxWidth)
            }
            if (isActionPanelOpen) {
                // The pill's left edge is the first button's x minus the 14 dp padding, which is
                // the insertion-ordered first entry of the positions map. With no actions, both
                // the offset and width come out as 0 dp.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .offset(x = (positions.values.firstOrNull() ?: 0.dp) - 14.dp)
                        .width(actionWidth)
                        .height(controlHeight)
                        .clip(RoundedCornerShape(28.dp))
                        .background(Color.White),
                )
            } else {
                // The closed bar has a full-width strip instead of a pill.
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth()
                        .height(controlHeight)
                        .background(Color.White),
                )
            }
            actions.forEach { action ->
                key(action.id) {
                    val x = positions[action.id] ?: 0.dp
                    // Centers the icon vertically; a 66 dp icon in a 66 dp bar gets 0 dp.
                    val yOffset = (contentHeight - action.size) / 2
                    // Shifting the offset back by half the size difference keeps the icon at (x,
                    // yOffset) while the hit box grows around it equally on each side.
                    val touchPadding = (action.touchSize - action.size) / 2
                    // Starts at its target on first composition, so buttons that appear only in
                    // one state do not slide in; later target changes animate over 300 ms.
                    val animatedX by animateDpAsState(
                        targetValue = x,
                        animationSpec = tween(300, easing = FastOutSlowInEasing),
                        label = "bottom_bar_${action.id}_x",
                    )
                    BottomBarIconButton(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .offset(x = animatedX - touchPadding, y = yOffset - touchPadding),
                        iconRes = action.icon,
                        contentDescription = stringResource(action.contentDescriptionRes),
                        size = action.size,
                        touchSize = action.touchSize,
                        guideTarget = action.guideTarget,
                        onGuideTargetBounds = onGuideTargetBounds,
                        onClick = { onIntent(action.intent) },
                    )
                }
            }
        }
    }
}

@Composable
private fun BottomBarIconButton(
    modifier: Modifier = Modifier,
    iconRes: Int,
    contentDescription: String,
    size: Dp,
    touchSize: Dp,
    guideTarget: StreamGuideTarget,
    onGuideTargetBounds: (target: StreamGuideTarget, bounds: Rect) -> Unit,
    onClick: () -> Unit,
) {
    // The touch box is the positioned element; the icon is centered inside it at its own size.
    Box(
        modifier = modifier
            .size(touchSize)
            .onGloballyPositioned {
                // Called again whenever placement changes, so the guide also receives bounds while
                // the button is sliding.
                onGuideTargetBounds(guideTarget, it.boundsInWindow())
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            modifier = Modifier.size(size),
        )
    }
}

/**
 * The open list keeps only snapshot, speak and record, in that order. The closed list puts record
 * first and always ends with replay and expand, so it never has fewer than two entries. Only speak
 * overrides size and touchSize (66 dp); the others use BottomBarAction's defaults.
 */
private fun buildActions(
    isActionPanelOpen: Boolean,
    isSnapshotVisible: Boolean,
    isSpeakVisible: Boolean,
    isRecordVisible: Boolean,
    isSpeaking: Boolean,
    isRecording: Boolean,
): List<BottomBarAction> {
    val snapshot = BottomBarAction(
        id = "snapshot",
        icon = R.mipmap.mip_stream_snap,
        contentDescriptionRes = R.string.ui_snapshot,
        guideTarget = StreamGuideTarget.BOTTOM_SNAPSHOT,
        intent = Stream2Intent.SnapshotClick,
    )
    val speak = BottomBarAction(
        id = "speak",
        icon = if (isSpeaking) R.mipmap.mip_stream_speak_on else R.mipmap.mip_stream_speak_off,
        contentDescriptionRes = R.string.ui_speak,
        size = 66.dp,
        touchSize = 66.dp,
        guideTarget = StreamGuideTarget.BOTTOM_SPEAK,
        intent = Stream2Intent.SpeakClick,
    )
    val record = BottomBarAction(
        id = "record",
        icon = if (isRecording) R.mipmap.mip_stream_record_on else R.mipmap.mip_stream_record_off,
        contentDescriptionRes = R.string.ui_record,
        guideTarget = StreamGuideTarget.BOTTOM_RECORD,
        intent = Stream2Intent.RecordClick,
    )
    val replay = BottomBarAction(
        id = "replay",
        icon = R.mipmap.mip_ic_cloud_tf_replay,
        contentDescriptionRes = R.string.ui_playback,
        guideTarget = StreamGuideTarget.BOTTOM_REPLAY,
        intent = Stream2Intent.ReplayClick,
    )
    // Visibility flags drop an action from either list, and speak visibility is the same for both
    // lists.
    return if (isActionPanelOpen) {
        listOfNotNull(
            snapshot.takeIf { isSnapshotVisible },
            speak.takeIf { isSpeakVisible },
            record.takeIf { isRecordVisible },
        )
    } else {
        listOfNotNull(
            record.takeIf { isRecordVisible },
            snapshot.takeIf { isSnapshotVisible },
            speak.takeIf { isSpeakVisible },
            replay,
            BottomBarAction(
                id = "expand",
                icon = R.drawable.vector_equipment_info_up,
                contentDescriptionRes = R.string.ui_pull_down,
                guideTarget = StreamGuideTarget.BOTTOM_ACTION_PANEL_OPEN,
                intent = Stream2Intent.DetailedToggleClick,
            ),
        )
    }
}

/**
 * Gives 0 dp for an empty list; the caller uses it as a minimum height.
 */
private fun maxActionWidth(actions: List<BottomBarAction>): Dp {
    return actions.fold(0.dp) { acc, action -> maxOf(acc, action.size) }
}

/**
 * For icons of 40, 66 and 40 dp: 28 padding + 146 icons + 2 × 24 gaps = 222 dp.
 */
private fun totalActionsWidth(actions: List<BottomBarAction>): Dp {
    if (actions.isEmpty()) return 0.dp
    val actionsWidth = actions.sumActionWidths()
    val gaps = (actions.size - 1) * 24.dp
    val horizontalPadding = 14.dp * 2
    return horizontalPadding + actionsWidth + gaps
}

/**
 * Centers the padded block of icons with 24 dp gaps in the container. It returns each icon's left
 * edge keyed by id in list order, and the start goes negative when the block is wider than the
 * container.
 */
private fun layoutActionsStart(actions: List<BottomBarAction>, containerWidth: Dp): Map<String, Dp> {
    var x = (containerWidth - totalActionsWidth(actions)) / 2 + 14.dp
    val positions = LinkedHashMap<String, Dp>(actions.size)
    actions.forEach { action ->
        positions[action.id] = x
        x += action.size + 24.dp
    }
    return positions
}

private fun layoutActionsSpaced(actions: List<BottomBarAction>, containerWidth: Dp): Map<String, Dp> {
    // The closed list from buildActions always has at least two entries, so these branches only
    // guard other callers.
    if (actions.isEmpty()) return emptyMap()
    if (actions.size == 1) {
        val action = actions.first()
        return mapOf(action.id to (containerWidth - action.size) / 2)
    }
    // Insets 18 dp on each side and spreads the leftover width evenly between icons. For example,
    // with a 360 dp container and five icons summing to 250 dp, the gap is 74 / 4 = 18.5 dp, so
    // the last icon ends at 342 dp. When the icons exceed the safe width, the gap clamps to 0 and
    // the row runs past the right inset.
    val horizontalSafeWidth = (containerWidth - 18.dp * 2).coerceAtLeast(0.dp)
    val gap = ((horizontalSafeWidth - actions.sumActionWidths()) / (actions.size - 1))
        .coerceAtLeast(0.dp)
    var x = 18.dp
    val positions = LinkedHashMap<String, Dp>(actions.size)
    actions.forEach { action ->
        positions[action.id] = x
        x += action.size + gap
    }
    return positions
}

// Lays out the expanded actions so that the speak button stays centered where it sits in the closed bar.
private fun layoutActionsAroundSpeak(
    expandedActions: List<BottomBarAction>,
    containerWidth: Dp,
    closedActions: List<BottomBarAction>,
    closedPositions: Map<String, Dp>,
): Map<String, Dp> {
    // If speak is hidden there is nothing to anchor to, so the expanded actions are simply
    // centered.
    val speakIndex = expandedActions.indexOfFirst { it.id == "speak" }
    val speakAction = expandedActions.getOrNull(speakIndex) ?: return layoutActionsStart(
        expandedActions,
        containerWidth,
    )
    // Both guards also fall back to centering if the closed layout has no speak entry.
    val speakClosedAction = closedActions.firstOrNull { it.id == "speak" }
        ?: return layoutActionsStart(expandedActions, containerWidth)
    val speakLeft = closedPositions["speak"] ?: return layoutActionsStart(expandedActions, containerWidth)
    // The speak center from the closed layout, e.g. 147 + 66 / 2 = 180 dp.
    val speakCenter = speakLeft + speakClosedAction.size / 2
    // Walks back from that center by the 14 dp padding and each preceding action plus its gap,
    // then by half the speak icon. With one 40 dp action before speak: 180 − (14 + 64) − 33 = 69
    // dp, which is also the pill's left edge.
    val startLeft = speakCenter - expandedActions.take(speakIndex).fold(14.dp) { acc, action ->
        acc + (action.size + 24.dp)
    } - speakAction.size / 2
    // The first icon lands at 83 dp, so speak lands at 83 + 64 = 147 dp, matching its closed
    // position.
    var x = startLeft + 14.dp
    val positions = LinkedHashMap<String, Dp>(expandedActions.size)
    expandedActions.forEach { action ->
        positions[action.id] = x
        x += action.size + 24.dp
    }
    return positions
}

/**
 * Sum of icon sizes only, excluding gaps and padding; 0 dp for an empty list.
 */
private fun List<BottomBarAction>.sumActionWidths(): Dp = fold(0.dp) { acc, action -> acc + action.size }
