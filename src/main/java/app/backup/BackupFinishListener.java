/*
 * Routes a Services.OnFinished result to one of two static BackupsServer handlers, chosen by the
 * kind fixed at construction.
 */
package app.backup;

import mic.app.gastosdecompras.json.BackupsServer;
import mic.app.gastosdecompras.json.Services;

public final class BackupFinishListener implements Services.OnFinished {

    public final int kind;
    public final BackupsServer server;

    public BackupFinishListener(BackupsServer server, int kind) {
        this.kind = kind;
        this.server = server;
    }

    @Override
    public final void onFinish(Boolean result) {
        // Only 0 picks the first handler; any other value, such as 7, reaches handleSecondFinish.
        switch (kind) {
            case 0:
                BackupsServer.handleFirstFinish(server, result);
                break;
            default:
            case 1:
                BackupsServer.handleSecondFinish(server, result);
                break;
        }
    }
}
