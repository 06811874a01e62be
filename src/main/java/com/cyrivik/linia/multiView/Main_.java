/*
 * Main_ extends Main to bind its views, beans and menu, and to keep its LoaderController across
 * configuration changes. onCreate runs init_ before super.onCreate, so Main.onCreate already sees
 * the injected fields: the power manager, the bean singletons and the retained or new loader
 * controller. Only after that does setContentView(R.layout.main) fire the notifier, which calls
 * onViewChanged. That method binds the views, hooks the grid clicks to Main's handlers and calls
 * afterViewInit last. IntentBuilder_ starts this activity from a context or from a support
 * fragment.
 */
package com.cyrivik.linia.multiView;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archive.timeLine.Droper;
import com.cyrivik.linia.archive.timeLine.MenuArchiveController_;
import com.cyrivik.linia.httpNew.LoadRightController_;
import com.cyrivik.linia.leftMenu.LeftMenuController_;
import com.cyrivik.linia.playerPack.LoaderController;
import com.cyrivik.linia.playerPack.LoaderController_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.askerov.dynamicgrid.DynamicGridView;

public final class Main_ extends Main
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped out while init_ runs, so registerOnViewChangedListener
        // attaches this activity to its own onViewChangedNotifier_; the previous notifier is then
        // put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after super.onCreate, so views are bound and afterViewInit is called only once
        // Main.onCreate has returned.
        setContentView(R.layout.main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        // This calls super directly because the override below unwraps the holder; here the whole
        // holder is needed to get the loader controller back.
        NonConfigurationInstancesHolder retained = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (retained!= null) {
            loaderController = retained.loaderController;
            ((LoaderController_) loaderController).rebind(this);
        }
        // Each bean comes from its own getInstance_ factory, with this activity as the context.
        gm = GlobalModel_.getInstance_(this);
        leftMenuController = LeftMenuController_.getInstance_(this);
        menuArchiveController = MenuArchiveController_.getInstance_(this);
        loadServerController = LoadServerController_.getInstance_(this);
        loadRightController = LoadRightController_.getInstance_(this);
        comeForeground = ComeForeground_.getInstance_(this);
        // If nothing was retained, for example on a first launch, a fresh controller comes from
        // the factory.
        if (loaderController == null) {
            loaderController = LoaderController_.getInstance_(this);
        }
        if (loaderController == null) {
            loaderController = LoaderController_.getInstance_(this);
        }
    }

    /**
     * Every setContentView overload notifies the listeners, so views are rebound whichever form
     * Main uses.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static Main_.IntentBuilder_ intent(Context context) {
        return new Main_.IntentBuilder_(context);
    }

    public static Main_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new Main_.IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up in the activity's content view; an id the layout lacks yields
        // null.
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer));
        leftMenu = ((LinearLayout) hasViews.internalFindViewById(R.id.leftMenu));
        mainRelative = ((RelativeLayout) hasViews.internalFindViewById(R.id.main));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        errorText = ((TextView) hasViews.internalFindViewById(R.id.errorText));
        gridView = ((DynamicGridView) hasViews.internalFindViewById(R.id.gridView));
        frameLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.frameLayout));
        dropObject = ((Droper) hasViews.internalFindViewById(R.id.dropObject));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // The click listeners are set only when the layout holds a grid, which avoids a null
        // dereference.
        if (gridView!= null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Main_.this.onItemClick(position);
                }

            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Main_.this.onItemLongClick(position);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }

            });
        }
        // main and mainRelative end up as the same RelativeLayout.
        main = mainRelative;
        afterViewInit();
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder retained = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        // With no holder retained there is nothing to unwrap, so Main sees null as usual.
        if (retained == null) {
            return (null);
        }
        return (retained.superNonConfigurationInstance);
    }

    @Override
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        // The holder carries both Main's own retained object and the loader controller, so each
        // can be restored separately on recreation.
        Main_.NonConfigurationInstancesHolder holder = new Main_.NonConfigurationInstancesHolder();
        holder.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        holder.loaderController = loaderController;
        return (holder);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        // soundItem is set again each time the menu is created, so it always refers to the current
        // menu's item.
        soundItem = menu.findItem(R.id.soundItem);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the sound and settings items are handled here and return true; any other id falls
        // through to the superclass.
        switch (item.getItemId()) {
            case R.id.soundItem:
                soundItemSelect();
                return true;
            case R.id.settingsItem:
                settingsItemSelect();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static class NonConfigurationInstancesHolder {

        public LoaderController loaderController;
        public Object superNonConfigurationInstance;

    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<Main_.IntentBuilder_>
    {

        /**
         * This is non-null only when the builder was made from a fragment, and it decides how
         * startForResult launches.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Main_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), Main_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result in its own onActivityResult; an Activity context uses
            // ActivityCompat with lastOptions; any other context cannot get a result, so the
            // activity is just started.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
