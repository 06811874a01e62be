/*
 * One grid cell that shows a camera snapshot, as an Item that builds and refreshes its own view.
 * getView inflates or reuses a view, sizes the image once from the shared static w and h, then
 * calls updateView. updateView picks the cached current image, the archive image or a warning
 * drawable, using settings from GlobalModel. getCameraModel also writes the cell size onto the
 * camera, and updateView's aspect scaling depends on that size.
 */
package com.cyrivik.linia.multiView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.Item;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.utils.ImageWork;
import com.cyrivik.utils.WH;

public class CellCamera implements Item {
    private CameraModel cameraModel;
    private TextView text;
    private ImageView imageView;
    private ImageView point;
    private ImageView lock;
    private GlobalModel gm;
    /**
     * Cell size shared by every cell; it must be set before views are built.
     */
    public static int w, h;

    public CellCamera(Context context) {
        gm = GlobalModel_.getInstance_(context);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public View getView(View convertView, ViewGroup viewGroup, LayoutInflater inflater) {
        // Name visibility and image size are set only on a freshly inflated view; a recycled view
        // keeps its earlier values.
        boolean firstRefresh = false;
        if (convertView == null) {
            firstRefresh = true;
            convertView = inflater.inflate(R.layout.slot_view, viewGroup, false);
        }
        text = (TextView) convertView.findViewById(R.id.textView);
        imageView = (ImageView) convertView.findViewById(R.id.imageView);
        point = (ImageView) convertView.findViewById(R.id.imageView2);
        lock = (ImageView) convertView.findViewById(R.id.lock);
        // The overlays are reset on every bind, so a recycled view does not carry a lock or
        // blinking point from another camera.
        lock.setVisibility(View.GONE);
        point.setVisibility(View.INVISIBLE);
        point.clearAnimation();
        if (firstRefresh) {
            View view = convertView.findViewById(R.id.view);
            text.setVisibility(gm.getModelSettingApp().showNameCamera ? View.VISIBLE : View.GONE);
            view.setVisibility(gm.getModelSettingApp().showNameCamera ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = h;
            // Two pixels narrower than the cell, matching the w - 2 that getCameraModel writes to
            // the camera.
            params.width = w - 2;
            imageView.setLayoutParams(params);
        }
        if (cameraModel != null) text.setText(cameraModel.name);
        updateView();
        return convertView;
    }

    public void updateView() {
        if (cameraModel == null) return;
        try {
            Bitmap src = cameraModel.getImage();
            if (src == null) {
                // With no current image in archive mode, shows the lock and the archive snapshot,
                // or a centred warning if there is none, and returns before the final
                // setImageBitmap.
                if (gm.modelArchive.isArchiveMode()) {
                    lock.setVisibility(View.VISIBLE);
                    if (cameraModel.getImageArchive() != null) {
                        imageView.setImageBitmap(cameraModel.getImageArchive());
                        imageView.setScaleType(gm.getModelSettingApp().aspectRatio
                                ? ImageView.ScaleType.FIT_CENTER
                                : ImageView.ScaleType.FIT_XY);
                    } else {
                        imageView.setImageBitmap(BitmapFactory.decodeResource(
                                gm.getContext().getResources(), R.drawable.warning));
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    return;
                } else {
                    src = BitmapFactory.decodeResource(
                            gm.getContext().getResources(), R.drawable.warning);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                }
            } else {
                // isErrorLoad clears the flag as it reads it, but short-circuit evaluation calls
                // it only when pointBlink is on; the setErrorLoad(false) below clears it in either
                // case.
                if (gm.getModelSettingApp().pointBlink && !cameraModel.isErrorLoad()) {
                    point.setVisibility(View.VISIBLE);
                    // The point fades to alpha 0 over 2000 ms, starting from 1 when mainViewMode
                    // is 0 and from 0 otherwise.
                    ImageWork.alpha(gm.getModelSettingApp().mainViewMode == 0 ? 1 : 0, 0, point, 2000);
                }
                cameraModel.setErrorLoad(false);
                imageView.setScaleType(gm.getModelSettingApp().aspectRatio
                        ? ImageView.ScaleType.FIT_CENTER
                        : ImageView.ScaleType.FIT_XY);
                // Rescales only when aspect correction is on, the pixel ratio is not 1:1 and the
                // cell width is known. The source size is multiplied by the pixel ratio, so
                // widthMax 720 with aspectX 2 gives 1440, and inscribe fits it into the current
                // cell size.
                if (gm.getModelSettingApp().aspectRatio &&
                        (cameraModel.aspectX > 1 || cameraModel.aspectY > 1) &&
                        cameraModel.widthCurrent > 1) {
                    WH wh = ImageWork.inscribe(cameraModel.widthCurrent, cameraModel.heightCurrent,
                            cameraModel.widthMax * cameraModel.aspectX,
                            cameraModel.heightMax * cameraModel.aspectY);
                    src = Bitmap.createScaledBitmap(src, (int) wh.w, (int) wh.h, false);
                }
            }
            imageView.setImageBitmap(src);
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the cell size minus 2 into the camera each time the model is fetched, so callers such
     * as savePositionCameras update it as well.
     */
    public CameraModel getCameraModel() {
        if (cameraModel != null) {
            cameraModel.heightCurrent = h - 2;
            cameraModel.widthCurrent = w - 2;
        }
        return cameraModel;
    }

    public void setCameraModel(CameraModel cameraModel) {
        this.cameraModel = cameraModel;
    }
}
