/*
 * Pages horizontally through device events, one per swipe, and keeps an "n / total" counter in the
 * toolbar in step with the first visible page. Share and download write the event image once to a
 * PNG in the snapshot directory and reuse that file afterwards. Delete calls the server and, on
 * success, removes the event from the list the adapter shows and records it in deleteJsonArray.
 * The fullscreen button, rotation and the back key work together: row operations show only in
 * portrait, and back first returns to portrait. finish always releases the adapter and returns
 * result 2 with the recorded deletions.
 */
package libm.cameraapp.main.event.act;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterActEventViewBinding;
import libm.cameraapp.main.event.adapter.EventViewAdapter;

import libp.camera.com.ComBindAct;
import libp.camera.com.util.UtilFileShare;
import libp.camera.data.data.DeviceEvent;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilFile;
import libp.camera.tool.UtilSSLValue;
import libp.camera.tool.UtilToast;
import libp.camera.tool.glide.GlideApp;

/**
 * 事件查看：横向分页浏览事件的图片和云存视频（EXTRA_ALBUM_DATA，从 EXTRA_ALBUM_POS 开始），可分享、保存、删除。
 * 结束时以结果码 2 返回已删除事件的 JSON（[{uid,did,createDate}]，EXTRA_DELETE_JSON）。
 */
public class EventViewAct extends ComBindAct<MasterActEventViewBinding> {

    /**
     * The same list instance the adapter shows, so removals here change the adapter's data
     * directly.
     */
    private ArrayList<DeviceEvent> albumData;
    private ArrayList<UserDevice> devices;
    /**
     * Index of the first visible page; it drives the counter and the row redrawn on rotation.
     */
    private int albumPos;
    private EventViewAdapter adapter;
    /**
     * Collects every successful deletion of this visit; it is sent once, in finish.
     */
    private final JSONArray deleteJsonArray = new JSONArray();

    @Override
    public int getLayoutId() {
        return R.layout.master_act_event_view;
    }

