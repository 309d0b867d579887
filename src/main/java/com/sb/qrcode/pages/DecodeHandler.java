/*
 * Runs on the looper of whichever thread constructs it, which is the decode thread in
 * DecodeThread.run, so each frame is binarized, located and read off the UI thread. A frame
 * arrives as message.obj, with its width in arg1 and its height in arg2. The camera manager turns
 * the frame into a luminance source, and every later step works on that source. One Decoder is
 * reused for all frames, and the hint map is the one DecodeThread filled.
 */
package com.sb.qrcode.pages;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.detector.Detector;
import com.sb.qrcode.camera.CameraManager;
import com.sb.qrcode.decoder.Decoder;

import java.util.Map;

/**
 * Decodes one preview frame per DECODE message on the decode thread and answers the capture
 * handler with DECODE_SUCCEEDED (the Result, and the cropped frame as a bitmap) or
 * DECODE_FAILED. zxing's detector finds the QR code in the frame and the app's own Decoder reads
 * it.
 */
final class DecodeHandler extends Handler
{
    private final CaptureActivityHandler captureHandler;
    private final CameraManager          cameraManager;
    private final Decoder                decoder = new Decoder();
    private final Map<DecodeHintType, Object> hints;

    DecodeHandler(CaptureActivityHandler captureHandler, CameraManager cameraManager,
            Map<DecodeHintType, Object> hints)
    {
        // Binds to the calling thread's looper, so this must be constructed after Looper.prepare
        // on the decode thread, as DecodeThread.run does.
        super(Looper.myLooper());
        this.captureHandler = captureHandler;
        this.cameraManager = cameraManager;
        this.hints = hints;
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
                // Ends this thread's message loop; any messages still queued behind QUIT are
                // dropped unhandled.
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(byte[] data, int width, int height)
    {
        // The same source is used again below to render the thumbnail, so the bitmap shows exactly
        // the area that was searched.
        PlanarYUVLuminanceSource source = this.cameraManager.buildLuminanceSource(data, width, height);
        Result result = null;
        try
        {
            // Any ReaderException from binarizing, detecting or decoding lands in the catch below
            // and leaves result null, which counts as a failed frame.
            DetectorResult detected = new Detector(new BinaryBitmap(new HybridBinarizer(source)).getBlackMatrix())
                    .detect(this.hints);
            DecoderResult decoded = this.decoder.decode(detected.getBits(), this.hints);
            // The result points are the detector's points, in the coordinates of the luminance
            // source rather than the screen.
            result = new Result(decoded.getText(), decoded.getRawBytes(), detected.getPoints(), BarcodeFormat.QR_CODE);
        } catch (ReaderException e)
        {
            // No readable code in this frame.
        }

        if (result == null)
        {
            Message.obtain(this.captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
            return;
        }
        Message message = Message.obtain(this.captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, result);
        Bundle bundle = new Bundle();
        // renderThumbnail gives ARGB ints at the thumbnail's width and height, which createBitmap
        // wraps as an ARGB_8888 bitmap.
        bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        message.setData(bundle);
        message.sendToTarget();
    }
}
