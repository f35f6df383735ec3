/*
 * Splash screen that sends the user to the right first screen. On a cold start, onCreate shows a
 * random cover image, starts a background update check and sends an analytics event, then resets
 * welcomeFlag to 0. onResume posts a runnable that calls ShowHome and marks the app as running,
 * after 2000 ms or at once depending on welcomeFlag. ShowHome picks the target: HomeActivity when
 * logged in, GuideActivity on the first install, otherwise WelcomeChoose. It then finishes this
 * activity. The shared global, sphelper and pdata objects carry state between this screen and the
 * next.
 */
package zennelix.app.ystudy;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.bill.Update;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;

import org.xmlpull.v1.XmlPullParser;

public class Welcome extends ActivityBase {

	private ImageView titlePage_cover;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_page);
		sphelper.setExit(false);

		// When the app is already marked as running, the cover, update check and analytics are
		// skipped and routing happens at once. onResume still posts its runnable according to the
		// current welcomeFlag.
		if (global.IsRunning) {
			this.ShowHome();
		} else {

			// One of the four covers is picked uniformly at random. Decoding a large image can
			// throw OutOfMemoryError, which is swallowed so the splash goes on without a cover.
			int[] pics = { R.drawable.cover0, R.drawable.cover1, R.drawable.cover2, R.drawable.cover3 };
			try {
				titlePage_cover = (ImageView) findViewById(R.id.titlepage_cover);
				Random rnd = new Random();
				titlePage_cover.setImageResource(pics[rnd.nextInt(pics.length)]);
			} catch (OutOfMemoryError e) {
			}

			BuildUpdate();

			MobclickAgent.updateOnlineConfig(this);
			MobclickAgent.openActivityDurationTrack(false);
			// Setting this to 0 makes the coming onResume wait 2000 ms before routing.
			welcomeFlag = 0;
			Map<String, String> evMap1 = new HashMap<String, String>();
			evMap1.put("Type", "WelcomeActivity");
			MobclickAgent.onEventValue(this, "EventValue_WelcomeActivity", evMap1, Integer.parseInt("F80B", 16));
		}

	}

	/**
	 * Static, so it outlives the activity. In onResume, 0 delays routing by 2000 ms and 1 routes
	 * immediately; any other value posts nothing.
	 */
	public static int welcomeFlag;
	private Handler handler;
	private Runnable runnable;

	@Override
	public void onResume() {
		handler = new Handler();
		// The runnable routes first and sets IsRunning only afterwards. On this path, ShowHome
		// therefore stores false under isRunning in pdata.
		runnable = new Runnable() {
			@Override
			public void run() {
				ShowHome();
				global.IsRunning = true;
			}
		};
		if (welcomeFlag == 0) {
			handler.postDelayed(runnable, 2000);
		} else if (welcomeFlag == 1) {
			handler.postDelayed(runnable, 0);
		}
		super.onResume();
	}
	

	private void ShowHome() {

		// The flag is copied into pdata before pdata is attached to whichever target is started.
		pdata.putBoolean("isRunning", global.IsRunning);
		// Helper.DNLogin decides the branch. When it returns false, the FIRST_INSTALL preference
		// sends the user to GuideActivity once; after the flag is written, later launches go to
		// WelcomeChoose.
		if (Helper.DNLogin()) {
			Intent intent = new Intent(this, HomeActivity.class).putExtras(pdata);
			startActivity(intent);
			this.overridePendingTransition(R.anim.activity_splush_in, R.anim.activity_splush_out);
		} else {
			if (!sphelper.getBoolean("FIRST_INSTALL", false)) {
				sphelper.setBoolean("FIRST_INSTALL", true);
				SwitchView(GuideActivity.class, pdata, true);
			} else {
				SwitchView(WelcomeChoose.class, pdata, true);
			}
		}
		
		// Every branch ends here, so the splash is removed from the back stack and pressing back
		// on the next screen does not return to it.
		finish();

	}

	// A tablet is unsupported unless its brand or fingerprint starts with a known prefix
	boolean MustExit() {
		// A non-tablet returns false without any brand check.
		boolean _Exit = false;

		boolean _isTablet = DeviceHelper.IsTablet(this);
		if (_isTablet) {

			try {
				String[] _pad = { "xiaomi", "samsung", "huawei", "lenovo", "coolpad", "teclast", "zte", "honor", "meizu", "hisense", "vivo", "moto", "oppo", "tcl", "cmcc", "asus", "acer", "cube", "haier", "sony", "onda", "aigo", "ramos", "colorfly", "thinkpad", "waterworld", "google", "inet", "rk2", "rk3", "philips", "softwinnner", "rockchip", "mid", "allwinner", "malata", "ifive", "alps", "hp/", "hn/", "htt:", "dell", "telechips", "anzhen", "infocus", "aoson", "skyworth", "energy", "vanilla", "inet", "ployer", "fnf", "ereneben", "aoson", "android", "toshiba", "unknown", "pioneer", "qcom", "softwinners", "hasee", "lge", "realtek", "htc", "intel", "chuwi", "galapad", "g808", "jxd", "sotail", "mi/", "ereneben", "eee", "酷派", "thtf", "onyx", "yuandao", "mbx", "htccn", "nvidia", "华硕", "dt-", "sw/", "rks", "tv/", "hoozo", "vido", "smartq", "t805s", "viewsonic", "s79", "changhong", "d101", "gpd", "hkc", "taiwan", "wonder", "cool", "xe", "小米", "smartic", "xbw", "mstar", "jxx", "诺亚信", "lucky", "generic", "colink", "ococci", "konka", "三星", "nubia", "eben", "soaiy", "ham", "modecom", "infotmic", "tct", "newsmy", "infotmic", "surftab", "broncho", "小米", "honge", "iriver", "tianwen", "intki", "qhtf", "z75", "pie", "marvell", "huu", "i960", "t805c", "ampe",
						"惠普", "umi", "topi", "sprd", "bluestacks", "freescale", "mars", "sagapad", "tianju", "xbwt", "axb", "eviant", "z100", "telefunken", "sky", "aole", "mmx", "kddi", "nabi", "jide", "none", "hiandroid", "kddi", "hiandroid", "ami", "windroy", "yarvik", "iphone", "spreadtrum", "idealpower", "benign", "pado", "sochip", "cheerzing", "jiayuan", "newpad", "samsnug", "pipo", "astar", "neso", "seewo" };
				// Build's fields are read through reflection. Each field whose upper-cased name is
				// BRAND or FINGERPRINT is lower-cased and tested against every prefix. For
				// example, the brand Samsung becomes samsung, matches, and the device counts as
				// supported. Any exception during the scan is swallowed, and the result keeps
				// whatever the scan had reached.
				Field[] fd = Build.class.getDeclaredFields();
				String fingerfinl = "";
				for (Field f : fd) {
					f.setAccessible(true);
					String name = f.getName().toUpperCase(Locale.ENGLISH);
					if (name.equals("BRAND") || name.equals("FINGERPRINT")) {
						fingerfinl = f.get(null).toString().toLowerCase(Locale.ENGLISH);
						for (String s : _pad) {
							if (fingerfinl.startsWith(s)) {
								_isTablet = false;
								break;
							}
						}
					}
				}
			} catch (Exception ex) {

			}

			if (_isTablet) {
				LogHelper.DebugV("^^^未支持的平板^^^", "", null);
				_Exit = true;
			}
		}

		return _Exit;
	}

	/**
	 * Fetches the update descriptor from Update.getUrl through WebClient. onStart parses the
	 * response as UTF-8 XML and yields null if the download or parse throws. onFinish hands the
	 * parser to the shared Update object and clears HasRemind when Checking returns true.
	 */
	void BuildUpdate() {
		WebClientAction<XmlPullParser> wcas = new WebClientAction<XmlPullParser>() {
			@Override
			public XmlPullParser onStart(WebClient http) {
				XmlPullParser xml = null;
				try {
					xml = http.Download2XML("utf-8");
				} catch (Exception ex) {

				}
				return xml;
			}

			@Override
			public void onFinish(XmlPullParser xml) {
				if (Welcome.this.global.Update.Checking(xml))
					Welcome.this.global.Update.HasRemind = false;
			}
		};

		WebClient.Get(Update.getUrl(), wcas);
	}

}