    @Override
    public String getPageName() {
        return "EventViewAct";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initViews() {
        albumData = (ArrayList<DeviceEvent>) getIntent().getSerializableExtra("EXTRA_ALBUM_DATA");
        devices = (ArrayList<UserDevice>) getIntent().getSerializableExtra("EXTRA_USER_DEVICE");
        albumPos = getIntent().getIntExtra("EXTRA_ALBUM_POS", 0);
        // A missing extra leaves an empty pager instead of a null list.
        if (albumData == null) albumData = new ArrayList<>();
        if (devices == null) devices = new ArrayList<>();
        setupActionBar(R.id.toolbar, true);

        adapter = new EventViewAdapter(R.layout.master_recycle_event_view, albumData, devices, this);
        adapter.setActClickListener(this);
        adapter.addChildClickViewIds(R.id.iv_rv_event_share, R.id.iv_rv_event_download, R.id.iv_rv_event_delete);
        adapter.setOnItemChildClickListener((a, view, pos) -> onItemChildClick(view, pos));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        RecyclerView rv = binding.rvEventView;
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        // Snaps each swipe to a whole page.
        new PagerSnapHelper().attachToRecyclerView(rv);
        layoutManager.scrollToPositionWithOffset(albumPos, 0);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // During a swipe from index 2 to index 3, the old page stays first visible until
                // it leaves the screen, so the counter changes only on arrival.
                int first = layoutManager.findFirstVisibleItemPosition();
                if (first != RecyclerView.NO_POSITION) {
                    albumPos = first;
                    showIndex();
                }
            }
        });
        showIndex();
    }

    private void showIndex() {
        // albumPos 2 of 5 events shows "3 / 5".
        binding.tvBarEventViewCount.setText(String.format(Locale.ENGLISH, "%d / %d", albumPos + 1, albumData.size()));
    }

    private void onItemChildClick(View view, int pos) {
        // Rejects -1 and positions past the end, e.g. a tap reported for a row removed in the
        // meantime.
        if (pos < 0 || pos >= albumData.size()) return;
        DeviceEvent event = albumData.get(pos);
        int id = view.getId();
        if (id == R.id.iv_rv_event_delete) {
            deleteEvent(event);
        } else if (id == R.id.iv_rv_event_download) {
            saveSnapshot(event, false);
        } else if (id == R.id.iv_rv_event_share) {
            saveSnapshot(event, true);
        }
    }

    /** 本地快照文件，与 EventViewAdapter 判断“已下载”用的路径相同。 */
    private File snapshotFile(DeviceEvent event) {
        // e.g. uid 3, did 12 and createDate 40 give <snap dir>/3_12_40_event.png; there is one
        // file per event, so a second tap reuses it.
        return new File(String.format(Locale.ENGLISH, "%s%s%d_%d_%d_event%s",
                UtilFile.getSnapDir(), File.separator, event.uid, event.did, event.createDate, ".png"));
    }

    private void saveSnapshot(DeviceEvent event, boolean share) {
        File file = snapshotFile(event);
        // An existing file is shared, or reported as saved, without downloading again.
        if (file.exists()) {
            if (share) {
                UtilFileShare.shareFile(file, "", "image/*");
            } else {
                UtilToast.showToast(getString(R.string.download_save));
            }
            return;
        }
        // The signature joins Glide's cache key, so a different UtilSSLValue value loads the image
        // again instead of reusing a cached bitmap.
        GlideApp.with(this).asBitmap().signature(new ObjectKey(UtilSSLValue.getValue())).load(new GlideUrl(event.imgUrl))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // A failed write shows the failure text for the action and neither scans
                        // nor shares.
                        if (!ImageUtils.save(resource, file, Bitmap.CompressFormat.PNG)) {
                            UtilToast.showToast(getString(share ? R.string.share_faled : R.string.download_faled));
                            return;
                        }
                        UtilFile.scanMedia(file.getAbsolutePath());
                        // Redraws the row so the adapter's check on the same path sees the new
                        // file.
                        if (adapter != null) adapter.notifyItemChanged(albumData.indexOf(event));
                        if (share) {
                            UtilFileShare.shareFile(file, "", "image/*");
                        } else {
                            UtilToast.showToast(getString(R.string.download_save));
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        UtilToast.showToast(getString(share ? R.string.share_faled : R.string.download_faled));
                    }

                    // Nothing to release: the bitmap is only written to disk.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void deleteEvent(DeviceEvent event) {
        HttpObserver<HttpBody> observer = new HttpObserver<HttpBody>(this, true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // Either the screen is gone or -401 came back; nothing changes and no toast shows.
                if (binding == null || body.code == -401) return;
                if (body.code != 0) {
                    UtilToast.showToast(getString(R.string.delete_faled));
                    return;
                }
                try {
                    JSONObject deleted = new JSONObject();
                    deleted.put("uid", event.uid);
                    deleted.put("did", event.did);
                    deleted.put("createDate", event.createDate);
                    deleteJsonArray.put(deleted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UtilToast.showToast(getString(R.string.delete_success));
                // The index is taken before the removal because notifyItemRemoved needs the old
                // position.
                int pos = albumData.indexOf(event);
                albumData.remove(event);
                // 删完最后一个事件就关闭页面，结果里仍带着删除记录
                if (albumData.isEmpty()) {
                    finish();
                    return;
                }
                adapter.notifyItemRemoved(pos);
                // Keeps the index in range: if index 2 of 3 is being viewed and an event is
                // deleted, 2 events remain and albumPos becomes 1.
                albumPos = Math.min(albumPos, albumData.size() - 1);
                showIndex();
            }
        };
        disposables.add(observer);
        // Each key is written as a decimal string before encryption.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().deleteDeviceMessage(
                UtilAes.encrypt(String.format(Locale.ENGLISH, "%d", event.uid)),
                UtilAes.encrypt(String.format(Locale.ENGLISH, "%d", event.did)),
                UtilAes.encrypt(String.format(Locale.ENGLISH, "%d", event.createDate))), observer, 1);
    }

    @Override
    public void onClick(View v) {
        // 视频的全屏按钮：横竖屏切换
        if (v.getId() == R.id.play_control_full) {
            // Flips the requested orientation; onConfigurationChanged then updates portrait.
            setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Row operations are shown only in portrait, and only the current page is rebound.
        adapter.setOperationsVisible(portrait);
        adapter.notifyItemChanged(albumPos);
    }

    @Override
    protected void onBackPressedRequested() {
        // In landscape, back first returns to portrait; a second back leaves the screen.
        if (!portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressedRequested();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops while the screen is paused and resumes with it.
        if (adapter != null) adapter.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) adapter.resumePlayback();
    }

    @Override
    public void finish() {
        if (adapter != null) {
            // The listener is detached and the adapter destroyed on every finish, including the
            // one after the last deletion.
            adapter.setActClickListener(null);
            adapter.destroy();
        }
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DELETE_JSON", deleteJsonArray.toString());
        // Result 2 is always set; with no deletions the JSON is "[]".
        setResult(2, intent);
        super.finish();
    }
}
