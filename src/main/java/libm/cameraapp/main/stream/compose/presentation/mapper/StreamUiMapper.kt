/*
 * Maps a definition code plus region, channel and splicing flags to a quality badge type, with no
 * state.
 */
package libm.cameraapp.main.stream.compose.presentation.mapper

import libm.cameraapp.main.stream.compose.presentation.model.DefinitionIconType

/**
 * Stream 状态映射器。
 */
object StreamUiMapper {
    /**
     * 将清晰度码值映射为画质角标语义。
     */
    fun mapDefinitionIconType(
        definition: Int,
        isCn: Boolean,
        isMoreChannel: Boolean,
        isSplicing: Boolean
    ): DefinitionIconType {
        // Code 2 with any of these flags gives UHD, and code 2 or any flag alone gives HD. For
        // example, definition 1 with isCn true gives HD, and definition 1 with no flags gives SD.
        val isSupportHigherDefinition = isSplicing || isMoreChannel || isCn
        return when {
            definition == 2 && isSupportHigherDefinition ->
                DefinitionIconType.UHD

            definition == 2 || isSupportHigherDefinition ->
                DefinitionIconType.HD

            else -> DefinitionIconType.SD
        }
    }

}
