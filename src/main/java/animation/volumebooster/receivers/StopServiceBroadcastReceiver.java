/*
 * Handles the stop broadcast by cancelling the notification whose id is in the "notificationId"
 * extra, or 1112 if none is given, then calling CommonClass.stopService.
 */
package animation.volumebooster.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import animation.volumebooster.globalclass.CommonClass;

public class StopServiceBroadcastReceiver extends BroadcastReceiver {

    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int notifyId = intent.getIntExtra("notificationId", 1112);
        notificationManager.cancel(notifyId);

        // The notification is cancelled first because this call can end the process.
        CommonClass.stopService(mContext);
    }
}
