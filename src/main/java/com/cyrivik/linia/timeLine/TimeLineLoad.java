/*
 * Fetches per-camera frame timelines from archive servers and caches them in static maps keyed by
 * zoom step, so every instance shares one cache. loadTimeLine stores the window bounds for the
 * step, may widen them, and sends one request per archive-capable camera through SendObject while
 * counting outstanding requests. loadComplete and errorLoad both end in endLoad, which tells the
 * BodyTimeLine once the last reply is in. getTimeLine later cuts a visible slice out of a cached
 * array, using the bounds stored for that step.
 */
package com.cyrivik.linia.timeLine;

import android.content.Context;
import android.os.Handler;

import com.cyrivik.linia.archiev.DateWork;
import com.cyrivik.linia.archiev.ITryLoad;
import com.cyrivik.linia.archiev.SendObject;
import com.cyrivik.linia.multiView.CameraModel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.RawValue;
import org.msgpack.type.ValueFactory;

@EBean
public class TimeLineLoad implements ITryLoad {
	

	@RootContext
	Context context;
	@Bean
	SendObject sendObject;
	
	/**
	 * Window start per step; cacheEnd holds the matching end, and cacheTimeLine maps step to
	 * camera key to timeline array.
	 */
	private static Map<Integer, Calendar> cacheStart = new HashMap<Integer, Calendar>();
	private static Map<Integer, Calendar> cacheEnd = new HashMap<Integer, Calendar>();
	private static Map<Integer, Map<String, int[]>> cacheTimeLine = new HashMap<Integer, Map<String, int[]>>();
	
	private BodyTimeLine timeLine;
	private int currentStep = 0;
	/**
	 * Requests still awaiting a reply; while above zero, new loads are refused.
	 */
	private int loadNowCount;
	private static int _id = 0;
	
	//Для таймаута
	private int maxError = 0;
	/**
	 * Failed replies in the current batch; it is reset once the batch finishes.
	 */
	private int intCountErrorLoad = 0;
	
	/**
	 * Only the timeline arrays are dropped; the stored bounds stay.
	 */
	public static void clearCache() {
		cacheTimeLine = new HashMap<Integer, Map<String, int[]>>();
	}

	public void setTimeLine(BodyTimeLine timeLine) {
		this.timeLine = timeLine;
	}

	@SuppressWarnings("unchecked")
	public void loadTimeLine(List<CameraModel> cameras, Calendar startDate,
			Calendar endDate, final int step, boolean flTimeShare) {

		// An overlapping call returns without any callback to the body.
		if (loadNowCount > 0) return;
		currentStep = step;
		// Получаем и сохраняем границы времени
		cacheStart.put(currentStep, (Calendar) startDate.clone());
		cacheEnd.put(currentStep, (Calendar) endDate.clone());
		// timeShare indexes step - 1, so a widened load needs step of at least 1.
		if(flTimeShare) timeShare();

		// Stays true when no camera supports the archive. No callback will come then, so the body
		// is told right away.
		boolean hasErorr = true;
		for (CameraModel cameraModel : cameras) {
			// Если поддерживает архив
			if (cameraModel.server.archiveSup) {
				hasErorr = false;
				HashMap<String, Object> map = new HashMap<String, Object>();
				HashMap<String, Object> send = new HashMap<String, Object>();
				map.put("method", "archive.get_frames_timeline");
				map.put("params", send);
				// готовим запрос
				send.put("stream", "video3");
				send.put("channel", cameraModel.getChanel());
				send.put("start_time", DateWork.getTimeArray(cacheStart
						.get(currentStep), currentStep + 1));
				send.put("end_time", DateWork.getTimeArray(cacheEnd
						.get(currentStep), currentStep + 1));
				send.put("unit_len", DateWork.timesUnits[currentStep]);
				// Запускаем запрос
				loadNowCount++;
				sendObject.load(cameraModel.server, map, cameraModel, this);

			}
		}
		// Equals the number of requests sent; if all of them fail, endLoad delays the notice.
		maxError = loadNowCount;
		if (hasErorr)
			timeLine.endLoad();
	}

	private void timeShare() {
		// Widens each end by twice countUnit[step - 1] of the calendar field keys[step - 1].
		cacheStart.get(currentStep).add(DateWork.keys[currentStep - 1], -DateWork.countUnit[currentStep - 1] * 2);
		cacheEnd.get(currentStep).add(DateWork.keys[currentStep - 1], DateWork.countUnit[currentStep - 1] * 2);
	}

