// Stand-in for obfuscated library helpers (p_2) (outside code): string capacity and the scan job's context and cycle end.
package androidx.lifecycle;

import android.content.Context;

import com.pci.beacon.service.ScanJob;

public final class p_2 {
    /** Length of s plus extra, the capacity a builder needs. */
    public static int e(String s, int extra) {
        return String.valueOf(s).length() + extra;
    }

    public static Context f(ScanJob job) {
        return job.getApplicationContext();
    }

    /** Ends the scan cycle's scanner. */
    public static void p(ScanJob job) {
        if (job.scanHelper != null) {
            job.scanHelper.stop();
        }
    }
}
