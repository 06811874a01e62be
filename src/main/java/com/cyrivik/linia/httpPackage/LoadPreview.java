/*
 * Fetches one preview image off the main thread. doInBackground sends a GET prepared through
 * Http.getUri, Http.setBassic and Http.timeOut, buffers the reply and decodes it as an RGB_565
 * bitmap. onPostExecute then hands the bitmap and an error flag to the IControlLoadImage on the
 * main thread.
 */
package com.cyrivik.linia.httpPackage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cyrivik.linia.settingsServerPackage.Server;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class LoadPreview
    extends AsyncTask<Void, Void, Bitmap>
{

    private String uri;
    private Server server;
    private IControlLoadImage controlLoadImage;
    /**
     * Set only when decoding runs out of memory; any other failure leaves it false.
     */
    private boolean error;

    public LoadPreview(IControlLoadImage controlLoadImage, String uri, Server server) {
        this.uri = uri;
        this.server = server;
        this.controlLoadImage = controlLoadImage;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        error = false;
        Bitmap bitmap = null;
        try {
            HttpGet httpRequest = new HttpGet(Http.getUri(uri, server));
            Http.setBassic(httpRequest, server);
            HttpParams params = Http.timeOut();
            DefaultHttpClient httpClient = new DefaultHttpClient(params);
            HttpResponse response = httpClient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            // BufferedHttpEntity keeps the body in memory when the entity cannot be read again, so
            // decoding reads a complete copy.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            InputStream is = bufHttpEntity.getContent();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving memory;
                // dithering softens the lost colour depth.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                bitmap = BitmapFactory.decodeStream(is,null,options);
            } catch (OutOfMemoryError err) {
                error = true;
            }
        } catch (Exception e) {
        }
        // Null with error false means the request failed or the data was not a decodable image;
        // null with error true means memory ran out.
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bm) {
        super.onPostExecute(bm);
        // cameraModel is always null from this task.
        controlLoadImage.loadNextImage(bm, null, error);
    }

}
