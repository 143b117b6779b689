// Stand-in for the beacon library's job helper (obfuscated c_2) (outside code): finishes a job.
package android.support.v4.media;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class c_2 {
    public static void x(JobService job, JobParameters params) {
        job.jobFinished(params, false);
    }
}
