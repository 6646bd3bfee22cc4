/*
 * Shows the picture of a device during setup and hands off to the naming screen. onCreate reads
 * the "device" and "EXTRA_NID" extras from the launching Intent and picks an image from the
 * device's type code. It then wires the next button. On click, the device, nid, "apName" and
 * "apPwd" are forwarded to DeviceNamingActivity, and this screen finishes.
 */
package libm.cameraapp.bind.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import libm.cameraapp.bind.R;
import libm.cameraapp.bind.databinding.ActivityDeviceDetailBinding;

import libp.camera.com.ComBindAct;
import libp.camera.data.data.Device;

public class DeviceDetailActivity extends ComBindAct<ActivityDeviceDetailBinding> {
    /**
     * Starts as "" and is replaced only by a non-null extra, so the value forwarded to the naming
     * screen is never null.
     */
    private String nid = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_detail;
    }

    @Override
    protected View getStatusBarInsetView() {
        return binding.statusBarView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        bindClickListener();
    }

    private void initData() {
        // If the "device" extra is absent, no image is set and the layout's own image stays.
        Device device = (Device) getIntent().getSerializableExtra("device");
        String nidExtra = getIntent().getStringExtra("EXTRA_NID");
        nid = nidExtra != null ? nidExtra : "";
        if (device != null) {
            setDeviceImage(device.getDevType());
        }
    }

    private void bindClickListener() {
        binding.btnNext.setOnClickListener(this::openNaming);
    }

    /**
     * Reads the device from the launching Intent again rather than keeping a field. If the extra
     * is absent, nothing is started, but the activity still closes.
     */
    private void openNaming(View view) {
        Device device = (Device) getIntent().getSerializableExtra("device");
        if (device != null) {
            // The access point name and password are passed through unchanged. Either may be null
            // if the launching Intent did not carry it.
            String apName = getIntent().getStringExtra("apName");
            String apPwd = getIntent().getStringExtra("apPwd");
            Intent intent = new Intent(this, DeviceNamingActivity.class);
            intent.putExtra("device", device);
            intent.putExtra("EXTRA_NID", nid);
            intent.putExtra("apName", apName);
            intent.putExtra("apPwd", apPwd);
            startActivity(intent);
        }
        // Runs in both branches, so pressing next always leaves this screen and removes it from
        // the back stack.
        finish();
    }

    // Shows the product picture matching the device type code.
    private void setDeviceImage(String devType) {
        // Branches are tested in order with substring matching, and the first hit wins. For
        // example, "J3C5P1" fails the first four groups and matches the fifth, giving
        // mip_dev_4_series. A type that matches no group leaves the image unchanged, and a null
        // devType throws NullPointerException here.
        if (devType.contains("J1D1")) {
            binding.ivDevice.setImageResource(R.mipmap.mip_dev_d1);
        } else if (devType.contains("J1C1") || devType.contains("H1C1")) {
            binding.ivDevice.setImageResource(R.mipmap.mip_dev_j1c1);
        } else if (devType.contains("J1C3") || devType.contains("J1C2") || devType.contains("J2C4")
                || devType.contains("J6C2Q0") || devType.contains("J6C8Q0")) {
            binding.ivDevice.setImageResource(R.mipmap.mip_dev_t2_z1_m1);
        } else if (devType.contains("J3C1") || devType.contains("J3C2") || devType.contains("J3C3P0")
                || devType.contains("J6C3Q0") || devType.contains("J6C4Q0") || devType.contains("J6C7Q0")) {
            binding.ivDevice.setImageResource(R.mipmap.mip_dev_t3a_z2);
        } else if (devType.contains("J3C5P0") || devType.contains("J3C5P1")
                || devType.contains("J3C5P2") || devType.contains("J3C5P3")) {
            binding.ivDevice.setImageResource(R.mipmap.mip_dev_4_series);
        } else if (devType.contains("J1T1C0") || devType.contains("J1T2C0")) {
            binding.ivDevice.setImageResource(R.mipmap.mip_dev_t1_z3);
        } else if (devType.contains("J4C1P0") || devType.contains("J4C1P1") || devType.contains("J4C1P2")
                || devType.contains("J4C1Q1") || devType.contains("J4C3P1") || devType.contains("J4C3P2")) {
            binding.ivDevice.setImageResource(R.mipmap.mip_dev_5_series);
        } else if (devType.contains("J1C4G0")) {
            binding.ivDevice.setImageResource(R.mipmap.mip_dev_t10);
        } else if (devType.contains("J6C4P0") || devType.contains("J3C8P0")
                || devType.contains("J3C6P0") || devType.contains("J3C6Q0") || devType.contains("J3C7P1")) {
            binding.ivDevice.setImageResource(R.mipmap.mip_dev_6_series);
        } else if (devType.contains("J7C1")) {
            binding.ivDevice.setImageResource(R.mipmap.mip_dev_j7c1);
        } else if (devType.contains("J7C2Q0") || devType.contains("J7C3Q0")) {
            // This last image comes from the shared libp.camera.res resources, not from this
            // module's R class.
            binding.ivDevice.setImageResource(libp.camera.res.R.drawable.dev_j7c2);
        }
    }
}
