/*
 * Declares the device table's queries. Each returns an RxJava Single that runs its SQL when
 * subscribed and reports the rows changed, the row ids or the rows read.
 */
package libp.camera.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Single;

import java.util.List;

import libp.camera.data.data.Device;

/**
 * The device table; DaoDevice_Impl is its implementation in Room's generated form.
 */
@Dao
public interface DaoDevice {

    @Query("delete from Device")
    Single<Integer> deleteAllDevice();

    @Query("delete from Device  where id=?")
    Single<Integer> deleteDevice(long id);

    /**
     * REPLACE means a device whose id is already stored overwrites that row; one row id comes back
     * per device.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Single<Long[]> insertDevices(List<Device> equipmentList);

    @Query("SELECT * FROM device ")
    Single<List<Device>> queryDeviceList();

    @Query("select * from Device where id=?")
    Single<Device> querySingleDevice(long id);

    @Update
    Single<Integer> updateDevice(Device device);
}
