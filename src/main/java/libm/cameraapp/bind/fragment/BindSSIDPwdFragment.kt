/*
 * Lets the user confirm the Wi-Fi network the phone is on and enter its password as a bind step.
 * On each resume, refreshSsid shows the connected SSID and, when it differs from the last one,
 * loads a stored password and updates the Next button. A frequency outside 2000–2600 with "5g" in
 * the name brings up a tips dialog. Next copies the SSID and password into BindAct's bind params,
 * runs the camera permission request, and navigates onward from its callback. A window-insets
 * listener pads the scroll view for the keyboard and scrolls the password field into view.
 */
package libm.cameraapp.bind.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.navigation.Navigation
import libm.cameraapp.bind.R
import libm.cameraapp.bind.act.BindAct
import libm.cameraapp.bind.databinding.BindFragSsidPwdBinding
import libm.cameraapp.bind.util.BindWifiStore
import libp.camera.com.ComBindFrag
import libp.camera.com.ui.DialogDes_1
import libp.camera.com.util.UtilPermissionRequests
import libp.camera.tool.UtilNetInfo
import libp.camera.tool.UtilOther
import libp.camera.tool.UtilToolBar

class BindSSIDPwdFragment : ComBindFrag<BindFragSsidPwdBinding>(), View.OnClickListener {

    /**
     * false means the next eye tap switches to visible text.
     */
    private var passwordVisible = false
    private var tipsDialog: DialogDes_1? = null
    /**
     * The last SSID whose password was loaded, so returning on the same network keeps what the
     * user typed.
     */
    private var lastSsid: String? = null
    private val cameraPermissionSlot = UtilPermissionRequests.DialogDes1Slot()
    private val webPermissionSlot = UtilPermissionRequests.DialogDes1Slot()

