/*
 * Lets the user pick a province, city and district from the regions that DRegion provides, and
 * returns the choice to the caller as an activity result. onCreate reads the starting code from
 * the intent. initView resolves that code into the current district, city and province and fills
 * one shared list, which RegionAdapter displays. Every row tap and header-button click goes to
 * reBindList, which refills the list according to the tapped region's Type and updates the three
 * header buttons, until a row of Type 2 or 3 ends the activity with RESULT_OK.
 */
package zennelix.app.ystudy.user.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.datebase.DRegion;
import zennelix.app.entity.Region;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.widget.DividerItemDecoration;
import zennelix.app.widget.TitleView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class RegionActivity extends ActivityBase {

    private TitleView region_title_view;
    private TextView region_btn_province;
    private TextView region_btn_city;
    private TextView region_btn_district;
    private RecyclerView recyclerView;
    private RegionAdapter regionAdapter;
    private LinearLayout region_layout;

    private DRegion dRegion;
    /**
     * These hold the current selections. reBindList sets the lower levels to null whenever a
     * different higher level is picked, so currentCity and currentDistrict can be null while
     * currentProvince is set.
     */
    private Region currentProvince;
    private Region currentCity;
    private Region currentDistrict;
    /**
     * This is the list instance handed to RegionAdapter. Later steps clear and refill it in place
     * rather than reassigning it, so the adapter sees the new contents after notifyDataSetChanged.
     */
    private List<Region> dataResouces;

    /**
     * Resource id of the theme's selectableItemBackground, resolved in onCreate and applied to the
     * three header buttons.
     */
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();

    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String DISTRICT = "district";
    public static final String ADCODE = "adCode";
    private String adCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);

        Slidr.attach(this);

        getIntent().getExtras().getString(PROVINCE);
        getIntent().getExtras().getString(CITY);
        getIntent().getExtras().getString(DISTRICT);
        // Only the ADCODE extra is kept; initView uses it as the lookup key for the preselected
        // district.
        adCode = getIntent().getExtras().getString(ADCODE);
        dRegion = new DRegion();
        // This must be resolved before initView, because initView applies mBackground to the
        // buttons.
        getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        initView();
    }

    @Override
    protected void setSkin() {
        super.setSkin();
        region_title_view.setSkin();
        region_title_view.setSkin();
        setBackgroundResourse(region_layout,
                R.drawable.app_default_bg, R.drawable.app_default_bg_night);
    }

    private void initView() {
        region_title_view = (TitleView) findViewById(R.id.region_title_view);
        region_title_view.setTitleText("");
        setSupportActionBar(region_title_view);
        region_title_view.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Back navigation reports RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        region_layout = (LinearLayout) findViewById(R.id.region_layout);
        region_btn_province = (TextView) findViewById(R.id.region_btn_province);
        region_btn_city = (TextView) findViewById(R.id.region_btn_city);
        region_btn_district = (TextView) findViewById(R.id.region_btn_district);
        recyclerView = (RecyclerView) findViewById(R.id.region_recycler_view);

        // onClickListener is an instance field initialised at construction, so it is already set
        // when this runs.
        region_btn_province.setOnClickListener(onClickListener);
        region_btn_city.setOnClickListener(onClickListener);
        region_btn_district.setOnClickListener(onClickListener);

        region_btn_province.setBackgroundResource(mBackground);
        region_btn_city.setBackgroundResource(mBackground);
        region_btn_district.setBackgroundResource(mBackground);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        // Preselection walks upward: the district by code, then its city, then the city's
        // province. A miss at any step leaves the higher levels null.
        currentDistrict = dRegion.GetByAD(adCode);
        if (currentDistrict != null) {
            // Keeps the first five characters of the district ID and appends "00", so an ID
            // "1234567" gives the city ID "1234500". The province step below keeps three
            // characters and appends "0000", giving "1230000".
            String tempStr = currentDistrict.ID.substring(0, 5) + "00";
            currentCity = dRegion.Get(tempStr);
        }
        if (currentCity != null) {
            // A city of Type -1 is replaced by a copy with Type 1, so passing it to reBindList
            // later, through the district button, takes the case 1 branch and lists its
            // subdivisions.
            if (currentCity.Type == -1) {
                Region city = new Region(currentCity.ID, currentCity.Name, currentCity.SName, currentCity.AD, 1);
                currentCity = city;
            }
            String tempStr = currentCity.ID.substring(0, 3) + "0000";
            currentProvince = dRegion.Get(tempStr);
        }

        // currentCity is only set when currentDistrict was found, so currentDistrict is non-null
        // inside this branch.
        if (currentProvince != null && currentCity != null) {
            // With a full preselection, the list starts at the districts of the preselected city.
            dataResouces = dRegion.Popedom(currentCity.ID);
            region_title_view.setTitleText("选择地区");
            region_btn_province.setText(currentProvince.Name);
            region_btn_city.setText(currentCity.Name);
            region_btn_district.setText(currentDistrict.Name);
        } else {
            // Without a full preselection, the province list is shown and its first entry becomes
            // currentProvince. This gives the city button and the province comparisons in
            // reBindList a province to work with.
            dataResouces = dRegion.Province();
            currentProvince = dataResouces.get(0);
            region_title_view.setTitleText("选择省份");
            region_btn_province.setText(currentProvince.Name);
            region_btn_city.setText("市");
            region_btn_district.setText("区");
        }

        regionAdapter = new RegionAdapter(dataResouces, this, new IActionListener<Region>() {
            @Override
            public void doAction(View v, Region data, Object arg) {
                reBindList(data);
            }
        });
        recyclerView.setAdapter(regionAdapter);
    }

    /**
     * Null data empties the list. This happens when the district button is clicked before any city
     * is chosen.
     */
    private void reBindList(Region data) {
        if (data == null) {
            dataResouces.clear();
            regionAdapter.notifyDataSetChanged();
            return;
        }
        switch (data.Type) {
            // For a province, the list shows its subdivisions. The selection below is reset only
            // when a different province is tapped, so tapping the current one again keeps the
            // chosen city and district.
            case 0:
                dataResouces.clear();
                dataResouces.addAll(dRegion.Popedom(data.ID));
                if (!currentProvince.ID.equals(data.ID)) {
                    currentCity = null;
                    currentDistrict = null;
                    currentProvince = data;
                    region_btn_province.setText(data.Name);
                    region_btn_city.setText("市");
                    region_btn_district.setText("区");
                }
                regionAdapter.notifyDataSetChanged();
                region_title_view.setTitleText("选择城市");
                break;
            // For Type -1, no children are queried. The list becomes a single Type 1 copy of the
            // tapped region, with "市" removed from its name, and tapping that copy then reaches
            // case 1 with the same ID. The unaltered region becomes currentProvince.
            case -1:
                dataResouces.clear();
                Region city = new Region();
                city.Type = 1;
                city.ID = data.ID;
                city.Name = data.Name.replace("市", "");
                city.SName = data.SName;
                dataResouces.add(city);
                if (!currentProvince.ID.equals(data.ID)) {
                    currentCity = null;
                    currentDistrict = null;
                    currentProvince = data;
                    region_btn_province.setText(data.Name);
                    region_btn_city.setText("市");
                    region_btn_district.setText("区");
                }
                regionAdapter.notifyDataSetChanged();
                region_title_view.setTitleText("选择城市");
                break;
            case 1:
                dataResouces.clear();
                dataResouces.addAll(dRegion.Popedom(data.ID));
                // The null test is needed because a province change sets currentCity to null.
                if (currentCity == null || !currentCity.ID.equals(data.ID)) {
                    currentDistrict = null;
                    currentCity = data;
                    region_btn_city.setText(data.Name);
                    region_btn_district.setText("区");
                }
                regionAdapter.notifyDataSetChanged();
                region_title_view.setTitleText("选择地区");
                break;
            // Types 2 and 3 are final picks. The result carries the current province and city
            // names, plus the tapped region's name and its ID under ADCODE, the same key onCreate
            // reads.
            case 2:
            case 3:
                Bundle bundle = new Bundle();
                bundle.putString(PROVINCE, currentProvince.Name);
                bundle.putString(CITY, currentCity.Name);
                bundle.putString(DISTRICT, data.Name);
                bundle.putString(ADCODE, data.ID);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                // Reloads the province list without changing the current selections.
                case R.id.region_btn_province:
                    dataResouces.clear();
                    dataResouces.addAll(dRegion.Province());
                    regionAdapter.notifyDataSetChanged();
                    region_title_view.setTitleText("选择省份");
                    break;
                case R.id.region_btn_city:
                    // Going through reBindList refills the list with currentProvince's
                    // subdivisions, or with its single Type 1 copy when the province has Type -1.
                    reBindList(currentProvince);
                    region_title_view.setTitleText("选择城市");
                    break;
                case R.id.region_btn_district:
                    reBindList(currentCity);
                    region_title_view.setTitleText("选择地区");
                    break;
            }
        }
    };
}
