/*
 * Shows a discussion user's profile. The user id is read from the activity's data and used to load
 * the photo, while a reveal-background animation plays and a background task fetches the user's
 * Q&A statistics. When the reveal reports its finished state, the content is shown and its header
 * slides in. When the request returns, parseResult fills in the name, points, level, and ask and
 * reply counts with their percentages, and addViews draws up to four per-subject bar charts. The
 * loaded DiscussionUser is kept in a field, and the help button opens the user's discussion list
 * only once that field is set.
 */
package zennelix.app.ystudy.discuss;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

import zennelix.app.bill.Helper;
import zennelix.app.bill.LogHelper;
import zennelix.app.entity.DiscussionUser;
import zennelix.app.entity.Subject;
import zennelix.app.entity.SubjectBase;
import zennelix.app.image.cache.ImageLoader;
import zennelix.app.util.DeviceHelper;
import zennelix.app.util.WebClient;
import zennelix.app.widget.RevealBackgroundView;
import zennelix.app.ystudy.ActivityBase;
import zennelix.app.ystudy.R;

import org.json.JSONException;

public class DiscussionUserActivity extends ActivityBase implements RevealBackgroundView.OnStateChangeListener {
    /**
     * Extras key under which the caller passes the user id; onCreate reads it back from pdata.
     */
    public static final String UID = "uid";
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Stays null until parseResult succeeds; the help click handler checks it so that it never
     * acts on a profile that has not loaded.
     */
    private DiscussionUser discussionUser;
    private ImageLoader mImageLoader;
    private String uid;
    private RelativeLayout discussion_user_title_top, discussion_user_name_layout;
    private LinearLayout discussion_user_title, discussion_user_root, discussion_user_title_bottom, discussion_user_help_layout;
    private RevealBackgroundView vRevealBackground;
    private ImageView icon;
    private ImageView back;
    private TextView name, youdian, vip, ask, askPercent, reply, replyPercent, expert, weak;
    private LinearLayout help, friends, histograms, weakHistograms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_user);
        // uid must be read before findViews, which builds the photo request from it, and before
        // the request task starts, which builds its URL from it.
        uid = pdata.getString(UID);
        findViews();
        setupRevealBackground(savedInstanceState);
        // The loading indicator stays up until onPostExecute dismisses it, whether or not the
        // request succeeded.
        Loading("", "正在拼命加载...", true);
        new RequestTask().execute("");
    }

    private void findViews() {
        discussion_user_root = (LinearLayout) findViewById(R.id.discussion_user_root);
        vRevealBackground = (RevealBackgroundView) findViewById(R.id.vRevealBackground);
        discussion_user_title = (LinearLayout) findViewById(R.id.discussion_user_title);
        discussion_user_title_top = (RelativeLayout) findViewById(R.id.discussion_user_title_top);
        discussion_user_name_layout = (RelativeLayout) findViewById(R.id.discussion_user_name_layout);
        discussion_user_title_bottom = (LinearLayout) findViewById(R.id.discussion_user_title_bottom);
        discussion_user_help_layout = (LinearLayout) findViewById(R.id.discussion_user_help_layout);

        back = (ImageView) findViewById(R.id.discussion_user_back);
        icon = (ImageView) findViewById(R.id.discussion_user_icon);
        name = (TextView) findViewById(R.id.discussion_user_name);
        vip = (TextView) findViewById(R.id.discussion_user_vip);
        youdian = (TextView) findViewById(R.id.discussion_user_youdian);
        ask = (TextView) findViewById(R.id.discussion_user_ask);
        askPercent = (TextView) findViewById(R.id.discussion_user_ask_percent);
        reply = (TextView) findViewById(R.id.discussion_user_reply);
        replyPercent = (TextView) findViewById(R.id.discussion_user_reply_percent);

        help = (LinearLayout) findViewById(R.id.discussion_user_help);
        friends = (LinearLayout) findViewById(R.id.discussion_user_friends);
        histograms = (LinearLayout) findViewById(R.id.discussion_user_histograms);
        expert = (TextView) findViewById(R.id.discussion_user_expert);
        weak = (TextView) findViewById(R.id.discussion_user_weak);
        weakHistograms = (LinearLayout) findViewById(R.id.discussion_user_weak_histograms);

        help.setOnClickListener(onClickListener);
        friends.setOnClickListener(onClickListener);
        back.setOnClickListener(onClickListener);

        // The photo is requested by user id as soon as the views are found, separately from the
        // statistics request.
        mImageLoader = new ImageLoader(this);
        mImageLoader.DisplayImage("http://api.example/Profile/Photo/"
                + uid, icon, false);
    }

    private void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setOnStateChangeListener(this);
        // Only a fresh start plays the reveal; after recreation with saved state, the background
        // jumps straight to its finished frame.
        if (savedInstanceState == null) {
            final ViewTreeObserver viewTreeObserver = vRevealBackground.getViewTreeObserver();
            final int[] startingLocation = new int[]{20, 20};
            // Waits for the first pre-draw so the view has been measured. The listener then
            // removes itself so the reveal starts only once, from a fixed point 20 pixels in from
            // the left and top.
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                    vRevealBackground.startFromLocation(startingLocation);
                    return true;
                }
            });
        } else {
            vRevealBackground.setToFinishedFrame();
        }
    }

    @Override
    public void onStateChange(int state) {
        // 2: reveal animation finished
        if (2 == state) {
            discussion_user_root.setVisibility(View.VISIBLE);
            animateUserProfileHeader();
        } else {
            // Any state other than finished hides the content so it does not show beneath the
            // growing background.
            discussion_user_root.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each header view is first moved up by its own height, then animated back to its laid-out
     * position over 300 ms with a decelerating curve. Start delays of 0, 100, 200, 300 and 400 ms
     * make the parts drop in one after another, with the root first and the help row last. The
     * method reads getHeight, so it must run after layout, as it does when called from the reveal
     * callback.
     */
    private void animateUserProfileHeader() {
        ViewHelper.setTranslationY(discussion_user_root, -discussion_user_root.getHeight());
        ViewHelper.setTranslationY(icon, -icon.getHeight());
        ViewHelper.setTranslationY(discussion_user_name_layout, -discussion_user_name_layout.getHeight());
        ViewHelper.setTranslationY(name, -name.getHeight());
        ViewHelper.setTranslationY(icon, -icon.getHeight());
        ViewHelper.setTranslationY(vip, -vip.getHeight());
        ViewHelper.setTranslationY(youdian, -youdian.getHeight());
        ViewHelper.setTranslationY(discussion_user_help_layout, -discussion_user_help_layout.getHeight());

        ViewPropertyAnimator.animate(discussion_user_root).translationY(0).setDuration(300).setInterpolator(INTERPOLATOR);
        ViewPropertyAnimator.animate(icon).translationY(0).setDuration(300).setStartDelay(100).setInterpolator(INTERPOLATOR);
        ViewPropertyAnimator.animate(discussion_user_name_layout).translationY(0).setDuration(300).setStartDelay(200)
                .setInterpolator(INTERPOLATOR);
        ViewPropertyAnimator.animate(name).translationY(0).setDuration(300).setStartDelay(300).setInterpolator(INTERPOLATOR);
        ViewPropertyAnimator.animate(icon).translationY(0).setDuration(300).setStartDelay(300).setInterpolator(INTERPOLATOR);
        ViewPropertyAnimator.animate(vip).translationY(0).setDuration(300).setStartDelay(300).setInterpolator(INTERPOLATOR);
        ViewPropertyAnimator.animate(youdian).translationY(0).setDuration(300).setStartDelay(300).setInterpolator(INTERPOLATOR);
        ViewPropertyAnimator.animate(discussion_user_help_layout).translationY(0).setDuration(300).setStartDelay(400)
                .setInterpolator(INTERPOLATOR);
    }

    /**
     * Fetches the user's Q&A statistics off the main thread and passes the raw response text to
     * parseResult on the main thread.
     */
    class RequestTask extends AsyncTask<String, android.R.integer, String> {
        @Override
        protected String doInBackground(String... uri) {
            String rv = "";
            String url = "http://api.example/QAA/User/" + uid;
            try {
                WebClient wc = new WebClient(url, "get");
                Helper.RequestAuz(wc);
                rv = wc.Download2String();
            } catch (Exception e) {
                LogHelper.Debug("获取问答信息", e, "调用地址=" + url);
            }
            return rv;
        }

        @Override
        protected void onPostExecute(String result) {
            LoadingDismiss();
            // Exceptions from parseResult are caught here and shown as a long toast instead of
            // ending the activity.
            try {
                parseResult(result);
            } catch (Exception e) {
                Toast.makeText(DiscussionUserActivity.this, "获取问答信息失败！", Toast.LENGTH_LONG).show();
                LogHelper.Debug("获取问答信息", e);
            }
        }
    }

    /**
     * Builds the profile from the JSON text and writes it into the views, using HTML font tags for
     * the colored parts. Each percentage is the completed count divided by the total, times 100,
     * truncated to an int: Finish 3 with Ask 8 gives 37.5, which is shown as 37%.
     */
    private void parseResult(String result) throws JSONException {
        discussionUser = DiscussionUser.CreateFromJson(result);

        name.setText(discussionUser.Name);
        youdian.setText(Html.fromHtml("优点：<font color='#FB3703'>" + discussionUser.Points + "</font>"));
        // Any Vip value above zero shows the VIP label; zero or a negative value shows the
        // ordinary-member text.
        if (discussionUser.Vip > 0) {
            vip.setText(Html.fromHtml("等级：<font color='#9727CF'>VIP</font>"));
        } else {
            vip.setText("等级：普通会员");
        }
        ask.setText(Html.fromHtml("<font color='#FF7379'>" + discussionUser.Ask + "</font><br/> <font color='#A2A2A1'>提问</font>"));
        askPercent.setText(Html.fromHtml("<font color='#77B63C'>" + (int) ((discussionUser.Finish * 1.0f) / (discussionUser.Ask) * 100f) + "%</font><br/> <font color='#A2A2A1'>结帖率</font>"));
        reply.setText(Html.fromHtml("<font color='#FF7379'>" + discussionUser.Replay + "</font><br/> <font color='#A2A2A1'>回答</font>"));
        replyPercent.setText(Html.fromHtml("<font color='#77B63C'>" + (int) ((discussionUser.Accept * 1.0f) / (discussionUser.Replay) * 100f) + "%</font><br/> <font color='#A2A2A1'>采纳率</font>"));
        // A list's heading and chart are set only when that list has entries, so an empty list
        // leaves the layout's defaults in place.
        if (discussionUser.replyList.size() > 0) {
            expert.setText("Ta的回答：");
            addViews(discussionUser.replyList, discussionUser.Replay, histograms);
        }
        if (discussionUser.askList.size() > 0) {
            weak.setText("Ta的提问：");
            addViews(discussionUser.askList, discussionUser.Ask, weakHistograms);
        }
    }

    /**
     * Rebuilds the layout as a row of bars, one for each of the first four entries. Each entry is
     * read as {subject id, count, count}, and its bar value is the sum of the last two. The first
     * bar comes out at 75 dp and later bars are scaled to it. First histogramHeight = 75 *
     * allNumber / first total, then each height = total * histogramHeight / allNumber, which
     * reduces to 75 * total / first total.
     */
    private void addViews(ArrayList<int[]> List, int allNumber, LinearLayout layout) {
        LinearLayout.LayoutParams p = null;
        // Clears earlier bars so that a repeated call does not append a second set.
        layout.removeAllViews();
        float histogramHeight = 0;
        for (int i = 0; i < List.size(); i++) {

            // Entries past index 3 are skipped, although the loop still walks the whole list.
            if (i <= 3) {
                int osr[] = List.get(i);

                LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.discussion_histogram, null);

                TextView percent = (TextView) view
                        .findViewById(R.id.discussion_histogram_percent);

                View histogram = view
                        .findViewById(R.id.discussion_histogram_histogram);
                TextView subjectText = (TextView) view.findViewById(R.id.discussion_histogram_subject);
                // A subject id with no known subject falls back to the generic "other" label.
                Subject subject = SubjectBase.GetSubject(osr[0]);
                if (subject != null) {
                    subjectText.setText(subject.CName);
                } else {
                    subjectText.setText("其它");
                }
                int tNumber = osr[1] + osr[2];
                if (i == 0) {
                    // Example: allNumber 50 and a first total of 20 give histogramHeight 187.5. A
                    // second total of 10 then gives 10 * 187.5 / 50 = 37.5 dp, half the height of
                    // the first bar.
                    histogramHeight = 75f * allNumber / tNumber;
                }
                p = new LinearLayout.LayoutParams(DeviceHelper.Dip2Px(this, 30), DeviceHelper.Dip2Px(this, tNumber * histogramHeight / allNumber));
                histogram.setLayoutParams(p);

                // Each of the four positions gets its own fixed bar color.
                if (i == 0) {
                    histogram.setBackgroundColor(0xFFFF5D5F);
                } else if (i == 1) {
                    histogram.setBackgroundColor(0xFFA5D767);
                } else if (i == 2) {
                    histogram.setBackgroundColor(0xFF9ACCE3);
                } else if (i == 3) {
                    histogram.setBackgroundColor(0xFFE6B749);
                }
                // The label on each bar shows the raw total, not a percentage.
                percent.setText("" + tNumber);
                // Each inflated bar gets a 10 dp margin on every side within the row.
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mLayoutParams.leftMargin = DeviceHelper.Dip2Px(this, 10f);
                mLayoutParams.rightMargin = DeviceHelper.Dip2Px(this, 10f);
                mLayoutParams.topMargin = DeviceHelper.Dip2Px(this, 10f);
                mLayoutParams.bottomMargin = DeviceHelper.Dip2Px(this, 10f);
                layout.addView(view, mLayoutParams);
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle;
            Intent intent;
            switch (v.getId()) {
                case R.id.discussion_user_help:
                    // Does nothing until the profile has loaded; after that it opens
                    // DiscussionActivity with the loaded user's id and name.
                    if (null != discussionUser) {
                        bundle = new Bundle();
                        bundle.putString("user_id", discussionUser.UserID);
                        bundle.putString("user_name", discussionUser.Name);
                        intent = new Intent(DiscussionUserActivity.this, DiscussionActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                case R.id.discussion_user_friends:
                    // The friends entry only shows a placeholder toast.
                    ShowToast("此门不通，正在装修...");
                    break;
                case R.id.discussion_user_back:
                    // Back closes this screen and returns to the previous one.
                    finish();
                    break;
            }
        }
    };
}
