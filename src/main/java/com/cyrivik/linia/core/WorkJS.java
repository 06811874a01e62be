/*
 * Static helper that fills one shared JSONObject. newObj starts and returns a fresh object, and
 * addArray and addValue put entries into it, silently ignoring JSONException.
 */
package com.cyrivik.linia.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkJS {

    private static JSONObject obj;

    public static JSONObject newObj(){
        return (obj = new JSONObject());
    }

    /**
     * newObj must run first, since obj starts out null.
     */
    public static void addArray(String key, int[] value){
        try {
            JSONArray array = new JSONArray();
            for(int i : value){
                array.put(i);
            }
            obj.put(key, array);
        } catch (JSONException e){
        }
    }

    public static void addValue(String key, Object value){
        try {
            obj.put(key, value);
        } catch (JSONException e){
        }
    }
}
