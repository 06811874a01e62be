/*
 * Reuses the PTLogic timer loop for zoom. Horizontal offsets are ignored, the vertical one becomes
 * the zoom direction in a zoom-data body, and zoomOptical sends a fixed step that stops after 300
 * ms.
 */
package com.cyrivik.linia.joystickPT;

import android.content.Context;
import android.os.Handler;

public class ZLogic extends PTLogic implements IListenerGesturesZ {

    public ZLogic(Context context) {
        super(context);
        this.xSpeedNil = true;

    }

    @Override
    protected void sendCommand(int pan, int tilt, String speed){
        // Zoom is the tilt sign negated, so moving up zooms the opposite way from tilt's sign.
        String text = "<?xml\u0020version=\"1.0\"\u0020encoding=\"UTF-8\"?><zoom-data><zoom>" + (tilt * -1) + "</zoom><speed>" + speed + "</speed></zoom-data>";
        sendNow(model.ptz.zoom.relativeUri, text);
    }

    @Override
    public void zoomOptical(float scale) {
        // With k=10 and an offset of ±10, the speed is 1/(setting+1), so setting 0 gives "1.0".
        setSpeedK(10);
        setStartPosition(0,0);
        float coordinate;
        if (scale < 1) coordinate = 10;
        else coordinate = -10;

        // This resolves to sendCommand(float, float), which starts the timer loop. The call after
        // 300 ms sets the offsets back to zero and stops it.
        sendCommand(0, coordinate);

        Runnable r = new Runnable() {

            @Override
            public void run() {
                sendCommand(0, 0);
            }
        };

        new Handler().postDelayed(r, 300);
    }
}
