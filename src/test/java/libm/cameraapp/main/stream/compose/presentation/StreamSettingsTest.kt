/*
 * Exercises the live view's settings through Compose semantics searched across every window,
 * against a camera whose properties and actions are held by the test server. The @Before signs in,
 * registers tid-yard with its properties (a function list, an id, the LED flag at 1 and a storage
 * block), adds its StandInCamera entry and opens the main screen. Each test walks from the list
 * row to the live view and then to the settings, clicks nodes found by text or content
 * description, and waits for a change in either the server's property map or the screen. nodes()
 * reads every root view through WindowManagerGlobal, so sheets and dialogs are searched too, and
 * click settles the UI after every tap.
 */
package libm.cameraapp.main.stream.compose.presentation

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import com.fenrevo.iotvideo.StandInCamera
import com.google.gson.JsonObject
import java.time.Duration
import libm.cameraapp.TestSupport
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.LiveViewTestSupport
import libm.cameraapp.main.stream.describedAs
import libm.cameraapp.main.stream.performClick
import libm.cameraapp.main.stream.semanticsNodes
import libm.cameraapp.main.stream.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The live view's settings sheet, reached as a user reaches it: the device list of the main screen,
 * a tap on the camera, the settings button of the live view. The camera is a 2.0 camera of the
 * cloud server stand-in, whose properties the app reads and writes there.
 */
