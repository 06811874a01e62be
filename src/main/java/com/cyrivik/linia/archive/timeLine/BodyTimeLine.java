/*
 * Custom View that draws an archive timeline: a dark background, tick lines and labels from
 * TimeLineRender's render list, one row of colored bars per camera marking recorded time, and a
 * cursor line at gm.cursorDate. render() fetches the render list, rebuilds the bars in updateLine
 * and invalidates, while onDraw only paints what those cached lists hold. Bar data comes from
 * timeLineLoad.getTimeLine. A null result starts a load with the progress bar shown, and endLoad
 * rebuilds the bars once data arrives. Touch input pans the range, pinches to change zoom, or taps
 * to move the cursor and broadcast the new time.
 */
package com.cyrivik.linia.archive.timeLine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyrivik.linia.archive.DateWork;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.Main;
import com.cyrivik.utils.DpPx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;

@EView
public class BodyTimeLine extends View implements IRenderUP {

    private Paint paintFill;
    private Paint paintCursor;
    private Paint linePaint;
    private Paint timeRectPaint;
    private Paint textPaint;
    /**
     * Set when a second finger lifts, so the next touch event restarts the pan from the remaining
     * finger's x.
     */
    private boolean resetStartMove = false;
    /**
     * X of the last ACTION_DOWN while the finger stays within 10 px of it; -1 once it has moved
     * further, which makes ACTION_UP skip the tap handling.
     */
    private int startClickPosition = -1;
    /**
     * While true, a camera with no loaded data does not trigger a load.
     */
    public boolean isPause = false;

    /**
     * Vertical spacing between camera rows; row n's bars start at 43 + n * sizeText before
     * conversion to pixels.
     */
    public float sizeText = 19;
    /**
     * Cursor x in pixels from the last onDraw; a pinch uses it as the zoom anchor.
     */
    private float coordCurrentTime;
    private boolean startZoom;
    /**
     * Finger x positions at the last applied zoom step, with p1 the smaller.
     */
    private float p1;
    private float p2;
    /**
     * True from a second finger down until a finger lifts; while set, ACTION_MOVE zooms and never
     * pans.
     */
    private boolean flZoom;

    @Bean
    GlobalModel gm;
    @Bean
    TimeLineLoad timeLineLoad;

    /**
     * Bar rectangles per camera key, replaced whole on every updateLine.
     */
    private Map<String, List<Rect>> lineRenders = new HashMap<>();

    private ArrayList<RenderObj> all;

    private List<IServiceTimeLine> cameras;
    private TimeLine timeLine;

    private long lastMS = 0;
    /**
     * Minimum cursor change in ms before renderOnly redraws, indexed by the renderer's zoom
     * position: one minute, one second, or any change.
     */
    private int[] redrawThreshold = {1*60*1000, 1000, 0};
    private TimeLineRender timeLineRender;
    private Context context;


    public BodyTimeLine(Context context) {
        super(context);
        setContext(context);
    }

