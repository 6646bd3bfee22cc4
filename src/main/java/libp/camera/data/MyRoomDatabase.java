/*
 * Declares the Room database over the device and user tables at schema version 1, with no schema
 * export. Callers reach each table only through the two DAO getters, which the _Impl subclass
 * creates once and then caches.
 */
package libp.camera.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import libp.camera.data.dao.DaoDevice;
import libp.camera.data.dao.DaoUser;

import libp.camera.data.data.Device;
import libp.camera.data.data.User;

/**
 * The app's local store: the signed-in user and the last device list (shown when the server can't
 * be reached). MyRoomDatabase_Impl is written by hand in Room's generated form.
 */
@Database(entities = {Device.class, User.class}, version = 1, exportSchema = false)
public abstract class MyRoomDatabase extends RoomDatabase {

    public abstract DaoDevice daoDevice();

    public abstract DaoUser daoUser();
}
