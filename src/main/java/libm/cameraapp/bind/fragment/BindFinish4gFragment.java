/*
 * Sets up the 4G bind result screen in initView. A one-second ticker fills the bar while the bind
 * request runs, and the request's observer gets this fragment so the answer can act on it. The
 * ticker and the observer both join disposables. The host must be a BindAct, which supplies the
 * back dispatcher and the current user.
 */
package libm.cameraapp.bind.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import libm.cameraapp.bind.R;
import libm.cameraapp.bind.act.BindAct;
import libm.cameraapp.bind.databinding.BindFragFinishBinding;

import libp.camera.com.ComBindFrag;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilToolBar;

/**
 * Binds a 4G camera whose QR code was scanned (EXTRA_DEVICE_ID, EXTRA_DEVICE_TYPE) to the user in
 * one request; BindFinishFragmentObserver ends the flow with its answer. The bar counts the
 * seconds the server takes.
 */
public class BindFinish4gFragment extends ComBindFrag<BindFragFinishBinding> {

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.bind_frag_finish;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        UtilToolBar.setStatusBarView(binding.statusBar, 255, true);
        super.initView(savedInstanceState);
        BindAct bindAct = (BindAct) getActivity();
        binding.ivBack.setOnClickListener(v -> bindAct.getOnBackPressedDispatcher().onBackPressed());
        // The first tick, 0, comes after one second, and the values then run 1, 2 and upward;
        // Math.min holds the bar at 99 from tick 99 on, so it never reads full while waiting.
        disposables.add(Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(along -> binding.progress.setProgress(Math.min(along.intValue(), 99))));

        BindFinishFragmentObserver observer = new BindFinishFragmentObserver();
        observer.fragment = this;
        disposables.add(observer);
        // The request body is this map as JSON, encrypted with UtilAes and wrapped by
        // buildDataMap; uid is the signed-in user's id as text.
        Map<String, String> bindMap = new HashMap<>();
        bindMap.put("uid", String.valueOf(bindAct.getCurrentUser().getId()));
        bindMap.put("nid", getArguments().getString("EXTRA_DEVICE_ID"));
        bindMap.put("devType", getArguments().getString("EXTRA_DEVICE_TYPE"));
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().bindDevice4g(
                UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(bindMap)))), observer, 0);
    }
}
