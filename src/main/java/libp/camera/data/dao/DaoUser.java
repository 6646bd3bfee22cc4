/*
 * Declares the user table's insert, read and delete, each as a Single that runs its SQL when
 * subscribed.
 */
package libp.camera.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Single;

import libp.camera.data.data.User;

/**
 * The user table, which holds the signed-in user; DaoUser_Impl is written in Room's generated form.
 */
@Dao
public interface DaoUser {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Single<Long> insertUser(User user);

    /**
     * LIMIT 1 gives the first row only; an empty table makes the Single fail.
     */
    @Query("SELECT * FROM user LIMIT 1")
    Single<User> querySingleUser();

    @Query("delete from user")
    Single<Integer> deleteAllUser();
}
