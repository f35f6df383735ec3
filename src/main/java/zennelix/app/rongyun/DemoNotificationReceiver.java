/*
 * Receives RongIMClient push notifications and handles them with the same command logic that
 * DemoContext applies to live messages. onNotificationMessageArrived passes the push content
 * string to parseMessage. That method marks the _Id as seen in DMsgPush and then, depending on Cmd
 * and on the screen found on top by isTopActivy, restarts an activity or stores the item and calls
 * notification. notification writes a HomeWorkPush row and, if the user's Habit allows, posts its
 * own notification that opens Welcome.
 */
package zennelix.app.rongyun;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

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

/**
 * Handles each push itself instead of leaving it to the SDK; the parsing, storage and notification
 * steps repeat those in DemoContext.
 */
public class DemoNotificationReceiver extends PushMessageReceiver {

	/**
	 * 推送通知被接收时，触发回调。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            收到的推送消息
	 * @return 返回 true 表示您已经处理了该通知，融云SDK不再做任何处理；返回 false
	 *         表示您未处理该通知，融云SDK会弹出默认通知。
	 */
	@Override
	public boolean onNotificationMessageArrived(Context context,
			PushNotificationMessage message) {
		try {
			Log.e("hfz", "onReceivePushMessageListener:"
					+ message.getPushContent());
			// The push content itself is parsed as the command JSON; a parse failure, or a
			// Homework push missing SUB, is only logged.
			parseMessage(context, message.getPushContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The result is true even when parsing failed, so a malformed push shows no notification
		// at all.
		return true;
	}

	/**
	 * 当通知被点击时，触发回调。
	 * 
	 * @param context
	 *            上下文。
	 * @param message
	 *            被点击的推送消息。
	 * @return 返回 true 表示您已经处理了该事件，融云SDK不再做任何处理；返回 false
	 *         表示您未处理该事件，融云SDK会根据 AndroidManifest.xml 中的设置做相应的响应。
	 */
	@Override
	public boolean onNotificationMessageClicked(Context context,
			PushNotificationMessage message) {

		// Clicks are claimed but ignored; the notifications this class posts open Welcome through
		// their own PendingIntent.
		return true;
	}

	/**
	 * Reads Cmd, Content, Title and _Id with empty-string defaults and dispatches on Cmd; an
	 * unrecognised Cmd only records the _Id.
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
		// A repeated _Id stops processing here, so a push that was already handled produces no new
		// rows or alerts.
		if (dmp.Get(_Id) != null)
			return;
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
			// A non-empty 36-character RID routes by reply; any other RID falls back to routing by
			// the question's AID.
			if (!StringHelper.IsEmpty(entity.ReplyID) && entity.ReplyID.length() == 36) {
				Bundle bundle = new Bundle();
				bundle.putString("fromMsg", "1");
				bundle.putString("reply_id", entity.ReplyID);

				// When the matching reply screen is already open, it is restarted with the reply
				// id and the push is not stored.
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
					// Store first, then alert; go_message is added only when a notification is
					// posted.
					dh.Add(entity);
					bundle.putString("go_message", "go_message");
					notification(context, Title, Content,
							"zennelix.app.ystudy.discuss.DiscussionActivity", bundle);
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("ASKID", entity.AskID);
				// The details screen counts as a match only when it is on top and its static AID
				// equals the pushed AskID.
				if (isTopActivy(context, "zennelix.app.ystudy.discuss.DiscussionDetailsActivity")
						&& entity.AskID.equals(DiscussionDetailsActivity.AID)) {
					Intent replyintent = new Intent(context, DiscussionDetailsActivity.class);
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
			Bundle bundle = null;
			// Extras are built only for a Broadcast with a Url; the other commands pass a null
			// bundle, which notification replaces with an empty one.
			if (Cmd.equals("Broadcast")
					&& !StringHelper.IsEmpty(json.optString("Url"))) {
				bundle = new Bundle();
				bundle.putString("message_title", Title);
				// The Url is appended to the content as an anchor tag rather than stored in a key
				// of its own.
				bundle.putString("message_content", Content + "<a href=\"" + json.optString("Url") + "\" >");
				bundle.putString("message_time", json.optString("DateTime"));
			}

			if (isTopActivy(context, "zennelix.app.ystudy.AdviceBackActivity")) {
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
				// Count is 1 only when the item goes to a notification, not when the advice screen
				// is already showing.
				ab.Count = 1;
				db.Add(ab);
				notification(context, Title, Content,
						"zennelix.app.ystudy.AdviceBackActivity", bundle);
			}
		} else if (Cmd.equals("Homework")) {
			Bundle bundle = new Bundle();
			// getString throws when SUB is absent, which ends this push after its _Id has already
			// been recorded.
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
	 * Records a HomeWorkPush, then, if Habit.Message is on, posts an auto-cancelling notification
	 * that leads to Welcome.
	 */
	@SuppressWarnings("deprecation")
	private void notification(Context context, String title,
			String msgcontent, String classname,
			Bundle bundle) {
		DHomeWork dh = new DHomeWork(AppEntity.getInstance().User.UserID);
		HomeWorkPush entity = new HomeWorkPush();
		entity.Count = 1;
		dh.Add(entity);
		// With Habit.Message off nothing is shown, but the counter row above has still been
		// written.
		if (AppEntity.getInstance().Habit.Message) {
			NotificationManager notificatioManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			if (bundle == null) {
				bundle = new Bundle();
			}
			Intent pushIntent;
			// When DNLogin is true, Welcome gets the extras plus proxy naming the screen to open;
			// otherwise a bare Welcome intent is used.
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

			// Random request codes stop FLAG_UPDATE_CURRENT from rewriting the extras of an
			// earlier pending notification.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					new Random().nextInt(Integer.MAX_VALUE), pushIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification;
			// getNotification is used below API 16, where build is unavailable.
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
			// Vibration is assigned, then lights and sound are OR-ed onto defaults, so any
			// combination of the three Habit flags is possible.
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
			// Random ids keep each push as its own notification instead of replacing the last one.
			notificatioManager.notify(new Random().nextInt(Integer.MAX_VALUE),
					notification);
		}
	}

	/**
	 * Compares the top activity of the first running task with cmdName, ignoring case, and returns
	 * false when no task is reported.
	 */
	@SuppressWarnings("deprecation")
	public boolean isTopActivy(Context context, String cmdName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// A single task is enough, because only its top activity is compared.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		String cmpNameTemp = null;

		if (null != runningTaskInfos && !runningTaskInfos.isEmpty()) {
			cmpNameTemp = runningTaskInfos.get(0).topActivity.getClassName()
					.toString();
		}

		if (null == cmpNameTemp) {
			return false;
		}

		return cmpNameTemp.equalsIgnoreCase(cmdName);
	}

}
