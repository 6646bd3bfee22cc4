/*
 * Entry screen of the device password flow. It shows the icon and name from DevicePassAct. Only
 * "set" is offered when the device has no password; otherwise "change" and "clear" are offered.
 * Set and change open the input screen with mode 1 or 2, and clear opens the clear screen.
 */
package libm.cameraapp.main.device.fragment.pass;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainFragDevicePassBinding;
import libm.cameraapp.main.device.activity.pass.DevicePassAct;

import libp.camera.com.ComBindFrag;

public class DevicePassFragment extends ComBindFrag<MainFragDevicePassBinding> implements View.OnClickListener {

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.main_frag_device_pass;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        DevicePassAct a = (DevicePassAct) getActivity();
        binding.ivDeviceIcon.setImageResource(a.getDeviceIconRes());
        binding.tvDeviceName.setText(a.getUserDevice().device.getDevName());
        // No password yet: only offer setting one; otherwise offer change and clear
        if (TextUtils.isEmpty(a.getUserDevice().device.getPassword())){
            binding.btnSetPass.setVisibility(View.VISIBLE);
        }else{
            binding.btnChangePass.setVisibility(View.VISIBLE);
            binding.divider.setVisibility(View.VISIBLE);
            binding.btnClearPass.setVisibility(View.VISIBLE);
        }

        binding.btnSetPass.setOnClickListener(this);
        binding.btnChangePass.setOnClickListener(this);
        binding.btnClearPass.setOnClickListener(this);
    }

    // Click call
    @Override
    public void onClick(View v) {
        // The bundle is built on every click even though the clear branch does not use it.
        Bundle bundle = new Bundle();
        if (v == binding.btnSetPass) {
            // DevicePassInputFragment reads mode 1 as "set", and it sends the value as the request
            // type.
            bundle.putInt("EXTRA_DEVICE_PASS", 1);
            navigate(libm.cameraapp.main.R.id.device_pass_input_frag, bundle, getNavOptions());
        } else if (v == binding.btnChangePass) {
            bundle.putInt("EXTRA_DEVICE_PASS", 2);
            navigate(libm.cameraapp.main.R.id.device_pass_input_frag, bundle, getNavOptions());
        } else if (v == binding.btnClearPass) {
            // No arguments are passed, because the clear screen takes everything it needs from the
            // activity.
            navigate(libm.cameraapp.main.R.id.device_pass_clear_frag, null, getNavOptions());
        }
    }
}
