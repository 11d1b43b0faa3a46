/*
 * Draws a circular progress ring with an optional image and a percentage in the middle. Each
 * setter stores its value and calls postInvalidate, and onDraw works out all geometry from the
 * view size on every pass.
 */
package com.example.yyj.drawerlyoutdome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开锁进度圆环：圆环按progress/max填充，中间显示图片和百分比
 */
public class MyViewOpenLock extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private RectF bitmapRect = new RectF();
    /**
     * A max of 0 or less draws neither the arc nor the percentage, which avoids dividing by zero.
     */
    private int max = 100;
    private int progress;
    private float textSize = 30;
    private float roundWidth = 10;
    private boolean textIsDisplayable = true;
    private Bitmap bitmap;

    public MyViewOpenLock(Context context) {
        this(context, null);
    }

    public MyViewOpenLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the circle, so half the ring width is taken off to keep it
        // inside the view; a 200x300 view with width 10 gives radius 95 and inner 90.
        float radius = Math.min(cx, cy) - roundWidth / 2;
        float inner = radius - roundWidth / 2;
        //圆环底色和进度
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(0xFF2E9BEA);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at the top (-90 degrees) and runs clockwise; progress 25 of max 100
        // sweeps 90 degrees.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
        //中间图片在上，百分比在下
        if (bitmap != null) {
            // The image fills a square of side inner, running from 3/4 inner above the centre to
            // 1/4 inner below it.
            bitmapRect.set(cx - inner / 2, cy - inner * 3 / 4, cx + inner / 2, cy + inner / 4);
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
        }
        if (textIsDisplayable && max > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.DKGRAY);
            // Integer percentage, so progress 1 of max 3 shows 33%; the baseline sits textSize
            // below the image's bottom edge.
            canvas.drawText(progress * 100 / max + "%", cx, cy + inner / 4 + textSize, paint);
        }
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Clamped to 0..max using the max at this moment; postInvalidate lets this run off the UI
        // thread.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        postInvalidate();
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
        postInvalidate();
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        postInvalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }
}
