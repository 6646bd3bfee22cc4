/*
 * Shows a paged list of device events fetched from the server for the device and time range chosen
 * in the parent EventFragment, narrows them locally by an event-type filter, and opens either a
 * snapshot viewer or stream playback from a row. Pull-down and load-more both go through
 * reloadPage, which sets the page counter before requestEvents sends encrypted query parameters.
 * Each response appends to allEvents, and filterEvents rebuilds filteredEvents, the list the
 * adapter shows. The page counter is rolled back when a later page fails, so the next load-more
 * retries it. Deletions reported by the viewer come back through onActivityResult and are removed
 * from both lists, and a shared-element callback maps the return animation onto the matching row.
 */
package libm.cameraapp.main.event.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import libm.cameraapp.main.ComMainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterFragEventTypeBinding;
import libm.cameraapp.main.event.act.EventViewAct;
import libm.cameraapp.main.event.adapter.EventAdapter;
import libm.cameraapp.main.stream.compose.presentation.Stream2Activity;

import libp.camera.com.ComBindFrag;
import libp.camera.data.data.DeviceEvent;
import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilOther;
import libp.camera.tool.UtilSSLValue;
import libp.camera.tool.UtilThreadPool;
import libp.camera.tool.UtilToast;
import libp.camera.tool.glide.GlideApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted inside an EventFragment within a ComMainAct activity, because requestEvents,
 * onResume and the click handler cast to those types.
 */
public class EventTypeFragment extends ComBindFrag<MasterFragEventTypeBinding> {

    /**
     * Backing list handed to the adapter and rebuilt from allEvents by filterEvents; clicks and
     * transitions address rows by their position in this list.
     */
    private final ArrayList<DeviceEvent> filteredEvents = new ArrayList<>();
    /**
     * Every event loaded across pages since the last non-empty first page; filtering reads from
     * here, never from the server.
     */
    private final ArrayList<DeviceEvent> allEvents = new ArrayList<>();
    private EventAdapter adapter;
    /**
     * One-based page number sent with each request; 1 means a fresh load that replaces both lists.
     */
    private int page = 1;
    /**
     * Checked in onResume to decide whether to auto-refresh; cleared as soon as a request is sent,
     * not when it succeeds.
     */
    private boolean needRefresh = true;

    /**
     * Selects a case in filterEvents: 0 keeps all events, 1 to 4 test the flags from
     * parseMessType, and 5 keeps none.
     */
    private int filterType = 0;

    /**
     * Mapped to the createType request parameter in requestEvents; 0 or any value other than 1 to
     * 3 sends "-1".
     */
    private int sourceType;
    /**
     * Device matched on the last snapshot click for a recorded event; it keeps its previous value
     * when no device matches.
     */
    private UserDevice userDevice = null;
    /**
     * Image url of the snapshot being opened; as a public static field it is shared by every
     * instance, and the shared-element callback clears it after mapping.
     */
    public static String currentImageUrl;
    /**
     * Created on first use and reused each time the viewer is launched.
     */
    private SharedElementCallback sharedElementCallback;

    /**
     * Starts the layout's refresh animation, which reaches onRefresh through the listener set in
     * initView.
     */
    public void autoRefresh() {
        binding.refreshLayout.autoRefresh();
    }

    /**
     * Reloads the first page without the pull-down animation; the old lists are replaced only if
     * the response contains events.
     */
    public void refreshEvents() {
        page = 1;
        requestEvents();
    }

