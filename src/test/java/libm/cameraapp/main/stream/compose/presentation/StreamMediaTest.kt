package libm.cameraapp.main.stream.compose.presentation

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.fenrevo.iotvideo.StandInCamera
import com.fenrevo.iotvideo.messagemgr.PlaybackMessage
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import libm.cameraapp.main.MainAct
import libm.cameraapp.main.R
import libm.cameraapp.main.device.fragment.DeviceFragment
import libm.cameraapp.main.device.fragment.DeviceRoleFragment
import libm.cameraapp.main.stream.compose.ui.LivePlaybackPhase
import libm.cameraapp.main.stream.compose.ui.PlaybackTab
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libp.camera.data.data.User
import libp.camera.http.UtilHttp
import libp.camera.player.NPlayer
import libp.camera.stub.cloud.CloudServer
import libp.camera.stub.host.ShadowStandInRecording
import libp.camera.tool.UtilFile
import libp.camera.tool.UtilSharedPre
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

/**
 * Talk, snapshot and record on the live view of the stand-in camera, opened from the device list of
 * the main screen as a user opens it, and driven through the screen's buttons.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowStandInRecording.Extractor::class, ShadowStandInRecording.Retriever::class])
class StreamMediaTest {

    private val app = RuntimeEnvironment.getApplication()
    private val tid = "tid-porch"
    private lateinit var server: CloudServer
    private var uid = 0L
    private var main: ActivityController<MainAct>? = null
    private var live: ActivityController<Stream2Activity>? = null
    private lateinit var model: Stream2ViewModel

    @Before
    fun signIn() {
        Utils.init(app)
        ShadowEnvironment.addExternalDir("sdcard")
        server = CloudServer.startForApp(app)
        UtilSharedPre.putString("env_select", server.url())
        uid = server.addUser("13800000018")
        UtilHttp.getInstance().setToken(server.signIn(uid))
        server.addDevice(uid, tid, "Porch")
    }

    @After
    fun stop() {
        live?.pause()?.stop()?.destroy()
        main?.pause()?.stop()?.destroy()
        // the closed screen's last frames run now: Compose's frame dispatcher outlives the test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        StandInCamera.clear()
        server.stop()
    }

    /** Main screen, tap the camera in the device list, the live view it starts, playing. */
    private fun openLiveView(): Stream2Activity {
        val user = User().apply { id = uid; phone = "13800000018" }
        main = Robolectric.buildActivity(MainAct::class.java, Intent(app, MainAct::class.java).putExtra("EXTRA_USER", user)).setup()
        val act = main!!.get()
        awaitTrue { row(act) != null }
        row(act)!!.performClick()
        settle()
        live = Robolectric.buildActivity(Stream2Activity::class.java, shadowOf(act).nextStartedActivity).setup()
        model = ViewModelProvider(live!!.get())[Stream2ViewModel::class.java]
        awaitTrue { model.uiState.value.livePlayback.phase == LivePlaybackPhase.Playing }
        return live!!.get()
    }

    /**
     * One live session for both jobs: Compose's frame clock under Robolectric runs only in the
     * first test of a run, so the screen is driven in one test.
     */
    @Test
    fun talkAndSnapshotOnTheLiveView() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val start = System.currentTimeMillis() / 1000 - 3600
        StandInCamera.add(tid).records.add(PlaybackMessage.PlaybackNode(start, start + 600, "all"))
        val screen = openLiveView()
        talkIsRefusedWhileAnotherUserTalks(screen)
        aSnapshotLandsInTheUsersAlbumFolder(screen)
    }

    private fun talkIsRefusedWhileAnotherUserTalks(screen: Stream2Activity) {
        // another user's phone talks to the camera
        val camera = StandInCamera.get(tid)
        camera.talkers = 1

        tap(screen, R.string.ui_speak)
        settle()
        assertEquals(app.getString(R.string.equipment_other_intercom), ShadowToast.getTextOfLatestToast())
        assertFalse(model.uiState.value.isSpeaking)

        camera.talkers = 0
        tap(screen, R.string.ui_speak)
        settle()
        assertTrue(model.uiState.value.isSpeaking)
        assertTrue((model.pagingItems() as NPlayer).iotPlayer2.isTalking)
        // Speak again ends the talk
        tap(screen, R.string.ui_speak)
        settle()
        assertFalse(model.uiState.value.isSpeaking)
        assertEquals(0, StandInCamera.get(tid).talkers)
    }

    private fun aSnapshotLandsInTheUsersAlbumFolder(screen: Stream2Activity) {
        File(UtilFile.getSnapDir()).listFiles()?.forEach { it.delete() } // earlier tests' snapshots
        tap(screen, R.string.ui_snapshot)
        awaitTrue { model.uiState.value.isSnapshotPreviewVisible }

        val shots = File(UtilFile.getSnapDir()).listFiles()!!.toList()
        assertEquals(1, shots.size)
        val device = model.currentUserDevice()!!.device
        assertTrue(shots[0].name.matches(Regex("${uid}_${device.id}_\\d+\\.png")))
        assertTrue(shots[0].length() > 0)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shots[0].absolutePath))
        // the preview goes after a second
        settle()
        assertFalse(model.uiState.value.isSnapshotPreviewVisible)
    }


    /**
     * SD playback of the day's first recording is recorded; playing the next one starts a second
     * segment; Record again merges both into one file of the album's record folder.
     */
    @Test
    fun aPlaybackRecordingOfTwoSegmentsIsMergedIntoOneFile() {
        val today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        StandInCamera.add(tid).records.addAll(listOf(
            PlaybackMessage.PlaybackNode(today + 36000, today + 36060, "PIR"),
            PlaybackMessage.PlaybackNode(today + 39600, today + 39720, "ALLTIME"),
        ))
        val screen = openLiveView()
        val before = File(UtilFile.getRecordDir()).listFiles()!!.toSet()
        // the replay button, then SD card as its sheet sends it (frames never settle under the sheet)
        tap(screen, R.string.ui_playback, idle = false)
        model.onIntent(Stream2Intent.PlaybackSourceSelected(PlaybackTab.SD))
        awaitTrue { model.uiState.value.sdPlaybackItems.size == 2 }
        model.onIntent(Stream2Intent.PlaybackItemClick(1))
        awaitTrue { model.uiState.value.isPlaying }
        model.onIntent(Stream2Intent.RecordClick)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(model.uiState.value.isRecording)
        // on to the next recording
        model.onIntent(Stream2Intent.PlaybackItemClick(0))
        awaitTrue { model.uiState.value.isPlaying }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        model.onIntent(Stream2Intent.RecordClick)

        val recorded = { File(UtilFile.getRecordDir()).listFiles()!!.filter { it !in before } }
        awaitTrue { ShadowToast.getTextOfLatestToast() == app.getString(R.string.equipment_record_saved) }
        assertEquals(1, recorded().size)
        // 3 s and 2 s of 1 KiB a second, each read as a video and an audio track
        assertEquals(2 * 5 * 1024L, recorded()[0].length())
        assertFalse(model.uiState.value.isRecording)
    }

    private fun row(act: MainAct): View? {
        val tab = act.supportFragmentManager.findFragmentByTag("tab0") as DeviceFragment
        val page = tab.childFragmentManager.fragments.filterIsInstance<DeviceRoleFragment>().firstOrNull { it.listMode == 0 }
        val list = page?.view?.findViewById<RecyclerView>(R.id.recycler_view) ?: return null
        return list.findViewHolderForAdapterPosition(0)?.itemView
    }

    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun awaitTrue(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: " + (if (::model.isInitialized) model.uiState.value.livePlayback else ""))
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Clicks the first button of the screen described by the text. */
    private fun tap(activity: Stream2Activity, description: Int, idle: Boolean = true) {
        val text = app.getString(description)
        val root = findRoot(activity.window.decorView) ?: error("no compose root")
        val nodes = ArrayList<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            nodes.add(node)
            node.children.forEach(::walk)
        }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        var node: SemanticsNode? = nodes.first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        if (idle) shadowOf(Looper.getMainLooper()).idle()
    }

    private fun findRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
