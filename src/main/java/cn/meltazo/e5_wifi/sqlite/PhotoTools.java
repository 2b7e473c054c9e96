/*
 * Each static call opens a fresh helper and database and closes both before returning. The first
 * open creates and seeds the table.
 */
package cn.meltazo.e5_wifi.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import cn.meltazo.e5_wifi.util.CG;

/**
 * The 15 child rows' names and head photos, made and seeded empty on first use.
 */
public class PhotoTools extends SQLiteOpenHelper {
    /**
     * CG.context must already be set, as MainActivity.onCreate does it.
     */
    private PhotoTools() {
        super(CG.context, "e5_wifi.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE head_photo (id INTEGER PRIMARY KEY, name TEXT, photo BLOB)");
        // Ids 1 to 15 start with null name and photo, so list index i from getAllPic is id i + 1.
        for (int i = 1; i <= 15; i++) {
            db.execSQL("INSERT INTO head_photo (id) VALUES (?)", new Object[]{i});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static List<HeadPhoto> getAllPic() {
        List<HeadPhoto> list = new ArrayList<>();
        SQLiteDatabase db = new PhotoTools().getWritableDatabase();
        Cursor c = db.rawQuery("SELECT id, name, photo FROM head_photo ORDER BY id", null);
        while (c.moveToNext()) {
            list.add(new HeadPhoto(c.getInt(0), c.getString(1), c.getBlob(2)));
        }
        c.close();
        db.close();
        return list;
    }

    public static void getUpdate(HeadPhoto head) {
        SQLiteDatabase db = new PhotoTools().getWritableDatabase();
        // Both columns are written every time, so a null name or photo clears the stored one. An
        // id outside 1 to 15 matches no row and changes nothing.
        db.execSQL("UPDATE head_photo SET name = ?, photo = ? WHERE id = ?",
                new Object[]{head.getName(), head.getPhoto(), head.id});
        db.close();
    }
}
