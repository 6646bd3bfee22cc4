/*
 * Binds the verify-code fragment layout to the typed fields of MasterFragUserVerifyCodeBinding.
 * The layout is a ConstraintLayout root holding a button, four text views and a ViewVerifyCode.
 * The public constructor asks mapBindings for seven slots keyed through sViewsWithIds, and the
 * private one casts them into fields. The dirty-flag methods only track whether a rebind is
 * pending, since nothing is bound from data.
 */
package libm.cameraapp.main.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.main.R;

public class MasterFragUserVerifyCodeBindingImpl extends MasterFragUserVerifyCodeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_update_pass_txt_1, 1);
        sViewsWithIds.put(R.id.tv_update_pass_txt_2, 2);
        sViewsWithIds.put(R.id.vf_update_pass, 3);
        sViewsWithIds.put(R.id.tv_update_pass_re, 4);
        sViewsWithIds.put(R.id.btn_update_pass, 5);
        sViewsWithIds.put(R.id.tv_update_pass_des, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    private long dirtyFlags = -1L;
    public MasterFragUserVerifyCodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    private MasterFragUserVerifyCodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Follows the superclass order: the slot 5 button, text views from slots 6, 4, 1 and 2,
        // then the slot 3 verify-code view.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (libp.camera.ui.verify.ViewVerifyCode) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tags the root with this binding so it can be looked up from the view.
        setRootTag(root);
        invalidateAll();
    }

}
