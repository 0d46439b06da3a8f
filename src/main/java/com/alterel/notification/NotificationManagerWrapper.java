/*
 * Builds Android status-bar notifications from a NotificationSetting and a NotificationModel and
 * posts them through the system NotificationManager. Before anything is shown, a separate
 * INotifyManager service obtained from ServiceManager must approve the setting. The same service
 * also receives package filter and foreground updates and cancellations. The two-argument
 * sendNotification picks a style from setting.mUiType. Style 1 is a standard builder notification;
 * the other styles fill a RemoteViews layout and hand it to the three-argument overload. On
 * pre-Lollipop devices, lock-screen and header windows are requested from that service in addition
 * to the system notification.
 */
package com.alterel.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.alterel.boost.R;
import com.alterel.notification.normal.NotificationConstants;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.alterel.synipc.INotifyManager;
import com.alterel.synipc.ServiceManager;
import com.ixvatra.security.MoSecurityApplication;

import java.lang.reflect.Field;

public class NotificationManagerWrapper {
	
	/**
	 * Key of the intent extra that tells the launched component which style produced the click;
	 * the send paths here only ever write NOTIFY_STYLE_STATUS under it.
	 */
	public static final String NOTIFY_STYLE_TYPE = "notify_style_type";
	public static final byte NOTIFY_STYLE_DEFAULT = 0;
	public static final byte NOTIFY_STYLE_STATUS = 1;
	public static final byte NOTIFY_STYLE_LOCKER = 2;
	public static final byte NOTIFY_STYLE_HEADERVIEW = 3;
	
	public static NotificationManagerWrapper getInstance(){
		return instance;
	}
	
