/*
 * Renders each YoudianGetBean as a row with an icon, name, "+reward" text, an action button, a
 * second detail button and an explanation panel that can be expanded. The constructor reads the
 * sign-in state once: entry 18 for the current user is loaded, parsed as UserSign JSON, and its
 * LastDate is compared with today. getView changes the button label for the bind and sign rows. A
 * row tap expands only that row, and the buttons start activities. The caller's list is mutated in
 * place through each bean's isExpand flag.
 */
package zennelix.app.ystudy.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.datebase.DDictionary;
import zennelix.app.entity.Dictionary;
import zennelix.app.entity.UserSign;
import zennelix.app.listener.IActionListener;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.discuss.DiscussionActivity;

public class YoudianGetAdapter extends BaseAdapter {
    private List<YoudianGetBean> list;

    private LayoutInflater mInflater;
    private IActionListener<YoudianGetBean> callback;
    /**
     * Resource id of the theme's selectableItemBackground, resolved once and reused for every row.
     */
    private int mBackground;
    private final TypedValue mTypedValue = new TypedValue();
    private Context mcontext;
    /**
     * True only when the stored last sign date falls on today. It stays false when there is no
     * entry or parsing fails.
     */
    private boolean sign;

    public YoudianGetAdapter(Context context, List<YoudianGetBean> list,
                             IActionListener<YoudianGetBean> callback) {
        super();
        this.list = list;
        this.callback = callback;
        mcontext = context;

        // Passing true resolves references, so resourceId holds the final drawable id.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground,
                mTypedValue, true);
        mBackground = mTypedValue.resourceId;

