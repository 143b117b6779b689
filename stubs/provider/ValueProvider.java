// Stand-in for a support-library size source (renamed) (outside code).
package provider;

import android.content.Context;

public interface ValueProvider {
    int getValue(Context context);

    int getLatestValue(Context context, boolean horizontal);
}
