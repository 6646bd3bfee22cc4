/*
 * Supplies playback fragments to a ViewPager. The secondary constructor stores a cloud fragment
 * and an SD fragment, and sets pageCount to 2 only when both exist. getItem then maps positions
 * onto them: cloud at 0, SD at 1.
 */
package libm.cameraapp.main.stream.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import libm.cameraapp.main.stream.fragment.BackFragment

/**
 * 回看界面的ViewPager适配器：只有一个Fragment时显示一页，云端和SD卡Fragment都存在时显示两页
 */
class BackAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var pageCount = 1
    private var cloudFragment: BackFragment? = null
    private var sdFragment: BackFragment? = null

    constructor(fm: FragmentManager, cloudFrag: BackFragment?, sdFrag: BackFragment?) : this(fm) {
        cloudFragment = cloudFrag
        sdFragment = sdFrag
        // With only one fragment present, the count stays 1 and getItem returns whichever is
        // non-null, preferring the SD one; at least one fragment must be given.
        pageCount = if (sdFrag != null && cloudFrag != null) {//两种都有
            2
        } else {//只有一种
            1
        }
    }

    fun getCloudFragment(): BackFragment? {
        return cloudFragment
    }

    fun getSdFragment(): BackFragment? {
        return sdFragment
    }

    override fun getCount(): Int {
        return pageCount
    }

    override fun getItem(position: Int): Fragment {
        return if (pageCount == 1) {
            if (sdFragment != null) sdFragment!! else cloudFragment!!
        } else if (position == 0) cloudFragment!! else sdFragment!!
    }

    /**
     * POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged instead of
     * keeping the old fragments.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
