/*
 * Fills each row of the My menu from a DataMyItem through view lookups on the holder, using the
 * master_recycle_my layout.
 */
package libm.cameraapp.main.my.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import libm.cameraapp.main.R;
import libm.cameraapp.main.data.DataMyItem;

import libp.camera.com.ComAdp;

/**
 * 我的页面菜单
 */
public class MyAdapter extends ComAdp<DataMyItem, BaseViewHolder> {

    public MyAdapter(List<DataMyItem> data) {
        super(R.layout.master_recycle_my, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataMyItem item) {
        ((ImageView) helper.getView(R.id.iv_rv_my_icon)).setImageResource(item.icon);
        helper.setText(R.id.tv_rv_my_text, item.text);
        // GONE rather than INVISIBLE, so a hidden arrow or badge takes no room in the row.
        helper.getView(R.id.tv_rv_my_next).setVisibility(item.isShowNext ? View.VISIBLE : View.GONE);
        helper.getView(R.id.iv_rv_my_point).setVisibility(item.isShowMsgPoint ? View.VISIBLE : View.GONE);
    }
}
