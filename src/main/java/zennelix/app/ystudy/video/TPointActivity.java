/*
 * Shows one knowledge point, with a description tab and a video tab, and plays that point's first
 * video either in an embedded player or in an external app. onCreate takes a semicolon-separated
 * list of point numbers and shows the first one. The point is loaded from a local store or from
 * the server, and the result is pushed into the two pager fragments. Video playback first passes a
 * daily quota check for non-VIP users, then plays a downloaded file or asks the server for a
 * stream address. A one-second timer and the main-thread handler keep the time label and seek bar
 * in step with playback.
 */
package zennelix.app.ystudy.video;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.buy.PayChooseActivity;
import zennelix.app.datebase.DDictionary;
import zennelix.app.datebase.DKnowledge;
import zennelix.app.entity.Dictionary;
import zennelix.app.entity.Knowledge;
import zennelix.app.entity.QuesScanWhere;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.entity.SuccMsg;
import zennelix.app.entity.UserSign;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.ScrollableHelper;
import zennelix.app.widget.ScrollableLayout;
import zennelix.app.widget.TitleView;
import zennelix.app.widget.VideoPlayView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.quesfilter.QuesScanActivity;

import org.json.JSONObject;

public class TPointActivity extends ActivityBase implements View.OnClickListener {

	private ScrollableLayout mScrollLayout;
	private LinearLayout ques_point_bottom;
	private TextView ques_point_back;
	private TextView ques_point_next;
	private TextView ques_point_offline;
	private TextView ques_point_exam;
	private TextView ques_point_error;
	private TitleView titleView;

	/**
	 * Number of the point on screen: the first entry of nos, and the key for local storage and
	 * server requests.
	 */
	private String kno = "";
	private String[] titles = {"考点说明", "考点视频"};
	/**
	 * Page 0 is the description fragment and page 1 is the video fragment. The order must match
	 * titles and the instanceof checks in SearchPagerAdapter.
	 */
	private ArrayList<Fragment> fragmentList;
	private ViewPager viewPager;
	private TabLayout tabLayout;

	private TPointShowFragment pointShow;
	private TPointVideoFragment pointVideoFragment;
	/**
	 * Cleared while a video address request is in flight, so that playVideo rejects a second
	 * request until the first one finishes.
	 */
	private boolean isFinish = true;
	private Subject subject;
	/**
	 * Full semicolon-separated list of point numbers passed in. "Next" opens the remainder of this
	 * list.
	 */
	private String nos;

	/**
	 * Last copy parsed from the server. pointFav can only store or delete once this is set.
	 */
	private Knowledge serverK;
	/**
	 * Copy from the local store. It is replaced by serverK after a successful fetch, and it is
	 * what the screen and the click handlers read.
	 */
	private Knowledge localK;
	/**
	 * True when a stored copy of this point exists. It drives the label and icon of the offline
	 * button.
	 */
	private boolean isFav;

	private DKnowledge dKnowledge;

