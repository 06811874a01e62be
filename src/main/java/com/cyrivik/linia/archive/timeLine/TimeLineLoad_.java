/*
 * Subclass that sets sendObject and context and sends endLoad through UiThreadExecutor with no
 * delay. The counter updates, the Handler in endLoad and the call to timeLine.endLoad therefore
 * run on the main thread, whichever thread the SendObject callback came from.
 */
package com.cyrivik.linia.archive.timeLine;

import android.content.Context;

import com.cyrivik.linia.archive.SendObject_;

import org.androidannotations.api.UiThreadExecutor;

public final class TimeLineLoad_
    extends TimeLineLoad {

  private Context context_;

  private TimeLineLoad_(Context context) {
    context_ = context;
    init_();
  }

  public static TimeLineLoad_ getInstance_(Context context) {
    return new TimeLineLoad_(context);
  }

  private void init_() {
    this.sendObject = SendObject_.getInstance_(context_);
    context = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  @Override
  void endLoad() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TimeLineLoad_.super.endLoad();
      }
    }, 0L);
  }

}
