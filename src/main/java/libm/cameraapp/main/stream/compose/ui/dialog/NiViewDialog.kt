/*
 * Renders three kinds of modal dialog (text input, message, and input with a preview area) that
 * all share one private shell. The shell draws an optional title, the caller's content and a row
 * of cancel and confirm buttons. Private helpers supply the text field and the buttons. The caller
 * owns the field value and the visible flag. The dialog reports changes through callbacks and
 * never closes itself. While isLoading is true, dismissal, cancel, confirm and the keyboard Done
 * action are all blocked, and the confirm button shows a spinner.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import libm.cameraapp.main.compose.AppColors

/**
 * These shapes and colors are shared by every dialog here. highlightColor is used both for the
 * cancel button and for the disabled confirm button.
 */
private val dialogShape = RoundedCornerShape(10.dp)
private val buttonShape = RoundedCornerShape(24.dp)
private val fieldShape = RoundedCornerShape(4.dp)
private val highlightColor = Color(0xFFF4F4F4)
private val borderColor = Color(0xFF10B784)
private val placeholderColor = Color(0xFFCCCCCC)

/**
 * Compose 版输入弹窗。
 */
@Composable
fun NiViewInputDialog(
    visible: Boolean,
    title: String,
    value: String,
    placeholder: String,
    cancelText: String,
    confirmText: String,
    onValueChange: (String) -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    maxLength: Int = 31,
    confirmEnabled: Boolean = true,
    isLoading: Boolean = false,
    onDismissRequest: () -> Unit = onCancel,
) {
    // The text shown in the field is the caller's value. onValueChange receives input already cut
    // to maxLength, which defaults to 31 characters.
    NiViewDialog(
        visible = visible,
        title = title,
        cancelText = cancelText,
        confirmText = confirmText,
        onCancel = onCancel,
        onConfirm = onConfirm,
        modifier = modifier,
        confirmEnabled = confirmEnabled,
        isLoading = isLoading,
        onDismissRequest = onDismissRequest,
    ) {
        // The confirm gate is combined with !isLoading, so the keyboard Done action follows the
        // same rule as the confirm button's enabled state.
        NiViewDialogTextField(
            value = value,
            placeholder = placeholder,
            onValueChange = onValueChange,
            onConfirm = onConfirm,
            maxLength = maxLength,
            confirmEnabled = confirmEnabled && !isLoading,
            topPadding = 18.dp,
        )
    }
}

/**
 * Compose 版消息弹窗，message 为空白时不显示正文。
 */
@Composable
fun NiViewMessageDialog(
    visible: Boolean,
    confirmText: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    message: String? = null,
    cancelText: String? = null,
    onCancel: () -> Unit = {},
    confirmEnabled: Boolean = true,
    isLoading: Boolean = false,
    onDismissRequest: () -> Unit = onCancel,
) {
    // cancelText defaults to null, which leaves one centered confirm button. onDismissRequest
    // falls back to onCancel, which defaults to a no-op. In that case back presses and outside
    // taps change nothing, because visibility stays with the caller.
    NiViewDialog(
        visible = visible,
        title = title,
        cancelText = cancelText,
        confirmText = confirmText,
        onCancel = onCancel,
        onConfirm = onConfirm,
        modifier = modifier,
        confirmEnabled = confirmEnabled,
        isLoading = isLoading,
        onDismissRequest = onDismissRequest,
    ) {
        // Returning from the content lambda early draws nothing between the title and the buttons.
        // For example, a message of "  " fails isNotBlank, takeIf gives null, and the lambda
        // returns.
        val content = message?.takeIf { it.isNotBlank() } ?: return@NiViewDialog
        // The top padding is 24dp when no title is shown and 22dp under a title.
        Text(
            text = content,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 22.dp, top = if (title.isNullOrBlank()) 24.dp else 22.dp, end = 22.dp, bottom = 12.dp),
            color = AppColors.darkSurface,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp,
        )
    }
}

/**
 * 带预览区域的输入弹窗，预览内容由调用方提供。
 */
