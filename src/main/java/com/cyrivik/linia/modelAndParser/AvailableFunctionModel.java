/*
 * Holds the list of function names that Gson reads from the "available-functions" JSON array, and
 * writes them to the debug log.
 */
package com.cyrivik.linia.modelAndParser;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AvailableFunctionModel {
    @SerializedName("available-functions")
    public ArrayList<String> function;

    /**
     * Logs each name between two separator lines; function must be non-null, because the loop does
     * not check it.
     */
    public void print(){
        Log.d("myLog", "----------------------------------------");
        for (String func: function) Log.d("myLog", func);
        Log.d("myLog", "----------------------------------------");
    }
}
