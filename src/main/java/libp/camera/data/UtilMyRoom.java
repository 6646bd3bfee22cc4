/*
 * Wraps the Room DAOs in fire-and-forget calls that each return a Disposable the caller may
 * dispose. Write calls only log their result or their error and report nothing back. Read calls
 * pass the row or list to the caller's Consumer, and send any failure, such as an empty user
 * table, to its error Consumer. The database and the worker thread are made once, by the first
 * call to instance().
 */
package libp.camera.data;

import androidx.room.Room;

import com.blankj.utilcode.util.Utils;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Executors;

import libp.camera.data.data.Device;
import libp.camera.data.data.User;
import libp.camera.tool.UtilLog;

/**
 * The local store's jobs. Each runs off the main thread, one after the other; the user and the device list are handed
 * back on the main thread, a single device on the worker thread (the push code waits there for an
 * image). The store keeps one user: saving one replaces the one before.
 */
public class UtilMyRoom {

    private static final String TAG = UtilMyRoom.class.getSimpleName();

    /**
     * volatile, so that instance() can read it without the lock and still see a fully built
     * object.
     */
    private static volatile UtilMyRoom instance;

    private final MyRoomDatabase db;

    // one worker thread: the jobs run in the order they are asked for, so a read sees the writes before it
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    private UtilMyRoom() {
        // Built with the application context, so the database outlives any single screen; Room
        // opens the file only on the first query.
        db = Room.databaseBuilder(Utils.getApp(), MyRoomDatabase.class, "camera.db").build();
    }

    public static UtilMyRoom instance() {
        if (instance == null) {
            synchronized (UtilMyRoom.class) {
                if (instance == null) instance = new UtilMyRoom();
            }
        }
        return instance;
    }

    public Disposable insertUser(User user) {
        // The delete and the insert run back to back on the worker thread. If the delete fails,
        // the insert never runs and only the error is logged.
        return db.daoUser().deleteAllUser().flatMap(count -> db.daoUser().insertUser(user))
                .subscribeOn(scheduler)
                .subscribe(id -> UtilLog.logDebug(TAG, "insertUser " + id), this::logError);
    }

    public Disposable getSingleUser(Consumer<User> onSuccess, Consumer<Throwable> onError) {
        // An empty user table fails with EmptyResultSetException, which reaches onError, not
        // onSuccess.
        return db.daoUser().querySingleUser().subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
    }

    public Disposable delAllUser() {
        return db.daoUser().deleteAllUser().subscribeOn(scheduler).subscribe(count -> UtilLog.logDebug(TAG, "delAllUser " + count), this::logError);
    }

    public Disposable insertDevices(List<Device> devices) {
        // Rows are replaced by id, and rows whose id is not in the list stay. To keep exactly this
        // list, delAllDevice has to run first; the single worker thread preserves that order.
        return db.daoDevice().insertDevices(devices).subscribeOn(scheduler).subscribe(ids -> UtilLog.logDebug(TAG, "insertDevices " + ids.length), this::logError);
    }

    public Disposable queryDeviceList(Consumer<List<Device>> onSuccess, Consumer<Throwable> onError) {
        return db.daoDevice().queryDeviceList().subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
    }

    public Disposable getSingleDevice(Consumer<Device> onSuccess, Consumer<Throwable> onError, long id) {
        // Delivers on an io thread rather than the main thread, so onSuccess may block while it
        // waits.
        return db.daoDevice().querySingleDevice(id).subscribeOn(scheduler).observeOn(Schedulers.io()).subscribe(onSuccess, onError);
    }

    public Disposable delAllDevice() {
        return db.daoDevice().deleteAllDevice().subscribeOn(scheduler).subscribe(count -> UtilLog.logDebug(TAG, "delAllDevice " + count), this::logError);
    }

    /**
     * Logs only the exception's toString, so the stack trace is dropped.
     */
    private void logError(Throwable e) {
        UtilLog.logError(TAG, e.toString());
    }
}
