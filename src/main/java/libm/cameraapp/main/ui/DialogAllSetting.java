/*
 * Shows a full-width settings panel at the bottom of the screen, with a horizontal tab menu above
 * a pager of setting pages, and keeps the two in step. A menu click moves the pager. A page change
 * marks that tab selected in the items list, redraws the menu and scrolls the menu to the tab.
 * onStart sizes the window from the height given to the constructor.
 */
package libm.cameraapp.main.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogAllSettingBinding;
import libm.cameraapp.main.ui.allsetting.adapter.AllSettingMenuAdapter;
import libm.cameraapp.main.ui.allsetting.adapter.AllSettingPagerAdapter;
import libm.cameraapp.main.ui.allsetting.snaphelper.GravitySnapHelper;

import libp.camera.com.ComDialogFragment;

import settings.SettingTab;

public class DialogAllSetting extends ComDialogFragment {

    /**
     * Window height in pixels. A value of 0 is replaced once in onStart, and the result is kept
     * for later starts.
     */
    private int height;
    private ArrayList<SettingTab> items;
    private AllSettingMenuAdapter menuAdapter;
    private AllSettingPagerAdapter pagerAdapter;

    private GravitySnapHelper snapHelper;
    private MasterDialogAllSettingBinding binding;

    public DialogAllSetting(int height, ArrayList<SettingTab> items, boolean isPortrait) {
        super(isPortrait);
        this.height = height;
        this.items = items;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TranslateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_all_setting, container, false);
        binding = DataBindingUtil.bind(view);

        // The menu adapter and snap helper are created only when the view is first built and are
        // reused afterwards. The pager adapter is rebuilt every time.
        if (menuAdapter == null) {
            snapHelper = new GravitySnapHelper(Gravity.START);
            snapHelper.attachToRecyclerView(binding.rvMenu);
            menuAdapter = new AllSettingMenuAdapter(items);
            menuAdapter.setOnItemClickListener((adapter, view1, position) -> onMenuItemClick(adapter, view1, position));
        }
        binding.rvMenu.setLayoutManager(new LinearLayoutManager(Utils.getApp().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.rvMenu.setAdapter(menuAdapter);

        pagerAdapter = new AllSettingPagerAdapter(getChildFragmentManager(), items);
        // An offscreen limit equal to the page count keeps every page attached, so switching tabs
        // does not rebuild a page.
        binding.vpSetting.setOffscreenPageLimit(items.size());
        binding.vpSetting.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Leaves exactly one item selected, the one for page i. The whole menu range is
                // redrawn so that the previous tab also loses its highlight.
                for (SettingTab item : items) {
                    item.selected = false;
                }
                items.get(i).selected = true;
                menuAdapter.notifyItemRangeChanged(0, menuAdapter.getData().size());
                binding.rvMenu.smoothScrollToPosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        binding.vpSetting.setAdapter(pagerAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A height of 0 means 60% of the screen dimension ScreenUtils.getScreenHeight() returns, e.g. 2000 gives
        // 1200.
        if (height == 0) {
            height = (int) (ScreenUtils.getScreenHeight() * 0.6);
        }
        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // A dim amount of zero leaves the content behind the panel undimmed.
        params.dimAmount = 0;//背景透明度
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(), height);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(params);
    }

    private void onMenuItemClick(BaseQuickAdapter adapter, View view, int position) {
        binding.vpSetting.setCurrentItem(position, true);
    }

    @Override
    public void dismiss() {
        // dismissAllowingStateLoss avoids the IllegalStateException that a normal dismiss throws
        // after the host has saved its state.
        super.dismissAllowingStateLoss();

    }

}
