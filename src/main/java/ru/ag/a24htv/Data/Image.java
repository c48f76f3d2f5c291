package ru.ag.a24htv.Data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.ImageLoadCallback;
import ru.ag.a24htv.ImageLoadTask;

// класс Изображение
public class Image {
    // свойства класса
    public String type = "";  // тип изображения
    public String src = "";   // адрес изображения
    public String ar = "";    // пропорциональность изображения

    // переменные для установки и отслеживания загрузки изображений
    public ImageView imageView = null;
    /**
     * This flag is set once the task is started and cleared in onPostExecute. loadImage uses it to
     * decide whether to show the gray placeholder.
     */
    public boolean isLoading = false;
    public Bitmap bitmap = null;

    public Image(){}

    // инициализация по JSONObject
    public Image(JSONObject rawJSON) throws JSONException {
        if (rawJSON.has("type") && !rawJSON.isNull("type")) this.type = rawJSON.getString("type");
        if (rawJSON.has("src") && !rawJSON.isNull("src")) this.src = rawJSON.getString("src");
        if (rawJSON.has("ar") && !rawJSON.isNull("ar")) this.ar = rawJSON.getString("ar");
    }

    // функция загруки изображения по URL в переменную imageView
    public void loadImage(){
        Log.e("CHANNEL","LOAD IMAGE");
        // A task that is already loading the same src for this ImageView is left alone, and no
        // second task starts. A task for a different src is cancelled first.
        if (cancelPotentialWork(this.src, this.imageView)) {
            final ImageLoadTask task = new ImageLoadTask(this.src, this.imageView, false) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    if (bitmap != null) {
                        // A null bitmap from a failed load never replaces an earlier cached
                        // bitmap.
                        Image.this.bitmap = bitmap;      // кэшируем изображение
                    }
                    Log.e("ASYNC TASK","IMAGE LOADED");
                    Image.this.isLoading = false;
                }
            };
            // The drawable lets the next load on this ImageView find the task and cancel it,
            // through getBitmapWorkerTask.
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(null, null, task);        // дровабле для потокового качания картинки
            if (imageView != null) imageView.setImageDrawable(asyncDrawable);

            task.execute();
            this.isLoading = true;
        }
        // This is reached only when no task was started and no earlier load is still pending. The
        // view then shows a light gray placeholder.
        if (!this.isLoading){
            if (imageView != null) imageView.setImageDrawable(new DownloadedDrawable());
        }
    }

    // функция загруки изображения по URL в переменную imageView
    public void loadImage(final ImageLoadCallback callback){
        if (cancelPotentialWork(this.src, this.imageView)) {
            final ImageLoadTask task = new ImageLoadTask(this.src, this.imageView, false) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    if (bitmap != null) {
                        Image.this.bitmap = bitmap;      // кэшируем изображение
                    }
                    Log.e("ASYNC TASK","IMAGE LOADED");
                    if (callback != null) callback.callback();             // что то делаем при завершении загрузки

                    Image.this.isLoading = false;
                }
            };
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(null, null, task);          // дровабле для потокового качания картинки
            if (imageView != null) imageView.setImageDrawable(asyncDrawable);

            task.execute();
            this.isLoading = true;
        }
    }

    /**
     * This load does not touch isLoading and sets no AsyncDrawable. A later loadImage call
     * therefore cannot find or cancel this task.
     */
    public void loadImageToCache(){
        if (!this.isLoading) {
            final ImageLoadTask task = new ImageLoadTask(this.src, this.imageView, false);
            task.execute();
        }
    }

    // функция проверки, выполняется ли для imageview другая загрузка
    public static boolean cancelPotentialWork(String url, ImageView imageView) {
        final ImageLoadTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.url;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == "" || !bitmapData.equals(url)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    // функция получения потока загрузки изображения по URL
    private static ImageLoadTask getBitmapWorkerTask(ImageView imageView) {
        // A null ImageView has no task, so a new load always proceeds.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    // класс для реализации Drawable для таких вещей, как ImageView или ListView
    // она хранит ссылку на поток, который загружает изображение
    // (используется для отмены текущего потока перед загрузкой нового изображения)
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * The reference is weak so the drawable does not keep a finished task alive. get() may
         * then return null, and that counts as no task.
         */
        private final WeakReference<ImageLoadTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             ImageLoadTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<>(bitmapWorkerTask);
        }

        public ImageLoadTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    static class DownloadedDrawable extends ColorDrawable {
        public DownloadedDrawable() {
            super(Color.LTGRAY);
        }
    }
}