    /**
     * Only stores the value; the list is not re-filtered until the next non-empty response calls
     * filterEvents.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
        // Marks the fragment for reloading, so the next onResume fetches events for the new
        // source.
        needRefresh = true;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Rebuilds filteredEvents from allEvents for the current filterType and pushes it to the
     * adapter, showing the empty state when nothing matches. Types 2 to 4 require exactly one flag
     * to be set, so an event with two flags appears only under types 0 and 1. A filterType outside
     * 0 to 5 matches no case in the switch and leaves the list empty.
     */
    private void filterEvents() {
        filteredEvents.clear();

        // Type 5 always yields an empty list without looking at the events.
        if (filterType == 5) {
            adapter.setList(filteredEvents);
            adapter.notifyDataSetChanged();
            adapter.showNoData(getString(R.string.no_mess), R.drawable.vector_no_data_box);
            return;
        }

        if (filterType == 0) {
            filteredEvents.addAll(allEvents);
        } else {
            for (DeviceEvent event : allEvents) {
                // The three values are 0 or 1 flags, not counts; for example, flags {1, 0, 0} pass
                // types 1 and 2 but fail types 3 and 4.
                int[] counts = parseMessType(event);
                int humanCount = counts[0];
                int motionCount = counts[1];
                int eventCount = counts[2];

                switch (filterType) {
                    case 1:
                        if (humanCount > 0 || motionCount > 0 || eventCount > 0) {
                            filteredEvents.add(event);
                        }
                        break;
                    case 2:
                        if (humanCount > 0 && motionCount == 0 && eventCount == 0) {
                            filteredEvents.add(event);
                        }
                        break;
                    case 3:
                        if (humanCount == 0 && motionCount > 0 && eventCount == 0) {
                            filteredEvents.add(event);
                        }
                        break;
                    case 4:
                        if (humanCount == 0 && motionCount == 0 && eventCount > 0) {
                            filteredEvents.add(event);
                        }
                        break;
                }
            }
        }

        adapter.setList(filteredEvents);
        adapter.notifyDataSetChanged();

        if (filteredEvents.size() == 0) {
            adapter.showNoData(getString(R.string.no_mess), R.drawable.vector_no_data_box);
        }
    }

