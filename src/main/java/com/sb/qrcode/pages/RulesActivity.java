/*
 * Shows the usage rules screen and handles two taps. The underlined text opens WebViewActivity.
 * The OK button saves "first_app" as true in shared preferences, opens CaptureActivity and
 * finishes this screen. init must run after setContentView, because it looks up its views in that
 * layout.
 */
package com.sb.qrcode.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sb.qrcode.R;
import com.sb.qrcode.utils.SharedPreferencesStore;

public class RulesActivity extends Activity implements View.OnClickListener{
	private TextView txt_2;
	private Button btn_ok_rules;
		
	private void init(){
		
		txt_2 = findViewById(R.id.txt_2);
		// ORing in the underline flag keeps the paint flags already set, so the text is drawn
		// underlined like a link.
		txt_2.setPaintFlags(txt_2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_2.setOnClickListener(this);
        
        btn_ok_rules = findViewById(R.id.btn_ok_rules);
        btn_ok_rules.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usage_rules_320);
		
		init();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_ok_rules:
			SharedPreferencesStore prefStore = new SharedPreferencesStore(RulesActivity.this);
			prefStore.writeBooleanValueIntoPreference("first_app", true);
			// Go to Next page
			startActivity(new Intent(this, CaptureActivity.class));
			// Finishing here drops the rules screen from the back stack, so Back from the capture
			// screen does not return to it.
			finish();
			break;
		case R.id.txt_2:
			Intent intent = new Intent(this, WebViewActivity.class);
			startActivity(intent);
			break;
		}
	}
}
