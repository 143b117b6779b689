/*
 * Dialog button listener whose action picks both the target's type and the effect. Action 0 loads
 * a fixed site URL in the activity behind a ValueCallbackHandler. Action 1 opens the app's store
 * page and closes the version-check activity. Any other value ends the app.
 */
package app.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.prinotix.app.sinmungos.MainActivity;
import com.prinotix.app.sinmungos.ThreadHash;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public ButtonClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.target;
        // target is cast per action only at click time, so pairing an action with the wrong target
        // type throws ClassCastException here, not in the constructor.
        switch (this.action) {
            case 0:
                ((MainActivity) ((ValueCallbackHandler) obj).holder.target).webView.loadUrl("https://www.epeople.go.kr");
                return;
            case 1:
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.prinotix.app.sinmungos&hl=ko&gl=US"));
                VersionCheckTask versionCheckTask = (VersionCheckTask) obj;
                versionCheckTask.activity.startActivity(intent);
                versionCheckTask.activity.finish();
                return;
            default:
                Activity activity = (ThreadHash) obj;
                // Moving the task back and finishing run before killProcess, which ends the
                // process, so nothing after it runs.
                activity.moveTaskToBack(true);
                activity.finish();
                Process.killProcess(Process.myPid());
                return;
        }
    }
}
