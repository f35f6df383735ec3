/*
 * Lists stored accounts by email and adds a decoded user photo and a delete icon only for accounts
 * whose UserID is above 1. The constructor resolves selectableItemBackground from the context
 * theme once, and each getView applies it to the row. Rows are recycled through a ViewHolder in
 * the view tag, so every bind sets both visibilities and both click listeners again. Row taps and
 * delete taps both call the listener with the account and a null extra, so the listener can tell
 * them apart only by the view it receives.
 */
package zennelix.app.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import zennelix.app.bill.Helper;
import zennelix.app.entity.Account;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;

public class ADP_Login extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Account> quesList = new ArrayList<Account>();
    private IActionListener<Account> mListener;

    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;

    /*
     * 构造方法
     */
    public ADP_Login(Context context, List<Account> list, IActionListener<Account> listener) {
        this.quesList = list;
        this.mListener = listener;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }

    @Override
    public int getCount() {
        return quesList.size();
    }

    @Override
    public Object getItem(int position) {
        return quesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.login_item_text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.login_item_icon);
            holder.delete = (ImageView) convertView.findViewById(R.id.login_item_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Account account = quesList.get(position);
        holder.textView.setText(account.Email);
        // For example, UserID 0 or 1 takes the else branch, while UserID 2 shows the photo and the
        // delete icon.
        if (account.UserID > 1) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
            // Helper.UserPhoto supplies the image bytes for the user's id and sex. They are
            // decoded into a Bitmap on the UI thread each time the row is bound.
            byte[] data = Helper.UserPhoto(context, account.UserID, account.Sex);
            holder.imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else {
            // INVISIBLE keeps the icon's space in the layout, while GONE also removes the delete
            // icon's space. Both are set because a recycled row may last have shown an account
            // with a photo.
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.delete.setVisibility(View.GONE);
        }

        convertView.setBackgroundResource(mBackground);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mListener.doAction(v, account, null);
            }
        });
        // This listener is on the delete icon itself, so a tap there reports the icon view rather
        // than the row.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mListener.doAction(v, account, null);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public ImageView delete;
    }
}
