/*
 * Keeps monthYearText's text equal to the value of the view model's monthYearLabel LiveData. Three
 * dirty bits drive the work: setViewModel sets 0x2, a LiveData change sets 0x1 through
 * onFieldChange, and invalidateAll sets 0x4. executeBindings takes a snapshot of the bits, clears
 * them, and re-reads the label whenever any bit is set. mapBindings fills an 8-slot array; the
 * private constructor casts the slots into the superclass fields and clears the tags on the root
 * and on the label.
 */
package libm.cameraapp.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import libm.cameraapp.main.BR;
import libm.cameraapp.main.R;
import libm.cameraapp.main.device.dialog.CloudDateDialogViewModel;

/** Binding of res/layout/master_dialog_cloud_date.xml: the month label follows viewModel.monthYearLabel. */
public class MasterDialogCloudDateBindingImpl extends MasterDialogCloudDateBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // monthYearText has no entry because it is found through its own tag and takes slot 1.
        // That is why the listed ids start at 2, and the constructor casts must follow these
        // numbers.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.prev_month_button, 2);
        sViewsWithIds.put(R.id.next_month_button, 3);
        sViewsWithIds.put(R.id.close_button, 4);
        sViewsWithIds.put(R.id.date_recycler_view, 5);
        sViewsWithIds.put(R.id.loading_view, 6);
        sViewsWithIds.put(R.id.error_text, 7);
    }

    @NonNull
    private final ConstraintLayout mboundView0;
    // flag 0: viewModel.monthYearLabel, flag 1: viewModel, flag 2: invalidateAll
    private long mDirtyFlags = -1;

    public MasterDialogCloudDateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 8 slots: the root at 0, monthYearText at 1 and the six ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private MasterDialogCloudDateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves observer slot 0 for the monthYearLabel LiveData. The
        // slot indices are passed in the superclass's argument order, so errorText is slot 7 and
        // loadingView is slot 6.
        super(bindingComponent, root, 1, (ImageView) bindings[4], (RecyclerView) bindings[5], (TextView) bindings[7],
                (ProgressBar) bindings[6], (TextView) bindings[1], (ImageView) bindings[3], (ImageView) bindings[2]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the label's tag as well as the root's, because the label is the one view that was
        // found through its tag.
        this.monthYearText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the invalidate-all bit 0x4, which executeBindings' 0x7 mask treats like
            // any other change.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.VIEW_MODEL is handled. Any other id returns false and leaves the binding
        // unchanged.
        if (BR.VIEW_MODEL == variableId) {
            setViewModel((CloudDateDialogViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable CloudDateDialogViewModel ViewModel) {
        // The new view model may be null. executeBindings then unregisters the old LiveData and
        // sets the text to null.
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Uses OR so that bits already pending, such as 0x1 from a LiveData change, are kept
            // until the next rebind.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.VIEW_MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the monthYearLabel LiveData registered in executeBindings; other ids
        // never trigger a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelMonthYearLabel((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelMonthYearLabel(MutableLiveData<String> ViewModelMonthYearLabel, int fieldId) {
        // Only the whole-object change id counts; any other fieldId returns false and no rebind is
        // asked for.
        if (fieldId == BR.ALL) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are taken and cleared under the lock, so a change that arrives during the
            // rebind sets fresh bits and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CloudDateDialogViewModel viewModel = mViewModel;
        MutableLiveData<String> viewModelMonthYearLabel = null;
        String viewModelMonthYearLabelGetValue = null;

        // 0x7 covers all three bits. For example, after setViewModel the flags are 0x2, and 0x2 &
        // 0x7 is 2, which is not 0, so the label is re-read.
        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                viewModelMonthYearLabel = viewModel.getMonthYearLabel();
            }
            // Moves observer slot 0 onto the current LiveData, or frees it when the LiveData is
            // null. LiveData reaches onFieldChange only after the binding has been given a
            // lifecycle owner.
            updateLiveDataRegistration(0, viewModelMonthYearLabel);
            if (viewModelMonthYearLabel != null) {
                viewModelMonthYearLabelGetValue = viewModelMonthYearLabel.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Receives null when the view model, its LiveData or the LiveData's value is null.
            TextViewBindingAdapter.setText(this.monthYearText, viewModelMonthYearLabelGetValue);
        }
    }
}
