/*
 * Binds the stream screen's 144-slot view array to typed fields and keeps one included layout in
 * step with this binding. The static block builds the two tables that mapBindings uses to walk the
 * inflated hierarchy into that array. The private constructor casts each slot to the view type its
 * field expects and hands them all to the superclass. mDirtyFlags, guarded by synchronizing on
 * this, records pending work: invalidateAll and whole-object changes from the included binding set
 * bits, hasPendingBindings reads them, and executeBindings clears them before running the included
 * binding's own pending work. The lifecycle owner is passed on to the included binding as well.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.main.BR;
import libm.cameraapp.main.R;

public class MasterActStreamBindingImpl extends MasterActStreamBinding  {

    /**
     * Describes the included layouts: which slot holds each include container, which slot receives
     * the included binding, and which layout resource it is built from.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to the array slot where mapBindings stores the view with that id; views
     * without an entry here are not found by id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The size 144 must equal the count passed to mapBindings in the public constructor. Every
        // slot from 0 to 143 is read by the private constructor: slot 0 and slot 1 are not in
        // sViewsWithIds and are located another way, slot 2 holds the included binding, and slots
        // 3 to 143 come from the id table below.
        sIncludes = new ViewDataBinding.IncludedLayouts(144);
        // Slot 1 is the container inside which layout_aov_event_type is included. Its binding is
        // built from R.layout.layout_aov_event_type and stored at slot 2, which the constructor
        // then casts to LayoutAovEventTypeBinding.
        sIncludes.setIncludes(1, 
            new String[] {"layout_aov_event_type"},
            new int[] {2},
            new int[] {R.layout.layout_aov_event_type});
        // Each put pairs a view id with a slot, and the numbers must agree with the indexes the
        // constructor reads. For example, R.id.btn_stream_warn_offline goes to slot 71, and
        // bindings[71] is then cast as the first Button argument; a mismatched number would give a
        // field the wrong view or a ClassCastException.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_play_root, 3);
        sViewsWithIds.put(R.id.n_player, 4);
        sViewsWithIds.put(R.id.iv_zoom_101_click, 5);
        sViewsWithIds.put(R.id.iv_finger_track_click, 6);
        sViewsWithIds.put(R.id.ll_live_play_linkage, 7);
        sViewsWithIds.put(R.id.iv_live_play_linkage, 8);
        sViewsWithIds.put(R.id.ll_stream_snap_preview, 9);
        sViewsWithIds.put(R.id.iv_stream_snap_preview, 10);
        sViewsWithIds.put(R.id.clIjkPlayer, 11);
        sViewsWithIds.put(R.id.ijk_player, 12);
        sViewsWithIds.put(R.id.ijk_player2, 13);
        sViewsWithIds.put(R.id.play_control_bottom, 14);
        sViewsWithIds.put(R.id.play_control_start, 15);
        sViewsWithIds.put(R.id.play_control_position, 16);
        sViewsWithIds.put(R.id.play_control_seek, 17);
        sViewsWithIds.put(R.id.play_control_duration, 18);
        sViewsWithIds.put(R.id.playProgressView, 19);
        sViewsWithIds.put(R.id.play_control_snap, 20);
        sViewsWithIds.put(R.id.play_control_record, 21);
        sViewsWithIds.put(R.id.play_control_mute, 22);
        sViewsWithIds.put(R.id.play_control_full, 23);
        sViewsWithIds.put(R.id.tv_stream_lives, 24);
        sViewsWithIds.put(R.id.tv_stream_kb, 25);
        sViewsWithIds.put(R.id.tv_stream_old_badge, 26);
        sViewsWithIds.put(R.id.clYbHint, 27);
        sViewsWithIds.put(R.id.ivYbHint, 28);
        sViewsWithIds.put(R.id.tvYbHint, 29);
        sViewsWithIds.put(R.id.ivYbClose, 30);
        sViewsWithIds.put(R.id.iv_stream_live_full, 31);
        sViewsWithIds.put(R.id.iv_stream_live_mute, 32);
        sViewsWithIds.put(R.id.iv_stream_stream_hdsd, 33);
        sViewsWithIds.put(R.id.cl_zoom_ruler, 34);
        sViewsWithIds.put(R.id.iv_zoom_ruler_plus, 35);
        sViewsWithIds.put(R.id.iv_zoom_ruler_minus, 36);
        sViewsWithIds.put(R.id.ivZoomRulerGuide, 37);
        sViewsWithIds.put(R.id.vzr_zoom_ruler, 38);
        sViewsWithIds.put(R.id.iv_zoom_anim, 39);
        sViewsWithIds.put(R.id.iv_stream_track_small, 40);
        sViewsWithIds.put(R.id.v_stream_full_top_mask, 41);
        sViewsWithIds.put(R.id.iv_stream_full_arrow_back, 42);
        sViewsWithIds.put(R.id.iv_stream_live_full_mute, 43);
        sViewsWithIds.put(R.id.iv_stream_live_full_hdsd, 44);
        sViewsWithIds.put(R.id.iv_stream_live_full_signal, 45);
        sViewsWithIds.put(R.id.iv_stream_live_full_ethernet, 46);
        sViewsWithIds.put(R.id.tv_stream_live_full_lives, 47);
        sViewsWithIds.put(R.id.tv_stream_live_full_kb, 48);
        sViewsWithIds.put(R.id.iv_stream_live_full_snap, 49);
        sViewsWithIds.put(R.id.iv_stream_live_full_speak, 50);
        sViewsWithIds.put(R.id.iv_stream_live_full_record, 51);
        sViewsWithIds.put(R.id.iv_stream_live_full_zoom_anim, 52);
        sViewsWithIds.put(R.id.vr_stream_live_full_shake, 53);
        sViewsWithIds.put(R.id.iv_stream_live_full_shake_close, 54);
        sViewsWithIds.put(R.id.g_stream_live_full_middle, 55);
        sViewsWithIds.put(R.id.iv_stream_live_full_zoom_in, 56);
        sViewsWithIds.put(R.id.iv_stream_live_full_zoom_out, 57);
        sViewsWithIds.put(R.id.iv_stream_live_record_point, 58);
        sViewsWithIds.put(R.id.tv_stream_live_record_time, 59);
        sViewsWithIds.put(R.id.tv_stream_loading_title, 60);
        sViewsWithIds.put(R.id.tv_stream_loading_progress, 61);
        sViewsWithIds.put(R.id.pb_stream_loading, 62);
        sViewsWithIds.put(R.id.tv_stream_loading_state, 63);
        sViewsWithIds.put(R.id.g_stream_loading, 64);
        sViewsWithIds.put(R.id.pb_playback_loading, 65);
        sViewsWithIds.put(R.id.g_stream_not_full, 66);
        sViewsWithIds.put(R.id.g_stream_full, 67);
        sViewsWithIds.put(R.id.tv_no_video_tips, 68);
        sViewsWithIds.put(R.id.cl_stream_warn_tips, 69);
        sViewsWithIds.put(R.id.tv_stream_warn_tips, 70);
        sViewsWithIds.put(R.id.btn_stream_warn_offline, 71);
        sViewsWithIds.put(R.id.btn_stream_warn_tips, 72);
        sViewsWithIds.put(R.id.tv_stream_warn_customer_service, 73);
        sViewsWithIds.put(R.id.tv_stream_2_live, 74);
        sViewsWithIds.put(R.id.toolbar, 75);
        sViewsWithIds.put(R.id.tv_bar_stream_title, 76);
        sViewsWithIds.put(R.id.iv_stream_all_setting, 77);
        sViewsWithIds.put(R.id.iv_stream_slalarm, 78);
        sViewsWithIds.put(R.id.iv_stream_ptz_calibration, 79);
        sViewsWithIds.put(R.id.cl_stream_playback_ruler, 80);
        sViewsWithIds.put(R.id.trv_stream_sd_ruler, 81);
        sViewsWithIds.put(R.id.trv_stream_cloud_ruler, 82);
        sViewsWithIds.put(R.id.tv_stream_cloud_ruler_load, 83);
        sViewsWithIds.put(R.id.cl_stream_stat_bar, 84);
        sViewsWithIds.put(R.id.cl_stream_equipment_power, 85);
        sViewsWithIds.put(R.id.bv_stream_equipment_power, 86);
        sViewsWithIds.put(R.id.cl_stream_solar_charging, 87);
        sViewsWithIds.put(R.id.iv_stream_solar_charging, 88);
        sViewsWithIds.put(R.id.iv_stream_usb_charging, 89);
        sViewsWithIds.put(R.id.cl_stream_equipment_signal, 90);
        sViewsWithIds.put(R.id.iv_stream_equipment_signal, 91);
        sViewsWithIds.put(R.id.cl_stream_equipment_ethernet, 92);
        sViewsWithIds.put(R.id.cl_play_detailed_close, 93);
        sViewsWithIds.put(R.id.iv_play_detailed_close, 94);
        sViewsWithIds.put(R.id.tv_play_detailed_close, 95);
        sViewsWithIds.put(R.id.cl_stream_quick_setting, 96);
        sViewsWithIds.put(R.id.iv_stream_quick_setting, 97);
        sViewsWithIds.put(R.id.tv_stream_quick_setting, 98);
        sViewsWithIds.put(R.id.cl_live_play_sd, 99);
        sViewsWithIds.put(R.id.iv_live_play_sd, 100);
        sViewsWithIds.put(R.id.tv_live_play_sd, 101);
        sViewsWithIds.put(R.id.cl_live_play_cloud, 102);
        sViewsWithIds.put(R.id.iv_live_play_cloud, 103);
        sViewsWithIds.put(R.id.tv_live_play_cloud, 104);
        sViewsWithIds.put(R.id.cl_stream_shake, 105);
        sViewsWithIds.put(R.id.iv_stream_shake, 106);
        sViewsWithIds.put(R.id.tv_stream_shake, 107);
        sViewsWithIds.put(R.id.tv_stream_playback_date, 108);
        sViewsWithIds.put(R.id.tv_stream_playback_event, 109);
        sViewsWithIds.put(R.id.tv_stream_cloud_expired_txt, 110);
        sViewsWithIds.put(R.id.iv_stream_cloud_expired, 111);
        sViewsWithIds.put(R.id.vp_stream_playback, 112);
        sViewsWithIds.put(R.id.cl_stream_live_shake, 113);
        sViewsWithIds.put(R.id.cl_stream_live_shake_control, 114);
        sViewsWithIds.put(R.id.tv_stream_live_calib_rate, 115);
        sViewsWithIds.put(R.id.tv_stream_live_preset, 116);
        sViewsWithIds.put(R.id.tv_stream_live_guard, 117);
        sViewsWithIds.put(R.id.vr_stream_live_shake, 118);
        sViewsWithIds.put(R.id.vzr_stream_zoom_ruler, 119);
        sViewsWithIds.put(R.id.ivZoomRulerGuide2, 120);
        sViewsWithIds.put(R.id.iv_stream_zoom_in, 121);
        sViewsWithIds.put(R.id.iv_stream_zoom_out, 122);
        sViewsWithIds.put(R.id.iv_zoom_101, 123);
        sViewsWithIds.put(R.id.iv_stream_track, 124);
        sViewsWithIds.put(R.id.tv_stream_track, 125);
        sViewsWithIds.put(R.id.cl_stream_live_preset, 126);
        sViewsWithIds.put(R.id.iv_stream_live_preset_close, 127);
        sViewsWithIds.put(R.id.tv_stream_live_preset_edit, 128);
        sViewsWithIds.put(R.id.rv_stream_live_preset, 129);
        sViewsWithIds.put(R.id.vr_stream_live_shake_preset, 130);
        sViewsWithIds.put(R.id.tv_blur_mask, 131);
        sViewsWithIds.put(R.id.cl_stream_live_bottom_btn, 132);
        sViewsWithIds.put(R.id.cl_stream_live_bottom_content, 133);
        sViewsWithIds.put(R.id.v_stream_live_bottom_bg, 134);
        sViewsWithIds.put(R.id.iv_stream_live_snap, 135);
        sViewsWithIds.put(R.id.iv_stream_live_speak, 136);
        sViewsWithIds.put(R.id.iv_stream_live_record, 137);
        sViewsWithIds.put(R.id.iv_replay, 138);
        sViewsWithIds.put(R.id.iv_play_detailed_open, 139);
        sViewsWithIds.put(R.id.tv_ptz_calibration, 140);
        sViewsWithIds.put(R.id.cl_ptz_calibration_finish, 141);
        sViewsWithIds.put(R.id.tv_ptz_calibration_finish, 142);
        sViewsWithIds.put(R.id.tv_ptz_calibration_finish_tips, 143);
    }
    /**
     * Starts with every bit set, and the constructor's invalidateAll then replaces it with 0x2.
     * Bit 0 (0x1) marks a whole-object change in the included binding, and bit 1 (0x2) marks a
     * full rebind request.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks root once, using sIncludes and sViewsWithIds, and fills a 144-entry array
     * that the private constructor then unpacks into fields.
     */
    public MasterActStreamBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 144, sIncludes, sViewsWithIds));
    }
    /**
     * The 1 passed to super is the number of observable local fields; onFieldChange treats local
     * id 0 as the included binding. Each following argument casts one slot to its field's type, so
     * if the layout's view type at that slot changes, construction fails with ClassCastException
     * here.
     */
    private MasterActStreamBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[71]
            , (android.widget.Button) bindings[72]
            , (libp.camera.ui.ViewBattery) bindings[86]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[102]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[99]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[93]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[141]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[92]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[85]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[90]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[132]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[133]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[126]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[113]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[114]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[80]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[96]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[105]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[87]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[84]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[69]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[27]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[34]
            , (androidx.constraintlayout.widget.Group) bindings[67]
            , (androidx.constraintlayout.widget.Guideline) bindings[55]
            , (androidx.constraintlayout.widget.Group) bindings[64]
            , (androidx.constraintlayout.widget.Group) bindings[66]
            , (libp.camera.com.ui.ijk.media.IjkVideoView) bindings[12]
            , (libp.camera.com.ui.ijk.media.IjkVideoView) bindings[13]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[103]
            , (libp.camera.ui.ViewLinkageImage) bindings[8]
            , (android.widget.ImageView) bindings[100]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[94]
            , (android.widget.ImageView) bindings[139]
            , (android.widget.ImageView) bindings[138]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[77]
            , (android.widget.ImageView) bindings[111]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[91]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[42]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[31]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[46]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[44]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[43]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[51]
            , (android.widget.ImageView) bindings[54]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[45]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[49]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[50]
            , (android.widget.ImageView) bindings[52]
            , (android.widget.ImageView) bindings[56]
            , (android.widget.ImageView) bindings[57]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[32]
            , (android.widget.ImageView) bindings[127]
            , (android.widget.ImageView) bindings[137]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[58]
            , (android.widget.ImageView) bindings[135]
            , (android.widget.ImageView) bindings[136]
            , (android.widget.ImageView) bindings[79]
            , (android.widget.ImageView) bindings[97]
            , (android.widget.ImageView) bindings[106]
            , (android.widget.ImageView) bindings[78]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (android.widget.ImageView) bindings[88]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[33]
            , (android.widget.ImageView) bindings[124]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.ImageView) bindings[89]
            , (android.widget.ImageView) bindings[121]
            , (android.widget.ImageView) bindings[122]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[30]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[28]
            , (android.widget.ImageView) bindings[123]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[39]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[37]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[120]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.ImageView) bindings[35]
            , (libm.cameraapp.main.databinding.LayoutAovEventTypeBinding) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[9]
            , (libp.camera.player.NPlayer) bindings[4]
            , (android.widget.ProgressBar) bindings[65]
            , (android.widget.ProgressBar) bindings[62]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.TextView) bindings[18]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[23]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
            , (android.widget.TextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[21]
            , (android.widget.SeekBar) bindings[17]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (androidx.constraintlayout.widget.Group) bindings[19]
            , (androidx.recyclerview.widget.RecyclerView) bindings[129]
            , (androidx.appcompat.widget.Toolbar) bindings[75]
            , (libp.camera.ui.ruler.ViewRunTimeRuler) bindings[82]
            , (libp.camera.ui.ruler.ViewRunTimeRuler) bindings[81]
            , (android.widget.TextView) bindings[76]
            , (android.widget.TextView) bindings[131]
            , (android.widget.TextView) bindings[104]
            , (android.widget.TextView) bindings[101]
            , (android.widget.TextView) bindings[68]
            , (android.widget.TextView) bindings[95]
            , (android.widget.TextView) bindings[140]
            , (android.widget.TextView) bindings[142]
            , (android.widget.TextView) bindings[143]
            , (android.widget.TextView) bindings[74]
            , (android.widget.TextView) bindings[110]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[83]
            , (android.widget.TextView) bindings[25]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[115]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[47]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[117]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[116]
            , (android.widget.TextView) bindings[128]
            , (android.widget.TextView) bindings[59]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[61]
            , (android.widget.TextView) bindings[63]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[108]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[109]
            , (android.widget.TextView) bindings[98]
            , (android.widget.TextView) bindings[107]
            , (android.widget.TextView) bindings[125]
            , (android.widget.TextView) bindings[73]
            , (android.widget.TextView) bindings[70]
            , (android.widget.TextView) bindings[29]
            , (android.view.View) bindings[41]
            , (android.view.View) bindings[134]
            , (libp.camera.ui.NoScrollViewPager) bindings[112]
            , (libp.camera.ui.ViewRocker) bindings[53]
            , (libp.camera.ui.ViewRocker) bindings[118]
            , (libp.camera.ui.ViewRocker) bindings[130]
            , (libp.camera.ui.ruler.ViewZoomRuler) bindings[119]
            , (libp.camera.ui.ruler.ViewZoomRuler) bindings[38]
            );
        // Clears the tags on the two views that were found without ids, removing the markers
        // mapBindings used to locate them.
        this.clAovEventType.setTag(null);
        this.clStreamRoot.setTag(null);
        // Makes this binding the container of the included binding, so a rebind that the included
        // binding requests is routed through this one.
        setContainedBinding(this.layoutAovEventType);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Schedules the first bind; until executeBindings runs, hasPendingBindings reports true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns the flags rather than OR-ing into them, under the same lock the other flag
        // methods use. Any earlier bit 0 is dropped, because a full rebind also runs the included
        // binding.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The included binding keeps its own flags, so it is invalidated too; otherwise
        // executeBindingsOn would find nothing pending in it.
        layoutAovEventType.invalidateAll();
        // Schedules executeBindings instead of running it immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads this binding's flags under the lock, then asks the included binding outside the
        // lock. Pending work on either side counts: with flags at 0 but the included binding
        // dirty, the result is still true.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutAovEventType.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // This layout declares no variables, so nothing is stored, and true is returned for any
        // variableId.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passing the owner on gives the included binding the same lifecycle owner as this one.
        super.setLifecycleOwner(lifecycleOwner);
        layoutAovEventType.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only observed field, which matches the count of 1 given to the
        // superclass. Any other id falls through and returns false, meaning no rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeLayoutAovEventType((libm.cameraapp.main.databinding.LayoutAovEventTypeBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only a BR._all notification, meaning the whole included binding changed, sets bit 0 and
     * returns true so a rebind follows. A change to a single property returns false and leaves the
     * flags as they are. Example: flags at 0x0 become 0x1, so hasPendingBindings turns true.
     */
    private boolean onChangeLayoutAovEventType(libm.cameraapp.main.databinding.LayoutAovEventTypeBinding LayoutAovEventType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are cleared before any work starts. A change reported while the bindings run
        // therefore sets a bit that survives for the next pass instead of being wiped.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // This layout binds no expressions of its own, so the only work is running whatever the
        // included binding has pending.
        executeBindingsOn(layoutAovEventType);
    }
    /* flag mapping
        flag 0 (0x1L): layoutAovEventType
        flag 1 (0x2L): null
    flag mapping end*/
}
