/*
 * Html.fromHtml calls handleTag for each tag it does not know, once on opening and once on
 * closing. This handler records where the text of an hfz tag starts and, when the tag closes,
 * covers that text with a VipClick span that starts PayChooseActivity. The span reacts to taps
 * only when the TextView uses a link movement method.
 */
package zennelix.app.ystudy.user;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import zennelix.app.buy.PayChooseActivity;

import org.xml.sax.XMLReader;

/**
 * For Html.fromHtml on the sign-in screen: the text inside an "hfz" tag (e.g. 我要成为VIP) becomes a
 * link to the recharge screen.
 */
public class UserTagHandler implements Html.TagHandler {
    private Context context;
    /**
     * Output length at the most recent opening hfz tag; nested hfz tags share this field, so an
     * inner opening moves the start used by the outer close.
     */
    private int sIndex;

    public UserTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Every other tag is ignored here and gets no handling at all.
        if (!tag.equalsIgnoreCase("hfz")) {
            return;
        }
        if (opening) {
            sIndex = output.length();
        } else if (output.length() > sIndex) {
            output.setSpan(new VipClick(), sIndex, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class VipClick extends ClickableSpan {
        @Override
        @Instrumented
        public void onClick(View widget) {
            VdsAgent.onClick(this, widget);
            Intent intent = new Intent(context, PayChooseActivity.class);
            if (!(context instanceof android.app.Activity)) {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the colour and underline the surrounding font/u tags already give.
            ds.setUnderlineText(false);
        }
    }
}
