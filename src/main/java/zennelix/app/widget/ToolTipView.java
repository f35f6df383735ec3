/*
 * An icon view that, when tapped, pops a vertical list of icon-and-text items over the whole
 * Activity window and reports which item was picked. Construction only adds the trigger image. The
 * list is built later by Builder.init, which passes drawables, labels and a listener into the
 * private init overload. show() lazily adds a full-window overlay to the decor view, attaches the
 * list and fades a tint in. hide() runs on an item tap or an overlay tap; it fades the tint out
 * and detaches the list when the fade ends.
 */
package zennelix.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nightonke.boommenu.Util;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import zennelix.app.ystudy.R;

public class ToolTipView extends LinearLayout {
    /**
     * Called with the tapped item's index after hide() has started the fade-out.
     */
    private OnCheckTextViewClickListener onCheckTextViewClickListener;
    /**
     * buttonsLayout holds an arrow row plus one row per item and is rebuilt by each init.
     * animationLayout is the overlay created on the first show() and reused afterward, with
     * buttonsLayout re-added to it on each show.
     */
    private LinearLayout buttonsLayout, animationLayout;
    private Interpolator interpolator = new LinearInterpolator();
    /**
     * padding is 15dp in pixels, for example 30 px at density 2.0. resId is the trigger icon taken
     * from the styled attributes.
     */
    private int padding, resId;
    private String[] strings;
    private int[][] colors;
    private boolean isShow;
    private ImageView arrowImageView, imageView;
    private Context context;
    private int[] drawables;
    /**
     * Top padding of the overlay in pixels, which pushes the popped list down from the top of the
     * window.
     */
    private float topSpan;

    public ToolTipView(Context context) {
        super(context, null);
        init(context, null);
    }