    public BodyTimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public BodyTimeLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    private void setContext(Context context) {
        setClickable(true);
        initPaint();
        // The application context is kept for the local broadcast sent on a tap.
        this.context = context.getApplicationContext();
        timeLineRender = new TimeLineRender(this.context, this);
    }




    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Registers this view with the loader on every layout; the renderer gets the width only in
        // archive mode.
        timeLineLoad.setTimeLine(this);
        if(gm.modelArchive.isArchiveMode()) {
            timeLineRender.setW(getWidth());
        }else{
            return;
        }

    }

    @Override
    public void render(){
        all = timeLineRender.getRenderMap();
        updateLine();
        invalidate();
    }

    /**
     * Rebuilds lineRenders from the loaded slot arrays, one row per camera in list order.
     */
    private void updateLine(){

        // The step is shifted by 3 both here and in loadTimeLine, so lookup and load ask for the
        // same granularity; it also indexes DateWork.keys.
        int step = timeLineRender.getStep()+3;
        Calendar start = timeLineRender.getStartDate();
        Calendar end = timeLineRender.getEndDate();
        // Bars are shifted by the renderer's x offset only at zoom position 2 with zoomK above 5.
        float offSet = timeLineRender.getZoomK() > 5 && timeLineRender.getZoomPosition() == 2? timeLineRender.getOffsetX() : 0;

        int row = 0;

        // Cleared before the null check, so a missing camera list leaves no bars.
        lineRenders = new HashMap<>();
        if(cameras == null) return;
        for(IServiceTimeLine ipCamera : cameras) {
            // Cameras without archive support still take a row, keeping later rows aligned.
            if(!ipCamera.getServer().archiveSup) {
                row++;
                continue;
            }

            int[] time = timeLineLoad.getTimeLine(start, end, step, ipCamera);
            // Null means this range is not loaded; the loop stops, so this and later cameras keep
            // no bars until endLoad runs updateLine again.
            if (time == null){
                if (!isPause) loadTimeLine();
                break;
            }

            int unitField = DateWork.keys[step];
            Calendar minTime = (Calendar) start.clone();

            float x1 = -1;
            float x2;

            int t = 0;


            List<Rect> rects  = new ArrayList<>();
            lineRenders.put(ipCamera.getKEY(), rects);

            // time holds one 0/1 per slot. t counts slots since minTime last moved, so
            // minTime.add(unitField, t) brings it to the current slot. Example: {0,0,1,1,0} gives one bar
            // from start+2 slots to start+4 slots.
            for (int slot : time) {
                if(x1 == -1){
                    if (slot == 1) {
                        minTime.add(unitField, t);
                        x1 = timeLineRender.getCoordMe(minTime);
                        t = 0;
                    }
                    t++;
                }else {
                    if (slot == 0) {
                        minTime.add(unitField, t);

                        x2 = timeLineRender.getCoordMe(minTime);

                        // Each bar is 10 units tall at 43 + row * sizeText, built in the
                        // renderer's units and passed through DpPx.dpToPx.
                        Rect dt = new Rect((int)(x1 + offSet), (int) (43 + row * sizeText), (int)(x2 + offSet), (int) (43 + row * sizeText+10));
                        DpPx.dpToPx(dt);
                        // A bar that rounds to zero width is widened by one pixel so a brief
                        // recording stays visible.
                        if(dt.right == dt.left) dt.right++;
                        rects.add(dt);

                        x1 = -1;
                        t = 0;
                    }
                    t++;
                }
            }
            // A bar still open after the last slot runs to the renderer's end date.
            if(x1 != -1) {
                minTime.add(unitField, t);
                x2 = timeLineRender.getCoordMe(timeLineRender.getEndDate());
                Rect dt = new Rect((int)(x1 + offSet), (int) (43 + row * sizeText), (int)(x2 + offSet), (int) (43 + row * sizeText+10));
                DpPx.dpToPx(dt);

                rects.add(dt);
            }

            row++;
        }
    }


    private void loadTimeLine(){
        timeLine.setVisibleProgressBar(true);
        // Requests every camera over the current range; endLoad hides the progress bar again.
        timeLineLoad.loadTimeLine(cameras, timeLineRender.getStartDate(), timeLineRender.getEndDate(), timeLineRender.getStep()+3, true);
    }

    private void initPaint(){
        paintFill = new Paint();
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(0xFF121212);

        paintCursor = new Paint();
        paintCursor.setColor(0xff979930);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        linePaint = new Paint();
        timeRectPaint = new Paint();

    }

    @Override
    public void onDraw(Canvas canvas){
        canvas.drawPaint(paintFill);

        for (RenderObj i : all){
            // Entries with negative x are skipped, text and line alike.
            if(i.x < 0) continue;
            if(i.getText() != null) {
                textPaint.setTextSize(i.size);
                canvas.drawText(i.getText(), i.textX, i.y + Main.DENSITY*20, textPaint);
                canvas.drawText(i.getText(), i.textX, i.y + Main.DENSITY*20, textPaint);
            }
            // Major ticks (strong > 0) are opaque grey, others are drawn with alpha 0xAA.
            linePaint.setColor(i.strong > 0 ? 0xff4D4D4D : 0xAA4D4D4D);
            canvas.drawLine(i.x* Main.DENSITY, i.y+ Main.DENSITY*40, i.x* Main.DENSITY, getHeight(), linePaint);
        }


        if(cameras == null) return;

        for(IServiceTimeLine ipCamera : cameras) {
            // Cameras with no entry, such as those after a missing load, get no bars.
            List<Rect> rects = lineRenders.get(ipCamera.getKEY());
            if(rects == null) continue;
            timeRectPaint.setColor(ipCamera.getColor());

            for (Rect i : rects) {
                canvas.drawRect(i, timeRectPaint);
            }
        }

        // Stored in pixels so the next pinch can anchor at the cursor.
        coordCurrentTime = DpPx.dpToPx(timeLineRender.getCoord(gm.cursorDate));
        canvas.drawLine(coordCurrentTime, 40* Main.DENSITY, coordCurrentTime, getHeight(), paintCursor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent moveEvent) {
        int action = moveEvent.getAction();
        int zoomStep = 10;

        // After a second finger lifts, the pan restarts from wherever this event lands.
        if(resetStartMove) {
            resetStartMove = false;
            timeLineRender.startMove(moveEvent.getX());
        }

        switch(action) {


            case MotionEvent.ACTION_DOWN:
                startClickPosition = (int) moveEvent.getX();
                timeLineRender.startMove(moveEvent.getX());
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                flZoom = true;
                startZoom = true;

                // Zoom anchors at the cursor, or at the view's middle when the cursor x is not
                // positive; the value goes to the renderer in dp.
                timeLineRender.startZoom(DpPx.pxToDp(coordCurrentTime > 0 ? coordCurrentTime : getWidth() / 2));
                break;
            case MotionEvent.ACTION_MOVE:

                if(flZoom){
                    // The first move after a pinch begins only records both fingers, clamped at 0.
                    if(startZoom) {
                        startZoom = false;
                        p1 = moveEvent.getX();
                        p2 = moveEvent.getX(1);
                        p1 = p1 < 0 ? 0 : p1;
                        p2 = p2 < 0 ? 0 : p2;
                    }else{

                        float p21 = moveEvent.getX();
                        float p22 = moveEvent.getX(1);

                        p21 = p21 < 0 ? 0 : p21;
                        p22 = p22 < 0 ? 0 : p22;

                        float min;
                        float max;
                        if(p21 > p22){
                            min = p22;
                            max = p21;
                        }else{
                            min = p21;
                            max = p22;
                        }

                        // Edge movement under 10 px is ignored. Spreading raises zoomK by zoomStep and
                        // pinching lowers it. Example: p1=100, p2=300, new 90/305: total 15, min
                        // moved more (10 > 5), k=10, so zoomK += 10.
                        float moved = Math.abs(max-p2) + Math.abs(min-p1);
                        if(moved > 10){
                            float k1 = Math.abs(p1-min);
                            float k2 = Math.abs(max-p2);
                            // k keeps the sign of the edge that moved more: positive when the
                            // fingers spread, negative when they close.
                            float k = k1 > k2 ?  p1 - min : max - p2;

                            timeLineRender.setZoomK(timeLineRender.getZoomK() + (k > 0 ? zoomStep : -zoomStep));

                            // The new positions become the base for the next step, so each further
                            // 10 px of travel can add another step.
                            p1 = min;
                            p2 = max;

                            if(p1 > p2){
                                p1 = p2;
                                p2 = min;
                            }
                        }
                    }
                    // Breaking here keeps zoom moves from panning.
                    break;
                }


                // A pan starts only once the finger leaves a 10 px band around the down point;
                // clearing startClickPosition keeps it panning after that and rules out a tap.
                if(startClickPosition == -1 || startClickPosition+10 < moveEvent.getX() ||
                        startClickPosition-10 > moveEvent.getX()) {

                    startClickPosition = -1;
                    timeLineRender.move(moveEvent.getX());
                    gm.modelArchive.setOnlyCenter(false);
                }
                break;
            case MotionEvent.ACTION_UP:

                // A release within 10 px of the down point is a tap: the down x becomes a time, is
                // copied into gm.cursorDate and is sent as the "date" extra of a "changeTimeUser"
                // local broadcast.
                if(startClickPosition != -1 && startClickPosition+10 > moveEvent.getX() &&
                        startClickPosition-10 < moveEvent.getX()) {
                    Calendar tapTime = timeLineRender.getThisTime(DpPx.pxToDp(startClickPosition));
                    DateWork.initDateInDate(gm.cursorDate, tapTime);
                    Intent intent = new Intent("changeTimeUser");
                    intent.putExtra("date", tapTime);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    gm.modelArchive.setOnlyCenter(false);
                }

                // Any release, tap or pan, turns off cursor following and rebuilds the view.
                setFollow(false);
                render();
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:

                if(flZoom){
                    flZoom = false;
                }

                // Zoom ends when either finger lifts; the remaining finger's next event restarts
                // the pan.
                resetStartMove = true;
                setFollow(false);
                break;
        }

        // Every event is consumed, so parent views never receive touches from here.
        return true;
    }


    public void setTimeLine(TimeLine timeLine) {
        this.timeLine = timeLine;
    }

    /**
     * Setting the list rebuilds the bars at once, which may start a load for cameras not yet
     * fetched.
     */
    public void setCameras(List<IServiceTimeLine> ipCameraModels) {
        cameras = ipCameraModels;
        render();
    }

    /**
     * Hides the progress bar and rebuilds the bars from loaded data without fetching a new render
     * list.
     */
    public void endLoad() {
        timeLine.setVisibleProgressBar(false);
        updateLine();
        invalidate();
    }

    /**
     * Redraws only when the cursor has moved more than the zoom position's threshold since the
     * last redraw; smaller steps add up because lastMS changes only on a redraw. Example: at zoom
     * position 1 with the cursor advancing 400 ms per call, the third call (1200 > 1000) redraws.
     * When following, the range recenters on the cursor first.
     */
    public void renderOnly() {
        long ms =  gm.cursorDate.getTimeInMillis();
        if(Math.abs(lastMS - ms) > redrawThreshold[timeLineRender.getZoomPosition()] ){
            if(timeLineRender.isFollow()) {
                timeLineRender.centeredCursor();
                render();
            } else {
                invalidate();
            }
            lastMS = ms;
        }
    }

    /**
     * Acts only on a change of state. Turning following on recenters and renders, while turning it
     * off leaves the view where it is. Exceptions are printed, not thrown.
     */
    public void setCenteredCursor(boolean flCenterMove) {
        try {
            if (timeLineRender.isFollow() != flCenterMove) {
                timeLineRender.setFollow(flCenterMove);
                if (timeLineRender.isFollow()) {
                    timeLineRender.centeredCursor();
                    render();
                }
            }

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Sets following on both the renderer and the timeLine holder, then rebuilds; exceptions are
     * printed, not thrown.
     */
    public void setFollow(boolean flFollow) {
        try {
                timeLineRender.setFollow(flFollow);
                timeLine.setFollow(flFollow);
                render();
        }catch (Exception e){e.printStackTrace();}
    }
}
