/*
 * Maps one row of the subscriptions table, built from the server's JSON with the server's key,
 * apart from row 0, which Room inserts for data made before any login.
 */
package mic.app.gastosdecompras.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import mic.app.gastosdecompras.json.Services
import org.json.JSONObject

//TABLA SUBSCRIPTION
@Entity(tableName = "subscriptions")
class EntitySubscription : Services {

    @PrimaryKey
    @ColumnInfo(name = "pk_subscription")
    var pkSubscription: Int = 0 //PK
    /**
     * Null on the local row 0.
     */
    @ColumnInfo(name = "fk_user")
    var fkUser: Int? = null //Dueño de la suscripcion
    @ColumnInfo(name = "server_date")
    var serverDate: String? = null

    constructor() {}

    constructor(json: JSONObject) {
        pkSubscription = getInt(json, "pk_subscription")
        fkUser         = getInt(json, "fk_user")
        serverDate     = getString(json, "server_date")
    }
}
