/*
 * Fetches the account's currency through preference/get for the stored subscription and, on
 * success, saves it before reporting. A single RequestPreferenceCallbacks object serves as the
 * reply, timeout and error callback.
 */
package mic.app.gastosdecompras.server.apiV2;

import static mic.app.gastosdecompras.json.Services.data;
import static mic.app.gastosdecompras.json.Services.fail;
import static mic.app.gastosdecompras.json.Services.report;

import org.json.JSONObject;

import java.util.Map;

import app.server.listeners.RequestPreferenceCallbacks;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.dao.DaoCurrency;
import mic.app.gastosdecompras.database.entity.EntityCurrency;
import mic.app.gastosdecompras.json.Services;
import mic.app.gastosdecompras.utils.Functions;

/** The preference/get route: the account's currency, stored in the currencies table and preference "currency". */
public class RequestPreference implements Services {

    final ServerDatabase server;

    public RequestPreference(ServerDatabase server) { this.server = server; }

    public void requestGet(OnFinishHasError l) {
        RequestPreferenceCallbacks callbacks = new RequestPreferenceCallbacks(l, this);
        // The subscription is read at request time and sent as fk_subscription.
        int subscription = new DatabaseRepeatProcess(server.context).getSubscription();
        send(server.context, "preference/get", new JSONObject(Map.of("fk_subscription", subscription)), callbacks, callbacks, callbacks);
    }

    public static void handleResponse(RequestPreference preference, OnFinishHasError l, JSONObject json, boolean isError, String message) {
        // save runs before report, so the listener sees the new currency already stored.
        if (!isError) preference.save((JSONObject) data(json));
        report(l, isError, message);
    }

    private void save(JSONObject currency) {
        String iso = currency.optString("iso_code");
        DaoCurrency dao = Room.database(server.context).DaoCurrency();
        // An existing row is reused so its other fields survive; a new row starts with an empty
        // second argument.
        EntityCurrency entity = dao.get(iso);
        if (entity == null) entity = new EntityCurrency(iso, "");
        // The symbol is overwritten with the server's value each time, even when the row already
        // existed.
        entity.setSymbol(currency.optString("symbol"));
        dao.upsert(entity);
        // apply writes the preference asynchronously.
        new Functions(server.context).getSharedPreferences().edit().putString("currency", iso).apply();
    }

    /**
     * A timeout becomes a failure whose message is the error's text.
     */
    public static void handleTimeOut(RequestPreference preference, OnFinishHasError l, String error) { fail(l, error); }

    public static void handleException(OnFinishHasError l, RequestPreference preference, Exception e) { fail(l, e); }
}
