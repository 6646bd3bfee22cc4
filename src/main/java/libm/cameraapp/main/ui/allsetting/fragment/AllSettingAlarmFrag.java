/*
 * Runs the alarm settings page for one device, taking the device and its property snapshot from
 * the hosting StreamHostActivity. The device's slMode value holds the chosen mode (0 to 5) in its
 * high nibble and a sub value in its low nibble. initModeState decodes it into checkboxes and the
 * mode-zero slider, and each user change is encoded back and sent with NIot.writeProperty2.
 * Per-device sub values and the function bit list are cached in shared preferences, keyed by the
 * device tid plus a suffix. A tapped control changes at once; a refused or failed write reverts it
 * with its listener detached so the revert sends nothing, and a successful one stores the returned
 * PropertyData here and in the host activity.
 */
package libm.cameraapp.main.ui.allsetting.fragment;

import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainFragAllSettingAlarmBinding;
import libm.cameraapp.main.stream.host.StreamHostActivity;

import libp.camera.com.ComBindFrag;
import libp.camera.data.data.UserDevice;
import libp.camera.player.NIot;
import libp.camera.player.data.PropertyData;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;
import libp.camera.ui.DialogLoading;

public class AllSettingAlarmFrag extends ComBindFrag<MainFragAllSettingAlarmBinding> {

    /**
     * Suffixes appended to the device tid to build per-device preference keys holding the cached
     * low-nibble sub value for modes zero to three.
     */
    private static final String SLMODE_LOW_ZERO = "_slMode_low_0";
    private static final String SLMODE_LOW_ONE = "_slMode_low_1";
    private static final String SLMODE_LOW_TWO = "_slMode_low_2";
    private static final String SLMODE_LOW_THREE = "_slMode_low_3";
    /**
     * Suffix for the cached function bit list, read whenever the property snapshot has no positive
     * function list.
     */
    private static final String SHARE_FUNC_LIST = "_SHARE_FUNC_LIST";

    /**
     * Bits tested against the function list: alarm volume rows, the six-mode layout, the
     * slider-only layout used when the six-mode bit is absent, and the fixed mode-one sub value
     * that also shows modes four and five.
     */
    private static final long FUNC_ALARM = 0x10000000L;
    private static final long FUNC_NEW_SLMODE = 0x2000L;
    private static final long FUNC_NEWMODE_NOT_SUBCHOOSE = 0x20L;
    private static final long FUNC_LOCK_SUBMODE = 0x2000000L;

    private UserDevice userDevice;
    /**
     * Set by applyFuncList; applyMode and refreshState read it to decide whether the volume rows
     * are shown and synced.
     */
    private boolean hasAlarmFunc;
    /**
     * Property snapshot shared with the host activity, replaced by the PropertyData returned from
     * each successful write.
     */
    private PropertyData propertyData;
    /**
     * Null until initView clones the root layout, so applyMode must not run before initView.
     */
    private ConstraintSet constraintSet = null;
    /**
     * Set only in initModeState from the function list; when true, mode one always writes sub
     * value 1 and its sub choice is hidden.
     */
    private boolean isSubModeLocked;
    /**
     * Created lazily on the first showLoading and reused for every later write.
     */
    private DialogLoading loadingDialog;

