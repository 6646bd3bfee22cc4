/*
 * Shows a centered dialog that loads a language-specific promotional image from UtilConst.BASE_URL
 * and, once the image arrives, makes its close and action buttons visible. The close button stores
 * a per-key value from UtilTime in shared preferences before dismissing. The action button runs
 * whatever listener was set through setViewClickListener before the view was created. An instance
 * built with the no-argument constructor loads nothing and dismisses itself.
 */
package libm.cameraapp.main.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogAdsTipsBinding;

import libp.camera.com.ComDialogFragment;
import libp.camera.tool.UtilConst;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilTime;
import libp.camera.tool.glide.GlideApp;

public class DialogAdsTips extends ComDialogFragment {

    MasterDialogAdsTipsBinding binding;

    /**
     * True only for the no-argument constructor, which the framework uses when recreating the
     * fragment; adsKey and the listener are then absent, so onCreateView dismisses instead of
     * loading.
     */
    private boolean skipLoad;
    private String adsKey;
    private OnClickListener viewClickListener;

    @SuppressLint("ValidFragment")
    public DialogAdsTips(String adsKey, boolean isWait) {
        super(isWait);
        this.adsKey = adsKey;
    }

    public DialogAdsTips() {
        super(true);
        skipLoad = true;
    }

    private void onCloseClicked(View v) {
        // 今日不再提示对话框
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
            String todayStr = sdf.format(System.currentTimeMillis());
            // The second element of the day range for today's date is what gets stored; if the
            // date string fails to parse, nothing is stored but the dialog still closes.
            long dayTime = (Long) UtilTime.getDayRange(todayStr).get(1);

            // The key includes adsKey, so each ad keeps its own record.
            UtilSharedPre.putLong("SHARE_PRE_ADS_TIPS_" + this.adsKey, dayTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TranslateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_ads_tips, container, false);
        binding = DataBindingUtil.bind(view);
        if (binding != null && !skipLoad) {
            String url = "";
            // The language is inferred by comparing the localized save string with its Chinese
            // text: a match loads the cn image, and anything else loads the en image.
            if (getString(R.string.save).equals("保存")) {
                url = String.format(Locale.ENGLISH, "%s/cloud_ads_cn.png", UtilConst.BASE_URL);
            } else {
                url = String.format(Locale.ENGLISH, "%s/cloud_ads_en.png", UtilConst.BASE_URL);
            }

            GlideApp.with(Utils.getApp().getApplicationContext())
                    .load(url)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide continue its normal failure handling, and
                            // the buttons are not made visible here.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            //资源加载完成
                            binding.btnView.setVisibility(View.VISIBLE);
                            binding.ivClose.setVisibility(View.VISIBLE);
                            // Returning false also lets Glide place the drawable into ivAds
                            // itself.
                            return false;
                        }
                    })
                    .into(binding.ivAds);

            binding.ivClose.setOnClickListener(v -> {
                onCloseClicked(v);
            });
            // The listener is read only here, so setViewClickListener must be called before the
            // view is created to take effect.
            if (viewClickListener != null) {
                binding.btnView.setOnClickListener(viewClickListener);
            }
        } else {
            if (this.isAdded()) {
                dismiss();
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 居中显示，宽高自适应
        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setViewClickListener(OnClickListener clickListener) {
        viewClickListener = clickListener;
    }
}
