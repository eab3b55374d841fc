/*
 * Mutable record for one picker entry: the media file path, whether the user checked it, and an
 * optional bitmap that the picker's onDestroy recycles when present.
 */
package com.cyvotec.framework.activity.imageloader;

import android.graphics.Bitmap;

public class ThumbnailImageInfo {

    /**
     * Starts as false, so new entries begin unchecked and the selection count begins at zero.
     */
    private boolean isChecked;
    private Bitmap bitmap;
    private String srcPath;


    public ThumbnailImageInfo() {
    }

    public ThumbnailImageInfo(String srcPath) {
        this.srcPath = srcPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
