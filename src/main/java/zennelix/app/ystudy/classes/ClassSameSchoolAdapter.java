/*
 * Binds ClassSameSchoolBean items from the base adapter's data into rows that show a name, a
 * school and a circular logo. It also fills the empty-state row when there are no items. Clicks on
 * a row's button and on the empty-state text both go to the single IActionListener passed in, with
 * the bean or with null. The row background and the 48dp avatar size are worked out once in the
 * constructor and reused on every bind.
 */
package zennelix.app.ystudy.classes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import zennelix.app.bill.AppEntity;
import zennelix.app.listener.IActionListener;
import zennelix.app.widget.CircleTransformation;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.recyclerview.LoadMoreRecyclerViewAdapter;

public class ClassSameSchoolAdapter extends LoadMoreRecyclerViewAdapter<ClassSameSchoolBean>
{
    private Context context;
    private IActionListener<ClassSameSchoolBean> iActionListener;
    private int mBackground;
    private int avatarSize;

    /**
     * The context is kept for Picasso, and the listener receives every click from the rows and the
     * empty view.
     */
    public ClassSameSchoolAdapter(Context context, IActionListener<ClassSameSchoolBean> iActionListener)
    {
        this.context = context;
        this.iActionListener = iActionListener;

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        mBackground = typedValue.resourceId;

        // Converts 48dp to pixels for the current display, for example 96 pixels at a density of
        // 2.0. Picasso resizes each logo to this square.
        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
    }

    @Override
    public ViewHolder onCreateDataViewHolder(ViewGroup parent)
    {
        // Inflated against the parent, so layout params on the XML root are applied.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.class_same_school_item_view, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The position indexes getData() directly. Data rows are bound here, separately from the
        // empty row.
        final ClassSameSchoolBean classSameSchoolBean = getData().get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.class_same_school_item_layout.setBackgroundResource(mBackground);
        viewHolder.class_same_school_item_name.setText(classSameSchoolBean.Name);
        viewHolder.class_same_school_item_school.setText(classSameSchoolBean.School);
        // A new listener on each bind captures this position's bean, so a recycled holder reports
        // the bean it now shows.
        viewHolder.class_same_school_item_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                iActionListener.doAction(v, classSameSchoolBean, null);
            }
        });
        // The logo is scaled to avatarSize, center-cropped to the square and then clipped to a
        // circle. The placeholder shows until the image loads.
        Picasso.with(context)
                .load(classSameSchoolBean.Logo)
                .placeholder(R.drawable.img_circle_placeholder)
                .resize(avatarSize, avatarSize)
                .centerCrop()
                .transform(new CircleTransformation())
                .into(viewHolder.class_same_school_item_icon);
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        super.onBindEmptyViewHolder(holder, position);
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        // Without a SchoolID, the text asks the user to choose a school, with the last part green
        // and underlined through HTML. Otherwise it names the school.
        if (TextUtils.isEmpty(AppEntity.getInstance().User.SchoolID)){
            emptyViewHolder.recycler_empty_item_text.setText(Html.fromHtml("你还没有<font color='#4CAF50'><u>选择学校~</u></font>"));
        }else{
            emptyViewHolder.recycler_empty_item_text.setText(AppEntity.getInstance().User.SchoolName + "还没有班级哦~");
        }
        // The listener is set in both cases and passes a null bean. The activity opens
        // SchoolActivity for this view id.
        emptyViewHolder.recycler_empty_item_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                iActionListener.doAction(view, null, null);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout class_same_school_item_layout;
        ImageView class_same_school_item_icon;
        TextView class_same_school_item_name;
        TextView class_same_school_item_school;
        TextView class_same_school_item_grade;
        TextView class_same_school_item_btn;

        public ViewHolder(View itemView)
        {
            super(itemView);
            class_same_school_item_layout = (RelativeLayout) itemView.findViewById(R.id.class_same_school_item_layout);
            class_same_school_item_icon = (ImageView) itemView.findViewById(R.id.class_same_school_item_icon);
            class_same_school_item_name = (TextView) itemView.findViewById(R.id.class_same_school_item_name);
            class_same_school_item_school = (TextView) itemView.findViewById(R.id.class_same_school_item_school);
            class_same_school_item_grade = (TextView) itemView.findViewById(R.id.class_same_school_item_grade);
            class_same_school_item_btn = (TextView) itemView.findViewById(R.id.class_same_school_item_btn);
        }
    }
}
