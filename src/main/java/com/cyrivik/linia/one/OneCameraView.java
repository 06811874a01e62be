/*
 * Shows a single camera, picking either a bitmap player or a video player for it and surrounding
 * it with play/stop, sound, preset, PTZ joystick, screenshot and archive controls. afterViewInit
 * clones the selected camera model from gm. onResume hands that model to the PTZ views and the
 * time line and starts a player through initPlayer, while onPause releases it through cleanPlayer.
 * Receivers registered in onStart and removed in onStop refresh the layout on archive-mode changes
 * and the sound icon on sound changes. Switching cameras finishes and restarts the activity with
 * the same intent, and a tap on the click panel toggles the action bar and on-screen controls.
 */
package com.cyrivik.linia.one;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archive.ModelArchive;
import com.cyrivik.linia.archive.timeLine.Droper;
import com.cyrivik.linia.archive.timeLine.IHaveTimeLine;
import com.cyrivik.linia.archive.timeLine.MenuArchiveController;
import com.cyrivik.linia.archive.timeLine.TimeLine;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.linia.joystickPT.GesturePtz;
import com.cyrivik.linia.joystickPT.JoystickPT;
import com.cyrivik.linia.joystickPT.JoystickZ;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.presetLoad.PresetWork;
import com.cyrivik.linia.settingsAppPackage.GeneralSettingsNew_;
import com.cyrivik.linia.sound.Sound;
import com.cyrivik.slider.Slider;
import com.cyrivik.utils.AndroidAPI;
import com.cyrivik.utils.ImageWork;
import com.cyrivik.utils.ListenerChange;
import com.cyrivik.video_view_texture.IPlayer;
import com.cyrivik.video_view_texture.LoadBlink;
import com.cyrivik.video_view_texture.TextureVideoView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.slot_mode_scale)
@OptionsMenu(R.menu.one)
public class OneCameraView extends ActivityCore implements IHaveTimeLine
{
    @ViewById
    RelativeLayout backLayout;

    @OptionsMenuItem
    MenuItem playStop, soundItem, joystickItem;

    @ViewById(R.id.zoom)
    JoystickZ zoomControls;
    @Bean
    PresetWork presetWork;
    @ViewById
    JoystickPT joystick;
    @ViewById(R.id.leftButton)
    ImageView leftButton;
    @ViewById(R.id.rightButton)
    ImageView rightButton;
    @ViewById(R.id.imageView2)
    ImageView pointBlink;
    @ViewById(R.id.content)
    RelativeLayout mainLayout;
    @ViewById
    GesturePtz gestureView;

    @StringRes
    String errorStream;
    @StringArrayRes
    String[] titleStreamType;
    @ViewById(R.id.clickPanel)
    ViewGroupClick clickPanel;
    @OptionsMenuItem(R.id.h264)
    MenuItem buttonH264;

    @FragmentById
    Slider slider;
    @FragmentById
    TimeLine timeLine;
    @FragmentById
    TextureVideoView videoPlayer;
    @FragmentById
    BitmapPlayer bitmapPlayer;
    @ViewById
    Droper dropObject;

    @Bean
    MenuArchiveController menuArchiveController;
    @Bean
    SaveImage saveImage;

    private IPlayer currentPlayer;
    private CameraModel model;

    /**
     * Presets loaded in presetItemSelect reach the slider through this listener.
     */
    private ListenerChange.OnListenerChange changePreset = new ListenerChange.OnListenerChange()
    {
        @Override
        public void change()
        {
            slider.setData(presetWork.getItems());
        }
    };
    private LocalBroadcastManager broadcastManager;
    /**
     * Last seen size of backLayout, so layout passes that leave it unchanged cause no work.
     */
    private int w, h;

