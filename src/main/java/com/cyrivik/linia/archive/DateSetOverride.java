/*
 * A GregorianCalendar that, while its dispatch flag is on, sends a local CHANGE_TIME broadcast
 * after every set or add. Bulk updates turn dispatch off, make their changes and turn it back on,
 * so listeners get one broadcast instead of many.
 */
package com.cyrivik.linia.archive;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.GregorianCalendar;

public class DateSetOverride extends GregorianCalendar implements Cloneable {

    private boolean dispatch = false;
    public static final String CHANGE_TIME = "changeTime";
    public static final String CHANGE_TIME_USER = "changeTimeUser";
    /**
     * Application context, so the calendar does not keep an Activity alive.
     */
    private Context context;

    public DateSetOverride(Context c) {
        super();
        context = c.getApplicationContext();
    }

    @Override
    public void set(int field, int value) {
        super.set(field, value);
        if (dispatch){
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CHANGE_TIME));
        }
    }

    @Override
    public void add(int field, int value) {
        super.add(field, value);
        if (dispatch){
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CHANGE_TIME));
        }
    }

    @Override
    public DateSetOverride clone() {
        DateSetOverride c = (DateSetOverride) super.clone();
        // Copies start with dispatch off, so changing a clone sends nothing until
        // setDispatch(true) is called on it.
        c.dispatch = false;
        return c;
    }

    public void setDispatch(boolean b) {
        dispatch = b;
        // Turning dispatch on also broadcasts once, covering any changes made while it was off.
        if (dispatch){
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CHANGE_TIME));
        }
    }
}
