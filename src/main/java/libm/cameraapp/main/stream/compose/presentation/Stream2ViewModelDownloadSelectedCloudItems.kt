/*
 * Downloads each selected clip in turn and refreshes that clip's download state, keyed by its
 * start time. It then leaves edit mode and shows the success total in a toast.
 */
package libm.cameraapp.main.stream.compose.presentation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import libm.cameraapp.main.R
import libp.camera.data.data.UserDevice
import libp.camera.player.data.CloudData

internal suspend fun Stream2ViewModel.downloadSelectedCloudItems(selected:List<CloudData>,device:UserDevice){
        var successCount = 0
        selected.forEach { data ->
            successCount += downloadCloud(device, data)
            val key = data.startTime
            // The state is computed on the IO dispatcher after that clip's download has finished.
            val state = withContext(Dispatchers.IO) {
                computeCloudDownloadState(device, data)
            }
            updateCloudDownloadState(key, state)
        }
        // An empty selection still clears edit mode and shows a count of 0.
        uiState.update { it.copy(isCloudEditMode = false, cloudSelectedStartTimes = emptySet()) }
        showToast(appContext.getString(R.string.download_clouds_success, successCount))
    }
