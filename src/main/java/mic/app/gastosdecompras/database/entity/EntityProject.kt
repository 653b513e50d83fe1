/*
 * Maps one row of the projects table and converts it to and from the server's JSON, as movements
 * do. Rows built from JSON keep local_update at its default 1 until store resets it, and json
 * sends the key only for an update, never server_date or the local flags.
 */
package mic.app.gastosdecompras.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import mic.app.gastosdecompras.json.Services
import org.json.JSONObject

//TABLA PROJECT
@Entity(tableName = "projects")
class EntityProject : Services {

    /**
     * Movements refer to this key through fk_project and the selected project preference holds it,
     * so DatabaseRepeatProcess.rekey changes all three together.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "pk_project")
    var pkProject: Int = 0 //PK
    @ColumnInfo(name = "project_name")
    var projectName: String = ""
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
        pkProject      = getInt(json, "pk_project")
        projectName    = getString(json, "project_name")
        serverDate     = getString(json, "server_date")
        deleted        = getInt(json, "deleted")
        fkSubscription = getInt(json, "fk_subscription")
    }

    fun json(update: Boolean): JSONObject {
        val jsonObject = JSONObject()
        if (update) jsonObject.put("pk_project", pkProject)
        jsonObject.put("project_name", projectName)
        jsonObject.put("deleted", deleted)
        jsonObject.put("fk_subscription", fkSubscription)
        return jsonObject
    }
}
