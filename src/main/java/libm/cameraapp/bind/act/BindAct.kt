/*
 * Hosts the bind navigation graph in rl_bind_content and holds the bind parameter map and current
 * User that its fragments read. onCreate restores the User from saved state or the launching
 * intent, finishing at once if neither has one, and then tracks every destination change in
 * destinationId. A back press on three of the destinations shows a confirmation dialog; on any
 * other it pops the nav stack and finishes only when nothing is left. onSaveInstanceState writes
 * the User back under the same key.
 */
package libm.cameraapp.bind.act

import android.os.Bundle
import androidx.navigation.Navigation
import com.alibaba.android.arouter.facade.annotation.Route
import libm.cameraapp.bind.R
import libm.cameraapp.bind.databinding.BindActBinding
import libp.camera.com.ComBindAct
import libp.camera.com.ui.DialogDes_1
import libp.camera.data.data.User

@Route(path = "/bind/AddAct")
class BindAct : ComBindAct<BindActBinding>() {
    /**
     * Fragments write into this map through getBindParams, for example BIND_SSID and BIND_PWD, and
     * it lasts as long as the activity instance.
     */
    private val bindParams = HashMap<String, String>()
    private lateinit var user: User
    private var finishing = false
    /**
     * Stays 0 until the first destination callback, so an early back press takes the navigateUp
     * branch.
     */
    private var destinationId: Int = 0

    fun getBindParams() = bindParams
    fun getCurrentUser() = user

    override fun getLayoutId() = R.layout.bind_act

    override fun isStatusBarInsetEnabled(): Boolean = false

    override fun initViews() {
    }

    override fun finish() {
        finishing = true
        super.finish()
        // The slide-out animation is set after super.finish, so it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out)
    }

    override fun onBackPressedRequested() {
        when (destinationId) {
            R.id.finish_bind_frag, R.id.finish_4g_bind_frag, R.id.to_unbind_frag -> {
                if (dialog == null) {
                    // Built once and reused. to_unbind_frag gets the unbind title and exit text,
                    // the other two destinations get the binding texts.
                    dialog = DialogDes_1(
                        if (destinationId == R.id.to_unbind_frag) getString(R.string.device_unbind_title) else getString(
                            R.string.binding
                        ),
                        if (destinationId == R.id.to_unbind_frag) getString(R.string.confirm_exit) else getString(
                            R.string.binding_exit
                        ), true
                    )
                    // The first listener only dismisses; the second dismisses and then finishes
                    // the activity.
                    dialog!!.setClickListeners({ dialog!!.dismiss() }, { dialog!!.dismiss();finish() })
                }
                // Repeated back presses would otherwise try to add the same dialog fragment twice.
                if (!dialog!!.isAdded) {
                    dialog!!.show(supportFragmentManager, BindAct::class.java.name)
                }
            }

            else -> {
                val navController = Navigation.findNavController(this@BindAct, R.id.rl_bind_content)
                // navigateUp returns false at the graph's start destination, and only then does
                // the default back handling run.
                if (!navController.navigateUp()) {
                    finishing = true
                    super.onBackPressedRequested()
                }
            }
        }
    }

    private var dialog: DialogDes_1? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        user = (if (savedInstanceState != null) savedInstanceState.getSerializable("EXTRA_USER") as User? else
            intent.getSerializableExtra("EXTRA_USER") as User?) ?: return finish()
        Navigation.findNavController(this, R.id.rl_bind_content).addOnDestinationChangedListener { _, destination, _ -> destinationId = destination.id }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (dialog != null) {
            if (dialog!!.isAdded) {
                dialog!!.dismiss()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that onCreate reads first, so a recreated activity keeps its User.
        outState.putSerializable("EXTRA_USER", user)
    }
}
