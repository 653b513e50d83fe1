/*
 * Declares the queries the app runs on each table. Each upsert inserts a row or, when its primary
 * key already exists, updates it. The getWaiting queries return one subscription's rows still
 * flagged local_update or local_delete, the flags that DatabaseRepeatProcess.saved clears once the
 * server takes a row.
 */
package mic.app.gastosdecompras.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import mic.app.gastosdecompras.database.entity.*

@Dao
interface DaoSubscription {
    @Upsert fun upsert(entity: EntitySubscription)
}

@Dao
interface DaoUser {
    @Upsert fun upsert(entity: EntityUser)
}

@Dao
interface DaoSubUser {
    @Upsert fun upsert(entity: EntitySubUser)
    @Query("SELECT * FROM sub_users ORDER BY email") fun getAll(): List<EntitySubUser>
}

@Dao
interface DaoDevice {
    @Upsert fun upsert(entity: EntityDevice)
}

@Dao
interface DaoProject {
    @Upsert fun upsert(entity: EntityProject): Long
    /**
     * Hides rows deleted on the server or waiting for deletion, while the categories' getAll below
     * returns every row, deleted ones too.
     */
    @Query("SELECT * FROM projects WHERE deleted = 0 AND local_delete = 0 ORDER BY project_name") fun getAll(): List<EntityProject>
    @Query("SELECT * FROM projects WHERE (local_update = 1 OR local_delete = 1) AND fk_subscription = :subscription")
    fun getWaiting(subscription: Int): List<EntityProject>
}

@Dao
interface DaoCategory {
    @Upsert fun upsert(entity: EntityCategory): Long
    @Query("SELECT * FROM categories") fun getAll(): List<EntityCategory>
    @Query("SELECT * FROM categories WHERE (local_update = 1 OR local_delete = 1) AND fk_subscription = :subscription")
    fun getWaiting(subscription: Int): List<EntityCategory>
}

@Dao
interface DaoMovement {
    @Upsert fun upsert(entity: EntityMovement): Long
    /**
     * Keeps rows waiting for local deletion; the reports drop those in movementMatchesCategory.
     */
    @Query("SELECT * FROM movements WHERE fk_project = :pkProject AND deleted = 0") fun getList(pkProject: Int): List<EntityMovement>
    @Query("SELECT * FROM movements WHERE (local_update = 1 OR local_delete = 1) AND fk_subscription = :subscription")
    fun getWaiting(subscription: Int): List<EntityMovement>
}

@Dao
interface DaoCurrency {
    @Upsert fun upsert(entity: EntityCurrency)
    /**
     * Null when no currency has that code.
     */
    @Query("SELECT * FROM currencies WHERE iso_code = :isoCode") fun get(isoCode: String): EntityCurrency?
}
