/*
 * Turns a Bitmap into a Base64 string by compressing it with the given format and quality;
 * decodeBase64 turns that string back into a Bitmap.
 */
package com.selmerel.extras;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Keeps a photo in the preferences as a Base64 string.
 */
public class ImageBase64 {

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(format, quality, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String input) {
        // BitmapFactory returns null when the bytes are not an image it can read.
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
