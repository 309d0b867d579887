/*
 * Owns the decode thread's looper and the DecodeHandler on it, and builds the hint map that the
 * handler reads for every frame. The creator starts the thread and then calls getHandler. That
 * call blocks on a one-count latch until run has created the handler, so messages are posted only
 * once the handler exists.
 */
package com.sb.qrcode.pages;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.sb.qrcode.camera.CameraManager;
import com.sb.qrcode.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames. It reads QR codes and reports possible result points to
 * the viewfinder.
 */
final class DecodeThread extends Thread
{
    private final CaptureActivityHandler     captureHandler;
    private final CameraManager              cameraManager;
    /**
     * Filled only in the constructor and afterwards only read, on the decode thread.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private final CountDownLatch             handlerInitLatch = new CountDownLatch(1);
    private Handler                          handler;

    DecodeThread(CaptureActivityHandler captureHandler, CameraManager cameraManager,
            String characterSet, ViewfinderView viewfinderView)
    {
        super("DecodeThread");
        this.captureHandler = captureHandler;
        this.cameraManager = cameraManager;
        if (characterSet != null)
        {
            this.hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (viewfinderView != null)
        {
            // Through this hint, zxing hands the viewfinder possible result points while it
            // searches, on the decode thread.
            this.hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, viewfinderView);
        }
    }

    /** Waits until the thread's looper is running and returns the handler on it. */
    Handler getHandler()
    {
        try
        {
            this.handlerInitLatch.await();
        } catch (InterruptedException e)
        {
            // Restores the interrupt flag; the returned handler may then still be null if run had
            // not yet reached the latch.
            Thread.currentThread().interrupt();
        }
        return this.handler;
    }

    @Override
    public void run()
    {
        Looper.prepare();
        // handler is written here and read by getHandler on another thread; the countDown/await
        // pair makes this write visible there.
        this.handler = new DecodeHandler(this.captureHandler, this.cameraManager, this.hints);
        this.handlerInitLatch.countDown();
        // Blocks until DecodeHandler quits this looper on QUIT, which ends run and the thread.
        Looper.loop();
    }
}
