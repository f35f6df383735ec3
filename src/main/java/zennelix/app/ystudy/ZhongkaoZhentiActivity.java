/*
 * Lets the user browse secondary-school entrance exam papers by province and city. One request
 * started in onCreate parses two arrays: provinces whose papers are listed directly go into list,
 * and city entries grouped under other provinces go into list1. Tapping one of the first eleven
 * province buttons fills the paper buttons from that province's reports. Tapping one of the other
 * eighteen opens a city dialog, and choosing a city fills the paper buttons plus a row of sibling
 * cities. A paper tap either opens ReportShow or, for papers split into A and B versions, first
 * asks which version; isTK, list2, list3, list4, list5 and UTkCity carry the current selection
 * between these handlers, so each tap reads whatever the last province or city tap stored.
 */
package zennelix.app.ystudy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import zennelix.app.bill.Helper;
import zennelix.app.entity.GaokaoZhenti;
import zennelix.app.entity.GaokaoZhenti1;
import zennelix.app.entity.SubjectBase;
import zennelix.app.entity.ZhongKaoUNTk;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.widget.ObservableScrollView;
import zennelix.app.widget.ScrollViewListener;
import zennelix.app.ystudy.reportfilter.ReportScanActivity;
import zennelix.app.ystudy.reportfilter.ReportShow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The province, paper, related-city and city-dialog views all register this activity as their
 * listener, so those taps arrive at the single onClick switch keyed by view id; the version
 * dialogs, the notice dialog and the year popup rows use their own anonymous listeners instead.
 */
public class ZhongkaoZhentiActivity extends ActivityBase implements View.OnClickListener, ScrollViewListener {
    private LayoutInflater inflater;
    private View view;
    /**
     * Shared between showCityDialog and showNozhentiDialog: each stores its new Dialog here.
     * showSubject and the notice's cancel button dismiss whatever this field refers to at that
     * moment, so the order in which dialogs are created matters.
     */
    private Dialog dialog;
    private TextView content;
    private Button cancel;
    private ImageView goTop;
    private ListView listview;
    /**
     * Nine per-subject buttons whose clicks go to showlinianList with a fixed subject name; they
     * do not depend on the province or city chosen.
     */
    private Button liniansubject1, liniansubject2, liniansubject3, liniansubject4, liniansubject5, liniansubject6, liniansubject7, liniansubject8, liniansubject9;
    //dialog视图组件
    private TextView city_tv1, city_tv2, city_tv3, city_tv4, city_tv5, city_tv6, city_tv7, city_tv8, city_tv9, city_tv10, city_tv11, city_tv12, city_tv13, city_tv14, city_tv15, city_tv16, city_tv17, city_tv18, city_tv19, city_tv20, city_tv21;
    /**
     * Extra rows of the city dialog, which showCityDialog reveals as the city count passes 5, 10,
     * 15 and 20.
     */
    private LinearLayout city_dialog_linear2, city_dialog_linear3, city_dialog_linear4, city_dialog_linear5;
    private TextView city_dialog_noshijuan;

    /**
     * Replaced as a whole by getGaokaoZhenti from the TK array; showTKSubject matches its entries
     * by Name, and showChooseDialog indexes it by provinceFlag.
     */
    private ArrayList<GaokaoZhenti> list = new ArrayList<>();//统考省/直辖市的考试试卷
    /**
     * Replaced from the UNTK array; each element pairs a province name with its city entries,
     * which showCityDialog copies into list3.
     */
    private ArrayList<ZhongKaoUNTk> list1 = new ArrayList<ZhongKaoUNTk>();//非统考省份的各地市试卷
    /**
     * Holds one report per run of equal SubjectId for the current province; position i here is the
     * paper shown on button i of radios.
     */
    private ArrayList<GaokaoZhenti1> list2 = new ArrayList<GaokaoZhenti1>();//中考试卷
    /**
     * Its order fixes the positions used by the city dialog cells, by flagList3 and by the copies
     * made into list4.
     */
    private ArrayList<GaokaoZhenti> list3 = new ArrayList<GaokaoZhenti>();//点击省/直辖市得到的所有地市
    private ArrayList<GaokaoZhenti> list4 = new ArrayList<>();//相关地市
    /**
     * Rebuilt by showSubject and showRelatedCitySubject, and read by showReport while isTK is 0.
     */
    private ArrayList<GaokaoZhenti1> list5 = new ArrayList<>();//相关地市的试卷

    /**
     * Filled in onCreate with the years 2016 down to 2003, fourteen entries, and handed to the
     * year popup's adapter.
     */
    private ArrayList<String> stringList = new ArrayList<>();

    /**
     * Set in onClick just before showSubject is called, so showSubject can drop the chosen city
     * from list4; it must equal the index passed to showSubject.
     */
    private int flagList3 = 0;//标记list3中点击的地市位置
    /**
     * One Bundle reused for every ReportShow launch; each launch overwrites the sid and id keys
     * before SwitchView.
     */
    private Bundle nv = null;

    /**
     * Twenty views, one fewer than the twenty-one city dialog cells, because the chosen city is
     * left out of the related list.
     */
    private ArrayList<TextView> xiangguancitys = new ArrayList<>();//相关地市的集合
    /**
     * Nine buttons; index i in this list is the position onClick passes to showReport, and the
     * show methods write subject i onto button i.
     */
    private ArrayList<Button> radios = new ArrayList<>();//省市的试卷的集合
    /**
     * Twenty-nine buttons, in the same order as the indices onClick gives to changeBtnColor.
     */
    private ArrayList<Button> provinces = new ArrayList<>();//包含省直辖市市的集合
    /**
     * Rebuilt on every showCityDialog call, because the dialog's views are inflated fresh each
     * time.
     */
    private ArrayList<TextView> citys = new ArrayList<>();//该省所有市的集合

    /**
     * The first eleven call showTKSubject and the remaining eighteen call showCityDialog;
     * findViewById adds all of them to provinces in that order.
     */
    private Button radio1, radio2, radio3, radio4, radio5, radio6, radio7, radio8, radio9, radio10, radio11, radio12, radio13, radio14, radio15, radio16, radio17, radio18, radio19, radio20, radio21, radio22, radio23, radio24, radio25, radio26, radio27, radio28, radio29;
    private Button shijuan_radio1, shijuan_radio2, shijuan_radio3, shijuan_radio4, shijuan_radio5, shijuan_radio6, shijuan_radio7, shijuan_radio8, shijuan_radio9;//试卷的单选按钮
    private TextView noshijuan_tv;
    private TextView city1, city2, city3, city4, city5, city6, city7, city8, city9, city10, city11, city12, city13, city14, city15, city16, city17, city18, city19, city20;

    /**
     * 1 while a province from the first group is selected, 0 after a city is chosen; showReport
     * uses it to choose between list2 and list5.
     */
    private int isTK = 1;

    private ObservableScrollView scrollView;
    private TextView province_city_tv;//所选中的省市亦或是初中历年中的某一个市
    private EditText year_edit;
    private LinearLayout subject_linear, citys_linear, city_linearer, city_linearsan, linian_linear, subject_linear2, subject_linear3;

    /**
     * Reset to -1 before each lookup in the version dialogs; if several reports match, the last
     * matching index wins.
     */
    private int dialogFlag = -1;//所选A/B卷在试卷列表中的位置，-1表示没有