    private View.OnLayoutChangeListener changeSizeEvent = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            // An all-zero layout means no real size yet; only a real change in size resizes the
            // time line and rebuilds the menu, whose layout depends on orientation.
            if(left == 0 && top == 0 && right == 0 && bottom == 0)
                return;
            if(w == backLayout.getWidth() && h == backLayout.getHeight())
                return;
            w = backLayout.getWidth();
            h = backLayout.getHeight();
            setVisibleGroup();
            supportInvalidateOptionsMenu();
        }
    };
    /**
     * True shows the action bar and the camera-switch arrows, plus the time line and drop object
     * in archive mode; each tap on clickPanel flips it.
     */
    private boolean visibleMod = true;
    @Override
    @AfterViews
    protected void afterViewInit()
    {
        super.afterViewInit();
        
        clickPanel.addListenerClick(() -> {
            visibleMod = !visibleMod;
            visibleModClick();
        });

        try
        {
            // Any failure here, including a null or non-camera selected model, finishes the
            // activity, and onPrepareOptionsMenu then shows no menu because model stays null.
            model = (CameraModel) gm.modelOneCamera.clone();
            getSupportActionBar().setTitle(model.name);
            model.readTypeStream(getBaseContext());
        }catch(Exception e)
        {
            finish();
            return;
        }
        // Both players are prepared for the model; initPlayer later chooses which one is shown.
        bitmapPlayer.init(model);
        videoPlayer.init(model.getVideoUri());
        videoPlayer.setErrorText(getResources().getString(R.string.errorStream));
        visibleModClick();
        backLayout.addOnLayoutChangeListener(changeSizeEvent);
        presetWork.setOnListenerChange(changePreset);
        // The preset slider starts hidden until presetItemSelect shows it.
        AndroidAPI.showHideFragment(getFragmentManager(), slider, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        addObjectListenerLifeCycle(timeLine);
        addObjectListenerLifeCycle(menuArchiveController);
        broadcastManager = LocalBroadcastManager.getInstance(gm.getContext());
        // These registrations pair with the unregister calls in onStop, so the receivers listen
        // only while the activity is started.
        broadcastManager.registerReceiver(handlerChangeArchiveMode,
                new IntentFilter(ModelArchive.CHANGE_ARCHIVE_MODE));
        broadcastManager.registerReceiver(handlerChangeSound,
                new IntentFilter(Sound.CHANGE_SOUND));
    }
    @Override
    public void onStop()
    {
        super.onStop();
        broadcastManager.unregisterReceiver(handlerChangeArchiveMode);
        broadcastManager.unregisterReceiver(handlerChangeSound);
        // Sound is stopped on leaving only in archive mode; outside it, it is left as it is.
        if(gm.modelArchive.isArchiveMode())
            gm.getSound().stopIfPlay();
    }
    @Override
    public void onResume()
    {
        super.onResume();

        setVisibleGroup();
        gestureView.setModel(model);
        joystick.getLogicPT().setModel(model);
        zoomControls.getLogicPT().setModel(model);
        // The time line takes a list of cameras; this screen passes just one.
        List<CameraModel> list = new ArrayList<>();
        list.add(model);
        timeLine.setPause(false);
        timeLine.setSoundMode(true);
        timeLine.changeCameras(list);
        ImageWork.alpha(0, 0, pointBlink, 1);
        // Both player fragments are hidden first, so only the one initPlayer picks becomes
        // visible.
        AndroidAPI.showHideFragment(getFragmentManager(), bitmapPlayer, false);
        AndroidAPI.showHideFragment(getFragmentManager(), videoPlayer, false);
        initPlayer();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        timeLine.setPause(true);

        // Stopping and hiding the player here pairs with initPlayer in onResume.
        cleanPlayer();
    }
    private void visibleModClick()
    {
        ActionBar actionBar = getSupportActionBar();
        if(visibleMod)
            actionBar.show();
        else
            actionBar.hide();
        leftButton.setVisibility(visibleMod ? View.VISIBLE : View.GONE);
        rightButton.setVisibility(visibleMod ? View.VISIBLE : View.GONE);
        // The time line and drop object follow the tap toggle only in archive mode; outside it,
        // setVisibleGroup keeps the drop object hidden.
        if(gm.modelArchive.isArchiveMode())
        {
            dropObject.setVisibility(visibleMod ? View.VISIBLE : View.GONE);
            AndroidAPI.showHideFragment(getFragmentManager(), timeLine, visibleMod);
        }
    }
    @Override
    public void pauseRend()
    {}
    @Override
    public void startRend()
    {}
    @Override
    public void timeLineUp()
    {}
    @Click(value = R.id.leftButton)
    void clickLeft()
    {
        changeModelCameras(false);
    }
    @Click(value = R.id.rightButton)
    void clickRight()
    {
        changeModelCameras(true);
    }
    private void changeModelCameras(boolean right)
    {
        // The global controller moves to the next or previous camera, and the activity restarts
        // with its own intent, so afterViewInit clones that camera.
        gm.controllerCameraData.changeCameraModel(right);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        finish();
        // Going right uses R.anim.right for both enter and exit; going left uses R.anim.left for
        // both.
        overridePendingTransition(right ? R.anim.right : R.anim.left, !right ? R.anim.left : R.anim.right);
        startActivity(getIntent());
    }
    // sound
    //##########################################################################
    private void setSoundIcon()
    {
        try
        {
            soundItem.setIcon(gm.getSound().isPlay() ? R.drawable.sound : R.drawable.sound_off);
            soundItem.setTitle(gm.getSound().isPlay() ? R.string.soundOff : R.string.soundOn);
        }catch(Exception e)
        {}
    }
    /**
     * Injected from the intent extra when present, otherwise true; because restarts reuse
     * getIntent, a toggle made here does not carry over to the next camera.
     */
    @Extra
    boolean isPlay = true;
    @OptionsItem(R.id.playStop)
    void playStopItemSelect()
    {
        isPlay = !isPlay;
        playStop.setIcon(isPlay ? R.drawable.pause : R.drawable.play);
        if(isPlay)
            currentPlayer.play();
        else
            currentPlayer.stop();
    }
    private BroadcastReceiver handlerChangeArchiveMode = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            setVisibleGroup();
        }
    };
    @OptionsItem(R.id.soundItem)
    void soundItemSelect()
    {
        Sound sound = gm.getSound();
        if(sound.isPlay())
            sound.stopIfPlay();
        else
            sound.play(model);
        setSoundIcon();
    }
    private BroadcastReceiver handlerChangeSound = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            setSoundIcon();
        }
    };
    // stream type
    //**************************************************************************
    @OptionsItem(R.id.h264)
    void clickH264()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Log.d("myLog", "name = " + model.name);
        Log.d("myLog", "uri = " + model.uri);

        // Choosing a type saves it, rebuilds the video URI and restarts playback unless it was
        // paused with Play/Stop. Type 2 switches to the bitmap player.
        builder.setSingleChoiceItems(titleStreamType, model.getTypeStream(), (dialog, which) -> {
            model.saveTypeStream(getBaseContext(), which);
            videoPlayer.init(model.getVideoUri());
            buttonH264.setTitle(titleStreamType[model.getTypeStream()]);
            initPlayer();
            dialog.dismiss();
        });

        builder.show();
    }
    // player
    //**************************************************************************
    private void cleanPlayer()
    {
        // Does nothing before the first initPlayer; otherwise it stops, hides and resets the
        // current player.
        if(currentPlayer == null)
            return;
        currentPlayer.stop();
        AndroidAPI.showHideFragment(getFragmentManager(), (Fragment) currentPlayer, false);
        currentPlayer.reset();
    }
    private LoadBlink loadBlink = new LoadBlink()
    {
        @Override
        public void onBlinkListener()
        {
            // The current player calls this through setLoadLink, and each call animates the
            // pointBlink indicator.
            ImageWork.alpha(1, 0, pointBlink, 1000);
        }
    };
    private void initPlayer()
    {
        // The previous player is released first, because a stream-type change calls this while one
        // is playing.
        cleanPlayer();
        // The bitmap player is used for stream type 2, in archive mode, or when the camera has an
        // empty stream URI; a live camera with a stream URI and type 0 gets videoPlayer.
        currentPlayer = model.getTypeStream() == 2 ||
                gm.modelArchive.isArchiveMode() ||
                model.streamUri.equals("") ?
                bitmapPlayer : videoPlayer;
        currentPlayer.setLoadLink(loadBlink);
        AndroidAPI.showHideFragment(getFragmentManager(), (Fragment) currentPlayer, true);
        currentPlayer.setWH(model.widthMax,
                model.heightMax,
                gm.getModelSettingApp().aspectRatio,
                model.aspectX, model.aspectY);
        // A pause chosen with Play/Stop is kept; archive mode, where that item is hidden, plays.
        if(isPlay || gm.modelArchive.isArchiveMode())
            currentPlayer.play();
    }
    @OptionsItem(R.id.prt_scr)
    void prtScr()
    {
        saveImage.saveImage(currentPlayer.getFrame());
    }
    @OptionsItem(R.id.settings)
    void settings()
    {
        startActivity(new Intent(this, GeneralSettingsNew_.class));
    }
    private boolean presetVisible = false;
    @OptionsItem(R.id.presetItem)
    void presetItemSelect()
    {
        presetVisible = !presetVisible;
        // Presets are loaded again on every toggle, including when the slider is being hidden.
        presetWork.load(model.server, model.presets);
        AndroidAPI.showHideFragment(getFragmentManager(), slider, presetVisible);
    }
    @OptionsItem(R.id.joystickItem)
    void clickJoystickIcon()
    {
        flJoystick = !flJoystick;
        changeJoystickIcon();
    }
    /**
     * Being static, the joystick choice outlives the activity and carries over the restart in
     * changeModelCameras; after a camera without PTZ forces it false, the next camera starts with
     * the joystick off.
     */
    private static boolean flJoystick = true;
    private void changeJoystickIcon()
    {
        // The zoom and pan-tilt joysticks show only outside archive mode, in joystick mode, and
        // when the camera has the matching PTZ part; gestureView is shown instead when joystick
        // mode is off and ptz exists.
        zoomControls.setVisibility(!gm.modelArchive.isArchiveMode() &&
                flJoystick && model.ptz != null &&
                model.ptz.zoom != null ? View.VISIBLE : View.GONE);
        joystick.setVisibility(!gm.modelArchive.isArchiveMode() &&
                flJoystick && model.ptz != null && model.ptz.panTilt != null ?
                View.VISIBLE : View.GONE);
        joystickItem.setIcon(flJoystick ? R.drawable.joystick : R.drawable.joystick_pressed);
        joystickItem.setTitle(flJoystick ? R.string.joystickModOff : R.string.joystickModOn);
        gestureView.setVisibility(!flJoystick && model.ptz != null ? View.VISIBLE : View.GONE);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false keeps the menu hidden when afterViewInit set no model.
        if(model == null)
            return false;
        setSoundIcon();
        // type is 2 in landscape and 1 otherwise, and is passed to ifRoomWork and initMenu.
        int type = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;

        // Stream type, presets, joystick and Play/Stop are visible only outside archive mode.
        MenuArchiveController.visibleWork(new MenuItem[] {
                        buttonH264,
                        menu.findItem(R.id.presetItem),
                        joystickItem,
                        playStop},
                !gm.modelArchive.isArchiveMode());
        MenuArchiveController.ifRoomWork(new MenuItem[] {
                        buttonH264,
                        menu.findItem(R.id.presetItem),
                        joystickItem,
                        menu.findItem(R.id.prt_scr),
                        menu.findItem(R.id.settings)},
                type);
        menuArchiveController.initMenu(menu, type);

        setVisibleGroup();
        // Without PTZ the joystick item is removed and joystick mode is forced off, so
        // changeJoystickIcon then hides every PTZ view.
        if(model.ptz == null)
        {
            flJoystick = false;
            menu.removeItem(R.id.joystickItem);
            gestureView.setVisibility(View.GONE);
        }
        changeJoystickIcon();
        if(model.microphone == null)
            menu.removeItem(R.id.soundItem);
        else
        {
            setSoundIcon();
        }
        if(model.presets.size() == 0)
            menu.removeItem(R.id.presetItem);
        // The stream-type choice is hidden in archive mode or without a stream URI, the cases
        // where initPlayer picks the bitmap player regardless of type.
        if(gm.modelArchive.isArchiveMode() || model.streamUri.equals(""))
            buttonH264.setVisible(false);
        // The current type indexes titleStreamType, so the item shows the name of the active type.
        buttonH264.setTitle(titleStreamType[model.getTypeStream()]);
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Annotated item handlers run first through super; items they do not handle go to the
        // archive menu controller.
        return super.onOptionsItemSelected(item) || menuArchiveController.clickItem(item);
    }
    private void setVisibleGroup()
    {
        // Runs on layout, resume, menu and archive-mode changes, resizing the time line and
        // showing the drop object only in archive mode.
        dropObject.skipDroper();
        setHeight(backLayout.getHeight());

        dropObject.setVisibility(gm.modelArchive.isArchiveMode() ? View.VISIBLE : View.GONE);
    }
    @Override
    public void setHeight(float h)
    {
        // The time line gets the height left below backLayout: mainLayout 1920 and backLayout 1500
        // give 420. h is capped at mainLayout's height, so the result is never negative.
        if(mainLayout.getHeight()-h < 0)
            h = mainLayout.getHeight();
        // Until the time line fragment has its view, there is nothing to resize.
        if(timeLine.getView() == null)
            return;
        ViewGroup.LayoutParams params = timeLine.getView().getLayoutParams();
        params.height = (int) (mainLayout.getHeight()-h);
        timeLine.getView().setLayoutParams(params);
    }
}
