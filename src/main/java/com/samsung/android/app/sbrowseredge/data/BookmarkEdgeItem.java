/*
 * Holds one bookmark shown on the edge panel: id, URL, title, type, slot position, optional touch
 * icon and favicon bitmaps, and a dominant color. Icons move in and out as PNG byte arrays for
 * database blobs or as Base64 strings, and byte input is decoded with decode failures caught. When
 * no icon is available, getDominantText supplies a one-letter label taken from the URL's host or
 * the title.
 */
package com.samsung.android.app.sbrowseredge.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Both bitmaps and the dominant color are transient, so a serialized copy loses its icons, and on
 * deserialization mDominantColor becomes 0, not the -1 sentinel.
 */
public class BookmarkEdgeItem implements Serializable {
    private long mId;
    private String mTitle;
    private String mUrl;
    private int mType;
    private int mPos;
    private int mDB_Pos;
    private transient Bitmap mTouchIcon;
    private transient Bitmap mFavicon;
    /**
     * -1 marks "no color"; getDominantColor then returns the same fallback value the table uses as
     * its column default.
     */
    private transient int mDominantColor = -1;

    private BookmarkEdgeItem(long id, String url, String title, int type, int pos, int dominant) {
        mId = id;
        mUrl = url;
        mTitle = title;
        mType = type;
        mPos = pos;
        mDominantColor = dominant;
    }

    public static BookmarkEdgeItem
            create(long id, String url, String title, int type, int pos, int dominant) {
        return new BookmarkEdgeItem(id, url, title, type, pos, dominant);
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public Bitmap getTouchIcon() {
        return mTouchIcon;
    }

    public Bitmap getFavicon() {
        return mFavicon;
    }

    public int getType() {
        return mType;
    }

    public int getPosition() {
        return mPos;
    }

    public void setDBPosition(int position) {
        mDB_Pos = position;
    }

    public int getDBPosition() {
        return mDB_Pos;
    }

    /**
     * Returns an empty string when there is no touch icon; otherwise the bitmap is PNG-compressed
     * and Base64-encoded with DEFAULT flags, which inserts line breaks.
     */
    public String getTouchIconToString() {
        String ret = "";
        if (isTouchIconAvailable()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mTouchIcon.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            ret = Base64.encodeToString(b, Base64.DEFAULT);
        }
        return ret;
    }

    public String getFaviconToString() {
        String ret = "";
        if (isFaviconAvailable()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mFavicon.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            ret = Base64.encodeToString(b, Base64.DEFAULT);
        }
        return ret;
    }

    /**
     * Always returns an array, never null: an empty one when there is no icon, which the loader in
     * BookmarkEdgeDataManager skips on read.
     */
    public byte[] getTouchIconToBlob() {
        byte[] b = null;
        if (isTouchIconAvailable()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mTouchIcon.compress(Bitmap.CompressFormat.PNG, 100, baos);
            b = baos.toByteArray();
        } else {
            b = "".getBytes();
        }
        return b;
    }

    public byte[] getFaviconToBlob() {
        byte[] b = null;
        if (isFaviconAvailable()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            mFavicon.compress(Bitmap.CompressFormat.PNG, 100, baos);
            b = baos.toByteArray();
        } else {
            b = "".getBytes();
        }
        return b;
    }

    public int getDominantColor() {
        if(mDominantColor == -1) {
            return -4539718;
        }
        return mDominantColor;
    }

    public void setDominantColor(int color) {
        mDominantColor = color;
    }

    public void setPosition(int pos) {
        mPos = pos;
    }

    /**
     * Unlike the byte-array overload, a decode error here is not caught, and a failed decode
     * simply leaves the bitmap null.
     */
    public void setTouchIcon(String str) {
        byte[] encodeByte = Base64.decode(str, Base64.DEFAULT);
        mTouchIcon = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    }

    /**
     * Arrays of length 0 or 1 are ignored, leaving any existing bitmap unchanged; a decode error,
     * including running out of memory, clears the bitmap and is only logged.
     */
    public void setTouchIcon(byte[] icon) {
        try {
            if (icon != null && icon.length > 1) {
                mTouchIcon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            }
        } catch (OutOfMemoryError e) {
            mTouchIcon = null;
            Log.d("BookmarkObject", "OutOfMemoryError happened");
        } catch (Exception ex) {
            mTouchIcon = null;
            Log.d("BookmarkObject", "OutOfMemoryError while decoding byte Array in ShowBookmarkFileds");
        }
    }

    public void setFavicon(byte[] icon) {
        try {
            if (icon != null && icon.length > 1) {
                mFavicon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            }
        } catch (OutOfMemoryError e) {
            mFavicon = null;
            Log.d("BookmarkObject", "OutOfMemoryError happened");
        } catch (Exception ex) {
            mFavicon = null;
            Log.d("BookmarkObject", "OutOfMemoryError while decoding byte Array in ShowBookmarkFileds");
        }
    }

    public boolean isTouchIconAvailable() {
        return (mTouchIcon != null);
    }


    public boolean isFaviconAvailable() {
        return (mFavicon != null);
    }


    /**
     * Gives the first letter of the host name, upper-cased, or failing that the title's first
     * character, or an empty string when both are empty.
     */
    public String getDominantText() {
        String ret = "";
        String domaninName = getUrlDomainName(mUrl);
        if (domaninName != null && domaninName.length() > 0) {
            ret = ret + domaninName.toUpperCase().charAt(0);
        } else if(mTitle != null && mTitle.length() > 0) {
            ret = ret + mTitle.charAt(0);
        }

        return ret;
    }

    /**
     * Despite returning a String, this yields at most one character, the upper-cased first letter
     * of the reduced host.
     */
    private String getUrlDomainName(String url) {
        String domain = "";
        if(url != null && url.length() > 0) {
            domain = url;
            int index = domain.indexOf("://");
            if (index != -1) {
                domain = domain.substring(index + 3);
            }

            index = domain.indexOf('/');
            if (index != -1) {
                domain = domain.substring(0, index);
            }

            domain = domain.replaceFirst("^www.*?\\.", "").replace("www.", "").replace("m.", "")
                    .replace("mobile.", "");

            if (domain.length() > 0) {
                return "" + domain.toUpperCase().charAt(0);
            }
        }

        return "";
    }

    /**
     * Builds both Base64 icon strings, so each call compresses every available bitmap.
     */
    @Override
    public String toString() {
        return "BookmarkEdgeItem: " + "id=" + mId + ", url=" + mUrl + ", title=" + mTitle
                + ", touchicon=" + getTouchIconToString() + ", favicon=" + getFaviconToString()
                + ", type=" + mType + ", pos=" + mPos + ", dominant=" + mDominantColor;
    }

    /**
     * Delegates the insert to DatabaseHelper and always reports true, whatever the insert does.
     */
    public boolean addToDB(DatabaseHelper dbHelper) {
        dbHelper.addSingleItem(this);
        return true;
    }
}
