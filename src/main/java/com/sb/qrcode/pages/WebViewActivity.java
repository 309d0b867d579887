/*
 * Shows a fixed web page in a WebView with JavaScript enabled when the device is online, and keeps
 * a shared loading indicator up until a page finishes. When offline it loads nothing and shows a
 * message dialog instead. The header back button calls onBackPressed, which closes the screen.
 */
package com.sb.qrcode.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sb.qrcode.R;
import com.sb.qrcode.utils.QRLoading;
import com.sb.qrcode.utils.Tools;

public class WebViewActivity extends Activity {
	
	private Button btnBackHeader;
	private static final String URL = "https://www.carrier.example/mobile/service/qr-app/#anc01" ;
	private AlertDialog alertDialog;
	private WebView webView;
	
	private void loadWebView(){
		QRLoading.getInstance().show(this);
		webView = findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true); //Enable Javascript
		webView.loadUrl(URL);
		// onPageFinished hides the indicator, and it can fire again for later pages or redirects
		// in the same WebView.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				QRLoading.getInstance().hide();
			}
		});
	}
	
	private void showDialog(String title, String message) {

		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// The OK listener does nothing, but pressing the button still dismisses the dialog;
		// touches outside the dialog cannot close it.
		alertDialog.setButton(getString(R.string.ok_jp), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			
			}
		});
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		if (Tools.isOnline(this)) {
			loadWebView();
		} else {
		 showDialog("",getString(R.string.title_dialog_rules));
		}

        btnBackHeader = findViewById(R.id.info_back_tab);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

	}
}
