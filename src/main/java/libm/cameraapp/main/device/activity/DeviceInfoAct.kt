/*
 * Shows one camera device's details and drives three device actions from that screen: SD card
 * formatting, timezone sync and OTA firmware upgrade. The activity reads the UserDevice extra,
 * hands it to DeviceInfoViewModel, then collects five view-model flows while started. Property
 * reads fill the info rows, falling back to values cached per device tid in UtilSharedPre. Wake,
 * SD, timezone and upgrade events open or close the dialogs held in the fields. onDestroy stops
 * progress polling before disconnecting, and finish returns result code 2 when an upgrade has
 * completed.
 */
package libm.cameraapp.main.device.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.window.layout.WindowMetrics
import androidx.window.layout.WindowMetricsCalculator
import com.blankj.utilcode.util.ClipboardUtils
import kotlinx.coroutines.launch
import libm.cameraapp.main.R
import libm.cameraapp.main.databinding.MasterActEquipmentInfoBinding
import libm.cameraapp.main.device.state.DevicePropertyReadEvent
import libm.cameraapp.main.device.state.DeviceSdCardEvent
import libm.cameraapp.main.device.state.DeviceTimezoneEvent
import libm.cameraapp.main.device.state.DeviceWakeConnectionUiEvent
import libm.cameraapp.main.device.state.OtaUpgradeState
import libm.cameraapp.main.device.vm.DeviceInfoViewModel
import libm.cameraapp.main.ui.dialog.DialogDeviceUp
import libm.cameraapp.main.ui.dialog.DialogSd
import libp.camera.com.ComBindAct
import libp.camera.com.ui.DialogDes_1
import libp.camera.data.data.UserDevice
import libp.camera.http.UtilHttp
import libp.camera.player.data.PropertyData
import libp.camera.tool.UtilLog
import libp.camera.tool.UtilOther
import libp.camera.tool.UtilSharedPre
import libp.camera.tool.UtilTime
import libp.camera.tool.UtilToast
import libp.camera.tool.UtilsSystems
import libp.camera.ui.DialogLoading
import java.util.Locale

class DeviceInfoAct : ComBindAct<MasterActEquipmentInfoBinding>() {
    /**
     * Created on the first SD icon click and reused after that; its item click opens the format
     * confirmation.
     */
    private var sdDialog: DialogSd? = null
    /**
     * Format confirmation dialog, created lazily by showSdFormatDialog and reused; confirming runs
     * startSdFormat.
     */
    private var formatDialog: DialogDes_1? = null
    /**
     * Upgrade dialog, created on the first non-empty PromptNewVersion; its retry callback restarts
     * the upgrade with startOta(2).
     */
    private var upgradeDialog: DialogDeviceUp? = null
    /**
     * Single loading dialog shared by showLoading4 and dismissLoading3, so any flow may close a
     * spinner that another flow opened.
     */
    private var loadingDialog4: DialogLoading? = null
    /**
     * Activity-scoped view model holding the device, the connection and every event flow collected
     * in initEvent.
     */
    private val viewModel: DeviceInfoViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.master_act_equipment_info

    override fun finish() {
        // Set before super.finish so the slide-out animation applies to this exit.
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out)

        // A finished upgrade is reported with result code 2 and the OTA flag. Because setResult
        // replaces any earlier result, a name result set in onActivityResult is not returned in
        // that case.
        if (viewModel.isUpgradeFinished()) {
            UtilLog.logDebug(TAG, "finish")
            val intent = Intent()
            intent.putExtra("EXTRA_DEVICE_UPDATE_OTA", true)
            setResult(2, intent)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the nickname screen opened from onClick, and 2 is the result code that
        // screen is expected to return. A null or empty name leaves both the label and this
        // screen's result unchanged.
        if (requestCode == 1 && resultCode == 2 && data != null) {
            val deviceName = data.getStringExtra("EXTRA_DEVICE_NAME")
            if (deviceName != null && deviceName.isNotEmpty()) {
                binding.tvEquipmentInfoName.text = deviceName
                val intent = Intent()
                intent.putExtra("EXTRA_DEVICE_NAME", deviceName)
                // Passes the new name back to the caller with the same result code 2 that finish
                // uses for the OTA flag.
                setResult(2, intent)
            }
        }
    }

