/*
 * A RecyclerView adapter that draws ProfileBean rows in three holder kinds. getItemViewType
 * returns each bean's type. onCreateViewHolder inflates a layout for that type, and
 * onBindViewHolder casts the holder back to the matching class, so the two switches must map types
 * the same way. WITH_CONTENT and WITH_LAST both use TextHolder and differ only in their layout.
 * Every holder forwards row clicks to the IActionListener with the bound bean and null args, which
 * leaves the caller to decide what each row does. The bean list is the caller's own instance, so
 * the caller's changes plus a notify call are enough to refresh.
 */
package zennelix.app.ystudy.user.userinfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.entity.Account;
import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProfileBean> mdataResource;
    private IActionListener<ProfileBean> iActionListener;
    /**
     * selectableItemBackground is resolved from the theme once in the constructor. Its resource id
     * is then kept in mBackground and applied to every row on bind.
     */
    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;
    private Context context;

    public ProfileAdapter(Context context, List<ProfileBean> dataResource, IActionListener<ProfileBean> iActionListener) {
        this.mdataResource = dataResource;
        this.iActionListener = iActionListener;
        this.context = context;
        final Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ProfileBean.WITH_CONTENT:
                viewHolder = new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_content_item_view, parent, false));
                break;
            case ProfileBean.WITH_ICON:
                viewHolder = new IconHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_icon_item_view, parent, false));
                break;
            case ProfileBean.WITH_LAYOUT:
                viewHolder = new LineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_line_item_view, parent, false));
                break;
            case ProfileBean.WITH_LAST:
                // A WITH_LAST row is bound by TextHolder, so profile_last_item_view must contain
                // every view id that TextHolder looks up.
                viewHolder = new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_last_item_view, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // holder.getItemViewType() is the value getItemViewType gave for this position when the
        // holder was created. Each cast below relies on onCreateViewHolder having built that class
        // for the type.
        switch (holder.getItemViewType()) {
            case ProfileBean.WITH_CONTENT:
                ((TextHolder) holder).bindData(mdataResource.get(position));
                break;
            case ProfileBean.WITH_ICON:
                ((IconHolder) holder).bindData(mdataResource.get(position));
                break;
            case ProfileBean.WITH_LAYOUT:
                ((LineHolder) holder).bindData(mdataResource.get(position));
                break;
            case ProfileBean.WITH_LAST:
                ((TextHolder) holder).bindData(mdataResource.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 0 of getProfileBeans() is 头像 with WITH_ICON (2), so it gets an
        // IconHolder and profile_icon_item_view.
        ProfileBean profileBean = mdataResource.get(position);
        return profileBean.type;
    }

    @Override
    public int getItemCount() {
        return mdataResource.size();
    }


    public class TextHolder extends RecyclerView.ViewHolder {
        public RelativeLayout profile_content_item;
        public TextView profile_content_item_name;
        public TextView setting_icon_item_content;
        public ImageView setting_icon_item_arrow;
        public TextView setting_item_content_fiveyoudian;

        public TextHolder(View view) {
            super(view);
            this.profile_content_item = (RelativeLayout) view.findViewById(R.id.profile_content_item);
            this.profile_content_item_name = (TextView) view.findViewById(R.id.profile_content_item_name);
            this.setting_icon_item_content = (TextView) view.findViewById(R.id.setting_icon_item_content);
            this.setting_icon_item_arrow = (ImageView) view.findViewById(R.id.setting_icon_item_arrow);
            // The field name and the view id differ here (setting_item_... versus
            // setting_icon_item_...). The id is the one that must exist in both text layouts.
            this.setting_item_content_fiveyoudian = (TextView) view.findViewById(R.id.setting_icon_item_content_fiveyoudian);
        }

        public void bindData(final ProfileBean profileBean) {
            profile_content_item_name.setText(profileBean.name);
            setting_icon_item_content.setText(profileBean.content);
            final String name = profileBean.name;
            final String content = profileBean.content;
            profile_content_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iActionListener.doAction(view, profileBean, null);
                }
            });
            // Each call to ActivityBase.setColor gets two colour lists, the second a night
            // resource. Colours are set on every bind, which also restores the normal colour on a
            // holder last used for an empty phone row.
            ActivityBase.setColor(profile_content_item_name, context.getResources().getColorStateList(R.color.app_black_text_color), context.getResources().getColorStateList(R.color.app_night_text_color));
            ActivityBase.setColor(setting_icon_item_content, context.getResources().getColorStateList(R.color.co333), context.getResources().getColorStateList(R.color.app_night_text_color));
            // The theme's selectable background is applied first, and then
            // ActivityBase.setBackgroundResourse is called with a default and a night drawable.
            profile_content_item.setBackgroundResource(mBackground);
            ActivityBase.setBackgroundResourse(profile_content_item, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
            // Only the "手机号" row shows the extra marker view, and only when no phone is set.
            setting_item_content_fiveyoudian.setVisibility(View.GONE);
            // Holders are recycled, so the marker is reset to GONE on every bind. Otherwise a
            // holder last used for an empty 手机号 row would show the marker on another row. An empty
            // phone shows 未设置 in the c4c4c4 colour with the marker; any other value is shown as
            // given.
            if (name.equals("手机号")) {
                if (content.equals("")) {
                    setting_icon_item_content.setText("未设置");
                    ActivityBase.setColor(setting_icon_item_content, context.getResources().getColorStateList(R.color.co_c4c4c4), context.getResources().getColorStateList(R.color.app_night_text_color));
                    setting_item_content_fiveyoudian.setVisibility(View.VISIBLE);
                } else {
                    setting_icon_item_content.setText(profileBean.content);
                    setting_item_content_fiveyoudian.setVisibility(View.GONE);
                }
            }
        }
    }

    public class IconHolder extends RecyclerView.ViewHolder {
        public RelativeLayout profile_icon_item;
        public TextView profile_icon_item_name;
        public ImageView profile_icon_item_image;

        public IconHolder(View view) {
            super(view);
            this.profile_icon_item = (RelativeLayout) view.findViewById(R.id.profile_icon_item);
            this.profile_icon_item_name = (TextView) view.findViewById(R.id.profile_icon_item_name);
            this.profile_icon_item_image = (ImageView) view.findViewById(R.id.profile_icon_item_image);
        }

        public void bindData(final ProfileBean profileBean) {
            profile_icon_item_name.setText(profileBean.name);

            // The picture comes from the current AppEntity user at bind time, not from the bean,
            // whose content is empty for this row.
            final Account user = AppEntity.getInstance().User;

            // Helper.UserPhoto returns image bytes for the user id and sex. These are decoded into
            // a new bitmap on every bind of this row.
            byte[] data = Helper.UserPhoto(profile_icon_item_name.getContext(), user.UserID, user.Sex);

            profile_icon_item_image.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));

            profile_icon_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iActionListener.doAction(view, profileBean, null);
                }
            });

            ActivityBase.setColor(profile_icon_item_name, context.getResources().getColorStateList(R.color.app_black_text_color), context.getResources().getColorStateList(R.color.app_night_text_color));

            profile_icon_item.setBackgroundResource(mBackground);

            ActivityBase.setBackgroundResourse(profile_icon_item, R.drawable.app_default_bg, R.drawable.app_default_bg_night);
        }
    }

    public class LineHolder extends RecyclerView.ViewHolder {
        public RelativeLayout profile_Line_item;
        public TextView profile_line_text;

        public LineHolder(View view) {
            super(view);
            this.profile_Line_item = (RelativeLayout) view.findViewById(R.id.profile_line_relative);
            this.profile_line_text = (TextView) view.findViewById(R.id.profile_line_text);
        }

        /**
         * Separator rows forward clicks too. ProfileActivity treats their blank name as matching
         * nothing.
         */
        public void bindData(final ProfileBean profileBean) {
            profile_line_text.setText(profileBean.name);
            profile_Line_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iActionListener.doAction(view, profileBean, null);
                }
            });
            // Both the row and its text get the same default and night drawables, so the separator
            // shows as one block.
            ActivityBase.setBackgroundResourse(profile_Line_item, R.drawable.app_default_bg_gray1, R.drawable.app_default_bg_night);
            ActivityBase.setBackgroundResourse(profile_line_text, R.drawable.app_default_bg_gray1, R.drawable.app_default_bg_night);
        }
    }
}
