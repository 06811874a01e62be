/*
 * Plays an HTTP audio stream in a foreground service by downloading it into a cache file and
 * feeding growing copies of that file to a MediaPlayer. onStartCommand reads an "event" extra:
 * PLAY takes wake and Wi-Fi locks, listens for call state, posts an ongoing notification and
 * starts the download thread unless one runs; any other value stops the service. After each chunk
 * testMediaBuffer starts the first player or swaps in one built from a fresh copy at the same
 * position. The flags startLoad, isInterrupted, errorSay, iStop and flError tie the download
 * thread to error retries, call pauses and soundLoadStoped.
 */
package com.cyrivik.linia.sound;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.httpPackage.Http;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.Main_;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@EService
public class StreamingMediaPlayer extends Service {
    public static final String PLAY = "play";
    public static final String STOP = "stop";
    public static final String STOP_LOAD = "stopLoad";
    /**
     * Static flag set true on every start command, STOP included, and false in onDestroy;
     * gm.soundListener.changeIcon() is called after each change.
     */
    public static boolean run = false;
    /**
     * Static, so the retry-once state outlives a single service instance: true after one failure
     * led to a retry, cleared when a player starts or when a second failure stops the service.
     */
    private static boolean flError = false;

    private TelephonyManager manager;

    @Bean
    GlobalModel gm;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private String uri;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        run = true;
        gm.soundListener.changeIcon();
        String event = intent.getStringExtra("event");
        uri = intent.getStringExtra("uri");
        server = intent.getParcelableExtra("server");

        String name = intent.getStringExtra("name");

