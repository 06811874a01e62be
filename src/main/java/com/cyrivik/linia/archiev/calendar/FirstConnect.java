/*
 * Finds the date the calendar should open on. loadStart asks the first camera's server for its
 * info, and a reply with a null tag sets gm.cursorDate to the server's local time. Then one
 * backward seek_frame request per camera, tagged with that camera, asks for an archived frame from
 * that time. Each camera reply or failure decrements countLoad; when it reaches zero, endLoad
 * either moves the cursor to the day of the newest frame found or shows an error if no camera
 * answered, and in both cases calls updateDate on the activity.
 */
package com.cyrivik.linia.archiev.calendar;

import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archiev.DateWork;
import com.cyrivik.linia.archiev.ITryLoad;
import com.cyrivik.linia.archiev.SendObject;
import com.cyrivik.linia.multiView.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.RawValue;
import org.msgpack.type.ValueFactory;

@EBean
public class FirstConnect implements ITryLoad {
	private List<CameraModel> cameras;
	/**
	 * Requests still outstanding; set to the camera count before the seek requests go out.
	 */
	private int countLoad;
	/**
	 * Stays true until a camera reply arrives with a non-null response; it decides between the
	 * error toast and the date update.
	 */
	private boolean flNoReply = true;
	private long maxTime;
	private Calendar maxTimeObj;
	public static boolean start = false;
	@RootContext CalendarActivity context;
	@Bean GlobalModel gm;
	@Bean SendObject sendObject;

	public void loadStart(List<CameraModel> cameras) {
		//--- Если ни одной камеры не отмечено, получение стартовой даты не требуется
		if(cameras.size() == 0){
			context.updateDate();
			return;
		}
		
		CameraModel mo = cameras.get(0);
		this.cameras = cameras;
		
		Map<String, String> hm = new HashMap<String, String>();
		hm.put("method", "get_server_info");
		
		flNoReply = true;
		sendObject.load(mo.server, hm, null, this);
	}

	@Override
	public void loadComplete(Object objResponse, Object obj) {
		// The tag tells the two request kinds apart: null for the server info request, a
		// CameraModel for a frame seek.
		if(obj == null) {
			loadCompleteInfo(objResponse);
		} else {
			completeLoadEnd(objResponse, obj);
		}
	}
	
	public void loadCompleteInfo(Object objResponse) {
		if(objResponse == null)  {
			start = false;
			context.updateDate();
			return;
		}
		
		@SuppressWarnings("unchecked") Map<RawValue, ArrayValue> res = (Map<RawValue, ArrayValue>) objResponse;
		ArrayValue localTime = res.get(ValueFactory.createRawValue("local_time"));
		// local_time must hold at least seven integers, since initDateInArray reads seven entries.
		int dates[] = DateWork.parseArrayMessagePackInt(localTime);
		dates[1]--; //Month - baseIndex 0
		DateWork.initDateInArray(gm.cursorDate, dates);
		loadTimeFirstFrame();
	}
	
	//Выполняется для каждой запрашиваемой камеры
	private void loadTimeFirstFrame() {
		countLoad = cameras.size();
		for(CameraModel c : cameras){
			HashMap<String, Object> hmFrame = new HashMap<String, Object>();
	    	HashMap<String, Object> params = new HashMap<String, Object>();
	    	hmFrame.put("method", "archive.seek_frame");
	    	hmFrame.put("params",  params);
	    	params.put("channel", c.getChanel());
	    	int time[] = DateWork.getTimeArray(gm.cursorDate, 6);
	    	time[1]++;
	    	params.put("stream", "video3");
	    	params.put("start_time", time);
	    	params.put("direction", "backward");
	    	params.put("read_data", false);
	    	sendObject.load(c.server, hmFrame, c, this);
		}
	}
	
	@Override
	public void errorLoad(Object obj) {
		//Ошибка при запросе кадра камеры - считаем запрос завершённым;
		//ошибка при запросе информации о сервере - запрашиваем кадры камер
		if(obj != null) {
			countLoad--;
			endLoad();
		} else {
			loadTimeFirstFrame();
		}
	}
	
	private void completeLoadEnd(Object objResponse, Object obj) {
		countLoad--;
		if(objResponse != null){
			Map<RawValue, ArrayValue> res = (Map<RawValue, ArrayValue>) objResponse;
			Map<RawValue, ArrayValue> frame = (Map<RawValue, ArrayValue>) res.get(ValueFactory.createRawValue("frame"));
			if(frame != null) {
				Map<RawValue, ArrayValue> info = (Map<RawValue, ArrayValue>) frame.get(ValueFactory.createRawValue("info"));
				ArrayValue localTime = (ArrayValue) info.get(ValueFactory.createRawValue("timestamp"));
				int dates[] = DateWork.parseArrayMessagePackInt(localTime);
				dates[1]--; //Month - baseIndex 0
				Calendar lastCursor = new GregorianCalendar();
				DateWork.initDateInArray(lastCursor, dates);
				long ms = lastCursor.getTimeInMillis();
				// maxTimeObj is null for the first frame, so that frame is always taken; later
				// frames replace it only when strictly newer.
				if(ms > maxTime || maxTimeObj == null) {
					maxTime = ms;
					maxTimeObj = lastCursor;
				}
			}
			flNoReply = false;
		}
		endLoad();
	}
	
	private void endLoad() {
		// Acts only once the last outstanding request has finished, whichever way it ended.
		if(countLoad < 1){
			if(flNoReply) {
				Toast.makeText(context, R.string.errorArchive, Toast.LENGTH_SHORT).show();
				context.updateDate();
			} else 
			{
				if(maxTimeObj != null) {
					int time[] = DateWork.getTimeArray(maxTimeObj, 7);
					// Zeroing millisecond, second, minute and hour puts the cursor at the start of
					// the newest frame's day.
					time[6] = 0;
					time[5] = 0;
					time[4] = 0;
					time[3] = 0;
					DateWork.initDateInArray(gm.cursorDate, time);
				}
				start = false;
				context.updateDate();
			}
		}
	}
}
