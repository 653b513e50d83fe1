/*
 * Maps one row of the sub_users table, built from the server's JSON. Its key is not generated
 * locally, so each row takes the server's pk_sub_user, and its fk_subscription is the subscription
 * that a sub-user login stores in preferences.
 */
package mic.app.gastosdecompras.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import mic.app.gastosdecompras.json.Services
import org.json.JSONObject

//TABLA SUB USER
@Entity(tableName = "sub_users")
class EntitySubUser : Services {

    @PrimaryKey
    @ColumnInfo(name = "pk_sub_user")
    var pkSubUser: Int = 0 //PK
    @ColumnInfo(name = "email")
    var email: String? = null
    @ColumnInfo(name = "name")
    var name: String? = null
    @ColumnInfo(name = "enabled")
    var enabled: Int = 1 //1 puede usar la cuenta
    @ColumnInfo(name = "fk_user")
    var fkUser: Int = 0 //Dueño
    @ColumnInfo(name = "fk_subscription")
    var fkSubscription: Int = 0 //Suscripcion del dueño

    constructor() {}

    constructor(json: JSONObject) {
        pkSubUser      = getInt(json, "pk_sub_user")
        email          = getString(json, "email")
        name           = getString(json, "name")
        enabled        = getInt(json, "enabled")
        fkUser         = getInt(json, "fk_user")
        fkSubscription = getInt(json, "fk_subscription")
    }
}
