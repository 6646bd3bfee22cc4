/*
 * Shows a full-screen list of countries read from a bundled JSON asset and hands the country the
 * user taps to a listener supplied by the caller. The boolean constructor fills the country list
 * up front. onCreateView then binds the layout, attaches a single CountryAdapter to the list view
 * and feeds it that list. A tap stores the country in selectedCountry, passes its Chinese name,
 * English name, dial code and continent to the listener, and dismisses the dialog. setOnResult has
 * to be called before the user can tap an item, because the tap handler calls the listener
 * directly.
 */
package libm.cameraapp.login.ui.country;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.Utils;
import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lib.camera.register.R;
import lib.camera.register.databinding.RegisterDialogCountryBinding;

import libm.cameraapp.login.listener.OnResultListener;
import libm.cameraapp.login.ui.country.adapter.CountryAdapter;
import libm.cameraapp.login.ui.country.data.DataCountry;

import libp.camera.com.ComDialogFragment;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilsSystems;

public class DialogCountry extends ComDialogFragment {
    private RegisterDialogCountryBinding binding;
    private CountryAdapter adapter;
    /**
     * Stays null until an item is tapped or setSelectedCountry is called; within this class only
     * the getter reads it.
     */
    private DataCountry selectedCountry = null;

    private OnResultListener resultListener;
    /**
     * Filled once by loadCountries and handed to the adapter each time the view is created.
     * getCountries returns this same list object, so changes a caller makes reach the adapter on
     * the next onCreateView.
     */
    private List countries = new ArrayList<>();
    // set when the fragment is created through the no-arg constructor; the view then closes itself
    private boolean initialState;

    public DialogCountry() {
        super(true);
        initialState = true;
    }

    /**
     * The flag goes only to the superclass. The initialState field stays false on this path, so
     * this instance builds its full view.
     */
    public DialogCountry(boolean initialState) {
        super(initialState);
        loadCountries();
    }

    /**
     * 加载国家列表
     */
    private void loadCountries() {
        // Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and parses
        // it with Gson; the TypeToken keeps the element type as DataCountry. Under a Chinese
        // locale every entry is marked "cn". Any failure, such as a missing asset or bad JSON, is
        // printed and leaves the list unchanged, which means empty on a fresh instance.
        InputStream inputStream = null;
        try {
            inputStream = Utils.getApp().getAssets().open("country.json");
            int size = inputStream.available();
            byte[] bys = new byte[size];
            inputStream.read(bys);
            String json = new String(bys, StandardCharsets.UTF_8);
            List<DataCountry> codes = (List<DataCountry>) UtilGson.fromJson(json, new TypeToken<List<DataCountry>>() {
            }.getType());
            if (UtilsSystems.isChineseLocale()) {
                for (int i = 0; i < codes.size(); i++) {
                    codes.get(i).setLanguage("cn");
                }
            }
            countries.addAll(codes);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * super.dismiss() throws once the host has saved its state. The fallback removes the dialog
     * anyway and accepts that the removal may be lost on restore.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            UtilLog.logError(DialogCountry.class.getSimpleName(), " dismiss : " + e.toString());
            super.dismissAllowingStateLoss();
        }
    }

    public DataCountry getSelectedCountry() {
        return selectedCountry;
    }

    public List getCountries() {
        return countries;
    }

    public void setSelectedCountry(DataCountry selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog object is built.
        setStyle(STYLE_NORMAL, R.style.TranslateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_dialog_country, container, false);
        // bind returns null if the inflated layout is not a data-binding layout.
        binding = DataBindingUtil.bind(rootView);

        // An instance made by the no-arg constructor has loaded no countries, so it removes itself
        // instead of showing an empty list. The plain view is still returned, because onCreateView
        // must return one.
        if (null == binding || initialState) {
            if (isAdded()) {
                dismiss();
            }
            return rootView;
        }

        binding.btnClose.setOnClickListener((view) -> this.dismiss());

        binding.rvCountry.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.rvCountry.setCompareMode(0);

        Pinyin.init(Pinyin.newConfig());
        // The adapter outlives view recreation and a new view reuses it. As a result, initList and
        // the click handler registration run only on the first pass.
        if (null == adapter) {
            adapter = new CountryAdapter(getActivity());
            binding.rvCountry.initList();
            adapter.setOnItemContentClickListener((viewUnused, selectPos, headPosition, country) -> {
                // Set before the listener runs, so getSelectedCountry already returns the new
                // choice inside the callback.
                selectedCountry = country;
                resultListener.onResult(country.getCountryCn(), country.getCountryEn(), country.getDialCode(), country.getContinent());
                dismiss();
            });
        }
        binding.rvCountry.setAdapter(adapter);
        // The adapter gets the same list object this fragment holds and is then asked to redraw.
        adapter.setData(countries);
        adapter.refresh();
        return rootView;
    }

    /**
     * getDialog() has its window by onStart, so the size, gravity and dim settings are applied
     * here, after the dialog is built and before it is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        //全屏实现
        final Dialog dialog = getDialog();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
        // 去掉遮罩
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0;
        dialog.getWindow().setAttributes(params);
    }

    public void setOnResult(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
