/*
 * Gives typed access to the views of the cloud storage video layout: a ViewRecycler, a toolbar, a
 * count text and a mask view, none of them null once bound. The static inflate methods create the
 * layout and its binding in one step. bind wraps a view that was already inflated from this
 * layout.
 */
package libm.cameraapp.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.main.R;

/** Binding of res/layout/activity_cloud_storage_video.xml, in the form the data binding compiler generates. */
public abstract class ActivityCloudStorageVideoBinding extends ViewDataBinding {
  @NonNull
  public final libp.camera.ui.ViewRecycler rvEventView;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView tvBarEventViewCount;

  @NonNull
  public final android.view.View vRvEventTopMask;

  /**
   * Takes views that the concrete subclass has already looked up; _localFieldCount is handed
   * straight to ViewDataBinding.
   */
  protected ActivityCloudStorageVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      libp.camera.ui.ViewRecycler rvEventView, androidx.appcompat.widget.Toolbar toolbar, android.widget.TextView tvBarEventViewCount, android.view.View vRvEventTopMask) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvEventView = rvEventView;
    this.toolbar = toolbar;
    this.tvBarEventViewCount = tvBarEventViewCount;
    this.vRvEventTopMask = vRvEventTopMask;
  }

  @NonNull
  public static ActivityCloudStorageVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, a given root only supplies layout params, and the caller adds the
    // view.
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_cloud_storage_video, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityCloudStorageVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no root the view gets no parent layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  public static ActivityCloudStorageVideoBinding bind(@NonNull View view) {
    // The view must be the root of activity_cloud_storage_video for a binding of this type to come
    // back.
    return ((ActivityCloudStorageVideoBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_cloud_storage_video));
  }
}
