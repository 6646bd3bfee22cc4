/*
 * A page of the device tab's list that the parent DeviceFragment feeds. setDevices, showLoadError,
 * refreshItemState and setEditMode store state and, once the view exists, push it into a
 * DeviceAdapter; initView builds the adapter and replays whatever arrived earlier. A row tap goes
 * to the parent's openStream, behind a password dialog when the device has a password, and the
 * row's buttons open settings, password, sharing, purchase or offline help. Results from the
 * settings and password screens make the parent reload the list, and each resume installs this
 * page's scroll rule on the shared refresh layout.
 */
package libm.cameraapp.main.device.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

import java.util.ArrayList;
import java.util.List;

import libm.cameraapp.main.ComMainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterFragEquipmentPartBinding;
import libm.cameraapp.main.device.activity.DeviceInfoAct;
import libm.cameraapp.main.device.activity.pass.DevicePassAct;
import libm.cameraapp.main.device.adapter.DeviceAdapter;
import libm.cameraapp.main.my.act.webview.WebDeviceSharesAct;
import libm.cameraapp.main.ui.dialog.DialogDeviceHelp;
import libm.cameraapp.main.ui.dialog.DialogDevicePass;

import libp.camera.com.ComBindFrag;
import libp.camera.data.data.UserDevice;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilToast;
import libp.camera.ui.verify.ViewVerifyCode;

/**
 * One page of the device list: listMode 0 the user's own devices ("home"), 1 the devices shared with
 * the user. Both pages pull to refresh through the device tab's refresh layout.
 */
public class DeviceRoleFragment extends ComBindFrag<MasterFragEquipmentPartBinding> {

    private int listMode;
    private SmartRefreshLayout refreshLayout;
    private DeviceAdapter adapter;
    // the devices last handed in, kept until the list is built
    private List<UserDevice> devices = new ArrayList<>();
    /**
     * Set by the last setDevices; it picks the empty-view layout.
     */
    private boolean guest;
    /**
     * loaded and loadError decide the empty view; until one of them is set, showDevices sets none.
     */
    private boolean loaded;
    private boolean loadError;
    private boolean editMode;
    /**
     * Created on the first tap on a locked device and reused afterwards; its listener is replaced
     * on each tap.
     */
    private DialogDevicePass passDialog;

    /**
     * Needed when the system recreates the fragment; it leaves listMode 0 and refreshLayout null,
     * so onResume then installs no scroll rule.
     */
    public DeviceRoleFragment() {
    }

    public DeviceRoleFragment(int listMode, SmartRefreshLayout refreshLayout) {
        this.listMode = listMode;
        this.refreshLayout = refreshLayout;
    }

