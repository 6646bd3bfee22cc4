/*
 * Sends a PTZ calibration point through NPlayerCommandUseCase on a live NPlayerRepositoryImpl,
 * then reads what the StandInCamera entry stored. The live session has to be started first
 * (initialize, setDefinition, livePlay, then a looper idle). send launches the suspending call on
 * the main dispatcher and idles the looper only once, so the call must finish within that one
 * idle.
 */
package libm.cameraapp.main.stream.domain

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fenrevo.iotvideo.StandInCamera
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import libm.cameraapp.main.stream.data.NPlayerCommandResult
import libm.cameraapp.main.stream.data.NPlayerRepositoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** PTZ commands built by the use case, as the stand-in camera receives them. */
@RunWith(RobolectricTestRunner::class)
class NPlayerCommandUseCaseTest {

    private val repository = NPlayerRepositoryImpl(ApplicationProvider.getApplicationContext())
    private val useCase = NPlayerCommandUseCase(repository)

    @After
    fun tearDown() {
        repository.release()
        StandInCamera.clear()
    }

    private fun send(block: suspend () -> NPlayerCommandResult): NPlayerCommandResult {
        var result: NPlayerCommandResult? = null
        CoroutineScope(Dispatchers.Main.immediate).launch { result = block() }
        shadowOf(Looper.getMainLooper()).idle()
        // Throws a NullPointerException if the command has not completed within the single idle.
        return result!!
    }

    @Test
    fun calibrationPointIsSentAtItsGridPosition() {
        val camera = StandInCamera.add("tid-c")
        repository.initialize(7, "tid-c", "pid", 1, "dev", 1, 9)
        repository.setDefinition(2)
        repository.livePlay()
        shadowOf(Looper.getMainLooper()).idle()

        // position 5: third column, middle row of the 3x3 grid
        assertEquals(NPlayerCommandResult.Success, send { useCase.saveCalibrationPoint(5) })
        // The point arrives as a "set" of ptz_cali with px, py and pos stored as strings.
        assertEquals("set", camera.commandState["ptz_cali"])
        assertEquals("2132", camera.commandState["px"])
        assertEquals("760", camera.commandState["py"])
        assertEquals("5", camera.commandState["pos"])

        // with the live connection gone the camera's error comes back as a failure
        repository.disconnectLive(true)
        // The same call after disconnectLive must come back as a Failure, not throw.
        assertTrue(send { useCase.saveCalibrationPoint(0) } is NPlayerCommandResult.Failure)
    }
}
