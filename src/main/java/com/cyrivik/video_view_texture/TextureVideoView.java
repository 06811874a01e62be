/*
 * A Fragment that plays a video source with MediaPlayer onto a zoomable TextureView. init stores
 * the source and play builds a new player and prepares it asynchronously; onPrepared starts it.
 * The drawing Surface can arrive before or after play, so both sides call allAvailable and
 * whichever comes last attaches it. On a player error the fragment shows errorText, stops, and
 * schedules play again after 3 seconds; stop also cancels that pending retry. Each new frame is
 * reported to the LoadBlink listener, if one is set.
 */
package com.cyrivik.video_view_texture;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrivik.utils.dump.Var;

/*
 * Фрагмент вывода видео на базе TextureView
 * */

public class TextureVideoView extends Fragment implements TextureView.SurfaceTextureListener, IPlayer {

    private TextView textView;
    private MediaPlayer mediaPlayer;
    private VideoZoomView videoView;
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance: init on one fragment changes the source the next
     * play of any fragment uses.
     */
    public static String uriVideo = "";
    private String errorText = "";

    private LoadBlink loadBlink;

    /**
     * Для регистрации в Loop системы повторного
     * запуска видео в случае ошибки или обрыва потока.
     * */
    private Handler handler = new Handler();
    /**
     * Posted from the error listener; each failed retry posts it again, so retries repeat every 3
     * seconds until stop removes it.
     */
    private Runnable reload = new Runnable() {
        @Override
        public void run() {
            play();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_texture_layout, container, false);
        videoView = (VideoZoomView) view.findViewById(R.id.videoView);
        /*
        * Загрузка
        * */
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        textView = (TextView) view.findViewById(R.id.textView);

        // Stays hidden until play starts preparing and is hidden again in onPrepared.
        progressBar.setVisibility(View.GONE);
        progressBar.setMax(100);
        /*
        * Слушаем состояние окна
        * */
        videoView.setSurfaceTextureListener(this);

        return view;
    }

    public void setErrorText(String text){
        errorText = text;
    }

    public void init(String uri){
        uriVideo = uri;
    }

    @Override
    public void play() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
            /*
            * Обновление процента
            * */
                    textView.setText(percent + "%");
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Var.dump("onCompletion");
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    textView.setText("");
                    progressBar.setVisibility(View.GONE);
                    // Playback starts only here, after asynchronous preparation has finished.
                    mp.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
            /*
                * Если произошла ошибка окна, программа перезапускает
                * видео поток.
                * */
                    Toast.makeText(getActivity(), errorText, Toast.LENGTH_LONG).show();
                    stop();
                    handler.postDelayed(reload, 3000);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            // MediaPlayer needs the data source, surface and stream type set before prepareAsync;
            // the progress bar shows while preparation runs.
            mediaPlayer.setDataSource(uriVideo);
            allAvailable();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            // As on a player error, the message is shown and the new player released; no retry is
            // queued, since the same source would fail the same way.
            Toast.makeText(getActivity(), errorText, Toast.LENGTH_LONG).show();
            stop();
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(reload);
        if (mediaPlayer != null) {
            // Separate try blocks let release still run if stop throws. mediaPlayer is then cleared, so a
            // surface that arrives before the next play is not attached to the released player.
            try {
                mediaPlayer.stop();
            } catch (Throwable t) {
            }
            try {
                mediaPlayer.release();
            } catch (Throwable t) {
            }
            mediaPlayer = null;
        }
    }

    /**
     * Set while the TextureView's SurfaceTexture exists and null after it is destroyed;
     * allAvailable reads it.
     */
    Surface surface;

    @Override
    public void setLoadLink(LoadBlink loadBlink) {
        this.loadBlink = loadBlink;
    }

    @Override
    public void reset() {
        loadBlink = null;
    }

    @Override
    public void setWH(int mediaWidth, int mediaHeight,
                      boolean keepAspectRatio,
                      int aspectX, int aspectY) {
        // The media size becomes the video rectangle; keepAspectRatio picks LargerSide, otherwise
        // FullScreen stretching.
        videoView.setWHStandard(mediaWidth, mediaHeight);
        videoView.setScaleType(keepAspectRatio);
    }

    @Override
    public Bitmap getFrame() {
        // TextureView returns the frame it currently shows, or null when its surface is not yet
        // available.
        return videoView.getBitmap();
    }

    private void allAvailable() {
        // Does nothing until both the player and the surface exist.
        if (mediaPlayer != null) {
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        allAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The Surface made from it is released and forgotten; returning true lets TextureView
        // release the SurfaceTexture itself.
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // Called for every frame drawn into the texture, so the listener runs once per frame.
        if(loadBlink==null){
            return;
        }
        loadBlink.onBlinkListener();

    }
}
