/*
 * Holds one saved video for the list: display name, data string, duration, artist, tags, an int
 * check flag and a thumbnail bitmap. Only check can change after construction, through setCheck.
 * The other fields are fixed in the constructor, and only some of them have getters.
 */
package org.rentalor.allvideodownloader;

import android.graphics.Bitmap;

public class ItemVideoFolder {
    private String name;
    private String data;
    private String duration;
    private String artist;
    private String tags;
    private int check;
    private Bitmap bitmap;

    public ItemVideoFolder(String name, String data, String duration, String artist, String tags, int check, Bitmap bitmap) {
        this.name = name;
        this.data = data;
        this.duration = duration;
        this.artist = artist;
        this.tags = tags;
        this.check = check;
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
