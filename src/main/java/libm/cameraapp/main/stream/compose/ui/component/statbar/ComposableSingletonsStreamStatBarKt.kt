/*
 * Two composable slots, each drawing a fixed-size charging icon from a mipmap resource inside the
 * caller's BoxScope. A null contentDescription marks the images as decorative, so accessibility
 * services skip them.
 */
package libm.cameraapp.main.stream.compose.ui.component.statbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import libm.cameraapp.main.R

/**
 * Charging icons shown inside the stat bar's circle icons.
 */
val solarChargingIcon: @Composable BoxScope.() -> Unit = { ->
    Image(
        painter = painterResource(id = R.mipmap.mip_solar_charging), 
        contentDescription = null, 
        modifier = Modifier.size(24.dp)
    )
}

/**
 * The USB icon is drawn at 23dp, one less than the solar icon's 24dp.
 */
val usbChargingIcon: @Composable BoxScope.() -> Unit = { ->
    Image(
        painter = painterResource(id = R.mipmap.mip_usb_charging), 
        contentDescription = null, 
        modifier = Modifier.size(23.dp)
    )
}
