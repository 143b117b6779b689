// Stand-in for an obfuscated support-library broadcast handler (b0_2) (outside code); keeps the last intent it got.
package androidx.lifecycle;

import android.content.Context;
import android.content.Intent;

public final class b0_2 {
    public static Intent lastIntent;

    public static void j(Context context, Intent intent) {
        lastIntent = intent;
    }
}
