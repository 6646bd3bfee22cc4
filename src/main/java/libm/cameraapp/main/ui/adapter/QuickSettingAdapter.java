/*
 * Renders quick-setting rows of three view types: two-choice toggle rows, a volume seek bar and a
 * four-step PIR seek bar. convert dispatches on the view type. Each bind method then matches the
 * row's getMode() text against localized strings and uses param_1 and param_2 to pick labels and
 * icons and to decide which button is highlighted. Seek bars report finished drags to the
 * listeners stored by setSeekChangeListeners, and a false reply rolls the bar back.
 */
package libm.cameraapp.main.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import libm.cameraapp.main.R;
import libm.cameraapp.main.data.DataModuleSetting;

public class QuickSettingAdapter extends BaseMultiItemQuickAdapter<DataModuleSetting, BaseViewHolder> {

    /**
     * Return true to accept the new progress, or false to have the bar snapped back to where the
     * drag started.
     */
    public interface OnSeekChangeListener{
        boolean onSeekChange(DataModuleSetting item, int progress, int position);
    }
    /**
     * Volume bar callback; when null, finished drags are neither reported nor rolled back.
     */
    private OnSeekChangeListener volumeListener;
    /**
     * PIR bar callback, with the same null behaviour as volumeListener.
     */
    private OnSeekChangeListener pirListener;

    public QuickSettingAdapter(List<DataModuleSetting> data) {
        super(data);

        // These numbers must match each item's item type, and convert switches on the same three
        // values.
        addItemType(0, R.layout.master_recycle_stream_setting);
        addItemType(1, R.layout.master_recycle_stream_setting_volume);
        addItemType(2, R.layout.master_recycle_stream_setting_pir);
    }


