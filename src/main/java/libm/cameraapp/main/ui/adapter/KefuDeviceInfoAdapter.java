/*
 * Binds a list of UserDevice entries to a single-text row layout for a pick list.
 */
package libm.cameraapp.main.ui.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

import libm.cameraapp.main.R;

import libp.camera.com.ComAdp;
import libp.camera.data.data.UserDevice;

/**
 * The user's devices to pick from before opening the customer-service chat, one name a row.
 */
public class KefuDeviceInfoAdapter extends ComAdp<UserDevice, BaseViewHolder> {

    public KefuDeviceInfoAdapter(ArrayList<UserDevice> data) {
        super(R.layout.master_recycle_kefu_device_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDevice item) {
        // Shows only the name of item.device; the row has no other fields, so no other UserDevice
        // data is displayed.
        helper.setText(R.id.tv_kefu_device_name, item.device.getDevName());
    }
}
