/*
 * Maps Android layout resource ids and view tags to the data-binding classes for this module's
 * layouts, and hands the data binding library the mappers of the modules this one depends on. A
 * layout id is first translated through layoutIndexes into a small local index. getDataBinder then
 * checks that the root view carries a tag, picks a block of 50 indexes, and passes the index to
 * one of two switch methods. Those methods compare the tag with the expected "layout/<name>_0"
 * string before constructing the binding. getLayoutId works in the reverse direction, from a tag
 * string to a layout id, and convertBrIdToString turns a binding variable id into its name. All
 * tables are static and filled once, so adding a layout means adding matching entries in
 * layoutIndexes, in a switch case and in InnerLayoutIdLookup.
 */
package libm.cameraapp.main;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import libm.cameraapp.main.databinding.ActivityCloudStorageVideoBindingImpl;
import libm.cameraapp.main.databinding.DialogCloudEventFilterBindingImpl;
import libm.cameraapp.main.databinding.ItemCloudDateBindingImpl;
import libm.cameraapp.main.databinding.ItemCloudEventOptionBindingImpl;
import libm.cameraapp.main.databinding.MasterDialogCloudDateBindingImpl;
import libm.cameraapp.main.databinding.MasterActSharePermissionBindingImpl;
import libm.cameraapp.main.databinding.MainActDevicePassBindingImpl;
import libm.cameraapp.main.databinding.MainFragDevicePassBindingImpl;
import libm.cameraapp.main.databinding.MainFragDevicePassClearBindingImpl;
import libm.cameraapp.main.databinding.MainFragDevicePassInputBindingImpl;
import libm.cameraapp.main.databinding.MasterDialogSdBindingImpl;
import libm.cameraapp.main.databinding.MasterDialogDeviceUpBindingImpl;
import libm.cameraapp.main.databinding.MasterDialogDeviceHelpBindingImpl;
import libm.cameraapp.main.databinding.MasterActDetectionGuideBindingImpl;
import libm.cameraapp.main.databinding.MasterActDeviceNameBindingImpl;
import libm.cameraapp.main.databinding.MasterActEquipmentInfoBindingImpl;
import libm.cameraapp.main.databinding.MainFragVerifyCodeBindingImpl;
import libm.cameraapp.main.databinding.MasterActAboutVerBindingImpl;
import libm.cameraapp.main.databinding.MasterActEventViewBindingImpl;
import libm.cameraapp.main.databinding.MainDialogDevicePassBindingImpl;
import libm.cameraapp.main.databinding.MainFragVerifyCodeBindingImpl;
import libm.cameraapp.main.databinding.MasterActAboutVerBindingImpl;
import libm.cameraapp.main.databinding.MasterActBindingImpl;
import libm.cameraapp.main.databinding.MasterActGuideSetBindingImpl;
import libm.cameraapp.main.databinding.MasterActMySettingBindingImpl;
import libm.cameraapp.main.databinding.MasterActPayResBindingImpl;
import libm.cameraapp.main.databinding.MasterActPushBindingImpl;
import libm.cameraapp.main.databinding.MasterActUnregisterBindingImpl;
import libm.cameraapp.main.databinding.MasterActUserPassBindingImpl;
import libm.cameraapp.main.databinding.MasterDialogKefuDeviceInfoBindingImpl;
import libm.cameraapp.main.databinding.MasterDialogDateBindingImpl;
import libm.cameraapp.main.databinding.MasterDialogEventOfEquipmentBindingImpl;
import libm.cameraapp.main.databinding.MasterFragEventBindingImpl;
import libm.cameraapp.main.databinding.MasterFragEventTypeBindingImpl;
import libm.cameraapp.main.databinding.MasterDialogPushDisturbBindingImpl;
import libm.cameraapp.main.databinding.MasterFragEquipmentBindingImpl;
import libm.cameraapp.main.databinding.MasterFragEquipmentPartBindingImpl;
import libm.cameraapp.main.databinding.MasterFragMyBindingImpl;
import libm.cameraapp.main.databinding.MasterFragPassUserBindingImpl;
import libm.cameraapp.main.databinding.MasterFragUnregisterBindingImpl;
import libm.cameraapp.main.databinding.MasterRecycleEquipmentBindingImpl;
import libm.cameraapp.main.databinding.MasterRecycleMyBindingImpl;

