/*
 * Hosts four AlbumFragment pages in a ViewPager with matching tab labels and runs a shared edit
 * bar above them. The activity keeps the edit flags. It pushes check mode to all fragments through
 * onCheckChanged and asks the shown one for getSections and deleteSelected. Any tab change leaves
 * edit mode, so check mode is only ever on in the shown page.
 */
package libm.cameraapp.phonealbum.act;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;

import libm.cameraapp.phonealbum.R;
import libm.cameraapp.phonealbum.databinding.AlbumActBinding;
import libm.cameraapp.phonealbum.fragment.AlbumFragment;

import libp.camera.com.ComBindAct;

/**
 * The phone album of a user (EXTRA_USER_ID): a tab per folder (snapshots, recordings, cloud and SD
 * downloads), each an AlbumFragment of that album type; Edit turns on check mode in the shown tab,
 * where files are checked (or all at once) and deleted.
 */
@Route(path = "/album/AlbumAct")
public class AlbumActivity extends ComBindAct<AlbumActBinding> {
    /**
     * Index i is both the tab position and the album type passed to the fragment.
     */
    private final AlbumFragment[] fragments = {new AlbumFragment(0), new AlbumFragment(1),
            new AlbumFragment(2), new AlbumFragment(3)};
    private TextView[] tabs;
    private long uid;
    private boolean editing;
    private boolean allChecked;

    @Override
    public int getLayoutId() {
        return R.layout.album_act;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public void initViews() {
        // Without the extra the uid is 0.
        uid = getIntent().getLongExtra("EXTRA_USER_ID", 0L);
        setupActionBar(R.id.toolbar, true);
        tabs = new TextView[]{binding.tvAlbumTabPhoto, binding.tvAlbumTabVideo, binding.tvAlbumTabCloud,
                binding.tvAlbumTabSd};
        // A limit of 3 keeps all four pages alive at once, so every entry in fragments stays a
        // live fragment.
        binding.vpAlbum.setOffscreenPageLimit(fragments.length - 1);
        // With this behaviour only the shown page is resumed; the others are held at started.
        binding.vpAlbum.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After recreation the fragment manager hands back the fragments it restored, not
                // the new ones built in the field. Storing them keeps calls such as onCheckChanged
                // going to the fragments on screen.
                AlbumFragment fragment = (AlbumFragment) super.instantiateItem(container, position);
                fragments[position] = fragment;
                return fragment;
            }
        });
        binding.vpAlbum.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        setClickListeners(tabs);
        setClickListeners(binding.tvAlbumEdit, binding.tvAlbumSelectAll, binding.tvAlbumDelete);
        // Marks the first tab and sets up the edit bar, since onPageSelected does not fire for the
        // initial page.
        selectTab(0);
    }

    /**
     * Shows the Edit button (editable) and, while editing, Cancel in its place with Select all and
     * Delete.
     */
    public void updateEditState(boolean editable, boolean editing) {
        // Every change of state clears select-all, so its label always starts at select_all.
        this.editing = editing;
        allChecked = false;
        binding.tvAlbumEdit.setVisibility(editable ? View.VISIBLE : View.GONE);
        binding.tvAlbumEdit.setText(editing ? R.string.cancel : R.string.edit);
        binding.tvAlbumSelectAll.setText(R.string.select_all);
        binding.tvAlbumSelectAll.setVisibility(editing ? View.VISIBLE : View.GONE);
        binding.tvAlbumDelete.setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int current = binding.vpAlbum.getCurrentItem();
        // A tab press only moves the pager; onPageSelected then updates the tabs and leaves edit
        // mode.
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                binding.vpAlbum.setCurrentItem(i);
                return;
            }
        }
        if (v == binding.tvAlbumEdit) {
            // Cancel: -1 turns check mode off in every fragment.
            if (editing) {
                setCheckMode(-1, 0);
                updateEditState(true, false);
            } else if (!fragments[current].getSections().isEmpty()) {
                setCheckMode(current, 0);
                updateEditState(true, true);
            }
        } else if (v == binding.tvAlbumSelectAll) {
            // Toggles: the first press sends 1 and shows cancel_select_all, the next sends 0 and
            // shows select_all again.
            boolean checkAll = !allChecked;
            setCheckMode(current, checkAll ? 1 : 0);
            allChecked = checkAll;
            binding.tvAlbumSelectAll.setText(checkAll ? R.string.cancel_select_all : R.string.select_all);
        } else if (v == binding.tvAlbumDelete) {
            // current is passed as the album type, which is valid because page i holds type i.
            fragments[current].deleteSelected(current);
        }
    }

    // check mode on in the album of type what (none for -1), off in the others
    private void setCheckMode(int what, int checkAll) {
        for (AlbumFragment fragment : fragments) {
            fragment.onCheckChanged(what, checkAll);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
        // Check mode is cleared only if it was on; the edit bar is reset either way, with Edit
        // shown even for an empty album.
        if (editing) {
            setCheckMode(-1, 0);
        }
        updateEditState(true, false);
    }
}
