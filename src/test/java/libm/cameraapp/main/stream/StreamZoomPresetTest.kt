/*
 * Drives zoom and preset handling of a one-lens PTZ camera with a zoom lens under Robolectric,
 * mostly through view model intents, on a live view opened from the device list. Setup waits for
 * the lens query sent once the picture plays. Its reply gives version 5 and a ratio the ruler
 * shows as position 0, since (1.0 - 1) * 10 = 0. In these tests the camera's zoom value and the
 * ruler position match, so they are compared directly. Each test then reads back what the camera,
 * the server's properties and the stored preset pictures hold.
 */
package libm.cameraapp.main.stream

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import coil.ImageLoader
import coil.fetch.DrawableResult
import coil.request.Options
import com.fenrevo.iotvideo.StandInCamera
import com.google.gson.JsonObject
import java.time.Duration
import kotlinx.coroutines.runBlocking
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.component.ptz.EncryptedPresetImage
import libm.cameraapp.main.stream.compose.ui.component.ptz.PresetEncryptedImageFetcher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Zoom and presets of a PTZ camera with a zoom lens, on the live view opened from the device list
 * as a user opens it; the panel's controls are driven by the intents they send.
 */
@RunWith(RobolectricTestRunner::class)
class StreamZoomPresetTest : LiveViewTestSupport(awaitStep = Duration.ofMillis(20)) {

    private lateinit var camera: StandInCamera

    @Before
    fun openLiveView() {
        signIn("13800000019")
        server.addDevice(uid, "tid-ptz", "Gate")
        server.properties("tid-ptz").apply {
            addProperty("funcList", "10022000") // with the zoom lens bit
            add("PresetPos", JsonObject().apply { addProperty("guard", 0) })
        }
        camera = StandInCamera.add("tid-ptz")
        openMain()
        await { row() != null }
        openLiveViewFrom(row()!!)
        // the lens reports its version (5 steps) and position once the picture plays
        await { model.uiState.value.zoomVersion == 5 && model.uiState.value.zoomRulerCurPos == 0 }
    }

    @Test
    fun anAddedPresetKeepsItsPictureAndGoingToItMovesTheCameraBack() {
        // The head is set to pan 12 and tilt -3, and the lens is moved to 20, before the preset is
        // saved; these three values are what the camera's preset 2 must hold afterwards.
        camera.pan = 12
        camera.tilt = -3
        // The ruler moves to 20 at once, and the position the camera reports afterwards keeps it
        // there.
        model.onIntent(Stream2Intent.ZoomRulerCommit(20))
        await { model.uiState.value.zoomRulerCurPos == 20 }
        model.onIntent(Stream2Intent.PresetClick)
        assertTrue(model.uiState.value.isPresetEntryVisible && model.uiState.value.isPresetPanelVisible)

        // an empty slot: the editor shows the picture the camera shows now
        model.onIntent(Stream2Intent.PresetDefaultClick(model.uiState.value.presetItems[1]))
        await { model.uiState.value.presetEditorPreviewBitmap != null }
        model.onIntent(Stream2Intent.PresetNameChanged("Driveway"))
        model.onIntent(Stream2Intent.ConfirmPresetEditor)
        await { !model.uiState.value.isPresetEditorVisible }

        // Strip index 1 is preset 2 on the camera and pos2 on the server: the strip counts from 0,
        // while the camera and the server count from 1.
        assertArrayEquals(intArrayOf(12, -3, 20), camera.presets[2])
        assertEquals("Driveway", server.properties("tid-ptz").getAsJsonObject("PresetPos").get("pos2").asString)
        assertEquals("Driveway", model.uiState.value.presetItems[1].name)
        // the picture on the server, fetched back encrypted as the panel fetches it
        val picture = server.presetImage("tid-ptz", 2)!!
        assertEquals(0xFF.toByte(), picture[0])
        val data = EncryptedPresetImage(server.url() + "preset_pos/tid-ptz-pos-2.jpg.encrypt")
        // The fetcher made by its factory downloads and decodes the stored file; a bitmap 1920 px
        // wide shows that the encrypted body could be turned back into the picture.
        val fetched = runBlocking { PresetEncryptedImageFetcher.Factory().create(data, Options(app), ImageLoader(app)).fetch() }
        assertEquals(1920, ((fetched as DrawableResult).drawable as BitmapDrawable).bitmap.width)

        // the camera moves away; going to the preset brings head and lens back
        camera.pan = 0
        camera.tilt = 0
        // One step down from 20 gives 19; going to preset 2 must then bring the lens back to 20
        // and the head back to 12, -3.
        model.onIntent(Stream2Intent.ZoomControlClick(-1))
        await { model.uiState.value.zoomRulerCurPos == 19 }
        model.onIntent(Stream2Intent.PresetItemClick(1))
        await { model.uiState.value.zoomRulerCurPos == 20 }
        assertEquals(12 to -3, camera.pan to camera.tilt)
        assertTrue(model.uiState.value.presetItems[1].isChecked)
    }

