/*
 * Holds archive playback settings: a mode, an only-center flag and a step picked from a fixed
 * table.
 */
package com.cyrivik.linia.archiev;

public class ModelArchive implements Cloneable {
	public static String CHANGE_STEP = "changeStep";
	public static String CHANGE_MODE = "changeMode";
	public static String CHANGE_LOCK = "changeLock";
	public ModelArchive(){};
	private int _mode = 1;
	private int _step = 80;
	private boolean _onlyCenter = true;
	
	private int[] argStep = new int[]{10, 20, 40, 80, 160, 320, 640};
	private int speed = 3; 
	
	public int getSpeed() { return speed; };
	
	public int getStep() {
		return _step;
	}
	
	/**
	 * step is an index 0 to 6 into argStep; the index is kept as speed and the table value as the
	 * step, so setStep(3) gives step 80 and speed 3, the defaults.
	 */
	public void setStep(int step) {
		_step = argStep[step];
		speed = step;
	}
	
	public int getMode() { return _mode; }
	public void setMode(int mode) {
		if (_mode != mode) {
			_mode = mode;
		}
	}
	public boolean getOnlyCenter(){
		return _onlyCenter;
	}
	public void setOnlyCenter(Boolean onlyCenter){
		_onlyCenter = onlyCenter;
	}
}
