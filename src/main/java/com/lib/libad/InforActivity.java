/*
 * Shows a web page named by a string resource in a WebView, with footer back, next, reload and
 * open-in-browser controls and a header back button. The inner WebViewClient drives a progress bar
 * and title text while pages load, and it calls changeButtonState at each page start and finish so
 * the footer follows the WebView history. It also sends store links to the market app and PDF
 * links to an online viewer. The browser control first opens MenuOption for a result, and only on
 * RESULT_OK is the current URL handed to an external ACTION_VIEW intent. Leaving through the
 * header back button or system back starts the activity whose class name came in the "class"
 * extra, then closes this screen.
 */
package com.lib.libad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.utils.ScreenUtil;
import com.sb.qrcode.utils.ViewUtils;

public class InforActivity extends Activity {
	private static final String LOG = "InforActivity";
	private static final String TAG_CLASS = "class";
	private WebView myWebView;
	private Button btnBackFooter;
	private Button btnNext;
	private Bundle bundle;
	private static final int REQUEST_CODE = 123;

	private Button btnBackHeader;
	private ImageView rlBackFooter;
	private ImageView rlNext;
	private ImageView rlReload;
	private ImageView rlBrower;
	
	private ScreenUtil screen;
	
	/**
	 * Derives both footer buttons from WebView history, enabling each one and choosing its on/off
	 * icon; with no history, both are disabled and show the off icons.
	 */
	private void changeButtonState() {
		if (!myWebView.canGoBack()) {
			btnBackFooter.setEnabled(false);
			btnBackFooter.setBackgroundResource(R.drawable.icon_back_off);
		} else {
			btnBackFooter.setEnabled(true);
			btnBackFooter.setBackgroundResource(R.drawable.icon_back_on);
		}
		if (!myWebView.canGoForward()) {
			btnNext.setEnabled(false);
			btnNext.setBackgroundResource(R.drawable.icon_next_off);
		} else {
			btnNext.setEnabled(true);
			btnNext.setBackgroundResource(R.drawable.icon_next_on);
		}
	}

