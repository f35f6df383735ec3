/*
 * Handles push SDK callbacks: it logs failed registrations and turns pass-through messages that
 * carry custom JSON into screen refreshes or system notifications. parseMessage reads the Activity
 * field. "AQAsk" messages are replies or questions and are saved through DAskPush unless the
 * matching detail screen is already open; anything else is an announcement shown in UMessage.
 * isTopActivy checks the foreground task's top activity to decide between starting an activity
 * directly and posting a notification. notification routes taps through Welcome and passes along
 * the target class name when Helper.DNLogin returns true.
 */
package zennelix.app.bill;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.List;
import java.util.Random;

import zennelix.app.datebase.DAskPush;
import zennelix.app.entity.AskPush;
import zennelix.app.util.StringHelper;
import zennelix.app.ystudy.R;
import zennelix.app.ystudy.UMessage;
import zennelix.app.ystudy.Welcome;
import zennelix.app.ystudy.discuss.DiscussionActivity;
import zennelix.app.ystudy.discuss.DiscussionDetailsActivity;
import zennelix.app.ystudy.discuss.DiscussionReplyActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push receiver. Registration failures are logged and pass-through messages are parsed; the other
 * callbacks do nothing.
 */
@SuppressWarnings("deprecation")
public class MessageReceiver extends XGPushBaseReceiver {
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {

    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        String text = "";
        // Nothing is logged without a context or a result object; an errorCode of 0 means success
        // and is ignored.
        if (context == null || message == null) {
            return;
        }
        if (errorCode != 0) {
            // 信鸽注册失败
            text = "信鸽注册失败，错误码：" + errorCode;
            // The result object is appended as text so its details travel with the error code.
            LogHelper.Debug(text, message + "");
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Only messages with non-empty custom content are handled, and plain text messages are
        // ignored. JSON errors are logged as debug reports, not rethrown.
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            // 透传消息
            try {
                parseMessage(context, customContent, message.getTitle(), message.getContent());
            } catch (JSONException e) {
                LogHelper.Debug("信鸽透传消息", e);
            }
        }
    }

