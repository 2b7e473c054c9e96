/*
 * Converts bitmaps to PNG bytes and back through one stateless shared instance. Quality 100 has no
 * effect on lossless PNG, and bytes that can't be decoded give null.
 */
package cn.meltazo.e5_wifi.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class FormatTools {
    private static final FormatTools tools = new FormatTools();

    public static FormatTools getInstance() {
        return tools;
    }

    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public Bitmap Bytes2Bitmap(byte[] b) {
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }
}
