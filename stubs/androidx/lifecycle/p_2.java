// Stand-in for obfuscated library helpers (p_2) (outside code): string capacity and the scan job's cycle end;
// h is the SDK's component look-up (its own code, io.selvedex.sdk callers).
package androidx.lifecycle;

import com.pci.beacon.service.ScanJob;

import actions.ComponentSupplier;
import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.core.Maybe;

public final class p_2 {
    /** Length of s plus extra, the capacity a builder needs. */
    public static int e(String s, int extra) {
        return String.valueOf(s).length() + extra;
    }

    /** Ends the scan cycle's scanner. */
    public static void p(ScanJob job) {
        if (job.scanHelper != null) {
            job.scanHelper.stop();
        }
    }

    /** The SDK component selected by code, as a Maybe. */
    @SuppressWarnings("unchecked")
    public static <T> Maybe<T> h(ComponentProvider container, ComponentProvider owner, int code) {
        return Maybe.from(() -> (T) new ComponentSupplier(container, code).get());
    }
}
