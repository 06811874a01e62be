/*
 * Fetches an image over HTTP with basic auth from a path on a server and decodes it into a Bitmap.
 * It never throws; instead it returns the bitmap, or null, paired with a status code that tells
 * callers why it is missing.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrivik.linia.settingsServerPackage.Server;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class LoaderImage {
    /**
     * Non-static inner class. The error field holds one of the three codes below, and bitmap is
     * null for both error codes.
     */
    public class ImageOrError {
        public static final int OK = 0;
        public static final int SPRING_ERROR = 1;
        public static final int MEMORY_ERROR = 2;

        public Bitmap bitmap;
        public int error;

        public ImageOrError(Bitmap bitmap, int error) {
            this.bitmap = bitmap;
            this.error = error;
        }
    }

    @RootContext
    Context context;

    public ImageOrError loadImage(Server server, String url) {
        ImageOrError io;
        try {
            ILoadImage mILoadImage;
            // Locking on the context serializes creating the REST client when several threads load
            // images at once.
            synchronized (context) {
                mILoadImage = new ILoadImage_(context);
            }
            mILoadImage.setRootUrl("http://" + server.getUrlPort() + url);
            mILoadImage.setHttpBasicAuth(server.login, server.password);
            byte[] array = mILoadImage.loadImage();
            // decodeByteArray returns null for bytes it cannot decode, so an OK result can still
            // carry a null bitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
            io = new ImageOrError(bitmap, ImageOrError.OK);
        } catch (OutOfMemoryError oom) {
            io = new ImageOrError(null, ImageOrError.MEMORY_ERROR);
        } catch (Exception error) {
            io = new ImageOrError(null, ImageOrError.SPRING_ERROR);
        }
        return io;
    }
}
