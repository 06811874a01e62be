/*
 * Holds the position and label of one drawn timeline item. setText measures the label width at a
 * text size picked by strong.
 */
package com.cyrivik.linia.archive.timeLine;

import android.graphics.Color;
import android.graphics.Paint;

import com.cyrivik.linia.multiView.Main;

public class RenderObj {
    public float x;
    public int y;
    public float textX;
    public float width;
    public int size;
    public int strong = 0;
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        if (text == null) return;
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        // strong indexes this table, so it must be 0 to 3 and must be set before setText, because
        // size and width are computed only here. Example: strong 2 with DENSITY 2 gives size 28.
        // Null text keeps the previous size and width.
        int[] textSizes = new int[]{12, 13, 14, 14};
        size = (int) (textSizes[strong] * Main.DENSITY);
        textPaint.setTextSize(textSizes[strong] * Main.DENSITY);
        width = textPaint.measureText(text);
    }
}
