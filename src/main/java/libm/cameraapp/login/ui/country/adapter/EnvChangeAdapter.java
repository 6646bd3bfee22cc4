/*
 * Binds each EnvDataBean of the list to a register_item_env row, putting its url in the text and
 * showing the check mark when its b flag is true.
 */
package libm.cameraapp.login.ui.country.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import lib.camera.register.R;

import libm.cameraapp.login.bean.EnvDataBean;

/**
 * Rows of the server environment list: the address, and a mark on the selected one.
 */
public class EnvChangeAdapter extends BaseQuickAdapter<EnvDataBean, BaseViewHolder> {

    public EnvChangeAdapter(Context context, List<EnvDataBean> data) {
        super(R.layout.register_item_env, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EnvDataBean item) {
        holder.setText(R.id.tv_env_url, item.url);
        holder.setVisible(R.id.iv_env_check, item.b);
    }
}
