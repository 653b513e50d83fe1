/*
 * Holds a currency's ISO code and symbol as rows of the currencies table. An instance starts
 * empty, is read from a Cursor, or is given both values.
 */
package mic.app.gastosdecompras.database.entity

import android.database.Cursor
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import mic.app.gastosdecompras.database.Room

//TABLA CURRENCY
@Entity(tableName = "currencies")
class EntityCurrency {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "pk_currency")
    var pkCurrency: Int = 0 //PK
    @ColumnInfo(name = "iso_code")
    var isoCode: String = "" //Currency ISO code
    @ColumnInfo(name = "symbol")
    var symbol: String = "" //Currency symbol

    constructor() {}

    constructor(cursor: Cursor) {
        pkCurrency = Room.getInt(cursor, "pk_currency")
        // A null column leaves the field at its empty-string default rather than storing null.
        Room.getString(cursor, "iso_code")?.also { isoCode = it }
        Room.getString(cursor, "symbol")  ?.also { symbol   = it }
    }

    constructor(isoCode: String, symbol: String) {
        this.isoCode = isoCode
        this.symbol = symbol
    }
}
