/*
 * Renders a modal help dialog for a device that is offline or low on battery. It lists numbered
 * troubleshooting tips and ends with two buttons. OfflineHelpDialog holds no state of its own. Its
 * visibility follows the showOffline flag that the caller supplies, and every user action is
 * turned into a Stream2Intent and passed to onIntent. The private row composables share one
 * layout, an "N. " prefix followed by content. OfflineHelpActionRow builds an annotated string
 * with an underlined action phrase and an optional inline icon. OfflineHelpBottomButton draws
 * either a filled or an outlined button.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

/**
 * Returns before composing anything when showOffline is false, so the dialog goes away only when
 * the caller recomposes with that flag cleared. Tapping outside the card and pressing OK only send
 * DismissOfflineHelpDialog. With the default onIntent, every intent is ignored and nothing reacts
 * to taps.
 */
@Composable
fun OfflineHelpDialog(
    showOffline: Boolean,
    showLowPower: Boolean,
    needDealListWarranty: Boolean,
    onIntent: (Stream2Intent) -> Unit = { _ -> }
) {
    if (!showOffline) {
        return
    }
    // usePlatformDefaultWidth = false lets the card's 0.86 fraction of the available width apply
    // instead of the platform's default dialog width.
    Dialog(
        onDismissRequest = { onIntent(Stream2Intent.DismissOfflineHelpDialog) },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(0.86f),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        ) {
            // The column scrolls vertically so the tips and both buttons stay reachable when the
            // content is taller than the window.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp, vertical = 18.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // showLowPower selects both the header image and the title string together,
                // and the two must stay in step.
                Image(
                    painter = painterResource(id = if (showLowPower) R.mipmap.mip_ic_help_tag2 else R.mipmap.mip_ic_help_tag),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = stringResource(if (showLowPower) R.string.low_battery_warning_notice else R.string.device_offline),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(18.dp))
                Text(
                    text = stringResource(R.string.please_check),
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Start
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Each row's number is passed in explicitly, so inserting or removing a tip means
                // renumbering every later row by hand, including items 6 and 7 below.
                OfflineHelpTipRow(1, stringResource(R.string.offline_help_desc1))
                OfflineHelpTipRow(2, stringResource(R.string.offline_help_desc2))
                OfflineHelpTipRow(3, stringResource(R.string.offline_help_desc3))
                OfflineHelpTipRow(4, stringResource(R.string.offline_help_desc4))
                OfflineHelpTipRow(5, stringResource(R.string.offline_help_desc5))
                // Both branches end at item 7. With needDealListWarranty, the warranty sentence is
                // item 6 and item 7 is an empty numbered line. Otherwise, items 6 and 7 link to
                // the technical guide and customer service with icons. Both branches send
                // OfflineHelpCustomerServiceClick for the customer service link.
                if (needDealListWarranty) {
                    // icon is null here, so the annotated string gets no inline placeholder and
                    // the action text follows the prefix and its space directly.
                    OfflineHelpActionRow(
                        index = 6,
                        leadingText = stringResource(R.string.offline_help_warranty_prefix),
                        actionText = stringResource(R.string.customer_service),
                        icon = null,
                        trailingText = stringResource(R.string.offline_help_warranty_suffix),
                        onClick = { onIntent(Stream2Intent.OfflineHelpCustomerServiceClick) }
                    )
                    OfflineHelpEmptyRow(7)
                } else {
                    OfflineHelpActionRow(
                        index = 6,
                        leadingText = stringResource(R.string.offline_help_desc_2),
                        actionText = stringResource(R.string.technical_guide),
                        icon = R.mipmap.mip_ic_js,
                        onClick = { onIntent(Stream2Intent.OfflineHelpTechnicalGuideClick) }
                    )
                    OfflineHelpActionRow(
                        index = 7,
                        leadingText = stringResource(R.string.you_can_also_click),
                        actionText = stringResource(R.string.customer_service),
                        icon = R.mipmap.mip_ic_kf,
                        trailingText = stringResource(R.string.get_help),
                        onClick = { onIntent(Stream2Intent.OfflineHelpCustomerServiceClick) }
                    )
                }
                Spacer(modifier = Modifier.height(35.dp))
                // enabled only switches the styling: false draws the white outlined look. The box
                // stays clickable either way, so this button still sends OfflineHelpConnectClick.
                OfflineHelpBottomButton(
                    text = stringResource(R.string.reconnect),
                    enabled = false,
                    onClick = { onIntent(Stream2Intent.OfflineHelpConnectClick) }
                )
                Spacer(modifier = Modifier.height(15.dp))
                OfflineHelpBottomButton(
                    text = stringResource(R.string.ok),
                    enabled = true,
                    onClick = { onIntent(Stream2Intent.DismissOfflineHelpDialog) }
                )
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
    }
}

/**
 * The Row aligns its children to the top, so a tip that wraps over several lines keeps its number
 * beside the first line.
 */
@Composable
private fun OfflineHelpTipRow(
    index: Int,
    content: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = "$index. ", fontSize = 14.sp, color = Color.Black)
        Text(
            text = content,
            fontSize = 14.sp,
            color = Color.Black
        )
    }
}

