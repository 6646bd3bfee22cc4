/*
 * Draws the cloud playback edit strip in one of two layouts, chosen by isEditing. When not
 * editing, it shows a single Edit button. When editing, it shows select-all, download, an optional
 * delete and cancel. Every tap is sent as a Stream2Intent through onIntent, and the caller passes
 * the resulting state back in as isEditing, allSelected and canDelete. isDisabled turns off every
 * click target and dims its text to 40% alpha. The Edit button also reports its window bounds
 * under StreamGuideTarget.CLOUD_EDIT, so a guide overlay can be placed over it.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget

@Composable
fun CloudPlaybackEditBar(
    isEditing: Boolean,
    allSelected: Boolean,
    canDelete: Boolean,
    isDisabled: Boolean,
    onGuideTargetBounds: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit
) {
    // The non-editing branch ends with an early return, so the editing row below is composed only
    // when isEditing is true.
    if (!isEditing) {
        Row(
            modifier = Modifier.fillMaxWidth().height(24.dp).padding(top = 2.dp, end = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This weighted spacer takes all free width and pushes the Edit button to the right
            // end of the row.
            Spacer(modifier = Modifier.weight(1f))
            // remember keeps the same interaction source across recompositions, and indication =
            // null means a tap draws no ripple.
            val editSource = remember { MutableInteractionSource() }
            // Modifier order matters here: background comes before padding, so the blue rounded
            // fill covers the 12dp by 2dp padding as well as the text. The bounds sent by
            // onGloballyPositioned also include that padding. The callback can run after each
            // layout pass, so the receiver may get the same Rect more than once.
            Text(
                text = stringResource(R.string.edit),
                modifier = Modifier
                    .background(AppColors.blueAccent, RoundedCornerShape(4.dp))
                    .clickable(
                        interactionSource = editSource,
                        indication = null,
                        enabled = !isDisabled,
                        onClick = { onIntent(Stream2Intent.CloudEditClick) }
                    )
                    .padding(horizontal = 12.dp, vertical = 2.dp)
                    .onGloballyPositioned { coordinates ->
                        onGuideTargetBounds(
                            StreamGuideTarget.CLOUD_EDIT,
                            coordinates.boundsInWindow()
                        )
                    },
                color = Color.White.copy(alpha = if (isDisabled) 0.4f else 1f),
                fontSize = 13.sp
            )
        }
        return
    }

    Row(
        modifier = Modifier.fillMaxWidth().height(34.dp).padding(start = 10.dp, end = 10.dp, top = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val selectSource = remember { MutableInteractionSource() }
        // The icon and its label share one clickable Row, so tapping either sends
        // CloudEditSelectAllClick whether allSelected is true or false.
        Row(
            modifier = Modifier.clickable(
                interactionSource = selectSource,
                indication = null,
                enabled = !isDisabled,
                onClick = { onIntent(Stream2Intent.CloudEditSelectAllClick) }
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The drawable follows allSelected. The null contentDescription leaves the icon
            // unlabelled and lets the Select all text beside it give the meaning.
            Image(
                painter = painterResource(if (allSelected) R.drawable.vector_item_select else R.drawable.vector_item_select_normal),
                contentDescription = null,
                modifier = Modifier.size(22.dp)
            )
            Text(
                text = stringResource(R.string.select_all),
                modifier = Modifier.padding(start = 4.dp),
                color = Color.Black.copy(alpha = if (isDisabled) 0.4f else 1f),
                fontSize = 14.sp
            )
        }
        EditBarText(
            modifier = Modifier.padding(start = 16.dp),
            text = stringResource(R.string.download),
            enabled = !isDisabled,
            horizontalPadding = 0.dp,
            verticalPadding = 0.dp,
            onClick = { onIntent(Stream2Intent.CloudEditDownloadClick) }
        )
        // When canDelete is false, the delete action is left out of the layout entirely rather
        // than disabled.
        if (canDelete) {
            EditBarText(
                modifier = Modifier.padding(start = 16.dp),
                text = stringResource(R.string.del),
                enabled = !isDisabled,
                horizontalPadding = 0.dp,
                verticalPadding = 0.dp,
                onClick = { onIntent(Stream2Intent.CloudEditDeleteClick) }
            )
        }
        // This spacer keeps Cancel pinned to the right edge whether or not delete is shown.
        Spacer(modifier = Modifier.weight(1f))
        EditBarText(
            text = stringResource(R.string.cancel),
            enabled = !isDisabled,
            horizontalPadding = 0.dp,
            verticalPadding = 0.dp,
            onClick = { onIntent(Stream2Intent.CloudEditCancelClick) }
        )
    }
}

/**
 * Blue text action shared by download, delete and cancel, dimmed to 0.4 alpha when disabled. The
 * caller's modifier is applied before clickable, so a start padding of 16dp sits outside the tap
 * area, while horizontalPadding and verticalPadding sit inside it.
 */
@Composable
private fun EditBarText(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean,
    horizontalPadding: Dp = 8.dp,
    verticalPadding: Dp = 8.dp,
    onClick: () -> Unit
) {
    val actionSource = remember { MutableInteractionSource() }
    Text(
        text = text,
        modifier = modifier
            .clickable(
                interactionSource = actionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        color = AppColors.blueAccent.copy(alpha = if (enabled) 1f else 0.4f),
        fontSize = 14.sp
    )
}
