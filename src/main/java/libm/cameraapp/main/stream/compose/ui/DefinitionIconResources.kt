/*
 * Maps each DefinitionIconType to an Android resource ID with exhaustive when expressions, so a
 * new enum value will not compile until every mapping handles it.
 */
package libm.cameraapp.main.stream.compose.ui

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.presentation.model.DefinitionIconType

fun DefinitionIconType.getIconRes(): Int {
    return when (this) {
        DefinitionIconType.SD -> R.mipmap.mip_stream_live_sd_full
        DefinitionIconType.HD -> R.mipmap.mip_stream_live_hd_full
        DefinitionIconType.UHD -> R.mipmap.mip_stream_live_uhd_full
    }
}

/**
 * Same as getIconRes except UHD, which yields the 4K full icon.
 */
fun DefinitionIconType.getIconRes4k(): Int {
    return when (this) {
        DefinitionIconType.SD -> R.mipmap.mip_stream_live_sd_full
        DefinitionIconType.HD -> R.mipmap.mip_stream_live_hd_full
        DefinitionIconType.UHD -> R.mipmap.mip_stream_live_4k_full
    }
}

/**
 * SD and HD share one drawable; only UHD yields the 4K one.
 */
fun DefinitionIconType.getResolutionDrawable(): Int {
    return when (this) {
        DefinitionIconType.SD, DefinitionIconType.HD -> R.drawable.ic_stream_resolution_hd
        DefinitionIconType.UHD -> R.drawable.ic_stream_resolution_4k
    }
}
