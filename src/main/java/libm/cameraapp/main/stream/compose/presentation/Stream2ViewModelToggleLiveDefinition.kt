/*
 * Asks the device to switch live definition: next 2 sends hd, any other value sd; a nonzero result
 * shows a toast.
 */
package libm.cameraapp.main.stream.compose.presentation

suspend fun Stream2ViewModel.toggleLiveDefinition(next: Int) {
    val value = if (next == 2) "hd" else "sd"
    val result = repository.sendLiveUserData("""{"data":{"hd_sd":"set","val":"$value"}}""")
    if (result.first != 0) {
        showToast("设备异常")
    }
}
