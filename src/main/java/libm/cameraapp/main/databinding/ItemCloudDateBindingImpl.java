/*
 * Binds one day cell. An item supplies the day text and its selected, clickable and has-data
 * states, and a listener receives taps. Each setter records in dirtyFlags which input changed and
 * schedules a rebind. executeBindings then derives the background circle, text color and dot
 * visibility from the item and applies them to the views. The listener is read only when a tap
 * arrives, so changing only the listener updates no view.
 */
package libm.cameraapp.main.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import libm.cameraapp.main.BR;
import libm.cameraapp.main.R;
import libm.cameraapp.main.device.dialog.CloudDateAdapter;
import libm.cameraapp.main.device.dialog.CloudDateItem;
import libm.cameraapp.main.generated.callback.OnClickListener;

public class ItemCloudDateBindingImpl extends ItemCloudDateBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * The single callback object, created in the constructor with id 1; it routes taps back to
     * onClick.
     */
    @Nullable
    private final View.OnClickListener clickListener;
    // bit 0x1: item, bit 0x2: listener, bit 0x4: invalidateAll
    private long dirtyFlags = -1L;

    static {
        includedLayouts = null;
        // There is no id map, so mapBindings finds all four views by their tags.
        viewIdMap = null;
    }

    public ItemCloudDateBindingImpl(@NonNull DataBindingComponent bindingComponent,
                                    @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    private ItemCloudDateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is the background image, slot 2 the day text, slot 3 the dot view and slot 0 the
        // root.
        super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2],
                (View) bindings[3]);
        this.ivDayBg.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvDay.setTag(null);
        this.vDot.setTag(null);
        setRootTag(root);
        clickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.ITEM == variableId) {
            setItem((CloudDateItem) variable);
        } else if (BR.LISTENER == variableId) {
            setListener((CloudDateAdapter.OnDateClickListener) variable);
        } else {
            // Ids other than ITEM and LISTENER are reported as not set.
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable CloudDateItem Item) {
        this.mItem = Item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // notifyPropertyChanged informs observers of this binding, and requestRebind schedules
        // executeBindings.
        notifyPropertyChanged(BR.ITEM);
        super.requestRebind();
    }

    @Override
    public void setListener(@Nullable CloudDateAdapter.OnDateClickListener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.LISTENER);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and resetting under the lock means a setter that runs during the rebind
            // marks a fresh pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CloudDateItem item = this.mItem;
        // Only an item change or invalidateAll (bit 1 or bit 4) re-derives the view state; a
        // change to the listener alone skips it.
        long itemDirty = dirtyFlags & 5L;
        Drawable circleBackground = null;
        int dotVisibility = View.VISIBLE;
        boolean isHasData;
        boolean itemIsSelected;
        boolean itemIsClickable;
        String itemDay;
        if (itemDirty != 0L) {
            if (item != null) {
                isHasData = item.getHasData();
                itemIsClickable = item.isClickable();
                itemDay = item.getDay();
                itemIsSelected = item.isSelected();
            } else {
                itemDay = null;
                isHasData = false;
                itemIsClickable = false;
                itemIsSelected = false;
            }
            if (itemDirty != 0L) {
                if (isHasData) {
                    // The high bits set here and below record which branch each state took, and
                    // later steps test them. 0x4000 means the item has data. For selection, 1040
                    // sets 0x400 and 520 sets bit 8.
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 8L) != 0L) {
                dirtyFlags |= itemIsClickable ? 64L : 32L;
            }
            if ((dirtyFlags & 5L) != 0L) {
                dirtyFlags |= itemIsSelected ? 1040L : 520L;
            }
        } else {
            itemDay = null;
            itemIsClickable = false;
            isHasData = false;
            itemIsSelected = false;
        }
        boolean showDot;
        if ((0x4000L & dirtyFlags) != 0L) {
            showDot = !itemIsSelected;
        } else {
            showDot = false;
        }
        int showGreenCircle;
        // The green circle needs the selected branch (0x400) and a day number above 0.
        if ((0x400L & dirtyFlags) != 0L && (item != null ? item.getDayInt() : 0) > 0) {
            showGreenCircle = 1;
        } else {
            showGreenCircle = 0;
        }
        // Only the not-selected branch sets bit 8, so an unselected cell gets dark or grey text
        // depending on whether it is clickable. A selected cell starts at 0 here and is set to
        // white below.
        int textColor = (8L & dirtyFlags) != 0L
                ? ViewDataBinding.getColorFromResource(tvDay, itemIsClickable ? R.color.color333333 : R.color.color9D)
                : 0;
        long itemDirtyForStyle = dirtyFlags & 5L;
        if (itemDirtyForStyle != 0L) {
            if (itemIsSelected) {
                textColor = ViewDataBinding.getColorFromResource(tvDay, R.color.white);
            }
            if (!itemIsSelected) {
                showGreenCircle = 0;
            }
            if (!isHasData) {
                showDot = false;
            }
            if (itemDirtyForStyle != 0L) {
                dirtyFlags |= showGreenCircle != 0 ? 256L : 128L;
            }
            if ((dirtyFlags & 5L) != 0L) {
                dirtyFlags |= showDot ? 65536L : 32768L;
            }
            Context context;
            int circleRes;
            // Example: a selected, clickable item with data for day 15 gets a green circle, white
            // text and no dot. An unselected, clickable item with data gets a transparent circle,
            // dark text and a visible dot.
            if (showGreenCircle != 0) {
                context = ivDayBg.getContext();
                circleRes = R.drawable.shape_circle_green;
            } else {
                context = ivDayBg.getContext();
                circleRes = R.drawable.shape_circle_transparent;
            }
            circleBackground = AppCompatResources.getDrawable(context, circleRes);
        } else {
            showDot = false;
            textColor = 0;
        }
        long itemDirtyForDot = dirtyFlags & 5L;
        if (itemDirtyForDot != 0L) {
            boolean dotVisible;
            if (showDot) {
                // A dot shows only for an unselected, clickable item that has data.
                dotVisible = itemIsClickable;
            } else {
                dotVisible = false;
            }
            if (itemDirtyForDot != 0L) {
                dirtyFlags |= dotVisible ? 4096L : 2048L;
            }
            if (!dotVisible) {
                dotVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 5L) != 0L) {
            ViewBindingAdapter.setBackground(this.ivDayBg, circleBackground);
            this.rootLayout.setFocusable(itemIsClickable);
            // The click listener is attached together with the clickable flag, so a day that is
            // not clickable gets no taps.
            ViewBindingAdapter.setOnClick(this.rootLayout, this.clickListener, itemIsClickable);
            TextViewBindingAdapter.setText(this.tvDay, itemDay);
            this.tvDay.setTextColor(textColor);
            this.vDot.setVisibility(dotVisibility);
        }
    }

    @Override
    public final void onClick(int callbackId, android.view.View callbackArg_0) {
        final CloudDateItem item = this.mItem;
        final CloudDateAdapter.OnDateClickListener listener = this.mListener;
        if (listener != null) {
            // There is only one callback, so callbackId is not checked. The item passed on may be
            // null, and the tap is dropped when no listener is set.
            listener.onDateClick(item);
        }
    }
}
