/*
 * Lists the media files of one album kind in a three-column grid with date header rows, and lets
 * the user open, select and delete them. The kind (0 to 3) picks the source directory; initView
 * shows a loading dialog and asks UtilAlbumFile for sections of the activity's uid, and
 * onSectionsLoaded keeps them in the sections list. For kinds 1 to 3, durations are read on a pool
 * thread before setupAdapter is posted; kind 0 skips that step. Deletion runs off the main thread,
 * then prunes sections and empty headers. The static clickedCover links an item click to the exit
 * shared-element callback that maps the transition back to that cell.
 */
package libm.cameraapp.phonealbum.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import libm.cameraapp.phonealbum.R;
import libm.cameraapp.phonealbum.act.AlbumActivity;
import libm.cameraapp.phonealbum.act.ImgActivity;
import libm.cameraapp.phonealbum.act.VideoActivity;
import libm.cameraapp.phonealbum.adapter.AlbumDataAdapter;
import libm.cameraapp.phonealbum.data.DataAlbum;
import libm.cameraapp.phonealbum.data.DataAlbumSection;
import libm.cameraapp.phonealbum.databinding.AlbumFragAlbumBinding;
import libm.cameraapp.phonealbum.util.UtilAlbumFile;

import libp.camera.com.ComBindFrag;
import libp.camera.tool.UtilFile;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilThreadPool;
import libp.camera.tool.UtilToast;
import libp.camera.ui.DialogLoading;

public class AlbumFragment extends ComBindFrag<AlbumFragAlbumBinding> {
    /**
     * Static, so one value is shared by every instance; onItemClick sets it and the exit callback
     * clears it once a view has been mapped.
     */
    public static String clickedCover;
    private final ArrayList<DataAlbumSection> sections = new ArrayList<>();
    private AlbumDataAdapter adapter;
    private int albumType;
    private DialogLoading loadingDialog;
    private SharedElementCallback sharedElementCallback;

    public AlbumFragment() {
    }

    /**
     * The kind is also stored in the arguments so initView can restore it after the system
     * rebuilds the fragment through the empty constructor.
     */
    public AlbumFragment(int what) {
        albumType = what;
        Bundle arguments = new Bundle();
        arguments.putInt("albumType", what);
        setArguments(arguments);
    }

