/*
 * Drives the live view end to end under Robolectric: the @Before signs in and puts one device on
 * the server, then openLiveView taps that device's row on the main screen and waits until the view
 * model reports the Playing phase. Buttons are found through Compose semantics by their content
 * description and clicked. Results are read back from three places: the view model's uiState, the
 * StandInCamera entry for the tid, and Robolectric's toast, media-scanner and file shadows. The
 * talk and snapshot checks share one session and run in a fixed order inside one test, while the
 * playback-recording test opens its own session.
 */
package libm.cameraapp.main.stream.compose.presentation

import android.Manifest
import android.os.Looper
import com.fenrevo.iotvideo.StandInCamera
import com.fenrevo.iotvideo.messagemgr.PlaybackMessage
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.LiveViewTestSupport
import libm.cameraapp.main.stream.compose.ui.LivePlaybackPhase
import libm.cameraapp.main.stream.compose.ui.PlaybackTab
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.describedAs
import libm.cameraapp.main.stream.performClick
import libm.cameraapp.main.stream.semanticsNodes
import libp.camera.player.NPlayer
import libp.camera.stub.host.ShadowStandInRecording
import libp.camera.tool.UtilFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast

/**
 * Talk, snapshot and record on the live view of the stand-in camera, opened from the device list of
 * the main screen as a user opens it, and driven through the screen's buttons.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowStandInRecording.Extractor::class, ShadowStandInRecording.Retriever::class])
class StreamMediaTest : LiveViewTestSupport(settleFor = Duration.ofSeconds(2), awaitStep = null) {

    /**
     * The same id keys the server's device entry and the StandInCamera entries the tests add, so
     * the live view opened from the list reaches that camera.
     */
    private val tid = "tid-porch"

    @Before
    fun signIn() {
        signIn("13800000018", saveToken = false)
        // openLiveView waits for this device's row in the main list, so without this entry it
        // never finds a row to tap.
        server.addDevice(uid, tid, "Porch")
    }

    /** Main screen, tap the camera in the device list, the live view it starts, playing. */
    private fun openLiveView(): Stream2Activity {
        openMain()
        // The row is looked up again after the wait rather than kept, so row()!! reads the list as
        // it is at that moment.
        await { row() != null }
        openLiveViewFrom(row()!!)
        // The wait is on the view model, not on the view, so later taps act on a session that has
        // already started.
        await { model.uiState.value.livePlayback.phase == LivePlaybackPhase.Playing }
        return live!!.get()
    }

    /**
     * One live session for both jobs: Compose's frame clock under Robolectric runs only in the
     * first test of a run, so the screen is driven in one test.
     */
    @Test
    fun talkAndSnapshotOnTheLiveView() {
        // Granted before the screen opens, since talking uses the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Starts one hour (3600 s) back and lasts ten minutes (start to start + 600), so the
        // camera has an SD record during the live session.
        val start = System.currentTimeMillis() / 1000 - 3600
        StandInCamera.add(tid).records.add(PlaybackMessage.PlaybackNode(start, start + 600, "all"))
        val screen = openLiveView()
        // Talk runs first and ends with talk stopped, so the snapshot step starts from a screen
        // that is not speaking.
        talkIsRefusedWhileAnotherUserTalks(screen)
        aSnapshotLandsInTheUsersAlbumFolder(screen)
    }

    private fun talkIsRefusedWhileAnotherUserTalks(screen: Stream2Activity) {
        // another user's phone talks to the camera
        val camera = StandInCamera.get(tid)
        // talkers counts the phones talking to this camera; one other talker is the case in which
        // the app must refuse.
        camera.talkers = 1

        tap(screen, R.string.ui_speak)
        settle()
        // The refusal shows only as a toast with the intercom-busy text, and the screen's speaking
        // flag stays false.
        assertEquals(app.getString(R.string.equipment_other_intercom), ShadowToast.getTextOfLatestToast())
        assertFalse(model.uiState.value.isSpeaking)

        // With no other talker the same button succeeds, checked on both the view model and the
        // player's iotPlayer2.
        camera.talkers = 0
        tap(screen, R.string.ui_speak)
        settle()
        assertTrue(model.uiState.value.isSpeaking)
        assertTrue((model.pagingItems() as NPlayer).iotPlayer2.isTalking)
        // Speak again ends the talk
        tap(screen, R.string.ui_speak)
        settle()
        assertFalse(model.uiState.value.isSpeaking)
        // Ending the talk must also return the camera's talker count to 0, not only clear the
        // screen's flag.
        assertEquals(0, StandInCamera.get(tid).talkers)
    }

    private fun aSnapshotLandsInTheUsersAlbumFolder(screen: Stream2Activity) {
        // Emptying the folder first makes the count of exactly one file below hold, whatever an
        // earlier test left there.
        File(UtilFile.getSnapDir()).listFiles()?.forEach { it.delete() } // earlier tests' snapshots
        tap(screen, R.string.ui_snapshot)
        // The preview flag is the signal that the save has finished, so the folder is read only
        // after it.
        await { model.uiState.value.isSnapshotPreviewVisible }

        val shots = File(UtilFile.getSnapDir()).listFiles()!!.toList()
        assertEquals(1, shots.size)
        val device = model.currentUserDevice()!!.device
        // The name is the user's uid, the device id and a run of digits, ending in .png.
        assertTrue(shots[0].name.matches(Regex("${uid}_${device.id}_\\d+\\.png")))
        assertTrue(shots[0].length() > 0)
        // ShadowMediaScannerConnection records every path handed to the media scanner, so this
        // checks that the shot was passed on for indexing.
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
        // Midnight today in the system zone, as epoch seconds; the records start at 10:00 (36000
        // s, lasting 60 s) and 11:00 (39600 s, lasting 120 s).
        val today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        StandInCamera.add(tid).records.addAll(listOf(
            PlaybackMessage.PlaybackNode(today + 36000, today + 36060, "PIR"),
            PlaybackMessage.PlaybackNode(today + 39600, today + 39720, "ALLTIME"),
        ))
        val screen = openLiveView()
        // Files already in the record folder are noted, so only the new merged file is counted
        // later.
        val before = File(UtilFile.getRecordDir()).listFiles()!!.toSet()
        // the replay button, then SD card as its sheet sends it (frames never settle under the sheet)
        tap(screen, R.string.ui_playback, idle = false)
        // The SD choice goes straight to the view model, and the wait is for both records to be
        // listed.
        model.onIntent(Stream2Intent.PlaybackSourceSelected(PlaybackTab.SD))
        await { model.uiState.value.sdPlaybackItems.size == 2 }
        model.onIntent(Stream2Intent.PlaybackItemClick(1))
        await { model.uiState.value.isPlaying }
        model.onIntent(Stream2Intent.RecordClick)
        // Three seconds of looper time make the first segment three seconds long, the 3 used in
        // the size check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(model.uiState.value.isRecording)
        // on to the next recording
        model.onIntent(Stream2Intent.PlaybackItemClick(0))
        await { model.uiState.value.isPlaying }
        // Two more seconds make the second segment two seconds long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        model.onIntent(Stream2Intent.RecordClick)

        // A lambda, so each call reads the folder again rather than reusing an old listing.
        val recorded = { File(UtilFile.getRecordDir()).listFiles()!!.filter { it !in before } }
        // The saved toast marks the end of the merge, so the folder is read only after it.
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.equipment_record_saved) }
        assertEquals(1, recorded().size)
        // 3 s and 2 s of 1 KiB a second, each read as a video and an audio track
        assertEquals(2 * 5 * 1024L, recorded()[0].length())
        assertFalse(model.uiState.value.isRecording)
    }

    /** Clicks the first button of the screen described by the text. */
    private fun tap(screen: Stream2Activity, description: Int, idle: Boolean = true) {
        // Takes the first node described by the string; check throws IllegalStateException when
        // performClick returns false.
        check(semanticsNodes(screen.window.decorView).first { it.describedAs(app.getString(description)) }.performClick())
        // Runs the main looper's pending work so the click's effects land before the caller reads
        // state.
        if (idle) shadowOf(Looper.getMainLooper()).idle()
    }
}
