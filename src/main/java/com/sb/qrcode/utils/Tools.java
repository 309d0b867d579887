/*
 * Static helpers for a QR code app: checking external storage and connectivity, converting between
 * dp and pixels, creating the app's picture folder, trimming text for display, turning decoded QR
 * payloads into display text or a geo URI, and testing whether a touch falls outside a view. The
 * methods keep no state, and only getString calls another helper, getUTF8.
 */
package com.sb.qrcode.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.sb.qrcode.QrcodeApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Tools {

	/**
	 * createFolder appends this to the app's external pictures directory path, so the folder is
	 * that directory plus "qrcode", joined with the platform separator.
	 */
	public static final String FOLDER = File.separator + "qrcode";

	public static boolean checkSDCard() {
		// True only for the writable mounted state; read-only media and every other state give
		// false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi over the 160 dpi baseline: at 480 dpi the factor is 3, so 10 dp
		// gives 30 px, and convertPixelsToDp turns 30 px back into 10 dp.
		float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return dp;
	}

	public static void createFolder() {
		File f = new File(QrcodeApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
				+ Tools.FOLDER);
		// mkdir creates only the last path level, so the pictures directory itself must already
		// exist.
		if (!f.exists())
			f.mkdir();
	}

	public static final String getString(String text, int limitWord) {
		String utf8 = "";
		if (text != null) {
			utf8 = getUTF8(text);
			// Null text gives an empty string; longer text is cut to limitWord characters plus an
			// ellipsis, so "abcdefgh" with a limit of 5 gives "abcde...".
			if (utf8.length() > limitWord) {
				utf8 = utf8.substring(0, limitWord) + "...";
			}
		}
		return utf8;
	}

	public static String getText(String url) {
		String text = null;

		try {
			// Decoding first turns escapes such as %28 into the parentheses checked below; a
			// malformed escape throws, and the empty catch then leaves the result null.
			url = URLDecoder.decode(url, "UTF-8");
			// Only analyze Google Maps links
			if (url.contains("maps.google.com")) {
				// Only the first ampersand-separated part containing "q=" is examined; the break
				// ends the search there, and the result stays null unless that part also has a dot
				// and both parentheses.
				for (int i = 0; i < url.split("&").length; i++) {
					if (url.split("&")[i].contains("q=")) {
						if (url.split("&")[i].contains(".")
								&& url.split("&")[i].contains("(")
								&& url.split("&")[i].contains(")")) {
							// The coordinates lie between "q=" and "(".
							// Spaces are removed from them but not from the label: "q=35.6,
							// 139.7(My Place)" gives "geo:35.6,139.7?q=My Place".
							text = "geo:"
									+ url.split("&")[i].substring(url.split("&")[i].indexOf("q=") + 2,
											url.split("&")[i].indexOf("("));
							text = text + "?q=";
							text = text.replace(" ", "");
							text = text
									+ url.split("&")[i].substring(
											url.split("&")[i].indexOf("(") + 1,
											url.split("&")[i].indexOf(")"));
						}
						break;
					}
				}
			}
		} catch (Exception e) {
		}

		return text;
	}

	public static String getURLText(String url) {
		// MEBKM:TITLE:Your Title;URL:www.example.com;;
		if (url.contains("MEBKM:TITLE:")) {
			String text = url.substring(url.indexOf("MEBKM:TITLE:"),
					url.length());
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < text.split(";").length; i++) {
				String infor = text.split(";")[i];
				if (infor.contains("TITLE")) {
					String hasQuote = "";
					if (infor.contains("http"))
						hasQuote = ":";
					// 12 is the length of "MEBKM:TITLE:", so only the title remains; a title
					// containing "http" gets a leading colon. For the example above the result is
					// "Your Title\nwww.example.com".
					builder.append(hasQuote
							+ infor.substring(12, infor.length()) + "\n");
				}
				if (infor.contains("URL")) {
					builder.append(infor
							.substring(infor.indexOf(":") + 1, infor.length())
							.replace("\\", ""));
				}
			}
			return builder.toString();
		} else {
			String hasQuote = ":";
			String text = "";

			String[] rows = url.split("\n");
			if (rows.length >= 2 && rows[0].length() > 4) {
				String type = rows[0].substring(0, 4).toLowerCase();
				text = text + type;
				if (text.contains("http") || text.contains("ftp")) {
					return hasQuote + url;
				}
			}

			// First rows of four characters or fewer skip every check below, so "abc" gives
			// ":abc".
			if (rows[0].length() > 4) {
				text = rows[0].substring(0, 4).toLowerCase();
				if (text.contains("tel") || text.contains("geo")
						|| text.contains("http") || text.contains("ftp")
						|| text.contains("smtp") || text.contains("wifi")) {
					return null;
				}
				// First lines of five or six characters are not returned
				if (rows[0].length() <= 6) {
					return null;
				}
			}
			if (rows[0].length() > 6) {

				String str = url.substring(0, 6).toLowerCase();
				if (str.contains("mailto") || str.contains("smsto")
						|| str.contains("mmsto") || str.contains("mecard")
						|| str.contains("matmsg")) {
					return null;
				}
			}
			// A row of ten or more characters is rejected when it contains a vCard or BIZCARD
			// header anywhere.
			if (rows[0].length() >= 10) {
				if (rows[0].substring(0, rows[0].length()).toLowerCase()
						.contains("begin:vcard")
						|| rows[0].substring(0, rows[0].length()).toLowerCase()
								.contains("bizcard")) {
					return null;
				}
			}

			return hasQuote + url;
		}
	}

	public static final String getUTF8(String text) {
		String tmp = text;
		try {
			// Encodes as UTF-8 and decodes with the platform default charset, which is UTF-8 on
			// Android, so the text normally comes back unchanged; on an encoding error the input
			// is returned as is.
			byte[] utf8 = text.getBytes("UTF8");
			tmp = new String(utf8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return tmp;
	}

	/**
	 * is online.
	 * 
	 * @param context
	 * @return is online
	 */
	public static final boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public static boolean outSite(MotionEvent event, View v) {
		if (v != null) {
			// Raw coordinates are screen-relative, matching getLocationOnScreen. The test is
			// strict: for a view at (100, 200) sized 50 by 40, (120, 220) is inside and (100,
			// 220), on the left edge, is outside. A null view counts as not outside.
			final float x = event.getRawX(), y = event.getRawY();
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			if (x > location[0] && x < location[0] + v.getWidth()
					&& y > location[1] && y < location[1] + v.getHeight()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
