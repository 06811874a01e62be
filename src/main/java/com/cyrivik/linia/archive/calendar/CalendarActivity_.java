/*
 * Subclass that puts CalendarActivity's annotations into effect. onCreate runs init_ first: it
 * reads the string arrays, takes back firstConnect and loader from the last retained holder (or
 * creates them), and looks up the global model. The layout is then set, and each setContentView
 * notifies onViewChanged. That method finds the views, attaches the click handlers and calls
 * afterViewInit. onRetainCustomNonConfigurationInstance wraps the beans around the superclass's
 * own retained object, and getLastCustomNonConfigurationInstance unwraps it again. IntentBuilder_
 * starts the activity from a context or a support fragment.
 */
package com.cyrivik.linia.archive.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import com.cyrivik.linia.R;
import com.cyrivik.linia.multiView.GlobalModel_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CalendarActivity_ extends CalendarActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current while init_ runs and is swapped back before the
        // layout is set; setContentView then notifies the onViewChangedNotifier_ field directly.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.calendar);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        longNameMonth = resources_.getStringArray(R.array.longNameMonth);
        shortDay = resources_.getStringArray(R.array.shortDay);
        // Calls the superclass method, not the override below, to get the whole holder kept by the
        // previous instance; each retained bean is handed this new activity through rebind.
        NonConfigurationInstancesHolder nonConfigurationInstances = ((NonConfigurationInstancesHolder) (super.getLastCustomNonConfigurationInstance()));
        if (nonConfigurationInstances!= null) {
            firstConnect = nonConfigurationInstances.firstConnect;
            ((com.cyrivik.linia.archive.calendar.FirstConnect_) firstConnect).rebind(this);
            loader = nonConfigurationInstances.loader;
            ((com.cyrivik.linia.archive.calendar.LoaderCalendar_) loader).rebind(this);
        }
        gm = GlobalModel_.getInstance_(this);
        // Beans not restored from a retained holder are created fresh.
        if (firstConnect == null) {
            firstConnect = FirstConnect_.getInstance_(this);
        }
        if (firstConnect == null) {
            firstConnect = FirstConnect_.getInstance_(this);
        }
        if (loader == null) {
            loader = LoaderCalendar_.getInstance_(this);
        }
        if (loader == null) {
            loader = LoaderCalendar_.getInstance_(this);
        }
    }

    /**
     * Every setContentView variant notifies onViewChanged, which binds the views and then runs
     * afterViewInit.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up by id, and a listener is attached only when the view is present.
        // afterViewInit runs last, once every field is set.
        gridView = ((GridView) hasViews.internalFindViewById(R.id.gridView));
        stepText = ((Button) hasViews.internalFindViewById(R.id.stepText));
        stepText1 = ((Button) hasViews.internalFindViewById(R.id.stepText1));
        leftButton = ((ImageButton) hasViews.internalFindViewById(R.id.leftButton));
        rightButton = ((ImageButton) hasViews.internalFindViewById(R.id.rightButton));
        numberPickerH = ((NumberPicker) hasViews.internalFindViewById(R.id.numberPickerH));
        numberPickerM = ((NumberPicker) hasViews.internalFindViewById(R.id.numberPickerM));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        if (stepText != null) {
            stepText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalendarActivity_.this.onClick();
                }
            });
        }
        if (stepText1 != null) {
            stepText1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalendarActivity_.this.onClick1();
                }
            });
        }
        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalendarActivity_.this.onClickLeftButton();
                }
            });
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CalendarActivity_.this.onClickRight();
                }
            });
        }
        if (gridView != null) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    CalendarActivity_.this.itemClick(position);
                }
            });
        }
        afterViewInit();
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder nonConfigurationInstances = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances == null) {
            return null;
        }
        return nonConfigurationInstances.superNonConfigurationInstance;
    }

    @Override
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder nonConfigurationInstances = new NonConfigurationInstancesHolder();
        nonConfigurationInstances.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        nonConfigurationInstances.firstConnect = firstConnect;
        nonConfigurationInstances.loader = loader;
        return nonConfigurationInstances;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        loadIcon = menu.findItem(R.id.menu_load);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Carries the retained beans and the superclass's retained object from one activity instance
     * to the next.
     */
    private static class NonConfigurationInstancesHolder {
        public FirstConnect firstConnect;
        public LoaderCalendar loader;
        public Object superNonConfigurationInstance;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, CalendarActivity_.class);
        }

        /**
         * Builds the intent with the fragment's activity as context but keeps the fragment, so a
         * result request goes through the fragment.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CalendarActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, (lastOptions));
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }

    }

}
