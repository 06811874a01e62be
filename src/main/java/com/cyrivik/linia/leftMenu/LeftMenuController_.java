/*
 * Wires a LeftMenuController to its context. init_ fills the helper beans from their factories and
 * registers for view binding. onViewChanged then looks up the list and the filter field, attaches
 * a text watcher and calls afterViews. Every change to the filter text calls onFilterTextChanged,
 * so filtering runs on each edit rather than on submit.
 */
package com.cyrivik.linia.leftMenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.httpNew.ParallelLoad_;
import com.cyrivik.linia.httpNew.TestConnection_;
import com.cyrivik.linia.multiView.GlobalModel_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Registers with the notifier that is current when it is created, so it binds its views when
 * the creating activity sets its content view.
 */
public final class LeftMenuController_
    extends LeftMenuController
    implements OnViewChangedListener
{

    private Context context_;

    private LeftMenuController_(Context context) {
        context_ = context;
        init_();
    }

    public static LeftMenuController_ getInstance_(Context context) {
        return new LeftMenuController_(context);
    }

    private void init_() {
        // Registration comes before the fields below are set, but onViewChanged can only run
        // later, when a content view is reported, so all of them are in place by then.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        testConnection = TestConnection_.getInstance_(context_);
        parallelLoad = ParallelLoad_.getInstance_(context_);
        gm = GlobalModel_.getInstance_(context_);
        dataUtils = DataUtils_.getInstance_(context_);
        context = context_;
    }

    /**
     * Runs init_ again: it registers with whichever notifier is current at that moment and
     * replaces each helper with the instance for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        editText = ((EditText) hasViews.internalFindViewById(R.id.editText));
        {
            // The same id is looked up a second time as a TextView. If the layout lacks it, the
            // null check skips the watcher.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.editText));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Fires on each text change, after the change is applied; the before and
                        // after hooks are left empty.
                        LeftMenuController_.this.onFilterTextChanged();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                }
                );
            }
        }
        // Called last, so afterViews can rely on both view fields and the watcher already being
        // set.
        afterViews();
    }

}
