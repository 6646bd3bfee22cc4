/*
 * Handles the first bind step: initView routes the two item clicks and the back icon to onClick,
 * which either goes back or opens the second step with the chosen position.
 */
package libm.cameraapp.bind.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import libm.cameraapp.bind.R;
import libm.cameraapp.bind.databinding.BindFragFristBinding;

import libp.camera.com.ComBindFrag;
import libp.camera.tool.UtilToolBar;

/**
 * First bind step, the start of the bind graph: the kind of camera. Position 0 is a Wi-Fi camera
 * and 1 a 4G camera; the checks screen gets it as EXTRA_BIND_POSITION.
 */
public class BindFristFragment extends ComBindFrag<BindFragFristBinding> implements View.OnClickListener {

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.bind_frag_frist;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        UtilToolBar.setStatusBarView(binding.statusBar, 255, true);
        super.initView(savedInstanceState);
        binding.itemWifi.setOnClickListener(this);
        binding.item4g.setOnClickListener(this);
        binding.ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back is tested first, so it never reaches the navigation below.
        if (v == binding.ivBack) {
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
            return;
        }
        Bundle args = new Bundle();
        // Any view other than the back icon and itemWifi gets 1, so a further clickable view
        // routed here would count as 4G.
        args.putInt("EXTRA_BIND_POSITION", v == binding.itemWifi ? 0 : 1);
        navigate(R.id.second_bind_frag, args, getNavOptions());
    }
}
