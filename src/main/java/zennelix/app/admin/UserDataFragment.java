/*
 * Lets a staff user look up an account by phone number or email, show its details, and reset its
 * password. The search box is filled from the first entry of the device call history, or from a
 * ringing caller's number that the phone-state listener captures. That listener is registered in
 * onCreateView and removed in onDestroy. The phone and email buttons send a GET request with the
 * text and a type flag. A JSON reply with an "S" key becomes a toast; any other reply is parsed
 * into userDataBean and drawn as three sections in moreLayout. resetPassword needs that bean, and
 * while isLoad is set both actions return early.
 */
package zennelix.app.admin;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.StringHelper;
import zennelix.app.util.WebClient;
import zennelix.app.util.WebClientAction;
import zennelix.app.ystudy.FragmentBase;
import zennelix.app.ystudy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataFragment extends FragmentBase {

    private TextView byPhoneSearch, byEmailSearch, history;
    private ImageView searchClear;
    private EditText searchText;
    private LinearLayout moreLayout;
    /**
     * Last user parsed from a search reply without an "S" key, and null until then; resetPassword
     * refuses to run while it is null, and a later message-only reply leaves the previous bean in
     * place.
     */
    private UserDataBean userDataBean;
    private MyPhoneStateListener myPhoneStateListener;
    private TelephonyManager manager;
    /**
     * Number of the phone currently ringing, set by MyPhoneStateListener and cleared when the call
     * goes off-hook; when non-empty it takes precedence over call history in setSearchText.
     */
    private String comingNumber = "";
    /**
     * True from the moment a request's onStart runs until its onFinish; getData and resetPassword
     * both check it, so searches and resets share a single in-flight slot.
     */
    private boolean isLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_userdata, null);
        searchText = baseView.findViewById(R.id.user_data_search_text);
        searchClear = baseView.findViewById(R.id.user_data_clear);
        // Must run after searchText and searchClear are looked up, because it writes into
        // searchText; at creation comingNumber is still empty, so the call-history number is used.
        setSearchText();
        byPhoneSearch = baseView.findViewById(R.id.user_data_phone);
        byEmailSearch = baseView.findViewById(R.id.user_data_email);
        history = baseView.findViewById(R.id.user_data_history);
        byPhoneSearch.setOnClickListener(clickListener);
        byEmailSearch.setOnClickListener(clickListener);
        history.setOnClickListener(clickListener);
        searchClear.setOnClickListener(clickListener);
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so typing or pasting shows the
                // clear button and a change that only removes characters hides it.
                if (count < 1) {
                    searchClear.setVisibility(View.GONE);
                }
                else {
                    searchClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        moreLayout = baseView.findViewById(R.id.user_data_more);

        // Registers for call-state changes so a ringing caller's number lands in the search box;
        // onDestroy unregisters this same listener instance.
        manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneStateListener = new MyPhoneStateListener();
        manager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        return baseView;
    }

    /**
     * Takes element 1 of the first entry returned by DeviceHelper.GetCallHistory, replaces it with
     * comingNumber when one is held, and puts the cursor after the last character.
     */
    private void setSearchText() {
        String phone = DeviceHelper.GetCallHistory(getActivity()).get(0)[1];
        if (!StringHelper.IsEmpty(comingNumber)) {
            phone = comingNumber;
        }
        searchText.setText(phone);
        searchText.setSelection(phone.length());
    }

    /**
     * type selects the lookup field: the click handler passes 1 for phone and 0 for email. Empty
     * text or a pending request returns before the loading dialog appears.
     */
    private void getData(int type) {
        String text = searchText.getText().toString();
        if (StringHelper.IsEmpty(text) || isLoad) {
            return;
        }
        Loading("", "请稍候...", true);
        WebClient.Get("http://api.learning.example/Admin/UserData?a=" + Uri.encode(text) + "&b=" + type,
                new WebClientAction<String>() {

                    @Override
                    public String onStart(WebClient http) {
                        isLoad = true;
                        Helper.RequestAuz(http);
                        // A download failure is only logged and m stays empty; onFinish then
                        // cannot parse the empty string, and that exception is printed, so the
                        // dialog closes with no message shown.
                        String m = "";
                        try {
                            m = http.Download2String();
                        } catch (Exception e) {
                            LogHelper.Debug("获取用户信息", e);
                        }
                        return m;
                    }

                    @Override
                    public void onFinish(String value) {
                        // The dialog is dismissed and isLoad cleared before parsing, so a
                        // malformed reply still ends the loading state.
                        LoadingDismiss();
                        isLoad = false;
                        try {
                            parseResult(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests a reset for userDataBean.ID and toasts the server's "M" text; a pending search also
     * takes this early return and shows the same find-user-first toast.
     */
    public void resetPassword() {
        if (userDataBean == null || isLoad) {
            ShowToast("请查找用户后再操作");
            return;
        }
        Loading("", "请稍候...", true);
        WebClient.Get("http://api.learning.example/Admin/ResetPassword/" + userDataBean.ID,
                new WebClientAction<String>() {

                    @Override
                    public String onStart(WebClient http) {
                        isLoad = true;
                        Helper.RequestAuz(http);
                        String m = "";
                        try {
                            m = http.Download2String();
                        } catch (Exception e) {
                            LogHelper.Debug("客服重置密码", e);
                        }
                        return m;
                    }

                    @Override
                    public void onFinish(String value) {
                        isLoad = false;
                        LoadingDismiss();
                        try {
                            // Any reply that is not a JSON object, including the empty string from
                            // a failed download, lands in the catch and shows the generic error; a
                            // valid object without "M" shows an empty toast.
                            JSONObject json = new JSONObject(value);
                            ShowToast(json.optString("M"));
                        } catch (Exception e) {
                            ShowToast("系统异常，请重新操作");
                        }
                    }
                });
    }

    /**
     * Shared by all four buttons and dispatched on view id; the history button re-runs
     * setSearchText, restoring the ringing number if one is held, otherwise the call-history
     * number.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_data_clear:
                    searchText.getEditableText().clear();
                    break;
                case R.id.user_data_history:
                    setSearchText();
                    break;
                case R.id.user_data_phone:
                    getData(1);
                    break;
                case R.id.user_data_email:
                    getData(0);
                    break;
            }
        }
    };

    /**
     * A reply containing an "S" key is treated as message-only, and its "M" text, or a generic
     * error, is toasted without touching the current results. Otherwise the old rows are removed,
     * the reply becomes userDataBean, and three header-plus-rows sections are appended in order:
     * basic key/value info, browse records, then recharge records.
     */
    private void parseResult(String value) throws JSONException {
        JSONObject json = new JSONObject(value);
        if (json.has("S")) {
            ShowToast(json.optString("M", "系统异常，请重新操作"));
        }
        else {
            moreLayout.removeAllViews();
            // 5 dp converted to pixels, used as padding on all four sides of each section header.
            int right = DeviceHelper.Dip2Px(getActivity(), 5);
            userDataBean = UserDataBean.CreateFromJson(value);
            TextView text2 = new TextView(getActivity());
            text2.setTextColor(0xFF999999);
            text2.setPadding(right, right, right, right);
            text2.setText("基本信息");
            moreLayout.addView(text2);
            for (int index = 0; index < userDataBean.arrayList.size(); index++) {
                LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_userdata, null);
                TextView name = view.findViewById(R.id.view_userdata_name);
                TextView content = view.findViewById(R.id.view_userdata_content);
                name.setText(userDataBean.arrayList.get(index).Key + "：");
                content.setText(userDataBean.arrayList.get(index).Value);
                moreLayout.addView(view);
            }

            TextView text3 = new TextView(getActivity());
            text3.setTextColor(0xFF999999);
            text3.setPadding(right, right, right, right);
            text3.setText("浏览记录");
            moreLayout.addView(text3);
            for (int index = 0; index < userDataBean.viewBeans.size(); index++) {
                LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_userdata, null);
                TextView name = view.findViewById(R.id.view_userdata_name);
                TextView content = view.findViewById(R.id.view_userdata_content);
                name.setText(userDataBean.viewBeans.get(index).N + "：");
                // C is an int, so + "" turns it into text; passing the bare int to setText would
                // look it up as a string resource id instead.
                content.setText(userDataBean.viewBeans.get(index).C + "");
                moreLayout.addView(view);
            }

            TextView text = new TextView(getActivity());
            text.setTextColor(0xFF999999);
            text.setPadding(right, right, right, right);
            text.setText("充值记录");
            moreLayout.addView(text);
            for (int index = 0; index < userDataBean.payBeans.size(); index++) {
                // Recharge rows use their own five-field layout rather than the two-field
                // view_userdata.
                LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_paydata, null);
                TextView type = view.findViewById(R.id.view_paydata_type);
                TextView time = view.findViewById(R.id.view_paydata_time);
                TextView goods = view.findViewById(R.id.view_paydata_goods);
                TextView money = view.findViewById(R.id.view_paydata_money);
                TextView state = view.findViewById(R.id.view_paydata_state);
                type.setText(userDataBean.payBeans.get(index).PayType);
                time.setText(userDataBean.payBeans.get(index).Date);
                goods.setText(userDataBean.payBeans.get(index).Goods);
                money.setText(userDataBean.payBeans.get(index).Fee + "");
                state.setText(userDataBean.payBeans.get(index).Status);
                moreLayout.addView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        // LISTEN_NONE unregisters the listener, so the telephony service stops calling back into
        // the views of a destroyed fragment.
        manager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    /**
     * 电话状态变化监听器
     */
    class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // State 1 is TelephonyManager.CALL_STATE_RINGING: the caller's number is kept and
                // written straight into the search box, replacing whatever was typed.
                case 1: // 来电响铃
                    comingNumber = incomingNumber;
                    searchText.setText(comingNumber);
                    break;
                // Once the call is answered the held number is cleared, so the history button
                // falls back to the call log; idle and other states leave comingNumber unchanged.
                case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
                    comingNumber = "";
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
