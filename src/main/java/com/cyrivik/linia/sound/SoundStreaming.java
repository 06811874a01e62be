/*
 * Background service that streams a camera microphone as MP3 through an ISoundPlayer. A PLAY
 * command sets the static run flag and broadcasts it, reads the uri, server and name extras and
 * holds CPU and Wi-Fi locks. It then watches phone calls, starts the stream and shows a foreground
 * notification. STOP or any other event stops it. A failed stream is retried once with a toast,
 * and the next failure stops the service. A ringing or active call stops the player, which
 * restarts when the call ends.
 */
package com.cyrivik.linia.sound;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.multiView.Main_;
import com.cyrivik.linia.settingsServerPackage.Server;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;

@EService
public class SoundStreaming extends Service {

    static final public String PLAY = "play";
    static final public String STOP = "stop";

    // параметры
    private String uri;
    private Server server;
    private String name;

    /**
     * Static, so Sound can read it without binding. It changes only through statusChange.
     */
    static public boolean run = false;

    /**
     * Created and acquired once per service instance and released only in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    @SystemService
    WifiManager wifiManager;

    @SystemService
    PowerManager powerManager;

    private static final int ID_NOTIFICATION = 1;
    /**
     * True after an error has been retried. The next error clears it and stops the service.
     */
    boolean errorOne = false;
    /**
     * Set when a call stopped the player, so the idle state restarts only streaming that a call
     * interrupted.
     */
    private boolean callStop = false;

    protected ISoundPlayer soundPlayer;

    public SoundStreaming() {
        // ExoSound is the player unless the protected field is replaced.
        soundPlayer = new ExoSound();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        String event = intent.getStringExtra("event");

        // A command without an event does nothing.
        if (event == null) {
            return START_NOT_STICKY;
        }

        if (event.equals(STOP)) {
            stop();
            return START_NOT_STICKY;

        } else if (!event.equals(PLAY)) {
            stop();
            return START_NOT_STICKY;
        }

        // init must come before startStreaming, which builds the URL from server and uri. A PLAY
        // while already playing rereads the extras and starts a new stream, and playMp3 stops the
        // old one.
        statusChange(true);
        init(intent);
        lock();

        TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext()
                .getSystemService(TELEPHONY_SERVICE));

        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        startStreaming();
        addNotification();

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop also calls stopSelf. The locks are released only here.
        stop();
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (wifiLock != null) {
            wifiLock.release();
        }
    }

    private void init(Intent intent) {
        uri = intent.getStringExtra("uri");
        server = intent.getParcelableExtra("server");
        name = intent.getStringExtra("name");
    }

    private void lock() {
        // The null checks keep repeated PLAY commands from acquiring a second lock.
        if (wakeLock == null) {
            wakeLock =
                    powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "lockCPU");
            wakeLock.acquire();
        }

        if (wifiLock == null) {
            wifiLock =
                    wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "lockWIFI");
            wifiLock.acquire();
        }
    }

    private void addNotification() {

        try {
            // Below Android O the channel id is empty, since channels do not exist there.
            String NOTIFICATION_CHANNEL_ID = createNotificationChannel("my_service", "My Background Service");

            Intent notificationIntent = new Intent(getApplicationContext(), Main_.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(name)
                    .setSmallIcon(R.drawable.sound)
                    .setContentIntent(pendingIntent)
                    .build();

            // Assignment replaces any flags the builder set, leaving only the ongoing flag.
            notification.flags = Notification.FLAG_ONGOING_EVENT;

            startForeground(ID_NOTIFICATION, notification);
        } catch (Exception e) {
            // A failure here is only logged, and streaming goes on without a foreground
            // notification.
            e.printStackTrace();
        }
    }

    private String createNotificationChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            return channelId;
        } else {
            return "";
        }
    }

    // ================ play ====================================
    private void startStreaming() {
        soundPlayer.playMp3("http://" + server.getUrlPort() + uri + "?sample_rate=22050&bit_rate=64", server.getLogin() + ":" + server.getPassword(), () -> {

            // On a second error it clears the flag, broadcasts stopped, shows the error toast and
            // stops the service. On a first error it sets the flag, shows the retry toast and
            // starts over.
            if (errorOne) {
                errorOne = false;
                statusChange(false);
                Toast.makeText(getApplicationContext(), R.string.errorSoundReload, Toast.LENGTH_SHORT).show();
                stopSelf();
            } else {
                errorOne = true;
                Toast.makeText(getApplicationContext(), R.string.soundReload, Toast.LENGTH_SHORT).show();
                startStreaming();
            }
        });
    }

    private void statusChange(boolean play) {
        // The flag is set before the broadcast so that receivers read the new value.
        run = play;
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(Sound.CHANGE_SOUND));
    }

    protected void stop() {
        statusChange(false);
        // Order: broadcast stopped, stop the player, stop watching calls, then end the service.
        soundPlayer.stop();
        ((TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        stopSelf();
    }

    MyBinder binder = new MyBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Its getService gives this instance to in-process clients that bind.
     */
    class MyBinder extends Binder {
        SoundStreaming getService() {
            return SoundStreaming.this;
        }
    }

    public boolean isRun() {
        return run;
    }

    PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Ringing or off-hook stops only the player. run stays true and the service
                    // keeps running.
                    callStop = true;
                    soundPlayer.stop();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Restarts with the extras read by the last PLAY.
                    if (callStop) {
                        callStop = false;
                        startStreaming();
                    }
                    break;
            }

        }
    };
}