    override fun onClick(v: View) {
        // The SD icon only gets this listener inside showSdUsage, so this branch works only after
        // capacity has been shown.
        if (v === binding.ivEquipmentInfoSd) {
            if (sdDialog == null) {
                sdDialog = DialogSd(true)
            }
            // The listener is set again on every click, so the reused dialog always routes to
            // showSdFormatDialog.
            sdDialog?.setViewClickListener { showSdFormatDialog(it) }

            // The isAdded check stops a quick double tap from adding the same dialog fragment
            // twice.
            if (sdDialog != null && !sdDialog!!.isAdded) {
                sdDialog!!.show(supportFragmentManager, DeviceInfoAct::class.java.name)
            }
        } else if (v === binding.tvEquipmentInfoName) {
            val device = viewModel.userDevice
            if (device != null) {
                val intent = Intent(applicationContext, DeviceNicknameAct::class.java)
                intent.putExtra("EXTRA_DEVICE_NAME", binding.tvEquipmentInfoName.text.toString())
                intent.putExtra("EXTRA_ALBUM_DATA", device.device.id)
                // Request code 1 is matched in onActivityResult to pick up the edited name.
                startActivityForResult(intent, 1)
                overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move)
            }
        } else if (v === binding.tvEquipmentInfoTz) {
            showLoading4()
            val timezone = UtilTime.getTimeZoneName().trim()
            viewModel.updateTimezone(timezone)
        } else if (v === binding.tvEquipmentHelp) {
            UtilOther.openHelp(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        initEvent()
    }

    override fun onDestroy() {
        // Clears the keep-screen-on flag that initData added.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // This also stops OTA progress polling before viewModel.disconnect().
        dismissUpgradeDialog()
        viewModel.disconnect()
        // Each dialog is dismissed only if it is still added, since dismissing a fragment that is
        // not attached would fail.
        if (formatDialog != null && formatDialog!!.isAdded) {
            formatDialog!!.dismiss()
        }
        dismissLoading3()
        if (sdDialog != null && sdDialog!!.isAdded) {
            sdDialog!!.dismiss()
        }
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    private fun updateProperties(propertyData: PropertyData) {
        // Nothing is drawn without a device. The reported software version is cached under
        // tid+"_SHARE_PRE_OTA_VER", which showCachedInfo reads back later.
        val device = viewModel.userDevice ?: return
        binding.tvEquipmentInfoVer.text = propertyData.swVer
        UtilSharedPre.putString(device.device.tid + "_SHARE_PRE_OTA_VER", propertyData.swVer)
        if (!propertyData.fwVer.isNullOrEmpty()) {
            // Firmware version is appended with a bar separator, e.g. swVer "1.2" and fwVer "3.4"
            // show "1.2|3.4".
            binding.tvEquipmentInfoVer.append("|" + propertyData.fwVer)
        }

        var timezone = propertyData.timezone
        if (timezone != null) {
            binding.tvEquipmentInfoTz.text = timezone

            val timeZoneName: String = UtilTime.getTimeZoneName().trim()


            // Device zones starting with UTC are rewritten to GMT, and the PropertyData is updated
            // too, so both spellings pass through the same parse below.
            if (timezone.startsWith("UTC")) {
                timezone = timezone.replace("UTC", "GMT")
                propertyData.timezone = timezone
            }

            // Parses "GMT±hh:mm" into hour and minute for the device and for the phone. Example:
            // device "UTC+08:00" becomes "+08:00", giving hour 8 and minute 0. Phone "GMT+09:00"
            // gives hour 9, so a host sees the mismatch marker and the label becomes clickable.
            if (timezone.startsWith("GMT")) {
                try {
                    val s: String = timezone.replace("GMT", "")
                    val split = s.split(":")
                    // A missing colon makes split[1] throw, and a bare "GMT" makes toInt throw on
                    // the empty string. Both end in the catch, so no marker is shown.
                    val hour = split[0].toInt()

                    val min = split[1].toInt()


                    val s1: String = timeZoneName.replace("GMT", "")
                    val split1 = s1.split(":")
                    val hour1 = split1[0].toInt()
                    val min1 = split1[1].toInt()

                    // Only a host may change the zone; for other devices the mismatch is never
                    // shown.
                    if (device.isHost) {
                        if (hour != hour1 || min != min1) {
                            binding.vEquipmentInfoTz.visibility = View.VISIBLE
                            binding.tvEquipmentInfoTz.setOnClickListener(this)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Any zone not in GMT form is treated as a mismatch for a host, so the marker
                // always appears.
                if (device.isHost) {
                    binding.vEquipmentInfoTz.visibility = View.VISIBLE
                    binding.tvEquipmentInfoTz.setOnClickListener(this)
                }
            }
        }

        // A fresh non-empty NID replaces the cached one. Otherwise the cached value is used, and
        // with neither the NID row and its divider are hidden.
        var nid =
            UtilSharedPre.getString2(device.device.tid + "_SHARE_PRE_NID", "")
        if (propertyData.nid != null && !propertyData.nid.isNullOrEmpty()) {
            nid = propertyData.nid
            UtilSharedPre.putString(
                device.device.tid + "_SHARE_PRE_NID",
                nid
            )
        }

        if (nid.isNullOrEmpty()) {
            binding.tvEquipmentInfoNid.visibility = View.GONE
            binding.tvEquipmentInfoNidTxt.visibility = View.GONE
            binding.lineEquipmentInfoTz.visibility = View.GONE
        } else {
            UtilLog.logDebug(TAG, "nid : $nid")
            binding.tvEquipmentInfoNid.text = nid
        }

        if (propertyData.wirelessMac != null && !propertyData.wirelessMac.isNullOrEmpty()) {
            binding.tvEquipmentInfoMac.text = propertyData.wirelessMac
        } else {
            binding.lineEquipmentInfoMac.visibility = View.GONE
            binding.tvEquipmentInfoMac.visibility = View.GONE
            binding.tvEquipmentInfoMacTxt.visibility = View.GONE
        }

        if (propertyData.wirelessIp != null && !propertyData.wirelessIp.isNullOrEmpty()) {
            binding.tvEquipmentInfoIp.text = propertyData.wirelessIp
        } else {
            binding.lineEquipmentInfoIp.visibility = View.GONE
            binding.tvEquipmentInfoIp.visibility = View.GONE
            binding.tvEquipmentInfoIpTxt.visibility = View.GONE
        }

        val mcu = propertyData.mcuVersion
        // MCU rows are only ever made visible here. The module branch below runs afterwards and
        // hides lineEquipmentInfoVer again when the module string is empty.
        if (mcu != null && mcu.isNotEmpty()) {
            binding.tvEquipmentInfoMcuTxt.visibility = View.VISIBLE
            binding.tvEquipmentInfoMcu.visibility = View.VISIBLE
            binding.lineEquipmentInfoVer.visibility = View.VISIBLE
            binding.tvEquipmentInfoMcu.text = propertyData.mcuVersion
        }

        if (!device.device.is4G) {
            // 信号强度
            val rssi = propertyData.rssiWifi ?: 0
            // Negative RSSI is shifted by 100 to get a percentage, e.g. -60 shows "40%".
            // Non-negative values show as they are, and null shows "0%".
            val wifi = if (rssi < 0) rssi + 100 else rssi
            binding.tvEquipmentInfoSignal.text = String.format(Locale.ENGLISH, "%d%%", wifi)

            if (propertyData.modWifi != null && !propertyData.modWifi.isNullOrEmpty()) {
                binding.tvEquipmentInfoMod.text = propertyData.modWifi
            } else {
                binding.lineEquipmentInfoVer.visibility = View.GONE
                binding.lineEquipmentInfoMcu.visibility = View.GONE
                binding.tvEquipmentInfoMod.visibility = View.GONE
                binding.tvEquipmentInfoModTxt.visibility = View.GONE
            }

            // The Wi-Fi name rows start out controlled by the layout and are only turned on here
            // when a name is present.
            if (propertyData.wifiName != null && !propertyData.wifiName.isNullOrEmpty()) {
                binding.lineEquipmentInfoWifi.visibility = View.VISIBLE
                binding.tvEquipmentInfoWifi.visibility = View.VISIBLE
                binding.tvEquipmentInfoWifiTxt.visibility = View.VISIBLE
                binding.tvEquipmentInfoWifi.text = propertyData.wifiName
            }
        } else {
            // The 4G branch uses the same negative-plus-100 conversion on rssi4g and shows the 4G
            // module name instead of the Wi-Fi one.
            val rssi4g = propertyData.rssi4g ?: 0
            val wifi4g = if (rssi4g < 0) rssi4g + 100 else rssi4g
            binding.tvEquipmentInfoSignal.text = String.format(Locale.ENGLISH, "%d%%", wifi4g)
            if (propertyData.mod4g != null && !propertyData.mod4g.isNullOrEmpty()) {
                binding.tvEquipmentInfoMod.text = propertyData.mod4g
            } else {
                binding.lineEquipmentInfoVer.visibility = View.GONE
                binding.lineEquipmentInfoMcu.visibility = View.GONE
                binding.tvEquipmentInfoMod.visibility = View.GONE
                binding.tvEquipmentInfoModTxt.visibility = View.GONE
            }

            if (propertyData.imei != null && !propertyData.imei.isNullOrEmpty()) {
                binding.tvEquipmentInfo4gImei.text = propertyData.imei
                binding.lineEquipmentInfoImei.visibility = View.VISIBLE
                binding.tvEquipmentInfo4gImei.visibility = View.VISIBLE
                binding.tvEquipmentInfo4gImeiTxt.visibility = View.VISIBLE
            }
            // ICCID is picked in order: the reported value, which is also cached, then the cached
            // value, then the iccid stored on the device record.
            var iccid =
                UtilSharedPre.getString2(device.device.tid + "_SHARE_PRE_ICCID", "")
            if (propertyData.iccid != null && !propertyData.iccid.isNullOrEmpty()) {
                iccid = propertyData.iccid
                UtilSharedPre.putString(
                    device.device.tid + "_SHARE_PRE_ICCID",
                    iccid
                )
            }
            if (iccid.isNullOrEmpty()) {
                iccid = device.device.iccid
            }
            if (iccid != null && iccid.isNotEmpty()) {
                binding.tvEquipmentInfo4gIccid.text = iccid
                binding.lineEquipmentInfoIccid.visibility = View.VISIBLE
                binding.tvEquipmentInfo4gIccid.visibility = View.VISIBLE
                binding.tvEquipmentInfo4gIccidTxt.visibility = View.VISIBLE
            }
            if (propertyData.operator != null && !propertyData.operator.isNullOrEmpty()) {
                var operator: String? = propertyData.operator
                // Under a Chinese locale, three carrier names are mapped to Chinese labels. Any
                // other name is shown as the device sends it.
                if (UtilsSystems.isChineseLocale()) {
                    operator = when (operator) {
                        "CHINA TELECOM" -> "中国电信"
                        "CHINA MOBILE" -> "中国移动"
                        "CHINA UNICOM" -> "中国联通"
                        else -> {
                            operator }
                    }
                }

                binding.tvEquipmentInfo4gCarrier.text = operator
                binding.lineEquipmentInfoCarrier.visibility = View.VISIBLE
                binding.tvEquipmentInfo4gCarrier.visibility = View.VISIBLE
                binding.tvEquipmentInfo4gCarrierTxt.visibility = View.VISIBLE
            }
        }
        // The Ethernet section appears if either MAC or IP is non-empty, and each row inside it
        // appears only when its own value is non-empty.
        if ((!propertyData.ethInforMac.isNullOrEmpty()
                    || !propertyData.ethInforIp.isNullOrEmpty())
        ) {
            binding.tvEquipmentInfoEthernet.visibility = View.VISIBLE
            binding.clEquipmentInfoEthernet.visibility = View.VISIBLE
            if (propertyData.ethInforIp != null && !propertyData.ethInforIp.isNullOrEmpty()) {
                binding.tvEquipmentInfoEthernetIp.text = propertyData.ethInforIp
                binding.tvEquipmentInfoEthernetIp.visibility = View.VISIBLE
                binding.tvEquipmentInfoEthernetIpTxt.visibility = View.VISIBLE
            }
            if (propertyData.ethInforMac != null && !propertyData.ethInforMac.isNullOrEmpty()) {
                binding.lineEquipmentInfoEthernetIp.visibility = View.VISIBLE
                binding.tvEquipmentInfoEthernetMac.text = propertyData.ethInforMac
                binding.tvEquipmentInfoEthernetMac.visibility = View.VISIBLE
                binding.tvEquipmentInfoEthernetMacTxt.visibility = View.VISIBLE
            }
        }
        // The SD tips line is hidden on every update; only showSdCardInfo's state 7 turns it back
        // on.
        binding.tvEquipmentInfoSdTips.visibility = View.GONE
        val funList = propertyData.funcList
        if (funList != null) {
            // 0x8000000 is 1 shl 27, so this isolates bit 27 of funcList. When that bit is set,
            // the whole SD section is hidden and no SD state is shown.
            val isFunLiveChannelCheckTf: Boolean = ((funList and 0x8000000) shr 27) != 0L
            UtilLog.logDebug(TAG, "isFunLiveChannelCheckTf : $isFunLiveChannelCheckTf")
            if (isFunLiveChannelCheckTf) {
                binding.tvEquipmentInfoSd.visibility = View.GONE
                binding.clEquipmentInfoSd.visibility = View.GONE
            } else {
                showSdCardInfo(propertyData)
            }
        } else {
            showSdCardInfo(propertyData)
        }
    }

    companion object {
        private const val TAG = "DeviceInfoAct"
    }

    // region Initialization ---

    private fun initData() {
        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setupActionBar(R.id.toolbar, true)


        // From API 33 on, the typed getSerializableExtra is used. The !! makes the activity crash
        // at start if the device extra is missing or of another type.
        val device = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(
            "EXTRA_USER_DEVICE_INFO",
            UserDevice::class.java
        ) else
            intent.getSerializableExtra("EXTRA_USER_DEVICE_INFO") as? UserDevice)!!
        // The tid defaults to -1 when the extra is absent; it is passed to the view model as it
        // is.
        val tid = getIntent().getLongExtra("EXTRA_DEVICE_ID", -1)
        viewModel.initialize(applicationContext, device, tid)
        binding.tvEquipmentInfoName.text = device.device.devName
        // Non-hosts get no SD icon and no edit drawable on the name, and the name gets no click
        // listener, so they cannot format or rename.
        if (!device.isHost) {
            binding.ivEquipmentInfoSd.visibility = View.GONE
            binding.tvEquipmentInfoName.setCompoundDrawables(null, null, null, null)
        } else {
            binding.tvEquipmentInfoName.setOnClickListener(this)
        }

        val metrics: WindowMetrics = WindowMetricsCalculator.getOrCreate()
            .computeCurrentWindowMetrics(this)
        // Caps the Wi-Fi name at half the window width minus 10 pixels, e.g. a 1080 px window
        // gives 530.
        binding.tvEquipmentInfoWifi.maxWidth = metrics.bounds.width() / 2 - 10
        binding.tvEquipmentInfoNid.setOnLongClickListener { view: View ->
            ClipboardUtils.copyText(binding.tvEquipmentInfoNid.text)
            UtilToast.showToast(getString(R.string.copied_to_clipboard))
            // Returning false leaves the long press unconsumed after copying the NID.
            false
        }
    }

    // endregion

    // region UI Observers ---

    private fun initEvent() {
        lifecycleScope.launch {
            // The collectors run only while the activity is at least STARTED. They are cancelled
            // on stop and started again on start, so UI updates never reach a stopped screen.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // A successful property read redraws all rows, while ShowCache fills only the
                    // cached ICCID, NID and version.
                    viewModel.stateFlow.collect { event ->
                        when (event) {
                            is DevicePropertyReadEvent.Success -> updateProperties(event.data)
                            is DevicePropertyReadEvent.ShowCache -> showCachedInfo(event.device)
                        }
                    }
                }

                launch {
                    viewModel.wakeFlow.collect { event ->
                        when (event) {
                            is DeviceWakeConnectionUiEvent.WakeReady ->
                                handlePurpose(event.purpose)

                            is DeviceWakeConnectionUiEvent.WakeRetriesExhausted -> if (event.retriesLeft == 1) {
                                dismissLoading3()
                                UtilToast.showToast(getString(R.string.sd_format_err))
                                viewModel.stopConnection()
                            }
                        }
                    }
                }

                // Each flow gets its own child coroutine so one collector never blocks the others.
                launch { viewModel.upgradeStateFlow.collect { onOtaUpgradeState(it) } }
                launch { viewModel.sdCardFlow.collect { onSdCardEvent(it) } }
                launch { viewModel.timezoneFlow.collect { onTimezoneEvent(it) } }
            }
        }
    }

    // endregion

    // region Event Handlers ---

    private fun onSdCardEvent(event: DeviceSdCardEvent) {
        // All four SD events are handled here. FormatStarted writes the start text into the no-SD
        // label, replacing any capacity display until the next update.
        when (event) {
            is DeviceSdCardEvent.HideSdCard -> {
                binding.tvEquipmentInfoSd.visibility = View.GONE
                binding.clEquipmentInfoSd.visibility = View.GONE
            }

            is DeviceSdCardEvent.UpdateSdCard -> updateSdCard(event.propertyData, event.showFormatSuccessToast)
            is DeviceSdCardEvent.FormatStarted -> {
                dismissLoading3()
                sdDialog?.dismiss()
                UtilToast.showToast(getString(R.string.sd_format_start))
                binding.tvEquipmentInfoNoSd.setText(R.string.sd_format_start)
                binding.tvEquipmentInfoNoSd.visibility = View.VISIBLE
                viewModel.stopConnection()
            }
            is DeviceSdCardEvent.FormatFailed -> {
                dismissLoading3()
                UtilToast.showToast(getString(R.string.sd_format_err))
                viewModel.stopConnection()
            }
        }
    }

    private fun onTimezoneEvent(event: DeviceTimezoneEvent) {
        // The spinner opened by the timezone click is closed first, whatever the outcome.
        dismissLoading3()
        when (event) {
            is DeviceTimezoneEvent.Success -> {
                // On success the click listener and mismatch marker are removed, so the same zone
                // cannot be sent again.
                binding.tvEquipmentInfoTz.setOnClickListener(null)
                binding.vEquipmentInfoTz.visibility = View.GONE
                binding.tvEquipmentInfoTz.text = event.timezone
                UtilToast.showToast(getString(R.string.setting_success))
            }
            is DeviceTimezoneEvent.Failure -> {
                UtilToast.showToast(getString(R.string.setting_failed))
            }
        }
    }

    private fun onOtaUpgradeState(state: OtaUpgradeState) {
        when (state) {
            is OtaUpgradeState.PromptNewVersion -> {
                val version = state.version
                // An empty version is ignored, so no dialog appears. A reused dialog gets the new
                // version before it is shown.
                if (version.isEmpty()) {
                    return
                }
                if (upgradeDialog == null) {
                    upgradeDialog = DialogDeviceUp({ view: View? -> this.retryOtaUpgrade(view) }, false)
                }
                upgradeDialog?.showVersion(version)
                if (upgradeDialog != null && !upgradeDialog!!.isAdded) {
                    upgradeDialog!!.show(supportFragmentManager, DeviceInfoAct::class.java.name)
                }
            }
            is OtaUpgradeState.FetchingUpdate -> {
                // The dialog is switched into its upgrading state once the update is being
                // fetched.
                dismissLoading3()
                upgradeDialog?.setUpgrading(true)
            }
            is OtaUpgradeState.Upgrading -> {
                // Switches the dialog to its downloading view if its progress is not yet visible.
                // Progress is applied only within 1..100, so 0 or out-of-range values leave the
                // bar unchanged.
                dismissUpgradeProgress()
                if (state.progress in 1..100) {
                    upgradeDialog?.setProgress(state.progress)
                }
            }
            is OtaUpgradeState.UpgradeFinish -> {
                finishUpgrade(true, state.message, state.newVersion)
            }
            is OtaUpgradeState.WakeFailed -> {
                val tip = getString(R.string.ver_up_err_1)
                handleUpgradeError(tip)
            }
            is OtaUpgradeState.UpgradeFailed -> {
                // Falls back to a generic upgrade error text when the failure has no message.
                val tip = state.message ?: getString(R.string.ver_up_code_2)
                handleUpgradeError(tip)
            }
        }
    }

    // endregion

    // region Business Helpers ---

    /** 填充缓存信息（ICCID / NID / OTA版本） */
    private fun showCachedInfo(device: UserDevice) {
        // Reads back the keys that updateProperties writes, so the screen can show the last known
        // ICCID, NID and version before a live read. The version text is set even when the cache
        // is empty.
        if (device.device.is4G) {
            val iccid = UtilSharedPre.getString2(
                device.device.tid + "_SHARE_PRE_ICCID", ""
            )
            if (iccid.isNotEmpty()) {
                binding.tvEquipmentInfo4gIccid.text = iccid
                binding.lineEquipmentInfoIccid.visibility = View.VISIBLE
                binding.tvEquipmentInfo4gIccid.visibility = View.VISIBLE
                binding.tvEquipmentInfo4gIccidTxt.visibility = View.VISIBLE
            }
        }

        val nid = UtilSharedPre.getString2(
            device.device.tid + "_SHARE_PRE_NID", ""
        )
        if (nid.isNotEmpty()) {
            binding.tvEquipmentInfoNid.text = nid
        } else {
            binding.tvEquipmentInfoNid.visibility = View.GONE
            binding.tvEquipmentInfoNidTxt.visibility = View.GONE
            binding.lineEquipmentInfoTz.visibility = View.GONE
        }

        val ota = UtilSharedPre.getString2(
            device.device.tid + "_SHARE_PRE_OTA_VER", ""
        )
        binding.tvEquipmentInfoVer.text = ota
    }

    /* 停止升级进度轮询并关闭升级弹窗 */
    private fun dismissUpgradeDialog() {
        // Polling is stopped before the dialog closes; onDestroy, handleUpgradeError and
        // finishUpgrade all rely on this.
        viewModel.stopOtaProgressPoll()
        if (upgradeDialog != null && upgradeDialog!!.isAdded) {
            upgradeDialog!!.dismiss()
        }
    }

    private fun dismissUpgradeProgress() {
        // Only acts while the dialog is attached and its progress is hidden, so repeated Upgrading
        // events call showDownloading at most until progress becomes visible.
        if (upgradeDialog != null && upgradeDialog!!.isAdded && !upgradeDialog!!.isProgressVisible) {
            upgradeDialog!!.showDownloading()
        }
    }

    private fun retryOtaUpgrade(view: View?) {
        // The clicked view is not used; a retry is always a fresh start.
        startOtaUpgrade()
    }

    private fun startOtaUpgrade() {
        // Any running progress poll is stopped before startOta(2) begins a new upgrade, so two
        // polls never run together.
        viewModel.stopOtaProgressPoll()
        viewModel.startOta(2)
    }

    /**
     * 显示加载框并发起 SD 卡格式化，随后关闭格式化确认弹窗。
     */
    private fun startSdFormat(view: View) {
        showLoading4()
        // Passes purpose 1, the only purpose handlePurpose acts on, by calling formatSdCard. The
        // loading dialog stays up until an SD or wake event closes it.
        viewModel.startOta(1)
        if (formatDialog != null) {
            formatDialog!!.dismiss()
        }
    }

    private fun handleUpgradeError(statusTip: String?) {
        // Reset upgrade state
        viewModel.reset()
        // Dismiss any loading indicators
        dismissLoading3()
        // Show toast message if available
        if (!statusTip.isNullOrEmpty() && viewModel.tryStartFetch()) {
            UtilToast.showToast(statusTip)
        }
        // Every error path ends by stopping polling, closing the dialog and stopping the
        // connection.
        dismissUpgradeDialog()
        viewModel.stopConnection()
    }

    private fun handlePurpose(purpose: Int) {
        // Only purpose 1 is handled, and any other purpose from a WakeReady event is ignored.
        when (purpose) {
            1 -> {
                viewModel.formatSdCard()
            }
        }
    }

    /**
     * 处理升级退出
     *
     * @param isSuccess   true表示升级成功，false表示升级失败
     * @param newVersion  新版本号（升级成功时使用，可为null）
     * @param statusTip   状态提示信息（可为null，显示Toast）
     */
    private fun finishUpgrade(isSuccess: Boolean, statusTip: String?, newVersion: String?) {
        // 如果升级成功，更新版本号显示
        if (isSuccess) {
            // The only call here passes true. An empty newVersion falls back to the text held by
            // the upgrade dialog, and if that is also empty the old version stays.
            if (!newVersion.isNullOrEmpty()) {
                binding.tvEquipmentInfoVer.text = newVersion
            } else if (upgradeDialog != null) {
                val currentText = upgradeDialog!!.text
                if (!currentText.isNullOrEmpty()) {
                    binding.tvEquipmentInfoVer.text = currentText
                }
            }
        }

        // 显示状态提示 Toast
        if (!statusTip.isNullOrEmpty() && viewModel.tryStartFetch()) {
            UtilToast.showToast(statusTip)
        }

        // 重置升级状态
        viewModel.reset()

        dismissUpgradeDialog()
        // The connection is stopped whether or not a toast was shown.
        viewModel.stopConnection()
    }

    // endregion

    private fun showSdFormatDialog(view: View?) {
        // The confirmation dialog is created once. Its click listener is set again each time, and
        // the SD dialog is closed first, so only one dialog is on screen.
        if (formatDialog == null) {
            formatDialog = DialogDes_1(
                getString(R.string.sd_format_des_1),
                getString(R.string.sd_format_des_2), true
            )
        }
        formatDialog!!.setClickListeners(null) { this.startSdFormat(it) }

        if (sdDialog != null && sdDialog!!.isAdded) {
            sdDialog!!.dismiss()
        }

        if (formatDialog != null && !formatDialog!!.isAdded) {
            formatDialog!!.show(
                supportFragmentManager,
                DeviceInfoAct::class.java.name
            )
        }
    }

    private fun showSdUsage(total: Long, remain: Long) {
        binding.tvEquipmentInfoNoSd.visibility = View.GONE
        // Capacity is now shown, so the SD icon becomes clickable and can open the format dialog.
        binding.ivEquipmentInfoSd.setOnClickListener(this)
        val used = total - remain
        val domain = UtilHttp.getInstance().domain
        if (!domain.isNullOrEmpty()) {
            val domain1 = UtilHttp.getInstance().domain
            // Percent usage is shown only when the HTTP domain starts with "cloud-cn" and the
            // locale is Chinese. Every other case, including an empty domain, shows
            // remaining/total.
            if (domain1.startsWith("cloud-cn") &&UtilsSystems.isChineseLocale()
            ) {
                // Example: 5 used of 1000 gives 0.5%, which truncates to 0 and shows "<1 %". Total
                // 0 with remain 0 gives NaN, which becomes 0 and also shows "<1 %".
                var percent = (used * 1.0f / total * 100).toInt()
                binding.tvEquipmentInfoSdUsage.text = if (percent < 1) "<1 %" else String.format(
                    Locale.ENGLISH,
                    "%d %%",
                    percent
                )
            } else {
                // Sizes are divided by 1024 twice before the G suffix, e.g. remain 15728640 and
                // total 31457280 print "15.00G/30.00G".
                binding.tvEquipmentInfoSdUsage.text = String.format(
                    Locale.ENGLISH,
                    "%.2fG/%.2fG",
                    remain / 1024.0 / 1024.0,
                    total / 1024.0 / 1024.0
                )
            }
        } else {
            binding.tvEquipmentInfoSdUsage.text = String.format(
                Locale.ENGLISH,
                "%.2fG/%.2fG",
                remain / 1024.0 / 1024.0,
                total / 1024.0 / 1024.0
            )
        }


        // The bar's max and progress are both divided by 1024 so they fit in an Int while keeping
        // the ratio of used to total.
        binding.pbEquipmentInfoSd.max = (total / 1024).toInt()
        binding.pbEquipmentInfoSd.setProgress((used / 1024).toInt(), true)
    }

    private fun showSdCardInfo(propertyData: PropertyData) {
        binding.tvEquipmentInfoSd.visibility = View.VISIBLE
        binding.clEquipmentInfoSd.visibility = View.VISIBLE
        // States 0 and 4 show a text instead of capacity. State 7 also shows the tips line. Every
        // other state, including a null sdState, shows usage with missing sizes treated as 0.
        when (propertyData.sdState) {
            0L -> {
                binding.tvEquipmentInfoNoSd.setText(R.string.no_sd)
                binding.tvEquipmentInfoNoSd.visibility = View.VISIBLE
            }

            3L -> {
                showSdUsage(propertyData.sdTotal ?: 0, propertyData.sdRemain ?: 0)
            }

            7L -> {
                binding.tvEquipmentInfoSdTips.visibility = View.VISIBLE
                showSdUsage(propertyData.sdTotal ?: 0, propertyData.sdRemain ?: 0)
            }

            4L -> {
                binding.tvEquipmentInfoNoSd.setText(R.string.sd_formatting)
                binding.tvEquipmentInfoNoSd.visibility = View.VISIBLE
            }

            1L, 5L -> {
                showSdUsage(propertyData.sdTotal ?: 0, propertyData.sdRemain ?: 0)
            }

            else -> {
                showSdUsage(propertyData.sdTotal ?: 0, propertyData.sdRemain ?: 0)
            }
        }
    }

    private fun showLoading4() {
        // Built on first use and reused; the isShowing check keeps repeated calls from stacking
        // spinners.
        if (loadingDialog4 == null) {
            loadingDialog4 = DialogLoading.Builder(this)
                .setMessage(getString(R.string.loading))
                .create()
        }
        if (loadingDialog4 != null && !loadingDialog4!!.isShowing) {
            loadingDialog4!!.show()
        }
    }

    private fun dismissLoading3() {
        // Closes the same dialog that showLoading4 opens, and does nothing when it was never
        // created or is already hidden.
        if (loadingDialog4 != null && loadingDialog4!!.isShowing) {
            loadingDialog4!!.dismiss()
        }
    }

    /**
     * 更新SD卡状态和存储信息显示
     *
     * 根据SD卡状态码显示不同提示信息和容量使用情况，未知状态不做处理。
     *
     * @param propertyData           设备属性数据
     * @param showFormatSuccessToast 是否提示格式化成功
     */
    private fun updateSdCard(
        propertyData: PropertyData,
        showFormatSuccessToast: Boolean,
    ) {
        // Used after formatting. Unlike showSdCardInfo, states 3 and 6 show error toasts, states 1
        // and 5 may show a success toast, and state 7 or null change only the section's
        // visibility.
        binding.tvEquipmentInfoSd.visibility = View.VISIBLE
        binding.clEquipmentInfoSd.visibility = View.VISIBLE
        when (propertyData.sdState) {
            0L -> {
                binding.tvEquipmentInfoNoSd.setText(R.string.no_sd)
                binding.tvEquipmentInfoNoSd.visibility = View.VISIBLE
            }

            3L -> {
                UtilToast.showToast(getString(R.string.sd_format_err))
                showSdUsage(propertyData.sdTotal ?: 0, propertyData.sdRemain ?: 0)
            }

            6L -> {
                UtilToast.showToast(getString(R.string.sd_format_err_6))
                showSdUsage(propertyData.sdTotal ?: 0, propertyData.sdRemain ?: 0)
            }

            1L, 5L -> {
                if (showFormatSuccessToast) {
                    UtilToast.showToast(getString(R.string.sd_format_success))
                }
                showSdUsage(propertyData.sdTotal ?: 0, propertyData.sdRemain ?: 0)
            }

            4L -> {
                binding.tvEquipmentInfoNoSd.setText(R.string.sd_formatting)
                binding.tvEquipmentInfoNoSd.visibility = View.VISIBLE
            }

            else -> {}
        }
    }
}
