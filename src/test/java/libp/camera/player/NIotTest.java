/*
 * Drives NIot's property reads and writes, model listener and device-data calls against
 * StandInCamera. StandInCamera is a registry of cameras keyed by tid: setUp adds one online camera
 * and tearDown empties it. Each request reports to a Result listener, which keeps either the data
 * or an "error code msg" string. The test idles the main looper so queued answers are delivered
 * before it asserts on them.
 */
package libp.camera.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrevo.iotvideo.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import libp.camera.player.data.PropertyData;
import libp.camera.player.data.SendResponseData;
import libp.camera.player.listener.OnModelListener;
import libp.camera.player.listener.OnResult1Listener;

/** NIot against the stand-in camera over the 1.0 SDK path. */
@RunWith(RobolectricTestRunner.class)
public class NIotTest {

    private static final String TID = "tid-1";

    /** Records what a request answered: the data, or "error code msg". */
    private static class Result<T> implements OnResult1Listener<T> {
        /**
         * Stays null when the request fails, which the error test checks.
         */
        T data;
        String error;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(T data) {
            this.data = data;
        }

        @Override
        public void onError(int code, String msg) {
            error = code + " " + msg;
        }
    }

    @Before
    public void setUp() {
        // Registers the camera under TID before each test; every test reads and writes that same
        // tid.
        StandInCamera.add(TID);
    }

    @After
    public void tearDown() {
        // Emptying the registry keeps one test's writes from reaching the next.
        StandInCamera.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsAllPropertiesAndWritesOne() {
        Result<PropertyData> read = new Result<>();
        // An empty group name reads every property.
        NIot.readProperty3(TID, "", read, 1);
        idle();
        assertEquals(TID, read.data.getNid());
        assertEquals(Long.valueOf(32768), read.data.getSdTotal());
        assertEquals(Integer.valueOf(1), read.data.getLedIndicator());
        assertEquals("1.0.0", read.data.getSwVer());

        List<PropertyData> pushed = new ArrayList<>();
        // Receives models pushed after a write; it is removed again once checked so it does not
        // outlive this test.
        OnModelListener modelListener = pushed::add;
        NIot.addModelListener(modelListener, 1);
        Result<PropertyData> written = new Result<>();
        // The write's reply and the pushed model both carry the new value 0, and the fresh read
        // afterwards shows the camera kept it.
        NIot.writeProperty3(TID, "LedIndicator", 0, read.data, written, 1);
        idle();
        assertEquals(Integer.valueOf(0), written.data.getLedIndicator());
        assertEquals(Integer.valueOf(0), pushed.get(0).getLedIndicator());
        NIot.removeModelListener(modelListener);

        Result<PropertyData> again = new Result<>();
        NIot.readProperty3(TID, "", again, 1);
        idle();
        assertEquals(Integer.valueOf(0), again.data.getLedIndicator());
        assertEquals(TID, again.data.getNid());
    }

    @Test
    public void readsTheReadOnlyGroup() {
        Result<PropertyData> read = new Result<>();
        // Reading by group name returns that group's values, here battery, storage and firmware.
        NIot.readProperty3(TID, "ProReadonly", read, 1);
        idle();
        assertEquals(Float.valueOf(100), read.data.getBatteryPercent());
        assertEquals(Long.valueOf(32768), read.data.getSdTotal());
        assertEquals("1.0.0", read.data.getFwVer());
    }

    @Test
    public void presetWritesKeepTheOtherPresets() {
        Result<PropertyData> first = new Result<>();
        NIot.writeProperty3(TID, "PresetPos3", "door", null, first, 1);
        // The three writes are queued without idling and delivered by the single idle below, so
        // the read sees all of them.
        NIot.writeProperty3(TID, "PresetPos5", "gate", null, new Result<>(), 1);
        NIot.writeProperty3(TID, "PresetPos3", "", null, new Result<>(), 1);
        Result<PropertyData> read = new Result<>();
        // A dotted path reads one field inside a group.
        NIot.readProperty3(TID, "ProWritable.presetPosInfo", read, 1);
        idle();
        // an empty name turns slot 3 off; slot 5 stays and the guard position is kept
        assertEquals(1, read.data.getPresetDataList().size());
        assertEquals("gate", read.data.getPresetDataList().get(0).getName());
        assertEquals(5, read.data.getPresetDataList().get(0).getPos());
        assertEquals(Integer.valueOf(0), read.data.getGuard());
    }

    @Test
    public void errorsReachTheErrorCallback() {
        Result<PropertyData> unknown = new Result<>();
        // Both failures are queued before one idle: a tid never added and a camera switched
        // offline each give their own error code.
        NIot.readProperty3("tid-none", "", unknown, 1);
        // Turning online off after the camera was added makes writes fail while it stays
        // registered.
        StandInCamera.get(TID).online = false;
        Result<PropertyData> offline = new Result<>();
        NIot.writeProperty3(TID, "VideoFlip", 1, null, offline, 1);
        idle();
        assertNull(unknown.data);
        assertEquals("8001 device not found", unknown.error);
        assertNull(offline.data);
        assertEquals("8000 device offline", offline.error);
    }

    @Test
    public void deviceDataIsAnsweredByTheDevice() {
        Result<SendResponseData> hostState = new Result<>();
        // Raw device commands are answered with a JSON string in SendResponseData, which is
        // compared verbatim below.
        NIot.sendDeviceData(TID, "hostState", hostState);
        Result<SendResponseData> alarm = new Result<>();
        NIot.sendAlarm(TID, "1", alarm);
        idle();
        assertEquals("{\"data\":{\"get_host_state\":0}}", hostState.data.getData());
        assertEquals("{\"data\":{\"do_s_l_alarm\":\"0\"}}", alarm.data.getData());
    }
}
