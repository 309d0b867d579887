package com.sb.qrcode.pages;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sb.qrcode.camera.CameraManager;

import java.util.Map;

/**
 * Decodes one preview frame per DECODE message on the decode thread and answers the capture
 * handler with DECODE_SUCCEEDED (the Result, and the cropped frame as a bitmap) or
 * DECODE_FAILED.
 */
final class DecodeHandler extends Handler
{
    private final CaptureActivityHandler captureHandler;
    private final CameraManager          cameraManager;
    private final MultiFormatReader      reader = new MultiFormatReader();

    DecodeHandler(CaptureActivityHandler captureHandler, CameraManager cameraManager,
            Map<DecodeHintType, Object> hints)
    {
        super(Looper.myLooper());
        this.captureHandler = captureHandler;
        this.cameraManager = cameraManager;
        this.reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
            case CaptureActivityHandler.DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case CaptureActivityHandler.QUIT:
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(byte[] data, int width, int height)
    {
        PlanarYUVLuminanceSource source = this.cameraManager.buildLuminanceSource(data, width, height);
        Result result = null;
        try
        {
            result = this.reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e)
        {
            // No code in this frame.
        } finally
        {
            this.reader.reset();
        }

        if (result == null)
        {
            Message.obtain(this.captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
            return;
        }
        Message message = Message.obtain(this.captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, result);
        Bundle bundle = new Bundle();
        bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        message.setData(bundle);
        message.sendToTarget();
    }
}