	private boolean isAttach;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ques_point);
		Slidr.attachConfig(this);
		nos = pdata.getString("no");
		// For "a;b;c" kno becomes "a". A value without ';' is used whole.
		kno = nos.split(";")[0];
		subject = SubjectBase.GetSubject(pdata.getString("s"));
		// Without a point number or a known subject nothing can be loaded, so the activity closes
		// before any views are built.
		if (StringHelper.IsEmpty(kno) || subject == null) {
			finish();
			return;
		}
		fragmentList = new ArrayList<Fragment>();
		pointShow = new TPointShowFragment();
		fragmentList.add(pointShow);
		pointVideoFragment = new TPointVideoFragment();
		Bundle b = new Bundle();
		b.putString("subject_ename", subject.EName);
		pointVideoFragment.setArguments(b);
		fragmentList.add(pointVideoFragment);

		// Must run after fragmentList is filled, because findViews sizes the pager's offscreen
		// limit and builds its adapter from that list.
		findViews();
		dKnowledge = new DKnowledge(global.User.UserID);
		localK = dKnowledge.Get(kno, subject.Id);
		if (localK != null) {
			isFav = true;
		}
		setFavText();
		if (LinkOffline()) {
			// In this branch only the stored copy is shown. The description reaches the fragment
			// through its arguments rather than bindData, because the fragment has not been
			// created yet.
			if (localK != null) {
				titleView.setTitleText(localK.Name);

				Bundle bundle = new Bundle();
				bundle.putString(TPointShowFragment.INFO, localK.Desc);
				pointShow.setArguments(bundle);
			}
		} else {
			getPoint();
		}
	}

	/**
	 * Fetches the point by number. onStart performs the request and returns the raw body, or "" on
	 * failure; onFinish parses that body and fills the title, the description and the video tab.
	 */
	private void getPoint() {
		Loading("", "请稍候...", true);
		WebClient.Get("http://api.study.example/v1/" + subject.EName
						+ "/Point/getPoint?no="
						+ StringHelper.URLEncoder(kno, "utf-8"),
				new WebClientAction<String>() {
					@Override
					public String onStart(WebClient http) {
						Helper.RequestAuz(http);
						String json = "";
						try {
							json = http.Download2String();
						} catch (Exception e) {
							LogHelper.Debug("获取考点信息", e);
						}
						return json;
					}

					@Override
					public void onFinish(String value) {
						LoadingDismiss();
						try {
							JSONObject obj = new JSONObject(value);
							serverK = Knowledge.createFromJson(obj);
							// A copy that is already stored is overwritten with fresh server data.
							// Points that are not stored are not added here.
							if (localK != null) {
								dKnowledge.Add(serverK);
							}
							localK = serverK;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// If parsing failed, localK keeps its earlier value, so a stored copy can
						// still be shown. Only when no copy exists at all does the failure toast
						// appear.
						if (localK == null) {
							ShowToast("亲亲！数据加载失败，请刷新重试");
						} else {
							titleView.setTitleText(localK.Name);
							pointShow.bindData(localK.Desc);
							if (localK.Videos.size() > 0) {
								mVideoName.setText(localK.Videos.get(0).VideoTitle);
								// The video fragment receives the whole response body, not the
								// parsed Knowledge.
								pointVideoFragment.bindData(value);
							}
						}
					}
				}
		);
	}

	private void findViews() {
		titleView = (TitleView) findViewById(R.id.ques_point_title_view);
		titleView.setTitleText("");
		setSupportActionBar(titleView);
		titleView.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				finish();
			}
		});
		mScrollLayout = (ScrollableLayout) findViewById(R.id.scrollableLayout);
		mVideo = (VideoPlayView) findViewById(R.id.video_paly_view);
		mPlayTime = (TextView) findViewById(R.id.time_current);
		mDurationTime = (TextView) findViewById(R.id.time_total);
		mVideoPlay = (ImageView) findViewById(R.id.video_play);
		mPlay = (ImageButton) findViewById(R.id.play_btn);
		mSeekBar = (SeekBar) findViewById(R.id.media_progress);
		mediaLoading = (ProgressBar) findViewById(R.id.media_loading);
		mScale = (ImageButton) findViewById(R.id.btn_scale);
		mVideoplayLayout = findViewById(R.id.video_play_layout);
		mVideoName = (TextView) findViewById(R.id.video_name);
		mBottomView = findViewById(R.id.controlbar);
		videoPlayRoot = (RelativeLayout) findViewById(R.id.video_paly_root);
		// Largest finger movement, about 18dp, that still counts as a tap on the video surface.
		threshold = DeviceHelper.Dip2Px(this, 18);

		mPlay.setOnClickListener(this);
		mVideoPlay.setOnClickListener(this);
		mScale.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

		ques_point_bottom = (LinearLayout) findViewById(R.id.ques_point_bottom);
		ques_point_back = (TextView) findViewById(R.id.ques_point_back);
		ques_point_next = (TextView) findViewById(R.id.ques_point_next);
		ques_point_offline = (TextView) findViewById(R.id.ques_point_offline);
		ques_point_exam = (TextView) findViewById(R.id.ques_point_exam);
		ques_point_error = (TextView) findViewById(R.id.ques_point_error);

		ques_point_back.setOnClickListener(this);
		ques_point_next.setOnClickListener(this);
		ques_point_offline.setOnClickListener(this);
		ques_point_exam.setOnClickListener(this);
		ques_point_error.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.ques_point_pager);
		tabLayout = (TabLayout) findViewById(R.id.ques_point_tabs);

		// Keeps both pages alive, so bindData can reach a fragment even when its tab is not on
		// screen.
		viewPager.setOffscreenPageLimit(fragmentList.size());
		viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int i) {
				// Every fragment in the list is cast to ScrollableContainer, so each page must
				// implement it. This lets the scrollable header follow the page that is showing.
				mScrollLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(i));
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	@Override
	protected void setSkin() {
		super.setSkin();
		if (isAttach) {
		}
		// Records that setSkin has run at least once.
		isAttach = true;
	}

	//视频
	private VideoPlayView mVideo;
	private View mVideoplayLayout;
	private ProgressBar mediaLoading;
	private RelativeLayout videoPlayRoot;
	private TextView mVideoName;

	private TextView mPlayTime;
	private TextView mDurationTime;
	private ImageView mVideoPlay;
	private ImageButton mPlay;
	private ImageButton mScale;
	private View mBottomView;
	private SeekBar mSeekBar;
	private Timer timer;

	/**
	 * Milliseconds that the control bar stays visible before it hides itself.
	 */
	private static final int HIDE_TIME = 5000;
	private int threshold;
	private int startX;
	private int startY;
	private Interpolator INTERPOLATOR = new DecelerateInterpolator();

	/**
	 * Asks the server for a playable address for the video id. The reply is parsed as a SuccMsg:
	 * an exception means failure, a non-empty "Hint" is shown instead of playing, and otherwise
	 * Msg is the URL passed to play.
	 */
	private void playVideo(final String id) {
		if (!isFinish) {
			ShowToast("视频加载中！");
			return;
		}
		WebClient.Get("http://api.study.example/AppTag/PointVideoPlay/" + id, new WebClientAction<String>() {
			@Override
			public String onStart(WebClient http) {
				isFinish = false;
				Helper.RequestAuz(http);
				String json = "";
				try {
					json = http.Download2String();
				} catch (Exception e) {
					LogHelper.Debug("获取视频地址", e);
				}
				return json;
			}

			@Override
			public void onFinish(String value) {
				isFinish = true;
				SuccMsg succ = SuccMsg.CreateFromJson(value);
				if (succ.Exception != null) {
					ShowToast("视频加载失败！");
					return;
				}
				String hint = succ.Json == null ? "" : succ.Json.optString("Hint", "");
				if (hint.length() > 0) {
					ShowToast(hint);
					return;
				}
				play(succ.Msg);
			}
		}
		);
	}

	/**
	 * Opens an external player (ACTION_VIEW with video/mp4) when the user's habit asks for one or
	 * when the embedded player area is gone. Otherwise it prepares the embedded VideoPlayView.
	 */
	private void play(String url) {
		if (global.Habit.videoPlay || videoPlayRoot.getVisibility() == View.GONE) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				startActivity(intent);
			} catch (Exception e) {
				ShowToast("打开播放器失败！");
			}
			return;
		}

		mVideo.setVideoPath(url);
		mVideo.requestFocus();
		mVideoPlay.setVisibility(View.GONE);
		mediaLoading.setVisibility(View.VISIBLE);
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideo.setVideoWidth(mp.getVideoWidth());
				mVideo.setVideoHeight(mp.getVideoHeight());
				mVideo.start();
				mVideoplayLayout.setVisibility(View.GONE);
				mediaLoading.setVisibility(View.GONE);
				mDurationTime.setText(formatTime(mVideo.getDuration()));
				// Stops any earlier timer before starting a new one, so replays do not pile up
				// several timers, each sending ticks.
				cancelTimer();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer runs off the UI thread, so it only posts message 1 and lets
						// mHandler update the views.
						mHandler.sendEmptyMessage(1);
					}
				}, 0, 1000);
			}
		});

		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlay.setImageResource(R.drawable.play_btn_style);
				mPlayTime.setText("00:00");
				mSeekBar.setProgress(0);
				mVideoplayLayout.setVisibility(View.VISIBLE);
				mVideoPlay.setVisibility(View.VISIBLE);
				if (mBottomView.getVisibility() == View.VISIBLE) {
					showOrHide();
				}
				mVideo.stopPlayback();
			}
		});

		mVideo.setOnTouchListener(onTouchListener);
	}

	/**
	 * The seek bar works in percent from 0 to 100. Dragging holds back the auto-hide until
	 * release, then schedules it again.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		@Instrumented
		public void onStopTrackingTouch(SeekBar seekBar) {
			VdsAgent.onStopTrackingTouch(this, seekBar);
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mHandler.removeCallbacks(hideRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Example: a 200000 ms video dragged to 50 seeks to 200000 * 50 / 100 = 100000 ms.
				int time = mVideo.getDuration() * progress / 100;
				mVideo.seekTo(time);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (mVideo.getCurrentPosition() > 0) {
						mPlayTime.setText(formatTime(mVideo.getCurrentPosition()));
						// Example: at 30000 ms of 120000 ms the progress is 30000 * 100 / 120000 =
						// 25.
						int progress = mVideo.getCurrentPosition() * 100 / mVideo.getDuration();
						mSeekBar.setProgress(progress);
						// Within the last 100 ms the display is reset to zero before the
						// completion callback arrives.
						if (mVideo.getCurrentPosition() > mVideo.getDuration() - 100) {
							mPlayTime.setText("00:00");
							mSeekBar.setProgress(0);
						}
						mSeekBar.setSecondaryProgress(mVideo.getBufferPercentage());
					} else {
						mPlayTime.setText("00:00");
						mSeekBar.setProgress(0);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Daily quota for non-VIP users. Preference "XuedaVideo" holds today's yyyyMMdd stamp followed
	 * by the lower-cased point numbers already watched, all joined by '〆'. Watching the same point
	 * again costs nothing. The limit is 5, plus any video prize from today's sign-in record.
	 * Returns false after showing a join-VIP dialog when the limit is reached.
	 */
	public boolean canSee(String tip) {
		if (global.User.IsVIP()) {
			return true;
		}
		int c = 5;
		String lcno = kno.toLowerCase(Locale.ENGLISH);
		String dts = StringHelper.DateToString(new Date(), "yyyyMMdd");
		// With no stored value, the default is today's stamp alone, which splits into a
		// one-element array.
		String vxc = sphelper.getString("XuedaVideo", dts);
		String[] vxa = vxc.split("〆");
		boolean haveSee = vxc.indexOf("〆" + lcno) != -1;
		if (haveSee) {
			return true;
		}

		// Dictionary entry type 18 holds the sign-in JSON. Its prize only counts when the entry
		// was created today, and parse errors are ignored, leaving the limit at 5.
		Dictionary dict = new DDictionary().GetFirst(global.User.UserID, 18);
		if (dict != null) {
			try {
				if (StringHelper.DateToString(dict.CDate, "yyyyMMdd").equals(dts)) {
					UserSign us = UserSign.CreateFromJson(dict.StringValue);
					c += us.Prize_Video > 0 ? us.Prize_Video : 0;
				}
			} catch (Exception e) {
			}
		}

		// A value from an earlier day is dropped, so the count starts again from today's stamp
		// alone.
		if (!vxc.startsWith(dts)) {
			vxa = new String[] {dts};
		}
		// The array length is the stamp plus one per point watched. With c = 5, a stored
		// "stamp〆a〆b〆c〆d〆e" has length 6 > 5, so a sixth new point is refused.
		if (vxa[0].equals(dts) && vxa.length > c) {
			Alert("播放提示", "亲亲，非会员每天最多只能" + tip + c + "次视频哦。"
					+ "快快加入任性看到爽，还能下载哦(^_^)", "取消", "加入会员"
					, true, true, new IActionListener<Dialog>() {
						@Override
						public void doAction(View v, Dialog dt, Object args) {
							dt.dismiss();
						}
					}, new IActionListener<Dialog>() {
						@Override
						public void doAction(View v, Dialog dt, Object args) {
							SwitchView(PayChooseActivity.class);
							dt.dismiss();
						}
					}
			);
			return false;
		}
		// Stamps the list with today's date and appends this point before saving, so this view
		// counts towards today's limit.
		vxa[0] = dts;
		List<String> lst = new ArrayList<String>();
		for (String v : vxa) {
			lst.add(v);
		}
		lst.add(lcno);
		sphelper.setString("XuedaVideo", StringHelper.Join(lst, "〆"));
		return true;
	}

	/**
	 * Gates playback on canSee first, so cached files also count towards the daily quota.
	 */
	private void setPalyCount(final String id) {
		if (!canSee("查看")) {
			return;
		}
		// A downloaded file of this video is played locally without any network request. Only
		// uncached videos ask for confirmation on mobile data.
		File file = TPointVideoAdapter.VideoFile(id);
		if (file.exists()) {
			play("file://" + file.getAbsolutePath());
		} else {
			// On Wi-Fi the address is requested at once. On any other network type the user must
			// confirm first.
			if (DeviceHelper.GetNetworkType(this) == DeviceHelper.NetworkType.WIFI) {
				playVideo(id);
			} else {
				Alert("播放提示", "亲，您当前使用移动网络，播放视频会很烧钱钱的哦"
						, "取消", "播放"
						, true, true, new IActionListener<Dialog>() {
							@Override
							public void doAction(View v, Dialog dt, Object args) {
								dt.dismiss();
							}
						}, new IActionListener<Dialog>() {
							@Override
							public void doAction(View v, Dialog dt, Object args) {
								playVideo(id);
								dt.dismiss();
							}
						}
				);
			}
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Formats milliseconds as minutes and seconds through a Date. For example 65000 becomes
	 * "01:05"; minutes wrap after an hour.
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {
		DateFormat formatter = new SimpleDateFormat("mm:ss");
		return formatter.format(new Date(time));
	}


	/**
	 * Hiding plays the leave animation and sets GONE only when it ends. Showing sets VISIBLE at
	 * once and re-arms the auto-hide, so repeated taps keep one pending hide.
	 */
	private void showOrHide() {
		if (mBottomView.getVisibility() == View.VISIBLE) {
			mBottomView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					mBottomView.setVisibility(View.GONE);
				}

			});
			mBottomView.startAnimation(animation);
		} else {
			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
			mBottomView.startAnimation(animation);
			mHandler.removeCallbacks(hideRunnable);
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}
	}

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			showOrHide();
		}
	};

	@Override
	@Instrumented
	public void onClick(View v) {
		// All branches are wrapped in one try, so any exception from a click is logged with the
		// view id instead of crashing the screen.
		VdsAgent.onClick(this, v);
		int id = v.getId();
		try {
			switch (v.getId()) {
				case R.id.video_play:
					// Only the first video of the point is ever played from here.
					if (localK != null && localK.Videos != null && localK.Videos.size() > 0) {
						setPalyCount(localK.Videos.get(0).VideoId);
					}
					break;
				case R.id.play_btn:
					if (mVideo.isPlaying()) {
						mVideo.pause();
						mPlay.setImageResource(R.drawable.play_btn_style);
					} else {
						mVideo.start();
						mPlay.setImageResource(R.drawable.pause_btn_style);
					}
					break;
				case R.id.btn_scale:
					// Toggles the requested orientation. onConfigurationChanged then resizes the
					// player to match.
					if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					break;
				case R.id.ques_point_back:
					finish();
					break;
				case R.id.ques_point_offline:
					pointFav();
					break;
				case R.id.ques_point_next:
					// Opens a new instance of this activity for the remaining numbers ("a;b;c"
					// passes "b;c") and closes this one.
					if (nos.indexOf(";") == -1) {
						ShowToast("没有下一个考点了~");
					} else {
						Bundle b = new Bundle();
						b.putString("no", nos.substring((nos.indexOf(";") + 1)));
						b.putString("s", subject.EName);
						SwitchView(TPointActivity.class, b);
						finish();
					}
					break;
				case R.id.ques_point_exam:
					pointQues();
					break;
				case R.id.ques_point_error:
					Feedback("评论/纠错", "",
							"取消", "提交",
							true, true,
							new IActionListener<Dialog>() {
								@Override
								public void doAction(View v, Dialog dt, Object args) {
									dt.dismiss();
								}
							}, new IActionListener<Dialog>() {
								@Override
								public void doAction(View v, Dialog dt, Object args) {
									final String cstr = (String) args;
									// Only blank input is refused. Any non-blank text is posted.
									if (cstr.trim().length() < 1) {
										ShowToast("亲亲，内容不能少于5个字符哦");
									} else {
										WebClient.Post("http://api.study.example/AppTag/Suggest", new WebClientAction<String>() {
											@Override
											public String onStart(WebClient http) {
												String json = "";
												try {
													// The body names the subject, the point number and
													// the point name, followed by the user's text.
													String body = "【" + subject.CName + "】" + kno + "：" + localK.Name + "\n" + cstr.trim();
													http.UrlString = "http://api.study.example/AppTag/Suggest";
													http.SetParams.put("a", "安卓手机：考点评论纠错");
													http.SetParams.put("b", body);
													http.SetParams.put("c", "28");
													Helper.RequestAuz(http);
													json = http.Download2String();
												} catch (Exception e) {
													LogHelper.Debug("考点视频评论纠错", e);
												}
												return json;
											}

											@Override
											public void onFinish(String value) {
											}
										});
										// The post is not awaited and its reply is ignored, so the
										// dialog closes and the thanks toast shows straight away.
										dt.dismiss();
										ShowToast("数据提交成功，感谢您对我们工作的支持");
									}
								}
							}
					);
					break;
			}
		} catch (Exception ex) {
			LogHelper.Debug("考点视频TPointActivity" + id, ex);
		}
	}

	/**
	 * Toggles the stored copy of the point. It does nothing until serverK has loaded, so in the
	 * offline-only path the button has no effect.
	 */
	public void pointFav() {
		if (serverK != null) {
			if (isFav) {
				dKnowledge.Delete(serverK.No, subject.Id);
				isFav = false;
			} else {
				dKnowledge.Add(serverK);
				isFav = true;
			}
			setFavText();
		}
	}

	private void setFavText() {
		if (isFav) {
			ques_point_offline.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.point_offiline_p, 0, 0);
			ques_point_offline.setText("已离线");
		} else {
			ques_point_offline.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.point_offiline, 0, 0);
			ques_point_offline.setText("离线");
		}
	}

	/**
	 * Opens the question list filtered to this point number in the current subject. pdata is
	 * replaced, so the bundle this activity was started with is no longer held.
	 */
	public void pointQues() {
		QuesScanWhere where = new QuesScanWhere();
		where.tp = "2";
		where.p1 = "";
		where.p2 = "";
		where.p3 = kno;
		where.ct = "0";
		where.tj = "&sc=&gc=&rc=&yc=&ec=";
		where.subject = subject.EName;

		pdata = new Bundle();
		pdata.putString("where", where.Json().toString());
		SwitchView(QuesScanActivity.class, pdata);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the requested orientation, which the scale button sets, rather than newConfig.
		// Landscape fills the screen and hides the title, and portrait returns to a 200dp player.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			videoPlayRoot.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			titleView.setVisibility(View.GONE);
		} else {
			videoPlayRoot.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DeviceHelper.Dip2Px(this, 200)));
			titleView.setVisibility(View.VISIBLE);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer first so that no tick reaches the handler after the views are gone. All
		// pending callbacks are then cleared, including a queued hideRunnable.
		cancelTimer();
		mHandler.removeMessages(0);
		mHandler.removeCallbacksAndMessages(null); // 清除所有的消息和回调处理
		super.onDestroy();
	}

	class SearchPagerAdapter extends FragmentPagerAdapter {
		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		/**
		 * When the FragmentManager restores existing fragments, they replace the freshly created
		 * ones in the list and in pointShow and pointVideoFragment. Later bindData calls then
		 * reach the fragments actually on screen.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragmentList.set(position, fragment);
			if (fragment instanceof TPointShowFragment) {
				pointShow = (TPointShowFragment) fragment;
			} else if (fragment instanceof TPointVideoFragment) {
				pointVideoFragment = (TPointVideoFragment) fragment;
			}
			return fragment;
		}
	}

	/**
	 * No-op listener, so callers override only the callbacks they need.
	 */
	private class AnimationImp implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

	}

	/**
	 * Consumes every touch on the video. A press and release that stay within threshold on both
	 * axes count as a tap and toggle the control bar.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) x;
					startY = (int) y;
					break;
				case MotionEvent.ACTION_UP:
					if (Math.abs(x - startX) < threshold && Math.abs(y - startY) < threshold) {
						showOrHide();
					}
					startX = 0;
					break;
			}
			return true;
		}
	};

	/**
	 * Stops whatever is playing and its timer, then starts the video whose id arrives as dt
	 * through the same quota and cache path as the play button.
	 */
	public void doAction(View v, String dt, Object args) {
		mVideo.stopPlayback();
		cancelTimer();
		setPalyCount(dt);
	}
}
