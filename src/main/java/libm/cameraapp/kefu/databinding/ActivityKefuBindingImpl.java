/*
 * Builds the chat screen's binding. mapBindings fills seven slots from the root's tree using the
 * id table, and the private constructor casts slots 1 to 6 to the parent's typed fields, two of
 * them Hyphenate helpdesk widgets. Slot 0 keeps the root LinearLayout. With no variables bound,
 * the dirty flag only tracks whether the first pass queued by the constructor has run.
 */
package libm.cameraapp.kefu.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import libm.cameraapp.kefu.R;

public class ActivityKefuBindingImpl extends ActivityKefuBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // The slot numbers here and the casts in the private constructor must agree index by index.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.title_text, 2);
    sViewsWithIds.put(R.id.clear_button, 3);
    sViewsWithIds.put(R.id.wait_count_text, 4);
    sViewsWithIds.put(R.id.message_list, 5);
    sViewsWithIds.put(R.id.input_menu, 6);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityKefuBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 7 slots: the root plus six views with ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ActivityKefuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0,
        (androidx.appcompat.widget.Toolbar) bindings[1],
        (android.widget.TextView) bindings[2],
        (android.widget.TextView) bindings[3],
        (android.widget.TextView) bindings[4],
        (com.hyphenate.helpdesk.easeui.widget.MessageList) bindings[5],
        (com.hyphenate.helpdesk.easeui.widget.EaseChatInputMenu) bindings[6]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Replaces the all-ones start value with 1 and requests a rebind; executeBindings later sets
    // it to 0, which hasPendingBindings reports as nothing pending.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
