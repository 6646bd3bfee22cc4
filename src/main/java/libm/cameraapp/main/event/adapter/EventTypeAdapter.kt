/*
 * Backs a four-page pager with one EventTypeFragment per page, whose constructor argument and
 * source type equal the page index. The pager calls getItem only when it has no saved fragment for
 * a page, and it calls instantiateItem each time it attaches one. instantiateItem swaps the cached
 * fields for whichever fragment the pager actually used, so getFragmentAt returns the live
 * instance.
 */
package libm.cameraapp.main.event.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import libm.cameraapp.main.event.fragment.EventTypeFragment

class EventTypeAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Constructor arguments 0 to 3 match the page positions. The setters are private, so only
     * instantiateItem replaces these fields.
     */
    var pageZeroFragment = EventTypeFragment(0)
        private set
    var pageOneFragment = EventTypeFragment(1)
        private set
    var pageTwoFragment = EventTypeFragment(2)
        private set
    var pageThreeFragment = EventTypeFragment(3)
        private set

    /**
     * Positions outside 0 to 2, negative ones included, all map to page three.
     */
    fun getFragmentAt(position: Int) = when (position) {
        0 -> pageZeroFragment
        1 -> pageOneFragment
        2 -> pageTwoFragment
        else -> pageThreeFragment
    }

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> pageZeroFragment
        1 -> pageOneFragment
        2 -> pageTwoFragment
        else -> pageThreeFragment
    }

    /**
     * The pager may hand back a fragment restored from saved state instead of one from getItem.
     * For that reason the source type is set again here and the matching field is pointed at the
     * live instance.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as EventTypeFragment
        fragment.setSourceType(position)

        // keep the cached fragments in sync with the ones restored by the pager
        if (position == 0 && pageZeroFragment != fragment) {
            pageZeroFragment = fragment
        }
        if (position == 1 && pageOneFragment != fragment) {
            pageOneFragment = fragment
        }
        if (position == 2 && pageTwoFragment != fragment) {
            pageTwoFragment = fragment
        }
        if (position == 3 && pageThreeFragment != fragment) {
            pageThreeFragment = fragment
        }
        return fragment
    }

    override fun getCount() = 4

    /**
     * Only the current page is resumed, and POSITION_NONE makes notifyDataSetChanged drop and
     * recreate every page.
     */
    override fun getItemPosition(obj: Any) = POSITION_NONE
}
