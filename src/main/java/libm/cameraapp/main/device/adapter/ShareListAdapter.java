/*
 * Binds each UserDevice to a share-list row. The row shows the user's phone, or the email when the
 * phone is empty, then a remark line and a circular avatar loaded through Glide.
 */
package libm.cameraapp.main.device.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import libm.cameraapp.main.R;

import libp.camera.com.ComAdp;
import libp.camera.data.data.UserDevice;
import libp.camera.tool.glide.GlideApp;

public class ShareListAdapter extends ComAdp<UserDevice, BaseViewHolder> {

    public ShareListAdapter(List<UserDevice> data) {
        super(R.layout.master_recycle_share_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDevice item) {
        // The phone wins whenever it is non-empty. An empty phone falls back to the email even
        // when the email is empty too, so the row can show nothing.
        String string = TextUtils.isEmpty(item.user.getPhone()) ? item.user.getEmail() : item.user.getPhone();
        helper.setText(R.id.tv_share_user_account, string);
        // The remark text is set only when present; otherwise the row's remark is cleared.
        if (!TextUtils.isEmpty(item.remark)) {
            // A remark "Home" is shown as the localized remark label, then ":" and "Home", with no
            // space after the colon.
            helper.setText(R.id.tv_share_user_mark, Utils.getApp().getString(R.string.remark) + ":" + item.remark);
        } else {
            helper.setText(R.id.tv_share_user_mark, "");
        }

        // Glide is given the application context, so the load is not tied to the hosting screen's
        // lifecycle. If the URL fails to load, mip_bg_normal is shown in the same circle crop.
        ImageView iv_share_user_avatar = helper.getView(R.id.iv_share_user_avatar);
        // 加载网络图标
        GlideApp.with(Utils.getApp().getApplicationContext()).load(item.user.getAvatarUrl())
                .error(R.mipmap.mip_bg_normal).apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .transition(DrawableTransitionOptions.withCrossFade()).into(iv_share_user_avatar);
    }
}
