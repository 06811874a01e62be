/*
 * Contract that ViewItemLeftMenu uses to draw and toggle any menu row, whether account, server or
 * camera.
 */
package com.cyrivik.linia.leftMenu;

public interface ItemDataWrapper {
    String getName();

    boolean isUse();

    void setUse(boolean val);

    int getBackGround();

    int getIcon();

    boolean isLoad();

    boolean haveNavigateBtn();
}
