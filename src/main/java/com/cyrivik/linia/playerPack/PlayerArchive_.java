/*
 * Subclass that fills gm and sendObject for a Context and puts two methods on their threads.
 * imageDecode runs the parent's decode through BackgroundExecutor, and endDecode posts the
 * parent's endDecode to the UI thread with no delay. getInstance_ returns a new instance on each
 * call, and rebind fetches the dependencies again without touching the playback state.
 */
package com.cyrivik.linia.playerPack;

import android.content.Context;

import com.cyrivik.linia.archive.SendObject_;
import com.cyrivik.linia.multiView.FrameModel;
import com.cyrivik.linia.multiView.GlobalModel_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class PlayerArchive_ extends PlayerArchive {
    private Context context_;

    private PlayerArchive_(Context context) {
        context_ = context;
        init_();
    }

    public static PlayerArchive_ getInstance_(Context context) {
        return new PlayerArchive_(context);
    }

    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        sendObject = SendObject_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void endDecode() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PlayerArchive_.super.endDecode();
            }
        }, 0L);
    }

    @Override
    void imageDecode(final FrameModel frameModel) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PlayerArchive_.super.imageDecode(frameModel);
                } catch (Throwable e) {
                    // The parent catches only OutOfMemoryError; any other Throwable reaches the
                    // default handler without endDecode being called.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
