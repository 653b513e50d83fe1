/*
 * Shared plumbing for the server clients. Implementers call send to post JSON to a route under url
 * on the single application-wide Volley queue. send splits each reply into its error flag and
 * message, routes timeouts to OnTimeOut and routes other Volley errors to OnException. A null
 * callback silently drops that outcome. The static helpers turn results and failures into
 * OnFinishHasError calls.
 */
package mic.app.gastosdecompras.json;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.utils.Functions;

/**
 * Reads the server's JSON and sends every request to the app's server, whose replies are
 * {"error": bool, "message": "...", "data": ...}.
 */
public interface Services {

    interface OnFinishHasError { void finished(boolean success, boolean error, String message); }

    interface OnFinishHasErrorSendEmailPassword {
        void finished(boolean success, boolean error, String message, boolean isOwner);
    }

    interface OnFinished { void onFinish(Boolean result); }

    interface OnResponse { void onResponse(JSONObject response, boolean isError, String message); }

    interface OnTimeOut { void onTimeOut(String error); }

    interface OnException { void onException(Exception e); }

    /**
     * A missing or non-numeric key gives 0.
     */
    default int getInt(JSONObject json, String key) { return json.optInt(key); }

    /**
     * isNull is also true for a missing key, so both cases give null instead of the text "null".
     */
    default String getString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    default void send(Context context, String route, JSONObject body, OnResponse response,
                      OnTimeOut timeOut, OnException exception) {
        Queue.get(context).add(new JsonObjectRequest(url(context) + route, body, reply -> {
            // A reply without these keys counts as not an error and has an empty message.
            if (response != null) response.onResponse(reply, reply.optBoolean("error"), reply.optString("message"));
        }, error -> {
            // A timeout is never passed to OnException, even when no OnTimeOut was given.
            if (error instanceof TimeoutError) { if (timeOut != null) timeOut.onTimeOut(String.valueOf(error)); }
            else if (exception != null) exception.onException(error);
        }));
    }

    /** The server's base URL: the preference server_url, else the string resource. */
    static String url(Context context) {
        // The preference is read on every request, so changing it redirects the next one.
        return new Functions(context).getSharedPreferences().getString("server_url", context.getString(R.string.server_url));
    }

    /**
     * A JSON null becomes a Java null; callers cast the result to the type they expect.
     */
    static Object data(JSONObject reply) { return reply.isNull("data") ? null : reply.opt("data"); }

    /**
     * success is always the opposite of isError.
     */
    static void report(OnFinishHasError listener, boolean isError, String message) {
        listener.finished(!isError, isError, message);
    }

    static void fail(OnFinishHasError listener, String message) { listener.finished(false, true, message); }

    /**
     * A null exception message becomes the text "null" through String.valueOf.
     */
    static void fail(OnFinishHasError listener, Exception e) { fail(listener, String.valueOf(e.getMessage())); }

    /** One request queue for the application. */
    final class Queue {
        private static RequestQueue queue;
        private static Context owner;

        static synchronized RequestQueue get(Context context) {
            // The application context is normally the same object on every call, so the queue is
            // built once; a different one stops the old queue and builds a new one.
            if (owner != context.getApplicationContext()) {
                if (queue != null) queue.stop();
                owner = context.getApplicationContext();
                queue = Volley.newRequestQueue(owner);
            }
            return queue;
        }
    }
}
