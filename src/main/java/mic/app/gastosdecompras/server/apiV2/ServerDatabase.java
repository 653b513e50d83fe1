/*
 * Holds the Context and hands out route clients. Every accessor builds a new client bound to this
 * object, so per-request state such as RequestUser's stored body is never shared between two calls
 * of user(). Clients reach the Context, and one another, through this object.
 */
package mic.app.gastosdecompras.server.apiV2;

import android.content.Context;

/** The clients of the app server's route groups. */
public class ServerDatabase {

    public final Context context;

    public ServerDatabase(Context context) {
        this.context = context;
    }

    public RequestUser user() { return new RequestUser(this); }

    public RequestSubUser subUser() { return new RequestSubUser(this); }

    public RequestSync sync() { return new RequestSync(this); }

    public RequestDevice device() { return new RequestDevice(this); }

    public RequestCategory category() { return new RequestCategory(this); }

    public RequestMovement movement() { return new RequestMovement(this); }

    public RequestProject project() { return new RequestProject(this); }

    public RequestPreference preference() { return new RequestPreference(this); }

    public RequestSubscription subscription() { return new RequestSubscription(this); }
}
