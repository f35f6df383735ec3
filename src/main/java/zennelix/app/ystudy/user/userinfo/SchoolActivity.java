/*
 * Lets the user pick a school for their area. Startup builds three SchoolFragment pages (high,
 * middle, primary) in a tabbed ViewPager, then asks the AMap client for one location fix. The
 * fix's adcode becomes a region id through dRegion; if there is no fix, RegionActivity lets the
 * user choose the area instead. Either path runs RequestTask with that id, and its JSON reply is
 * split by Type into three lists, sorted by first pinyin letter, given letter headers by
 * packetList and handed to the fragments. A search mode filters the current page into tappable
 * rows, and tapping one calls saveSchool.
 */
package zennelix.app.ystudy.user.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.datebase.DRegion;
import zennelix.app.entity.Region;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolActivity extends ActivityBase implements AMapLocationListener {

    /******************************************
     * 类变量
     ******************************************/
    //region
    private Toolbar toolbar;
    private RelativeLayout schoolRoot;
    //定位
    private String province = "", city = "", district = "", aDcode = "";
    /**
     * Tapping this strip opens RegionActivity through onClickListener so the area can be changed
     * by hand.
     */
    private RelativeLayout school_location_layout;
    private TextView school_city;
    private SchoolActivity.SchollPagerAdapter adapter;

    //高德地图
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    //高中
    private List<Region> highSchool;
    //初中
    private List<Region> middleSchool;
    //小学
    private List<Region> lowSchool;
    //获取当前页
    private List<SchoolFragment> fragmentList;
    //高中
    private SchoolFragment highSchoolFragment;
    //初中
    private SchoolFragment middleSchoolFragment;
    //小学
    private SchoolFragment lowSchoolFragment;
    //当前选中bar
    private TabLayout tabLayout;
    //当前选中view
    private ViewPager school_viewpager;
    //返回按钮
    private TextView choose_school_exit;
    //主页蒙层
    private View mask_view;
    //蒙城结果
    private LinearLayout choose_school_layout;
    //字符
    private CharacterParser characterParser;

    //选择学校后返回是否带结果
    private boolean returnResult;
    /**
     * Looks up a Region by AMap adcode; the ID of the match becomes rid.
     */
    private DRegion dRegion;
    //当前地区id
    private String rid = "1010001";
    /**
     * Scroll container for the search rows; it is visible only while search mode is open.
     */
    private ScrollView search_result_views;
    //点击item布局
    private LinearLayout search_result_layout;
    /**
     * Resource id of the theme's selectableItemBackground, resolved once in init and set on every
     * search row for touch feedback.
     */
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();

    /**
     * Search box; each text change rebuilds the result rows through filterData.
     */
    private EditText         title_edit_text;
    /**
     * Search icon that opens search mode; it is disabled while the mode is open and re-enabled by
     * hideMask.
     */
    private ImageView        titleSearch;
    //endregion

    /******************************************
     * 生命周期
     ******************************************/
    //region
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uuschool);

        Slidr.attachConfig(this);

        // Only the presence of the extra is checked, not its value; it decides whether saveSchool
        // returns a result or saves to the account.
        returnResult = getIntent().hasExtra("returnResult");

        // init must run before initLocation because the location callback writes into school_city
        // and the fragments that init creates.
        init();
        initLocation();
    }

    @Override
    protected void setSkin() {
        // Each call picks the first resource for the day skin and the second for the night skin.
        super.setSkin();

        setBackgroundResourse(toolbar, R.drawable.toolbar_bg, R.drawable.toolbar_bg_night);
        setBackgroundResourse(tabLayout, R.drawable.tab_layout_bg, R.drawable.tab_layout_bg_night);
        setBackgroundResourse(school_location_layout, R.drawable.tab_layout_bg_gray, R.drawable.tab_layout_bg_night);
        setBackgroundResourse(schoolRoot, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(search_result_layout, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        setBackgroundResourse(choose_school_layout, R.drawable.choose_school_edit, R.drawable.app_edit_text_bg_night);
        setColor(choose_school_exit, getResources().getColorStateList(R.color.white),
                getResources().getColorStateList(R.color.text_payment_btn_night));

    }

    /**
     * Requests a single fix in battery-saving mode; the result arrives in onLocationChanged, the
     * client is stopped in onPause and released in onDestroy.
     */
    private void initLocation() {
        mlocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        //设置是否是单次定位
        mLocationOption.setOnceLocation(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();

    }

    // 地图定位的结果
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null result is ignored, leaving the default rid and empty lists until the user picks
        // an area.
        if (amapLocation != null) {
            // Error code 0 means the fix succeeded; any other code sends the user to the manual
            // region picker.
            if (amapLocation.getErrorCode() == 0) {
                // 定位成功回调信息，设置相关消息
                province = amapLocation.getProvince();
                city = amapLocation.getCity();
                district = amapLocation.getDistrict();
                aDcode = amapLocation.getAdCode();
                // The separator between city and district is a full-width space, matching
                // onActivityResult.
                school_city.setText(city + "　" + district);
                // If the adcode has no local match, rid keeps its previous value (the initial
                // default on first use), and the school request still runs with it.
                Region region = dRegion.GetByAD(aDcode);
                if (region != null)
                    rid = region.ID;
                else
                    LogHelper.Debug("高德地图定位不匹配：" + province + city + district, "AdCode：" + aDcode);

                //异步请求
                Loading("", "请稍候", true);
                // The loading dialog opened here is dismissed at the start of
                // RequestTask.onPostExecute.
                new RequestTask().execute(rid);
            } else {
                school_city.setText("找不到您的学校，请手动选择哦！");
                toRegion();
            }
        }
    }

    private void init() {
        // Resolves the theme attribute into mTypedValue so its resourceId can be reused for the
        // dynamic rows.
        getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        dRegion = new DRegion();
        characterParser = CharacterParser.getInstance();
        toolbar = (Toolbar) findViewById(R.id.title_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // The leading spaces shift the title; hideMask restores this exact string after search
        // mode.
        toolbar.setTitle("                 选择学校");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        schoolRoot = (RelativeLayout) findViewById(R.id.school_root);
        school_viewpager = (ViewPager) findViewById(R.id.school_viewpager);
        school_location_layout = (RelativeLayout) findViewById(R.id.school_location_layout);
        school_city = (TextView) findViewById(R.id.school_city);
        tabLayout = (TabLayout) findViewById(R.id.school_tabs);
        titleSearch = (ImageView) findViewById(R.id.title_search);
        title_edit_text = (EditText) findViewById(R.id.title_edit_text);
        search_result_views = (ScrollView) findViewById(R.id.search_result_views);
        search_result_layout = (LinearLayout) findViewById(R.id.search_result_layout);

        choose_school_layout = (LinearLayout) findViewById(R.id.choose_school_layout);
        choose_school_exit = (TextView) findViewById(R.id.choose_school_exit);
        choose_school_exit.setOnClickListener(onClickListener);

        mask_view = findViewById(R.id.mask_view);
        mask_view.setOnClickListener(onClickListener);
        titleSearch.setOnClickListener(onClickListener);

        AlphabetIndexBar alphabet_index_bar = (AlphabetIndexBar) findViewById(R.id.alphabet_index_bar);

        TextView dialog = (TextView) findViewById(R.id.index_bubble);
        alphabet_index_bar.setTextView(dialog);

        school_location_layout.setOnClickListener(onClickListener);

        lowSchool = new ArrayList<Region>();
        middleSchool = new ArrayList<Region>();
        highSchool = new ArrayList<Region>();
        fragmentList = new ArrayList<SchoolFragment>();
        //fragment
        lowSchoolFragment = new SchoolFragment();
        middleSchoolFragment = new SchoolFragment();
        highSchoolFragment = new SchoolFragment();
        // The order here is high, middle, primary, so index 0..2 must line up with titles and with
        // instantiateItem.
        fragmentList.add(highSchoolFragment);
        fragmentList.add(middleSchoolFragment);
        fragmentList.add(lowSchoolFragment);

        adapter = new SchollPagerAdapter(getSupportFragmentManager());
        school_viewpager.setAdapter(adapter);
        // With a limit of 3, all three fragments stay alive off screen, so data can be set on any
        // page at any time.
        school_viewpager.setOffscreenPageLimit(fragmentList.size());
        // Opens on index 1, the middle-school tab.
        school_viewpager.setCurrentItem(1);
        tabLayout.setupWithViewPager(school_viewpager);

        // Passes the first character of the touched letter to the fragment of the page now shown.
        alphabet_index_bar.setOnTouchingLetterChangedListener(new AlphabetIndexBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                fragmentList.get(school_viewpager.getCurrentItem()).setPositionForSection(s.charAt(0));
            }
        });


        title_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke rebuilds the result rows from scratch.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Searches only the data list of the page now shown. An empty filter leaves the list empty, so
     * the rows are just cleared. Header rows with setion 1 are skipped. A school matches if its
     * name contains the filter, or if its spelling from characterParser starts with the filter,
     * ignoring case; for example, filter "b" matches a name whose spelling starts with "B".
     */
    private void filterData(String filterStr) {
        List<Region> filterDateList = new ArrayList<Region>();
        List<Region> sourceDateList = fragmentList.get(school_viewpager.getCurrentItem()).getDataResouces();
        if (!TextUtils.isEmpty(filterStr)) {
            filterDateList.clear();
            for (Region region : sourceDateList) {
                if (region.setion == 1)
                    continue;
                String name = region.Name;
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).toLowerCase().startsWith(filterStr.toLowerCase())) {
                    filterDateList.add(region);
                }
            }
        }

        // Old rows are removed before the new matches are added, so results never pile up.
        search_result_layout.removeAllViews();

        // Every row is 48dp high, converted to pixels for this device.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceHelper.Dip2Px(this, 48));

        for (Region model : filterDateList) {
            TextView txt = new TextView(SchoolActivity.this);
            txt.setText(model.Name);
            txt.setTextSize(18);
            txt.setTextColor(0xff333333);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setLayoutParams(lp);
            txt.setPadding(30, 0, 0, 0);
            // The Region is stored as the tag so onClickListener1 can pass it to saveSchool.
            txt.setTag(model);
            txt.setOnClickListener(onClickListener1);
            // A 1px divider follows each row and takes the day or night divider drawable.
            View dividing_line = new View(this);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            dividing_line.setLayoutParams(lp1);
            txt.setBackgroundResource(mBackground);
            setBackgroundResourse(dividing_line, R.drawable.selector_app_dividing_line_bg,
                    R.drawable.selector_app_dividing_line_bg_night);
            setColor(txt, getResources().getColorStateList(R.color.app_black_text_color),
                    getResources().getColorStateList(R.color.app_night_text_color));
            search_result_layout.addView(txt);
            search_result_layout.addView(dividing_line);
        }
    }

    /**
     * There are two modes. With returnResult, the chosen name and ID go back to the caller in the
     * result Intent. Without it, the school is written into the global user, saved locally, then
     * posted to the server, and the activity closes when the post finishes.
     */
    public void saveSchool(final Region model) {
        if (returnResult) {
            Intent intent = new Intent();
            // The extra keys are spelled "schoolNmae" and "schollId"; callers must read these
            // exact keys.
            intent.putExtra("schoolNmae", model.Name);
            intent.putExtra("schollId", model.ID);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // The account is updated and saved before the server call, and onFinish shows success
            // without checking the reply.
            global.User.SchoolID = model.ID;
            global.User.SchoolName = model.Name;
            global.User.SchoolRID = rid;
            global.Setting.SaveAccount();
            Loading("", "请稍候...", true);
            WebClient.Post("https://api.study.example/Profile/UPSchool",
                    new WebClientAction<String>() {
                        @Override
                        public String onStart(WebClient http) {
                            // The school ID is sent as parameter "a", with auth added by
                            // Helper.RequestAuz.
                            http.SetParams.put("a", model.ID);
                            Helper.RequestAuz(http);
                            String result = "";
                            try {
                                // If the download throws, the trace is printed and onFinish
                                // receives an empty string.
                                result = http.Download2String();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return result;
                        }

                        @Override
                        public void onFinish(String value) {
                            ShowToast("保存学校成功！");
                            LoadingDismiss();
                            finish();
                        }
                    });
        }
    }

    /**
     * Sends the located province, city, district and adcode (empty strings if there was no fix) to
     * RegionActivity; request code 100 must match onActivityResult.
     */
    private void toRegion() {
        Bundle bundle = new Bundle();
        bundle.putString("province", province);
        bundle.putString("city", city);
        bundle.putString("district", district);
        bundle.putString("adCode", aDcode);
        Intent intent = new Intent(this, RegionActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onBackPressed() {
        // Back first closes search mode if the mask is showing, and only then leaves the activity.
        if (mask_view.getVisibility() == View.VISIBLE) {
            hideMask();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the keyboard, fades the mask out over 300ms, hides the search views and restores the
     * title and search icon.
     */
    private void hideMask() {
        DeviceHelper.IMEHide(SchoolActivity.this, this);

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        mask_view.startAnimation(animation);
        search_result_views.setVisibility(View.GONE);
        mask_view.setVisibility(View.GONE);
        choose_school_layout.setVisibility(View.GONE);
        title_edit_text.setVisibility(View.GONE);
        // Clearing the text fires the TextWatcher, so filterData runs with "" and empties the
        // rows.
        title_edit_text.getEditableText().clear();
        toolbar.setTitle("                 选择学校");
        titleSearch.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the region picker started by toRegion is handled.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            data.getExtras().getString("province");
            String city = data.getExtras().getString("city");
            String district = data.getExtras().getString("district");
            // The "adCode" extra is used as rid directly, without the dRegion lookup the location
            // path does.
            String id = data.getExtras().getString("adCode");
            rid = id;
            school_city.setText(city + "　" + district);
            Loading("", "请稍候", true);
            // Reloads all three school lists for the chosen area.
            new RequestTask().execute(rid);
        }
    }
    //endregion

    //拼音排序
    Comparator<Region> pinyinComparator = new Comparator<Region>() {

        // Compares only firstLetters: equal letters give 0, "@" sorts first, "#" sorts last, and
        // other letters compare as strings. For example, "#" against "A" returns 1, so "#" goes
        // after "A". Collections.sort is stable, so schools with the same letter keep their server
        // order.
        @Override
        public int compare(Region lhs, Region rhs) {

            // 这里主要是用来对name中的拼音进行排序的
            //判断当首字母是#时，将该对象head 排在list 后面
            if (lhs.firstLetters.equals(rhs.firstLetters)) {
                return 0;
            } else if (lhs.firstLetters.equals("@")
                    || rhs.firstLetters.equals("#")) {
                return -1;
            } else if (lhs.firstLetters.equals("#")
                    || rhs.firstLetters.equals("@")) {
                return 1;
            } else {
                return lhs.firstLetters.compareTo(rhs.firstLetters);
            }
        }
    };

    /**
     * Tab titles by page index; the order must match fragmentList (high, middle, primary).
     */
    private String[] titles = {"高中", "初中", "小学"};


    class SchollPagerAdapter extends FragmentPagerAdapter {

        public SchollPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, the FragmentManager can return a restored fragment
            // instead of the one from getItem. Writing it back keeps fragmentList and the three
            // fragment fields pointing at the fragments that are actually attached.
            SchoolFragment fragment = (SchoolFragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            highSchoolFragment = fragmentList.get(0);
            middleSchoolFragment = fragmentList.get(1);
            lowSchoolFragment = fragmentList.get(2);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Fetches the IP info endpoint with auth headers and only logs the reply body; failures are
     * swallowed and give "".
     */
    private void iPInfo() {
        WebClient.Get("https://api.study.example/AppTag/IPInfo", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String result = "";
                try {
                    Helper.RequestAuz(http);
                    result = http.Download2String();
                } catch (Exception ex) {

                }
                return result;
            }

            @Override
            public void onFinish(String value) {
                Log.i("hfz", value);
            }
        });
    }

    /**
     * Loads the schools of one region in the background and fills the three page lists on the UI
     * thread.
     */
    class RequestTask extends AsyncTask<String, Integer, String> {
        //可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected String doInBackground(String... params) {
            String r = "";

            try {
                // Posts the region id as "r" and the fixed value "15" as "t".
                WebClient wc = new WebClient("https://api.study.example/Parts/SchoolC", "post");
                wc.SetParams.put("r", params[0]);
                wc.SetParams.put("t", "15");
                Helper.RequestAuz(wc);

                r = wc.Download2String();
            } catch (Exception ex) {
                // On failure r stays "", and parsing it in onPostExecute throws, which ends in the
                // error toast and finish.
                LogHelper.Debug("获取学校", ex, new String[]{"返回值" + r});
            }
            return r;
        }

        //在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，
        // 后台的计算结果将通过该方法传递到UI 线程，并且在界面上展示给用户.
        //result 为doInBackground 返回的内容
        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first so it closes whether parsing succeeds or not.
            LoadingDismiss();

            try {
                // Clearing first makes a reload for a new region replace the old data.
                lowSchool.clear();
                middleSchool.clear();
                highSchool.clear();
                JSONArray jsona = new JSONArray(result);

                for (int i = 0; i < jsona.length(); i++) {
                    JSONObject json = jsona.getJSONObject(i);
                    Region model = new Region();
                    model.ID = json.getString("ID");
                    model.Type = json.getInt("Type");
                    model.Name = json.getString("Name");
                    // Takes the first character of the name's spelling, upper-cased; anything
                    // outside A-Z becomes "#". An empty name makes substring throw, which goes to
                    // the catch below and closes the activity.
                    String pinyin = characterParser.getSelling(model.Name).substring(0, 1).toUpperCase();
                    if (pinyin.matches("[A-Z]"))
                        model.firstLetters = pinyin;
                    else
                        model.firstLetters = "#";

                    // Type 1 goes to primary, 2 to middle, 4 to high, and 6 to both middle and
                    // high, with the same Region object in both lists. Any other Type is dropped.
                    switch (model.Type) {
                        case 1:
                            lowSchool.add(model);
                            break;
                        case 2:
                            middleSchool.add(model);
                            break;
                        case 4:
                            highSchool.add(model);
                            break;
                        case 6:
                            middleSchool.add(model);
                            highSchool.add(model);
                            break;
                    }
                }
                // Sorting must come before packetList, because packetList starts a new header only
                // where neighbouring letters differ.
                Collections.sort(lowSchool, pinyinComparator);
                Collections.sort(middleSchool, pinyinComparator);
                Collections.sort(highSchool, pinyinComparator);
                packetList(lowSchool);
                packetList(middleSchool);
                packetList(highSchool);
                // The lists are handed over by reference; later clears in a reload act on the same
                // lists the fragments hold.
                lowSchoolFragment.setDataResouces(lowSchool);
                middleSchoolFragment.setDataResouces(middleSchool);
                highSchoolFragment.setDataResouces(highSchool);
            } catch (Exception ex) {
                ShowToast("亲亲！数据加载失败，请刷新重试");
                LogHelper.Debug("获取学校", ex);
                finish();
            }
        }
    }

    /**
     * Inserts a header Region before each run of equal firstLetters. The loop reads size on every
     * pass, so it also visits the headers it inserts, and each header equals the entry after it.
     * Trace: [A1, A2, B1] becomes [hA, A1, A2, B1] at i=0; at i=3, B1 differs from A2, giving [hA,
     * A1, A2, hB, B1].
     */
    private void packetList(List<Region> models) {
        for (int i = 0; i < models.size(); i++) {
            Region m = models.get(i);
            if (i == 0) {
                models.add(i, new Region(m.firstLetters, 1, m.firstLetters));
            } else {
                Region m1 = models.get(i - 1);
                if (!m.firstLetters.equals(m1.firstLetters)) {
                    models.add(i, new Region(m.firstLetters, 1, m.firstLetters));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any location request still running while the activity is not in the foreground.
        mlocationClient.stopLocation();
    }

    @Override
    protected void onDestroy() {
        // Releases the location client before the activity is torn down.
        mlocationClient.onDestroy();
        super.onDestroy();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the location strip, the search exit, the mask and the search
            // icon, told apart by view id.
            switch (v.getId()) {
                case R.id.school_location_layout: {
                    toRegion();
                    break;
                }
                case R.id.choose_school_exit: {
                    // Closing through the exit text and tapping the mask do the same steps.
                    choose_school_exit.setVisibility(View.GONE);
                    titleSearch.setVisibility(View.VISIBLE);
                    choose_school_layout.setVisibility(View.GONE);
                    hideMask();

                    break;
                }
                case R.id.mask_view: {
                    choose_school_exit.setVisibility(View.GONE);
                    titleSearch.setVisibility(View.VISIBLE);
                    choose_school_layout.setVisibility(View.GONE);
                    hideMask();
                    break;
                }
                case R.id.title_search: {
                    // Opens search mode: clears old rows, fades the mask in over 300ms, shows the
                    // search views, then focuses the edit box and toggles the soft keyboard.
                    search_result_layout.removeAllViews();
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(300);
                    mask_view.startAnimation(animation);
                    search_result_views.setVisibility(View.VISIBLE);
                    mask_view.setVisibility(View.VISIBLE);
                    choose_school_layout.setVisibility(View.VISIBLE);
                    choose_school_exit.setVisibility(View.VISIBLE);
                    title_edit_text.setVisibility(View.VISIBLE);
                    title_edit_text.setFocusable(true);
                    title_edit_text.setFocusableInTouchMode(true);
                    title_edit_text.requestFocus();

                    //调出软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        //强制开启或关闭键盘
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // The title is blanked so the edit box takes its place; hideMask puts it back.
                    toolbar.setTitle("");
                    titleSearch.setVisibility(View.GONE);
                    // Disabling the icon stops a second open while search mode is showing.
                    titleSearch.setEnabled(false);
                }
            }
        }
    };

    View.OnClickListener onClickListener1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the row's Region in filterData.
            saveSchool((Region) v.getTag());
        }
    };
}
