/*
 * On boot, schedules PuffJobService as job 1 to run after at least ten seconds, once any network
 * is available; other broadcast actions are ignored.
 */
package net.velvatec.puff;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PuffReceiver extends BroadcastReceiver {
    private static final String TAG = "PuffReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if( action.equals(Intent.ACTION_BOOT_COMPLETED) ) {
            Log.v(TAG,"Received Boot Completed Message");
            Log.v(TAG,"Start JobScheduler");
            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName componentName = new ComponentName(context.getPackageName(), PuffJobService.class.getName());
            // The id, delay and network requirement must match PuffJobService.refreshScheduler,
            // which reschedules the same job 1 after each run.
            JobInfo.Builder builder = new JobInfo.Builder(1 , componentName);
            builder.setMinimumLatency(10*1000); // at least 10 sec delay
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            jobScheduler.schedule(builder.build());
        }
    }
}
