/*
 * Self-loading banner carousel: construction starts GetListTask, which fetches the ad list off the
 * UI thread and reconciles per-ad show flags in AppEntity.adFlags; on success its URLs are
 * collected and initUI builds one page and dot per ad, or one default banner page when there are
 * none, then starts auto-play. A single-thread scheduler advances the static currentItem every 10
 * s and a Handler applies it to the ViewPager, while the page listener keeps currentItem, dots and
 * show logging in step with swipes. Taps log a click and open the ad's Action in a browser or as a
 * local activity.
 */
package zennelix.app.widget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.entity.HomeAd;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.setting.SpreadActivity;

import org.json.JSONArray;

/**
 * 循环图片轮播控件（顶部广告栏）
 */
public class SlideShowView extends RelativeLayout {

    private ViewPager viewPager;
    /**
     * Static, so all instances share one index; auto-play, the page listener, clicks and show
     * logging use it to pick entries of homeAds and adFlags.
     */
    public static int currentItem = 0;

    /**
     * Page i loads imageUrls.get(i) into imageViewsList.get(i), so both lists must stay in homeAds
     * order.
     */
    private List<String> imageUrls;
    private List<View> dotViewsList;
    private List<ImageView> imageViewsList;
    private LinearLayout dotLayout;

    private Context context;
    private MyPagerAdapter myPagerAdapter;
    public ArrayList<HomeAd> homeAds = new ArrayList<>();
    public ScheduledExecutorService scheduledExecutorService;
    private String actName = "";
    private String[] key, value;
    /**
     * False while the user drags; auto-play skips its step then, and the idle state uses it to
     * decide whether to wrap around.
     */
    private boolean isAutoPlay = true;

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);

        imageUrls = new ArrayList<>();
        imageViewsList = new ArrayList<>();
        dotViewsList = new ArrayList<>();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);
        viewPager.setAdapter(myPagerAdapter = new MyPagerAdapter());
        viewPager.addOnPageChangeListener(new MyPageChangeListener());

        //获取广告栏图片
        new GetListTask().execute("");
    }

    /**
     * Stopping first keeps one scheduler at most; with one URL or none nothing is scheduled, so a
     * lone ad or the default banner never rotates.
     */
    public void startPlay() {
        stopPlay();
        if (imageUrls.size() > 1) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 10, 10, TimeUnit.SECONDS);
        }
    }

    /**
     * shutdown() cancels later runs of the periodic task; startPlay then makes a new scheduler.
     */
    public void stopPlay() {
        if (scheduledExecutorService != null)
            scheduledExecutorService.shutdown();
    }

    private void initUI(final Context context) {
        //没有广告默认显示此图
        if (imageUrls.size() == 0) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.home_banner);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(context, SpreadActivity.class);
                    context.startActivity(intent);
                }
            });
            imageViewsList.add(imageView);
        }

        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView imageView = new ImageView(context);
            // Only the first page gets the banner drawable as background, visible until Glide's
            // image covers it.
            if (i == 0)
                imageView.setBackgroundResource(R.drawable.home_banner);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViewsList.add(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The ad comes from the static currentItem, not from this page's loop index;
                    // the click log is sent before navigating.
                    new ActionLogClick().execute(homeAds.get(currentItem).ID);

                    // An Action starting with http: or https:, after optional whitespace, is a web
                    // page handed to DeviceHelper.DownloadByBrowser; anything else is parsed as a
                    // local activity.
                    if (Regex.IsMatch(homeAds.get(currentItem).Action, "^\\s*https?:")) {
                        //page类型的
                        DeviceHelper.DownloadByBrowser(context, homeAds.get(currentItem).Action);
                    } else {
                        getPreference(homeAds.get(currentItem).Action);
                        //本地activity
                        Intent intent = new Intent();
                        // setClassName pairs actName with this context's package, so Action must
                        // name the activity's fully qualified class.
                        intent.setClassName(context, actName);
                        Bundle bundle = new Bundle();
                        if (key != null) {
                            for (int i = 0; i < key.length; i++) {
                                bundle.putString(key[i], value[i]);
                            }
                        }
                        // Added after the parsed pairs, so an Action parameter named title is
                        // overwritten by the ad's Title.
                        bundle.putString("title", homeAds.get(currentItem).Title);
                        if (bundle != null && !bundle.isEmpty()) {
                            intent.putExtras(bundle);
                        }
                        context.startActivity(intent);
                    }
                }
            });

            ImageView dotView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;
            dotLayout.addView(dotView, layoutParams);
            dotViewsList.add(dotView);
        }

        // Makes the pager ask for the views just added before auto-play starts and the first
        // page's show is logged.
        myPagerAdapter.notifyDataSetChanged();
        startPlay();
        // An empty adFlags, when no ads came back, skips logging; otherwise the page at
        // currentItem is logged until its flag is marked submitted.
        if (AppEntity.getInstance().adFlags.size() > 0 && !AppEntity.getInstance().adFlags.get(currentItem).isSubmit) {
            new ActionLogShow().execute(homeAds.get(currentItem).ID);
        }
    }

    private class MyPagerAdapter extends PagerAdapter {

        /**
         * Pages are prebuilt and reused: destroying only detaches the view, and instantiateItem
         * re-adds it and returns it as its own key, which isViewFromObject compares by identity.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(imageViewsList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            final ImageView imageView = imageViewsList.get(position);
            // Glide loads again whenever a page is re-instantiated; the default banner page has no
            // URL and is skipped.
            if (imageUrls.size() > 0) {
                Glide.with(context).load(imageUrls.get(position)).into(imageView);// 按url加载图片并绑定到这个View上
            }
            ((ViewPager) container).addView(imageViewsList.get(position));
            return imageViewsList.get(position);
        }

        @Override
        public int getCount() {
            return imageViewsList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * ViewPager的监听器
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // 0, 1 and 2 are ViewPager's idle, dragging and settling states.
            switch (state) {
                case 0://什么都没做
                    if (AppEntity.getInstance().adFlags.size() > 0 && !AppEntity.getInstance().adFlags.get(currentItem).isSubmit) {
                        new ActionLogShow().execute(homeAds.get(currentItem).ID);
                    }

                    // A drag that reaches idle without a settling phase leaves isAutoPlay false,
                    // so on the last page it jumps to the first and on the first to the last; with
                    // 3 pages, such a drag on page 2 sets item 0. A settling phase sets isAutoPlay
                    // true and skips both branches.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }

                    break;
                case 1:// 开始滑动
                    isAutoPlay = false;
                    break;
                case 2:// 正在滑向最终位置
                    isAutoPlay = true;
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Keeps the static index in step with swipes and auto-play moves; only the selected
            // dot gets dot_focus.
            currentItem = pos;
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos) {
                    dotViewsList.get(pos).setBackgroundResource(R.drawable.dot_focus);
                } else {
                    dotViewsList.get(i).setBackgroundResource(R.drawable.dot_blur);
                }
            }
        }

    }

    /**
     * 执行轮播图切换任务
     */
    class SlideShowTask implements Runnable {
        @Override
        public void run() {
            // Runs on the scheduler thread, so it only computes the next index and posts a
            // message; with 3 pages the index goes 0, 1, 2, 0.
            if (isAutoPlay) {
                currentItem = (currentItem + 1) % imageViewsList.size();
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * 接收子线程传递过来的数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentItem);
        }

    };

    class GetListTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isOk;
            try {
                // Page and position are fixed at 1 and sent as the p and a parameters of a POST
                // that passes through Helper.RequestAuz before download.
                int page = 1, ad_position = 1;

                WebClient wc = new WebClient("http://api.adserver.example/ad/GetByPosition?p=" + page + "&a=" + ad_position);
                wc.Method = "post";
                Helper.RequestAuz(wc);
                String j = wc.Download2String();
                homeAds = HomeAd.createFromJson(new JSONArray(j));


                // adFlags is index-aligned with homeAds. A length change rebuilds all flags from a
                // CRC32 of ID, Title, Picture and Action; with equal lengths only changed CRCs
                // reset isSubmit, e.g. if just ad 1's Title changed, flag 1 is reported again
                // while flags 0 and 2 keep their state.
                if (AppEntity.getInstance().adFlags.size() == 0 || AppEntity.getInstance().adFlags.size() != homeAds.size()) {
                    AppEntity.getInstance().adFlags.clear();
                    for (int i = 0; i < homeAds.size(); i++) {
                        AdFlag adFlag = new AdFlag();
                        HomeAd homeAd = homeAds.get(i);
                        adFlag.crc = StringHelper.CRC32(homeAd.ID + homeAd.Title + homeAd.Picture + homeAd.Action);
                        AppEntity.getInstance().adFlags.add(adFlag);
                    }
                } else {
                    for (int i = 0; i < homeAds.size(); i++) {
                        HomeAd homeAd = homeAds.get(i);
                        String crc = StringHelper.CRC32(homeAd.ID + homeAd.Title + homeAd.Picture + homeAd.Action);
                        if (!AppEntity.getInstance().adFlags.get(i).crc.equals(crc)) {
                            AppEntity.getInstance().adFlags.get(i).crc = crc;
                            AppEntity.getInstance().adFlags.get(i).isSubmit = false;
                        }
                    }
                }

                if (wc != null)
                    wc.Close();
                isOk = true;
            } catch (Exception e) {
                // Any failure in the request, JSON parsing or flag work returns false, and
                // onPostExecute then builds no pages.
                isOk = false;
            }
            return isOk;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                for (int i = 0; i < homeAds.size(); i++) {
                    imageUrls.add(homeAds.get(i).Picture);
                }
                initUI(context);
            }
        }
    }

    /**
     * Reports one show for the given ad ID; on success the flag at currentItem, read when the
     * request completes, is marked submitted.
     */
    class ActionLogShow extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isOk;
            try {
                WebClient wc = new WebClient("http://api.adserver.example/ad/ActionLogShow?id=" + params[0]);
                wc.Method = "post";
                Helper.RequestAuz(wc);
                wc.Download2String();

                if (wc != null)
                    wc.Close();
                isOk = true;
            } catch (Exception e) {
                isOk = false;
            }
            return isOk;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                AppEntity.getInstance().adFlags.get(currentItem).isSubmit = true;
            }
        }
    }

    class ActionLogClick extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isOk;
            try {
                WebClient wc = new WebClient("http://api.adserver.example/ad/ActionLogClick?id=" + params[0]);
                wc.Method = "post";
                Helper.RequestAuz(wc);
                wc.Download2String();

                if (wc != null)
                    wc.Close();
                isOk = true;
            } catch (Exception e) {
                isOk = false;
            }
            return isOk;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Splits an Action into class name and query pairs: com.x.DetailActivity?id=5&tab gives
     * actName com.x.DetailActivity, key [id, tab] and value [5, and an empty value for tab]; in a
     * pair, text after a second = is dropped.
     */
    public void getPreference(String action) {
        String[] actions = action.split("\\?");
        actName = actions[0];
        if (actions.length > 1) {
            String[] actions1 = actions[1].split("&");
            key = new String[actions1.length];
            value = new String[actions1.length];

            for (int i = 0; i < actions1.length; i++) {
                String[] actions2 = actions1[i].split("=");
                key[i] = actions2[0];
                value[i] = actions2.length > 1 ? actions2[1] : "";
            }

        }
    }

}
