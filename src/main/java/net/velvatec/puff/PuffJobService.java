/*
 * Starts PuffService in the foreground when the saved settings mark it working and the account
 * passes GlobeFunc.checkPassword, then schedules itself again. Each run reschedules job 1, the
 * same id PuffReceiver schedules at boot. A single chain of runs therefore continues, each at
 * least ten seconds after the last and only when a network is available.
 */
package net.velvatec.puff;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

public class PuffJobService extends JobService {
    private static final String TAG = "PuffJobService";

    public PuffJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.v(TAG,"onStartJob");
        //start puff service
        SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        boolean working = settings.getBoolean("working", false);
        String account = settings.getString("account", "");
        byte[] appkey = GlobeFunc.checkPassword(account);
        if( working && appkey!=null) {
            Intent intent = new Intent(this, PuffService.class);

            intent.putExtra("working", true);

            startForegroundService(intent);
        }

        refreshScheduler();
        // The work is done synchronously, so the job is finished here without a retry even though
        // true is returned.
        jobFinished(jobParameters, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void refreshScheduler()
    {
        JobScheduler jobScheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(getPackageName(), PuffJobService.class.getName());
        // Scheduling under an existing id replaces the pending job rather than adding a second
        // one.
        JobInfo.Builder builder = new JobInfo.Builder(1 , componentName);
        builder.setMinimumLatency(10*1000); // at least 10 sec delay
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobScheduler.schedule(builder.build());
    }
}
