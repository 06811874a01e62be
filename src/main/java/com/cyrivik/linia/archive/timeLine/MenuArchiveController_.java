/*
 * Subclass that fills the injected fields: it loads the speedX array, takes the GlobalModel_
 * instance and sets context. The constructor is private, so instances come from getInstance_.
 * rebind repeats the same setup with a new context.
 */
package com.cyrivik.linia.archive.timeLine;

import android.content.Context;

import com.cyrivik.linia.R;
import com.cyrivik.linia.multiView.GlobalModel_;

public final class MenuArchiveController_
    extends MenuArchiveController {

  private Context context_;

  private MenuArchiveController_(Context context) {
    context_ = context;
    init_();
  }

  public static MenuArchiveController_ getInstance_(Context context) {
    return new MenuArchiveController_(context);
  }

  private void init_() {
    this.speedX = context_.getResources().getStringArray(R.array.speedX);
    this.gm = GlobalModel_.getInstance_(context_);
    context = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
