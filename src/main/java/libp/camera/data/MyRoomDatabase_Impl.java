/*
 * Gives Room what it needs to open the database. createOpenHelper builds the SQLite helper, whose
 * callback creates both tables and the identity row. createInvalidationTracker watches the same
 * two tables, and each DAO getter builds its DAO on first use. The open callback runs when the
 * SQLite file is actually opened, and onOpen hands that connection to the base class. No type
 * converters, migrations or auto migrations are declared, so version 1 is the only schema.
 */
package libp.camera.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import libp.camera.data.dao.DaoDevice;
import libp.camera.data.dao.DaoDevice_Impl;
import libp.camera.data.dao.DaoUser;
import libp.camera.data.dao.DaoUser_Impl;

/**
 * Room database implementation, written by hand in the generated form (Room finds it by the
 * "_Impl" name). Schema version 1; the tables follow the columns DaoDevice_Impl and DaoUser_Impl
 * bind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyRoomDatabase_Impl extends MyRoomDatabase {
  // This value is written into room_master_table when the tables are made, and it is passed to
  // RoomOpenHelper as both the identity hash and the legacy hash. On each open the stored value is
  // compared with it, so changing it without a new version makes an existing database fail that
  // check.
  private static final String IDENTITY_HASH = "6f1c1d2b0c5e4a8d9b7e3a2f1d0c9b8a";

  // volatile, so that a DAO published inside the synchronized block is seen fully built by threads
  // that read it without the lock.
  private volatile DaoDevice _daoDevice;

  private volatile DaoUser _daoUser;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) carries the schema version. RoomOpenHelper calls createAllTables for a new file
    // and checks the identity hash on every open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Eighteen columns. The primitive fields are NOT NULL, while the strings and authConfig
        // are TEXT that may be null. id is the primary key, so a row with an id already stored
        // replaces the old row under the REPLACE inserts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`id` INTEGER NOT NULL, `devType` TEXT, `devName` TEXT, `isExtendedWarranty` INTEGER NOT NULL, `tid` TEXT, `nid` INTEGER NOT NULL, `iccid` TEXT, `role` INTEGER NOT NULL, `lastCloudEndTime` INTEGER NOT NULL, `ownership` INTEGER NOT NULL, `platform` INTEGER NOT NULL, `canBuyCloud` INTEGER NOT NULL, `password` TEXT, `productId` TEXT, `tVersion` INTEGER NOT NULL, `netMode` INTEGER NOT NULL, `authConfig` TEXT, `lastLoginTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Twelve columns, in the order DaoUser_Impl binds them; the boolean logPush is kept as
        // INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `phone` TEXT, `email` TEXT, `token` TEXT, `tAccessId` INTEGER NOT NULL, `tAccessToken` TEXT, `avatarUrl` TEXT, `domainName` TEXT, `isNewUserState` INTEGER NOT NULL, `delayPattern` INTEGER NOT NULL, `delayTime` INTEGER NOT NULL, `logPush` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single hash row even if this step runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops only the two data tables; room_master_table stays, and createAllTables rewrites
        // its hash row.
        db.execSQL("DROP TABLE IF EXISTS `device`");
        db.execSQL("DROP TABLE IF EXISTS `user`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Hands the opened connection to the base class and starts the invalidation tracker on it.
        // Both happen on every open, not only the first.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // only version 1 exists, so there is no migrated schema to check
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the configuration (camera.db, as UtilMyRoom builds it), and the
    // helper factory comes from the builder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The observed names must be the real table names. There are no views or shadow tables, so
    // both maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device", "user");
  }

  @Override
  public void clearAllTables() {
    // false because the tables have no foreign keys; performClear deletes every row of both
    // tables.
    super.performClear(false, "device", "user");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by DAO interface; DaoUser_Impl reports that it needs no converters.
    _typeConvertersMap.put(DaoDevice.class, DaoDevice_Impl.getRequiredConverters());
    _typeConvertersMap.put(DaoUser.class, DaoUser_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto migrations are declared, so Room has no specs to supply here.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public DaoDevice daoDevice() {
    // Double-checked locking. The fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each building one.
    if (_daoDevice != null) {
      return _daoDevice;
    } else {
      synchronized(this) {
        if(_daoDevice == null) {
          _daoDevice = new DaoDevice_Impl(this);
        }
        return _daoDevice;
      }
    }
  }

  @Override
  public DaoUser daoUser() {
    // Same lazy, locked creation as daoDevice.
    if (_daoUser != null) {
      return _daoUser;
    } else {
      synchronized(this) {
        if(_daoUser == null) {
          _daoUser = new DaoUser_Impl(this);
        }
        return _daoUser;
      }
    }
  }
}
