/*
 * Shows a scrollable grid of camera cells with a timeline fragment in the layout's frame area, a
 * left drawer menu and a toolbar options menu. Local broadcasts registered in onStart drive the
 * data path: a finished server load calls serverDataUpdate, which rebuilds the cells in
 * updateAdapter, and the cameras currently on screen are handed to loaderController to fetch
 * images. The loader reports back through Update, which redraws the grid unless pauseRend has
 * paused it. onWindowFocusChanged sizes the grid from the view-count setting and the layout size;
 * onResume calls it directly so the grid is rebuilt on each resume.
 */
package com.cyrivik.linia.multiView;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.activitylifecyclecallbackscompat.ApplicationHelper;
import com.cyrivik.linia.archive.ModelArchive;
import com.cyrivik.linia.archive.timeLine.Droper;
import com.cyrivik.linia.archive.timeLine.IHaveTimeLine;
import com.cyrivik.linia.archive.timeLine.MenuArchiveController;
import com.cyrivik.linia.archive.timeLine.TimeLine;
import com.cyrivik.linia.archive.timeLine.TimeLine_;
import com.cyrivik.linia.core.Foreground;
import com.cyrivik.linia.core.ListenerCore;
import com.cyrivik.linia.httpNew.LoadRightController;
import com.cyrivik.linia.leftMenu.LeftMenuController;
import com.cyrivik.linia.leftMenu.ViewItemLeftMenu;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.one.OneCameraView_;
import com.cyrivik.linia.playerPack.IOnUpdateView;
import com.cyrivik.linia.playerPack.LoaderController;
import com.cyrivik.linia.settingsAppPackage.GeneralSettingsNew_;
import com.cyrivik.linia.settingsAppPackage.ModelSettingApp;
import com.cyrivik.linia.sound.Sound;
import com.cyrivik.utils.DpPx;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.askerov.dynamicgrid.DynamicGridView;

@EActivity(R.layout.main)
@OptionsMenu(R.menu.main)
public class Main extends ListenerCore implements IHaveTimeLine {

    /**
     * Tag under which the timeline fragment is stored, so that after recreation afterViewInit
     * finds and reuses the restored fragment instead of adding another.
     */
    public static final String FRAGMENT_TIMELINE = "timeLine";

    /**
     * Kept across configuration changes such as rotation, so image loading state survives a
     * recreated activity.
     */
    @Bean
    @NonConfigurationInstance
    LoaderController loaderController;
    @Bean
    LoadServerController loadServerController;
    @Bean
    LoadRightController loadRightController;
    @Bean
    GlobalModel gm;
    @Bean
    MenuArchiveController menuArchiveController;
    @Bean
    LeftMenuController leftMenuController;


    @ViewById
    RelativeLayout main;

    @ViewById
    FrameLayout frameLayout;

    @ViewById(R.id.main)
    RelativeLayout mainRelative;

    @ViewById
    ProgressBar progressBar;

    @ViewById(R.id.leftMenu)
    LinearLayout leftMenu;

    @ViewById(R.id.drawer)
    DrawerLayout mDrawer;

    @ViewById
    Toolbar toolbar;

    @ViewById
    TextView errorText;

    @ViewById
    DynamicGridView gridView;

    @ViewById
    Droper dropObject;

    private TimeLine timeLine;

    @OptionsMenuItem
    MenuItem soundItem;

    @SystemService
    static PowerManager powerManager;

    @Bean
    ComeForeground comeForeground;

    /**
     * Row and column counts indexed by the viewCount setting, which must lie in 0 to 7; each pair
     * is the landscape layout and is swapped in portrait, e.g. viewCount 3 gives 2 rows by 4
     * columns in landscape and 4 rows by 2 columns in portrait.
     */
    private static int[] hArg = new int[]{1, 2, 2, 2, 3, 3, 4, 4};
    private static int[] wArg = new int[]{2, 2, 3, 4, 3, 4, 4, 8};

