/*
 * Maps one row of the users table, built from the server's JSON with the server's key and written
 * by DatabaseRepeatProcess on an owner's login or a pull.
 */
package mic.app.gastosdecompras.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import mic.app.gastosdecompras.json.Services
import org.json.JSONObject

//TABLA USER
@Entity(tableName = "users")
class EntityUser : Services {

    @PrimaryKey
    @ColumnInfo(name = "pk_user")
    var pkUser: Int = 0 //PK
    @ColumnInfo(name = "email")
    var email: String? = null
    @ColumnInfo(name = "name")
    var name: String? = null

    constructor() {}

    constructor(json: JSONObject) {
        pkUser = getInt(json, "pk_user")
        email  = getString(json, "email")
        name   = getString(json, "name")
    }
}
