/*
 * Carries out DaoUser against SQLite. Each method returns a Single whose callable runs on
 * whichever thread subscribes. The insert adapter and the delete statement are made once per DAO
 * and reused. Both writes run inside a transaction that commits only if the statement returned
 * normally. The read maps the first row's columns onto a new User by column name. The insert's
 * column order and the names read back must match the user table that MyRoomDatabase_Impl creates.
 */
package libp.camera.data.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import libp.camera.data.data.User;

/**
 * Room data-access implementation for the user table, written by hand in the form of the
 * generated DaoDevice_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DaoUser_Impl implements DaoUser {
  private final RoomDatabase __db;

  // Compiles the INSERT OR REPLACE once and binds each User into it.
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  // acquire hands out the cached statement when it is free and a new one when it is busy, so
  // concurrent calls never share one.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUser;

  public DaoUser_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Twelve placeholders; placeholder n receives the value bound at index n below.
        return "INSERT OR REPLACE INTO `user` (`id`,`phone`,`email`,`token`,`tAccessId`,`tAccessToken`,`avatarUrl`,`domainName`,`isNewUserState`,`delayPattern`,`delayTime`,`logPush`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final User value) {
        // Indices start at 1 and follow the column list above; a shifted index would store a value
        // in the wrong column.
        stmt.bindLong(1, value.getId());
        bindText(stmt, 2, value.getPhone());
        bindText(stmt, 3, value.getEmail());
        bindText(stmt, 4, value.getToken());
        stmt.bindLong(5, value.getTAccessId());
        bindText(stmt, 6, value.getTAccessToken());
        bindText(stmt, 7, value.getAvatarUrl());
        // domainName and isNewUserState are public fields with no accessors, so they are read
        // directly.
        bindText(stmt, 8, value.domainName);
        stmt.bindLong(9, value.isNewUserState);
        stmt.bindLong(10, value.getDelayPattern());
        stmt.bindLong(11, value.getDelayTime());
        // The boolean is stored as 1 or 0, and querySingleUser reads it back with != 0.
        stmt.bindLong(12, value.isLogPush() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAllUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "delete from user";
      }
    };
  }

  // A null string is stored as SQL NULL, which the TEXT columns allow.
  private static void bindText(final SupportSQLiteStatement stmt, final int index, final String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // User has only primitive and String fields, so no type converters are needed.
    return Collections.emptyList();
  }

  @Override
  public Single<Long> insertUser(final User user) {
    // Nothing runs until subscription; UtilMyRoom subscribes on its worker thread.
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id SQLite assigns; because id is the table's integer primary key, this
          // equals the User's id.
          final Long _result = __insertionAdapterOfUser.insertAndReturnId(user);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // If setTransactionSuccessful was never reached, endTransaction rolls the insert back,
          // and the exception fails the Single.
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<User> querySingleUser() {
    final String _sql = "SELECT * FROM user LIMIT 1";
    // Takes a pooled query object with no arguments; it goes back to the pool in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<User>() {
      @Override
      protected void finalize() {
        // Released when the callable is garbage-collected, not after each run, so every
        // subscription to the same Single can reuse the statement.
        _statement.release();
      }

      @Override
      @Nullable
      public User call() throws Exception {
        // false and null mean no copy of the cursor is made and the query cannot be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          User _result = null;
          // Only the first row is read, and LIMIT 1 returns no more than that.
          if (_cursor.moveToFirst()) {
            _result = new User();
            // Columns are found by name, so their order in the table does not matter; a missing
            // column throws IllegalArgumentException.
            _result.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
            _result.setPhone(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "phone")));
            _result.setEmail(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "email")));
            _result.setToken(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "token")));
            _result.setTAccessId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "tAccessId")));
            _result.setTAccessToken(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "tAccessToken")));
            _result.setAvatarUrl(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl")));
            _result.domainName = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "domainName"));
            _result.isNewUserState = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isNewUserState"));
            _result.setDelayPattern(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "delayPattern")));
            _result.setDelayTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "delayTime")));
            _result.setLogPush(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "logPush")) != 0);
          }
          // An RxJava Single cannot emit null, so an empty table becomes EmptyResultSetException,
          // which subscribers receive as an error.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closed even when the mapping throws.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Single<Integer> deleteAllUser() {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        // Gets the shared delete statement, or a fresh one if another call is holding it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUser.acquire();
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows deleted, which is 0 for an empty
            // table.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in the outer finally, so the statement is freed whether the transaction
          // commits or fails.
          __preparedStmtOfDeleteAllUser.release(_stmt);
        }
      }
    });
  }
}
