/*
 * Builds the prompt in code with no layout resource: a message above a row of two buttons. The
 * caller learns the answer only from the result code, which is set before the screen finishes.
 */
package com.lib.libad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog-styled screen asking whether to open the page in the browser. OK finishes with
 * RESULT_OK; cancel, Back and a touch outside finish without it.
 */
public class MenuOption extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);

		// 16 dp in pixels: at density 2.0 this gives 32 px, used around the root and below the
		// message.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		TextView message = new TextView(this);
		message.setText(R.string.openByBrowser);
		message.setTextSize(18);
		message.setPadding(0, 0, 0, padding);
		root.addView(message);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button btnCancel = new Button(this);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnOk = new Button(this);
		btnOk.setText(R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result has to be set before finish(), or the caller gets the default
				// cancelled result.
				setResult(RESULT_OK);
				finish();
			}
		});
		// Zero width with weight 1 on both buttons splits the row into equal halves.
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		setContentView(root);
	}
}
