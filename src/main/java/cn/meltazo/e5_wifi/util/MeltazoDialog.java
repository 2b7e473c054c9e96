/*
 * A single shared dialog that can't be cancelled, whose time-out runs on the main looper;
 * whichever comes first, the reply or the time-out, closes it.
 */
package cn.meltazo.e5_wifi.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.meltazo.e5_wifi.R;

public class MeltazoDialog extends Dialog {
    public static MeltazoDialog showUploading;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeout;

    public MeltazoDialog(Context context) {
        super(context);
        setTitle(R.string.uploading);
        setCancelable(false);
    }

    // Shows the dialog; if it still shows after outTime ms, closes it and runs callback.
    public void show(int outTime, final Runnable callback) {
        // Drops a timer left from an earlier show, so it can't close this newer showing early.
        handler.removeCallbacks(timeout);
        timeout = new Runnable() {
            @Override
            public void run() {
                // If a reply has already dismissed the dialog this does nothing, so callback runs
                // only on a real time-out.
                if (isShowing()) {
                    dismiss();
                    callback.run();
                }
            }
        };
        handler.postDelayed(timeout, outTime);
        show();
    }
}
