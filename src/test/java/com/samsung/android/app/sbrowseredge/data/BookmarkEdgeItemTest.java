/*
 * Checks two BookmarkEdgeItem behaviours. Icons survive conversion to byte blobs and Base64 text
 * and back. The one-letter dominant text comes from the URL's host after its leading prefixes, or
 * else from the title's first character.
 */
package com.samsung.android.app.sbrowseredge.data;

import static com.samsung.android.app.sbrowseredge.TestSupport.icon;
import static com.samsung.android.app.sbrowseredge.TestSupport.item;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkEdgeItemTest {

    @Test
    public void iconsRoundTripThroughBlobsAndBase64() {
        BookmarkEdgeItem source = item(1, "https://a.example.org/", "A", 1, 0);
        source.setTouchIcon(icon(0xFF00AA00));
        source.setFavicon(icon(0xFFAA0000));

        BookmarkEdgeItem copy = item(1, "https://a.example.org/", "A", 1, 0);
        copy.setTouchIcon(source.getTouchIconToBlob());
        copy.setFavicon(source.getFaviconToBlob());
        // Pixel (2,2) lies inside the 4 by 4 test icon, and the lossless round trip keeps its
        // colour exact.
        assertEquals(0xFF00AA00, copy.getTouchIcon().getPixel(2, 2));
        assertEquals(0xFFAA0000, copy.getFavicon().getPixel(2, 2));

        BookmarkEdgeItem fromText = item(1, "https://a.example.org/", "A", 1, 0);
        fromText.setTouchIcon(source.getTouchIconToString());
        assertEquals(0xFF00AA00, fromText.getTouchIcon().getPixel(2, 2));
        // An item with no touch icon gives an empty array, not null.
        assertEquals(0, item(1, "", "A", 1, 0).getTouchIconToBlob().length);
    }

    @Test
    public void theDominantLetterComesFromTheHostWithoutPrefixesElseTheTitle() {
        assertEquals("E", item(1, "https://www.example.org/page", "Title", 1, 0).getDominantText());
        assertEquals("N", item(1, "http://m.news.example.com/", "Title", 1, 0).getDominantText());
        // A bare host without a scheme works too: mobile. is dropped before S is taken.
        assertEquals("S", item(1, "mobile.shop.example.com", "Title", 1, 0).getDominantText());
        assertEquals("t", item(1, "", "title", 1, 0).getDominantText());
        // A null URL and a null title give an empty string.
        assertEquals("", item(1, null, null, 1, 0).getDominantText());
    }
}
