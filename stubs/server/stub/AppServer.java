// A small in-memory stand-in for the app's server, used by tests and the README's start.
// It answers what the app's request classes send (Services.send): POST <url()><route> with a JSON body,
// reply {"error", "message", "data"}; rows live in memory as org.json objects, one list per table.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
    private static final Map<String, String> DATA = Map.of("category", "categories", "project", "projects", "movement", "movements");
    public final List<JSONObject> mails = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean failing;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    private final HttpServer http;
    private String iso = "USD", symbol = "$";

    private AppServer() throws IOException {
        for (String t : new String[]{"users", "sub_users", "subscriptions", "devices", "categories", "projects", "movements", "backups"})
            tables.put(t, new ArrayList<>());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static AppServer start() {
        try { return new AppServer(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public List<JSONObject> rows(String table) { return tables.get(table); }

    public synchronized void setCurrency(String iso, String symbol) { this.iso = iso; this.symbol = symbol; }

    public synchronized JSONObject addUser(String email, String password, String name) {
        try {
            JSONObject u = insert("users", "pk_user", obj("email", email, "name", name, "password", password));
            insert("subscriptions", "pk_subscription", obj("fk_user", u.getInt("pk_user"), "server_date", now()));
            return u;
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    public synchronized JSONObject addSubUser(int pkUser, String email, String password, String name) {
        try {
            return insert("sub_users", "pk_sub_user", obj("email", email, "name", name, "password", password, "enabled", 1,
                    "fk_user", pkUser, "fk_subscription", first("subscriptions", "fk_user", pkUser).getInt("pk_subscription")));
        } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            if (failing) throw new IllegalStateException("server failing");
            JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = obj("error", false, "message", "ok", "data", route(ex.getRequestURI().getPath().substring(1), body));
        } catch (JSONException e) {
            reply = obj("error", true, "message", "bad request: " + e.getMessage(), "data", null);
        } catch (Exception e) {
            reply = obj("error", true, "message", String.valueOf(e.getMessage()), "data", null);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private Object route(String route, JSONObject b) throws JSONException {
        String[] p = route.split("/");
        switch (route) {
            case "user/login": return login("users", b);
            case "subuser/login": return login("sub_users", b);
            case "user/register": {
                String email = b.getString("email");
                if (first("users", "email", email) != null || first("sub_users", "email", email) != null)
                    throw new IllegalStateException("email already registered");
                return pub(addUser(email, b.getString("password"), b.optString("name")));
            }
            case "user/password": case "subuser/password":
                need(first(p[0].equals("user") ? "users" : "sub_users", "email", b.getString("email")), "unknown email")
                        .put("password", b.getString("password"));
                return null;
            case "user/code": {
                String email = b.getString("email");
                boolean owner = first("users", "email", email) != null;
                if (!owner) need(first("sub_users", "email", email), "unknown email");
                mails.add(obj("to", email, "code", b.get("code")));
                System.out.println("MAIL to " + email + ": " + b.get("code"));
                return obj("owner", owner);
            }
            case "subuser/update": {
                JSONObject s = need(first("sub_users", "pk_sub_user", b.getInt("pk_sub_user")), "unknown sub-user");
                if (b.has("password")) s.put("password", b.getString("password"));
                if (b.has("enabled")) s.put("enabled", b.getInt("enabled"));
                return pub(s);
            }
            case "subscription/get": return first("subscriptions", "fk_user", b.getInt("fk_user"));
            case "preference/get": return obj("iso_code", iso, "symbol", symbol);
            case "device/insert": return insert("devices", "pk_device", new JSONObject(b.toString()));
            case "sync/get": {
                int s = b.getInt("fk_subscription");
                JSONObject sub = first("subscriptions", "pk_subscription", s);
                JSONArray users = new JSONArray();
                if (sub != null) users.put(pub(first("users", "pk_user", sub.getInt("fk_user"))));
                return obj("subscription", sub, "users", users, "sub_users", list("sub_users", s),
                        "projects", list("projects", s), "categories", list("categories", s), "movements", list("movements", s));
            }
            case "backup/insert": {
                JSONObject r = insert("backups", "pk_backup",
                        obj("fk_subscription", b.getInt("fk_subscription"), "date", now(), "backup", b.getJSONObject("backup")));
                return obj("pk_backup", r.get("pk_backup"), "date", r.get("date"));
            }
            case "backup/list": {
                JSONArray a = new JSONArray();
                for (JSONObject r : find("backups", "fk_subscription", b.getInt("fk_subscription")))
                    a.put(obj("pk_backup", r.get("pk_backup"), "date", r.get("date")));
                return a;
            }
            case "backup/restore": {
                JSONObject r = need(first("backups", "pk_backup", b.getInt("pk_backup")), "unknown backup"), backup = r.getJSONObject("backup");
                for (Map.Entry<String, String> t : DATA.entrySet())
                    restore(t.getValue(), "pk_" + t.getKey(), r.getInt("fk_subscription"), backup.getJSONArray(t.getValue()));
                return obj("pk_backup", r.get("pk_backup"), "date", r.get("date"), "backup", backup);
            }
        }
        String table = p.length == 2 ? DATA.get(p[0]) : null;
        String pk = "pk_" + p[0];
        if (table != null) switch (p[1]) {
            case "insert": return insert(table, pk, new JSONObject(b.toString()).put("deleted", 0).put("server_date", now()));
            case "update": {
                JSONObject r = need(first(table, pk, b.getInt(pk)), "unknown " + pk);
                for (Iterator<String> k = b.keys(); k.hasNext(); ) { String key = k.next(); r.put(key, b.get(key)); }
                return r.put("server_date", now());
            }
            case "delete": return need(first(table, pk, b.getInt(pk)), "unknown " + pk).put("deleted", 1).put("server_date", now());
        }
        throw new IllegalStateException("unknown route: " + route);
    }

    private JSONObject login(String table, JSONObject b) throws JSONException {
        JSONObject r = first(table, "email", b.getString("email"));
        if (r == null || b.optInt("type") == 0 && !r.optString("password").equals(b.optString("password"))) return null;
        if (r.optInt("enabled", 1) == 0) throw new IllegalStateException("The account's owner disabled this user.");
        return pub(r);
    }

    /** The account's rows become the backup's: the others are marked deleted, the backup's put back, each with a new server_date. */
    private void restore(String table, String pk, int subscription, JSONArray backup) throws JSONException {
        List<JSONObject> rows = tables.get(table);
        for (JSONObject r : find(table, "fk_subscription", subscription)) r.put("deleted", 1).put("server_date", now());
        for (int i = 0; i < backup.length(); i++) {
            JSONObject row = new JSONObject(backup.getJSONObject(i).toString()).put("server_date", now());
            int at = rows.indexOf(first(table, pk, row.get(pk)));
            if (at < 0) rows.add(row); else rows.set(at, row);
        }
    }

    private JSONObject insert(String table, String pk, JSONObject row) throws JSONException {
        tables.get(table).add(row.put(pk, ids.merge(table, 1, Integer::sum)));
        return row;
    }

    private List<JSONObject> find(String table, String col, Object v) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : tables.get(table)) if (r.optString(col).equalsIgnoreCase(String.valueOf(v))) out.add(r);
        return out;
    }

    private JSONObject first(String table, String col, Object v) {
        List<JSONObject> l = find(table, col, v);
        return l.isEmpty() ? null : l.get(0);
    }

    private JSONArray list(String table, int fkSubscription) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject r : find(table, "fk_subscription", fkSubscription)) a.put(pub(r));
        return a;
    }

    private static JSONObject pub(JSONObject row) throws JSONException {
        JSONObject c = new JSONObject(row.toString());
        c.remove("password");
        return c;
    }

    private static JSONObject need(JSONObject row, String message) {
        if (row == null) throw new IllegalStateException(message);
        return row;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (JSONException e) { throw new IllegalStateException(e); }
        return o;
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }
}
