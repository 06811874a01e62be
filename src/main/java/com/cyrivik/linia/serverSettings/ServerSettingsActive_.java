/*
 * Generated subclass that gives the activity its GlobalModel and wires its views. onCreate injects
 * the model before the base onCreate runs, and every setContentView then notifies this activity.
 * Its onViewChanged binds the floating menu and routes the three button clicks to the base
 * handlers. IntentBuilder_ builds intents to start it from a context or support fragment.
 */
package com.cyrivik.linia.serverSettings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.cyrivik.linia.R;
import com.cyrivik.linia.multiView.GlobalModel_;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServerSettingsActive_
    extends ServerSettingsActive
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current while init_ registers it as listener, and the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so gm is already set during the base onCreate and the first
        // onResume.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides the result type, and a mismatch
        // surfaces at the caller.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        gm = GlobalModel_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies after the layout is set, so the base onCreate's
        // setContentView binds the menu and buttons before it looks up the list view.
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

    public static ServerSettingsActive_.IntentBuilder_ intent(Context context) {
        return new ServerSettingsActive_.IntentBuilder_(context);
    }

    public static ServerSettingsActive_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ServerSettingsActive_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        menu = ((FloatingActionsMenu) hasViews.internalFindViewById(R.id.right_labels));
        View view_addServer = (View) hasViews.internalFindViewById(R.id.addServer);
        View view_addCloud = (View) hasViews.internalFindViewById(R.id.addCloud);
        View view_findServer = (View) hasViews.internalFindViewById(R.id.findServer);
        // A button missing from the layout is skipped, so that layout simply gets no handler for
        // it.
        if (view_addServer!= null) {
            view_addServer.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ServerSettingsActive_.this.clickAddServer();
                }

            });
        }
        if (view_addCloud!= null) {
            view_addCloud.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ServerSettingsActive_.this.clickAddCloud();
                }

            });
        }
        if (view_findServer!= null) {
            view_findServer.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ServerSettingsActive_.this.clickFindServer();
                }

            });
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServerSettingsActive_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ServerSettingsActive_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as context, and the fragment is kept so results can
            // go back to it.
            super(fragment.getActivity(), ServerSettingsActive_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starts through the fragment when there is one, else through an Activity with any
            // options; a non-Activity context gets a plain startActivity and no result.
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