    public ToolTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToolTipView, 0, 0);

        if (typedArray != null) {
            try {
                // Index 0 is the trigger icon resource and index 1 the top offset dimension. Both
                // default to 0 when absent, giving no image and no offset.
                resId = typedArray.getResourceId(0, 0);
                topSpan = typedArray.getDimension(1, 0);
            } finally {
                typedArray.recycle();
            }
        }

        this.context = context;
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(android.R.color.transparent);

        imageView = new ImageView(context);
        imageView.setImageResource(resId);
        imageView.setPadding(padding, 0, padding, 0);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Tapping the trigger always calls show(), whatever the current isShow value.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                show();
            }
        });
    }

    private void init(int[] drawables, int[][] colors, String[] strings) {
        // Builds the list only when both arrays are present and equal in length, so each drawable
        // pairs with the label at the same index.
        if (drawables != null && strings != null && drawables.length == strings.length) {
            this.drawables = drawables;
            this.strings = strings;

            FrameLayout frameLayout = new FrameLayout(context);

            arrowImageView = new ImageView(context);
            arrowImageView.setImageResource(R.drawable.tools_arrow_up);
            frameLayout.addView(arrowImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            buttonsLayout = new LinearLayout(context);
            buttonsLayout.setOrientation(LinearLayout.VERTICAL);
            // The arrow row is added first so it sits directly above the first item; -1 and -2 are
            // MATCH_PARENT and WRAP_CONTENT.
            buttonsLayout.addView(frameLayout, new LayoutParams(-1, -2));

            int length = drawables.length;
            for (int i = 0; i < length; i++) {
                CheckedTextView cb = new CheckedTextView(context);
                cb.setCompoundDrawablesWithIntrinsicBounds(drawables[i], 0, 0, 0);
                // Items get 1.5 times the base padding horizontally and the base padding
                // vertically, for example 45 px and 30 px at a padding of 30 px.
                cb.setPadding((int) (1.5 * padding), padding, (int) (1.5 * padding), padding);
                // Labels are parsed as HTML, so markup in the strings is rendered as styled text.
                cb.setText(Html.fromHtml(strings[i]));
                cb.setTextColor(0xFF333333);
                cb.setTextSize(14);
                cb.setCompoundDrawablePadding(padding);
                // Backgrounds follow position: three items get top, middle and bottom. A single
                // item gets only the top-rounded background, because the i == 0 test comes first.
                if (i == 0)
                    cb.setBackgroundResource(R.drawable.app_round_top_bg);
                else if (i == length - 1)
                    cb.setBackgroundResource(R.drawable.app_round_bottom_bg);
                else
                    cb.setBackgroundResource(R.drawable.app_round_middle_bg);

                // The index is stored as the tag and read back through toString and parseInt, so
                // the listener receives the item's zero-based position.
                cb.setTag(i);
                cb.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The overlay starts fading out before the listener runs.
                        hide();
                        if (onCheckTextViewClickListener != null) {
                            onCheckTextViewClickListener.onClick(Integer.parseInt(v.getTag().toString()));
                        }
                    }
                });

                buttonsLayout.addView(cb, new LayoutParams(-1, -2));
            }

            // 首次绘制前把箭头水平对齐到触发图标
            buttonsLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener on its first call means the arrow offset is computed
                    // only once, from the on-screen positions of the first layout.
                    ToolTipView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                    int[] one = new int[2];
                    imageView.getLocationOnScreen(one);
                    int[] two = new int[2];
                    arrowImageView.getLocationOnScreen(two);
                    // Shifts the arrow by the horizontal gap between the trigger icon and the
                    // arrow, plus the icon's padding, minus the Util conversion of 2. For example,
                    // the icon at x 600, the arrow at x 500, a padding of 30 and a converted value
                    // of 4 give 126 px.
                    ViewHelper.setTranslationX(arrowImageView, one[0] - two[0] + padding - Util.getInstance().dp2px(2));
                    return true;
                }
            });
        }
    }

    /**
     * Requires Builder.init to have run, since it attaches buttonsLayout. It also requires the
     * context to be an Activity, because the overlay is added to that Activity window's decor
     * view.
     */
    public void show() {
        isShow = true;
        // The overlay is created and attached to the decor view only on the first show; later
        // calls reuse it.
        if (animationLayout == null) {
            //Activity.getWindow().getDecorView()获取顶层布局
            ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            animationLayout = new LinearLayout(context);
            //match_parent：撑满parent
            animationLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            animationLayout.setBackgroundResource(android.R.color.transparent);
            //线性布局靠右顶部
            animationLayout.setGravity(Gravity.RIGHT);
            animationLayout.setOrientation(LinearLayout.VERTICAL);
            // Top padding is topSpan and right padding is half the base padding, so with right
            // gravity the list hangs in the top-right corner, for example 15 px from the right
            // edge at a padding of 30 px.
            animationLayout.setPadding(0, (int) topSpan, padding / 2, 0);
            decorView.addView(animationLayout);
            // A tap on the overlay outside the list hides it.
            animationLayout.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    hide();
                }
            });
        }
        // buttonsLayout can be re-added on each show because hide() removes all of the overlay's
        // children once its fade completes.
        animationLayout.addView(buttonsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        animationLayout.setVisibility(VISIBLE);
        // Animates the overlay's backgroundColor property from the first parsed color to the
        // second over 200 ms.
        ObjectAnimator alphaAnimation = ObjectAnimator.ofInt(animationLayout, "backgroundColor", new int[]{Color.parseColor("#00000000"), Color.parseColor("#66000000")}).setDuration(200);
        // ArgbEvaluator interpolates each color channel separately. Without it, the packed ints
        // would be interpolated as plain numbers and give wrong intermediate colors.
        alphaAnimation.setEvaluator(new ArgbEvaluator());
        alphaAnimation.start();
    }

    //动画结束后移除弹出的按钮并隐藏遮罩层
    public void hide() {
        // isShow changes at once, before the fade finishes.
        isShow = false;
        // Runs the same 200 ms color animation as show() with the two colors in reverse order.
        ObjectAnimator alphaAnimation = ObjectAnimator.ofInt(animationLayout, "backgroundColor", new int[]{Color.parseColor("#66000000"), Color.parseColor("#00000000")}).setDuration(200);
        alphaAnimation.setEvaluator(new ArgbEvaluator());
        alphaAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Children are detached and the overlay set to GONE only after the fade ends. This
                // keeps the list visible during the fade and frees buttonsLayout to be re-added by
                // the next show().
                animationLayout.removeAllViews();
                animationLayout.setVisibility(GONE);
            }
        });
        alphaAnimation.start();
    }

    public void setOnCheckTextViewClickListener(OnCheckTextViewClickListener listener) {
        this.onCheckTextViewClickListener = listener;
    }

    /**
     * Reports whether show() or hide() was called last, not whether the overlay is currently on
     * screen.
     */
    public boolean isShow() {
        return isShow;
    }

    /**
     * Receives the zero-based index of the tapped item, matching its position in the arrays given
     * to Builder.subButtons.
     */
    public interface OnCheckTextViewClickListener {
        void onClick(int position);
    }

    /**
     * Collects item data and a listener, then applies them to an existing ToolTipView in init.
     * Each init replaces the view's item list with a newly built one, and it always sets the
     * listener, even when the item arrays are rejected.
     */
    public static class Builder {
        private OnCheckTextViewClickListener onCheckTextViewClickListener;
        private String[] strings;
        private int[][] colors;
        private int[] drawables;

        public Builder() {
        }

        /**
         * The arrays are stored by reference. drawables and strings must be non-null and equal in
         * length for init to build anything.
         */
        public Builder subButtons(int[] drawables, int[][] colors, String[] strings) {
            this.drawables = drawables;
            this.colors = colors;
            this.strings = strings;
            return this;
        }

        public Builder onButtonClick(OnCheckTextViewClickListener listener) {
            this.onCheckTextViewClickListener = listener;
            return this;
        }

        public ToolTipView init(ToolTipView ball) {
            ball.init(drawables, colors, strings);
            ball.setOnCheckTextViewClickListener(onCheckTextViewClickListener);
            return ball;
        }
    }
}
