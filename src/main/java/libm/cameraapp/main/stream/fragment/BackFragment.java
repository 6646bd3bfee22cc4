/*
 * Shows a device's recordings and lets the user select, download and delete them. The host passes
 * in an adapter: cloud events appear as a one-column list, and SD-card clips appear as a
 * two-column grid. initView takes the user id and device from the hosting StreamHostActivity,
 * wires the item clicks and edit-bar clicks, and binds the adapter only after layout. Cloud
 * downloads share the downloadCount and successCount fields. downloadClouds sets both to 0, each
 * finished, failed or skipped segment goes through downloadM3u8 or onM3u8Downloaded to raise them,
 * and the last one shows a summary toast and sets both back to -1. Events without a known stream
 * address are resolved through NCloud in batches of ten, and each batch starts only once the
 * previous batch's lookups and downloads have ended.
 */
package libm.cameraapp.main.stream.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterFragBackBinding;
import libm.cameraapp.main.stream.adapter.BackCloudAdapter;
import libm.cameraapp.main.stream.adapter.BackSDAdapter;
import libm.cameraapp.main.stream.host.StreamHostActivity;

import libp.camera.com.ComAdp;
import libp.camera.com.ComBindFrag;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.player.NCloud;
import libp.camera.player.data.CloudData;
import libp.camera.player.data.PlayBackData;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.player.utils.SDVideoDownObserver;
import libp.camera.player.utils.VideoDownUtil;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilCloudVideoFile;
import libp.camera.tool.UtilFile;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilThreadPool;
import libp.camera.tool.UtilToast;
import libp.camera.ui.DialogLoading;
import libp.camera.ui.ViewTriangle;