    /**
     * Set by showCityDialog and used only to build the header text after a city is picked.
     */
    private String UTkProvince = "";//点击的省的名字
    /**
     * Name of the selected city; showChooseDialog1 finds the city's reports in list3 by this name,
     * and showRelatedCitySubject removes it from list4 by name.
     */
    private String UTkCity = "";
    private ArrayList<Integer> subjectIdList = new ArrayList<>();
    /**
     * Scratch value for the run-based de-duplication: a report is kept only when its SubjectId
     * differs from the last kept one, starting from 0.
     */
    private int subjectId = 0;

    /**
     * Assigned by showYearPopwindow; the adapter's row clicks dismiss whichever popup this holds.
     */
    private PopupWindow window;
    /**
     * Index into list of the last province matched by showTKSubject, passed on to
     * showChooseDialog; it keeps its earlier value, -1 at first, when no Name matches.
     */
    private int provinceFlag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhongkaozhenti);
        Slidr.attach(this);
        findViewById();
        nv = new Bundle();
        initView();
        // Starts the download. Until onFinish fills list and list1, a province tap finds no
        // matches and shows the no-paper text or an empty city dialog.
        getGaokaoZhenti();
        // Years run from 2016 down to 2003, so the popup lists the newest year first.
        for (int i = 2016; i > 2002; i--) {
            stringList.add(i + "");
        }
    }

    /**
     * 绑定元素
     */
    @SuppressLint("NewApi")
    protected void findViewById() {
        // A no-argument overload of the platform lookup. Each view is found, given this activity
        // as click listener and, for the city, paper and province groups, added to a list whose
        // order then serves as the index space for clicks.
        goTop = (ImageView) findViewById(R.id.zhongkao_gotop);
        goTop.setOnClickListener(this);
        scrollView = (ObservableScrollView) findViewById(R.id.zhongkao_scrollview);
        scrollView.setScrollViewListener(this);
        province_city_tv = (TextView) findViewById(R.id.zhongkao_province_city_tv);
        year_edit = (EditText) findViewById(R.id.zhongkao_year_edit);
        year_edit.setOnClickListener(this);
        noshijuan_tv = (TextView) findViewById(R.id.zhongkao_noshijuantv);
        subject_linear = (LinearLayout) findViewById(R.id.zhongkao_subject_linear);
        citys_linear = (LinearLayout) findViewById(R.id.zhongkao_citys_linear);
        city_linearer = (LinearLayout) findViewById(R.id.zhongkao_city_linearer);
        city_linearsan = (LinearLayout) findViewById(R.id.zhongkao_city_linearsan);
        linian_linear = (LinearLayout) findViewById(R.id.zhongkaolinian_linear);
        subject_linear2 = (LinearLayout) findViewById(R.id.zhongkao_subject_linear2);
        subject_linear3 = (LinearLayout) findViewById(R.id.zhongkao_subject_linear3);
        // The twenty related-city views in the main layout; onClick maps them to
        // showRelatedCitySubject(0) through (19).
        city1 = (TextView) findViewById(R.id.zhongkao_city_tv1);
        city2 = (TextView) findViewById(R.id.zhongkao_city_tv2);
        city3 = (TextView) findViewById(R.id.zhongkao_city_tv3);
        city4 = (TextView) findViewById(R.id.zhongkao_city_tv4);
        city5 = (TextView) findViewById(R.id.zhongkao_city_tv5);
        city6 = (TextView) findViewById(R.id.zhongkao_city_tv6);
        city7 = (TextView) findViewById(R.id.zhongkao_city_tv7);
        city8 = (TextView) findViewById(R.id.zhongkao_city_tv8);
        city9 = (TextView) findViewById(R.id.zhongkao_city_tv9);
        city10 = (TextView) findViewById(R.id.zhongkao_city_tv10);
        city11 = (TextView) findViewById(R.id.zhongkao_city_tv11);
        city12 = (TextView) findViewById(R.id.zhongkao_city_tv12);
        city13 = (TextView) findViewById(R.id.zhongkao_city_tv13);
        city14 = (TextView) findViewById(R.id.zhongkao_city_tv14);
        city15 = (TextView) findViewById(R.id.zhongkao_city_tv15);
        city16 = (TextView) findViewById(R.id.zhongkao_city_tv16);
        city17 = (TextView) findViewById(R.id.zhongkao_city_tv17);
        city18 = (TextView) findViewById(R.id.zhongkao_city_tv18);
        city19 = (TextView) findViewById(R.id.zhongkao_city_tv19);
        city20 = (TextView) findViewById(R.id.zhongkao_city_tv20);

        city1.setOnClickListener(this);
        city2.setOnClickListener(this);
        city3.setOnClickListener(this);
        city4.setOnClickListener(this);
        city5.setOnClickListener(this);
        city6.setOnClickListener(this);
        city7.setOnClickListener(this);
        city8.setOnClickListener(this);
        city9.setOnClickListener(this);
        city10.setOnClickListener(this);
        city11.setOnClickListener(this);
        city12.setOnClickListener(this);
        city13.setOnClickListener(this);
        city14.setOnClickListener(this);
        city15.setOnClickListener(this);
        city16.setOnClickListener(this);
        city17.setOnClickListener(this);
        city18.setOnClickListener(this);
        city19.setOnClickListener(this);
        city20.setOnClickListener(this);

        // The list order must match the indices onClick passes to showRelatedCitySubject, because
        // showSubject writes list4 entry b into view b.
        xiangguancitys.add(city1);
        xiangguancitys.add(city2);
        xiangguancitys.add(city3);
        xiangguancitys.add(city4);
        xiangguancitys.add(city5);
        xiangguancitys.add(city6);
        xiangguancitys.add(city7);
        xiangguancitys.add(city8);
        xiangguancitys.add(city9);
        xiangguancitys.add(city10);
        xiangguancitys.add(city11);
        xiangguancitys.add(city12);
        xiangguancitys.add(city13);
        xiangguancitys.add(city14);
        xiangguancitys.add(city15);
        xiangguancitys.add(city16);
        xiangguancitys.add(city17);
        xiangguancitys.add(city18);
        xiangguancitys.add(city19);
        xiangguancitys.add(city20);

        // Paper buttons; onClick sends button n to showReport(n-1), and the show methods label the
        // same button with subject n-1.
        shijuan_radio1 = (Button) findViewById(R.id.zhongkaoshijuan_radiobtn1);
        shijuan_radio2 = (Button) findViewById(R.id.zhongkaoshijuan_radiobtn2);
        shijuan_radio3 = (Button) findViewById(R.id.zhongkaoshijuan_radiobtn3);
        shijuan_radio4 = (Button) findViewById(R.id.zhongkaoshijuan_radiobtn4);
        shijuan_radio5 = (Button) findViewById(R.id.zhongkaoshijuan_radiobtn5);
        shijuan_radio6 = (Button) findViewById(R.id.zhongkaoshijuan_radiobtn6);
        shijuan_radio7 = (Button) findViewById(R.id.zhongkaoshijuan_radiobtn7);
        shijuan_radio8 = (Button) findViewById(R.id.zhongkaoshijuan_radiobtn8);
        shijuan_radio9 = (Button) findViewById(R.id.zhongkaoshijuan_radiobtn9);

        shijuan_radio1.setOnClickListener(this);
        shijuan_radio2.setOnClickListener(this);
        shijuan_radio3.setOnClickListener(this);
        shijuan_radio4.setOnClickListener(this);
        shijuan_radio5.setOnClickListener(this);
        shijuan_radio6.setOnClickListener(this);
        shijuan_radio7.setOnClickListener(this);
        shijuan_radio8.setOnClickListener(this);
        shijuan_radio9.setOnClickListener(this);
        radios.add(shijuan_radio1);
        radios.add(shijuan_radio2);
        radios.add(shijuan_radio3);
        radios.add(shijuan_radio4);
        radios.add(shijuan_radio5);
        radios.add(shijuan_radio6);
        radios.add(shijuan_radio7);
        radios.add(shijuan_radio8);
        radios.add(shijuan_radio9);

        // IDs zhongkao_radiobtn1 to 11 form the first group and zhongkaofei_radiobtn1 to 18 the
        // second; together they become indices 0 to 28 in provinces.
        radio1 = (Button) findViewById(R.id.zhongkao_radiobtn1);
        radio2 = (Button) findViewById(R.id.zhongkao_radiobtn2);
        radio3 = (Button) findViewById(R.id.zhongkao_radiobtn3);
        radio4 = (Button) findViewById(R.id.zhongkao_radiobtn4);
        radio5 = (Button) findViewById(R.id.zhongkao_radiobtn5);
        radio6 = (Button) findViewById(R.id.zhongkao_radiobtn6);
        radio7 = (Button) findViewById(R.id.zhongkao_radiobtn7);
        radio8 = (Button) findViewById(R.id.zhongkao_radiobtn8);
        radio9 = (Button) findViewById(R.id.zhongkao_radiobtn9);
        radio10 = (Button) findViewById(R.id.zhongkao_radiobtn10);
        radio11 = (Button) findViewById(R.id.zhongkao_radiobtn11);
        radio12 = (Button) findViewById(R.id.zhongkaofei_radiobtn1);
        radio13 = (Button) findViewById(R.id.zhongkaofei_radiobtn2);
        radio14 = (Button) findViewById(R.id.zhongkaofei_radiobtn3);
        radio15 = (Button) findViewById(R.id.zhongkaofei_radiobtn4);
        radio16 = (Button) findViewById(R.id.zhongkaofei_radiobtn5);
        radio17 = (Button) findViewById(R.id.zhongkaofei_radiobtn6);
        radio18 = (Button) findViewById(R.id.zhongkaofei_radiobtn7);
        radio19 = (Button) findViewById(R.id.zhongkaofei_radiobtn8);
        radio20 = (Button) findViewById(R.id.zhongkaofei_radiobtn9);
        radio21 = (Button) findViewById(R.id.zhongkaofei_radiobtn10);
        radio22 = (Button) findViewById(R.id.zhongkaofei_radiobtn11);
        radio23 = (Button) findViewById(R.id.zhongkaofei_radiobtn12);
        radio24 = (Button) findViewById(R.id.zhongkaofei_radiobtn13);
        radio25 = (Button) findViewById(R.id.zhongkaofei_radiobtn14);
        radio26 = (Button) findViewById(R.id.zhongkaofei_radiobtn15);
        radio27 = (Button) findViewById(R.id.zhongkaofei_radiobtn16);
        radio28 = (Button) findViewById(R.id.zhongkaofei_radiobtn17);
        radio29 = (Button) findViewById(R.id.zhongkaofei_radiobtn18);

        radio1.setOnClickListener(this);
        radio2.setOnClickListener(this);
        radio3.setOnClickListener(this);
        radio4.setOnClickListener(this);
        radio5.setOnClickListener(this);
        radio6.setOnClickListener(this);
        radio7.setOnClickListener(this);
        radio8.setOnClickListener(this);
        radio9.setOnClickListener(this);
        radio10.setOnClickListener(this);
        radio11.setOnClickListener(this);
        radio12.setOnClickListener(this);
        radio13.setOnClickListener(this);
        radio14.setOnClickListener(this);
        radio15.setOnClickListener(this);
        radio16.setOnClickListener(this);
        radio17.setOnClickListener(this);
        radio18.setOnClickListener(this);
        radio19.setOnClickListener(this);
        radio20.setOnClickListener(this);
        radio21.setOnClickListener(this);
        radio22.setOnClickListener(this);
        radio23.setOnClickListener(this);
        radio24.setOnClickListener(this);
        radio25.setOnClickListener(this);
        radio26.setOnClickListener(this);
        radio27.setOnClickListener(this);
        radio28.setOnClickListener(this);
        radio29.setOnClickListener(this);

        // changeBtnColor indexes this list, so this order must follow the index order used in
        // onClick.
        provinces.add(radio1);
        provinces.add(radio2);
        provinces.add(radio3);
        provinces.add(radio4);
        provinces.add(radio5);
        provinces.add(radio6);
        provinces.add(radio7);
        provinces.add(radio8);
        provinces.add(radio9);
        provinces.add(radio10);
        provinces.add(radio11);
        provinces.add(radio12);
        provinces.add(radio13);
        provinces.add(radio14);
        provinces.add(radio15);
        provinces.add(radio16);
        provinces.add(radio17);
        provinces.add(radio18);
        provinces.add(radio19);
        provinces.add(radio20);
        provinces.add(radio21);
        provinces.add(radio22);
        provinces.add(radio23);
        provinces.add(radio24);
        provinces.add(radio25);
        provinces.add(radio26);
        provinces.add(radio27);
        provinces.add(radio28);
        provinces.add(radio29);

        // These buttons only go to showlinianList and are not added to any list.
        liniansubject1 = (Button) findViewById(R.id.zhongkaolinian_radiobtn1);
        liniansubject2 = (Button) findViewById(R.id.zhongkaolinian_radiobtn2);
        liniansubject3 = (Button) findViewById(R.id.zhongkaolinian_radiobtn3);
        liniansubject4 = (Button) findViewById(R.id.zhongkaolinian_radiobtn4);
        liniansubject5 = (Button) findViewById(R.id.zhongkaolinian_radiobtn5);
        liniansubject6 = (Button) findViewById(R.id.zhongkaolinian_radiobtn6);
        liniansubject7 = (Button) findViewById(R.id.zhongkaolinian_radiobtn7);
        liniansubject8 = (Button) findViewById(R.id.zhongkaolinian_radiobtn8);
        liniansubject9 = (Button) findViewById(R.id.zhongkaolinian_radiobtn9);

        liniansubject1.setOnClickListener(this);
        liniansubject2.setOnClickListener(this);
        liniansubject3.setOnClickListener(this);
        liniansubject4.setOnClickListener(this);
        liniansubject5.setOnClickListener(this);
        liniansubject6.setOnClickListener(this);
        liniansubject7.setOnClickListener(this);
        liniansubject8.setOnClickListener(this);
        liniansubject9.setOnClickListener(this);
    }

    /**
     * 改变Button的背景颜色
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    protected void changeBtnColor(int i) {
        // Resets all 29 buttons to the unselected colour and background first, then styles button
        // i, so exactly one appears selected; i must lie between 0 and 28.
        for (int j = 0; j < provinces.size(); j++) {
            provinces.get(j).setTextColor(getResources().getColor(R.color.mygreen));
            provinces.get(j).setBackgroundResource(R.drawable.zhongkao_radio_bg);
        }
        provinces.get(i).setTextColor(getResources().getColor(R.color.white));
        provinces.get(i).setBackgroundResource(R.drawable.zhongkao_radio_bg1);
    }

    /**
     * 点击省自动加载中考真题的科目信息
     */
    public void showTKSubject(String province) {
        // Posted to the view's message queue, so the scroll to the bottom happens after this
        // method has finished changing visibility.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        // The header text always names 2016, whatever the year field holds.
        province_city_tv.setText(province + "省 2016年中考试卷");
        isTK = 1;
        list2.clear();
        subjectId = 0;
        // Scans every entry of list; provinceFlag ends on the last entry whose Name matches the
        // tapped province.
        for (int j = 0; j < list.size(); j++) {
            if (province.equals(list.get(j).Name)) {
                provinceFlag = j;
                for (int i = 0; i < list.get(j).Reports.size(); i++) {
                    // Only adjacent duplicates are skipped: SubjectIds 3, 3, 5 give two buttons,
                    // but 3, 5, 3 give three, and a SubjectId of 0 at the start is also skipped
                    // because subjectId begins at 0. Keeping only the first report of a run is why
                    // an A/B pair ends up on one button.
                    if (subjectId != list.get(j).Reports.get(i).SubjectId) {
                        list2.add(list.get(j).Reports.get(i));
                        subjectId = list.get(j).Reports.get(i).SubjectId;
                    }
                }
            }
        }
        subject_linear.setVisibility(View.VISIBLE);
        citys_linear.setVisibility(View.GONE);
        linian_linear.setVisibility(View.VISIBLE);
        // More than four subjects opens the second container, more than eight the third.
        if (list2.size() > 4) {
            subject_linear2.setVisibility(View.VISIBLE);
        } else subject_linear2.setVisibility(View.GONE);
        if (list2.size() > 8) {
            subject_linear3.setVisibility(View.VISIBLE);
        } else subject_linear3.setVisibility(View.GONE);
        // All nine buttons are hidden first, so buttons left from a longer earlier selection do
        // not stay visible.
        for (int j = 0; j < radios.size(); j++) {
            radios.get(j).setVisibility(View.INVISIBLE);
        }
        noshijuan_tv.setVisibility(View.GONE);
        if (list2.size() > 0) {
            // Writes subject i onto button i, which assumes list2 holds at most nine entries.
            for (int i = 0; i < list2.size(); i++) {
                radios.get(i).setVisibility(View.VISIBLE);
                // substring(2, 4) keeps the third and fourth characters, so a name such as 初中数学
                // shows as 数学; a CName shorter than four characters would throw.
                radios.get(i).setText(SubjectBase.GetSubject(list2.get(i).SubjectId).CName.substring(2, 4));
            }
        } else {
            noshijuan_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击省自动加载中考非真题的地市信息
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    protected void showCityDialog(String name) {
        // Stored first because showSubject and showRelatedCitySubject build the header from it
        // after this dialog closes.
        UTkProvince = name;
        // The dialog layout is inflated anew on every call, so the views found below and their
        // listeners belong only to this dialog instance.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.zhongkao_city_dialog, null);
        city_dialog_linear2 = (LinearLayout) view.findViewById(R.id.zhongkao_city_dialog_linear2);
        city_dialog_linear3 = (LinearLayout) view.findViewById(R.id.zhongkao_city_dialog_linear3);
        city_dialog_linear4 = (LinearLayout) view.findViewById(R.id.zhongkao_city_dialog_linear4);
        city_dialog_linear5 = (LinearLayout) view.findViewById(R.id.zhongkao_city_dialog_linear5);
        city_dialog_noshijuan = (TextView) view.findViewById(R.id.zhongkao_city_dialog_noshijuan);
        city_tv1 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv1);
        city_tv2 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv2);
        city_tv3 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv3);
        city_tv4 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv4);
        city_tv5 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv5);
        city_tv6 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv6);
        city_tv7 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv7);
        city_tv8 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv8);
        city_tv9 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv9);
        city_tv10 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv10);
        city_tv11 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv11);
        city_tv12 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv12);
        city_tv13 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv13);
        city_tv14 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv14);
        city_tv15 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv15);
        city_tv16 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv16);
        city_tv17 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv17);
        city_tv18 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv18);
        city_tv19 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv19);
        city_tv20 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv20);
        city_tv21 = (TextView) view.findViewById(R.id.zhongkao_city_dialog_tv21);
        city_tv1.setOnClickListener(this);
        city_tv2.setOnClickListener(this);
        city_tv3.setOnClickListener(this);
        city_tv4.setOnClickListener(this);
        city_tv5.setOnClickListener(this);
        city_tv6.setOnClickListener(this);
        city_tv7.setOnClickListener(this);
        city_tv8.setOnClickListener(this);
        city_tv9.setOnClickListener(this);
        city_tv10.setOnClickListener(this);
        city_tv11.setOnClickListener(this);
        city_tv12.setOnClickListener(this);
        city_tv13.setOnClickListener(this);
        city_tv14.setOnClickListener(this);
        city_tv15.setOnClickListener(this);
        city_tv16.setOnClickListener(this);
        city_tv17.setOnClickListener(this);
        city_tv18.setOnClickListener(this);
        city_tv19.setOnClickListener(this);
        city_tv20.setOnClickListener(this);
        city_tv21.setOnClickListener(this);
        // Cleared before refilling, so the list holds only this dialog's views and not those of an
        // earlier one.
        citys.clear();
        citys.add(city_tv1);
        citys.add(city_tv2);
        citys.add(city_tv3);
        citys.add(city_tv4);
        citys.add(city_tv5);
        citys.add(city_tv6);
        citys.add(city_tv7);
        citys.add(city_tv8);
        citys.add(city_tv9);
        citys.add(city_tv10);
        citys.add(city_tv11);
        citys.add(city_tv12);
        citys.add(city_tv13);
        citys.add(city_tv14);
        citys.add(city_tv15);
        citys.add(city_tv16);
        citys.add(city_tv17);
        citys.add(city_tv18);
        citys.add(city_tv19);
        citys.add(city_tv20);
        citys.add(city_tv21);

        // Hides all twenty-one cells; only the first list3.size() are shown again below.
        for (int z = 0; z < citys.size(); z++) {
            citys.get(z).setVisibility(View.INVISIBLE);
        }
        // Collects the cities of every list1 entry for this province, in server order; that order
        // defines the dialog cell positions and so flagList3.
        list3.clear();
        for (int j = 0; j < list1.size(); j++) {
            if (name.equals(list1.get(j).province)) {
                for (int i = 0; i < list1.get(j).gaokaoZhentis.size(); i++) {
                    list3.add(list1.get(j).gaokaoZhentis.get(i));
                }
            }
        }
        // Rows hold five cells each: more than 5 cities opens row two, more than 10 row three, and
        // so on, so 12 cities shows rows two and three.
        if (list3.size() > 5) {
            city_dialog_linear2.setVisibility(View.VISIBLE);
        } else city_dialog_linear2.setVisibility(View.GONE);
        if (list3.size() > 10) {
            city_dialog_linear3.setVisibility(View.VISIBLE);
        } else city_dialog_linear3.setVisibility(View.GONE);
        if (list3.size() > 15) {
            city_dialog_linear4.setVisibility(View.VISIBLE);
        } else city_dialog_linear4.setVisibility(View.GONE);
        if (list3.size() > 20) {
            city_dialog_linear5.setVisibility(View.VISIBLE);
        } else city_dialog_linear5.setVisibility(View.GONE);
        if (list3.size() > 0) {
            city_dialog_noshijuan.setVisibility(View.GONE);
            // City i goes into cell i; the loop assumes at most twenty-one cities.
            for (int i = 0; i < list3.size(); i++) {
                citys.get(i).setVisibility(View.VISIBLE);
                citys.get(i).setText(list3.get(i).Name);
            }
        } else {
            city_dialog_noshijuan.setVisibility(View.VISIBLE);
            city_dialog_linear2.setVisibility(View.GONE);
            city_dialog_linear3.setVisibility(View.GONE);
        }
        // Stored in the shared field so showSubject can dismiss it when a city cell is tapped.
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();    //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();    //获取对话框当前的参数值
        // Width is 80% of the display width, truncated to int: a display 1080 pixels wide gives
        // 864.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
        dialog.show();
    }

    /**
     * 获取并显示相关的试卷科目
     */
    protected void showSubject(int t) {
        // Closes the city dialog held in the shared field; this relies on no other dialog having
        // been stored there since showCityDialog.
        dialog.dismiss();
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        // Switches showReport over to the city lists list5 and list3.
        isTK = 0;
        UTkCity = list3.get(t).Name;
        province_city_tv.setText(UTkProvince + "省-" + UTkCity + "市 2016年中考试卷");
        subject_linear.setVisibility(View.VISIBLE);
        citys_linear.setVisibility(View.VISIBLE);
        linian_linear.setVisibility(View.VISIBLE);

        // All related-city views are hidden before only as many as list4 needs are shown again.
        for (int z = 0; z < xiangguancitys.size(); z++) {
            xiangguancitys.get(z).setVisibility(View.INVISIBLE);
        }
        list5.clear();
        subjectId = 0;
        // Same run-based de-duplication as showTKSubject, applied to the chosen city's reports.
        for (int i = 0; i < list3.get(t).Reports.size(); i++) {
            if (subjectId != list3.get(t).Reports.get(i).SubjectId) {
                list5.add(list3.get(t).Reports.get(i));
                subjectId = list3.get(t).Reports.get(i).SubjectId;
            }
        }
        for (int j = 0; j < radios.size(); j++) {
            radios.get(j).setVisibility(View.INVISIBLE);
        }
        if (list5.size() > 4) {
            subject_linear2.setVisibility(View.VISIBLE);
        } else subject_linear2.setVisibility(View.GONE);
        if (list5.size() > 8) {
            subject_linear3.setVisibility(View.VISIBLE);
        } else subject_linear3.setVisibility(View.GONE);
        noshijuan_tv.setVisibility(View.GONE);
        if (list5.size() > 0) {
            for (int i = 0; i < list5.size(); i++) {
                radios.get(i).setVisibility(View.VISIBLE);
                radios.get(i).setText(SubjectBase.GetSubject(list5.get(i).SubjectId).CName.substring(2, 4));
            }
        } else {
            noshijuan_tv.setVisibility(View.VISIBLE);
        }
        // list4 becomes a copy of list3 without the chosen city; flagList3 must already hold t,
        // which onClick ensures. With cities A, B, C and t = 1, list4 becomes A, C.
        list4.clear();
        for (int i = 0; i < list3.size(); i++) {
            list4.add(list3.get(i));
        }
        list4.remove(flagList3);
        // Related cities sit seven to a row: more than 7 opens the second row, more than 14 the
        // third.
        if (list4.size() > 7) {
            city_linearer.setVisibility(View.VISIBLE);
        } else city_linearer.setVisibility(View.GONE);
        if (list4.size() > 14) {
            city_linearsan.setVisibility(View.VISIBLE);
        } else city_linearsan.setVisibility(View.GONE);
        if (list4.size() > 0) {
            citys_linear.setVisibility(View.VISIBLE);
            // Entry b goes to view b, which is also the index onClick later passes to
            // showRelatedCitySubject.
            for (int b = 0; b < list4.size(); b++) {
                xiangguancitys.get(b).setVisibility(View.VISIBLE);
                xiangguancitys.get(b).setText(list4.get(b).Name);
            }
        } else {
            citys_linear.setVisibility(View.GONE);
        }
    }

    /**
     * 点击相关地市加载试卷科目
     */
    protected void showRelatedCitySubject(int t) {
        // t indexes list4 as it is currently displayed, so the name is read before list4 is
        // rebuilt below.
        UTkCity = list4.get(t).Name;
        province_city_tv.setText(UTkProvince + "省-" + UTkCity + "市 2016年中考试卷");
        subject_linear.setVisibility(View.VISIBLE);
        citys_linear.setVisibility(View.VISIBLE);
        linian_linear.setVisibility(View.VISIBLE);
        // Unlike showSubject this neither dismisses a dialog nor scrolls, and it leaves isTK at 0
        // as set when the city was first chosen.
        for (int j = 0; j < radios.size(); j++) {
            radios.get(j).setVisibility(View.INVISIBLE);
        }
        list5.clear();
        subjectId = 0;
        // Same run-based de-duplication, this time over the related city's reports.
        for (int i = 0; i < list4.get(t).Reports.size(); i++) {
            if (subjectId != list4.get(t).Reports.get(i).SubjectId) {
                list5.add(list4.get(t).Reports.get(i));
                subjectId = list4.get(t).Reports.get(i).SubjectId;
            }
        }
        if (list5.size() > 4) {
            subject_linear2.setVisibility(View.VISIBLE);
        } else subject_linear2.setVisibility(View.GONE);
        if (list5.size() > 8) {
            subject_linear3.setVisibility(View.VISIBLE);
        } else subject_linear3.setVisibility(View.GONE);
        noshijuan_tv.setVisibility(View.GONE);
        if (list5.size() > 0) {
            for (int i = 0; i < list5.size(); i++) {
                radios.get(i).setVisibility(View.VISIBLE);
                radios.get(i).setText(SubjectBase.GetSubject(list5.get(i).SubjectId).CName.substring(2, 4));
            }
        } else {
            noshijuan_tv.setVisibility(View.VISIBLE);
        }
        // Rebuilt from list3 minus the newly chosen city, so the previously chosen city returns to
        // the related list. Example: list3 is A, B, C with A chosen, giving related B, C; tapping
        // the second related view picks C, and list4 becomes A, B.
        list4.clear();
        for (int i = 0; i < list3.size(); i++) {
            list4.add(list3.get(i));
        }
        // Removal is by Name here rather than by index, because the new city's position in list3
        // is not tracked.
        for (int j = 0; j < list4.size(); j++) {
            if (UTkCity.equals(list4.get(j).Name)) {
                list4.remove(j);
            }
        }
        // With unique city names list4 keeps the size it had after showSubject, so the row
        // visibility set there still fits and every shown view is overwritten without being hidden
        // first.
        for (int b = 0; b < list4.size(); b++) {
            xiangguancitys.get(b).setVisibility(View.VISIBLE);
            xiangguancitys.get(b).setText(list4.get(b).Name);
        }
    }

    /**
     * 点击Radiobtn跳转到试卷解析Activity
     */
    protected void showReport(int i) {
        // i is the position of the tapped paper button; depending on isTK it indexes list5 or
        // list2.
        if (isTK == 0) {
            // Only the full-width-bracket labels （A卷） and （B卷） lead to the version dialog; any
            // other Tip opens the report directly.
            if (list5.get(i).Tip.equals("（A卷）") || list5.get(i).Tip.equals("（B卷）")) {
                showChooseDialog1(list5.get(i).SubjectId);
            } else {
                // sid and id are the keys ReportShow receives; reportId is turned into text with
                // toString.
                nv.putInt("sid", list5.get(i).SubjectId);
                nv.putString("id", list5.get(i).reportId.toString());
                SwitchView(ReportShow.class, nv);
            }
        } else if (isTK == 1) {
            // For province papers the test is the other way round: a Tip equal to the text null
            // opens the report directly, and any other value asks for a version.
            if (list2.get(i).Tip.equals("null")) {
                nv.putInt("sid", list2.get(i).SubjectId);
                nv.putString("id", list2.get(i).reportId.toString());
                SwitchView(ReportShow.class, nv);
            } else {
                // provinceFlag names the list entry found by the last showTKSubject call, so the
                // dialog searches that province's full report list.
                showChooseDialog(provinceFlag, list2.get(i).SubjectId);
            }
        }
    }

    /**
     * 中考试卷A,B卷提示框
     */
    @SuppressLint("InflateParams")
    protected void showChooseDialog(final int i, final int subjectId) {
        // Both choices search the full Reports of list entry i rather than list2, because list2
        // kept only the first report of each subject run and so cannot hold both versions.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.zhongkao_dialog, null);
        TextView a = (TextView) view.findViewById(R.id.zhongkao_dialoga);
        TextView b = (TextView) view.findViewById(R.id.zhongkao_dialogb);
        a.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                // The scan keeps the last report whose SubjectId and Tip both match; -1 after the
                // loop means no such paper exists.
                dialogFlag = -1;
                for (int j = 0; j < list.get(i).Reports.size(); j++) {
                    if (list.get(i).Reports.get(j).SubjectId == subjectId) {
                        if (list.get(i).Reports.get(j).Tip.equals("（A卷）")) {
                            dialogFlag = j;
                        }
                    }
                }
                if (dialogFlag == -1) {
                    // A missing version opens the notice dialog instead of launching ReportShow.
                    showNozhentiDialog();
                } else {
                    nv.putInt("sid", subjectId);
                    // The report id comes from the matched report, while sid is the subjectId
                    // captured when this dialog was built.
                    nv.putString("id", list.get(i).Reports.get(dialogFlag).reportId.toString());
                    SwitchView(ReportShow.class, nv);
                }
            }
        });
        // Same lookup as the A handler, searching for the （B卷） label.
        b.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                dialogFlag = -1;
                for (int j = 0; j < list.get(i).Reports.size(); j++) {
                    if (list.get(i).Reports.get(j).SubjectId == subjectId) {
                        if (list.get(i).Reports.get(j).Tip.equals("（B卷）")) {
                            dialogFlag = j;
                        }
                    }
                }
                if (dialogFlag == -1) {
                    showNozhentiDialog();
                } else {
                    nv.putInt("sid", subjectId);
                    nv.putString("id", list.get(i).Reports.get(dialogFlag).reportId.toString());
                    SwitchView(ReportShow.class, nv);
                }
            }
        });
        // The AlertDialog is not kept in a field, so this class holds no handle with which to
        // dismiss it.
        new AlertDialog.Builder(this).setView(view).show();
    }

    /**
     * 根据不同省加载可以选择的中考A、B卷
     */
    @SuppressLint("InflateParams")
    protected void showChooseDialog1(final int subjectId) {
        // Same version choice for a city: since the city is known only by name, each handler finds
        // it in list3 by UTkCity and then searches its reports.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.zhongkao_dialog, null);
        TextView a = (TextView) view.findViewById(R.id.zhongkao_dialoga);
        TextView b = (TextView) view.findViewById(R.id.zhongkao_dialogb);
        a.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                // dialogFlag is reset once, before the city search, and the launch-or-notice
                // decision runs inside the name match, so nothing happens when no city in list3
                // has that name.
                dialogFlag = -1;
                for (int i = 0; i < list3.size(); i++) {
                    if (UTkCity.equals(list3.get(i).Name)) {
                        for (int j = 0; j < list3.get(i).Reports.size(); j++) {
                            if (list3.get(i).Reports.get(j).SubjectId == subjectId) {
                                if (list3.get(i).Reports.get(j).Tip.equals("（A卷）")) {
                                    dialogFlag = j;
                                }
                            }
                        }
                        if (dialogFlag == -1) {
                            showNozhentiDialog();
                        } else {
                            nv.putInt("sid", subjectId);
                            nv.putString("id", list3.get(i).Reports.get(dialogFlag).reportId.toString());
                            SwitchView(ReportShow.class, nv);
                        }
                    }
                }
            }
        });
        // Same lookup as the A handler, searching for the （B卷） label.
        b.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                dialogFlag = -1;
                for (int i = 0; i < list3.size(); i++) {
                    if (UTkCity.equals(list3.get(i).Name)) {
                        for (int j = 0; j < list3.get(i).Reports.size(); j++) {
                            if (list3.get(i).Reports.get(j).SubjectId == subjectId) {
                                if (list3.get(i).Reports.get(j).Tip.equals("（B卷）")) {
                                    dialogFlag = j;
                                }
                            }
                        }
                        if (dialogFlag == -1) {
                            showNozhentiDialog();
                        } else {
                            nv.putInt("sid", subjectId);
                            nv.putString("id", list3.get(i).Reports.get(dialogFlag).reportId.toString());
                            SwitchView(ReportShow.class, nv);
                        }
                    }
                }
            }
        });
        new AlertDialog.Builder(this).setView(view).show();
    }

    /**
     * 点击历年科目后，按所填年份跳转到历年试卷列表
     */
    protected void showlinianList(String name) {
        // The text should be empty or a decimal integer. Empty or any other non-numeric text
        // sends year 0. The field is normally filled from the year popup.
        String s = year_edit.getText().toString();
        int y;
        // Example: 2014 gives y = 2014; an empty field gives 0 without attempting a parse.
        if (s.equals("")) {
            y = 0;
        } else {
            try {
                y = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                y = 0;
            }
        }

        // A fresh Bundle for ReportScanActivity; only y and sub change between calls, and the
        // other keys always get the same fixed values.
        pdata = new Bundle();
        pdata.putInt("s", 1);
        pdata.putString("b", "");
        pdata.putInt("g", 0);
        pdata.putInt("t", 0);
        pdata.putInt("e", 0);
        pdata.putString("r", "");
        pdata.putInt("y", y);
        pdata.putString("x", "");
        // sub carries the subject's EName, looked up from the Chinese name onClick passes in; that
        // name must be one GetSubject recognises.
        pdata.putString("sub", SubjectBase.GetSubject(name).EName);
        SwitchView(ReportScanActivity.class, pdata);
    }

    /**
     * 没有真题
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    protected void showNozhentiDialog() {
        // Builds a notice dialog with a fixed message and one cancel button.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.gaokao_nozhenti_dialog, null);
        content = (TextView) view.findViewById(R.id.login_dialog_mess);
        content.setText("亲亲，老师正在飞速制作该试卷解析哦~");
        cancel = (Button) view.findViewById(R.id.login_dialog_cancel);
        // The listener reads the dialog field when clicked; since the field is set to this notice
        // below, the cancel button closes it as long as no other dialog has been stored there
        // meanwhile.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Assigning the shared field replaces any reference to an earlier city dialog.
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();    //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();    //获取对话框当前的参数值
        // Height 70% and width 80% of the display, with a y offset of 65% of its height: on a 1080
        // by 1920 display that is 1344 high, 864 wide and y = 1248.
        p.height = (int) (d.getHeight() * 0.7);   //高度设置为屏幕的0.7
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        p.y = (int) (d.getHeight() * 0.65);
        dialogWindow.setAttributes(p);
        dialog.show();
    }

    /**
     * 初始化
     */
    protected void initView() {
        // The title views come from ActivityBase through findTitleView; here the left item gets
        // this activity as listener, the middle text is set, and the image and right item are
        // hidden.
        findTitleView(this, (LinearLayout) findViewById(R.id.zhongkaozhenti_title), true);
        titleLeft.setOnClickListener(this);
        titleItem.setVisibility(View.VISIBLE);
        titleMiddle.setText("2016年各省市中考试卷解析查询");
        titleImg.clearAnimation();
        titleImg.setVisibility(View.GONE);
        titleRight.setVisibility(View.GONE);
    }

    /**
     * 自动加载中考真题的列表
     */
    private void getGaokaoZhenti() {
        // Shows a loading indicator that onFinish removes before it parses the reply.
        Loading("", "正在拼命加载...", true);
        // onStart performs the download and its return value is what onFinish receives.
        WebClient.Get("http://api.zhenti.example/AppTag/BiyeReportZL?ss=m", new WebClientAction<String>() {
            @Override
            public String onStart(WebClient http) {
                String rv = "";
                // Helper.RequestAuz prepares the request before the body is downloaded.
                Helper.RequestAuz(http);
                try {
                    // Any download failure is caught here and leaves rv as the empty string.
                    rv = http.Download2String();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return rv;
            }

            @Override
            public void onFinish(String value) {
                try {
                    // Dismissed first, so the indicator goes away even when parsing fails.
                    LoadingDismiss();
                    // An empty or malformed body throws JSONException here; it is only printed, so
                    // list and list1 keep their earlier contents, empty on the first load, and
                    // every province then shows no papers.
                    JSONObject jsonObject = new JSONObject(value);
                    // Each array is read with getString and reparsed with new JSONArray, then
                    // turned into entity lists by the entity classes' createfromJson.
                    list = GaokaoZhenti.createfromJson(new JSONArray(jsonObject.getString("TK")));
                    list1 = ZhongKaoUNTk.createfromJson(new JSONArray(jsonObject.getString("UNTK")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showYearPopwindow() {
        // Inflated fresh on every tap, and the new PopupWindow replaces the window field that the
        // adapter's rows dismiss.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.activity_popwindow, null);
        listview = (ListView) view.findViewById(R.id.login_listview);
        // The adapter receives stringList itself, the fourteen years built in onCreate.
        listview.setAdapter(new adapter(this, stringList));

        // Focusable, with a solid background drawable and a custom animation style set below.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);//设置动画
        // The width is then matched to the year field, replacing the MATCH_PARENT passed to the
        // constructor.
        window.setWidth(year_edit.getWidth());
        // Anchored as a drop-down below the year field.
        window.showAsDropDown(findViewById(R.id.zhongkao_year_edit));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 监听ScrollView的滑动，滑到底部附近时显示返回顶部按钮
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx,
                                int oldy) {
        // Shows goTop once the bottom of the content is within 130 pixels of the bottom of the
        // visible area. Example: content 3000 high in a 1200-high view shows it from scrollY 1670
        // on, since 3000 <= 1670 + 1200 + 130.
        View childView = scrollView.getChildAt(0);
        if (childView != null && childView.getMeasuredHeight() <= scrollView.getScrollY() + scrollView
                .getHeight() + 130) {
            goTop.setVisibility(View.VISIBLE);
        } else goTop.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Each province case highlights its button by index and then loads data; the indices 0 to
        // 28 follow the order of provinces built in findViewById.
        switch (v.getId()) {
            case R.id.zhongkao_radiobtn1:
                changeBtnColor(0);
                showTKSubject("北京");
                break;
            case R.id.zhongkao_radiobtn2:
                changeBtnColor(1);
                showTKSubject("天津");
                break;
            case R.id.zhongkao_radiobtn3:
                changeBtnColor(2);
                showTKSubject("上海");
                break;
            case R.id.zhongkao_radiobtn4:
                changeBtnColor(3);
                showTKSubject("重庆");
                break;
            case R.id.zhongkao_radiobtn5:
                changeBtnColor(4);
                showTKSubject("河北");
                break;
            case R.id.zhongkao_radiobtn6:
                changeBtnColor(5);
                showTKSubject("山西");
                break;
            case R.id.zhongkao_radiobtn7:
                changeBtnColor(6);
                showTKSubject("河南");
                break;
            case R.id.zhongkao_radiobtn8:
                changeBtnColor(7);
                showTKSubject("安徽");
                break;
            case R.id.zhongkao_radiobtn9:
                changeBtnColor(8);
                showTKSubject("陕西");
                break;
            case R.id.zhongkao_radiobtn10:
                changeBtnColor(9);
                showTKSubject("江西");
                break;
            case R.id.zhongkao_radiobtn11:
                changeBtnColor(10);
                showTKSubject("西藏");
                break;
            // From here on the province buttons take the city route, showing a dialog of cities
            // instead of subjects.
            case R.id.zhongkaofei_radiobtn1:
                changeBtnColor(11);
                showCityDialog("山东");
                break;
            case R.id.zhongkaofei_radiobtn2:
                changeBtnColor(12);
                showCityDialog("福建");
                break;
            case R.id.zhongkaofei_radiobtn3:
                changeBtnColor(13);
                showCityDialog("江苏");
                break;
            case R.id.zhongkaofei_radiobtn4:
                changeBtnColor(14);
                showCityDialog("浙江");
                break;
            case R.id.zhongkaofei_radiobtn5:
                changeBtnColor(15);
                showCityDialog("广东");
                break;
            case R.id.zhongkaofei_radiobtn6:
                changeBtnColor(16);
                showCityDialog("湖南");
                break;
            case R.id.zhongkaofei_radiobtn7:
                changeBtnColor(17);
                showCityDialog("湖北");
                break;
            case R.id.zhongkaofei_radiobtn8:
                changeBtnColor(18);
                showCityDialog("广西");
                break;

            case R.id.zhongkaofei_radiobtn9:
                changeBtnColor(19);
                showCityDialog("四川");
                break;
            case R.id.zhongkaofei_radiobtn10:
                changeBtnColor(20);
                showCityDialog("青海");
                break;
            case R.id.zhongkaofei_radiobtn11:
                changeBtnColor(21);
                showCityDialog("甘肃");
                break;
            case R.id.zhongkaofei_radiobtn12:
                changeBtnColor(22);
                showCityDialog("贵州");
                break;
            case R.id.zhongkaofei_radiobtn13:
                changeBtnColor(23);
                showCityDialog("云南");
                break;
            case R.id.zhongkaofei_radiobtn14:
                changeBtnColor(24);
                showCityDialog("新疆");
                break;
            case R.id.zhongkaofei_radiobtn15:
                changeBtnColor(25);
                showCityDialog("辽宁");
                break;
            case R.id.zhongkaofei_radiobtn16:
                changeBtnColor(26);
                showCityDialog("吉林");
                break;
            case R.id.zhongkaofei_radiobtn17:
                changeBtnColor(27);
                showCityDialog("黑龙江");
                break;
            case R.id.zhongkaofei_radiobtn18:
                changeBtnColor(28);
                showCityDialog("内蒙古");
                break;
            // Paper button n maps to position n-1 in list2 or list5.
            case R.id.zhongkaoshijuan_radiobtn1:
                showReport(0);
                break;
            case R.id.zhongkaoshijuan_radiobtn2:
                showReport(1);
                break;
            case R.id.zhongkaoshijuan_radiobtn3:
                showReport(2);
                break;
            case R.id.zhongkaoshijuan_radiobtn4:
                showReport(3);
                break;
            case R.id.zhongkaoshijuan_radiobtn5:
                showReport(4);
                break;
            case R.id.zhongkaoshijuan_radiobtn6:
                showReport(5);
                break;
            case R.id.zhongkaoshijuan_radiobtn7:
                showReport(6);
                break;
            case R.id.zhongkaoshijuan_radiobtn8:
                showReport(7);
                break;
            case R.id.zhongkaoshijuan_radiobtn9:
                showReport(8);
                break;
            // Related-city view n maps to position n-1 in list4.
            case R.id.zhongkao_city_tv1:
                showRelatedCitySubject(0);
                break;
            case R.id.zhongkao_city_tv2:
                showRelatedCitySubject(1);
                break;
            case R.id.zhongkao_city_tv3:
                showRelatedCitySubject(2);
                break;
            case R.id.zhongkao_city_tv4:
                showRelatedCitySubject(3);
                break;
            case R.id.zhongkao_city_tv5:
                showRelatedCitySubject(4);
                break;
            case R.id.zhongkao_city_tv6:
                showRelatedCitySubject(5);
                break;
            case R.id.zhongkao_city_tv7:
                showRelatedCitySubject(6);
                break;
            case R.id.zhongkao_city_tv8:
                showRelatedCitySubject(7);
                break;
            case R.id.zhongkao_city_tv9:
                showRelatedCitySubject(8);
                break;
            case R.id.zhongkao_city_tv10:
                showRelatedCitySubject(9);
                break;
            case R.id.zhongkao_city_tv11:
                showRelatedCitySubject(10);
                break;
            case R.id.zhongkao_city_tv12:
                showRelatedCitySubject(11);
                break;
            case R.id.zhongkao_city_tv13:
                showRelatedCitySubject(12);
                break;
            case R.id.zhongkao_city_tv14:
                showRelatedCitySubject(13);
                break;
            case R.id.zhongkao_city_tv15:
                showRelatedCitySubject(14);
                break;
            case R.id.zhongkao_city_tv16:
                showRelatedCitySubject(15);
                break;
            case R.id.zhongkao_city_tv17:
                showRelatedCitySubject(16);
                break;
            case R.id.zhongkao_city_tv18:
                showRelatedCitySubject(17);
                break;
            case R.id.zhongkao_city_tv19:
                showRelatedCitySubject(18);
                break;
            case R.id.zhongkao_city_tv20:
                showRelatedCitySubject(19);
                break;
            // Tapping the year field opens the year list, whose rows write the chosen year back
            // into the field.
            case R.id.zhongkao_year_edit:
                showYearPopwindow();
                break;
            // Each subject button passes a fixed Chinese subject name that showlinianList turns
            // into an EName.
            case R.id.zhongkaolinian_radiobtn1:
                showlinianList("初中语文");
                break;
            case R.id.zhongkaolinian_radiobtn2:
                showlinianList("初中数学");
                break;
            case R.id.zhongkaolinian_radiobtn3:
                showlinianList("初中英语");
                break;
            case R.id.zhongkaolinian_radiobtn4:
                showlinianList("初中物理");
                break;
            case R.id.zhongkaolinian_radiobtn5:
                showlinianList("初中化学");
                break;
            case R.id.zhongkaolinian_radiobtn6:
                showlinianList("初中政治");
                break;
            case R.id.zhongkaolinian_radiobtn7:
                showlinianList("初中历史");
                break;
            case R.id.zhongkaolinian_radiobtn8:
                showlinianList("初中生物");
                break;
            case R.id.zhongkaolinian_radiobtn9:
                showlinianList("初中地理");
                break;
            case R.id.zhongkao_gotop:
                scrollView.fullScroll(View.FOCUS_UP);
                break;
            case R.id.titleL:
                finish();
                break;
            // flagList3 is set before showSubject because showSubject reads it to remove the
            // chosen city from list4.
            case R.id.zhongkao_city_dialog_tv1:
                flagList3 = 0;
                showSubject(0);
                break;
            case R.id.zhongkao_city_dialog_tv2:
                flagList3 = 1;
                showSubject(1);
                break;
            case R.id.zhongkao_city_dialog_tv3:
                flagList3 = 2;
                showSubject(2);
                break;
            case R.id.zhongkao_city_dialog_tv4:
                flagList3 = 3;
                showSubject(3);
                break;
            case R.id.zhongkao_city_dialog_tv5:
                flagList3 = 4;
                showSubject(4);
                break;
            case R.id.zhongkao_city_dialog_tv6:
                flagList3 = 5;
                showSubject(5);
                break;
            case R.id.zhongkao_city_dialog_tv7:
                flagList3 = 6;
                showSubject(6);
                break;
            case R.id.zhongkao_city_dialog_tv8:
                flagList3 = 7;
                showSubject(7);
                break;
            case R.id.zhongkao_city_dialog_tv9:
                flagList3 = 8;
                showSubject(8);
                break;
            case R.id.zhongkao_city_dialog_tv10:
                flagList3 = 9;
                showSubject(9);
                break;
            case R.id.zhongkao_city_dialog_tv11:
                flagList3 = 10;
                showSubject(10);
                break;
            case R.id.zhongkao_city_dialog_tv12:
                flagList3 = 11;
                showSubject(11);
                break;
            case R.id.zhongkao_city_dialog_tv13:
                flagList3 = 12;
                showSubject(12);
                break;
            case R.id.zhongkao_city_dialog_tv14:
                flagList3 = 13;
                showSubject(13);
                break;
            case R.id.zhongkao_city_dialog_tv15:
                flagList3 = 14;
                showSubject(14);
                break;
            case R.id.zhongkao_city_dialog_tv16:
                flagList3 = 15;
                showSubject(15);
                break;
            case R.id.zhongkao_city_dialog_tv17:
                flagList3 = 16;
                showSubject(16);
                break;
            case R.id.zhongkao_city_dialog_tv18:
                flagList3 = 17;
                showSubject(17);
                break;
            case R.id.zhongkao_city_dialog_tv19:
                flagList3 = 18;
                showSubject(18);
                break;
            case R.id.zhongkao_city_dialog_tv20:
                flagList3 = 19;
                showSubject(19);
                break;
            case R.id.zhongkao_city_dialog_tv21:
                flagList3 = 20;
                showSubject(20);
                break;
            default:
                break;
        }
    }

    /**
     * Stored in each row's tag so recycled rows can skip the view lookup.
     */
    class ViewHolder {
        TextView year;
    }

    /**
     * Backs the year popup: each row shows one string of the list it was given, and tapping a row
     * copies that string into year_edit and closes window, both fields of the enclosing activity.
     */
    public class adapter extends BaseAdapter {
        /**
         * The initial empty list is replaced by the constructor's argument, which is stored by
         * reference, so the adapter reads the activity's stringList directly.
         */
        private ArrayList<String> list = new ArrayList<>();
        private Activity activity = null;

        public adapter(Activity activity, ArrayList<String> list) {
            this.activity = activity;
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the strings carry none of their own.
            return position;
        }

        @Override
        public View getView(final int p, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.zhongkao_year_item, null);
                holder.year = (TextView) convertView.findViewById(R.id.zhongkao_year_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.year.setText(list.get(p));
            final int position = p;
            TextView year = holder.year;
            // The listener is set again on every bind, so a recycled row always copies the year at
            // its current position.
            holder.year.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    year_edit.setText(list.get(position));
                    // Dismisses whichever popup the window field holds, which is the one
                    // showYearPopwindow created last.
                    window.dismiss();
                }
            });
            return convertView;
        }

    }
}
