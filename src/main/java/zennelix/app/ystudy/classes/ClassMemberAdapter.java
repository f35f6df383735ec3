/*
 * Binds class member beans to list rows, showing name, avatar and either a role label or, in edit
 * mode, a radio group for choosing the role. The list is the activity's own list, so role choices
 * write straight into the beans and the activity reads them back when saving. Each bean's manager
 * flag selects the row's mode, and icon taps are forwarded through the IActionListener.
 */
package zennelix.app.ystudy.classes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;

import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.widget.CircleTransformation;
import zennelix.app.ystudy.R;

public class ClassMemberAdapter extends RecyclerView.Adapter<ClassMemberAdapter.ViewHolder> {
    private Context context;
    private List<ClassMemberBean> dataResource;
    private IActionListener<ClassMemberBean> iActionListener;
    private int avatarSize;

    public ClassMemberAdapter(Context context, List<ClassMemberBean> dataResource, IActionListener<ClassMemberBean> iActionListener) {
        this.context = context;
        this.dataResource = dataResource;
        this.iActionListener = iActionListener;

        // Converts 60 dp to pixels for the avatar's resize target; at a density of 2.0 this gives
        // 120 px.
        avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60, context.getResources().getDisplayMetrics());
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.class_member_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ClassMemberBean classMemberBean = dataResource.get(position);
        holder.class_member_item_name.setText(classMemberBean.UName);
        // In edit mode the label is INVISIBLE rather than GONE, so it keeps its space while the
        // radio group shows; in view mode the radio group is GONE.
        holder.class_member_item_rose.setVisibility(classMemberBean.manager ? View.INVISIBLE : View.VISIBLE);

        holder.class_member_rose_layout.setVisibility(classMemberBean.manager ? View.VISIBLE : View.GONE);
        // Types 1, 2 and 3 map to teacher, student and parent labels; any other value leaves the
        // label's text as it was.
        if (classMemberBean.Type == 3)
            holder.class_member_item_rose.setText("家长");
        else if (classMemberBean.Type == 2)
            holder.class_member_item_rose.setText("学生");
        else if (classMemberBean.Type == 1)
            holder.class_member_item_rose.setText("老师");
        // The listener is cleared before checking a button, because a recycled group still holds
        // the listener of the row it showed before, which would otherwise copy this row's Type
        // into that other bean.
        holder.class_member_rose_layout.setOnCheckedChangeListener(null);
        // Buttons are found by a tag equal to the Type as text, such as '2' for a student; no
        // match leaves check null and nothing is newly checked.
        RadioButton check = (RadioButton) holder.class_member_rose_layout.findViewWithTag(classMemberBean.Type + "");
        if (check != null)
            check.setChecked(true);

        // Passing 0 removes the marker, which recycled rows need when the bean is not Major.
        holder.class_member_item_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, classMemberBean.Major ? R.drawable.class_major : 0, 0);

        holder.class_member_rose_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                // Reads the chosen role from the checked button's tag, so every tag must parse as
                // an integer; the new Type stays in the bean and reaches the server only when the
                // activity saves.
                int type = Integer.parseInt(group.findViewById(checkedId).getTag().toString());
                if (type != classMemberBean.Type)
                    classMemberBean.Type = type;
            }
        });

        holder.class_member_item_name.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });

        holder.class_member_item_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Icon taps pass null as args, and the activity opens the member's user page.
                iActionListener.doAction(v, classMemberBean, null);
            }
        });

        // The photo is fetched by UNo, shows a placeholder while loading, then is resized to an
        // avatarSize square, center-cropped and cut to a circle.
        Picasso.with(context).
                load("http://api.studyapp.example/Profile/Photo/" + classMemberBean.UNo)
                .placeholder(R.drawable.img_circle_placeholder)
                .resize(avatarSize, avatarSize)
                .centerCrop()
                .transform(new CircleTransformation())
                .into(holder.class_member_item_icon);
    }

    @Override
    public int getItemCount() {
        return dataResource.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout class_member_item_layout;
        ImageView class_member_item_icon;
        TextView class_member_item_name;
        RadioButton class_member_item_teacher;
        RadioButton class_member_item_student;
        RadioButton class_member_item_parent;
        TextView class_member_item_rose;
        RadioGroup class_member_rose_layout;


        public ViewHolder(View v) {
            super(v);
            class_member_item_layout = (RelativeLayout) v.findViewById(R.id.class_member_item_layout);
            class_member_item_icon = (ImageView) v.findViewById(R.id.class_member_item_icon);
            class_member_item_name = (TextView) v.findViewById(R.id.class_member_item_name);
            class_member_item_teacher = (RadioButton) v.findViewById(R.id.class_member_item_teacher);
            class_member_item_student = (RadioButton) v.findViewById(R.id.class_member_item_student);
            class_member_item_parent = (RadioButton) v.findViewById(R.id.class_member_item_parent);
            class_member_item_rose = (TextView) v.findViewById(R.id.class_member_item_rose);
            class_member_rose_layout = (RadioGroup) v.findViewById(R.id.class_member_rose_layout);
        }
    }
}
