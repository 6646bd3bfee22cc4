/*
 * Base for the stream tests: a subclass calls signIn, then openMain, awaits row() until the first
 * camera row is shown, and passes it to openLiveViewFrom, after which model and the semantics
 * helpers drive Stream2Activity. server and model are lateinit, so signIn must precede teardown
 * and openLiveViewFrom must precede any read of model. closeLiveView runs after each test,
 * destroys whatever of live and main is open, lets Compose's pending frames run, and resets the
 * server and StandInCamera. The top-level functions read Compose semantics under plain views:
 * semanticsNodes gathers every node under each Compose root, performClick climbs to the nearest
 * clickable ancestor, and text, description and describedAs read node properties for matching.
 */
package libm.cameraapp.main.stream

import android.app.Application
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
import com.fenrevo.iotvideo.StandInCamera
import java.time.Duration
import libm.cameraapp.TestSupport
import libm.cameraapp.main.MainAct
import libm.cameraapp.main.R
import libm.cameraapp.main.device.fragment.DeviceFragment
import libm.cameraapp.main.device.fragment.DeviceRoleFragment
import libm.cameraapp.main.stream.compose.presentation.Stream2Activity
import libm.cameraapp.main.stream.compose.presentation.Stream2ViewModel
import libp.camera.http.UtilHttp
import libp.camera.stub.cloud.CloudServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * The way to the live view that the stream tests share: a user signed in to the cloud server
 * stand-in, MainAct, a tap on the camera in the device tab, Stream2Activity from the intent the tap
 * starts, and its closing. Each test class gives its own timing: [settleFor] is what settle() idles
 * (null: ten frames of 50 ms with time for the camera's threads between them), [awaitStep] what
 * await idles between two looks (null: only what is due), [closeIdle] what runs after the close.
 */
abstract class LiveViewTestSupport(
    private val settleFor: Duration? = null,
    private val awaitStep: Duration? = Duration.ofMillis(50),
    private val awaitMs: Long = 15_000,
    private val closeIdle: Duration = Duration.ofSeconds(1),
) {

    /**
     * Read when the test instance is built, after Robolectric has created the application.
     */
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected lateinit var server: CloudServer
    /**
     * 0 until signIn sets the id the server hands out.
     */
    protected var uid = 0L
    protected var main: ActivityController<MainAct>? = null
    /**
     * Both controllers are nullable so teardown skips a screen the test never opened.
     */
    protected var live: ActivityController<Stream2Activity>? = null
    protected lateinit var model: Stream2ViewModel

    /**
     * Starts the server, points the app at it and signs a new user in (the token saved as a sign-in saves it).
     * The phone's shared storage is a fresh folder of the test's, so the album starts empty.
     */
    protected fun signIn(phone: String, saveToken: Boolean = true) {
        // Gives the test its own "sdcard" folder as external storage.
        ShadowEnvironment.addExternalDir("sdcard")
        server = TestSupport.startServer(app)
        uid = server.addUser(phone)
        // Without saveToken only the HTTP client gets the token; TestSupport.signIn does the
        // saving a real sign-in does.
        if (saveToken) TestSupport.signIn(server, uid) else UtilHttp.getInstance().setToken(server.signIn(uid))
    }

    /** MainAct with the signed-in user, as the splash screen starts it. */
    protected fun openMain(): MainAct {
        val user = TestSupport.user(server, uid)
        // The controller is kept in main so teardown can destroy it.
        return Robolectric.buildActivity(MainAct::class.java, Intent(app, MainAct::class.java).putExtra("EXTRA_USER", user))
            .setup().also { main = it }.get()
    }

    /** The device tab's list of the user's own cameras. */
    protected fun homePage(): DeviceRoleFragment? {
        // The device tab is the fragment tagged "tab0".
        val tab = main!!.get().supportFragmentManager.findFragmentByTag("tab0") as DeviceFragment
        // Null until that list fragment is attached; listMode 0 is the list of the user's own
        // cameras.
        return tab.childFragmentManager.fragments.filterIsInstance<DeviceRoleFragment>().firstOrNull { it.listMode == 0 }
    }

    /** The first camera's row in that list, once it is shown. */
    protected fun row(): View? =
        homePage()?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(0)?.itemView

    /** Taps the row and opens the live view that the tap starts; [model] is its view model. */
    protected fun openLiveViewFrom(row: View) {
        row.performClick()
        // The click starts the live view through main-looper work, which settle runs.
        settle()
        // Removes the started intent from MainAct's queue; the activity is built from it, not
        // opened by Robolectric.
        val started = shadowOf(main!!.get()).nextStartedActivity
        assertEquals(Stream2Activity::class.java.name, started.component!!.className)
        live = Robolectric.buildActivity(Stream2Activity::class.java, started).setup()
        // A provider for the activity returns the same view model instance the screen itself uses.
        model = ViewModelProvider(live!!.get())[Stream2ViewModel::class.java]
    }

    @After
    fun closeLiveView() {
        // A test may have destroyed the live view itself, and destroying twice would throw.
        live?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        main?.pause()?.stop()?.destroy()
        // the closed screen's last frames run now: Compose's frame dispatcher outlives the test, and
        // callbacks dropped with the looper's queue would leave the next test's screen without a frame
        shadowOf(Looper.getMainLooper()).idleFor(closeIdle)
        server.stop()
        StandInCamera.clear()
    }

    protected fun settle() {
        // A class-given duration replaces the default loop with one idle.
        if (settleFor != null) return shadowOf(Looper.getMainLooper()).idleFor(settleFor)
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Real time between frames for the camera's background threads; ten rounds idle 500 ms
            // of looper time and sleep 200 ms.
            Thread.sleep(20)
        }
    }

    protected fun await(condition: () -> Boolean) =
        TestSupport.awaitTrue(condition, awaitMs, awaitStep) { if (::model.isInitialized) ": " + model.uiState.value.livePlayback else "" }

    /** Semantics nodes of the live view's window. */
    protected open fun nodes(): List<SemanticsNode> = semanticsNodes(live!!.get().window.decorView)

    /** Taps the first node that matches, as a user taps it; false if there is none or nothing takes the tap. */
    protected fun tapIfShown(match: (SemanticsNode) -> Boolean): Boolean = nodes().firstOrNull(match).performClick()

    /**
     * Throws IllegalStateException when nothing matching takes the tap.
     */
    protected fun tap(match: (SemanticsNode) -> Boolean) = check(tapIfShown(match)) { "nothing to tap" }
}

