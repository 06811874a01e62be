/*
 * A process-wide event bus kept in one static map from type string to a list of
 * ModelEventDispatcher entries. dispatchEvent walks the list for the event's type in the order
 * entries were added. For each entry it passes the object, the method name and the event to
 * Var.functionUse.
 */
package com.cyrivik.linia.core;

import com.cyrivik.utils.dump.Var;

import java.util.ArrayList;
import java.util.HashMap;

public class EventDispatcher
{

    private static HashMap<String, ArrayList<ModelEventDispatcher>> map = new HashMap<String, ArrayList<ModelEventDispatcher>>();

    public static void addListener(String type, ModelEventDispatcher model) {
        // The same model added twice stays twice in the list and is called twice per event.
        ArrayList<ModelEventDispatcher> listModel = map.get(type);
        if (listModel == null) {
            listModel = new ArrayList<ModelEventDispatcher>();
            map.put(type, listModel);
        }
        listModel.add(model);
    }

    public static boolean dispatchEvent(EventCore event) {
        // True only if the type has a list with at least one entry.
        boolean ret = false;
        ArrayList<ModelEventDispatcher> listModel = map.get(event.type);
        if (listModel != null) {
            for (ModelEventDispatcher listener: listModel) {
                ret = true;
                Var.functionUse(listener.obj, listener.functionUse, event);
            }
        }
        return ret;
    }

    public static void removeListener(String type, ModelEventDispatcher model) {
        // Removal uses equals, which ModelEventDispatcher does not override, so the same instance
        // given to addListener is needed. Call this only for a type that has had a listener added.
        ArrayList<ModelEventDispatcher> listModel = map.get(type);
        listModel.remove(model);
    }

}
