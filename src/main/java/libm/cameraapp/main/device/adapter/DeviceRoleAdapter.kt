/*
 * Provides a two-page pager of DeviceRoleFragment instances for list modes 0 and 1, both sharing
 * one SmartRefreshLayout. firstFragment and secondFragment are kept pointing at whichever
 * instances the pager actually attaches, so callers reach the live pages.
 */
package libm.cameraapp.main.device.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import libm.cameraapp.main.device.fragment.DeviceRoleFragment

class DeviceRoleAdapter(fm: FragmentManager, srl: SmartRefreshLayout) :
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    var firstFragment: DeviceRoleFragment = DeviceRoleFragment(0, srl)
        private set
    var secondFragment: DeviceRoleFragment = DeviceRoleFragment(1, srl)
        private set

    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            firstFragment
        } else {
            secondFragment
        }
    }

    /**
     * The superclass may return a fragment restored from saved state rather than one from getItem.
     * The stored reference is therefore swapped to that instance, and its list mode is set again
     * from the position.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fm = super.instantiateItem(container, position) as DeviceRoleFragment
        fm.setListMode(position)
        if (position == 0 && firstFragment != fm) {
            firstFragment = fm
        }
        if (position == 1 && secondFragment != fm) {
            secondFragment = fm
        }
        return fm
    }

    override fun getCount(): Int {
        return 2
    }

    /**
     * Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild both pages instead
     * of keeping them.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
