/*
 * An empty Android activity with no behaviour of its own.
 */
package com.cyrivik.network;

import android.app.Activity;

public class ActivityTest extends Activity {
}