	// Starts the activity named in the extras (if any) and closes this screen
	protected void startTargetActivity() {
		// bundle is null when the screen was started without extras, so clsName stays null and
		// only finish runs; any exception while reading the extras is swallowed so the screen
		// still closes.
		String clsName = null;

		try {
			    if(bundle!=null)
				clsName = bundle.getString(TAG_CLASS);
		} catch (Exception e) {
		}
		if (clsName != null) {
			try {
				// Class.forName needs a fully qualified name, such as "com.lib.libad.MenuOption";
				// when the class is not found, only an error is logged and the activity still
				// finishes.
				Intent intent = new Intent(this,
						Class.forName(clsName));
				// NO_HISTORY keeps the target out of the back stack once the user leaves it, and
				// CLEAR_TOP removes any activities above an existing instance of it in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				Log.e(LOG, "ClassNotFoundException: " + e.getMessage());
			}
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only the request started by the browser control is handled here, with the result coming
		// from MenuOption.
		case REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// The URL is read when the result arrives, so the page showing at that moment is
				// what opens externally.
				Intent goToBrower = new Intent(Intent.ACTION_VIEW,
						Uri.parse(myWebView.getUrl()));
				startActivity(goToBrower);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// startTargetActivity already calls finish, so the target is launched first and super then
		// closes this screen as usual.
		startTargetActivity();
		super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screen = new ScreenUtil(this);
		setContentView(screen.getLayout(R.array.ac_information));

		// get data via the key
		bundle = getIntent().getExtras();

		myWebView = findViewById(R.id.webView1);
		// The client is set before loadUrl, so the first page's start and finish callbacks already
		// update the progress bar and buttons.
		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.loadUrl(getString(R.string.infoURL));
		
		// enable JavaScript to browser
		WebSettings settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		btnBackFooter = findViewById(R.id.info_btn_back);
		btnNext = findViewById(R.id.info_btn_next);
		btnBackHeader = findViewById(R.id.info_back_tab);
		
		btnBackHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startTargetActivity();
			}
		});

		rlBackFooter = findViewById(R.id.imgClickBack);
		// Each touch listener returns true to consume the whole gesture, which is what lets
		// ACTION_UP reach it; the press highlight shows only when the matching button is enabled,
		// while release always clears it.
		rlBackFooter.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (btnBackFooter.isEnabled()) {
						rlBackFooter.setBackgroundResource(R.drawable.icon_tap);
					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					rlBackFooter.setBackgroundResource(0);
					// History is checked again on release, since a page may have finished between
					// press and release.
					if (myWebView.canGoBack()) {
						myWebView.goBack();
					}
				}
				return true;
			}
		});
		
		rlNext = findViewById(R.id.imgClickNext);
		rlNext.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (btnNext.isEnabled()) {
						rlNext.setBackgroundResource(R.drawable.icon_tap);
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					rlNext.setBackgroundResource(0);
					if (myWebView.canGoForward()) {
						myWebView.goForward();
					}
				}
				return true;
			}
		});
		
		rlReload = findViewById(R.id.imgClickReload);
	    rlReload.setOnTouchListener(new View.OnTouchListener() {
				
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Reload has no enabled check, so it always highlights on press and reloads on
					// release.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						rlReload.setBackgroundResource(R.drawable.icon_tap);
					}
					
					if(event.getAction() == MotionEvent.ACTION_UP) {
						myWebView.reload();
						rlReload.setBackgroundResource(0);
						}
					return true;
				}
			});
	    
	    rlBrower = findViewById(R.id.imgClickBrow);
	    rlBrower.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						rlBrower.setBackgroundResource(R.drawable.icon_tap);
					}
					// After launching the menu, the control is disabled so further taps cannot
					// open more menu screens; onResume enables it again when this screen comes
					// back to the front.
					if(event.getAction() == MotionEvent.ACTION_UP) {

						Intent info = new Intent(InforActivity.this, MenuOption.class);
						startActivityForResult(info, REQUEST_CODE);
						rlBrower.setBackgroundResource(0);
						rlBrower.setEnabled(false);
					}
					
					return true;
				}
			});
	    
	    
		// Sets the initial footer state before any page has finished loading.
		changeButtonState();
	}

	@Override
	protected void onDestroy() {
		// Each view is passed to a ViewUtils helper and then dropped; the null checks let teardown
		// run even if onCreate did not assign every field.
		if(btnBackHeader!= null) {
			ViewUtils.setNullLayout(btnBackHeader);
			btnBackHeader = null;
		}
		if(rlBackFooter!= null) {
			ViewUtils.setNullLayout(rlBackFooter);
			rlBackFooter = null;
		}
		if(rlNext != null) {
			ViewUtils.setNullViewDrawable(rlNext);
			rlNext = null;
		}
		
		if(rlReload != null) {
			ViewUtils.setNullViewDrawable(rlReload);
			rlReload = null;
		}
		
		if(rlBrower != null) {
			ViewUtils.setNullViewDrawable(rlBrower);
			rlBrower = null;
		}
		
		if(btnBackFooter!= null) {
			ViewUtils.setNullLayout(btnBackFooter);
			btnBackFooter = null;
		}
		if(btnNext != null) {
			ViewUtils.setNullLayout(btnNext);
			btnNext = null;
		}
		if(myWebView!= null) {
			myWebView.destroy();
			myWebView = null;
		}
		bundle =null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(rlBrower != null)
		rlBrower.setEnabled(true);
	}	
	
	private class MyWebViewClient extends WebViewClient {
		/**
		 * This flag is true until the first page finishes and is set back to false at each finish,
		 * so the intercept in onLoadResource only acts on resources requested after a page has
		 * finished.
		 */
		private boolean reloadWhenClickPR = true;
		/**
		 * These initialisers run when the client is built in onCreate, after setContentView, so
		 * findViewById resolves inside the loaded layout.
		 */
		final ProgressBar progressBar = findViewById(R.id.progressBar1);
		private TextView tvLoading = findViewById(R.id.info_tv_loading);

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.e("onLoadResource ", url);
			// When a matching click URL appears as a resource after a page has finished, the
			// current load is stopped and that URL is loaded as the page; the flag is set first so
			// the new load cannot trigger this again before it finishes.
			if (!reloadWhenClickPR && url.contains("c1.nend.net/click.php")) {
				reloadWhenClickPR = true;
				view.stopLoading();
				view.loadUrl(url);
			}
            super.onLoadResource(view, url);
        }

		@Override
		public void onPageFinished(WebView view, String url) {

			Log.e("URL finish", "" + url);
			progressBar.setVisibility(View.GONE);
			tvLoading.setText(getString(R.string.infor_title));

			changeButtonState();
			reloadWhenClickPR = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			Log.e("URL start", "" + url);
			progressBar.setVisibility(View.VISIBLE);
			tvLoading.setText(getString(R.string.info_loading));

			changeButtonState();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				if (url.contains("https://play.google.com/store/apps/details?id=")) {
					// from google store
					String package_name = url.substring(url.lastIndexOf("=")+1);
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="+package_name));
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(marketIntent);
					return true;
				} else if (url.contains("market://details?id=")) {
					// from app
					if(url.contains("&"))
					{
						int position = url.indexOf("&");
	            		url = url.substring(0, position);
					}
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(marketIntent);
					return true;
				} else if (url.trim().endsWith(".pdf")) {

					// A link ending in ".pdf" once spaces are trimmed is reloaded in this same
					// WebView through an online viewer, with the original URL appended; returning
					// true stops the WebView from loading the raw file.
					String googleDocs = "https://drive.google.com/viewerng/viewer?embedded=true&url="
							+ url;
					myWebView.loadUrl(googleDocs);
					return true;
				}
			}

			// Null URLs and every other link fall through to the default handling.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
