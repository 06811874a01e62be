/*
 * Holds one camera's settings, presets and current frame. clone() gives a shallow copy, setImage
 * can keep the outgoing frame as imageArchive in archive mode, and getChanel and getKEY derive a
 * channel number and a key from uri and server.
 */
package com.cyrivik.linia.multiView;

import android.graphics.Bitmap;

import com.cyrivik.linia.one.Preset;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.ArrayList;

public class CameraModel implements Cloneable{

    public String uri = "";
    public String name = "";
    public String presetsUri;
    public boolean isLoadingThis = false;
    public ArrayList<Preset> presets = new ArrayList<Preset>();
    private boolean errorLoad;

    @Override
     public Object clone(){
        CameraModel cm = null;
        try{
            cm = (CameraModel)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        if(cm == null){
            cm = new CameraModel();
            cm.uri = uri;
            cm.name = name;
            cm.width = width;
            cm.height = height;
            cm.widthAspectRatio = widthAspectRatio;
            cm.heightAspectRatio = heightAspectRatio;
            cm.imageUri = imageUri;
            cm.server = server;
            cm.audioUri = audioUri;
            cm.widthMax = widthMax;
            cm.heightMax = heightMax;
            cm.aspectX = aspectX;
            cm.aspectY = aspectY;
            cm.panTilt = panTilt;
            cm.zoom = zoom;
            cm.presetsUri = presetsUri;
            cm.presets = presets;
        }
        return cm;
     }
    public Bitmap getImage() {
        return image;
    }
    private Bitmap image;
    public Bitmap imageArchive;

    public String imageUri;
    public Server server;
    public String audioUri = null;
    public int widthMax = -1;
    public int heightMax = -1;
    public int aspectX = 1;
    public int aspectY = 1;
    public String panTilt;
    public String zoom;
    public int height;
    public int width;
    public int heightAspectRatio;
    public int widthAspectRatio;
    public void setImage(Bitmap image) {
        // Only a change from a frame to null touches imageArchive: archive mode keeps the outgoing
        // frame there, otherwise imageArchive is cleared.
        if(image == null && this.image != null){
            GlobalModel gm = GlobalModel.getInstance();
            if(gm.archiveMode)
                imageArchive = this.image;
            else
                imageArchive = null;
        }
        this.image = image;
    }
    public void clean(){
        imageArchive = null;
        image = null;
    }

    private int chanel = -1;
    public int getChanel(){
        // -1 means not parsed yet; the third '/'-separated part of uri is parsed once and cached,
        // e.g. "/cam/7" splits into "", "cam", "7" and gives 7.
        if(chanel == -1) {
            String parts[] = uri.split("/");
            chanel = Integer.parseInt(parts[2]);
        }
        return chanel;
    }

    public String getKEY() {
        // server must be set; the key is its getUrlPort() text followed by uri.
        return server.getUrlPort() + uri;
    }

    public void setErrorLoad(boolean errorLoad) {
        this.errorLoad = errorLoad;
    }

    public boolean isErrorLoad() {
        return errorLoad;
    }
}
