/*
 * Holds app-wide state in one shared instance: cameras grouped per server key, journal rights, the
 * selected archive date and archive model, and settings kept in private app files. Servers,
 * personal accounts, general settings, blocked cameras and the lock string are read through
 * readObject on first access, cached in fields, and written back with writeObject whenever their
 * setter runs. Replacing the camera map sends a local CHANGE_CAMERAS broadcast so listeners can
 * read it again. afterInject uses both the injected context and controllerCameraData, so they must
 * be set before it runs.
 */
package com.cyrivik.linia.multiView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.WindowManager;

import com.cyrivik.linia.archive.DateSetOverride;
import com.cyrivik.linia.archive.ModelArchive;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.personalAccount.ModelPersonalAccount;
import com.cyrivik.linia.settingsAppPackage.ModelSettingApp;
import com.cyrivik.linia.settingsServerPackage.Server;
import com.cyrivik.linia.sound.Sound;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class GlobalModel {
    /**
     * Action of the local broadcast sent by setAllCameras.
     */
    public static final String CHANGE_CAMERAS = "changeCameras";
    public @Bean ControllerCameraData controllerCameraData;

    @SuppressWarnings("all")
    @org.androidannotations.annotations.Bean
    Sound sound;
    @SuppressWarnings("all")
    @org.androidannotations.annotations.RootContext
    Context context;

    /**
     * One-shot flag that callers set and checkCloseCalendar consumes and resets.
     */
    public boolean closeCalendar = false;
    /**
     * LoadServerController treats a server key with no entry here as a server whose cameras are
     * not loaded yet.
     */
    private Map<String, List<CameraModel>> allCameras = new HashMap<>();
    /**
     * These names are the private file names passed to readObject and writeObject, one file per
     * persisted setting.
     */
    private static final String GENERAL_SETTINGS = "GeneralSetting";
    private static final String SERVERS_LINE = "ServerLine";
    private static final String DE_ACTIVE = "Deactive";
    private static final String PA = "personalAccount";
    private static final String LOCK_APP = "lockApp";
    public CameraModel modelOneCamera;
    /**
     * The four fields below stay null until their getter first loads them; null means not loaded
     * yet, not empty.
     */
    private ArrayList<ModelPersonalAccount> allPA;
    private ModelSettingApp generalSettings;
    private ArrayList<Server> servers;
    private HashMap<String, Boolean> arrayBlockCam;
    /**
     * Journal rights as (key, granted) pairs appended by setRight; a repeated key adds another
     * pair rather than replacing the old one.
     */
    private ArrayList<Pair<String, Boolean>> mRightsList;
    public Calendar cursorDate;
    public ModelArchive modelArchive;
    @AfterInject
    void afterInject(){
        // Dispatch on the date object is switched on only after controllerCameraData.init() has
        // run.
        cursorDate = new DateSetOverride(getContext());
        modelArchive = new ModelArchive(getContext());
        controllerCameraData.init();
        ((DateSetOverride)cursorDate).setDispatch(true);
        mRightsList = new ArrayList<>();
    }
    /**
     * Returns true at most once for each time closeCalendar is set, and clears the flag so the
     * next call returns false.
     */
    public boolean checkCloseCalendar(){
        if (closeCalendar) {
            closeCalendar = false;
            return true;
        } else
            return false;
    }

    public Context getContext(){
        return context;
    }
    /**
     * Replaces the map reference rather than merging into it, then notifies local receivers.
     */
    public void setAllCameras(Map<String, List<CameraModel>> allCameras){
        this.allCameras = allCameras;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CHANGE_CAMERAS));
    }
    public Map<String, List<CameraModel>>  getAllCameras(){
        return allCameras;
    }
    /**
     * Scans every pair and keeps the value of the last one whose key equals hash, so
     * [("a",true),("a",false)] gives false for "a". No match or an empty list gives false, and any
     * exception, such as a null hash, also gives false.
     */
    public boolean isJournalAvailable(String hash) {
        try {
            boolean available = false;
            if (mRightsList.size() > 0) {
                available = false;
                for (int i = 0; i < mRightsList.size(); i++) {
                    Pair<String, Boolean> pair = mRightsList.get(i);
                    if (hash.equals(pair.first)) {
                        available = pair.second;
                    }
                }
            }
            return available;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * True only if at least one right matches the host:port of a running server and every such
     * matching right grants access. For example, rights [("h:1",true),("h:2",false)] with both
     * servers running give false, and rights that match no running server give false.
     */
    public boolean isJournalAvailable() {
        try {
            boolean available = false;
            if (mRightsList.size() > 0) {
                boolean allGranted = true;
                boolean anyMatched = false;
                for (int i = 0; i < mRightsList.size(); i++) {
                    Pair<String, Boolean> pair = mRightsList.get(i);
                    if (pair != null)
                        for (Server server : getServers())
                            if (server.getUrlPort().equals(pair.first) && server.run) {
                                // Once any matching entry denies, allGranted stays false for the rest of
                                // the loop.
                                if (allGranted && pair.second)
                                    allGranted = true;
                                else
                                    allGranted = false;
                                anyMatched = true;
                            }
                }
                available = allGranted && anyMatched;
            }
            return available;
        }catch (Exception e){
            return false;
        }
    }

    public void setRight(String hash, boolean isJournal) {
        mRightsList.add(new Pair<>(hash, isJournal));
    }

    /**
     * After this, both isJournalAvailable overloads return false until setRight is called again.
     */
    public void cleanRightsList() {
        mRightsList.clear();
        mRightsList = new ArrayList<>();
    }

    public Sound getSound() {
        return sound;
    }

    /**
     * Gives an empty string when no lock was saved or the file can't be read.
     */
    public String getLock() {
        String s = (String)readObject(LOCK_APP);
        return s == null? "":s;
    }

    public void setLock(String s) {
        writeObject(s,LOCK_APP);
    }

    /**
     * Returns the cached list itself, so changes to it reach the file only when the list is passed
     * back through setAllPA.
     */
    public ArrayList<ModelPersonalAccount> getAllPA() {
        if (allPA == null){
            Object obj = readObject(PA);
            allPA  = obj == null? new ArrayList<ModelPersonalAccount>() : (ArrayList<ModelPersonalAccount>)obj;
        }
        return allPA;
    }

    public void setAllPA(ArrayList<ModelPersonalAccount> allPA) {
        this.allPA = allPA;
        writeObject(allPA, PA);
    }

    /**
     * When nothing is stored, a new ModelSettingApp is cached but not written until
     * setModelSettingApp runs.
     */
    public ModelSettingApp getModelSettingApp() {
        if (generalSettings == null){
            Object obj = readObject(GENERAL_SETTINGS);
            generalSettings = obj == null? new ModelSettingApp() :(ModelSettingApp)obj;
        }
        return generalSettings;
    }

    public void setModelSettingApp(ModelSettingApp generalSettings) {
        this.generalSettings = generalSettings;
        writeObject(generalSettings, GENERAL_SETTINGS);
    }

    public HashMap<String, Boolean>  getArrayBlockCam() {
        if (arrayBlockCam == null){
            Object obj = readObject(DE_ACTIVE);
            arrayBlockCam =obj == null? new HashMap<String, Boolean> (): (HashMap<String, Boolean> )obj;
        }
        return arrayBlockCam;
    }

    public void setArrayBlockCam(HashMap<String, Boolean>  arrayBlockCam) {
        this.arrayBlockCam = arrayBlockCam;
        writeObject(arrayBlockCam, DE_ACTIVE);
    }

    public void setServers(ArrayList<Server> servers) {
        this.servers = servers;
        writeObject(servers, SERVERS_LINE);
    }

    /**
     * When no list is stored, the default from initServers is cached in memory only;
     * writeDefaultSettings is what saves it to the file.
     */
    public ArrayList<Server> getServers() {
        if (servers == null){
            Object obj = readObject(SERVERS_LINE);
            servers = obj == null? initServers() : (ArrayList<Server>) obj;
        }
        return servers;
    }

    /**
     * Builds a list of one running demo server, choosing the first variant when the locale string
     * contains "zh" and the second otherwise.
     */
    private ArrayList<Server> initServers() {
        ArrayList<Server> servers = new ArrayList<Server>();
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null && locale.toString().contains("zh")) {
            Server s1 = new Server();
            s1.setServer("Demo", "demo.cn-server.example", "9786", "admin", "", 1);
            s1.run = true;
            servers.add(s1);
        } else {
            Server s = new Server();
            s.setServer("Demo", "demo.server.example", "1818", "admin", "", 1);
            s.run = true;
            servers.add(s);
        }
        return servers;
    }
    /**
     * Clears the opposite flag before adding the wanted one, so the window never holds both
     * FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN.
     */
    public void fullScreenTry(Activity context) {
        if (getModelSettingApp().fullScreen){
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }
    /**
     * Any failure, including a missing file or a stored class that no longer deserializes, yields
     * null, which the lazy getters turn into defaults.
     */
    public Object readObject(String fileName) {
        try (ObjectInputStream ois = new ObjectInputStream(context.openFileInput(fileName))) {
            return ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Overwrites the whole file; failures are only printed, so the cached value and the file can
     * then differ.
     */
    public void writeObject(Object object,String fileName) {
        try (ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            oos.writeObject(object);
            oos.flush();
        } catch (Exception ios) {
            ios.printStackTrace();
        }
    }

    public void writeDefaultSettings() {
        try {
            // Storing null clears the cache and makes the next read return null, so getServers
            // rebuilds the defaults from initServers, which the following setServers call then
            // saves.
            setServers(null);
            getServers();
            setServers(getServers());
            setLock("");
            setAllPA(new ArrayList<ModelPersonalAccount>());
            setModelSettingApp(new ModelSettingApp());
            setArrayBlockCam(new HashMap<String, Boolean>());
            // Marks the backup as not finished; isFinishedRestore reads this flag.
            SharedPreferences backupPrefs = getContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = backupPrefs.edit();
            editor.putBoolean("finishing.backup", false).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On the first call ever, first_open defaults to true, so it is set to false, finishing.backup
     * is reset to false and the method returns false. Later calls return finishing.backup, which
     * defaults to true if it was never written.
     */
    public boolean isFinishedRestore() {
        try {
            SharedPreferences firstOpenPrefs = getContext().getSharedPreferences("backup_1", Context.MODE_PRIVATE);
            boolean firstOpen = firstOpenPrefs.getBoolean("first_open", true);
            SharedPreferences.Editor editor = firstOpenPrefs.edit();
            editor.putBoolean("first_open", false).apply();
            SharedPreferences backupPrefs = getContext().getSharedPreferences("backup", Context.MODE_PRIVATE);
            boolean result = false;
            if (firstOpen) {
                editor = backupPrefs.edit();
                editor.putBoolean("finishing.backup", false).apply();
            } else {
                result = backupPrefs.getBoolean("finishing.backup", true);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
