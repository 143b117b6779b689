package io.selvedex.sdk.inappmessage;

import android.app.Activity;

import io.selvedex.sdk.configuration.AppConfiguration;

/**
 * The borderless dialog a sticky banner shows in, at the top or bottom of the screen.
 */
public class StickyBannerDialog extends InAppMessageDialog {
    public StickyBannerDialog(Activity activity, AppConfiguration configuration) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar, configuration);
    }
}
