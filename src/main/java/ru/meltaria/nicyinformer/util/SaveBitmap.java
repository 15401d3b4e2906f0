/*
 * Downloads an image off the main thread and writes it as a JPEG at the path imageFile gives for
 * an id. Message rows and the widget photo use this one naming, so the file also serves as a
 * cache: without replace, an existing file is kept and no download takes place.
 */
package ru.meltaria.nicyinformer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// downloads a photo and keeps it as <external storage>/nicy_saved_images/UserImage_<id>.jpg
public class SaveBitmap extends AsyncTask<Void, Void, Void> {

    Context context;
    String url;
    int id;
    boolean replace;

    public SaveBitmap() {
    }

    // replace: download even when the photo is saved already
    public SaveBitmap(Context context, String url, int id, boolean replace) {
        this.context = context;
        this.url = url;
        this.id = id;
        this.replace = replace;
    }

    /**
     * Static, so readers such as WidgetProvider can find a photo without starting a task.
     */
    public static File imageFile(int id) {
        return new File(Environment.getExternalStorageDirectory() + "/nicy_saved_images",
                "UserImage_" + id + ".jpg");
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!replace && imageFile(id).exists()) return null;
        try {
            InputStream in = new URL(url).openStream();
            // decodeStream returns null for data that is not an image, and then nothing is
            // written.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) toSDCard(id, bitmap);
        } catch (IOException e) {
            // A failed download is only logged; an older file, if there is one, stays in place.
            Log.e("nicyinfolog", "SaveBitmap: " + e);
        }
        return null;
    }

    public void toSDCard(int id, Bitmap bitmap) {
        File file = imageFile(id);
        // Creates the folder on the first save.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e("nicyinfolog", "SaveBitmap.toSDCard: " + e);
        }
    }
}
