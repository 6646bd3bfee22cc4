/*
 * Renders the device settings info panel as a vertical stack of titled, rounded cards: device
 * info, network info, an optional Ethernet card, version info and a delete button. InfoSection
 * derives display values once from PropertyDataUiState and the is4g flag, then hands them to one
 * content builder per card. Inside a card, a row whose value is null or empty is skipped unless
 * showEmpty is set. InfoValueRowWithDivider threads a boolean through successive calls so a
 * divider is drawn only between two rows that actually appear. User actions leave this code only
 * as Stream2Intent values passed to onIntent.
 */
package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState

/**
 * deviceName arrives separately from deviceProperty and is the only value the rename row shows;
 * editable decides whether that row reacts to taps.
 */
@Composable
fun InfoSection(
    deviceName: String,
    deviceProperty: PropertyDataUiState,
    editable: Boolean,
    is4g: Boolean,
    onIntent: (Stream2Intent) -> Unit
) {
    val softVersion = deviceProperty.swVer?.takeIf { it.isNotEmpty() }
    val firmwareVersion = deviceProperty.fwVer?.takeIf { it.isNotEmpty() }
    // Joins only the versions that are present: swVer "1.2" and fwVer "3.4" give "1.2|3.4", an
    // empty fwVer gives "1.2", and both missing give "", which still shows because the version row
    // uses showEmpty.
    val displayVersion = listOfNotNull(softVersion, firmwareVersion).joinToString("|")
    // Module and RSSI both follow is4g, so the version card and the network card describe the same
    // link type.
    val displayModule = if (is4g) deviceProperty.mod4g else deviceProperty.modWifi
    val rssi = if (is4g) deviceProperty.rssi4g else deviceProperty.rssiWifi
    // Negative readings are offset by 100 to be shown as a percentage
    val signalPercent = (rssi ?: 0).let { if (it < 0) it + 100 else it }
    // Resolved here because it needs a composable context; it is null when operator is null or
    // empty, which hides the carrier row.
    val localizedOperator = localizedCarrierName(deviceProperty.operator)
    // The Ethernet card is shown only when the IP or the MAC has text, so it always has at least
    // one row.
    val hasEthernetInfo = deviceProperty.ethInforIp.isNullOrEmpty().not()
        || deviceProperty.ethInforMac.isNullOrEmpty().not()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 26.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        InfoSectionTitle(R.string.equipment_info, R.drawable.vector_equipment_info_1, 22)
        InfoCard(topPadding = 20) {
            InfoCardContent(
                deviceName = deviceName,
                editable = editable,
                onIntent = onIntent,
                state = deviceProperty,
            )
        }

        InfoSectionTitle(R.string.equipment_net_info, R.mipmap.mip_equipment_info_net, 22)
        InfoCard(topPadding = 20) {
            NetInfoContent(
                state = deviceProperty,
                is4g = is4g,
                localizedOperator = localizedOperator,
                signalPercent = signalPercent,
            )
        }

        if (hasEthernetInfo) {
            InfoSectionTitle(R.string.equipment_info_ethernet, R.mipmap.mip_equipment_info_net_ethernet, 20)
            InfoCard(topPadding = 20) {
                EthernetInfoContent(deviceProperty)
            }
        }

        InfoSectionTitle(R.string.equipment_version, R.drawable.vector_equipment_info_up, 20)
        InfoCard(topPadding = 20) {
            VersionInfoContent(
                displayVersion = displayVersion,
                state = deviceProperty,
                displayModule = displayModule,
            )
        }

        // Drawn whatever editable is; a tap only emits RequestDeleteDevice.
        DeleteDeviceCard(
            onClick = { onIntent(Stream2Intent.RequestDeleteDevice) },
        )
    }
}

/**
 * The name row and the timezone row always appear, the timezone even when empty because of
 * showEmpty; the NID row is optional and a long press on it sends CopyDeviceNid.
 */
@Composable
private fun ColumnScope.InfoCardContent(
    deviceName: String,
    editable: Boolean,
    onIntent: (Stream2Intent) -> Unit,
    state: PropertyDataUiState,
) {
    EditableInfoRow(
        labelRes = R.string.equipment_info_name,
        value = deviceName,
        clickable = editable,
        onClick = { onIntent(Stream2Intent.ShowRenameDialog) },
    )
    InfoDivider()
    InfoValueRow(labelRes = R.string.equipment_info_tz, value = state.timezone, showEmpty = true)
    // Checked here as well as inside InfoValueRow so that the divider above is not drawn for a
    // missing NID.
    if (state.nid.isNullOrEmpty().not()) {
        InfoDivider()
        InfoValueRow(
            labelRes = R.string.equipment_info_nid,
            value = state.nid,
            onLongClick = { onIntent(Stream2Intent.CopyDeviceNid) },
        )
    }
}