        // whether the user has already signed in today
        DDictionary ddict = new DDictionary();
        Dictionary dictionary = ddict.GetFirst(AppEntity.getInstance().User.UserID, 18);
        if (dictionary != null) {
            // Any parse error is swallowed and sign stays false. A null LastDate also ends up
            // here, because Calendar.setTime(null) throws.
            try {
                UserSign userSign = UserSign.CreateFromJson(dictionary.StringValue);
                sign = isSameDate(new Date(), userSign.LastDate);
            } catch (Exception ex) {
            }
        }

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Compares year, then month, then day of month in the default time zone. Two times one minute
     * apart across midnight are not the same date, while early morning and late night of one day
     * are.
     */
    private static boolean isSameDate(Date d1, Date d2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // First use inflates the row and caches its views in a ViewHolder on the tag; recycled
        // rows reuse the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.view_youdian_get, null);
            holder.root = (LinearLayout) convertView.findViewById(R.id.youdian_get_linear);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.youdian_get_icon);
            holder.name = (TextView) convertView
                    .findViewById(R.id.youdian_get_name);
            holder.btn = (TextView) convertView
                    .findViewById(R.id.youdian_get_btn);
            holder.reward = (TextView) convertView
                    .findViewById(R.id.youdian_get_reward);
            holder.explain = (TextView) convertView
                    .findViewById(R.id.youdian_get_explain);
            holder.bottom = (LinearLayout) convertView
                    .findViewById(R.id.youdian_get_bottom);
            holder.item = (RelativeLayout) convertView
                    .findViewById(R.id.youdian_get_item);
            holder.detail_btn = (TextView) convertView
                    .findViewById(R.id.youdian_get_detailbtn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Applied on every bind, not only at inflation, so recycled rows get them too.
        ActivityBase.setBackgroundResourse(holder.bottom, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        ActivityBase.setBackgroundResourse(holder.root, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        ActivityBase.setColor(holder.name, mcontext.getResources().getColorStateList(R.color.app_black_text_color), mcontext.getResources().getColorStateList(R.color.app_night_text_color));

        YoudianGetBean bean = list.get(position);
        holder.icon.setImageResource(bean.icon);
        holder.name.setText(bean.name);
        // An empty label hides both buttons; the last bean's "" label gives a row with no buttons.
        if (StringHelper.IsEmpty(bean.btn)) {
            holder.btn.setVisibility(View.GONE);
            holder.detail_btn.setVisibility(View.GONE);
        } else {
            holder.btn.setVisibility(View.VISIBLE);
            holder.btn.setText(bean.btn);
            holder.detail_btn.setVisibility(View.VISIBLE);
            holder.detail_btn.setText(bean.btn);
            // When the user's phone passes StringHelper.IsPhoneNumber, the bind row shows "已绑定" in
            // the alternate style and hides the detail button. Otherwise it keeps "去绑定" in the
            // normal style. The click handlers read bean.btn, not the shown text, so a bound row
            // still opens its activity.
            if (bean.btn.equals("去绑定")) {
                if (StringHelper.IsPhoneNumber(AppEntity.getInstance().User.Phone)) {
                    holder.btn.setBackgroundResource(R.drawable.shape_youdian_get_item_btn_bg1);
                    holder.btn.setTextColor(0xffffa200);
                    holder.btn.setText("已绑定");
                    holder.detail_btn.setVisibility(View.GONE);
                } else {
                    holder.btn.setBackgroundResource(R.drawable.shape_youdian_get_item_btn_bg);
                    holder.btn.setTextColor(0xff02c7af);
                }
            } else if (bean.btn.equals("去签到")) {
                // The same done/not-done styling, driven by the sign flag computed in the
                // constructor.
                if (sign) {
                    holder.btn.setBackgroundResource(R.drawable.shape_youdian_get_item_btn_bg1);
                    holder.btn.setTextColor(0xffffa200);
                    holder.btn.setText("已签到");
                    holder.detail_btn.setVisibility(View.GONE);
                } else {
                    holder.btn.setBackgroundResource(R.drawable.shape_youdian_get_item_btn_bg);
                    holder.btn.setTextColor(0xff02c7af);
                }
            }
        }

        // Prefixes the reward text, so "5个优点" shows as "+5个优点".
        holder.reward.setText("+" + bean.reward);
        holder.explain.setText(bean.explain);
        // The explanation panel's visibility follows isExpand, which the row tap below toggles.
        holder.bottom.setVisibility(bean.isExpand ? View.VISIBLE : View.GONE);
        holder.item.setBackgroundResource(mBackground);

        // The bean is stored on each clickable view so the listeners, created fresh on every bind,
        // read the bean from the clicked view.
        holder.item.setTag(bean);
        holder.btn.setTag(bean);
        holder.detail_btn.setTag(bean);

        holder.item.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // toggle this item and collapse all others
                YoudianGetBean youdianGet = (YoudianGetBean) v.getTag();
                youdianGet.isExpand = !youdianGet.isExpand;

                // Identity comparison, so only other bean instances are collapsed. If A is
                // expanded and B is tapped, B becomes true and A false; tapping B again leaves all
                // false.
                for (YoudianGetBean _youdianGet : list) {
                    if (_youdianGet != youdianGet) {
                        _youdianGet.isExpand = false;
                    }
                }
                // Rebinds the visible rows so each panel's visibility reflects the new flags.
                notifyDataSetChanged();

            }
        });

        holder.btn.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                YoudianGetBean youdianGet = (YoudianGetBean) v.getTag();
                // "去回答" opens DiscussionActivity with go_reply=true instead of the bean's own
                // activity class; every other label starts youdianGet.activity.
                if (youdianGet.btn.equals("去回答")) {
                    Bundle b = new Bundle();
                    b.putBoolean("go_reply", true);
                    mcontext.startActivity(new Intent(mcontext,
                            DiscussionActivity.class).putExtras(b));
                } else {
                    mcontext.startActivity(new Intent(mcontext,
                            youdianGet.activity));
                }
            }
        });

        // The detail button runs exactly the same routing as the row button.
        holder.detail_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                YoudianGetBean youdianGet = (YoudianGetBean) v.getTag();
                if (youdianGet.btn.equals("去回答")) {
                    Bundle b = new Bundle();
                    b.putBoolean("go_reply", true);
                    mcontext.startActivity(new Intent(mcontext,
                            DiscussionActivity.class).putExtras(b));
                } else {
                    mcontext.startActivity(new Intent(mcontext,
                            youdianGet.activity));
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        LinearLayout root;
        ImageView icon;
        TextView name;
        TextView btn;
        TextView reward;
        TextView explain;
        LinearLayout bottom;
        RelativeLayout item;
        TextView detail_btn;
    }


}
