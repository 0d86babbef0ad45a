/*
 * Holds nothing: the constructor ignores its context, so an instance matters only by being
 * present.
 */
package com.samsung.android.app.sbrowseredge.util;

import android.content.Context;

/**
 * Given to a slot button when its drag starts: a button draws its drag outline only once it has
 * one.
 */
public class HolographicOutlineHelper {
    public HolographicOutlineHelper(Context context) {
    }
}
