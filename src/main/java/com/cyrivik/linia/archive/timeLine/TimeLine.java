/*
 * Fragment showing the archive timeline with a camera name column, date and time labels, a follow
 * checkbox and a progress bar. changeCameras turns the cameras into IServiceTimeLine rows, one per
 * camera plus a sound row in sound mode, and hands them to BodyTimeLine. The host activity pauses
 * rendering while this happens. The date and time labels refresh after each camera change and on
 * every "changeTime" local broadcast while addAllListener is in effect. Tapping the date opens the
 * calendar, and the checkbox toggles a centred cursor.
 */
package com.cyrivik.linia.archive.timeLine;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archive.calendar.CalendarActivity_;
import com.cyrivik.linia.core.IListenerLifeCycle;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.timeline)
public class TimeLine extends Fragment implements IListenerLifeCycle {

    // Graphic
    @ViewById
    BodyTimeLine bodyTimeline;
    @ViewById(R.id.progressBar)
    ProgressBar progressBar;
    @ViewById
    TextView textView;
    @ViewById(R.id.textViewTime)
    TextView timeViewText;
    @ViewById(R.id.lock_btn_id)
    CheckBox followBtn;
    @ViewById(R.id.data_view_id)
    View timeView;
    @ViewById
    LinearLayout topPanel;
    @ViewById
    LinearLayout layoutCamName;

    // Android
    @Bean
    GlobalModel gm;

    private List<CameraModel> lastCameras;
    private boolean soundMode = false;

    @AfterViews
    void afterView() {
        // The back-reference is set first, so BodyTimeLine can call into this fragment before any
        // rendering starts.
        bodyTimeline.setTimeLine(this);
        setDateViewListener();
        setFollowBtn();
        // Outside archive mode, rendering is skipped and the progress bar keeps its layout state.
        if (!gm.modelArchive.isArchiveMode()) return;
        bodyTimeline.render();
        setVisibleProgressBar(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When gm.checkCloseCalendar() is true at start, the timeline returns to follow mode.
        if (gm.checkCloseCalendar())
            bodyTimeline.setFollow(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void changeCameras(List<CameraModel> lastCameras) {
        // Ignored while not attached, since the code below needs getActivity().
        if (!isAdded()) return;
        // Skips the rebuild when both lists are non-empty and their first and last elements are
        // the same objects by reference. Example: going from [A,B,C] to [A,D,C] returns here.
        if ((this.lastCameras != null) && (lastCameras != null) && (lastCameras.size() > 0)
                && (this.lastCameras.size() > 0))
            if ((lastCameras.get(0) == this.lastCameras.get(0)) &&
                    (lastCameras.get(lastCameras.size() - 1) == (this.lastCameras.get(this.lastCameras.size() - 1))))
                return;
        // The host activity must implement IHaveTimeLine. Rendering stays paused while the service
        // list and the name views are replaced, and restarts afterwards.
        IHaveTimeLine activity = (IHaveTimeLine) getActivity();
        activity.pauseRend();
        this.lastCameras = lastCameras;
        layoutCamName.removeAllViews();
        List<IServiceTimeLine> list = new ArrayList<>();
        for (CameraModel model : this.lastCameras) {
            list.add(new ModelServiceCamera(model));
            // soundMode is read only here, so setSoundMode takes effect at the next changeCameras
            // that passes the check above. Each sound row follows its camera row, which keeps the
            // name column in the same order as the service list.
            if (soundMode)
                if (model.microphone != null)
                    list.add(new ModelServiceSound(model));
        }
        for (IServiceTimeLine service : list) {
            TextView textView = new TextView(getActivity());
            textView.setText(service.getName());
            textView.setSingleLine();
            // Names of servers with archive support are white; the others use the fixed color
            // value.
            textView.setTextColor(service.getServer().archiveSup ? Color.WHITE : 0xff8e8e8e);
            layoutCamName.addView(textView);
        }
        bodyTimeline.setCameras(list);
        activity.startRend();
        updateTime();
    }

    /**
     * A missing timeView or a failure is shown as a long toast instead of being thrown.
     */
    private void setDateViewListener() {
        try {
            if (timeView != null) {
                timeView.setOnClickListener(v -> {
                    try {
                        CalendarActivity_.intent(getActivity()).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(gm.getContext(), e.getMessage(), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            } else Toast.makeText(gm.getContext(), "timeView null", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(gm.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void setFollowBtn() {
        try {
            followBtn.setOnCheckedChangeListener((buttonView, isChecked) ->
                    bodyTimeline.setCenteredCursor(isChecked)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setChecked fires the checkbox listener and so bodyTimeline.setCenteredCursor. The early
     * return avoids that when the state already matches.
     */
    public void setFollow(boolean follow) {
        try {
            if (followBtn.isChecked() == follow) return;
            followBtn.setChecked(follow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTime() {
        // The date format uses the default locale, while the time format is fixed to English.
        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy.MM.dd");
        java.text.SimpleDateFormat simpleTimeFormat = new java.text.SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        // Both formats take the cursor's time zone.
        simpleDateFormat.setTimeZone(gm.cursorDate.getTimeZone());
        simpleTimeFormat.setTimeZone(gm.cursorDate.getTimeZone());
        if (textView != null) {
            textView.setText(simpleDateFormat.format(gm.cursorDate.getTime()));
        }
        if (timeViewText != null)
            timeViewText.setText(simpleTimeFormat.format(gm.cursorDate.getTime()));
        // The timeline redraws after the labels, using the same cursor time.
        if (bodyTimeline != null)
            bodyTimeline.renderOnly();
    }

    public void setVisibleProgressBar(boolean visible) {
        if (progressBar != null)
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPause(boolean isPause) {
        // Writes the flag directly on BodyTimeLine.
        bodyTimeline.isPause = isPause;
    }

    /**
     * Receives the "changeTime" action registered in addAllListener; any broadcast refreshes both
     * labels and redraws.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    @AfterInject
    void AfterInject() {

    }

    @Override
    public void addAllListener() {
        IntentFilter filter = new IntentFilter("changeTime");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, filter);
    }

    @Override
    public void removeAllListener() {
        // Needs the fragment attached, as the manager is obtained from getActivity().
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    public void setSoundMode(boolean soundMode) {
        this.soundMode = soundMode;
    }
}
