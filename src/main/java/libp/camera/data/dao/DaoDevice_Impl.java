/*
 * Implements DaoDevice over a Room database for the device table: saving, updating, deleting and
 * reading Device rows. The constructor builds one insert adapter, one update adapter and two
 * reusable delete statements, all bound to the same RoomDatabase, and the methods below use them.
 * Every operation is wrapped in an RxJava Single, so nothing touches the database until
 * subscription, and each subscription repeats the work. Writes run inside a transaction that
 * commits only if the statement finishes, and reads map cursor columns onto Device setters,
 * converting authConfig through UserAuthConverters in both directions.
 */
package libp.camera.data.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import libp.camera.data.data.Device;
import libp.camera.data.data.UserAuthConverters;

/**
 * Each field is created once in the constructor and reused by every call on this instance; the two
 * delete statements are borrowed and returned around each use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DaoDevice_Impl implements DaoDevice {
  // All adapters and statements below run against this database and its transactions.
  private final RoomDatabase __db;

  // Writes all 18 columns of a Device, resolving conflicts by replacing the existing row.
  private final EntityInsertionAdapter<Device> __insertionAdapterOfDevice;

  // Matches rows by id, so this adapter cannot move a Device to a different id.
  private final EntityDeletionOrUpdateAdapter<Device> __updateAdapterOfDevice;

  // Holds one compiled statement that is borrowed per call and must be released after use so the
  // next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDevice;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDevice;

  // Only builds the adapters and statements; no SQL runs until one of the methods below is
  // subscribed.
  public DaoDevice_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDevice = new EntityInsertionAdapter<Device>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a Device whose id already exists replaces the old row instead of making
        // the insert fail.
        return "INSERT OR REPLACE INTO `device` (`id`,`devType`,`devName`,`isExtendedWarranty`,`tid`,`nid`,`iccid`,`role`,`lastCloudEndTime`,`ownership`,`platform`,`canBuyCloud`,`password`,`productId`,`tVersion`,`netMode`,`authConfig`,`lastLoginTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final Device value) {
        // Placeholders follow the column order of the query above; nullable String fields become
        // SQL NULL, while primitive fields are always bound as longs.
        stmt.bindLong(1, value.getId());
        if (value.getDevType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDevType());
        }
        if (value.getDevName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDevName());
        }
        stmt.bindLong(4, value.getIsExtendedWarranty());
        if (value.getTid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTid());
        }
        stmt.bindLong(6, value.getNid());
        if (value.getIccid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIccid());
        }
        stmt.bindLong(8, value.getRole());
        stmt.bindLong(9, value.getLastCloudEndTime());
        stmt.bindLong(10, value.getOwnership());
        stmt.bindLong(11, value.getPlatform());
        stmt.bindLong(12, value.getCanBuyCloud());
        if (value.getPassword() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPassword());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getProductId());
        }
        stmt.bindLong(15, value.getTVersion());
        stmt.bindLong(16, value.getNetMode());
        final String _tmp;
        // authConfig is stored as the text produced by UserAuthConverters; a null result is
        // written as NULL.
        _tmp = UserAuthConverters.fromUserAuthConfig(value.getAuthConfig());
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        stmt.bindLong(18, value.getLastLoginTime());
      }
    };
    this.__updateAdapterOfDevice = new EntityDeletionOrUpdateAdapter<Device>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation throw, which rolls back the caller's transaction;
        // the 19th placeholder is the WHERE id.
        return "UPDATE OR ABORT `device` SET `id` = ?,`devType` = ?,`devName` = ?,`isExtendedWarranty` = ?,`tid` = ?,`nid` = ?,`iccid` = ?,`role` = ?,`lastCloudEndTime` = ?,`ownership` = ?,`platform` = ?,`canBuyCloud` = ?,`password` = ?,`productId` = ?,`tVersion` = ?,`netMode` = ?,`authConfig` = ?,`lastLoginTime` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final Device value) {
        // Positions 1 to 18 are bound exactly as in the insert adapter.
        stmt.bindLong(1, value.getId());
        if (value.getDevType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDevType());
        }
        if (value.getDevName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDevName());
        }
        stmt.bindLong(4, value.getIsExtendedWarranty());
        if (value.getTid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTid());
        }
        stmt.bindLong(6, value.getNid());
        if (value.getIccid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIccid());
        }
        stmt.bindLong(8, value.getRole());
        stmt.bindLong(9, value.getLastCloudEndTime());
        stmt.bindLong(10, value.getOwnership());
        stmt.bindLong(11, value.getPlatform());
        stmt.bindLong(12, value.getCanBuyCloud());
        if (value.getPassword() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPassword());
        }
        if (value.getProductId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getProductId());
        }
        stmt.bindLong(15, value.getTVersion());
        stmt.bindLong(16, value.getNetMode());
        final String _tmp;
        _tmp = UserAuthConverters.fromUserAuthConfig(value.getAuthConfig());
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        stmt.bindLong(18, value.getLastLoginTime());
        // The WHERE id takes the same id as the SET, so the row is found by the Device's current
        // id.
        stmt.bindLong(19, value.getId());
      }
    };
    this.__preparedStmtOfDeleteDevice = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // SQLite table names are case-insensitive, so Device here is the same table as device in
        // the adapters.
        final String _query = "delete from Device  where id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllDevice = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With no WHERE clause, every device row is removed.
        final String _query = "delete from Device";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because UserAuthConverters is only called through static methods here, so no converter
    // instance is needed.
    return Collections.emptyList();
  }

  @Override
  public Single<Integer> deleteAllDevice() {
    // Deferred: the delete runs on subscription, once per subscription, on whatever scheduler the
    // caller chooses.
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        // The shared statement is borrowed here and handed back in the outer finally, even when
        // the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDevice.acquire();
        try {
          __db.beginTransaction();
          try {
            // The result is the number of rows removed, e.g. 3 for a table holding three devices,
            // or 0 when it was already empty.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // If setTransactionSuccessful has not run, ending the transaction rolls the delete
            // back.
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllDevice.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<Integer> deleteDevice(final long id) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDevice.acquire();
        int _argIndex = 1;
        // The id is bound before the transaction starts; the returned count is 0 when no row has
        // that id.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release happens only after the transaction ends, leaving the statement free for the
          // next deleteDevice call.
          __preparedStmtOfDeleteDevice.release(_stmt);
        }
      }
    });
  }

  @Override
  public Single<Long[]> insertDevices(final List<Device> equipmentList) {
    return Single.fromCallable(new Callable<Long[]>() {
      @Override
      public Long[] call() throws Exception {
        __db.beginTransaction();
        try {
          // All devices are written in one transaction, so if any insert throws none are kept. The
          // array holds each device's row id in list order, e.g. two devices give two ids, and an
          // empty list gives an empty array.
          final Long[] _result = __insertionAdapterOfDevice.insertAndReturnIdsArrayBox(equipmentList);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<Device>> queryDeviceList() {
    final String _sql = "SELECT * FROM device ";
    // The query object is taken from Room's pool when the Single is built, not on subscription,
    // and the same object serves every subscription.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom wraps the callable in a Single that runs the query each time it is subscribed.
    return RxRoom.createSingle(new Callable<List<Device>>() {
      @Override
      protected void finalize() {
        // The pooled query is returned only when the callable is garbage-collected, because the
        // Single may be subscribed again until then.
        _statement.release();
      }

      @Override
      @Nullable
      public List<Device> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per call; a missing column throws
          // IllegalArgumentException before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
          final int _cursorIndexOfDevName = CursorUtil.getColumnIndexOrThrow(_cursor, "devName");
          final int _cursorIndexOfIsExtendedWarranty = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtendedWarranty");
          final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
          final int _cursorIndexOfNid = CursorUtil.getColumnIndexOrThrow(_cursor, "nid");
          final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfLastCloudEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCloudEndTime");
          final int _cursorIndexOfOwnership = CursorUtil.getColumnIndexOrThrow(_cursor, "ownership");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfCanBuyCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "canBuyCloud");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfTVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "tVersion");
          final int _cursorIndexOfNetMode = CursorUtil.getColumnIndexOrThrow(_cursor, "netMode");
          final int _cursorIndexOfAuthConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "authConfig");
          final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoginTime");
          // Sized to the row count; an empty table gives an empty list, not an error.
          final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Device _item;
            _item = new Device();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpDevType;
            // Text columns are checked for NULL first so the Device field stays null; numeric
            // columns are read directly.
            if (_cursor.isNull(_cursorIndexOfDevType)) {
              _tmpDevType = null;
            } else {
              _tmpDevType = _cursor.getString(_cursorIndexOfDevType);
            }
            _item.setDevType(_tmpDevType);
            final String _tmpDevName;
            if (_cursor.isNull(_cursorIndexOfDevName)) {
              _tmpDevName = null;
            } else {
              _tmpDevName = _cursor.getString(_cursorIndexOfDevName);
            }
            _item.setDevName(_tmpDevName);
            final int _tmpIsExtendedWarranty;
            _tmpIsExtendedWarranty = _cursor.getInt(_cursorIndexOfIsExtendedWarranty);
            _item.setIsExtendedWarranty(_tmpIsExtendedWarranty);
            final String _tmpTid;
            if (_cursor.isNull(_cursorIndexOfTid)) {
              _tmpTid = null;
            } else {
              _tmpTid = _cursor.getString(_cursorIndexOfTid);
            }
            _item.setTid(_tmpTid);
            final long _tmpNid;
            _tmpNid = _cursor.getLong(_cursorIndexOfNid);
            _item.setNid(_tmpNid);
            final String _tmpIccid;
            if (_cursor.isNull(_cursorIndexOfIccid)) {
              _tmpIccid = null;
            } else {
              _tmpIccid = _cursor.getString(_cursorIndexOfIccid);
            }
            _item.setIccid(_tmpIccid);
            final int _tmpRole;
            _tmpRole = _cursor.getInt(_cursorIndexOfRole);
            _item.setRole(_tmpRole);
            final long _tmpLastCloudEndTime;
            _tmpLastCloudEndTime = _cursor.getLong(_cursorIndexOfLastCloudEndTime);
            _item.setLastCloudEndTime(_tmpLastCloudEndTime);
            final int _tmpOwnership;
            _tmpOwnership = _cursor.getInt(_cursorIndexOfOwnership);
            _item.setOwnership(_tmpOwnership);
            final int _tmpPlatform;
            _tmpPlatform = _cursor.getInt(_cursorIndexOfPlatform);
            _item.setPlatform(_tmpPlatform);
            final int _tmpCanBuyCloud;
            _tmpCanBuyCloud = _cursor.getInt(_cursorIndexOfCanBuyCloud);
            _item.setCanBuyCloud(_tmpCanBuyCloud);
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            _item.setPassword(_tmpPassword);
            final String _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
            }
            _item.setProductId(_tmpProductId);
            final int _tmpTVersion;
            _tmpTVersion = _cursor.getInt(_cursorIndexOfTVersion);
            _item.setTVersion(_tmpTVersion);
            final int _tmpNetMode;
            _tmpNetMode = _cursor.getInt(_cursorIndexOfNetMode);
            _item.setNetMode(_tmpNetMode);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAuthConfig)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAuthConfig);
            }
            // The stored text, or null, is turned back into an auth config object by the same
            // converter used when writing.
            _item.setAuthConfig(UserAuthConverters.toUserAuthConfig(_tmp));
            final long _tmpLastLoginTime;
            _tmpLastLoginTime = _cursor.getLong(_cursorIndexOfLastLoginTime);
            _item.setLastLoginTime(_tmpLastLoginTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if mapping a row throws.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Single<Device> querySingleDevice(final long id) {
    final String _sql = "select * from Device where id=?";
    // The id is bound when the Single is built, so every subscription looks up the same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<Device>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      @Nullable
      public Device call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
          final int _cursorIndexOfDevName = CursorUtil.getColumnIndexOrThrow(_cursor, "devName");
          final int _cursorIndexOfIsExtendedWarranty = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtendedWarranty");
          final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
          final int _cursorIndexOfNid = CursorUtil.getColumnIndexOrThrow(_cursor, "nid");
          final int _cursorIndexOfIccid = CursorUtil.getColumnIndexOrThrow(_cursor, "iccid");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfLastCloudEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastCloudEndTime");
          final int _cursorIndexOfOwnership = CursorUtil.getColumnIndexOrThrow(_cursor, "ownership");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfCanBuyCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "canBuyCloud");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfTVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "tVersion");
          final int _cursorIndexOfNetMode = CursorUtil.getColumnIndexOrThrow(_cursor, "netMode");
          final int _cursorIndexOfAuthConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "authConfig");
          final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoginTime");
          final Device _result;
          // Only the first matching row is mapped; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new Device();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpDevType;
            if (_cursor.isNull(_cursorIndexOfDevType)) {
              _tmpDevType = null;
            } else {
              _tmpDevType = _cursor.getString(_cursorIndexOfDevType);
            }
            _result.setDevType(_tmpDevType);
            final String _tmpDevName;
            if (_cursor.isNull(_cursorIndexOfDevName)) {
              _tmpDevName = null;
            } else {
              _tmpDevName = _cursor.getString(_cursorIndexOfDevName);
            }
            _result.setDevName(_tmpDevName);
            final int _tmpIsExtendedWarranty;
            _tmpIsExtendedWarranty = _cursor.getInt(_cursorIndexOfIsExtendedWarranty);
            _result.setIsExtendedWarranty(_tmpIsExtendedWarranty);
            final String _tmpTid;
            if (_cursor.isNull(_cursorIndexOfTid)) {
              _tmpTid = null;
            } else {
              _tmpTid = _cursor.getString(_cursorIndexOfTid);
            }
            _result.setTid(_tmpTid);
            final long _tmpNid;
            _tmpNid = _cursor.getLong(_cursorIndexOfNid);
            _result.setNid(_tmpNid);
            final String _tmpIccid;
            if (_cursor.isNull(_cursorIndexOfIccid)) {
              _tmpIccid = null;
            } else {
              _tmpIccid = _cursor.getString(_cursorIndexOfIccid);
            }
            _result.setIccid(_tmpIccid);
            final int _tmpRole;
            _tmpRole = _cursor.getInt(_cursorIndexOfRole);
            _result.setRole(_tmpRole);
            final long _tmpLastCloudEndTime;
            _tmpLastCloudEndTime = _cursor.getLong(_cursorIndexOfLastCloudEndTime);
            _result.setLastCloudEndTime(_tmpLastCloudEndTime);
            final int _tmpOwnership;
            _tmpOwnership = _cursor.getInt(_cursorIndexOfOwnership);
            _result.setOwnership(_tmpOwnership);
            final int _tmpPlatform;
            _tmpPlatform = _cursor.getInt(_cursorIndexOfPlatform);
            _result.setPlatform(_tmpPlatform);
            final int _tmpCanBuyCloud;
            _tmpCanBuyCloud = _cursor.getInt(_cursorIndexOfCanBuyCloud);
            _result.setCanBuyCloud(_tmpCanBuyCloud);
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            _result.setPassword(_tmpPassword);
            final String _tmpProductId;
            if (_cursor.isNull(_cursorIndexOfProductId)) {
              _tmpProductId = null;
            } else {
              _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
            }
            _result.setProductId(_tmpProductId);
            final int _tmpTVersion;
            _tmpTVersion = _cursor.getInt(_cursorIndexOfTVersion);
            _result.setTVersion(_tmpTVersion);
            final int _tmpNetMode;
            _tmpNetMode = _cursor.getInt(_cursorIndexOfNetMode);
            _result.setNetMode(_tmpNetMode);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfAuthConfig)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfAuthConfig);
            }
            _result.setAuthConfig(UserAuthConverters.toUserAuthConfig(_tmp));
            final long _tmpLastLoginTime;
            _tmpLastLoginTime = _cursor.getLong(_cursorIndexOfLastLoginTime);
            _result.setLastLoginTime(_tmpLastLoginTime);
          } else {
            _result = null;
          }
          if(_result == null) {
            // A Single cannot emit null, so a missing id surfaces as an EmptyResultSetException
            // error carrying the SQL text.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Single<Integer> updateDevice(final Device device) {
    // Like the other writes, nothing is updated until the Single is subscribed.
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows whose id matched device's id, or 0 when none did, in
          // which case nothing changes.
          final Integer _total = __updateAdapterOfDevice.handle(device);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          // A thrown constraint error skips setTransactionSuccessful, so the update is rolled back
          // here.
          __db.endTransaction();
        }
      }
    });
  }
}
