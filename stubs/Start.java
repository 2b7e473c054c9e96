/*
 * Idles the main looper and taps each 1-based row in flip, waiting until its dialog closes, then
 * draws the decor view into a bitmap of the same size.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import cn.meltazo.e5_wifi.HostListActivity;
import cn.meltazo.e5_wifi.MainActivity;
import cn.meltazo.e5_wifi.util.MeltazoDialog;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs MainActivity in Robolectric as a phone would and writes the screen to
 * target/screen.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // -Dflip=1,12 taps those rows' switches, each after the last reply or time-out.
        for (String row : System.getProperty("flip", "").split(",")) {
            if (row.isEmpty()) continue;
            HostListActivity.list.get(Integer.parseInt(row) - 1).slip.performClick();
            while (MeltazoDialog.showUploading.isShowing()) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        }
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
