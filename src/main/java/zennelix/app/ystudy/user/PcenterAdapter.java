/*
 * Lays out a personal-center list in a RecyclerView from a list of PCenterBean, where each bean's
 * type picks one of three rows: a gray section title, a tappable entry with an icon and an arrow,
 * or a header row of five shortcuts. getItemViewType reads the type, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder fills it from the same position. The constructor converts
 * sizes to pixels once, and the inner holders read those adapter fields, so a holder can only be
 * built from a constructed adapter. Every tap goes to the one IActionListener with the clicked
 * view and that row's bean.
 */
package zennelix.app.ystudy.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import zennelix.app.listener.IActionListener;
import zennelix.app.ystudy.R;

public class PcenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PCenterBean> list;
    private Context mcontext;
    private IActionListener<PCenterBean> callback;
    /**
     * Scratch value filled by resolveAttribute in the constructor; only its resourceId is kept.
     */
    private final TypedValue mTypedValue = new TypedValue();
    /**
     * Drawable resource id of the theme's selectableItemBackground, used as the content rows'
     * background so they show touch feedback.
     */
    private int mBackground;
    /**
     * 48dp in pixels: the fixed height of content rows, and a third of it becomes the title rows'
     * left padding.
     */
    private int height;
    /**
     * 10dp in pixels: the title rows' bottom padding and, doubled, their top padding.
     */
    private int padding;

    public PcenterAdapter(final Context context, List<PCenterBean> list, IActionListener<PCenterBean> callback) {
        this.mcontext = context;
        this.list = list;
        this.callback = callback;
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        this.mBackground = mTypedValue.resourceId;
        // applyDimension scales by display density and the cast truncates: at density 2.0 this
        // gives 96 and the next line gives 20, while at 1.5 they give 72 and 15.
        this.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types 1, 2 and 3 come from the bean's type field through getItemViewType; any other
        // value gets no holder, so every bean must carry one of these three.
        switch (viewType) {
            case 1:
                // Inflating without a parent drops the layout root's own params, so every holder
                // sets its own RecyclerView.LayoutParams.
                viewHolder = new TitleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pcenter_item_view, null));
                break;
            case 2:
                viewHolder = new ContentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pcenter_item_view, null));
                break;
            case 3:
                viewHolder = new HeadViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pcenter_item_view1, null));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class picks the branch, not the bean; all three branches read the bean at the
        // same position.
        if (holder instanceof TitleViewHolder) {
            final TitleViewHolder waitingViewHolder = (TitleViewHolder) holder;
            final PCenterBean pCenterBean = list.get(position);

            waitingViewHolder.textView.setText(pCenterBean.name);
            // Passing 0 for all four sides removes any compound drawables, so a title row shows
            // only its text.
            waitingViewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            waitingViewHolder.textView.setTextColor(0xFF999999);
        } else if (holder instanceof ContentViewHolder) {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            final PCenterBean pCenterBean = list.get(position);

            contentViewHolder.textView.setText(pCenterBean.name);
            // The bean's icon goes on the left and a gray arrow on the right; icon must be a
            // drawable id, or 0 for none.
            contentViewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(pCenterBean.icon, 0, R.drawable.right_arrow_gray, 0);
            contentViewHolder.textView.setTextColor(0xFF4D4D4D);
            // A new listener is set on each bind so it captures this position's bean and replaces
            // the one left by the row that used this holder before.
            contentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (callback != null) {
                        // The third argument is always null from this adapter.
                        callback.doAction(v, pCenterBean, null);
                    }
                }
            });
        } else if (holder instanceof HeadViewHolder) {
            final HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            final PCenterBean pCenterBean = list.get(position);

            // All five shortcuts send the same bean, so the listener can tell them apart only by
            // the view it receives.
            headViewHolder.homework.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (callback != null) {
                        callback.doAction(v, pCenterBean, null);
                    }
                }
            });
            headViewHolder.mClass.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (callback != null) {
                        callback.doAction(v, pCenterBean, null);
                    }
                }
            });
            headViewHolder.note.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (callback != null) {
                        callback.doAction(v, pCenterBean, null);
                    }
                }
            });
            headViewHolder.exam.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (callback != null) {
                        callback.doAction(v, pCenterBean, null);
                    }
                }
            });
            headViewHolder.error.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (callback != null) {
                        callback.doAction(v, pCenterBean, null);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each bean's type decides which holder onCreateViewHolder builds for its position.
        return list.get(position).type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TitleViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.pcenter_item_name);
            // Left padding is height / 3, which is 16dp when height is 48dp; top is 20dp, bottom
            // 10dp, and the right side gets none.
            textView.setPadding(height / 3, padding * 2, 0, padding);
            textView.setBackgroundColor(0xFFF9F9F9);
            // Full width with wrap-content height, so a title row sizes to its text and padding.
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ContentViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.pcenter_item_name);
            // Content rows get the selectable background and a fixed height of 48dp.
            textView.setBackgroundResource(mBackground);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView homework;
        TextView mClass;
        TextView note;
        TextView exam;
        TextView error;

        public HeadViewHolder(View view) {
            super(view);
            homework = (TextView) view.findViewById(R.id.pcenter_item1_homework);
            mClass = (TextView) view.findViewById(R.id.pcenter_item1_class);
            note = (TextView) view.findViewById(R.id.pcenter_item1_note);
            exam = (TextView) view.findViewById(R.id.pcenter_item1_exam);
            error = (TextView) view.findViewById(R.id.pcenter_item1_error);
            // The params go on the root item view rather than on a single TextView, because this
            // row holds all five shortcut views.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
