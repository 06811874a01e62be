/*
 * Subclass of SendObject that supplies the threading its annotations ask for: load runs the
 * parent's request through BackgroundExecutor, and endLoad and errorLoad are posted to a Handler
 * on the main looper. getInstance_ builds a new instance on each call, holding the given context,
 * which rebind can later replace.
 */
package com.cyrivik.linia.archiev;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrivik.linia.settingsServerPackage.Server;

import org.androidannotations.api.BackgroundExecutor;

public final class SendObject_ extends SendObject {

  private Context context_;
  private Handler handler_ = new Handler(Looper.getMainLooper());

  private SendObject_(Context context) {
    context_ = context;
    init_();
  }

  public static SendObject_ getInstance_(Context context) {
    return new SendObject_(context);
  }

  private void init_() {
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  public void endLoad(final Object objResponse, final Object obj) {
    handler_.post(new Runnable() {

      @Override
      public void run() {
        SendObject_.super.endLoad(objResponse, obj);
      }
    }
    );
  }

  public void errorLoad(final Object obj) {
    handler_.post(new Runnable() {

      @Override
      public void run() {
        SendObject_.super.errorLoad(obj);
      }
    }
    );
  }

  public void load(final Server server, final Object request, final Object obj, final ITryLoad loaderObj) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

      @Override
      public void execute() {
        try {
          SendObject_.super.load(server, request, obj, loaderObj);
        } catch (Throwable e) {
          // Anything thrown by the request, including errors the parent does not catch, goes to
          // the default uncaught-exception handler instead of escaping the task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
        
      }
    }
    );
  }

}
