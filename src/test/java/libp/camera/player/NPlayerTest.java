/*
 * Drives NPlayer against StandInCamera devices that each test registers by tid. Each test calls
 * initDevice and then the live or playback calls, drains the Robolectric main looper so queued
 * callbacks run, and compares the text the listeners recorded. The listener installed in setUp and
 * the events list last for one test only. tearDown releases the player and empties the static
 * camera registry, so the next test starts with no devices.
 */
package libp.camera.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.fenrevo.iotvideo.StandInCamera;
import com.fenrevo.iotvideo.messagemgr.PlaybackMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import libp.camera.player.data.PlayBackData;
import libp.camera.player.listener.OnLiveStatusListener;
import libp.camera.player.listener.OnPlayBackStatusListener;
import libp.camera.player.listener.OnResult1Listener;

/** A live connection and SD playback through NPlayer to the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class NPlayerTest {

    /**
     * Every live status and error callback is appended here as "status S pP" or "error E pP", so
     * one list equality checks both the callbacks and their order.
     */
    private final List<String> events = new ArrayList<>();
    private NPlayer player;

    @Before
    public void setUp() {
        // JUnit builds a new test instance for each test method, so each test gets a fresh player
        // and an empty events list.
        player = new NPlayer(ApplicationProvider.getApplicationContext());
        // onViewerNumber and onData record nothing, so only status and error callbacks reach
        // events.
        player.setOnLiveStatusListener(new OnLiveStatusListener() {
            @Override
            public void onStatus(int status, int p) {
                events.add("status " + status + " p" + p);
            }

            @Override
            public void onViewerNumber(int number, int p) {
            }

            @Override
            public void onData(String data) {
            }

            @Override
            public void onError(int error, int p) {
                events.add("error " + error + " p" + p);
            }
        });
    }

    @After
    public void tearDown() {
        player.release();
        // CAMERAS is a static map, so without clear() a camera added in one test would still be
        // found by its tid in the next.
        StandInCamera.clear();
    }

    /**
     * Under Robolectric the main looper does not run posted tasks by itself; this runs every task
     * that is due now, so callbacks NPlayer posts arrive before the assertions that follow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveConnectionReportsItsStates() throws Exception {
        StandInCamera.add("tid-2");
        // The sixth argument is 2 here and 1 in the other tests; the events for both p1 and p2 and
        // the two render views checked below follow that count.
        player.initDevice(7, "tid-2", "pid", 1, "dev", 2, 9);
        player.livePlay();
        idle();
        // Each status comes once per view, p1 then p2, and both views report the first status
        // before either reports the second.
        assertEquals(List.of("status 2 p1", "status 2 p2", "status 3 p1", "status 3 p2"), events);
        assertTrue(player.isConnected());
        assertEquals(2, player.getRenderViewList().size());

        // A one-element array lets the lambda store the reply, which is read only after idle().
        String[] reply = new String[1];
        player.sendUserDataJson("{\"data\":{\"get_tf_status\":\"get\"}}", (code, data) -> reply[0] = code + " " + data);
        idle();
        // The reply is "code data": substring(2) drops a one-character code and its space, so this
        // parse holds only while the code is a single character. 32768 is the total in
        // StandInCamera's default storage node.
        JSONObject tf = new JSONObject(reply[0].substring(2));
        assertEquals(32768, tf.getLong("total"));

        // Clearing first leaves only the stop callbacks; no idle() runs before the check, so
        // liveStop reports them synchronously.
        events.clear();
        player.liveStop(true);
        assertEquals(List.of("status 7 p1", "status 7 p2"), events);
        assertFalse(player.isConnected());
    }

    @Test
    public void unreachableDeviceReportsAnError() {
        // add returns the registered camera, so its online flag is cleared before NPlayer looks it
        // up.
        StandInCamera.add("tid-3").online = false;
        player.initDevice(7, "tid-3", "pid", 1, "dev", 1, 9);
        player.livePlay();
        idle();
        // The single view still reports the first status before the error, and no second status
        // follows.
        assertEquals(List.of("status 2 p1", "error 8000 p1"), events);
        assertFalse(player.isConnected());
    }

    @Test
    public void sdRecordingsAreListedAndPlayedBack() {
        // Both recordings lie inside the 0 to 5000 span fetched below, yet only one is listed.
        StandInCamera camera = StandInCamera.add("tid-4");
        camera.records.add(new PlaybackMessage.PlaybackNode(1000, 1003, "1"));
        camera.records.add(new PlaybackMessage.PlaybackNode(2000, 2060, "2"));
        player.initDevice(7, "tid-4", "pid", 1, "dev", 1, 9);
        List<ArrayList<PlayBackData>> lists = new ArrayList<>();
        player.fetchSdPlaybackList(0, 5000, 0, 10, "1", new OnResult1Listener<ArrayList<PlayBackData>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ArrayList<PlayBackData> data) {
                lists.add(data);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        idle();
        assertEquals(1, lists.get(0).size());
        // The node's start of 1000 comes back as 1,000,000, a factor of 1000 between PlaybackNode
        // and PlayBackData.
        assertEquals(1_000_000, lists.get(0).get(0).getStartTime());

        List<String> playback = new ArrayList<>();
        player.setOnPlayBackStatusListener(new OnPlayBackStatusListener() {
            @Override
            public void onPlaybackStatus(int status, int p) {
                playback.add("status " + status);
            }

            @Override
            public void onPlaybackTime(long time, int p) {
                playback.add("time " + time);
            }

            @Override
            public void onPlaybackFinished(long time, int p) {
                playback.add("finished " + time);
            }

            @Override
            public void onError(int error, int p) {
                playback.add("error " + error);
            }
        });
        player.initPlayback();
        // Starting at 1,001,000 is one unit into the recording that runs from 1000 to 1003; the
        // time callbacks then report 1002 and 1003 and finish at the end, 1003.
        player.startPlayback(lists.get(0).get(0), 1_001_000, false);
        // idleFor moves the looper clock forward five seconds, which is enough for the remaining
        // two seconds of the recording; a plain idle() would run only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(List.of("status 2", "status 3", "time 1002", "time 1003", "finished 1003"), playback);
    }
}
