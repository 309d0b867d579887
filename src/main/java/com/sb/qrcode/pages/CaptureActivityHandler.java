package com.sb.qrcode.pages;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sb.qrcode.camera.CameraManager;

import java.util.Collection;

/**
 * Runs the scan on the main thread: asks the camera for preview frames, passes them to the
 * decode thread, and hands a decoded result to the activity. A frame without a code asks for
 * the next one.
 */
public final class CaptureActivityHandler extends Handler
{
    static final int DECODE           = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED    = 3;
    static final int QUIT             = 4;

    /** Key of the decoded frame's bitmap in a DECODE_SUCCEEDED message's data. */
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final IDecoderActivity activity;
    private final DecodeThread     decodeThread;
    private final CameraManager    cameraManager;

    /** decodeFormats is not read: the decode thread reads QR codes only. */
    public CaptureActivityHandler(IDecoderActivity activity, Collection<BarcodeFormat> decodeFormats,
            String characterSet, CameraManager cameraManager)
    {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        this.decodeThread = new DecodeThread(this, cameraManager, characterSet,
                activity.getViewfinder());
        this.decodeThread.start();
        this.cameraManager.requestPreviewFrame(this.decodeThread.getHandler(), DECODE);
        activity.getViewfinder().drawViewfinder();
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
            case DECODE_SUCCEEDED:
                Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
                this.activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                this.cameraManager.requestPreviewFrame(this.decodeThread.getHandler(), DECODE);
                break;
        }
    }

    /**
     * Stops the decode thread and waits up to half a second for it to end. Results it sent
     * before stopping are dropped.
     */
    public void quitSynchronously()
    {
        Message.obtain(this.decodeThread.getHandler(), QUIT).sendToTarget();
        try
        {
            this.decodeThread.join(500L);
        } catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
