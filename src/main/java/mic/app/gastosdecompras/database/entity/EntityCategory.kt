/*
 * Maps a spending category to the categories table and to the server's JSON form. A category is
 * built from a raw Cursor, from server JSON, or from a name and sign, and json() turns it back
 * into a request body. The localUpdate and localDeleted flags track pending sync work on the
 * device and are never read from or written to JSON. Deleting or renumbering the parent
 * subscription cascades to its categories.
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

//TABLA CATEGORY
@Entity(tableName = "categories",
    foreignKeys = [
        ForeignKey(
            entity = EntitySubscription::class,
            parentColumns = arrayOf("pk_subscription"),
            childColumns = arrayOf("fk_subscription"),
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE)
    ]
)
class EntityCategory : Services {

    // Left at 0 on new objects so Room assigns the key on insert; json(true) sends it back so the
    // server can identify the row.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "pk_category")
    var pkCategory: Int = 0//PK
    @ColumnInfo(name = "category_name")
    var categoryName: String = "" //Name Category
    @ColumnInfo(name = "sign")
    var sign: String = "-" //Tipo de Categoria
    @ColumnInfo(name = "server_date")
    var serverDate: String? = null
    @ColumnInfo(name = "deleted")
    var deleted: Int = 0
    @ColumnInfo(name = "fk_subscription")
    var fkSubscription: Int = 0//FK suscripcion
    @ColumnInfo(name = "local_update")
    var localUpdate: Int = 1 //La categoria ha sido creada o actualuzada y necesita enviarce al servidor
    @ColumnInfo(name = "local_delete")
    var localDeleted: Int = 0//La categoria ha sido eliminada y necesita enviarce al servidor, pero aun no se borra de room

    constructor() {}

    // The !! makes a null category_name or sign throw.
    constructor(cursor: Cursor) : super() {
        pkCategory     = Room.getInt(cursor, "pk_category")
        localUpdate    = Room.getInt(cursor, "local_update")
        localDeleted   = Room.getInt(cursor, "local_delete")
        categoryName   = Room.getString(cursor, "category_name")!!
        sign           = Room.getString(cursor, "sign")!!
        serverDate     = Room.getString(cursor, "server_date")
        deleted        = Room.getInt(cursor, "deleted")
        fkSubscription = Room.getInt(cursor, "fk_subscription")
    }

    constructor(categoryName: String, sign: String) : super() {
        this.categoryName = categoryName
        this.sign = sign
        this.localUpdate = 1
    }

    // Neither local flag is read here, so an object built from server JSON keeps localUpdate at 1
    // and localDeleted at 0 from the field initializers.
    constructor(json: JSONObject){
        pkCategory     = getInt(json, "pk_category")
        categoryName   = getString(json, "category_name")
        sign           = getString(json, "sign")
        serverDate     = getString(json, "server_date")
        deleted        = getInt(json, "deleted")
        fkSubscription = getInt(json, "fk_subscription")
    }

    // With update false the key is left out, as for a new row, and serverDate and both local flags
    // are never sent. For example, json(false) on a category named Food with sign - holds only
    // category_name, sign, deleted and fk_subscription.
    fun json(update: Boolean): JSONObject {
        val jsonObject = JSONObject()
        if (update) {
            jsonObject.put("pk_category", pkCategory)
        }
        jsonObject.put("category_name", categoryName)
        jsonObject.put("sign", sign)
        jsonObject.put("deleted", deleted)
        jsonObject.put("fk_subscription", fkSubscription)

        return jsonObject
    }

    override fun toString(): String {
        return "EntityCategory(pkCategory=$pkCategory, categoryName='$categoryName', sign='$sign'," +
                " serverDate=$serverDate, deleted=$deleted, fkSubscription=$fkSubscription," +
                " localUpdate=$localUpdate, localDeleted=$localDeleted)"
    }
}