    /**
     * Binds a row whose two buttons are _1 and _2. On/off modes get on/off buttons, anti-flicker
     * gets 50 and 60, and push gets up to two notification buttons. A mode matching none of these
     * only gets the visibility and padding reset.
     */
    private void bindSwitchItem(BaseViewHolder holder, DataModuleSetting item) {
        int padding10 = SizeUtils.dp2px(10);
        // Views are recycled, so both buttons are made visible and their padding reset first,
        // because the push branch may have hidden one on an earlier bind.
        holder.setVisible(R.id.tv_rv_stream_setting_2, true);
        holder.setVisible(R.id.tv_rv_stream_setting_1, true);
        AppCompatTextView _2 = (AppCompatTextView) holder.getView(R.id.tv_rv_stream_setting_2);
        AppCompatTextView _1 = (AppCompatTextView) holder.getView(R.id.tv_rv_stream_setting_1);
        _2.setPadding(0, padding10, 0, SizeUtils.dp2px(10));
        _1.setPadding(0, SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
        // Modes are compared with getContext() strings, so an item's mode text must come from the
        // same resources to match.
        if (item.getMode().equals(getContext().getString(R.string.setting_led))
            || item.getMode().equals(getContext().getString(R.string.setting_video_flip))
            || item.getMode().equals(getContext().getString(R.string.setting_hang_upsise_down))
            || item.getMode().equals(getContext().getString(R.string.setting_all_time))
            || item.getMode().equals(getContext().getString(R.string.setting_push_low_power))
                || item.getMode().equals(getContext().getString(R.string.setting_person_track))
                || item.getMode().equals(getContext().getString(R.string.setting_human_indicator))) {
            holder.setText(R.id.tv_rv_stream_setting_txt, item.getMode());
            // _1 is the on button, highlighted when param_1 is 1, and _2 is the off button,
            // highlighted when param_1 is 0; any other value highlights neither.
            updateViewStates(item.param_1 == 1,
                    item.param_1 == 0,
                    false,
                    _1, _2, null);
            // LED and flip rows add a 20 by 20 dp left icon plus left padding for it. The icon is
            // white on the highlighted button and black on the other; for example, param_1 0 gives
            // _2 the white off icon and _1 the black on icon.
            if (item.getMode().equals(getContext().getString(R.string.setting_led))) {
                _2.setPadding(SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
                _1.setPadding(SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
                Drawable left1 = ResourcesCompat.getDrawable(_2.getResources(), (item.param_1 == 0) ? R.mipmap.mip_led_white_off : R.mipmap.mip_led_black_off, null);
                left1.setBounds(0, 0, SizeUtils.dp2px(20), SizeUtils.dp2px(20));
                _2.setCompoundDrawables(left1, null, null, null);
                Drawable left0 = ResourcesCompat.getDrawable(_1.getResources(), (item.param_1 == 1) ? R.mipmap.mip_led_white_on : R.mipmap.mip_led_black_on, null);
                left0.setBounds(0, 0, SizeUtils.dp2px(20), SizeUtils.dp2px(20));
                _1.setCompoundDrawables(left0, null, null, null);
            } else if (item.getMode().equals(getContext().getString(R.string.setting_video_flip))
                    || item.getMode().equals(getContext().getString(R.string.setting_hang_upsise_down))) {
                _2.setPadding(SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
                _1.setPadding(SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
                Drawable left1 = ResourcesCompat.getDrawable(_2.getResources(), (item.param_1 == 0) ? R.mipmap.mip_flip_off_white : R.mipmap.mip_flip_off_black, null);
                left1.setBounds(0, 0, SizeUtils.dp2px(20), SizeUtils.dp2px(20));
                _2.setCompoundDrawables(left1, null, null, null);
                Drawable left0 = ResourcesCompat.getDrawable(_1.getResources(), (item.param_1 == 1) ? R.mipmap.mip_flip_on_white : R.mipmap.mip_flip_on_black, null);
                left0.setBounds(0, 0, SizeUtils.dp2px(20), SizeUtils.dp2px(20));
                _1.setCompoundDrawables(left0, null, null, null);
            }  else if (item.getMode().equals(getContext().getString(R.string.setting_push_low_power))) {
                _2.setPadding(SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
                _1.setPadding(SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));

                // Low-power icons are 26 by 20 dp and mark the highlighted button with the on
                // vector instead of a colour change: param_1 0 gives _2 the on vector and _1 the
                // off vector.
                Drawable left1 = ResourcesCompat.getDrawable(_2.getResources(), (item.param_1 == 0) ? R.drawable.vector_stream_setting_low_power_on : R.drawable.vector_stream_setting_low_power_off, null);
                left1.setBounds(0, 0, SizeUtils.dp2px(26), SizeUtils.dp2px(20));
                _2.setCompoundDrawables(left1, null, null, null);

                Drawable left0 = ResourcesCompat.getDrawable(_1.getResources(), (item.param_1 == 1) ? R.drawable.vector_stream_setting_low_power_on : R.drawable.vector_stream_setting_low_power_off, null);
                left0.setBounds(0, 0, SizeUtils.dp2px(26), SizeUtils.dp2px(20));
                _1.setCompoundDrawables(left0, null, null, null);
            }
            // The labels are set after the icon branches, so every mode in this group shows the
            // same off and on texts.
            _2.setText(Utils.getApp().getString(R.string.off));
            _1.setText(Utils.getApp().getString(R.string.on));
        }
        // param_1 holds 50 or 60 here: 50 highlights _1 and 60 highlights _2, matching the labels
        // set below.
        if (item.getMode().equals(getContext().getString(R.string.setting_anti_flicker))) {
            updateViewStates(item.param_1 == 50,
                    item.param_1 == 60,
                    false,
                    _1, _2, null);
            holder.setText(R.id.tv_rv_stream_setting_txt, Utils.getApp().getString(R.string.setting_anti_flicker));
            _2.setText(Utils.getApp().getString(R.string.setting_anti_flicker_60));
            _1.setText(Utils.getApp().getString(R.string.setting_anti_flicker_50));
        } else if (item.getMode().equals(getContext().getString(R.string.setting_push))) {
            // Push rows show one button per present option; param_1 (PIR push) and param_2 (call
            // push) are -1 when absent. Buttons are taken from this list in order, so the first
            // present option gets _1 and the second gets _2.
            List<AppCompatTextView> pir_call_view = new ArrayList<>();
            pir_call_view.add(_1);
            pir_call_view.add(_2);
            _2.setPadding(SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
            _1.setPadding(SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
            holder.setText(R.id.tv_rv_stream_setting_txt, Utils.getApp().getString(R.string.setting_push));
            if (item.param_1 != -1){
                // Example: with param_1 -1 and param_2 1 the PIR block is skipped, so _1 becomes
                // the highlighted call button tagged keyPostCfg, and _2 is left over.
                AppCompatTextView remove = pir_call_view.remove(0);
                // The tag records which option the button stands for, because the button an option
                // lands on depends on which options are present.
                remove.setTag("pirPostCfg");
                bindPushButton(remove, item.param_1 == 1, Utils.getApp().getString(R.string.setting_push_pir),
                        (item.param_1 == 1 ? R.drawable.vector_stream_setting_pir_on : R.drawable.vector_stream_setting_pir_off));
            }
            if (item.param_2 != -1){
                AppCompatTextView remove = pir_call_view.remove(0);
                remove.setTag("keyPostCfg");
                bindPushButton(remove, item.param_2 == 1, Utils.getApp().getString(R.string.setting_push_call),
                        (item.param_2 == 1 ? R.drawable.vector_stream_setting_call_on : R.drawable.vector_stream_setting_call_off));
            }
            // Unclaimed buttons become INVISIBLE, so they keep their space in the layout; the next
            // bind makes them visible again.
            for (TextView v : pir_call_view) {
                v.setVisibility(View.INVISIBLE);
            }
            pir_call_view.clear();
        }
    }

    private void bindPushButton(AppCompatTextView view, boolean isOn, String text, int drawableId) {
        view.setText(text);

        Drawable drawable = ResourcesCompat.getDrawable(view.getResources(), drawableId, null);
        // Bounds at the drawable's minimum size, unlike the fixed dp sizes used for the on/off
        // icons.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(drawable, null, null, null);

        // Uses the same pressed or normal background and white or black text as updateViewStates,
        // so push buttons look like the toggles.
        int bgRes = isOn ? R.drawable.shape_bg_play_back_panel_pressed : R.drawable.shape_stream_setting_item_normal;
        view.setBackgroundDrawable(ResourcesCompat.getDrawable(view.getResources(), bgRes, null));

        int textColor = isOn ? R.color.white : R.color.black;
        view.setTextColor(ResourcesCompat.getColor(view.getResources(), textColor, null));
    }


    /**
     * Applies a selected or normal background and white or black text to up to three buttons,
     * skipping any null view. Both callers pass null for view3, so only two buttons are styled.
     */
    private void updateViewStates(boolean isView1Selected, boolean isView2Selected, boolean isView3Selected, AppCompatTextView view1, AppCompatTextView view2, AppCompatTextView view3) {
        if (view3 != null) {
            view3.setBackgroundDrawable(ResourcesCompat.getDrawable(view3.getResources(), isView3Selected ? R.drawable.shape_bg_play_back_panel_pressed : R.drawable.shape_stream_setting_item_normal, null));
            view3.setTextColor(ResourcesCompat.getColor(view3.getResources(), isView3Selected ? R.color.white : R.color.black, null));
        }
        if (view2 != null) {
            view2.setBackgroundDrawable(ResourcesCompat.getDrawable(view2.getResources(), isView2Selected ? R.drawable.shape_bg_play_back_panel_pressed : R.drawable.shape_stream_setting_item_normal, null));
            view2.setTextColor(ResourcesCompat.getColor(view2.getResources(), isView2Selected ? R.color.white : R.color.black, null));
        }
        if (view1 != null) {
            view1.setBackgroundDrawable(ResourcesCompat.getDrawable(view1.getResources(), isView1Selected ? R.drawable.shape_bg_play_back_panel_pressed : R.drawable.shape_stream_setting_item_normal, null));
            view1.setTextColor(ResourcesCompat.getColor(view1.getResources(), isView1Selected ? R.color.white : R.color.black, null));
        }
    }


    private void bindVolumeItem(BaseViewHolder holder, DataModuleSetting item, int position) {
        // Does nothing unless the mode is the volume string; param_1 gives the progress and is
        // expected to be 0 to 100.
        if (item.getMode().equals(getContext().getString(R.string.setting_volume))) {
            AppCompatSeekBar seekBar = (AppCompatSeekBar) holder.getView(R.id.sb_rv_stream_setting_vol);
            seekBar.setProgress(item.param_1);
            holder.setText(R.id.tv_rv_stream_setting_vol_txt, Utils.getApp().getString(R.string.setting_volume));
            // Icon steps are 0 for mip_vol_0, 1–33 for mip_vol_1, 34–66 for mip_vol_2 and 67–100
            // for mip_vol_3; for example, 50 shows mip_vol_2. A value outside 0–100 sets no icon,
            // so the recycled view keeps its last one.
            if (item.param_1 == 0) holder.setImageResource(R.id.iv_rv_stream_setting_vol, R.mipmap.mip_vol_0);
            else if (item.param_1 > 0 && item.param_1 <= 33)
                holder.setImageResource(R.id.iv_rv_stream_setting_vol, R.mipmap.mip_vol_1);
            else if (item.param_1 > 33 && item.param_1 <= 66)
                holder.setImageResource(R.id.iv_rv_stream_setting_vol, R.mipmap.mip_vol_2);
            else if (item.param_1 > 66 && item.param_1 <= 100)
                holder.setImageResource(R.id.iv_rv_stream_setting_vol, R.mipmap.mip_vol_3);
            // Each bind installs a fresh listener that replaces the previous one and captures this
            // bind's item and position for later callbacks.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Progress at the start of the drag; stays -1 until the first touch.
                private int lastProgress = -1;
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    lastProgress = seekBar.getProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only a drag that ends at a different value is reported, and a rejection
                    // restores the start value. Example: a drag from 40 to 70 that the listener
                    // rejects sends the bar back to 40.
                    if (lastProgress != seekBar.getProgress() && volumeListener != null ){
                        if (!volumeListener.onSeekChange(item, seekBar.getProgress(),position)) seekBar.setProgress(lastProgress);
                    }
                }
            });
        }
    }

    private void bindPirItem(BaseViewHolder holder, DataModuleSetting item, int position) {
        // Handles both setting_pir and setting_pir_human. param_1 is a level from 0 to 3 that sets
        // the progress, picks the highlighted label and picks the matching mip_pir image.
        if (item.getMode().equals(getContext().getString(R.string.setting_pir)) || item.getMode().equals(getContext().getString(R.string.setting_pir_human))) {
            holder.setText(R.id.tv_rv_stream_setting_pir_txt, item.getMode());
            AppCompatSeekBar seekBar = (AppCompatSeekBar) holder.getView(R.id.sb_rv_stream_setting_pir);
            seekBar.setProgress(item.param_1);
            // Both modes share one layout, and only the end labels differ: near/far versus
            // low/high.
            if (item.getMode().equals(getContext().getString(R.string.setting_pir))) {
                holder.setText(R.id.tv_rv_stream_setting_pir_near_txt, getContext().getString(R.string.near));
                holder.setText(R.id.tv_rv_stream_setting_pir_far_txt, getContext().getString(R.string.far));
            } else if (item.getMode().equals(getContext().getString(R.string.setting_pir_human))) {
                holder.setText(R.id.tv_rv_stream_setting_pir_near_txt, getContext().getString(R.string.low));
                holder.setText(R.id.tv_rv_stream_setting_pir_far_txt, getContext().getString(R.string.high));
            }
            // One label is highlighted per level: 3 the far label, 2 middle, 1 near and 0 close.
            // Any other value leaves all four in color99 and sets no new image.
            holder.setTextColor(R.id.tv_rv_stream_setting_pir_far_txt, ResourcesCompat.getColor(seekBar.getResources(), item.param_1 == 3 ? R.color.colorPrimaryDark : R.color.color99, null));
            holder.setTextColor(R.id.tv_rv_stream_setting_pir_middle_txt, ResourcesCompat.getColor(seekBar.getResources(), item.param_1 == 2 ? R.color.colorPrimaryDark : R.color.color99, null));
            holder.setTextColor(R.id.tv_rv_stream_setting_pir_near_txt, ResourcesCompat.getColor(seekBar.getResources(), item.param_1 == 1 ? R.color.colorPrimaryDark : R.color.color99, null));
            holder.setTextColor(R.id.tv_rv_stream_setting_pir_close_txt, ResourcesCompat.getColor(seekBar.getResources(), item.param_1 == 0 ? R.color.colorPrimaryDark : R.color.color99, null));
            if (item.param_1 == 0)
                holder.setBackgroundResource(R.id.iv_rv_stream_setting_pir, R.mipmap.mip_pir_0);
            else if (item.param_1 == 1)
                holder.setBackgroundResource(R.id.iv_rv_stream_setting_pir, R.mipmap.mip_pir_1);
            else if (item.param_1 == 2)
                holder.setBackgroundResource(R.id.iv_rv_stream_setting_pir, R.mipmap.mip_pir_2);
            else if (item.param_1 == 3)
                holder.setBackgroundResource(R.id.iv_rv_stream_setting_pir, R.mipmap.mip_pir_3);

            // Same drag handling as the volume bar, except that results go to pirListener.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                private int lastProgress = -1;
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    lastProgress = seekBar.getProgress();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (lastProgress != seekBar.getProgress() && pirListener != null ){
                        if (!pirListener.onSeekChange(item,seekBar.getProgress(),position)) seekBar.setProgress(lastProgress);
                    }
                }
            });
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, DataModuleSetting item) {
        // The position passed on is read at bind time, and the seek listeners keep it for their
        // later callbacks.
        int itemViewType = holder.getItemViewType();
        switch (itemViewType) {
            case 0:
                bindSwitchItem(holder, item);
                break;
            case 1:
                bindVolumeItem(holder, item, holder.getBindingAdapterPosition());
                break;
            case 2:
                bindPirItem(holder, item, holder.getBindingAdapterPosition());
                break;
            // Unknown view types bind nothing.
            default:
                break;
        }
    }

    /**
     * Replaces both listeners together, and null turns either one off. Rows that are already bound
     * are affected too, because their seek listeners read these fields when a drag ends.
     */
    public void setSeekChangeListeners(OnSeekChangeListener volumeListener, OnSeekChangeListener pirListener) {
        this.volumeListener = volumeListener;
        this.pirListener = pirListener;
    }
}