    /**
     * Lays out the page for the selected mode after a successful write: shows only that mode's sub
     * controls through the cloned ConstraintSet, locks its checkbox, silently unchecks every other
     * mode box and reloads that mode's cached sub value.
     */
    private void applyMode (int mode){
        constraintSet.setVisibility(binding.sbModeZero.getId(), mode == 0 ? View.VISIBLE : View.GONE);
        constraintSet.setVisibility(binding.tvModeZeroStart.getId(), mode == 0 ? View.VISIBLE : View.GONE);
        constraintSet.setVisibility(binding.tvModeZeroEnd.getId(), mode == 0 ? View.VISIBLE : View.GONE);
        constraintSet.setVisibility(binding.tvModeZeroTip.getId(), mode == 0 ? View.VISIBLE : View.GONE);

        // When the sub value is locked, only the alternative row of mode one is shown and the
        // first sub choice stays hidden.
        constraintSet.setVisibility(binding.cbModeOneSub.getId(), !isSubModeLocked && mode == 1 ? View.VISIBLE : View.GONE);
        constraintSet.setVisibility(binding.tvModeOneSubTitle.getId(), !isSubModeLocked && mode == 1 ? View.VISIBLE : View.GONE);
        constraintSet.setVisibility(binding.tvModeOneSubDesc.getId(), !isSubModeLocked && mode == 1 ? View.VISIBLE : View.GONE);
        constraintSet.setVisibility(binding.cbModeOneAlt.getId(), mode == 1 ? View.VISIBLE : View.GONE);
        constraintSet.setVisibility(binding.tvModeOneAltTitle.getId(), mode == 1 ? View.VISIBLE : View.GONE);
        constraintSet.setVisibility(binding.tvModeOneAltDesc.getId(), mode == 1 ? View.VISIBLE : View.GONE);

        constraintSet.setVisibility(binding.cbModeTwoSub.getId(), mode == 2 ? View.VISIBLE : View.GONE);

        constraintSet.setVisibility(binding.cbModeThreeSub.getId(), mode == 3 ? View.VISIBLE : View.GONE);

        // The volume rows are set again here so that applyTo does not bring back the visibility
        // captured when the set was cloned.
        constraintSet.setVisibility(binding.tvAlarmVolumeTitle.getId(), hasAlarmFunc ? View.VISIBLE : View.GONE);
        constraintSet.setVisibility(binding.sbAlarmVolume.getId(), hasAlarmFunc ? View.VISIBLE : View.GONE);
        constraintSet.setVisibility(binding.tvAlarmVolume.getId(), hasAlarmFunc ? View.VISIBLE : View.GONE);

        // Registers the layout change so the visibility switch is animated instead of jumping.
        TransitionManager.beginDelayedTransition(binding.clAlarmRoot);
        constraintSet.applyTo(binding.clAlarmRoot);

        // The active mode's box becomes unclickable so a tap cannot uncheck it; every other mode
        // box stays clickable for switching.
        binding.cbModeZero.setClickable(mode != 0);
        binding.cbModeOne.setClickable(mode != 1);
        binding.cbModeTwo.setClickable(mode != 2);
        binding.cbModeThree.setClickable(mode != 3);
        binding.cbModeFour.setClickable(mode != 4);
        binding.cbModeFive.setClickable(mode != 5);

        // Each silent update detaches the listener, changes the checked state and reattaches it,
        // so the change does not start another write.
        if (mode != 0) {
            binding.cbModeZero.setOnCheckedChangeListener(null);
            binding.cbModeZero.setChecked(false);
            binding.cbModeZero.setOnCheckedChangeListener(modeZeroListener);
        } else {
            // The cached mode-zero value and the slider position swap 0 and 1 and keep larger
            // values, e.g. cached 0 shows progress 1, cached 1 shows 0, cached 4 shows 4.
            int modezero = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_ZERO, 0);
            if (modezero == 0) {
                binding.sbModeZero.setProgress(1);
            } else if (modezero == 1) {
                binding.sbModeZero.setProgress(0);
            } else {
                binding.sbModeZero.setProgress(modezero);
            }
        }

