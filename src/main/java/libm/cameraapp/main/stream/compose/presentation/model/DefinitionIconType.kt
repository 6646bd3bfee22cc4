package libm.cameraapp.main.stream.compose.presentation.model

/**
 * 清晰度图标类型枚举
 *
 * 职责：
 * - 定义清晰度图标的类型（SD、HD、UHD）
 *
 * 使用示例：
 * ```kotlin
 * val iconType = DefinitionIconType.HD
 * val resId = iconType.getResolutionDrawable()
 * ```
 */
enum class DefinitionIconType {
    /**
     * Each mapper in DefinitionIconResources uses an exhaustive when, so a new constant must be
     * handled there.
     */
    SD,   // 标清
    HD,   // 高清
    UHD   // 超清
}
