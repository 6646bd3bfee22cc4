/*
 * Shows a full-width settings dialog anchored to the bottom, with a horizontal menu list and a
 * ViewPager kept in step. Tapping a menu item moves the pager; each page selection marks the
 * matching menu item, refreshes the list and scrolls it to that item. Both adapters are built from
 * the same menuItems list of AllSettingMenu entries. After layout, the menu height is set to the
 * tallest measured item, and any page requested through setPendingPage is applied once.
 */
package libm.cameraapp.main.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogAllSettingBinding;
import libm.cameraapp.main.ui.allsetting.adapter.AllSettingMenuAdapter;
import libm.cameraapp.main.ui.allsetting.adapter.AllSettingPagerAdapter;
import libm.cameraapp.main.ui.allsetting.data.AllSettingMenu;
import libm.cameraapp.main.ui.allsetting.snaphelper.GravitySnapHelper;

import libp.camera.com.ComDialogFragment;

public class DialogAllSetting extends ComDialogFragment {
    private AllSettingPagerAdapter pagerAdapter;
    private AllSettingMenuAdapter menuAdapter;
    private MasterDialogAllSettingBinding binding;
    /**
     * Raw list holding AllSettingMenu entries; pager pages and menu rows share its indexes. It is
     * null after the no-argument constructor, which makes onCreateView dismiss.
     */
    private ArrayList menuItems;
    private int dialogHeight;
    /**
     * -1 means no page was requested; any other value is applied once, after the pager is laid
     * out, and then reset.
     */
    private int pendingPage = -1;
    /**
     * Last height applied to the menu list, kept so updateMenuHeight skips relayout when the
     * measurement is unchanged.
     */
    private int menuHeight = 0;
    private GravitySnapHelper snapHelper;

    @SuppressLint("ValidFragment")
    public DialogAllSetting(int dialogHeight, ArrayList menuItems, boolean isWait) {
        super(isWait);
        this.dialogHeight = dialogHeight;
        this.menuItems = menuItems;
    }

    public DialogAllSetting() {
        super(true);
    }

    private void onMenuItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // The menu position is used directly as the page index, which relies on both adapters
        // following the same menuItems order.
        binding.vpSetting.setCurrentItem(position,true);
    }

    @Override
    public void dismiss() {
        // Allowing state loss lets dismiss be called after the host's state has been saved without
        // throwing.
        super.dismissAllowingStateLoss();
    }

    public void setPendingPage(int pendingPage) {
        this.pendingPage = pendingPage;
    }

    private void applyPendingPage() {
        if (this.binding == null) {
            return;
        }
        // Runs from a posted task, so the pager already has its adapter; setPendingPage must be
        // called before onCreateView for this task to be posted.
        this.binding.vpSetting.setCurrentItem(this.pendingPage);
        this.pendingPage = -1;
    }

    private void updateMenuHeight() {
        // Measuring needs an item width from the adapter; until that width is positive the method
        // returns without changing the height.
        if (binding == null || menuAdapter == null || menuItems == null || menuItems.isEmpty()) {
            return;
        }
        int itemWidth = menuAdapter.getItemWidth();
        if (itemWidth <= 0) {
            return;
        }
        int maxHeight = 0;
        LayoutInflater inflater = LayoutInflater.from(binding.rvSettingMenu.getContext());
        for (Object itemObj : menuItems) {
            AllSettingMenu item = (AllSettingMenu) itemObj;
            // Each item is inflated with the list as parent only to get layout params and is never
            // attached.
            View itemView = inflater.inflate(R.layout.master_recycle_all_setting_menu, binding.rvSettingMenu, false);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp != null) {
                lp.width = itemWidth;
                itemView.setLayoutParams(lp);
            }
            TextView title = itemView.findViewById(R.id.tv_setting_menu_item_title);
            if (title != null) {
                title.setText(item.title);
                // Fake bold is applied while measuring, so the measured height reflects bold text.
                title.getPaint().setFakeBoldText(true);
            }
            // The width is fixed to the item width and the height is unconstrained, so a title
            // that wraps yields a taller item.
            itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            // Example: items measuring 96, 120 and 108 pixels give a menu height of 120.
            maxHeight = Math.max(maxHeight, itemView.getMeasuredHeight());
        }
        if (maxHeight <= 0 || maxHeight == menuHeight) {
            return;
        }
        menuHeight = maxHeight;
        ViewGroup.LayoutParams rvParams = binding.rvSettingMenu.getLayoutParams();
        if (rvParams != null) {
            rvParams.height = menuHeight;
            binding.rvSettingMenu.setLayoutParams(rvParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.TranslateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_all_setting, container, false);
        binding = DataBindingUtil.bind(view);
        if (binding == null || menuItems == null) {
            if (this.isAdded()) {
                dismiss();
            }
        } else {
            // The adapter and snap helper are created only once; if the view is created again on
            // the same instance, the adapter is reused and the new RecyclerView is not given the
            // snap helper.
            if (menuAdapter == null) {
                snapHelper = new GravitySnapHelper(Gravity.START);
                snapHelper.attachToRecyclerView(binding.rvSettingMenu);
                menuAdapter = new AllSettingMenuAdapter(menuItems);
                menuAdapter.setOnItemClickListener(this::onMenuItemClick);
            }
            binding.rvSettingMenu.setLayoutManager(new LinearLayoutManager(Utils.getApp().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            binding.rvSettingMenu.setAdapter(menuAdapter);
            // Posted to run after the current layout pass.
            binding.rvSettingMenu.post(this::updateMenuHeight);

            pagerAdapter = new AllSettingPagerAdapter(getChildFragmentManager(), menuItems);
            // 预加载全部页面
            binding.vpSetting.setOffscreenPageLimit(menuItems.size());

            // 添加事件监听
            binding.vpSetting.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // 菜单列表 修改 选中item
                    for (Object value : menuItems) {
                        AllSettingMenu item = (AllSettingMenu) value;
                        // Every item is cleared first, so afterwards only the item for the
                        // selected page is marked.
                        item.selected = false;
                    }
                    AllSettingMenu curItem = (AllSettingMenu) menuItems.get(position);
                    curItem.selected = true;
                    // Every row is refreshed, since the index of the previously selected row is
                    // not tracked.
                    menuAdapter.notifyItemRangeChanged(0, menuAdapter.getData().size());
                    // 切换到 选择的tab
                    binding.rvSettingMenu.smoothScrollToPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            binding.vpSetting.setAdapter(pagerAdapter);
            // 设置默认选中页面
            if (pendingPage != -1) {
                binding.vpSetting.post(this::applyPendingPage);
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A height of 0 means none was given, so the fallback is 60% of ScreenUtils.getScreenHeight(). For
        // example, 2000 gives 1200.
        if (dialogHeight == 0) {
            // The result is written back to the field, so later onStart calls reuse it.
            dialogHeight = (int) (ScreenUtils.getScreenHeight() * 0.6);
        }

        // 取消背景变暗
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of zero leaves the content behind the dialog at full brightness; these
        // params are applied after setLayout.
        params.dimAmount = 0.0f;

        WindowMetrics metrics = WindowMetricsCalculator.getOrCreate().
                computeCurrentWindowMetrics(getActivity());
        Rect bounds = metrics.getBounds();
        // The width comes from the host activity's current window bounds, so the dialog spans that
        // window rather than the physical display.
        int screenWidth = bounds.width();

        dialog.getWindow().setLayout(screenWidth, dialogHeight);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(params);
    }
}
