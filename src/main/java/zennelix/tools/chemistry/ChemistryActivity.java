/*
 * Shows a periodic-table grid of chemical elements and a menu of popups and dialogs built on it.
 * onCreate loads the element list once into dataResouse and hands it to the grid adapter. A tap on
 * a grid cell, or on an element in a search or category result list, ends in showDetail for that
 * element. The menu icon opens ChemistrySettingPopupWindow, and the id of the item chosen there
 * picks one of these: a search over the listed elements, a category list that feeds a filtered
 * list without the search row, or one of three reference dialogs. Each popup is anchored below the
 * status bar height that getStatusBarHeight caches.
 */
package zennelix.tools.chemistry;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import zennelix.app.datebase.DChemistry;
import zennelix.app.entity.Chemistry;
import zennelix.app.listener.IActionListener;
import zennelix.app.slidr.Slidr;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.R;

/**
 * 化学元素
 */
public class ChemistryActivity extends Activity {
    public ChemistryActivity() {
    }

    private HorizontalScrollView horizontalScrollView;
    private GridView gridView;
    private ImageView imageView;
    /**
     * Loaded once in onCreate and shared by the grid adapter and the search and category filters;
     * those filters copy matching entries into new lists, so sorting inside the result popup
     * leaves this list's order alone.
     */
    private List<Chemistry> dataResouse;
    /**
     * Eighteen labels, with bracket glyphs on either side of "VIII B".
     */
    private String[] top = {"I A", "II A", "III B", "IV B", "V B", "VI B",
            "VII B", "┌", "VIII B", "┐", "I B", "II B", "III A", "IV A",
            "V A", "VI A", "VII A", "0"};
    private String[] left = {"1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Cached status bar height in pixels; 0 means not yet resolved, so getStatusBarHeight repeats
     * the lookup on each call until one succeeds.
     */
    int statusBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chemistry);
        Slidr.attachConfig(ChemistryActivity.this);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.chemistry_horizontal_scrollView);
        gridView = (GridView) findViewById(R.id.chemistry_gridview);
        imageView = (ImageView) findViewById(R.id.chemistry_setting);
        // The activity never reloads this list, so later filters see the entries as they were at
        // creation.
        dataResouse = new DChemistry(this).Get();
        // Grid cell taps arrive here with the tapped element as model and open its detail dialog.
        gridView.setAdapter(new ADP_Chemistry(this, dataResouse,
                new IActionListener<Chemistry>() {
                    @Override
                    public void doAction(View sender, Chemistry model,
                                         Object arg) {
                        showDetail(model);
                    }
                }));
        imageView.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.chemistry_setting:
                    // The setting popup reports which item was tapped by passing that item's view;
                    // the branch is chosen by its id, and the popup dismisses itself after this
                    // callback returns.
                    ChemistrySettingPopupWindow settingPopupWindow = new ChemistrySettingPopupWindow(
                            ChemistryActivity.this, new IActionListener<View>() {
                        @Override
                        public void doAction(View view, View model,
                                             Object arg) {
                            switch (view.getId()) {
                                case R.id.chemistry_search:
                                    //to search
                                    ArrayList<Chemistry> chemistryADP_s = new ArrayList<Chemistry>();
                                    // Builds a fresh list so the search popup can sort it without
                                    // touching dataResouse; entries with an empty CName or a Rank
                                    // of 119 or 120 are left out.
                                    for (Chemistry cum : dataResouse) {
                                        // 过滤掉无用元素
                                        if (StringHelper.IsEmpty(cum.CName)
                                                || cum.Rank == 119 || cum.Rank == 120)
                                            continue;
                                        chemistryADP_s.add(cum);
                                    }
                                    showSearch(chemistryADP_s, true);
                                    break;
                                case R.id.chemistry_category:
                                    showCategory();
                                    break;
                                case R.id.chemistry_solubility:
                                    showSolubility();
                                    break;
                                case R.id.chemistry_huahejia:
                                    showValence();
                                    break;
                                case R.id.chemistry_koujue://口诀
                                    showFormulas();
                                    break;
                                case R.id.chemistry_back:
                                    ChemistryActivity.this.finish();
                                    break;
                            }
                        }
                    });
                    // TOP|LEFT gravity with a y offset equal to the status bar height puts the
                    // popup's top edge just under the status bar; if the lookup failed the offset
                    // is 0 and the popup starts at the very top.
                    View parent2 = getWindow().getDecorView();
                    int statuBarHeight = getStatusBarHeight(ChemistryActivity.this);
                    VdsAgent.showAtLocation(settingPopupWindow, parent2, Gravity.TOP
                            | Gravity.LEFT, 0, statuBarHeight);
                    break;
            }
        }

    };


    /**
     * 搜索
     */
    private void showSearch(List<Chemistry> cumADP_s, boolean searchable) {
        // Passing true shows the search row above the list. The popup sorts the list it gets in
        // place by Rank, so callers pass a copy.
        ChemistrySearchPopupWindow searchPopu = new ChemistrySearchPopupWindow(
                this, searchable, cumADP_s, new IActionListener<Chemistry>() {
            @Override
            public void doAction(View view, Chemistry model, Object arg) {
                showDetail(model);
            }
        });
        View parent2 = this.getWindow().getDecorView();
        int statuBarHeight =getStatusBarHeight(ChemistryActivity.this);
        VdsAgent.showAtLocation(searchPopu, parent2, Gravity.TOP | Gravity.LEFT, 0, statuBarHeight);
    }

    /**
     * 分类
     */
    private void showCategory() {
        // The popup returns the chosen category name; elements whose DGroup equals it exactly,
        // minus Rank 119 and 120, go to the result list with the search row hidden. A name that
        // matches no DGroup gives an empty list.
        ChemistryCategoryPopupWindow categorPopu = new ChemistryCategoryPopupWindow(
                this, new IActionListener<String>() {

            @Override
            public void doAction(View view, String model, Object arg) {
                List<Chemistry> chemistryADP_s = new ArrayList<>();
                for (Chemistry cum : dataResouse) {
                    // 过滤掉无用元素
                    if (model.equals(cum.DGroup) && cum.Rank != 119
                            && cum.Rank != 120)
                        chemistryADP_s.add(cum);
                }
                showSearch(chemistryADP_s, false);
            }
        });
        View parent2 =getWindow().getDecorView();
        int statuBarHeight = getStatusBarHeight(ChemistryActivity.this);
        VdsAgent.showAtLocation(categorPopu, parent2, Gravity.TOP | Gravity.LEFT, 0, statuBarHeight);
    }

    /**
     * 口诀
     */
    private void showFormulas() {
        // Each dialog method builds a new Dialog on every call and inflates a fixed layout;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        final Dialog detailDlg = new Dialog(ChemistryActivity.this, R.style.myDialogTheme);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService("layout_inflater"))
                .inflate(R.layout.dialog_chemistry_formulas, null);
        detailDlg.setContentView(layout);
        Window lWindow = detailDlg.getWindow();
        lWindow.setGravity(Gravity.CENTER);
        VdsAgent.showDialog(detailDlg);
    }

    /**
     * 化合价
     */
    private void showValence() {
        final Dialog detailDlg = new Dialog(ChemistryActivity.this, R.style.myDialogTheme);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService("layout_inflater"))
                .inflate(R.layout.dialog_chemistry_valence, null);
        ListView listView = (ListView) layout.findViewById(R.id.chemistry_valence_listview);
        listView.setAdapter(new ADP_Chemistry_Valence(this));
        detailDlg.setContentView(layout);
        Window lWindow = detailDlg.getWindow();
        lWindow.setGravity(Gravity.CENTER);
        VdsAgent.showDialog(detailDlg);
    }

    /**
     * 溶解性
     */
    private void showSolubility() {
        final Dialog detailDlg = new Dialog(ChemistryActivity.this, R.style.myDialogTheme);
        View layout = ((LayoutInflater) getSystemService("layout_inflater"))
                .inflate(R.layout.dialog_chemistry_solubility, null);
        detailDlg.setContentView(layout);
        Window lWindow = detailDlg.getWindow();
        lWindow.setGravity(Gravity.CENTER);
        VdsAgent.showDialog(detailDlg);
    }

    /**
     * 详解界面
     *
     * @param cum
     */

    private void showDetail(Chemistry cum) {
        // The detail adapter receives the single element to describe; the dialog is centered like
        // the reference dialogs.
        final Dialog detailDlg = new Dialog(this, R.style.myDialogTheme);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService("layout_inflater"))
                .inflate(R.layout.dialog_chemistry_detail, null);
        ListView listView = (ListView) layout.findViewById(R.id.chemistry_detail_listview);

        listView.setAdapter(new ADP_Chemistry_detail(this, cum));
        detailDlg.setContentView(layout);
        Window lWindow = detailDlg.getWindow();
        lWindow.setGravity(Gravity.CENTER);
        VdsAgent.showDialog(detailDlg);
    }

    /**
     * Resolves the platform status_bar_height dimension by reflection on the internal R$dimen
     * class, then turns that resource id into pixels with this context's resources.
     */
    private int getStatusBarHeight(Context context) {
        if (statusBarHeight == 0) {
            try {
                // Any failure here is printed and swallowed, which leaves the cached value at 0 so
                // the next call tries again.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
