/*
 * Shows the result of a completed purchase: the item name and, when positive, the paid amount come
 * from the JSON string passed in the "order" extra, and the account rows (membership level,
 * YouDian balance, email) come from global.User. onCreate binds the views first, fills the order
 * fields, then shows a loading dialog and starts doGetUser. setUser runs once right away with the
 * user data already held and again after the background refresh succeeds. Both image buttons close
 * the step activities through global and finish this screen.
 */
package zennelix.app.buy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Date;

import zennelix.app.bill.Helper;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends ActivityBase {

    /**
     * Divider views are kept only so initView can give each one its day and night background.
     */
    private View view_pay_result_line;
    private LinearLayout pay_money_layout;
    private View mBottomLine;
    private View mMiddleLine;
    private View mTopLine;
    private TextView mPayMoney;
    private TextView mPayName;
    private TextView mPayVip;
    private TextView mPayGoodsNumber;
    private TextView mPayAccount;
    private LinearLayout mPayResultRoot;
    private ImageView mPayResultAccount;
    private ImageView payResultIndex;
    private LinearLayout payResultTitle;
    private TextView payResultTitleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run after setContentView and before the order fields are filled, since the
        // fields below are null until findViewById assigns them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initView();

        // The extras must carry an "order" string holding a JSON object with at least "N"; a
        // missing "N" or bad JSON throws JSONException, which is printed, so the name stays empty
        // and the amount row is not shown.
        Bundle bundle = getIntent().getExtras();
        try {
            JSONObject obj = new JSONObject(bundle.getString("order"));
            mPayName.setText(obj.getString("N"));
            // optDouble falls back to 0 when "F" is absent or not numeric, so the amount row and
            // bottom line are made visible only for a real positive amount; for example "F":30
            // shows "¥30".
            double money = obj.optDouble("F", 0);
            if (money > 0) {
                pay_money_layout.setVisibility(View.VISIBLE);
                mBottomLine.setVisibility(View.VISIBLE);
                // getString keeps the text form of "F" as the server sent it rather than the
                // parsed double, so the shown amount is not reformatted.
                mPayMoney.setText("¥" + obj.getString("F"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading dialog stays up until doGetUser finishes, because onPostExecute is where it
        // is dismissed.
        Loading("", "请稍候", true);
        new doGetUser().execute();
        // Fills the account rows at once with the data already in global.User, so the screen is
        // not blank while the refresh runs.
        setUser();
    }

    /**
     * Copies membership, balance and email from global.User into the views; it is called from both
     * onCreate and doGetUser, so it only overwrites text and never reads the views back.
     */
    private void setUser() {
        if (global.User.IsVIP()) {
            String vstr = "VIP";
            Date vd = global.User.VipValid;
            // The validity date is appended in parentheses only when VipValid is set, so a VIP
            // with no date shows just "VIP".
            if (vd != null)
                vstr += "(" + StringHelper.DateToString(vd, "yyyy年M月d日") + ")";
            mPayVip.setText(StringHelper.SuperSpanString(vstr));
        } else mPayVip.setText("普通会员");
        // YouDian is joined with an empty string to turn it into text for setText.
        mPayGoodsNumber.setText(global.User.YouDian + "");
        mPayAccount.setText(global.User.Email);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Both buttons do the same thing: close the step activities kept by global, then
            // finish this one.
            switch (v.getId()) {
                case R.id.pay_result_index:
                    global.CloseStepActivity();
                    finish();
                    break;
                case R.id.pay_result_account:
                    global.CloseStepActivity();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Looks up every view and registers the click listener; each setBackgroundResourse and
     * setColor call takes a day resource followed by its night counterpart.
     */
    private void initView() {
        mPayResultAccount = (ImageView) findViewById(R.id.pay_result_account);
        payResultIndex = (ImageView) findViewById(R.id.pay_result_index);
        payResultTitle = (LinearLayout) findViewById(R.id.pay_result_title);
        payResultTitleName = (TextView) findViewById(R.id.pay_result_title_name);
        mPayResultRoot = (LinearLayout) findViewById(R.id.ll_pay_result_root);
        mPayAccount = (TextView) findViewById(R.id.tv_pay_account);
        mPayName = (TextView) findViewById(R.id.tv_pay_goods);
        mPayVip = (TextView) findViewById(R.id.tv_pay_degree);
        mPayGoodsNumber = (TextView) findViewById(R.id.tv_pay_goods_number);
        pay_money_layout = (LinearLayout) findViewById(R.id.pay_money_layout);
        mPayMoney = (TextView) findViewById(R.id.tv_pay_money);

        mTopLine = findViewById(R.id.view_pay_result_top_line);
        mMiddleLine = findViewById(R.id.view_pay_result_middle_line);
        mBottomLine = findViewById(R.id.view_pay_result_bottom_line);
        view_pay_result_line = findViewById(R.id.view_pay_result_line);
        mPayResultAccount.setOnClickListener(onClickListener);
        payResultIndex.setOnClickListener(onClickListener);
        setBackgroundResourse(payResultTitle,R.drawable.shape_title_bg,R.drawable.shape_title_bg_night);
        setColor(payResultTitleName,getResources().getColorStateList(R.color.selector_title_text_color),getResources().getColorStateList(R.color.selector_title_text_color_night));
        setBackgroundResourse(mPayResultRoot,R.drawable.selector_index_bg,R.drawable.selector_index_bg_night);
        setBackgroundResourse(mTopLine,R.drawable.selector_app_dividing_line_bg,R.drawable.selector_app_dividing_line_bg_night);
        setBackgroundResourse(mMiddleLine,R.drawable.selector_app_dividing_line_bg,R.drawable.selector_app_dividing_line_bg_night);
        setBackgroundResourse(mBottomLine,R.drawable.selector_app_dividing_line_bg,R.drawable.selector_app_dividing_line_bg_night);
        setBackgroundResourse(view_pay_result_line,R.drawable.selector_app_dividing_line_bg,R.drawable.selector_app_dividing_line_bg_night);
    }

    /**
     * Refreshes the user on a background thread through Helper.GetUser and reports whether it
     * worked.
     */
    class doGetUser extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... urls) {
            return Helper.GetUser();
        }

        @Override
        protected void onPostExecute(Boolean r) {
            // The dialog is dismissed whatever the result, but the account rows are refreshed only
            // when the fetch returned true; otherwise the values set in onCreate stay.
            LoadingDismiss();
            if (r) setUser();
        }
    }
}
