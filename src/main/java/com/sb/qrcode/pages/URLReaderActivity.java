/*
 * Shows a scanned URL kept in the history database and lets the user open it, view its image,
 * share it or go back. onCreate reads the "id" and "from_history" extras and binds the views.
 * loadData then fetches the history item, turns its stored result into a URIParsedResult through
 * ResultHandlerFactory, and shows the URI. The image and share paths first check a runtime
 * permission; if the permission is granted later, onRequestPermissionsResult repeats the same
 * launch. A banner ad view runs its ad loop only between onResume and onPause.
 */
package com.sb.qrcode.pages;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.zxing.client.result.URIParsedResult;
import com.sb.qrcode.R;
import com.sb.qrcode.history.HistoryDB;
import com.sb.qrcode.history.HistoryItem;
import com.sb.qrcode.result.ResultAction;
import com.sb.qrcode.result.ResultHandler;
import com.sb.qrcode.result.ResultHandlerFactory;
import com.sb.qrcode.utils.RequestCode;

import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;

public class URLReaderActivity extends BasePage implements View.OnClickListener{
	
	private static String APP_ID = "YOUR_PRIVONIA_APP_ID";// App IDを指定します。
	/**
	 * 広告枠のセットアップ
	 */
	public static GNAdView addGNAD(Activity activity) {
		// Builds a 300x250 banner that reacts to taps and flicks and adds it so it fills its
		// container. The activity's content view must already hold layoutGNAD320x250, so call this
		// after setContentView.
		GNAdView gnAdView = new GNAdView(activity, GNAdSize.W300H250, GNTouchType.TAP_AND_FLICK);
		gnAdView.setAppId(APP_ID);
		LinearLayout layout = activity.findViewById(R.id.layoutGNAD320x250);
		layout.addView(gnAdView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return gnAdView;
	}

	private TextView tvUrl;
	private Button btOpenUrl;
	/**
	 * Both stay null until loadData finds a history item, and every read outside loadData checks
	 * them for null first.
	 */
	private HistoryItem historyItem;
	private URIParsedResult uriResult;
	private HistoryDB db;
	/**
	 * -1 means no history item; loadData then leaves historyItem and uriResult null.
	 */
	private int id;
	private GNAdView adView;
	/**
	 * Chooses the screen that backToMain returns to, and is also passed on to ImageReaderActivity.
	 */
	private boolean isCalledFromHistory = false;


    private void backToMain() {
        Intent intent;
        if (!isCalledFromHistory) {
            intent = new Intent(URLReaderActivity.this, CaptureActivity.class);
        } else {
            intent = new Intent(URLReaderActivity.this, HistoryActivity.class);
        }
        // CLEAR_TOP removes activities stacked above an existing instance of the target, and
        // NO_HISTORY keeps the target out of the back stack once the user leaves it; finish() then
        // drops this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    private void startImageScreen() {
        // Without storage permission the image screen is not opened here. If a rationale should be
        // shown, a dialog offers the app's settings page; otherwise the permission is requested,
        // and onRequestPermissionsResult opens the screen once it is granted.
        if (ContextCompat.checkSelfPermission(URLReaderActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(URLReaderActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDialog(URLReaderActivity.this, getResources().getString(R.string.allow_storage)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(i);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(URLReaderActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCode.REQUEST_WRITE_STORAGE);
            }
            return;
        }
        // These extras must match the ones built for REQUEST_WRITE_STORAGE in
        // onRequestPermissionsResult, because either path may open the image screen.
        Intent intent = new Intent(URLReaderActivity.this, ImageReaderActivity.class);
        intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
        intent.putExtra("from", "url_reader");
        intent.putExtra("id", id);
        intent.putExtra("from_history", isCalledFromHistory);
        intent.putExtra("title", getString(R.string.url_title));
        intent.putExtra("content", uriResult == null ? null : uriResult.getURI());
        startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// finish() removes this screen, so going back from the image screen does not return here.
		finish();
    }

    @Override
    protected void cleanupViews() {
		// Drops this screen's view and data references before the base class does its own cleanup.
		tvUrl = null;
		btOpenUrl = null;
		historyItem = null;
		uriResult = null;
		db = null;
		
		super.cleanupViews();
	}
    @Override
    protected void flashShareButton() {
        super.flashShareButton();
        // Sharing needs contacts permission and follows the same rationale-or-request pattern as
        // startImageScreen; a grant for REQUEST_READ_CONTACTS resumes in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(URLReaderActivity.this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(URLReaderActivity.this,
                    Manifest.permission.READ_CONTACTS)) {
                showDialog(URLReaderActivity.this, getResources().getString(R.string.allow_contact),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(URLReaderActivity.this,
                        new String[]{Manifest.permission.READ_CONTACTS}, RequestCode.REQUEST_READ_CONTACTS);
            }
            return;
        }
        // Unlike the image path, this screen stays open under ShareInfoActivity, and no image is
        // attached.
        Intent intent = new Intent(URLReaderActivity.this, ShareInfoActivity.class);
        intent.putExtra("content", uriResult == null ? null : uriResult.getURI());
        intent.putExtra("from_activity", "url_reader");
        intent.putExtra("id", id);
        intent.putExtra("attach_image", false);
        startActivity(intent);
    }
	
	public void initView() {
		tvUrl = findViewById(R.id.tvUrl);
		btOpenUrl = findViewById(R.id.btnUrl);
		// onClick in this class handles clicks for the URL button and both header buttons.
		btOpenUrl.setOnClickListener(this);

		leftHeaderButton.setOnClickListener(this);
		rightHeaderButton.setOnClickListener(this);
	}

	public void loadData(){
		// The database helper is created once and reused if loadData runs again.
		if(db == null){
			db = new HistoryDB(this);
		}
		if(id!=-1){
			historyItem = db.getItem(id);
			// The stored result goes through the factory, and the cast assumes the item was saved
			// from a URI scan.
			ResultHandler handler = ResultHandlerFactory.makeResultHandler(this, historyItem.getResult());
			uriResult = (URIParsedResult)handler.getDisplayContents();
			tvUrl.setText(uriResult.getURI());
		}
	}
	
	@Override
	public void onBackPressed() {
		backToMain();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnUrl:
				// Nothing happens when no URI was loaded.
				if(uriResult != null && uriResult.getURI()!=null){
		            ResultAction resultAction = new ResultAction(this);
		            // lower-case only the scheme, keep the rest as scanned
		            String[] schemeAndRest = uriResult.getURI().split(":",2);
		            String uri = schemeAndRest[0].toLowerCase()+":"+schemeAndRest[1];
					resultAction.openURL(uri);
				}
				break;
            case R.id.attachheader_imgbtn_leftheader:
                backToMain();
                break;
            case R.id.attachheader_imgbtn_rightheader:
                startImageScreen();
                break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(getLayoutResource(R.array.display_url_layout));

		// The order matters: the layout must exist before views and the ad container are looked
		// up, and the extras must be read before loadData uses id.
		initViewComponents();
		adView = addGNAD(this);
        setupHeader(true, 1, 1, getString(R.string.button_image_text), getString(R.string.url_title));
		Bundle bundle = getIntent().getExtras();
		// Without extras, id keeps the int default 0 rather than -1, so loadData still looks up
		// item 0.
		if(bundle!=null){
			id = bundle.getInt("id", -1);
			isCalledFromHistory = bundle.getBoolean("from_history", false);
		}
		initView();
		loadData();
        setupTabBar(false, true);
        removeAds(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//  GNアドの場合
		if (adView != null)  {
			// Stopping the loop here and starting it in onResume keeps ads cycling only while the
			// screen is in the foreground; Adjust gets the matching pause and resume calls.
			adView.stopAdLoop();
		}
		Adjust.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, since each request asks for one permission; on
        // denial nothing is opened.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == RequestCode.REQUEST_READ_CONTACTS) {
                Intent intent = new Intent(URLReaderActivity.this, ShareInfoActivity.class);
                intent.putExtra("content", uriResult == null ? null : uriResult.getURI());
                intent.putExtra("from_activity", "url_reader");
                intent.putExtra("id", id);
                intent.putExtra("attach_image", false);
                startActivity(intent);
            }
            if (requestCode == RequestCode.REQUEST_WRITE_STORAGE) {
                Intent intent = new Intent(URLReaderActivity.this, ImageReaderActivity.class);
                intent.putExtra("image", historyItem == null ? null : historyItem.getUrl());
                intent.putExtra("from", "url_reader");
                intent.putExtra("id", id);
                intent.putExtra("from_history", isCalledFromHistory);
                intent.putExtra("title", getString(R.string.url_title));
                intent.putExtra("content", uriResult == null ? null : uriResult.getURI());
                startActivity(intent);
        		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        		finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
	public void onResume() {
	    super.onResume();
		//  GNアドの場合
	    if (adView != null) {
	    adView.startAdLoop();
	    }
		Adjust.onResume();
		}

	@Override
	protected void onStart() {
		super.onStart();
		listenNetWorkAdjust();
		// An event is tracked on every start, so returning to this screen from another app counts
		// again.
		Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"));
	}
}