        if (mode != 1) {
            binding.cbModeOne.setOnCheckedChangeListener(null);
            binding.cbModeOne.setChecked(false);
            binding.cbModeOne.setOnCheckedChangeListener(modeOneListener);
        } else {
            // A cached 0 checks the first sub box and a cached 1 the alternative, so at most one
            // of the two is checked.
            int modeOne = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_ONE, 0);
            binding.cbModeOneSub.setOnCheckedChangeListener(null);
            binding.cbModeOneAlt.setOnCheckedChangeListener(null);
            binding.cbModeOneSub.setChecked(modeOne == 0);
            binding.cbModeOneAlt.setChecked(modeOne == 1);
            binding.cbModeOneSub.setOnCheckedChangeListener(modeOneSubListener);
            binding.cbModeOneAlt.setOnCheckedChangeListener(modeOneAltListener);
        }

        if (mode != 2) {
            binding.cbModeTwo.setOnCheckedChangeListener(null);
            binding.cbModeTwo.setChecked(false);
            binding.cbModeTwo.setOnCheckedChangeListener(modeTwoListener);
        } else {
            int modeTwo = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_TWO, 0);
            binding.cbModeTwoSub.setOnCheckedChangeListener(null);
            binding.cbModeTwoSub.setChecked(modeTwo == 0);
            binding.cbModeTwoSub.setOnCheckedChangeListener(modeTwoSubListener);
        }

        if (mode != 3) {
            binding.cbModeThree.setOnCheckedChangeListener(null);
            binding.cbModeThree.setChecked(false);
            binding.cbModeThree.setOnCheckedChangeListener(modeThreeListener);
        } else {
            int modeThree = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_THREE, 0);
            binding.cbModeThreeSub.setOnCheckedChangeListener(null);
            binding.cbModeThreeSub.setChecked(modeThree == 0);
            binding.cbModeThreeSub.setOnCheckedChangeListener(modeThreeSubListener);
        }
        // Re-syncs the volume bar from the current snapshot whatever mode was chosen.
        if (hasAlarmFunc) {
            syncVolumeBar();
        }

        // Modes four and five carry no sub value, so they only need to be unchecked when another
        // mode is active.
        if (mode != 4) {
            binding.cbModeFour.setOnCheckedChangeListener(null);
            binding.cbModeFour.setChecked(false);
            binding.cbModeFour.setOnCheckedChangeListener(modeFourListener);
        }

        if (mode != 5) {
            binding.cbModeFive.setOnCheckedChangeListener(null);
            binding.cbModeFive.setChecked(false);
            binding.cbModeFive.setOnCheckedChangeListener(modeFiveListener);
        }

    }

    private void dismissLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Missing volume counts as 0, and the value is held to the 0 to 100 bar range, e.g. 120 gives
     * 100 and -5 gives 0.
     */
    private int getClampedVolume() {
        int vol = (propertyData.getRingVolume() == null ? 0 : propertyData.getRingVolume());
        if (vol < 0) return 0;
        if (vol > 100) return 100;
        return vol;
    }

    /**
     * Writes the cached mode-zero value unchanged, since mode zero's high nibble is 0; progress -1
     * marks a main mode box, so unchecking it is refused.
     */
    private void onModeZeroChecked(CompoundButton view, boolean isChecked) {
        int modeZero = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_ZERO, 0);
        writeDeviceProperty(modeZero, isChecked, binding.cbModeZero, -1);
    }

    /**
     * 16 is mode one's high nibble; with the sub value locked it always writes 17, otherwise 16
     * plus the cached sub value, e.g. cached 0 writes 16.
     */
    private void onModeOneChecked(CompoundButton view, boolean isChecked) {
        int modeOne = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_ONE, 0);
        if (isSubModeLocked) {
            modeOne = 16 + 1;
        } else {
            modeOne += 16;
        }
        writeDeviceProperty(modeOne, isChecked, binding.cbModeOne, -1);
    }

    /**
     * The two mode-one sub boxes write fixed values 16 and 17; unchecking either is refused
     * because they pass progress -1.
     */
    private void onModeOneSubChecked(CompoundButton view, boolean isChecked) {
        int modeOne = 16;
        writeDeviceProperty(modeOne, isChecked, binding.cbModeOneSub, -1);
    }

    private void onModeOneAltChecked(CompoundButton view, boolean isChecked) {
        int modeOne = 17;
        writeDeviceProperty(modeOne, isChecked, binding.cbModeOneAlt, -1);
    }

    /**
     * Mode two is 32 plus the cached sub value, e.g. cached 1 writes 33.
     */
    private void onModeTwoChecked(CompoundButton view, boolean isChecked) {
        int modeTwo = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_TWO, 0) + 32;
        writeDeviceProperty(modeTwo, isChecked, binding.cbModeTwo, -1);
    }

    /**
     * Checked writes 32 and unchecked writes 33; progress 0 instead of -1 lets the unchecking
     * reach the device.
     */
    private void onModeTwoSubChecked(CompoundButton view, boolean isChecked) {
        int modeTwo = 32 + (isChecked ? 0 : 1);
        writeDeviceProperty(modeTwo, isChecked, binding.cbModeTwoSub, 0);
    }

    /**
     * Mode three is 48 plus the cached sub value, e.g. cached 0 writes 48.
     */
    private void onModeThreeChecked(CompoundButton view, boolean isChecked) {
        int modeThree = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_THREE, 0) + 48;
        writeDeviceProperty(modeThree, isChecked, binding.cbModeThree, -1);
    }

    /**
     * Checked writes 48 and unchecked writes 49, with progress 0 so unchecking is also sent.
     */
    private void onModeThreeSubChecked(CompoundButton view, boolean isChecked) {
        int modeThree = 48 + (isChecked ? 0 : 1);
        writeDeviceProperty(modeThree, isChecked, binding.cbModeThreeSub, 0);
    }

    /**
     * Mode four is 64, i.e. high nibble 4 with low nibble 0.
     */
    private void onModeFourChecked(CompoundButton view, boolean isChecked) {
        int modeFour = 64;
        writeDeviceProperty(modeFour, isChecked, binding.cbModeFour, -1);
    }

    /**
     * Mode five is 80, high nibble 5 with low nibble 0.
     */
    private void onModeFiveChecked(CompoundButton view, boolean isChecked) {
        int modeFive = 80;
        writeDeviceProperty(modeFive, isChecked, binding.cbModeFive, -1);
    }

    private void loadFuncList() {
        // A null or non-positive function list in the snapshot falls back to the cached one, and
        // to 0 when nothing is cached, which hides the volume rows.
        long funcList = propertyData.getFuncList() == null ? 0 : propertyData.getFuncList();
        if (funcList <= 0) {
            funcList = UtilSharedPre.getLong(userDevice.device.getTid() + SHARE_FUNC_LIST, 0);
        }
        applyFuncList(funcList);
    }

    private void applyFuncList(long funcList) {
        // Changes the views directly, not the ConstraintSet; applyMode sets the same rows again
        // when it applies the set.
        hasAlarmFunc = (funcList & FUNC_ALARM) != 0;
        binding.tvAlarmVolumeTitle.setVisibility(hasAlarmFunc ? View.VISIBLE : View.GONE);
        binding.sbAlarmVolume.setVisibility(hasAlarmFunc ? View.VISIBLE : View.GONE);
        binding.tvAlarmVolume.setVisibility(hasAlarmFunc ? View.VISIBLE : View.GONE);
    }

    private void restoreVolumeBar(int progress) {
        // A reply that arrives after the page's view is gone has nothing to restore.
        if (binding == null) return;
        // The listener is detached so setting the old position sends no new volume write; the
        // label is updated by hand for the same reason.
        binding.sbAlarmVolume.setOnSeekBarChangeListener(null);
        binding.sbAlarmVolume.setProgress(progress);
        binding.sbAlarmVolume.setOnSeekBarChangeListener(volumeBarListener);
        showVolumeText(progress);
    }

    /**
     * Reverts a control after a refused or failed write: a button goes back to the opposite of
     * isChecked, which is its state before the tap, and a null button means the mode-zero slider
     * goes back to progress.
     */
    private void restoreChecked(CompoundButton view, boolean isChecked, int progress) {
        if (binding == null) return;
        if (view != null) {
            view.setOnCheckedChangeListener(null);
            view.setChecked(!isChecked);
            // The listener is matched by button identity; a button not listed here would be left
            // with no listener after the revert.
            if (view == binding.cbModeZero) {
                view.setOnCheckedChangeListener(modeZeroListener);
            }else if (view == binding.cbModeOne) {
                view.setOnCheckedChangeListener(modeOneListener);
            }else if (view == binding.cbModeOneSub) {
                view.setOnCheckedChangeListener(modeOneSubListener);
            }else if (view == binding.cbModeOneAlt) {
                view.setOnCheckedChangeListener(modeOneAltListener);
            }else if (view == binding.cbModeTwo) {
                view.setOnCheckedChangeListener(modeTwoListener);
            }else if (view == binding.cbModeTwoSub) {
                view.setOnCheckedChangeListener(modeTwoSubListener);
            }else if (view == binding.cbModeThree) {
                view.setOnCheckedChangeListener(modeThreeListener);
            }else if (view == binding.cbModeThreeSub) {
                view.setOnCheckedChangeListener(modeThreeSubListener);
            }else if (view == binding.cbModeFour) {
                view.setOnCheckedChangeListener(modeFourListener);
            }else if (view == binding.cbModeFive) {
                view.setOnCheckedChangeListener(modeFiveListener);
            }
        } else {
            // no button means the mode-zero level bar changed
            binding.sbModeZero.setOnSeekBarChangeListener(null);
            // Here progress is the slider position from before the drag.
            binding.sbModeZero.setProgress(progress);
            binding.sbModeZero.setOnSeekBarChangeListener(volumeSeekListener);
        }
    }

    private void syncVolumeBar() {
        // Sets the bar while its listener is attached; the listener only refreshes the label, so
        // no write is sent.
        int vol = getClampedVolume();
        binding.sbAlarmVolume.setProgress(vol);
        showVolumeText(vol);
    }

    /**
     * Runs in initView before any listener is attached, so the setChecked calls here only draw
     * state and send nothing.
     */
    private void initModeState() {
        int modezero = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_ZERO, 0);
        if (modezero == 0) {
            binding.sbModeZero.setProgress(1);
        } else if (modezero == 1) {
            binding.sbModeZero.setProgress(0);
        } else {
            binding.sbModeZero.setProgress(modezero);
        }
        int modeOne = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_ONE, 0);
        binding.cbModeOneSub.setChecked(modeOne == 0);
        binding.cbModeOneAlt.setChecked(modeOne == 1);

        int modeTwo = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_TWO, 0);
        binding.cbModeTwoSub.setChecked(modeTwo == 0);

        int modeThree = UtilSharedPre.getInt2(userDevice.device.getTid() + SLMODE_LOW_THREE, 0);
        binding.cbModeThreeSub.setChecked(modeThree == 0);

        // Uses the same fallback as loadFuncList: the snapshot's list when positive, else the
        // cached one.
        long funcList = propertyData.getFuncList() == null ? 0 : propertyData.getFuncList();
        if (funcList <= 0) {
            funcList = UtilSharedPre.getLong(userDevice.device.getTid() + SHARE_FUNC_LIST, 0);
        }
        boolean hasNewSLModeFunc = (funcList & FUNC_NEW_SLMODE) != 0;
        boolean hasNewSLModeFunc1 = (funcList & FUNC_NEWMODE_NOT_SUBCHOOSE) != 0;
        isSubModeLocked = (funcList & FUNC_LOCK_SUBMODE) != 0;

        // 报警音量功能
        applyFuncList(funcList);
        if (hasAlarmFunc) {
            syncVolumeBar();
        }

        // Splits the reported mode, e.g. 33 gives high 2 and low 1, which checks mode two and
        // leaves its sub box unchecked; a missing value is read as mode zero with low 0.
        int mode = propertyData.getSlMode() == null ? 0 : propertyData.getSlMode();
        int high = mode >> 4;
        int low = mode & 0x0f;
        // Six-mode layout; a high nibble outside 0 to 5 leaves every mode box unchecked.
        if (hasNewSLModeFunc) {
            // With a fixed sub value, the mode-one alternative box is shown but cannot be tapped,
            // and modes four and five are revealed.
            if (isSubModeLocked) {
                binding.cbModeOneAlt.setClickable(false);
                binding.cbModeOneSub.setVisibility(View.GONE);
                binding.tvModeOneSubTitle.setVisibility(View.GONE);
                binding.tvModeOneSubDesc.setVisibility(View.GONE);

                binding.cbModeFour.setVisibility(View.VISIBLE);
                binding.tvModeFourName.setVisibility(View.VISIBLE);
                binding.tvModeFourDesc.setVisibility(View.VISIBLE);
                binding.cbModeFive.setVisibility(View.VISIBLE);
                binding.tvModeFiveName.setVisibility(View.VISIBLE);
                binding.tvModeFiveDesc.setVisibility(View.VISIBLE);
            }
            if (high == 0) {
                binding.sbModeZero.setVisibility(View.VISIBLE);
                binding.tvModeZeroStart.setVisibility(View.VISIBLE);
                binding.tvModeZeroEnd.setVisibility(View.VISIBLE);
                binding.tvModeZeroTip.setVisibility(View.VISIBLE);
                binding.cbModeZero.setChecked(true);
                // Same swap as the cached value: low 0 shows progress 1, low 1 shows 0, larger
                // values show as they are.
                if (low == 0) {
                    binding.sbModeZero.setProgress(1);
                } else if (low == 1) {
                    binding.sbModeZero.setProgress(0);
                } else {
                    binding.sbModeZero.setProgress(low);
                }
            } else if (high == 1) {
                // The first sub choice is shown only when the sub value is not locked.
                if (!isSubModeLocked) {
                    binding.cbModeOneSub.setVisibility(View.VISIBLE);
                    binding.tvModeOneSubTitle.setVisibility(View.VISIBLE);
                    binding.tvModeOneSubDesc.setVisibility(View.VISIBLE);
                }
                binding.cbModeOneAlt.setVisibility(View.VISIBLE);
                binding.tvModeOneAltTitle.setVisibility(View.VISIBLE);
                binding.tvModeOneAltDesc.setVisibility(View.VISIBLE);

                binding.cbModeOne.setChecked(true);
                binding.cbModeOneSub.setChecked(low == 0);
                binding.cbModeOneAlt.setChecked(low == 1);
            } else if (high == 2) {
                binding.cbModeTwoSub.setVisibility(View.VISIBLE);
                binding.cbModeTwo.setChecked(true);
                binding.cbModeTwoSub.setChecked(low == 0);
            } else if (high == 3) {
                binding.cbModeThreeSub.setVisibility(View.VISIBLE);
                binding.cbModeThree.setChecked(true);
                binding.cbModeThreeSub.setChecked(low == 0);

            } else if (high == 4) {
                binding.cbModeFour.setChecked(true);
            } else if (high == 5) {
                binding.cbModeFive.setChecked(true);
            }
        } else {
            // Without the six-mode bit, this bit reduces the page to mode zero's slider: mode zero
            // is checked and the mode choice rows are hidden.
            if (hasNewSLModeFunc1) {
                binding.cbModeZero.setChecked(true);
                binding.cbModeZero.setVisibility(View.GONE);
                binding.tvModeZeroName.setVisibility(View.GONE);

                binding.cbModeOne.setVisibility(View.GONE);
                binding.tvModeOneName.setVisibility(View.GONE);
                binding.tvModeOneDesc.setVisibility(View.GONE);
                binding.cbModeTwo.setVisibility(View.GONE);
                binding.tvModeTwoName.setVisibility(View.GONE);
                binding.tvModeTwoDesc.setVisibility(View.GONE);
                binding.cbModeThree.setVisibility(View.GONE);

                binding.sbModeZero.setVisibility(View.VISIBLE);
                binding.tvModeZeroStart.setVisibility(View.VISIBLE);
                binding.tvModeZeroEnd.setVisibility(View.VISIBLE);
                binding.tvModeZeroTip.setVisibility(View.VISIBLE);
                if (low == 0) {
                    binding.sbModeZero.setProgress(1);
                } else if (low == 1) {
                    binding.sbModeZero.setProgress(0);
                } else {
                    binding.sbModeZero.setProgress(low);
                }
            }
        }
    }

    private void showLoading() {
        if (null == loadingDialog) {
            // Built once with the activity and reused, so repeated writes share one dialog.
            loadingDialog = new DialogLoading.Builder(getActivity())
                    .setMessage(getString(R.string.loading))
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void showVolumeText(int progress) {
        // Locale.ENGLISH keeps ASCII digits, e.g. 45 shows as "45%".
        binding.tvAlarmVolume.setText(String.format(Locale.ENGLISH, "%d%%", progress));
    }

    private void writeAlarmVolume(final int progress, final int originProgress) {
        // Only the host account may change settings; other users get a toast and the bar returns
        // to its pre-drag position.
        if (null != userDevice && !userDevice.isHost()) {
            UtilToast.showToast(Utils.getApp().getString(R.string.device_share_setting_tips));
            restoreVolumeBar(originProgress);
            return;
        }
        // The JSON text is only logged; the plain progress value goes to writeProperty2 as
        // RingVolume.
        String json = String.format(Locale.ENGLISH, "{\"setVal\":%s}", progress);
        UtilLog.logDebug(AllSettingAlarmFrag.class.getSimpleName(), " writeAlarmVolumeProperty : " + json);

        showLoading();
        NIot.writeProperty2(userDevice.device.getTid(), "RingVolume", progress,propertyData, new OnResult1Listener<PropertyData>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(PropertyData propertyData) {
                // The bar already shows the new value, so success only closes the dialog and
                // publishes the returned snapshot.
                dismissLoading();
                UtilToast.showToast(Utils.getApp().getString(R.string.setting_success));
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity instanceof StreamHostActivity) {
                    StreamHostActivity streamHostActivity = (StreamHostActivity) fragmentActivity;
                    // The new snapshot is kept only when the host is a StreamHostActivity, keeping
                    // this page and its host in step.
                    AllSettingAlarmFrag.this.propertyData = propertyData;
                    streamHostActivity.setProperty(propertyData);
                }
            }

            @Override
            public void onError(int i, String s) {
                // Puts the bar back to where the drag started, since the device did not take the
                // new volume.
                restoreVolumeBar(originProgress);
                dismissLoading();
                UtilToast.showToast(Utils.getApp().getString(R.string.setting_failed));
                UtilLog.logError(AllSettingAlarmFrag.class.getSimpleName(), String.format(Locale.ENGLISH, "writeAlarmVolumeProperty i : %d , s : %s", i, s));
            }
        },userDevice.device.getTVersion());
    }

    /*********************** 设置模式 ***********************/
    private void writeDeviceProperty(final int mode, final boolean isChecked,
                                     final CompoundButton view, final int progress) {
        // Shared write path for every mode control: mode is the slMode value, view the tapped box
        // or null for the slider, and progress -1 marks a main mode or mode-one sub box, 0 a sub
        // box that may be unchecked, else the slider's start position.
        if (null != userDevice && !userDevice.isHost()) {
            UtilToast.showToast(Utils.getApp().getString(R.string.device_share_setting_tips));
            restoreChecked(view, isChecked, progress);
            return;
        }

        // A box that must not be turned off is re-checked at once: restoreChecked with false sets
        // it back to true, and nothing is sent.
        if (!isChecked && progress == -1) {
            restoreChecked(view, false, progress);
            return;
        }

        // As in writeAlarmVolume, the JSON form is only for the debug log.
        String json = String.format(Locale.ENGLISH, "{\"setVal\":%s}", mode);
        UtilLog.logDebug(AllSettingAlarmFrag.class.getSimpleName(), " writeDevProperty : " + json);

        showLoading();
        NIot.writeProperty2(userDevice.device.getTid(), "slMode", mode,propertyData, new OnResult1Listener<PropertyData>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(PropertyData propertyData) {
                // UI and cache are updated only after the device accepts the value, so a failed
                // write leaves the cached sub values unchanged. A reply after the page's view is
                // gone updates no control.
                if (null != view && null != binding) {
                    // Cached sub values and layout change only after the device accepts the value,
                    // so a failed write leaves both as before.
                    if (view == binding.cbModeZero) {
                        applyMode(0);
                    } else if (view == binding.cbModeOne) {
                        // A locked mode one always writes 17, so the cache is set to 1 to match
                        // what the device now holds.
                        if (isSubModeLocked) {
                            UtilSharedPre.putInt(userDevice.device.getTid() + SLMODE_LOW_ONE, 1);
                        }
                        applyMode(1);
                    } else if (view == binding.cbModeOneSub) {
                        // The two mode-one sub boxes act as a pair: the chosen one becomes
                        // unclickable and the other is silently unchecked and made clickable.
                        UtilSharedPre.putInt(userDevice.device.getTid() + SLMODE_LOW_ONE, 0);
                        binding.cbModeOneSub.setClickable(false);
                        binding.cbModeOneAlt.setClickable(true);
                        binding.cbModeOneAlt.setOnCheckedChangeListener(null);
                        binding.cbModeOneAlt.setChecked(false);
                        binding.cbModeOneAlt.setOnCheckedChangeListener(modeOneAltListener);
                    } else if (view == binding.cbModeOneAlt) {
                        UtilSharedPre.putInt(userDevice.device.getTid() + SLMODE_LOW_ONE, 1);
                        binding.cbModeOneSub.setClickable(true);
                        binding.cbModeOneAlt.setClickable(false);
                        binding.cbModeOneSub.setOnCheckedChangeListener(null);
                        binding.cbModeOneSub.setChecked(false);
                        binding.cbModeOneSub.setOnCheckedChangeListener(modeOneSubListener);
                    } else if (view == binding.cbModeTwo) {
                        applyMode(2);
                    } else if (view == binding.cbModeTwoSub) {
                        // Stores 0 for checked and 1 for unchecked, the same low nibble that
                        // onModeTwoSubChecked wrote.
                        UtilSharedPre.putInt(userDevice.device.getTid() + SLMODE_LOW_TWO, view.isChecked() ? 0 : 1);
                    } else if (view == binding.cbModeThree) {
                        applyMode(3);
                    } else if (view == binding.cbModeThreeSub) {
                        UtilSharedPre.putInt(userDevice.device.getTid() + SLMODE_LOW_THREE, view.isChecked() ? 0 : 1);
                    } else if (view == binding.cbModeFour) {
                        applyMode(4);
                    } else if (view == binding.cbModeFive) {
                        applyMode(5);
                    }
                } else if (null == view) {
                    // The slider path stores the swapped value that was written, not the slider
                    // position; applyMode swaps it back when showing it.
                    UtilSharedPre.putInt(userDevice.device.getTid() + SLMODE_LOW_ZERO, mode);
                }

                dismissLoading();
                UtilToast.showToast(Utils.getApp().getString(R.string.setting_success));
                // The returned snapshot replaces the local one and is handed to the host so other
                // pages see the new mode.
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity instanceof StreamHostActivity) {
                    StreamHostActivity streamHostActivity = (StreamHostActivity) fragmentActivity;
                    AllSettingAlarmFrag.this.propertyData = propertyData;
                    streamHostActivity.setProperty(propertyData);
                }
            }

            @Override
            public void onError(int i, String s) {
                // Reverts the tapped box, or the slider to its start position, so the page again
                // matches the device.
                restoreChecked(view, isChecked, progress);
                dismissLoading();
                UtilToast.showToast(Utils.getApp().getString(R.string.setting_failed));
                UtilLog.logError(AllSettingAlarmFrag.class.getSimpleName(), String.format(Locale.ENGLISH, "writeProperty i : %d , s : %s", i, s));
            }
        },userDevice.device.getTVersion());
    }

    /***************** OnCheckedChangeListener *****************/
    private CompoundButton.OnCheckedChangeListener modeZeroListener;
    /**
     * Listener instances are kept in fields so silent updates and reverts can reattach the very
     * same object after detaching it.
     */
    private SeekBar.OnSeekBarChangeListener volumeSeekListener;
    private CompoundButton.OnCheckedChangeListener modeOneListener;
    private CompoundButton.OnCheckedChangeListener modeOneSubListener;
    private CompoundButton.OnCheckedChangeListener modeOneAltListener;
    private CompoundButton.OnCheckedChangeListener modeTwoListener;
    private CompoundButton.OnCheckedChangeListener modeTwoSubListener;
    private CompoundButton.OnCheckedChangeListener modeThreeListener;
    private CompoundButton.OnCheckedChangeListener modeThreeSubListener;
    private CompoundButton.OnCheckedChangeListener modeFourListener;
    private CompoundButton.OnCheckedChangeListener modeFiveListener;
    /**
     * Volume bar listener; restoreVolumeBar detaches and reattaches it.
     */
    private SeekBar.OnSeekBarChangeListener volumeBarListener;

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.main_frag_all_setting_alarm;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // propertyData and userDevice stay null unless the host is a StreamHostActivity.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof StreamHostActivity) {
            StreamHostActivity streamHostActivity = (StreamHostActivity) fragmentActivity;
            propertyData = streamHostActivity.getProperty();
            userDevice = streamHostActivity.getDevice();
        }

        // Must run before the listeners below are attached, or drawing the initial state would
        // send writes to the device.
        initModeState();

        constraintSet = new ConstraintSet();
        // Cloned after initModeState, so the set starts from the visibility that method chose.
        constraintSet.clone(binding.clAlarmRoot);

        modeZeroListener = (view, isChecked) -> onModeZeroChecked(view, isChecked);
        binding.cbModeZero.setOnCheckedChangeListener(modeZeroListener);

        // The mode-zero slider sends only when a drag ends; positions during the drag are ignored.
        volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
            private int startProgress = -1;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag that ends where it began sends nothing.
                if (startProgress != seekBar.getProgress()) {
                    int progress = seekBar.getProgress();

                    // Swaps 0 and 1 before sending, e.g. ending at position 0 writes 1 and at
                    // position 3 writes 3.
                    int value = 0;
                    if (seekBar.getProgress() == 0) {
                        value = 1;
                    } else if (seekBar.getProgress() == 1) {
                        value = 0;
                    } else {
                        value = progress;
                    }
                    // A null view marks the slider path, and the start position is passed so a
                    // failure can move the slider back.
                    writeDeviceProperty(value,
                            false, null, startProgress);
                }
            }
        };
        binding.sbModeZero.setOnSeekBarChangeListener(volumeSeekListener);

        modeOneListener = (view, isChecked) -> onModeOneChecked(view, isChecked);
        binding.cbModeOne.setOnCheckedChangeListener(modeOneListener);

        modeOneSubListener = (view, isChecked) -> onModeOneSubChecked(view, isChecked);
        binding.cbModeOneSub.setOnCheckedChangeListener(modeOneSubListener);

        modeOneAltListener = (view, isChecked) -> onModeOneAltChecked(view, isChecked);
        binding.cbModeOneAlt.setOnCheckedChangeListener(modeOneAltListener);

        modeTwoListener = (view, isChecked) -> onModeTwoChecked(view, isChecked);
        binding.cbModeTwo.setOnCheckedChangeListener(modeTwoListener);

        modeTwoSubListener = (view, isChecked) -> onModeTwoSubChecked(view, isChecked);
        binding.cbModeTwoSub.setOnCheckedChangeListener(modeTwoSubListener);

        modeThreeListener = (view, isChecked) -> onModeThreeChecked(view, isChecked);
        binding.cbModeThree.setOnCheckedChangeListener(modeThreeListener);

        modeThreeSubListener = (view, isChecked) -> onModeThreeSubChecked(view, isChecked);
        binding.cbModeThreeSub.setOnCheckedChangeListener(modeThreeSubListener);

        // The volume label follows the drag live, but the value is written only once when the drag
        // ends.
        volumeBarListener = new SeekBar.OnSeekBarChangeListener() {
            private int startProgress = -1;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showVolumeText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (startProgress != seekBar.getProgress()) {
                    writeAlarmVolume(seekBar.getProgress(), startProgress);
                }
            }
        };
        binding.sbAlarmVolume.setOnSeekBarChangeListener(volumeBarListener);

        // Runs after the listener is attached so the label is filled in as well.
        syncVolumeBar();

        modeFourListener = (view, isChecked) -> onModeFourChecked(view, isChecked);
        binding.cbModeFour.setOnCheckedChangeListener(modeFourListener);

        modeFiveListener = (view, isChecked) -> onModeFiveChecked(view, isChecked);
        binding.cbModeFive.setOnCheckedChangeListener(modeFiveListener);
    }

    /**
     * Re-reads the device and snapshot on each resume and refreshes the volume rows; the mode
     * checkboxes and the locked flag are not re-read here.
     */
    public void refreshState() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof StreamHostActivity) {
            StreamHostActivity streamHostActivity = (StreamHostActivity) fragmentActivity;
            propertyData = streamHostActivity.getProperty();
            userDevice = streamHostActivity.getDevice();
        }

        // Returns early before the view exists or when the host gave no snapshot or device.
        if (null == binding || null == propertyData || null == userDevice) {
            return;
        }

        loadFuncList();

        if (hasAlarmFunc) {
            restoreVolumeBar(getClampedVolume());
        }
    }

    @Override
    public void onDestroy() {
        // Closes a still-open loading dialog so it does not outlive the fragment.
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a snapshot the host may have changed while this page was in the background.
        refreshState();
    }

}
