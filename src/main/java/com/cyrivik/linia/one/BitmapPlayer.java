/*
 * BitmapPlayer is an IPlayer fragment that shows the still images LoaderController loads for one
 * CameraModel. init gives the controller a one-item model list and an Update callback, and it adds
 * a layout listener to the fragment's view. When the view size changes, the listener works out the
 * current and aspect-fitted sizes, stores them in both model and baseModel, resets the viewer's
 * zoom and clears the image. After each loaded block, Update draws the live image, or the archive
 * image with the lock icon, then rescales the model's sizes from baseModel by the viewer's zoom.
 * play and stop start and stop the controller, and onPause stops it.
 */
package com.cyrivik.linia.one;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.FragmentListerEvent;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.playerPack.IOnUpdateView;
import com.cyrivik.linia.playerPack.LoaderController;
import com.cyrivik.utils.ImageWork;
import com.cyrivik.utils.WH;
import com.cyrivik.video_view_texture.IPlayer;
import com.cyrivik.video_view_texture.LoadBlink;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.bitmap_player)
public class BitmapPlayer
        extends FragmentListerEvent implements IPlayer{
    /**
     * These hold the last viewer size seen, so the layout listener can skip passes where the size
     * did not change.
     */
    private int w, h;

    private boolean keepAspectRatio;
    private boolean reset = false;

    @ViewById
    public ImageViewer imageViewer;
    private LoadBlink blink;
    @ViewById ImageView lock;

    @Bean
    LoaderController loaderController;
    private CameraModel model;
    /**
     * базовая модель для обновления
     */
    private CameraModel baseModel;

    /**
     * Call this only after the view exists: getView() is null before onCreateView, and the
     * NullPointerException that follows is caught and printed, leaving no resize listener.
     */
    public void init(CameraModel model) {
        List<CameraModel> list = new ArrayList<CameraModel>();
        list.add(model);
        loaderController.setModelForLoadImage(list);
        loaderController.setOnUpdateView(new Update());
        this.model = model;

        try {
            getView().addOnLayoutChangeListener(changeSizeEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnLayoutChangeListener changeSizeEvent = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // An all-zero rectangle means there is no real layout yet, so nothing is computed.
            if (left == 0 && top ==0 && right ==0 && bottom == 0) return;
            if (w == imageViewer.getWidth() && h == imageViewer.getHeight()) return;

            w = imageViewer.getWidth();
            h = imageViewer.getHeight();

            // baseModel is rebuilt on each resize and keeps the unzoomed sizes that Update scales
            // from.
            baseModel = new CameraModel();

            WH scaleWH = ImageWork.inscribe(w, h, model.widthMax * model.aspectX, model.heightMax * model.aspectY);

            baseModel.widthCurrent = model.widthCurrent = w;
            baseModel.heightCurrent = model.heightCurrent = h;
            // When widthMax or heightMax is 1 or less, the raw view dimension is used instead of
            // the inscribed one.
            baseModel.widthAspectRatio = model.widthAspectRatio = model.widthMax > 1 ? (int) scaleWH.w : w;
            baseModel.heightAspectRatio = model.heightAspectRatio = model.heightMax > 1 ? (int) scaleWH.h : h;

            // The flag set by setWH decides whether the viewer's standard size is the
            // aspect-fitted box or the whole view.
            imageViewer.setWHStandard(keepAspectRatio ? model.widthAspectRatio : model.widthCurrent,
                            keepAspectRatio ? model.heightAspectRatio : model.heightCurrent);
            // The zoom is reset and the image cleared, so the next update draws at the new base
            // size.
            imageViewer.setScaleFactor(1.f);
            imageViewer.loadImage(null);
        }
    };

    @Override
    public void setWH(int w, int h, boolean keepAspectRatio, int widthAR, int heightAR) {
        this.keepAspectRatio = keepAspectRatio;
    }

    @Override
    public Bitmap getFrame() {
        return model.getImage();
    }

    @Override
    public void play() {
        loaderController.startLoad();
    }

    @Override
    public void stop() {
        loaderController.stopLoad();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The controller receives this fragment's lifecycle events. Each pause removes its
        // receivers, so they are added on each start.
        addObjectListenerLifeCycle(loaderController);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Loading stops on pause and does not restart in onStart; play has to be called again.
        stop();
    }

    /**
     * Присоединяет к объекту что бы отслеживать процент закачки
     * @param link указатель объекта
     */
    @Override
    public void setLoadLink(LoadBlink link) {
        blink = link;
    }

    @Override
    public void reset() {
        // After a reset, new images no longer notify any blink listener.
        blink = null;
    }

    public void setLink(LoadBlink link) {
        blink = link;
    }
    //<editor-fold desc="Обновить вью после загрузки очередного блока">
    private class Update implements IOnUpdateView {
        @Override
        public void update() {
            // The image is read before the error check, but on error the viewer is cleared and
            // nothing else is updated.
            Bitmap bitmap = model.getImage();
            if (model.isErrorLoad()) {
                imageViewer.loadImage(null);
                return;
            }

            boolean clearing = false;

            // With no live image for an archive model, the lock icon is shown and the archive
            // image is used; in this branch clearing stays false, so blink is not notified.
            if (bitmap == null && model.isArchive) {
                lock.setVisibility(View.VISIBLE);
                bitmap = model.getImageArchive();
            }else {
                lock.setVisibility(View.GONE);
                clearing = true;
            }
            // When there is no image yet, the viewer keeps its current content.
            if (bitmap == null) return;


            if (blink != null && clearing) blink.onBlinkListener();

            imageViewer.loadImage(bitmap);
            // Before the first layout pass, baseModel is null and the model's own sizes serve as
            // the base.
            CameraModel mod = baseModel != null ? baseModel : model;
            model.widthCurrent = (int) (mod.widthCurrent * imageViewer.getScaleFactor());
            model.heightCurrent = (int) (mod.heightCurrent * imageViewer.getScaleFactor());

            model.widthAspectRatio = (int) (mod.widthAspectRatio * imageViewer.getScaleFactor());
            model.heightAspectRatio = (int) (mod.heightAspectRatio * imageViewer.getScaleFactor());

            // The clamp applies only when widthMax is above 1. Example: a base aspect width of 800
            // at zoom 1.5 gives 1200; with widthMax 1000, both aspect sizes are reset to widthMax
            // and heightMax together.
            if (model.widthMax > 1) {
                if (model.widthAspectRatio > model.widthMax || model.heightAspectRatio > model.heightMax) {
                    model.widthAspectRatio = model.widthMax;
                    model.heightAspectRatio = model.heightMax;
                }
            }

        }
    }
    //</editor-fold>

}
