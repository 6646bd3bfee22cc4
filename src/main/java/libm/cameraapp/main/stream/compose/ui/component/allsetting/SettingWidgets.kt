/*
 * Small composables that give the settings screen a shared look. The card is a rounded, full-width
 * column that holds rows from the caller, who combines the title text, sub text and arrow inside
 * it and separates rows with the divider. All colors come from AppColors.
 */
package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors

/**
 * Padding is applied before height and background, so the 10 dp gap above and the 24 dp side
 * insets stay uncolored. Only the 0.5 dp line itself is painted gray.
 */
@Composable
fun SettingDivider() = Box(
    Modifier.fillMaxWidth().padding(top = 10.dp, start = 24.dp, end = 24.dp).height(0.5.dp).background(AppColors.gray300),
)

@Composable
internal fun LegacySettingCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first, so any padding it adds sits outside the full-width
    // rounded background. Children stack from the top and align to the start.
    Column(
        modifier = modifier.fillMaxWidth().background(AppColors.background, RoundedCornerShape(10.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
internal fun LegacySettingTitleText(
    text: String,
    modifier: Modifier = Modifier,
) = Text(
    text = text,
    modifier = modifier,
    color = AppColors.darkSurface,
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
)

@Composable
internal fun LegacySettingSubText(
    text: String,
    modifier: Modifier = Modifier,
) = Text(
    text = text,
    modifier = modifier,
    color = AppColors.gray500,
    fontSize = 13.sp,
)

/**
 * Color.Unspecified draws the drawable in its own colors instead of tinting it. A null
 * contentDescription marks the icon as decorative for accessibility services.
 */
@Composable
internal fun LegacySettingRightArrow(modifier: Modifier = Modifier) = Icon(
    painter = painterResource(R.drawable.vector_arrow_right_black),
    contentDescription = null,
    modifier = modifier,
    tint = Color.Unspecified,
)
