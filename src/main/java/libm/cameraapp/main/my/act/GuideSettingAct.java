/*
 * Serves two settings screens from one activity, chosen by the "title" intent extra. When the
 * title matches the app-guidance string, tapping the row sets every stored guide flag back to true
 * and commits them. It then resets the stream guide state through the injected repository, which
 * reports success by calling showSuccessToast. Any other title shows a watch-time reminder switch
 * backed by the "is_show_reminder" preference. The repository field is filled during
 * super.onCreate, through the context-available listener registered by the parent class.
 */
package libm.cameraapp.main.my.act;

import android.os.Bundle;
import android.view.View;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterActGuideSetBinding;
import libm.cameraapp.main.stream.compose.data.StreamGuidePreferencesRepository;
import libm.cameraapp.main.stream.compose.data.StreamGuideResetBridge;

import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;

@AndroidEntryPoint
public class GuideSettingAct extends Hilt_GuideSettingAct<MasterActGuideSetBinding> {

    /**
     * Holds the "title" extra, which both labels the screen and selects which of the two layouts
     * is set up.
     */
    private String title;
    /**
     * Package-visible so GuideSettingAct_MembersInjector can assign it directly.
     */
    @Inject
    StreamGuidePreferencesRepository preferencesRepository;

    @Override
    public int getLayoutId() {
        return R.layout.master_act_guide_set;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
    }

    @Override
    public void onClick(View v) {
        // Only the guidance variant registers this row for clicks, so the reminder variant never
        // reaches this branch.
        if (v == binding.layoutItem) {
            UtilSharedPre.putBoolean("show_device_guide", true);
            UtilSharedPre.putBoolean("show_device_list_guide", true);
            UtilSharedPre.putBoolean("show_cloud_details_guide", true);
            UtilSharedPre.putBoolean("show_sd_card_details_guide", true);
            UtilSharedPre.putBoolean("show_stream_main_guide", true);
            UtilSharedPre.putBoolean("show_tf_guide", true);
            UtilSharedPre.putBoolean("show_play_back_guide", true);
            UtilSharedPre.putBoolean("show_stream_main_single_guide", true);
            UtilSharedPre.putBoolean("is_show_sd_guide", true);
            UtilSharedPre.putBoolean("is_show_cloud_sd_guide", true);
            // The flags are committed before the stream guide reset starts. The toast is handed to
            // the bridge as a callback rather than shown here, so it appears only if the bridge
            // invokes it.
            UtilSharedPre.commit();
            StreamGuideResetBridge.reset(this, preferencesRepository, this::showSuccessToast);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(R.id.toolbar, true);
        title = getIntent().getStringExtra("title");
        binding.tvTitle.setText(title);
        // The comparison is against the localized string, so callers must pass the same localized
        // text they read from R.string.app_guidance.
        if (title.equals(getString(R.string.app_guidance))) {
            setClickListeners(binding.layoutItem);
            binding.tvItemName.setText(getString(R.string.show_again) + getString(R.string.app_guidance));
        } else {
            binding.tvItemName.setText(getString(R.string.watch_time_reminder));
            binding.tvItemDesc.setText(getString(R.string.reminder_notification));
            binding.switchItem.setVisibility(View.VISIBLE);
            // The listener is attached before setChecked below. If the switch starts unchecked,
            // loading a stored true value fires it and writes the same value back.
            binding.switchItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
                UtilSharedPre.putBoolean("is_show_reminder", isChecked);
            });
            binding.switchItem.setChecked(UtilSharedPre.getBoolean2("is_show_reminder", true));
        }
    }

    /**
     * Passed as a method reference to StreamGuideResetBridge.reset in onClick.
     */
    private void showSuccessToast() {
        UtilToast.show(getString(R.string.setting_success));
    }
}
