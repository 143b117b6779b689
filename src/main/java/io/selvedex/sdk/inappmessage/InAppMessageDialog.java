package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.app.Dialog;

import io.selvedex.sdk.configuration.AppConfiguration;
import io.selvedex.sdk.configuration.SdkController;
import io.selvedex.sdk.core.ServiceLocator;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The dialog an in-app message shows in. Showing it sets the SDK's one shown flag, so no second
 * message opens over it; the displayers clear the flag when it goes away.
 */
public class InAppMessageDialog extends Dialog {
    public final AppConfiguration configuration;

    public InAppMessageDialog(Activity activity, int theme, AppConfiguration configuration) {
        super(activity, theme);
        this.configuration = configuration;
        setOwnerActivity(activity);
    }

    public static AtomicBoolean shownFlag(AppConfiguration configuration) {
        return ((ServiceLocator) ((SdkController) configuration).context).getDisplayState().inAppMessageShown;
    }

    @Override
    public void show() {
        super.show();
        if (isShowing()) shownFlag(configuration).set(true);
    }
}
