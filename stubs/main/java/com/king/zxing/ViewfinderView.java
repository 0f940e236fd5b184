/*
 * Replacement for zxing-lite 1.x (com.king.zxing, not served by any registry): ViewfinderView,
 * drawn over the camera preview: the scan frame (a centred square) with corner marks and a
 * moving scan line, the rest dimmed.
 */
package com.king.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    private static final long FRAME_DELAY = 20L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private int scanLineY;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    /**
     * Custom XML attributes are not read in this stub, so colours, frame size and scan line are
     * fixed, unlike zxing-lite, whose ViewfinderView takes them from its styleable attributes.
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The scan frame in this view's coordinates: a centred square 5/8 of the shorter side. */
    public Rect getFrameRect() {
        int size = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        frame.set(left, top, left + size, top + size);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect f = getFrameRect();
        if (f.isEmpty()) return;
        int width = getWidth(), height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, f.top, paint);
        canvas.drawRect(0, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, width, f.bottom, paint);
        canvas.drawRect(0, f.bottom, width, height, paint);

        int corner = f.width() / 10, thick = Math.max(2, f.width() / 80);
        paint.setColor(Color.rgb(0x1F, 0xB3, 0xE2));
        canvas.drawRect(f.left, f.top, f.left + corner, f.top + thick, paint);
        canvas.drawRect(f.left, f.top, f.left + thick, f.top + corner, paint);
        canvas.drawRect(f.right - corner, f.top, f.right, f.top + thick, paint);
        canvas.drawRect(f.right - thick, f.top, f.right, f.top + corner, paint);
        canvas.drawRect(f.left, f.bottom - thick, f.left + corner, f.bottom, paint);
        canvas.drawRect(f.left, f.bottom - corner, f.left + thick, f.bottom, paint);
        canvas.drawRect(f.right - corner, f.bottom - thick, f.right, f.bottom, paint);
        canvas.drawRect(f.right - thick, f.bottom - corner, f.right, f.bottom, paint);

        if (scanLineY < f.top || scanLineY > f.bottom - thick) scanLineY = f.top;
        canvas.drawRect(f.left + thick, scanLineY, f.right - thick, scanLineY + thick, paint);
        scanLineY += Math.max(1, f.height() / 100);
        postInvalidateDelayed(FRAME_DELAY, f.left, f.top, f.right, f.bottom);
    }
}
