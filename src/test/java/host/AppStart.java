/*
 * Drives the app's launch for printing rather than assertions. start() builds MainActivity, then
 * builds each activity that MainActivity asked to start, and prints each screen's visible views
 * and the dialogs that screen added. dialogs() takes an index into Robolectric's list of shown
 * dialogs so earlier dialogs are left out, and print() walks the view tree depth-first.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.prinotix.app.sinmungos.MainActivity;

import io.selvedex.sdk.StandInServerApp;

import sdkserver.SdkServer;
import sites.SiteServer;

/**
 * The app's start: the host (Android, here Robolectric) launches MainActivity and the screens it
 * starts, and prints what each shows. The stand-in servers run on this machine; the settings point
 * the app and its SDK at them. -Dsinmungo.apkhash and -Dsinmungo.version set what they serve.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInServerApp.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Falls back to the hash "NONE" and version "3.2.8" when the properties are unset.
        SiteServer site = AppHosts.start(System.getProperty("sinmungo.apkhash", "NONE"),
                AppHosts.market(System.getProperty("sinmungo.version", "3.2.8")));
        SdkServer sdkServer = ((StandInServerApp) RuntimeEnvironment.getApplication()).server;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        show(main);
        // Only intents started by main are drained here, so an activity started by a later screen
        // is not built or printed.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Taking the count before the screen is built lets dialogs(shown) print only the
            // dialogs that appeared while it was created.
            int shown = ShadowDialog.getShownDialogs().size();
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("\n== started " + type.getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
            print(screen.getWindow().getDecorView(), "  ");
            dialogs(shown);
        }
        site.stop();
        sdkServer.stop();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        dialogs(0);
    }

    private static void dialogs(int from) {
        // Dialogs dismissed since they were shown stay in the list but are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(from, ShadowDialog.getShownDialogs().size())) {
            if (!dialog.isShowing()) {
                continue;
            }
            StringBuilder line = new StringBuilder("  [dialog] ");
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                CharSequence title = shadowOf(alert).getTitle();
                // A null or empty title is left out, so the line holds the message alone.
                line.append(title == null || title.length() == 0 ? "" : title + ": ").append(shadowOf(alert).getMessage());
                // Only the positive and negative buttons are printed, and a button that is absent
                // or hidden is left out.
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = alert.getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        line.append(" [").append(button.getText()).append("]");
                    }
                }
            }
            System.out.println(line);
        }
    }

    private static void print(View view, String indent) {
        // Returning here skips the whole subtree, so nothing inside a hidden group prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "WebView " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        // Groups print no line of their own and children keep the same indent, so the output is a
        // flat list in tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