        if(event.equals(STOP)){
            stop();
        }else if(event.equals(PLAY)){
            // Locks are created only once per service instance, so repeated PLAY commands reuse
            // them; onDestroy releases them.
            if(wakeLock == null) {
                wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "lockCPU");
                wakeLock.acquire();
            }
            if(wifiLock == null){
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,"lockWIFI");
                wifiLock.acquire();
            }

            // Прослушивание состояния телефона.
            manager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(phoneListener,
                    PhoneStateListener.LISTEN_CALL_STATE);


            final int NOTIFY_ID = 1;

            Intent notificationIntent = new Intent(getApplicationContext(), Main_.class);

            // CLEAR_TOP with SINGLE_TOP brings an existing Main_ to the front instead of stacking
            // a new one when the notification is tapped.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification noti = new NotificationCompat.Builder(getApplicationContext())
                    // обязательные настройки
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(name)
                    .setSmallIcon(R.drawable.sound)
                    .setContentIntent(pIntent).build();
            noti.flags = Notification.FLAG_ONGOING_EVENT;
            startForeground(NOTIFY_ID, noti);

            // A PLAY that arrives while a download runs leaves it running.
            if(!startLoad) {
                startStreaming();
            }

        }else{
            stop();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // interrupt() comes first so the download loop sees isInterrupted after its next read and
        // ends, releasing the player.
        interrupt();
        run = false;
        gm.soundListener.changeIcon();
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (wifiLock != null) {
            wifiLock.release();
        }
        if (manager != null) {
            manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void stop() {
        // stopSelf leads to onDestroy, which ends the download and releases the locks.
        stopSelf();
    }

    private Server server;


    /** The minimum size of the buffer in kb to accumulate before feeding the
        MediaPlayer. */
    private static long INTIAL_KB_BUFFER;

    // Track the total kilobytes read for the incremental download.
    private int totalKbRead = 0;

    // Temp file the audio data is written to.
    private File downloadingMediaFile;

    // Set when the download should stop.
    private boolean isInterrupted;

    // Streaming media player data.
    private MediaPlayer mediaPlayer;
    private MediaPlayer mediaPlayerN;

    public void startStreaming() {
        // audioBuffer indexes the five-entry pattern, so it must be 0 to 4.
        int audioBuffer = gm.getModelSettingApp().audioBuffer;
        int[] pattern = new int[]{3, 4, 5, 7, 10};
        // E.g. audioBuffer 2 gives 5*64/8 = 40, so the first player starts once at least 40 KB are
        // downloaded; 0 gives 24 and 4 gives 80.
        INTIAL_KB_BUFFER = pattern[audioBuffer]*64/8;
        // Set before the thread starts so a PLAY arriving meanwhile does not start a second
        // download.
        startLoad = true;
        Runnable r = new Runnable() {
            public void run() {
                try {
                    downloadAudioIncrement();
                } catch (IOException e) {
                    // startLoad is cleared before error(), so error() goes straight to
                    // soundLoadStoped, which stops the service unless errorSay was already set or
                    // a call paused playback.
                    isInterrupted = false;
                    startLoad = false;
                    error();
                }
            }
        };
        new Thread(r).start();
    }
    private static final int ID_NOTIFICATION = 1;

    @SystemService
    PowerManager powerManager;
    @SystemService
    WifiManager wifiManager;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    /**
     * Download the url stream to a temporary location and then call the
     * setDataSource for that local file
     */
    private void downloadAudioIncrement() throws IOException {
        String urlString = uri;

        String adds = "?sample_rate=22050&bit_rate=64";


        HttpGet get = new HttpGet(Http.getUri(urlString+adds, server));
        Http.setBassic(get, server);
        DefaultHttpClient hc = new DefaultHttpClient(Http.timeOutMini());

        HttpResponse response = hc.execute(get);
        InputStream stream = response.getEntity().getContent();

        // One fixed download file in the cache dir is reused across restarts; each run starts it
        // again from zero bytes.
        downloadingMediaFile = new File(getCacheDir(),"downloadingMedia.dat");

        // Just in case a prior deletion failed because our code crashed or something.
        if(downloadingMediaFile.exists())
            downloadingMediaFile.delete();


        FileOutputStream out = new FileOutputStream(downloadingMediaFile);
        byte buf[] = new byte[16384];
        int totalBytesRead = 0;
        startLoad = true;
        try {
            do {
                int numread = stream.read(buf);
                if (numread <= 0)
                    break;
                out.write(buf, 0, numread);
                totalBytesRead += numread;
                // Counted in thousands of bytes with integer division, e.g. 40,999 bytes give 40.
                totalKbRead = totalBytesRead/1000;
                // Over 512 means at least 513,000 bytes; the player is released and a new download
                // thread starts over with a fresh file, while this thread returns without calling
                // soundLoadStoped, so startLoad stays true.
                if(totalKbRead>512){
                    // файл слишком вырос, перезапускаем загрузку и плеер
                    releace(mediaPlayer);

                    mediaPlayer = null;
                    startStreaming();
                    return;
                }
                // The check only runs after a read returns, so a blocked read delays the end of
                // the loop.
                if (validateNotInterrupted() == false) { // Interrupted
                    break;
                }
                testMediaBuffer();
            } while (true);
        } finally {
            // Closed on every way out, the restart and errors too.
            out.close();
            hc.getConnectionManager().shutdown();
        }

        // Normal end, by end of stream or interrupt: flags are cleared before soundLoadStoped,
        // which then sees no download and retries, stops, or waits for a call to end.
        isInterrupted = false;
        startLoad = false;
        stream.close();
        soundLoadStoped();
    }

    /**
     * True from startStreaming until the download thread ends; while true, soundLoadStoped does
     * nothing and error() leaves the decision to the end of the download.
     */
    private boolean startLoad = false;

    /**
     * Does nothing during a download. On error the first failure retries and a second one in a row
     * stops the service; otherwise it just stops, unless a call paused it (iStop).
     */
    @UiThread
    void soundLoadStoped() {
        if (!startLoad) {
            if(errorSay) {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        errorSay = false;
                        // Two failures only count as in a row if no player started between them,
                        // since startMediaPlayer clears flError.
                        if(flError){
                            flError = false;
                            // Сигнал не возможно взять.
                            Toast.makeText(getApplicationContext(), R.string.errorSoundReload, Toast.LENGTH_SHORT).show();
                            if (manager != null) {
                                manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                            }
                            stop();
                        }else{
                            // произошла ошибка попробуем перезагрузить плеер.
                            flError = true;
                            Toast.makeText(getApplicationContext(), R.string.soundReload, Toast.LENGTH_SHORT).show();
                            startStreaming();
                        }
                    }};
                // handler was created with the service on the main thread, so the decision runs on
                // a later turn of the main loop.
                handler.post(myRunnable);
            }else if(!iStop){
                stop();
            }
        }
    }

    private final Handler handler = new Handler();
    private Handler mHandler = new Handler();
    /**
     * Releases the player when interrupted so playback stops together with the download.
     */
    private boolean validateNotInterrupted() {
        if (isInterrupted) {
            if (mediaPlayer != null) {
                releace(mediaPlayer);
                mediaPlayer = null;
            }
            return false;
        } else {
            return true;
        }
    }

    private void releace(MediaPlayer mediaPlayer){
        if(mediaPlayer != null){
            if(isPlay()){
                pause();
            }
            mediaPlayer.release();
        }
    }
    /**
     * Suffix for the numbered playingMedia copies; after each copy, counter - 1 names the file the
     * current player reads.
     */
    private int counter = 0;

    // Update the buffer if this is a larger increment.
    private void testMediaBuffer() {
        if(!isInterrupted){
            if(startLoad){
                if (mediaPlayer == null) {
                    // Only create the MediaPlayer once we have the minimum buffered data
                    if (totalKbRead >= INTIAL_KB_BUFFER) {
                        startMediaPlayer();
                    }
                } else {
                    // Swaps in a fresh copy when 1000 ms or less remain in the buffered file or
                    // the player is not playing, e.g. duration 12000 and position 11200 leave 800
                    // and swap, while position 5000 during playback returns.
                    if(!(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000)) {
                        if(mediaPlayer.isPlaying()) return;
                    }
                    transferBufferToMediaPlayer();
                }
            }
        }
    }

    /**
     * The first copy becomes e.g. playingMedia0.dat while the download keeps appending to its own
     * file; on IOException mediaPlayer stays null, so the next chunk tries again under the next
     * counter.
     */
    private void startMediaPlayer() {
        try {
            File bufferedFile = new File(getCacheDir(),"playingMedia"+(counter++)+".dat");
            moveFile(downloadingMediaFile,bufferedFile);
            mediaPlayer = createMediaPlayer(bufferedFile);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.start();
            flError = false;
        } catch (IOException e) {

        }
    }

    private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {
        MediaPlayer mPlayer = new MediaPlayer();
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The listener removes itself so each player reports at most one error.
                mp.setOnErrorListener(null);
                Log.e(getClass().getName(), "Error in MediaPlayer: (" + what +
                        ") with extra (" + extra + ")");
                error();
                return false;
            }
        });
        FileInputStream fis = new FileInputStream(mediaFile);
        // setDataSource keeps its own descriptor, so the stream can be closed right away;
        // prepare() then runs synchronously on the calling thread.
        mPlayer.setDataSource(fis.getFD());
        fis.close();
        mPlayer.prepare();


        return mPlayer;
    }




    /**
     * Set by the ringing branch of phoneListener; while true, soundLoadStoped does not stop the
     * service when a download ends without error.
     */
    private boolean iStop = false;
    private boolean isPlay(){
        boolean result = false;
        try {
            result = mediaPlayer.isPlaying();
        }catch (Exception e){
            // mediaPlayer таким способом может быть или в неверном состояние или
            // может быть равен не инициализоравно если он = nill.
        }
        return result;
    }

    /**
     * Set by error() during a download and consumed by soundLoadStoped once the download ends.
     */
    private boolean errorSay = false;
    private void error(){
        // Outside a download the retry or stop decision is made at once; during one, the error is
        // recorded and the download is interrupted so its end makes the decision.
        if(!startLoad){
            soundLoadStoped();
        }
        else {
            errorSay = true;
            interrupt();
        }
    }

    /**
     * Rebuilds the player from a fresh copy of everything downloaded so far and resumes at the
     * saved position, e.g. with counter 3 it reads playingMedia3.dat, deletes playingMedia2.dat
     * and leaves counter at 4.
     */
    private void transferBufferToMediaPlayer() {
        try {
            isPlay();

            int curPosition = mediaPlayer.getCurrentPosition();

            File oldBufferedFile = new File(getCacheDir(),"playingMedia"+(counter - 1)+".dat");

            File bufferedFile = new File(getCacheDir(),"playingMedia"+(counter++)+".dat");
            bufferedFile.deleteOnExit();
            moveFile(downloadingMediaFile,bufferedFile);
            releace(mediaPlayer);
            // If creating the new player fails after this, mediaPlayer stays null and the next
            // chunk goes through startMediaPlayer, which plays from the start of the copied file.
            mediaPlayer = null;

            mediaPlayer = createMediaPlayer(bufferedFile);
            mediaPlayer.seekTo(curPosition);
            mediaPlayer.start();
            oldBufferedFile.delete();
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error updating to newly loaded content.", e);
        }
    }

    private void pause(){
        try{
        mediaPlayer.pause();
        }catch (Exception e){
            // Медиа плеер может быть в неверном состоянии.
        }
    }
    public void interrupt() {
        // soundLoadStoped runs before isInterrupted is set; with a download running that call does
        // nothing, and the loop sees the flag after its next read.
        soundLoadStoped();
        isInterrupted = true;
    }

    /**
     * Copies rather than moves: the source stays and keeps growing, and the target is overwritten;
     * a missing source or a copy failure throws IOException, while close failures are only logged.
     */
    private void moveFile(File oldLocation, File newLocation) throws IOException {

        if ( oldLocation.exists( )) {
            BufferedInputStream  reader = new BufferedInputStream( new FileInputStream(oldLocation) );
            BufferedOutputStream  writer = new BufferedOutputStream( new FileOutputStream(newLocation, false));
            try {
                byte[]  buff = new byte[8192];
                int numChars;
                while ( (numChars = reader.read(  buff, 0, buff.length ) ) != -1) {
                    writer.write( buff, 0, numChars );
                }
            } catch( IOException ex ) {
                throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
            } finally {
                try {
                    if ( writer != null )
                        writer.close();
                    if ( reader != null )
                        reader.close();
                } catch( IOException ex ){
                    Log.e(getClass().getName(),"Error closing files when transferring " + oldLocation.getPath() + " to " + newLocation.getPath() );
                }
            }
        } else {
            throw new IOException("Old location does not exist when transferring " + oldLocation.getPath() + " to " + newLocation.getPath() );
        }
    }
    PhoneStateListener phoneListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Ringing interrupts a running download and marks iStop.
            // Idle (the call has ended) restarts streaming when iStop is set; other states are ignored.
            switch(state){
                case TelephonyManager.CALL_STATE_RINGING:
                    // A second ring while already interrupted changes nothing.
                    if(!isInterrupted)
                    {
                        interrupt();
                        iStop = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if(iStop)
                        startStreaming();
                    iStop = false;
                    break;
            }
        }

    };
}
