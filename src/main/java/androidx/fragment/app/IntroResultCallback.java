package androidx.fragment.app;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.prinotix.app.sinmungos.MainActivity;

/**
 * Result of the first-run intro: once the user has read which access the app uses, it is asked
 * for.
 */
public final class IntroResultCallback implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;

    public IntroResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        activity.requestAppPermissions();
    }
}
