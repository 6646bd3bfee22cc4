/*
 * Runs StreamDeviceCheckUseCase.checkEquipmentUp for a device with tVersion 1 against three
 * StandInCamera entries and checks the State that each yields: an entry added with defaults, one
 * whose hostState is written as "30", and one marked offline.
 */
package libm.cameraapp.main.stream.domain

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fenrevo.iotvideo.StandInCamera
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import libm.cameraapp.main.stream.data.StreamIotRepositoryImpl
import libm.cameraapp.main.stream.data.StreamNetworkRepositoryImpl
import libp.camera.data.data.Device
import libp.camera.data.data.UserDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The host-state check the live-view screen makes before it streams a 1.0 camera. */
@RunWith(RobolectricTestRunner::class)
class StreamDeviceCheckUseCaseTest {

    private val useCase = StreamDeviceCheckUseCase(
        StreamNetworkRepositoryImpl(ApplicationProvider.getApplicationContext()),
        StreamIotRepositoryImpl(),
    )

    @After
    fun tearDown() {
        StandInCamera.clear()
    }

    private fun check(tid: String): StreamDeviceCheckUseCase.State {
        // Only tid and tVersion are set on the device; tVersion 1 is what makes it a 1.0 camera
        // for the check.
        val userDevice = UserDevice().apply { device = Device().apply { this.tid = tid; tVersion = 1 } }
        var state: StreamDeviceCheckUseCase.State? = null
        CoroutineScope(Dispatchers.Main.immediate).launch { state = useCase.checkEquipmentUp(userDevice) }
        shadowOf(Looper.getMainLooper()).idle()
        // One idle must be enough for the check to finish, otherwise state!! throws.
        return state!!
    }

    @Test
    fun hostStateDecidesWhetherTheStreamMayStart() {
        StandInCamera.add("tid-awake")
        assertEquals(StreamDeviceCheckUseCase.State.NotRequired, check("tid-awake"))

        StandInCamera.add("tid-off").write("hostState", "30")
        assertEquals(StreamDeviceCheckUseCase.State.NeedFinish, check("tid-off"))

        // An offline camera gives NetworkError rather than NeedFinish, even though it never
        // reports a host state.
        StandInCamera.add("tid-gone").online = false
        assertEquals(StreamDeviceCheckUseCase.State.NetworkError, check("tid-gone"))
    }
}