import me.jessyan.autosize.AutoSize;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter is held as a raw ComAdp and narrowed with instanceof to BackCloudAdapter or
 * BackSDAdapter, which is why raw and unchecked warnings are silenced for the whole class.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BackFragment<T, V extends BaseViewHolder> extends ComBindFrag<MasterFragBackBinding> {
    // Set only by the two-argument constructor; with the no-argument constructor it stays null and
    // initView returns before wiring any listener.
    private ComAdp adapter;
    // When true, every cloud event counts as two segments (index 0 and 1) in the download
    // bookkeeping, and an SD adapter hides the refresh layout.
    private boolean dualMode;
    private UserDevice device;
    // Only stored and returned through setReady and isReady; no method in this class changes it on
    // its own.
    private boolean ready = false;
    // Becomes true when the edit button opens selection and false when cancel closes it.
    private boolean editMode = false;
    // Copied from the host activity in initView; it appears in local file names and in the delete
    // request body.
    private long uid;
    private DialogLoading loadingDialog;

    // Number of cloud segments finished (downloaded, failed or skipped) in the current run; -1
    // means no run is active, and the download buttons refuse to start while it is anything else.
    private int downloadCount = -1;
    // Number of segments in the current run that ended with a local file; -1 while idle.
    private int successCount = -1;

    // Kept so the select-all box can be detached and reattached around each setChecked made in
    // code, which stops onSelectAllChanged from checking or unchecking every item.
    private CompoundButton.OnCheckedChangeListener checkListener;
    // Same object as adapter, cast once in initView; only the field that matches the adapter's
    // type is set, the other stays null.
    private BackCloudAdapter cloudAdapter;
    private BackSDAdapter sdAdapter;

    // The framework recreates fragments through a no-argument constructor; an instance made this
    // way has no adapter, so initView exits early.
    public BackFragment() {
    }

    public BackFragment(ComAdp adapter, boolean dualMode) {
        this.adapter = adapter;
        this.dualMode = dualMode;
    }

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.master_frag_back;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (binding == null) return;

        Activity activity = getActivity();
        // Stops when the fragment is detached or no adapter was supplied, so every later step can
        // use activity and adapter without checks.
        if (activity == null || binding == null || adapter == null) return;

        if (activity instanceof StreamHostActivity) {
            StreamHostActivity streamActivity = (StreamHostActivity) activity;
            uid = streamActivity.getUid();
            device = streamActivity.getDevice();
        }

        // In dual mode an SD list hides the pull-to-refresh container entirely.
        if (adapter instanceof BackSDAdapter && dualMode) {
            binding.srlBack.setVisibility(View.GONE);
        }

        // 全选
        checkListener = (buttonView, isChecked) -> onSelectAllChanged(buttonView, isChecked);
        binding.cbSelectAll.setOnCheckedChangeListener(checkListener);

        // item事件
        if (adapter instanceof BackCloudAdapter) {
            cloudAdapter = (BackCloudAdapter) adapter;
            // Registers the check icons, row body, download view and delete view as click targets;
            // onCloudChildClick tells them apart by view id.
            cloudAdapter.addChildClickViewIds(
                    R.id.iv_rv_cloud_check,
                    R.id.cl_rv_cloud,
                    R.id.v_rv_cloud_download,
                    R.id.v_rv_cloud_delete,
                    R.id.iv_aov_cloud_check
            );
            cloudAdapter.setOnItemChildClickListener((quickAdapter, v, i) -> onCloudChildClick(activity, quickAdapter, v, i));
            binding.rvBack.setLayoutManager(
                    new LinearLayoutManager(Utils.getApp().getApplicationContext())
            );
        } else {
            // SD clips download one at a time from each item's triangle button, so the edit and
            // bulk-download buttons are hidden and the clips go in a two-column grid.
            binding.tvRvBackEdit.setVisibility(View.GONE);
            binding.tvRvBackDownload.setVisibility(View.GONE);
            binding.rvBack.setLayoutManager(
                    new GridLayoutManager(Utils.getApp().getApplicationContext(), 2)
            );
            sdAdapter = (BackSDAdapter) adapter;
            sdAdapter.addChildClickViewIds(R.id.iv_rv_sd_check, R.id.vt_rv_sd_download);
            sdAdapter.setOnItemChildClickListener((quickAdapter, v, i) -> onSdChildClick(quickAdapter, v, i));
        }

        // The delete button is shown only when the device reports isHost; device comes from the
        // host activity above.
        if (device.isHost()) {
            binding.tvRvBackDelete.setVisibility(View.VISIBLE);
        }

        // 编辑按钮事件
        ConstraintSet constraintSet = new ConstraintSet();
        // The set is cloned once from the starting layout and reused by every edit-bar click, so
        // each click's clear and connect calls act on the constraints left by the click before.
        constraintSet.clone(binding.clRoot);
        View.OnClickListener onClickListener = v -> onEditButtonClick(constraintSet, v);
        binding.tvRvBackEdit.setOnClickListener(onClickListener);
        binding.tvRvBackDownload.setOnClickListener(onClickListener);
        binding.tvRvBackDelete.setOnClickListener(onClickListener);
        binding.tvRvBackCancel.setOnClickListener(onClickListener);

        // Posting delays setAdapter until the RecyclerView has been laid out; bindAdapter checks
        // binding again because the view may be gone by then.
        binding.rvBack.post(this::bindAdapter);
    }

    public boolean isAllChecked() {
        // Needs a live view, since binding is not checked here.
        return binding.cbSelectAll.isChecked();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * 展示无录像画面
     */
    public void showNoCloud(String s, View.OnClickListener onClickListener) {
        // Leaves edit mode first, then installs a fresh empty view whose text and image both run
        // the given listener.
        updateEditLayout(true);
        View emptyView = LayoutInflater.from(Utils.getApp()).inflate(R.layout.master_layout_no_cloud, null);
        TextView tv = emptyView.findViewById(R.id.tv_no_cloud);
        tv.setText(s);
        tv.setOnClickListener(onClickListener);
        View imageView = emptyView.findViewById(R.id.iv_no_cloud);
        imageView.setOnClickListener(onClickListener);
        adapter.setEmptyView(emptyView);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void showItemAt(String time, int position) {
        // Leaves edit mode, then posts the adapter call so that it runs after the relayout this
        // causes.
        updateEditLayout(true);
        binding.rvBack.post(() -> selectItem(time, position));
    }

    /**
     * 取消编辑模式
     */
    public void updateEditLayout(boolean edit) {
        // Passing true ends edit mode. It hides the edit button, moves the edit bar above the
        // visible area, turns off selection in the adapter and clears the select-all box.
        if (edit) {
            binding.tvRvBackEdit.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams rvLp = (ConstraintLayout.LayoutParams) binding.clRvBackEdit.getLayoutParams();
            ConstraintLayout.LayoutParams refreshLp = (ConstraintLayout.LayoutParams) binding.srlBack.getLayoutParams();
            // -1 is ConstraintLayout's unset value, which drops the bar's top-to-top link. Tying
            // the bar's bottom to the parent's top places the bar just above the screen, and the
            // refresh layout then sits under the edit button.
            rvLp.topToTop = -1;
            rvLp.bottomToTop = ConstraintSet.PARENT_ID;
            binding.clRvBackEdit.setLayoutParams(rvLp);
            refreshLp.topToBottom = R.id.tv_rv_back_edit;
            binding.srlBack.setLayoutParams(refreshLp);
            if (adapter instanceof BackCloudAdapter) {
                ((BackCloudAdapter) adapter).setEditMode(false);
            } else {
                ((BackSDAdapter) adapter).setSelectable(false);
            }

            // Detaching the listener first keeps setChecked(false) from running onSelectAllChanged
            // over every item.
            binding.cbSelectAll.setOnCheckedChangeListener(null);
            binding.cbSelectAll.setChecked(false);
            binding.cbSelectAll.setOnCheckedChangeListener(checkListener);
        } else {
            // With an empty list the box is cleared without firing the listener, since there is
            // nothing left to select.
            if (adapter.getData().size() == 0) {
                binding.cbSelectAll.setOnCheckedChangeListener(null);
                binding.cbSelectAll.setChecked(false);
                binding.cbSelectAll.setOnCheckedChangeListener(checkListener);
            }

            // Only an editable adapter gets the edit button back, and only for cloud data; the
            // hidden-bar constraints are then set again, as in the true branch.
            if (adapter.isEditable()) {
                if (adapter instanceof BackCloudAdapter) {
                    binding.tvRvBackEdit.setVisibility(View.VISIBLE);
                } else {
                    binding.tvRvBackEdit.setVisibility(View.GONE);
                }

                ConstraintLayout.LayoutParams rvLp = (ConstraintLayout.LayoutParams) binding.clRvBackEdit.getLayoutParams();
                ConstraintLayout.LayoutParams refreshLp = (ConstraintLayout.LayoutParams) binding.srlBack.getLayoutParams();
                rvLp.topToTop = -1;
                rvLp.bottomToTop = ConstraintSet.PARENT_ID;
                binding.clRvBackEdit.setLayoutParams(rvLp);
                refreshLp.topToBottom = R.id.tv_rv_back_edit;
                binding.srlBack.setLayoutParams(refreshLp);
            }
        }
    }

    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        // Applies the box state to every item of the active adapter and redraws the full range. An
        // empty list returns at once, so nothing is redrawn.
        if (adapter instanceof BackCloudAdapter) {
            List<CloudData> data = cloudAdapter.getData();
            if (data.size() == 0) return;

            for (CloudData cloudData : data) {
                cloudData.isChecked = isChecked;
            }
            cloudAdapter.notifyItemRangeChanged(0, data.size());
        } else {
            // getData is read through a raw List so the items can be treated as PlayBackData.
            List<PlayBackData> data = (List) sdAdapter.getData();
            if (data.size() == 0) return;

            for (PlayBackData playBackData : data) {
                playBackData.setChecked(isChecked);
            }
            sdAdapter.notifyItemRangeChanged(0, data.size());
        }
    }

    /**
     * 回放item监听事件
     */
    private void onSdChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
        List<PlayBackData> data = (List) sdAdapter.getData();
        // Ignores a click whose position is past the current data, for example after the list
        // shrank between the bind and the tap.
        if (data.size() == 0 || position >= data.size()) return;

        PlayBackData playBackData = data.get(position);
        int viewId = view.getId();
        if (viewId == R.id.iv_rv_sd_check) {
            // Flips the item and sets the icon from the new state. The box is then checked only if
            // every item is checked; with three items and two checked it becomes false.
            boolean flag = playBackData.isChecked();
            playBackData.setChecked(!flag);
            ((ImageView) view).setImageResource(playBackData.isChecked() ? R.drawable.vector_item_select : R.drawable.vector_item_select_normal);
            boolean b = true;
            for (PlayBackData pb : data) {
                if (!pb.isChecked()) {
                    b = false;
                    break;
                }
            }

            // The box is set without its listener, so this sync does not flip the other items.
            binding.cbSelectAll.setOnCheckedChangeListener(null);
            binding.cbSelectAll.setChecked(b);
            binding.cbSelectAll.setOnCheckedChangeListener(checkListener);
        } else if (viewId == R.id.vt_rv_sd_download) {
            // The download view starts a single-clip download for this position.
            downloadSdVideo(sdAdapter, playBackData, position);
        }
    }

    /**
     * 下载PlayBackData
     */
    private void downloadSdVideo(BackSDAdapter adapter, PlayBackData playBackData, int position) {
        // The final file is <sdDir>/<uid>_<deviceId>_<startTime>.mp4; uid 5, device 7 and start
        // 1000 give ".../5_7_1000.mp4". If that file already exists the clip is saved, and the
        // method does nothing.
        String s = String.format(Locale.ENGLISH, "%s%s%d_%d_%d%s",
                UtilFile.getSdDir(), File.separator,
                uid, device.device.getId(), playBackData.getStartTime(), ".mp4");
        File finalFile = new File(s);
        if (finalFile.exists()) {
            return;
        }

        // The temp path is <albumDir>/sd_temp/<uid>_<deviceId>_<startTime>_0. If it exists, a
        // download of this clip has already started, so a second tap returns here and starts
        // nothing new.
        String dir = String.format(Locale.ENGLISH, "%s%ssd_temp%s%d_%d_%d_%d",
                UtilFile.getAlbumDir(), File.separator, File.separator, uid, device.device.getId(), playBackData.getStartTime(), 0);
        File tempFile = new File(dir);

        if (tempFile.exists()) {
            return;
        }

        FileUtils.j(tempFile);

        // When the adapter returns the row's triangle, it is disabled, recoloured and given the
        // downloading bitmap, which shows the busy state until the observer redraws the row.
        ViewTriangle triangle = (ViewTriangle) adapter.getItemView(position, R.id.vt_rv_sd_download);
        if (triangle != null) {
            triangle.setEnabled(false);
            triangle.setColor(ResourcesCompat.getColor(getResources(), R.color.ffffd000, null));
            triangle.setBitmap(adapter.getDownloadingBitmap());
        }

        // The observer redraws the row on each onNext and on error so the item reflects the new
        // file state. onNext skips the redraw once the view is gone.
        SDVideoDownObserver observer = new SDVideoDownObserver(finalFile, tempFile, playBackData) {
            @Override
            public void onNext(Boolean b) {
                UtilLog.logDebug("NPlayer", "SDVideoDownObserver onNext b: " + b + "|bind:" + binding);

                if (binding == null) return;

                adapter.notifyItemChanged(position);
            }

            @Override
            public void onComplete() {
                UtilLog.logDebug("NPlayer", "SDVideoDownObserver onComplete ");
            }

            @Override
            public void onError(Throwable e) {
                UtilLog.logDebug("NPlayer", "SDVideoDownObserver onError " + e);

                adapter.notifyItemChanged(position);
            }
        };
        // Adding the observer to disposables ties it to the fragment's disposal. It is handed to
        // the host player through addDownloadObserver only when the host is a StreamHostActivity.
        disposables.add(observer);
        FragmentActivity activity = getActivity();
        if (activity instanceof StreamHostActivity) {
            StreamHostActivity streamActivity = (StreamHostActivity) activity;
            streamActivity.getPlayer().addDownloadObserver(observer);
        }
    }

    /**
     * 云事件item监听事件
     */
    private void onCloudChildClick(Activity activity, BaseQuickAdapter quickAdapter, View view,
                                   int position) {
        List<CloudData> data = cloudAdapter.getData();
        // Ignores positions past the current data, as in the SD handler.
        if (data.size() == 0 || position >= data.size()) return;

        CloudData cloudData = data.get(position);
        int viewId = view.getId();
        // Both check icons (normal and AOV rows) toggle the same flag. The icon is picked from the
        // old value, so an item that was checked now shows the unselected drawable.
        if (viewId == R.id.iv_rv_cloud_check || viewId == R.id.iv_aov_cloud_check) {
            boolean isChecked = cloudData.isChecked;
            cloudData.isChecked = !isChecked;
            ((ImageView) view).setImageResource(isChecked ? R.drawable.vector_item_select_normal : R.drawable.vector_item_select);

            // The select-all box ends up checked only when no item is left unchecked, and it is
            // set without its listener.
            boolean checked = true;
            for (CloudData d : data) {
                if (!d.isChecked) {
                    checked = false;
                    break;
                }
            }

            binding.cbSelectAll.setOnCheckedChangeListener(null);
            binding.cbSelectAll.setChecked(checked);
            binding.cbSelectAll.setOnCheckedChangeListener(checkListener);
        } else if (viewId == R.id.cl_rv_cloud) {
            // Tapping the row body asks the host activity to seek to this item's position.
            if (activity instanceof StreamHostActivity) {
                StreamHostActivity streamActivity = (StreamHostActivity) activity;
                streamActivity.seekTo(position);
            }
        } else if (viewId == R.id.v_rv_cloud_download) {
            // While a run is active (downloadCount is not -1), a toast is shown and no new run
            // starts.
            if (downloadCount != -1) {
                UtilToast.showToast(getString(R.string.downloading));
                return;
            }
            // A single download goes through the same run logic as a multi-select, using a
            // one-element list, so totalCount becomes 1.
            List<CloudData> downList = new ArrayList<>();
            downList.add(cloudData);

            UtilLog.logDebug("BackFragment", "downList.size() = " + downList.size() + ",allCloudEventList.size() = " + data.size());

            downloadClouds(data, downList);
        } else if (viewId == R.id.v_rv_cloud_delete) {
            // A single delete also uses the batch delete path, with a one-element list.
            List<CloudData> dels = new ArrayList<>();
            dels.add(cloudData);
            deleteClouds(data, dels);
        }
    }

    public BackCloudAdapter getCloudAdapter() {
        return cloudAdapter;
    }

    public View getEditView() {
        return binding.tvRvBackEdit;
    }

    public SmartRefreshLayout getRefreshLayout() {
        // Returns null once the view is destroyed; the other getters here do not check binding.
        if (binding == null) {
            return null;
        }

        return binding.srlBack;
    }

    public RecyclerView getRecyclerView() {
        return binding.rvBack;
    }

    /**
     * 编辑模式
     */
    private void onEditButtonClick(ConstraintSet constraintSet, View v) {
        // Edit pins the bar's top to the parent's top so it slides into view and places the
        // refresh layout under it. beginDelayedTransition animates the change before applyTo, and
        // then every item is redrawn so its check icon appears.
        if (v.getId() == R.id.tv_rv_back_edit) {
            constraintSet.setVisibility(R.id.tv_rv_back_edit, View.GONE);
            constraintSet.clear(R.id.cl_rv_back_edit, ConstraintSet.TOP);
            constraintSet.clear(R.id.cl_rv_back_edit, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.cl_rv_back_edit, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.clear(R.id.srl_back, ConstraintSet.TOP);
            constraintSet.clear(R.id.srl_back, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.srl_back, ConstraintSet.TOP, R.id.cl_rv_back_edit, ConstraintSet.BOTTOM);
            TransitionManager.beginDelayedTransition(binding.clRoot);
            constraintSet.applyTo(binding.clRoot);

            if (adapter instanceof BackCloudAdapter) {
                cloudAdapter.setEditMode(true);
                cloudAdapter.notifyItemRangeChanged(0, cloudAdapter.getData().size());
            } else {
                sdAdapter.setSelectable(true);
                sdAdapter.notifyItemRangeChanged(0, sdAdapter.getData().size());
            }
            editMode = true;
        } else if (v.getId() == R.id.tv_rv_back_download) {
            // Bulk download is handled only for cloud items. Checked items are collected first, so
            // an empty selection is reported before the running-download check.
            if (adapter instanceof BackCloudAdapter) {
                List<CloudData> downList = new ArrayList<>();
                List<CloudData> allCloudEventList = cloudAdapter.getData();
                for (CloudData data : allCloudEventList) {
                    if (data.isChecked) {
                        downList.add(data);
                    }
                }

                if (downList.isEmpty()) {
                    UtilToast.showToast(getString(R.string.no_chosen));
                    return;
                }

                if (downloadCount != -1) {
                    UtilToast.showToast(getString(R.string.downloading));
                    return;
                }

                downloadClouds(allCloudEventList, downList);
            }
        } else if (v.getId() == R.id.tv_rv_back_delete) {
            // Delete collects the checked items; for cloud data they go to deleteClouds, and for
            // SD data only an empty selection is reported.
            if (adapter instanceof BackCloudAdapter) {
                List<CloudData> deleteList = new ArrayList<>();
                List<CloudData> allCloudEventList = cloudAdapter.getData();
                for (CloudData data : allCloudEventList) {
                    if (data.isChecked) {
                        deleteList.add(data);
                    }
                }

                if (deleteList.isEmpty()) {
                    UtilToast.showToast(getString(R.string.no_chosen));
                    return;
                }
                deleteClouds(allCloudEventList, deleteList);
            } else {
                List<PlayBackData> deleteList = new ArrayList<>();
                List<PlayBackData> allBacks = (List) sdAdapter.getData();
                for (PlayBackData data : allBacks) {
                    if (data.isChecked()) {
                        deleteList.add(data);
                    }
                }

                if (deleteList.isEmpty()) {
                    UtilToast.showToast(getString(R.string.no_chosen));
                    return;
                }
                // SD卡录像在此不执行删除
            }
        } else if (v.getId() == R.id.tv_rv_back_cancel) {
            // Cancel reverses the edit layout by hanging the bar's bottom on the parent's top
            // again and putting the refresh layout back under the edit button.
            constraintSet.setVisibility(R.id.tv_rv_back_edit, View.VISIBLE);
            constraintSet.clear(R.id.cl_rv_back_edit, ConstraintSet.TOP);
            constraintSet.clear(R.id.cl_rv_back_edit, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.cl_rv_back_edit, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.clear(R.id.srl_back, ConstraintSet.TOP);
            constraintSet.clear(R.id.srl_back, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.srl_back, ConstraintSet.TOP, R.id.tv_rv_back_edit, ConstraintSet.BOTTOM);
            TransitionManager.beginDelayedTransition(binding.clRoot);
            constraintSet.applyTo(binding.clRoot);

            // Leaving edit mode clears every item's check flag and the select-all box, with the
            // listener detached, and then redraws the list.
            if (adapter instanceof BackCloudAdapter) {
                cloudAdapter.setEditMode(false);
                binding.cbSelectAll.setOnCheckedChangeListener(null);
                binding.cbSelectAll.setChecked(false);
                binding.cbSelectAll.setOnCheckedChangeListener(checkListener);

                List<CloudData> data = cloudAdapter.getData();
                for (CloudData datum : data) {
                    datum.isChecked = false;
                }

                cloudAdapter.notifyItemRangeChanged(0, data.size());
            } else {
                sdAdapter.setSelectable(false);
                binding.cbSelectAll.setOnCheckedChangeListener(null);
                binding.cbSelectAll.setChecked(false);
                binding.cbSelectAll.setOnCheckedChangeListener(checkListener);

                List<PlayBackData> data = (List) sdAdapter.getData();
                for (PlayBackData playBackData : data) {
                    playBackData.setChecked(false);
                }
                sdAdapter.notifyItemRangeChanged(0, data.size());
            }
            editMode = false;
        }
    }

    /**
     * 删除云事件
     */
    private void deleteClouds(List<CloudData> all, List<CloudData> list) {
        // The loading dialog stays up until NCloud answers. A non-zero result code counts as
        // failure and leaves the list untouched.
        showLoading();
        NCloud.deleteEvents(device.device.getTid(), list, new OnResult1Listener<Integer>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Integer code) {
                if (code != 0) {
                    dismissLoading();
                    UtilToast.showToast(getString(R.string.delete_faled));
                    return;
                }

                try {
                    // After the device-side delete succeeds, the matching server messages are
                    // deleted too. This request's result is only logged and does not gate the
                    // local update below.
                    HttpObserver observer = new HttpObserver(BackFragment.this.getActivity(), false) {
                        @Override
                        public void onNext(HttpBody httpBody) {
                            super.onNext(httpBody);

                            if (httpBody.code == -401) {
                                return;
                            }

                            UtilLog.logDebug(BackFragment.class.getSimpleName(), " http deleteDevMesss : " + httpBody.code);
                        }
                    };
                    disposables.add(observer);
                    // Each deleted event becomes an object with uid, did and createDate (its
                    // startTime). The array is stored under deleteStr, turned into JSON, passed
                    // through UtilAes.encrypt and sent in the data map.
                    JSONArray arrays = new JSONArray();
                    for (CloudData data : list) {
                        JSONObject jo = new JSONObject();
                        jo.put("uid", uid);
                        jo.put("did", device.device.getId());
                        jo.put("createDate", data.startTime);
                        arrays.put(jo);
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("deleteStr", arrays.toString());
                    String jsonCmd = UtilAes.encrypt(UtilGson.toJson(map));
                    UtilHttp.getInstance().request(
                            UtilHttp.getInstance()
                                    .getApi()
                                    .deleteDeviceMessages(
                                            UtilHttp.getInstance().buildDataMap(jsonCmd)
                                    ),
                            observer, 1);
                } catch (Exception e) {
                    // Errors while building or sending the request are only printed, and the local
                    // removal below still runs.
                    e.printStackTrace();
                }

                // If the view was destroyed while waiting, the dialog and list are left as they
                // are.
                if (binding == null) return;

                FragmentActivity activity = getActivity();

                // When every event is being deleted, playback is paused before the list empties,
                // and the stream is stopped once it is empty.
                if (all.size() == list.size() && activity instanceof StreamHostActivity) {
                    ((StreamHostActivity) activity).pausePlayback();
                }

                dismissLoading();
                UtilToast.showToast(getString(R.string.delete_success));
                // The index must be read before the items are removed. Deleting the single item at
                // index 4 calls notifyItemRemoved(4), while a multi-item delete ignores pos and
                // redraws the whole list.
                int pos = list.size() == 1 ? all.indexOf(list.get(0)) : 0;
                for (CloudData data : list) {
                    all.remove(data);
                }

                if (all.size() == 0) {
                    if (activity instanceof StreamHostActivity) {
                        ((StreamHostActivity) activity).stopStream();
                    }
                } else {
                    if (list.size() == 1) {
                        adapter.notifyItemRemoved(pos);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

                // The select-all box is cleared without its listener, since the checked items are
                // gone.
                binding.cbSelectAll.setOnCheckedChangeListener(null);
                binding.cbSelectAll.setChecked(false);
                binding.cbSelectAll.setOnCheckedChangeListener(checkListener);
            }

            @Override
            public void onError(int code, String msg) {
                // On failure the dialog closes and a toast appears; the list is not changed.
                if (binding == null) return;

                dismissLoading();
                UtilToast.showToast(getString(R.string.delete_faled));
                UtilLog.logError(BackFragment.class.getSimpleName(),
                        " deleteEventsWithStartTime var1 : " + code + " , var2 : " + msg);
            }
        }, device.device.getTVersion());
    }

    /**
     * 批量下载云事件视频
     */
    private void downloadClouds(List<CloudData> all, List<CloudData> list) {
        // Starting at 0 instead of -1 marks a run as active, so further download taps are refused
        // until the last segment reports.
        downloadCount = 0;
        successCount = 0;

        UtilToast.showToast(getString(R.string.download_start));

        List<CloudData> needFetchList = new ArrayList<>();

        for (CloudData data : list) {
            // The position is taken from the full list so the row's download icon can be updated
            // later.
            int pos = all.indexOf(data);
            long startTime = data.startTime;

            int total = getSegmentCount();
            // If every final file exists, the event counts as success for each segment, and the
            // empty-url calls then raise downloadCount to match.
            if (isAllDownloaded(startTime, total)) {
                // The empty-url path raises only downloadCount, so success is added here first; in
                // dual mode an already-saved event adds 2 to both counters.
                successCount += total;
                // 补偿计数：模拟 downM3U8Video 的完成回调
                for (int i = 0; i < total; i++) {
                    downloadM3u8(pos, "", startTime, i, list.size(), null); // m3u8Url 为空，触发计数
                }
                continue;
            }

            // 检查是否有临时文件（部分下载）
            if (hasAnyDownloaded(startTime, total)) {
                for (int i = 0; i < total; i++) {
                    downloadM3u8(pos, "", startTime, i, list.size(), null);
                }
                continue;
            }

            // 需要从服务器获取地址
            if (TextUtils.isEmpty(data.m3u8Url)) {
                needFetchList.add(data);
            } else {
                // 使用已有的 m3u8Url，主视频（index=0）
                downloadM3u8(pos, data.m3u8Url, startTime, 0, list.size(), null);
                for (int i = 1; i < total; i++) {
                    downloadM3u8(pos, "", startTime, i, list.size(), null);
                }
            }
        }

        // When no lookups are needed, the counters are completed by the calls already made and the
        // downloads already started.
        if (needFetchList.isEmpty()) {
            return;
        }

        // 分批处理需要获取地址的列表
        int batchSize = 10;
        // Lookups run ten events at a time, starting from index 0 of the pending list.
        downloadBatch(all, list, needFetchList, batchSize, 0);
    }

    /**
     * 获取应下载的片段数量
     */
    private int getSegmentCount() {
        // One segment per event, or two in dual mode; this drives both the file checks and the
        // expected count.
        return dualMode ? 2 : 1;
    }

    /**
     * 检查所有片段是否已下载
     */
    private boolean isAllDownloaded(long startTime, int count) {
        // Every segment needs a final file. The first missing index returns false, so dual mode
        // needs files for both index 0 and index 1.
        for (int i = 0; i < count; i++) {
            File file = UtilCloudVideoFile.cloudVideoFile(uid, device.device.getId(), startTime, i);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查是否有任何片段已开始下载（存在临时文件）
     */
    private boolean hasAnyDownloaded(long startTime, int count) {
        // One segment with a temp file (last argument 0) is enough to return true.
        for (int i = 0; i < count; i++) {
            File tempFile = UtilCloudVideoFile.m3u8TempFile(uid, device.device.getId(), startTime, i, 0);
            if (tempFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 执行单个 M3U8 视频下载（调度线程）
     */
    private void fetchM3u8Video(int position, String m3u8Url, long startTime, int index, ObservableEmitter<String> emitter) {
        // Runs on a UtilThreadPool thread because the chain subscribes there. downloadCloudVideo
        // blocks until it returns a path, and that path is emitted once before completing.
        UtilLog.logDebug(BackFragment.class.getSimpleName(),
                " downM3U8Video position : " + position);

        String cloudVideoFile = VideoDownUtil.getInstance()
                .downloadCloudVideo(m3u8Url, uid, device.device.getId(), startTime, index);

        emitter.onNext(cloudVideoFile);
        emitter.onComplete();
    }

    /**
     * 显示下载中状态（主线程）
     */
    private void showDownloadingState(int position) {
        // Skips the update if the view was destroyed before this reached the UI thread.
        if (binding == null) return;

        // Switches the row's icon to the downloading image and disables its button, so that row
        // cannot start another download while this one runs. Rows the adapter does not return are
        // left unchanged.
        ImageView downloadIcon = (ImageView) adapter.getItemView(
                position,
                R.id.iv_rv_cloud_download
        );
        if (downloadIcon != null) {
            downloadIcon.setImageResource(R.mipmap.mip_cloud_downloading);
        }

        View downloadView = adapter.getItemView(position, R.id.v_rv_cloud_download);
        if (downloadView != null) {
            downloadView.setEnabled(false);
        }
    }

    /**
     * 当开始订阅时，通知界面显示“下载中”状态
     */
    private void onDownloadSubscribed(int position, Disposable d) {
        // doOnSubscribe sits before subscribeOn, so it runs on the pool thread; the view update is
        // therefore moved to the UI thread.
        ThreadUtils.runOnUiThread(() -> showDownloadingState(position));
    }

    /**
     * 当下载完成时，更新进度并处理成功/失败逻辑
     *
     * @param totalCount 本次下载的视频总数，用于判断是否全部完成
     * @param m3uPath    下载结果的本地文件路径；为空字符串表示下载失败
     */
    private void onM3u8Downloaded(int totalCount, @Nullable Runnable onCountUpdate, String m3uPath) {
        // Runs on the main thread because of observeOn. If the view is gone it returns before
        // counting or running onCountUpdate, so no further batch starts.
        if (binding == null) return;

        // A non-empty path counts as a successful segment, and every call counts as a finished
        // one.
        if (!TextUtils.isEmpty(m3uPath)) {
            successCount++;
        }
        downloadCount++;

        UtilLog.logDebug(BackFragment.class.getSimpleName(),
                " downM3U8Video curDownCount : " + downloadCount +
                        " , totalCount : " + totalCount +
                        " , successDownCount : " + successCount);

        // Expected segments for the run: three selected events give 6 in dual mode, so the summary
        // appears on the sixth finish, or 3 in single mode.
        final int expectedCount = dualMode ? totalCount * 2 : totalCount;

        // 若全部完成
        if (downloadCount == expectedCount) {
            // The summary toast shows successCount; both counters then go back to -1, which lets a
            // new run start.
            String format = String.format(
                    Locale.ENGLISH,
                    Utils.getApp().getString(R.string.download_clouds_success),
                    successCount
            );
            UtilToast.showToast(format);

            // 重置状态
            downloadCount = -1;
            successCount = -1;

            // 清除选中状态
            if (adapter instanceof BackCloudAdapter) {
                // Clears every check flag so the finished selection does not carry over into the
                // next action.
                List<CloudData> data = ((BackCloudAdapter) adapter).getData();
                Iterator<CloudData> iterator = data.iterator();
                while (iterator.hasNext()) {
                    CloudData cloudData = iterator.next();
                    cloudData.isChecked = false;
                }
            }
            adapter.notifyItemRangeChanged(0, adapter.getData().size());

            // 取消全选
            binding.cbSelectAll.setOnCheckedChangeListener(null);
            binding.cbSelectAll.setChecked(false);
            binding.cbSelectAll.setOnCheckedChangeListener(checkListener);
        }

        // Runs after the counters are updated so the batch bookkeeping sees this finish; it also
        // runs when the run has just been reset.
        if (onCountUpdate != null) {
            onCountUpdate.run();
        }
    }

    /**
     * 执行 M3U8 下载任务
     *
     * @param position    在列表中的位置
     * @param m3u8Url     原始 m3u8 播放地址
     * @param startTime   开始时间
     * @param index       0=主视频, 1=副视频
     * @param totalCount  本次下载的视频总数
     */
    private synchronized void downloadM3u8(int position, String m3u8Url, long startTime,
                                           int index, int totalCount, @Nullable Runnable onCountUpdate
    ) {
        // Synchronized on the fragment so counter updates from lookup callbacks and the main
        // thread do not interleave. A real download's finish is counted later, in
        // onM3u8Downloaded.
        if (binding == null) return;

        // 地址为空：不下载，只更新计数
        if (TextUtils.isEmpty(m3u8Url)) {
            // With an empty url nothing downloads. A finished but unsuccessful segment is counted
            // using the same expected-count, toast and reset rules as onM3u8Downloaded, and
            // onCountUpdate runs at once.
            downloadCount++;
            final int expectedCount = dualMode ? totalCount * 2 : totalCount;
            if (downloadCount == expectedCount) {
                UtilToast.showToast(String.format(Locale.ENGLISH, getString(R.string.download_clouds_success), successCount));
                // 重置
                downloadCount = -1;
                successCount = -1;
                // 清除选中状态
                if (adapter instanceof BackCloudAdapter) {
                    List<CloudData> data = ((BackCloudAdapter) adapter).getData();
                    for (CloudData cloudData : data) {
                        cloudData.isChecked = false;
                    }
                }
                adapter.notifyItemRangeChanged(0, adapter.getData().size());

                binding.cbSelectAll.setOnCheckedChangeListener(null);
                binding.cbSelectAll.setChecked(false);
                binding.cbSelectAll.setOnCheckedChangeListener(checkListener);
            }

            if (onCountUpdate != null) onCountUpdate.run();
            return;
        }

        // 正常下载流程
        Observable<String> observable = Observable
                .create((ObservableOnSubscribe<String>) emitter -> fetchM3u8Video(position, m3u8Url, startTime, index, emitter))
                .doOnSubscribe(d -> onDownloadSubscribed(position, d))
                .subscribeOn(Schedulers.from(UtilThreadPool.getExecutor()))
                .observeOn(AndroidSchedulers.mainThread());
        // Subscribing the chain into a ReplaySubject starts the download now. The subject's
        // subscriber reports the path, and its disposable is added to disposables so it is
        // released with the fragment.
        ReplaySubject<String> subject = ReplaySubject.create();
        observable.subscribe(subject);
        disposables.add(subject.subscribe(m3uPath -> onM3u8Downloaded(totalCount, onCountUpdate, m3uPath)));
    }

    /**
     * 批量获取云事件m3u8 url
     */
    private void downloadBatch(List<CloudData> all, List<CloudData> list, List<CloudData> needFetchList,
                               int batchSize, int start) {
        // Ends when the view is gone or start is past the pending list. 23 pending events with
        // batch size 10 run as [0,10), [10,20) and then [20,23).
        if (binding == null || start >= needFetchList.size()) {
            return;
        }

        int end = Math.min(start + batchSize, needFetchList.size());
        List<CloudData> batch = needFetchList.subList(start, end);
        // Counts this batch's open lookups and downloads. Every finishing path calls
        // onBatchFinished once, and the call that brings it to zero starts the next batch.
        AtomicInteger pendingCount = new AtomicInteger(0); // 跟踪未完成的下载任务

        String tid = device.device.getTid();
        for (CloudData cloudData : batch) {
            // Position and start time are captured for each item so the asynchronous callbacks
            // report to the right row.
            final int fixedPosition = all.indexOf(cloudData);
            final long fixedStartTime = cloudData.startTime;

            // 构建请求参数
            String startTimeStr = String.valueOf(cloudData.startTime);
            String endTimeStr = String.valueOf(cloudData.endTime);
            String videoURL = cloudData.videoURL;

            // 存在第二段视频时：合并两个视频段
            if (!TextUtils.isEmpty(cloudData.videoURL2)) {
                startTimeStr += ";" + cloudData.startTime2;
                endTimeStr += ";" + cloudData.endTime2;
                videoURL += ";" + cloudData.videoURL2;
            }

            // One pending unit is added per event before the request; a second unit is added only
            // when a second download actually starts.
            pendingCount.incrementAndGet();
            NCloud.fetchVideoAddress(
                    null,
                    tid,
                    startTimeStr,
                    endTimeStr,
                    videoURL,
                    new OnResult1Listener<List<String>>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(List<String> m3u8Urls) {
                            if (binding == null) return;

                            // Without addresses, each segment is counted as finished and
                            // unsuccessful, and the event's pending unit is released.
                            if (m3u8Urls == null || m3u8Urls.isEmpty()) {
                                for (int i = 0; i < getSegmentCount(); i++) {
                                    downloadM3u8(fixedPosition, "", fixedStartTime, i, list.size(), null);
                                }
                                onBatchFinished(pendingCount, all, list, needFetchList, batchSize, start);
                                return;
                            }

                            // 下载主视频
                            cloudData.m3u8Url = m3u8Urls.get(0);
                            downloadM3u8(fixedPosition, cloudData.m3u8Url, fixedStartTime, 0, list.size(),
                                    () -> onSuccessPrimary(pendingCount, all, list, needFetchList, batchSize, start)
                            );

                            // 如果有副视频（m3u8Urls.size() > 1）
                            if (m3u8Urls.size() > 1) {
                                pendingCount.incrementAndGet();
                                downloadM3u8(fixedPosition, m3u8Urls.get(1), fixedStartTime, 1, list.size(),
                                        () -> onSuccessSecondary(pendingCount, all, list, needFetchList, batchSize, start)
                                );
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (binding == null) return;

                            // On lookup failure, an address cached by an earlier lookup is reused.
                            // In dual mode segment 1 also downloads from that same address, under
                            // its own pending unit.
                            if (!TextUtils.isEmpty(cloudData.m3u8Url)) {
                                downloadM3u8(fixedPosition, cloudData.m3u8Url, fixedStartTime, 0, list.size(),
                                        () -> onErrorPrimary(pendingCount, all, list, needFetchList, batchSize, start)
                                );
                                if (dualMode) {
                                    pendingCount.incrementAndGet();
                                    downloadM3u8(fixedPosition, cloudData.m3u8Url, fixedStartTime, 1, list.size(),
                                            () -> onErrorSecondary(pendingCount, all, list, needFetchList, batchSize, start)
                                    );
                                }
                            } else {
                                // With no cached address, every segment is counted as failed and
                                // the event's unit is released straight away.
                                for (int i = 0; i < getSegmentCount(); i++) {
                                    downloadM3u8(fixedPosition, "", fixedStartTime, i, list.size(), null);
                                }
                                onBatchFinished(pendingCount, all, list, needFetchList, batchSize, start);
                            }

                            UtilLog.logError(
                                    BackFragment.class.getSimpleName(),
                                    "getVideoPlayAddress error : " + code + " , msg ： " + msg
                            );
                        }
                    }, device.device.getTVersion()
            );
        }
    }

    /**
     * 获取地址成功后，主视频下载结束。
     */
    private void onSuccessPrimary(
            AtomicInteger pendingCount,
            List<CloudData> all,
            List<CloudData> list,
            List<CloudData> needFetchList,
            int batchSize,
            int start
    ) {
        // Releases the unit held by the primary download after a successful lookup.
        onBatchFinished(pendingCount, all, list, needFetchList, batchSize, start);
    }

    /**
     * 获取地址成功后，副视频下载结束。
     */
    private void onSuccessSecondary(
            AtomicInteger pendingCount,
            List<CloudData> all,
            List<CloudData> list,
            List<CloudData> needFetchList,
            int batchSize,
            int start
    ) {
        // Releases the unit held by the secondary download after a successful lookup.
        onBatchFinished(pendingCount, all, list, needFetchList, batchSize, start);
    }

    /**
     * 获取地址失败、使用已有地址时，主视频下载结束。
     */
    private void onErrorPrimary(
            AtomicInteger pendingCount,
            List<CloudData> all,
            List<CloudData> list,
            List<CloudData> needFetchList,
            int batchSize,
            int start
    ) {
        // Releases the unit held by the primary download from a cached address after a failed
        // lookup.
        onBatchFinished(pendingCount, all, list, needFetchList, batchSize, start);
    }

    /**
     * 获取地址失败、使用已有地址时，副视频下载结束。
     */
    private void onErrorSecondary(
            AtomicInteger pendingCount,
            List<CloudData> all,
            List<CloudData> list,
            List<CloudData> needFetchList,
            int batchSize,
            int start
    ) {
        // Releases the unit held by the secondary download from a cached address after a failed
        // lookup.
        onBatchFinished(pendingCount, all, list, needFetchList, batchSize, start);
    }

    /**
     * 检查当前批次是否完成；若完成则启动下一批次。
     */
    private void onBatchFinished(
            AtomicInteger pendingCount,
            List<CloudData> all,
            List<CloudData> list,
            List<CloudData> needFetchList,
            int batchSize,
            int start
    ) {
        // Only the call that takes the count to zero moves on. The next batch starts at start +
        // batchSize if items remain, so with start 10, size 10 and 23 items it starts at 20.
        if (pendingCount.decrementAndGet() == 0) {
            int nextStart = start + batchSize;
            if (nextStart < needFetchList.size()) {
                downloadBatch(all, list, needFetchList, batchSize, nextStart);
            }
        }
    }

    private void bindAdapter() {
        if (binding == null) return;

        // Runs from the post in initView, after the first layout.
        binding.rvBack.setAdapter(adapter);
    }

    private void selectItem(String time, int position) {
        if (binding == null) return;

        // Passes the time and position on to the adapter's showNoData once the relayout from
        // showItemAt is done.
        adapter.showNoData(time, position);
    }

    private void showLoading() {
        // The dialog is built once and reused. It cannot be cancelled, so the user waits for the
        // delete result.
        if (loadingDialog == null) {
            DialogLoading.Builder builder = new DialogLoading.Builder(getActivity());
            builder.setMessage(getString(R.string.loading)).setCancelable(false);
            loadingDialog = builder.create();
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        // Closing is skipped when the dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Closes the dialog before destruction so it does not stay on screen after the fragment is
        // gone.
        dismissLoading();
        UtilLog.logDebug(BackFragment.class.getSimpleName(), "onDestroy !!!");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横竖屏适配
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the window's bounds pick the AutoSize base. A 1080x1440 window gives
            // 1.33, below 1.5, so density follows a 736 size based on height (isBaseOnWidth
            // false). A 1080x2340 window gives about 2.17 and uses 414 based on width. Landscape
            // always uses 736 based on width.
            WindowMetrics metrics = WindowMetricsCalculator.getOrCreate()
                    .computeCurrentWindowMetrics(getActivity());
            int width = metrics.getBounds().width();
            int height = metrics.getBounds().height();
            if (height * 1.0f / width < 1.5) {
                AutoSize.autoConvertDensity(getActivity(), 736, false);
            } else {
                AutoSize.autoConvertDensity(getActivity(), 414, true);
            }
        } else {
            AutoSize.autoConvertDensity(getActivity(), 736, true);
        }
    }
}
