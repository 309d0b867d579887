/*
 * Contract a scanning screen offers to decoding code: a message handler, the camera manager, the
 * viewfinder view, and a callback for a decoded result with its bitmap.
 */
package com.sb.qrcode.pages;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.sb.qrcode.camera.CameraManager;
import com.sb.qrcode.view.ViewfinderView;

public interface IDecoderActivity {

	Handler getHandler();

	CameraManager getCameraManager();
	
	void handleDecode(Result rawResult, Bitmap barcode);
	
	ViewfinderView getViewfinder();
}
