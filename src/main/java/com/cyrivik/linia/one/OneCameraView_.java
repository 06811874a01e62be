/*
 * Extends OneCameraView with the wiring it needs at startup. onCreate loads resources, helper
 * beans and the isPlay intent extra. setContentView then inflates the layout and tells the
 * registered notifier, which calls onViewChanged to look up views, native fragments and click
 * handlers before afterViewInit runs. Creating the options menu binds four menu items to fields,
 * and selecting an item routes each known id to a handler in the parent class. IntentBuilder_
 * builds the launch intent, carries isPlay as an extra, and starts the activity from a support
 * fragment, an activity or a plain context.
 */
package com.cyrivik.linia.one;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archive.timeLine.Droper;
import com.cyrivik.linia.archive.timeLine.MenuArchiveController_;
import com.cyrivik.linia.archive.timeLine.TimeLine;
import com.cyrivik.linia.joystickPT.GesturePtz;
import com.cyrivik.linia.joystickPT.JoystickPT;
import com.cyrivik.linia.joystickPT.JoystickZ;
import com.cyrivik.linia.presetLoad.PresetWork_;
import com.cyrivik.slider.Slider;
import com.cyrivik.video_view_texture.TextureVideoView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OneCameraView_ extends OneCameraView implements HasViews, OnViewChangedListener {

public static final String IS_PLAY_EXTRA = "isPlay";
private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

@Override
public void onCreate(Bundle savedInstanceState) {
// This activity's own notifier is swapped in around init_ and super.onCreate, so the listener
// registration in init_ lands on it. The previous notifier is restored afterwards.
OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
init_(savedInstanceState);
super.onCreate(savedInstanceState);
OnViewChangedNotifier.replaceNotifier(previousNotifier);
// The layout is set only after super.onCreate returns, and the overridden setContentView then
// fires onViewChanged, so every view field is still null while the parent's onCreate runs.
setContentView(R.layout.slot_mode_scale);
}

@Override
public <T extends View> T internalFindViewById(int id) {
return (T) findViewById(id);
}

private void init_(Bundle savedInstanceState) {
Resources resources_ = getResources();
OnViewChangedNotifier.registerOnViewChangedListener(this);
titleStreamType = resources_.getStringArray(R.array.titleStreamType);
saveImage = SaveImage_.getInstance_(this);
menuArchiveController = MenuArchiveController_.getInstance_(this);
presetWork = PresetWork_.getInstance_(this);
// isPlay is read before super.onCreate, so the parent already sees the extra during its own
// onCreate.
injectExtras_();
}

@Override
public void setContentView(int layoutResID) {
super.setContentView(layoutResID);
// Each setContentView variant notifies after inflating, so the view fields are rebound to whatever
// layout was just set.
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

public static OneCameraView_.IntentBuilder_ intent(Context context) {
return new OneCameraView_.IntentBuilder_(context);
}

public static OneCameraView_.IntentBuilder_ intent(Fragment supportFragment) {
return new OneCameraView_.IntentBuilder_(supportFragment);
}

@Override
public void onViewChanged(HasViews hasViews) {
// A lookup returns null if the layout lacks that id; only the two buttons are null-checked before
// listeners are attached.
leftButton = ((ImageView) hasViews.internalFindViewById(R.id.leftButton));
rightButton = ((ImageView) hasViews.internalFindViewById(R.id.rightButton));
joystick = ((JoystickPT) hasViews.internalFindViewById(R.id.joystick));
mainLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.content));
clickPanel = ((ViewGroupClick) hasViews.internalFindViewById(R.id.clickPanel));
zoomControls = ((JoystickZ) hasViews.internalFindViewById(R.id.zoom));
dropObject = ((Droper) hasViews.internalFindViewById(R.id.dropObject));
gestureView = ((GesturePtz) hasViews.internalFindViewById(R.id.gestureView));
pointBlink = ((ImageView) hasViews.internalFindViewById(R.id.imageView2));
backLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.backLayout));
if (leftButton!= null) {
leftButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
OneCameraView_.this.clickLeft();
}
});
}
if (rightButton!= null) {
rightButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
OneCameraView_.this.clickRight();
}
});
}
// These four are framework fragments found through getFragmentManager, not views; a cast throws
// ClassCastException if the fragment at that id has another type.
videoPlayer = ((TextureVideoView) findNativeFragmentById(R.id.videoPlayer));
bitmapPlayer = ((BitmapPlayer) findNativeFragmentById(R.id.bitmapPlayer));
timeLine = ((TimeLine) findNativeFragmentById(R.id.timeLine));
slider = ((Slider) findNativeFragmentById(R.id.slider));
// afterViewInit runs last, once every view and fragment field above has been assigned.
afterViewInit();
}

private android.app.Fragment findNativeFragmentById(int id) {
return getFragmentManager().findFragmentById(id);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
getMenuInflater().inflate(R.menu.one, menu);
// These menu item fields are set only here, so they stay null until the options menu has been
// created.
soundItem = menu.findItem(R.id.soundItem);
buttonH264 = menu.findItem(R.id.h264);
joystickItem = menu.findItem(R.id.joystickItem);
playStop = menu.findItem(R.id.playStop);
return super.onCreateOptionsMenu(menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
// Handled ids return true to consume the selection; any other id falls through to the parent's
// handling.
switch (item.getItemId()) {
case R.id.playStop:
playStopItemSelect();
return true;
case R.id.soundItem:
soundItemSelect();
return true;
case R.id.h264:
clickH264();
return true;
case R.id.prt_scr:
prtScr();
return true;
case R.id.settings:
settings();
return true;
case R.id.presetItem:
presetItemSelect();
return true;
case R.id.joystickItem:
clickJoystickIcon();
return true;
}
return super.onOptionsItemSelected(item);
}

private void injectExtras_() {
Bundle extras_ = getIntent().getExtras();
if (extras_!= null) {
// isPlay keeps its current value when the intent has no extras or lacks the key.
if (extras_.containsKey(IS_PLAY_EXTRA)) {
isPlay = extras_.getBoolean(IS_PLAY_EXTRA);
}
}
}

@Override
public void setIntent(Intent intent) {
// Re-reading the extras means a replacement intent updates isPlay as well, though nothing here
// refreshes the views.
super.setIntent(intent);
injectExtras_();
}

public static class IntentBuilder_
 extends ActivityIntentBuilder<OneCameraView_.IntentBuilder_>
{

private Fragment fragmentSupport_;

public IntentBuilder_(Context context) {
super(context, OneCameraView_.class);
}

public IntentBuilder_(Fragment fragment) {
super(fragment.getActivity(), OneCameraView_.class);
fragmentSupport_ = fragment;
}

@Override
public PostActivityStarter startForResult(int requestCode) {
// A support fragment starts the activity itself, so the result returns to that fragment. An
// activity context goes through ActivityCompat with any stored options. Any other context cannot
// receive a result, so it starts without the request code.
if (fragmentSupport_!= null) {
fragmentSupport_.startActivityForResult(intent, requestCode);
} else {
if (context instanceof Activity) {
Activity activity = ((Activity) context);
ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
} else {
context.startActivity(intent);
}
}
return new PostActivityStarter(context);
}

public OneCameraView_.IntentBuilder_ isPlay(boolean isPlay) {
// The flag is stored under IS_PLAY_EXTRA, the same key that injectExtras_ reads back.
return super.extra(IS_PLAY_EXTRA, isPlay);
}

}

}