	/**
	 * Eagerly created when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static NotificationManagerWrapper instance = new NotificationManagerWrapper();
	
	private SparseArray<Runnable> mRemoveNotifyRunnalbe = new SparseArray<Runnable>();
	
	private NotificationManagerWrapper(){
	}
	
	/**
	 * Forwarded to the INotifyManager service as is; if the service is not registered or the call
	 * throws, the update is silently dropped.
	 */
	public void updateCMPkgFilterList(String pkg, String action){
		try{
			INotifyManager notifyManager = (INotifyManager)ServiceManager.getInstance().getService(ServiceManager.NOTIFICATION_SERVICE);
			if(notifyManager != null){
				notifyManager.updateCMPkgFilterList(pkg, action);
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * Same forwarding pattern as updateCMPkgFilterList: no service or any exception means nothing
	 * happens and the caller gets no signal.
	 */
	public void updateCMPkgForground(String pkg){
		try{
			INotifyManager notifyManager = (INotifyManager)ServiceManager.getInstance().getService(ServiceManager.NOTIFICATION_SERVICE);
			if(notifyManager != null){
				notifyManager.updateForground(pkg);
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * The gate for both send paths: it defaults to false, so a missing service or a failing check
	 * suppresses the notification rather than letting it through.
	 */
	private boolean notifyCanShow(NotificationSetting setting){		
		boolean canShow = false;
		
		try{
			INotifyManager notifyManager = (INotifyManager)ServiceManager.getInstance().getService(ServiceManager.NOTIFICATION_SERVICE);
			if(notifyManager != null){
				canShow = notifyManager.checkNotifyCanShow(setting);
			}
		}catch (Exception e) {
		}
		
		return canShow;
	}
	
	private void ensureShow(NotificationModel model){
	}
	
	/**
	 * Cancels through the INotifyManager service, not through the system NotificationManager that
	 * posted it, so cancellation depends on that service being available.
	 */
	public void cancelNotification(int notifyId){
		try{
			INotifyManager nm = (INotifyManager)ServiceManager.getInstance().getService(ServiceManager.NOTIFICATION_SERVICE);
			if(nm != null){				
				nm.cancelNotification(notifyId);
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * Posts a notification whose body is the given RemoteViews, which may be null when the caller
	 * could not build one. It returns true once notifyNotification has been called. Because that
	 * helper swallows errors, true means the post was attempted, not that the system accepted it.
	 * Any exception before that point leaves the result false.
	 */
	public boolean sendNotification(final NotificationSetting setting, final NotificationModel model,final RemoteViews remoteView){
		boolean succ = false;
		try {
			// A model needs either a raw Intent or a ready PendingIntent, because getPendingIntent
			// derives the click action from one of them.
			if(setting != null && model != null && (model.mIntent != null || model.mPendingIntent != null)){
				
				boolean canShow = notifyCanShow(setting);
				if(!canShow){
					return false;
				}
				
				// Tags the raw Intent before getPendingIntent wraps it, so the extra travels with
				// the click.
				if(model.mIntent != null){
					model.mIntent.putExtra(NOTIFY_STYLE_TYPE, NOTIFY_STYLE_STATUS);
				}
				
				final Context context = MoSecurityApplication.getInstance();
				
				/* 得到系统Notification服务的实例 */
				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
				
					// Auto-cancel removes the notification when it is tapped; defaults of 0 below
					// turn off the default sound, vibration and lights.
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationConstants.CHANNEL_ID).setAutoCancel(true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						builder.setVisibility(Notification.VISIBILITY_PUBLIC);
					}						
					builder.setDefaults( 0 );

					if (model.mDeletetPendingIntent != null) {
						builder.setDeleteIntent(model.mDeletetPendingIntent);
					} else if (model.mDeleteIntent != null) {
						// Request code 2 with FLAG_CANCEL_CURRENT means a new delete PendingIntent
						// replaces any earlier one created here with the same code and matching
						// intent.
						builder.setDeleteIntent(PendingIntent.getActivity(context, 2,
                                model.mDeleteIntent, PendingIntent.FLAG_CANCEL_CURRENT));
					}
					// 设置状态栏图标
					int iconRes = getLeftIconRes(model.mLeftIconType, false, true);
					// The icon comes from getLeftIconRes with smallIcon true, so types 1 and 2
					// both give main_icon_48_danger, and any other type gives 0.
					builder.setSmallIcon(iconRes);
					// Uses model.mPendingIntent when present; otherwise setting.mIntentType
					// decides between an activity and a service PendingIntent.
					PendingIntent contentIntent = getPendingIntent(context, setting.mIntentType, model);
					builder.setContentIntent(contentIntent);
					
					builder.setTicker(model.mTickerTitle);
					
					/*
					 * 设置View
					 */
					builder.setCustomContentView(remoteView);
					// The same RemoteViews instance serves as both the collapsed view and the
					// heads-up view.
					if (setting.mShowHeaderView){
						builder.setCustomHeadsUpContentView(remoteView);
					}
					
					// 执行Build
					Notification notification = builder.build();

					// Before Lollipop the extra lock-screen and header windows are shown by the
					// INotifyManager service. From Lollipop on, only the public visibility set
					// above and the heads-up view apply.
					if((setting.mShowWhenLocked || setting.mShowHeaderView) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
						try{
							INotifyManager notifyManager = (INotifyManager)ServiceManager.getInstance().getService(ServiceManager.NOTIFICATION_SERVICE);
							if(notifyManager != null){
								if(setting.mShowWhenLocked){
									notifyManager.showLockerWindow(setting.mNotifyId, model.mLockerContent,
											model.mLockerLeftBmpRes, model.mLockerLeftBmpPkgName, model.mIntent);
								}
								
								if(setting.mShowHeaderView){
									// The duration is set before the show call because
									// showHeaderViewWindow takes no duration argument.
									notifyManager.setHeaderViewDuration(setting.mHeaderShowDuration);
									notifyManager.showHeaderViewWindow(setting.mNotifyId, model.mTitle, model.mContent, model.mIntent);
								}
							}
						}catch (Exception e) {}
					}
					
					notifyNotification(nm, setting.mNotifyId, notification);				
				succ = true;
				
				ensureShow(model);
			}
		}catch (Exception e) {
		}
		return succ;
	}
	
	
	/**
	 * Chooses the presentation from setting.mUiType. For example, mUiType 1 returns true right
	 * after sendDefaultNotification, and mUiType 4 builds the white layout and falls through to
	 * the three-argument overload. An mUiType outside 1 to 6 leaves remoteView null, so the
	 * notification is still sent but without a custom view. Only missing arguments or a failed
	 * permission check return false directly.
	 */
	public boolean sendNotification(final NotificationSetting setting, final NotificationModel model){
		RemoteViews remoteView = null;
		try {
			if(setting != null && model != null && (model.mIntent != null || model.mPendingIntent != null)){
				
				boolean canShow = notifyCanShow(setting);
				if(!canShow){
					return false;
				}

				// Style 1 never reaches the RemoteViews path; its true result does not reflect
				// whether sendDefaultNotification managed to post, since that method swallows its
				// own errors.
				if(setting.mUiType == 1){
					canShow = notifyCanShow(setting);
					if(!canShow){
						return false;
					}
					
					if(model.mIntent != null){
						model.mIntent.putExtra(NOTIFY_STYLE_TYPE, NOTIFY_STYLE_STATUS);
					}

					sendDefaultNotification(setting.mNotifyId, setting.mIntentType, model,
							setting.mIsForceTop, setting.mShowWhenLocked, setting.mShowHeaderView, setting.mHeaderShowDuration);
					
					ensureShow(model);
					
					return true;
				}else if(setting.mUiType == 2){
					remoteView = getNormalView(model);
				}else if (setting.mUiType == 3) {
					remoteView = getRightIconNormalView(model);
				}else if (setting.mUiType == 4) {
					remoteView = getWhiteBgView(model);
				}else if (setting.mUiType == 5) {
					remoteView = getRightIconContentBmpView(model);
				}else if (setting.mUiType == 6) {
					remoteView = getDefinedWhiteBgView(model);
				}
			}else{
				// Returns before the fallback send below, which would have rejected the same
				// missing arguments anyway.
				return false;
			}
		}catch (Exception e) {
		}
		
		// 构建View出错时仍尝试发送
		boolean succ = false;
		try {
			succ = sendNotification(setting, model, remoteView);
		}catch (Exception e) {
		}
		return succ;
	}
	
	/**
	 * Dark layout with a title, content text, an optional small bitmap beside the content, a left
	 * logo and a right button made of text and an icon. Each optional part is hidden with GONE
	 * when its data is empty, so the layout collapses instead of showing blanks.
	 */
	private RemoteViews getRightIconContentBmpView(NotificationModel model)
	{
		int  layoutId = R.layout.notification_layout_04_black;
		final Context context = MoSecurityApplication.getInstance();
		RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);

		//标题
		if ( !TextUtils.isEmpty( model.mTitle ) ) {
			contentView.setTextViewText(R.id.content_title, model.mTitle);
		} else {
			contentView.setViewVisibility(R.id.content_title, View.GONE);
		}
		//内容
		if ( !TextUtils.isEmpty( model.mContent ) ) {
			contentView.setTextViewText(R.id.content_text, model.mContent);
			//ICON 
			if (model.mSmallContentBmp == null){
				contentView.setViewVisibility(R.id.game_icon, View.GONE);
			} else {
				contentView.setImageViewBitmap(R.id.game_icon, model.mSmallContentBmp);
			}
		} else {
			contentView.setViewVisibility(R.id.game_icon, View.GONE);
			contentView.setViewVisibility(R.id.content_text, View.GONE);
		}
		//左ICON
		if(model.mLeftIconUri != null) {
			contentView.setImageViewUri(R.id.notif_logo_iv, model.mLeftIconUri);
		} else if(model.mLeftIconBmp != null) {
			contentView.setImageViewBitmap(R.id.notif_logo_iv, model.mLeftIconBmp);
		} else {
			contentView.setImageViewResource(R.id.notif_logo_iv, getLeftIconRes(model.mLeftIconType, false, false));
		}
		//按钮文字
		if(!TextUtils.isEmpty(model.mRightText)) {
			contentView.setTextViewText(R.id.boost_btn_text, model.mRightText);
		}else {
			contentView.setViewVisibility(R.id.boost_btn_text, View.GONE);
		}
		//按钮ICON
		if(model.mRightIconRes > 0) {
			contentView.setImageViewResource(R.id.boost_btn_drawable,model.mRightIconRes);
		}else {
			contentView.setViewVisibility(R.id.boost_btn_drawable, View.GONE);
		}
		
		return contentView;
		
	}
	
	/**
	 * White layout with the same title, content and small-bitmap rules as the dark one, but with
	 * no right button.
	 */
	private RemoteViews getWhiteBgView(NotificationModel model)
	{
		final int  layoutId = R.layout.notification_layout_03_white;
		final Context context = MoSecurityApplication.getInstance();
		RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);

		if ( !TextUtils.isEmpty( model.mTitle ) ) {
			contentView.setTextViewText(R.id.notify_content_title, model.mTitle);
		} else {
			contentView.setViewVisibility(R.id.notify_content_title, View.GONE);
		}

		if ( !TextUtils.isEmpty( model.mContent ) ) {
			contentView.setTextViewText(R.id.notify_content_text, model.mContent);
			//ICON 
			if (model.mSmallContentBmp == null){
				contentView.setViewVisibility(R.id.abnormal_app_icon, View.GONE);
			} else {
				contentView.setImageViewBitmap(R.id.abnormal_app_icon, model.mSmallContentBmp);
			}
		} else {
			contentView.setViewVisibility(R.id.notify_content_text, View.GONE);
			contentView.setViewVisibility(R.id.abnormal_app_icon, View.GONE);
		}
		
		if(model.mLeftIconUri != null) {
			contentView.setImageViewUri(R.id.notify_icon, model.mLeftIconUri);
		}else if(model.mLeftIconBmp != null) {
			contentView.setImageViewBitmap(R.id.notify_icon, model.mLeftIconBmp);
		}else{
			contentView.setImageViewResource(R.id.notify_icon, getLeftIconRes(model.mLeftIconType, false, false));
		}
		
		return contentView;
	}
	
	/**
	 * Like getWhiteBgView but with no small content bitmap. It also only uses the Uri when its
	 * path is non-empty, so a Uri with an empty path falls back to the Bitmap or the type
	 * resource.
	 */
	private RemoteViews getDefinedWhiteBgView(NotificationModel model)
	{
		final int  layoutId = R.layout.notification_layout_05_white;
		final Context context = MoSecurityApplication.getInstance();
		RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);

		if ( !TextUtils.isEmpty( model.mTitle ) ) {
			contentView.setTextViewText(R.id.notify_content_title, model.mTitle);
		} else {
			contentView.setViewVisibility(R.id.notify_content_title, View.GONE);
		}

		if ( !TextUtils.isEmpty( model.mContent ) ) {
			contentView.setTextViewText(R.id.notify_content_text, model.mContent);
		} else {
			contentView.setViewVisibility(R.id.notify_content_text, View.GONE);
		}
		
		if(model.mLeftIconUri != null && !TextUtils.isEmpty(model.mLeftIconUri.getPath())) {
			contentView.setImageViewUri(R.id.notify_icon, model.mLeftIconUri);
		}else if(model.mLeftIconBmp != null) {
			contentView.setImageViewBitmap(R.id.notify_icon, model.mLeftIconBmp);
		}else{
			contentView.setImageViewResource(R.id.notify_icon, getLeftIconRes(model.mLeftIconType, false, false));
		}
		
		return contentView;
	}
	
	/**
	 * 获取右侧带按钮的普通样式View
	 * 
	 * @param model
	 * @return
	 */
	private RemoteViews getRightIconNormalView(NotificationModel model) {
		// Title, content and left logo follow the same hide-if-empty and
		// Uri-then-Bitmap-then-resource rules as the other builders. The right side shows
		// mRightText and mRightIconRes independently, so either may appear alone.
		final int  layoutId = R.layout.notification_layout_02;
		final Context context = MoSecurityApplication.getInstance();
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				layoutId);

		if ( !TextUtils.isEmpty( model.mTitle ) ) {
			contentView.setTextViewText(R.id.content_title, model.mTitle);
		} else {
			contentView.setViewVisibility(R.id.content_title, View.GONE);
		}

		if ( !TextUtils.isEmpty( model.mContent ) ) {
			contentView.setTextViewText(R.id.content_text, model.mContent);
		} else {
			contentView.setViewVisibility(R.id.content_text, View.GONE);
		}
		
		if(model.mLeftIconUri != null) {
			contentView.setImageViewUri(R.id.notif_logo_iv, model.mLeftIconUri);
		}else if(model.mLeftIconBmp != null) {
			contentView.setImageViewBitmap(R.id.notif_logo_iv, model.mLeftIconBmp);
		}else{
			contentView.setImageViewResource(R.id.notif_logo_iv, getLeftIconRes(model.mLeftIconType, false, false));
		}
		
		if(!TextUtils.isEmpty(model.mRightText)) {
			contentView.setTextViewText(R.id.clean_text, model.mRightText);
		}else{
			contentView.setViewVisibility(R.id.clean_text, View.GONE);
		}
		
		if(model.mRightIconRes > 0) {
			contentView.setImageViewResource(R.id.clean_btn,model.mRightIconRes);
		}else{
			contentView.setViewVisibility(R.id.clean_btn, View.GONE);
		}
		
		return contentView;
	}

	/**
	 * 获取普通样式View
	 * 
	 * @param model
	 * @return
	 */
	private RemoteViews getNormalView(NotificationModel model) {
		// Simplest layout: only title, content and the left logo, each following the shared
		// hide-if-empty and icon-priority rules.
		final int  layoutId = R.layout.notification_layout_01;
		final Context context = MoSecurityApplication.getInstance();
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				layoutId);

		if ( !TextUtils.isEmpty( model.mTitle ) ) {
			contentView.setTextViewText(R.id.push_notify_content_title, model.mTitle);
		} else {
			contentView.setViewVisibility(R.id.push_notify_content_title, View.GONE);
		}

		if ( !TextUtils.isEmpty( model.mContent ) ) {
			contentView.setTextViewText(R.id.push_notify_content_text, model.mContent);
		} else {
			contentView.setViewVisibility(R.id.push_notify_content_text, View.GONE);
		}
		
		if(model.mLeftIconUri != null) {
			contentView.setImageViewUri(R.id.push_notif_logo_iv, model.mLeftIconUri);
		}else if(model.mLeftIconBmp != null) {
			contentView.setImageViewBitmap(R.id.push_notif_logo_iv, model.mLeftIconBmp);
		}else{
			contentView.setImageViewResource(R.id.push_notif_logo_iv, getLeftIconRes(model.mLeftIconType, false, false));
		}
		
		return contentView;
	}

	/**
	 * 发送默认样式的状态栏通知
	 * 
	 * @param id
	 * @param intentType
	 * @param model
	 * @param isTop
	 * @param showWhenLocked
	 * @param showHeaderView
	 * @param headerShowDuration
	 */
	private void sendDefaultNotification(int id, int intentType,
			NotificationModel model, boolean isTop, boolean showWhenLocked, boolean showHeaderView, long headerShowDuration) {		
		// Building and posting are in one try block. A failure there, for example a null click
		// PendingIntent, stops the post, but the lock-screen and header windows after the block
		// are still requested.
		try {
			final Context context = MoSecurityApplication.getInstance();
			final PendingIntent contentIntent = getPendingIntent(MoSecurityApplication.getInstance().getApplicationContext(), 
					intentType, model);
			
			// 得到系统Notification服务的实例
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationConstants.CHANNEL_ID).setAutoCancel(true);
				
			builder.setDefaults(0);
			if (model.mDeletetPendingIntent != null) {
				builder.setDeleteIntent(model.mDeletetPendingIntent);
			} else if (model.mDeleteIntent != null) {
				builder.setDeleteIntent(PendingIntent.getActivity(context, 2,
						model.mDeleteIntent, PendingIntent.FLAG_CANCEL_CURRENT));
			}
			// 设置锁屏可见性
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {		
				builder.setVisibility(Notification.VISIBILITY_PUBLIC);
			}
			builder.setTicker(model.mTickerTitle);

			// 设置状态栏图标
			int iconRes = getLeftIconRes(model.mLeftIconType, false, false);
			builder.setSmallIcon(iconRes);
			builder.setLargeIcon(
					BitmapFactory.decodeResource(MoSecurityApplication.getInstance().getResources(),
							getLeftIconRes(model.mLeftIconType, false, false)));
			// 设置标题
			builder.setContentTitle(model.mTitle);
			// 设置状态栏内容
			builder.setContentText(model.mContent);

			// 设置Notification的意图
			builder.setContentIntent(contentIntent);

			// 执行Build
			Notification notification = builder.build();
			
			// Raising priority goes through reflection. On API 16 and later it writes PRIORITY_MAX
			// into the public priority field. Below that it reads the static FLAG_HIGH_PRIORITY
			// value and ORs it into flags. Any reflection failure leaves the normal priority.
			if (isTop) {
				if (Build.VERSION.SDK_INT >= 16) {
					try {
						Field field = Notification.class.getField("priority");
						field.setInt(notification, Notification.PRIORITY_MAX);
					} catch (Exception e) {
					}
				} else {
					try {
						Field field = Notification.class
								.getDeclaredField("FLAG_HIGH_PRIORITY");
						int value = Integer.valueOf(field.getInt(null));
						notification.flags |= value;
					} catch (Exception e) {
					}
				}
			}
			
			notifyNotification(nm, id, notification);
		} catch (Exception e) {
		}
		
		// Runs outside the main try block, so these service windows can appear even when the
		// system notification failed to build.
		if((showWhenLocked || showHeaderView) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			try{
				INotifyManager notifyManager = (INotifyManager)ServiceManager.getInstance().getService(ServiceManager.NOTIFICATION_SERVICE);
				if(notifyManager != null){
					if(showWhenLocked){
						notifyManager.showLockerWindow(id, model.mLockerContent, 
								model.mLockerLeftBmpRes, model.mLockerLeftBmpPkgName, model.mIntent);
					}
					
					if(showHeaderView){						
						// Set first, because the show call takes no duration.
						notifyManager.setHeaderViewDuration(headerShowDuration);
						notifyManager.showHeaderViewWindow(id, model.mTitle, model.mContent, model.mIntent);
					}
				}
			}catch (Exception e) {}
		}
	}
	
	/**
	 * Funnels every post through one place and hides exceptions from nm.notify, so neither send
	 * path can tell whether the system accepted the notification.
	 */
	private void notifyNotification(NotificationManager nm, int id, Notification notify){
		try{			
			nm.notify(id, notify);
		}catch (Exception e) {}
	}

	/**
	 * A supplied mPendingIntent always wins. Otherwise intentType 1 wraps mIntent as an activity,
	 * 2 wraps it as a service, and any other value returns null. FLAG_UPDATE_CURRENT keeps one
	 * PendingIntent per request code and updates its extras.
	 */
	private PendingIntent getPendingIntent(Context context, int intentType,
			NotificationModel model) {
		PendingIntent contentIntent = null;
		if (model.mPendingIntent != null) {
			contentIntent = model.mPendingIntent;
		} else {
			switch (intentType) {
				case 1:
					// 设置Notification的意图
					contentIntent = PendingIntent.getActivity(context,
							model.mPendingIntentRequestCode, model.mIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
						// On API 17 and later the PendingIntent just obtained is cancelled and
						// then requested again. Because a cancelled PendingIntent is not reused,
						// the second call yields a newly created one for the same request code and
						// intent.
						contentIntent.cancel();
						contentIntent = PendingIntent.getActivity(context,
								model.mPendingIntentRequestCode, model.mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
					}
					break;
				case 2:
					contentIntent = PendingIntent.getService(context,
							model.mPendingIntentRequestCode, model.mIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
						contentIntent.cancel();
						contentIntent = PendingIntent.getService(context,
								model.mPendingIntentRequestCode, model.mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
					}
					break;
			}

		}
		
		return contentIntent;
	}
	
	/**
	 * Maps a model icon type to a drawable. When oldIcon or smallIcon is set, both known types
	 * give the 48 danger icon. Otherwise type 1 gives main_icon and type 2 the warning logo. Any
	 * other type returns 0.
	 */
	private int getLeftIconRes(int type, boolean oldIcon, boolean smallIcon){
		int largeIconRes = 0;
		switch (type) {
			case 1:
				if(oldIcon || smallIcon){
					largeIconRes = R.drawable.main_icon_48_danger;
				}else{
					largeIconRes = R.drawable.main_icon;
				}
			break;
			case 2:
				if(oldIcon || smallIcon){
					largeIconRes = R.drawable.main_icon_48_danger;
				}else{
					largeIconRes = R.drawable.cm_logo_notification_warn;
				}
			break;
		}
		return largeIconRes;
	}
	
}
