/*
 * Opens a tapped link inside the app when it points at a question, a report or a discussion
 * thread, and otherwise hands it to any app that can view the URI. The link is tested against
 * three path patterns in turn. The first pattern that matches decides the target screen, and the
 * later patterns are not tried.
 */
package zennelix.app.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.regex.Matcher;

import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.util.Regex;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.QuesShow;
import zennelix.app.ystudy.discuss.DiscussionDetailsActivity;
import zennelix.app.ystudy.reportfilter.ReportShow;

/**
 * a link handling Span
 */
public class MyClickSpan extends ClickableSpan implements View.OnClickListener {
	String link;
	Context context;

	/**
	 * If StringHelper.IsEmpty reports this link as empty, onClick does nothing.
	 */
	public MyClickSpan(String lk) {
		link = lk;
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		if (!StringHelper.IsEmpty(link)) {
			Subject sub;
			context = view.getContext();
			Bundle bd = new Bundle();
			Intent intent = new Intent();
			// find() can match anywhere in the link. Group 1 is the path segment just before the
			// keyword and group 2 is a 36-character id of word characters and hyphens. For a link
			// ending in math/ques/detail/ followed by an id, group 1 is math.
			Matcher match = Regex.Match(link, "([^/]+)/ques/detail/([\\w-]{36})");
			if (match.find()) {
				// 试题
				sub = SubjectBase.GetSubject(match.group(1));
				// An unknown subject drops the click without falling back to an outside viewer;
				// the report branch below does the same.
				if (sub != null) {
					bd.putString("ques_id", match.group(2));
					bd.putString("subject_ename", sub.EName);

					intent.putExtras(bd);
					intent.setClass(context, QuesShow.class);
					context.startActivity(intent);
				}
			} else {
				match = Regex.Match(link, "([^/]+)/report/detail/([\\w-]{36})");
				if (match.find()) {
					// 试卷
					sub = SubjectBase.GetSubject(match.group(1));
					if (sub != null) {
						bd.putInt("sid", sub.Id);
						bd.putString("id", match.group(2));
						intent.putExtras(bd);
						intent.setClass(context, ReportShow.class);
						context.startActivity(intent);
					}
				} else {
					match = Regex.Match(link, "([^/]+)/wenda/askinfo/([\\w-]{36})");
					if (match.find()) {
						// 问答
						bd.putString("ASKID", match.group(2));
						intent.putExtras(bd);
						intent.setClass(context, DiscussionDetailsActivity.class);
						context.startActivity(intent);
					} else {
						Intent viewIntent = new Intent("android.intent.action.VIEW",	Uri.parse(link));
						try {
							context.startActivity(viewIntent);
						} catch (ActivityNotFoundException e) {
							// no app can open this link; the click does nothing
						}
					}
				}
			}
		}
	}
}