    private AdapterDynamicGrid adapter;

    /**
     * First visible grid position saved in onPause and restored in onWindowFocusChanged; static so
     * it outlives a recreated activity.
     */
    private static int lastScrollY;

    public static float DENSITY;

    LocalBroadcastManager broadcastManager;

    /**
     * Depth of nested pauseRend calls; flPause stays true until startRend has brought this back to
     * zero or below, and while true Update skips grid redraws.
     */
    private int countPause;
    private boolean flPause;

    AbsListView.OnScrollListener scrollHandler = new AbsListView.OnScrollListener() {

        // Start at -1 so the first onScroll always sends a list to the loader.
        private int lastFirstVisible = -1;
        private int lastCountItem = -1;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Only once scrolling stops, in archive mode and outside drag editing, does the
            // timeline get the newly visible cameras, so it is not refreshed for every scroll
            // step.
            if (scrollState == SCROLL_STATE_IDLE && gm.modelArchive.isArchiveMode() && !gridView.isEditMode()) {
                timeLine.changeCameras(getCurrentCameras());
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // A change of the first visible item or of the visible count gives the loader a new
            // list.
            if (firstVisibleItem != lastFirstVisible || visibleItemCount != lastCountItem) {
                lastFirstVisible = firstVisibleItem;
                lastCountItem = visibleItemCount;
                loaderController.setModelForLoadImage(getCurrentCameras());
            }
        }
    };


    private FirstDialog firstDialog;

    private void startWindow() {
        // Shown at most until OK is pressed once in the session, as tracked by a static flag, and
        // never when the setting disables it.
        if (!gm.getModelSettingApp().firstWindowsDisable && !FirstDialog.clickOkInSession) {
            firstDialog = new FirstDialog(this);
            firstDialog.show();
        }
    }

    @AfterViews
    void afterViewInit() {

        ApplicationHelper.registerActivityLifecycleCallbacks(getApplication(), Foreground.get());

        initDrawer();

        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // A fragment restored by the FragmentManager is looked up by tag and reused; replace keeps
        // exactly this one fragment in frameLayout.
        timeLine = (TimeLine) getFragmentManager().findFragmentByTag(FRAGMENT_TIMELINE);

        if (timeLine == null) {
            timeLine = new TimeLine_();
        }
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.frameLayout, timeLine, FRAGMENT_TIMELINE);
        fragmentTransaction.commit();

        gridView.setOnScrollListener(scrollHandler);

