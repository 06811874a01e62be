/*
 * Shows the presets of gm.modelOneCamera as a grid of image slots and returns the tapped preset's
 * activateUri to the caller. onStart clears the grid and posts a task that, once the main layout
 * has a size, builds rows of slots, maps presets and image views both ways, and starts loading
 * previews. Each LoadPreview result returns through loadNextImage, which fills the current slot
 * and starts the next load, so each preview load starts only after the previous one reports back.
 * A tap sets RESULT_OK with an "uri" extra and finishes.
 */
package com.cyrivik.linia.one;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.linia.httpPackage.IControlLoadImage;
import com.cyrivik.linia.httpPackage.LoadPreview;
import com.cyrivik.linia.multiView.CameraModel;

import java.util.HashMap;
import java.util.Map;

public class PresetActivity extends ActivityCore implements View.OnClickListener, IControlLoadImage {
    private CameraModel model;
    /**
     * Keys compare by identity, since Preset does not override equals or hashCode; itemsInvert
     * maps back from a view for onClick.
     */
    private Map<Preset, View> items = new HashMap<Preset, View>();
    private Map<View, Preset> itemsInvert = new HashMap<View, Preset>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preset);
        gm.fullScreenTry(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        final LinearLayout body = (LinearLayout)findViewById(R.id.body);
        // onStart runs on every return to the foreground, so the old grid is removed first.
        body.removeAllViews();
        model = gm.modelOneCamera;
        final LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main);
        final PresetActivity activity = this;
        // Тут аналог onGlobalLayout.
        Runnable drawGrid = new Runnable() {
            @Override
            public void run() {
                // Работа с ориентацией.
                boolean landscape = mainLayout.getWidth()>mainLayout.getHeight();
                // landscape is true when wider than tall: then 5 columns by 3 rows, otherwise 3 by
                // 5.
                int countW = landscape ? ROWS_BASE.GRID_BIG.value:ROWS_BASE.GRID_SMALL.value;
                int countH = countW == ROWS_BASE.GRID_BIG.value ? ROWS_BASE.GRID_SMALL.value :ROWS_BASE.GRID_BIG.value;
                // E.g. a 1000x600 landscape layout gives 200x200 slots; remainders of the division
                // are left unused.
                int heightSlot = mainLayout.getHeight() / countH;
                int widthSlot = mainLayout.getWidth() / countW;
                // -------------------------------------------------------
                LayoutInflater layoutInflater = getLayoutInflater();
                // The removed rows' views are dropped from both maps before the new ones go in.
                items.clear();
                itemsInvert.clear();
                // i only advances inside the inner loop, e.g. 7 presets in 3 columns give rows of
                // 3, 3 and 1, the last one ended by get(7) throwing.
                for (int i = 0; i < model.presets.size(); ) {
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    try {
                        // Неполный последний ряд завершается исключением при выходе за пределы списка.
                        for (int j = 0; j < countW; j++) {
                            RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.slot_preset, body, false);
                            TextView textView = (TextView)layout.findViewById(R.id.textView);
                            ImageView image = (ImageView)layout.findViewById(R.id.imageView);
                            Preset p = model.presets.get(i);
                            // items holds the ImageView itself; loadNextImage's findViewById on it
                            // returns that same view, since a view matches its own id.
                            items.put(p, image);
                            itemsInvert.put(image, p);
                            // Подписываем на клик.
                            image.setOnClickListener(activity);

                            textView.setText(p.name);
                            Drawable d = textView.getBackground();
                            d.setAlpha(99);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                            // The last slot size is kept for scaling previews in loadNextImage.
                            heightImage = layoutParams.height = heightSlot;
                            widthImage = layoutParams.width = widthSlot;
                            linearLayout.addView(layout);
                            i++;
                        }
                        body.addView(linearLayout);
                    } catch (Exception e) {
                        body.addView(linearLayout);
                        break;
                    }
                }
                // Загружаем картинки в фоновом потоке.
                // The chain starts again from preset 0 on every rebuild, also after an earlier
                // chain ended at the last preset.
                activeLoad = null;
                loadNextImage(null,null,false);
                // -------------------------------------------------------
            } }
                ;
        // Posting defers the grid until after layout, so the sizes read inside are measured ones.
        body.post(drawGrid);



    }
    private enum ROWS_BASE{
        GRID_BIG    (5),
        GRID_SMALL  (3),
        ;

        int value;
        ROWS_BASE(int value) {
            this.value = value;
        }
    }
    private int heightImage;
    private int widthImage;
    /**
     * Preset whose preview is loading; null makes loadNextImage start at index 0.
     */
    Preset activeLoad;
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("uri", itemsInvert.get(view).activateUri);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void loadNextImage(Bitmap b, CameraModel model, boolean disable) {
        if(disable){
            finish();
        }else{
            int index = 0;
            if(activeLoad == null){

            }else{
                // A null bitmap leaves the slot as it is, but the chain still moves on.
                if(b != null){
                    // 2 px smaller than the slot, e.g. 198x198 in a 200x200 slot.
                    Bitmap bitmap = Bitmap.createScaledBitmap(b, widthImage-2, heightImage-2, true);
                    ((ImageView) items.get(activeLoad).findViewById(R.id.imageView)).setImageBitmap(bitmap);
                }
                index = this.model.presets.indexOf(activeLoad);
                if(index == -1)
                    return;
                index++;
                if(this.model.presets.size()==index){
                    return;
                }
            }
            activeLoad = this.model.presets.get(index);
            new LoadPreview(this,activeLoad.previewUri, this.model.server).execute();
        }
    }
}