@Composable
fun NiViewPreviewInputDialog(
    visible: Boolean,
    title: String,
    value: String,
    placeholder: String,
    cancelText: String,
    confirmText: String,
    onValueChange: (String) -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    preview: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    maxLength: Int = 31,
    confirmEnabled: Boolean = true,
    isLoading: Boolean = false,
    onDismissRequest: () -> Unit = onCancel,
) {
    // Same as the plain input dialog, except that a caller-drawn preview box sits above the field
    // and the field's top padding shrinks to 12dp.
    NiViewDialog(
        visible = visible,
        title = title,
        cancelText = cancelText,
        confirmText = confirmText,
        onCancel = onCancel,
        onConfirm = onConfirm,
        modifier = modifier,
        confirmEnabled = confirmEnabled,
        isLoading = isLoading,
        onDismissRequest = onDismissRequest,
    ) {
        // The padding comes before aspectRatio, so the 1.72 ratio applies to the inner width. At
        // the 320dp column cap the box is 280dp wide and about 163dp tall. The clip comes last, so
        // anything the preview draws outside the box or its 2dp corners is cut off.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 14.dp, end = 20.dp)
                .aspectRatio(1.72f)
                .clip(RoundedCornerShape(2.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            preview()
        }
        NiViewDialogTextField(
            value = value,
            placeholder = placeholder,
            onValueChange = onValueChange,
            onConfirm = onConfirm,
            maxLength = maxLength,
            confirmEnabled = confirmEnabled && !isLoading,
            topPadding = 12.dp,
        )
    }
}

/**
 * This is the shared shell. The caller's content runs in the dialog's Column, between the title
 * and the button row. usePlatformDefaultWidth is off, so the width comes only from the 32dp side
 * margins and the 320dp cap below.
 */
@Composable
private fun NiViewDialog(
    visible: Boolean,
    title: String?,
    cancelText: String?,
    confirmText: String,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier,
    confirmEnabled: Boolean,
    isLoading: Boolean,
    onDismissRequest: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The Dialog window exists only while visible is true. When visible turns false, the window
    // leaves the composition.
    if (!visible) return

    // While loading, back presses and outside taps are ignored, so the pending operation cannot be
    // dismissed.
    Dialog(
        onDismissRequest = {
            if (!isLoading) onDismissRequest()
        },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(
            modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The caller's modifier comes first, then the width is capped. On a 360dp-wide screen,
            // 296dp remains after the margins and the column uses it all. On a 400dp screen, 336dp
            // remains and the column is held to 320dp.
            Column(
                modifier = modifier
                    .widthIn(max = 320.dp)
                    .fillMaxWidth()
                    .background(Color.White, dialogShape),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A null or blank title is skipped entirely, not drawn as an empty line.
                if (!title.isNullOrBlank()) {
                    Text(
                        text = title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp, top = 16.dp, end = 20.dp),
                        color = AppColors.darkSurface,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.sp,
                    )
                }

                content()

                // Without a cancel button, the single confirm button is centered. With one, the
                // two buttons split the width equally with a 20dp gap, through their weight
                // modifiers.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 28.dp, top = 14.dp, end = 28.dp, bottom = 16.dp),
                    horizontalArrangement = if (cancelText == null) {
                        Arrangement.Center
                    } else {
                        Arrangement.spacedBy(20.dp)
                    },
                    verticalAlignment = Alignment.Top,
                ) {
                    // The cancel button is disabled while loading, but it keeps its normal colors.
                    if (cancelText != null) {
                        NiViewDialogButton(
                            text = cancelText,
                            background = highlightColor,
                            textColor = AppColors.gray500,
                            modifier = Modifier.weight(1f),
                            enabled = !isLoading,
                            onClick = onCancel,
                        )
                    }

                    // While loading, the confirm button keeps the accent color even if
                    // confirmEnabled is false, so the white spinner stays visible. The grey
                    // disabled look appears only when the button is not enabled and not loading.
                    val confirmBackground = if (confirmEnabled || isLoading) {
                        AppColors.blueAccent
                    } else {
                        highlightColor
                    }
                    val confirmTextColor = if (confirmEnabled || isLoading) {
                        Color.White
                    } else {
                        AppColors.gray500
                    }

                    // A lone confirm button has a fixed 96dp width. Next to a cancel button it
                    // takes half of the remaining row.
                    NiViewDialogButton(
                        text = confirmText,
                        background = confirmBackground,
                        textColor = confirmTextColor,
                        modifier = if (cancelText == null) {
                            Modifier.width(96.dp)
                        } else {
                            Modifier.weight(1f)
                        },
                        enabled = confirmEnabled && !isLoading,
                        loading = isLoading,
                        onClick = onConfirm,
                    )
                }
            }
        }
    }
}

/**
 * This field is single-line with a fixed height and a placeholder. It passes truncated input back
 * to the caller and triggers confirm from the keyboard.
 */
@Composable
private fun NiViewDialogTextField(
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    onConfirm: () -> Unit,
    maxLength: Int,
    confirmEnabled: Boolean,
    topPadding: Dp,
) {
    // The controller can be null when no software keyboard is available. The safe call below then
    // skips hiding.
    val keyboardController = LocalSoftwareKeyboardController.current
    BasicTextField(
        value = value,
        onValueChange = { input -> onValueChange(input.take(maxLength.coerceAtLeast(0))) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = topPadding, end = 20.dp, bottom = 2.dp)
            .height(44.dp)
            .background(Color.White, fieldShape)
            .border(1.dp, borderColor, fieldShape),
        textStyle = TextStyle(
            color = AppColors.darkSurface,
            fontSize = 14.sp,
            lineHeight = 20.sp,
        ),
        singleLine = true,
        cursorBrush = SolidColor(AppColors.blueAccent),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = {
            keyboardController?.hide()
            if (confirmEnabled) onConfirm()
        }),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White, fieldShape)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder shows only for an empty value, so a single space hides it. It is
                // drawn beneath the inner field in the same box.
                if (value.isEmpty()) {
                    Text(placeholder, color = placeholderColor, fontSize = 14.sp, maxLines = 1)
                }
                innerTextField()
            }
        },
    )
}

/**
 * The clip comes before the background and the click handling, so both the fill and the press
 * feedback follow the 24dp rounded shape.
 */
@Composable
private fun NiViewDialogButton(
    text: String,
    background: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .height(42.dp)
            .clip(buttonShape)
            .background(background)
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // While loading, a 20dp white spinner replaces the label entirely, so the button text is
        // not shown.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = text,
                color = textColor,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}
