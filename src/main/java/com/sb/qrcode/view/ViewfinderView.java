/*
 * The camera manager gives the framing rectangle both in view coordinates and in preview
 * coordinates, and onDraw draws nothing until setCameraManager is called. Points arrive on the
 * decode thread through foundPossibleResultPoint and are drawn on the UI thread. The list is
 * therefore guarded by its own monitor in all three places that touch it. drawViewfinder empties
 * it, so a fresh scan starts without old dots.
 */
package com.sb.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.lib.utils.ScreenUtil;
import com.sb.qrcode.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the framing rectangle, outlines it,
 * and marks the possible result points the decoder reports while it looks for a code.
 */
public final class ViewfinderView extends View implements ResultPointCallback
{
    /**
     * ARGB colours; the high byte sets opacity, so the mask and the dots are partly see-through.
     */
    private static final int MASK_COLOR   = 0x60000000;
    private static final int FRAME_COLOR  = 0xFFFFFFFF;
    private static final int POINT_COLOR  = 0xC0FFBD21;
    /**
     * When a 21st point arrives the oldest is removed, so at most 20 dots are drawn.
     */
    private static final int MAX_POINTS   = 20;

    private final Paint             paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
    private CameraManager           cameraManager;
    /**
     * Radius in pixels of each dot; it stays 6 px until setPointSize is called.
     */
    private float                   pointSize = 6;

    public ViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Sizes the result point dots (6 dp at the 480 dp design width) for this screen. */
    public void setPointSize(ScreenUtil screenUtil)
    {
        this.pointSize = screenUtil.convertDpToPixel(6);
    }

    public void setCameraManager(CameraManager cameraManager)
    {
        this.cameraManager = cameraManager;
        // Redraws so the mask appears as soon as the frame can be read.
        invalidate();
    }

    /** Clears the points of an earlier scan and redraws. */
    public void drawViewfinder()
    {
        synchronized (this.possibleResultPoints)
        {
            this.possibleResultPoints.clear();
        }
        invalidate();
    }

    /**
     * Called on the decode thread with a point in the cropped frame. Only the newest points are
     * kept.
     */
    public void foundPossibleResultPoint(ResultPoint point)
    {
        synchronized (this.possibleResultPoints)
        {
            this.possibleResultPoints.add(point);
            if (this.possibleResultPoints.size() > MAX_POINTS)
            {
                this.possibleResultPoints.remove(0);
            }
        }
        // postInvalidate because this runs on the decode thread, not the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (this.cameraManager == null)
        {
            return;
        }
        Rect frame = this.cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(MASK_COLOR);
        // Four strips, above, left of, right of and below the frame, leave the frame undimmed. For
        // example, a 1080x1920 view with frame (240,660)-(840,1260) gets rows 0-660, 240 px wide
        // sides, and rows 1260-1920.
        canvas.drawRect(0, 0, width, frame.top, this.paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, this.paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, this.paint);
        canvas.drawRect(0, frame.bottom, width, height, this.paint);

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2);
        this.paint.setColor(FRAME_COLOR);
        // A 2 px stroke centred on the frame's edges.
        canvas.drawRect(frame, this.paint);

        Rect preview = this.cameraManager.getFramingRectInPreview();
        // Without a preview rectangle the points cannot be mapped, and a zero size would make the
        // scales below infinite.
        if (preview == null || preview.width() == 0 || preview.height() == 0)
        {
            return;
        }
        // Maps points from the cropped preview into the view. For example, a 600 px frame over a
        // 300 px preview crop gives scale 2, so x=50 draws at frame.left+100.
        float scaleX = frame.width() / (float) preview.width();
        float scaleY = frame.height() / (float) preview.height();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(POINT_COLOR);
        // Holding the lock while drawing keeps the decode thread from changing the list
        // mid-iteration, which would throw ConcurrentModificationException.
        synchronized (this.possibleResultPoints)
        {
            for (ResultPoint point : this.possibleResultPoints)
            {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY,
                        this.pointSize, this.paint);
            }
        }
    }
}
