/*
 * Shows a small centred dialog-style activity with a title, a message and one OK button, its text
 * taken from the launching intent's cp_title and cp_message extras. onCreate picks the layout
 * through ScreenUtil's width bucket, fills the fields and then calls initView, which needs
 * setContentView done first so that findViewById finds the views.
 */
package com.lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lib.libad.R;

public class OKActivityDialog extends Activity {
	private static OKActivityDialog m_activity;
	private String cpMessage;
	private String cpTitle;
	private Button btnOk;
	private TextView tvTitle;
	private TextView tvContent;
	private ScreenUtil mScreenUtil;

	public static OKActivityDialog getInstance() {
		return m_activity;
	}

	private void initView() {
		btnOk = findViewById(R.id.btnOk);
		tvTitle = findViewById(R.id.tvTitle);
		tvContent = findViewById(R.id.tvContent);
		btnOk.setText(getString(R.string.ok));
		tvTitle.setText(cpTitle);
		tvContent.setText(cpMessage);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Going back finishes this activity by default, so OK simply closes the dialog.
				OKActivityDialog.this.onBackPressed();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenUtil = new ScreenUtil(this);
		setContentView(mScreenUtil.getResourceID(R.array.dialog_ok));
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
		// Each onCreate replaces the static handle, so getInstance returns the most recent
		// instance, or null before the first create and once that instance is destroyed.
		m_activity = this;
		Intent intent = getIntent();
		// An absent extra yields null rather than an exception, so the fallback in the catch only
		// covers a thrown error.
		try {
			cpTitle = intent.getStringExtra("cp_title");
		} catch (Exception e) {
			cpTitle = "";
		}

		try {
			cpMessage = intent.getStringExtra("cp_message");
		} catch (Exception e) {
			cpMessage = "";
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		// Clears the handle only if it still points here, so a newer instance whose onCreate
		// already ran keeps its place.
		if (m_activity == this)
			m_activity = null;
		super.onDestroy();
	}
}
