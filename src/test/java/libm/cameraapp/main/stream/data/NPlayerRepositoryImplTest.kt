/*
 * Drives NPlayerRepositoryImpl directly against StandInCamera entries, with no screen. startLive
 * initialises the repository for a tid, sets the definition, starts live play and idles the main
 * looper so the status events land. Suspending repository calls go through await, which launches
 * them on Dispatchers.Main.immediate and runs the looper in 500 ms steps. After each test the
 * repository is released and the StandInCamera entries are cleared, so no camera carries over into
 * the next test.
 */
package libm.cameraapp.main.stream.data

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fenrevo.iotvideo.StandInCamera
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import libm.cameraapp.main.stream.util.PropertyResult
import libp.camera.data.data.Device
import libp.camera.data.data.UserDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Live view, a property read and a light switch through the repository to the stand-in camera. */
@RunWith(RobolectricTestRunner::class)
class NPlayerRepositoryImplTest {

    private val repository = NPlayerRepositoryImpl(ApplicationProvider.getApplicationContext())

    @After
    fun tearDown() {
        repository.release()
        StandInCamera.clear()
    }

    /** Runs a suspending call on the main thread, letting the looper run until it returns. */
    private fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        // runCatching keeps a thrown exception, so getOrThrow raises it again on the test thread
        // instead of losing it in the coroutine.
        CoroutineScope(Dispatchers.Main.immediate).launch { result = runCatching { block() } }
        // At most 20 × 500 ms = 10 s of looper time; if the call is still running then, result!!
        // throws a NullPointerException.
        repeat(20) { if (result == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        return result!!.getOrThrow()
    }

    private fun startLive(tid: String) {
        repository.initialize(7, tid, "pid", 1, "dev", 1, 9)
        repository.setDefinition(2)
        repository.livePlay()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun liveReachesPlayingAndPropertiesMakeTheDeviceReady() {
        StandInCamera.add("tid-r")
        startLive("tid-r")
        // Read from replayCache, so the statuses emitted during startLive are still there after
        // the fact.
        val statuses = repository.getErrorFlow().replayCache.filterIsInstance<LiveStatusEvent.OnStatus>()
        // Exactly two statuses, 2 and then 3, each tagged with the session's tid.
        assertEquals(listOf(2 to "tid-r", 3 to "tid-r"), statuses.map { it.status to it.sessionTid })
        assertEquals(PlayerMode.LIVE, repository.playerMode.value)

        val read = await { repository.readAllProperty() }
        assertTrue(read is PropertyResult.Success)
        val userDevice = UserDevice().apply { device = Device().apply { tid = "tid-r" } }
        // Readiness is checked after the full property read has succeeded.
        assertTrue(repository.isDeviceReady(userDevice))
        assertTrue(repository.isDeviceOnline(userDevice))
    }

    @Test
    fun lightIsSwitchedAndReadBack() {
        val camera = StandInCamera.add("tid-l")
        startLive("tid-l")
        assertEquals(LightControlResult.Success(true), await { repository.setLightEnabled(LightControlType.WHITE, true) })
        // The camera stores the light command under wled_ctrl, so the repository's success is
        // checked against what the camera actually received.
        assertEquals("on", camera.commandState["wled_ctrl"])
        assertEquals(LightControlResult.Success(true), await { repository.setLightMode(LightControlType.WHITE) })
    }
}