/**
 * Rows run MAC, then either the Wi-Fi name or IMEI, ICCID and carrier, then IP, with each call
 * returning the updated shown flag. Example: Wi-Fi with only an IP present draws the IP row with
 * no divider above it, then a divider, then signal quality.
 */
@Composable
private fun ColumnScope.NetInfoContent(
    state: PropertyDataUiState,
    is4g: Boolean,
    localizedOperator: String?,
    signalPercent: Int,
) {
    var shownPrevious = InfoValueRowWithDivider(
        previousShown = false,
        labelRes = R.string.equipment_info_mac,
        value = state.wirelessMac,
    )
    // The 4G branch chains its own three flags and yields the last, so the result is true if any
    // earlier row or any 4G row was drawn.
    shownPrevious = if (!is4g) {
        InfoValueRowWithDivider(
            previousShown = shownPrevious,
            labelRes = R.string.equipment_info_wifi_name,
            value = state.wifiName,
        )
    } else {
        val withImei = InfoValueRowWithDivider(
            previousShown = shownPrevious,
            label = "IMEI",
            value = state.imei,
        )
        val withIccid = InfoValueRowWithDivider(
            previousShown = withImei,
            label = "ICCID",
            value = state.iccid,
        )
        InfoValueRowWithDivider(
            previousShown = withIccid,
            labelRes = R.string.equipment_info_4g_carrier,
            value = localizedOperator,
        )
    }
    shownPrevious = InfoValueRowWithDivider(
        previousShown = shownPrevious,
        labelRes = R.string.equipment_info_ip_address,
        value = state.wirelessIp,
    )
    // The signal row is always drawn because its value is never empty, so only its leading divider
    // depends on the rows above.
    if (shownPrevious) InfoDivider()
    InfoValueRow(R.string.equipment_info_signal_quality, value = "$signalPercent%")
}

@Composable
private fun ColumnScope.EthernetInfoContent(state: PropertyDataUiState) {
    val shownPrevious = InfoValueRowWithDivider(
        previousShown = false,
        labelRes = R.string.equipment_info_ethernet_ip,
        value = state.ethInforIp,
    )
    InfoValueRowWithDivider(
        previousShown = shownPrevious,
        labelRes = R.string.equipment_info_mac,
        value = state.ethInforMac,
    )
}

/**
 * The version row always draws because of showEmpty, so shownPrevious is true after it and the MCU
 * and module rows each get a divider whenever they appear.
 */
@Composable
private fun ColumnScope.VersionInfoContent(
    displayVersion: String,
    state: PropertyDataUiState,
    displayModule: String?,
) {
    var shownPrevious = InfoValueRowWithDivider(
        previousShown = false,
        labelRes = R.string.equipment_info_version,
        value = displayVersion,
        showEmpty = true,
    )
    shownPrevious = InfoValueRowWithDivider(
        previousShown = shownPrevious,
        labelRes = R.string.equipment_info_mcu,
        value = state.mcuVersion,
    )
    InfoValueRowWithDivider(
        previousShown = shownPrevious,
        labelRes = R.string.equipment_info_mod,
        value = displayModule,
    )
}

@Composable
private fun InfoSectionTitle(titleRes: Int, iconRes: Int, topPadding: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = topPadding.dp, end = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            tint = Color.Unspecified,
        )
        Text(
            text = stringResource(titleRes),
            color = AppColors.darkSurface,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 8.dp),
        )
    }
}

/**
 * The first padding is a margin outside the painted background and the trailing padding(20.dp)
 * insets the content inside it; swapping their order would change which area is painted.
 */
