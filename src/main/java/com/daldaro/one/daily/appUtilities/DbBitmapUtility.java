/*
 * Static helpers that convert between bitmaps, drawables and byte arrays, plus a reader that
 * collects every byte of an InputStream. getBytes(Bitmap) produces PNG bytes that getBitmapImage
 * and getDrawable can decode back.
 */
package com.daldaro.one.daily.appUtilities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbBitmapUtility {

    // convert from bitmap to byte array
    public static byte[] getBytes(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored and the round trip keeps every
        // pixel.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    // convert from byte array to bitmap
    public static Bitmap getBitmapImage(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    // convert from byte array to drawable
    public static Drawable getDrawable(Resources res, byte[] image) {
        return new BitmapDrawable(res, BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    public static byte[] getBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        // Reads up to 1024 bytes per call until read returns -1; the stream is not closed here, so
        // the caller owns it.
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        byteBuffer.flush();
        return byteBuffer.toByteArray();
    }
}
