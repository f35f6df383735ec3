/*
 * A full-screen overlay with one message text that is attached directly to the hosting activity's
 * window decor view, on top of its content. Tapping the text calls doNetworkFailedClick on the
 * context, but only when that context implements NetworkFailedInterface. show and hide add and
 * remove the overlay. Both check the isShow flag, so repeated calls neither add the view twice nor
 * remove it when absent.
 */
package zennelix.app.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.ystudy.R;

public class NetworkFailedView extends LinearLayout {
    private TextView networkFailedText;
    private ViewGroup decorView;
    private boolean isShow;
    private Context mContext;

    public NetworkFailedView(Context context) {
        super(context);
        init(context);
    }

    public NetworkFailedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);
        this.setBackgroundResource(android.R.color.transparent);
        LayoutInflater.from(context).inflate(R.layout.network_failed_view, this);
        networkFailedText = (TextView) findViewById(R.id.network_failed_text);
        networkFailedText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // If the context does not implement the interface, a tap on the text does nothing.
                if (mContext instanceof NetworkFailedInterface) {
                    ((NetworkFailedInterface) mContext).doNetworkFailedClick();
                }
            }
        });
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        // The context must be an Activity; any other context makes construction fail at this cast.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
    }

    public void setText(String text) {
        networkFailedText.setText(text);
    }

    public void show() {
        if (!isShow) {
            isShow = true;
            decorView.addView(this);
        }
    }

    public void hide() {
        if (isShow) {
            isShow = false;
            decorView.removeView(this);
        }
    }

    /**
     * Implemented by the context that creates the view to receive taps on the message text.
     */
    public interface NetworkFailedInterface {

        public void doNetworkFailedClick();
    }

}
