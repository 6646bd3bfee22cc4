/*
 * Hosts a Navigation container for a device screen and exposes the device and its icon through two
 * public getters. onCreate restores the UserDevice from saved state or the intent, then picks an
 * icon resource by matching substrings of the device type. Only after that does it call
 * super.onCreate, so both fields are set before the base setup runs. Back presses first try to pop
 * the navigation stack and fall back to the default handling only when nothing is popped.
 */
package libm.cameraapp.main.device.activity.pass;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainActDevicePassBinding;

import libp.camera.com.ComBindAct;
import libp.camera.data.data.UserDevice;

public class DevicePassAct extends ComBindAct<MainActDevicePassBinding> {
    /**
     * Left at 0 when the device type matches none of the patterns in onCreate.
     */
    private int deviceIconRes;//设备图标
    private UserDevice userDevice;//设备信息

    public int getDeviceIconRes() {
        return deviceIconRes;
    }

    public UserDevice getUserDevice() {
        return userDevice;
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_act_device_pass;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
    }

    @Override
    protected void onBackPressedRequested() {
        // The controller is looked up from the host view on each press. navigateUp returns false
        // when there is nothing to pop, and only then does the default back handling run.
        NavController navController = Navigation.findNavController(this, R.id.rl_device_pass);
        boolean handled = navController.navigateUp();
        if (handled) {
            return;
        }
        super.onBackPressedRequested();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // userDevice must end up non-null with a device, because its type is read right after.
        if (null != savedInstanceState) {
            userDevice = (UserDevice) savedInstanceState.getSerializable("EXTRA_USER_DEVICE_INFO");
        } else {
            userDevice = (UserDevice) getIntent().getSerializableExtra("EXTRA_USER_DEVICE_INFO");
        }
        String devType = userDevice.device.getDevType();
        // Branches are tested in order with contains, and the first match wins. For example, a
        // type holding "J4C1P1" fails every earlier test and selects mip_dev_5_series.
        if (devType.contains("J1D1")) {
            deviceIconRes = R.mipmap.mip_dev_d1;
        } else if (devType.contains("J1C1") || devType.contains("H1C1")) {
            deviceIconRes = R.mipmap.mip_dev_j1c1;
        } else if (devType.contains("J1C3") || devType.contains("J1C2") || devType.contains("J2C4")
                || devType.contains("J6C2Q0") || devType.contains("J6C8Q0")) {
            deviceIconRes = R.mipmap.mip_dev_t2_z1_m1;
        } else if (devType.contains("J3C1") || devType.contains("J3C2") || devType.contains("J3C3P0")
                || devType.contains("J6C3Q0") || devType.contains("J6C4Q0") || devType.contains("J6C7Q0")) {
            deviceIconRes = R.mipmap.mip_dev_t3a_z2;
        } else if (devType.contains("J3C5P0") || devType.contains("J3C5P1") || devType.contains("J3C5P2") || devType.contains("J3C5P3")) {
            deviceIconRes = R.mipmap.mip_dev_4_series;
        } else if (devType.contains("J1T1C0") || devType.contains("J1T2C0")) {
            deviceIconRes = R.mipmap.mip_dev_t1_z3;
        } else if (devType.contains("J4C1P0") || devType.contains("J4C1P1") || devType.contains("J4C1P2")
                || devType.contains("J4C1Q1") || devType.contains("J4C3P1") || devType.contains("J4C3P2")) {
            deviceIconRes = R.mipmap.mip_dev_5_series;
        } else if (devType.contains("J1C4G0")) {
            deviceIconRes = R.mipmap.mip_dev_t10;
        } else if (devType.contains("J6C4P0") || devType.contains("J3C8P0") || devType.contains("J3C6P0")
                || devType.contains("J3C6Q0") || devType.contains("J3C7P1")) {
            deviceIconRes = R.mipmap.mip_dev_6_series;
        } else if (devType.contains("J7C1")) {
            deviceIconRes = R.mipmap.mip_dev_j7c1;
        } else if (devType.contains("J7C2Q0") || devType.contains("J7C3Q0")) {
            // This is the only branch that uses a drawable rather than a mipmap.
            deviceIconRes = R.drawable.dev_j7c2;
        }
        // super.onCreate is deliberately called after both fields are assigned.
        super.onCreate(savedInstanceState);
        setupActionBar(R.id.toolbar, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_USER_DEVICE_INFO", userDevice);
    }
}
