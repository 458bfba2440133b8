/*
 * Checks the boot path. A boot broadcast must leave exactly one pending job, id 1, for
 * PuffJobService. Each run of that job reschedules it, and it starts PuffService with working=true
 * only once the "working" preference is set.
 */
package net.velvatec.puff;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @After
    public void tearDown() throws Exception {
        AppHost.shutdown();
    }

    @Test
    public void bootSchedulesTheJobWhichStartsTheServiceOnlyWhenWorking() {
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        JobScheduler jobs = AppHost.app().getSystemService(JobScheduler.class);
        JobInfo job = jobs.getPendingJob(1);
        assertEquals(PuffJobService.class.getName(), job.getService().getClassName());
        assertEquals(1, jobs.getAllPendingJobs().size());

        // Cancelling first proves that the later pending job 1 comes from onStartJob itself, not
        // from the boot broadcast.
        jobs.cancelAll();
        AppHost.settings().edit().putString("account", AppHost.ACCOUNT).commit();
        // The job runs with null parameters. The account is set but working is not yet, so no
        // service start is expected.
        PuffJobService service = Robolectric.buildService(PuffJobService.class).create().get();
        assertTrue(service.onStartJob(null));
        assertNull(shadowOf(AppHost.app()).getNextStartedService());
        assertNotNull("the job schedules its next run", jobs.getPendingJob(1));

        AppHost.settings().edit().putBoolean("working", true).commit();
        service.onStartJob(null);
        Intent started = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals(PuffService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("working", false));
    }
}