/** Every semantics node under the Compose roots in these views. */
fun semanticsNodes(vararg views: View): List<SemanticsNode> {
    val out = ArrayList<SemanticsNode>()
    // Depth first, each node before its children, so the list follows the tree's order.
    fun walk(node: SemanticsNode) {
        out.add(node)
        node.children.forEach(::walk)
    }
    // Descends plain view groups until it meets a Compose root; other leaf views yield nothing.
    fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }
    // The unmerged tree, so children that a merging parent hides still appear as nodes of their
    // own.
    views.flatMap(::roots).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    return out
}

/** Clicks this node, or the nearest one above it that takes a click; false if none does. */
fun SemanticsNode?.performClick(): Boolean {
    var node = this
    // Stops at the first node, itself included, that carries an OnClick action.
    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    // True whenever a click action was found and invoked, whatever the action returned.
    return node?.config?.get(SemanticsActions.OnClick)?.action?.invoke() != null
}

/**
 * Joins all of the node's text pieces with no separator; null if it has no text.
 */
fun SemanticsNode.text(): String? = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

/**
 * Joins all descriptions with no separator; null if it has none.
 */
fun SemanticsNode.description(): String? = config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("")

/** Whether one of the node's descriptions is this text. */
fun SemanticsNode.describedAs(text: String): Boolean = config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true
