package com.cn.galrorio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a focus square in the middle while the camera focuses. May be called from any thread.
 */
public class AutoFocusView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile boolean focusing;

    public AutoFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the square at the centre of the view.
     */
    public void setCenterXY() {
        focusing = true;
        postInvalidate();
    }

    public void setAutoFocusDone() {
        focusing = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!focusing) return;
        float half = Math.min(getWidth(), getHeight()) / 8f;
        float x = getWidth() / 2f, y = getHeight() / 2f;
        canvas.drawRect(x - half, y - half, x + half, y + half, paint);
    }
}
