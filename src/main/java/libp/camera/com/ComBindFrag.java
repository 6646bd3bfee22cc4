/*
 * Gives pages one lifecycle: getLayoutId chooses the layout, initView does setup, and cleanup is
 * tied to the view rather than the fragment. A fragment kept on the back stack can therefore lose
 * and rebuild its view many times. Each onDestroyView ends the subscriptions and binding of that
 * view only.
 */
package libp.camera.com;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Fragment base: inflates the data binding layout of getLayoutId, hands the view to initView, and
 * drops the binding and every subscription in disposables when the view is destroyed.
 */
public class ComBindFrag<V extends ViewDataBinding> extends Fragment {

  /** Null before onCreateView and after onDestroyView. */
  public V binding;

  /**
   * Subscriptions owned by the current view. onDestroyView disposes and empties the list, so
   * anything added later belongs to the next view.
   */
  protected final ArrayList<Disposable> disposables = new ArrayList<>();

  public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Subclasses must override this. 0 names no layout resource, so inflating it cannot succeed.
    return 0;
  }

  public void initView(Bundle savedInstanceState) {
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned root to the container
    // itself.
    binding = DataBindingUtil.inflate(inflater, getLayoutId(inflater, container, savedInstanceState),
        container, false);
    // binding is assigned here, before onViewCreated, so initView can use it.
    return binding.getRoot();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(savedInstanceState);
  }

  /** Opens a destination of the navigation graph that hosts this fragment. */
  public void navigate(int resId, @Nullable Bundle args, @Nullable NavOptions navOptions) {
    // findNavController throws IllegalStateException when there is no NavHostFragment above this
    // fragment.
    NavHostFragment.findNavController(this).navigate(resId, args, navOptions);
  }

  /** Pages slide in from the right and slide back out to the right, as activities do. */
  public NavOptions getNavOptions() {
    // Enter and pop-exit slide in and out from the right, while the page underneath stays still.
    return new NavOptions.Builder()
        .setEnterAnim(R.anim.anim_slide_right_in)
        .setExitAnim(R.anim.anim_slide_no_move)
        .setPopEnterAnim(R.anim.anim_slide_no_move)
        .setPopExitAnim(R.anim.anim_slide_right_out)
        .build();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    for (Disposable disposable : disposables) {
      if (disposable != null && !disposable.isDisposed()) {
        disposable.dispose();
      }
    }
    // Emptied so a recreated view starts with no entries.
    disposables.clear();
    if (binding != null) {
      // unbind releases the binding's listeners, and nulling the field stops the fragment from
      // keeping the destroyed view tree reachable.
      binding.unbind();
      binding = null;
    }
  }
}
