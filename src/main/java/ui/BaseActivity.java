package ui;

import android.content.Intent;

import androidx.activity.ComponentActivity;

/**
 * Base of the app's main screen. Subclasses override onActivityResult, onPause and onResume and
 * reach the framework's versions through the onBase* calls.
 */
public class BaseActivity extends ComponentActivity {

    public final void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void onBasePause() {
        super.onPause();
    }

    public final void onBaseResume() {
        super.onResume();
    }
}
