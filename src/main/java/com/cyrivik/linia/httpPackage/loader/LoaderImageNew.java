/*
 * Loads one snapshot per camera over HTTP and hands each decoded image back to its CameraModel.
 * load records how many images are pending and starts one loadImage per camera, each on a
 * background thread. Each loadImage works out the requested size, builds the resolution and
 * quality query, fetches and decodes the picture, then calls endLoad. endLoad runs on the UI
 * thread, stores the image or marks the error, and decrements the pending count; when it reaches
 * zero, loaderReal is told the batch is finished, so setLoaderReal must be called first.
 */
package com.cyrivik.linia.httpPackage.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrivik.linia.dump.Var;
import com.cyrivik.linia.httpPackage.Http;
import com.cyrivik.linia.multiView.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.IViewContext;
import com.cyrivik.linia.one.OneCameraView;
import com.cyrivik.linia.playerPack.LoaderRealTimeView;
import com.cyrivik.linia.utils.ImageWork;
import com.cyrivik.linia.utils.WH;

import java.io.InputStream;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

@EBean
public class LoaderImageNew {
    @RootContext
    Context context;
    IViewContext main;
    /**
     * Volatile because load writes these on the caller's thread and the loading threads read them.
     */
    private volatile boolean aspect;
    private volatile int quality;
    @Bean
    GlobalModel gm;
    int widthAspectRatio;
    int heightAspectRatio;
    /**
     * Pending images in the current batch; a value above zero means a batch is still running.
     */
    private int countLoadNow;
    private LoaderRealTimeView loaderReal; //Вариант отрисовки = режим реального времени

    @AfterInject
    void initAfterInject() {
        this.main = (IViewContext) context;
    }

    /**
     * Загрузка фото с сервера
     */

    public void load(List<CameraModel> allModel) {
        // A new batch is ignored while the previous one is still pending, so at most one batch
        // runs at a time.
        if (!isLoad()) {
            countLoadNow = allModel.size(); //Количество загружаемых изображений

            quality = gm.getModelSettingApp().quality;
            aspect = gm.getModelSettingApp().aspectRatio;
            for (CameraModel model : allModel) {
                loadImage(model);
            }
        }
    }

    /**
     * загрузчик изображения отдельной камеры
     *
     * @param modelCamera
     */
    @Background
    protected void loadImage(CameraModel modelCamera) {
        if (countLoadNow >= 0) {
            int w, h;
            // The aspect size fields are shared by the cameras' threads, so each one fills and
            // reads them under the lock.
            synchronized (this) {
                // getAspectRation writes the two shared size fields, so the write and the reads
                // below must happen together under the lock.
                if (aspect) {
                    getAspectRation(modelCamera);
                }

                w = aspect ? widthAspectRatio : modelCamera.width; //Ширина в размере отобр
                h = aspect ? heightAspectRatio : modelCamera.height;
            }
            // A single-camera view always uses the camera's own aspect size and overrides the
            // value chosen above.
            if (main instanceof OneCameraView) {
                w = modelCamera.widthAspectRatio;
                h = modelCamera.heightAspectRatio;
            }

            //Если есть ограничение, то поменять на ограничение
            int loadW = w;
            int loadH = h;
            // Limits apply only when widthMax is above 1. Example: w 1280, h 720 and max 640x480
            // give a request of 640x480; both sides are replaced even if just one is too large.
            if (modelCamera.widthMax > 1 && (w > modelCamera.widthMax || h > modelCamera.heightMax)) {
                loadW = modelCamera.widthMax;
                loadH = modelCamera.heightMax;
            }

            Var.dump(loadW, loadH);
            // Two pixels are taken off each side: 640x480 becomes "?resolution=638x478".
            String addParam = "?resolution=" + String.valueOf(loadW - 2) + "x" + String.valueOf(loadH - 2);

            // The quality setting is used as an index: 0, 1 and 2 request 30, 50 and 80.
            String[] qualities = {"30", "50", "80"};
            addParam += "&quality=" + qualities[quality];

            DataClass data = new DataClass();
            data.modelCamera = modelCamera;

            //Если изображение меньше 10 или его нет, то не грузим
            if (w < 10 || h < 10) {
                endLoad(data);
                return;
            }


            try {
                HttpGet httpRequest = new HttpGet(Http.getUri(modelCamera.imageUri
                        + addParam, modelCamera.server)); //Загрузка с запросом

                //Устанавливаем базовью аутентификацию
                Http.setBassic(httpRequest, modelCamera.server);
                DefaultHttpClient httpclient = new DefaultHttpClient(Http.timeOut());

                HttpResponse response = httpclient.execute(httpRequest);

                // Buffers the whole body first, so it can still be read after the connection
                // manager is shut down on the next line.
                BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(response.getEntity());
                httpclient.getConnectionManager().shutdown();
                InputStream input = bufferedEntity.getContent();

                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (OutOfMemoryError e) {
                    data.errorMemory = true;
                }
                data.bitmap = bitmap;
            } catch (Exception e) {
                // Network or parse errors leave the bitmap null; endLoad still runs below and
                // counts the camera as failed.
                e.printStackTrace();
            }
            endLoad(data);
        }
    }

    private void getAspectRation(CameraModel cameraModel) {
        // The result of ImageWork.inscribe is used only on sides whose maximum is above 1;
        // otherwise the camera's own width or height stays.
        WH wh = ImageWork.inscribe(cameraModel.width, cameraModel.height, cameraModel.widthMax * cameraModel.aspectX,
                cameraModel.heightMax * cameraModel.aspectY);
        widthAspectRatio = cameraModel.widthMax > 1 ? wh.w : cameraModel.width;
        heightAspectRatio = cameraModel.heightMax > 1 ? wh.h : cameraModel.height;
    }

    /**
     * Callback окончание загрузки
     */
    @UiThread
    protected void endLoad(DataClass data) {
        // Runs on the UI thread, so view updates and the count change happen in order on one
        // thread.
        if (data.errorMemory) {
            main.errorMemory();
        }
        if (data.bitmap != null) {
            // In archive mode a loaded image is not applied, but it still counts as a success and
            // is not marked as an error.
            if (!gm.archiveMode) {
                data.modelCamera.setImage(data.bitmap);
            }
        } else {
            data.modelCamera.setErrorLoad(true); //Отметили, что загрузка не прошла
        }

        // Every loadImage that passes its first check ends here exactly once, which is what lets
        // the count reach zero.
        countLoadNow--;
        //Если все завершено
        if (!isLoad()) {
            loaderReal.loadImageEnd();
        }
    }

    public boolean isLoad() {
        return countLoadNow > 0;
    }

    //Установить объект обрисовки
    public void setLoaderReal(LoaderRealTimeView loaderReal) {
        this.loaderReal = loaderReal;
    }
}
