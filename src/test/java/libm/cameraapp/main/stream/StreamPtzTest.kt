/*
 * Drives the PTZ controls of a live view under Robolectric on a 400 by 900 dp screen. Each test
 * starts from a signed-in user whose device list holds one two-lens camera with a guard position,
 * opened into its live view. Touches on the rocker view, taps on controls found by their
 * description or text, and intents sent straight to the view model all reach the test camera. The
 * tests then read back its pan, tilt, guard value and calibration points. Every test relies on the
 * setup having waited until the PTZ controls show and the picture plays.
 */
package libm.cameraapp.main.stream

import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.fenrevo.iotvideo.StandInCamera
import com.google.gson.JsonObject
import java.time.Duration
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libp.camera.ui.ViewRocker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The PTZ controls of the live view, opened from the device tab as a user opens it: a binocular
 * camera with a PTZ head (it keeps a guard position) of the cloud server stand-in, whose data
 * channel reaches the stand-in camera.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class StreamPtzTest : LiveViewTestSupport() {

    /**
     * The camera the live view talks to; the tests read back the pan, tilt, written values and
     * calibration points it holds after each control is used.
     */
    private lateinit var camera: StandInCamera

    @Before
    fun openLiveView() {
        signIn("13800000019")
        server.addDevice(uid, "tid-ptz", "Gate")
        camera = StandInCamera.add("tid-ptz")
        // The properties are written before the main screen opens, so the list and the live view
        // read them from the start.
        server.properties("tid-ptz").apply {
            // two lenses (bits 31 and 32) and a guard position: a binocular PTZ camera
            addProperty("funcList", "190002000")
            add("PresetPos", JsonObject().apply { addProperty("guard", 0) })
        }
        openMain()
        // the list counts the lenses from the camera's properties
        await { row() != null && homePage()?.adapter?.data?.firstOrNull()?.cameraNum == 2 }
        // The live view is opened from the list row, as a tap on it would open it.
        openLiveViewFrom(row()!!)
        // Controls are driven only once the PTZ controls show and the live picture plays, and
        // pending work is settled before each test begins.
        await { model.uiState.value.run { isShakeVisible && livePlayback.isPlaying } }
        settle()
    }

    @Test
    fun holdingTheRockerRightTurnsTheHeadUntilReleased() {
        // The first shown rocker in the activity's view tree, found depth first.
        val rocker = find(live!!.get().window.decorView)!!
        if (rocker.width == 0) {
            // no frame lays the views inside Compose out here: the rocker takes the 140 dp it is given
            val size = View.MeasureSpec.makeMeasureSpec((140 * app.resources.displayMetrics.density).toInt(), View.MeasureSpec.EXACTLY)
            rocker.measure(size, size)
            rocker.layout(0, 0, rocker.measuredWidth, rocker.measuredHeight)
        }
        // Pressed at the centre and dragged to the right edge, both at half height, so the drag is
        // purely horizontal; the zero tilt checked below depends on that.
        touch(rocker, MotionEvent.ACTION_DOWN, rocker.width / 2f)
        touch(rocker, MotionEvent.ACTION_MOVE, rocker.width - 1f)
        settle()
        // The rocker stays held for one second of main-looper time, long enough for more than ten
        // pan steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        touch(rocker, MotionEvent.ACTION_UP, rocker.width - 1f)
        settle()
        // The pan is read once the rocker is released; the later check compares against this
        // value.
        val turned = camera.pan
        assertTrue("turned $turned steps", turned > 10)
        assertEquals(0, camera.tilt)

        // Another second passes with the rocker released, so an unchanged pan afterwards shows
        // that the head stopped on release rather than running on. The up click and stop then show
        // on this camera as a negative tilt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        model.onIntent(Stream2Intent.RockerDirectionClick(Stream2Intent.PtzRockerDirection.UP))
        model.onIntent(Stream2Intent.RockerStopClick)
        settle()
        assertEquals("the released head stood still", turned, camera.pan)
        assertTrue(camera.tilt < 0)
    }

    @Test
    fun theExpandButtonOpensTheActionPanelAndThePullDownClosesIt() {
        // The same described button opens and then closes the panel; the second tap comes only
        // after the open state has settled.
        tap { it.describedAs(app.getString(R.string.ui_pull_down)) }
        await { model.uiState.value.isActionPanelOpen }
        settle()
        tap { it.describedAs(app.getString(R.string.ui_pull_down)) }
        await { !model.uiState.value.isActionPanelOpen }
    }

    @Test
    fun fullscreenStaysInLandscapeWhenThePhoneTurnsAndBackReturnsToPortrait() {
        val screen = live!!.get()
        tap { it.describedAs(app.getString(R.string.ui_fullscreen)) }
        settle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.requestedOrientation)
        // the phone turns
        RuntimeEnvironment.setQualifiers("+land")
        live!!.configurationChange(app.resources.configuration)
        settle()
        // Turning the phone must not recreate the activity: the same instance stays, still locked
        // to landscape.
        assertSame(screen, live!!.get())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.requestedOrientation)

        // Back from fullscreen returns to portrait without closing the screen.
        tap { it.describedAs(app.getString(R.string.ui_back)) }
        settle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.requestedOrientation)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun theGuardPositionTogglesOnTheCamera() {
        // the guard button is drawn in the toolbar of trinocular cameras only: the intent it sends
        model.onIntent(Stream2Intent.GuardClick)
        // Setup gave the guard position 0, so the first click turns it to 1 and the second back to
        // 0; the camera holds it as a string at that property path.
        await { model.uiState.value.guardPos == 1 }
        assertEquals("1", camera.read("ProWritable.presetPosInfo.setVal.guardPos"))

        model.onIntent(Stream2Intent.GuardClick)
        await { model.uiState.value.guardPos == 0 }
        assertEquals("0", camera.read("ProWritable.presetPosInfo.setVal.guardPos"))
    }

    @Test
    fun manualCalibrationSavesTheNineGridPointsAndEnds() {
        tap { it.description() == app.getString(R.string.bell_calibration) }
        // the sheet offering the automatic calibration is closed (Robolectric draws no modal sheet)
        model.onIntent(Stream2Intent.DismissPtzCalibrationBottomSheet)
        settle()
        // Manual calibration is active once the sheet offering the automatic one is dismissed.
        assertTrue(model.uiState.value.isPtzCalibrationActive)

        // Each of nine rounds turns the head one step right and checks that finish is still
        // disabled. It then taps the button whose text ends with the calibration label and waits
        // until the camera holds one more point; in round 0 that is the first point.
        repeat(9) { point ->
            model.onIntent(Stream2Intent.RockerDirectionClick(Stream2Intent.PtzRockerDirection.RIGHT))
            model.onIntent(Stream2Intent.RockerStopClick)
            assertFalse("finish before point $point", model.uiState.value.isPtzCalibrationFinishEnabled)
            tap { it.text()?.endsWith(app.getString(R.string.ui_ptz_calibration)) == true }
            await { camera.calibrationPoints.size == point + 1 }
        }
        await { model.uiState.value.isPtzCalibrationFinishEnabled }
        // The third value of each saved point differs across all nine, since the head was moved
        // before each save.
        assertEquals("each point where the head pointed", 9, camera.calibrationPoints.values.map { it[2] }.distinct().size)

        // Finish ends the calibration on the screen and marks the camera as calibrated.
        tap { it.text() == app.getString(R.string.finish) }
        await { !model.uiState.value.isPtzCalibrationActive }
        assertTrue(camera.ptzCalibrated)
    }

    // ---------------------------------------------------------------- the screen

    private fun find(view: View): ViewRocker? = when (view) {
        is ViewRocker -> view.takeIf { it.isShown }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    private fun touch(view: View, action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        // A single-pointer event at x and half the view's height, with down time and event time
        // both now, dispatched straight to the view rather than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.height / 2f, 0))
    }
}