        // Screen density is stored both here and in DpPx so other code can convert dp to px
        // without a Context.
        DpPx.DENSITY = DENSITY = getResources().getDisplayMetrics().density;
    }

    @Override
    public void onStart() {
        super.onStart();

        comeForeground.start(this);

        // timeLine is assigned in afterViewInit, which runs before onStart, so it is non-null when
        // registered here.
        addObjectListenerLifeCycle(loaderController);
        addObjectListenerLifeCycle(leftMenuController);
        addObjectListenerLifeCycle(timeLine);
        addObjectListenerLifeCycle(menuArchiveController);

        // Each receiver registered here is unregistered in onStop, so broadcasts are handled only
        // while the activity is started; the action strings must match what the senders use.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(serverLoadHandler, new IntentFilter("endLoad"));
        broadcastManager.registerReceiver(rightLoadHandler, new IntentFilter("endLoadR"));
        broadcastManager.registerReceiver(handlerChangeArchiveMode, new IntentFilter(ModelArchive.CHANGE_ARCHIVE_MODE));
        broadcastManager.registerReceiver(handlerChangeSound, new IntentFilter(Sound.CHANGE_SOUND));
        broadcastManager.registerReceiver(loadRightsHandler, new IntentFilter("needLoadRights"));
        broadcastManager.registerReceiver(handleNavigateBtn, new IntentFilter(ViewItemLeftMenu.NAVIGATE_BTN_ACTIVE));
    }
    
    @Override
    public void onStop() {
        super.onStop();

        comeForeground.finish();

        broadcastManager.unregisterReceiver(serverLoadHandler);
        broadcastManager.unregisterReceiver(rightLoadHandler);
        broadcastManager.unregisterReceiver(handlerChangeArchiveMode);
        broadcastManager.unregisterReceiver(handlerChangeSound);
        broadcastManager.unregisterReceiver(loadRightsHandler);
        broadcastManager.unregisterReceiver(handleNavigateBtn);
    }

    private void setVisibleGroup() {
        // The drop object is shown only in archive mode.
        dropObject.setVisibility(gm.modelArchive.isArchiveMode() ? View.VISIBLE : View.GONE);

        // Passing the full layout height gives the whole height to the grid and zero to
        // frameLayout; see setHeight.
        setHeight(main.getHeight());

        dropObject.skipDroper();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Order matters: loads are started and the visible state refreshed first, then
        // onWindowFocusChanged is called directly (its argument is unused) to rebuild the grid for
        // the current size and settings.
        startWindow();

        setVisibleGroup();

        timeLine.setPause(false);

        leftMenuController.updateConnect();
        loadServerController.loadServer();
        loadRights();
        serverDataUpdate();
        supportInvalidateOptionsMenu();

        loaderController.startLoad();

        loaderController.setOnUpdateView(new Update());
        onWindowFocusChanged(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        timeLine.setPause(true);

        loaderController.stopLoad();

        if (firstDialog != null)
            firstDialog.dismiss();

        // After a cell click flSetPosition is false, so the clicked position stored by onItemClick
        // is kept instead of being overwritten by the first visible position; the flag then resets
        // for the next pause.
        if (flSetPosition)
            lastScrollY = gridView.getFirstVisiblePosition();
        else
            flSetPosition = true;
    }

    /**
     * Leaves drag editing, saves the new camera order from the adapter and refreshes the timeline
     * with what is now on screen.
     */
    public void endSwap() {
        gridView.stopEditMode();
        gm.controllerCameraData.savePositionCameras(adapter.getItems());
        timeLineUp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back while dragging only ends editing and is consumed; otherwise any playing sound
            // is stopped and the key goes to the default handling.
            if (gridView.isEditMode()) {
                endSwap();
                return true;
            } else {
                Sound sound = gm.getSound();
                if (sound != null)
                    try{
                        sound.stopIfPlay();
                    }
                    catch (Exception e){
                        // errors while stopping the sound are ignored
                    }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Example: viewCount 2 gives w 3 and h 2; on a 1080 by 1920 portrait layout they swap to w
        // 2, h 3, giving cells 540 wide and 640 high.
        int w = wArg[gm.getModelSettingApp().viewCount];
        int h = hArg[gm.getModelSettingApp().viewCount];
        // in portrait the grid uses the short side of the layout as columns
        if (main.getWidth() <= main.getHeight()) {
            int t = w;
            w = h;
            h = t;
        }

        int hCell = main.getHeight() / h;
        int wCell = main.getWidth() / w;

        // Before the layout is measured its size is 0, so the cells would be 0 and nothing is
        // built.
        if (hCell == 0 || wCell == 0)
            return;

        // Cell size is static, shared by every CellCamera.
        CellCamera.h = hCell;
        CellCamera.w = wCell;

        gridView.setNumColumns(w);

        // A fresh adapter is created with the new column count and left empty; updateAdapter then
        // fills it.
        adapter = new AdapterDynamicGrid(this, new ArrayList<>(), w);
        gridView.setAdapter(adapter);

        updateAdapter();
        try {
            // Positions 0 and 1 are already at or near the top, so no scroll is made for them.
            if (lastScrollY > 1)
                gridView.smoothScrollToPosition(lastScrollY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRights() {
        loadRightController.loadRight();
    }

    public void serverDataUpdate() {
        // The progress bar follows the server load state; the error text is visible only when
        // there are no cameras and isLoad is true.
        progressBar.setVisibility(loadServerController.isLoad() ? View.VISIBLE : View.GONE);

        int size = gm.getAllCameras().size();

        boolean hideError = size != 0 || !loadServerController.isLoad();
        errorText.setVisibility(hideError ? View.GONE : View.VISIBLE);

        updateAdapter();
    }

    private void updateAdapter() {
        // adapter stays null until onWindowFocusChanged has run with a measured layout, so earlier
        // data updates are dropped here and picked up when the grid is built.
        if (adapter == null)
            return;

        final ArrayList<CameraModel> cameras = gm.controllerCameraData.getSortCurrentCameras();
        ArrayList cells = new ArrayList<>();
        // A new CellCamera is made for each camera in the sorted order, so grid positions match
        // getSortCurrentCameras indexes, which getPositionByName relies on.
        for (CameraModel cameraModel : cameras) {
            CellCamera cellCamera = new CellCamera(this);
            cellCamera.setCameraModel(cameraModel);
            cells.add(cellCamera);
        }
        adapter.set(cells);

        // Posted so the visible positions are read after the grid has laid out the new cells, not
        // from the old list.
        gridView.post(() -> loaderController.setModelForLoadImage(getCurrentCameras()));
    }

    private ArrayList<CameraModel> getCurrentCameras() {
        ModelSettingApp modelSettingApp = gm.getModelSettingApp();

        final ArrayList<CameraModel> modelForLoad = new ArrayList<>();

        // Walks the inclusive range of visible positions; mainViewMode 0 takes every visible
        // camera, 1 only those with no image yet, and any other mode takes none.
        for (int i = gridView.getFirstVisiblePosition(); i <= gridView.getLastVisiblePosition(); i++) {
            CellCamera cellCamera = (CellCamera) adapter.getItem(i);

            CameraModel cameraModel = cellCamera.getCameraModel();

            if ((modelSettingApp.mainViewMode == 1 && cameraModel.getImage() == null) || modelSettingApp.mainViewMode == 0)
                modelForLoad.add(cameraModel);
        }

        return modelForLoad;
    }

    @Override
    public void setHeight(float h) {

        // h is capped at the layout height so frameLayout never gets a negative height; e.g.
        // layout 1000 and h 700 give the grid 700 and frameLayout 300.
        if (main.getHeight() - h < 0)
            h = main.getHeight();

        frameLayout.getLayoutParams().height = (int) (main.getHeight() - h);

        gridView.getLayoutParams().height = (int) (h);

        frameLayout.requestLayout();
    }

    @Override
    public void pauseRend() {
        flPause = true;
        // Calls nest: two pauseRend calls need two startRend calls before redraws resume.
        countPause++;
    }

    @Override
    public void timeLineUp() {
        timeLine.changeCameras(getCurrentCameras());
    }

    @Override
    public void startRend() {
        countPause--;

        // Also clears the flag if extra startRend calls drive the count below zero.
        if (countPause <= 0)
            flPause = false;
    }

    @ItemClick(R.id.gridView)
    void onItemClick(int position) {
        CellCamera cellCamera = (CellCamera) adapter.getItem(position);

        // The single-camera screen gets a clone, so changes there do not touch the model behind
        // the grid cell.
        gm.modelOneCamera = (CameraModel) cellCamera.getCameraModel().clone();


        OneCameraView_.intent(this).start();

        // Tells the next onPause to keep the clicked position as the scroll position to restore.
        flSetPosition = false;

        lastScrollY = position;
    }

    @ItemLongClick(R.id.gridView)
    void onItemLongClick(int position) {
        // A long press starts drag reordering; it ends in endSwap, reached through the back key.
        gridView.startEditMode(position);
    }

    private void initDrawer() {
        setSupportActionBar(toolbar);

        // Keeps leftMenuController's open state in step with the drawer.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.opened, R.string.closed) {


            @Override
            public void onDrawerClosed(final View drawerView) {
                Log.d("myLog", "onDrawerClosed");
                leftMenuController.setOpen(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                Log.d("myLog", "onDrawerOpened");

                leftMenuController.setOpen(true);
            }
        };


        // Keeps the menu drawn above the grid and timeline while the drawer is open.
        leftMenu.bringToFront();

        mDrawer.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The sound item is visible only while a sound is playing.
        soundItem.setVisible(gm.getSound().isPlay());

        // 2 in landscape and 1 otherwise; passed to the archive menu setup and to the settings
        // item placement.
        int modelFlag = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;

        menuArchiveController.initMenu(menu, modelFlag);

        MenuArchiveController.ifRoomWork(new MenuItem[]{menu.findItem(R.id.settingsItem)}, modelFlag);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Option clicks are handed to menuArchiveController and its result is returned.
        return menuArchiveController.clickItem(item);
    }

    @OptionsItem(R.id.soundItem)
    void soundItemSelect() {
        Sound sound = gm.getSound();
        // Stopping the sound and invalidating the menu makes onPrepareOptionsMenu hide this item.
        sound.stopIfPlay();

        supportInvalidateOptionsMenu();
    }

    @OptionsItem(R.id.settingsItem)
    void settingsItemSelect() {
        startActivity(new Intent(this, GeneralSettingsNew_.class));
        mDrawer.closeDrawers();
    }

    private BroadcastReceiver handlerChangeSound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the sound item's visibility current while the menu is shown.
            soundItem.setVisible(gm.getSound().isPlay());
        }
    };

    private BroadcastReceiver handlerChangeArchiveMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reapplies archive-mode visibility and hands the whole height back to the grid.
            setVisibleGroup();
        }
    };

    private BroadcastReceiver handleNavigateBtn = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra or name makes the lookup throw; the exception is only printed and no
            // scroll happens.
            try {
                String cameraName = intent.getExtras().getString(ViewItemLeftMenu.NAVIGATE_CAMERA_NAME);

                int position = getPositionByName(cameraName);

                Log.d("myLog", "handleNavigateBtn: " + cameraName + " | " + position);

                mDrawer.closeDrawers();

                // The grid keeps its own scroll listener (scrollHandler), so the scroll that
                // follows still feeds the image loader and, in archive mode, the timeline.
                gridView.smoothScrollToPosition(position);

            }catch (Exception e){
                e.printStackTrace();
            }


        }
    };

    /**
     * Returns the index of the last camera whose name matches, or 0 when none matches, which
     * scrolls to the top.
     */
    private int getPositionByName(@NonNull final String cameraName){

        int position = 0;

        ArrayList<CameraModel> sortedCam = gm.controllerCameraData.getSortCurrentCameras();

        for (int i = 0; i < sortedCam.size(); i++) {
            CameraModel cm = sortedCam.get(i);

            if (cm.name.equals(cameraName))
                position = i;

        }

        return position;
    }

    private BroadcastReceiver loadRightsHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rights are reloaded whenever another component asks for it through the
            // needLoadRights broadcast.
            loadRights();
        }
    };

    private BroadcastReceiver serverLoadHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            serverDataUpdate();
        }
    };

    private BroadcastReceiver rightLoadHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once rights are loaded, the archive menu item is shown only if the journal is
            // available.
            menuArchiveController.setArchiveItemVisible(gm.isJournalAvailable());
        }
    };

    /**
     * Callback given to loaderController in onResume; each update redraws the grid unless
     * rendering is paused or no adapter has been built yet.
     */
    private class Update implements IOnUpdateView {

        @Override
        public void update() {

            if (!flPause) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True except between a cell click and the following onPause.
     */
    private boolean flSetPosition = true;
}
