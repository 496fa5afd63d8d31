/*
 * Loads an image from a content URI, shrunk by a power of two until neither side exceeds 800
 * pixels. It also encodes a bitmap as Base64 JPEG text.
 */
package com.ralsavik.domainmodule.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    public static Bitmap loadSampledBitmap(Uri uri, final Activity activity) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the size into options, returning no bitmap and allocating no
        // pixels.
        options.inJustDecodeBounds = true;
        InputStream in = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        final int maxOut = 800;
        int scale = 1;
        // For example, 3000x2000 halves to 1500x1000 (scale 2), then 750x500 (scale 4), giving a
        // bitmap of about 750x500. If the size could not be read, the dimensions are negative, the
        // loop is skipped and scale stays 1.
        while (imageWidth >= maxOut + 1 || imageHeight >= maxOut + 1) {
            imageWidth /= 2;
            imageHeight /= 2;
            scale *= 2;
        }
        in.close();
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;
        in = activity.getContentResolver().openInputStream(uri);
        Bitmap output = BitmapFactory.decodeStream(in, null, options2);
        in.close();
        return output;
    }

    public static String encodeToBase64(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses at JPEG quality 96. Base64.DEFAULT then breaks the output into lines, so
        // receivers must accept newlines.
        immagex.compress(Bitmap.CompressFormat.JPEG, 96, baos);
        byte[] b = baos.toByteArray();

        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        return imageEncoded;
    }
}
