/*
 * Holds one head_photo row in memory: id is fixed and keys PhotoTools.getUpdate, while name and
 * photo bytes change freely until they are written back.
 */
package cn.meltazo.e5_wifi.sqlite;

public class HeadPhoto {
    final int id;
    private String name;
    private byte[] photo;

    HeadPhoto(int id, String name, byte[] photo) {
        this.id = id;
        this.name = name;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }
}