    @Test
    fun zoomStepsAHeldButtonAndACalibrationMoveTheLensAndTheRulerFollows() {
        // the screen's zoom entry opens the ruler
        settle()
        // The button described as zoom 101 is the screen's zoom entry; tapping it expands the
        // ruler.
        tap { it.describedAs(app.getString(R.string.ui_zoom_101)) }
        settle()
        assertTrue(model.uiState.value.isZoomRulerExpanded)
        model.onIntent(Stream2Intent.ZoomControlClick(1))
        await { model.uiState.value.zoomRulerCurPos == 1 }
        assertEquals(1, camera.zoom)
        // While the button is held, the loop steps at once and then every 100 ms as long as each
        // step succeeds. From 1 it reaches about 6 in 450 ms before release cancels it; the 5..7
        // range allows one step more or less. Release also stops the zoom and reads the position
        // back, which the await checks.
        model.onIntent(Stream2Intent.ZoomControlPress(1))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
        model.onIntent(Stream2Intent.ZoomControlRelease)
        await { model.uiState.value.zoomRulerCurPos == camera.zoom }
        assertTrue("held for 450 ms: ${camera.zoom}", camera.zoom in 5..7)

        // zoom calibration, confirmed: the lens goes back to 1x and the controls wait the time the camera gave
        model.onIntent(Stream2Intent.ShowZoomCalibrationDialog)
        assertTrue(model.uiState.value.allSetting.isZoomCalibrationDialogVisible)
        // Confirming resets the lens to 0 and hides the indicator, then waits for the calibration
        // time the camera gave before querying the lens again.
        model.onIntent(Stream2Intent.ConfirmZoomCalibration)
        await { camera.zoom == 0 && !model.uiState.value.zoomRulerIndicatorVisible }
        // Sent during that wait, this step is dropped because a calibration job is still active,
        // so the camera stays at 0.
        model.onIntent(Stream2Intent.ZoomControlClick(1))
        // After 121 s of looper time, the query that follows the wait shows the ruler at 0 again
        // with its indicator.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        await { model.uiState.value.zoomRulerIndicatorVisible && model.uiState.value.zoomRulerCurPos == 0 }
        assertEquals("a step while calibrating is not sent", 0, camera.zoom)
    }

    @Test
    fun aRulerPositionTheCameraRefusesPutsTheRulerBack() {
        model.onIntent(Stream2Intent.ZoomRulerCommit(30))
        await { camera.zoom == 30 && model.uiState.value.zoomRulerCurPos == 30 }
        camera.online = false
        // The ruler jumps to 10 at once; the offline camera fails the command, so the ruler goes
        // back to the 30 read before the commit and a toast is emitted.
        model.onIntent(Stream2Intent.ZoomRulerCommit(10))
        settle()
        assertEquals(30, model.uiState.value.zoomRulerCurPos)
        assertEquals(30, camera.zoom)
    }

    @Test
    fun deletingAPresetClearsItOnTheCameraTheServerAndTheStrip() {
        model.onIntent(Stream2Intent.PresetClick)
        // Slot 0 is saved with the editor as it opened, then deleted through the click and its
        // confirm dialog.
        model.onIntent(Stream2Intent.PresetDefaultClick(model.uiState.value.presetItems[0]))
        await { model.uiState.value.isPresetEditorVisible }
        model.onIntent(Stream2Intent.ConfirmPresetEditor)
        await { server.presetImage("tid-ptz", 1) != null && !model.uiState.value.presetItems[0].isDefault }

        model.onIntent(Stream2Intent.PresetDeleteClick(0))
        model.onIntent(Stream2Intent.ConfirmPresetDelete)
        await { !model.uiState.value.isPresetDeleteDialogVisible }
        // The slot is empty again in the strip, the server's name for pos1 is blank after
        // trimming, and the camera's preset 1 and the server's picture are gone.
        assertTrue(model.uiState.value.presetItems[0].isDefault)
        assertEquals("", server.properties("tid-ptz").getAsJsonObject("PresetPos").get("pos1").asString.trim())
        assertNull(camera.presets[1])
        assertNull(server.presetImage("tid-ptz", 1))
    }
}
