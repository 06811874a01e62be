/*
 * Binds LoadPersonalAccount to a Context and runs its annotated methods on the proper threads.
 * doInBackground hands the parent method to BackgroundExecutor. showLoginError and finishLoad post
 * the parent methods to the UI thread through UiThreadExecutor with no delay. init_ reads the
 * cloud host string and the global model from the context.
 */
package com.cyrivik.linia.personalAccount;

import android.content.Context;
import android.content.res.Resources;

import com.cyrivik.linia.R;
import com.cyrivik.linia.multiView.GlobalModel_;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class LoadPersonalAccount_
    extends LoadPersonalAccount
{

    private Context context_;

    private LoadPersonalAccount_(Context context) {
        context_ = context;
        init_();
    }

    public static LoadPersonalAccount_ getInstance_(Context context) {
        // Each call builds a new instance, with its own handler and errorPrint state.
        return new LoadPersonalAccount_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        url = resources_.getString(R.string.cloudURL);
        gm = GlobalModel_.getInstance_(context_);
        // The same context serves as the toast context and as the fallback IHandlerEnd in
        // finishLoad.
        context = context_;
        
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    protected void showLoginError() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                // Calls the parent directly, since calling showLoginError here would post again
                // without end.
                LoadPersonalAccount_.super.showLoginError();
            }

        }
        , 0);
    }

    /**
     * Runs after anything posted earlier from the same background run, such as showLoginError.
     */
    protected void finishLoad(final ArrayList<Server> listServers, final ModelPersonalAccount model) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LoadPersonalAccount_.super.finishLoad(listServers, model);
            }

        }
        , 0);
    }

    void doInBackground(final ModelPersonalAccount model) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    // Throwables other than the IO and XML exceptions caught in the parent go to
                    // the default uncaught-exception handler, and finishLoad is not reached for
                    // them.
                    LoadPersonalAccount_.super.doInBackground(model);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
