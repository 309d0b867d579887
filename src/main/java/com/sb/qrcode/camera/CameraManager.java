package com.sb.qrcode.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.lib.utils.ScreenUtil;

import java.io.IOException;

/**
 * Opens the back camera on the preview surface, switches its torch and hands single preview
 * frames to the decode thread. In portrait the preview is shown turned by 90 degrees, and frames
 * are turned the same way before they are cropped to the framing rectangle.
 */
public class CameraManager
{
    private final Context    context;
    private final ScreenUtil screenUtil;
    private Camera           camera;
    private Rect             framingRect;
    private Point            previewSize;
    private Handler          previewHandler;
    private int              previewMessage;

    /**
     * Passes the next frame once to the handler that asked for it, as a message with the frame
     * bytes in obj and the frame width and height in arg1 and arg2.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
    {
        public void onPreviewFrame(byte[] data, Camera camera)
        {
            Handler handler = previewHandler;
            if (handler != null)
            {
                previewHandler = null;
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
            }
        }
    };

    public CameraManager(Context context, ScreenUtil screenUtil)
    {
        this.context = context;
        this.screenUtil = screenUtil;
    }

    /**
     * Opens the camera if needed, shows its preview on the holder and starts the preview. Throws
     * IOException when there is no back camera or the surface cannot be used.
     */
    public void openDriver(SurfaceHolder holder) throws IOException
    {
        if (this.camera == null)
        {
            this.camera = Camera.open();
            if (this.camera == null)
            {
                throw new IOException("No back-facing camera");
            }
        }
        this.camera.setPreviewDisplay(holder);
        if (isPortrait())
        {
            this.camera.setDisplayOrientation(90);
        }
        Camera.Parameters parameters = this.camera.getParameters();
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            this.camera.setParameters(parameters);
        }
        Camera.Size size = parameters.getPreviewSize();
        this.previewSize = isPortrait() ? new Point(size.height, size.width) : new Point(size.width, size.height);
        this.camera.startPreview();
    }

    /**
     * Stops the preview and releases the camera. Does nothing when it is not open.
     */
    public void closeDriver()
    {
        this.previewHandler = null;
        if (this.camera != null)
        {
            this.camera.setOneShotPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }

    public boolean isOpen()
    {
        return this.camera != null;
    }

    /**
     * Turns the torch on or off. Throws when the camera is not open or refuses the mode.
     */
    public void setFlashLight(boolean on)
    {
        Camera.Parameters parameters = this.camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        this.camera.setParameters(parameters);
    }

    /**
     * Asks for the next preview frame to be sent to the handler with the given message code.
     */
    public void requestPreviewFrame(Handler handler, int message)
    {
        if (this.camera != null)
        {
            this.previewHandler = handler;
            this.previewMessage = message;
            this.camera.setOneShotPreviewCallback(this.previewCallback);
        }
    }

    /**
     * The scan square in screen pixels: three quarters of the shorter screen side, centred.
     */
    public Rect getFramingRect()
    {
        if (this.framingRect == null)
        {
            DisplayMetrics metrics = this.screenUtil.getDisplay();
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            this.framingRect = new Rect(left, top, left + side, top + side);
        }
        return this.framingRect;
    }

    /**
     * The framing rectangle scaled to the preview frame as it is seen after turning, or null
     * before the camera was first opened.
     */
    public Rect getFramingRectInPreview()
    {
        if (this.previewSize == null)
        {
            return null;
        }
        DisplayMetrics metrics = this.screenUtil.getDisplay();
        Rect rect = getFramingRect();
        return new Rect(rect.left * this.previewSize.x / metrics.widthPixels,
                rect.top * this.previewSize.y / metrics.heightPixels,
                rect.right * this.previewSize.x / metrics.widthPixels,
                rect.bottom * this.previewSize.y / metrics.heightPixels);
    }

    /**
     * Builds the luminance source for the part of a YUV (NV21) preview frame inside the framing
     * rectangle. In portrait the frame's luminance plane is first turned 90 degrees clockwise,
     * as it is shown on screen.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height)
    {
        if (isPortrait())
        {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            data = rotated;
            int tmp = width;
            width = height;
            height = tmp;
        }
        Rect rect = getFramingRectInPreview();
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    private boolean isPortrait()
    {
        return this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
