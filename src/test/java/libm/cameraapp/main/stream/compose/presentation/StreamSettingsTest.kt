package libm.cameraapp.main.stream.compose.presentation

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.fenrevo.iotvideo.StandInCamera
import com.google.gson.JsonObject
import java.time.Duration
import libm.cameraapp.main.MainAct
import libm.cameraapp.main.R
import libm.cameraapp.main.device.fragment.DeviceFragment
import libm.cameraapp.main.device.fragment.DeviceRoleFragment
import libp.camera.data.data.User
import libp.camera.http.UtilHttp
import libp.camera.stub.cloud.CloudServer
import libp.camera.tool.UtilSharedPre
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The live view's settings sheet, reached as a user reaches it: the device list of the main screen,
 * a tap on the camera, the settings button of the live view. The camera is a 2.0 camera of the
 * cloud server stand-in, whose properties the app reads and writes there.
 */
@RunWith(RobolectricTestRunner::class)
class StreamSettingsTest {

    private lateinit var app: Application
    private lateinit var server: CloudServer
    private var uid = 0L
    private lateinit var main: ActivityController<MainAct>
    private var live: ActivityController<Stream2Activity>? = null

    @Before
    fun signIn() {
        app = RuntimeEnvironment.getApplication()
        Utils.init(app)
        server = CloudServer.startForApp(app)
        UtilSharedPre.putString("env_select", server.url())
        uid = server.addUser("13800000021")
        val token = server.signIn(uid)
        UtilSharedPre.putString("SHARE_TOKEN_USER", token)
        UtilHttp.getInstance().setToken(token)
        server.addDevice(uid, "tid-yard", "Yard")
        StandInCamera.add("tid-yard")
        server.properties("tid-yard").apply {
            addProperty("funcList", "10002000")
            addProperty("NID", "880000021")
            addProperty("LedIndicator", 1)
            add("storage", JsonObject().apply {
                addProperty("state", 1)
                addProperty("total", 32768)
                addProperty("remain", 16384)
            })
        }
        val user = User().apply { id = uid; phone = "13800000021" }
        main = Robolectric.buildActivity(MainAct::class.java, Intent(app, MainAct::class.java).putExtra("EXTRA_USER", user)).setup()
    }

    @After
    fun stop() {
        live?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        main.pause().stop().destroy()
        // Compose's frame and dispatch callbacks still queued would be dropped with the looper's
        // queue, and the next test's screen would never get a frame.
        settle()
        server.stop()
        StandInCamera.clear()
    }

    @Test
    fun aSwitchInTheSheetWritesTheCameraAndTheSheetShowsTheNewValue() {
        openLiveViewSettings()
        click(node(app.getString(R.string.setting_system)))
        awaitTrue { node(app.getString(R.string.setting_led), required = false) != null }
        assertEquals(ToggleableState.On, switchBeside(app.getString(R.string.setting_led)).toggle())

        click(switchBeside(app.getString(R.string.setting_led)))
        awaitTrue { server.properties("tid-yard").get("LedIndicator")?.asInt == 0 }
        awaitTrue { switchBeside(app.getString(R.string.setting_led)).toggle() == ToggleableState.Off }
    }

    @Test
    fun renamingFromTheSheetReturnsTheNewNameToTheList() {
        openLiveViewSettings()
        click(node(app.getString(R.string.equipment_info_name)))
        val field = nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Backyard"))
        settle()
        click(node(app.getString(R.string.ok)))
        awaitTrue { node("Backyard", required = false) != null }

        returnToList()
        awaitTrue { rowName() == "Backyard" }
    }

    @Test
    fun deletingTheDeviceRemovesItFromTheList() {
        openLiveViewSettings()
        click(nodes().last { it.text() == app.getString(R.string.delete_device) })
        click(node(app.getString(R.string.ok)))
        awaitTrue { live!!.get().isFinishing }
        assertTrue(shadowOf(live!!.get()).resultIntent.getBooleanExtra("EXTRA_DELETE", false))

        returnToList()
        awaitTrue { homePage().adapter.data.isEmpty() }
    }

