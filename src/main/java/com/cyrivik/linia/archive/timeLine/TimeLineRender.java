/*
 * Builds a horizontal time scale for the archive timeline, turning a start date, a width and a
 * zoom into a list of tick objects with labels, and converting between x and time. The zoom is a
 * pair: _zoomPosition picks the tick unit from whatViewNow (hours, minutes or seconds), _zoomK
 * sets the spacing of one unit, and the next finer unit holds fractions. getRenderMap must run
 * before getCoord or getCoordMe, because it sets _endDate, endCoord and _offsetX. Drags go through
 * startMove then move, zooms through startZoom then setZoomK, and move, endZoom and setW call
 * IRenderUP.render.
 */
package com.cyrivik.linia.archive.timeLine;

import android.content.Context;

import com.cyrivik.linia.R;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.GlobalModel_;
import com.cyrivik.utils.DpPx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeLineRender{
    private GlobalModel gm;

    private float endCoord;
    /**
     * _zoomPosition indexes whatViewNow for the tick unit; the constructor starts it at hours with
     * a spacing of 25.
     */
    private int _zoomPosition = 0;
    private int _zoomK = 0;
    /**
     * -1 marks that no width has been set yet, so the first setW centres the cursor through
     * setOffset.
     */
    private float _w = -1;
    private float _offsetX = 0;
    private Calendar _startDate;
    private Calendar _endDate;
    private int[] whatViewNow = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};//гды будем писать сутки
    private float startMoveX;
    public float lastX;
    public float localZoomX;
    private boolean flOneSet;
    private Calendar timeZoom;
    private RenderObj tfForSizeLast;
    private RenderObj tfCurrent;
    private ArrayList<RenderObj> labelArg;

    private int strong;
    /**
     * Units per parent, from year down to millisecond; setOffset reads index 4+_zoomPosition,
     * which gives 60, 60 and 1000 for the hour, minute and second scales.
     */
    public static int[] countUnit = {1, 12, 31, 24, 60, 60, 1000};//сколько секунд чем
    private boolean isFollow = false;
    private Context context;
    private IRenderUP iRenderUp;
    private Calendar startTimerDate;

    public TimeLineRender(Context context, IRenderUP iRenderUp) {
        this.context = context;
        gm = GlobalModel_.getInstance_(context.getApplicationContext());
        _startDate = (Calendar) gm.cursorDate.clone();
        _zoomPosition = 0;
        _zoomK = 25;
        tfCurrent = new RenderObj();
        this.iRenderUp = iRenderUp;
    }

    public ArrayList<RenderObj> getRenderMap() {
        // In only-centre mode each rebuild snaps the start back to the cursor and shifts it left
        // by half the width.
        if(gm.modelArchive.getOnlyCenter()){
            flOneSet = true;
            _startDate= (Calendar)gm.cursorDate.clone();
            setOffset();
        }
        currentDate = (Calendar) _startDate.clone();
        int whatSizeNow = whatViewNow[_zoomPosition];
        int startUnit = currentDate.get(whatViewNow[_zoomPosition]);//самый мелкий промежуток
        float restW = getW();
        labelArg = new ArrayList<RenderObj>();
        float averLen = 0;
        int sizeThis = currentDate.get(whatViewNow[_zoomPosition + 1]);
        // Distance from the start to the next tick: at 14:30 on the hour scale with spacing 25, 25
        // - 25*(60-30)/60 = 12.5, so _offsetX is -12.5.
        averLen = _zoomK - 1f * _zoomK * (getCountUnitInNow(_zoomPosition + 1) - sizeThis) / getCountUnitInNow(_zoomPosition + 1);//смещение до первой отметки в пк
        this._offsetX = averLen * -1f;
        if (_offsetX ==-_zoomK ){
            _offsetX = 0;
        }
        // Ticks are laid out from unit 0 of the parent (midnight on the hour scale), so
        // coordinates start startUnit ticks left of the screen; at 14:30 the 15:00 tick lands at
        // +12.5.
        float startCoord = _offsetX - startUnit * _zoomK;
        // The width is widened by the same amount so the loop still reaches the right edge.
        restW = restW+startUnit*_zoomK;
        currentDate.set(whatSizeNow, 0);
        tfForSizeLast =null;
        lastStrong = 0;
        while (restW>0) {
            currentDate.add(whatSizeNow, 1);//диле прибавляем или убвлвем часы
            strong = 0;
            restW -=_zoomK;
            startCoord +=_zoomK;
            //label- текстовый обджект
            RenderObj objForRender = getTF(startCoord);
            objForRender.x = startCoord;
            // Only ticks that kept a label become the reference for the next overlap test.
            if (objForRender.getText()!=null) {
                lastStrong = strong;
                tfForSizeLast = objForRender;
            }
            labelArg.add(objForRender);
        }
        // The last tick lies past the right edge, so endCoord and _endDate bound a range slightly
        // wider than the screen.
        endCoord = startCoord;//эндкорд в данном случае - это физическое убывание всей шкалы времени
        _endDate = (Calendar) currentDate.clone();
        currentDate = (Calendar) _startDate.clone();
        return labelArg;
    }

    private RenderObj getTF(float startCoord) {
        // Coordinates are scaled by DpPx.DENSITY here, while labelArg keeps unscaled x, which is
        // why stored x is multiplied again below.
        startCoord*=DpPx.DENSITY;
        String arg = "";
        int whatSizeNow = whatViewNow[_zoomPosition];
        switch (whatSizeNow) {
            case Calendar.HOUR_OF_DAY:
                arg = hour();
                break;
            case Calendar.MINUTE:
                arg = minutes();
                break;
            case Calendar.SECOND:
                arg = seconds();
                break;
        }
        // The width read from tfCurrent after setText serves as the width of the new label.
        tfCurrent.strong = strong;
        tfCurrent.setText(arg);
        if (tfForSizeLast != null) {
            // The new label would start within 3 of the right edge of the last label, so the two
            // would collide.
            if (tfForSizeLast.x*DpPx.DENSITY + tfForSizeLast.width + 3 > startCoord - tfCurrent.width * 0.5) {
                // A label no stronger than the last one is dropped and the tick is kept as a blank
                // RenderObj.
                if (lastStrong >= strong) return new RenderObj();
                //бежим обратно
                for (int i = labelArg.size() - 1; i >= 0; i--) {
                    RenderObj to = labelArg.get(i);
                    if (to.getText()!=null &&to.strong<strong) {
                        if (to.x*DpPx.DENSITY + to.width + 3 > startCoord - tfCurrent.width * 0.5) {
                            to.setText(null);
                        }else break;
                    }
                }
            }
        }
        RenderObj renderObj = new RenderObj();
        renderObj.strong = strong;
        renderObj.setText(arg);
        renderObj.textX = (int) (startCoord - tfCurrent.width * 0.5);
        // Stronger labels, such as day boundaries, are drawn higher by their strength.
        renderObj.y -= strong;
        return renderObj;
    }

    public void centeredCursor() {
        try {
            long st = _startDate.getTimeInMillis();
            long cursor = gm.cursorDate.getTimeInMillis();
            // end is the time at the right edge, so the start moves back by half the visible span
            // to put the cursor in the middle.
            long end = getThisTime(DpPx.pxToDp(getW())).getTimeInMillis();
            _startDate.setTime(new Date(cursor - (end - st) / 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String bigDate() {
        int month = currentDate.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based and indexes the month-name array directly.
        String monthName = context.getResources().getStringArray(R.array.monthsFull)[month];
        return  " " + String.valueOf(currentDate.get(Calendar.DAY_OF_MONTH))
                + ' ' + monthName + ' '
                + String.valueOf(currentDate.get(Calendar.YEAR)) + ' ';
    }

    private String hour() {
        // Each boundary hit raises strong and falls through to the coarser label: in seconds mode
        // 00:00:00 gives strong 3 and the full date.
        if (currentDate.get(Calendar.HOUR_OF_DAY) == 0) {
            strong++;
            return bigDate();
        }
        String pad="";
        if (currentDate.get(Calendar.HOUR_OF_DAY)<10)pad="0";
        return " " +pad + String.valueOf(currentDate.get(Calendar.HOUR_OF_DAY)) + ":00 ";
    }

    private String minutes() {
        if (currentDate.get(Calendar.MINUTE) == 0) {
            strong++;
            return hour();
        }
        String pad="";
        if (currentDate.get(Calendar.MINUTE)<10)pad="0";
        return " " + String.valueOf(currentDate.get(Calendar.HOUR_OF_DAY)) + ":" + pad+String.valueOf(currentDate.get(Calendar.MINUTE)) + " ";
    }

    private String seconds() {
        if (currentDate.get(Calendar.SECOND) == 0) {
            strong++;
            return minutes();
        }
        return " " + String.valueOf(currentDate.get(Calendar.SECOND)) + " ";
    }

    /**
     * Count of unit u inside its parent, with the same indices as whatViewNow.
     */
    private int getCountUnitInNow(int u) {
        int[] counts = {24, 60, 60, 1000};
        return counts[u];
    }

    public int getZoomK() {return _zoomK;}

    public void startZoom(float x) {
        timeZoom = getThisTime(x);
        this.localZoomX = x;
    }

    private int lastStrong;
    private Calendar currentDate;

    public void setZoomK(int k) {
        if (this._zoomK != k) {
            // The seconds scale has no finer step, so spacing stays below 25 there; it ranges over
            // (15, 25).
            if (_zoomPosition==2&&k>=25){
                return;
            }else if (k > getCountUnitInNow(_zoomPosition + 1) * 5) {
                _zoomPosition++;
                _zoomK = 15;
                endZoom();
            } else if (_zoomPosition == 0&&k<25) {
                _zoomK = 25;
                endZoom();
            }else if (k <= 15) {
                // Moving coarser keeps the spacing just below the step-up limit: from minutes,
                // 60*5-25 gives 275 for hours.
                _zoomK = getCountUnitInNow(_zoomPosition)*5-25;
                _zoomPosition--;
                endZoom();
            } else {
                this._zoomK = k;
                endZoom();
            }
        }
    }

    /**
     * The map is rebuilt at the new zoom, then the start is shifted so that the time captured in
     * startZoom stays under localZoomX.
     */
    private void endZoom() {
        getRenderMap();
        float newCoord = getCoordMe(timeZoom);
        float shift = Math. abs(localZoomX - newCoord);
        float sign = Math.signum(newCoord - localZoomX);
        _startDate = getThisTime(sign * shift);
        lastX = localZoomX;
        iRenderUp.render();
    }

    public float getW() {
        return _w;
    }

    /**
     * Moves the start back by half the width: w=510 with spacing 25 on hours gives 255/25, that is
     * 10 hours, and 60*(255%25)/25, that is 12 minutes.
     */
    private void setOffset(){
        if (flOneSet){
            //получаем количество единиц в начале
            int sizeThis = countUnit[4+_zoomPosition];
            int sizeNow =whatViewNow [_zoomPosition];
            _startDate.add(sizeNow,-(int)(_w/2f/_zoomK));
            int sizeNow2 =whatViewNow [_zoomPosition+1];
            _startDate.add(sizeNow2, (int) (-sizeThis * ((_w / 2) % _zoomK) / _zoomK));
            flOneSet = false;
        }
    }
    public void setW(int w) {
        if (this._w == -1) {
            flOneSet = true;
            this._w = w;
            setOffset();
            iRenderUp.render();
            return;
        }
        // Later width changes only trigger a render and leave the start date alone.
        if (this._w == w) return;
        this._w = w;
        iRenderUp.render();
    }

    public void startMove(float x) {
        this.startMoveX = x;
        startTimerDate = (Calendar)_startDate.clone();
        // -100 stops the first move from being skipped as a repeat.
        lastSet = -100;
    }
    private float lastSet;
    public void move(float x) {
        if (x == lastSet) return;
        lastSet = x;
        // Each move works from the date at drag start, so shifts are absolute and rounding does
        // not build up.
        _startDate = (Calendar) startTimerDate.clone();//берем изначальную дату
        float shift = x - startMoveX;//этот перехд получился в пикселях, и нам его нужно перевети в минуты
        _startDate.add(whatViewNow[_zoomPosition], -(int) (shift / _zoomK));
        float units = shift / _zoomK;
        float fraction = units - (int) units;
        // The fractional tick becomes sub-units, for example 0.5 tick on the hour scale is 30
        // minutes.
        _startDate.add(whatViewNow[_zoomPosition + 1], -(int) (getCountUnitInNow(_zoomPosition + 1) * fraction));
        iRenderUp.render();
    }

    public Calendar getThisTime(float x) {
        Calendar time = (Calendar) _startDate.clone();
        // Integer casts truncate toward zero, so negative x goes back in time the same way:
        // x=-62.5 at spacing 25 is -2 hours -30 minutes.
        time.add(whatViewNow[_zoomPosition], (int) (x / _zoomK));
        float units = x / _zoomK;
        float fraction = units - (int) units;
        time.add(whatViewNow[_zoomPosition + 1], (int) (getCountUnitInNow(_zoomPosition + 1) * fraction));
        return time;
    }

    //получить относительную координату из времени
    public float getCoord(Calendar time) {
        long st = _startDate.getTimeInMillis();
        long end = _endDate.getTimeInMillis();
        long t = time.getTimeInMillis();
        // Times outside the laid-out range return -1; inside, the mapping is linear from 0 to
        // endCoord-_offsetX.
        if (st>t||t>end) return -1;
        return ((endCoord-_offsetX)/(end-st))*(t-st);
    }
    public float getCoordMe(Calendar time) {
        // No range check here, and milliseconds are removed from all three times before mapping.
        long st = _startDate.getTimeInMillis()-_startDate.get(Calendar.MILLISECOND);//понижаем до секунд
        long end = _endDate.getTimeInMillis()-_endDate.get(Calendar.MILLISECOND);//понижаем до секунд
        long t = time.getTimeInMillis()-time.get(Calendar.MILLISECOND);//понижаем до секунд
        return ((endCoord-_offsetX)/(end-st))*(t-st);
    }

    public Calendar getStartDate() {return _startDate;}

    public Calendar getEndDate() {return _endDate;}

    public int getStep() {
        // Gives 1, 2 and 2 for the hour, minute and second scales.
        return _zoomPosition+(_zoomPosition<2?1:0);
    }

    public float getOffsetX() {return _offsetX;}

    public int getZoomPosition() {
        return _zoomPosition;
    }

    public void setFollow(boolean isFollow) {
        if (isFollow==this.isFollow)return;
        this.isFollow = isFollow;
    }

    public boolean isFollow() {return isFollow;}

}
