/*
 * Shows a full-screen guide that swipes through two images, with a two-dot indicator and a title
 * and body text that change per page. setupPages builds one ImageView per image and hands them to
 * a pager adapter. A page-change listener calls updateIndicator, which derives the indicator state
 * and both strings from the page position. onCreateView must store the context before setupPages,
 * because the ImageViews are created with it.
 */
package libm.cameraapp.main.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogDetectionGuideBinding;

import libp.camera.com.ComDialogFragment;

public class DialogDetectionGuide extends ComDialogFragment {

    private MasterDialogDetectionGuideBinding binding;
    private int[] guideImages = { R.mipmap.mip_pir_guide1, R.mipmap.mip_pir_guide2};
    /**
     * Holds the page views, one ImageView per guide image, at the same index as in guideImages.
     */
    private ImageView[] dots;
    private Context context;

    public DialogDetectionGuide() {
        super(true);
    }

    /**
     * Serves the prebuilt views from dots, so the page count always equals the number of guide
     * images.
     */
    class ImageAdapter extends PagerAdapter {

        ImageAdapter() {
        }

        @Override
        public int getCount() {
            return dots.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page view is created once and reused: it is added on instantiation and removed
            // on destroy, never rebuilt.
            container.addView(dots[position], 0);
            return dots[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(dots[position]);
        }
    }

    /**
     * Position 0 selects the first dot and any other position selects the second, so a third image
     * would still light only the second dot. The title gets a colon appended, which gives
     * "<title>:".
     */
    private void updateIndicator(int position) {
        binding.indicatorFirst.setSelected(position == 0);
        binding.indicatorSecond.setSelected(position != 0);
        String str1 = getString(position == 0 ? R.string.pir_avoid_situations : R.string.pir_install_tip);
        String str2 = getString(position == 0 ? R.string.pir_guide_1 : R.string.pir_guide_2);
        binding.tvTitle.setText( str1 + ":");
        binding.tvContent.setText( str2);
    }

    private void setupPages() {
        dots = new ImageView[guideImages.length];
        for (int i = 0; i < dots.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(guideImages[i]);
            dots[i] = imageView;
        }

        ImageAdapter adapter = new ImageAdapter();
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.setCurrentItem(0);
    }


    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Uses dismissAllowingStateLoss, so closing still works after the host has saved its state, at
     * the cost of that state change not being saved.
     */
    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TranslateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_detection_guide, container, false);

        binding = DataBindingUtil.bind(view);
        if (binding == null) {
            if (isAdded()) {
                dismiss();
            }
            return view;
        }

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        binding.btnClose.setOnClickListener(v -> onCloseClick(v));

        // The context has to be set before setupPages, which needs it to create the ImageViews.
        context = view.getContext();
        setupPages();
        // The page listener covers later swipes; this call sets the dot and the texts for the
        // first page.
        updateIndicator(0);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fills the whole window with a transparent background, so only the layout's own drawing
        // shows.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
