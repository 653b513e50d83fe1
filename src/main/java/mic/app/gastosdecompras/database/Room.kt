/*
 * Declares the app's Room database of eight tables and hands out one shared instance, built on
 * first use. The builder allows queries on the main thread, which the fragments' direct DAO calls
 * need, and seeds the subscriptions table when the database file is first created. The cursor
 * helpers read a column by its name.
 */
package mic.app.gastosdecompras.database

import android.content.Context
import android.database.Cursor
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import mic.app.gastosdecompras.database.dao.*
import mic.app.gastosdecompras.database.entity.*

@Database(entities = [EntitySubscription::class, EntityUser::class, EntitySubUser::class, EntityDevice::class,
    EntityProject::class, EntityCategory::class, EntityMovement::class, EntityCurrency::class],
    version = 1, exportSchema = false)
/**
 * The class shares its name with androidx.room.Room, which is why the builder is called by its
 * full name.
 */
abstract class Room : RoomDatabase() {
    abstract fun DaoSubscription(): DaoSubscription
    abstract fun DaoUser(): DaoUser
    abstract fun DaoSubUser(): DaoSubUser
    abstract fun DaoDevice(): DaoDevice
    abstract fun DaoProject(): DaoProject
    abstract fun DaoCategory(): DaoCategory
    abstract fun DaoMovement(): DaoMovement
    abstract fun DaoCurrency(): DaoCurrency

    companion object {
        private var instance: Room? = null
        private var owner: Context? = null

        //Una sola base por aplicacion; la suscripcion local 0 guarda lo creado antes de iniciar sesion
        @JvmStatic @Synchronized
        fun database(context: Context): Room {
            // The cached instance is reused only while the application context is the one it was
            // built with.
            instance?.let { if (owner === context.applicationContext) return it }
            owner = context.applicationContext
            return androidx.room.Room.databaseBuilder(context.applicationContext, Room::class.java, "database")
                .allowMainThreadQueries()
                .addCallback(object : Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        // Runs only when the database file is first made, not on every open.
                        db.execSQL("INSERT INTO subscriptions (pk_subscription) VALUES (0)")
                    }
                }).build().also { instance = it }
        }

        @JvmStatic
        fun getInt(cursor: Cursor, column: String): Int = cursor.getInt(cursor.getColumnIndexOrThrow(column))

        @JvmStatic
        fun getString(cursor: Cursor, column: String): String? = cursor.getString(cursor.getColumnIndexOrThrow(column))
    }
}
