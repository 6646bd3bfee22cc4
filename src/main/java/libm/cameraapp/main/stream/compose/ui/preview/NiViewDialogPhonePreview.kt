/*
 * Bundles preview settings into one annotation, so tagged functions render on a 375 by 667 dp
 * canvas with a set background.
 */
package libm.cameraapp.main.stream.compose.ui.preview

import androidx.compose.ui.tooling.preview.Preview

/**
 * 手机尺寸预览 [NiViewDialog]
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
@Preview(
    showBackground = true,
    backgroundColor = 0xFFF3F4F8,
    widthDp = 375,
    heightDp = 667
)
/**
 * Being private, it can only annotate functions declared in this file.
 */
private annotation class NiViewDialogPhonePreview