    /**
     * Enables check mode only in the fragment whose kind matches what. For example, with albumType
     * 1, what 1 calls setCheckState(true, true, size), while what 0 calls setCheckState(false,
     * false, size).
     */
    public void onCheckChanged(int what, int boolCheckSize) {
        if (adapter != null) {
            boolean boolCheck = false;
            if (what == albumType) {
                boolCheck = true;
            }
            adapter.setCheckState(boolCheck, boolCheck, boolCheckSize);
        }
    }

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.album_frag_album;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The saved argument wins over the field, so a recreated fragment gets its kind back here.
        if (getArguments() != null) {
            albumType = getArguments().getInt("albumType");
        }
        showLoading();
        AlbumActivity activity = (AlbumActivity) getActivity();
        long targetUid = activity.getUid();
        String dirPath = null;
        // 0 maps to snap, 1 to record, 2 to cloud and 3 to SD; any other value leaves dirPath
        // null, so nothing loads and the loading dialog stays open.
        if (albumType == 0) {
            dirPath = UtilFile.getSnapDir();
        }else if (albumType == 1) {
            dirPath = UtilFile.getRecordDir();
        }else if (albumType == 2) {
            dirPath = UtilFile.getCloudDir();
        } else if (albumType == 3) {
            dirPath = UtilFile.getSdDir();
        }
        if (dirPath != null) {
            disposables.add(UtilAlbumFile.loadAlbumSections(dirPath, targetUid).subscribe(sections -> onSectionsLoaded(activity, sections)));
        }
    }

    private void onSectionsLoaded(AlbumActivity activity, ArrayList<DataAlbumSection> dataAlbumSections) {
        // A result that arrives when binding is null is dropped, and neither the list nor the
        // adapter is touched.
        if (binding == null) {
            return;
        }
        for (DataAlbumSection singleSection : dataAlbumSections) {
        }
        sections.addAll(dataAlbumSections);
        dismissLoading();
        startDurationUpdate(dataAlbumSections, activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Only a change to portrait resizes items, and it waits 110 ms so the adapter reads
            // the RecyclerView width after the new layout.
            binding.rvAlbum.postDelayed(this::updateItemWidth, 110);
        }
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }

    /**
     * Acts only when targetType matches this fragment and the adapter exists; header rows are
     * skipped, and checked items are gathered first.
     */
    public void deleteSelected(int targetType) {
        if (albumType != targetType || adapter == null) {
            return;
        }
        ArrayList<DataAlbumSection> deleteItems = new ArrayList<>();
        for (DataAlbumSection singleSection : sections) {
            if (singleSection.isHeader()) {
                continue;
            }
            if (singleSection.albumItem.isCheck) {
                deleteItems.add(singleSection);
            }
        }
        if (deleteItems.size() == 0) {
            UtilToast.show(getString(R.string.no_chosen));
        } else {
            showLoading();
            // Runs on the shared executor, and emits true even if some files could not be deleted.
            // The MediaStore cleanup happens only for files that existed and were removed.
            disposables.add(Observable.<Boolean>create(emitter -> {
                String filePath;
                for (DataAlbumSection item : deleteItems) {
                    filePath = item.albumItem.cover;
                    File file = new File(filePath);
                    if (file.exists()) {
                        if (file.delete()) {
                            Uri tableUri;
                            String selection = MediaStore.Images.Media.DATA + "=?";
                            // Entries with no duration text go to the image table and the rest to
                            // the video table. Durations are only filled in for kinds 1 to 3.
                            if (TextUtils.isEmpty(item.albumItem.duration)) {
                                tableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else {
                                tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            }
                            // From Android Q the matching MediaStore row is deleted by its DATA
                            // path; older versions instead rescan the path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Utils.getApp().getApplicationContext().getContentResolver().delete(tableUri, selection, new String[]{filePath});
                            } else {
                                UtilFile.scanMedia(filePath);
                            }
                        }
                    }
                }
                emitter.onNext(true);
                emitter.onComplete();
            }).subscribeOn(Schedulers.from(UtilThreadPool.getExecutor()))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(deleted -> onDeleted(deleteItems, deleted)));
        }
    }

    /**
     * Returns the fragment's own list, not a copy, so callers see later removals.
     */
    public ArrayList<DataAlbumSection> getSections() {
        return sections;
    }

    /**
     * The callback is created once and registered again after each click, and it reads sections
     * and clickedCover when the return transition starts.
     */
    private void setExitCallback() {
        if (sharedElementCallback == null) {
            sharedElementCallback = new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    super.onMapSharedElements(names, sharedElements);
                    if (clickedCover != null) {
                        // If no cover matches, targetPos stays 0 and the first row is used.
                        int targetPos = 0;
                        for (int i = 0; i < sections.size(); i++) {
                            DataAlbumSection item = sections.get(i);
                            if (!item.isHeader() && item.albumItem != null && item.albumItem.cover.equals(clickedCover)) {
                                targetPos = i;
                                break;
                            }
                        }
                        RecyclerView.ViewHolder viewHolder = binding.rvAlbum.findViewHolderForLayoutPosition(targetPos);
                        // When the cell is not laid out (for example scrolled away), nothing is
                        // mapped and clickedCover is kept.
                        if (viewHolder == null) {
                            return;
                        }
                        View targetView = viewHolder.itemView.findViewById(R.id.iv_item_album_cover);
                        if (targetView != null) {
                            sharedElements.put(names.get(0), targetView);
                        }
                        clickedCover = null;
                    }
                }
            };
        }
        getActivity().setExitSharedElementCallback(sharedElementCallback);
    }

    /**
     * The dialog is built once and reused, and show is skipped if it is already visible.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new DialogLoading.Builder(getActivity())
                    .setMessage(getString(R.string.loading)).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void startDurationUpdate(ArrayList<DataAlbumSection> sections, AlbumActivity activity) {
        // Kind 0 is never probed for duration, and an empty list goes straight to adapter setup.
        if (sections.size() > 0 && (albumType == 1 || albumType == 2 || albumType == 3)) {
            disposables.add(Observable.<Boolean>create(emitter -> updateDurations(sections, emitter)).subscribeOn(Schedulers.from(UtilThreadPool.getExecutor()))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(done -> onDurationsUpdated(activity, done)));
        } else {
            postSetupAdapter(activity);
        }
    }

    private void updateDurations(ArrayList<DataAlbumSection> sections, ObservableEmitter<Boolean> emitter) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration;
        String cover;
        DataAlbumSection item;
        for (int i = 0; i < sections.size(); i++) {
            duration = "";
            // The field list was just filled with the same entries in the same order, so index i
            // names the same entry in both lists, which are then shrunk together.
            item = this.sections.get(i);
            try {
                cover = item.albumItem.cover;
                retriever.setDataSource(cover);
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                UtilLog.logDebug(AlbumFragment.class.getSimpleName(), " updateDuration " + "cover:" + cover + ",duration:" + duration);
            } catch (Exception e) {
                UtilLog.logError(AlbumFragment.class.getSimpleName(), " updateDuration retriever e : " + e.toString());
            }
            if (TextUtils.isEmpty(duration)) {
                // No readable duration: drop the entry and delete its file
                this.sections.remove(item);
                sections.remove(item);
                File file = new File(item.albumItem.cover);
                file.delete();
                // Removing at i shifts the next entry into i, so i is stepped back. The loop bound
                // reads the shrunk size again on each pass.
                --i;
            } else {
                Locale localeType;
                // Arabic UI keeps the device locale for the duration text
                if (Utils.getApp().getString(R.string.save).equals("حفظ")) {
                    localeType = Locale.getDefault();
                } else {
                    localeType = Locale.ENGLISH;
                }
                // The raw millisecond string from the retriever is turned into display text by
                // UtilAlbumFile.formatDuration.
                duration = UtilAlbumFile.formatDuration(duration, localeType);
                item.albumItem.duration = duration;
                UtilLog.logDebug(AlbumFragment.class.getSimpleName(), " updateDuration " + "cover:" + item.albumItem.cover + ",albumItem.duration:" + item.albumItem.duration);
            }
        }
        try {
            // Release errors are only logged, so the emitter still signals completion.
            retriever.release();
        } catch (IOException e) {
            UtilLog.logError(AlbumFragment.class.getSimpleName(), " updateDuration retriever release : " + e);
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void onDurationsUpdated(AlbumActivity activity, Boolean done) {
        if (binding == null) {
            return;
        }
        postSetupAdapter(activity);
    }

    private void postSetupAdapter(AlbumActivity activity) {
        // Deferred with post, so the RecyclerView width handed to the adapter is read on a later
        // pass of the message loop.
        binding.rvAlbum.post(() -> setupAdapter(activity));
    }

    private void resetSelection() {
        if (binding == null) {
            return;
        }
        if (adapter != null) {
            // -1 is passed as the size while check mode is switched off.
            adapter.setCheckState(false, false, -1);
        }
        AlbumActivity activity = (AlbumActivity) getActivity();
        if (activity != null) {
            activity.updateEditState(true, false);
        }
        dismissLoading();
    }

    /**
     * Does nothing unless a dialog is showing, so onDestroy and both async paths can call it
     * without checks.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void onDeleted(ArrayList<DataAlbumSection> dAS, Boolean deleted) {
        if (binding == null) {
            return;
        }
        // The headers are pruned after the items are removed. For example, with [H(d1), A(d1),
        // H(d2), B(d2)] and B deleted, dates becomes {d1} and H(d2) is dropped.
        sections.removeAll(dAS);
        HashSet<String> dates = new HashSet<>();
        DataAlbumSection item;
        for (int i = 0; i < sections.size(); i++) {
            item = sections.get(i);
            if (!item.isHeader()) {
                dates.add(item.date);
            }
        }
        // Remove headers whose date has no items left
        for (int i = 0; i < sections.size(); i++) {
            item = sections.get(i);
            if (!dates.contains(item.date) && item.isHeader()) {
                sections.remove(item);
                // Stepping back keeps the entry that slid into i from being skipped.
                i--;
            }
        }
        // After 300 ms, checks are cleared, the activity's edit state is reset and the loading
        // dialog closes.
        binding.rvAlbum.postDelayed(() -> resetSelection(), 300);
    }

    private void updateItemWidth() {
        if (adapter != null) {
            adapter.setItemWidth(binding.rvAlbum.getWidth());
        }
    }

    private void setupAdapter(AlbumActivity activity) {
        // The grid uses three columns and the item size comes from the current RecyclerView width.
        // A zero-length list shows the no-data view instead.
        adapter = new AlbumDataAdapter(sections, binding.rvAlbum.getWidth(), activity);
        binding.rvAlbum.setLayoutManager(new GridLayoutManager(getContext(), 3));
        binding.rvAlbum.setAdapter(adapter);
        if (sections.size() == 0) {
            String noImage = getString(R.string.no_data);
            adapter.showEmpty(noImage, R.drawable.vector_no_data_box);
        }
        adapter.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
        // Tapping a header does nothing.
        DataAlbumSection item = sections.get(position);
        if (item.isHeader()) {
            return;
        }
        // Only non-header covers are sent, so the viewer index differs from the adapter position.
        // For example, in [H, A, B, H, C], tapping C at position 4 sends index 2 within [A, B, C].
        ArrayList<String> covers = new ArrayList<>();
        for (DataAlbumSection singleSection : sections) {
            if (!singleSection.isHeader() && singleSection.albumItem != null) {
                covers.add(singleSection.albumItem.cover);
            }
        }
        clickedCover = item.albumItem.cover;
        Class<?> actClass = ImgActivity.class;
        // Kind 0 opens the image viewer, and every other kind opens the video viewer.
        if (albumType != 0) {
            actClass = VideoActivity.class;
        }
        Intent openAlbum = new Intent(getActivity(), actClass);
        openAlbum.putExtra("EXTRA_ALBUM_POS", covers.indexOf(clickedCover));
        openAlbum.putExtra("EXTRA_ALBUM_DATA", covers);
        // The cover view is shared under the name tran_img_pre, and the exit callback later maps
        // that name back to the matching cell.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), new Pair<View, String>(
                view.findViewById(R.id.iv_item_album_cover), "tran_img_pre"
        ));
        getActivity().startActivity(openAlbum, options.toBundle());
        setExitCallback();
    }
}
