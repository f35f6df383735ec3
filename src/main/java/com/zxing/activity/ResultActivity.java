/*
 * Shows the decoded text of a scanned barcode in an editable field, with actions to share, copy or
 * open it. The text arrives as the "result" extra of the launching intent. onCreate stores it in a
 * field, and a single shared click listener then reads that field, dispatching on the clicked
 * view's id. The title's left button closes the screen.
 */
package com.zxing.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.util.DeviceHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class ResultActivity extends ActivityBase {
	private TextView mShare, mCopy, mOpen;
	private EditText mResultText;
	private String result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		Bundle extras = getIntent().getExtras();
		mResultText = (EditText) findViewById(R.id.barcode_result_text);
		mShare = (TextView) findViewById(R.id.barcode_result_share);
		mCopy = (TextView) findViewById(R.id.barcode_result_copy);
		mOpen = (TextView) findViewById(R.id.barcode_result_open);
		
		findTitleView(this, (LinearLayout) findViewById(R.id.barcode_result_title), true);
		titleMiddle.setText("扫描结果");
		titleLeft.setOnClickListener(onClickListener);

		// Without extras, the share, copy and open actions get no listener and do nothing. Only
		// the title's back button works.
		if (extras != null) {
			result = extras.getString("result");
			mResultText.setText(result);
			mShare.setOnClickListener(onClickListener);
			mCopy.setOnClickListener(onClickListener);
			if (result.startsWith("http")) {
				mOpen.setOnClickListener(onClickListener);
			}else{
				mOpen.setVisibility(View.GONE);
			}
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
			case R.id.titleL:
				finish();
				break;
			case R.id.barcode_result_share:
				DeviceHelper.Share(superthis, "二维码分享", result);
				break;
			case R.id.barcode_result_copy:
				// This is the legacy text-only android.text.ClipboardManager, so the result is
				// copied as plain text.
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(result);
				break;
			case R.id.barcode_result_open:
				// ACTION_VIEW on the parsed URI lets the system choose the app that opens the
				// link, typically a browser.
				Intent intent =new Intent(Intent.ACTION_VIEW,Uri.parse(result));
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
