package com.example.jokes.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Adds the bitmap to the gallery as a JPEG and returns the new row's URI as text, or null when
     * there is no bitmap or it could not be written.
     */
    public static String insertImage(ContentResolver contentResolver, Bitmap source,
                                     String title, String description) {
        if (source == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Uri url = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream imageOut = contentResolver.openOutputStream(url)) {
            source.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
        } catch (IOException e) {
            contentResolver.delete(url, null, null);
            return null;
        }
        return url.toString();
    }

    /**
     * Shows a saved image in the user's image viewer; nothing when no image was saved.
     */
    public static void openDownloadedImage(Context context, String savedImagePath) {
        if (savedImagePath == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(savedImagePath), "image/*");
        context.startActivity(intent);
    }
}