    override fun getLayoutId(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = R.layout.bind_frag_ssid_pwd

    override fun initView(savedInstanceState: Bundle?) {
        UtilToolBar.setStatusBarView(binding.statusBarView, 0xFF, true)
        super.initView(savedInstanceState)
        setupInsetsListener()
        binding.tvTitle.setText(R.string.bind_third)

        binding.etBindQrimgFourthPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as length 0, which leaves Next enabled.
                updateNextButton(s?.length ?: 0)
            }
        })
        binding.tvSpeedTest.setOnClickListener(this)
        binding.btnNext.setOnClickListener(this)
        binding.ivPwdEye.setOnClickListener(this)
        binding.tvSwitchWifi.setOnClickListener(this)
        binding.btnBack.setOnClickListener {
            val navController = Navigation.findNavController(requireActivity(), R.id.rl_bind_content)
            navController.navigateUp()
        }
    }

    private fun updateNextButton(len: Int) {
        // Next is enabled for an empty field or 8 or more characters; for example, 5 characters
        // gives the light background and a disabled, unclickable button.
        if (len == 0 || len >= 8) {
            (binding.btnNext).background =
                ResourcesCompat.getDrawable(resources, R.drawable.shape_bg_confirm_drak, null)
            binding.btnNext.isClickable = true
            binding.btnNext.isEnabled = true
        } else {
            (binding.btnNext).background =
                ResourcesCompat.getDrawable(resources, R.drawable.shape_bg_confirm_light, null)
            binding.btnNext.isClickable = false
            binding.btnNext.isEnabled = false
        }
    }

    private fun refreshSsid(): String? {
        val ssid = UtilNetInfo.getWifiSsid(requireActivity().applicationContext)
        // A null or empty SSID leaves the field and password untouched but is still returned to
        // onResume.
        if (ssid != null && ssid.isNotEmpty()) {
            binding.tvSsid.setText(ssid)
            // Only a change of network reloads the stored password, so text edited for the same
            // SSID survives onResume.
            if (ssid != lastSsid) {
                lastSsid = ssid
                val newPwd = BindWifiStore.getPassword(ssid)
                binding.etBindQrimgFourthPwd.setText(newPwd)
                updateNextButton(newPwd.length)
            }
        }
        return ssid
    }

    private fun setupInsetsListener() {
        val scrollView = binding.svBindQrimgFourth
        val etPassword = binding.etBindQrimgFourthPwd
        // Read once, so each insets pass adds to the layout's own padding instead of stacking on
        // the last result.
        val baseScrollBottom = scrollView.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(scrollView) { view, insets ->
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val navBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // The keyboard height beyond the navigation bar, clamped at 0 so a hidden keyboard
            // adds nothing. For example, ime 900 and nav 120 give 780, and ime 0 gives 0.
            val extra = (imeBottom - navBottom).coerceAtLeast(0)
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                baseScrollBottom + extra
            )
            val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            if (imeVisible && etPassword.hasFocus()) {
                // Posting runs the scroll later on the UI thread, outside this insets pass.
                etPassword.post { scrollToInput(scrollView, etPassword) }
            }
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }
        // Makes the listener run now rather than wait for the next insets change.
        ViewCompat.requestApplyInsets(scrollView)
    }

    private fun scrollToInput(scrollView: NestedScrollView, input: EditText) {
        val svLoc = IntArray(2)
        val inputLoc = IntArray(2)
        scrollView.getLocationInWindow(svLoc)
        input.getLocationInWindow(inputLoc)
        // The window y where the scroll view's content area ends above its padding. For example,
        // top 100, height 1600 and padding 780 give 920; a field bottom at 1000 gives a gap of 80
        // and an 80 px scroll, and a gap of 0 or less means no scroll.
        val bottomVisible = svLoc[1] + scrollView.height - scrollView.paddingBottom
        val inputBottom = inputLoc[1] + input.height
        val gap = inputBottom - bottomVisible
        if (gap > 0) {
            scrollView.smoothScrollBy(0, gap)
        }
    }

    override fun onResume() {
        super.onResume()
        val ssid = refreshSsid()
        val freq = UtilNetInfo.getWifiFrequency(requireActivity().applicationContext)
        // outside the 2.4 GHz band and the SSID looks like a 5G network
        if (freq != 0 && (freq < 2000 || freq > 2600) && !ssid.isNullOrEmpty()) {
            val lower = ssid.lowercase()
            if (lower.contains("5g")) {
                showWifi5gTips()
            }
        }
    }

    private fun showWifi5gTips() {
        // getString and childFragmentManager need the fragment attached.
        if (!isAdded) return
        // The dialog and its texts are made once, but the listeners are set again on every call;
        // the second one opens Wi-Fi settings and then dismisses.
        if (tipsDialog == null) {
            tipsDialog = DialogDes_1(getString(R.string.wifi_5g_tips), "", false)
            tipsDialog?.setLabel(getString(R.string.bind_qr_fourth_wifi_switch))
            tipsDialog?.setConfirmText(getString(R.string.ok))
        }
        tipsDialog?.setClickListeners({ tipsDialog?.dismiss() }, {
            UtilOther.openWifiSettings(activity)
            tipsDialog?.dismiss()
        })
        // An already showing dialog is not added a second time.
        if (tipsDialog != null && tipsDialog!!.isAdded) return
        tipsDialog?.show(childFragmentManager, BindSSIDPwdFragment::class.java.name)
    }

    override fun onClick(v: View) {
        if (v == binding.btnNext) {
            val ssid = binding.tvSsid.text.toString()
            val pwd = binding.etBindQrimgFourthPwd.text.toString()
            // Outside BindAct nothing is stored and no navigation happens.
            val act = (activity as? BindAct) ?: return
            act.getBindParams()["BIND_SSID"] = ssid
            act.getBindParams()["BIND_PWD"] = pwd
            // Navigation to connect_ap_bind_frag lives in the trailing lambda, so it happens only
            // if the permission helper invokes it.
            UtilPermissionRequests.requestCameraPermissionFromFragment(
                this,
                getString(R.string.scan_qrcode_permission_camera),
                cameraPermissionSlot,
                binding.root
            ) {
                navigate(R.id.connect_ap_bind_frag, null, getNavOptions())
            }
        } else if (v == binding.ivPwdEye) {
            if (passwordVisible) {
                // Swapping the transformation method masks or shows the same text without changing
                // its content.
                binding.etBindQrimgFourthPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                binding.ivPwdEye.setImageResource(R.drawable.vector_eye_hide)
            } else {
                binding.etBindQrimgFourthPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                binding.ivPwdEye.setImageResource(R.drawable.vector_eye_show)
            }
            passwordVisible = !passwordVisible
        } else if (v == binding.tvSwitchWifi) {
            UtilOther.openWifiSettings(activity)
        } else if (v == binding.tvSpeedTest) {
            UtilPermissionRequests.openUrlInBrowser(
                requireContext(),
                "https://www.speedtest.net/",
                webPermissionSlot,
                binding.root
            )
        }
    }

    override fun onDestroy() {
        // The tips dialog is dismissed before super.onDestroy while the fragment is still in
        // place.
        if (tipsDialog != null && tipsDialog!!.isAdded) {
            tipsDialog!!.dismiss()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        (activity as? BindAct)?.onBackPressedDispatcher?.onBackPressed()
        return true
    }
}
