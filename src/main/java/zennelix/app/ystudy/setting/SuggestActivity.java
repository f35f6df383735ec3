/*
 * Collects suggestion text and photos and posts them. initView wires the title bar's right text to
 * submit() and builds the SuggestAdapter over dataResouce. The adapter's callback either starts
 * CameraActivity for a result or removes the tapped picture. onActivityResult appends the returned
 * photo path. submit() validates the text, blocks repeat submits with isLoad, and sends through
 * WebClient: onStart builds and runs the request, and onFinish handles the reply. The adapter's
 * ImageLoader cache is cleared on destroy.
 */
package zennelix.app.ystudy.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.camera.CameraActivity;
import zennelix.app.ystudy.camera.CameraManager;

/**
 * Suggestions from the About screen: a text of at least 5 characters plus up to four pictures, sent
 * to AppTag/Suggest as AdviceBackActivity does (a = title, b = text, c = "28", pictures as "file").
 */
public class SuggestActivity extends ActivityBase {
	private TitleView suggest_title_view;
	private LinearLayout suggest_layout;
	private EditText suggest_content;
	/**
	 * Shared by reference with SuggestAdapter, so every add or remove here must be followed by a
	 * notify call for the strip to update.
	 */
	private List<SuggestBean> dataResouce;
	private SuggestAdapter mAdapter;
	/**
	 * True from the start of a submit until onFinish, which stops a second tap from sending a
	 * duplicate request.
	 */
	private boolean isLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		Slidr.attach(this);
		initView();
	}

	private void initView() {
		suggest_layout = (LinearLayout) findViewById(R.id.suggest_root_layout);
		suggest_title_view = (TitleView) findViewById(R.id.suggest_title_view);
		suggest_title_view.setTitleText("意见建议");
		suggest_title_view.setRightText("提交");
		setSupportActionBar(suggest_title_view);
		suggest_title_view.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		suggest_title_view.getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				submit();
			}
		});
		suggest_content = (EditText) findViewById(R.id.suggest_content);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.suggest_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		dataResouce = new ArrayList<SuggestBean>();
		mAdapter = new SuggestAdapter(dataResouce, this, new IActionListener<SuggestBean>() {
			@Override
			public void doAction(View view, SuggestBean model, Object args) {
				if (view.getId() == R.id.suggest_item_img) {
					Intent intent = new Intent(SuggestActivity.this, CameraActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("return_result", true);
					bundle.putString("tips", "");
					bundle.putString("camera_tips", "请横屏拍摄清晰图片");
					intent.putExtras(bundle);
					// Request code 100 is the one onActivityResult checks before it attaches the
					// returned path.
					startActivityForResult(intent, 100);
					overridePendingTransition(0, 0);
					CameraManager.getInstance().setNeedToRelease(false);
				} else if (view.getId() == R.id.suggest_item_del) {
					// SuggestBean does not override equals, so this removes exactly the tapped
					// bean by reference, even if another bean has the same path.
					dataResouce.remove(model);
					mAdapter.notifyDataSetChanged();
				}
			}
		}, windowW, windowH);
		recyclerView.setAdapter(mAdapter);
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		suggest_title_view.setSkin();
		setBackgroundResourse(suggest_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
		setBackgroundResourse(suggest_content, R.drawable.app_edit_text_bg, R.drawable.app_edit_text_bg_night);
		setColor(suggest_content, getResources().getColorStateList(R.color.selector_app_edit_text_color),
				getResources().getColorStateList(R.color.selector_app_edit_text_color_night));
	}

	@Override
	public void onPause() {
		super.onPause();
		CameraManager.getInstance().release();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or null data attaches nothing. A null "path" extra is still added,
		// shows a blank tile and is skipped at upload.
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			dataResouce.add(new SuggestBean(data.getStringExtra("path")));
			mAdapter.notifyDataSetChanged();
		}
	}

	private void submit() {
		final String content = suggest_content.getText().toString().trim();
		// Length is counted after trim, e.g. "  abc  " counts as 3 and is rejected.
		if (content.length() < 5) {
			suggest_content.requestFocus();
			ShowToast("亲!请认真填写您的建议");
			return;
		}
		// Checked after the length test, so too-short text always gets its toast, even while
		// offline or while a submit is running.
		if (isLoad || LinkOffline())
			return;
		// Set before posting, so a second tap before the reply returns at the guard above.
		isLoad = true;
		Loading("", "正在提交", true);
		WebClient.Post("http://api.feedback.example/AppTag/Suggest", new WebClientAction<String>() {
			@Override
			public String onStart(WebClient http) {
				String rv = "";
				try {
					http.Method = "POST";
					// Title field is a fixed prefix plus the first 10 characters at most; a
					// 7-character text is used whole.
					http.SetParams.put("a", "安卓手机：" + content.substring(0, Math.min(10, content.length())));
					http.SetParams.put("b", content);
					http.SetParams.put("c", "28");
					// Empty paths and http URLs are skipped, so only local files are attached,
					// each under the same "file" field.
					for (SuggestBean bean : dataResouce) {
						if (TextUtils.isEmpty(bean.path) || bean.path.startsWith("http"))
							continue;
						File file = new File(bean.path);
						http.AddFile("file", file, file.getName(), "image/png");
					}
					Helper.RequestAuz(http);
					rv = http.Download2String();
				} catch (Exception e) {
					LogHelper.Debug("意见建议提交", e);
				}
				return rv;
			}

			@Override
			public void onFinish(String value) {
				// Cleared on both success and failure, so the user can retry after an error.
				isLoad = false;
				LoadingDismiss();
				// Only a reply that is exactly "1" after trimming counts as success; a null reply
				// is handled as empty.
				if ("1".equals(value == null ? "" : value.trim())) {
					DeviceHelper.IMEHide(SuggestActivity.this, SuggestActivity.this);
					ShowToast("数据提交成功，感谢您对我们工作的支持");
					finish();
				} else {
					ShowToast("噗，提交失败啦！稍后尝试下呗");
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// mAdapter is null if initView never ran, so the cache clear is skipped then.
		if (mAdapter != null) {
			ImageLoader imageLoader = mAdapter.getImageLoader();
			if (imageLoader != null)
				imageLoader.clearCache();
		}
		super.onDestroy();
	}
}
