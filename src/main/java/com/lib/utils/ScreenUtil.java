/*
 * Scales layout sizes to the screen by sorting its width in dp into one of six buckets, 240 to
 * 720, and comparing that with a 480-unit design width. The constructor measures the display, sets
 * the per-instance bucket and also overwrites the static ratios that every instance's
 * convertDpToPixel reads. The bucket also indexes typed-array resources, picking one entry per
 * bucket for layouts and images.
 */
package com.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class ScreenUtil {
	private static float	radioWidthDp = 1;
	private static float	radio;
	private float			maxWidth = 320;
	private float			baseWidth = 480;
	private Context			mContext;
	private DisplayMetrics	displayMetrics = new DisplayMetrics();

	public ScreenUtil(Activity mContext) {
		super();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		this.mContext = mContext;
		// Density relative to the 160 dpi baseline, e.g. 480 dpi gives 3.0.
		radio = displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;

		int screenWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
		// Below 240 dp no branch matches and maxWidth keeps its initial 320.
		if (screenWidthDp >= 720) {
			maxWidth = 720;
		} else if (screenWidthDp >= 600) {
			maxWidth = 600;
		} else if (screenWidthDp >= 480) {
			maxWidth = 480;
		} else if (screenWidthDp >= 360) {
			maxWidth = 360;
		} else if (screenWidthDp >= 320) {
			maxWidth = 320;
		} else if (screenWidthDp >= 240) {
			maxWidth = 240;
		}

		// Example: a 1080 px wide screen at density 3.0 is 360 dp, so maxWidth is 360 and the
		// ratio is 480 / 360 ≈ 1.33.
		radioWidthDp = baseWidth / maxWidth;
	}

	public static float getRadioWidthDp() {
		return radioWidthDp;
	}

	public static void setRadioWidthDp(float radioWidthDp) {
		ScreenUtil.radioWidthDp = radioWidthDp;
	}

	/**
	 * Continuing that example with radio 3.0, 10 design units become 10 / 1.33 × 3 = 22.5 px.
	 */
	public float convertDpToPixel(float dp) {
		return dp / radioWidthDp * radio;
	}

	public float convertSize(float width) {
		return maxWidth / baseWidth * width;
	}

	public DisplayMetrics getDisplay() {
		return displayMetrics;
	}

	public int getLayout(int array) {
		int resolution = 0;
		// The index is the bucket's position from 240 to 720, so the array needs six entries; a
		// missing entry yields resource id 0.
		switch ((int) maxWidth) {
			case 240:
				resolution = 0;
				break;
			case 320:
				resolution = 1;
				break;
			case 360:
				resolution = 2;
				break;
			case 480:
				resolution = 3;
				break;
			case 600:
				resolution = 4;
				break;
			case 720:
				resolution = 5;
				break;
		}

		TypedArray imgs = mContext.getResources().obtainTypedArray(array);
		int resId = imgs.getResourceId(resolution, 0);
		imgs.recycle();
		return resId;
	}

	public int getResourceID(int array) {
		int index_pos = 0;
		switch ((int) maxWidth) {
			case 240:
				index_pos = 0;
				break;
			case 320:
				index_pos = 1;
				break;
			case 360:
				index_pos = 2;
				break;
			case 480:
				index_pos = 3;
				break;
			case 600:
				index_pos = 4;
				break;
			case 720:
				index_pos = 5;
				break;
			default:
				index_pos = 0;
				break;
		}

		Log.d("TEST", "index " + index_pos);
		TypedArray imgs = mContext.getResources().obtainTypedArray(array);
		int resId = imgs.getResourceId(index_pos, 0);
		imgs.recycle();
		return resId;
	}

	public float getScaleScreen() {
		float scale = 1;
		// Each value equals maxWidth / 320, e.g. 600 gives 1.875.
		switch ((int) maxWidth) {
			case 240:
				scale = 0.75f;
				break;
			case 320:
				scale = 1;
				break;
			case 360:
				scale = 1.125f;
				break;
			case 480:
				scale = 1.5f;
				break;
			case 600:
				scale = 1.875f;
				break;
			case 720:
				scale = 2.25f;
				break;
		}
		return scale;
	}

	public float getScaleValue(float value) {
		// Reduces to radio / radioWidthDp whatever the value, except that 0 gives NaN.
		return convertDpToPixel(value) / value;
	}

	public int getSplashResource(int resDefault) {
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		int index_pos = 0;
		// The else lines pair with the inner if: widths under 480 and exactly 480×800 keep 0,
		// 480×854 gives 1, widths over 720 or exactly 720×1280 give 2, and any other width from
		// 480 up gives 3, e.g. 720×1184.
		if (width >= 480 && (width != 480 || height != 800))
			if (width == 480 && height == 854)
				index_pos = 1;
			else if (width > 720 || (width == 720 && height == 1280))
			index_pos = 2;
		else
			index_pos = 3;
		TypedArray imgs = mContext.getResources().obtainTypedArray(resDefault);
		int resId = imgs.getResourceId(index_pos, 0);
		imgs.recycle();
		return resId;
	}

	public void resizeView(View view) {
		// The cast requires the view to sit in a RelativeLayout; the current values are read as
		// design units, so a second call scales them again.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = (int) convertDpToPixel(params.width);
		params.height = (int) convertDpToPixel(params.height);
		params.topMargin = (int) convertDpToPixel(params.topMargin);
		params.leftMargin = (int) convertDpToPixel(params.leftMargin);
		view.setLayoutParams(params);
	}

	public void resizeView(View view, float width, float height, float top, float left) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = (int) convertDpToPixel(width);
		params.height = (int) convertDpToPixel(height);
		params.topMargin = (int) convertDpToPixel(top);
		params.leftMargin = (int) convertDpToPixel(left);
		view.setLayoutParams(params);
	}

}