    public int getListMode() {
        return listMode;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    public DeviceAdapter getAdapter() {
        return adapter;
    }

    /**
     * While the tab reads the devices' online states itself, the rows keep the states it hands in
     * instead of reading them again.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Before initView or after onDestroyView the adapter is null; the stored flag is applied
        // in initView.
        if (adapter != null) adapter.setSkipOnlineCheck(editMode);
    }

    public void setDevices(List<UserDevice> devices, boolean refreshing, boolean guest) {
        // Copied, so later changes to the caller's list don't reach this page; this copy is also
        // what openStream receives.
        this.devices = new ArrayList<>(devices);
        this.guest = guest;
        loaded = true;
        // A successful load clears an earlier error.
        loadError = false;
        showDevices();
    }

    /** The list could not be loaded: a page without devices says so. */
    public void showLoadError() {
        loadError = true;
        // The devices from the last successful load stay in the list.
        showDevices();
    }

    /** The row of the device changed (online state, battery, cloud, network region...). */
    public void refreshItemState(UserDevice userDevice, boolean online, boolean battery, boolean cloud, boolean mcc, boolean ota) {
        if (adapter == null) return;
        // indexOf matches by UserDevice.equals, and the header count turns a data index into an
        // adapter position: data index 2 under one header is position 3.
        int index = adapter.getData().indexOf(userDevice);
        if (index >= 0) adapter.notifyItemChanged(index + adapter.getHeaderLayoutCount());
    }

    public void setSelectedPosition(int position) {
        // Ignored before the view exists and for negative positions.
        if (binding != null && position >= 0) binding.recyclerView.scrollToPosition(position);
    }

    private void showDevices() {
        if (adapter == null) return;
        ComMainAct act = (ComMainAct) getActivity();
        // An error outranks the loaded state until the next setDevices clears it.
        if (loadError) {
            adapter.showEmptyView(getString(R.string.equipment_other_err), 0, R.layout.com_layout_no_data, act);
        } else if (loaded) {
            // the own page offers to add a device; the shared page only says there is none
            adapter.showEmptyView(getString(R.string.no_equipment), 0, guest ? R.layout.com_layout_no_data : -1, act);
        }
        // Runs in every state, so before any load the list is simply empty and no empty view is
        // set.
        adapter.setList(devices);
    }

    private void onDeviceClick(BaseQuickAdapter<?, ?> a, View view, int position) {
        UserDevice userDevice = adapter.getItem(position);
        ComMainAct act = (ComMainAct) getActivity();
        DeviceFragment tab = (DeviceFragment) getParentFragment();
        // A device without a password opens at once; otherwise the typed code must equal the
        // stored password exactly.
        if (TextUtils.isEmpty(userDevice.device.getPassword())) {
            tab.openStream(act, userDevice, devices, devices, true);
            return;
        }
        if (passDialog == null) passDialog = new DialogDevicePass(true);
        // Set again on every tap so the callback checks the password of the row just tapped.
        passDialog.setOnCodeFinishListener(new ViewVerifyCode.OnCodeFinishListener() {
            @Override
            public void onTextChange(View view, String content) {
            }

            @Override
            public void onComplete(View view, String content) {
                if (content.equals(userDevice.device.getPassword())) {
                    tab.openStream(act, userDevice, devices, devices, true);
                    passDialog.dismiss();
                } else {
                    // A wrong code leaves the dialog open, clears the entry and shows an error.
                    passDialog.clearCodeLater();
                    UtilToast.show(getString(R.string.device_play_pass_dialog_error));
                }
            }
        });
        // Keeps the dialog from being shown a second time while it is still attached, e.g. after a
        // quick double tap.
        if (!passDialog.isAdded()) {
            passDialog.show(getChildFragmentManager(), DeviceRoleFragment.class.getName());
        }
    }

    private void onItemChildClick(BaseQuickAdapter<?, ?> a, View view, int position) {
        UserDevice userDevice = adapter.getItem(position);
        ComMainAct act = (ComMainAct) getActivity();
        DeviceFragment tab = (DeviceFragment) getParentFragment();
        int id = view.getId();
        if (id == R.id.cl_rv_equipment_setting) {
            Intent intent = new Intent(act, DeviceInfoAct.class);
            intent.putExtra("EXTRA_USER_DEVICE_INFO", userDevice);
            // onActivityResult checks request code 1.
            startActivityForResult(intent, 1);
        } else if (id == R.id.iv_rv_device_lock) {
            Intent intent = new Intent(act, DevicePassAct.class);
            intent.putExtra("EXTRA_USER_DEVICE_INFO", userDevice);
            intent.putExtra("EXTRA_USER", act.user);
            intent.putExtra("EXTRA_VERIFY_CODE_JUMP", "DevicePass");
            startActivityForResult(intent, 1);
        } else if (id == R.id.cl_rv_equipment_share) {
            ArrayList<UserDevice> shared = new ArrayList<>();
            shared.add(userDevice);
            Intent intent = new Intent(act, WebDeviceSharesAct.class);
            intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(R.string.share_equipment));
            intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("sharedList.html"));
            intent.putExtra("EXTRA_USER_ID", act.user.getId());
            intent.putExtra("EXTRA_DEVICE_LIST", shared);
            startActivity(intent);
        } else if (id == R.id.cl_rv_equipment_cloud || id == R.id.cl_rv_equipment_4g) {
            // The flag is true only for the 4G button; the purchase and help branches return
            // before the slide-in animation below, which applies only to the three started
            // activities.
            tab.openPurchase(act, userDevice, id == R.id.cl_rv_equipment_4g);
            return;
        } else if (id == R.id.clOfflineHelp) {
            new DialogDeviceHelp(act, false, userDevice.device.isExtendedWarranty())
                    .show(getChildFragmentManager(), DialogDeviceHelp.class.getName());
            return;
        }
        act.overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
    }

    /** The device settings and password pages answer 2 (renamed, upgraded) and 4 (new password). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings and password both use request 1; any other result, such as a plain back, leaves
        // the list as it is.
        if (requestCode == 1 && (resultCode == 2 || resultCode == 4)) {
            ((DeviceFragment) getParentFragment()).refreshDeviceList(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // the pages share one refresh layout: it pulls only while this page's list is at its top
        if (refreshLayout != null) {
            // Installed on every resume, replacing whatever rule the shared layout held before.
            refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
                @Override
                public boolean canRefresh(View content) {
                    // canScrollVertically(-1) false means the list can't move up, i.e. it is at
                    // its top; with no view yet, pulling is allowed. canLoadMore false turns
                    // load-more off.
                    return binding == null || !binding.recyclerView.canScrollVertically(-1);
                }

                @Override
                public boolean canLoadMore(View content) {
                    return false;
                }
            });
        }
    }

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.master_frag_equipment_part;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ComMainAct act = (ComMainAct) getActivity();
        // Starts empty; showDevices below fills it from the state stored before the view existed.
        adapter = new DeviceAdapter(new ArrayList<>(), act.user.getId(), act);
        adapter.setSkipOnlineCheck(editMode);
        adapter.setOnItemClickListener(this::onDeviceClick);
        adapter.addChildClickViewIds(R.id.cl_rv_equipment_setting, R.id.cl_rv_equipment_share, R.id.cl_rv_equipment_cloud,
                R.id.cl_rv_equipment_4g, R.id.clOfflineHelp, R.id.iv_rv_device_lock);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);
        showDevices();
    }

    @Override
    public void onDestroyView() {
        // With the adapter dropped, setters called while the view is gone only store their state.
        adapter = null;
        super.onDestroyView();
    }
}
