/*
 * Shows a modal dialog card with a bold centered title, caller-supplied body content, a thin
 * divider and a bottom row of one or two text buttons. StreamActionDialog decides whether the
 * dialog window exists at all, StreamActionDialogContent lays out the card, and StreamDialogButton
 * draws each tappable cell. Back presses or outside taps go to onDismissRequest, while the buttons
 * call onCancel and onConfirm directly.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import libm.cameraapp.main.R

/**
 * onDismissRequest defaults to onCancel, so dismissing the window runs the same handler as the
 * cancel button unless a caller passes a separate one.
 */
@Composable
fun StreamActionDialog(
    visible: Boolean,
    title: String,
    confirmText: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    confirmEnabled: Boolean = true,
    cancelText: String? = null,
    onCancel: () -> Unit = {},
    onDismissRequest: () -> Unit = onCancel,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Returning before Dialog removes the window from composition, so hiding it depends entirely
    // on the caller flipping visible to false in its callbacks.
    if (!visible) return

    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        StreamActionDialogContent(
            modifier = modifier,
            title = title,
            content = content,
            cancelText = cancelText,
            onCancel = onCancel,
            confirmText = confirmText,
            confirmEnabled = confirmEnabled,
            onConfirm = onConfirm
        )
    }
}

@Composable
private fun StreamActionDialogContent(
    modifier: Modifier,
    title: String,
    content: @Composable ColumnScope.() -> Unit,
    cancelText: String?,
    onCancel: () -> Unit,
    confirmText: String,
    confirmEnabled: Boolean,
    onConfirm: () -> Unit
) {
    // The card takes 68% of the available width, so a 400dp-wide window gives a 272dp card.
    Column(
        modifier = modifier
            .fillMaxWidth(0.68f)
            .background(Color.White, RoundedCornerShape(10.dp)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 30.dp, top = 30.dp, end = 30.dp, bottom = 0.dp),
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        // Content runs inside this Column's scope, so callers can use ColumnScope modifiers such
        // as weight or align.
        content()

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(colorResource(R.color.dddddc))
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The cancel button and its vertical divider appear only when cancelText is non-null;
            // otherwise the single confirm button fills the row through weight(1f).
            if (cancelText != null) {
                StreamDialogButton(
                    text = cancelText,
                    color = colorResource(R.color.color9D),
                    modifier = Modifier.weight(1f),
                    onClick = onCancel
                )
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .fillMaxHeight()
                        .background(colorResource(R.color.dddddc))
                )
            }

            StreamDialogButton(
                text = confirmText,
                color = if (confirmEnabled) {
                    colorResource(R.color.colorPrimaryDark)
                } else {
                    colorResource(R.color.color9D)
                },
                enabled = confirmEnabled,
                modifier = Modifier.weight(1f),
                onClick = onConfirm
            )
        }
    }
}

@Composable
private fun StreamDialogButton(
    text: String,
    color: Color,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // fillMaxHeight makes the whole 50dp-high cell tappable, not just the text.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = color,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
    }
}
