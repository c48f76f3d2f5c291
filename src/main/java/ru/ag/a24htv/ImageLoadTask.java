/*
 * Its fields are public and only stored here: doInBackground uses just url, and imageView and
 * round are kept for an overriding onPostExecute, which runs on the main thread.
 */
package ru.ag.a24htv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at url off the main thread and decodes it; the result (null on any failure)
 * goes to onPostExecute, which callers override to put it where they need it.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public String url = "";
    public ImageView imageView;
    /**
     * Every caller passes false.
     */
    public boolean round;

    public ImageLoadTask(String url, ImageView imageView, boolean round) {
        this.url = url;
        this.imageView = imageView;
        this.round = round;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Lets a platform HTTP response cache, if one is installed, answer repeat requests for
            // the same url.
            connection.setUseCaches(true);
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null instead of throwing when the bytes are not an image.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
    }
}
