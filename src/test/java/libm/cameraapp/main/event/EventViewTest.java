/*
 * Tests the event viewer and the two event pickers on their own under Robolectric. The viewer
 * tests read a device's events from the local CloudServer through the app's own encrypted HTTP API
 * and open EventViewAct on them. They act on one page of its pager, then check the server, the
 * page counter and the result the viewer returns. The picker tests show DialogEventOfDevice and
 * DialogDate in a bare FragmentActivity and drive their rows or number-picker wheels directly.
 * Each test gets a fresh server and one signed-in owner.
 */
package libm.cameraapp.main.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import libm.cameraapp.main.R;
import libm.cameraapp.main.data.EventSection;
import libm.cameraapp.main.event.act.EventViewAct;
import libm.cameraapp.main.ui.dialog.DialogDate;
import libm.cameraapp.main.ui.dialog.DialogEventOfDevice;

import libp.camera.data.data.DeviceEvent;
import libp.camera.com.ui.ijk.media.IjkVideoView;
import libp.camera.com.ui.ijk.view.ViewIjkVideo;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.UtilHttp;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.ui.wheel.data.DataWheelDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;
import libm.cameraapp.TestSupport;

/**
 * The events tab's viewer and pickers against the cloud server stand-in, on their own; the tab
 * itself, reached from the main screen, is in MainScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class EventViewTest {

    private Application app;
    private CloudServer server;
    private long ownerId;

    @Before
    public void startServer() throws Exception {
        // Each test starts a fresh server and signs in one owner, whose id the event queries and
        // results carry.
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
        ownerId = server.addUser("13800000001");
        TestSupport.signIn(server, ownerId);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void deletingAnEventInTheViewerRemovesItOnTheServerAndReportsIt() throws Exception {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        // Two events, 100 apart in time, each with a snapshot address on this server.
        server.addEvent(did, 100, 1_700_000_000L, 0, server.url() + "snap/1.jpg");
        server.addEvent(did, 100, 1_700_000_100L, 0, server.url() + "snap/2.jpg");
        ArrayList<DeviceEvent> events = eventsOnServer(did);
        assertEquals(2, events.size());

        // Opens at position 0 on the list as the server returned it, and the counter reads
        // position / total.
        ActivityController<EventViewAct> controller = Robolectric.buildActivity(EventViewAct.class, viewerIntent(events, did, 0)).setup();
        EventViewAct act = controller.get();
        TextView count = act.findViewById(R.id.tv_bar_event_view_count);
        assertEquals("1 / 2", count.getText().toString());

        // The first event's createDate is kept to check which event the server and the result
        // report.
        long deleted = events.get(0).createDate;
        clickInRow(act, 0, R.id.iv_rv_event_delete);
        awaitTrue(() -> "1 / 1".contentEquals(count.getText()));
        assertEquals(1, eventsOnServer(did).size());
        // The survivor is whichever event was not deleted: both times summed minus the deleted
        // one, so deleting 1_700_000_000 leaves 1_700_000_100, and the check holds in either list
        // order.
        assertEquals(1_700_000_000L + 1_700_000_100L - deleted, eventsOnServer(did).get(0).createDate);

        act.finish();
        // Finishing reports code 2 and a JSON array of deleted entries, each with uid, did and
        // createDate.
        assertEquals(2, shadowOf(act).getResultCode());
        JSONArray json = new JSONArray(shadowOf(act).getResultIntent().getStringExtra("EXTRA_DELETE_JSON"));
        assertEquals(1, json.length());
        JSONObject entry = json.getJSONObject(0);
        assertEquals(ownerId, entry.getLong("uid"));
        assertEquals(did, entry.getLong("did"));
        assertEquals(deleted, entry.getLong("createDate"));
    }

    @Test
    public void aRefusedDeleteKeepsTheEventAndReportsNothing() throws Exception {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        server.addEvent(did, 100, 1_700_000_000L, 0, server.url() + "snap/1.jpg");
        ArrayList<DeviceEvent> events = eventsOnServer(did);
        // another user's camera: the server refuses to delete its events for this user
        long otherDid = server.addDevice(server.addUser("other@mail.example"), "tid-yard", "Yard");
        // Only the event's did changes; the viewer still gets the owner's device list.
        events.get(0).did = otherDid;

        EventViewAct act = Robolectric.buildActivity(EventViewAct.class, viewerIntent(events, did, 0)).setup().get();
        clickInRow(act, 0, R.id.iv_rv_event_delete);
        // A refused delete shows the delete_faled toast and keeps the page.
        awaitTrue(() -> app.getString(R.string.delete_faled).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(act.isFinishing());
        assertEquals("1 / 1", ((TextView) act.findViewById(R.id.tv_bar_event_view_count)).getText().toString());
        act.finish();
        // Finishing still sets a result, with an empty JSON array.
        assertEquals("[]", shadowOf(act).getResultIntent().getStringExtra("EXTRA_DELETE_JSON"));
    }

    // the next page, a snapshot, slides in while the recording still plays: leaving the viewer pauses it
    @Test
    public void aSnapshotSlidingInBesideAPlayingRecordingLeavesItToThePause() throws Exception {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        // The first event shares its start with a cloud recording under the tid device() builds
        // ("tid-" plus the id), so its page has a video to play; the second is a snapshot.
        server.addEvent(did, 100, 1_700_000_000L, 20, server.url() + "snap/1.jpg");
        server.addEvent(did, 100, 1_700_000_100L, 0, server.url() + "snap/2.jpg");
        server.addCloudFile("tid-" + did, 1_700_000_000L, 1_700_000_020L, server.url() + "cloud/door.m3u8");
        ArrayList<DeviceEvent> events = eventsOnServer(did);
        // Sorted oldest first so position 0 is the recorded event.
        events.sort((a, b) -> Long.compare(a.createDate, b.createDate));

        ActivityController<EventViewAct> controller = Robolectric.buildActivity(EventViewAct.class, viewerIntent(events, did, 0)).setup();
        RecyclerView pages = controller.get().findViewById(R.id.rv_event_view);
        // Measured and laid out at a fixed 1080 by 1920 so view holders exist for the pages on
        // screen.
        layOut(pages);
        IjkVideoView video = ((ViewIjkVideo) pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vui_rv_event_view)).getIjkVideoView();
        awaitTrue(video::isPlaying);
        // Half a width leaves both pages on screen, so the snapshot page attaches while the
        // recording's page stays.
        pages.scrollBy(pages.getWidth() / 2, 0);
        assertTrue(pages.findViewHolderForAdapterPosition(1).itemView.isAttachedToWindow());

        // Pausing the activity must stop the recording's player.
        controller.pause();
        assertFalse(video.isPlaying());
    }

    @Test
    public void devicePickerListsSectionsAndReportsTheTappedDevice() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserDevice door = device(1, "Door");
        UserDevice yard = device(2, "Yard");
        ArrayList<EventSection> list = new ArrayList<>();
        // Headers with a title alternate with item rows; the item with no device is the
        // all-devices row, as the check on row 1 shows.
        list.add(new EventSection(true, "All", false, null));
        list.add(new EventSection(false, "", false, null));
        list.add(new EventSection(true, "Mine", false, null));
        list.add(new EventSection(false, "", true, door));
        list.add(new EventSection(true, "Shared", false, null));
        list.add(new EventSection(false, "", false, yard));
        DialogEventOfDevice dialog = new DialogEventOfDevice(list, true);
        int[] tapped = {-1};
        // Records the position the dialog reports through its click callback.
        dialog.setViewClick((adapter, v, pos) -> tapped[0] = pos);
        dialog.show(host.getSupportFragmentManager(), "devices");
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rv = dialog.getView().findViewById(R.id.recycler_view);
        layOut(rv);
        // All six sections are rows, headers included, so adapter positions match list indexes.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.all_equipment), rowText(rv, 1, R.id.tv_event_qeuipment_switch));
        assertEquals("Mine", rowText(rv, 2, R.id.tv_event_qeuipment_switch_head));
        assertEquals("Yard", rowText(rv, 5, R.id.tv_event_qeuipment_switch));

        // The tap goes on the row's switch icon, and the callback receives position 5, Yard's.
        rv.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.iv_event_qeuipment_switch).performClick();
        assertEquals(5, tapped[0]);
    }

    @Test
    public void datePickerStartsOnTheShownDayAndFollowsTheWheels() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<DataWheelDate> years = new ArrayList<>();
        years.add(new DataWheelDate(2023));
        years.add(new DataWheelDate(2024));
        Calendar day = Calendar.getInstance();
        // clear() drops the current time's fields, so only the ones set here count.
        day.clear();
        day.set(2024, Calendar.MARCH, 5, 12, 0);
        DialogDate dialog = new DialogDate(true);
        // The dialog takes seconds, hence the division by 1000.
        dialog.setDataAndTimestamp(years, day.getTimeInMillis() / 1000);
        dialog.show(host.getSupportFragmentManager(), "date");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024.3.5", dialog.formatDate());

        View root = dialog.getView();
        // Wheels are driven by index: day index 6 is day 7, month index 1 is month 2, and year
        // index 0 is the list's first year, 2023.
        turn(root.findViewById(R.id.wheel_day), 6);
        assertEquals("2024.3.7", dialog.formatDate());
        turn(root.findViewById(R.id.wheel_month), 1);
        // Changing the month keeps the chosen day.
        assertEquals("2024.2.7", dialog.formatDate());
        turn(root.findViewById(R.id.wheel_year), 0);
        assertEquals("2023.2.7", dialog.formatDate());
    }

    // a wheel turned by the user to index
    private static void turn(android.widget.NumberPicker wheel, int index) {
        // setValue alone does not fire the change listener, so the listener held by Robolectric's
        // shadow is called with the old and new values, as a user's turn would.
        int old = wheel.getValue();
        wheel.setValue(index);
        ShadowNumberPicker shadow = shadowOf(wheel);
        shadow.getOnValueChangeListener().onValueChange(wheel, old, index);
    }

    private Intent viewerIntent(ArrayList<DeviceEvent> events, long did, int pos) {
        // The viewer gets one device named Door, whatever did is.
        ArrayList<UserDevice> devices = new ArrayList<>();
        devices.add(device(did, "Door"));
        Intent intent = new Intent(app, EventViewAct.class);
        intent.putExtra("EXTRA_ALBUM_DATA", events);
        intent.putExtra("EXTRA_USER_DEVICE", devices);
        intent.putExtra("EXTRA_ALBUM_POS", pos);
        return intent;
    }

    private static UserDevice device(long did, String name) {
        // The tid is built as tid- plus the id, which cloud recordings in these tests must use to
        // match.
        return UtilGson.fromJson("{\"role\":0,\"device\":{\"id\":" + did + ",\"tid\":\"tid-" + did + "\",\"devName\":\"" + name + "\",\"devType\":\"J1C1Q0\"}}", UserDevice.class);
    }

    // the device's events as the event list asks the server for them
    private ArrayList<DeviceEvent> eventsOnServer(long did) {
        // Each argument goes through UtilAes.encrypt as the app sends it, and blockingFirst waits
        // for the reply on this thread.
        HttpBody<String> body = UtilHttp.getInstance().getApi().getDeviceMessages(UtilAes.encrypt(String.valueOf(ownerId)),
                UtilAes.encrypt(String.valueOf(did)), UtilAes.encrypt("-1"), UtilAes.encrypt("0"),
                UtilAes.encrypt("4000000000"), UtilAes.encrypt("1"), UtilAes.encrypt("20")).blockingFirst();
        // Code 0 is required before the data is decrypted and parsed as a DeviceEvent list.
        assertEquals(0, body.code);
        return new ArrayList<>(UtilGson.toList(UtilAes.decrypt(body.data), DeviceEvent.class));
    }

    private static void clickInRow(EventViewAct act, int pos, int id) {
        RecyclerView rv = act.findViewById(R.id.rv_event_view);
        // Lays out first so the row's holder exists, and requires the target visible before
        // clicking it.
        layOut(rv);
        View view = rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
        assertTrue(view.getVisibility() == View.VISIBLE);
        view.performClick();
    }

    private static void layOut(RecyclerView rv) {
        // Exact 1080 by 1920 specs, then a layout in that box, make the RecyclerView bind the rows
        // that fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private static String rowText(RecyclerView rv, int pos, int id) {
        // Rows are the adapter library's BaseViewHolder, whose getView finds a child by id.
        BaseViewHolder holder = (BaseViewHolder) rv.findViewHolderForAdapterPosition(pos);
        return ((TextView) holder.getView(id)).getText().toString();
    }

    private static void awaitTrue(BooleanSupplier condition) {
        // A 10 000 limit and no step given, the same as the device tests' default.
        TestSupport.awaitTrue(condition, 10_000, null);
    }
}
