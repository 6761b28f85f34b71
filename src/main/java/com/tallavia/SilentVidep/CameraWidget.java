/*
 * Home-screen widget whose whole layout launches CameraActivity in a fresh task, tagged with this
 * class's simple name under "from"; onUpdate rebuilds the click binding for every listed widget.
 */
package com.tallavia.SilentVidep;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class CameraWidget extends AppWidgetProvider {
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views=new RemoteViews(context.getPackageName(),R.layout.widget_camera);
		Intent intent=new Intent(context,CameraActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction(CameraActivity.class.getSimpleName());
		intent.putExtra("from",CameraWidget.class.getSimpleName());
		// Using appWidgetId as the request code gives each widget its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.frameLayoutMain, pendingIntent);
		// ウィジットを更新
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}

}
