/*
 * Tracks where a content rectangle sits on the screen and how large it is, for zoom and pan. The
 * scale type first fits the original size into the screen to give a base rectangle. The zoom
 * factor multiplies that base, and moves shift its position. The align methods center the result
 * or clamp it to the screen edges. Each public change calls dispatch on the single inherited
 * listener.
 */
package com.cyrivik.utils;

import com.cyrivik.utils.scaleType.FullScreen;
import com.cyrivik.utils.scaleType.IScale;

public class ScreenGeom extends ListenerChange {
    private float scaleFactor = 1;
    private IScale scaleType = new FullScreen();

    private float zoomMax = 7;
    private float zoomMin = 1;

    /**
     * Base rectangle after fitting by the scale type; zooming multiplies its size.
     */
    private Rectangle viewStart = new Rectangle(0, 0, 0, 0);
    /**
     * Set only by setView, and passed to the scale type on every refit.
     */
    private WH orig;

    private WH screen = new WH();
    /**
     * The rectangle after zoom and pan; getTransformRect returns this same object, so callers see
     * later changes.
     */
    private Rectangle viewTransform = new Rectangle();

    /**
     * Keeps the size given to setView, so that setScaleType can restore it before refitting.
     */
    private WH startWH = new WH();

    public ScreenGeom() {
    }

    public ScreenGeom(WH screen, Rectangle view) {
        this.screen = screen;
        setView(view);
    }

    public void setScreen(WH screen) {
        this.screen = screen;
        transformStartView();
        dispatch();
    }

    public void setView(Rectangle view) {
        viewStart = view;

        orig = view.getWH();
        startWH.w = view.w;
        startWH.h = view.h;

        transformStartView();

        dispatch();
    }

    /**
     * Clamps to the zoom range; with the defaults of 1 to 7, a request of 9 becomes 7.
     */
    private float formatZoom(float scale) {
        if (scale > zoomMax) scale = zoomMax;
        if (scale < zoomMin) scale = zoomMin;
        return scale;
    }

    // Zooms while keeping the focus point fixed on screen
    public float zoomWithFocus(float scale, float focusX, float focusY) {
        // Clamps the position first, so the focus maths starts from a valid position; this also
        // dispatches once.
        moveToScreen();
        // Turns the focus-to-origin offset into unzoomed units; at scale 1, x 0 and focus 100, x
        // becomes -100.
        float x = (viewTransform.x - focusX) / scaleFactor;
        float y = (viewTransform.y - focusY) / scaleFactor;

        setZoom(scale);

        // Scales the offset back at the new zoom; at scale 2 this gives -200 + 100 = -100, which
        // keeps the content under the focus point still.
        viewTransform.x = x * scaleFactor + focusX;
        viewTransform.y = y * scaleFactor + focusY;

        dispatch();
        return scaleFactor;
    }

    public float setZoom(float scale) {
        scaleFactor = formatZoom(scale);
        scaleView();
        dispatch();
        return scaleFactor;
    }

    public void setZoomMax(float zoomMax) {
        this.zoomMax = zoomMax;
        // Reapplies the current zoom, so a value outside the new range is clamped right away.
        setZoom(scaleFactor);
    }

    public void setZoomMin(float zoomMin) {
        this.zoomMin = zoomMin;
        setZoom(scaleFactor);
    }

    private void scaleView() {
        viewTransform.w = viewStart.w * scaleFactor;
        viewTransform.h = viewStart.h * scaleFactor;
    }

    public void move(float dx, float dy) {
        // Subtracts the deltas, so a positive dx moves the view left.
        viewTransform.x -= dx;
        viewTransform.y -= dy;
        dispatch();
    }

    public void moveToScreen() {
        alignScreen();
        dispatch();
    }

    // Centers the view if smaller than the screen, otherwise keeps it covering the screen
    private void alignScreen() {
        // With screen w 100, a view of w 300 at x -250 is clamped to 100 - 300 = -200; a view of w
        // 60 is centered at x 20.
        if (viewTransform.w < screen.w) viewTransform.x = screen.w / 2 - viewTransform.w / 2;
        else {
            if (viewTransform.x < screen.w - viewTransform.w)
                viewTransform.x = screen.w - viewTransform.w;
            if (viewTransform.x > 0) viewTransform.x = 0;
        }

        if (viewTransform.h < screen.h) viewTransform.y = screen.h / 2 - viewTransform.h / 2;
        else {
            if (viewTransform.y < screen.h - viewTransform.h)
                viewTransform.y = screen.h - viewTransform.h;
            if (viewTransform.y > 0) viewTransform.y = 0;
        }
    }

    public void alignCenter() {
        alignMid();
        dispatch();
    }

    private void alignMid() {
        viewTransform.x = screen.w / 2 - viewTransform.w / 2;
        viewTransform.y = screen.h / 2 - viewTransform.h / 2;
    }

    public IRectangle getTransformRect() {
        return viewTransform;
    }

    public void setScaleType(IScale scaleType) {
        this.scaleType = scaleType;
        viewStart.w = startWH.w;
        viewStart.h = startWH.h;
        transformStartView();
        dispatch();
    }

    private void transformStartView() {
        // Refits the original size to the screen, copies the result as the new base, reapplies the
        // zoom and centers it.
        viewTransform.setWH(scaleType.scale(screen, orig));
        viewStart = viewTransform.clone();
        scaleView();
        alignMid();
    }

    public WH getMatrixScale() {
        // Ratio of zoomed size to screen size per axis; a base width of 50 on a 100-wide screen at
        // zoom 2 gives 1.
        return new WH(viewStart.w / screen.w * scaleFactor, viewStart.h / screen.h * scaleFactor);
    }
}