	/**
	 * Убирает лишние элементы за дни, которых нет в месяце короче 31 дня
	 */
	public int[] cutMissingDays(int[] arg) {
		int[] result;
		// The code walks from the cached start one keys[step] unit per element until the day of
		// month drops, which marks a month rollover. It then removes the slots a 31-day month
		// would have had beyond the real length of the month just left, starting at that index.
		// Example: with 3600-second units and a 30-day month, 1 * 86400 / 3600 = 24 elements are
		// cut. Only the first rollover is handled, and arg is returned as is when start and end
		// fall in the same month.
		Calendar start = cacheStart.get(currentStep);
		Calendar cacheStartModel = (Calendar) start.clone();
		int count = arg.length;

		int key = DateWork.keys[currentStep];
		if (cacheStartModel.get(Calendar.MONTH) != cacheEnd.get(
				currentStep).get(Calendar.MONTH)) {
			// Ищем переход на следующий месяц
			for (int i = 0; i < count; i++) {
				int day = cacheStartModel.get(Calendar.DAY_OF_MONTH);
				cacheStartModel.add(key, 1);
				if (cacheStartModel.get(Calendar.DAY_OF_MONTH) - day < 0) {
					// Steps back into the month just left so its length is looked up.
					cacheStartModel.add(Calendar.MONTH, -1);
					int daysInMonth = DateWork.getCountDayInMonth(cacheStartModel)[cacheStartModel
							.get(Calendar.MONTH)];
					int countErrorElement = (31 - daysInMonth) * 60 * 60 * 24
							/ DateWork.timesUnits[currentStep];

					int posStart = i;
					result = splice(arg, posStart, countErrorElement);
					return result;
				}
			}
		}
		return arg;
	}

	/**
	 * Returns a copy without lenght elements from start; a range past the array end throws.
	 */
	private static int[] splice(int[] arg, int start, int lenght) {
		int end = start + lenght;
		int[] result = new int[arg.length - (end - start)];
		System.arraycopy(arg, 0, result, 0, start);
		System.arraycopy(arg, end, result, start, arg.length - end);
		return result;
	}

	/**
	 * Преобразует в нужный формат
	 */
	public int[] getTimeLine(Calendar startModel, Calendar endModel, int step, CameraModel service) {
		
		// Returns null if the step has no cached array for this camera, if the window starts
		// before the cached start, or if the cache holds fewer than 100 + span elements. Otherwise
		// it copies round(span) + 100 elements, starting at index (int) offset + 2, into an array
		// two slots longer than that. Example: offset 10 and span 50 copy 150 elements from index
		// 12. Any exception, such as a missing step map, also gives null.
		int[] result = null;
		try {

			Calendar cacheStartModel = cacheStart.get(step);
			int[] cache = cacheTimeLine.get(step).get(service.getKEY());
			if (cache == null)
				return null;
			float start = getCountUnitResidual(cacheStartModel, startModel, step);
			if (start < 0) return null;
			float leftDelt = getCountUnitResidual(startModel, endModel, step);
			
			if(cache.length < 100 + leftDelt) return null;

			int size = Math.round(leftDelt) + 100;

			result = new int[size + 2];
			
			System.arraycopy(cache, (int) start + 2, result, 0, Math
					.round(size));
			
		}catch (Exception e) {
			result = null;
		}
		return result;
	}

	public float getCountUnitResidual(Calendar startModel, Calendar endModel, int step) {
		// Milliseconds are stripped and the long is divided by an integer, so the result is whole
		// units truncated toward zero. Example: 90 s with 60-second units gives 1.0.
		return ((endModel.getTimeInMillis() - endModel.get(Calendar.MILLISECOND)) - (startModel
				.getTimeInMillis() - startModel.get(Calendar.MILLISECOND)))
				/ (DateWork.timesUnits[step] * 1000);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadComplete(Object result, Object objID) {
		// The id is the CameraModel passed to sendObject.load.
		CameraModel modelCamera = (CameraModel) objID;
				
		// The per-step camera map is created on the first reply for that step.
		if (cacheTimeLine.get(currentStep) == null) {
			cacheTimeLine.put(currentStep, new HashMap<String, int[]>());
		}

		HashMap<String, int[]> map = (HashMap<String, int[]>) cacheTimeLine
				.get(currentStep);

		Map<RawValue, ArrayValue> res = (Map<RawValue, ArrayValue>) result;
		
		int[] timeline = DateWork.parseArrayMessagePackInt(res
				.get(ValueFactory.createRawValue("timeline")));
		
		// Arrays are trimmed for short months before caching, so offsets match the requested
		// units.
		int[] resultFix = cutMissingDays(timeline);

		map.put(modelCamera.getKEY(), resultFix);

		cacheTimeLine.put(currentStep, map);

		
		endLoad();
	}

	@Override
	public void errorLoad(Object objID) {
		// A failure counts toward the batch total the same way a success does.
		intCountErrorLoad++;
		endLoad();
	}
	
	@UiThread
	void endLoad(){

		// When the last reply arrives, the body is told after 3 s if every request failed,
		// otherwise at once. The error count is reset in both cases.
		loadNowCount--;
		if (loadNowCount <= 0) {
			if (intCountErrorLoad >= maxError) {
				intCountErrorLoad = 0;
				Runnable pauseTry = new Runnable() {
					@Override
					public void run() {
						timeLine.endLoad();
					}
				};
				new Handler().postDelayed(pauseTry,
						3000L);
			} else {
				intCountErrorLoad = 0;
				timeLine.endLoad();
			}
		}

	}
}
