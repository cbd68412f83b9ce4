/*
 * When run, shows the stored message as a short toast using the UpgradeDialog's context.
 */
package solrino.solrino.solrino.solrino.sccac;

import android.widget.Toast;

public class ToastRunnable implements Runnable {
    public final UpgradeDialog dialog;
    public final String message;

    public ToastRunnable(UpgradeDialog dialog, String message) {
        this.dialog = dialog;
        this.message = message;
    }

    @Override
    public void run() {
        // Android requires toasts to be shown from a thread with a Looper, normally the main
        // thread.
        Toast.makeText(dialog.context, message, Toast.LENGTH_SHORT).show();
    }
}
