/*
 * Decodes the picture once in onCreate and keeps it for the OK listener, which cuts the square,
 * writes it to the cache as PNG and returns its path. Cancel, and a file that can't be decoded,
 * both finish with the default RESULT_CANCELED.
 */
package cn.meltazo.e5_wifi.pic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.meltazo.e5_wifi.R;

/**
 * Crops the largest centred square of the picture at the extra "path"; answers RESULT_OK with
 * the extra "path" of the cropped PNG, or RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        final Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        if (bitmap == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.cropImage)).setImageBitmap(bitmap);
        findViewById(R.id.cropCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.cropOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For 30x10: size is 10, x offset is (30-10)/2 = 10 and y offset is 0, so the
                // middle third is kept. An odd leftover, as in 31 wide, puts the extra column on
                // the right.
                int w = bitmap.getWidth(), h = bitmap.getHeight(), size = Math.min(w, h);
                Bitmap square = Bitmap.createBitmap(bitmap, (w - size) / 2, (h - size) / 2, size, size);
                // The fixed name means each crop overwrites the last one, so the caller must read
                // the file before it starts another crop.
                File file = new File(getCacheDir(), "crop.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    square.compress(Bitmap.CompressFormat.PNG, 100, out);
                    setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
                } catch (IOException e) {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }
}
