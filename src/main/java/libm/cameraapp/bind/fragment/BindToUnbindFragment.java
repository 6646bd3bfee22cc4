/*
 * Shows the nid prefilled from the arguments and, on submit, sends it with the user's id. The
 * field stays editable, so submit reads the field and not the argument. The reply decides between
 * a toast with the server code and finishing the host activity.
 */
package libm.cameraapp.bind.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import libm.cameraapp.bind.R;
import libm.cameraapp.bind.act.BindAct;
import libm.cameraapp.bind.databinding.BindFragToUnbindBinding;

import libp.camera.com.ComBindFrag;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilToast;
import libp.camera.tool.UtilToolBar;

/**
 * Reached from the bind result when the camera belongs to another account (EXTRA_DEVICE_ID, its
 * nid): asks the server to have that account release it. A submitted request ends the flow.
 */
public class BindToUnbindFragment extends ComBindFrag<BindFragToUnbindBinding> {

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.bind_frag_to_unbind;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        UtilToolBar.setStatusBarView(binding.statusBar, 255, true);
        super.initView(savedInstanceState);
        binding.etUnbindNid.setText(getArguments().getString("EXTRA_DEVICE_ID"));
        binding.ivBack.setOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
        binding.btnUnbindSubmit.setOnClickListener(v -> submit());
    }

    private void submit() {
        // Trimming first means a field of spaces counts as empty and gets the input hint instead
        // of a request.
        String nid = binding.etUnbindNid.getText().toString().trim();
        if (TextUtils.isEmpty(nid)) {
            UtilToast.show(getString(R.string.device_unbind_nid_input));
            return;
        }
        HttpObserver observer = new HttpObserver(getActivity(), true) {
            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);
                // -401 returns with no toast here, after super.onNext has already handled the
                // body.
                if (httpBody.code == -401) {
                    return;
                }
                if (httpBody.code == 0) {
                    UtilToast.show(getString(R.string.device_unbind_submitted));
                    // Finishing the activity leaves the bind flow entirely, rather than going back
                    // one step.
                    getActivity().finish();
                } else {
                    // A code such as 5 shows as the generic error text followed by " : 5";
                    // Locale.ENGLISH keeps the digits in ASCII whatever the device language.
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d",
                            getString(R.string.http_code_other_1), httpBody.code));
                }
            }
        };
        disposables.add(observer);
        Map<String, String> unbindMap = new HashMap<>();
        // The host must be a BindAct for the current user; the body is this map as JSON, encrypted
        // with UtilAes and wrapped by buildDataMap.
        unbindMap.put("uid", String.valueOf(((BindAct) getActivity()).getCurrentUser().getId()));
        unbindMap.put("nid", nid);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().applyUnbindDevice(
                UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(unbindMap)))), observer, 0);
    }
}
