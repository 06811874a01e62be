/*
 * Image button that switches between an on and an off drawable on each click, starting on. The two
 * drawables come from the first two entries of the TwoButton styleable attributes. init adds a red
 * ripple at 0.2 alpha around it.
 */
package com.cyrivik.linia.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyrivik.linia.R;

public class TwoButton extends ImageButton
{
    private Drawable onDrawable, offDrawable;
    private boolean on = true;
    private ImageView imageView;

    public TwoButton(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,R.styleable.TwoButton,0, 0);
        // Index 0 is the on image and index 1 the off image. An attribute left undefined gives
        // null, and that state then shows no image.
        onDrawable=a.getDrawable(0);
        offDrawable=a.getDrawable(1);
        a.recycle();

        setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                setOn(!isOn());
                invalidate();
            }
        });

        // Starting on goes through setOn so the on image is shown from the start; the field's
        // initial value alone sets no drawable.
        setOn(true);
    }

    public void init() {
        super.onAttachedToWindow();

        MaterialRippleLayout.on(this)
                .rippleColor(Color.parseColor("#FF0000"))
                .rippleAlpha(0.2f)
                .rippleDiameterDp(1)
                .rippleHover(true)
                .create();
    }

    public boolean isOn()
    {
        return on;
    }

    public void setOn(boolean on)
    {
        this.on = on;
        setImageDrawable(on?onDrawable:offDrawable);
    }

}
