/*
 * Sets the shared application context and builds the one uploading dialog before embedding the
 * list view, so both exist once the list runs. A send then ends that dialog in one of two ways:
 * onReply on the host's answer, or callback2 with a toast on time-out.
 */
package cn.meltazo.e5_wifi;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.meltazo.e5_wifi.util.CG;
import cn.meltazo.e5_wifi.util.MeltazoDialog;

/**
 * The launcher: runs HostListActivity in the drawer and hands it every activity result.
 */
public class MainActivity extends ActivityGroup {
    /**
     * Static so it can be read without the activity, as the tests do; reassigned on every
     * onCreate.
     */
    public static DrawerLayout mDrawerLayout;
    public static int kongjianNum;
    // Runs when the E5 host has not answered within CG.outTime.
    public static Runnable callback2 = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(CG.context, R.string.no_reply, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because callback2's toast and PhotoTools both read CG.context.
        CG.context = getApplicationContext();
        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer);
        MeltazoDialog.showUploading = new MeltazoDialog(this);
        View list = getLocalActivityManager().startActivity("list",
                new Intent(this, HostListActivity.class)).getDecorView();
        ((FrameLayout) findViewById(R.id.content)).addView(list);
    }

    // Net hands the E5 host's reply here on the main thread.
    public static void onReply(String reply) {
        Log.i("MainActivity", "reply=" + reply);
        // The pending time-out still fires later but does nothing, since it checks isShowing
        // first.
        MeltazoDialog.showUploading.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HostListActivity.setResult(requestCode, resultCode, data);
    }
}
