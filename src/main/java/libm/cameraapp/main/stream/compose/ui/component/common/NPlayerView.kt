package libm.cameraapp.main.stream.compose.ui.component.common
