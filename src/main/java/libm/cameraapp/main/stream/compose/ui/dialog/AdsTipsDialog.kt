/*
 * Shows a modal ad-tip dialog. Its image is decoded from a file path off the main thread, and a
 * buy button and a "do not show today" link are laid over the bottom of the image. AdsTipsDialog
 * decides whether the dialog shows and owns the decoded bitmap state, then hands both to
 * AdsTipsDialogContent, which lays out the image and the actions. Every user action, including
 * dismissal, is only reported as a Stream2Intent through onIntent, so the caller must update the
 * state to close the dialog.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.AdsTipsUiState
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@Composable
fun AdsTipsDialog(
    state: AdsTipsUiState,
    onIntent: (Stream2Intent) -> Unit
) {
    // Returning before produceState means a hidden dialog or a blank path never starts a decode.
    // When the dialog becomes visible again, the bitmap starts over from null.
    if (!state.isVisible || state.imagePath.isBlank()) return
    val isInPreview = LocalInspectionMode.current
    // Keyed on imagePath, so a new path cancels the running load and decodes again. Until decoding
    // finishes, or if BitmapFactory yields null for an unreadable file, the value stays null.
    val bitmap = produceState<Bitmap?>(initialValue = null, key1 = state.imagePath) {
        // In the inspection preview nothing is decoded and the value stays null, so the content
        // draws its placeholder box instead.
        if (isInPreview) return@produceState
        // decodeFile reads and decodes the whole file, so it runs on the IO dispatcher to keep
        // that work off the composition thread.
        value = withContext(Dispatchers.IO) {
            BitmapFactory.decodeFile(state.imagePath)
        }
    }
    // A back press or outside tap only sends AdsTipsDismissClick. The dialog stays up until the
    // caller's state hides it.
    Dialog(onDismissRequest = { onIntent(Stream2Intent.AdsTipsDismissClick) }) {
        AdsTipsDialogContent(
            isInPreview = isInPreview,
            state = state,
            bitmap = bitmap,
            onIntent = onIntent
        )
    }
}

@Composable
private fun AdsTipsDialogContent(
    isInPreview: Boolean,
    state: AdsTipsUiState,
    bitmap: androidx.compose.runtime.State<Bitmap?>,
    onIntent: (Stream2Intent) -> Unit
) {
    Column(
        modifier = Modifier.padding(bottom = 50.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // BottomCenter alignment stacks the action column over the lower edge of the image, 8 dp
        // above it.
        Box(
            modifier = Modifier
                .width(320.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Placeholder drawn in the preview, where no image is decoded
            if (isInPreview) {
                Box(
                    modifier = Modifier
                        .width(320.dp)
                        .height(360.dp)
                        .background(Color(0xFFE2E5E9)),
                    contentAlignment = Alignment.Center
                ) {
                    androidx.compose.material3.Text(
                        text = "广告图片",
                        color = Color(0xFF666666)
                    )
                }
            }
            // The state is read here, inside the content, so a finished decode recomposes this
            // scope.
            val bitmapValue = bitmap.value
            if (bitmapValue != null) {
                androidx.compose.foundation.Image(
                    bitmap = bitmapValue.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.width(320.dp),
                    contentScale = ContentScale.FillWidth
                )
            }
            // Actions appear in preview, or once a bitmap exists and the file is still on disk.
            // While decoding, or if the file is gone at recomposition, the buttons stay hidden
            // even though the image shows.
            if (isInPreview || (bitmapValue != null && File(state.imagePath).exists())) {
                Column(
                    modifier = Modifier.padding(bottom = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Fixed 200 by 40 dp tap target with 10 dp rounded corners, sending
                    // AdsTipsBuyClick.
                    Box(
                        modifier = Modifier
                            .width(200.dp)
                            .height(40.dp)
                            .background(colorResource(android.R.color.holo_orange_dark), RoundedCornerShape(10.dp))
                            .clickable { onIntent(Stream2Intent.AdsTipsBuyClick) },
                        contentAlignment = Alignment.Center
                    ) {
                        androidx.compose.material3.Text(
                            text = stringResource(R.string.ads_tips_buy),
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    // The clickable modifier sits on the text itself, so the tap area covers only
                    // the text bounds.
                    androidx.compose.material3.Text(
                        text = stringResource(R.string.ads_tips_do_not_show_today),
                        color = Color.White,
                        fontSize = 13.sp,
                        modifier = Modifier.clickable { onIntent(Stream2Intent.AdsTipsDoNotShowTodayClick) }
                    )
                }
            }
        }
    }
}
