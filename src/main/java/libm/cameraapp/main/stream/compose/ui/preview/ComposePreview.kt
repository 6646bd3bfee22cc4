package libm.cameraapp.main.stream.compose.ui.preview
