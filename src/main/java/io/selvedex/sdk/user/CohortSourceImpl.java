/*
 * A CohortSource that only holds the Android context it is given.
 */
package io.selvedex.sdk.user;

import android.content.Context;

public class CohortSourceImpl implements CohortSource {
    public final Context context;

    public CohortSourceImpl(Context context) {
        this.context = context;
    }
}
