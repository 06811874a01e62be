/*
 * Fragment that shows a BodyTimeLine next to a column of camera name labels, with a date label and
 * a progress bar. Once its views are bound it links itself to the body, draws it and hides the
 * progress bar. refresh and updateTime redraw from GlobalModel's cursor date. changeCameras
 * rebuilds the labels and hands the list to the body, pausing the activity's rendering while it
 * does so.
 */
package com.cyrivik.linia.timeLine;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.multiView.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.timeline)
public class TimeLine extends Fragment {

	@ViewById(R.id.progressBar)
	ProgressBar progressBar;
	@ViewById
	BodyTimeLine bodyTimeline;
	@ViewById
	LinearLayout layoutCamName;
	@ViewById
	TextView textView;

	private GlobalModel gm;
	private List<CameraModel> lastCameras;

	@AfterViews
	void afterView() {
		gm = GlobalModel.getInstance();
		bodyTimeline.setTimeLine(this);
		bodyTimeline.render();
		setVisibleProgressBar(false);
	}

	public void refresh(){
		bodyTimeline.refresh();
		updateTime();
	}

	@SuppressWarnings("deprecation")
	public void changeCameras(ArrayList<CameraModel> cameras) {

		// Views may not exist while the fragment is detached, so such calls are dropped.
		if (!isAdded()) return;

		// Skips the rebuild only when both lists are non-empty and share the same first and last
		// objects, compared by reference. A list whose middle entries changed is therefore not
		// rebuilt.
		if (!(lastCameras == null || cameras == null || cameras.size() <= 0 || lastCameras.size() <= 0
				|| cameras.get(0) != lastCameras.get(0)
				|| cameras.get(cameras.size() - 1) != lastCameras.get(lastCameras
						.size() - 1))) {
			return;
		}

		// The hosting activity must implement IHaveTimeLine, or this cast throws.
		IHaveTimeLine activity = (IHaveTimeLine)getActivity();
    	activity.pauseRend();

		// A null list becomes an empty one, which clears all labels.
		lastCameras = cameras != null ? cameras : new ArrayList<CameraModel>();
    	layoutCamName.removeAllViews();
    	for(int i = 0; i < lastCameras.size(); i++){
    		final TextView textView = new TextView(getActivity());
    		CameraModel c = lastCameras.get(i);
    		textView.setText(c.name);
    		textView.setSingleLine();
    		int color;
    		// Cameras without archive support get grey labels.
    		if (c.server.archiveSup) {
        		color = Color.WHITE;
    		}else{
    			color = 0xff8E8E8E;
    		}
    		textView.setTextColor(color);
    		layoutCamName.addView(textView);
    	}
    	bodyTimeline.setCameras(lastCameras);
    	activity.startRend();
	}

	public void updateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy.MM.dd");
		// Formats in the cursor calendar's own time zone so the label matches its fields.
		sdf.setTimeZone(gm.cursorDate.getTimeZone());
		textView.setText(sdf.format(gm.cursorDate.getTime()));
		bodyTimeline.renderOnly();
	}

	public void setVisibleProgressBar(boolean status) {
		int progressVisible = status ? View.VISIBLE : View.GONE;
		progressBar.setVisibility(progressVisible);
	}

	public void setPause(boolean fl) {
		bodyTimeline.isPause = fl;
	}

}
