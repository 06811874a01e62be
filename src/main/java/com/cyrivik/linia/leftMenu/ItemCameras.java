/*
 * Menu row for one camera, whose on/off state lives in GlobalModel's block map: a camera counts as
 * in use while its key is absent from that map. Toggling adds or removes the key. When blocking,
 * it also stops any sound playing for the camera.
 */
package com.cyrivik.linia.leftMenu;

import android.content.Context;

import com.cyrivik.linia.R;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.GlobalModel_;

import java.util.HashMap;

public class ItemCameras implements ItemDataWrapper {
    private GlobalModel gm;
    private CameraModel modelCamera;

    public ItemCameras(Context context) {
        gm = GlobalModel_.getInstance_(context);
    }

    @Override
    public String getName() {
        return modelCamera.name;
    }

    public static String getNameModel(CameraModel c) {
        return getNameServerKey(c) + c.name;
    }

    public static String getNameServerKey(CameraModel c) {
        return c.server.getIp() + c.server.getPort() + c.server.getLogin();
    }

    @Override
    public boolean isUse() {
        return gm.getArrayBlockCam().get(getNameModel(modelCamera)) == null;
    }

    @Override
    public void setUse(boolean value) {
        HashMap<String, Boolean> arrayBlockCam = gm.getArrayBlockCam();
        // Flips the state whatever value is passed: an absent key is added (blocked) and a present
        // one is removed.
        if (arrayBlockCam.get(getNameModel(modelCamera)) == null) {
            arrayBlockCam.put(getNameModel(modelCamera), true);
            gm.getSound().stopIfPlay(modelCamera);
        } else
            arrayBlockCam.remove(getNameModel(modelCamera));

        gm.setArrayBlockCam(arrayBlockCam);
    }

    @Override
    public int getBackGround() {
        return R.color.backGround;
    }

    @Override
    public int getIcon() {
        // -1 tells ViewItemLeftMenu to hide the icon view.
        return -1;
    }

    @Override
    public boolean isLoad() {
        return false;
    }

    @Override
    public boolean haveNavigateBtn() {
        return true;
    }

    public CameraModel getModelCamera() {
        return modelCamera;
    }

    public ItemDataWrapper setModelCamera(CameraModel modelCamera) {
        this.modelCamera = modelCamera;
        return this;
    }
}
