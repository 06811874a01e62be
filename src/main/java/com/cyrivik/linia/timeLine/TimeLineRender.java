/*
 * Lays out tick labels for a horizontal time ruler and converts between pixel x and Calendar.
 * _startDate is the left edge, _zoomPosition chooses the tick unit from whatViewNow (hour, minute
 * or second) and _zoomK is pixels per tick. getRenderMap walks ticks across width _w and records
 * _endDate and endCoord, which the coordinate conversions read, so it must run before them.
 * Dragging (startMove, move) and zooming (startZoom, setZoomK) shift _startDate and ask IRenderUP
 * to redraw.
 */
package com.cyrivik.linia.timeLine;

import android.content.Context;

import com.cyrivik.linia.R;
import com.cyrivik.linia.dump.Var;
import com.cyrivik.linia.multiView.GlobalModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TimeLineRender {

	private Context context;
	private Calendar _startDate;
	private Calendar _endDate;
	/**
	 * Kept at 0 to 2, because code also reads whatViewNow and the unit table at index + 1.
	 */
	private int _zoomPosition = 0;
	private int _zoomK = 0;
	/**
	 * -1 until setW first supplies the canvas width.
	 */
	private float _w = -1;
	private float _offsetX = 0;
	private float startMoveX;
	private GlobalModel mg;
	private float lastSet;
	private Calendar currentDate;
	private RenderObj tfForSizeLast;
	private IRenderUP iRenderUp;
	private RenderObj tfCurrent;
	private boolean flOneSet;
	public float lastX;

	private Calendar startTimerDate;
	private Calendar timeZoom;
	public float localZoomX;
	private float endCoord;

	private ArrayList<RenderObj> labelArg;
	private int lastStrong;
	/**
	 * Units per parent field; setOffset reads index zoomPosition + 4, giving 60, 60 and 1000 for
	 * the next finer field.
	 */
	public static int[] countUnit = { 1, 12, 31, 24, 60, 60, 1000 };
	private int[] whatViewNow = { 
			Calendar.HOUR_OF_DAY, 
			Calendar.MINUTE, 
			Calendar.SECOND,
			Calendar.MILLISECOND };
	private int strong;

	public TimeLineRender(Context context, IRenderUP iRenderUp) {
		this.context = context;
		mg = GlobalModel.getInstance();
		_startDate = (Calendar) mg.cursorDate.clone();
		_zoomPosition = 0;
		_zoomK = 25;
		tfCurrent = new RenderObj();
		this.iRenderUp = iRenderUp;
	}

	public void updateTime() {
		// Устанавливаем начальное время

		flOneSet = true;
		_startDate = (Calendar) mg.cursorDate.clone();
		setOffset();
	}

	/**
	 * Units of field arg inside its parent: 24 hours, 60 minutes, 60 seconds, 1000 ms.
	 */
	private int getCountUnitInNow(int arg){
		int[] units = { 24, 60, 60, 1000 };
		return units[arg];
	}
	
	public ArrayList<RenderObj> getRenderMap() {

		// In center-only mode the start is re-centered on the cursor on every frame.
		if (mg.modelArchive.getOnlyCenter()) {
			flOneSet = true;
			_startDate = (Calendar) mg.cursorDate.clone();
			setOffset();
		}

		currentDate = (Calendar) _startDate.clone();
		int key = whatViewNow[_zoomPosition];
		int countLeft = currentDate.get(key);
		float w = getW();
		labelArg = new ArrayList<RenderObj>();
		float nowOffset = currentDate.get(whatViewNow[_zoomPosition + 1]);
		
		// Shifts the ruler left by the part of the current tick already elapsed. Example: hour
		// ticks, 25 px, cursor at minute 30 gives -(25 - 25 * 30 / 60) = -12.5.
		_offsetX = -1 * (_zoomK - _zoomK * (getCountUnitInNow(_zoomPosition + 1) - nowOffset) / getCountUnitInNow(_zoomPosition + 1));

		if(_offsetX == -_zoomK) _offsetX = 0;
		
		// Starts the walk at the beginning of the parent unit and widens the span to match.
		// Example: hour 10 at 25 px starts 250 px to the left.
		float coord =   _offsetX - _zoomK * countLeft;
		w += _zoomK * countLeft; 
		currentDate.set(key, 0);
		
		
		
		tfForSizeLast = null;
		lastStrong = 0;
		// Each pass advances one unit and zoomK pixels; dropped labels stay in the list as
		// placeholders without text.
		while (w > 0 ) {
			currentDate.add(key, 1);

			// //Расчитываем метку
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy.MM.dd HH:mm");

			sdf.setTimeZone(currentDate.getTimeZone());

			//Вычисляем Позицию
			strong = 0;
			w -= _zoomK;
			coord += _zoomK;
			RenderObj objRender = getTF(coord);
			objRender.x = coord;
			if (objRender.getText() != null) {
				objRender.strong = lastStrong = strong;
				tfForSizeLast = objRender;
			}
			labelArg.add(objRender);
		}
		// The last tick's position and time define the right end for the coordinate conversions.
		endCoord = coord;
		_endDate = (Calendar) currentDate.clone();
		currentDate = (Calendar) _startDate.clone();
		return labelArg;
	}

	private RenderObj getTF(float coord) {
		// tfCurrent is reused to measure the candidate text. On overlap with the previous visible
		// label plus 3 px, the candidate is dropped unless it is stronger. In that case earlier
		// weaker labels are cleared backward until one no longer overlaps.
		int funName = whatViewNow[_zoomPosition];
		String dateStr = "";

		if (funName == Calendar.HOUR_OF_DAY)
			dateStr = hour();
		if (funName == Calendar.MINUTE)
			dateStr = minutes();
		if (funName == Calendar.SECOND)
			dateStr = seconds();

		tfCurrent.strong = strong;
		tfCurrent.setText(dateStr);
		
		if (tfForSizeLast != null) {
			if ((tfForSizeLast.x + tfForSizeLast.width + 3) > (coord - tfCurrent.width * 0.5)) {
				if (lastStrong >= strong) {
					return  new RenderObj();
				} else {
					for (int i = labelArg.size() - 1; i >= 0; i--) {
						RenderObj value = labelArg.get(i);
						if (value.getText() != null) {
							if (value.strong < strong) {
								if ((value.x + value.width + 3) > (coord - tfCurrent.width * 0.5)) {
									value.setText(null);
								}else{
									break;
								}
							}
						}
					}
				}
			}
		}
		RenderObj result1 = new RenderObj();
		result1.strong = strong;
		result1.setText(dateStr);
		result1.textX = (int) (coord - tfCurrent.width * 0.5);
		// Stronger labels are drawn higher, one unit per level of strength.
		result1.y -= strong;

		return result1;
	}

	private String bigDate() {
		String[] months = context.getResources().getStringArray(
				R.array.monthsFull);
		String month;
		// The array must hold a name for each of Calendar's 12 month indexes.
		month = months[currentDate.get(Calendar.MONTH)];
		String dates = " "
				+ String.valueOf(currentDate.get(Calendar.DAY_OF_MONTH)) + " "
				+ month + " " + String.valueOf(currentDate.get(Calendar.YEAR))
				+ " ";
		return dates;
	}

	private String hour() {
		String date;
		// Midnight shows the full date; because minutes and seconds delegate here, 00:00:00
		// reaches strength 3.
		if (currentDate.get(Calendar.HOUR_OF_DAY) == 0) {
			strong++;
			date = bigDate();
		} else {
			String h = currentDate.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "";
			date = " " + h + String.valueOf(currentDate.get(Calendar.HOUR_OF_DAY)) + ":00 ";
		}
		return date;
	}

	private String minutes() {
		String date;
		if (currentDate.get(Calendar.MINUTE) == 0) {
			strong++;
			date = hour();
		} else {
			String m = currentDate.get(Calendar.MINUTE) < 10 ? "0" : "";
			date = " " + String.valueOf(currentDate.get(Calendar.HOUR_OF_DAY)) + ":" + m + String.valueOf(currentDate.get(Calendar.MINUTE)) + " ";
		}
		return date;
	}

	private String seconds() {

		String date;
		if (currentDate.get(Calendar.SECOND) == 0) {
			strong++;
			date = minutes();
		} else {
			date = " " + String.valueOf(currentDate.get(Calendar.SECOND)) + " ";
		}
		return date;
	}

	public int getZoomK() {
		return _zoomK;
	}

	public void startZoom(float localX) {
		timeZoom = getThisTime(localX);
		localZoomX = localX;
	}

	/**
	 * At the seconds level only values below 25 are handled, so zooming in stops there. Going past
	 * 5 times the finer unit count switches to the finer unit at 15 px. At the hour level a value
	 * below 25 is clamped to 25. A value of 15 or less switches to the coarser unit; from minutes
	 * that gives 60 * 5 - 25 = 275 px per hour.
	 */
	public void setZoomK(int arg) {
		if(_zoomK != arg){
			// Расчитываем новое разрешение
			if(_zoomPosition != 2 || arg < 25){
				Var.dump(arg, getCountUnitInNow(_zoomPosition + 1) * 11);
				if (arg > getCountUnitInNow(_zoomPosition + 1) * 5) {
					_zoomPosition++;
					_zoomK = 15;
					endZoom();
					return;
				}

				if (_zoomPosition == 0 && arg < 25) {
					_zoomK = 25;
					endZoom();
					return;
				}
				
				if (arg <= 15) {
					_zoomK = getCountUnitInNow(_zoomPosition) * 5 - 25;
					_zoomPosition--;
					endZoom();
				} else {
					_zoomK = arg;
					endZoom();
				}
			}
		}
	}

	/**
	 * Needs startZoom first. After relaying out the ticks it shifts _startDate by coordNow -
	 * localZoomX pixels so the anchored time stays under the finger.
	 */
	private void endZoom() {
		
		getRenderMap();
		
		float coordNow = getCoordMe(timeZoom);
		// Вычисляем на сколько в перовначально пикселе разница
		float distance = Math.abs(localZoomX - coordNow);
		// Пытаемся расчитать в какую сторону двигать
		float coord = Math.signum(coordNow - localZoomX) * distance;
		_startDate = getThisTime(coord);
		lastX = localZoomX;
		iRenderUp.render();
	}

	public float getW() {
		return _w;
	}

	/**
	 * Moves the start back half a width so the cursor sits in the middle. Whole ticks go to the
	 * unit field and the remainder to the finer one. Example: w 510 at 25 px means 10 hours and 60
	 * * 5 / 25 = 12 minutes back.
	 */
	private void setOffset() {
		// Костыль. Для того что бы корректно установить время
		if (flOneSet) {
			int key = whatViewNow[_zoomPosition];
			_startDate.add(key, -(int) (_w / 2 / _zoomK));
			key = whatViewNow[_zoomPosition + 1];
			_startDate.add(key,
					(int) (-countUnit[_zoomPosition + 4] * (_w / 2 % _zoomK) / _zoomK));
			flOneSet = false;
		}
	}

	public void setW(int arg) {
		// Будет срабатывать 2 раза. Первый раз когда определит
		// ширину холста
		if (_w == -1) {
			flOneSet = true;
			_w = arg;
			setOffset();
			iRenderUp.render();
		}
		if(_w != arg){
			_w = arg;
			iRenderUp.render();
		}
	}

	public void startMove(float x) {
		startMoveX = x;

		// Кешируем время
		startTimerDate = (Calendar) _startDate.clone();

		// The sentinel makes the first move apply unless x is exactly -100.
		lastSet = -100;
	}

	public void move(float x) {
		if(x != lastSet){
			lastSet = x;
			// Always starts from the cached start, so drift does not build up. Example: dragging
			// 35 px at 25 px per hour moves the start 1 hour and 24 minutes earlier.
			_startDate = (Calendar) startTimerDate.clone();
			float changePosition =  x - startMoveX;
			
			int key = whatViewNow[_zoomPosition];
			_startDate.add(key, -(int) (changePosition / _zoomK));
			
			float l = changePosition / _zoomK;
			l -= (int) l;
			
			int key2 = whatViewNow[_zoomPosition + 1];
			_startDate.add(key2, -(int) (getCountUnitInNow(_zoomPosition + 1) * l));
			iRenderUp.render();
			
		}
	}
	
	public Calendar getThisTime(float arg) {

		// Inverse of the layout: whole ticks, then the fraction in the finer field. Example: 60 px
		// at 25 px per hour gives +2 h 24 min.
		Calendar currentDate = (Calendar) _startDate.clone();
		currentDate.add(whatViewNow[_zoomPosition],
				(int) (arg / _zoomK));
		float l = arg / _zoomK;
		l -= (int) l;
		currentDate.add(whatViewNow[_zoomPosition + 1],
				(int) ( getCountUnitInNow(_zoomPosition + 1) * l));
		return currentDate;
	}

	public float getCoord(Calendar currentDate) {
		
		long endSelfTime = _startDate.getTimeInMillis();
		long endEndTime = _endDate.getTimeInMillis();
		long pon = currentDate.getTimeInMillis();
		
		float result;


		// Maps time linearly onto the span from start to end; times outside it give -1.
		if (!(endSelfTime > pon || pon > endEndTime)) {
			float j = (endCoord - _offsetX) / (endEndTime - endSelfTime);
			result = (pon - endSelfTime) * j;
			return result;
		}
		return -1;
	}
	
	public float getExperment(Calendar currentDate) {
		try{
		long endSelfTime = _startDate.getTimeInMillis();
		long endEndTime = _endDate.getTimeInMillis();
		long pon = currentDate.getTimeInMillis();
		float result;


			
		// The ends count as outside here, only endCoord is used as the scale, and an exception
		// (for example before the first layout) gives -1.
		if (endSelfTime < pon && pon < endEndTime) {
			float j = (endCoord) / (endEndTime - endSelfTime);
			result = (pon - endSelfTime) * j;
			return result;
		}
		}catch (Exception e) {}
		return -1;
	}

	public float getCoordMe(Calendar currentDate) {
		// Has no range check, so results may be negative or past the width.
		long endSelfTime = _startDate.getTimeInMillis() - _startDate.get(Calendar.MILLISECOND);
		long endEndTime = _endDate.getTimeInMillis() - _endDate.get(Calendar.MILLISECOND);
		long pon = currentDate.getTimeInMillis() - currentDate.get(Calendar.MILLISECOND);
		float j = (endCoord - _offsetX) / (endEndTime - endSelfTime);
		float result = (pon - endSelfTime) * j;
		return result;
	}
	
	public Calendar getStartDate() {
		return _startDate;
	}

	public Calendar getEndDate() {
		return _endDate;
	}

	public int getStep() {
		// Hour ticks give 1; minute and second ticks both give 2.
		int add = _zoomPosition < 2 ? 1 : 0;
		return _zoomPosition + add;
	}

	public float getOffsetX() {
		return _offsetX;
	}

	public int getZoomPosition() {
		return _zoomPosition;
	}

}
