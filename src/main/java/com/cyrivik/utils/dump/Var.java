/*
 * Turns values into readable text for the Android debug log, and reads, writes or calls public
 * members by name through reflection. trace builds the text, and both dump overloads send it to
 * Log.d under the tag "MyProject". The reflection helpers catch their exceptions and print the
 * stack trace, so a failure looks like a null result.
 */
package com.cyrivik.utils.dump;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Var {

    /**
     * Null, int arrays, strings, boxed numbers, booleans and Calendars get fixed formats. Anything
     * else is listed as its class name plus each field its own class declares; inherited fields
     * are left out.
     */
    static String trace(Object o) {
        if ((o == null)) return "null";

        if (o instanceof int[]) {
            // Each element is followed by ", ", so {1, 2} gives "[1, 2, ]" and an empty array
            // gives "[]".
            String s = "[";
            for (int x : (int[]) o) {
                s += Integer.toString(x) + ", ";
            }
            return s + "]";
        } else if (o instanceof String) {
            return (String) o;
        } else if (o instanceof Integer) {
            return o.toString();
        } else if (o instanceof Long) {
            return o.toString();
        } else if (o instanceof Float) {
            return o.toString();
        } else if (o instanceof Boolean) {
            return o.toString();
        } else if (o instanceof Double) {
            return o.toString();
        } else if (o instanceof Calendar) {
            Calendar calendar = (Calendar) o;
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            // Formats in the calendar's own time zone, so the text shows the time the calendar
            // holds, not the device zone's view of it.
            format.setTimeZone(calendar.getTimeZone());
            return format.format(calendar.getTime());
        }

        Field[] fields = o.getClass().getDeclaredFields();
        StringBuilder sb = new StringBuilder();
        sb.append(o.getClass().getSimpleName());
        sb.append('{');
        boolean first = true;
        for (Field field : fields) {
            if (!first) sb.append(", ");
            // Needed to read private fields. Values are printed with toString, so nested objects
            // are not expanded.
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(o);
                String text = (value == null) ? "null" : value.toString();
                sb.append("\"" + field.getName() + "\"");
                sb.append('=');
                sb.append('"');
                sb.append(text);
                sb.append('"');
            } catch (IllegalAccessException e) {
            }
            first = false;

        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Печать в лог переменной
     */
    public static void dump(Object o) {
        Log.d("MyProject", trace(o));
    }

    /**
     * With one argument Java picks the single-argument overload. This one joins several values,
     * each preceded by a space, so dump("a", 5) logs " a 5" as a single line.
     */
    public static void dump(Object... objects) {
        String s = "";
        for (Object o : objects) {
            s += " " + trace(o);
        }
        Log.d("MyProject", s);
    }

    /**
     * Получаем поле из объекта через Рефлексии
     */
    public static Object get(Object o, String name) {
        Object object = null;
        try {
            // getField finds only public fields, inherited ones included.
            object = o.getClass().getField(name).get(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Получаем поле нового экземпляра класса
     */
    public static Object get(Class c, String name) {
        Object object = null;
        try {
            // The field is read from a fresh object made by newInstance, so the class needs an
            // accessible no-argument constructor.
            object = c.getField(name).get(c.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Положить значение object в поле name
     */
    public static void set(Object o, String name, Object object) {
        try {
            o.getClass().getField(name).set(o, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Использовать функцию через Refl
     */
    public static Object functionUse(Object o, String name, Object object) {
        try {
            // Matches only a public method whose single parameter is declared as Object. Null
            // comes back on failure and also from a void method.
            return o.getClass().getMethod(name, Object.class).invoke(o, object);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

}
