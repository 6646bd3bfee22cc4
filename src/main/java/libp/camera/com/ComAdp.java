/*
 * Base list adapter over BaseQuickAdapter that binds nothing itself and can show a shared
 * empty-state view with a caller-supplied message and icon.
 */
package libp.camera.com;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ComAdp<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

  public ComAdp(int layoutResId, @Nullable List<T> data) {
    super(layoutResId, data);
  }

  /**
   * This is left empty, so rows show their layout as inflated unless a subclass overrides it to
   * bind item data.
   */
  @Override
  protected void convert(V helper, T item) {

  }

  /**
   * Inflates the shared empty-state layout with the application context and no parent, then sets
   * it as the adapter's empty view.
   */
  public void showNoData(String info, int iconId){
    // With a null parent, the root's layout attributes from the XML are not applied at inflate
    // time.
    View contactsEmptyView =
        LayoutInflater.from(Utils.getApp()).inflate(R.layout.com_layout_no_data, null);
    AppCompatImageView ivNoData = contactsEmptyView.findViewById(R.id.iv_layout_no_data);
    ivNoData.setImageResource(iconId);
    TextView tvNoData = contactsEmptyView.findViewById(R.id.tv_layout_no_data);
    tvNoData.setText(info);
    this.setEmptyView(contactsEmptyView);
  }
}
