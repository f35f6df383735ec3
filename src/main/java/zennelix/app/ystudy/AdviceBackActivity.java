/*
 * Shows a chat-style feedback screen: a ListView bound to AdviceBack records loaded from
 * DAdviceBack for the current user, with a text box and a camera button for new messages.
 * Submitting text, or returning from CameraActivity with a cropped image, starts a PostData task
 * that posts the message to a web endpoint. When the post succeeds and LinkOffline() is false, the
 * message is stored locally as the user's own entry, and an automatic reply is appended 1500 ms
 * later. Every data change re-reads the list from DAdviceBack into askPushs and re-sets the
 * adapter.
 */
package zennelix.app.ystudy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.datebase.DAdviceBack;
import zennelix.app.entity.AdviceBack;
import zennelix.app.util.PhotoUtil;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.CircleImageView;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.camera.CameraActivity;
import zennelix.app.ystudy.camera.CameraManager;

public class AdviceBackActivity extends ActivityBase implements
		View.OnClickListener {

	private LinearLayout discussion_reply_bottom, suggest_layout;
	private TitleView umessage_title_view;
	private ImageView replyCamera;
	private TextView submit;
	private EditText suggest_edit;

	private DAdviceBack dAskPush;
	private AdviceBack askPush;
	/**
	 * Backing list for MyAdviceAdapter, which reads this field directly, so every reassignment is
	 * followed by setAdapter to redraw.
	 */
	private ArrayList<AdviceBack> askPushs;
	private ListView listView;
	private SimpleDateFormat formatter, formatter1;
	private String yesterDay = "", qiantian = "";
	private GregorianCalendar gc;

	private MyAdviceAdapter myAdviceAdapter;
	private InputMethodManager imm;

	/**
	 * Set when PostData starts its background work and cleared in onPostExecute, so a submit tap
	 * while a post is running is ignored.
	 */
	private boolean isLoad;
	/**
	 * Path of the cropped camera image, attached to the next post while it is non-empty.
	 */
	private String cropImagePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adviceback);
		findViewById();
		initView();
	}

	protected void findViewById() {
		discussion_reply_bottom = (LinearLayout) this
				.findViewById(R.id.discussion_reply_bottom);
		suggest_layout = (LinearLayout) this.findViewById(R.id.suggest_layout);
		umessage_title_view = (TitleView) this
				.findViewById(R.id.umessage_title_view);
		umessage_title_view.setTitleText("意见反馈");
		umessage_title_view.setRightText("清空");
		setSupportActionBar(umessage_title_view);
		umessage_title_view.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		umessage_title_view.getRightText().setOnClickListener(
				new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// Clears the stored history and reloads it; unlike initView, no welcome
						// entry is added back, so the list can end up empty.
						dAskPush.Delete();
						askPushs = dAskPush.Get();
						listView.setAdapter(myAdviceAdapter);
					}
				});
		submit = (TextView) findViewById(R.id.advice_submit);
		submit.setOnClickListener(this);
		suggest_edit = (EditText) findViewById(R.id.suggest_edit);

		listView = (ListView) findViewById(R.id.discussion_reply_xListView);
		replyCamera = (ImageView) findViewById(R.id.discussion_reply_camera);
		replyCamera.setOnClickListener(this);
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		umessage_title_view.setSkin();
		setBackgroundResourse(suggest_layout, R.drawable.app_new_bg,
				R.drawable.app_default_bg_night);
		setBackgroundResourse(discussion_reply_bottom,
				R.drawable.app_default_bg, R.drawable.app_default_bg_night);
	}

	protected void initView() {
		// The yyyy-MM-dd strings for yesterday and the day before are computed once here and
		// compared against each row's date in getView.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		formatter1 = new SimpleDateFormat("HH:mm");
		gc = new GregorianCalendar();
		gc.setTime(new Date());
		// Subtracting one DAY_OF_WEEK moves the calendar back one whole day, so after the second
		// subtraction gc sits two days before now.
		gc.add(Calendar.DAY_OF_WEEK, -1);

		yesterDay = formatter.format(gc.getTime());

		gc.add(Calendar.DAY_OF_WEEK, -1);

		qiantian = formatter.format(gc.getTime());

		dAskPush = new DAdviceBack(AppEntity.getInstance().User.UserID);
		askPushs = dAskPush.Get();
		// A first visit with no history gets a stored welcome entry marked IsAsk = 1, which
		// getView draws as a message from the other side.
		if (askPushs.size() == 0) {

			askPush = new AdviceBack();
			askPush.Content = "亲亲，欢迎来到“知学堂”~\n有任问题都可以和我们说哦，我们会尽快回复的~"
					+ "\n对我们有什么建议和意见，也请尽管提，我们都会仔细考虑后并回复哦~";
			askPush.IsAsk = 1;
			dAskPush.Add(askPush);
			askPushs = dAskPush.Get();
		}

		myAdviceAdapter = new MyAdviceAdapter();
		listView.setAdapter(myAdviceAdapter);
		// Scrolls to the last row so the newest message is visible.
		listView.setSelection(myAdviceAdapter.getCount() - 1);
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		// Reloads the stored history when the activity is brought back with a new intent, then
		// redraws it scrolled to the bottom.
		askPushs = dAskPush.Get();
		listView.setAdapter(myAdviceAdapter);
		listView.setSelection(myAdviceAdapter.getCount() - 1);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {

		case R.id.discussion_reply_camera:
			Intent intent = new Intent(this, CameraActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("return_result", true);
			bundle.putString("tips", "请裁剪出答案所在区域");// 提示语
			bundle.putString("camera_tips", "请横屏拍摄清晰图片");// 提示语
			intent.putExtras(bundle);
			// Request code 100 is matched in onActivityResult; return_result asks the camera
			// screen to send the cropped image path back.
			startActivityForResult(intent, 100);
			overridePendingTransition(0, 0);
			CameraManager.getInstance().setNeedToRelease(false);
			break;

		case R.id.advice_submit:
			submitData();
			break;

		default:
			break;
		}
	}

	private void submitData() {
		String contentStr = suggest_edit.getText().toString();
		if (StringHelper.IsEmpty(contentStr)
				|| contentStr.trim().length() < 5) {
			suggest_edit.requestFocus();
			ShowToast("亲!请认真填写您的建议");
			return;
		} else
			if (!isLoad) {
				// First argument is a title made from the prefix plus at most the first 10
				// characters of the message; for a 4-character message the whole text is used.
				new PostData().execute("安卓手机："+contentStr.substring(0, Math.min(10, contentStr.length())),contentStr);
			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result for the camera request posts the image alone, with an empty body, using the
		// path the camera screen returned.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			cropImagePath = data.getStringExtra("path");
			new PostData().execute("安卓手机：", "");
		}
	}

	/**
	 * Posts one feedback message in the background; params[0] is the title and params[1] is the
	 * body, which is also kept in content for the local echo.
	 */
	class PostData extends AsyncTask<String, android.R.integer, String> {

		String content = "";
		boolean failed;

		@Override
		protected String doInBackground(String... params) {
			isLoad = true;
			String rv = "";
			try {
				WebClient wc = new WebClient(
						"http://api.feedback.example/AppTag/Suggest");
				wc.SetParams.put("a", params[0]);
				wc.SetParams.put("b", params[1]);
				wc.SetParams.put("c", "28");

				if (!StringHelper.IsEmpty(cropImagePath)) {
					File file = new File(cropImagePath);
					// The image is sent as a multipart file named "file" with type image/png.
					wc.AddFile("file", file, file.getName(), "image/png");
				}
				wc.Method = "POST";
				content = params[1];
				Helper.RequestAuz(wc);
				rv = wc.Download2String();
			} catch (Exception e) {
				// Any exception marks the task failed, leaving rv empty; onPostExecute then only
				// shows an error toast.
				failed = true;
			}
			return rv;
		}

		@Override
		protected void onPostExecute(String result) {
			isLoad = false;
			// The server response is never inspected. A failed request keeps the message;
			// otherwise whether it is cleared and echoed depends only on LinkOffline().
			if (failed) {
				// On failure cropImagePath is kept, so the next post still attaches the same
				// image.
				ShowToast("提交失败，请稍后再试");
				return;
			}
			if (!LinkOffline()) {
				suggest_edit.setText("");
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
				}

				// Stores the sent message as a new local entry with the image path, then reloads
				// and redraws the list.
				askPush = new AdviceBack();
				askPush.Content = content;
				askPush.imagePath = cropImagePath;
				dAskPush.Add(askPush);
				askPushs = dAskPush.Get();
				listView.setAdapter(myAdviceAdapter);
				listView.setSelection(myAdviceAdapter.getCount() - 1);

				// The automatic reply is added 1500 ms later as an IsAsk = 1 entry, whose HTML
				// content getView renders with Html.fromHtml.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						askPush = new AdviceBack();
						askPush.Content = "请原谅我们不能实时回复您~请把您的问题描述清楚，我们大概会在4小时内进行回复"
								+ "，如果您比较着急，请直接拨打我们的客服热线："
								+ "<font color='#ffa200'><u>400-000-0000</u></font>"
								+ "<font color='#999999'>(9:00-22:30)</font>";
						askPush.IsAsk = 1;

						dAskPush.Add(askPush);
						askPushs = dAskPush.Get();
						listView.setAdapter(myAdviceAdapter);
						listView.setSelection(myAdviceAdapter.getCount() - 1);
					}
				}, 1500);
				// Reset after the echo so a later text-only post does not attach the image again;
				// the delayed reply does not read it.
				cropImagePath = "";
			}
		}
	}

	/**
	 * Renders each AdviceBack as either the user's bubble (IsAsk == 0) or the other side's bubble
	 * (any other value), plus a time label.
	 */
	public class MyAdviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return askPushs.size();
		}

		@Override
		public Object getItem(int position) {
			return askPushs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are reused: a fresh row caches its child views in a ViewHolder tag, and a
			// recycled row reads them back from the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(AdviceBackActivity.this)
						.inflate(R.layout.adviceback_item, null);
				holder = new ViewHolder();
				holder.item_linear = (LinearLayout) convertView
						.findViewById(R.id.item_linear);
				holder.otherRoot = (LinearLayout) convertView
						.findViewById(R.id.reply_other_root);
				holder.otherContent = (TextView) convertView
						.findViewById(R.id.reply_other_content);
				holder.otherIcon = (CircleImageView) convertView
						.findViewById(R.id.reply_other_icon);

				holder.selfRoot = (LinearLayout) convertView
						.findViewById(R.id.reply_self_root);
				holder.selfContent = (TextView) convertView
						.findViewById(R.id.reply_self_content);
				holder.selfIcon = (CircleImageView) convertView
						.findViewById(R.id.reply_self_icon);
				holder.self_cont = (RelativeLayout) convertView
						.findViewById(R.id.reply_self_cont);

				holder.time = (TextView) convertView
						.findViewById(R.id.advice_time);

				holder.selfImg = (ImageView) convertView
						.findViewById(R.id.reply_self_image);
				holder.self_img = (RelativeLayout) convertView
						.findViewById(R.id.reply_self_img);
				holder.selfImgIcon = (CircleImageView) convertView
						.findViewById(R.id.reply_self_image_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ActivityBase.setBackgroundResourse(holder.item_linear,
					R.drawable.app_new_bg, R.drawable.app_default_bg_night);
			if (askPushs.get(position).IsAsk == 0) {
				holder.otherRoot.setVisibility(View.GONE);
				holder.selfRoot.setVisibility(View.VISIBLE);
				holder.selfContent.setText(askPushs.get(position).Content);
				// 加载头像
				try {
					byte[] src = Helper.UserPhoto(
							AdviceBackActivity.this,
							AdviceBackActivity.this.global.User.UserID,
							AdviceBackActivity.this.global.User.Sex);
					holder.selfIcon.setImageBitmap(BitmapFactory
							.decodeByteArray(src, 0, src.length));
				} catch (Exception e) {
				}
				final String imagePath = askPushs.get(position).imagePath;
				// An entry with an image shows a 200x200 thumbnail in place of the text bubble;
				// tapping it opens PhotoScale with the full path.
				if (!StringHelper.IsEmpty(imagePath)) {

					holder.self_cont.setVisibility(View.GONE);
					holder.self_img.setVisibility(View.VISIBLE);
					Bitmap bitmap = PhotoUtil.createBitmap(imagePath, 200, 200);
					holder.selfImg.setImageBitmap(bitmap);

					holder.selfImg.setOnClickListener(new View.OnClickListener() {

						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							Intent intent = new Intent(AdviceBackActivity.this,
									PhotoScale.class);
							intent.putExtra("path", imagePath);
							startActivity(intent);
						}
					});

					// 加载头像
					try {
						byte[] src = Helper
								.UserPhoto(
										AdviceBackActivity.this,
										AdviceBackActivity.this.global.User.UserID,
										AdviceBackActivity.this.global.User.Sex);
						holder.selfImgIcon.setImageBitmap(BitmapFactory
								.decodeByteArray(src, 0, src.length));
					} catch (Exception e) {
					}
				} else {
					holder.self_img.setVisibility(View.GONE);
					holder.self_cont.setVisibility(View.VISIBLE);
				}
			} else {
				holder.otherRoot.setVisibility(View.VISIBLE);
				holder.selfRoot.setVisibility(View.GONE);
				holder.otherContent.setText(Html.fromHtml(askPushs
						.get(position).Content));
			}
			// Dates are compared as yyyy-MM-dd strings: a row created today at 09:05 is shown as
			// today's prefix plus "09:05", and rows older than two days fall through to
			// StringHelper.DateToString.
			if (formatter.format(new Date()).equals(
					formatter.format(askPushs.get(position).CDate))) {
				holder.time.setText("今天  "
						+ formatter1.format(askPushs.get(position).CDate));
			} else if (yesterDay.equals(formatter.format(askPushs.get(position).CDate))) {
				holder.time.setText("昨天  "
						+ formatter1.format(askPushs.get(position).CDate));
			} else if (qiantian.equals(formatter.format(askPushs.get(position).CDate))) {
				holder.time.setText("前天  "
						+ formatter1.format(askPushs.get(position).CDate));
			} else {
				holder.time.setText(StringHelper.DateToString(askPushs
						.get(position).CDate));
			}
			return convertView;
		}

		/**
		 * Caches one row's child views; self_cont (text bubble) and self_img (image bubble) are
		 * toggled so only one is visible for the user's own rows.
		 */
		class ViewHolder {

			public LinearLayout item_linear;
			public LinearLayout otherRoot;
			public LinearLayout selfRoot;
			public TextView time;
			public TextView otherContent;
			public TextView selfContent;

			public CircleImageView otherIcon;
			public CircleImageView selfIcon;
			public RelativeLayout self_cont;

			public ImageView selfImg;
			public RelativeLayout self_img;
			public CircleImageView selfImgIcon;
		}
	}
}
