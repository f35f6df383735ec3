/*
 * Turns JSON carried in the extra field of incoming RongIMClient text messages into app actions: a
 * message is either stored locally and shown in an activity that is already open, or stored and
 * posted as a system notification. A single shared instance holds the Context that the receive
 * listener passes into parseMessage, so init must run before registerReceiveMessageListener hooks
 * the listener into the client. parseMessage records each _Id in DMsgPush first and then
 * dispatches on Cmd; it calls isTopActivy to decide between starting an activity and calling
 * notification. notification also writes a HomeWorkPush row and reads the user's Habit flags to
 * decide whether an alert is shown and how.
 */
package zennelix.app.rongyun;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Random;

import zennelix.app.bill.AppEntity;
import zennelix.app.bill.Helper;
import zennelix.app.datebase.DAdviceBack;
import zennelix.app.datebase.DAskPush;
import zennelix.app.datebase.DHomeWork;
import zennelix.app.datebase.DMsgPush;
import zennelix.app.entity.AdviceBack;
import zennelix.app.entity.AskPush;
import zennelix.app.entity.HomeWorkPush;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.AdviceBackActivity;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.Welcome;
import zennelix.app.ystudy.classes.HomeWorkActivity;
import zennelix.app.ystudy.discuss.DiscussionActivity;
import zennelix.app.ystudy.discuss.DiscussionDetailsActivity;
import zennelix.app.ystudy.discuss.DiscussionReplyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoContext {

    /**
     * Shared instance handed out by getInstance; the Context constructor also overwrites it with
     * the new object.
     */
    private static DemoContext self;
    public String userId;
    public RongIMClient mRongIMClient;
    public Context mContext;
    private SharedPreferences sharedPreferences;
    /**
     * Creates the instance lazily on first call and returns the same object afterwards, until the
     * Context constructor replaces it.
     */
    public static DemoContext getInstance() {
        if (self == null) {
            self = new DemoContext();
        }
        return self;
    }

    public DemoContext() {

    }

    /**
     * Only registers this object as the shared instance; the context argument is ignored, so init
     * still has to be called to set mContext.
     */
    public DemoContext(Context context) {
        self = this;
    }

    /**
     * Must run before any message arrives, because onReceived passes mContext into parseMessage
     * and isTopActivy.
     */
    public void init(Context context) {
        mContext = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    ///设置当前Connect
    public void setRongIMClient(RongIMClient rongIMClient) {
        mRongIMClient = rongIMClient;
    }

    /**
     * Returns true for every message. Only TextMessage content is handled, and its extra string,
     * not its visible text, is parsed as the command JSON.
     */
    RongIMClient.OnReceiveMessageListener onReceiveMessageListener = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            if (message.getContent() instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) message.getContent();
                Log.e("hfz", "TextMessage getContent：" + textMessage.getContent() + " getExtra：" + textMessage.getExtra() + "  left:" + left);
                try {
                    // A malformed extra, or a Homework command without SUB, ends in a
                    // JSONException that is logged here, so one bad message does not stop the
                    // listener.
                    parseMessage(mContext, textMessage.getExtra());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    };
    public void registerReceiveMessageListener() {
        RongIMClient.setOnReceiveMessageListener(onReceiveMessageListener);
    }

    /**
     * Dispatches one command JSON. Missing string keys read as empty strings through optString, so
     * an unknown or absent Cmd matches no branch and the message is only recorded as seen. In
     * every branch the choice is the same: if the matching screen is on top, restart it with the
     * data; otherwise store the item and post a notification.
     */
    @SuppressWarnings("deprecation")
    private void parseMessage(Context context, String msg) throws JSONException {
        Log.i("hfz", "msg:" + msg);
        JSONObject json = new JSONObject(msg);
        String Cmd = json.optString("Cmd", "");
        String Content = json.optString("Content", "");
        String Title = json.optString("Title", "");
        String _Id = json.optString("_Id", "");

        // skip messages that were already handled
        DMsgPush dmp = new DMsgPush(AppEntity.getInstance().User.UserID);
        // A message whose _Id is already stored is dropped, so a repeat delivery never produces a
        // second notification or database row.
        if (dmp.Get(_Id) != null)
            return;
        // The _Id is stored before any handling, so a message that fails later in this method is
        // still treated as handled and will not be processed again.
        dmp.Add(_Id, "");
        if (Cmd.equals("AQAsk")) {
            AskPush entity = new AskPush();
            entity.SenderID = json.optString("SID", "");
            entity.AskID = json.optString("AID", "");
            entity.ReplyID = json.optString("RID", "");
            entity.SenderName = json.optString("SN", "");
            entity.Sex = json.optInt("Sex", 0);
            entity.Content = Content;

            json.optString("Act", "");
            DAskPush dh = new DAskPush(AppEntity.getInstance().User.UserID);
            // Only a non-empty ReplyID of exactly 36 characters selects the reply path. For
            // example, an RID of 10 characters, or none, falls to the AskID path below.
            if (!StringHelper.IsEmpty(entity.ReplyID) && entity.ReplyID.length() == 36) {
                Bundle bundle = new Bundle();
                bundle.putString("fromMsg", "1");
                bundle.putString("reply_id", entity.ReplyID);

                // The reply screen is restarted only when it is on top and its static RID equals
                // this reply. In that case the AskPush is not stored, because the open screen
                // receives the reply directly.
                if (isTopActivy(context, "zennelix.app.ystudy.discuss.DiscussionReplyActivity")
                        && entity.ReplyID.equals(DiscussionReplyActivity.RID)) {
                    Intent replyintent = new Intent(context, DiscussionReplyActivity.class);
                    replyintent.putExtras(bundle);
                    replyintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(replyintent);
                } else if (isTopActivy(context, "zennelix.app.ystudy.discuss.DiscussionActivity")) {
                    Intent listIntent = new Intent(context, DiscussionActivity.class);
                    listIntent.putExtras(bundle);
                    listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(listIntent);
                    dh.Add(entity);
                } else {
                    // Nothing relevant is on screen, so the push is saved and a notification is
                    // posted that routes to the discussion list; go_message is added to the extras
                    // only on this path.
                    dh.Add(entity);
                    bundle.putString("go_message", "go_message");
                    notification(context, Title, Content,
                            "zennelix.app.ystudy.discuss.DiscussionActivity", bundle);
                }
            } else {
                // Question-level path: it keys on ASKID rather than reply_id, and the open details
                // screen is matched against its static AID.
                Bundle bundle = new Bundle();
                bundle.putString("ASKID", entity.AskID);
                if (isTopActivy(context, "zennelix.app.ystudy.discuss.DiscussionDetailsActivity")
                        && entity.AskID.equals(DiscussionDetailsActivity.AID)) {
                    Intent replyintent = new Intent(context,
                            DiscussionDetailsActivity.class);
                    replyintent.putExtras(bundle);
                    replyintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(replyintent);
                } else if (isTopActivy(context, "zennelix.app.ystudy.discuss.DiscussionActivity")) {
                    Intent listIntent = new Intent(context, DiscussionActivity.class);
                    listIntent.putExtras(bundle);
                    listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(listIntent);
                    dh.Add(entity);
                } else {
                    dh.Add(entity);
                    bundle.putString("go_message", "go_message");
                    notification(context, Title, Content,
                            "zennelix.app.ystudy.discuss.DiscussionActivity", bundle);
                }
            }
        } else if (Cmd.equals("Message") || Cmd.equals("Broadcast")
                || Cmd.equals("Feedback")) {
            // bundle stays null except for a Broadcast that has a Url, so most Message and
            // Feedback items carry no extras into the activity or notification.
            Bundle bundle = null;
            if (Cmd.equals("Broadcast")
                    && !StringHelper.IsEmpty(json.optString("Url"))) {
                bundle = new Bundle();
                bundle.putString("message_title", Title);
                // The message text gets an anchor tag built from the Url appended to it, so the
                // receiving screen gets the link inside the content string.
                bundle.putString("message_content", Content + "<a href=\"" + json.optString("Url") + "\" >");
                bundle.putString("message_time", json.optString("DateTime"));
            }

            // Both branches store an AdviceBack with IsAsk set to 1; they differ in how the item
            // is shown.
            if (isTopActivy(context,
                    "zennelix.app.ystudy.AdviceBackActivity")) {
                DAdviceBack db = new DAdviceBack(AppEntity.getInstance().User.UserID);
                AdviceBack ab = new AdviceBack();
                ab.Content = Content;
                ab.IsAsk = 1;
                db.Add(ab);
                Intent adviceintent = new Intent(context,
                        AdviceBackActivity.class);
                if (bundle != null)
                    adviceintent.putExtras(bundle);
                adviceintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(adviceintent);
            } else {
                DAdviceBack db = new DAdviceBack(AppEntity.getInstance().User.UserID);
                AdviceBack ab = new AdviceBack();
                ab.Content = Content;
                ab.IsAsk = 1;
                // Count is set only when the user is not already looking at the advice screen,
                // which marks the stored item as not yet seen.
                ab.Count = 1;
                db.Add(ab);
                notification(context, Title, Content,
                        "zennelix.app.ystudy.AdviceBackActivity", bundle);
            }
        } else if (Cmd.equals("Homework")) {
            // Homework commands store nothing here; the only row written on this path is the
            // HomeWorkPush that notification adds.
            Bundle bundle = new Bundle();
            // Unlike the other fields, SUB is read with getString, so a missing key throws
            // JSONException out of this method and nothing further is done.
            bundle.putString("subject", json.getString("SUB"));
            if (isTopActivy(context, "zennelix.app.ystudy.classes.HomeWorkActivity")) {
                Intent startIntent = new Intent(context, HomeWorkActivity.class);
                if (bundle != null)
                    startIntent.putExtras(bundle);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
            } else {
                notification(context, Title, Content,
                        "zennelix.app.ystudy.classes.HomeWorkActivity", bundle);
            }
        }
    }

    /**
     * Posts a system notification that opens Welcome; when the proxy extra is set, it carries the
     * class name of the real target screen.
     */
    @SuppressWarnings("deprecation")
    private void notification(Context context, String title,
                              String msgcontent, String classname,
                              Bundle bundle) {
        // The counter row is written on every call, whatever the command and even when
        // notifications are switched off in Habit.
        DHomeWork dh = new DHomeWork(AppEntity.getInstance().User.UserID);
        HomeWorkPush entity = new HomeWorkPush();
        entity.Count = 1;
        dh.Add(entity);
        if (AppEntity.getInstance().Habit.Message) {
            NotificationManager notificatioManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            if (bundle == null) {
                bundle = new Bundle();
            }
            Intent pushIntent;
            // When DNLogin is true, the target class name goes into the proxy extra together with
            // the caller's bundle. Otherwise Welcome is opened with no extras at all, so the
            // bundle is dropped.
            if (Helper.DNLogin()) {
                pushIntent = new Intent(Intent.ACTION_MAIN);
                pushIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                pushIntent.setClass(context, Welcome.class);
                bundle.putString("proxy", classname);
                pushIntent.putExtras(bundle);
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                pushIntent = new Intent(context, Welcome.class);
            }

            // A random request code keeps each PendingIntent separate. Otherwise
            // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier notification that has
            // the same intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    new Random().nextInt(Integer.MAX_VALUE), pushIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification;
            // Before API 16 Notification.Builder has no build method, so the older getNotification
            // is used there.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notification = new Notification.Builder(context)
                        .setTicker(msgcontent).setContentTitle(title)
                        .setContentText(msgcontent)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_launcher).getNotification();
            } else {
                notification = new Notification.Builder(context)
                        .setTicker(msgcontent).setContentTitle(title)
                        .setContentText(msgcontent)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_launcher).build();
            }
            // Vibration is assigned and the other two flags are OR-ed on. For example, with
            // vibration off and led and voice on, defaults ends up as DEFAULT_LIGHTS |
            // DEFAULT_SOUND.
            if (AppEntity.getInstance().Habit.vibration) {
                notification.defaults = Notification.DEFAULT_VIBRATE;
            }
            if (AppEntity.getInstance().Habit.led) {
                notification.defaults = notification.defaults
                        | Notification.DEFAULT_LIGHTS;
            }
            if (AppEntity.getInstance().Habit.voice) {
                notification.defaults = notification.defaults
                        | Notification.DEFAULT_SOUND;
            }
            notification.flags = notification.flags
                    | Notification.FLAG_AUTO_CANCEL;
            // A random notification id means each message gets its own entry in the shade instead
            // of replacing the previous one.
            notificatioManager.notify(new Random().nextInt(Integer.MAX_VALUE),
                    notification);
        }
    }

    /**
     * Returns true only when the class name of the top activity in the most recent running task
     * equals cmdName, ignoring case.
     */
    @SuppressWarnings("deprecation")
    public boolean isTopActivy(Context context, String cmdName) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first task is requested, since only its topActivity is compared.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        String cmpNameTemp = null;

        if (null != runningTaskInfos && !runningTaskInfos.isEmpty()) {
            cmpNameTemp = runningTaskInfos.get(0).topActivity.getClassName()
                    .toString();
        }

        // With no task information available the answer is false, which sends callers down the
        // notification path.
        if (null == cmpNameTemp) {
            return false;
        }

        return cmpNameTemp.equalsIgnoreCase(cmdName);
    }

}
