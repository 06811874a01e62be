/*
 * A callback that the check-box row uses to report its new checked state to its owner.
 */
package com.cyrivik.linia.appLock;

import android.view.View;

public interface IListenerClickCheckBox {
    void clickCheckBox(View view,boolean isChecked);
}
