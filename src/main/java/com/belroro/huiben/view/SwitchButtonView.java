/*
 * Draws an on/off switch and keeps its state. A click flips mOpened before the listener runs, so
 * an OnClickListener that reads isOpened sees the new state. setOpened redraws without calling the
 * listener.
 */
package com.belroro.huiben.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A click toggles the state before the OnClickListener runs.
 */
public class SwitchButtonView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOpened;

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view clickable from code, so taps reach performClick without a layout
        // attribute.
        setClickable(true);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void setOpened(boolean opened) {
        mOpened = opened;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The toggle happens before super.performClick calls the OnClickListener.
        setOpened(!mOpened);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        // A view 100×40 gives radius 20, a thumb of radius 16, and a thumb centre at x = 80 when
        // on or x = 20 when off.
        float radius = getHeight() / 2f;
        mPaint.setColor(mOpened ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(new RectF(0, 0, width, getHeight()), radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mOpened ? width - radius : radius, radius, radius * 0.8f, mPaint);
    }
}