    private void parseMessage(Context context, String msg, String title, String content) throws JSONException {
        final JSONObject jsonObject = new JSONObject(msg);
        // A missing Activity key yields "", which falls through to the announcement branch.
        final String activity = jsonObject.optString("Activity", "");

        if (activity.equals("AQAsk")) {
            AskPush askPush = new AskPush();
            askPush.SenderID = jsonObject.optString("SID", "");
            askPush.AskID = jsonObject.optString("AID", "");
            askPush.ReplyID = jsonObject.optString("RID", "");
            askPush.SenderName = jsonObject.optString("SN", "");
            askPush.Sex = jsonObject.optInt("Sex", 0);
            askPush.Content = content;
            String Act = jsonObject.optString("Act", "");
            // Saved pushes are stored per current user, so AppEntity must already hold a User.
            DAskPush dAskPush = new DAskPush(AppEntity.getInstance().User.UserID);
            // A reply is recognised only by a ReplyID of exactly 36 characters; an empty ID or any
            // other length is treated as a question.
            if (!StringHelper.IsEmpty(askPush.ReplyID) && askPush.ReplyID.length() == 36) {
                //回复消息
                Bundle bundle = new Bundle();
                bundle.putString("fromMsg", "1");
                bundle.putString("reply_id", askPush.ReplyID);
                // When the user is already viewing this very reply, the activity is restarted with
                // fresh extras and the push is not stored; fromMsg and reply_id tell it what to
                // show.
                if (isTopActivy(context, "zennelix.app.ystudy.discuss.DiscussionReplyActivity")
                        && askPush.ReplyID.equals(DiscussionReplyActivity.RID)) {
                    Intent intent = new Intent(context, DiscussionReplyActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (isTopActivy(context, "zennelix.app.ystudy.discuss.DiscussionActivity")) {
                    Intent intent = new Intent(context, DiscussionActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dAskPush.Add(askPush);
                } else {
                    // Otherwise the push is stored and a notification is posted, with go_message
                    // added to the extras passed on through Welcome.
                    dAskPush.Add(askPush);
                    bundle.putString("go_message", "go_message");
                    notification(context, title, content, "zennelix.app.ystudy.discuss.DiscussionActivity", bundle);
                }
            } else {
                //提问消息
                Bundle bundle = new Bundle();
                bundle.putString("ASKID", askPush.AskID);
                // The same three-way choice as for replies, keyed by AskID: the matching detail
                // screen is open, the list is open, or a notification is posted.
                if (isTopActivy(context, "zennelix.app.ystudy.discuss.DiscussionDetailsActivity")
                        && askPush.AskID.equals(DiscussionDetailsActivity.AID)) {
                    Intent intent = new Intent(context, DiscussionDetailsActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (isTopActivy(context, "zennelix.app.ystudy.discuss.DiscussionActivity")) {
                    Intent intent = new Intent(context, DiscussionActivity.class);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dAskPush.Add(askPush);
                } else {
                    dAskPush.Add(askPush);
                    bundle.putString("go_message", "go_message");
                    notification(context, title, content, "zennelix.app.ystudy.discuss.DiscussionActivity", bundle);
                }
            }
        } else {
            // 公告
            Bundle bundle = null;
            // Only a Broadcast with a non-empty Url gets extras, and its content has an opening
            // anchor tag holding the Url appended. Every other announcement passes a null bundle.
            if (activity.equals("Broadcast")) {
                if (!StringHelper.IsEmpty(jsonObject.optString("Url"))) {
                    bundle = new Bundle();
                    bundle.putString("message_title", title);
                    bundle.putString("message_content", content + "<a href=\"" + jsonObject.optString("Url") + "\" >");
                    bundle.putString("message_time", jsonObject.optString("DateTime"));
                }
            }
            // An open UMessage screen is restarted instead of posting a notification.
            if (isTopActivy(context, "zennelix.app.ystudy.UMessage")) {
                Intent intent = new Intent(context, UMessage.class);
                if (bundle != null)
                    intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                notification(context, title, content, "zennelix.app.ystudy.UMessage", bundle);
            }
        }
    }


    @SuppressWarnings("deprecation")
    private void notification(Context context, String title, String content, String className, Bundle bundle) {
        NotificationManager messageNotificatioManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null bundle is replaced so the login branch can always add extras.
        if (bundle == null) {
            bundle = new Bundle();
        }

        Intent messageIntent = null;
        // When Helper.DNLogin returns true, a tap opens Welcome as a launcher entry, with "proxy"
        // naming the target activity plus the message extras; otherwise Welcome opens with no
        // extras at all.
        if (Helper.DNLogin()) {
            messageIntent = new Intent(Intent.ACTION_MAIN);
            messageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            messageIntent.setClass(context, Welcome.class);
            bundle.putString("proxy", className);
            messageIntent.putExtras(bundle);
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            messageIntent = new Intent(context, Welcome.class);
        }

        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras of an earlier pending notification.
        PendingIntent messagePendingIntent = PendingIntent.getActivity(context, new Random().nextInt(Integer.MAX_VALUE),
                messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder notification = new Notification.Builder(context)
                .setTicker(content)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(messagePendingIntent)
                .setSmallIcon(R.drawable.ic_launcher);
        Notification messageNotification = notification.getNotification();

        // The vibration line assigns defaults while the later lines OR into it, so it must stay
        // first or it would clear the light and sound bits.
        if (AppEntity.getInstance().Habit.vibration)
            messageNotification.defaults = Notification.DEFAULT_VIBRATE;
        if (AppEntity.getInstance().Habit.led)
            messageNotification.defaults |= Notification.DEFAULT_LIGHTS;
        if (AppEntity.getInstance().Habit.voice)
            messageNotification.defaults |= Notification.DEFAULT_SOUND;
        // Auto-cancel removes the notification once it is tapped.
        messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        // A random id keeps a new notification from replacing earlier ones.
        messageNotificatioManager.notify(new Random().nextInt(Integer.MAX_VALUE), messageNotification);
    }


    /**
     * Activity是否处于置顶
     *
     * @param context
     * @param cmdName Activity的名字
     * @return True  Activity处于栈顶
     * false Activity没有处于栈顶
     */
    public boolean isTopActivy(Context context, String cmdName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first running task is read. A null or empty list means false, and names are
        // compared, ignoring case, against fully qualified class names.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        String cmpNameTemp = null;
        if (null != runningTaskInfos && !runningTaskInfos.isEmpty()) {
            cmpNameTemp = (runningTaskInfos.get(0).topActivity).getClassName().toString();
        }
        if (null == cmpNameTemp) {
            return false;
        }
        return cmpNameTemp.equalsIgnoreCase(cmdName);
    }

}
