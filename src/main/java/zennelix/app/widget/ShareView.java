/*
 * Bottom share sheet: show() places this panel in a full-screen overlay attached to the Activity's
 * decor view, fades the overlay to a translucent dim and slides the panel up from below. QQ and
 * WEIXIN taps report the choice to the ShareClickListener and hide; SCAN slides the panel away and
 * swaps in a taller barcode view. hide() fades the overlay out, slides the current content down
 * and detaches it once the fade ends unless show() ran again meanwhile.
 */
package zennelix.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nightonke.boommenu.Util;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import zennelix.app.bill.AppEntity;
import zennelix.app.ystudy.R;

public class ShareView extends LinearLayout {
    private Context context;
    /**
     * Panel height in pixels from 180 dp; also the distance the panel starts below its resting
     * place and drops when SCAN is tapped.
     */
    private int height;
    private int bHeight;
    /**
     * Built lazily by the first show() and reused afterwards; hide() dereferences it, so hide()
     * needs an earlier show().
     */
    private LinearLayout animationLayout;
    private Interpolator interpolator = new LinearInterpolator();
    private boolean isShow;
    /**
     * Inflated without a parent so it can be added to the overlay later; the same instance is
     * reused on every SCAN.
     */
    private View shareBarcode;
    private ShareClickListener shareClickListener;
    private ImageView share_view_qq;
    private ImageView share_view_weixin;
    private ImageView share_view_scan;

    private TextView share_view_title;
    private TextView share_barcode_hink;

    public interface ShareClickListener {

        public void shareClick(ShareEnum enum_);
    }

    public enum ShareEnum {
        QQ, WEIXIN, SCAN
    }

    public ShareView(Context context) {
        super(context, null);
        init(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        setBackgroundColor(0xfff1f1f1);
        setOrientation(LinearLayout.VERTICAL);
        height = (int) Util.getInstance().dp2px(180);
        bHeight = (int) Util.getInstance().dp2px(330);

        LayoutInflater.from(context).inflate(R.layout.share_view, this);
        shareBarcode = LayoutInflater.from(context).inflate(R.layout.share_barcode_view, null);
        share_barcode_hink = (TextView) shareBarcode.findViewById(R.id.share_barcode_hink);
        // AppEntity's User must already be set, since this hint is built once here from its
        // UserID.
        share_barcode_hink.setText("注册时请输入邀请码：" + AppEntity.getInstance().User.UserID);

        share_view_title = (TextView) findViewById(R.id.share_view_title);
        share_view_qq = (ImageView) findViewById(R.id.share_view_qq);
        share_view_weixin = (ImageView) findViewById(R.id.share_view_weixin);
        share_view_scan = (ImageView) findViewById(R.id.share_view_scan);

        share_view_qq.setOnClickListener(onClickListener);
        share_view_weixin.setOnClickListener(onClickListener);
        share_view_scan.setOnClickListener(onClickListener);
    }

    public void setShareClickListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /**
     * The listener runs before hide(), so it still sees isShow() as true.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.share_view_qq:
                    if (shareClickListener != null)
                        shareClickListener.shareClick(ShareEnum.QQ);
                    hide();
                    break;
                case R.id.share_view_weixin:
                    if (shareClickListener != null)
                        shareClickListener.shareClick(ShareEnum.WEIXIN);
                    hide();
                    break;
                case R.id.share_view_scan:
                    shareBarcode();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The content swap is posted for 200 ms, the length of the slide-down, so it happens once the
     * panel has left the screen.
     */
    private void shareBarcode() {
        ViewPropertyAnimator.animate(this).translationY(height).setDuration(200).setInterpolator(interpolator).start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The panel is removed first because a view that has a parent cannot be added
                // again; the barcode then starts bHeight below its slot and rises to 0.
                animationLayout.removeAllViews();
                animationLayout.addView(shareBarcode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bHeight));
                ViewHelper.setTranslationY(shareBarcode, bHeight);
                ViewPropertyAnimator.animate(shareBarcode).translationY(0).setDuration(200).setInterpolator(interpolator).start();
            }
        }, 200);
    }

    public void show() {
        isShow = true;
        if (animationLayout == null) {
            // context must be an Activity, or this cast fails.
            ViewGroup container = (ViewGroup) ((Activity) context).getWindow().getDecorView();

            animationLayout = new LinearLayout(context);
            animationLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            animationLayout.setBackgroundResource(android.R.color.transparent);
            animationLayout.setGravity(Gravity.BOTTOM);
            animationLayout.setOrientation(LinearLayout.VERTICAL);
            container.addView(animationLayout);

            // Tapping the dimmed overlay dismisses the sheet.
            animationLayout.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    hide();
                }
            });
        }
        // Clearing first drops the barcode or the previous copy of this panel, so every show
        // starts from the plain panel.
        animationLayout.removeAllViews();
        animationLayout.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        animationLayout.setVisibility(View.VISIBLE);

        // ArgbEvaluator blends each colour channel separately; interpolating the packed ints
        // directly would pass through unrelated colours.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animationLayout, "backgroundColor", Color.parseColor("#00000000"), Color.parseColor("#66000000")).setDuration(200);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.start();

        // Starting at translationY equal to height hides the panel just below its slot; with 180
        // dp it moves 180 dp up to 0 in 200 ms.
        ViewHelper.setTranslationY(this, height);
        ViewPropertyAnimator.animate(this).translationY(0).setDuration(200).setInterpolator(interpolator).start();
    }

    public void hide() {
        isShow = false;
        // The 300 ms fade outlasts the 200 ms slide, so content is off screen before the end
        // listener tears down.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animationLayout, "backgroundColor", Color.parseColor("#66000000"), Color.parseColor("#00000000")).setDuration(300);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.start();

        // Child 0 is whichever view is shown, panel or barcode, and it drops by its own measured
        // height.
        View view = animationLayout.getChildAt(0);
        ViewPropertyAnimator.animate(view).translationY(view.getHeight()).setDuration(200).setInterpolator(interpolator).start();

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // show() during the fade sets isShow back to true and adds the panel again, which
                // this check keeps from being cleared.
                if (isShow) return;
                animationLayout.removeAllViews();
                animationLayout.setVisibility(View.GONE);
            }
        });
    }

    public boolean isShow() {
        return isShow;
    }

}
