package com.amazon.tv.support.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Utility class to convert URL to Bitmap synchronously
 */
public final class UrlToBitmapAdapter {

    /**
     * Returns Bitmap corresponding to the respective Url
     *
     * @param url The image url
     * @return Bitmap of image at a Url
     */
    public static Bitmap getBitmap(String url) throws IOException{
        // This blocks on network I/O, so call it off the main thread. A malformed URL throws an
        // IOException, and undecodable data returns null.
        try (InputStream stream = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(stream);
        }
    }

}
