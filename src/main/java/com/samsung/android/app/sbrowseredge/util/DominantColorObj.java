/*
 * Parcelable pair of a color int and the percentage it covers. It is written to a parcel as a
 * Bundle holding "color" and "percentage"; CREATOR reads that Bundle back through the Bundle
 * constructor. The keys used in writeToParcel and in the Bundle constructor must stay the same.
 */
package com.samsung.android.app.sbrowseredge.util;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DominantColorObj implements Parcelable {
    public int color;
    public float percentage;

    public DominantColorObj(int color, float percentage) {
        this.color = color;
        this.percentage = percentage;
    }

    /**
     * Missing keys come back as 0 and 0.0f from the Bundle getters, and a null bundle throws
     * NullPointerException.
     */
    public DominantColorObj(Bundle bndl) {
        color = bndl.getInt("color");
        percentage = bndl.getFloat("percentage");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bndl = new Bundle();
        bndl.putInt("color", color);
        bndl.putFloat("percentage", percentage);
        dest.writeBundle(bndl);
    }

    public static final Creator<DominantColorObj> CREATOR = new Creator<DominantColorObj>() {
        @Override
        public DominantColorObj createFromParcel(Parcel in) {
            return new DominantColorObj(in.readBundle());
        }

        @Override
        public DominantColorObj[] newArray(int size) {
            return new DominantColorObj[size];
        }
    };
}
