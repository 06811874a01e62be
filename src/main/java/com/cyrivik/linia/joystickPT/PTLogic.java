/*
 * Converts offsets from a start point into camera pan/tilt commands and sends them through Put
 * while the offset is held. sendCommand(float, float) stores the offsets and starts a one-shot 100
 * ms Timer. The timer posts to a Handler, which restarts the timer and runs ptzNow, so this
 * repeats on the handler's thread until timerPT is cleared. ptzNow keeps only the stronger axis
 * and scales its speed by k and the app's speed setting. ptNow is an alternative input that turns
 * a swipe into a burst of about 400 ms.
 */
package com.cyrivik.linia.joystickPT;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyrivik.linia.httpNew.Put;
import com.cyrivik.linia.httpNew.Put_;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel_;

import java.util.Timer;
import java.util.TimerTask;

public class PTLogic implements IListenerGesturesPT {


    private float xStart, yStart, pan, tilt, k;
    private Handler handler;
    private Timer timerPT;

    protected CameraModel model;

    private float speed;

    public PTLogic(Context context){
        handler = new Handler();
        // The Handler above belongs to the creating thread's looper, which is where ptzNow will
        // run.
        putPTZ = Put_.getInstance_(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public void setModel(CameraModel model){
        this.model = model;
        // Also takes the speed setting from global settings; a larger value slows every command.
        speed = GlobalModel_.getInstance_(context).getModelSettingApp().speedPTZ;
    }

    public void timerStart(){
        if (timerPT == null) {
            timerPT = new Timer();
            timerPT.schedule(new TimerTask() {
                @Override
                public void run() {
                    postPTZ();
                }
            }, 100);
        }
    }

    private void postPTZ(){
        Runnable r = () -> {
            // A null timer means sendCommand cancelled the loop before this ran, so nothing is
            // sent.
            if (timerPT != null) {
                timerPT.cancel();
                timerPT = null;
                timerStart();
                ptzNow();
            }
        };
        handler.post(r);
    }

    protected void ptzNow(){
        String speedText;
        // With xSpeedNil set, horizontal movement is ignored.
        if (xSpeedNil) pan = 0;

        if (pan == 0 && tilt == 0){
            return;
        }

        int panSend = sign(pan);
        int tiltSend = sign(tilt);

        float longStroke;
        float speedBetwin;
        // Only the stronger axis moves; on a tie tilt wins. Example: pan 35, tilt 10 sends x=±1,
        // y=0.
        if (Math.abs(pan) > Math.abs(tilt)) {
            longStroke = Math.abs(pan);
            tiltSend = 0;
        }
        else {
            longStroke = Math.abs(tilt);
            panSend =  0;
        }


        // With k=70, speed setting 1 and a stroke of 35, 35/140 = 0.25 rounds to 0.3; values above
        // 1 are capped.
        speedBetwin = longStroke/(k * (this.speed + 1));
        speedBetwin = Math.round(speedBetwin * 10)/(float)10;
        if (speedBetwin > 1) speedBetwin = 1;

        speedText = String.valueOf(Math.abs(speedBetwin));

        // A speed that rounds to zero clears the send queue instead of sending.
        if (speedText.equals("0.0")) { // не двигаемся
            putPTZ.cleanQueue();
            return;
        }

        sendCommand(invert*panSend, invert*tiltSend, speedText);
    }
    protected void sendNow(String uri, String text){
        putPTZ.sendParallel(model.server, uri, text);
    }

    protected void sendCommand(int pan, int tilt, String speed){
        // The XML body carries direction signs in x and y plus the speed text.
        String text = "<?xml\u0020version=\"1.0\"\u0020encoding=\"UTF-8\"?><pan-tilt-data><x>" + pan + "</x><y>" + tilt + "</y><speed>" + speed + "</speed></pan-tilt-data>";
        sendNow(model.ptz.panTilt.relativeUri, text);
    }

    public void sendCommand(float x, float y) {
        this.pan = x - xStart;
        this.tilt = y - yStart;

        // #Зажал палец
        // останавливаем таймер, если палец вернулся в центр
        if (pan == 0 && tilt == 0 && timerPT != null) {
            timerPT.cancel();
            timerPT = null;
            return;
        }

        // #Зажал палец - проверка на работу потока,старт потока при необходимости
        if (timerPT == null){
            timerStart();
        }

    }

    public void setStartPosition(float xStart, float yStart) {
        this.xStart = xStart;
        this.yStart = yStart;
    }

    public float getXStart() {
        return this.xStart;
    }

    public float getYStart() {
        return this.yStart;
    }

    public void setSpeedK(float K) {
        this.k = K;
    }

    public float getSpeedK() {
        return this.k;
    }


    @Override
    public boolean ptNow(MotionEvent event) {
        int action = event.getActionMasked();
        if(action == MotionEvent.ACTION_DOWN){
            setStartPosition(event.getX(),event.getY());
            return true;
        }else if(action == MotionEvent.ACTION_POINTER_DOWN){
            // A second finger marks the gesture, such as a pinch, so the next up or cancel is
            // ignored.
            flStop = true;
            return false;
        }else if(action == MotionEvent.ACTION_CANCEL || MotionEvent.ACTION_UP == action){
            if (flStop) {
                flStop = false;
                return true;
            }


            float end, begin;
            if(Math.abs((event.getX() - getXStart())) > Math.abs((event.getY() - getYStart()))){
                end =  event.getX();
                begin = getXStart();
            }else {
                end = event.getY();
                begin = getYStart();
            }

            // k becomes the signed swipe length on the stronger axis, and swipes shorter than 50
            // px are dropped; for a swipe this gives a speed of ±1/(setting+1), so a 120 px swipe
            // with setting 0 sends "1.0".
            setSpeedK( end - begin);
            if (Math.abs(getSpeedK()) < 50 ) return false;

            sendCommand(event.getX(), event.getY());

            Runnable sending = () -> {
                // After 400 ms the offsets return to zero, which stops the timer loop that the
                // swipe started.
                sendCommand(getXStart(),getYStart());
            };
            new Handler().postDelayed(sending, 400);

        }else
            return false;

        return true;
    }

    /**
     * Set by a second finger and cleared by the next up or cancel.
     */
    private boolean flStop;

    protected Boolean xSpeedNil = false;

    private int invert = 1;
    private Context context;
    private Put putPTZ;
    public void setInvert(int i){
        invert = i;
    }

    /**
     * Dead band: offsets from -1 to 1 give 0, so 0.8 px sends no movement on that axis.
     */
    private int sign(float number) {
        if (number > 1) return 1;
        else if (number < -1) return -1;
        else return 0;
    }
}