    // Splits the message type bits into three flags: bit 7, any of bits 6..4, any of bits 3..2
    private int[] parseMessType(DeviceEvent event) {
        // Indices count from the left, so bits must hold at least eight characters or substring
        // throws; characters before index 2 are ignored. For example, "00000100" has a 1 at index
        // 5, which sets guestMove and gives {0, 1, 0}, so filterEvents keeps the event under types
        // 1 and 3.
        String bits = UtilOther.toBinaryString(event.messType);
        int moveSense = Integer.parseInt(bits.substring(7, 8));
        int moveDetect = Integer.parseInt(bits.substring(6, 7));
        int guestMove = Integer.parseInt(bits.substring(5, 6));
        int guestSense = Integer.parseInt(bits.substring(4, 5));
        int guestDetect = Integer.parseInt(bits.substring(3, 4));
        int humanDetect = Integer.parseInt(bits.substring(2, 3));

        return new int[]{moveSense,
                (moveDetect == 1 || guestMove == 1 || guestSense == 1) ? 1 : 0,
                (guestDetect == 1 || humanDetect == 1) ? 1 : 0};
    }

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.master_frag_event_type;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ComMainAct act = (ComMainAct) getActivity();
        adapter = new EventAdapter(filteredEvents, act);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(Utils.getApp().getApplicationContext()));
        binding.recyclerView.setAdapter(adapter);
        adapter.addChildClickViewIds(R.id.iv_rv_event_snap,R.id.iv_rv_event_sd_play);
        adapter.setOnItemChildClickListener((bqa, view, position) ->
                onItemChildClick(act, bqa, view, position));
        binding.refreshLayout.setOnRefreshListener(refreshLayout ->
                onRefresh(refreshLayout));
        binding.refreshLayout.setOnLoadMoreListener(refreshLayout ->
                onLoadMore(refreshLayout));
    }

    /**
     * Looks up the clicked event by adapter position in filteredEvents, so positions must stay in
     * step with that list. The playback button opens the stream of the event's device at the event
     * time. The snapshot button opens the image viewer over every image event in the current
     * filtered list.
     */
    private void onItemChildClick(ComMainAct act, BaseQuickAdapter bqa, View view, int position) {
        DeviceEvent event = filteredEvents.get(position);

        if (view.getId() == R.id.iv_rv_event_sd_play) {
            ArrayList<UserDevice> devices = act.getUserDevices();
            UserDevice temp = null;
            for (UserDevice userDevice : devices) {
                // Devices are matched by id; if none matches, temp stays null and the click does
                // nothing.
                if (userDevice.device.getId() == event.did) {
                    temp = userDevice;
                    break;
                }
            }
            if (temp != null) {
                // createDate is in seconds and the player takes milliseconds, so a createDate of
                // 1000 becomes 1000000.
                Stream2Activity.Companion.startAt(act, temp, act.user.getId(), act.user.getTAccessId(), event.createDate * 1000L);
            }
        } else if (view.getId() == R.id.iv_rv_event_snap) {
            // Events that have a recording, other than those with message type 105, need unexpired
            // cloud storage before their snapshot can open.
            if (event.recordType != 0 && event.recordLength != 0 && event.messType != 105) {
                ArrayList<UserDevice> devices = act.getUserDevices();
                for (UserDevice userDevice : devices) {
                    if (userDevice.device.getId() == event.did) {
                        this.userDevice = userDevice;
                        break;
                    }
                }
                long nowTime = System.currentTimeMillis() / 1000L;
                // Both values are in seconds; an end time equal to or earlier than now counts as
                // expired and ends the click here.
                if ((this.userDevice.device.getLastCloudEndTime() - nowTime) <= 0) {
                    UtilToast.show(getString(R.string.cloud_storage_expired));
                    return;
                }
            }
            // An empty url, including one cleared by a failed preload in requestEvents, opens
            // nothing.
            if (!TextUtils.isEmpty(event.imgUrl)) {
                currentImageUrl = event.imgUrl;
                ArrayList<UserDevice> userDevices2 = act.getUserDevices();

                ArrayList<DeviceEvent> events = new ArrayList<>();
                for (DeviceEvent event2 : filteredEvents) {
                    // Only urls containing a jpg, jpeg or png extension, or ending in .encrypt,
                    // are passed to the viewer.
                    if (!TextUtils.isEmpty(event2.imgUrl) && (event2.imgUrl.contains(".jpg") || event2.imgUrl.contains(".jpeg") || event2.imgUrl.contains(".png") || event2.imgUrl.endsWith(".encrypt"))) {
                        events.add(event2);
                    }
                }

                // If the clicked url is not among the collected events, the viewer starts at index
                // 0.
                int pos = 0;
                if (events.size() != 0) {
                    for (int i = 0; i < events.size(); i++) {
                        if (events.get(i).imgUrl.equals(currentImageUrl)) {
                            pos = i;
                            break;
                        }
                    }

                    Intent intent = new Intent(getActivity(), EventViewAct.class);
                    intent.putExtra("EXTRA_ALBUM_DATA", events);
                    intent.putExtra("EXTRA_USER_DEVICE", userDevices2);
                    intent.putExtra("EXTRA_ALBUM_POS", pos);
                    // Request code 2 is the code onActivityResult checks; the snapshot view is
                    // shared under the name tran_img_pre for the enter animation.
                    startActivityForResult(intent, 2, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            new Pair<View, String>(view.findViewById(R.id.iv_rv_event_snap), "tran_img_pre")).toBundle());
                    // Registered here so the return animation can find the row for
                    // currentImageUrl.
                    registerSharedElementCallback();
                }
            }
        }
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        reloadPage(true);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        reloadPage(false);
    }

    /**
     * Pull-down resets to page 1 and load-more advances by one; requestEvents reads the field, and
     * a failed later page steps it back.
     */
    private void reloadPage(boolean isPullDown) {
        if (isPullDown) {
            page = 1;
        } else {
            page++;
        }

        requestEvents();
    }

    private void requestEvents() {
        HttpObserver bpo = new HttpObserver<HttpBody>(getActivity(), false) {
            @Override
            public boolean shouldShowErrorToast() {
                // A failed later page is rolled back; for example, page 3 returns to 2, so the
                // next load-more asks for 3 again. A failed first page shows the network empty
                // state instead, and both branches return false.
                if (page > 1) {
                    page--;
                    binding.refreshLayout.finishLoadMore();
                    return false;
                }
                binding.refreshLayout.finishRefresh();
                adapter.notifyDataSetChanged();
                adapter.showNoData(getString(R.string.http_code_other_2), R.drawable.vector_no_data_ufo);
                return false;
            }

            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // Code -401 returns before any list or refresh-layout handling.
                if (body.code == -401) {
                    return;
                }

                if (body.code == 0) {
                    List<DeviceEvent> eventList = null;
                    // An empty data string leaves eventList null, which the branches below handle
                    // like an empty list.
                    if (!((String) body.data).equals("")) {
                        eventList = UtilGson.toList((String) body.data, DeviceEvent.class);
                    }
                    UtilLog.logChunked("eventsList", (String) body.data);
                    // Requires both a non-empty list and page 1; an empty first page is cleared
                    // separately in the next branch.
                    if (eventList != null && eventList.size() > 0 && page == 1) {
                        // First page arrived: drop the old data
                        filteredEvents.clear();
                        allEvents.clear();
                        binding.refreshLayout.resetNoMoreData();
                    }

                    // Page 1 with no events clears both lists, marks that there is no more data
                    // and shows the empty state.
                    if ((eventList == null || eventList.size() == 0) && page == 1) {
                        binding.refreshLayout.finishRefresh();
                        binding.refreshLayout.setNoMoreData(true);
                        filteredEvents.clear();
                        allEvents.clear();
                        adapter.notifyDataSetChanged();
                        adapter.showNoData(getString(R.string.no_mess), R.drawable.vector_no_data_box);
                    } else if (eventList == null || eventList.size() == 0) {
                        // A later page with no events ends loading, and page keeps its advanced
                        // value.
                        binding.refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        final List<DeviceEvent> events = eventList;
                        // Preload the snapshots; a failed load clears the event's image url
                        UtilThreadPool.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                for (DeviceEvent event : events) {
                                    if (!TextUtils.isEmpty(event.imgUrl)) {
                                        // The signature value from UtilSSLValue becomes part of
                                        // Glide's cache key, so a different value loads the image
                                        // again rather than reusing the cached copy.
                                        GlideApp.with(Utils.getApp().getApplicationContext()).asBitmap().signature(new ObjectKey(UtilSSLValue.getValue())).load(new GlideUrl(event.imgUrl)).into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                            }

                                            @Override
                                            public void onLoadCleared(Drawable placeholder) {

                                            }

                                            @Override
                                            public void onLoadFailed(Drawable errorDrawable) {
                                                super.onLoadFailed(errorDrawable);
                                                // Loads run on the executor while the list below is
                                                // shown at once; a failure clears imgUrl on the same
                                                // DeviceEvent object held in both lists, and the
                                                // snapshot click then treats that event as having no
                                                // image.
                                                event.imgUrl = "";
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        // New events are appended, so page 1 replaces the list only because the
                        // lists were cleared above.
                        allEvents.addAll(eventList);
                        filterEvents();
                        if (page == 1) {
                            binding.refreshLayout.finishRefresh();
                        } else {
                            binding.refreshLayout.finishLoadMore();
                        }
                        // Load-more is enabled again after any non-empty page.
                        binding.refreshLayout.setEnableLoadMore(true);
                    }
                } else {
                    // Code -429 also shows its own toast; every other failure code only ends the
                    // refresh or load-more.
                    if (body.code == -429) {
                        UtilToast.show(getString(R.string.http_code_429));
                    }
                    if (page == 1) {
                        binding.refreshLayout.finishRefresh();
                    } else {
                        // Roll the page back so the next load-more retries it.
                        page--;
                        binding.refreshLayout.finishLoadMore();
                    }
                    binding.refreshLayout.setEnableLoadMore(true);
                }
            }
        };
        // The observer is added to the base class's disposables before the request is sent.
        disposables.add(bpo);

        // The parent fragment supplies the time range and the selected device id.
        User user = ((ComMainAct) getActivity()).user;
        EventFragment parentFragment = (EventFragment) getParentFragment();
        // Each parameter is formatted as a decimal with Locale.ENGLISH, so the digits stay ASCII
        // whatever the device locale, and is then encrypted with UtilAes.
        String uid = UtilAes.encrypt(String.format(Locale.ENGLISH, "%d", user.getId()));
        String createType = null;
        // Sources 1, 2 and 3 map to create types 100, 104 and 105; any other value, including the
        // default 0, sends -1.
        if (sourceType == 1) {
            createType = "100";
        } else if (sourceType == 2) {
            createType = "104";
        } else if (sourceType == 3) {
            createType = "105";
        } else {
            createType = "-1";
        }
        createType = UtilAes.encrypt(createType);
        String startTime = String.format(Locale.ENGLISH, "%d", parentFragment.getStartTime());
        String endTime = String.format(Locale.ENGLISH, "%d", parentFragment.getEndTime());
        String did = String.format(Locale.ENGLISH, "%d", parentFragment.getSelectedDeviceId());
        startTime = UtilAes.encrypt(startTime);
        endTime = UtilAes.encrypt(endTime);
        did = UtilAes.encrypt(did);
        // This local page shadows the field, hence this.page; the page size is fixed at 20.
        String page = UtilAes.encrypt(String.format(Locale.ENGLISH, "%d", this.page));
        String pageSize = UtilAes.encrypt("20");
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getDeviceMessages(uid, did, createType, startTime, endTime, page, pageSize), bpo, 1);
        // Cleared when the request is sent, so a resume while the request is in flight does not
        // start another.
        needRefresh = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 2 && data != null) {
            String deleteJson = data.getStringExtra("EXTRA_DELETE_JSON");
            if (!TextUtils.isEmpty(deleteJson)) {
                try {
                    UtilLog.logDebug(EventTypeFragment.class.getSimpleName(), " deleteJson : " + deleteJson);
                    JSONArray jsonArray = new JSONArray(deleteJson);
                    int length = jsonArray.length();
                    ArrayList<DeviceEvent> removeList = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        long uid = jsonObject.getLong("uid");
                        long did = jsonObject.getLong("did");
                        long createDate = jsonObject.getLong("createDate");

                        // Only events in the current filtered list are searched, and that list
                        // holds every event the viewer was given.
                        for (DeviceEvent event : filteredEvents) {
                            if (event.uid == uid && event.did == did && event.createDate == createDate) {
                                removeList.add(event);
                                break;
                            }
                        }
                    }
                    if (removeList.size() != 0) {
                        filteredEvents.removeAll(removeList);
                        allEvents.removeAll(removeList);
                        UtilLog.logDebug(EventTypeFragment.class.getSimpleName(), "deviceEvents.size() ：" + filteredEvents.size());
                        adapter.notifyDataSetChanged();
                        if (filteredEvents.size() == 0) {
                            adapter.showNoData(getString(R.string.no_mess), R.drawable.vector_no_data_box);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Installs an exit shared-element callback on the activity, so the viewer's return animation
     * lands on the row whose image was last opened.
     */
    private void registerSharedElementCallback() {
        if (sharedElementCallback == null) {
            sharedElementCallback = new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    super.onMapSharedElements(names, sharedElements);
                    if (binding != null && currentImageUrl != null) {
                        int pos = 0;
                        // Finds the row by url; with no match, pos stays 0 and the first row is
                        // used.
                        for (int i = 0; i < filteredEvents.size(); i++) {
                            if (currentImageUrl.equals(filteredEvents.get(i).imgUrl)) {
                                pos = i;
                                break;
                            }
                        }

                        RecyclerView.ViewHolder holder = binding.recyclerView.findViewHolderForLayoutPosition(pos);
                        // A row that is not laid out, for example one scrolled off screen, has no
                        // holder, and nothing is mapped.
                        if (holder == null) return;
                        View view = holder.itemView.findViewById(R.id.iv_rv_event_snap);
                        if (view != null) {
                            // Replaces the view for the first shared name with this row's snapshot
                            // view.
                            sharedElements.put(names.get(0), view);
                        }
                        // Cleared after a mapping, so later calls skip the mapping until another
                        // snapshot click sets it again.
                        currentImageUrl = null;
                    }
                }
            };
        }

        getActivity().setExitSharedElementCallback(sharedElementCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventFragment parentFragment = (EventFragment) getParentFragment();
        // Auto-refreshes only when marked and when the parent reports itself visible; needRefresh
        // starts true, so the first visible resume loads page 1.
        if (needRefresh && !parentFragment.isFragmentHidden()) {
            binding.refreshLayout.autoRefresh();
        }
    }

    /**
     * Stores the source that requestEvents maps to a create type.
     */
    public EventTypeFragment(int sourceType){
        this.sourceType = sourceType;
    }

    /**
     * With this constructor, sourceType stays 0 and requests send create type -1 unless
     * setSourceType is called.
     */
    public EventTypeFragment(){

    }
}
