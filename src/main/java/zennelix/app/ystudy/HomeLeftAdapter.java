package zennelix.app.ystudy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nightonke.boommenu.Util;

import java.util.List;

import zennelix.app.listener.IActionListener;

public class HomeLeftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int mBackground;
    private List<HomeLeftBean> dataResouce;
    private final TypedValue mTypedValue = new TypedValue();
    private IActionListener<HomeLeftBean> listener;
    private Context mContext;
    private int height;

    public HomeLeftAdapter(Context context, List<HomeLeftBean> datas, IActionListener<HomeLeftBean> listener) {
        mContext = context;
        dataResouce = datas;
        this.listener = listener;
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        height = (int) Util.getInstance().dp2px(53f);
    }

    @Override
    public int getItemCount() {
        return dataResouce.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = new HomeLeftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_left_item_view, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundResource(mBackground);
        HomeLeftViewHolder homeLeftViewHolder = (HomeLeftViewHolder) holder;
        final HomeLeftBean homeLeftBean = dataResouce.get(position);
        homeLeftViewHolder.home_left_item_name.setText(homeLeftBean.name);
        if (!TextUtils.isEmpty(homeLeftBean.details)) {
            if (homeLeftBean.name.equals("我的消息")) {
                homeLeftViewHolder.home_left_item_detail.setText("");
                homeLeftViewHolder.home_left_item_unread.setVisibility(View.VISIBLE);
                homeLeftViewHolder.home_left_item_unread.setText(homeLeftBean.details);
            } else {
                homeLeftViewHolder.home_left_item_detail.setText(homeLeftBean.details);
                homeLeftViewHolder.home_left_item_unread.setVisibility(View.GONE);
            }
        } else {
            homeLeftViewHolder.home_left_item_detail.setText(homeLeftBean.details);
            homeLeftViewHolder.home_left_item_unread.setVisibility(View.GONE);
        }
        homeLeftViewHolder.home_left_item_icon.setImageResource(homeLeftBean.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (listener != null)
                    listener.doAction(view, homeLeftBean, null);
            }
        });
    }

    class HomeLeftViewHolder extends RecyclerView.ViewHolder {
        ImageView home_left_item_icon;
        TextView home_left_item_name;
        TextView home_left_item_detail;
        TextView home_left_item_unread;

        public HomeLeftViewHolder(View view) {
            super(view);
            home_left_item_icon = (ImageView) view.findViewById(R.id.home_left_item_icon);
            home_left_item_name = (TextView) view.findViewById(R.id.home_left_item_name);
            home_left_item_detail = (TextView) view.findViewById(R.id.home_left_item_detail);
            home_left_item_unread = (TextView) view.findViewById(R.id.home_left_item_unread);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));

        }
    }
}
