/*
 * Section list adapter for picking the equipment that events are filtered by. Header rows show a
 * role title coloured by position, and ordinary rows show a device name with a selected or
 * unselected tick. Selection lives in each EventSection's isSelected flag, which this adapter only
 * reads.
 */
package libm.cameraapp.main.ui.adapter;

import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import libm.cameraapp.main.R;
import libm.cameraapp.main.data.EventSection;

import libp.camera.data.data.UserDevice;

public class EventOfEquipmentAdapter extends BaseSectionQuickAdapter<EventSection, BaseViewHolder> {
    /**
     * Header rows use the _head layout and item rows the other one; the raw List is expected to
     * hold EventSection objects.
     */
    public EventOfEquipmentAdapter(List data) {
        super(R.layout.master_recycle_event_equipment_head, R.layout.master_recycle_event_equipment, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EventSection item) {
        helper.setImageResource(R.id.iv_event_qeuipment_switch, item.isSelected ? R.drawable.vector_item_select : R.drawable.vector_item_select_normal);
        UserDevice userDevice = item.dataBean;
        TextView textView = helper.getView(R.id.tv_event_qeuipment_switch);
        // A null dataBean marks the catch-all entry, which shows the localized all_equipment label
        // instead of a device name.
        textView.setText(userDevice == null ? Utils.getApp().getString(R.string.all_equipment) : userDevice.device.getDevName());
    }

    @Override
    protected void convertHeader(BaseViewHolder helper, EventSection item) {
        TextView textView = helper.getView(R.id.tv_event_qeuipment_switch_head);
        textView.setText(item.role);
        // The colour follows the header's adapter position, not its section: position 0 gives
        // color6C84FA, position 1 gives e84f88, and any other position gives fd9726.
        switch (helper.getBindingAdapterPosition()) {
            case 0:
                textView.setTextColor(ResourcesCompat.getColor(textView.getResources(), R.color.color6C84FA, null));
                break;
            case 1:
                textView.setTextColor(ResourcesCompat.getColor(textView.getResources(), R.color.e84f88, null));
                break;
            default:
                textView.setTextColor(ResourcesCompat.getColor(textView.getResources(), R.color.fd9726, null));
                break;
        }
    }
}
