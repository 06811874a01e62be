/*
 * Describes one camera parsed by Gson from JSON, completed at runtime with the server it belongs
 * to. It builds what the app needs from that data: an HLS streaming address with Basic
 * authorization, a per-camera stream type kept in SharedPreferences, and access to current and
 * archive snapshots in the shared CacheBitmap. Cache keys and the saved stream type both come from
 * uri, and getKEY also reads server, so both fields must be set before those methods run.
 */
package com.cyrivik.linia.modelAndParser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cyrivik.linia.cachingBitmap.CacheBitmap;
import com.cyrivik.linia.httpNew.Base64;
import com.cyrivik.linia.settingsServerPackage.Server;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CameraModel implements Cloneable {
    public static final String TYPE_STREAM_KEY = "type_stream";
    public static final String CAMERA_SETTINGS = "camera_settings";
    /**
     * Indexed by typeStream, so valid stream types are 0 to 2; the default 2 selects "mjpeg".
     */
    private static final String[] streamTypes = {
            "main", "sub", "mjpeg"
    };
    public Server server; // серверы принадлежности
    public String uri; // идентификатор
    @SerializedName("width")
    public int widthMax = -1;
    @SerializedName("height")
    public int heightMax = -1;
    public boolean isLoadingThis = false;
    @SerializedName("pixel-aspect-ratio-x")
    public int aspectX = 1;
    @SerializedName("pixel-aspect-ratio-y")
    public int aspectY = 1;
    public String name; // наименование
    public int heightCurrent;
    public int widthCurrent;
    @SerializedName("streaming-uri")
    public String streamUri = "";
    @SerializedName("image-uri")
    public String imageUri;
    public boolean isArchive;   // архив
    @Nullable
    public Ptz ptz;
    public Microphone microphone;
    public ArrayList<Preset> presets = new ArrayList<>();
    public int widthAspectRatio;
    public int heightAspectRatio;
    /**
     * -1 means not parsed yet; getChanel fills it on first use.
     */
    private int chanel = -1;
    private int typeStream = 2;
    private CacheBitmap cacheBitmap = CacheBitmap.getInstance();
    private boolean errorLoad;

    public int getChanel() {
        // Takes the third "/"-separated part of uri: "/cameras/5" splits into "", "cameras", "5",
        // so the channel is 5. The value is cached, so a later change to uri does not change it.
        if (chanel == -1) chanel = Integer.parseInt(uri.split("/")[2]);
        return chanel;
    }

    public static final String ARCHIVE = "archive";
    public Bitmap getImageArchive() {
        return cacheBitmap.getBitmapFromMemCache(getKEY() + ARCHIVE);
    }

    public static final String CURRENT = "current";

    public int getTypeStream() {
        return typeStream;
    }

    public void setTypeStream(int typeStream) {
        this.typeStream = typeStream;
    }

    public void readTypeStream(@NonNull Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    CAMERA_SETTINGS, Context.MODE_PRIVATE);
            // Falls back to 2 when nothing was saved for this camera.
            setTypeStream(prefs.getInt(getStreamTypeKey(), 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is "type_stream" followed by uri; every camera with a null uri shares one fixed key.
     */
    private String getStreamTypeKey() {
        try {
            String key = "type_stream_1_";
            if (uri != null) {
                key = TYPE_STREAM_KEY + uri;

            }
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "type_stream_2_";
    }

    /**
     * The field is updated before the asynchronous apply, so the new type is usable at once,
     * before it reaches storage.
     */
    public void saveTypeStream(@NonNull Context context, int typeStream) {
        setTypeStream(typeStream);
        try {
            SharedPreferences.Editor e = context.getSharedPreferences(
                    CAMERA_SETTINGS, Context.MODE_PRIVATE).edit();
            e.putInt(getStreamTypeKey(), typeStream);
            e.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getVideoUri() {
        try {
            return "http://" + server.getUrlPort() +
                    "/cameras/" + getChanel() + "/streaming/" + streamTypes[getTypeStream()] +
                    ".m3u8?authorization=" + URLEncoder.encode("Basic " +
                    Base64.encodeBytes((server.login + ":" +
                            server.password).getBytes()), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shallow copy from Object.clone, so server, ptz, microphone and the presets list are shared
     * with the original. Returns null if cloning fails.
     */
    @Override
    public Object clone() {
        CameraModel cam = null;
        try {
            cam = (CameraModel)super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

        return cam;
    }

    public Bitmap getImage() {
        String key = getKEY() + CURRENT;
        cacheBitmap.getBitmapFromMemCache(key);
        return cacheBitmap.getBitmapFromMemCache(key);
    }

    /**
     * When the current image is cleared while one exists, archive mode keeps it as the archive
     * image and live mode drops the old archive image. The new value is then stored as current.
     */
    public void setImage(Bitmap resource) {
        if (resource == null && getImage() != null) {
            if (isArchive) {
                cacheBitmap.addBitmapToMemoryCache(getKEY() + ARCHIVE, getImage());
            } else {
                cacheBitmap.remove(getKEY() + ARCHIVE);
            }
        }
        cacheBitmap.addBitmapToMemoryCache(getKEY() + CURRENT, resource);
    }

    public void clean() {
        cacheBitmap.remove(getKEY() + ARCHIVE);
        cacheBitmap.remove(getKEY() + CURRENT);
    }

    /**
     * Server address plus uri, so cameras with the same uri on different servers get separate
     * cache entries.
     */
    public String getKEY() {
        return server.getUrlPort() + uri;
    }

    public void setErrorLoad(boolean errorLoad) {
        this.errorLoad = errorLoad;
    }

    /**
     * Read-and-clear: returns the flag and resets it, so a true is reported once, and later calls
     * return false until setErrorLoad(true) runs again.
     */
    public boolean isErrorLoad() {
        boolean res = this.errorLoad;
        this.errorLoad = false;
        return res;
    }

    public class Ptz {
        @SerializedName("pan-tilt")
        @Nullable
        public RelativeUri panTilt;
        @Nullable
        public RelativeUri zoom;
        @SerializedName("presets-uri")
        @Nullable
        public String presetsUri;
    }

    public class RelativeUri {
        @SerializedName("relative-uri")
        public String relativeUri;
    }
}