/**
 * Shows only the number for an index with no text. It is used as item 7 in the warranty branch so
 * that both branches show seven numbers.
 */
@Composable
private fun OfflineHelpEmptyRow(index: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = "$index. ", fontSize = 14.sp, color = Color.Black)
    }
}

/**
 * Builds one annotated string in this order: leading text, optional icon, action text underlined
 * in colorPrimary, trailing text. The whole text is made clickable, not just the action phrase.
 */
@Composable
private fun OfflineHelpActionRow(
    index: Int,
    leadingText: String,
    actionText: String,
    icon: Int? = null,
    trailingText: String = "",
    onClick: () -> Unit
) {
    val actionColor = colorResource(id = R.color.colorPrimary)
    val annotatedText = buildAnnotatedString {
        // A blank leadingText is skipped together with its separating space, so the row would
        // begin at the icon or the action text.
        if (leadingText.isNotBlank()) {
            append(leadingText)
            append(' ')
        }
        if (icon != null) {
            // This key must equal the key used in inlineContent below, or the icon does not
            // appear. The slot is added only when icon is non-null, which matches the empty map
            // built in that case.
            appendInlineContent("offline_help_action_icon")
            append(' ')
        }
        withStyle(
            style = SpanStyle(
                color = actionColor,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append(actionText)
        }
        // No space is inserted before trailingText, so any gap after the action text has to come
        // from the string resource. With the default empty value, the text simply ends after the
        // action.
        append(trailingText)
    }
    // The icon is drawn inline in the text, sized like the surrounding 14sp glyphs
    val inlineContent = if (icon != null) {
        mapOf(
            "offline_help_action_icon" to InlineTextContent(
                placeholder = Placeholder(
                    width = 14.sp,
                    height = 14.sp,
                    placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
                )
            ) {
                Image(
                    painter = painterResource(id = icon),
                    contentDescription = null
                )
            }
        )
    } else {
        emptyMap()
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = "$index. ", fontSize = 14.sp, color = Color.Black)
        // weight(1f) gives this text the width left after the index prefix, so long sentences wrap
        // inside the row. The clickable area covers that whole width.
        Text(
            text = annotatedText,
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onClick),
            fontSize = 14.sp,
            color = Color.Black,
            inlineContent = inlineContent
        )
    }
}

/**
 * When enabled, the box is filled with colorPrimary and shows white text. When not enabled, the
 * box is filled white, gets a 1dp colorPrimary border, and shows its text in colorPrimary.
 */
@Composable
private fun OfflineHelpBottomButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val borderColor = colorResource(id = R.color.colorPrimary)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 30.dp)
            .height(40.dp)
            .background(
                color = if (enabled) borderColor else Color.White,
                shape = RoundedCornerShape(5.dp)
            )
            .then(
                if (enabled) {
                    Modifier
                } else {
                    Modifier.border(
                        width = 1.dp,
                        color = borderColor,
                        shape = RoundedCornerShape(5.dp)
                    )
                }
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            fontSize = 14.sp,
            color = if (enabled) Color.White else borderColor
        )
    }
}
