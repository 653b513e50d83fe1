/*
 * Reads the currency preference (default USD) once, looks it up in the Room database and keeps its
 * symbol, or "$" when no row matches. format prefixes that symbol to a US-style amount: 1234.5
 * gives $1,234.50, and -5 gives $-5.00.
 */
package mic.app.gastosdecompras.utils;

import android.content.Context;

import java.util.Locale;

import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntityCurrency;

/** Formats amounts with the symbol of the account's currency (preference "currency"). */
public class Currency {

    private final String symbol;

    public Currency(Context context) {
        String iso = new Functions(context).getSharedPreferences().getString("currency", "USD");
        EntityCurrency currency = Room.database(context).DaoCurrency().get(iso);
        symbol = currency == null ? "$" : currency.getSymbol();
    }

    public String format(double amount) {
        return symbol + String.format(Locale.US, "%,.2f", amount);
    }
}