/**
 * Holds no instance state; every lookup reads the static tables below, so one instance behaves the
 * same as any other.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Translates an R.layout id into the local index used by the switch statements; ids that are
     * not in the table read back as 0, which getDataBinder treats as "not handled here".
     */
    private static final SparseIntArray layoutIndexes = new SparseIntArray(87);

    static {
        // The local indexes are not contiguous and not in file order (48 sits between 8 and 13).
        // What matters is that each index matches a case label in the right group: 1 to 50 belong
        // to createBindingFirstGroup and 51 to 100 to createBindingSecondGroup.
        layoutIndexes.put(R.layout.activity_cloud_storage_video, 1);
        layoutIndexes.put(R.layout.dialog_cloud_event_filter, 2);
        layoutIndexes.put(R.layout.item_cloud_date, 7);
        layoutIndexes.put(R.layout.item_cloud_event_option, 8);
        // Index 48 is below 51, so this layout is dispatched to the first group even though the
        // entries around it are unrelated to it.
        layoutIndexes.put(R.layout.master_dialog_cloud_date, 48);
        layoutIndexes.put(R.layout.main_act_device_pass, 13);
        layoutIndexes.put(R.layout.main_frag_device_pass, 23);
        layoutIndexes.put(R.layout.main_frag_device_pass_clear, 24);
        layoutIndexes.put(R.layout.main_frag_device_pass_input, 25);
        layoutIndexes.put(R.layout.main_dialog_device_pass, 14);
        layoutIndexes.put(R.layout.main_frag_verify_code, 26);
        layoutIndexes.put(R.layout.master_act, 27);
        layoutIndexes.put(R.layout.master_act_about_ver, 28);
        layoutIndexes.put(R.layout.master_act_detection_guide, 29);
        layoutIndexes.put(R.layout.master_act_device_name, 30);
        layoutIndexes.put(R.layout.master_act_equipment_info, 32);
        layoutIndexes.put(R.layout.master_act_event_view, 35);
        layoutIndexes.put(R.layout.master_act_guide_set, 36);
        layoutIndexes.put(R.layout.master_act_my_setting, 37);
        layoutIndexes.put(R.layout.master_act_pay_res, 38);
        layoutIndexes.put(R.layout.master_act_push, 39);
        layoutIndexes.put(R.layout.master_act_share_permission, 40);
        layoutIndexes.put(R.layout.master_act_unregister, 43);
        layoutIndexes.put(R.layout.master_act_user_pass, 44);
        // From here on most indexes exceed 50 and land in createBindingSecondGroup, except 49 for
        // master_dialog_date, which still goes to the first group.
        layoutIndexes.put(R.layout.master_dialog_kefu_device_info, 58);
        layoutIndexes.put(R.layout.master_dialog_device_up, 53);
        layoutIndexes.put(R.layout.master_dialog_device_help, 51);
        layoutIndexes.put(R.layout.master_dialog_sd, 64);
        layoutIndexes.put(R.layout.master_dialog_date, 49);
        layoutIndexes.put(R.layout.master_dialog_event_of_equipment, 56);
        layoutIndexes.put(R.layout.master_frag_event, 70);
        layoutIndexes.put(R.layout.master_frag_event_type, 71);
        layoutIndexes.put(R.layout.master_dialog_push_disturb, 61);
        layoutIndexes.put(R.layout.master_frag_equipment, 68);
        layoutIndexes.put(R.layout.master_frag_equipment_part, 69);
        layoutIndexes.put(R.layout.master_frag_my, 72);
        layoutIndexes.put(R.layout.master_frag_pass_user, 73);
        layoutIndexes.put(R.layout.master_frag_unregister, 74);
        layoutIndexes.put(R.layout.master_recycle_equipment, 77);
        layoutIndexes.put(R.layout.master_recycle_my, 80);
    }

    /**
     * Handles local indexes 1 through 50. For a known index it either returns a new binding or
     * throws when the view's tag does not name that same layout, so a view inflated from a
     * different layout variant is rejected rather than bound to the wrong class.
     */
    private final ViewDataBinding createBindingFirstGroup(DataBindingComponent component, View view, int layoutId,
            Object tag) {
        // The switch is on the local index from layoutIndexes, not on the R.layout id; passing a
        // raw resource id here would match no case and fall through to null.
        switch (layoutId) {
            case 1: {
                // Calling equals on the literal keeps the check free of a NullPointerException,
                // although getDataBinder has already thrown for a null tag. A tag with any other
                // suffix or name, for example "layout/activity_cloud_storage_video_1", fails and
                // reaches the throw.
                if ("layout/activity_cloud_storage_video_0".equals(tag)) {
                    return new ActivityCloudStorageVideoBindingImpl(component, view);
                }
                // The message includes the tag actually received, so a mismatch between the view's
                // tag and the requested layout shows up directly in the exception text.
                throw new IllegalArgumentException("The tag for activity_cloud_storage_video is invalid. Received: " + tag);
            }
            case 2: {
                if ("layout/dialog_cloud_event_filter_0".equals(tag)) {
                    return new DialogCloudEventFilterBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for dialog_cloud_event_filter is invalid. Received: " + tag);
            }
            case 7: {
                if ("layout/item_cloud_date_0".equals(tag)) {
                    return new ItemCloudDateBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for item_cloud_date is invalid. Received: " + tag);
            }
            case 8: {
                if ("layout/item_cloud_event_option_0".equals(tag)) {
                    return new ItemCloudEventOptionBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for item_cloud_event_option is invalid. Received: " + tag);
            }
            // Example: R.layout.master_dialog_cloud_date maps to 48, and (48 - 1) / 50 = 0, so the
            // call arrives in this method and this case builds MasterDialogCloudDateBindingImpl
            // when the tag is "layout/master_dialog_cloud_date_0".
            case 48: {
                if ("layout/master_dialog_cloud_date_0".equals(tag)) {
                    return new MasterDialogCloudDateBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_dialog_cloud_date is invalid. Received: " + tag);
            }
            case 13: {
                if ("layout/main_act_device_pass_0".equals(tag)) {
                    return new MainActDevicePassBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for main_act_device_pass is invalid. Received: " + tag);
            }
            case 23: {
                if ("layout/main_frag_device_pass_0".equals(tag)) {
                    return new MainFragDevicePassBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for main_frag_device_pass is invalid. Received: " + tag);
            }
            case 24: {
                if ("layout/main_frag_device_pass_clear_0".equals(tag)) {
                    return new MainFragDevicePassClearBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for main_frag_device_pass_clear is invalid. Received: " + tag);
            }
            case 25: {
                if ("layout/main_frag_device_pass_input_0".equals(tag)) {
                    return new MainFragDevicePassInputBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for main_frag_device_pass_input is invalid. Received: " + tag);
            }
            case 14: {
                if ("layout/main_dialog_device_pass_0".equals(tag)) {
                    return new MainDialogDevicePassBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for main_dialog_device_pass is invalid. Received: " + tag);
            }
            case 26: {
                if ("layout/main_frag_verify_code_0".equals(tag)) {
                    return new MainFragVerifyCodeBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for main_frag_verify_code is invalid. Received: " + tag);
            }
            case 27: {
                if ("layout/master_act_0".equals(tag)) {
                    return new MasterActBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act is invalid. Received: " + tag);
            }
            case 28: {
                if ("layout/master_act_about_ver_0".equals(tag)) {
                    return new MasterActAboutVerBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_about_ver is invalid. Received: " + tag);
            }
            case 29: {
                if ("layout/master_act_detection_guide_0".equals(tag)) {
                    return new MasterActDetectionGuideBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_detection_guide is invalid. Received: " + tag);
            }
            case 30: {
                if ("layout/master_act_device_name_0".equals(tag)) {
                    return new MasterActDeviceNameBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_device_name is invalid. Received: " + tag);
            }
            case 32: {
                if ("layout/master_act_equipment_info_0".equals(tag)) {
                    return new MasterActEquipmentInfoBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_equipment_info is invalid. Received: " + tag);
            }
            case 35: {
                if ("layout/master_act_event_view_0".equals(tag)) {
                    return new MasterActEventViewBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_event_view is invalid. Received: " + tag);
            }
            case 36: {
                if ("layout/master_act_guide_set_0".equals(tag)) {
                    return new MasterActGuideSetBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_guide_set is invalid. Received: " + tag);
            }
            case 37: {
                if ("layout/master_act_my_setting_0".equals(tag)) {
                    return new MasterActMySettingBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_my_setting is invalid. Received: " + tag);
            }
            case 38: {
                if ("layout/master_act_pay_res_0".equals(tag)) {
                    return new MasterActPayResBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_pay_res is invalid. Received: " + tag);
            }
            case 39: {
                if ("layout/master_act_push_0".equals(tag)) {
                    return new MasterActPushBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_push is invalid. Received: " + tag);
            }
            case 40: {
                if ("layout/master_act_share_permission_0".equals(tag)) {
                    return new MasterActSharePermissionBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_share_permission is invalid. Received: " + tag);
            }
            case 43: {
                if ("layout/master_act_unregister_0".equals(tag)) {
                    return new MasterActUnregisterBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_unregister is invalid. Received: " + tag);
            }
            case 44: {
                if ("layout/master_act_user_pass_0".equals(tag)) {
                    return new MasterActUserPassBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_act_user_pass is invalid. Received: " + tag);
            }
            case 49: {
                if ("layout/master_dialog_date_0".equals(tag)) {
                    return new MasterDialogDateBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_dialog_date is invalid. Received: " + tag);
            }
        }
        // Reached only for an index in this group's range that has no case label, for example 3 or
        // 50; the caller then returns this null as its own result.
        return null;
    }

    /**
     * Handles local indexes 51 through 100, with the same tag check as createBindingFirstGroup.
     * Each case either returns a new binding or throws IllegalArgumentException naming the layout
     * and the tag received.
     */
    private final ViewDataBinding createBindingSecondGroup(DataBindingComponent component, View view,
            int layoutId, Object tag) {
        // Example: R.layout.master_frag_event maps to 70, and (70 - 1) / 50 = 1, so it is
        // dispatched here. Case 70 builds MasterFragEventBindingImpl when the tag is
        // "layout/master_frag_event_0".
        switch (layoutId) {
            // Index 58 lies between 51 and 100, so it belongs in this method; moving a case into
            // the other group without changing its index would make it unreachable.
            case 58: {
                if ("layout/master_dialog_kefu_device_info_0".equals(tag)) {
                    return new MasterDialogKefuDeviceInfoBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_dialog_kefu_device_info is invalid. Received: " + tag);
            }
            case 53: {
                if ("layout/master_dialog_device_up_0".equals(tag)) {
                    return new MasterDialogDeviceUpBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_dialog_device_up is invalid. Received: " + tag);
            }
            case 51: {
                if ("layout/master_dialog_device_help_0".equals(tag)) {
                    return new MasterDialogDeviceHelpBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_dialog_device_help is invalid. Received: " + tag);
            }
            case 64: {
                if ("layout/master_dialog_sd_0".equals(tag)) {
                    return new MasterDialogSdBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_dialog_sd is invalid. Received: " + tag);
            }
            case 56: {
                if ("layout/master_dialog_event_of_equipment_0".equals(tag)) {
                    return new MasterDialogEventOfEquipmentBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_dialog_event_of_equipment is invalid. Received: " + tag);
            }
            case 70: {
                if ("layout/master_frag_event_0".equals(tag)) {
                    return new MasterFragEventBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_frag_event is invalid. Received: " + tag);
            }
            case 71: {
                if ("layout/master_frag_event_type_0".equals(tag)) {
                    return new MasterFragEventTypeBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_frag_event_type is invalid. Received: " + tag);
            }
            case 61: {
                if ("layout/master_dialog_push_disturb_0".equals(tag)) {
                    return new MasterDialogPushDisturbBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_dialog_push_disturb is invalid. Received: " + tag);
            }
            case 68: {
                if ("layout/master_frag_equipment_0".equals(tag)) {
                    return new MasterFragEquipmentBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_frag_equipment is invalid. Received: " + tag);
            }
            case 69: {
                if ("layout/master_frag_equipment_part_0".equals(tag)) {
                    return new MasterFragEquipmentPartBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_frag_equipment_part is invalid. Received: " + tag);
            }
            case 72: {
                if ("layout/master_frag_my_0".equals(tag)) {
                    return new MasterFragMyBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_frag_my is invalid. Received: " + tag);
            }
            case 73: {
                if ("layout/master_frag_pass_user_0".equals(tag)) {
                    return new MasterFragPassUserBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_frag_pass_user is invalid. Received: " + tag);
            }
            case 74: {
                if ("layout/master_frag_unregister_0".equals(tag)) {
                    return new MasterFragUnregisterBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_frag_unregister is invalid. Received: " + tag);
            }
            case 77: {
                if ("layout/master_recycle_equipment_0".equals(tag)) {
                    return new MasterRecycleEquipmentBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_recycle_equipment is invalid. Received: " + tag);
            }
            case 80: {
                if ("layout/master_recycle_my_0".equals(tag)) {
                    return new MasterRecycleMyBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for master_recycle_my is invalid. Received: " + tag);
            }
        }
        // Returned for indexes in 51 to 100 that have no case here, such as 52 or 100.
        return null;
    }

    /**
     * Returns a new list on each call containing three other mappers: the library's base adapters
     * mapper and the mappers of the libp.camera.com and libp.camera.ui modules. The data binding
     * library uses them to handle layouts and binding ids that this class does not know.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The initial capacity of 3 matches the three add calls below; adding another dependency
        // only lets the list grow and changes nothing else.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new libp.camera.com.DataBinderMapperImpl());
        result.add(new libp.camera.ui.DataBinderMapperImpl());
        return result;
    }

    /**
     * Turns a binding variable id into its name using InnerBrLookup. For example, id 3 gives
     * "viewModel". An id that is not in the table returns null, because SparseArray.get returns
     * null for missing keys.
     */
    @Override
    public String convertBrIdToString(int localizedId) {
        String localizedName = InnerBrLookup.brNames.get(localizedId);
        return localizedName;
    }

    /**
     * Creates the binding for a single root view. The result is null when the layout is not listed
     * in layoutIndexes or has no case in its group. It throws RuntimeException when the view has
     * no tag, and IllegalArgumentException when the tag names a different layout.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, and no layout is stored under index 0,
        // so 0 reliably means "not a layout of this module".
        int localizedLayoutId = layoutIndexes.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read only after the layout is known to belong here, so a view from
            // another module's layout is not required to carry a tag for this mapper to return
            // null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Integer division splits the indexes into blocks of 50 after shifting them to start
            // at zero. Index 1 gives (1 - 1) / 50 = 0 and index 50 gives 49 / 50 = 0, so both use
            // the first group. Index 51 gives 50 / 50 = 1, the second group. An index above 100
            // would produce 2, match neither case, and end in the null below.
            switch((localizedLayoutId - 1) / 50) {
                case 0: {
                    return createBindingFirstGroup(component, view, localizedLayoutId, tag);
                }
                case 1: {
                    return createBindingSecondGroup(component, view, localizedLayoutId, tag);
                }
            }
        }
        // Also the result when no group case matched, so callers get null rather than an exception
        // for layouts outside both groups.
        return null;
    }

    /**
     * The reverse lookup: given a tag string such as "layout/master_act_0", returns
     * R.layout.master_act. A null tag or an unknown tag returns 0.
     */
    @Override
    public int getLayoutId(String tag) {
        // Guarded separately so that a null tag never reaches the HashMap lookup and gives the
        // same 0 result as an unknown tag.
        if (tag == null) {
            return 0;
        }
        // Reading InnerLayoutIdLookup.layoutIdByTag here first loads the nested class and runs its
        // static initializer, so the map is filled only when a tag lookup is first needed.
        Integer tmpVal = InnerLayoutIdLookup.layoutIdByTag.get(tag);
        // The Integer is unboxed only after the null check; unboxing a missing entry directly
        // would throw NullPointerException.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * The variant for several root views. It returns null for a null or empty array and for
     * unknown layouts. It throws RuntimeException when the layout is known here and views[0] has
     * no tag, and it returns null otherwise too.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // This check comes before views[0] is read, so an empty array returns null instead of
        // throwing ArrayIndexOutOfBoundsException.
        if(views == null || views.length == 0) {
            return null;
        }
        // Uses the same 0-means-absent rule as the single-view method, since layoutIndexes holds
        // only non-zero indexes.
        int localizedLayoutId = layoutIndexes.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is inspected; the tags of the remaining views in the array
            // are not read.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // The same null is returned whether or not the layout was recognised, as long as the first
        // view had a tag.
        return null;
    }

    /**
     * Holding the name table in a nested class means convertBrIdToString is the only code that
     * triggers its static initializer.
     */
    private static class InnerBrLookup {
        /**
         * Keyed by binding variable id; ids 0 to 3 are present, and any other id has no name.
         */
        static final SparseArray<String> brNames = new SparseArray<String>(4);

        static {
            // Id 0 is stored under "_all", and ids 1 to 3 under the variable names "item",
            // "listener" and "viewModel" that the layouts in this module use.
            brNames.put(0, "_all");
            brNames.put(1, "item");
            brNames.put(2, "listener");
            brNames.put(3, "viewModel");
        }
    }

    /**
     * Holds the tag-to-layout map apart from the outer class, so it is built only when getLayoutId
     * first looks up a non-null tag.
     */
    private static class InnerLayoutIdLookup {
        /**
         * Each key has the form "layout/<name>_0", which is the exact string the switch cases test
         * against the view's tag. A key and the case literal for the same layout must stay
         * identical, or getLayoutId and getDataBinder will disagree about that layout.
         */
        static final HashMap<String, Integer> layoutIdByTag = new HashMap<String, Integer>(87);

        static {
            // Each entry here pairs with an entry in layoutIndexes for the same R.layout id. A
            // layout listed here but not there would have getLayoutId return its id while
            // getDataBinder returns null for it.
            layoutIdByTag.put("layout/activity_cloud_storage_video_0", R.layout.activity_cloud_storage_video);
            layoutIdByTag.put("layout/dialog_cloud_event_filter_0", R.layout.dialog_cloud_event_filter);
            layoutIdByTag.put("layout/item_cloud_date_0", R.layout.item_cloud_date);
            layoutIdByTag.put("layout/item_cloud_event_option_0", R.layout.item_cloud_event_option);
            layoutIdByTag.put("layout/master_dialog_cloud_date_0", R.layout.master_dialog_cloud_date);
            layoutIdByTag.put("layout/main_act_device_pass_0", R.layout.main_act_device_pass);
            layoutIdByTag.put("layout/main_frag_device_pass_0", R.layout.main_frag_device_pass);
            layoutIdByTag.put("layout/main_frag_device_pass_clear_0", R.layout.main_frag_device_pass_clear);
            layoutIdByTag.put("layout/main_frag_device_pass_input_0", R.layout.main_frag_device_pass_input);
            layoutIdByTag.put("layout/main_dialog_device_pass_0", R.layout.main_dialog_device_pass);
            layoutIdByTag.put("layout/main_frag_verify_code_0", R.layout.main_frag_verify_code);
            layoutIdByTag.put("layout/master_act_0", R.layout.master_act);
            layoutIdByTag.put("layout/master_act_about_ver_0", R.layout.master_act_about_ver);
            layoutIdByTag.put("layout/master_act_detection_guide_0", R.layout.master_act_detection_guide);
            layoutIdByTag.put("layout/master_act_device_name_0", R.layout.master_act_device_name);
            layoutIdByTag.put("layout/master_act_equipment_info_0", R.layout.master_act_equipment_info);
            layoutIdByTag.put("layout/master_act_event_view_0", R.layout.master_act_event_view);
            layoutIdByTag.put("layout/master_act_guide_set_0", R.layout.master_act_guide_set);
            layoutIdByTag.put("layout/master_act_my_setting_0", R.layout.master_act_my_setting);
            layoutIdByTag.put("layout/master_act_pay_res_0", R.layout.master_act_pay_res);
            layoutIdByTag.put("layout/master_act_push_0", R.layout.master_act_push);
            layoutIdByTag.put("layout/master_act_share_permission_0", R.layout.master_act_share_permission);
            layoutIdByTag.put("layout/master_act_unregister_0", R.layout.master_act_unregister);
            layoutIdByTag.put("layout/master_act_user_pass_0", R.layout.master_act_user_pass);
            layoutIdByTag.put("layout/master_dialog_kefu_device_info_0", R.layout.master_dialog_kefu_device_info);
            layoutIdByTag.put("layout/master_dialog_device_up_0", R.layout.master_dialog_device_up);
            layoutIdByTag.put("layout/master_dialog_device_help_0", R.layout.master_dialog_device_help);
            layoutIdByTag.put("layout/master_dialog_sd_0", R.layout.master_dialog_sd);
            layoutIdByTag.put("layout/master_dialog_date_0", R.layout.master_dialog_date);
            layoutIdByTag.put("layout/master_dialog_event_of_equipment_0", R.layout.master_dialog_event_of_equipment);
            layoutIdByTag.put("layout/master_frag_event_0", R.layout.master_frag_event);
            layoutIdByTag.put("layout/master_frag_event_type_0", R.layout.master_frag_event_type);
            layoutIdByTag.put("layout/master_dialog_push_disturb_0", R.layout.master_dialog_push_disturb);
            layoutIdByTag.put("layout/master_frag_equipment_0", R.layout.master_frag_equipment);
            layoutIdByTag.put("layout/master_frag_equipment_part_0", R.layout.master_frag_equipment_part);
            layoutIdByTag.put("layout/master_frag_my_0", R.layout.master_frag_my);
            layoutIdByTag.put("layout/master_frag_pass_user_0", R.layout.master_frag_pass_user);
            layoutIdByTag.put("layout/master_frag_unregister_0", R.layout.master_frag_unregister);
            layoutIdByTag.put("layout/master_recycle_equipment_0", R.layout.master_recycle_equipment);
            layoutIdByTag.put("layout/master_recycle_my_0", R.layout.master_recycle_my);
        }
    }
}