@RunWith(RobolectricTestRunner::class)
class StreamSettingsTest : LiveViewTestSupport(
    settleFor = Duration.ofMillis(500), awaitStep = Duration.ofMillis(500), awaitMs = 20_000, closeIdle = Duration.ofMillis(500),
) {

    @Before
    fun signIn() {
        signIn("13800000021")
        server.addDevice(uid, "tid-yard", "Yard")
        StandInCamera.add("tid-yard")
        server.properties("tid-yard").apply {
            addProperty("funcList", "10002000")
            addProperty("NID", "880000021")
            // Starting at 1 makes the LED switch read On, which the first test checks before it
            // flips the switch.
            addProperty("LedIndicator", 1)
            // A remain of 16384 out of a total of 32768 is half the card, the "50 %" the SD test
            // waits for.
            add("storage", JsonObject().apply {
                addProperty("state", 1)
                addProperty("total", 32768)
                addProperty("remain", 16384)
            })
        }
        openMain()
    }

    @Test
    fun aSwitchInTheSheetWritesTheCameraAndTheSheetShowsTheNewValue() {
        openLiveViewSettings()
        click(node(app.getString(R.string.setting_system)))
        await { node(app.getString(R.string.setting_led), required = false) != null }
        // The switch's starting On state mirrors the LedIndicator value of 1 set in the @Before.
        assertEquals(ToggleableState.On, switchBeside(app.getString(R.string.setting_led)).toggle())

        click(switchBeside(app.getString(R.string.setting_led)))
        // Waits first for the server to hold 0 and then for the sheet to show Off, so both the
        // write and the redraw are checked.
        await { server.properties("tid-yard").get("LedIndicator")?.asInt == 0 }
        await { switchBeside(app.getString(R.string.setting_led)).toggle() == ToggleableState.Off }
    }

    @Test
    fun antiFlickerInQuickSettingsWritesTheHertzTheSheetShows() {
        await { rowName() == "Yard" }
        // Opens the live view without going into the settings, because this test starts from the
        // pull-down quick settings.
        openLiveViewFrom(row()!!)
        await { node(app.getString(R.string.ui_pull_down), required = false) != null }
        click(node(app.getString(R.string.ui_pull_down)))
        click(node(app.getString(R.string.ui_quick)))
        // Each choice is written to the server as the integer hertz value under AntiFlicker, first
        // 50 and then 60.
        click(node("50Hz"))
        await { server.properties("tid-yard").get("AntiFlicker")?.asInt == 50 }
        click(node("60Hz"))
        await { server.properties("tid-yard").get("AntiFlicker")?.asInt == 60 }

        click(node(app.getString(R.string.all_setting)))
        click(node(app.getString(R.string.setting_system)))
        // The full sheet, opened after those writes, must show its anti-flicker switch On.
        await { switchBeside(app.getString(R.string.setting_anti_flicker)).toggle() == ToggleableState.On }
    }

    @Test
    fun renamingFromTheSheetReturnsTheNewNameToTheList() {
        openLiveViewSettings()
        click(node(app.getString(R.string.equipment_info_name)))
        // The only node offering SetText is taken as the name field; invoking that action enters
        // "Backyard" as typing would.
        val field = nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Backyard"))
        // Settles before OK so the field's new text is in state when the dialog is confirmed.
        settle()
        click(node(app.getString(R.string.ok)))
        await { node("Backyard", required = false) != null }

        // The list learns the new name only from the live view's result, so the result is
        // forwarded before the row is read.
        returnToList()
        await { rowName() == "Backyard" }
    }

    @Test
    fun deletingTheDeviceRemovesItFromTheList() {
        openLiveViewSettings()
        // The last match is used because the text may occur more than once, and later matches come
        // from windows added later.
        click(nodes().last { it.text() == app.getString(R.string.delete_device) })
        click(node(app.getString(R.string.ok)))
        await { live!!.get().isFinishing }
        // The delete is reported to the caller as a boolean extra, EXTRA_DELETE, in the result
        // intent.
        assertTrue(shadowOf(live!!.get()).resultIntent.getBooleanExtra("EXTRA_DELETE", false))

        returnToList()
        // After the result reaches it, the main screen's list must hold no devices.
        await { homePage()!!.adapter.data.isEmpty() }
    }

    @Test
    fun anSdFormatAsksForConfirmationAndThenFormats() {
        openLiveViewSettings()
        click(node(app.getString(R.string.equipment_info_sdcard)))
        await { node("50 %", required = false) != null }
        click(nodes().first { it.describedAs(app.getString(R.string.format)) })

        // After the format tap the confirmation text is shown, and no tfFormat action may reach
        // the server before OK.
        assertTrue(node(app.getString(R.string.sd_format_des_2), required = false) != null)
        assertFalse(server.actions("tid-yard").any { it.startsWith("tfFormat") })
        click(node(app.getString(R.string.ok)))
        await { server.actions("tid-yard").any { it.startsWith("tfFormat") } }
        // formatted, as the toast says, only with the card read empty: the app reads the card a second after
        // the camera takes the format, then once a second, so the looper's clock runs no faster than the camera's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Polls in 10 ms steps, much finer than the one-second reads, for up to 20 s.
        TestSupport.awaitTrue({ ShadowToast.getTextOfLatestToast() == app.getString(R.string.sd_format_success) }, 20_000, Duration.ofMillis(10))
        settle()
        // After the format the card reads as "<1 %" used, and the confirmation text has gone.
        assertTrue(node("<1 %", required = false) != null)
        assertNull(node(app.getString(R.string.sd_format_des_2), required = false))
    }

    // ---------------------------------------------------------------- the way there

    private fun rowName(): String? = row()?.findViewById<TextView>(R.id.tv_rv_equipment_name)?.text?.toString()

    /** Taps the camera in the list, opens the live view it starts, and taps its settings button. */
    private fun openLiveViewSettings() {
        await { rowName() == "Yard" }
        openLiveViewFrom(row()!!)
        await { node(app.getString(R.string.all_setting), required = false) != null }
        click(node(app.getString(R.string.all_setting)))
        await { node(app.getString(R.string.equipment_info_name), required = false) != null }
    }

    /** The live view's result reaches the main screen, as when it closes. */
    private fun returnToList() {
        // No activity stack runs here, so the live view's result code and intent are handed to the
        // main screen by hand.
        val shadow = shadowOf(live!!.get())
        shadowOf(main!!.get()).receiveResult(
            Intent(app, Stream2Activity::class.java), shadow.resultCode, shadow.resultIntent,
        )
    }

    // ---------------------------------------------------------------- compose helpers

    /** Every semantics node of every window (the screen, its sheets and dialogs). */
    override fun nodes(): List<SemanticsNode> {
        // Reads the hidden list of root views through reflection, which is how dialogs and sheets
        // outside the activity window are reached.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>
        return semanticsNodes(*views.map { it as View }.toTypedArray())
    }

    /**
     * Matches visible text or content description. Required lookups throw an AssertionError naming
     * the text, while optional ones return null so that awaits can poll them.
     */
    private fun node(text: String, required: Boolean = true): SemanticsNode? =
        nodes().firstOrNull { it.text() == text || it.describedAs(text) }
            ?: if (required) throw AssertionError("no node '$text'") else null

    private fun click(target: SemanticsNode?) {
        // check throws IllegalStateException when performClick returns false, and settle() lets
        // the click's effects land.
        check(target.performClick())
        settle()
    }

    /** The switch on the row of a title in the sheet (the last window, over the screen's rows): the first switch after it. */
    private fun switchBeside(title: String): SemanticsNode {
        val all = nodes()
        // indexOfLast takes the title's last occurrence, from the topmost window. If the title is
        // missing it returns -1, and drop(-1) throws IllegalArgumentException.
        val label = all.indexOfLast { it.text() == title }
        return all.drop(label).first { it.toggle() != null }
    }

    /**
     * Null for nodes with no toggle state, which is how switchBeside tells switches apart from
     * other nodes.
     */
    private fun SemanticsNode.toggle(): ToggleableState? = config.getOrNull(SemanticsProperties.ToggleableState)
}
