/*
 * Drives the archive playback part of an options menu. initMenu finds the items, applies
 * showAsAction and the speed title, and shows the playback group only in archive mode. clickItem
 * routes a selected item to a handler that changes the shared ModelArchive taken from GlobalModel.
 * The play, pause and back icons mirror the model's mode and are refreshed after visibility
 * changes and on each CHANGE_PLAY_PAUSE local broadcast. initMenu must come first, and
 * addAllListener must come before removeAllListener.
 */
package com.cyrivik.linia.archive.timeLine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archive.ModelArchive;
import com.cyrivik.linia.archive.calendar.CalendarActivity_;
import com.cyrivik.linia.core.IListenerLifeCycle;
import com.cyrivik.linia.multiView.GlobalModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.res.StringArrayRes;

@EBean
public class MenuArchiveController implements IListenerLifeCycle {
  /**
   * Speed labels from the speedX string array, indexed by the model's speed value for both the
   * speed item's title and the dialog choices.
   */
  @StringArrayRes
  String[] speedX;

  // Android
  @RootContext
  Context context;

  // MyType
  @Bean
  GlobalModel gm;
  private ModelArchive modelArchive;

  // Graphic MenuItem
  private MenuItem pause;
  private MenuItem play;
  private MenuItem playBack;
  private MenuItem speed;
  private MenuItem[] allItems;
  private MenuItem archiveItem;
  private LocalBroadcastManager broadcastManager;

  // Изменения состояния паузы
  private BroadcastReceiver handlerChangePlayPause = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      changeMode();
    }
  };

  /**
   * Must run before the other instance methods, because every item field and modelArchive stay
   * null until then. showAsAction is passed unchanged to setShowAsAction for calendar, speed and realTime
   * only.
   */
  public void initMenu(Menu menu, int showAsAction) {
    modelArchive = gm.modelArchive;
    archiveItem = menu.findItem(R.id.archiveItem);
    play = menu.findItem(R.id.play);
    speed = menu.findItem(R.id.speed);
    pause = menu.findItem(R.id.pause);
    playBack = menu.findItem(R.id.playBack);
    MenuItem calendar = menu.findItem(R.id.calendar);
    MenuItem realTime = menu.findItem(R.id.realTime);
    allItems = new MenuItem[]{play, speed, pause, playBack, calendar, realTime};
    ifRoomWork(new MenuItem[]{calendar, speed, realTime}, showAsAction);
    // getSpeed must lie within speedX, or this lookup throws.
    speed.setTitle(speedX[gm.modelArchive.getSpeed()]);
    setVisibleGroup();
  }

  /**
   * Before initMenu the fields are null, so the exception is caught and printed and the call has
   * no effect. The item shows only outside archive mode and when visible is true.
   */
  public void setArchiveItemVisible(boolean visible) {
    try {
      archiveItem.setVisible(!modelArchive.isArchiveMode() && visible);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true for the seven ids handled here so the caller treats the selection as consumed;
   * any other id gives false.
   */
  public boolean clickItem(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.playBack:
        playBackItemSelect();
        return true;
      case R.id.speed:
        speedItemSelect();
        return true;
      case R.id.pause:
        pauseItemSelect();
        return true;
      case R.id.calendar:
        calendarItemSelect();
        return true;
      case R.id.realTime:
        realItemSelect();
        return true;
      case R.id.play:
        playItemSelect();
        return true;
      case R.id.archiveItem:
        archiveItemSelect();
        return true;
      default:
        break;
    }
    return false;
  }

  /**
   * The playback group and the archive entry are mutually exclusive. In archive mode the group
   * shows and the archive item hides; outside it the group hides and the archive item shows only
   * if the journal is available.
   */
  private void setVisibleGroup() {
    for (MenuItem item : allItems)
      if (item != null)
        item.setVisible(modelArchive.isArchiveMode());
    if (archiveItem != null)
      archiveItem.setVisible(!modelArchive.isArchiveMode() && gm.isJournalAvailable());
    changeMode();
  }

  void archiveItemSelect() {
    // Any playing sound is stopped before archive mode starts.
    gm.getSound().stopIfPlay();
    modelArchive.setArchiveMode(true);
    setVisibleGroup();
  }

  void calendarItemSelect() {
    CalendarActivity_.intent(context).start();
  }

  void realItemSelect() {
    modelArchive.setArchiveMode(false);
    setVisibleGroup();
  }

  // Режимы: 0 - назад, 1 - пауза, 2 - воспроизведение
  void playItemSelect() {
    modelArchive.setMode(2);
  }

  void pauseItemSelect() {
    modelArchive.setMode(1);
  }

  void playBackItemSelect() {
    modelArchive.setMode(0);
  }

  void speedItemSelect() {
    AlertDialog.Builder adb = new AlertDialog.Builder(context);
    adb.setTitle(R.string.SelectSpeed);
    // The dialog opens on the current speed. A pick passes its index both to setStep and to the
    // title lookup, so speedX and the model must share the same order.
    adb.setSingleChoiceItems(speedX, modelArchive.getSpeed(), (dialog, which) -> {
      modelArchive.setStep(which);
      speed.setTitle(speedX[which]);
      dialog.dismiss();
    });
    adb.show();
  }

  /**
   * There are no null checks here, so the menu must contain play, pause and playBack. Only the
   * item matching getMode gets its active icon; any other mode value leaves all three inactive.
   */
  private void changeMode() {
    play.setIcon((modelArchive.getMode() == 2)
        ? R.drawable.play_active : R.drawable.play);
    pause.setIcon((modelArchive.getMode() == 1)
        ? R.drawable.pause_active : R.drawable.pause);
    playBack.setIcon((modelArchive.getMode() == 0)
        ? R.drawable.playback_active : R.drawable.playback);
  }

  /**
   * Static helper; null entries are skipped, so items absent from a menu layout are tolerated.
   */
  public static void ifRoomWork(MenuItem[] items, int showAsAction) {
    for (MenuItem item : items)
      if (item != null)
        item.setShowAsAction(showAsAction);
  }

  public static void visibleWork(MenuItem[] items, boolean visible) {
    for (MenuItem item : items)
      if (item != null)
        item.setVisible(visible);
  }

  @Override
  public void addAllListener() {
    broadcastManager = LocalBroadcastManager.getInstance(context);
    broadcastManager.registerReceiver(handlerChangePlayPause, new IntentFilter(ModelArchive.CHANGE_PLAY_PAUSE));
  }

  @Override
  public void removeAllListener() {
    // Requires an earlier addAllListener, because broadcastManager is only assigned there.
    broadcastManager.unregisterReceiver(handlerChangePlayPause);
  }
}
