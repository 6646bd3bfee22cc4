package libm.cameraapp.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Adds only the static id table and the dirty flag to MasterActSplicingBinding; every view
 * reference lives in the superclass fields.
 */
public class MasterActSplicingBindingImpl extends MasterActSplicingBinding  {

    /**
     * Null, so mapBindings treats no part of the tree as an included layout with its own binding,
     * and every view is bound directly into the single array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view's R.id to its slot in the bindings array that mapBindings fills. The slots
     * run from 1 to 121 with no gap and no repeat. Slot 0 is absent because it holds the root
     * view, which the private constructor reads as bindings[0].
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // SparseIntArray keys here are int R.id values and its values are slot indexes, giving
        // int-to-int lookup without boxing.
        sViewsWithIds = new android.util.SparseIntArray();
        // A slot number here is the index the private constructor reads for the matching field, so
        // renumbering an entry means changing the cast at that index too. For example,
        // cl_play_root goes to slot 1, which the private constructor passes on as clPlayRoot.
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_play_root, 1);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_jw_big_play, 2);
        sViewsWithIds.put(libm.cameraapp.main.R.id.n_player, 3);
        sViewsWithIds.put(libm.cameraapp.main.R.id.ijk_player, 4);
        sViewsWithIds.put(libm.cameraapp.main.R.id.ll_live_play_linkage, 5);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_live_play_linkage, 6);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_finger_track_click, 7);
        sViewsWithIds.put(libm.cameraapp.main.R.id.ll_splicing_snap_preview, 8);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_snap_preview, 9);
        sViewsWithIds.put(libm.cameraapp.main.R.id.play_control_bottom, 10);
        sViewsWithIds.put(libm.cameraapp.main.R.id.play_control_start, 11);
        sViewsWithIds.put(libm.cameraapp.main.R.id.play_control_position, 12);
        sViewsWithIds.put(libm.cameraapp.main.R.id.play_control_seek, 13);
        sViewsWithIds.put(libm.cameraapp.main.R.id.play_control_duration, 14);
        sViewsWithIds.put(libm.cameraapp.main.R.id.play_control_snap, 15);
        sViewsWithIds.put(libm.cameraapp.main.R.id.play_control_record, 16);
        sViewsWithIds.put(libm.cameraapp.main.R.id.play_control_mute, 17);
        sViewsWithIds.put(libm.cameraapp.main.R.id.play_control_full, 18);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_lives, 19);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_kb, 20);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_old_badge, 21);
        sViewsWithIds.put(libm.cameraapp.main.R.id.clYbHint, 22);
        sViewsWithIds.put(libm.cameraapp.main.R.id.ivYbHint, 23);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tvYbHint, 24);
        sViewsWithIds.put(libm.cameraapp.main.R.id.ivYbClose, 25);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_full, 26);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_mute, 27);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_splicing_hdsd, 28);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_zoom_ruler, 29);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_zoom_ruler_plus, 30);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_zoom_ruler_minus, 31);
        sViewsWithIds.put(libm.cameraapp.main.R.id.ivZoomRulerGuide, 32);
        sViewsWithIds.put(libm.cameraapp.main.R.id.vzr_zoom_ruler, 33);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_zoom_anim, 34);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_track_small, 35);
        sViewsWithIds.put(libm.cameraapp.main.R.id.v_splicing_full_top_mask, 36);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_full_arrow_back, 37);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_full_mute, 38);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_full_hdsd, 39);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_full_signal, 40);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_full_ethernet, 41);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_live_full_lives, 42);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_live_full_kb, 43);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_full_snap, 44);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_full_speak, 45);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_full_record, 46);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_full_zoom_anim, 47);
        sViewsWithIds.put(libm.cameraapp.main.R.id.vr_splicing_live_full_shake, 48);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_full_shake_close, 49);
        // The id g_splicing_live_full_middle lands in slot 50, which the private constructor
        // passes as guidelineSplicingHalf, so the field name and the id differ for this view.
        sViewsWithIds.put(libm.cameraapp.main.R.id.g_splicing_live_full_middle, 50);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_record_point, 51);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_live_record_time, 52);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_stream_loading_title, 53);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_stream_loading_progress, 54);
        sViewsWithIds.put(libm.cameraapp.main.R.id.pb_stream_loading, 55);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_stream_loading_state, 56);
        sViewsWithIds.put(libm.cameraapp.main.R.id.g_stream_loading, 57);
        sViewsWithIds.put(libm.cameraapp.main.R.id.pb_playback_loading, 58);
        sViewsWithIds.put(libm.cameraapp.main.R.id.g_splicing_not_full, 59);
        sViewsWithIds.put(libm.cameraapp.main.R.id.g_splicing_full, 60);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_no_video_tips, 61);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_warn_tips, 62);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_warn_tips, 63);
        sViewsWithIds.put(libm.cameraapp.main.R.id.btn_splicing_warn_offline, 64);
        sViewsWithIds.put(libm.cameraapp.main.R.id.btn_splicing_warn_tips, 65);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_warn_customer_service, 66);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_2_live, 67);
        sViewsWithIds.put(libm.cameraapp.main.R.id.toolbar, 68);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_bar_splicing_title, 69);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_all_setting, 70);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_slalarm, 71);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_detailed_mode_controller, 72);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_playback_ruler, 73);
        sViewsWithIds.put(libm.cameraapp.main.R.id.trv_splicing_sd_ruler, 74);
        sViewsWithIds.put(libm.cameraapp.main.R.id.trv_splicing_cloud_ruler, 75);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_cloud_ruler_load, 76);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_stat_bar, 77);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_equipment_power, 78);
        sViewsWithIds.put(libm.cameraapp.main.R.id.bv_splicing_equipment_power, 79);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_solar_charging, 80);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_solar_charging, 81);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_usb_charging, 82);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_equipment_signal, 83);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_equipment_signal, 84);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_equipment_ethernet, 85);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_play_detailed_close, 86);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_play_detailed_close, 87);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_play_detailed_close, 88);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_quick_setting, 89);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_quick_setting, 90);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_quick_setting, 91);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_live_play_sd, 92);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_live_play_sd, 93);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_live_play_sd, 94);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_live_play_cloud, 95);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_live_play_cloud, 96);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_live_play_cloud, 97);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_shake, 98);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_shake, 99);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_shake, 100);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_playback_date, 101);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_playback_event, 102);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_cloud_expired_txt, 103);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_cloud_expired, 104);
        sViewsWithIds.put(libm.cameraapp.main.R.id.vp_splicing_playback, 105);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_live_shake, 106);
        sViewsWithIds.put(libm.cameraapp.main.R.id.vr_splicing_live_shake, 107);
        sViewsWithIds.put(libm.cameraapp.main.R.id.vzr_splicing_zoom_ruler, 108);
        sViewsWithIds.put(libm.cameraapp.main.R.id.ivZoomRulerGuide2, 109);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_zoom_in, 110);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_zoom_out, 111);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_track, 112);
        sViewsWithIds.put(libm.cameraapp.main.R.id.tv_splicing_track, 113);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_live_bottom_btn, 114);
        sViewsWithIds.put(libm.cameraapp.main.R.id.cl_splicing_live_bottom_content, 115);
        sViewsWithIds.put(libm.cameraapp.main.R.id.v_splicing_live_bottom_bg, 116);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_snap, 117);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_speak, 118);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_splicing_live_record, 119);
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_replay, 120);
        // iv_play_detailed_open takes slot 121, the highest. Its field ivPlayDetailedOpen is
        // passed early in the argument list, so table order and parameter order are unrelated.
        sViewsWithIds.put(libm.cameraapp.main.R.id.iv_play_detailed_open, 121);
    }

    /**
     * The 122 passed to mapBindings is the array length, covering slots 0 to 121: one for the root
     * plus the 121 table entries. A view added at slot 122 without raising this count would have
     * no slot in the array.
     */
    public MasterActSplicingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 122, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each bindings[n] to the type of the superclass parameter at the same position,
     * following the superclass's field order rather than slot order. For example, the first two
     * arguments are slots 64 and 65 for btnSplicingWarnOffline and btnSplicingWarnTips. A layout
     * view whose class does not match its cast throws ClassCastException while the binding is
     * built; a null slot stays null, since casting null succeeds in Java.
     */
    private MasterActSplicingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count: no observable object is tracked, which is why
        // onFieldChange never has anything to react to.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[64]
            , (android.widget.Button) bindings[65]
            , (libp.camera.ui.ViewBattery) bindings[79]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[72]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[95]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[92]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[86]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[85]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[78]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[83]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[114]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[115]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[106]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[73]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[89]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[98]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[80]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[77]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[62]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[29]
            , (androidx.constraintlayout.widget.Group) bindings[60]
            , (androidx.constraintlayout.widget.Guideline) bindings[50]
            , (androidx.constraintlayout.widget.Group) bindings[59]
            , (androidx.constraintlayout.widget.Group) bindings[57]
            , (libp.camera.com.ui.ijk.media.IjkVideoView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[96]
            , (libp.camera.ui.ViewLinkageImage) bindings[6]
            , (android.widget.ImageView) bindings[93]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[87]
            , (android.widget.ImageView) bindings[121]
            , (android.widget.ImageView) bindings[120]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[70]
            , (android.widget.ImageView) bindings[104]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[84]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[37]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[26]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[41]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[39]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[38]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[46]
            , (android.widget.ImageView) bindings[49]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[40]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[44]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[45]
            , (android.widget.ImageView) bindings[47]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[27]
            , (android.widget.ImageView) bindings[119]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[51]
            , (android.widget.ImageView) bindings[117]
            , (android.widget.ImageView) bindings[118]
            , (android.widget.ImageView) bindings[90]
            , (android.widget.ImageView) bindings[99]
            , (android.widget.ImageView) bindings[71]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (android.widget.ImageView) bindings[81]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[28]
            , (android.widget.ImageView) bindings[112]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[82]
            , (android.widget.ImageView) bindings[110]
            , (android.widget.ImageView) bindings[111]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[25]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[23]
            , (android.widget.ImageView) bindings[34]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[32]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[109]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[8]
            , (libp.camera.player.NPlayer) bindings[3]
            , (android.widget.ProgressBar) bindings[58]
            , (android.widget.ProgressBar) bindings[55]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.widget.TextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[17]
            , (android.widget.TextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[16]
            , (android.widget.SeekBar) bindings[13]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (androidx.appcompat.widget.Toolbar) bindings[68]
            , (libp.camera.ui.ruler.ViewRunTimeRuler) bindings[75]
            , (libp.camera.ui.ruler.ViewRunTimeRuler) bindings[74]
            , (android.widget.TextView) bindings[69]
            , (android.widget.TextView) bindings[97]
            , (android.widget.TextView) bindings[94]
            , (android.widget.TextView) bindings[61]
            , (android.widget.TextView) bindings[88]
            , (android.widget.TextView) bindings[67]
            , (android.widget.TextView) bindings[103]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[76]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[101]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[102]
            , (android.widget.TextView) bindings[91]
            , (android.widget.TextView) bindings[100]
            , (android.widget.TextView) bindings[113]
            , (android.widget.TextView) bindings[66]
            , (android.widget.TextView) bindings[63]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[53]
            , (android.widget.TextView) bindings[24]
            , (android.view.View) bindings[36]
            , (android.view.View) bindings[116]
            , (libp.camera.ui.NoScrollViewPager) bindings[105]
            , (libp.camera.ui.ViewRocker) bindings[48]
            , (libp.camera.ui.ViewRocker) bindings[107]
            , (libp.camera.ui.ruler.ViewZoomRuler) bindings[108]
            , (libp.camera.ui.ruler.ViewZoomRuler) bindings[33]
            );
        // clSplicingLayout is bindings[0], the root. Its plain tag is cleared now that mapBindings
        // has finished reading tags from the tree, so getTag() on the root returns null
        // afterwards.
        this.clSplicingLayout.setTag(null);
        // setRootTag stores this binding on the root under a keyed tag, separate from the plain
        // tag just cleared, so a later lookup of the binding for the root view can return this
        // object.
        setRootTag(root);
        // Called last so the new binding starts out pending. mDirtyFlags goes from its all-ones
        // initial value to 0x1 and a rebind is requested, after which executeBindings drops the
        // flags to 0.
        invalidateAll();
    }

    /**
     * Sets the flags to exactly 0x1 instead of OR-ing bits in; executeBindings never reads which
     * bits are set, so only zero versus non-zero matters. The write is inside synchronized(this)
     * so that it, the locked read in hasPendingBindings and the locked clear in executeBindings
     * all see one consistent value.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind runs outside the lock and after the flag is set, so the rebind it
        // schedules always finds the flag already non-zero.
        requestRebind();
    }

    /**
     * Reports true from construction or any invalidateAll until executeBindings next clears the
     * flag. After invalidateAll sets 0x1 it returns true, and after executeBindings sets 0 it
     * returns false. With no included layouts, only this object's flag is checked.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps nothing and returns true for every variableId and value, null included; no field of
     * this class is read or changed.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
    return variableSet;
    }

    /**
     * Always false: with a local field count of 0, no observable is registered, so no field change
     * ever leads to a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears mDirtyFlags under the lock, and no view is written, so a run triggered by
     * invalidateAll simply ends the pending state. For example, the flags are 0x1 before the call
     * and 0 after, and hasPendingBindings then returns false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
