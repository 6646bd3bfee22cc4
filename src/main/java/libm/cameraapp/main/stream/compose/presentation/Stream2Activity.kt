/*
 * Hosts the live stream screen for one camera session, built from intent extras. parseArgs turns
 * an intent into SessionArgs, which onCreate and onNewIntent store in a Compose state field.
 * setContent reads that field and wraps Stream2Screen in a key, so a different user, device or
 * camera rebuilds the screen. The companion writes the same extra names that parseArgs reads. The
 * activity registers itself with UtilActivity under a fixed name and drops that entry on destroy
 * only if it still points to itself.
 */
package libm.cameraapp.main.stream.compose.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat

import dagger.hilt.android.AndroidEntryPoint

import libm.cameraapp.main.stream.compose.ui.Stream2Screen
import libm.cameraapp.main.stream.navigation.StreamNavigationHelper

import libp.camera.data.data.UserDevice
import libp.camera.tool.UtilARouter
import libp.camera.tool.UtilActivity

import me.jessyan.autosize.internal.CancelAdapt

@AndroidEntryPoint
class Stream2Activity : Hilt_Stream2Activity(), CancelAdapt {

    private data class SessionArgs(
        val uid: Long,
        val accessId: Long,
        val userDevice: UserDevice,
        val sdPlayTimeByEvent: Long
    ) {
        /**
         * Joins uid, access id, device id, device tid and camera number with underscores, so uid 7
         * with access 3 gives a key starting "7_3_". sdPlayTimeByEvent is not part of the key, so
         * a new intent that differs only in time keeps the keyed composition.
         */
        val sessionKey: String
            get() = "${uid}_${accessId}_${userDevice.device.id}_${userDevice.device.tid}_${userDevice.cameraNum}"
    }

    private val viewModel: Stream2ViewModel by viewModels()
    /**
     * Held as Compose state, so replacing it in onNewIntent recomposes the setContent block.
     */
    private var args: SessionArgs? by mutableStateOf(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilActivity.getInstance().putActivity("Stream2Activity", this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // 透明系统栏，不加额外的系统遮罩。
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(
                scrim = Color.TRANSPARENT,
                darkScrim = Color.TRANSPARENT
            )
        )
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes?.let {
                it.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                // Reassigning window.attributes is what applies the changed cutout mode.
                window.attributes = it
            }
        }
        // A missing device or a non-positive uid finishes the activity before any content is set.
        val initialArgs = parseArgs(intent)
        if (initialArgs == null) {
            finish()
            return
        }
        args = initialArgs

        setContent {
            val currentArgs = args ?: return@setContent
            key(currentArgs.sessionKey) {
                Stream2Screen(
                    uid = currentArgs.uid,
                    accessId = currentArgs.accessId,
                    userDevice = currentArgs.userDevice,
                    sdPlayTimeByEvent = currentArgs.sdPlayTimeByEvent,
                    onResult = { is4G ->
                        StreamNavigationHelper.openPurchaseWeb(
                            caller = this,
                            userDevice = currentArgs.userDevice,
                            is4G = is4G
                        )
                    }
                )
            }
        }
    }

    override fun onDestroy() {
        // isFinishing is false when the activity is only recreated, so the view model, which
        // outlives that recreation, is released only when the activity really ends.
        if (isFinishing) {
            viewModel.release()
        }
        // The identity check stops an older instance's late destroy from removing a newer
        // Stream2Activity registered under the same name.
        if (UtilActivity.getInstance()
                .getActivity("Stream2Activity") === this
        ) {
            UtilActivity.getInstance().removeActivity("Stream2Activity")
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent that fails parsing is ignored, leaving both the current session and the stored
        // intent unchanged.
        val nextArgs = parseArgs(intent) ?: return
        setIntent(intent)
        args = nextArgs
    }

    override fun finish() {
        // If no activity is registered as ComMainAct, the splash route opens in a new, cleared
        // task before finishing. This also runs for the early finish in onCreate.
        if (UtilActivity.getInstance().getActivity("ComMainAct") == null) {
            UtilARouter.build("/app/SplashActivity", false, -1, -1)
                .withFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                .navigation()
        }
        super.finish()
    }

    /**
     * On API 33 and later the typed getSerializableExtra is used; on older versions a safe cast is
     * used instead, which gives null for a wrong type. Returns null if the device is missing or
     * the uid is 0 or negative. accessId and time default to 0.
     */
    private fun parseArgs(intent: Intent): SessionArgs? {
        val userDevice = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(
                "EXTRA_USER_DEVICE",
                UserDevice::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("EXTRA_USER_DEVICE") as? UserDevice
        }
        userDevice ?: return null

        val uid = intent.getLongExtra("EXTRA_USER_ID", 0L)
        if (uid <= 0L) return null

        return SessionArgs(
            uid = uid,
            accessId = intent.getLongExtra("EXTRA_ACCESSID", 0L),
            userDevice = userDevice,
            sdPlayTimeByEvent = intent.getLongExtra("EXTRA_TIME", 0L)
        )
    }

    companion object {

        fun start(context: Context, userDevice: UserDevice, uid: Long, accessId: Long) {
            startAt(
                context = context,
                userDevice = userDevice,
                uid = uid,
                accessId = accessId
            )
        }

        /**
         * sdPlayTimeByEvent defaults to 0, the same value parseArgs uses when the extra is absent,
         * and start relies on this default.
         */
        fun startAt(
            context: Context,
            userDevice: UserDevice,
            uid: Long,
            accessId: Long,
            sdPlayTimeByEvent: Long = 0L
        ) {
            val intent = createIntent(
                context = context,
                userDevice = userDevice,
                uid = uid,
                accessId = accessId,
                sdPlayTimeByEvent = sdPlayTimeByEvent
            )

            // An Activity caller starts this screen for a result with request code 2. Any other
            // context has no task to join, so it needs FLAG_ACTIVITY_NEW_TASK.
            if (context is Activity) {
                context.startActivityForResult(intent, 2)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        private fun createIntent(
            context: Context,
            userDevice: UserDevice,
            uid: Long,
            accessId: Long,
            sdPlayTimeByEvent: Long
        ): Intent {
            return Intent(context, Stream2Activity::class.java).apply {
                putExtra("EXTRA_USER_ID", uid)
                putExtra("EXTRA_ACCESSID", accessId)
                putExtra("EXTRA_USER_DEVICE", userDevice)
                putExtra("EXTRA_TIME", sdPlayTimeByEvent)
            }
        }
    }
}