    @Test
    fun anSdFormatAsksForConfirmationAndThenFormats() {
        openLiveViewSettings()
        click(node(app.getString(R.string.equipment_info_sdcard)))
        awaitTrue { node("50 %", required = false) != null }
        click(nodes().first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(app.getString(R.string.format)) == true })

        assertTrue(node(app.getString(R.string.sd_format_des_2), required = false) != null)
        assertFalse(server.actions("tid-yard").any { it.startsWith("tfFormat") })
        click(node(app.getString(R.string.ok)))
        awaitTrue { server.actions("tid-yard").any { it.startsWith("tfFormat") } }
        awaitTrue { node("<1 %", required = false) != null }
        assertNull(node(app.getString(R.string.sd_format_des_2), required = false))
    }

    // ---------------------------------------------------------------- the way there

    private fun homePage(): DeviceRoleFragment {
        val tab = main.get().supportFragmentManager.findFragmentByTag("tab0") as DeviceFragment
        return tab.childFragmentManager.fragments.first { it is DeviceRoleFragment && it.listMode == 0 } as DeviceRoleFragment
    }

    private fun row(): View? {
        val list = homePage().view?.findViewById<RecyclerView>(R.id.recycler_view) ?: return null
        return list.findViewHolderForAdapterPosition(0)?.itemView
    }

    private fun rowName(): String? = row()?.findViewById<TextView>(R.id.tv_rv_equipment_name)?.text?.toString()

    /** Taps the camera in the list, opens the live view it starts, and taps its settings button. */
    private fun openLiveViewSettings() {
        awaitTrue { rowName() == "Yard" }
        row()!!.performClick()
        settle()
        val started = shadowOf(main.get()).nextStartedActivityForResult
        assertEquals(Stream2Activity::class.java.name, started.intent.component!!.className)
        live = Robolectric.buildActivity(Stream2Activity::class.java, started.intent).setup()
        awaitTrue { node(app.getString(R.string.all_setting), required = false) != null }
        click(node(app.getString(R.string.all_setting)))
        awaitTrue { node(app.getString(R.string.equipment_info_name), required = false) != null }
    }

    /** The live view's result reaches the main screen, as when it closes. */
    private fun returnToList() {
        val shadow = shadowOf(live!!.get())
        shadowOf(main.get()).receiveResult(
            Intent(app, Stream2Activity::class.java), shadow.resultCode, shadow.resultIntent,
        )
    }

    // ---------------------------------------------------------------- compose helpers

    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun awaitTrue(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            settle()
            Thread.sleep(10)
        }
    }

    /** Every semantics node of every window (the screen, its sheets and dialogs). */
    private fun nodes(): List<SemanticsNode> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>
        val out = ArrayList<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out.add(node)
            node.children.forEach(::walk)
        }
        for (view in views.toList()) {
            collectRoots(view as View).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        }
        return out
    }

    private fun collectRoots(view: View): List<ViewRootForTest> {
        if (view is ViewRootForTest) return listOf(view)
        if (view !is android.view.ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { collectRoots(view.getChildAt(it)) }
    }

    private fun node(text: String, required: Boolean = true): SemanticsNode? =
        nodes().firstOrNull { it.text() == text || it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true }
            ?: if (required) throw AssertionError("no node '$text'") else null

    private fun click(target: SemanticsNode?) {
        var node = target
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** The switch on the row of a title: the first switch after it. */
    private fun switchBeside(title: String): SemanticsNode {
        val all = nodes()
        val label = all.indexOfFirst { it.text() == title }
        return all.drop(label).first { it.toggle() != null }
    }

    private fun SemanticsNode.toggle(): ToggleableState? = config.getOrNull(SemanticsProperties.ToggleableState)

    private fun SemanticsNode.text(): String? =
        config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }
}
