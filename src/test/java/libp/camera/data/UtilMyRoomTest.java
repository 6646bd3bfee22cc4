/*
 * Checks UtilMyRoom's user store through its callback-based getSingleUser. After two inserts the
 * store answers with the later user, and after delAllUser it answers with an error instead of a
 * user.
 */
package libp.camera.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.room.EmptyResultSetException;

import com.blankj.utilcode.util.Utils;

import java.util.concurrent.atomic.AtomicReference;

import libp.camera.data.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilMyRoomTest {

    @Test
    public void theStoreKeepsTheLastSignedInUserUntilLogout() {
        // Utils is given the application before the store is first used.
        Utils.init(RuntimeEnvironment.getApplication());
        UtilMyRoom room = UtilMyRoom.instance();
        room.insertUser(user(1, "13800000001", "token-a"));
        room.insertUser(user(2, "13800000002", "token-b"));

        // Two users were inserted but the answer is the second one (id 2, token-b), so the later
        // insert is the one returned.
        User user = (User) singleUser(room);
        assertEquals(2, user.getId());
        assertEquals("13800000002", user.getPhone());
        assertEquals("token-b", user.getToken());
        assertEquals(7L, user.getTAccessId());

        room.delAllUser();
        // With no row left, the error callback receives Room's EmptyResultSetException rather than
        // a null user.
        assertTrue(singleUser(room) instanceof EmptyResultSetException);
    }

    private static User user(long id, String phone, String token) {
        User user = new User();
        user.setId(id);
        user.setPhone(phone);
        user.setToken(token);
        user.setTAccessId(7);
        return user;
    }

    // the stored user, or the error the store answers with
    private static Object singleUser(UtilMyRoom room) {
        // The success and error callbacks both write into the same reference, so whichever fires
        // first ends the wait.
        AtomicReference<Object> ref = new AtomicReference<>();
        room.getSingleUser(ref::set, ref::set);
        long end = System.currentTimeMillis() + 10_000;
        // The answer may come from another thread or be posted to the main looper, so each round
        // idles the looper and sleeps 10 ms, for at most 10 seconds.
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }
}
