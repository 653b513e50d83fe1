/*
 * Maps one row of the movements table and converts it to and from the server's JSON. The JSON
 * constructor fills only the server's columns, so local_update keeps its default 1 and
 * local_delete 0 until DatabaseRepeatProcess.store resets local_update. json leaves out
 * server_date and both local flags.
 */
package mic.app.gastosdecompras.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import mic.app.gastosdecompras.json.Services
import org.json.JSONObject

//TABLA MOVEMENT
@Entity(tableName = "movements")
class EntityMovement : Services {

    /**
     * With autoGenerate, a key of 0 lets SQLite assign the next key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "pk_movement")
    var pkMovement: Int = 0 //PK
    @ColumnInfo(name = "amount")
    var amount: Double = 0.0
    @ColumnInfo(name = "detail")
    var detail: String? = null
    /**
     * The reports compare these as text, which orders correctly in this fixed-width format.
     */
    @ColumnInfo(name = "date")
    var date: String = "" //yyyy-MM-dd HH:mm:ss
    @ColumnInfo(name = "fk_category")
    var fkCategory: Int = 0 //FK categoria
    @ColumnInfo(name = "fk_project")
    var fkProject: Int = 0 //FK proyecto
    @ColumnInfo(name = "server_date")
    var serverDate: String? = null
    @ColumnInfo(name = "deleted")
    var deleted: Int = 0
    @ColumnInfo(name = "fk_subscription")
    var fkSubscription: Int = 0 //FK suscripcion
    @ColumnInfo(name = "local_update")
    var localUpdate: Int = 1 //Pendiente de enviar al servidor
    @ColumnInfo(name = "local_delete")
    var localDeleted: Int = 0 //Borrado pendiente de enviar al servidor

    constructor() {}

    constructor(json: JSONObject) {
        pkMovement     = getInt(json, "pk_movement")
        // optDouble gives NaN when amount is missing.
        amount         = json.optDouble("amount")
        detail         = getString(json, "detail")
        date           = getString(json, "date")
        fkCategory     = getInt(json, "fk_category")
        fkProject      = getInt(json, "fk_project")
        serverDate     = getString(json, "server_date")
        deleted        = getInt(json, "deleted")
        fkSubscription = getInt(json, "fk_subscription")
    }

    fun json(update: Boolean): JSONObject {
        val jsonObject = JSONObject()
        if (update) jsonObject.put("pk_movement", pkMovement)
        jsonObject.put("amount", amount)
        jsonObject.put("detail", detail)
        jsonObject.put("date", date)
        jsonObject.put("fk_category", fkCategory)
        jsonObject.put("fk_project", fkProject)
        jsonObject.put("deleted", deleted)
        jsonObject.put("fk_subscription", fkSubscription)
        return jsonObject
    }
}
