/*
 * Orders the cameras of the multi-view grid and persists that order for each set of active
 * servers. init loads the saved map from GlobalModel and must run before the other methods, which
 * read it. getSortCurrentCameras merges the cameras of running servers into the saved order and
 * skips blocked ones. savePositionCameras stores a new order under the same servers key, and
 * changeCameraModel steps through the ordered list.
 */
package com.cyrivik.linia.multiView;

import com.cyrivik.linia.leftMenu.ItemCameras;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.personalAccount.ModelPersonalAccount;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class ControllerCameraData {
    private static final String POSITION_CAMERAS = "positionCameras";
    @Bean
    GlobalModel gm;

    /**
     * Maps a servers key to a map from camera key to grid index.
     */
    private Map<String, Map<String, Integer>> savedPositions;

    public void init() {
        Object obj = gm.readObject(POSITION_CAMERAS);
        if (obj == null) {
            savedPositions = new HashMap<>();
        } else {
            savedPositions = (Map<String, Map<String, Integer>>) obj;
        }
    }

    /**
     * If the current single camera is not in the list, index ends at the list size, so next wraps
     * to 0 and previous goes to size - 1. Example: with three cameras and the current one at 2,
     * next gives 3, which wraps to 0. With no cameras, get(0) throws. The result is a clone, so
     * changes to it do not touch the listed model.
     */
    public void changeCameraModel(boolean next) {
        //получаем список активных камер
        ArrayList<CameraModel> arrayList = getSortCurrentCameras();
        int index = 0;
        for (CameraModel cameraModel: arrayList){
            if (cameraModel.getKEY().equals(gm.modelOneCamera.getKEY())) break;
            index++;
        }
        index += (next) ? 1 : -1;
        if (index < 0) index = arrayList.size() - 1;
        else if (index >= arrayList.size()) index = 0;
        gm.modelOneCamera = (CameraModel) arrayList.get(index).clone();
    }

    public ArrayList<CameraModel> getSortCurrentCameras() {
        Map<String, Integer> positions = savedPositions.get(getServersKey());
        if (positions == null) positions = new HashMap<>();
        //формируем список активных камер
        ArrayList<CameraModel> arrayList = new ArrayList<>();
        for (Server server : getCurrentServer()) {
            List<CameraModel> cameraSubList = gm.getAllCameras().get(server.getKey());
            if (cameraSubList != null) arrayList.addAll(cameraSubList);
        }
        int sizeArrayCams = arrayList.size();
        ArrayList<CameraModel> resultSortArray = new ArrayList<>();
        // Pre-filled with nulls so saved positions can be set by index; cameras without a valid
        // saved slot are appended after these.
        for (int i = 0; i < sizeArrayCams; i++) resultSortArray.add(null);
        //раскладываем камеры из полученного списка в порядке сохраннения
        HashMap<String, Boolean> arrayBlock = gm.getArrayBlockCam();
        for (CameraModel model : arrayList) {
            String keyMod = ItemCameras.getNameModel(model);
            Boolean isBlock = arrayBlock.get(keyMod);
            //если эта камера не заблокирована
            if (isBlock == null) {
                Integer position = positions.get(model.getKEY());
                if (position == null) {
                    resultSortArray.add(model);
                } else if (position < sizeArrayCams) resultSortArray.set(position, model);
                // a slot past the current cameras (one was removed since) goes to the end
                else resultSortArray.add(model);
            }
        }
        //удаляем несоотвтетствующие ячейки
        for (int i = 0; i < resultSortArray.size(); i++)
            if (resultSortArray.get(i) == null) {
                // Empty slots are removed, which shifts later cameras up, and i-- rechecks the
                // same index. Example: with three cameras, A saved at 2, B at 0 and C unsaved give
                // B, null, A, C, then B, A, C.
                resultSortArray.remove(i);
                i--;
            }
        return resultSortArray;
    }

    /**
     * list must hold only CellCamera items whose camera models are set. Each camera key gets its
     * list index, and the whole map is written back.
     */
    public void savePositionCameras(List<Object> list) {
        Map<String, Integer> map = new HashMap<>();
        int i = 0;
        for (CellCamera cell : (List<CellCamera>) (Object) list) {
            map.put(cell.getCameraModel().getKEY(), i);
            i++;
        }
        savedPositions.put(getServersKey(), map);
        gm.writeObject(savedPositions, POSITION_CAMERAS);
    }

    public ArrayList<Server> getCurrentServer() {
        ArrayList<Server> arrayServer = new ArrayList<>();
        ArrayList<ModelPersonalAccount> arrayPA = new ArrayList<>();
        // A default ModelPersonalAccount is checked before the stored ones, so its servers come
        // first.
        arrayPA.add(new ModelPersonalAccount());
        arrayPA.addAll(gm.getAllPA());
        for (ModelPersonalAccount pa : arrayPA) {
            if (pa.useNow) {
                for (Server server : gm.getServers()) {
                    // A server belongs to an account when its parent equals the account email;
                    // only running servers count.
                    if (server.parent.equals(pa.email) && server.run)
                        arrayServer.add(server);
                }
            }
        }
        return arrayServer;
    }

    public String getServersKey() {
        String result = "";
        ArrayList<Server> servers = getCurrentServer();
        Map<String, List<CameraModel>> allCams = gm.getAllCameras();
        for (Server server : servers) {
            List<CameraModel> modelList = allCams.get(server.getKey());
            // Servers with no loaded cameras are skipped, so the key reflects only servers that
            // supply cameras. When no server qualifies, the key is "".
            if (modelList == null || !server.run || modelList.size() <= 0) continue;
            result += server.getUrlPort() + server.parent;
        }
        return result;
    }

}
