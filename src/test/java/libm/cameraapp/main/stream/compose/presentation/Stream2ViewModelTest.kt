package libm.cameraapp.main.stream.compose.presentation

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.test.core.app.ApplicationProvider
import com.fenrevo.iotvideo.StandInCamera
import com.fenrevo.iotvideo.messagemgr.PlaybackMessage
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.data.StreamGuidePreferencesRepository
import libm.cameraapp.main.stream.compose.ui.CameraLayout
import libm.cameraapp.main.stream.compose.ui.LivePlaybackPhase
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamComposeScreen
import libm.cameraapp.main.stream.data.NPlayerRepositoryImpl
import libm.cameraapp.main.stream.data.StreamIotRepositoryImpl
import libm.cameraapp.main.stream.data.StreamNetworkRepositoryImpl
import libm.cameraapp.main.stream.domain.NPlayerCommandUseCase
import libm.cameraapp.main.stream.domain.StreamDeviceCheckUseCase
import libm.cameraapp.main.stream.performClick
import libm.cameraapp.main.stream.semanticsNodes
import libm.cameraapp.main.stream.text
import libp.camera.data.data.Device
import libp.camera.data.data.UserDevice
import libp.camera.player.NPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The live view of the stand-in camera, opened the way the screen opens it.
 * (Kept in src/test/pending: it needs NPlayerRepositoryImpl, which joins the build with the
 * ComMainAct cycle; it then moves to src/test/java/libm/cameraapp/main/stream/compose/presentation.)
 */
@RunWith(RobolectricTestRunner::class)
class Stream2ViewModelTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val network = StreamNetworkRepositoryImpl(context)
    private val iot = StreamIotRepositoryImpl()
    private val player = NPlayerRepositoryImpl(context)
    private val model = Stream2ViewModel_Factory.newInstance(
        context,
        player,
        StreamDeviceCheckUseCase(network, iot),
        NPlayerCommandUseCase(player),
        network,
        iot,
        StreamGuidePreferencesRepository(context),
    )

    @After
    fun tearDown() {
        model.release()
        StandInCamera.clear()
    }

    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    private fun open(tid: String, cameraNum: Int = 1, eventMillis: Long = 0L) {
        val userDevice = UserDevice().apply {
            device = Device().apply { this.tid = tid; devName = "Garden" }
            this.cameraNum = cameraNum
        }
        model.onIntent(Stream2Intent.Initialize(7L, 8L, userDevice, eventMillis))
        settle()
    }

    @Test
    fun openingACameraLoadsAndReachesPlaying() {
        StandInCamera.add("tid-live")
        open("tid-live", cameraNum = 2)

        val state = model.uiState.value
        assertEquals(LivePlaybackPhase.Playing, state.livePlayback.phase)
        assertNull("the loading overlay is gone", state.playbackLoading.source)
        assertEquals(CameraLayout.BINOCULAR, state.cameraLayout)
        assertEquals("Garden", state.title)
    }

    @Test
    fun offlineCameraShowsTheOfflineStateAndRetryOnTheScreenReconnects() {
        val camera = StandInCamera.add("tid-off")
        camera.online = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            val state by model.uiState.collectAsState()
            StreamComposeScreen(uiState = state, paletteState = model.pagingItems(), onStreamIntent = model::onIntent)
        }
        open("tid-off")

        var state = model.uiState.value
        assertEquals(LivePlaybackPhase.Failed, state.livePlayback.phase)
        assertTrue(state.isWarnVisible && state.isOfflineHelpVisible)
        assertEquals(context.getString(R.string.device_offline), state.warnMessage)

        camera.online = true
        assertTrue(semanticsNodes(activity.window.decorView).first { it.text() == context.getString(R.string.retry) }.performClick())
        settle()

        state = model.uiState.value
        assertEquals(LivePlaybackPhase.Playing, state.livePlayback.phase)
        assertFalse(state.isWarnVisible)
    }

    @Test
    fun anUnknownCameraShowsTheGeneralErrorWithoutOfflineHelp() {
        open("tid-missing")

        val state = model.uiState.value
        assertEquals(LivePlaybackPhase.Failed, state.livePlayback.phase)
        assertTrue(state.isWarnVisible)
        assertFalse(state.isOfflineHelpVisible)
        assertEquals(context.getString(R.string.equipment_other_err), state.warnMessage)
    }

    @Test
    fun anEventInTheDaysLastSdRecordingPlaysThatRecording() {
        val camera = StandInCamera.add("tid-event")
        val day = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        // 51 recordings: the last one is past the first page of 50
        for (i in 0..50) camera.records.add(PlaybackMessage.PlaybackNode(day + i * 120, day + i * 120 + 60, "PIR"))
        open("tid-event", eventMillis = (day + 50 * 120 + 10) * 1000)
        // the day's list pages are read on a worker thread
        for (i in 1..40) {
            if (model.uiState.value.isPlaying) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }

        val state = model.uiState.value
        assertEquals((day + 50 * 120) * 1000, state.sdPlaybackItems.getOrNull(state.selectedSdPlaybackIndex)?.startTime)
        assertTrue(state.isPlaying)
    }

    @Test
    fun definitionAndMuteReachTheCamera() {
        val camera = StandInCamera.add("tid-hd")
        open("tid-hd")

        model.onIntent(Stream2Intent.FullscreenDefinitionClick)
        settle()
        assertEquals("sd", camera.commandState["hd_sd"])
        assertEquals(0, model.uiState.value.definition)

        model.onIntent(Stream2Intent.ToggleMuteClick)
        assertTrue((model.pagingItems() as NPlayer).iotPlayer2.isMute)
        assertTrue(model.uiState.value.isMuted)
    }
}
