/*
 * Handles Firebase data messages by type: program alerts ("pgmNoti") and notices ("allNoti") are
 * shown and recorded only while push is enabled, and any other type is ignored. Each sender checks
 * the app state. In the background it posts a system notification whose tap opens the app or a
 * channel link; in the foreground it opens NotiMessageActivity directly unless kids mode is on.
 * After display, onMessageReceived stores the message through AppModuleInitializer. Every path
 * catches and logs exceptions instead of throwing.
 */
package com.obdafen.android.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obdafen.common.AppConfig;
import com.obdafen.util.Logger;
import com.obdafen.common.preference.AppPreferences;
import com.obdafen.android.EBSApplication;
import com.obdafen.android.R;
import com.obdafen.android.module.AppModuleInitializer;
import com.obdafen.android.components.EBSStarterActivity;
import com.obdafen.android.components.NotiMessageActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class EbsFirebaseMessagingService extends FirebaseMessagingService {
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try {
			Logger.log("EBS_TV", "[Push Service] remoteMessage = "+remoteMessage.getData());
			// Only the data payload is read; a message without msgType, or with an empty or
			// unknown one, ends here with nothing shown or saved.
			String msgType = remoteMessage.getData().get("msgType");
			if (msgType != null && !TextUtils.isEmpty(msgType)) {
                if(msgType.equals("pgmNoti")){
					// 프로그램알림
                    if (AppPreferences.getInstance(getApplicationContext()).isPushEnabled()) {
                        // push가 설정 되어 있을때만
                        String msg = remoteMessage.getData().get("msg");
                        String pgmName = remoteMessage.getData().get("pgmName");
                        String subPgmName = remoteMessage.getData().get("subPgmName");
						String channelId = remoteMessage.getData().get("chnId");
                        sendProgramPushNotification(msgType, msg, pgmName, subPgmName, channelId);

						//PUSH 정보 저장
						String link = null;
						if(channelId != null && !channelId.equals("")){
							link = "ebsplay://onairplay?selectChannel="+channelId;
						}
						// The record is saved even when the sender showed nothing, since the
						// sender swallows its own errors and skips display in kids mode; 0 marks a
						// program alert.
						AppModuleInitializer.getInstance(getApplicationContext()).saveNotification(System.currentTimeMillis(), 0,msg,link);
                    }
                } else if (msgType.equals("allNoti")) {
					// 공지사항
                    if (AppPreferences.getInstance(getApplicationContext()).isPushEnabled()) {
                        // push가 설정 되어 있을때만
                        String title = remoteMessage.getData().get("title");
                        String exp = remoteMessage.getData().get("exp");
						String mngSno = remoteMessage.getData().get("mngSno");
						sendPushNotification(msgType, title, exp, mngSno);

						//PUSH 정보 저장
						AppModuleInitializer.getInstance(getApplicationContext()).saveNotification(System.currentTimeMillis(), 1,exp,mngSno);
                    }
                }

			}
		} catch (Exception e) {
			// A failure while reading the payload or saving the record drops the message after
			// logging.
			Logger.log("EBS_TV", "[Push Service] Exception = "+e.getMessage());
		}
	}


	/**
	 *
	 * push 전송
	 * @param msgType
	 * @param title
	 * @param message
	 */
	private void sendPushNotification(final String msgType, final String title, final String message, final String mngSno) {
		try {
			Logger.log("EBS_TV", "[sendPushNotification] message = "+message);
			// If the application object is not an EBSApplication, nothing is displayed.
			if(getApplication() instanceof EBSApplication) {
				// Background posts a system notification; any other state shows the in-app popup.
				if( ((EBSApplication)getApplication()).getAppState()== EBSApplication.AppState.BACKGROUND) {
					Intent it = new Intent(getApplicationContext(), EBSStarterActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.setAction(Intent.ACTION_VIEW);
					it.putExtra("mngSno", mngSno);
					// Each notice has its own request code, so tapping an older notice delivers its own mngSno.
					int notificationId = NotificationIds.nextId();
					// FLAG_IMMUTABLE stops the extras from being changed by whoever fires the
					// intent.
					PendingIntent pit = PendingIntent.getActivity(this, notificationId, it,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ico_launcher_48);
					NotificationCompat.Builder builder =
							new NotificationCompat.Builder(this, AppConfig.notificationChannelId)
									.setTicker(message)
									.setSmallIcon(R.drawable.noti)
									.setLargeIcon(bm)
									.setContentTitle(title)
									.setContentText(message)
									.setAutoCancel(true)
									.setContentIntent(pit)
									.setDefaults(5);
					NotificationManager notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Reusing the request code as the notification id keeps each notice as its own
					// entry instead of replacing the previous one.
					notiMgr.notify(notificationId, builder.build());
				} else {
					// Kids mode suppresses only the foreground popup; a background notification is
					// posted regardless.
					if(AppPreferences.getInstance().isKidsMode()) {
						Logger.log("EBS_TV", "[Push Service] not support. kidsMode now.");
					}else {
						Logger.log("EBS_TV", "[Push Service] app forground");
						Intent it = new Intent(this, NotiMessageActivity.class);
						it.putExtra("msgType", msgType);
						it.putExtra("pushtitle", title);
						it.putExtra("pushexp", message);
						it.putExtra("mngSno", mngSno);
						// NEW_TASK is needed to start an activity from a service context;
						// SINGLE_TOP reuses a NotiMessageActivity already on top.
						it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
				}
			}
		} catch (Exception e) {
			Logger.log("EBS_TV", "[Push Service] Exception = "+e.getMessage());
		}
	}

	/**
	 * push 전송
	 * @param msgType
	 * @param msg
	 * @param pgmName
	 * @param subPgmName
	 */
	private void sendProgramPushNotification(final String msgType, final String msg , final String pgmName, final String subPgmName, final String channelId) {
		try {
			Logger.log("EBS_TV", "[sendProgramPushNotification] message = "+msg);
			if(getApplication() instanceof EBSApplication) {
				if( ((EBSApplication)getApplication()).getAppState()== EBSApplication.AppState.BACKGROUND) {
					Intent it = null;

					// With a channel id, the tap fires a VIEW intent for the ebsplay link, so the
					// channel opens through whichever activity handles that scheme; otherwise the
					// starter activity launches normally.
					if(channelId != null && !channelId.equals("")){
						String link = "ebsplay://onairplay?selectChannel=" + channelId;
						it = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					}else{
						it = new Intent(getApplicationContext(), EBSStarterActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.setAction(Intent.ACTION_MAIN);
					}

					// A fresh id per alert keeps older alerts' channel links from being
					// overwritten and their notifications from being replaced.
					int notificationId = NotificationIds.nextId();
					PendingIntent pit = PendingIntent.getActivity(this, notificationId, it,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ico_launcher_48);
					// The title is fixed; the program names are passed only to the foreground
					// popup.
					NotificationCompat.Builder builder =
							new NotificationCompat.Builder(this, AppConfig.notificationChannelId)
									.setTicker(msg)
									.setSmallIcon(R.drawable.noti)
									.setLargeIcon(bm)
									.setContentTitle("EBS Play")
									.setContentText(msg)
									.setAutoCancel(true)
									.setContentIntent(pit)
									.setDefaults(5);
					NotificationManager notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notiMgr.notify(notificationId, builder.build());
				} else {
					if(AppPreferences.getInstance().isKidsMode()) {
						Logger.log("EBS_TV", "[Push Service] not support. kidsMode now.");
					}else {
						// The popup receives the program fields under their own keys (msg,
						// pgmName, subPgmName, channelId), unlike the notice path's pushtitle and
						// pushexp.
						Intent it = new Intent(this, NotiMessageActivity.class);
						it.putExtra("msgType", msgType);
						it.putExtra("msg", msg);
						it.putExtra("pgmName", pgmName);
						it.putExtra("subPgmName", subPgmName);
						it.putExtra("channelId", channelId);
						it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
				}
			}
		} catch (Exception e) {
			Logger.log("EBS_TV", "[Push Service] Exception = "+e.getMessage());
		}
	}
}
