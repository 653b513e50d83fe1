/*
 * Describes the device a session runs on. It is stored in the device table and exchanged with the
 * server as JSON. A row can point to a user, a sub-user or both, and either link may be null;
 * deleting or renumbering the referenced row cascades here. Cursor and JSON input both turn a 0
 * reference into null, and json() writes the fields back out, including the key only on updates.
 */
package mic.app.gastosdecompras.database.entity

import android.database.Cursor
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import mic.app.gastosdecompras.database.Room
import mic.app.gastosdecompras.json.Services
import org.json.JSONObject

//TABLA DEVICE
@Entity(tableName = "device",
    foreignKeys = [
        ForeignKey(
            entity = EntityUser::class,
            parentColumns = arrayOf("pk_user"),
            childColumns = arrayOf("fk_user"),
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE),
        ForeignKey(
            entity = EntitySubUser::class,
            parentColumns = arrayOf("pk_sub_user"),
            childColumns = arrayOf("fk_sub_user"),
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE)
    ]
)
class EntityDevice : Services {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "pk_device")
    var pkDevice: Int = 0 //PK
    @ColumnInfo(name = "name")
    var name: String? = null //Device name
    @ColumnInfo(name = "model")
    var model: String? = null //Device model name
    @ColumnInfo(name = "phone_version")
    var phoneVersion: String? = null //Android version
    // Nullable so a device row need not reference a user; SQLite does not check a foreign key
    // whose column is null.
    @ColumnInfo(name = "fk_user")
    var fkUser: Int? = null //Reference to User
    @ColumnInfo(name = "fk_sub_user")
    var fkSubUser: Int? = null //Reference to Sub-Users
    @ColumnInfo(name = "app_version")
    var appVersion: String? = null //App version
    // No constructor that takes explicit values sets it, so it stays null until it is read from a
    // Cursor or JSON or assigned directly.
    @ColumnInfo(name = "session_finish")
    var sessionFinish: String? = null

    constructor() {}

    constructor(cursor: Cursor) : super() {
        pkDevice       = Room.getInt(cursor, "pk_device")
        name           = Room.getString(cursor, "name")
        model          = Room.getString(cursor, "model")
        phoneVersion   = Room.getString(cursor, "phone_version")
        // A null column reads as 0, taken as no reference as in the JSON constructor.
        Room.getInt(cursor, "fk_user").also       { if(it != 0) fkUser  = it}
        Room.getInt(cursor, "fk_sub_user").also   { if(it != 0) fkSubUser  = it}
        appVersion     = Room.getString(cursor, "app_version")
        sessionFinish  = Room.getString(cursor, "session_finish")
    }

    // pkDevice stays 0 so Room assigns it on insert. The reference arguments are stored as given,
    // so a 0 passed here is kept rather than turned into null.
    constructor(name: String, model: String, phoneVersion: String, fkUser: Int?, fkSubUser: Int?, appVersion: String?) {
        this.name = name
        this.model = model
        this.phoneVersion = phoneVersion
        this.fkUser = fkUser
        this.fkSubUser = fkSubUser
        this.appVersion = appVersion
    }

    constructor(json: JSONObject){
        pkDevice       = getInt(json, "pk_device")
        name           = getString(json, "name")
        model          = getString(json, "model")
        phoneVersion   = getString(json, "phone_version")
        // Follows the same 0-to-null rule as the Cursor path: fk_user 0 leaves fkUser null, while
        // fk_user 7 sets it to 7.
        getInt(json, "fk_user").also       { if(it != 0) fkUser  = it}
        getInt(json, "fk_sub_user").also   { if(it != 0) fkSubUser  = it}
        appVersion     = getString(json, "app_version")
        sessionFinish  = getString(json, "session_finish")
    }

    // Android's JSONObject.put drops the key when the value is null. So a device with no sub-user
    // sends no fk_sub_user entry, and sessionFinish appears only once it is set.
    fun json(update: Boolean): JSONObject {
        val jsonObject = JSONObject()
        if (update) {
            jsonObject.put("pk_device", pkDevice)
        }
        jsonObject.put("name", name)
        jsonObject.put("model", model)
        jsonObject.put("phone_version", phoneVersion)
        jsonObject.put("fk_user", fkUser)
        jsonObject.put("fk_sub_user", fkSubUser)
        jsonObject.put("app_version", appVersion)
        jsonObject.put("session_finish", sessionFinish)

        return jsonObject
    }

    override fun toString(): String {
        return "EntityDevice(pkDevice=$pkDevice, name=$name, model=$model," +
                " phoneVersion=$phoneVersion, fkUser=$fkUser," +
                " fkSubUser=$fkSubUser, appVersion=$appVersion," +
                " sessionFinish=$sessionFinish)"
    }
}
