/*
 * Holds one item to share, fixed at construction except for two flags. dimensionalcode decides
 * whether the WeChat share reads the bitmap or imgpath, and isSendImage is set on its own.
 */
package com.jallenex.share.utils;

import android.graphics.Bitmap;

/**
 * What is shared: a title, the id of the show (or product), the picture (as a bitmap or as a
 * file path / URL), the text, and how the picture is given.
 */
public class ShareContent {

    /** The picture is given by imgpath (a local file path or a URL). */
    public static final int IMAGE_PATH = 0;
    /** The picture is given as the bitmap. */
    public static final int IMAGE_BITMAP = 1;
    /** Send the picture itself, not a link card. */
    public static final int SEND_IMAGE = 1;

    private String title;
    private String showid;
    private Bitmap bitmap;
    private String content;
    private String imgpath;
    /** 0 a show, 1 a product. */
    private int type;
    /**
     * Starts as IMAGE_PATH, so content built without setDimensionalcode uses imgpath even when a
     * bitmap was passed.
     */
    private int dimensionalcode = IMAGE_PATH;
    /**
     * Starts at 0, which is not SEND_IMAGE, until setIsSendImage changes it.
     */
    private int isSendImage = 0;

    public ShareContent(String title, String showid, Bitmap bitmap, String content, String imgpath) {
        // The shorter form for shows: type is fixed to 0.
        this(title, showid, bitmap, content, imgpath, 0);
    }

    /**
     * No argument is checked; any of the strings or the bitmap may be null and is kept as given.
     */
    public ShareContent(String title, String showid, Bitmap bitmap, String content, String imgpath, int type) {
        this.title = title;
        this.showid = showid;
        this.bitmap = bitmap;
        this.content = content;
        this.imgpath = imgpath;
        this.type = type;
    }

    public void setDimensionalcode(int dimensionalcode) {
        this.dimensionalcode = dimensionalcode;
    }

    public int getDimensionalcode() {
        return dimensionalcode;
    }

    public void setIsSendImage(int isSendImage) {
        this.isSendImage = isSendImage;
    }

    public int getIsSendImage() {
        return isSendImage;
    }

    public String getTitle() {
        return title;
    }

    public String getShowid() {
        return showid;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getContent() {
        return content;
    }

    public String getImgpath() {
        return imgpath;
    }

    public int getType() {
        return type;
    }
}
