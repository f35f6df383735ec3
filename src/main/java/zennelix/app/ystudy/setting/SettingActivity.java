/*
 * Settings screen that lists the rows from SettingBean.getSettingBeans() through SettingAdapter
 * and reacts to taps on them. A row that carries an activity class opens that activity; every
 * other row goes to click, which matches the row's name to flip a global.Habit flag, start or stop
 * AssistiveService, switch night mode, open the message notification dialog, check for updates,
 * clear the cache or log out. The cache size is kept in dirSize: calCacheSize sets it on each
 * resume by walking global.Setting.SP_Cache, clearCacheSize lowers it while deleting, and showSize
 * formats it into the adapter.
 */
package zennelix.app.ystudy.setting;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import zennelix.app.assistive.AssistiveService;
import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.bill.Update;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * 软件设置
 *
 */
public class SettingActivity extends ActivityBase
{

	private TitleView titleView;
	private RecyclerView recyclerView;
	private SettingAdapter settingAdapter;
	/**
	 * Same list the adapter shows, so the checked flags changed in click appear once the adapter
	 * is notified.
	 */
	private List<SettingBean> settingBeans;
	private LinearLayout setting_layout;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_settings );
		Slidr.attach( this );
		initView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The adapter exists before this runs because onCreate calls initView first, and
		// recomputing here keeps the size current after returning from other screens.
		calCacheSize();
	}

	private void initView()
	{
		setting_layout = (LinearLayout) findViewById( R.id.setting_layout );
		titleView = (TitleView) findViewById( R.id.setting_title_view );
		titleView.setTitleText( "设置" );
		setSupportActionBar( titleView );
		titleView.setNavigationOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				finish();
			}
		} );

		recyclerView = (RecyclerView) findViewById( R.id.setting_recycler_view );
		recyclerView.setHasFixedSize( true );
		recyclerView.setLayoutManager( new LinearLayoutManager( this ) );
		// Rows with an activity start it, with the row's bundle copied as extras when one is set;
		// the rest are handled by click.
		settingAdapter = new SettingAdapter( this, settingBeans = SettingBean.getSettingBeans(), new IActionListener<SettingBean>()
		{
			@Override
			public void doAction( View view, SettingBean model, Object args )
			{
				if ( model.activity != null )
				{
					Intent intent = new Intent( SettingActivity.this, model.activity );
					if ( model.bundle != null )
					{
						intent.putExtras( model.bundle );
					}
					startActivity( intent );
				}
				else
					click( model );
			}
		} );
		recyclerView.setAdapter( settingAdapter );
	}

	@Override
	public void setSkin()
	{
		super.setSkin();
		titleView.setSkin();
		setBackgroundResourse( setting_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night );
	}

	private void click( SettingBean model )
	{
		// Rows are matched by their exact display text, so renaming a row in SettingBean stops its
		// action, and a name with no branch does nothing; the floating window row only needs to
		// end with "悬浮窗".
		if ( model.name.equals( "清理缓存" ) )
			clearCacheSize();
		else if ( model.name.equals( "检查更新" ) )
			Upgrade();
		else if ( model.name.equals( "2G/3G无图模式" ) )
		{
			// The global flag and the row's checked value are each inverted, so they agree only if
			// they agreed before the tap.
			global.Habit.XGNoImage = !global.Habit.XGNoImage;
			model.checked = model.checked ? false : true;
			settingAdapter.notifyDataSetChanged();
		}
		else if ( model.name.equals( "屏幕常亮" ) )
		{
			global.Habit.KeepScreen = !global.Habit.KeepScreen;
			model.checked = model.checked ? false : true;
			settingAdapter.notifyDataSetChanged();
		}
		else if ( model.name.equals( "无痕浏览" ) )
		{
			global.Habit.Incognito = !global.Habit.Incognito;
			model.checked = model.checked ? false : true;
			settingAdapter.notifyDataSetChanged();
		}
		else if ( model.name.equals( "使用系统播放器" ) )
		{
			global.Habit.videoPlay = !global.Habit.videoPlay;
			model.checked = model.checked ? false : true;
			settingAdapter.notifyDataSetChanged();
		}
		else if ( model.name.equals( "消息推送" ) )
		{
			global.Habit.Message = !global.Habit.Message;
			model.checked = model.checked ? false : true;
			settingAdapter.notifyDataSetChanged();
		}
		else if ( model.name.endsWith( "悬浮窗" ) )
		{
			global.Habit.assistiveOpen = !global.Habit.assistiveOpen;
			// Also inverts checked, like the other toggles, only written the other way round.
			model.checked = !model.checked ? true : false;
			// Turning the flag on starts the service and shows a guide dialog whose second button
			// opens a web search for the encoded query; turning it off stops the service.
			if ( global.Habit.assistiveOpen )
			{
				startService( new Intent( SettingActivity.this, AssistiveService.class ) );
				Alert( "开启指引", "悬浮窗开启失败？请依次打开【系统设置】---【应用管理】---【示例应用】---【权限管理】---【开启悬浮窗】即可。\n若还未解决！请点击下方”搜百度“按钮", "知道了", "搜百度", true, true, new IActionListener<Dialog>()
				{
					@Override
					public void doAction( View view, Dialog model, Object args )
					{
						model.dismiss();
					}
				}, new IActionListener<Dialog>()
				{
					@Override
					public void doAction( View view, Dialog model, Object args )
					{
						model.dismiss();
						Intent intent = new Intent();
						intent.setAction( Intent.ACTION_VIEW );
						Uri content_url = Uri.parse( "http://wap.baidu.com/s?word=" + StringHelper.URLEncoder( "开启悬浮窗", "utf-8" ) );
						intent.setData( content_url );
						startActivity( intent );
					}
				} );
			}
			else
			{
				stopService( new Intent( SettingActivity.this, AssistiveService.class ) );
			}
			settingAdapter.notifyDataSetChanged();
		}
		else if ( model.name.equals( "夜间模式" ) )
		{
			// The new mode comes from AppEntity.statusNightMode rather than from the row, and
			// setSkin then repaints this screen's title and background.
			global.setNightMode( !AppEntity.statusNightMode );
			model.checked = model.checked ? false : true;
			setSkin();
			settingAdapter.notifyDataSetChanged();
		}
		else if ( model.name.equals( "消息设置" ) )
		{
			alert( "消息通知", "", "取消", "确定", false );
		}
		else if ( model.name.equals( "退出" ) )
		{
			// After logging out, result code 100 is handed back to the caller before the screen
			// closes.
			Helper.Loginout();
			this.setResult( 100 );
			this.finish();
		}
	}

	/**
	 * Builds the voice, vibration and LED dialog; the toggles start from global.Habit and are
	 * written back only by the right button, so the left button or a dismiss leaves the settings
	 * as they were.
	 */
	private Dialog alert( String title, String content, String leftStr, String rightStr, boolean cancelable )
	{
		final Dialog dialog = new Dialog( this, R.style.myDialogTheme );
		dialog.setCancelable( cancelable );
		dialog.setContentView( R.layout.dialog_message_setting );
		WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
		// Width is 88 percent of windowW, truncated to an int: for windowW 1080 this is 950.4,
		// giving 950.
		attr.width = (int) ( windowW * 0.88 );
		dialog.getWindow().setAttributes( attr );

		LinearLayout titleRoot = (LinearLayout) dialog.findViewById( R.id.dalert_title_root );
		TextView voice_text = (TextView) dialog.findViewById( R.id.message_setting_voice_text );
		TextView vibration_text = (TextView) dialog.findViewById( R.id.message_setting_vibration_text );
		TextView led_text = (TextView) dialog.findViewById( R.id.message_setting_led_text );
		TextView bntLeft = (TextView) dialog.findViewById( R.id.dalert_bntleft );
		bntLeft.setText( leftStr );
		TextView bntRight = (TextView) dialog.findViewById( R.id.dalert_bntright );
		bntRight.setText( rightStr );
		TextView bntTitle = (TextView) dialog.findViewById( R.id.dalert_title );
		bntTitle.setText( title );

		final ToggleButton voice = (ToggleButton) dialog.findViewById( R.id.message_setting_voice );
		final ToggleButton vibration = (ToggleButton) dialog.findViewById( R.id.message_setting_vibration );
		final ToggleButton led = (ToggleButton) dialog.findViewById( R.id.message_setting_led );
		voice.setChecked( global.Habit.voice );
		vibration.setChecked( global.Habit.vibration );
		led.setChecked( global.Habit.led );
		final LinearLayout bntContent = (LinearLayout) dialog.findViewById( R.id.message_setting_content );

		// An empty title hides the whole title row instead of showing a blank bar.
		if ( StringHelper.IsEmpty( title ) )
			titleRoot.setVisibility( View.GONE );
		else
			titleRoot.setVisibility( View.VISIBLE );

		// Each view gets a day and a night resource through the base-class helpers, which keeps
		// the dialog in line with the current mode.
		setBackgroundResourse( bntTitle, R.drawable.selector_dialog_update_title_bg, R.drawable.selector_dialog_update_title_bg_night );
		setBackgroundResourse( bntContent, R.drawable.selector_index_bg, R.drawable.selector_index_bg_night );
		setBackgroundResourse( dialog.findViewById( R.id.view_top_divide_line ), R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night );
		setBackgroundResourse( dialog.findViewById( R.id.view_middle_divide_line ), R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night );
		setBackgroundResourse( dialog.findViewById( R.id.view_bottom_divide_line ), R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night );
		setBackgroundResourse( dialog.findViewById( R.id.message_setting_line2 ), R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night );
		setBackgroundResourse( dialog.findViewById( R.id.message_setting_line1 ), R.drawable.selector_app_dividing_line_bg, R.drawable.selector_app_dividing_line_bg_night );
		setBackgroundResourse( bntLeft, R.drawable.selector_dialog_btn_left_bg, R.drawable.selector_dialog_btn_left_bg_night );
		setBackgroundResourse( bntRight, R.drawable.selector_dialog_btn_right_bg, R.drawable.selector_dialog_btn_right_bg_night );
		setColor( bntLeft, getResources().getColorStateList( R.color.selector_dialog_btn_text_color ), getResources().getColorStateList( R.color.selector_dialog_btn_text_color_night ) );
		setColor( bntRight, getResources().getColorStateList( R.color.selector_dialog_btn_text_color ), getResources().getColorStateList( R.color.selector_dialog_btn_text_color_night ) );
		setColor( voice_text, getResources().getColorStateList( R.color.co333 ), getResources().getColorStateList( R.color.app_night_text_color ) );
		setColor( vibration_text, getResources().getColorStateList( R.color.co333 ), getResources().getColorStateList( R.color.app_night_text_color ) );
		setColor( led_text, getResources().getColorStateList( R.color.co333 ), getResources().getColorStateList( R.color.app_night_text_color ) );

		bntLeft.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				dialog.dismiss();
			}
		} );

		bntRight.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// The three switches are copied into global.Habit only here, on confirm.
				global.Habit.voice = voice.isChecked();
				global.Habit.vibration = vibration.isChecked();
				global.Habit.led = led.isChecked();
				dialog.dismiss();
			}
		} );
		dialog.show();
		return dialog;
	}

	private void Upgrade()
	{
		// onStart downloads and parses the update XML and swallows any exception by returning
		// null; onFinish closes the loading dialog and passes the result to
		// global.Update.Checking, and when that returns false nothing more is shown.
		Loading( "", "请稍候", true );
		WebClient.Get( Update.getUrl(), new WebClientAction<XmlPullParser>()
		{
			@Override
			public XmlPullParser onStart( WebClient http )
			{
				XmlPullParser parser = null;
				try
				{
					parser = http.Download2XML( "utf-8" );
				}
				catch ( Exception e )
				{
				}
				return parser;
			}

			@Override
			public void onFinish( XmlPullParser value )
			{
				LoadingDismiss();
				if ( global.Update.Checking( value ) )
				{
					// When no update is needed a toast is shown and no dialog opens.
					if ( !global.Update.NeedUpdate() )
					{
						ShowToast( "亲，你用的已经是最新版本了" );
						return;
					}
					final String title = "咦！软件更新了";
					final String des = global.Update.Description;
					Alert( title, des, "下次再说", "马上升级", true, true, new IActionListener<Dialog>()
					{
						@Override
						public void doAction( View view, Dialog model, Object args )
						{
							model.dismiss();
						}
					}, new IActionListener<Dialog>()
					{
						@Override
						public void doAction( View view, Dialog model, Object args )
						{
							// An APK that is already present is installed at once; otherwise
							// DownloadApk(true) runs on a new thread while the dialog closes and a
							// toast says the download continues in the background.
							if ( global.Update.HasApk() )
							{
								global.Update.InstallAPK();
							}
							else
							{
								new Thread( new Runnable()
								{
									@Override
									public void run()
									{
										global.Update.DownloadApk( true );
									}
								} ).start();
								model.dismiss();
								ShowToast( "下载转入后台进行，完毕后自动弹出更新" );
							}
						}
					} );
				}
			}
		} );
	}

	/**
	 * The pattern keeps at most two decimals and drops trailing zeros, so 1.50 prints as 1.5.
	 */
	private DecimalFormat format = new DecimalFormat( "####.##" );
	/**
	 * Running byte total shared by calCacheSize, clearCacheSize and showSize.
	 */
	private long dirSize;
	private boolean isLoad;

	private void showSize()
	{
		String str = null;
		// Thresholds in bytes: 1572864 gives 1.5M, 2048 gives 2KB, 500 gives 500B, and zero or a
		// negative total gives 0KB.
		if ( dirSize >= 1024 * 1024 )
		{
			double sizeShow = 1.0 * dirSize / ( 1024 * 1024 );
			str = format.format( sizeShow ) + "M";
		}
		else if ( dirSize >= 1024 )
		{
			double sizeShow = 1.0 * dirSize / 1024;
			str = format.format( sizeShow ) + "KB";
		}
		else if ( dirSize > 0 )
			str = dirSize + "B";
		else
			str = "0KB";
		settingAdapter.setCacheSize( str );
	}

	/**
	 * Walks the tree recursively, adding file lengths or, when delete is true, subtracting them
	 * and deleting the files; folders themselves are kept, and a path that is not a folder or
	 * cannot be listed adds nothing.
	 */
	private void getDirSize( File dir, final boolean delete )
	{
		if ( dir == null || !dir.isDirectory() )
			return;
		File[] files = dir.listFiles();
		if ( files == null )
			return;
		for ( File file : files )
		{
			if ( file.isFile() )
				if ( delete )
				{
					// The length is read before deleting, and it is subtracted even when delete
					// fails.
					dirSize -= file.length();
					file.delete();
				}
				else
					dirSize += file.length();
			else if ( file.isDirectory() )
				getDirSize( file, delete );
		}
	}

	public void calCacheSize()
	{
		File file = new File( global.Setting.SP_Cache );
		// Reset first because getDirSize only adds to the running total.
		dirSize = 0;
		getDirSize( file, false );
		showSize();
	}

	private void clearCacheSize()
	{
		// Relies on the total from the last calCacheSize, so an empty or never-counted cache is
		// skipped; after deleting, the total drops to zero only if the files are unchanged since
		// that count.
		if ( dirSize < 1 )
			return;
		File file = new File( global.Setting.SP_Cache );
		getDirSize( file, true );
		showSize();
	}
}