@Composable
private fun InfoCard(
    topPadding: Int,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = topPadding.dp, end = 24.dp)
            .background(
                color = AppColors.background,
                shape = RoundedCornerShape(10.dp),
            )
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
private fun EditableInfoRow(
    labelRes: Int,
    value: String,
    clickable: Boolean,
    onClick: () -> Unit,
) {
    // When clickable is false the row ignores taps, and the arrow icon below uses the same flag,
    // so the visual cue matches the behaviour.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = clickable, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = stringResource(labelRes),
            color = AppColors.gray500,
            fontSize = 14.sp,
        )
        // weight(1f) gives the value all width left after the label; a single line with ellipsis
        // stops a long name from wrapping.
        Text(
            text = value,
            color = AppColors.darkSurface,
            fontSize = 14.sp,
            textAlign = TextAlign.End,
            modifier = Modifier
                .weight(1f)
                .padding(start = 24.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (clickable) {
            Icon(
                painter = painterResource(R.drawable.vector_arrow_right_black),
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.padding(start = 8.dp),
            )
        }
    }
}

/**
 * Draws nothing when value is null or empty unless showEmpty is set. A literal label takes
 * precedence over labelRes, and with neither given the label text is empty.
 */
@Composable
private fun InfoValueRow(
    labelRes: Int? = null,
    label: String? = null,
    value: String?,
    showEmpty: Boolean = false,
    onLongClick: (() -> Unit)? = null,
) {
    if (value.isNullOrEmpty() && showEmpty.not()) return

    val rowModifier = if (onLongClick == null) {
        Modifier.fillMaxWidth()
    } else {
        // The action runs on long press; a plain tap does nothing
        Modifier
            .fillMaxWidth()
            .combinedClickable(
                onLongClick = onLongClick,
                onClick = {},
            )
    }

    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = label ?: labelRes?.let { stringResource(it) }.orEmpty(),
            color = AppColors.gray500,
            fontSize = 14.sp,
        )
        // Unlike the editable row there is no line limit, so a long value such as an ICCID can
        // wrap.
        Text(
            text = value.orEmpty(),
            color = AppColors.darkSurface,
            fontSize = 14.sp,
            textAlign = TextAlign.End,
            modifier = Modifier
                .weight(1f)
                .padding(start = 24.dp),
        )
    }
}

/**
 * Returns true when this row was drawn and otherwise passes previousShown through unchanged, and
 * the caller feeds that result into the next call. A divider appears only when both an earlier row
 * and this row are shown. showEmpty is forwarded so InfoValueRow's skip test agrees with the one
 * here; no long-press action can be passed through this helper.
 */
@Composable
private fun InfoValueRowWithDivider(
    previousShown: Boolean,
    labelRes: Int? = null,
    label: String? = null,
    value: String?,
    showEmpty: Boolean = false,
): Boolean {
    if (value.isNullOrEmpty() && showEmpty.not()) return previousShown

    if (previousShown) InfoDivider()
    InfoValueRow(labelRes = labelRes, label = label, value = value, showEmpty = showEmpty)
    return true
}

/**
 * Spaces two rows by 41dp in total: a 20dp gap, a 1dp line and another 20dp gap.
 */
@Composable
private fun InfoDivider() {
    Spacer(modifier = Modifier.height(20.dp))
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(AppColors.gray300),
    )
    Spacer(modifier = Modifier.height(20.dp))
}

// Carrier names are translated only when the UI language is Chinese
@Composable
private fun localizedCarrierName(carrier: String?): String? {
    // Null for a missing carrier, which makes the caller skip the carrier row.
    if (carrier.isNullOrEmpty()) return null
    // The UI language is inferred by comparing a known string resource with a fixed literal, and
    // the comparison is repeated on each recomposition.
    if (stringResource(R.string.save) != "保存") return carrier

    // Matching is exact and case-sensitive, so any other spelling, including lowercase, is
    // returned unchanged.
    return when (carrier) {
        "CHINA TELECOM" -> "中国电信"
        "CHINA UNICOM" -> "中国联通"
        "CHINA MOBILE" -> "中国移动"
        else -> carrier
    }
}

@Composable
private fun DeleteDeviceCard(onClick: () -> Unit) {
    // clickable sits after background and before the inner padding, so the whole rounded card,
    // padding included, takes taps while the outer margin does not.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = 20.dp, end = 24.dp)
            .background(
                color = AppColors.background,
                shape = RoundedCornerShape(10.dp),
            )
            .clickable(onClick = onClick)
            .padding(20.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.mipmap.mip_delete_black),
            contentDescription = null,
            tint = Color.Unspecified,
            modifier = Modifier.size(24.dp),
        )
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = stringResource(R.string.delete_device),
            color = AppColors.gray500,
            fontSize = 15.sp,
        )
    }
}
