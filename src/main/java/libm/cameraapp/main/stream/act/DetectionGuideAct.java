/*
 * Shows a two-page guide in which a ViewPager swipes between guide images while two tabs, a title
 * and a tip follow the selected page. onCreate sets up the toolbar and attaches a page listener
 * that calls updateGuide. It then builds one ImageView per entry of guideImages and installs
 * ImageAdapter over them. Finally it calls updateGuide(0) directly, so the tabs and text match the
 * first page from the start rather than waiting for a page change.
 */
package libm.cameraapp.main.stream.act;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterActDetectionGuideBinding;

import libp.camera.com.ComBindAct;

public class DetectionGuideAct extends ComBindAct<MasterActDetectionGuideBinding> {
    /**
     * The order of this array is the page order; updateGuide treats index 0 as the first page and
     * every other index as the second.
     */
    private int[] guideImages = new int[]{R.mipmap.mip_pir_guide1, R.mipmap.mip_pir_guide2};
    private ImageView[] imageViews;
    @Override
    public int getLayoutId() {
        return R.layout.master_act_detection_guide;
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish so the screen leaves by sliding out to the
        // right while the screen below stays still.
        overridePendingTransition(R.anim.anim_slide_no_move,R.anim.anim_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(R.id.toolbar,true);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateGuide(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initImageViews();
        updateGuide(0);
    }

    /**
     * Any position other than 0 selects the install tab and text, so a third image would reuse the
     * second page's labels.
     */
    private void updateGuide(int position) {
        binding.tabAvoid.setSelected(position == 0);
        binding.tabInstall.setSelected(position != 0);
        String title;
        String tip;
        if(position == 0){
            title = getString(R.string.pir_avoid_situations);
            tip = getString(R.string.pir_guide_1);
        }else {
            title = getString(R.string.pir_install_tip);
            tip = getString(R.string.pir_guide_2);
        }
        binding.tvGuideTitle.setText(title+":");
        binding.tvGuideTip.setText(tip);
    }

    private void initImageViews() {
        // The array is sized from guideImages, so the adapter's page count always equals the
        // number of guide images.
        imageViews = new ImageView[guideImages.length];
        for (int i = 0; i < imageViews.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(guideImages[i]);
            imageViews[i] = imageView;
        }
        binding.viewPager.setAdapter(new ImageAdapter());
        binding.viewPager.setCurrentItem(0);
    }

    /**
     * Pages are the prebuilt ImageViews: instantiateItem adds the view for a position and returns
     * that same view as the page key, so isViewFromObject is an identity check, and destroyItem
     * removes that view so it can be added again later.
     */
    class ImageAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews[position]);
        }
        @Override
        public int getCount() {
            return imageViews.length;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews[position], 0);
            return imageViews[position];
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


}
